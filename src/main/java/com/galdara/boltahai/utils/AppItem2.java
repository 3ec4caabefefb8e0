package com.galdara.boltahai.utils;

/**
 * One social sharing task: what is shown (title, details, reward, icon) and what is shared
 * (shareText, shareUrl). The id is sent back when the share is reported.
 */
public class AppItem2 {
    /**
     * Every field starts as "", so a task missing a field shows blank rather than null.
     */
    public String id = "";
    public String title = "";
    public String details = "";
    public String reward = "";
    public String iconUrl = "";
    public String shareText = "";
    public String shareUrl = "";
}
