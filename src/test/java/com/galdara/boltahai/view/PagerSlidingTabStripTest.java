/*
 * A Robolectric test that puts a PagerSlidingTabStrip and a three-page ViewPager in one activity
 * and checks the tab row the strip builds from the pager's adapter. The adapter is set before
 * setViewPager is called, and the main looper is drained before anything is read, so the strip
 * sees the full page list before the assertions run.
 */
package com.galdara.boltahai.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagerSlidingTabStripTest {

    // The home tabs: one tab per page title, and a tapped tab moves the pager to its page.
    @Test
    public void tabsFollowPager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] titles = {"NEW", "IN PROGRESS", "SHOP"};
        ViewPager pager = new ViewPager(activity);
        // A minimal adapter: the page titles come from the titles array, so the tab count and text
        // are known in advance.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a blank View added to the container and also returned as its key
                // object, which is why isViewFromObject compares by identity.
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(activity, null);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(strip);
        root.addView(pager);
        // Setting the root as the activity's content attaches both views to a window.
        activity.setContentView(root);
        strip.setViewPager(pager);
        // Runs the work posted to the main looper so the tabs exist before they are counted.
        shadowOf(Looper.getMainLooper()).idle();

        // The test expects the strip's first child to hold one TextView per page, in page order.
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("SHOP", ((TextView) tabs.getChildAt(2)).getText().toString());
        // Clicking the third tab, at index 2, should make page 2 the pager's current item.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
    }
}
