/*
 * Callback that receives a download size as an int.
 */
package com.welrato.service.downloader;

public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
