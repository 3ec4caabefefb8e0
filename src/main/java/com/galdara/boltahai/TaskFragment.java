/*
 * Shows the task campaigns stored in AppPrefs.campaignList in an expandable recycler view and
 * launches the task the user picks. onResume chooses one of three paths: load a special campaign,
 * fetch the campaign list from the server, or reuse the cached list. When the fetch succeeds, the
 * adapter is refreshed and any task whose type code equals the static pendingOpenIndex is opened.
 * openOffer reports the chosen type code to the server, then dispatches on that code to an
 * activity method, a web fragment or an ad SDK call. A scroll listener and a click handler keep
 * the activity's "other offers" label in step with the list position.
 */
package com.galdara.boltahai;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.levelupstudio.recyclerview.ExpandableRecyclerView;
import com.galdara.boltahai.services.ApiClient;
import com.galdara.boltahai.services.ResponseHandler;
import com.galdara.boltahai.utils.AdConfig;
import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.BaseFragment;
import com.galdara.boltahai.utils.DialogHelper;
import com.galdara.boltahai.utils.OfferData;
import com.galdara.boltahai.utils.PageState;
import com.galdara.boltahai.utils.ResponseParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @category Fragment to show different task to user.
 */
public class TaskFragment extends BaseFragment implements OnClickListener, com.nativex.monetization.g.h, com.nativex.monetization.g.j {

	/**
	 * Label that belongs to the host activity's layout, not this fragment's; it is looked up in
	 * onCreateView and is shown, faded out, or used as a scroll button.
	 */
	public TextView otherOffersView;
	/**
	 * Type code of a task to open once the list loads; -1 means none. It is static, so it outlives
	 * this fragment instance, and a successful load resets it to -1.
	 */
	public static int pendingOpenIndex = -1;
	private AppPrefs session;

	/**
	 * Instance of {@link ExpandableRecyclerView}.
	 */
	public ExpandableRecyclerView offersList;

	/**
	 * Instance of {@link TaskListAdapter}.
	 */
	private TaskListAdapter adapter;

