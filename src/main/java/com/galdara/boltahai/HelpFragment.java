/*
 * Builds a help screen whose three rows open a support knowledge base, a new-or-previous ticket
 * choice, or a live chat. onCreateView creates the AppPrefs first, and then calls setupZendesk,
 * which starts the Zendesk SDK with URL, app id and OAuth values from string resources and sets an
 * anonymous identity built from the stored user details. The view's clicks go to onClick, which
 * picks an action by the row's id. openSupport and showHelpDialog both install a
 * ZendeskFeedbackConfig, so tickets from either path get the same subject. openLiveChat fills
 * Zopim visitor details from the same prefs before opening the chat screen.
 */
package com.galdara.boltahai;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.BaseFragment;
import com.galdara.boltahai.utils.DialogHelper;
import com.galdara.boltahai.utils.LogUtil;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.requests.RequestActivity;
import com.zendesk.sdk.support.SupportActivity;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.ArrayList;

public class HelpFragment extends BaseFragment implements View.OnClickListener {

    private TextView kbText;
    private TextView rtText;
    private TextView lcText;
    /**
     * Created in onCreateView before setupZendesk runs, so the identity and chat visitor data can
     * read the stored email, name and user id.
     */
    private AppPrefs prefs;

    /**
     * The init callback only logs, so a failed init shows up in the log and nowhere on screen. The
     * identity is set right after init is requested, without waiting for the callback.
     */
    private void setupZendesk() {
        ZendeskConfig.INSTANCE.init(getActivity(), getString(R.string.zd_url),
                getString(R.string.zd_appid), getString(R.string.zd_oauth), new ZendeskCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        logSuccess((String) result);
                    }

                    public void logSuccess(String result) {
                        LogUtil.logInfo("Success" + result);
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        // Every ErrorResponse field and flag is logged on one line to tell HTTP,
                        // conversion and network failures apart.
                        LogUtil.logInfo("Error" + errorResponse.getStatus() + "======" + errorResponse.getResponseBody() + "=g=====" + errorResponse.getResponseBodyType() + "=dd=====" + errorResponse.isHTTPError() + "====sds=====" + errorResponse.isConversionError() + "==s===" + errorResponse.isNetworkError());
                    }
                });

        Identity identity = new AnonymousIdentity.Builder()
                .withEmailIdentifier(prefs.getEmail() + "-" + prefs.getUserId() + "-" + getString(R.string.mojo_clone_number))
                .withExternalIdentifier(prefs.getUserId() + "-" + getString(R.string.mojo_clone_number))
                .build();

        ZendeskConfig.INSTANCE.setIdentity(identity);
    }

    /**
     * The fragment keeps nothing that needs releasing.
     */
    @Override
    public void releaseResources() {

    }

    /**
     * The contact configuration is set before the support screen opens, so any ticket created from
     * it gets the subject from ZendeskFeedbackConfig.
     */
    private void openSupport() {
        ZendeskConfig.INSTANCE.setContactConfiguration(new ZendeskFeedbackConfig());
        new SupportActivity.Builder()
                .show(getActivity());
    }

    private void showHelpDialog() {
        // DialogHelper returns the dialog, the OK button and the cancel button, in that order. A
        // null list means no dialog was built, and the tap then does nothing.
        final ArrayList<Object> dialogViews = DialogHelper.showHtmlAlert(getActivity(), "Do you want to create a new ticket or want to check your previous ones?");
        if (dialogViews != null) {
            final Dialog dialog = (Dialog) dialogViews.get(0);
            Button okButton = (Button) dialogViews.get(1);
            Button cancelButton = (Button) dialogViews.get(2);
            // The cancel button is reused as the "History" choice, so it has to be made visible.
            cancelButton.setVisibility(View.VISIBLE);
            okButton.setText("Create New");
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent contactActivity = new Intent(getActivity(), ContactZendeskActivity.class);
                    getActivity().startActivity(contactActivity);
                }
            });

            cancelButton.setText("History");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent requestActivity = new Intent(getActivity(), RequestActivity.class);
                    startActivity(requestActivity);
                }
            });
            dialog.setCancelable(true);
            dialog.show();
            // This runs before either button can be tapped, so the ticket form opened by "Create
            // New" already has the custom subject.
            ZendeskConfig.INSTANCE.setContactConfiguration(new ZendeskFeedbackConfig());
        }

    }

    /**
     * The visitor's phone number field carries the user id joined by a dash to the
     * mojo_clone_number string, as in the ticket identity.
     */
    private void openLiveChat() {
        ZopimChat.setVisitorInfo(new VisitorInfo.Builder()
                .email(prefs.getEmail())
                .name(prefs.getUserName())
                .phoneNumber(prefs.getUserId() + "-" + getString(R.string.mojo_clone_number))
                .build());

        // Chats are sent to a department named after the app.
        ZopimChat.SessionConfig config = new ZopimChat.SessionConfig().department(getString(R.string.app_name));
        ZopimChatActivity.startActivity(getActivity(), config);
    }

    /**
     * A click from any view other than the three rows is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.kbRL) {
            openSupport();
        } else if (v.getId() == R.id.rtRL) {
            showHelpDialog();
        } else if (v.getId() == R.id.lcRL) {
            openLiveChat();
        }
    }

    /**
     * An inner, non-static class, so getString can read the app name from the fragment's
     * resources. Its only change is the ticket subject, "Request processed on " followed by the
     * app name.
     */
    class ZendeskFeedbackConfig extends BaseZendeskFeedbackConfiguration {
        @Override
        public String getRequestSubject() {
            return "Request processed on " + getString(R.string.app_name);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View rootView = inflater.inflate(R.layout.help_fragment, null);
        prefs = new AppPrefs(getActivity());
        // Must run after prefs is assigned, because the identity reads from it.
        setupZendesk();
        ((RelativeLayout) rootView.findViewById(R.id.kbRL)).setOnClickListener(HelpFragment.this);
        ((RelativeLayout) rootView.findViewById(R.id.rtRL)).setOnClickListener(HelpFragment.this);
        ((RelativeLayout) rootView.findViewById(R.id.lcRL)).setOnClickListener(HelpFragment.this);
        kbText = (TextView) rootView.findViewById(R.id.kbTV);
        rtText = (TextView) rootView.findViewById(R.id.rtTV);
        lcText = (TextView) rootView.findViewById(R.id.lcTV);
        ((MainFragmentActivity) getActivity()).homeController.showBackButton();
        return rootView;
    }

    @Override
    public void onResume() {
        // Home views are hidden on every resume, not only on first creation.
        super.onResume();
        ((MainFragmentActivity) getActivity()).hideHomeViews();
    }
}
