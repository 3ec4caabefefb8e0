/*
 * Shows shop deals as a two-column image grid in which each cell opens that deal's web link in a
 * WebViewFragment. onCreateView wires the grid to the shared deals list and then re-runs
 * setMenuVisibility. While the tab is visible and the list is empty, that method fetches deals
 * from the server. fetchDeals posts the session credentials, refills the same list the adapter
 * reads, and switches between the grid and a message card depending on the reply's status.
 */
package com.galdara.boltahai;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class DealsFragment4 extends BaseFragment {
    /**
     * The adapter holds this same list object, so clearing and refilling it here changes what the
     * grid shows. It stays null until onCreateView, and setMenuVisibility relies on that to ignore
     * earlier calls.
     */
    private ArrayList<JSONObject> deals;
    private DealsAdapter dealsAdapter;
    private RecyclerView dealsList;
    private CardView messageCard;
    private TextView messageText;
    private DisplayImageOptions imageOptions;
    private AppPrefs session;

    @SuppressWarnings("deprecation")
	class DealsAdapter extends RecyclerView.Adapter {
        private ArrayList<JSONObject> items;

        class DealViewHolder extends RecyclerView.ViewHolder {
            LinearLayout root;
            ImageView image;

            public DealViewHolder(View view) {
                super(view);
                root = (LinearLayout) view;
                image = (ImageView) view.findViewById(R.id.typeIV);
            }
        }

        public DealsAdapter(ArrayList<JSONObject> list) {
            items = list;
        }

        /**
         * Builds each cell in code: a centered white LinearLayout, padded on every side by a
         * dimension resource, holding one image view. That image view is given the typeIV id so
         * DealViewHolder can find it. parent and viewType are not read.
         */
        public DealViewHolder buildDealViewHolder(ViewGroup parent, int viewType) {
            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setGravity(Gravity.CENTER);
            int dimension = (int) getResources().getDimension(R.dimen.abc_text_size_title_material);
            linearLayout.setPadding(dimension, dimension, dimension, dimension);
            ImageView imageView = new ImageView(getActivity());
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setId(R.id.typeIV);
            linearLayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Each cell's 3 px right and 4 px bottom margins let the list
            // background show as grid lines.
            linearLayout.setBackgroundColor(Color.WHITE);
            // MATCH_PARENT in both directions makes the cell fill the span the two-column layout
            // manager gives it.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 3, 4);
            linearLayout.setLayoutParams(layoutParams);
            return new DealViewHolder(linearLayout);
        }

        /**
         * Loads the deal image through the shared loader with the fragment's options. optString
         * returns an empty string for a missing key, and those options show the logo for an empty
         * URI. The click listener captures this position's deal, so a recycled cell gets a fresh
         * listener on every bind.
         */
        public void bindDeal(DealViewHolder holder, int position) {
            final JSONObject deal = items.get(position);
            ImageLoader.getInstance().displayImage(deal.optString("image_url"), holder.image, imageOptions);
            holder.root.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    WebViewFragment webViewFragment = new WebViewFragment();
                    // The web view fragment is set up through its public fields before
                    // showFragment displays it.
                    webViewFragment.fastProgress = true;
                    webViewFragment.url = deal.optString("web_link");
                    ((MainFragmentActivity) getActivity()).showFragment(webViewFragment, false);
                }
            });
        }

        public int getItemCount() {
            return items.size();
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindDeal((DealViewHolder) holder, position);
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return buildDealViewHolder(parent, viewType);
        }
    }

    /**
     * Shows the progress dialog, then posts userId, token and auth_token to the base URL joined
     * with the shop path. The reply is handled only while the fragment still has an activity. On
     * every such path, including parse errors and a null response, the dialog is dismissed at the
     * end.
     */
    private void fetchDeals() {
        ((MainFragmentActivity) getActivity()).showProgressDialog();
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("userId", session.getUserId());
        params.put("token", session.getAccessToken());
        params.put("auth_token", session.getAuthToken());
        ApiClient.getInstance(getActivity()).post(new StringBuilder().append(session.getBaseUrl()).append(session.getShopUrl()).toString(), params, new ResponseHandler() {
            public void onResponse(String response) {
                // With no activity the reply is dropped entirely, and the progress dialog is not
                // dismissed here.
                if (getActivity() != null) {
                    if (response != null) {
                        int i = 0;
                        try {
                            JSONObject result = new JSONObject(response);
                            String status = result.getString("status");
                            // Status "1" replaces the list with the "response" array and "2" shows
                            // the expired-session dialog. Any other status shows the fallback card
                            // together with the server's "message".
                            if (status.equals("1")) {
                                JSONArray dealArray = result.getJSONArray("response");
                                // Empties the shared list before refilling it, so repeated fetches
                                // do not stack entries. For example, a reply with 3 deals leaves
                                // exactly those 3, laid out as two rows of the two-column grid.
                                deals.removeAll(deals);
                                while (i < dealArray.length()) {
                                    deals.add(dealArray.getJSONObject(i));
                                    i++;
                                }
                                // An empty array swaps the grid for the message card. Because the
                                // list stays empty, each later time the tab becomes visible
                                // triggers another fetch.
                                if (deals.size() == 0) {
                                    messageCard.setVisibility(View.VISIBLE);
                                    messageText.setText("No deals are available in your region currently.");
                                    dealsList.setVisibility(View.GONE);
                                } else {
                                    messageCard.setVisibility(View.GONE);
                                    dealsList.setVisibility(View.VISIBLE);
                                }
                                dealsAdapter.notifyDataSetChanged();
                            } else if (status.equals("2")) {
                                DialogHelper.showSessionExpired(getActivity());
                            } else {
                                messageCard.setVisibility(View.VISIBLE);
                                messageText.setText("We are working to bring amazing shops for you.");
                                dealsList.setVisibility(View.GONE);
                                DialogHelper.showMessage(getActivity(), result.optString("message"), true);
                            }
                        } catch (Exception e) {
                            // Malformed JSON or a missing "status" or "response" key ends up here.
                            // The list keeps whatever was added before the failure, and the grid
                            // is refreshed to match.
                            LogUtil.logError(e.getMessage());
                            dealsAdapter.notifyDataSetChanged();
                            DialogHelper.showMessage(getActivity(), getString(R.string.something_wrong_msg), true);
                        }
                    } else {
                        // A null response is reported as having no internet connection.
                        DialogHelper.showNoInternetAlert(getActivity());
                    }
                    ((MainFragmentActivity) getActivity()).dismissProgressDialog();
                }
            }
        });
    }

    public void releaseResources() {
    }

    /**
     * Creates the session, the list and its adapter, then attaches them to a two-column grid.
     * imageOptions show the logo while loading or for an empty URI, cache in memory and on disk,
     * honour EXIF orientation, and fade each image in over 300 ms.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_deals, null);
        session = new AppPrefs(getActivity());
        deals = new ArrayList();
        dealsAdapter = new DealsAdapter(deals);
        dealsList = (RecyclerView) view.findViewById(R.id.dealsRV);
        messageCard = (CardView) view.findViewById(R.id.msgCV);
        messageText = (TextView) view.findViewById(R.id.msgTV);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        dealsList.setLayoutManager(gridLayoutManager);
        dealsList.setAdapter(dealsAdapter);
        this.imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_logo).showImageForEmptyUri(R.drawable.ic_logo).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();
        // The pager may have shown this tab before its view existed; it loads now.
        setMenuVisibility(isMenuVisible());
        return view;
    }

    /**
     * Runs on each visibility change. Only when visible and after onCreateView has created the
     * list does it fetch (if the list is empty), hide the parent's badge and redraw the grid.
     */
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible && deals != null) {
            if (deals.size() == 0) {
                fetchDeals();
            }
            FrontPageFragment frontPageFragment = (FrontPageFragment) getParentFragment();
            // Hides the parent's new-tab badge once the tab has been seen, if the parent and its
            // tab's view exist.
            if (!(frontPageFragment == null || frontPageFragment.newTab == null || frontPageFragment.newTab.otherOffersView == null)) {
                frontPageFragment.newTab.otherOffersView.setVisibility(View.GONE);
            }
            dealsAdapter.notifyDataSetChanged();
        }
    }
}