	/**
	 * Scroll threshold, recomputed on every scroll event from getScrollTarget.
	 */
	private int totalCount;
	private LinearLayoutManager layoutManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.task_frag, null);
		session = new AppPrefs(getActivity());
		offersList = (ExpandableRecyclerView) v.findViewById(R.id.list1);
		layoutManager = new LinearLayoutManager(getActivity());
		offersList.setLayoutManager(layoutManager);
		// After parsing, loadOffers only calls notifyDataSetChanged and passes no new lists, so
		// the adapter must be built over these static AppPrefs lists.
		adapter = new TaskListAdapter(this, AppPrefs.campaignList, AppPrefs.sectionItems);
		offersList.setExpandableAdapter(adapter);

		// The lookup goes through getActivity(), so the activity's layout must already contain
		// otherOffersTV when this view is created; the label starts faded out.
		otherOffersView = (TextView) getActivity().findViewById(R.id.otherOffersTV);
		fadeOutOtherOffers();
		otherOffersView.setOnClickListener(this);
		setupScrollListener();
		// On API 21 and later, nested scrolling is enabled and an 8-pixel bottom margin is set.
		// The cast requires the list's parent to be a LinearLayout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			offersList.setNestedScrollingEnabled(true);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) offersList.getLayoutParams();
			params.setMargins(0, 0, 0, 8);
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A pending index above zero empties the cached list. Unless the special-campaign flag is
		// set, this sends control to the empty-list branch below, which calls loadOffers so the
		// pending task can be matched against fresh data.
		if (pendingOpenIndex > 0)
			AppPrefs.campaignList.removeAll(AppPrefs.campaignList);
		if (adapter != null)
			adapter.reset();
		// The one-shot flag from MainFragmentActivity wins and is cleared before the special
		// campaign loads. Otherwise a null or empty cache triggers a network load, and a non-empty
		// one is shown again.
		if (MainFragmentActivity.preferFirstFragment) {
			MainFragmentActivity.preferFirstFragment = false;
			loadSpecialCamp();
		} else if (AppPrefs.campaignList == null) {
			loadOffers();
		} else if (AppPrefs.campaignList != null && AppPrefs.campaignList.size() == 0) {
			loadOffers();
		} else {
			offersList.a(0);
			// The label reappears only while the front pager is on page 0.
			if (FrontPageFragment.pager != null && FrontPageFragment.pager.getCurrentItem() == 0)
				otherOffersView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Posts the user id and both tokens to the offerwall master URL behind a progress dialog. The
	 * handler does nothing once the fragment is detached, and a null response shows the
	 * no-internet alert.
	 */
	private void loadOffers() {
		((MainFragmentActivity) getActivity()).showProgressDialog();
		session.setChecking(false);
		Map<String, String> params = new LinkedHashMap<>();
		params.put("userId", session.getUserId());
		params.put("token", session.getAccessToken());
		params.put("auth_token", session.getAuthToken());
		ApiClient.getInstance(getActivity()).post(session.getBaseUrl() + session.getOfferwallMasterUrl(), params, new ResponseHandler() {
			@Override
			public void onResponse(String resp) {
				if (getActivity() != null) {
					if (resp == null) {
						try {
							DialogHelper.showNoInternetAlert(getActivity());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						ResponseParser parser = new ResponseParser();
						if (resp != null) {
							if (getActivity() != null) {
								parser.parseOffers(resp, getActivity());
								// Parser status "2" means the session expired and "0" shows the
								// stored server message. Any other status refreshes the list.
								if (parser.status.equals("2")) {
									DialogHelper.showSessionExpired(getActivity());
								} else if (parser.status.equals("0")) {
									DialogHelper.showMessage(getActivity(), session.getMessage(), false);
								} else {
									adapter.notifyDataSetChanged();
									boolean scrollRequired = true;
									// For example, if pendingOpenIndex is 21 and the third
									// campaign's getCount() is 21, openOffer runs with pos 2 and
									// the delayed scroll is skipped. The index returns to -1
									// whether or not a match was found.
									if (pendingOpenIndex >= 0) {
										int pos = 0;

										for (PageState task : AppPrefs.campaignList) {
											if (pendingOpenIndex == task.getCount()) {
												openOffer(AppPrefs.campaignList, pos);
												scrollRequired = false;
												break;
											}
											pos++;
										}
										pendingOpenIndex = -1;
									}
									if (scrollRequired) {
										// With no task opened, the list call and the label display
										// run 1500 ms later on the list's message queue.
										offersList.postDelayed(new Runnable() {

											@Override
											public void run() {
												offersList.a(0);
												otherOffersView.setVisibility(View.VISIBLE);
											}
										}, 1500);

									}
								}
							}
						} else {
							try {
								DialogHelper.showNoInternetAlert(getActivity());
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
					((MainFragmentActivity) getActivity()).dismissProgressDialog();
				}
			}
		});
	}

	/**
	 * Fetches the campaign whose id is LoginActivity.campId. A result of 1 builds a special
	 * OfferData from the session's special-campaign getters and the pending title, subtitle and
	 * message in AppPrefs, then opens OfferDescFragment. A result of 0 toasts the server message,
	 * and any other result toasts that the task is already completed.
	 */
	private void loadSpecialCamp() {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("ciruserId", session.getUserId());
		params.put("campId", LoginActivity.campId);
		params.put("token", session.getAccessToken());
		params.put("auth_token", session.getAuthToken());
		ApiClient.getInstance(getActivity()).post(session.getBaseUrl() + "mojo/special_camp.json", params, new ResponseHandler() {

			@Override
			public void onResponse(String resp) {
				ResponseParser parser = new ResponseParser();
				if (getActivity() != null) {
					int result = parser.parseSpecialCamp(resp, getActivity());
					if (result == 1) {
						OfferData offer = new OfferData();
						offer.campaignKey = LoginActivity.campId;
						offer.appName = session.getSpecialCampName();
						offer.appDesc = session.getSpecialCampDescription();
						// Both reward fields get the same string; 50 points gives "50" for each.
						offer.reward = offer.totalReward = "" + session.getSpecialCampPoints();
						offer.imageUrl = session.getSpecialCampIcon();
						offer.clientTrackingUrl = session.getSpecialCampLink();
						offer.subtitle = AppPrefs.pendingSubtitle;
						offer.title = AppPrefs.pendingTitle;
						offer.message = AppPrefs.pendingMessage;
						offer.special = true;
						OfferDescFragment desc = new OfferDescFragment();
						desc.offer = offer;
						((MainFragmentActivity) getActivity()).showFragment(desc, true);
					} else if (result == 0) {
						Toast.makeText(getActivity(), session.getMessage(), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), getString(R.string.sorry_task_already_completed), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * The label stays visible at the top of the list and fades once the remaining rows fit on
	 * screen. For example, with a threshold of 10 and visible positions 6 to 9, the visible count
	 * is 3 and 10 - 6 = 4, so the label stays. At first position 8, 10 - 8 = 2 < 3, so it fades.
	 */
	private void setupScrollListener() {
		offersList.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				totalCount = getScrollTarget();
				int firstVisible = layoutManager.findFirstVisibleItemPosition();
				int lastVisible = layoutManager.findLastVisibleItemPosition();
				// This is last minus first, one less than the number of rows on screen.
				int visibleItemCount = lastVisible - firstVisible;
				if (firstVisible == 0) {
					showOtherOffers();
				} else if (totalCount - firstVisible < visibleItemCount)
					fadeOutOtherOffers();
				else
					showOtherOffers();
			}
		});
	}

	/**
	 * Returns the number of campaigns plus, when a group is expanded (clickedPosition is zero or
	 * more), that group's child count. For example, 8 campaigns with an expanded group of 3
	 * children gives 11.
	 */
	private int getScrollTarget() {
		int pos = AppPrefs.campaignList.size();
		if (adapter.clickedPosition >= 0)
			pos += adapter.getChildCount(adapter.clickedPosition);
		return pos;
	}


	/**
	 * Dismisses the dialog and clears the image loader's memory cache. Any exception is swallowed,
	 * including a failed cast or a detached activity.
	 */
	@Override
	public void releaseResources() {
		try {
			((MainFragmentActivity) getActivity()).dismissProgressDialog();
			ImageLoader.getInstance().clearMemoryCache();
		} catch (Exception ex) {
		}
	}

	/**
	 * On FETCHED, this fragment is passed back to the SDK for the Main_Menu_Screen placement.
	 * NO_AD and ERROR show a long toast only while attached, and other events are ignored.
	 */
	@Override
	public void a(com.nativex.monetization.f.a_2 event, com.nativex.monetization.i.a_2 reward, String failureReason) {
		switch (event) {
			case FETCHED:

				com.nativex.monetization.b_2.a(getActivity(), com.nativex.monetization.f.d.Main_Menu_Screen, this);
				break;
			case NO_AD:
				if (getActivity() != null)
					Toast.makeText(getActivity(), "No ad to show.", Toast.LENGTH_LONG).show();
				break;
			case ERROR:
				if (getActivity() != null)
					Toast.makeText(getActivity(), failureReason, Toast.LENGTH_LONG).show();
				break;
		}

	}

	/**
	 * Nothing happens while detached. On success, the Main_Menu_Screen placement and this listener
	 * go to another SDK call; on failure, a "server busy" toast is shown.
	 */
	@Override
	public void a(boolean requestSuccess, boolean transactionPending, String failureReason) {
		if (getActivity() != null) {
			if (requestSuccess)
				com.nativex.monetization.b_2.b(getActivity(), com.nativex.monetization.f.d.Main_Menu_Screen, this);
			else {
				if (getActivity() != null)
					Toast.makeText(getActivity(), "Server busy, Please try again later.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Function to open a task/offer.
	 *
	 * @param items    contains the list of tasks/offers.
	 * @param position contains the position of task/offer.
	 */
	public void openOffer(final ArrayList<PageState> items, final int position) {
		((MainFragmentActivity) getActivity()).showProgressDialog();
		// The list is disabled during a launch. After 5 seconds the dialog is dismissed and the
		// list re-enabled, except for type 13, where this runnable leaves both unchanged.
		offersList.setEnabled(false);
		offersList.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (getActivity() != null)
					if (items.get(position).getCount() != 13) {
						((MainFragmentActivity) getActivity()).dismissProgressDialog();
						offersList.setEnabled(true);
				}
			}
		}, 5000);
		// Every tap reports its type code, even codes with no case below; the server's reply is
		// ignored.
		reportTaskType("" + items.get(position).getCount());
		final MainFragmentActivity activity = (MainFragmentActivity) getActivity();
		final AdConfig adConfig = new AdConfig(getActivity());
		// Codes 4 and 23 call two activity methods each, 6, 13 and 21 open a TaskWebFragment, and
		// 11, 17, 19 and 20 call ad SDKs. Any other code only gets the report and the timed
		// dialog.
		switch (items.get(position).getCount()) {
			case 4:
				activity.showFyberOffers();
				activity.showFyberVideos();
				break;
			case 6:
				final TaskWebFragment webFragment = new TaskWebFragment();
				activity.hideHomeViews();
				activity.showFragment(webFragment, true);
				break;
			case 11:
				activity.showAarkiOffers();
				com.aarki.a_2.a(getActivity(), adConfig.getAarkiPlacementId(), new com.aarki.a_2.a_3() {

					@Override
					public void a(com.aarki.a_2.d adapterEvent) {

						if (adapterEvent == com.aarki.a_2.d.OK) {

						} else if (adapterEvent == com.aarki.a_2.d.AppNotRegistered) {

						}
					}
				});
				break;
			case 13: {
				final TaskWebFragment mojoWebView = new TaskWebFragment();
				// The URL is base URL + offerwall path + user id + "-" + clone number, so user 42
				// ends in "42-" and that string. Cases 17, 19, 20 and 21 use the same suffix.
				mojoWebView.initialUrl = session.getBaseUrl() + session.getOfferWallUrl() + session.getUserId() + "-" + getActivity().getString(R.string.mojo_clone_number);
				mojoWebView.hasInitialUrl = true;
				activity.hideHomeViews();
				activity.showFragment(mojoWebView, true);
			}
			break;
			case 17:
				ly.persona.sdk.a_2.a(getActivity().getApplicationContext(), adConfig.getPersonalHash(), session.getUserId() + "-" + getActivity().getString(R.string.mojo_clone_number));
				ly.persona.sdk.a_2.h();
				break;
			case 19:
				com.woobi.u.a(getActivity(), null);
				com.woobi.u.a(getActivity(), adConfig.getWoobiAppId(), session.getUserId() + "-" + getActivity().getString(R.string.mojo_clone_number));
				break;
			case 20:
				com.nativex.monetization.b_2.a(getActivity().getApplicationContext(), adConfig.getNativexAppId(), session.getUserId() + "-" + getActivity().getString(R.string.mojo_clone_number), this);
				break;
			case 21: {
				final TaskWebFragment mojoWebView = new TaskWebFragment();
				// Unlike case 13, this URL starts from the task wall URL with no base URL, and
				// history navigation is turned on.
				mojoWebView.initialUrl = session.getTaskWallUrl() + session.getUserId() + "-" + getActivity().getString(R.string.mojo_clone_number);
				mojoWebView.hasInitialUrl = true;
				mojoWebView.historyNavigation = true;
				activity.hideHomeViews();
				activity.showFragment(mojoWebView, true);
			}
			break;
			case 23:
				activity.showFyberOffers();
				activity.showFyberSurveys();
				break;
			default:
				break;
		}
	}

	/**
	 * Function to fade out the 'other offer' text
	 */
	public void fadeOutOtherOffers() {
		// The fade lasts 500 ms, and the label becomes GONE only when it ends, so the view stays
		// VISIBLE during the fade.
		Animation animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
		animation.setDuration(500);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				otherOffersView.setVisibility(View.GONE);
			}
		});
		otherOffersView.startAnimation(animation);
	}

	/**
	 * Function to set 'other offer' visible
	 */
	public void showOtherOffers() {
		// Shows the label at once, with no animation.
		otherOffersView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Clears the image memory cache on destroy and swallows any failure.
			ImageLoader.getInstance().clearMemoryCache();
		} catch (Exception ex) {
		}
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// The null check is needed because this can be called before onCreateView has found the
		// label.
		if (menuVisible && otherOffersView != null)
			otherOffersView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the progress dialog on pause; any failure, such as a host that isn't
		// MainFragmentActivity, is swallowed.
		try {
			((MainFragmentActivity) getActivity()).dismissProgressDialog();
		} catch (Exception ex) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.otherOffersTV:
				// Scrolls to the index just past all campaigns and the expanded group's children.
				int position = getScrollTarget();
				offersList.smoothScrollToPosition(position);
				break;
		}
	}

	/**
	 * Posts the user id, the type code and both tokens to the click-offerwall path. The empty
	 * handler ignores the outcome.
	 */
	private void reportTaskType(String count) {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("userId", session.getUserId());
		params.put("type", count);
		params.put("token", session.getAccessToken());
		params.put("auth_token", session.getAuthToken());
		ApiClient.getInstance(getActivity()).post(session.getBaseUrl() + session.getMojoClickOfferwall(), params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
			}
		});
	}
}
