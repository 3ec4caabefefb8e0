/*
 * Shows the page at AppPrefs.getSupportUrl() in a WebView created in code, keeps link navigation
 * inside it, and mirrors loading progress in the activity's progress dialog. onResume sets two
 * static flags on MainFragmentActivity and onPause clears them, so the activity can tell whether
 * this screen is showing. goBack lets a caller step back through the WebView's history.
 */
package com.galdara.boltahai;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.BaseFragment;

public class HistoryWebFragment extends BaseFragment {
    AppPrefs session;
    WebView webView;

    public HistoryWebFragment() {
    }

    @Override
    public void releaseResources() {
        try {
            ((MainFragmentActivity) getActivity()).dismissProgressDialog();
        } catch (Exception ex) {/*Activity is null*/}
    }

    /**
     * Returns true only when the WebView had a previous page and stepped back to it; false leaves
     * the back press to the caller.
     */
    public boolean goBack() {
        boolean ret = false;
        if (webView.canGoBack()) {
            webView.goBack();
            ret = true;
        }
        return ret;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        webView = new WebView(getActivity());

        session = new AppPrefs(getActivity());


        webView.loadUrl(AppPrefs.getSupportUrl());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps link navigation inside
                // the WebView.
                view.loadUrl(url);
                return true;
            }
        });

        ProgressChromeClient pcc = new ProgressChromeClient();

        webView.setWebChromeClient(pcc);
                     
        ((MainFragmentActivity) getActivity()).showProgressDialog();
        return webView;
    }

    @Override
    public void onPause() {
        super.onPause();
        MainFragmentActivity.hasBackStack = false;
        MainFragmentActivity.isHistoryWebShown = false;
        // Dismisses any progress dialog still open, so it does not stay up after this screen
        // pauses.
        releaseResources();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainFragmentActivity.hasBackStack = true;
        MainFragmentActivity.isHistoryWebShown = true;

    }

    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (HistoryWebFragment.this.getActivity() == null) {
                super.onProgressChanged(view, newProgress);
            } else {
                // Progress below 98 shows the dialog, above 98 dismisses it, and exactly 98 leaves
                // it as it is; for example, 40 shows it and a later 100 hides it.
                if (newProgress < 98) {
                    ((MainFragmentActivity) HistoryWebFragment.this.getActivity())
                            .showProgressDialog();
                } else if (newProgress > 98) {
                    ((MainFragmentActivity) HistoryWebFragment.this.getActivity())
                            .dismissProgressDialog();
                }
                super.onProgressChanged(view, newProgress);
            }
        }

    }

}
