/*
 * Shows a list of share tasks and lets the user complete one through Facebook, Twitter or Google+,
 * then reports the share and the user's social profile to the app's server. onResume fetches the
 * list through refreshTasks into the shared static AppPrefs.goalList, which SocialAdapter renders,
 * and each row's buttons depend on the static loginType. Google+ sign-in is a small state machine
 * over signInProgress, signInIntent and signInRequested, driven by onStart/onStop,
 * onConnectionFailed, startSignIn and onActivityResult. A finished share from any network ends in
 * checkShareStatus, which posts appId. The static socialType must be set before the fragment
 * resumes, or it pops itself off the back stack.
 */
package com.galdara.boltahai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.galdara.boltahai.services.ApiClient;
import com.galdara.boltahai.services.ResponseHandler;
import com.galdara.boltahai.utils.AppItem2;
import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.BaseFragment;
import com.galdara.boltahai.utils.DialogHelper;
import com.galdara.boltahai.utils.ResponseParser;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class SocialLoginFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult> {

    /**
     * Sent with every request to the server. When null or empty, onResume pops the fragment; the
     * value "facebook" makes onCreateView set up Facebook sharing.
     */
    public static String socialType;
    /**
     * Static, and set from the chosen row just before a Google+ share; shareImageWithFallback
     * reads both on a background thread.
     */
    private static String shareTitle, shareImageUrl;
    /**
     * Chooses the row behaviour: 1 is a Facebook link share, 2 a Twitter tweet, 3 a Google+ image
     * share and 4 a direct report. It also decides which login button getView shows.
     */
    public static int loginType;
    /**
     * Created in onCreateView and again on every getView call; supplies the user id, tokens and
     * URLs for each request.
     */
    AppPrefs session;
    /**
     * Set only when a Twitter share starts, so that onActivityResult can forward results to that
     * button.
     */
    private TwitterLoginButton twitterButton;
    /**
     * Created only by initFacebookShare. While it is null, Facebook buttons get no callback and no
     * results are forwarded to it.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Resolution taken from the latest onConnectionFailed that arrived while no resolution was
     * running. When null, startSignIn can only show the error dialog.
     */
    private PendingIntent signInIntent;
    /**
     * Error code from the same failure as signInIntent, read by createPlayServicesDialog.
     */
    private int connectionErrorCode;
    /**
     * Set when a Google+ sign-in is wanted. onConnected clears it once and reports the profile;
     * onActivityResult clears it once and starts the image share.
     */
    private boolean signInRequested = false;
    private GoogleApiClient googleApiClient;
    /**
     * 0 is idle, 1 means an explicit connect is under way so that failures relaunch startSignIn,
     * and 2 means a resolution activity is running so that new failures are ignored. onCreateView
     * restores it from the "sign_in_progress" key.
     */
    private int signInProgress;
    /**
     * Id of the row being shared. It is set on a row click and posted as "id" by checkShareStatus.
     */
    private String appId;
    private TextView emptyView;
    /**
     * Registered on each row's Facebook login button. After a successful login it loads the user's
     * profile and passes it to sendSocialLogin.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {

            handleLoginResult(loginResult);

        }

        void handleLoginResult(LoginResult loginResult) {

            // The callback runs only after executeAsync below finishes the request made with the
            // new token.
            final GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    // optString gives "" for a field that is absent, so a profile with no email or
                    // birthday is still reported, with empty values.
                    final String name = object.optString("name");
                    final String email = object.optString("email");
                    final String gender = object.optString("gender");
                    String birthday = object.optString("birthday");

                    // The order must match sendSocialLogin's positions: name, birthday, email,
                    // friends count, gender, location. Facebook leaves the count and the location
                    // empty.
                    sendSocialLogin(name, birthday, email, "", gender, "");
                }
            });
            Bundle parameters = new Bundle();
            // The "fields" parameter lists the profile fields the Graph request returns.
            parameters.putString("fields", "id,name,email,gender, birthday");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            Toast.makeText(getActivity(), "Facebook login cancelled", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(FacebookException e) {
            Toast.makeText(getActivity(), "Facebook login failed. Try Again", Toast.LENGTH_SHORT).show();
        }

    };
    private ListView listView;
    private SocialAdapter adapter;


    /**
     * Maps fields by position: 0 full name, 1 dob, 2 email, 3 friends count, 4 gender, 5 location.
     * Passing fewer than six values throws ArrayIndexOutOfBoundsException. For example, the
     * Twitter call (name, "", email, "42", "", location) posts fullName=name, dob="" and
     * friendsCount="42". The server's reply is ignored.
     */
    private void sendSocialLogin(String... fields) {

        // LinkedHashMap keeps the parameters in insertion order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userId", session.getUserId());
        params.put("token", session.getAccessToken());
        params.put("auth_token",session.getAuthToken());
        params.put("socialType", SocialLoginFragment.socialType);
        params.put("fullName", fields[0]);
        params.put("email", fields[2]);
        params.put("friendsCount", fields[3]);
        params.put("gender", fields[4]);
        params.put("location", fields[5]);
        params.put("dob", fields[1]);
        ApiClient.getInstance(getActivity()).post(this.session.getBaseUrl() + this.session.getSocialUserUrl(), params ,new ResponseHandler() {

            @Override
            public void onResponse(String response) {
            }
        });
    }

    /**
     * Only dialogId 0 builds a real dialog; any other id returns an empty Dialog. Both paths of
     * case 0 reset signInProgress to 0, so a later failure is not treated as an explicit connect.
     */
    private Dialog createPlayServicesDialog(int dialogId) {
        Dialog errorDialog;

        switch (dialogId) {
            case 0:
                // Chooses between the Play services resolution dialog and a plain message with a
                // close button.
                if (GooglePlayServicesUtil
                        .isUserRecoverableError(this.connectionErrorCode)) {
                    // recoverable error: create fix dialog
                    errorDialog = GooglePlayServicesUtil
                            .getErrorDialog(this.connectionErrorCode, getActivity(),
                                    5533, new DialogInterface.OnCancelListener() {

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            Log.e("Riley", "Google Play services resolution cancelled");
                                            signInProgress = 0;
                                        }
                                    });
                } else {
                    // unrecoverable error: Play services is not available
                    errorDialog = new AlertDialog.Builder(getActivity())
                            .setMessage("Google Play services is not available.  This application will close.")
                            .setPositiveButton(getString(R.string.close),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            Log.e("Riley", "Google Play services error could not be resolved: "
                                                    + SocialLoginFragment.this.connectionErrorCode);
                                            signInProgress = 0;
                                        }
                                    }).create();
                }
                break;

            default:
                errorDialog = new Dialog(this.getActivity());
                break;
        }

        return errorDialog;

    }


    /**
     * Clears the shared list, posts the type and the credentials to the social list URL, and then
     * refreshes the adapter and the empty view. The progress dialog is shown before the post and
     * dismissed after the reply, if the fragment is still attached.
     */
    private void refreshTasks() {

        ((MainFragmentActivity)getActivity()).showProgressDialog();
        // Removing the list from itself empties it in place. The adapter wraps this same list
        // object, so it must not be replaced with a new one.
        AppPrefs.goalList.removeAll(AppPrefs.goalList);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userId", session.getUserId());
        params.put("type", socialType);
        params.put("token", session.getAccessToken());
        params.put("auth_token",session.getAuthToken());
        ApiClient.getInstance(getActivity()).post(this.session.getBaseUrl() + this.session.getSocialListUrl(),
                params, new ResponseHandler() {
                            @Override
                            public void onResponse(String response) {
                                // A null response is treated as no network.
                                if (response == null) {

                                    try {
                                        DialogHelper.showNoInternetAlert(getActivity());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    ResponseParser responseParser = new ResponseParser();
                                    // The reply can arrive after the fragment has detached; with
                                    // no activity, all UI work is skipped.
                                    if (getActivity() != null) {
                                        responseParser.parse(getActivity(), response);
                                        // Status "2" means the session expired. Status "1" and
                                        // every other status both refresh the list.
                                        if (responseParser.status.equals("2")) {
                                            DialogHelper.showSessionExpired(getActivity());
                                        } else if (responseParser.status.equals("1")) {
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            adapter.notifyDataSetChanged();
                                        }
                                        // The empty-list text appears only when the list is empty
                                        // after parsing.
                                        if (AppPrefs.goalList.size() <= 0) {
                                            emptyView.setText(getString(R.string.notask_available));
                                            emptyView.setVisibility(View.VISIBLE);
                                        } else {
                                            emptyView.setVisibility(View.GONE);
                                        }
                                    }
                                }
                                if (getActivity() != null) {
                                    ((MainFragmentActivity)getActivity()).dismissProgressDialog();
                                }
                            }
                        }
        );
    }

    /**
     * Initializes the Facebook SDK before it creates the CallbackManager and the ShareDialog. It
     * must run before rows register Facebook callbacks. A successful share goes on to
     * checkShareStatus.
     */
    private void initFacebookShare() {

        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());

        this.callbackManager = CallbackManager.Factory.create();

        this.shareDialog = new ShareDialog(this.getActivity());
        this.shareDialog.registerCallback(this.callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                handleShareResult(result);
            }

            void handleShareResult(Sharer.Result result) {
                checkShareStatus();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getActivity(), "Facebook sharing cancelled.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(getActivity(), "Sharing on Facebook failed. Try Again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a Facebook share of the app's store link. shareDialog exists only after
     * initFacebookShare, which onCreateView calls when socialType is "facebook".
     */
    private void shareLink() {

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(getString(R.string.app_name))
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.galdara.boltahai"))
                .setContentDescription("Earn recharges on the go.")
                .build();
        this.shareDialog.show(content);
    }

    /**
     * Builds a client with the Plus API that reports to this fragment's connection callbacks.
     * onStart connects it and onStop disconnects it.
     */
    private GoogleApiClient buildGoogleApiClient() {
        return new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .build();
    }

    /**
     * With a stored resolution, it sets the state to 2 and launches that resolution under request
     * code 5533. If sending fails, it sets the state to 1 and reconnects, so the next
     * onConnectionFailed calls startSignIn again with a new intent. With no resolution, it shows
     * the error dialog.
     */
    private void startSignIn() {
        if (signInIntent != null) {
            // We have an intent which will allow our user to sign in or
            // resolve an error.

            try {
                // Send the pending intent that we stored on the most recent
                // OnConnectionFailed callback.  This will allow the user to
                // resolve the error currently preventing our connection to
                // Google Play services.
                signInProgress = 2;
                // Launched from the hosting activity with request code 5533, which
                // onActivityResult handles as a sign-in result.
                getActivity().startIntentSenderForResult(signInIntent.getIntentSender(), 5533, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.i("Riley", "Sign in intent could not be sent: "
                        + e.getLocalizedMessage());
                // The intent was canceled before it was sent.  Attempt to connect to
                // get an updated ConnectionResult.
                signInProgress = 1;
                googleApiClient.connect();
            }
        } else {
            // Google Play services wasn't able to provide an intent.

            // Build and show a dialog that describes the Google Play services problem.
            createPlayServicesDialog(0).show();

        }
    }

    @Override
    public void releaseResources() {
        try {
            ((MainFragmentActivity) getActivity()).dismissProgressDialog();
        } catch (Exception e) {
        }
    }

    ////////////////////////////////////////////////////
    //continue google plus sign in
    ////////////////////////////////////////////////////
    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once after a suspension.
        googleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {

        Log.i("Riley", "onConnected");

        String email = "";
        int friendsCount = 0;

        // Returns null when no profile is available; email then stays "" and the count stays 0.
        if (Plus.PeopleApi.getCurrentPerson(this.googleApiClient) != null) {
            Person person = Plus.PeopleApi.getCurrentPerson(this.googleApiClient);
            email = person.f();
            friendsCount = person.e();
        }

        // Asynchronous call; the result arrives in this fragment's onResult.
        Plus.PeopleApi.loadVisible(googleApiClient, null).setResultCallback(this);

        // The flag is cleared before reporting, so a later reconnect does not report the profile a
        // second time.
        if (signInRequested) {
            signInRequested = false;
            // Appending "" turns the int count into the string at position 3.
            sendSocialLogin(email, "", "", friendsCount + "", "", "");
        }


        signInProgress = 0;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        Log.i("Riley", "onConnectionFailed: ConnectionResult.getErrorCode() = "
                + result.getErrorCode());

        if (signInProgress != 2) {
            // This failure occurred while we were trying to sign in...
            // so either way, this failure should resolve the current intent
            // with which we are attempting to sign the user in.
            signInIntent = result.getResolution();
            connectionErrorCode = result.getErrorCode();

            if (signInProgress == 1) {
                // This failure occurred while we were explicitly trying to connect.
                // We should resolve the problem by launching the signIn flow.
                startSignIn();

            }
        }
    }

    @Override
    public void onResult(People.LoadPeopleResult peopleData) {

        // A status code of 0 counts as success; any other status is only logged.
        if (peopleData.getStatus().getStatusCode() == 0) {
            PersonBuffer personBuffer = peopleData.getPersonBuffer();
            personBuffer.c();

        } else {
            Log.e("Riley", "Error requesting visible circles: " + peopleData.getStatus());
        }
    }


    /**
     * Reports a completed share of appId to the server. When the reply carries a link, it offers a
     * system text share of that link. It shows progress and hides it when the reply comes, if the
     * fragment is still attached.
     */
    public void checkShareStatus() {

        ((MainFragmentActivity) getActivity()).showProgressDialog();
        // Same credential set as the other requests, plus the row id from appId.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userId", session.getUserId());
        params.put("token", session.getAccessToken());
        params.put("auth_token",session.getAuthToken());
        params.put("socialType", this.socialType);
        params.put("id", appId);


        ApiClient.getInstance(getActivity()).post(this.session.getBaseUrl() + this.session.getSocialShareUrl(),
                params,
                new ResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {

                            try {

                                JSONObject result = new JSONObject(response);
                                // Status "2" means the session expired. Status "0" shows the
                                // message, or the app name when the message is empty. Any other
                                // status goes on to the link handling.
                                if (result.getString("status").equals("2")) {
                                    DialogHelper.showSessionExpired(getActivity());
                                } else {
                                    String message = result.getString("message");
                                    if (result.getString("status").equals("0")) {

                                        message = message.equals("") ? getString(R.string.app_name) : message;
                                        DialogHelper.showMessage(getActivity(), message, true);

                                    } else {


                                        // optString gives "" when no link is present, so only the
                                        // message is shown.
                                        if (result.optString("link").equals("")) {
                                            DialogHelper.showMessage(getActivity(), message, true);
                                        } else {
                                            final String link = result.getString("link");
                                            // The server text and the link are joined on a new
                                            // line: text "Try it" with link L gives "Try it\nL".
                                            final String shareText = result.getString("text") + "\n" + link;
                                            // An empty message is replaced by a default built from
                                            // the share label and the link.
                                            message = message.equals("") ? "MojoTheApp " + getString(R.string.share_txt) + ": " + link : message;
                                            // The returned list is read by position as dialog, yes
                                            // button and no button. Null means no dialog is shown,
                                            // so no buttons are wired.
                                            ArrayList<Object> data = DialogHelper.showHtmlAlert(getActivity(), message + "\n" + link);

                                            if (data != null) {

                                                final Dialog dialog = (Dialog) data.get(0);
                                                Button yesBtn = (Button) data.get(1);
                                                Button noBtn = (Button) data.get(2);
                                                yesBtn.setVisibility(View.VISIBLE);
                                                yesBtn.setText(getString(R.string.share_txt));
                                                noBtn.setVisibility(View.VISIBLE);
                                                noBtn.setText(getString(R.string.cancel));

                                                yesBtn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        // A plain-text ACTION_SEND lets the user choose any
                                                        // app that accepts text.
                                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                                        intent.setType("text/plain");
                                                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                                                        intent.putExtra(Intent.EXTRA_SUBJECT, "MojoTheApp");
                                                        startActivity(intent);

                                                        dialog.dismiss();

                                                    }
                                                });


                                                noBtn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        dialog.dismiss();
                                                    }
                                                });


                                            }
                                        }

                                    }
                                }

                            } catch (Exception e) {
                                // A missing "status", "message" or "text" key throws here; the
                                // error is only logged and no dialog appears.
                                e.printStackTrace();
                            }

                        } else {
                            DialogHelper.showNoInternetAlert(getActivity());
                        }


                        // Runs for both a null and a non-null reply, so the progress dialog never
                        // outlives a reply while the fragment is attached.
                        if (getActivity() != null) {
                            ((MainFragmentActivity) getActivity()).dismissProgressDialog();
                        }

                    }
                }
        );


    }

    /**
     * Callers run this on a background thread because it downloads the image. It saves
     * shareImageUrl to "attachment.jpeg" in external storage and then opens a Google+ share
     * intent. It uses the image when the file is non-empty, the URL when building that intent
     * fails, and text alone otherwise. The share result returns under request code 5534.
     */
    public void shareImageWithFallback() {
        Uri imageToUri = null;
        File mediaFile = null;
        FileOutputStream fos = null;
        HttpURLConnection connection = null;
        try {

            File root = Environment.getExternalStorageDirectory();

            mediaFile = new File(root, "attachment.jpeg");
            // Deleting and recreating the file ensures an earlier image is never reused; the new
            // file starts empty.
            if (mediaFile.exists()) {
                mediaFile.delete();
            }
            mediaFile.createNewFile();


            fos = new FileOutputStream(mediaFile);

            // A null or malformed URL throws into the catch below and leaves the file empty, which
            // leads to the text-only share.
            URL url = new URL(shareImageUrl.trim());

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();


            int length;
            InputStream is = connection.getInputStream();
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1, the end of the stream.
            while ((length = is.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            fos.close();

            // imageToUri is set only when the whole download succeeds.
            imageToUri = Uri.fromFile(mediaFile);

        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            // A failed download still releases the file and the connection with its stream.
            try {
                if (fos != null) fos.close();
            } catch (Exception e) {
            }
            if (connection != null) connection.disconnect();
        }

        try {
            if (shareTitle == null) {
                shareTitle = "Mojo : TheApp";
            }

            getActivity().getContentResolver();

            // A length above zero separates a downloaded image from the empty file left by a
            // failed download.
            if (mediaFile != null && mediaFile.length() > 0) {
                try {
                    final PlusShare.Builder shareBuilder;
                    shareBuilder = new PlusShare.Builder(getActivity());
                    shareBuilder.setText(shareTitle);
                    shareBuilder.b(imageToUri);
                    shareBuilder.setType("image/jpg");

                    // Request code 5534 sends the outcome to onActivityResult, which reports the
                    // share on RESULT_OK.
                    startActivityForResult(shareBuilder.getIntent(), 5534);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    // Fallback when the image intent cannot be built: a text share with the image
                    // URL.
                    final PlusShare.Builder shareBuilder = new PlusShare.Builder(getActivity());
                    shareBuilder.setText(shareTitle);
                    shareBuilder.c(Uri.parse(shareImageUrl));
                    shareBuilder.setType("text/plain");

                    startActivityForResult(shareBuilder.getIntent(), 5534);
                }
            } else {

                // Create an intent builder.
                final PlusShare.Builder shareBuilder = new PlusShare.Builder(getActivity());
                shareBuilder.setType("text/plain");
                shareBuilder.setText(shareTitle);

                startActivityForResult(shareBuilder.getIntent(), 5534);
            }

        } catch (Exception e1) {
            e1.printStackTrace();
            // Posting to listView moves the failure dialog onto the UI thread, since this method
            // runs on a background thread.
            listView.post(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() != null) {
                        DialogHelper.showMessage(getActivity(), getString(R.string.sharing_failed), true);
                    }
                }
            });
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles the three request codes, then passes every result to the Twitter button and the
        // Facebook CallbackManager so that those SDKs see their own results.
        switch (requestCode) {
            case 5533:          //sign in error
                // A successful resolution returns the state to 1, so the next failure relaunches
                // sign-in.
                if (resultCode == Activity.RESULT_OK) {
                    // If the error resolution was successful we should continue
                    // processing errors.
                    signInProgress = 1;

                    // A pending request now starts the image share on a background thread.
                    if (signInRequested) {
                        signInRequested = false;
                        (new Thread(new Runnable() {

                            @Override
                            public void run() {
                                shareImageWithFallback();
                            }
                        })).start();


                    }

                } else {
                    // If the error resolution was not successful or the user canceled,
                    // we should stop processing errors.
                    signInProgress = 0;
                }

                // Reconnects unless a connect is already running, and sets signInRequested so that
                // onConnected reports the profile.
                if (!googleApiClient.isConnecting()) {
                    // Re-attempt the connection if it is not already in progress.
                    signInRequested = true;
                    googleApiClient.connect();
                }
                break;

            case 5534:
                // Result of the Google+ share intent started by shareImageWithFallback.
                if (resultCode == Activity.RESULT_OK) {
                    //check status
                    checkShareStatus();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.msg_not_posted), Toast.LENGTH_LONG).show();
                }
                break;

            case 141:       //tweet
                // Result of the tweet composer started from the Twitter login callback.
                if (resultCode == Activity.RESULT_OK) {
                    //check status
                    checkShareStatus();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.sharing_failed), Toast.LENGTH_LONG).show();
                }
                break;

        }

        if (twitterButton != null) {
            twitterButton.onActivityResult(requestCode, resultCode, data);
        }
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the layout in code: a RelativeLayout holding the list and a centred empty-state
        // text. session is created before any request needs it.
        RelativeLayout contentView = new RelativeLayout(getActivity());
        contentView.setBackgroundColor(getResources().getColor(R.color.light_grey));
        this.listView = new ListView(getActivity());
        this.session=new AppPrefs(getActivity());
        listView.setCacheColorHint(Color.TRANSPARENT);

        // The adapter wraps the shared AppPrefs.goalList, which refreshTasks clears and then
        // reloads.
        adapter = new SocialAdapter(getActivity(),
                AppPrefs.goalList);

        listView.setAdapter(adapter);

        listView.setBackgroundColor(getResources()
                .getColor(R.color.light_grey));
        listView.setCacheColorHint(Color.TRANSPARENT);

        listView.setDivider(getActivity().getResources().getDrawable(android.R.color.transparent));
        // The divider height and the padding on the left, top and right all use the same
        // dimension; the bottom padding is 0.
        listView.setDividerHeight((int) getResources().getDimension(R.dimen.abc_action_bar_icon_vertical_padding_material));
        listView.setSelector(android.R.color.transparent);
        listView.setPadding((int) getResources().getDimension(R.dimen.abc_action_bar_icon_vertical_padding_material),
                (int) getResources().getDimension(R.dimen.abc_action_bar_icon_vertical_padding_material), (int) getResources().getDimension(R.dimen.abc_action_bar_icon_vertical_padding_material), 0);
        contentView.setLayoutParams(new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.addView(listView, new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        this.emptyView = new TextView(getActivity());
        this.emptyView.setLayoutParams(params);
        this.emptyView.setGravity(Gravity.CENTER);
        this.emptyView.setTextColor(getResources().getColor(R.color.app_text_color));
        this.emptyView.setVisibility(View.GONE);

        contentView.addView(this.emptyView);
        // Restores the sign-in state across recreation; it defaults to 0 when the key is absent.
        if (savedInstanceState != null) {
            signInProgress = savedInstanceState.getInt("sign_in_progress",
                    0);
        }
        // Built here so that onStart can connect it.
        this.googleApiClient = buildGoogleApiClient();
        // Facebook sharing is set up only for "facebook"; otherwise callbackManager and
        // shareDialog stay null.
        if(this.socialType!=null && this.socialType.equals("facebook")){
            initFacebookShare();
        }
        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainFragmentActivity)getActivity()).dismissProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainFragmentActivity)getActivity()).hideHomeViews();

        // Loads the list when a social type is set. Otherwise the fragment pops itself, but only
        // if the back stack has at least one entry.
        if(this.socialType!=null && !this.socialType.equals("")){
            refreshTasks();
        }else{
            MainFragmentActivity mf=((MainFragmentActivity)getActivity());
            if(mf.getSupportFragmentManager().getBackStackEntryCount()>=1){
                mf.popFragment();
            }
        }

        adapter.notifyDataSetChanged();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Connects on every start; the outcome arrives in onConnected or onConnectionFailed.
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnects only when connected.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }


    /**
     * Renders each row, choosing between a network login button and the share button from
     * loginType and the current login state. Clicks set the fragment's appId, shareTitle and
     * shareImageUrl before sharing.
     */
    class SocialAdapter extends ArrayAdapter<AppItem2> {
        private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;


        {
            // Caches images in memory and on disk, honours EXIF orientation and fades them in over
            // 300 ms.
            imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build();
        }

        public SocialAdapter(Context context,
                             ArrayList<AppItem2> appItems) {
            super(context, R.layout.list_row_social_layout, appItems);


        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            session = new AppPrefs(getActivity());
            final AppItem2 appItem = getItem(position);


            // Inflates only when no view is recycled and stores the looked-up views in a holder
            // tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = ((LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.list_row_social_layout, parent, false);

                holder.titleView = (TextView) convertView.findViewById(R.id.tvApp);
                holder.rewardView = (TextView) convertView.findViewById(R.id.tvreward);
                holder.detailsView = (TextView) convertView.findViewById(R.id.tvDetails);
                holder.actionButton = (TextView) convertView.findViewById(R.id.btSelect);
                holder.iconView = (ImageView) convertView.findViewById(R.id.row_icon);
                holder.difficultyView = (TextView) convertView.findViewById(R.id.tvDifficulty);
                holder.difficultyView.setVisibility(View.GONE);
                holder.signInButton=(SignInButton)convertView.findViewById(R.id.sign_in_button);
                holder.facebookButton=(LoginButton)convertView.findViewById(R.id.login_button);
                holder.twitterLoginButton=(TwitterLoginButton)convertView.findViewById(R.id.twitter_login_button);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Hidden again on every bind, not only on inflation.
            holder.difficultyView.setVisibility(View.GONE);
            holder.titleView.setText(appItem.title);
            holder.detailsView.setText(appItem.details);
            holder.actionButton.setText(getString(R.string.share_txt));

            // The code's own currency literal (in any case), or an empty code, shows a coin icon
            // and the bare reward. Any other code is put before the reward: code "INR" with reward
            // "10" gives "INR 10".
            if (session.getCurrencyCode().equalsIgnoreCase("mojo") || session.getCurrencyCode().equals(""))
            {
                holder.rewardView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                        .getDrawable(R.drawable.menu_coin), null, null, null);
                holder.rewardView.setText(appItem.reward);
            } else

                holder.rewardView.setText(Html.fromHtml(session.getCurrencyCode() +" " + appItem.reward));


            try {

                // Type 3 without a Google connection shows the Google sign-in button, and type 1
                // without a Facebook token shows the Facebook login button. Otherwise only the
                // share button shows.
                if ((SocialLoginFragment.loginType) == 3 && !googleApiClient.isConnected()) {
                    holder.signInButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setVisibility(View.GONE);
                } else if ((SocialLoginFragment.loginType) == 1 && AccessToken.getCurrentAccessToken() == null) {
                    holder.facebookButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setVisibility(View.GONE);
                } else {
                    holder.signInButton.setVisibility(View.GONE);
                    holder.facebookButton.setVisibility(View.GONE);
                    holder.twitterLoginButton.setVisibility(View.GONE);
                    holder.actionButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            final ViewHolder viewHolder = holder;
            // The click disables the login button and shows progress for 5 seconds, after which
            // both are restored if the fragment is attached.
            holder.facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.facebookButton.setEnabled(false);

                    ((MainFragmentActivity) getActivity()).showProgressDialog();

                    viewHolder.actionButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.facebookButton.setEnabled(true);

                            if (getActivity() != null) {
                                ((MainFragmentActivity) getActivity()).dismissProgressDialog();
                            }
                        }
                    }, 5000);
                }
            });
            // Registered only when initFacebookShare has created the callbackManager.
            if (callbackManager != null) {
                holder.facebookButton.registerCallback(callbackManager, facebookCallback);
            }

            // Also holds the button and the progress for 5 seconds. While a connect is running it
            // only shows a toast; when already connected it does nothing. Otherwise it stores the
            // row's share data, requests sign-in and calls startSignIn.
            holder.signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.signInButton.setEnabled(false);
                    ((MainFragmentActivity) getActivity()).showProgressDialog();
                    viewHolder.actionButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.signInButton.setEnabled(true);
                            if (getActivity() != null) {
                                ((MainFragmentActivity) getActivity()).dismissProgressDialog();
                            }
                        }
                    }, 5000);
                    if (!googleApiClient.isConnecting()) {

                        if (!googleApiClient.isConnected()) {

                            shareTitle = appItem.shareText;
                            shareImageUrl = appItem.shareUrl;
                            // checkShareStatus reports this row's id once that share is posted.
                            appId = appItem.id + "";

                            signInRequested = true;
                            viewHolder.signInButton.setEnabled(false);

                            viewHolder.signInButton.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    viewHolder.signInButton.setEnabled(true);

                                }
                            }, 5000);
                            startSignIn();


                        }

                    } else {
                        Toast.makeText(getContext(), getString(R.string.connecting_google_plus_msg), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // After a Twitter login, it loads the user's data and reports it, and it opens the
            // tweet composer with the row's text and URL under request code 141.
            holder.twitterLoginButton.setCallback(new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    new TwitterApiClient(result.data).c().show(result.data.a(), false, false, false, new Callback<com.twitter.sdk.android.core.a.i>() {
                        @Override
                        public void success(Result<com.twitter.sdk.android.core.a.i> result) {
                            String name = result.data.z.d;
                            final String email = result.data.z.a;
                            final String friendsCount = result.data.z.b+"";
                            final String location = result.data.z.c;
                            // The same positional order as sendSocialLogin; Twitter provides no
                            // birthday and no gender.
                            sendSocialLogin(name, "", email, friendsCount, "", location);
                        }

                        @Override
                        public void failure(TwitterException exception) {
                        }
                    });


                    try {
                        // An invalid row URL throws MalformedURLException, which is logged, and no
                        // composer opens.
                        Intent tweet = new TweetComposer.Builder(getActivity()).text(appItem.shareText).url(new URL(appItem.shareUrl)).createIntent();
                        startActivityForResult(tweet, 141);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(TwitterException exception) {

                }
            });

            // The click disables the share button for 5 seconds. When that time ends, the progress
            // dialog is hidden only for types other than 1 and 2.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    viewHolder.actionButton.setEnabled(false);

                    ((MainFragmentActivity) getActivity()).showProgressDialog();
                    viewHolder.actionButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!(loginType == 2) && !(loginType == 1) && getActivity() != null) {
                                ((MainFragmentActivity) getActivity()).dismissProgressDialog();
                            }
                            viewHolder.actionButton.setEnabled(true);
                        }
                    }, 5000);
                    // Set before the switch, so every branch that ends in checkShareStatus reports
                    // this row.
                    appId = appItem.id + "";

                    switch (loginType) {
                        // Reports the row at once, with no network share.
                        case 4:
                            checkShareStatus();
                            break;
                        // Stores the row's share data for the background download.
                        case 3:
                            shareTitle = appItem.shareText;
                            shareImageUrl = appItem.shareUrl;
                            (new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    shareImageWithFallback();
                                }
                            })).start();
                            break;
                        case 2:
                            // Kept so that onActivityResult forwards login results to this button;
                            // performClick starts the Twitter login, whose callback opens the
                            // composer.
                            twitterButton = viewHolder.twitterLoginButton;
                            viewHolder.twitterLoginButton.performClick();
                            break;

                        case 1:
                            // Any exception from the Facebook share is caught and logged.
                            try {
                                shareLink();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                    }
                }
            });

            if (holder.iconView != null) {

                // Loading starts only for a non-blank icon URL; rows without one skip the image
                // loader.
                if (appItem.iconUrl != null && (appItem.iconUrl.trim().length() > 0)) {
                    ImageLoader.getInstance().displayImage(appItem.iconUrl, holder.iconView, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {


                        @Override
                        public void onLoadingStarted(final String imageUri, final View view) {
                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // Lets the icon view fit its bounds to the loaded image's aspect
                            // ratio.
                            viewHolder.iconView.setAdjustViewBounds(true);
                        }

                        @Override
                        public void onLoadingFailed(final String imageUri, final View view, final com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                        }
                    });
                }
            }

            return convertView;
        }


        /**
         * Caches the row's looked-up views; it is stored as the row view's tag.
         */
        private class ViewHolder {
            TextView titleView, rewardView, detailsView, actionButton,difficultyView;
            ImageView iconView;
            SignInButton signInButton;
            LoginButton facebookButton;
            TwitterLoginButton twitterLoginButton;
        }
    }


}
