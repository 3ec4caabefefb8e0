/*
 * Process-wide singleton that turns a numeric page type, and for some types the last segment of
 * currentUrl, into a new fragment. Callers set the page type and currentUrl first, then call
 * createFragment. Several types share one fragment class, and an unknown type yields null. Values
 * for the new fragment are handed over through static fields set before it is constructed.
 */
package com.galdara.boltahai.utils;

import com.galdara.boltahai.FrontPageFragment;
import com.galdara.boltahai.HelpFragment;
import com.galdara.boltahai.HistoryFragment;
import com.galdara.boltahai.MainFragmentActivity;
import com.galdara.boltahai.SettingFragment;
import com.galdara.boltahai.SocialLoginFragment;
import com.galdara.boltahai.TaskFragment;

import java.util.Arrays;

public class FragmentRouter {

    /**
     * Starts at 0, which matches no case, so createFragment returns null until setPageType is
     * called.
     */
    private int pageType;
    private static FragmentRouter INSTANCE = new FragmentRouter();
    public String currentUrl = "";

    private FragmentRouter() {

    }

    public static FragmentRouter getInstance() {
        return INSTANCE;
    }

    public BaseFragment createFragment(MainFragmentActivity context) {

        BaseFragment fragment = null;

        // Types 1 and 2 leave FrontPageFragment's initialPage at its default, while 3, 14 and 15
        // or 16 select pages 2, 3 and 1.
        switch (pageType) {
            case 1:
                fragment = new FrontPageFragment();
                break;

            case 2:
                fragment = new FrontPageFragment();
                break;
            case 3:
                fragment = new FrontPageFragment();
                ((FrontPageFragment) fragment).initialPage = 2;
                break;
            case 14:
                fragment = new FrontPageFragment();
                ((FrontPageFragment) fragment).initialPage = 3;
                break;

            case 15:
            case 16:
                fragment = new FrontPageFragment();
                ((FrontPageFragment) fragment).initialPage = 1;
                break;

            case 17:
                fragment = new SettingFragment();
                break;

            case 5:
                fragment = new HistoryFragment();
                break;

            // The social tasks of the network named by the last path segment, as in "/6/twitter".
            // Passed through statics like case 13; the share path is 1 Facebook, 2 Twitter,
            // 3 Google+ and 4 (status only) for any other network.
            case 6:
                SocialLoginFragment.socialType = currentUrl.substring(currentUrl.lastIndexOf("/") + 1);
                SocialLoginFragment.loginType = Arrays.asList("facebook", "twitter", "google").indexOf(SocialLoginFragment.socialType) + 1;
                SocialLoginFragment.loginType = SocialLoginFragment.loginType == 0 ? 4 : SocialLoginFragment.loginType;
                fragment = new SocialLoginFragment();
                break;

            case 10:
            case 11:
            case 12:
                fragment = new HistoryFragment();

                break;
            case 4:
                fragment = new SettingFragment();
                break;

            case 7:
                fragment = new HelpFragment();
                break;

            case 8:
                fragment = new HelpFragment();

                break;

            case 9:
                fragment = new HelpFragment();
                break;

            case 13:
                // The last path segment of the URL is the task index
                String lastSegment = currentUrl.substring(currentUrl.lastIndexOf("/") + 1);
                // An empty segment, as in a URL ending in a slash, becomes -1: "/13/5" gives 5 and
                // "/13/" gives -1. Any other non-numeric segment makes Integer.parseInt throw
                // NumberFormatException out of createFragment.
                lastSegment = lastSegment.equals("") ? "-1" : lastSegment;
                int result = Integer.parseInt(lastSegment);
                // Set before the fragment exists, so the value is already in place when
                // TaskFragment is constructed.
                TaskFragment.pendingOpenIndex = result;
                fragment = new TaskFragment();

                break;
        }


        return fragment;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }
}
