/*
 * Builds the history screen as a three-page ViewPager whose pages are HistoryListFragment
 * instances, each told by a "position" argument of 0, 1 or 2 which list it shows. The activity's
 * PagerSlidingTabStrip is found in the activity layout rather than this fragment's view, bound to
 * the pager and stored on the activity as secondaryTabs. onResume then hides the home views and
 * shows that strip. The pager is built in onCreateView, which also caches the activity that
 * onResume uses later.
 */
package com.galdara.boltahai;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdara.boltahai.utils.BaseFragment;
import com.galdara.boltahai.utils.LogUtil;
import com.galdara.boltahai.view.PagerSlidingTabStrip;

import java.util.ArrayList;

public class HistoryFragment extends BaseFragment implements ViewPager.OnPageChangeListener {


    /**
     * Set in onCreateView; onResume reads it and relies on onCreateView having run first in the
     * fragment lifecycle.
     */
    private MainFragmentActivity mainActivity;


    private ViewPager pager;
    /**
     * Holds the last ViewPager scroll state; -1 matches no ViewPager state, so onPageSelected logs
     * nothing until onPageScrollStateChanged first runs.
     */
    int pageScrollState = -1;

    private void initPager(View v) {
        pager = (ViewPager) v.findViewById(R.id.pager);
        // Gap drawn between adjacent pages; the int cast turns the dimension resource into whole
        // pixels.
        pager.setPageMargin((int) getResources().getDimension(
                R.dimen.abc_action_bar_default_padding_material));

        // The order sets the tabs: index 0 is earnings, 1 recharges and 2 earned data, matching
        // the positions HistoryPagerAdapter.getItem passes to each list fragment. The list size is
        // the page count.
        ArrayList<String> titles = new ArrayList<String>();
        titles.add("EARNINGS");
        titles.add("RECHARGES");
        titles.add("EARNED DATA");

        // The child fragment manager ties the page fragments to this fragment instead of to the
        // activity.
        pager.setAdapter(new HistoryPagerAdapter(getChildFragmentManager(), titles));

        // Looked up through getActivity() because the tab strip lives in the activity's layout,
        // not in v.
        mainActivity.secondaryTabs = (PagerSlidingTabStrip) getActivity()
                .findViewById(R.id.historyTabs);
        mainActivity.secondaryTabs.setViewPager(pager);
    }



    @Override
    public void releaseResources() {
        // Any exception, including a failed cast, is swallowed, so releasing never throws.
        try {
            ((MainFragmentActivity) getActivity()).dismissProgressDialog();
        } catch (Exception ex) {/*Activity is null*/}
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.history_fragment, null);

        mainActivity = (MainFragmentActivity) getActivity();
        initPager(v);

        return v;
    }




    @Override
    public void onPageScrollStateChanged(int state) {
        pageScrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Logs only when the pager was idle at selection time; while dragging or settling the
        // state is 1 or 2 and nothing is logged.
        if(pageScrollState==ViewPager.SCROLL_STATE_IDLE){
            switch (position){
                case 0:
                    LogUtil.logInfo("HistoryFrag 0");
                    break;
                case 1:
                    LogUtil.logInfo("HistoryFrag 1");
                    break;
                case 2:
                    LogUtil.logInfo("HistoryFrag 2");
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).hideHomeViews();
        // secondaryTabs was assigned in initPager, which onCreateView calls, so it is set by now.
        mainActivity.secondaryTabs.setVisibility(View.VISIBLE);

    }

    class HistoryPagerAdapter extends FragmentPagerAdapter {


        public HistoryPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
            super(fm);
            this.titles = titles;
        }

        private ArrayList<String> titles;

        @Override
        public int getCount() {
            // Three, from the titles built in initPager, so the pager asks getItem only for
            // positions 0 to 2.
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each case builds a new HistoryListFragment that differs only in its "position"
            // argument; a position outside 0 to 2 returns null.
            Fragment frag = null;
            switch (position){
                case 0:
                    frag = new HistoryListFragment();
                    Bundle earningsArgs = new Bundle();
                    earningsArgs.putInt("position", 0);
                    frag.setArguments(earningsArgs);
                    break;
                case 1:
                    frag = new HistoryListFragment();
                    Bundle rechargesArgs = new Bundle();
                    rechargesArgs.putInt("position", 1);
                    frag.setArguments(rechargesArgs);
                    break;
                case 2:
                    frag = new HistoryListFragment();
                    Bundle dataArgs = new Bundle();
                    dataArgs.putInt("position", 2);
                    frag.setArguments(dataArgs);
                    break;
            }
            return frag;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come straight from the list, so the tab label at index i matches getItem(i).
            return titles.get(position);
        }
    }

}
