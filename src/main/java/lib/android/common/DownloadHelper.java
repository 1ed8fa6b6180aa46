/*
 * Builds DownloadManager requests for a file under an external-storage folder and queues them with
 * the system service.
 */
package lib.android.common;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Queues downloads with Android's DownloadManager.
 */
public class DownloadHelper {

	/**
	 * Saves url as fileName in the folder dir of external storage (e.g. "fba" or
	 * Environment.DIRECTORY_DOWNLOADS); visible lists it in the system's downloads app.
	 */
	public static void download(Context context, String url, String dir, boolean visible, String fileName) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// Whether the download is listed in the system downloads app.
		request.setVisibleInDownloadsUi(visible);
		enqueue(context, request, dir, fileName);
	}

	/**
	 * Saves an .apk into Downloads as a package, so opening the finished download installs it.
	 */
	public static void downloadApk(Context context, String url, String fileName) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// The package MIME type lets the finished file open as an install.
		request.setMimeType("application/vnd.android.package-archive");
		enqueue(context, request, Environment.DIRECTORY_DOWNLOADS, fileName);
	}

	/**
	 * Both public paths end here. The folder is created before the destination is set, and the
	 * result is external storage/dir/fileName.
	 */
	static void enqueue(Context context, DownloadManager.Request request, String dir, String fileName) {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		folder.mkdirs();
		request.setDestinationUri(Uri.fromFile(new File(folder, fileName)));
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// The download id that enqueue returns is not kept, so callers cannot follow or cancel the
		// download.
		manager.enqueue(request);
	}
}
