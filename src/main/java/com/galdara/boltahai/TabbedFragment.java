package com.galdara.boltahai;

import com.galdara.boltahai.utils.BaseFragment;

/**
 * A screen that draws its own tabbed header under the app bar; while it is shown,
 * MainFragmentActivity keeps the app bar flat (no elevation). Only its class is checked.
 */
public class TabbedFragment extends BaseFragment {

	/**
	 * This fragment holds nothing, so there is nothing to free.
	 */
	@Override
	public void releaseResources() {
	}
}
