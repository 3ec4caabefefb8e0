/*
 * Builds the app's modal dialogs on top of CustomDialog. Most of them inflate the shared
 * custom_alert layout into the dialog's content_frame, hide the fields they don't use, show the
 * message in the tvoldpass label and use btChange as the OK button. All builders except
 * showLogoutConfirm create a dialog only when the context is non-null and its Activity is not
 * finishing. The context is cast to Activity, and the report submitters also cast it to
 * MainFragmentActivity. showReportDialog sends reports through submitReport or submitReportById,
 * which post to the server and pass the reply status on to showMessage, showSessionExpired or
 * showNoInternetAlert. showDigitsVerifyDialog stores its prefs, context and callback in static
 * fields that handleVerificationResult reads later, so that dialog has to run first.
 */
package com.galdara.boltahai.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.digits.sdk.android.DigitsAuthButton;
import com.digits.sdk.android.av;
import com.galdara.boltahai.LoginActivity;
import com.galdara.boltahai.MainFragmentActivity;
import com.galdara.boltahai.MyApplication;
import com.galdara.boltahai.R;
import com.galdara.boltahai.RechargeManager;
import com.galdara.boltahai.services.ApiClient;
import com.galdara.boltahai.services.ResponseHandler;
import com.galdara.boltahai.verification.MobileVerifier;
import com.galdara.boltahai.view.CustomDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A helper class to build various dialogs in the application.
 */

public class DialogHelper {

    /**
     * Prefs captured by the latest showDigitsVerifyDialog call; handleVerificationResult writes
     * the payout mobile number and id into them.
     */
    private static AppPrefs session;
    /**
     * RechargeManager waiting on verification, set by showDigitsVerifyDialog. When it is null,
     * handleVerificationResult hands off to MobileVerifier instead.
     */
    private static RechargeManager callback;
    /**
     * Context of the latest verification dialog, passed to MobileVerifier when there is no
     * callback.
     */
    private static Context appContext;

