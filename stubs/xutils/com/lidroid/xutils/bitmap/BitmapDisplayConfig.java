// Stand-in for the xUtils 2 library (com.lidroid.xutils), which no registry serves: only what the app calls.
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

/**
 * 显示图片时的设置：加载中显示的图
 */
public class BitmapDisplayConfig {

	/**
	 * Only the loading image is held. xUtils' config also sets a failure image, an animation and a
	 * maximum size.
	 */
	private Drawable loadingDrawable;

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}
}
