/*
 * Loads a URL into a WebView inside a non-cancelable progress dialog and reports a server that
 * does not answer in time. One shared instance holds the dialog, the WebView and the error state,
 * and getInstance rebinds it to the caller's context. Each loadUrl starts a background watchdog
 * that waits while errors are suppressed. Once a ten-second timer on the UI thread clears the
 * suppression, the watchdog closes the dialog, shows a toast and, unless suppressBack was called,
 * goes back in the activity. A store link ends the watch early.
 */
package com.galdara.boltahai.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdara.boltahai.MainFragmentActivity;
import com.galdara.boltahai.R;

public class WebPageLoader {
    private Dialog dialog;
    /**
     * Identifies the current watchdog; a loop whose own object is no longer stored here ends.
     */
    volatile ConnectionWatchdog connectionWatchdog;

    public static WebPageLoader instance;
    private Context context;
    private WebView webView;
    private Handler handler;
    private Runnable resetRunnable;
    /**
     * Keeps the watchdog looping; cleared when the failure is reported or a store link is opened.
     */
    private volatile boolean waitingForServer;
    /**
     * While true the watchdog only waits; the delayed reset clears it so the failure can be
     * reported.
     */
    private volatile boolean suppressErrors;
    /**
     * Cleared at the end of every loadUrl, so suppressBack must be chained after loadUrl to apply
     * to that load.
     */
    private boolean keepActivityOnError;

    private WebPageLoader() {

    }

    public static WebPageLoader getInstance(Context context) {
        if (instance == null){
            instance  = new WebPageLoader();
        }
        // The context is rebound on every call, so the watchdog and clients use the latest
        // caller's activity, while the dialog keeps the one it was built with.
        instance.context = context;
        return instance;
    }

    private void scheduleErrorReset(boolean reset) {
        // Created lazily on the first calling thread, which needs a Looper; the UI thread has one.
        if (handler == null) handler = new Handler();
        // true only cancels the pending reset and leaves suppressErrors as it is; false replaces
        // it with a new one ten seconds out, so each call pushes the report back.
        if (reset){
            try{
                handler.removeCallbacks(resetRunnable);
            }catch (Exception e){

            }
        }
        else {
            try{
                handler.removeCallbacks(resetRunnable);
            }catch (Exception e){

            }
            resetRunnable = new Runnable() {
                @Override
                public void run() {
                    suppressErrors = false;
                }
            };
            handler.postDelayed(resetRunnable, 10*1000);
        }
    }

    /**
     * Background loop: while errors are not suppressed it reports a connection failure on the UI
     * thread, and it stops once waitingForServer is false, a later load has its own watchdog or
     * the activity is destroyed (its onDestroy drops the shared instance).
     */
    class ConnectionWatchdog extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            while (context != null && connectionWatchdog == this && instance == WebPageLoader.this) {
                if (!suppressErrors) {
                    waitingForServer = false;
                    ((Activity)context).runOnUiThread(new Runnable() {
                        public void run() {
                            webView.stopLoading();
                            dismissDialog();
                            Toast.makeText(context, "Unable to connect server " +
                                    "please try again.", Toast.LENGTH_LONG).show();
                            if (!keepActivityOnError) ((MainFragmentActivity)context).onBackPressed();
                        }
                    });

                }
                // After a report waitingForServer is false, so the loop ends and the toast is
                // shown once.
                if (!waitingForServer) break;
            }
            return null;
        }
    }

    /**
     * Starts a load with errors suppressed for ten seconds, so a server that never answers is
     * reported; a watchdog is only launched when none is stored.
     */
    private void startConnectionWatch() {
        waitingForServer = true;
        suppressErrors = true;
        scheduleErrorReset(false);
        if (connectionWatchdog == null) {
            connectionWatchdog = new ConnectionWatchdog();
            connectionWatchdog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public WebPageLoader suppressBack(){
        keepActivityOnError = true;
        return instance;
    }
    public WebPageLoader loadUrl(String url) {
        //create the loading dialog once.
        if (dialog == null){
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_progress_dialog);
            dialog.setCancelable(false);
            final TextView textView = ((TextView) dialog.findViewById(R.id.message));
            textView.setText(context.getString(R.string.please_wait)+"...");
            ProgressBar progressBar = ((ProgressBar) dialog.findViewById(R.id.progress));
            progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.dark_blue), PorterDuff.Mode.SRC_IN);
            webView = (WebView) dialog.findViewById(R.id.webview);
        }
        if (!dialog.isShowing()) dialog.show();
        if (context != null){
            ((MainFragmentActivity) context).dismissProgressDialog();
        }
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        ProgressChromeClient progressChromeClient = new ProgressChromeClient();
        webView.setWebChromeClient(progressChromeClient);
        webView.loadUrl(url);
        // Dropping the stored watchdog makes startConnectionWatch launch a new one for this load
        // and makes the previous loop exit at its next check.
        connectionWatchdog = null;
        startConnectionWatch();
        keepActivityOnError = false;
        return instance;
    }

    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Progress of 99 or 100 restarts the ten-second timer.
            if (progress > 98) {
                scheduleErrorReset(false);
            }
            super.onProgressChanged(view, progress);
        }
    }

    public class PageWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            dismissDialog();
            if(context != null){
                Toast.makeText(context, "Cannot get server response.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(context != null){
                if (url.contains("market://") || url
                        .contains("://play.google.com")) {
                    try {
                        scheduleErrorReset(true);
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                        dismissDialog();
                        // With suppressErrors still true and the reset cancelled, this makes the
                        // watchdog loop end without a report.
                        waitingForServer = false;
                    } catch (Exception e){
                        // No app takes the link: the watchdog reports the failure now.
                        suppressErrors = false;
                    }
                }
                else{
                    // The next page gets its own ten seconds to answer.
                    scheduleErrorReset(false);
                    view.loadUrl(url);
                }
            }
            // Returning true keeps the WebView from navigating by itself; other URLs are loaded
            // explicitly above, and nothing loads when context is null.
            return true;
        }
    }
}
