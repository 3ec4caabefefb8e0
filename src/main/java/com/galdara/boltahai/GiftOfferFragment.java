/*
 * Shows one gift offer as an image above the first goal's description; tapping the image opens a
 * dialog of up to two payout choices. The offer map and the RechargeManager come from setOffer.
 * Choosing a payout writes the goal and a pending action into the manager, which pays only when
 * VerificationGate.verify returns 0.
 */
package com.galdara.boltahai;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.PayoutGoal;
import com.galdara.boltahai.utils.VerificationGate;
import com.galdara.boltahai.view.CustomDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Shows one gift offer. setOffer must be called before onCreateView runs; the offer's "value" entry
 * is read as a list of PayoutGoal and "imgUrl" as a String.
 */
public class GiftOfferFragment extends Fragment {

	/**
	 * Set by setOffer and read both in onCreateView and later inside click handlers, so it has to
	 * remain set for the fragment's lifetime.
	 */
	private LinkedHashMap<String, Object> offerData;
	private RechargeManager manager;
	private ImageView offerImage;
	private TextView descText;
	private String title;

	public String getTitle() {
		return title;
	}

	/**
	 * Hands over the offer (a row of RechargeManager.giftCards, as GiftOfferAdapter binds it) and the
	 * manager whose image options and payout the page uses.
	 */
	public void setOffer(LinkedHashMap<String, Object> offerData, RechargeManager manager) {
		this.offerData = offerData;
		this.manager = manager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		view = inflater.inflate(R.layout.gift_pager_row, null);
		offerImage = (ImageView) view.findViewById(R.id.offerIV);
		descText = (TextView) view.findViewById(R.id.descTV);
		offerImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOptionsDialog((ArrayList<PayoutGoal>) offerData.get("value"));
			}
		});

		// The description comes from the first goal only, so the "value" list needs at least one
		// entry before the view is created.
		descText.setText(Html.fromHtml(((ArrayList<PayoutGoal>) offerData.get("value")).get(0).description));
		String url = (String) offerData.get("imgUrl");
		// A null or blank URL skips loading, leaving whatever the layout puts in the image view.
		if(url!=null && url.trim().length()>0){
			ImageLoader.getInstance().displayImage(url, offerImage, manager.imageOptions,new SimpleImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					// Once the bitmap arrives, adjusting view bounds lets the image view take on
					// the image's aspect ratio.
					offerImage.setAdjustViewBounds(true);
				}

				@Override
				public void onLoadingFailed(String imageUri,
						View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
				}
			});
		}
		return view;
	}
	
	/**
	 * Reuses the settings dialog layout: it hides three of that layout's rows, retitles it and
	 * reveals a row of two options. The first option ("get this free") pays with goal 0 and the
	 * second ("fifty off") with goal 1. Tapping the icon opens the first goal's url in an external
	 * viewer.
	 */
	private void showOptionsDialog(final ArrayList<PayoutGoal> offers){
		final CustomDialog dialog = new CustomDialog(getActivity() ,ViewGroup.LayoutParams.WRAP_CONTENT ,R.color.white , false );
		View view = getActivity().getLayoutInflater().inflate(R.layout.settings_dialog, null);
		((LinearLayout) dialog.findViewById(R.id.content_frame)).addView(view);
		dialog.setTitle(getString(R.string.setting));

		((TextView) dialog.findViewById(R.id.tvChangePassword)).setVisibility(View.GONE);
		((TextView) dialog.findViewById(R.id.tvChangeName)).setVisibility(View.GONE);
		((TextView) dialog.findViewById(R.id.tvSecurePayout)).setVisibility(View.GONE);


	       // set dialog title
		((TextView) dialog.findViewById(R.id.dialogTitle)).setText(getString(R.string.payout_options));
		final TextView textTitle = (TextView) dialog.findViewById(R.id.textTitle);
		final ImageView iconView = (ImageView) dialog.findViewById(R.id.dialogIV);
		final TextView tvUpdateAge = (TextView) dialog.findViewById(R.id.tvUpdateAge);
		final TextView tvUpdateReferer = (TextView) dialog.findViewById(R.id.tvUpdateReferer);
		TableRow tr = (TableRow) dialog.findViewById(R.id.tr);
		tr.setVisibility(View.VISIBLE);

		final AppPrefs appPrefs = new AppPrefs(getActivity());
		tvUpdateAge.setText(getString(R.string.get_this_free));
		tvUpdateReferer.setText(getString(R.string.fifty_off));

		iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Any failure, such as no app able to handle the URL, is caught and printed,
					// and the dialog stays open.
					String url = offers.get(0).url;
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		

		String url = (String) offerData.get("imgUrl");
		if(url!=null && url.trim().length()>0){
			ImageLoader.getInstance().displayImage(url, iconView, manager.imageOptions,new SimpleImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					iconView.setAdjustViewBounds(true);
				}

				@Override
				public void onLoadingFailed(String imageUri,
						View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
				}
			});
		}

		// The title is taken from the first goal, so the list must hold at least one entry before
		// the dialog is built.
		textTitle.setText(Html.fromHtml(offers.get(0).goalTitle));
		tvUpdateAge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					if(offers.size() > 0){
						final PayoutGoal goal = offers.get(0);
						// Disabling the option for 5000 ms blocks a second tap from starting
						// another payment within that window.
						tvUpdateAge.setEnabled(false);
						tvUpdateAge.postDelayed(new Runnable() {
							@Override
							public void run() {
								tvUpdateAge.setEnabled(true);
							}
						}, 5000);
						// pendingAction and selectedGoal are stored on the manager whatever verify
						// returns. payWithGiftCard is called here only when verify returns 0.
						manager.pendingAction = 3;
						manager.selectedGoal = goal;
						if (VerificationGate.verify(getActivity(), appPrefs, manager) == 0) {
							manager.payWithGiftCard(goal);
						}
					}
					// The dialog closes after the tap whether or not a goal was found.
					dialog.dismiss();
			}
		});

		tvUpdateReferer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// The second option needs at least two goals; with only one, this tap just
					// closes the dialog.
					if(offers.size() > 1){
						final PayoutGoal goal = offers.get(1);
						tvUpdateReferer.setEnabled(false);
						tvUpdateReferer.postDelayed(new Runnable() {
							@Override
							public void run() {
								tvUpdateReferer.setEnabled(true);
							}
						}, 5000);
						manager.pendingAction = 3;
						manager.selectedGoal = goal;
						if (VerificationGate.verify(getActivity(), appPrefs, manager) == 0) {
							manager.payWithGiftCard(goal);
						}
					}
					dialog.dismiss();
			}
		});

	       // display dialog
		dialog.show();
	}

}
