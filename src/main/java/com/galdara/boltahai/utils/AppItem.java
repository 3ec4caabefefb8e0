package com.galdara.boltahai.utils;

/**
 * One history row: an earning (date, type, value) or a payout (id, type, appName, mojo, date).
 * Fields a row does not have are empty strings.
 */
public class AppItem {
    /**
     * Set once in the constructor and never changed, since there are no setters. An earning row
     * passes "" for id, appName and mojo, in that argument order.
     */
    private String id;
    private String type;
    private String appName;
    private String mojo;
    private String value;
    private String date;

    public AppItem(String id, String type, String appName, String mojo, String value, String date) {
        this.id = id;
        this.type = type;
        this.appName = appName;
        this.mojo = mojo;
        this.value = value;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getAppName() {
        return appName;
    }

    public String getMojo() {
        return mojo;
    }

    public String getValue() {
        return value;
    }

    public String getDate() {
        return date;
    }
}
