package com.nordevia.vibrating.file;

import android.os.Environment;

public class FileUtil {

	/** The last part of a URL's path. */
	public static String getFileName(String url) {
		String path = url.replaceFirst("[?#].*", "");
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The app's folder on external storage, ending with a slash. */
	public static String getAppFolderPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/vibrating/";
	}
}
