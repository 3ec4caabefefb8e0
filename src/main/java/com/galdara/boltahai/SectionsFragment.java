/*
 * Shows content sections in a two-column grid. They are fetched by posting the stored user id,
 * token and auth token to the stored base URL plus content URL. onCreateView creates the list and
 * an adapter that shares it. setMenuVisibility then loads the sections when the tab is visible and
 * the list is empty. A reply status of "1" refills the list, "2" reports an expired session, and
 * any other status shows the message card and the server's message. Tapping a tile opens its
 * "web_link" in a WebViewFragment with fastProgress set.
 */
package com.galdara.boltahai;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionsFragment extends BaseFragment {

	private ArrayList<JSONObject> sections;
	private SectionsAdapter adapter;
	private RecyclerView recyclerView;
	private DisplayImageOptions imageOptions;
	private AppPrefs session;
	private CardView messageCard;
	private TextView messageText;

	private void loadSections() {

		((MainFragmentActivity) getActivity()).showProgressDialog();
		// A LinkedHashMap keeps the parameters in the order they are put.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userId", session.getUserId());
		params.put("token", session.getAccessToken());
		params.put("auth_token", session.getAuthToken());

		// The endpoint is the base URL and the content URL joined with nothing between them.
		ApiClient.getInstance(getActivity()).post(
				session.getBaseUrl() + session.getContentUrl(), params,
				new ResponseHandler() {

					@Override
					public void onResponse(String response) {

						if (getActivity() != null) {
							if (response != null) {
								try {
									JSONObject result = new JSONObject(response);
									// Read with getString, so a numeric status 1 comes back as the
									// text "1" and still matches.
									String code = result.getString("status");
									if (code.equals("1")) {

										JSONArray data = result
												.getJSONArray("response");
										// Cleared in place, because the adapter holds this same
										// list.
										sections.removeAll(sections);
										for (int i = 0; i < data.length(); i++) {
											JSONObject section = data
													.getJSONObject(i);
											sections.add(section);
										}

										// An empty "response" array leaves the list empty, so the
										// next visible call to setMenuVisibility fetches again.
										if (sections.size() == 0) {
											messageCard
													.setVisibility(View.VISIBLE);
											messageText
													.setText("No sections are currently available in your region.");
											recyclerView
													.setVisibility(View.GONE);
										} else {
											messageCard.setVisibility(View.GONE);
											recyclerView.setVisibility(View.VISIBLE);
										}

										adapter.notifyDataSetChanged();
									} else if (code.equals("2")) {
										DialogHelper
												.showSessionExpired(getActivity());
									} else {
										// Any other status hides the list, shows the message card
										// and also shows the reply's "message", which is empty
										// when absent.
										messageCard.setVisibility(View.VISIBLE);
										messageText
												.setText("We are working to add some interesting sections for you.");
										recyclerView.setVisibility(View.GONE);
										DialogHelper
												.showMessage(
														getActivity(),
														result.optString("message"),
														true);
									}
								} catch (Exception e) {
									// A malformed reply is logged and reported; the list shows what
									// was read, and the progress dialog is still dismissed below.
									LogUtil.logError(e.getMessage());
									adapter.notifyDataSetChanged();
									DialogHelper.showMessage(getActivity(), getString(R.string.something_wrong_msg), true);
								}
							} else {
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

		// Reuses the deals layout and its view ids, so the recycler and message card are found
		// under the same ids.
		View view = inflater.inflate(R.layout.frag_deals, null);
		session = new AppPrefs(getActivity());
		sections = new ArrayList<JSONObject>();
		adapter = new SectionsAdapter(sections);
		recyclerView = (RecyclerView) view.findViewById(R.id.dealsRV);
		messageCard = (CardView) view.findViewById(R.id.msgCV);
		messageText = (TextView) view.findViewById(R.id.msgTV);

		// Two columns, with tiles filling left to right.
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
				2);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_logo)
				.showImageForEmptyUri(R.drawable.ic_logo).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// The pager may have shown this tab before its view existed; it loads now.
		setMenuVisibility(isMenuVisible());
		return view;
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// sections is null until onCreateView, so pager calls made before the view exists are
		// skipped.
		if (menuVisible && sections != null) {
			// A load happens only while the list is empty. A filled list is reused on later visits
			// to the tab.
			if (sections.size() == 0)
				loadSections();
			// A null parent is allowed. A parent of any other fragment type would fail the cast.
			FrontPageFragment fragment = ((FrontPageFragment) getParentFragment());
			if (fragment != null && fragment.newTab != null && fragment.newTab.otherOffersView != null) {
				fragment.newTab.otherOffersView.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
	}

	class SectionsAdapter extends RecyclerView.Adapter<SectionsAdapter.SectionViewHolder> {

		private ArrayList<JSONObject> items;

		public SectionsAdapter(ArrayList<JSONObject> items) {

			this.items = items;
		}

		@Override
		public SectionViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {

			View view = getActivity().getLayoutInflater().inflate(
					R.layout.custom_content_frag, null);
			return new SectionViewHolder(view);
		}

		@Override
		public int getItemCount() {

			return items.size();
		}

		@Override
		public void onBindViewHolder(SectionViewHolder holder, int position) {

			final JSONObject section = items.get(position);
			// optString returns "" for a missing key. A missing "image_url" becomes an empty URI,
			// which imageOptions shows as the logo.
			holder.nameText.setText(section.optString("name"));
			ImageLoader.getInstance().displayImage(
					section.optString("image_url"),holder.image, imageOptions);
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebViewFragment fragment = new WebViewFragment();
					// Lets the web view hide its progress dialog once progress passes 58 rather
					// than 98.
					fragment.fastProgress = true;
					// No title is set, so WebViewFragment shows an empty activity title.
					fragment.url = section.optString("web_link");
					((MainFragmentActivity) getActivity()).showFragment(
							fragment, false);
				}
			});
		}

		class SectionViewHolder extends RecyclerView.ViewHolder {

			ImageView image;
			TextView nameText;
			RelativeLayout container;

			public SectionViewHolder(View view) {

				super(view);
				container = (RelativeLayout) view.findViewById(R.id.parentLL);
				image = (ImageView) view.findViewById(R.id.contentIV);
				nameText = (TextView) view.findViewById(R.id.contentNameTV);
			}
		}
	}
}
