package com.galdara.boltahai.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's tab strip (slidingTabs and historyTabs in framelay): astuetz's PagerSlidingTabStrip
 * 1.0.1 under the app's class name. setViewPager makes one tab per page title of the pager, moves
 * the pager when a tab is tapped and follows the pager's page.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    /**
     * The two-argument constructor is the one layout inflation calls; it is the only one declared
     * here.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
