/*
 * Plain holder for a page's title, subtitle, URL and count, all starting empty or zero.
 */
package com.galdara.boltahai.utils;

public class PageState {
    int count = 0;
    public String title = new String();
    String subtitle = new String();
    public String url = "";

    public PageState() {

    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getCount() {
        return count;
    }


}
