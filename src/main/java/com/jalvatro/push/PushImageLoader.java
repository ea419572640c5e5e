/*
 * Downloads one picture on a new thread for each loadBitmap call and gives the decoded bitmap back
 * through the caller's handler, so the view is only changed on that handler's thread. Set the view
 * id before calling loadBitmap, because it is read at call time; sampleSize is read later, when
 * the thread runs.
 */
package com.jalvatro.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the picture whose address is the tag of the ImageView with the given id, off the main
 * thread, and sets it on the view through the handler.
 */
public class PushImageLoader {
	private Handler handler;
	/**
	 * Passed to BitmapFactory as inSampleSize: 1 decodes at full size, while 2 halves width and
	 * height, so a 400×300 picture becomes 200×150.
	 */
	private int sampleSize = 1;
	private int imgViewID;

	/**
	 * The context argument is not stored.
	 */
	public PushImageLoader(Handler handler, Context context) {
		this.handler = handler;
	}

	public void setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
	}

	public void setImgViewID(int imgViewID) {
		this.imgViewID = imgViewID;
	}

	public void loadBitmap(ViewGroup layout) {
		final ImageView view = (ImageView) layout.findViewById(imgViewID);
		// A missing view, or a tag that is not a string, gives no address to load, so no thread
		// starts.
		if (view == null || !(view.getTag() instanceof String)) {
			return;
		}
		final String address = (String) view.getTag();
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
					InputStream is = conn.getInputStream();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = sampleSize;
					final Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
					is.close();
					// decodeStream returns null for data it cannot decode, and in that case the
					// view keeps its current image.
					if (bitmap != null) {
						handler.post(new Runnable() {
							public void run() {
								view.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					// Failures are only printed, and the view is left as it was.
					e.printStackTrace();
				}
			}
		}.start();
	}
}
