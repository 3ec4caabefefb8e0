/*
 * Hosts a WebView for a URL the caller sets before the fragment is shown. A progress dialog on
 * MainFragmentActivity is shown on create and on each in-page navigation. The chrome client
 * dismisses it once progress passes a threshold chosen by fastProgress. Store links and schemes
 * other than http are handed to another app with ACTION_VIEW, and the fragment is popped. http and
 * https links load in the same WebView. Resume sets two static flags on the activity and pause
 * clears them. goBack steps back through the web history and returns whether it could.
 */
package com.galdara.boltahai;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galdara.boltahai.utils.AppPrefs;
import com.galdara.boltahai.utils.BaseFragment;

public class WebViewFragment extends BaseFragment {

	WebView webView;
	public String url, title;
	AppPrefs session;

	public boolean fastProgress;

	@Override
	public void releaseResources() {
		// Stops any load and hides the dialog. Exceptions are swallowed, e.g. a failed cast or a
		// null activity after detach.
		try {
			if (webView != null)
				webView.stopLoading();
			((MainFragmentActivity) getActivity()).dismissProgressDialog();
		} catch (Exception e) {

		}
	}

	public boolean goBack() {

		// A load error may arrive after detach, when there is no activity to hide progress on.
		if (getActivity() != null)
			((MainFragmentActivity) getActivity()).dismissProgressDialog();
		// Returns false when there is no page history, leaving the caller to decide what back
		// does.
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return false;
		}
	}

	public class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Normal mode hides the dialog only at 99 or 100. Fast mode hides it from 59. Repeated
			// progress calls dismiss it again.
			if (!fastProgress) {
				if (newProgress > 98) {
					if (getActivity() != null) {
						((MainFragmentActivity) getActivity())
								.dismissProgressDialog();
					}
				}
			} else {
				if (newProgress > 58) {
					if (getActivity() != null)
						((MainFragmentActivity) getActivity())
								.dismissProgressDialog();
				}
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		session = new AppPrefs(getActivity());
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_webview, null);
		webView = (WebView) view.findViewById(R.id.webview);

		webView.setWebViewClient(new UrlWebViewClient());
		// JavaScript and DOM storage are enabled for the loaded pages.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		ProgressChromeClient client = new ProgressChromeClient();
		webView.setWebChromeClient(client);

		((MainFragmentActivity) getActivity()).homeController.collapse();
		((MainFragmentActivity) getActivity()).homeController.hideAll();

		// show progress dialog.
		((MainFragmentActivity) getActivity()).showProgressDialog();

		// Without a URL there is nothing to show, so the fragment pops itself right after showing
		// the dialog.
		if (url != null) {
			webView.loadUrl(url);
		} else {
			getActivity().onBackPressed();
		}
		return view;
	}

	public class UrlWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Steps back in history if it can, which also hides the dialog, then shows a toast.
			goBack();
			if (getActivity() != null)
				Toast.makeText(getActivity(), "Cannot load this page",
						Toast.LENGTH_SHORT).show();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			if (getActivity() != null) {
				if (url.contains("market://")
						|| url.contains("://play.google.com")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
						getActivity().onBackPressed();
					} catch (Exception e) {
					}
				} else if (!url.startsWith("http")) {
					// Any URL not starting with "http", e.g. "tel:123", is opened by another app.
					// If no app handles it, the exception is swallowed and the page stays.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
						getActivity().onBackPressed();
					} catch (Exception e) {
					}
				} else {
					((MainFragmentActivity) getActivity())
							.showProgressDialog();
					// http and https URLs load in this same WebView, with the dialog shown again
					// until progress passes the threshold.
					view.loadUrl(url);
				}
			}

			// Always returns true, so the WebView never follows a link by itself. Every in-app
			// load is the explicit loadUrl above, and nothing loads when the activity is gone.
			return true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears both static flags whenever this fragment leaves the foreground.
		MainFragmentActivity.hasBackStack = false;
		MainFragmentActivity.isWebViewShown = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity()).hideHomeViews();
		// A null title shows as an empty title.
		getActivity().setTitle(title == null ? "" : title);
		MainFragmentActivity.hasBackStack = true;
		MainFragmentActivity.isWebViewShown = true;
	}
}
