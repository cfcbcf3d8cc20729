package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images from the web into image views: the placeholder shows at once, the image is
 * downloaded off the UI thread, decoded at about the size asked and then set on the view.
 */
public class ImageLoader {

	private static final int THREADS = 3;
	private static final int TIMEOUT_MS = 15000;

	/** Shared by all loaders; idle threads end after a while. */
	private static final ThreadPoolExecutor EXECUTOR;

	static {
		EXECUTOR = new ThreadPoolExecutor(THREADS, THREADS, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		EXECUTOR.allowCoreThreadTimeOut(true);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The url each view waits for; a view reused for another url drops the older image. */
	private final Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final List<Future<?>> tasks = new ArrayList<Future<?>>();

	/**
	 * @param context the screen the loader works for
	 */
	public ImageLoader(Context context) {
	}

	/**
	 * Shows the placeholder on the view, then the image from the url once it has loaded.
	 * @param url the image address; null shows only the placeholder
	 * @param view the view to show it in
	 * @param placeholderRes the drawable shown until the image is there
	 * @param sizePx the size in pixels the image is shown at; it is decoded at no less than
	 *        about this size
	 */
	public void load(final String url, final ImageView view, int placeholderRes, final int sizePx) {
		view.setImageResource(placeholderRes);
		if (url == null) {
			viewUrls.remove(view);
			return;
		}
		viewUrls.put(view, url);
		Future<?> task = EXECUTOR.submit(new Runnable() {

			@Override
			public void run() {
				final Bitmap bitmap = download(url, sizePx);
				if (bitmap == null || Thread.currentThread().isInterrupted()) {
					return;
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (url.equals(viewUrls.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
		synchronized (tasks) {
			for (Iterator<Future<?>> it = tasks.iterator(); it.hasNext();) {
				if (it.next().isDone()) {
					it.remove();
				}
			}
			tasks.add(task);
		}
	}

	/**
	 * Cancels the loads not finished yet; their images are not set.
	 */
	public void cancelAll() {
		viewUrls.clear();
		synchronized (tasks) {
			for (Future<?> task : tasks) {
				task.cancel(true);
			}
			tasks.clear();
		}
	}

	private static Bitmap download(String url, int sizePx) {
		byte[] data;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				data = out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			ErrorDialogs.log("Image not loaded: " + url + " " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		if (sizePx > 0) {
			while (options.outWidth / (sample * 2) >= sizePx && options.outHeight / (sample * 2) >= sizePx) {
				sample *= 2;
			}
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
