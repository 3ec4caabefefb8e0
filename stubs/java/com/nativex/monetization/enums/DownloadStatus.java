// Stand-in for NativeX's DownloadStatus.
package com.nativex.monetization.enums;

public enum DownloadStatus {
	STATUS_DOWNLOADING, STATUS_FAILED, STATUS_READY
}
