package com.galdara.boltahai.utils;

/**
 * Element type of AppPrefs.rewardList, which nothing fills or reads.
 */
public class RewardItem {
}
