/*
 * Blocking wrapper around MediaScannerConnection: scanFile stores the path and type and connects;
 * once connected the listener scans that path, stores the resulting Uri, disconnects and sets a
 * flag that scanFile polls. A single shared instance is kept, tied to the Context from the first
 * getInstance call.
 */
package com.ixvoro.fileexplorer.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

public class MediaScanner {

	private static MediaScanner instance = null;
	private MediaScannerConnection scanner = null;
	private ScanListener client = null;
	private String filePath = null;
	private String mimeType = null;
	/**
	 * volatile because the listener callbacks write these while the polling loop in scanFile reads
	 * them.
	 */
	private volatile Uri scannedUri = null;
	private int timeoutMs = 5000;
	private volatile boolean scanCompleted = false;

	private MediaScanner(Context context) {
		if (client == null) {
			client = new ScanListener();
		}
		if (scanner == null) {
			scanner = new MediaScannerConnection(context, client);
		}
	}

	public static MediaScanner getInstance(Context context) {
		if (instance == null) {
			instance = new MediaScanner(context);
		}
		return instance;
	}

	public Uri scanFile(String path, String mimeType) {
        Log.d("MediaScanner", "Begin");
		// Synchronized so only one scan's path and type sit in the shared fields at a time.
		synchronized (this) {
			filePath = path;
			this.mimeType = mimeType;
			scanCompleted = false;
			scanner.connect();
			// 5000 / 100 gives at most 50 waits of 100 ms, about 5 s, ending early once
			// onScanCompleted sets the flag; an interrupt is logged and waiting continues.
			for (int j = timeoutMs / 100; j > 0 && !scanCompleted; --j) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.d("MediaScanner", "End");
			return scannedUri;
		}
	}

    class ScanListener implements MediaScannerConnection.MediaScannerConnectionClient {
    	
		@Override
		public void onMediaScannerConnected() {
	        Log.d("MediaScanner", "Connected");
			if (filePath != null) {
				scanner.scanFile(filePath, mimeType);
			}
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
            scannedUri = uri;
            scanner.disconnect();
			scanCompleted = true;
            Log.d("MediaScanner", "ScanCompleted mUri:" + scannedUri);
		}
	}
}
