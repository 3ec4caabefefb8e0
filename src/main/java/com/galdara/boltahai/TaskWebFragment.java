package com.galdara.boltahai;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdara.boltahai.utils.AppPrefs;

/**
 * The web page screen for task walls and the T&C and privacy pages: a WebViewFragment whose page
 * is initialUrl when hasInitialUrl is set, else the offer page stored in AppPrefs.
 */
public class TaskWebFragment extends WebViewFragment {

	public String initialUrl;
	public boolean hasInitialUrl;
	/**
	 * When set, back first steps through the page's own history; otherwise back leaves the screen.
	 */
	public boolean historyNavigation;

	/**
	 * Stores the title; it is shown on resume, so callers may set it before the view exists.
	 */
	public void setPageTitle(String pageTitle) {
		// Fills WebViewFragment's title field.
		title = pageTitle;
	}

	/**
	 * Returns true when back went one page back in the web history; false leaves the back press
	 * to the activity, which then pops this screen.
	 */
	public boolean goBackInPage() {
		// && short-circuits, so goBack is not called at all while historyNavigation is off.
		return historyNavigation && goBack();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// url is chosen each time the view is created and before super.onCreateView runs, so the
		// offer URL is read fresh from AppPrefs.
		url = hasInitialUrl ? initialUrl : new AppPrefs(getActivity()).getOfferUrl();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleared on pause so the back key is not routed here while another screen is on top.
		MainFragmentActivity.isTaskWebShown = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// isTaskWebShown makes the activity's back key call goBackInPage on this screen.
		MainFragmentActivity.isTaskWebShown = true;
	}
}
