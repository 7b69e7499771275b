/*
 * Shows images from URLs in ImageViews. A memory-cache hit is set at once; otherwise the stub
 * resource is shown while a worker thread gets the bitmap from the file cache or over HTTP, caches
 * it in memory and posts it to the main thread. imageViews keeps the latest URL asked for each
 * view, so a late result for an older URL is dropped. Both maps are synchronized because workers
 * and the caller use them concurrently.
 */
package ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs off the main thread into ImageViews, with a memory cache and a file
 * cache in cacheDir. The stub image stays shown until the image comes, and when loading fails.
 */
public class ImageLoader_2 {

	/**
	 * Keyed by URL with no size limit; clearCache empties it.
	 */
	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let a discarded view be collected without its entry being removed by hand.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Three downloads run at once; further requests queue.
	 */
	private final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	public ImageLoader_2(Context context) {
		cacheDir = new File(context.getCacheDir(), "ImageLoader_2");
		cacheDir.mkdirs();
	}

	public void DisplayImage(final String url, int stubId, final ImageView imageView) {
		// Recorded before the cache check, so a pending worker result for an earlier URL on this
		// view fails the equality test and is not shown.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(stubId);
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = getBitmap(url);
				// Nothing is posted on failure, so the stub stays.
				if (bmp == null) return;
				memoryCache.put(url, bmp);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// the view may have been given another url meanwhile
						if (url.equals(imageViews.get(imageView))) imageView.setImageBitmap(bmp);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		// The file is named by the URL's decimal String.hashCode, which is the same on every run,
		// so a URL finds its file again after a restart.
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		// A cached file that fails to decode falls through to a fresh download that overwrites it.
		Bitmap bitmap = f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
		if (bitmap != null) return bitmap;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// A connect or read timeout of 30 seconds throws and lands in the catch.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(f);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
			out.close();
			in.close();
			conn.disconnect();
			bitmap = BitmapFactory.decodeFile(f.getPath());
		} catch (Exception e) {
			bitmap = null;
		}
		// Removes a partial or undecodable file so the next call downloads again.
		if (bitmap == null) f.delete();
		return bitmap;
	}

	public void clearCache() {
		memoryCache.clear();
		// listFiles gives null when the directory is missing or cannot be read.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) f.delete();
		}
	}
}
