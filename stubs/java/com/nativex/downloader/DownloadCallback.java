// Stand-in for NativeX's DownloadCallback: hears how a download keyed by request id goes.
package com.nativex.downloader;

public interface DownloadCallback {

	void onDownloadStarted(int requestId);

	void onDownloadFailed(int requestId, String error);

	void onDownloadReady(int requestId);
}
