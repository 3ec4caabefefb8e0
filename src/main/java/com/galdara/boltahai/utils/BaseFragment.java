package com.galdara.boltahai.utils;

import android.support.v4.app.Fragment;

/**
 * A subclass of Fragment which has abstract method for releasing resources.
 * <p/>
 * Whenever a fragment is destroyed, resources are released.
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Called after super.onDestroy, so subclasses release their resources only once the fragment
	 * has been torn down.
	 */
	public abstract void releaseResources();

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseResources();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
