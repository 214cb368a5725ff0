package com.wellatec.ihome.mobile.release;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The poster cache on the device: one file per image URL in the app's cache folder, so a poster is
 * downloaded once and read back from disk afterwards.
 */
public class Files {

	private static File dir;

	/** Makes the cache folder; the screens call it before any image is loaded. */
	public static void mkdir(Context context) {
		dir = new File(context.getCacheDir(), "images");
		dir.mkdirs();
	}

	/** True when the image of this URL is already on disk. */
	public static boolean compare(String url) {
		return file(url).isFile();
	}

	public static void saveImage(String url, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(file(url));
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public static byte[] readImage(String url) throws IOException {
		File f = file(url);
		byte[] data = new byte[(int) f.length()];
		FileInputStream in = new FileInputStream(f);
		try {
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) {
					throw new IOException("short read " + f);
				}
				n += r;
			}
		} finally {
			in.close();
		}
		return data;
	}

	private static File file(String url) {
		return new File(dir, url.replaceAll("[^A-Za-z0-9._-]", "_"));
	}
}
