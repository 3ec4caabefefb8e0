/*
 * Maps downloader callbacks, keyed by request id, onto status changes in the shared
 * DownloadManager. A started download marks its item downloading, while a failed or ready one sets
 * that final status and then removes the request id from the manager. Callbacks whose request id
 * has no item are ignored.
 */
package com.nativex.monetization.download;

import com.nativex.downloader.DownloadCallback;
import com.nativex.monetization.config.DownloadManager;
import com.nativex.monetization.model.AdItem;
import com.nativex.monetization.enums.DownloadStatus;

public class DownloadListener implements DownloadCallback {

	@Override
	public void onDownloadStarted(int requestId) {
		AdItem item = DownloadManager.getInstance().getItem(
				requestId);
		if (item != null) {
			DownloadManager.getInstance()
					.setStatus(item.getId(),
							DownloadStatus.STATUS_DOWNLOADING);
		}

	}

	@Override
	public void onDownloadFailed(int requestId, String error) {
		AdItem item = DownloadManager.getInstance().getItem(
				requestId);
		if (item != null) {
			// The status is set by the item's own id, while the removal that follows uses the
			// request id.
			DownloadManager.getInstance()
					.setStatus(item.getId(), DownloadStatus.STATUS_FAILED);
			DownloadManager.getInstance()
					.remove(requestId);
		}
	}

	@Override
	public void onDownloadReady(int requestId) {
		AdItem item = DownloadManager.getInstance().getItem(
				requestId);
		if (item != null) {
			DownloadManager.getInstance()
					.setStatus(item.getId(), DownloadStatus.STATUS_READY);
			DownloadManager.getInstance()
					.remove(requestId);

		}
	}

}
