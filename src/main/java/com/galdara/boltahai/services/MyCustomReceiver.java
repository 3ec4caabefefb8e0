/*
 * Receives push messages and handles only those that carry adstuck_val. Each such message gets a
 * timestamp, is appended to a history kept in preferences, raises the stored notification count
 * and is shown as a notification. A numeric case picks where a tap leads: the splash screen, a
 * view of the customdata URI, the app's store page, the splash screen with a campaign id, or the
 * splash screen with a deep link. On JELLY_BEAN and later the rich path downloads the icon image
 * first, then posts an expanded custom layout or a big-text fallback. Older versions use
 * showNotification. The message's id serves as the notification id and, for most cases, as the
 * request code.
 */
package com.galdara.boltahai.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galdara.boltahai.MainFragmentActivity;
import com.galdara.boltahai.R;
import com.galdara.boltahai.SplashScreen;
import com.galdara.boltahai.HistoryListFragment;
import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class MyCustomReceiver extends FirebaseMessagingService {

    public MyCustomReceiver() {
    }

    /**
     * Builds one standard notification whose tap action follows serial. It then adds vibration,
     * the default notification sound, and the lights and auto-cancel flags. A serial outside 0 to
     * 4 leaves the content intent null.
     */
    public static void showNotification(Context context, int serial, String msg,
                                        String customdata, String cid, int notificationId) {

        long when = System.currentTimeMillis();
        Notification notification;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The title is always the app name, and msg is the body and the ticker text.
        String text = context.getString(R.string.app_name);
        PendingIntent contentIntent = null;
        Intent notificationIntent;
        switch (serial) {

            case 0:

                notificationIntent = new Intent(context, SplashScreen.class);
                // As in cases 3 and 4, the notification's id is the request code, and
                // FLAG_UPDATE_CURRENT drops extras left by an earlier notification with that id.
                contentIntent = PendingIntent.getActivity(context, notificationId,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                break;
            case 1:

                notificationIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(customdata));

                // Request code 0 with no flags: an earlier PendingIntent is reused only when its
                // intent matches this one, including the customdata URI.
                contentIntent = PendingIntent.getActivity(context, 0,
                        notificationIntent, 0);

                break;
            case 2:
                Uri uri = Uri.parse("http://app-home.example/");

                // A manufacturer name match selects a web store link, and every other device gets
                // a market: URI for this package. Either branch overwrites the first URI.
                boolean isAmazon = Build.MANUFACTURER.equalsIgnoreCase("amazon");
                if (isAmazon) {

                    uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.galdara.boltahai");

                } else {

                    uri = Uri.parse("market://details?id=" + context.getPackageName());
                }
                notificationIntent = new Intent(Intent.ACTION_VIEW, uri);
                contentIntent = PendingIntent.getActivity(context, 0,
                        notificationIntent, 0);

                break;
            case 3:
                notificationIntent = new Intent(context, SplashScreen.class);
                notificationIntent.putExtra("campId", cid);
                // The notification's id is the request code, so FLAG_UPDATE_CURRENT replaces only
                // the extras of an earlier notification with the same id.
                contentIntent = PendingIntent.getActivity(context, notificationId,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;

            case 4:
                notificationIntent = new Intent(context, SplashScreen.class);
                notificationIntent.putExtra("deepLinkUrl", customdata);
                contentIntent = PendingIntent.getActivity(context, notificationId,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                break;

        }


        // The builder runs first, so the field assignments below override what it set.
        notification = new NotificationCompat.Builder(context)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.app_icon_material)
                .setAutoCancel(true)
                .setTicker(msg)
                .setWhen(when)
                .setContentTitle(text)
                .setContentText(msg).build();


        // As a vibration pattern this waits 500 ms, then vibrates for 500 ms.
        long[] patternOn = {500, 500};
        notification.vibrate = patternOn;
        notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // Assigning rather than OR-ing replaces the flags the builder set, so auto-cancel is
        // repeated here to keep it.
        notification.flags = Notification.FLAG_SHOW_LIGHTS
                | Notification.FLAG_AUTO_CANCEL;

        // A repeated notificationId replaces the notification already shown with that id.
        notificationManager.notify(notificationId, notification);
    }


    /**
     * Builds a plain notification at once, then fetches imageUrl on an AsyncTask. When the task
     * ends, onPostExecute posts either a custom expanded view with the image or a separate
     * big-text notification, both under nId. Nothing is posted until the download has finished or
     * failed. On LOLLIPOP and later the material icon and the dark_blue accent color are used.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showRichNotification(final Context context, final int serial, final String customdata, final String msg,
                                     final String imageUrl, final String buttonName, final String buttonOneText, final String campId, final int nId) {

        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification = new Notification.Builder(context)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(msg)
                    .setSmallIcon(R.drawable.app_icon_material)
                    .setVibrate(new long[]{500, 500})
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true).build();
            // The color field is set after build, so it applies only on this LOLLIPOP branch.
            notification.color = context.getResources().getColor(R.color.dark_blue);
        } else {
            notification = new Notification.Builder(context)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(msg)
                    .setSmallIcon(R.drawable.app_icon)
                    .setVibrate(new long[]{500, 500})
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true).build();
        }

        // A final copy lets the anonymous task use it; onPostExecute sets its intent, flags and
        // expanded view.
        final Notification finalNotification = notification;
        AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(final String... params) {
                // A malformed URL, including an empty imageUrl from optString, or a read failure
                // returns null, and null picks the big-text fallback. decodeStream also yields
                // null for bytes that are not an image.
                try {
                    final URL url = new URL(imageUrl);
                    final InputStream stream = (InputStream) url.getContent();
                    final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    return bitmap;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // onPostExecute runs on the main thread once the download ends, and the bitmap
                // decides which of the two notifications is posted.
                if (bitmap != null) {
                    RemoteViews smallView = null;
                    // Uses the same case mapping as showNotification.
                    switch (serial) {
                        case 0:
                            smallView = new RemoteViews(context.getPackageName(),
                                    R.layout.notif_normal_case);
                            smallView.setBitmap(R.id.imageView, "setImageBitmap", bitmap);
                            smallView.setTextViewText(R.id.title, msg);
                            Intent notificationIntent = new Intent(context, SplashScreen.class);
                            PendingIntent contentIntent = PendingIntent.getActivity(context, nId,
                                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            finalNotification.contentIntent = contentIntent;
                            break;
                        case 1:
                            smallView = new RemoteViews(context.getPackageName(),
                                    R.layout.notif_normal_case);
                            smallView.setBitmap(R.id.imageView, "setImageBitmap", bitmap);
                            smallView.setTextViewText(R.id.title, msg);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(customdata));
                            PendingIntent contIntent = PendingIntent.getActivity(context, 0,
                                    intent, 0);
                            finalNotification.contentIntent = contIntent;
                            break;
                        // Case 2 uses a two-button layout: origin_text_view shows buttonName and
                        // opens the store page, and destination_text_view shows buttonOneText and
                        // opens the splash screen. No content intent is set, so only those two
                        // views react to taps.
                        case 2:
                            smallView = new RemoteViews(context.getPackageName(),
                                    R.layout.notif_boarding_pass);
                            smallView.setTextViewText(R.id.origin_text_view, buttonName);
                            smallView.setTextViewText(R.id.destination_text_view, buttonOneText);
                            smallView.setTextViewText(R.id.title, msg);
                            smallView.setBitmap(R.id.imageView, "setImageBitmap", bitmap);


                            Uri uri = Uri.parse("http://app-home.example/");

                            boolean isAmazon = Build.MANUFACTURER.equalsIgnoreCase("amazon");
                            if (isAmazon) {

                                uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.galdara.boltahai");

                            } else {

                                uri = Uri.parse("market://details?id=" + context.getPackageName());
                            }
                            Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
                            smallView.setOnClickPendingIntent(R.id.origin_text_view, PendingIntent.getActivity(context, 0,
                                    storeIntent, 0));
                            Intent splashIntent = new Intent(context, SplashScreen.class);
                            smallView.setOnClickPendingIntent(R.id.destination_text_view, PendingIntent.getActivity(context, nId,
                                    splashIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                            break;
                        case 3:
                            smallView = new RemoteViews(context.getPackageName(),
                                    R.layout.notif_normal_case);
                            smallView.setBitmap(R.id.imageView, "setImageBitmap", bitmap);
                            smallView.setTextViewText(R.id.title, msg);
                            Intent notificationIntent1 = new Intent(context, SplashScreen.class);
                            notificationIntent1.putExtra("campId", campId);
                            PendingIntent contntIntent = PendingIntent.getActivity(context, nId,
                                    notificationIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
                            finalNotification.contentIntent = contntIntent;
                            break;

                        case 4:
                            smallView = new RemoteViews(context.getPackageName(),
                                    R.layout.notif_normal_case);
                            smallView.setBitmap(R.id.imageView, "setImageBitmap", bitmap);
                            smallView.setTextViewText(R.id.title, msg);
                            Intent notifIntent2 = new Intent(context, SplashScreen.class);
                            notifIntent2.putExtra("deepLinkUrl", customdata);
                            PendingIntent pendingIntent2 = PendingIntent.getActivity(context, nId,
                                    notifIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
                            finalNotification.contentIntent = pendingIntent2;
                            break;

                    }
                    // Flags are replaced by auto-cancel alone, so the lights flag from
                    // showNotification is not set here. Vibration and sound stay, because the
                    // builder stored them in their own fields.
                    finalNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    // The custom layout becomes the expanded view only, and the collapsed view
                    // keeps the builder's title and text. A serial outside 0 to 4 leaves smallView
                    // null and sets no tap action.
                    finalNotification.bigContentView = smallView;
                    notificationManager.notify(nId, finalNotification);
                } else {
                    // A new notification with BigTextStyle is built here, so a long msg can still
                    // be expanded without an image.
                    Notification dummyNotification = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        dummyNotification = new Notification.Builder(context)
                                .setContentTitle(context.getString(R.string.app_name))
                                .setContentText(msg)
                                .setSmallIcon(R.drawable.app_icon_material)
                                .setVibrate(new long[]{500, 500})
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .setStyle(new Notification.BigTextStyle()
                                        .bigText(msg))
                                .setAutoCancel(true).build();
                        dummyNotification.color = context.getResources().getColor(R.color.dark_blue);
                    } else {
                        dummyNotification = new Notification.Builder(context)
                                .setContentTitle(context.getString(R.string.app_name))
                                .setContentText(msg)
                                .setSmallIcon(R.drawable.app_icon)
                                .setVibrate(new long[]{500, 500})
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .setStyle(new Notification.BigTextStyle()
                                        .bigText(msg))
                                .setAutoCancel(true).build();
                    }


                    // Same case mapping and request codes as the image branch, applied to the
                    // fallback notification.
                    switch (serial) {
                        case 0:
                            Intent notificationIntent = new Intent(context, SplashScreen.class);
                            PendingIntent contentIntent = PendingIntent.getActivity(context, nId,
                                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            dummyNotification.contentIntent = contentIntent;

                            break;
                        case 1:
                            Intent notificationIntent1 = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(customdata));

                            PendingIntent contentIntent1 = PendingIntent.getActivity(context, 0,
                                    notificationIntent1, 0);
                            dummyNotification.contentIntent = contentIntent1;
                            break;
                        case 2:
                            Uri uri = Uri.parse("http://app-home.example/");

                            boolean isAmazon = Build.MANUFACTURER.equalsIgnoreCase("amazon");
                            if (isAmazon) {

                                uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.galdara.boltahai");

                            } else {

                                uri = Uri.parse("market://details?id=" + context.getPackageName());
                            }
                            Intent notificationIntent2 = new Intent(Intent.ACTION_VIEW, uri);
                            PendingIntent contentIntent2 = PendingIntent.getActivity(context, 0,
                                    notificationIntent2, 0);
                            dummyNotification.contentIntent = contentIntent2;

                            break;
                        case 3:
                            Intent notificationIntent3 = new Intent(context, SplashScreen.class);
                            notificationIntent3.putExtra("campId", campId);
                            PendingIntent contentIntent3 = PendingIntent.getActivity(context, nId,
                                    notificationIntent3, PendingIntent.FLAG_UPDATE_CURRENT);
                            dummyNotification.contentIntent = contentIntent3;
                            break;

                        case 4:
                            Intent notifIntent1 = new Intent(context, SplashScreen.class);
                            notifIntent1.putExtra("deepLinkUrl", customdata);
                            PendingIntent pendingIntent4 = PendingIntent.getActivity(context, nId,
                                    notifIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
                            dummyNotification.contentIntent = pendingIntent4;
                            break;

                    }
                    dummyNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(nId, dummyNotification);
                }
            }
        };
        // No parameters are passed; doInBackground reads imageUrl from the enclosing call instead.
        task.execute();

    }

    /**
     * Parses the payload into JSON, using remoteMessage.b() when it is non-null and
     * remoteMessage.a() otherwise. It then marks the history for refresh and empties the cached
     * app list. Only when adstuck_val is present does it log analytics, reload the main screen's
     * user data, store the message and show it.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        JSONObject jsonObject;
        try {
            if (remoteMessage.b() != null) {
                jsonObject = new JSONObject(remoteMessage.b().a());
            } else {
                jsonObject = new JSONObject(remoteMessage.a());
            }
            HistoryListFragment.refreshNeeded = true;
            // removeAll with the list itself empties it. This and the refresh flag run only when
            // parsing succeeded.
            AppPrefs.appList.removeAll(AppPrefs.appList);
        } catch (Exception ex) {
            // The empty object has no adstuck_val, so a payload that fails to parse is logged and
            // then dropped.
            jsonObject = new JSONObject();
            ex.printStackTrace();
        }
        try {
            LogUtil.logInfo("PushRecieved==" + jsonObject.toString());
            if (jsonObject.has("adstuck_val")) {
                AppPrefs prefs = new AppPrefs(MyCustomReceiver.this);
                // The analytics event is logged only when appInstalledCount is present and not
                // blank.
                if (jsonObject.has("appInstalledCount") && jsonObject.optString("appInstalledCount").trim().length() > 0) {
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MyCustomReceiver.this);
                    Bundle bundle = new Bundle();
                    bundle.putString("UserID", prefs.getUserId());
                    bundle.putString("AppInstalledCount", jsonObject.optString("appInstalledCount"));
                    bundle.putString("UserEmail", prefs.getEmail());
                    firebaseAnalytics.logEvent("InstallationUpdate", bundle);
                }

                // The static instance is null when the main activity is not alive, and then the
                // reload is skipped.
                if (MainFragmentActivity.instance != null) {
                    MainFragmentActivity.instance.loadUserData();
                }
                // The receive time is added to the JSON before it is stored, so each history entry
                // carries its own timestamp.
                SimpleDateFormat format = new SimpleDateFormat("MMM dd yy hh:mm aaa", Locale.getDefault());
                jsonObject.put("date", format.format(new Date()));
                // The count is raised once for each stored message.
                prefs.setNotificationCount(prefs.getNotificationCount() + 1);
                String notifs = prefs.getNotification();
                // Entries are joined with <<>> and the first gets no separator: an empty history
                // plus {a} gives {a}, then adding {b} gives {a}<<>>{b}.
                notifs = (notifs.equals("") ? "" : notifs + "<<>>") + jsonObject.toString();
                prefs.setNotification(notifs);
                // This value becomes the notification's message text on both paths.
                String addStuckVal = jsonObject.getString("adstuck_val");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Here customdata comes before the message (adstuck_val), the reverse of
                    // showNotification's order.
                    showRichNotification(MyCustomReceiver.this, jsonObject.optInt("case"), jsonObject.optString("customdata"), addStuckVal, jsonObject.optString("icon"), jsonObject.optString("button_one"), jsonObject.optString("button_two"), jsonObject.optString("campaign_id"), jsonObject.optInt("id"));
                } else {
                    // A message without case gets 0 from optInt and so opens the splash screen; a
                    // missing id gives notification id 0.
                    showNotification(MyCustomReceiver.this, jsonObject.optInt("case"), addStuckVal, jsonObject.optString("customdata"), jsonObject.optString("campaign_id"), jsonObject.optInt("id"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
