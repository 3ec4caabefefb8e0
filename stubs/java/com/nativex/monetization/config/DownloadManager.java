// Stand-in for NativeX's DownloadManager: the ad items being downloaded, by request id, and their status.
package com.nativex.monetization.config;

import android.util.SparseArray;

import com.nativex.monetization.enums.DownloadStatus;
import com.nativex.monetization.model.AdItem;

public class DownloadManager {

	private static DownloadManager instance;
	private final SparseArray<AdItem> items = new SparseArray<AdItem>();
	private final SparseArray<DownloadStatus> statuses = new SparseArray<DownloadStatus>();

	public synchronized static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/** The item a download request is for, or null when the request is not tracked. */
	public synchronized AdItem getItem(int requestId) {
		return items.get(requestId);
	}

	/** Records the item's download status. */
	public synchronized void setStatus(int itemId, DownloadStatus status) {
		statuses.put(itemId, status);
	}

	/** Stops tracking the request. */
	public synchronized void remove(int requestId) {
		items.remove(requestId);
	}
}
