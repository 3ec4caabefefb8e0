/*
 * Builds the front page pager from the tab list in saved prefs, keeping only entries whose id is
 * at most tabLimit. If the list cannot be read it falls back to two fixed titles. getItem walks
 * the same list to map a pager position to its entry and creates a fragment by the entry's id. It
 * keeps the TaskFragment as newTab so other tabs and onResume can hide its otherOffersView. The
 * pager is held in a static field and handed to the activity's sliding tabs.
 */
package com.galdara.boltahai;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.BaseFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrontPageFragment extends BaseFragment {
	
	private AppPrefs session;
	public static ViewPager pager;
	public TaskFragment newTab;
	public FrontPagerAdapter pagerAdapter;
	public ArrayList<String> tabTitles;
	/**
	 * Tabs with an id above this are left out. It is also used as the offscreen page limit, so up
	 * to six pages on each side stay created.
	 */
	private int tabLimit = 6;
	public int initialPage;
	
	
	@Override
	public void releaseResources() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.front_page, null);
		session = new AppPrefs(getActivity());
		
		pager = (ViewPager) root.findViewById(R.id.pager);
		tabTitles = new ArrayList<String>();
		try {
			JSONArray jArr = new JSONArray(session.getTabsArray());
			for (int i=0; i<jArr.length(); i++) {
				JSONObject obj = jArr.getJSONObject(i);
				// A non-numeric id also ends in the catch below, which appends the two fallback
				// titles to any titles already added.
				if (Integer.parseInt(obj.getString("id"))<=tabLimit)
					tabTitles.add(obj.optString("name"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			tabTitles.add("NEW");
			tabTitles.add("IN PROGRESS");
		}
		
		pagerAdapter = new FrontPagerAdapter(getChildFragmentManager(), tabTitles);
		pager.setAdapter(pagerAdapter);
		pager.setOffscreenPageLimit(tabLimit);
		
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin); 
		// Uses initialPage unless it exceeds the tab count, and the count otherwise: 4 tabs with
		// initialPage 6 gives 4.
		pager.setCurrentItem(pagerAdapter.getCount()>=initialPage ? initialPage : pagerAdapter.getCount());
		pager.setOffscreenPageLimit(tabLimit);
		
		((MainFragmentActivity) getActivity()).slidingTabs.setViewPager(pager);
		
		return root;
	}
	
	@Override
	public void onDetach() {
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			// Sets the support Fragment's private child fragment manager field to null by
			// reflection before detaching; failures are only printed.
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		};
		
		super.onDetach();
	};
	
	@Override
	public void onResume() {
		super.onResume();
		
		((MainFragmentActivity) getActivity()).showHomeViews(true, true);
		
		if (newTab!=null ) {
			newTab.otherOffersView.setVisibility(View.GONE);
		}
	}
	
	public class FrontPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<String> titles;
		
		public FrontPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
			super(fm);
			this.titles = titles;
		}
		
		@Override
		public int getCount() {
			return titles.size();
		}
		
		@Override
		public Fragment getItem(int position) {
			try {
				JSONArray arr = new JSONArray(session.getTabsArray());
				// Positions count only the tabs shown, as the titles do.
				JSONObject obj = null;
				// shown counts only kept entries, so with ids 1, 7, 6, position 1 stops at the
				// entry with id 6.
				for (int i = 0, shown = -1; shown < position; i++) {
					obj = arr.getJSONObject(i);
					if (Integer.parseInt(obj.getString("id"))<=tabLimit)
						shown++;
				}
				switch (obj.getString("id")) {
				case "1":
					newTab = new TaskFragment();
					return newTab;
				case "6":
					return new DealsFragment2();
				case "2":
					return new DealsFragment3();
				case "3":
					return new DealsFragment();
				case "5":
					return new SectionsFragment();	
				case "4":
					return new DealsFragment4();
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Matches the two fallback titles by position.
				switch (position) {
				case 0:
					newTab = new TaskFragment();
					return newTab;
				case 1:
					return new DealsFragment3();
				default:
					break;
				}
			} 
			
			// Reached for an id with no case, or for a fallback position past 1.
			return null;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
		
	}
}
