package com.galdara.boltahai.utils;

/**
 * One payout choice of a gift card or product: its cost in points (amount), how it is paid out
 * (payType, goalType) and how it is shown. countries lists the countries where it is not offered.
 */
public class PayoutGoal {
    /**
     * The numbers start at 0. An empty countries string excludes no country.
     */
    public int goalId;
    public int amount;
    public String payType = "";
    public String goalType = "";
    public String prefix = "";
    public String goalTitle = "";
    public String description = "";
    public String url = "";
    public String countries = "";
}
