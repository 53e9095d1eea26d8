package com.nordevia.vibrating.file;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files over HTTP on a worker thread and reports to the callback on the main thread.
 */
public class FileService {

	public interface DownCallBack {
		void onProgress(FileEntity file, long done, long total);

		void onSuccess(FileEntity file);

		void onFail(FileEntity file, Exception e);
	}

	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void downFile(final FileEntity file, final DownCallBack callBack) {
		worker.execute(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(file.getHttpUrl()).openConnection();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						throw new java.io.IOException("HTTP " + conn.getResponseCode());
					final long total = conn.getContentLength();
					File target = new File(file.getFilePath());
					target.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(target);
					byte[] buf = new byte[8192];
					long done = 0;
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						final long d = done += n;
						mainHandler.post(new Runnable() {
							public void run() {
								callBack.onProgress(file, d, total);
							}
						});
					}
					out.close();
					in.close();
					mainHandler.post(new Runnable() {
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						public void run() {
							callBack.onFail(file, e);
						}
					});
				}
			}
		});
	}
}
