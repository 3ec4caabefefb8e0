package com.galdara.boltahai;

import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.BaseFragment;

/**
 * Shows the app's about text: the "About" text stored in AppPrefs when there is one, else the
 * about_us_text resource. The view is built in code.
 */
public class AboutUsFragment extends BaseFragment {

	@Override
	public void releaseResources() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String about = new AppPrefs(getActivity()).getAbout();
		// Converts 16dp to pixels for the screen's density and truncates, e.g. 32 px at density
		// 2.0.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		TextView aboutText = new TextView(getActivity());
		aboutText.setPadding(padding, padding, padding, padding);
		// The stored "About" text is used only when it is not empty; otherwise the bundled
		// resource is shown. Either one is parsed as HTML, so its markup is rendered rather than
		// shown as text.
		aboutText.setText(Html.fromHtml(about.length() > 0 ? about : getString(R.string.about_us_text)));
		// The ScrollView makes a long text scrollable. It takes only one child, the TextView.
		ScrollView scrollView = new ScrollView(getActivity());
		scrollView.addView(aboutText);
		return scrollView;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity()).hideHomeViews();
	}
}
