/*
 * Asks the system media scanner to index one file path and reports when it is done. The
 * constructor connects at once. The connection callback then scans the path with no MIME type.
 * Scan completion disconnects before calling the optional listener.
 */
package com.garteto.videocropped.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class FileScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	private MediaScannerConnection scanner;
	private String path;
	private ScanCallback listener;
	
	public interface ScanCallback {
		public void onScanFinished();
	}
	
	public FileScanner(Context context, String path, ScanCallback listener) {
		this.path = path;
		this.listener = listener;
		scanner = new MediaScannerConnection(context, this);
		scanner.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		scanner.scanFile(path, null);
	}

	@Override
	public void onScanCompleted(String scannedPath, Uri uri) {
		scanner.disconnect();
		if (listener != null) {
			listener.onScanFinished();
		}
	}

}
