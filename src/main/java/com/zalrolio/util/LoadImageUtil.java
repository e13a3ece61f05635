/*
 * Image fetcher with a disk cache on external storage: load checks the cache file, downloads into
 * it on a miss, then decodes from disk, while loadImage runs that on a new thread and posts the
 * result back to the view. The cache folder is shared by every caller, and nothing here removes
 * files from it.
 */
package com.zalrolio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.zalrolio.constdata.ConstData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Loads the server's images, keeping each in a file cache under the external SAVE_IMG_PATH folder
 * (named by its path with "/" turned into "-"). Relative paths are under BASE_URL.
 */
public class LoadImageUtil {

	/** The image from the cache, else from the server (then cached); null when neither has it. */
	public static Bitmap load(String url) {
		if (url == null) {
			return null;
		}
		File file = cacheFile(url);
		if (!file.exists()) {
			fetch(url, file);
		}
		// Checked again because fetch leaves no file when the download fails.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/** Loads the image off the UI thread and shows it, unless the view has been given another url since. */
	public static void loadImage(final ImageView view, final String url) {
		// The tag marks the latest request, so a recycled list row that gets a new url before the
		// old download ends keeps the new image.
		view.setTag(url);
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				// A failed load leaves the view unchanged, with no error shown.
				if (bitmap != null) {
					view.post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		}.start();
	}

	public static void saveImageToFile(File file, Bitmap bitmap) {
		try {
			OutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Fetches the file into the cache off the UI thread. */
	public static void LoadFileFromServer(final String path) {
		new Thread() {
			@Override
			public void run() {
				// Does not look at the cache first, so an existing file is downloaded again and
				// replaced.
				fetch(path, cacheFile(path));
			}
		}.start();
	}

	/** The image straight from the server, null when it cannot be had. */
	public static Bitmap LoadImageFromServer(String url) {
		try {
			InputStream in = new URL(absolute(url)).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void fetch(String path, File file) {
		// Writing to a .part file and renaming it at the end means a half-finished download is
		// never read as a cached image.
		File part = new File(file.getPath() + ".part");
		try {
			file.getParentFile().mkdirs();
			InputStream in = new URL(absolute(path)).openStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			part.renameTo(file);
		} catch (IOException e) {
			part.delete();
			e.printStackTrace();
		}
	}

	private static String absolute(String path) {
		// E.g. "img/a.png" becomes BASE_URL + "img/a.png", which needs BASE_URL to end with "/".
		return path.startsWith("http://") || path.startsWith("https://") ? path : ConstData.BASE_URL + path;
	}

	private static File cacheFile(String path) {
		File dir = new File(Environment.getExternalStorageDirectory(), ConstData.SAVE_IMG_PATH);
		return new File(dir, path.replace("/", "-").replace(":", "-"));
	}
}
