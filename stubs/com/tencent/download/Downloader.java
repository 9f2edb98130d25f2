package com.tencent.download;

import android.content.Context;
import android.os.AsyncTask;

import com.tencent.download.core.DownloadResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Tencent file cloud SDK's downloader (the SDK cannot be had here). A download
 * reads the file over HTTP one piece per background step (AsyncTask.THREAD_POOL_EXECUTOR); between
 * pieces, on the main thread, it reports progress, or stops when it was cancelled. The listener
 * hears everything on the main thread. Finished files are kept in the app's cache folder under the
 * persistence id, one per URL. The stand-in server answers whole files only, so enableHTTPRange is
 * taken and has no effect.
 */
public class Downloader {
	public interface DownloadListener {
		void onDownloadSucceed(String url, DownloadResult result);

		void onDownloadProgress(String url, long totalSize, float progress);

		void onDownloadFailed(String url, DownloadResult result);

		void onDownloadCanceled(String url);
	}

	private static final int PIECE = 64 * 1024;
	private final File cacheDir;
	private final List<Job> jobs = new ArrayList<Job>();
	private int maxConcurrent = 2;

	public Downloader(Context context, String appid, String persistenceId) {
		cacheDir = new File(context.getCacheDir(), persistenceId);
	}

	/** Downloads beyond this many at once are refused. */
	public void setMaxConcurrent(int count) {
		maxConcurrent = count;
	}

	public void enableHTTPRange(boolean enable) {
	}

	/** Starts downloading url; false when maxConcurrent downloads are running. */
	public boolean download(String url, DownloadListener listener) {
		if (jobs.size() >= maxConcurrent) {
			return false;
		}
		Job job = new Job(url, listener);
		jobs.add(job);
		job.step();
		return true;
	}

	/** The download stops before its next piece and reports onDownloadCanceled. */
	public void cancel(String url, DownloadListener listener) {
		for (Job job : jobs) {
			if (job.url.equals(url) && job.listener == listener) {
				job.cancelled = true;
			}
		}
	}

	public void cancelAll() {
		for (Job job : jobs) {
			job.cancelled = true;
		}
	}

	public boolean hasCache(String url) {
		return cacheFile(url).exists();
	}

	public File getCacheFile(String url) {
		File file = cacheFile(url);
		return file.exists() ? file : null;
	}

	public void cleanCache() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private File cacheFile(String url) {
		return new File(cacheDir, UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
	}

	/** One download; its connection and part file live across its steps. */
	private class Job {
		final String url;
		final DownloadListener listener;
		boolean cancelled;
		int error = -1;
		HttpURLConnection connection;
		InputStream in;
		OutputStream out;
		File part;
		long total;
		long done;

		Job(String url, DownloadListener listener) {
			this.url = url;
			this.listener = listener;
		}

		/** Reads the next piece in the background, then goes on on the main thread. */
		void step() {
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... voids) {
					try {
						return read();
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}

				@Override
				protected void onPostExecute(Integer count) {
					after(count);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		/** The bytes of the next piece kept, 0 at the end, null on an error answer. */
		Integer read() throws IOException {
			if (connection == null) {
				// A doubled slash after the host (FileStorage's address from a file id that starts
				// with "/") names the same file on the cloud; the stand-in server reads paths
				// literally, so it is folded here.
				connection = (HttpURLConnection) new URL(url.replaceFirst("^(\\w+://[^/]+)/+", "$1/")).openConnection();
				int status = connection.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK) {
					error = status;
					return null;
				}
				total = connection.getContentLengthLong();
				in = connection.getInputStream();
				cacheDir.mkdirs();
				part = new File(cacheDir, cacheFile(url).getName() + ".part");
				out = new FileOutputStream(part);
			}
			byte[] buffer = new byte[PIECE];
			int count = in.readNBytes(buffer, 0, PIECE);
			out.write(buffer, 0, count);
			done += count;
			return count;
		}

		/** On the main thread: reports progress and reads on, or ends the download. */
		void after(Integer count) {
			if (!cancelled && count != null && count > 0) {
				listener.onDownloadProgress(url, total, done / (float) total);
				step();
				return;
			}
			close();
			jobs.remove(this);
			File file = cacheFile(url);
			if (cancelled) {
				listener.onDownloadCanceled(url);
			} else if (count != null && part.renameTo(file)) {
				listener.onDownloadSucceed(url, new DownloadResult(file.getPath(), 0));
			} else {
				listener.onDownloadFailed(url, new DownloadResult(null, error));
			}
			if (part != null) {
				part.delete();
			}
		}

		private void close() {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
