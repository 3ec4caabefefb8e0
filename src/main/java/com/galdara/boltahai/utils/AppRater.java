/*
 * Shows a rate-this-app dialog and keeps the user's answer in a preference file named after the
 * package. The constructor restores earlier state, and a stored refusal disables the prompt
 * through the static flag MainFragmentActivity.ratingPromptDisabled. tryShowRating builds and
 * shows the dialog and returns true. Of the three buttons, rating and refusing save state, while
 * choosing later only sets that static flag for the running process.
 */
package com.galdara.boltahai.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdara.boltahai.MainFragmentActivity;
import com.galdara.boltahai.R;
import com.galdara.boltahai.view.CustomDialog;

import java.util.Date;

public class AppRater {

    /**
     * Must be an Activity, because the dialog layout is inflated through its layout inflater.
     */
    private Context context;
    private Date firstUseDate;
    private Date reminderRequestDate;
    /**
     * The use and event counts and the version number are only loaded and saved back unchanged, so
     * a save keeps whatever values were stored.
     */
    private int useCount;
    private int significantEventCount;
    private int currentVersion;
    private boolean ratedCurrentVersion;
    private boolean declinedToRate;

    public AppRater(Context context) {
        this.context = context;
        loadState();
    }

    private boolean buildRatingDialog() {
        // Fallback label used in the message and button text when the package lookup fails.
        CharSequence appName = "unknown";
        try {
            appName = this.context.getPackageManager().getApplicationLabel(this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
        }
        final CustomDialog dialog = new CustomDialog(context, ViewGroup.LayoutParams.WRAP_CONTENT, R.color.white, false);
        // The inflated layout is added to the dialog's content_frame, so its button and message
        // ids are found through dialog.findViewById.
        View appiRaterDialog = ((Activity) context).getLayoutInflater().inflate(R.layout.appirater, null);
        ((LinearLayout) dialog.findViewById(R.id.content_frame)).addView(appiRaterDialog);
        dialog.setTitle(context.getString(R.string.rate_mojo));
        ((TextView) dialog.findViewById(R.id.appirater_message_area)).setText(String.format(context.getString(R.string.APPIRATER_MESSAGE), appName));
        Button rateButton = (Button) dialog.findViewById(R.id.appirater_rate_button);
        // The message and rate-button strings are format strings filled with the app name.
        rateButton.setText(String.format(context.getString(R.string.APPIRATER_RATE_BUTTON), appName));
        Button laterButton = (Button) dialog.findViewById(R.id.appirater_rate_later_button);
        Button noRateButton = (Button) dialog.findViewById(R.id.appirater_cancel_button);
        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the store page for this package and records the rating both here and in
                // AppPrefs. Without a store app the tap is still taken as the user's answer.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(String.format("market://details?id=%s", context.getPackageName()))));
                } catch (ActivityNotFoundException e) {
                }
                ratedCurrentVersion = true;
                saveState();
                new AppPrefs(context).setReviewGiven(true);
                dialog.dismiss();
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the static flag is set, so this choice lasts until the process ends and
                // nothing is saved.
                MainFragmentActivity.ratingPromptDisabled = true;
                dialog.dismiss();
            }
        });
        noRateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Declining is persisted, unlike choosing "Later", and stops the prompt for good.
                declinedToRate = true;
                saveState();
                MainFragmentActivity.ratingPromptDisabled = true;
                dialog.dismiss();
            }
        });
        dialog.show();
        return true;
    }

    private void loadState() {
        String packageName = this.context.getPackageName();
        this.context.getResources();
        SharedPreferences appData = this.context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        // Nothing is read until a first save has stored the first-use key; before that every field
        // keeps its default of null, zero or false.
        if (appData.contains("APPIRATER_FIRST_USE_DATE")) {
            long timeStamp = appData.getLong("APPIRATER_FIRST_USE_DATE", -1);
            // -1 is the value saveState writes for a missing date, so it maps back to null.
            if (-1 != timeStamp) {
                this.firstUseDate = new Date(timeStamp);
            }
            timeStamp = appData.getLong("APPIRATER_REMINDER_REQUEST_DATE", -1);
            if (-1 != timeStamp) {
                this.reminderRequestDate = new Date(timeStamp);
            }
            this.useCount = appData.getInt("APPIRATER_USE_COUNT", 0);
            this.significantEventCount = appData.getInt("APPIRATER_SIG_EVENT_COUNT", 0);
            this.currentVersion = appData.getInt("APPIRATER_CURRENT_VERSION", 0);
            this.ratedCurrentVersion = appData.getBoolean("APPIRATER_RATED_CURRENT_VERSION", false);
            this.declinedToRate = appData.getBoolean("APPIRATER_DECLINED_TO_RATE", false);
            // A refusal stored in an earlier run disables the prompt for this process as soon as a
            // rater is created.
            if (this.declinedToRate) {
                MainFragmentActivity.ratingPromptDisabled = true;
            }
        }
    }

    private boolean showRatingDialog(boolean canShowNeverButton) {
        return buildRatingDialog();
    }

    private void saveState() {
        String packageName = this.context.getPackageName();
        this.context.getResources();
        SharedPreferences.Editor appDataEditor = this.context.getSharedPreferences(packageName, Context.MODE_PRIVATE).edit();
        // The first-use key is written on every save, even as -1, so after the first save
        // loadState reads every field back.
        appDataEditor.putLong("APPIRATER_FIRST_USE_DATE", this.firstUseDate != null ? this.firstUseDate.getTime() : -1);
        appDataEditor.putLong("APPIRATER_REMINDER_REQUEST_DATE", this.reminderRequestDate != null ? this.reminderRequestDate.getTime() : -1);
        appDataEditor.putInt("APPIRATER_USE_COUNT", this.useCount);
        appDataEditor.putInt("APPIRATER_SIG_EVENT_COUNT", this.significantEventCount);
        appDataEditor.putInt("APPIRATER_CURRENT_VERSION", this.currentVersion);
        appDataEditor.putBoolean("APPIRATER_RATED_CURRENT_VERSION", this.ratedCurrentVersion);
        appDataEditor.putBoolean("APPIRATER_DECLINED_TO_RATE", this.declinedToRate);
        // commit() writes synchronously on the calling thread, here the UI thread of the button
        // click.
        appDataEditor.commit();
    }

    public boolean tryShowRating(boolean canShowNeverButton) {
        return showRatingDialog(canShowNeverButton);
    }
}
