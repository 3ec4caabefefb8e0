/*
 * Shows the user's referral stats and link, plus a grid of installed apps that accept plain text
 * for sharing. onCreateView resets the static dataLoaded flag, and onViewCreated binds the views
 * and starts a background query for share targets. onResume then either redraws from values stored
 * in AppPrefs or posts to the referral endpoint, which saves its reply to AppPrefs before
 * redrawing. Tapping an app sends the referral message and link straight to it, and long-pressing
 * the link copies it.
 */
package com.galdara.boltahai;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdara.boltahai.services.ApiClient;
import com.galdara.boltahai.services.ResponseHandler;
import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.BaseFragment;
import com.galdara.boltahai.utils.DialogHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReferralFragment extends BaseFragment {
    // Static so the referral data is fetched only once per fragment creation
    private static boolean dataLoaded;
    private AppPrefs session;
    private ShareAdapter shareAdapter;
    /**
     * shareAdapter reads this same list, so adding to it and then notifying the adapter updates
     * the grid.
     */
    private ArrayList<ResolveInfo> shareTargets;
    private TextView earnedReferralText;
    private TextView friendsReferredText;
    private TextView inactiveFriendsText;
    private TextView referralUrlText;
    private TextView shareMessageText;

    /**
     * Adapter over resolved send activities, where each cell shows the app's icon with its label
     * beneath.
     */
    class ShareAdapter extends BaseAdapter {
        private ArrayList<ResolveInfo> targets;

        class ShareViewHolder {
            ImageView icon;
            TextView label;

            ShareViewHolder() {
            }
        }

        public ShareAdapter(ArrayList<ResolveInfo> list) {
            targets = list;
        }

        public ResolveInfo getTarget(int i) {
            return targets.get(i);
        }

        public int getCount() {
            return targets.size();
        }

        public Object getItem(int i) {
            return getTarget(i);
        }

        /**
         * Every item reports id 0; the grid's click handler looks items up by position instead.
         */
        public long getItemId(int i) {
            return 0;
        }

        /**
         * The first time, builds a vertical icon-over-label cell in code and stores its holder in
         * the view's tag. Recycled views reuse that holder, and only the icon and label are
         * replaced.
         */
        public View getView(int position, View view, ViewGroup parent) {
            ShareViewHolder shareViewHolder;
            ResolveInfo target = getTarget(position);
            if (view == null) {
                shareViewHolder = new ShareViewHolder();
                int dimension = (int) getResources().getDimension(R.dimen.abc_action_bar_subtitle_bottom_margin_material);
                LinearLayout layout = new LinearLayout(getActivity());
                view = layout;
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER);
                layout.setPadding(dimension, dimension, dimension, dimension);
                shareViewHolder.icon = new ImageView(getActivity());
                shareViewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                shareViewHolder.icon.setAdjustViewBounds(true);
                shareViewHolder.label = new TextView(getActivity());
                shareViewHolder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                shareViewHolder.label.setTextColor(Color.BLACK);
                shareViewHolder.label.setGravity(Gravity.CENTER);
                layout.addView(shareViewHolder.icon, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.addView(shareViewHolder.label, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setTag(shareViewHolder);
            } else {
                shareViewHolder = (ShareViewHolder) view.getTag();
            }
            // Icon and label are loaded from the package manager on every bind.
            shareViewHolder.icon.setImageDrawable(target.activityInfo.loadIcon(getActivity().getPackageManager()));
            shareViewHolder.label.setText(target.activityInfo.loadLabel(getActivity().getPackageManager()));
            return view;
        }
    }

    /**
     * Queries, off the UI thread, the activities that accept ACTION_SEND of text/plain carrying
     * the referral link, then appends them to shareTargets on the UI thread. If the query throws,
     * null comes back and the grid stays empty.
     */
    private void loadShareTargets() {
        new AsyncTask<Void, Void, ArrayList<ResolveInfo>>() {
            protected ArrayList<ResolveInfo> queryTargets(Void... params) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The stored share URL contains a "<ReferralCode>" placeholder, which is
                    // replaced with the user's code.
                    intent.putExtra(Intent.EXTRA_TEXT, ReferralFragment.this.session.getShareUrl().replace("<ReferralCode>", ReferralFragment.this.session.getReferralCode()));
                    return (ArrayList) ReferralFragment.this.getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                } catch (Exception e) {
                    return null;
                }
            }

            protected void showTargets(ArrayList<ResolveInfo> targets) {
                super.onPostExecute(targets);
                if (targets != null) {
                    // Appends without clearing; onViewCreated creates a fresh list just before the
                    // only call to this method.
                    ReferralFragment.this.shareTargets.addAll(targets);
                    ReferralFragment.this.shareAdapter.notifyDataSetChanged();
                }
            }
            @SuppressWarnings("unchecked")
            @Override
            protected ArrayList<ResolveInfo> doInBackground(Void... params) {
                return queryTargets(params);
            }

            @Override
            protected void onPostExecute(ArrayList<ResolveInfo> result) {
                showTargets(result);
            }

        }.execute();
    }

    /**
     * Runs only while attached: it posts userId, token and auth_token to the base URL joined with
     * the referral path. Status "2" shows the expired-session dialog and "0" shows the server's
     * message. Any other status saves six fields to AppPrefs and redraws.
     */
    private void fetchReferralData() {
        if (getActivity() != null) {
            ((MainFragmentActivity) getActivity()).showProgressDialog();
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("userId", session.getUserId());
            params.put("token", session.getAccessToken());
            params.put("auth_token", session.getAuthToken());
            ApiClient.getInstance(getActivity()).post(new StringBuilder().append(session.getBaseUrl()).append(session.getReferralUrl()).toString(), params, new ResponseHandler() {
                public void onResponse(String response) {
                    if (ReferralFragment.this.getActivity() != null) {
                        // A null or blank reply leaves dataLoaded false, so the next onResume
                        // fetches again. A non-blank reply sets the flag before parsing, so even
                        // an error status or an unparsable body makes later resumes redraw from
                        // AppPrefs.
                        if (response != null && response.trim().length() >= 1) {
                            dataLoaded = true;
                            try {
                                JSONObject result = new JSONObject(response);
                                String status = result.getString("status");
                                // getString throws when "message" is missing, so such a reply
                                // falls into the empty catch and shows nothing.
                                String message = result.getString("message");
                                if (status.equals("2")) {
                                    DialogHelper.showSessionExpired(ReferralFragment.this.getActivity());
                                } else if (status.equals("0")) {
                                    DialogHelper.showMessage(ReferralFragment.this.getActivity(), message, false);
                                } else {
                                    // Values are written to AppPrefs first, so both
                                    // updateReferralViews and later resumes read them from there.
                                    ReferralFragment.this.session.setShareUrl(result.getString("shareLink"));
                                    ReferralFragment.this.session.setShareText(result.getString("shareText"));
                                    ReferralFragment.this.session.setFriendReferred(result.getString("friendReferred"));
                                    ReferralFragment.this.session.setEarnedReferrals(result.getString("earnedReferrals"));
                                    ReferralFragment.this.session.setInactiveFriend(result.getString("inactiveFriend"));
                                    ReferralFragment.this.session.setReferralReward(result.getString("referralReward"));
                                    ReferralFragment.this.updateReferralViews();
                                }
                            } catch (Exception e) {
                            }
                        }
                        ((MainFragmentActivity) ReferralFragment.this.getActivity()).dismissProgressDialog();
                    }
                }
            });
        }
    }

    @SuppressWarnings("deprecation")
	private void updateReferralViews() {
        shareMessageText.setText(Html.fromHtml(session.getShareText()));
        friendsReferredText.setText(Html.fromHtml(session.getFriendReferred()));
        earnedReferralText.setText(Html.fromHtml(session.getEarnedReferrals()));
        inactiveFriendsText.setText(Html.fromHtml(session.getInactiveFriend()));
        referralUrlText.setText(session.getShareUrl().replace("<ReferralCode>", session.getReferralCode()));
    }

    public void releaseResources() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.referral_frag, null);
        session = new AppPrefs(getActivity());
        // Because the flag is static, every instance shares it; resetting it on each view creation
        // makes a new view fetch again.
        dataLoaded = false;
        ((LinearLayout) view.findViewById(R.id.parentLL)).setPadding(0, 0, 0, ((MainFragmentActivity) getActivity()).getActionBarHeight());
        return view;
    }

    /**
     * onResume runs after onViewCreated, so the text views are already bound when either branch
     * reads them.
     */
    public void onResume() {
        super.onResume();
        if (dataLoaded) {
            updateReferralViews();
        } else {
            fetchReferralData();
        }
        ((MainFragmentActivity) getActivity()).hideHomeViews();
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        shareTargets = new ArrayList();
        shareAdapter = new ShareAdapter(shareTargets);
        shareMessageText = (TextView) view.findViewById(R.id.share_message);
        friendsReferredText = (TextView) view.findViewById(R.id.friendsReferred);
        earnedReferralText = (TextView) view.findViewById(R.id.earnedReferral);
        inactiveFriendsText = (TextView) view.findViewById(R.id.inactiveFriends);
        referralUrlText = (TextView) view.findViewById(R.id.referralUrlTV);
        GridView gridView = (GridView) view.findViewById(R.id.shareGrid);
        gridView.setAdapter(shareAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Sends directly to the tapped app's package and activity, with the text being the
            // referral_msg string, a space, then the filled-in link. Exceptions, such as the app
            // having been uninstalled since the query, are swallowed.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (shareTargets != null) {
                    try {
                        ActivityInfo activityInfo = shareTargets.get(position).activityInfo;
                        ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // NEW_TASK together with RESET_TASK_IF_NEEDED launches the chosen app in
                        // its own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.setComponent(componentName);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.referal_msg) +" "+ session.getShareUrl().replace("<ReferralCode>", session.getReferralCode()));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
        });
        // Copies the link text exactly as shown, with the placeholder already filled, then returns
        // true so no ordinary click follows.
        referralUrlText.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                ((ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Referral Link", referralUrlText.getText().toString()));
                Toast.makeText(getActivity(), getString(R.string.referral_copied), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        // Started last, once shareTargets and shareAdapter exist, because the task's result writes
        // into both.
        loadShareTargets();
    }
}
