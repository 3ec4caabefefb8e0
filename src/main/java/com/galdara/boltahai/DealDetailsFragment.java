/*
 * Shows one deal that the caller hands over by setting the public deal field before the fragment
 * is shown. onCreateView inflates the layout and builds the image options. onViewCreated then
 * finds the views and either fills them through loadDetails or reports an error and goes back when
 * no deal was set. Top-level deal fields give the image, description and time. The merchant,
 * discount, prices and details come from a second JSON object parsed out of the deal's "desc2"
 * string. The buy view opens the deal's "click_url" in a WebViewFragment titled with the merchant
 * name.
 */
package com.galdara.boltahai;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.galdara.boltahai.utils.BaseFragment;
import com.galdara.boltahai.utils.FieldEditor;
import com.galdara.boltahai.utils.LogUtil;

import org.json.JSONObject;

public class DealDetailsFragment extends BaseFragment {

	private TextView descriptionText, discountText, detailsText, timeText,
			nameText, priceText, buyButton;
	private ImageView imageView;
	public JSONObject deal;
	private DisplayImageOptions imageOptions;

	private void loadDetails() {

		try {
			// "desc2" holds JSON encoded as a string, so it is parsed on its own. If it is missing
			// or malformed, the exception skips every later step, including wiring the buy
			// listener.
			JSONObject data = new JSONObject(deal.getString("desc2"));

			// Swaps the "/thumb/" path segment for "/original/" to get the full image, e.g.
			// ".../thumb/a.jpg" becomes ".../original/a.jpg". imageOptions is already set because
			// onCreateView runs before onViewCreated.
			ImageLoader.getInstance().displayImage(
					deal.getString("image_url").replace("/thumb/", "/original/"), imageView, imageOptions);
			
			descriptionText.setText(deal.optString("desc1"));
			nameText.setText(data.optString("merchant_name"));
			timeText.setText(deal.optString("updated_at"));
			discountText.setText(data.getString("off_percent") + "% off");

			String oPrice = data.getString("original_price");
			// Original price in small text, then "/", then the current price in bold. An original
			// of "500" and a current price of "350" render as "500/350".
			String price = "<small>" + oPrice + "</small>/<b>"
					+ data.getString("current_price") + "</b>";
			priceText.setText(Html.fromHtml(price), TextView.BufferType.SPANNABLE);
			// BufferType.SPANNABLE makes getText return a Spannable, so the cast holds. The small
			// tags add no characters, so striking 0 to oPrice.length() covers just the original
			// price, e.g. characters 0–2 of "500/350".
			Spannable spannable = (Spannable)priceText.getText();
			spannable.setSpan(new StrikethroughSpan(), 0, oPrice.length(), Spannable . SPAN_EXCLUSIVE_EXCLUSIVE );

			// Each "<li>" becomes a line break plus " *" and a tab, and the closing and "<ol>"
			// tags are dropped. So "<ol><li>A</li><li>B</li></ol>" becomes "<br> *\tA<br> *\tB".
			String details = data.getString("detail").replace("</li>", "")
					.replace("<li>", "<br> *\t").replace("<ol>", "")
					.replace("</ol>", "").replace("<ol>", "");
			detailsText.setText(Html.fromHtml(details));

			buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try {

						WebViewFragment webViewFragment = new WebViewFragment();
						webViewFragment.url = deal.getString("click_url");
						// The title is read from the merchant name shown on screen at click time,
						// and WebViewFragment sets it as the activity title when it resumes.
						webViewFragment.title = nameText.getText().toString();
						((MainFragmentActivity) getActivity()).showFragment(webViewFragment,
								false);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logInfo(e.getMessage());
		}
	}

	@Override
	public void releaseResources() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflates without a parent. The home controller is collapsed and hidden, and the parent
		// layout gets bottom padding equal to the activity's action bar height.
		View layout = inflater.inflate(R.layout.deals_details_frag, null);

		((MainFragmentActivity) getActivity()).homeController.collapse();
		((MainFragmentActivity) getActivity()).homeController.hideAll();

		// Shows the logo while loading and for an empty URI, caches in memory and on disk, honours
		// EXIF orientation and fades in over 300 ms.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_logo)
				.showImageForEmptyUri(R.drawable.ic_logo).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		((LinearLayout) layout.findViewById(R.id.parentLL)).setPadding(0, 0, 0,
				((MainFragmentActivity) getActivity()).getActionBarHeight());
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity()).hideHomeViews();
		// Set on every resume, so the title comes back after returning from the web view.
		getActivity().setTitle("Deal Info");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.imageView = (ImageView) view.findViewById(R.id.dealIV);
		this.descriptionText = (TextView) view.findViewById(R.id.dealDesc1);
		this.discountText = (TextView) view.findViewById(R.id.dealDesc2);
		this.detailsText = (TextView) view.findViewById(R.id.dealDetails);
		this.timeText = (TextView) view.findViewById(R.id.dealTime);
		this.nameText = (TextView) view.findViewById(R.id.dealName);
		this.priceText = (TextView) view.findViewById(R.id.dealsPrice);
		this.buyButton = (TextView) view.findViewById(R.id.buyTV);

		// deal is null when the fragment was shown without it being set. The user then sees an
		// error and the fragment is popped instead of binding.
		if (deal != null) {
			loadDetails();
		} else {
			FieldEditor.showError(getActivity(), view, "Please try again.");
			getActivity().onBackPressed();
		}
	}
}
