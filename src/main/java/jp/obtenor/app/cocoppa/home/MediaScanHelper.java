/*
 * Adds one file to the media store. Constructing the helper connects to the scanner, the connected
 * callback scans the file's absolute path, and completion disconnects.
 */
package jp.obtenor.app.cocoppa.home;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;

import java.io.File;

public class MediaScanHelper implements MediaScannerConnectionClient {
	private File file;
	private MediaScannerConnection mc;

	public MediaScanHelper(Context context, File file) {
		this.file = file;
		mc = new MediaScannerConnection(context, this);
		mc.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		mc.scanFile(file.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mc.disconnect();
	}
}
