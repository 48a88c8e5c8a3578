// Stand-in for the xUtils 2 library (com.lidroid.xutils), which no registry serves: only what the app calls.
package com.lidroid.xutils;

import java.io.InputStream;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * 在子线程下载图片，在主线程显示；下载时显示加载图
 */
public class BitmapUtils {

	private Context context;
	private BitmapDisplayConfig config = new BitmapDisplayConfig();
	private Handler handler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void configDefaultDisplayConfig(BitmapDisplayConfig config) {
		this.config = config;
	}

	public void configDefaultLoadingImage(int resId) {
		config.setLoadingDrawable(context.getResources().getDrawable(resId));
	}

	/**
	 * Every call starts its own thread and downloads the image again. There is no memory or disk
	 * cache and no failure image, though xUtils' BitmapUtils provides both.
	 */
	public void display(final ImageView imageView, final String url) {
		if (config.getLoadingDrawable() != null) {
			imageView.setImageDrawable(config.getLoadingDrawable());
		}
		new Thread() {

			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
