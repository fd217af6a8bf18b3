/*
 * Downloads a list of files held in a shared BundleDownloadInfo on a background thread and writes
 * each one under the cache directory. Several tasks can share one info; each takes indices until
 * no URL remains. Progress, finished files and errors go through publishProgress to the Unity
 * object "Main". The last task to end sends the completion message.
 */
package com.callalin.maplem.module;

import android.os.AsyncTask;
import android.os.Process;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class AssetBundleDownloader extends AsyncTask<Void, String, Boolean> {
	private static final String TAG = "Downloader";
	private static final String FINISH = "FINISH";
	private static final String WRITE = "WRITE";
	private static final String ERROR = "ERROR";
	private static final String UnityObject = "Main";
	private BundleDownloadInfo info;

	AssetBundleDownloader(BundleDownloadInfo info) {
		this.info = info;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		// Android treats lower priority numbers as more urgent, so this runs slightly above
		// default.
		Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT - 1);

		// Registers this task in the shared count that onPostExecute decrements.
		if (info != null)
			info.AddThreadCount();

		return download();
	}

	private Boolean download() {

		if (info == null || info.IsEmpty())
			return false;

		while (true) {
			try {
				int index = info.PopIndex();
				String url = info.GetUrl(index);
				// A null URL means no index remains, which ends this task with true.
				if (url == null)
					return true;

				download(index, url, 3);

				info.SetEvent();

				publishProgress(FINISH, Integer.toString(index));

				if (this.isCancelled()) {
					publishProgress(ERROR, "Cancelled Download");
					return false;
				}
			} catch (IOException ex) {
				// An IOException, thrown only after every retry has failed, reports ERROR and
				// moves on to the next index; any other exception ends the task with false.
				ex.printStackTrace();
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
				publishProgress(ERROR, "IOException " + sw.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
				publishProgress(ERROR, ex.toString());
				return false;
			}
		}
	}

	private void download(int index, String url, int retryCount) throws IOException {

		// With retryCount 3 the body runs at most three times; the third IOException is rethrown,
		// and earlier ones are printed and retried.
		while ((retryCount--) > 0) {
			try {
				URL u = new URL(url);

				HttpURLConnection con = (HttpURLConnection) u.openConnection();
				// Reading a header sends the request; if it carries a Location, a new connection
				// is opened to that URL and the file is fetched from there.
				String l = con.getHeaderField("Location");
				if (l != null) {
					con.setInstanceFollowRedirects(false);
					u = new URL(l);
					con = (HttpURLConnection) u.openConnection();
				}
				con.connect();

				writeStream(u, index, getFile(u));

				con.disconnect();

				break;
			} catch (IOException e) {
				if (retryCount <= 0)
					throw e;

				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onProgressUpdate(String... receiver) {

		if (receiver.length < 2)
			return;

		String action = receiver[0];
		String msg = receiver[1];
		if (action == null || msg == null)
			return;

		switch (action) {
			case FINISH:
				UnityPlayer.UnitySendMessage(UnityObject, "OnFinishCallback", msg);
				break;
			case WRITE:
				// While the Unity activity lacks focus, progress is recorded in info instead of
				// being sent to Unity.
				if (MapleUnityActivity.hasFocus)
					UnityPlayer.UnitySendMessage(UnityObject, "OnWriteCallback", msg);
				else
					info.SetProgress();
				break;
			case ERROR:
				UnityPlayer.UnitySendMessage(UnityObject, "OnErrorCallback", msg);
				break;
		}
	}

	@Override
	protected void onPostExecute(Boolean isComlete) {	
		// Each task decrements the shared count; only the one that brings it to 0 marks info
		// finished and reports completion.
		if (info.ReduceThreadCount() > 0)
			return;

		info.SetFinish();

		UnityPlayer.UnitySendMessage(UnityObject, "OnDownloadCompleteCallback", info.HasUnPacker() ? "2" : "3");
		Log.d(TAG, "onPostExecute UnitySendMessage(OnDownloadCompleteCallback): Download finished");
	}

	private File getFile(URL url) {
		File base = new File(info.getCachePath(), "");
		File file = new File(base, url.getPath());
		// The canonical-path check rejects URL paths that leave the cache directory, such as ones
		// with .. segments.
		if (!isInside(base, file))
			throw new IllegalArgumentException("Invalid path: " + url.getPath());
		file.getParentFile().mkdirs();

		return file;
	}

	private static boolean isInside(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			// The trailing separator stops a sibling such as /cache2/x from matching the base
			// /cache.
			if (!basePath.endsWith(File.separator))
				basePath += File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	private void writeStream(URL url, int index, File outputFile) throws IOException {

		FileOutputStream output = new FileOutputStream(outputFile);
		InputStream input = new BufferedInputStream(url.openStream());

		byte[] buffer = new byte[131072];
		int bytesRead = 0;
		while ((bytesRead = input.read(buffer)) != -1) {

			long size = info.AddWritten(bytesRead);
			if (info.NeedRefresh()) {
				// Message format is index|bytesRead|size, for example "4|131072|524288", where
				// size is the value AddWritten returned.
				publishProgress(WRITE, String.format(Locale.getDefault(), "%d|%d|%d", index, bytesRead, size));
			}

			output.write(buffer, 0, bytesRead);
		}

		Log.d(TAG, "writeTo : " + outputFile.getName() + " end");
		input.close();
		output.flush();
		output.close();
	}
}
