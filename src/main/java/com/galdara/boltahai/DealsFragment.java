/*
 * Lists deals in a vertical RecyclerView, fetched from a feed URL built from string resources and
 * the stored user id. Loading is driven by setMenuVisibility: when the tab becomes visible and the
 * list is empty, loadDeals shows a progress dialog, requests the feed, refills the list from the
 * reply's "offers" array and switches between the list and a message card. The fragment and its
 * adapter share one ArrayList instance. Clearing and refilling that list, then calling
 * notifyDataSetChanged, is how new data reaches the screen. Tapping a card opens
 * DealDetailsFragment with that deal's JSON object.
 */
package com.galdara.boltahai;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.galdara.boltahai.services.ApiClient;
import com.galdara.boltahai.services.ResponseHandler;
import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.BaseFragment;
import com.galdara.boltahai.utils.DialogHelper;
import com.galdara.boltahai.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealsFragment extends BaseFragment {

	private RecyclerView dealsList;
	private DealsAdapter adapter;
	private ArrayList<JSONObject> deals;
	private DisplayImageOptions imageOptions;
	private AppPrefs session;
	private CardView messageCard;
	private TextView messageText;

	private void loadDeals() {

		((MainFragmentActivity) getActivity()).showProgressDialog();
		// The URL is the feed URL, then the user id, "_", the clone number resource and "&im=25".
		// For user "42" and number "7" the tail is "42_7&im=25".
		ApiClient
				.getInstance(getActivity())
				.get(getString(R.string.deals_feed_url)
								+ session.getUserId() + "_" + getString(R.string.mojo_clone_number)
								+ "&im=25", new ResponseHandler() {

							@Override
							public void onResponse(String response) {
								// The reply can arrive after the fragment is detached. It is then
								// ignored entirely, including dismissing the progress dialog,
								// since there is no activity to act on.
								if (getActivity() != null) {
									if (response != null) {
										try {
											JSONObject data = new JSONObject(
													response);

											// When "success" is false, the message card covers the
											// list, but deals already in the list are kept, just
											// hidden.
											if (data.getBoolean("success")) {
												JSONArray offers = data
														.getJSONArray("offers");
												// Empties the list in place rather than replacing
												// it, because the adapter holds this same instance.
												deals.removeAll(deals);
												for (int i = 0; i < offers
														.length(); i++) {

													JSONObject offer = offers
															.getJSONObject(i);
													deals.add(offer);
												}

												// An empty "offers" array counts as no deals.
												// Because the list stays empty, the next time the
												// tab becomes visible it requests the feed again.
												if (deals.size() == 0) {
													messageCard
															.setVisibility(View.VISIBLE);
													messageText
															.setText("No deals are available in your region currently.");
													dealsList
															.setVisibility(View.GONE);
												}else
												{
													messageCard
													.setVisibility(View.GONE);
													dealsList
													.setVisibility(View.VISIBLE);
												}
												adapter.notifyDataSetChanged();
											} else {
												messageCard
														.setVisibility(View.VISIBLE);
												messageText
														.setText("We are working to bring amazing deals for you.");
												dealsList
														.setVisibility(View.GONE);
											}
										} catch (Exception e) {
											// Parse errors are logged and reported; the list shows
											// what was read, and the dialog is still dismissed below.
											LogUtil.logError(e.getMessage());
											adapter.notifyDataSetChanged();
											DialogHelper.showMessage(getActivity(), getString(R.string.something_wrong_msg), true);
										}
									} else {
										// A null reply is treated as a network failure.
										DialogHelper
												.showNoInternetAlert(getActivity());
									}
									((MainFragmentActivity) getActivity())
											.dismissProgressDialog();
								}
							}
						});
	}

	@Override
	public void releaseResources() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frag_deals, null);
		session = new AppPrefs(getActivity());
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_logo)
				.showImageForEmptyUri(R.drawable.ic_logo).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		messageCard = (CardView) view.findViewById(R.id.msgCV);
		messageText = (TextView) view.findViewById(R.id.msgTV);
		dealsList = (RecyclerView) view.findViewById(R.id.dealsRV);
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		dealsList.setLayoutManager(manager);
		// Creating the list here also marks the view as ready: setMenuVisibility does nothing
		// while deals is still null.
		deals = new ArrayList<JSONObject>();
		// The adapter keeps a reference to this list, not a copy.
		adapter = new DealsAdapter(deals);
		dealsList.setAdapter(adapter);
		// The pager may have shown this tab before its view existed; it loads now.
		setMenuVisibility(isMenuVisible());

		return view;
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Pager calls before onCreateView find deals null and are skipped. The call at the end of
		// onCreateView repeats the check once the views exist.
		if (menuVisible && deals != null) {
			// Loads only when the list is empty, so returning to the tab after a successful load
			// reuses the deals already held.
			if(deals.size() == 0)
			loadDeals();
			// A null parent is allowed. A parent of any other fragment type would fail the cast.
			FrontPageFragment fragment = ((FrontPageFragment) getParentFragment());
			if (fragment != null && fragment.newTab != null && fragment.newTab.otherOffersView != null) {
				fragment.newTab.otherOffersView.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
	}

	class DealsAdapter extends RecyclerView.Adapter<DealsAdapter.DealViewHolder> {

		/**
		 * The initial list is replaced in the constructor by the fragment's shared list.
		 */
		ArrayList<JSONObject> deals = new ArrayList<JSONObject>();

		public DealsAdapter(ArrayList<JSONObject> deals) {

			this.deals = deals;
		}

		@Override
		public DealViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			// Inflates each row without a parent view.
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.custom_frag_deals, null);
			return new DealViewHolder(view);
		}

		@Override
		public int getItemCount() {
			return deals.size();
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public void onBindViewHolder(final DealViewHolder holder, int position) {

			// Each row's message card shows only on position 0, so it appears once, above the
			// first deal.
			if (position == 0)
				holder.messageCard.setVisibility(View.VISIBLE);
			else
				holder.messageCard.setVisibility(View.GONE);

			// Captured as final so the click listener opens the deal bound at this position.
			final JSONObject deal = deals.get(position);
			try {
				// A deal whose "desc2" fails to parse still shows data left over from a recycled
				// view, because the binding stops at the exception; its tap is cleared below.
				final JSONObject data = new JSONObject(deal.getString("desc2"));
				// Same "/thumb/" to "/original/" swap as in DealDetailsFragment.
				ImageLoader.getInstance().displayImage(deal.getString("image_url").replace("/thumb/", "/original/"), holder.dealImage, imageOptions);
				holder.descriptionText.setText(deal.optString("desc1"));
				holder.nameText.setText(data.optString("merchant_name"));
				holder.timeText.setText(deal.optString("updated_at"));
				holder.discountText.setText(data.getString("off_percent")
						+ "% off");

				String oPrice = data.getString("original_price");
				String price = "<small>" + oPrice + "</small>/<b>"
						+ data.getString("current_price") + "</b>";
				holder.priceText.setText(Html.fromHtml(price), TextView.BufferType.SPANNABLE);
				Spannable spannable = (Spannable)holder.priceText.getText();
				// Strikes the first oPrice.length() characters, which are the original price,
				// since the small tags add no text.
				spannable.setSpan(new StrikethroughSpan(), 0, oPrice.length(), Spannable . SPAN_EXCLUSIVE_EXCLUSIVE );
				holder.dealCard.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Disables the tapped card for 2000 ms so a quick double tap pushes one
						// details fragment, not two. The post on the view re-enables it.
						v.setEnabled(false);
						v.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (v != null) {
									v.setEnabled(true);
								}
							}
						}, 2000);

						DealDetailsFragment detailsFragment = new DealDetailsFragment();
						detailsFragment.deal = deal;
						((MainFragmentActivity) getActivity()).showFragment(
								detailsFragment, false);
					}

				});
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.logInfo(e.getMessage());
				holder.dealCard.setOnClickListener(null);
			}
		}

		/**
		 * Looks up the row's views once per inflated item, so binding reuses them without
		 * searching the view tree again.
		 */
		class DealViewHolder extends RecyclerView.ViewHolder {

			CardView dealCard, messageCard;
			ImageView dealImage;
			TextView descriptionText, discountText, timeText, nameText,
					priceText;
			ImageView favButton;

			public DealViewHolder(View itemView) {

				super(itemView);
				this.messageCard = (CardView) itemView
						.findViewById(R.id.messageCV);
				this.dealCard = (CardView) itemView.findViewById(R.id.dealsCV);
				this.dealImage = (ImageView) itemView.findViewById(R.id.dealIV);
				this.descriptionText = (TextView) itemView
						.findViewById(R.id.dealDesc1);
				this.discountText = (TextView) itemView
						.findViewById(R.id.dealDesc2);
				this.timeText = (TextView) itemView.findViewById(R.id.dealTime);
				this.favButton = (ImageView) itemView.findViewById(R.id.dealFav);
				this.nameText = (TextView) itemView.findViewById(R.id.dealName);
				this.priceText = (TextView) itemView.findViewById(R.id.dealsPrice);
			}
		}
	}
}