    // Show the rewards offer dialog
    public static CustomDialog showOfferDialog(Context ctx, String appName, String offerPrice, View.OnClickListener listener) {
        // Stays null when the context is null or finishing, so callers must null-check the result
        // before using it.
        CustomDialog dialog = null;
        // ctx must be an Activity: any other Context type makes this cast throw
        // ClassCastException.
        if (ctx != null && !((Activity) ctx).isFinishing()){
            // This is a class-level value rather than a setting on this dialog, and nothing here
            // resets it afterwards.
            CustomDialog.dimAmount = 0.8f;
            dialog = new CustomDialog(ctx, LayoutParams.WRAP_CONTENT,
                    R.color.white, false);
            dialog.setCancelable(true);
            dialog.prepare();

            // The toolbar title text size in pixels, reused as the padding and as the bottom
            // margins so that all spacing scales with that one dimension.
            int dim = (int) ctx.getResources().getDimension(R.dimen.abc_text_size_title_material_toolbar);
            LinearLayout subLayout = new LinearLayout(ctx);
            subLayout.setOrientation(LinearLayout.VERTICAL);
            // RIGHT gravity only moves the wrap-content OK button to the right edge; the texts are
            // match-parent and fill the width.
            subLayout.setGravity(Gravity.RIGHT);
            subLayout.setPadding(dim, dim, dim, dim);
            LinearLayout content_frame = (LinearLayout) dialog.findViewById(R.id.content_frame);
            content_frame.addView(subLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


            TextView title = new TextView(ctx);
            title.setText("Offer");
            title.setTextColor(Color.BLACK);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            param.setMargins(0, 0, 0, dim);

            TextView offer = new TextView(ctx);
            // offerPrice and appName are inserted as given, e.g. "50 MB" and "Maps" give "We will
            // give you 50 MB of mobile data back for using Maps app on 2G/3G/4G.".
            offer.setText(String.format("We will give you %s of mobile data back for using %s app on 2G/3G/4G.", offerPrice, appName));
            offer.setTextColor(ctx.getResources().getColor(R.color.blue_shade3));
            offer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            LinearLayout.LayoutParams offerParam = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            offerParam.setMargins(0, 0, 0, dim);

            TextView instructions = new TextView(ctx);
            instructions.setText(String.format("Go ahead and use the %s app for 5 to 10 minutes and then come back to see how much free mobile data you got.", appName));
            instructions.setTextColor(ctx.getResources().getColor(R.color.gray_a));
            instructions.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            LinearLayout.LayoutParams infoParam = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            infoParam.setMargins(0, 0, 0, dim);

            Button button = new Button(ctx);
            button.setText("OK");
            button.setTextColor(Color.DKGRAY);
            button.setEms(5);
            // Resolves the theme attribute to a drawable resource id. If the theme lacks the
            // attribute, getResourceId returns the default 0 and the button gets no background
            // drawable.
            int attr[] = new int[]{R.attr.selectableItemBackgroundBorderless};
            TypedArray ta = ctx.obtainStyledAttributes(attr);
            int resID = ta.getResourceId(0, 0);
            // The TypedArray is recycled as soon as the id has been read; the id remains valid
            // afterwards.
            ta.recycle();
            button.setBackgroundResource(resID);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // The caller's listener is the only click handler, and this method adds no dismiss of
            // its own. Closing the dialog therefore falls to that listener, or to the back key
            // because the dialog is cancelable.
            button.setOnClickListener(listener);

            LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            // The order of the addView calls sets the vertical order: title, offer, instructions,
            // then the button.
            subLayout.addView(title, param);
            subLayout.addView(offer, offerParam);
            subLayout.addView(instructions, infoParam);
            subLayout.addView(button, btnParam);
            dialog.show();
        }
        return dialog;
    }

    // Show an information alert with an HTML message
    public static ArrayList<Object> showHtmlAlert(Context ctx, String msg) {
        // On success the list holds exactly three items: the dialog at index 0, OK at 1 and the
        // hidden cancel button at 2. The listener overload and showBlockedUserDialog depend on
        // those indexes.
        ArrayList<Object> list = null;
        if (ctx != null && !((Activity) ctx).isFinishing()){
            CustomDialog dlg = new CustomDialog(ctx,
                    LayoutParams.WRAP_CONTENT, R.color.white, false);
            // Inflated without a parent and then added to content_frame, which is what lets
            // dlg.findViewById reach the alert's views below.
            View child = ((Activity) ctx).getLayoutInflater().inflate(R.layout.custom_alert, null);
            LinearLayout content_frame = (LinearLayout) dlg.findViewById(R.id.content_frame);
            content_frame.addView(child);
            // Not cancelable, so the back key does not close it; only an OK handler attached by
            // the caller can.
            dlg.setCancelable(false);
            dlg.setTitle(ctx.getString(R.string.information));

            TextView tvmsg = (TextView) dlg.findViewById(R.id.tvoldpass);
            // Html.fromHtml renders markup in msg; text without tags shows unchanged.
            tvmsg.setText(Html.fromHtml(msg));
            tvmsg.setGravity(Gravity.CENTER);
            ((LinearLayout) tvmsg.getParent()).setGravity(Gravity.CENTER);

            TextView tv2 = (TextView) dlg.findViewById(R.id.tvnewpass);
            tv2.setVisibility(View.GONE);

            EditText et1 = (EditText) dlg.findViewById(R.id.etoldPass);
            et1.setVisibility(View.GONE);

            EditText et2 = (EditText) dlg.findViewById(R.id.etnewPass);
            et2.setVisibility(View.GONE);

            Button cancel = (Button) dlg.findViewById(R.id.btCancel);
            cancel.setVisibility(View.GONE);

            Button ok = (Button) dlg.findViewById(R.id.btChange);
            // The surrounding spaces widen the button label.
            ok.setText("   " + ctx.getString(R.string.ok) + "   ");

            dlg.show();
            // The list is built only after show, so a caller that receives it always has a dialog
            // already on screen.
            list = new ArrayList<>();
            list.add(dlg);
            list.add(ok);
            list.add(cancel);
        }
        return list;
    }

    // Shows the HTML alert with listener on its OK; with no listener, OK closes the alert
    public static ArrayList<Object> showHtmlAlert(Context ctx, OnClickListener listener, String msg) {
        // A null list means no dialog was built, and no listener gets attached.
        final ArrayList<Object> list = showHtmlAlert(ctx, msg);
        if (list != null) {
            ((Button) list.get(1)).setOnClickListener(listener != null ? listener : new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CustomDialog) list.get(0)).dismiss();
                }
            });
        }
        return list;
    }

    // This is used when session is expired
    public static void showSessionExpired(final Context context) {
        if (context != null && !((Activity) context).isFinishing()){
            final CustomDialog dlg = new CustomDialog(context,
                    LayoutParams.WRAP_CONTENT, R.color.white, false);
            View child = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_alert, null);
            LinearLayout content_frame = (LinearLayout) dlg.findViewById(R.id.content_frame);
            content_frame.addView(child);
            dlg.setCancelable(false);
            dlg.setTitle(context.getString(R.string.warning));

            // Looks views up on the inflated child itself; since the child sits inside the dialog,
            // this finds the same views as dlg.findViewById.
            TextView tvmsg = (TextView) child.findViewById(R.id.tvoldpass);
            tvmsg.setText(context.getString(R.string.session_expired_msg));
            tvmsg.setGravity(Gravity.CENTER);
            ((LinearLayout) tvmsg.getParent()).setGravity(Gravity.CENTER);

            TextView tv2 = (TextView) child.findViewById(R.id.tvnewpass);
            tv2.setVisibility(View.GONE);

            EditText et1 = (EditText) child.findViewById(R.id.etoldPass);
            et1.setVisibility(View.GONE);

            EditText et2 = (EditText) child.findViewById(R.id.etnewPass);
            et2.setVisibility(View.GONE);

            Button cancel = (Button) child.findViewById(R.id.btCancel);
            cancel.setVisibility(View.GONE);

            Button ok = (Button) child.findViewById(R.id.btChange);
            ok.setText("   " + context.getString(R.string.ok) + "   ");
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Blanks "email" in the Login preferences before opening LoginActivity. commit
                    // writes synchronously, so the cleared value is saved before the activity
                    // switch starts.
                    SharedPreferences.Editor editorLogin = context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit();
                    editorLogin.putString("email", "");
                    editorLogin.commit();
                    Intent intent = new Intent(context, LoginActivity.class);
                    // Finishing the current activity removes it from the back stack, so Back from
                    // the login screen does not return here.
                    context.startActivity(intent);
                    ((Activity) context).finish();

                    // The dialog is dismissed last, after the activity has already been asked to
                    // finish.
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * Used when the server answers status "2" (blocked user). Like a session expiry, OK clears
     * "email" in the "Login" preferences and replaces the activity with the login screen.
     */
    public static void showBlockedUserDialog(final Context context) {
        // Reuses the HTML alert, which is already non-cancelable with cancel hidden, then swaps
        // the title to warning and replaces OK's handler.
        ArrayList<Object> list = showHtmlAlert(context, context.getString(R.string.blocked_user_msg));
        if (list != null) {
            final CustomDialog dlg = (CustomDialog) list.get(0);
            dlg.setTitle(context.getString(R.string.warning));
            ((Button) list.get(1)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putString("email", "").commit();
                    context.startActivity(new Intent(context, LoginActivity.class));
                    ((Activity) context).finish();
                    dlg.dismiss();
                }
            });
        }
    }

    // Show the Digits mobile verification dialog
    public static void showDigitsVerifyDialog(final Context context, final RechargeManager callback, String msg){
      if (context != null && !((Activity) context).isFinishing()){
          // Fresh prefs for this dialog; they are published through the static session field
          // below.
          final AppPrefs session = new AppPrefs(context);
          final CustomDialog dlg = new CustomDialog(context,
                  LayoutParams.WRAP_CONTENT, R.color.white,false);
          View child = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_alert, null);
          LinearLayout content_frame = (LinearLayout) dlg.findViewById(R.id.content_frame);
          content_frame.addView(child);
          dlg.setCancelable(false);
          dlg.setTitle(context.getString(R.string.information));

          TextView tvmsg = (TextView) dlg.findViewById(R.id.tvoldpass);
          tvmsg.setText(msg);
          tvmsg.setGravity(Gravity.CENTER);
          ((LinearLayout) tvmsg.getParent()).setGravity(Gravity.CENTER);

          TextView tv2 = (TextView) dlg.findViewById(R.id.tvnewpass);
          tv2.setVisibility(View.GONE);

          EditText et1 = (EditText) dlg.findViewById(R.id.etoldPass);
          et1.setVisibility(View.GONE);

          EditText et2 = (EditText) dlg.findViewById(R.id.etnewPass);
          et2.setVisibility(View.GONE);

        // Each call overwrites all three static fields, so handleVerificationResult always acts on
        // the most recent dialog's prefs, context and callback.
        DialogHelper.session = session;
        DialogHelper.appContext = context;
        DialogHelper.callback = callback;
          final DigitsAuthButton digitsButton = (DigitsAuthButton) dlg.findViewById(R.id.digit_auth_button);
          // The auth button reports to the application-wide listener from MyApplication, not to
          // anything in this dialog.
          digitsButton.setCallback(((MyApplication) context.getApplicationContext()).getDigitsListener());

          Button cancel = (Button) dlg.findViewById(R.id.btCancel);
          cancel.setText(" " + context.getString(R.string.cancel) + " ");
          cancel.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
                  dlg.dismiss();
                // Uses the captured parameter rather than the static field. With no callback,
                // cancelling also finishes the host activity.
                if (callback == null) ((Activity) context).finish();
              }
          });

          Button ok = (Button) dlg.findViewById(R.id.btChange);
          ok.setText(" " + context.getString(R.string.verify) + " ");
          ok.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
                  dlg.dismiss();
                  // The dialog is dismissed first, then performClick runs the auth button's own
                  // click handling, so Verify starts the same flow as tapping that button.
                  digitsButton.performClick();
              }
          });

          dlg.show();
      }
    }

    // Stores the verified mobile number and resumes the pending action
    public static void handleVerificationResult(av sessionInfo,
                                                        String mobNum){
        // Precondition: showDigitsVerifyDialog has already run in this process, because session,
        // callback and appContext are only set there.
        long userId = sessionInfo.e();
        // The number is saved only when it is non-blank; the id on the next line is saved in every
        // case.
        if (mobNum != null && mobNum.trim().length() > 0) {
                session.setPayoutMobileNum(mobNum);
        }
        // Appending "" turns the long into its decimal string, e.g. 42 becomes "42".
        session.setPayoutMobileId(userId + "");

        // With no callback, verification continues in MobileVerifier using the saved appContext.
        if (callback != null){
            // An exact class match: an instance of a RechargeManager subclass fails this test, and
            // no pending action runs for it.
            if (callback.getClass() == RechargeManager.class){
                RechargeManager recharge = callback;
                // pendingAction 1 resubmits the recharge, 2 requests the payout and 3 pays with
                // the gift card. Both 2 and 3 need a selectedGoal. Any other value does nothing.
                if (recharge.pendingAction == 1) recharge.submitRecharge();
                else if (recharge.pendingAction == 2) {
                    if (recharge.selectedGoal != null) recharge.requestPayout(recharge.selectedGoal);
                } else if (recharge.pendingAction == 3) {
                    if (recharge.selectedGoal != null) recharge.payWithGiftCard(recharge.selectedGoal);
                }
            }
        }
        else new MobileVerifier().verifyMobile(appContext);

    }

    public static void showMessage(final Context context, String msg, final boolean isInformation){
        if (context != null && !((Activity) context).isFinishing()){
            // show alert with the given message
            final CustomDialog dlg = new CustomDialog(context,
                    LayoutParams.WRAP_CONTENT, R.color.white, false);
            View child = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_alert, null);
            LinearLayout content_frame = (LinearLayout) dlg.findViewById(R.id.content_frame);
            content_frame.addView(child);
            dlg.setCancelable(false);
            // isInformation only selects the title, Information or Warning; the body and the OK
            // behaviour are the same either way.
            if (isInformation == true) dlg.setTitle(context.getString(R.string.information));
            else dlg.setTitle(context.getString(R.string.warning));

            TextView tvmsg = (TextView) dlg.findViewById(R.id.tvoldpass);
            tvmsg.setText(msg);
            tvmsg.setGravity(Gravity.CENTER);
            ((LinearLayout) tvmsg.getParent()).setGravity(Gravity.CENTER);

            TextView tv2 = (TextView) dlg.findViewById(R.id.tvnewpass);
            tv2.setVisibility(View.GONE);

            EditText et1 = (EditText) dlg.findViewById(R.id.etoldPass);
            et1.setVisibility(View.GONE);

            EditText et2 = (EditText) dlg.findViewById(R.id.etnewPass);
            et2.setVisibility(View.GONE);

            Button cancel = (Button) dlg.findViewById(R.id.btCancel);
            cancel.setVisibility(View.GONE);

            Button ok = (Button) dlg.findViewById(R.id.btChange);
            ok.setText("   " + context.getString(R.string.ok) + "   ");
            // OK only closes the dialog here; it has no other effect.
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    // Show the report dialog
    public static void showReportDialog(final Context context, final LinkedHashMap<String,String> reportData, final boolean isRechargeReport){
        if (context != null && !((Activity) context).isFinishing()){
            // Supplies the user id and tokens that the submit helpers send with the report.
            final AppPrefs sp = new AppPrefs(context);
            final CustomDialog dlg = new CustomDialog(context,
                    0.65f, R.color.white, false);
            View child = ((Activity) context).getLayoutInflater().inflate(R.layout.report_frag, null);
            LinearLayout content_frame = (LinearLayout) dlg.findViewById(R.id.content_frame);
            content_frame.addView(child);
            dlg.setCancelable(true);
            dlg.setTitle(context.getString(R.string.report));
            dlg.prepare();
            TextView reportTitle = (TextView) dlg.findViewById(R.id.reportTitle);
            TextView desc = (TextView) dlg.findViewById(R.id.report_desc);
            TextView cancelTV = (TextView) dlg.findViewById(R.id.cancelTV);
            TextView reportTV = (TextView) dlg.findViewById(R.id.reportTV);
            TextView nameTV = (TextView) dlg.findViewById(R.id.nameTV);
            TextView mojoTV = (TextView) dlg.findViewById(R.id.mojoTV);
            TextView dateTV = (TextView) dlg.findViewById(R.id.dateTV);
            final ToggleButton downloadedTB = (ToggleButton) dlg.findViewById(R.id.deviceDownloadedTB);
            final ToggleButton mojoTB = (ToggleButton) dlg.findViewById(R.id.mojoDownloadTB);
            TableRow deviceTR = (TableRow) dlg.findViewById(R.id.deviceTR);
            TableRow mojoTR = (TableRow) dlg.findViewById(R.id.mojoTR);

            // A recharge report hides both toggle rows and relabels fields: the "app_name" value
            // is shown as the phone number and "mojo" as the amount. reportData must contain
            // "app_name", "mojo", "date" and "id".
            if (isRechargeReport){
                deviceTR.setVisibility(View.GONE);
                mojoTR.setVisibility(View.GONE);
                reportTitle.setText(R.string.missing_recharge);
                nameTV.setText(context.getString(R.string.ph_num) + " :  " + reportData.get("app_name"));
                // String concatenation turns the Spanned from fromHtml into plain text, so tags
                // are rendered away and only their text remains, e.g. "<b>20</b>" shows as "20".
                mojoTV.setText(context.getString(R.string.amount) + " :  " + Html.fromHtml(reportData.get("mojo")));
                dateTV.setText(context.getString(R.string.date) + " :  " + reportData.get("date"));
                desc.setText(R.string.report_recharge_msg);
            }else{
                deviceTR.setVisibility(View.VISIBLE);
                mojoTR.setVisibility(View.VISIBLE);
                reportTitle.setText(R.string.missing_mojo);
                nameTV.setText(context.getString(R.string.name) + " :  " + reportData.get("app_name"));
                mojoTV.setText(context.getString(R.string.mojos) + " :  " + Html.fromHtml(reportData.get("mojo")));
                dateTV.setText(context.getString(R.string.date) + " :  " + reportData.get("date"));
            }

            cancelTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            reportTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isRechargeReport) submitReportById(context, sp, reportData.get("id"));
                    else{
                        // Writes the toggle states into the caller's map as "1" or "0" before
                        // sending, so that map is changed by this click.
                        reportData.put("app_ever",downloadedTB.isChecked() ? "1" : "0");
                        reportData.put("app_before", mojoTB.isChecked() ? "1" : "0");
                        submitReport(context, sp, reportData);
                    }
                    // Dismissed right away, without waiting for the server; the submit helper
                    // shows a progress dialog until the reply arrives.
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }


    public static  void  showNoInternetAlert(final Context context){
        if (context != null && !((Activity) context).isFinishing()){
            final CustomDialog dlg = new CustomDialog(context,
                    LayoutParams.WRAP_CONTENT, R.color.white, false);
            View child = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_alert, null);
            LinearLayout content_frame = (LinearLayout) dlg.findViewById(R.id.content_frame);
            content_frame.addView(child);
            dlg.setCancelable(false);
            dlg.setTitle(context.getString(R.string.warning));

            TextView tvmsg = (TextView) dlg.findViewById(R.id.tvoldpass);
            tvmsg.setText(context.getString(R.string.internet_connection_msg));
            tvmsg.setGravity(Gravity.CENTER);
            ((LinearLayout) tvmsg.getParent()).setGravity(Gravity.CENTER);

            TextView tv2 = (TextView) dlg.findViewById(R.id.tvnewpass);
            tv2.setVisibility(View.GONE);

            EditText et1 = (EditText) dlg.findViewById(R.id.etoldPass);
            et1.setVisibility(View.GONE);

            EditText et2 = (EditText) dlg.findViewById(R.id.etnewPass);
            et2.setVisibility(View.GONE);

            Button cancel = (Button) dlg.findViewById(R.id.btCancel);
            cancel.setVisibility(View.GONE);

            Button ok = (Button) dlg.findViewById(R.id.btChange);
            ok.setText("   " + context.getString(R.string.ok) + "   ");
            // OK finishes the whole host activity as well as closing the dialog.
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * context must be a MainFragmentActivity for the progress-dialog casts. Posts the credentials
     * together with the missing recharge id.
     */
    private static void submitReportById(final Context context, AppPrefs sp, String missRechargeId) {
        ((MainFragmentActivity)context).showProgressDialog();
        Map<String,String>params = new LinkedHashMap<>();
        params.put("userId", sp.getUserId());
        params.put("token", sp.getAccessToken());
        params.put("auth_token", sp.getAuthToken());
        params.put("id", missRechargeId);

        // The endpoint is the base URL from prefs with the missing-recharge path appended.
        ApiClient.getInstance(context).post(sp.getBaseUrl()+sp.getMissingRechargeUrl(), params, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                if (context != null){
                    LogUtil.logInfo(response);
                    // A null response is treated as no connection and shows the no-internet alert,
                    // which finishes the activity when OK is tapped.
                    if (response != null) {
                        // Unparseable JSON or a missing "status" is silently ignored; execution
                        // still reaches the progress dismissal after the if/else.
                        try {
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            // Statuses "1" and anything except "2" both show the server's message
                            // as information; "2" takes the session-expired path. optString gives
                            // "" when "message" is absent.
                            if (status.equals("1")) {
                                DialogHelper.showMessage(context, object.optString("message"), true);
                            } else if (status.equals("2")) {
                                DialogHelper.showSessionExpired(context);
                            } else {
                                DialogHelper.showMessage(context, object.optString("message"), true);
                            }
                        } catch (Exception ignored) {
                        }
                    } else {
                        showNoInternetAlert(context);
                    }
                    ((MainFragmentActivity)context).dismissProgressDialog();
                }
            }
        });
    }

    private static void submitReport(final Context context, AppPrefs sp, LinkedHashMap<String,String> reportData) {
        ((MainFragmentActivity)context).showProgressDialog();

        Map<String,String>params = new LinkedHashMap<>();
        params.put("userId",sp.getUserId());
        params.put("token",sp.getAccessToken());
        params.put("auth_token",sp.getAuthToken());
        // Keys absent from reportData are sent as null values, which LinkedHashMap accepts.
        params.put("id",reportData.get("id"));
        params.put("app_name",reportData.get("app_name"));
        params.put("mojo",reportData.get("mojo"));
        params.put("missing_date",reportData.get("missing_date"));
        params.put("missing_time",reportData.get("missing_time"));
        // "app_ever" and "app_before" are the toggle values that showReportDialog stored just
        // before calling.
        params.put("app_ever",reportData.get("app_ever"));
        params.put("app_before",reportData.get("app_before"));

        // Same flow as submitReportById, but posted to the missing-mojo endpoint with the full
        // report fields.
        ApiClient.getInstance(context).post(sp.getBaseUrl()+sp.getMissingMojoUrl(), params, new ResponseHandler() {
            @Override
            public void onResponse(String response) {

                if (context != null){
                    LogUtil.logInfo(response);

                    if (response != null){
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // Handles each status the same way as submitReportById does.
                            if (status.equals("1")) {
                                showMessage(context, jsonObject.optString("message"), true);
                            }else if(status.equals("2")) {
                            showSessionExpired(context);
                            }
                            else {
                                showMessage(context, jsonObject.optString("message"), true);
                            }
                        } catch (Exception ignored) {

                        }
                    }else {
                        showNoInternetAlert(context);
                    }
                    ((MainFragmentActivity)context).dismissProgressDialog();
                }
            }
        });
    }

    public static void showLogoutConfirm(final Context context) {
        // Unlike the other builders, this one neither checks for a null or finishing context nor
        // disables cancelling, so Back can close it.
        final CustomDialog dlg = new CustomDialog(context,
                LayoutParams.WRAP_CONTENT, R.color.white, false);

        View child = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_alert, null);
        LinearLayout content_frame = (LinearLayout) dlg.findViewById(R.id.content_frame);
        content_frame.addView(child);
        dlg.setTitle(context.getString(R.string.warning));

        final TextView tvmsg = (TextView) dlg.findViewById(R.id.tvoldpass);

        TextView tv2 = (TextView) dlg.findViewById(R.id.tvnewpass);
        tv2.setVisibility(View.GONE);
        tvmsg.setText(context.getString(R.string.want_logout_msg));

        EditText et1 = (EditText) dlg.findViewById(R.id.etoldPass);
        et1.setVisibility(View.GONE);

        EditText et2 = (EditText) dlg.findViewById(R.id.etnewPass);
        et2.setVisibility(View.GONE);

        final Button ok = (Button) dlg.findViewById(R.id.btChange);

        Button cancel = (Button) dlg.findViewById(R.id.btCancel);
        // The cancel button stays visible here and only dismisses the dialog.
        cancel.setText(context.getString(R.string.cancel));
        ok.setText("  " + context.getString(R.string.ok) + "  ");

        // OK performs the same logout steps as session expiry: it blanks the stored email, opens
        // LoginActivity and finishes the current activity.
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
                sp.edit().putString("email", "").commit();
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                ((Activity) context).finish();
                dlg.dismiss();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

}
