/*
 * Shows the free-data deals returned by the server in a card list and keeps a record in saved
 * prefs data of the campaigns the user has started. That saved data is a JSON array: entry 0 is
 * the array of started campaign keys, and entry k+1 is the usage record for key k. storeCampaign,
 * syncStoredCampaigns, loadDeals and submitDataUsage all read and rewrite it in that shape.
 * Creating the view posts stored usage through submitDataUsage. Making the tab visible calls
 * loadDeals, either directly or after another usage post when needsRefresh is set. Tapping a card
 * launches the app, asks to start its campaign through startCampaign, or opens the offer
 * description.
 */
package com.galdara.boltahai;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galdara.boltahai.services.ApiClient;
import com.galdara.boltahai.services.DataUsageManager;
import com.galdara.boltahai.services.ResponseHandler;
import com.galdara.boltahai.utils.AesCipher;
import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.BaseFragment;
import com.galdara.boltahai.utils.DeviceUtils;
import com.galdara.boltahai.utils.DialogHelper;
import com.galdara.boltahai.utils.JsonArrayUtils;
import com.galdara.boltahai.utils.LogUtil;
import com.galdara.boltahai.utils.OfferData;
import com.galdara.boltahai.view.CustomDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsFragment2 extends BaseFragment {
	
	/**
	 * Shown with messageText in place of the list when the deal list is empty or the server
	 * returns an error status.
	 */
	private CardView messageCard;
	private TextView messageText;
	private RecyclerView dealsList;
	private AppPrefs prefs;
	private DisplayImageOptions imageOptions;
	private DealsAdapter dealsAdapter;
	/**
	 * The same list object the adapter holds, so loadDeals refills it in place and then notifies
	 * the adapter instead of replacing it.
	 */
	private ArrayList<JSONObject> deals;
	/**
	 * Static, so one flag is shared by every instance. When it is set, the next resume or
	 * visibility change clears it, posts usage and reloads deals.
	 */
	public static boolean needsRefresh;
	/**
	 * Set true on each view creation and cleared once the mobile-data prompt is shown, so the
	 * prompt appears at most once per created view.
	 */
	public boolean dataPromptShown;
	
	/**
	 * Asks the server to start campaign campId with the user's credentials. On status "1" it
	 * records the campaign locally, starts DataUsageManager and opens the deal's app. Status "2"
	 * shows the session-expired dialog, and any other status shows a generic error. details is the
	 * deal object from the list; it supplies the package name and the stored record.
	 */
	private void startCampaign(String campId, final JSONObject details) {
		((MainFragmentActivity) getActivity()).showProgressDialog();
		
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userId", prefs.getUserId());
		params.put("token", prefs.getAccessToken());
		params.put("auth_token", prefs.getAuthToken());
		params.put("campId", campId);
		// Copied to a final local so the anonymous handler below can read it.
		final String fCampId = campId;
		
		ApiClient.getInstance(getActivity()).post(prefs.getBaseUrl() + prefs.getStartFreeDataUrl(), params, new ResponseHandler() {

			@Override
			public void onResponse(String response) {
				// A response that arrives after the fragment has left its activity is dropped
				// entirely, including the progress dialog dismissal.
				if (getActivity() != null) {
					if (response != null) {
						try {
							JSONObject jObject = new JSONObject(response);
							String status = jObject.getString("status");
							if (status.equals("1")) {
								// Adds the key and a zeroed usage record to saved data, unless the
								// key is already stored.
								storeCampaign(details, fCampId);
								
								DataUsageManager.start(getActivity());
								
								PackageManager manager = getActivity().getPackageManager();
								Intent mainIntent = manager.getLaunchIntentForPackage(details.optString("packageName"));
						    	// getLaunchIntentForPackage returns null when the package has no
						    	// launch activity; nothing is launched then.
						    	if (mainIntent != null)
						    		startActivity(mainIntent);
							} else if (status.equals("2")) {
								DialogHelper.showSessionExpired(getActivity());
							} else {
								DialogHelper.showMessage(getActivity(), getString(R.string.something_wrong_msg), true);
							}
						} catch (Exception ex) {
							LogUtil.logError(ex.getMessage());
						}
					} else {
						// A null response is treated as no connection.
						DialogHelper.showNoInternetAlert(getActivity());
					}
					((MainFragmentActivity) getActivity()).dismissProgressDialog();
				}
			}
		});	
	}
	
	/**
	 * Drops stored campaigns whose key matches no deal's campaignKey in jArray, removing the key
	 * from entry 0 and its record at the key's index plus one. The loop stops after the first
	 * removal, so each call removes at most one campaign. For example, with stored keys [a, b] and
	 * deals only for b, a and its record are removed and entry 0 becomes [b].
	 */
	private void syncStoredCampaigns(JSONArray jArray) throws JSONException {
		JSONArray dataArr = new JSONArray(prefs.getSavedData());
		JSONArray activeCamps;
		
		int index = -1;
		
		// Empty saved data gets an empty key array as entry 0, so the shape holds when it is
		// written back.
		if(dataArr.length() > 0)
			activeCamps = dataArr.getJSONArray(0);
		else {
			activeCamps = new JSONArray();
			dataArr.put(activeCamps);
		}
			
		
		if(dataArr.length() > 0) {
			JSONArray arr = dataArr.getJSONArray(0);
			for(int i=0; i<arr.length(); i++) {
				boolean hits = false;
				String camp = arr.optString(i); 
				// A key counts as present only when a deal has that same campaign key.
				boolean listed = false;
				for(int j=0; j<jArray.length(); j++)
					listed |= camp.equals(jArray.getJSONObject(j).optString("campaignKey"));
				if(!listed) {
					index = JsonArrayUtils.indexOf(camp, activeCamps);					
					// Replaces entry 0 with the key array minus this key, then removes the
					// matching record, which sits one place after the key's index because entry 0
					// comes first.
					dataArr.put(0, JsonArrayUtils.removeAt(index, activeCamps));
					dataArr = JsonArrayUtils.removeAt(index+1, dataArr);
					hits = true;
					
				}
				if(hits) break;
			}
			
			// Written back even when nothing was removed.
			prefs.setSavedData(dataArr.toString());
		}
	}
	
	/**
	 * Adds campId to the started-key array and appends a usage record built from details. The
	 * record starts with data, last_data_count and isApp at 0, and it drops the imageUrl,
	 * data_size, start_data and start_camp fields. A key that is already stored leaves the saved
	 * data as it was.
	 */
	private void storeCampaign(JSONObject details, String campId){
		
		
		try {
			// The toString round trip makes a separate object, so the puts and removes below do
			// not touch the deal held in the list.
			JSONObject obj = new JSONObject(details.toString());
			// Entry 0 of the saved data holds the keys of started campaigns; later entries hold their usage records.
			JSONArray dataArr = new JSONArray(this.prefs.getSavedData());
			JSONArray activeCamps;
			
			if(dataArr.length() > 0)
				activeCamps = dataArr.getJSONArray(0);
			else {
				activeCamps = new JSONArray();
				dataArr.put(activeCamps);
			}
				
			// Only the same key already stored stops a new record being added.
			if(JsonArrayUtils.indexOf(campId, activeCamps) < 0) {
				activeCamps.put(campId);
				obj.put("data", 0);
				obj.put("last_data_count", 0);
				obj.put("isApp", 0);
				obj.remove("imageUrl");
				obj.remove("data_size");
				obj.remove("start_data");
				obj.remove("start_camp");
				
				dataArr.put(obj);
			}
			
			this.prefs.setSavedData(dataArr.toString());
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Posts the stored usage records, encrypted. On status "1" it resets every record's data and
	 * drops the records marked isApp 1 together with their keys. It only runs when both the auth
	 * and access tokens have at least 16 characters; otherwise nothing is posted and loadDeals is
	 * not reached from here. When isLoadDeals is true, loadDeals runs once the response has been
	 * handled, whatever its status.
	 */
	private void submitDataUsage(final boolean isLoadDeals) {
		// Send data usage to server first.
		if (prefs.getAuthToken().length()>=16 && prefs.getAccessToken().length()>=16) {
			// The cipher is built from the first 16 characters of the auth token and of the access
			// token.
			final AesCipher cipher = new AesCipher(prefs.getAuthToken().substring(0, 16),prefs.getAccessToken().substring(0, 16));
			
			// Stays empty if reading, formatting or encrypting fails, and the request is still
			// sent with that empty value.
			String finalString = "";
			try {
				JSONArray dataArr = new JSONArray(prefs.getSavedData());
				if(dataArr.length() > 0) 
					dataArr = JsonArrayUtils.removeAt(0, dataArr);
					
				for (int i=0; i<dataArr.length(); i++) {
					JSONObject jObject = dataArr.getJSONObject(i);
					long usage = jObject.optLong("data", 0);
					float val = (float) usage;
					// Divides the byte count by 1024000 and formats it with at most two decimals:
					// 2048000 gives "2" and 1536000 gives "1.5". Only this parsed copy changes;
					// the stored records keep their raw counts.
					float finalAmount = val / 1024000;
					jObject.put("data", new DecimalFormat("##.##").format(finalAmount));
				}
				
				finalString = dataArr.toString().trim();
				finalString = cipher.encrypt(finalString);
			} catch (Exception ex) {
				ex.printStackTrace();
			} 
			 
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("userId", prefs.getUserId());
			params.put("token", prefs.getAccessToken());
			params.put("auth_token", prefs.getAuthToken());
			params.put("rArraydata", finalString.trim());
			ApiClient.getInstance(getActivity()).post(prefs.getBaseUrl() + prefs.getSendDataUrl(), params, new ResponseHandler() {

				@Override
				public void onResponse(String response) {
					if (getActivity() != null) {
						if (response != null) {
							try {
								JSONObject jObject = new JSONObject(response);
								String status = jObject.getString("status");
								if (status.equals("1")) {
									try {
									// Saved data is read again at response time, so records stored
									// while the request was in flight are reset too.
									JSONArray activeCamps = new JSONArray(prefs.getSavedData());
									JSONArray newActiveCamps = new JSONArray();
									JSONArray campKeys = new JSONArray();
									if(activeCamps.length() > 0){
										campKeys = activeCamps.getJSONArray(0);
										newActiveCamps.put(campKeys);
									}
									
									// Starts at 1 to skip the key array. Records with isApp 1 are
									// left out and their key is removed from the key array.
									for (int i=1; i<activeCamps.length(); i++) {
										JSONObject record = activeCamps.getJSONObject(i);
										// The reported usage is set back to zero so the next post
										// counts from zero.
										record.put("data", 0);
										
										if(record.optInt("isApp") == 1) {
											campKeys = JsonArrayUtils.removeAt(JsonArrayUtils.indexOf(record.optString("campaignKey"), campKeys), campKeys);
											// Each removal rewrites entry 0 of the new array with
											// the shortened key array.
											newActiveCamps.put(0, campKeys);
										} else
											newActiveCamps.put(record);
									}
									
									prefs.setSavedData(newActiveCamps.toString());
								} catch (Exception e) { }
								} else if (status.equals("2")) {
									DialogHelper.showSessionExpired(getActivity());
							   }
							} catch (Exception ex) {
								LogUtil.logError(ex.getMessage());
							}
						} else {
							DialogHelper.showNoInternetAlert(getActivity());
						}
						((MainFragmentActivity) getActivity()).dismissProgressDialog();
						// Runs after the dialog is dismissed, for any status and also for a null
						// response.
						if (isLoadDeals) loadDeals();
					}
				}
			});
			
		}
	}
	
	/**
	 * Fetches the deals, refills the list and aligns saved data with each deal's start_camp flag.
	 * A stored key whose deal has start_camp 0 is removed along with its record. A deal with
	 * start_camp 1 that is not yet stored gets stored. syncStoredCampaigns then removes a stored
	 * key that no deal carries. Every deal is listed, installed or not, and isInstalledCheck tells
	 * the adapter which card form to show.
	 */
	private void loadDeals() {
		((MainFragmentActivity) getActivity()).showProgressDialog();
		
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userId", prefs.getUserId());
		params.put("token", prefs.getAccessToken());
		params.put("auth_token", prefs.getAuthToken());
		
		ApiClient.getInstance(getActivity()).post(prefs.getBaseUrl() + prefs.getFreeDataUrl(), params, new ResponseHandler() {

			@Override
			public void onResponse(String response) {
				if (getActivity() != null) {
					if (response != null) {
						try {
							JSONObject jObject = new JSONObject(response);
							String status = jObject.getString("status");
							if (status.equals("1")) {
								JSONArray jArray = jObject.getJSONArray("response");
								int index = -1;
								// Clears the list in place, because the adapter holds this same
								// list.
								deals.removeAll(deals);
								JSONArray dataArr = new JSONArray(prefs.getSavedData());
								JSONArray activeCamps;
								
								if(dataArr.length() > 0)
									activeCamps = dataArr.getJSONArray(0);
								else {
									activeCamps = new JSONArray();
									dataArr.put(activeCamps);
								}
								
								for (int i=0; i<jArray.length(); i++) {
									JSONObject deal = jArray.getJSONObject(i);
									if (DeviceUtils.isPackageInstalled(deal.getString("packageName"), getActivity())) {
										deal.put("isInstalledCheck", true);
										deals.add(deal);
									} else {
										deal.put("isInstalledCheck", false);
										deals.add(deal);
									}
									
									String campID = deal.getString("campaignKey");
									// Deals are matched by campaignKey, the same value
									// storeCampaign receives as campId.
									if(JsonArrayUtils.indexOf(campID, activeCamps) >= 0){
										if(deal.optInt("start_camp") == 0) {
											index = JsonArrayUtils.indexOf(campID, activeCamps);
											
											// Removing the key at index and the record at index+1
											// keeps key k paired with entry k+1; both changes are
											// written together.
											activeCamps = JsonArrayUtils.removeAt(index, activeCamps);
											dataArr.put(0, activeCamps);
											dataArr = JsonArrayUtils.removeAt(index+1, dataArr);
											prefs.setSavedData(dataArr.toString());
										} 
									} else {
										if(deal.optInt("start_camp") == 1) {
											// storeCampaign reads and writes prefs itself, so the
											// copy held here is read again after it.
											storeCampaign(deal, campID);
											dataArr = new JSONArray(prefs.getSavedData());
											activeCamps = dataArr.getJSONArray(0);
										}
									}
									
								}
								syncStoredCampaigns(jArray);
								
								// Every deal is added, so this message appears only when the
								// server's response array is empty.
								if (deals.size() == 0) {
									messageCard.setVisibility(View.VISIBLE);
									messageText.setText("Your device do not contain applications on which we are providing free data. Please visit 'NEW' tab to get those application installed.");
									dealsList.setVisibility(View.GONE);
								} else {
									messageCard.setVisibility(View.GONE);
									dealsList.setVisibility(View.VISIBLE);
								}
								dealsAdapter.notifyDataSetChanged();
							} else if (status.equals("2")) {
								DialogHelper.showSessionExpired(getActivity());
							} else {
								// For other statuses, the server's message is shown both as a
								// dialog and in the message card.
								DialogHelper.showMessage(getActivity(), jObject.optString("message"), true);
								messageCard.setVisibility(View.VISIBLE);
								messageText.setText(jObject.optString("message"));
								dealsList.setVisibility(View.GONE);
							}
						} catch (Exception ex) {
							LogUtil.logError(ex.getMessage());
						}
					} else {
						DialogHelper.showNoInternetAlert(getActivity());
					}
					((MainFragmentActivity) getActivity()).dismissProgressDialog();
				}
			}
			
		});
	}
	
	@Override
	public void releaseResources() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Builds the list and its adapter and posts stored usage without reloading. If the tab is
		// already visible, the setMenuVisibility call below triggers the first load.
		View root = inflater.inflate(R.layout.frag_deals, null);
		
		prefs = new AppPrefs(getActivity());
		
		// Shows the logo while loading and for empty URLs, caches images in memory and on disk,
		// and draws them with a corner radius of 300.
		imageOptions = new DisplayImageOptions
				.Builder()
				.showImageOnLoading(R.drawable.ic_logo)
				.showImageForEmptyUri(R.drawable.ic_logo)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(300))
				.build();
		
		// Any pending refresh is cleared here, because submitDataUsage is called below anyway.
		needsRefresh = false;
		
		messageCard = (CardView) root.findViewById(R.id.msgCV);
		messageText = (TextView) root.findViewById(R.id.msgTV);
		
		dealsList = (RecyclerView) root.findViewById(R.id.dealsRV);
		
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		// New, changed and removed items each animate over 1000 ms.
		itemAnimator.setAddDuration(1000);
		itemAnimator.setChangeDuration(1000);
		itemAnimator.setRemoveDuration(1000);
		
		dealsList.setItemAnimator(itemAnimator);    
		
		dealsList.setLayoutManager(llm);
		
		int vPadding = (int) getResources().getDimension(R.dimen.abc_action_bar_overflow_padding_end_material);
		int hPadding = (int) getResources().getDimension(R.dimen.abc_action_bar_subtitle_bottom_margin_material);
		// Both paddings reuse support-library dimensions; the bottom gets none.
		dealsList.setPadding(hPadding, vPadding, hPadding, 0);
		
		// deals must exist before the setMenuVisibility call below, which does nothing while it is
		// null.
		deals = new ArrayList<JSONObject>();
		dealsAdapter = new DealsAdapter(deals);
		dealsList.setAdapter(dealsAdapter);
		
		// false, so this post does not load deals; loading comes from the visibility call below.
		submitDataUsage(false);
		
		dataPromptShown = true;
		// The pager may have shown this tab before its view existed; it loads now.
		setMenuVisibility(isMenuVisible());
		
		return root;
	}
	
	@Override
	public void onResume() {
		// Acts only on a pending refresh: it posts usage and reloads deals once the response
		// arrives.
		super.onResume();
		
		if (needsRefresh) {
			needsRefresh = false;
			submitDataUsage(true);
		}
	}
	
	@Override
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);
		if (visible && deals != null) {
			if (needsRefresh) {
				needsRefresh = false;
				submitDataUsage(true);
			} else loadDeals();
			// The cast expects the parent to be a FrontPageFragment; the null checks cover a
			// missing parent or a tab view not yet built.
			FrontPageFragment fragment = (FrontPageFragment) getParentFragment();
			if (fragment != null && fragment.newTab != null && fragment.newTab.otherOffersView != null)
				fragment.newTab.otherOffersView.setVisibility(View.GONE);
			
			dealsAdapter.notifyDataSetChanged();
			
			if (DeviceUtils.isNetworkAvailable(getActivity())) {
				// Prompts only when a network is available but networkType is not mobile, and only
				// while dataPromptShown is still true.
				if(DeviceUtils.networkType!=ConnectivityManager.TYPE_MOBILE && dataPromptShown ) {
						dataPromptShown = false;
						// The returned list is read as the dialog, the ok button and the cancel
						// button at indexes 0 to 2.
						ArrayList<Object> dialogViews = DialogHelper.showHtmlAlert(getActivity(), "You are currently not connected to the mobile data. Click Setting button to turn it on.");
						
						final Dialog dialog = (Dialog) dialogViews.get(0);
						final Button okBtn = (Button) dialogViews.get(1);
						final Button cancelBtn = (Button) dialogViews.get(2);
						
						cancelBtn.setVisibility(View.VISIBLE);
						okBtn.setText("Settings");
						okBtn.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// Opens the system settings screen.
								startActivity(new Intent(Settings.ACTION_SETTINGS));
							}
						});
						
						cancelBtn.setText("Cancel");
						cancelBtn.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
			}
			
		}
	}
	
	/**
	 * Binds each deal JSON object to a card. items is the fragment's deals list, so a refill by
	 * loadDeals appears after notifyDataSetChanged.
	 */
	class DealsAdapter extends RecyclerView.Adapter {
		
		ArrayList<JSONObject> items = new ArrayList<JSONObject>();
		/**
		 * The last position animated while moving down. It starts at 0, so the first card never
		 * animates.
		 */
		int lastAnimatedPosition = 0;
		private CustomDialog loadingDialog;
		
		public DealsAdapter(ArrayList<JSONObject> items) {
			this.items = items;
		}
		
		/**
		 * Animates a card only when its position is past the last animated one. A lower position
		 * resets the mark so cards animate again on the way down. For example, binding positions
		 * 0, 1, 2 animates 1 and 2; going back to 0 and then to 1 animates 1 again.
		 */
		private void animateIn(View view, int position) {
			if (position>lastAnimatedPosition) {
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in);
				animation.setDuration(400);
				view.startAnimation(animation);
				lastAnimatedPosition = position;
			} else if (position<lastAnimatedPosition) {
				lastAnimatedPosition = position;
			} 
		}
		
		public DealHolder createHolder(ViewGroup parent, int viewType) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.custom_free_data, parent, false);
			return new DealHolder(view);
		}
		
		@Override
		public int getItemCount() {
			return items.size();
		}
		
		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}
		
		class DealHolder extends RecyclerView.ViewHolder {
			CardView card;
			ImageView icon, triangle;
			TextView name, description, reward, installLabel;
			ProgressBar progress;
			RelativeLayout installLayout;
			
			public DealHolder(View view) {
				super(view);
				
				card = (CardView) view.findViewById(R.id.parentCV);
				icon = (ImageView) view.findViewById(R.id.appIconIV);
				description = (TextView) view.findViewById(R.id.appDescTV);
				reward = (TextView) view.findViewById(R.id.rewardData);
				name = (TextView) view.findViewById(R.id.appNameTV);
				progress = (ProgressBar) view.findViewById(R.id.dataProgress);
				installLabel = (TextView) view.findViewById(R.id.installTV);
				installLayout = (RelativeLayout) view.findViewById(R.id.installRL);
				triangle = (ImageView) view.findViewById(R.id.triangleIV);
			}
		}
		
		/**
		 * Picks one of three card forms. An installed app with a started campaign shows progress,
		 * an installed app not yet started shows the reward, and an app that is not installed
		 * shows the install strip.
		 */
		public void bindHolder(DealHolder holder, final int position) {
			animateIn(holder.card, position);
			
			final JSONObject item = this.items.get(position);
			// data_size is read as text for the labels: "50" gives "50MB".
			final String sizeStr = item.optString("data_size") + "MB";
			
			holder.name.setText(item.optString("appName").trim());
			holder.reward.setText("Get " + sizeStr);
			
			if (item.optBoolean("isInstalledCheck")) {
				holder.installLayout.setVisibility(View.GONE);
				holder.triangle.setVisibility(View.VISIBLE);
				
				if (item.optInt("start_camp")==1) {
					holder.progress.setVisibility(View.VISIBLE);
					holder.reward.setVisibility(View.INVISIBLE);
					double dataSize = item.optDouble("use_data");
					holder.description.setText(dataSize + "MB of " + sizeStr + " added");
					
					double totalSize = item.optInt("data_size");
					// Percent of the reward already used: use_data 12.5 with data_size 50 gives
					// 25.
					int p = (int) ((dataSize/totalSize)*100);
					holder.progress.setProgress(p);	
				} else {
					holder.progress.setVisibility(View.INVISIBLE);
					holder.reward.setVisibility(View.VISIBLE);
					holder.description.setText("Use " + sizeStr + " & Get " + sizeStr + " back");
				}
				
			} else {
				holder.installLayout.setVisibility(View.VISIBLE);
				holder.triangle.setVisibility(View.GONE);
				holder.progress.setVisibility(View.INVISIBLE);
				holder.reward.setVisibility(View.VISIBLE);
				holder.description.setText("Install & use to get " + sizeStr + " back");
			}
			
			ImageLoader.getInstance().displayImage(item.optString("imageUrl"), holder.icon, imageOptions);
			
			// The listener is set again on each bind, so a recycled card acts on its current item.
			holder.card.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (item.optBoolean("isInstalledCheck")) {
						if (item.optInt("start_camp")==1) {
							DataUsageManager.start(getActivity());
							
							PackageManager manager = getActivity().getPackageManager();
							Intent mainIntent = manager.getLaunchIntentForPackage(item.optString("packageName"));
							// An app with no launch activity has no intent to start.
					    	if (mainIntent != null)
					    		startActivity(mainIntent);
						} else {
							// The dialog is kept in a field so the confirm listener can dismiss it
							// before starting the campaign.
							loadingDialog = DialogHelper.showOfferDialog(getActivity(), item.optString("appName"), sizeStr, new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									loadingDialog.dismiss();
									startCampaign(item.optString("campaignKey"), item);
								}
							});
						}
					} else {
						// For an app that is not installed, opens the offer description for this
						// campaign, marked as coming from deals.
						OfferData offer = new OfferData();
						
						offer.campaignKey = item.optString("campaignKey");
						offer.fromDeals = true;
						
						OfferDescFragment nextFrag = new OfferDescFragment();
						nextFrag.offer = offer;
						((MainFragmentActivity) getActivity()).showFragment(nextFrag, true);
					}
				}
			});
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((DealHolder) holder, position);
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}
		
	}
}
