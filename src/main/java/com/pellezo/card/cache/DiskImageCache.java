package com.pellezo.card.cache;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.tool.MD5Util;

import java.io.File;

/**
 * Where downloaded images are kept on disk: one file per URL, named by the URL's MD5, in the
 * "images" folder of the app's cache.
 */
public class DiskImageCache {

	private static final String DIR = "images";

	/**
	 * The cache file's path for the URL (the folder is made when missing). The same URL always
	 * gives the same path; the file itself exists only once the image was downloaded.
	 */
	public static String getLocalPathFromUrl(String url) {
		File dir = new File(JwApplication.getAppContext().getCacheDir(), DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, MD5Util.md5(url)).getAbsolutePath();
	}
}
