/*
 * Loads images by URL off the main thread and caches them in memory under their URL. The cache
 * holds SoftReferences, so entries may be cleared under memory pressure. loadDrawable returns a
 * cached image at once. Otherwise it returns null and later delivers the result, possibly null,
 * through ImageCallback on the thread that called it.
 */
package com.braretix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 异步加载网络图片，已加载的图片缓存在内存中
 */
public class AsyncImageLoader {
	private HashMap<String, SoftReference<Drawable>> imageCache;

	public AsyncImageLoader() {
		imageCache = new HashMap<String, SoftReference<Drawable>>();
	}

	/**
	 * 加载图片：有缓存时直接返回，否则在后台线程下载，下载完成后在主线程回调
	 * @return 缓存中的图片，没有时返回null
	 */
	public Drawable loadDrawable(final Context context, final String imageUrl, final ImageCallback imageCallback) {
		// A key whose reference has been cleared falls through and is downloaded again.
		if (imageCache.containsKey(imageUrl)) {
			Drawable drawable = imageCache.get(imageUrl).get();
			if (drawable != null) {
				return drawable;
			}
		}
		// Created on the calling thread, which therefore needs a Looper. The callback and cache
		// writes run there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// 缓存只在主线程中读写
				if (message.obj != null) {
					// Failed downloads are not cached, so the next call tries again.
					imageCache.put(imageUrl, new SoftReference<Drawable>((Drawable) message.obj));
				}
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = null;
				Bitmap bitmap = ImageUtil.getBitmapFromUrl(imageUrl);
				if (bitmap != null) {
					drawable = new BitmapDrawable(context.getResources(), bitmap);
				}
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		}.start();
		return null;
	}

	// 图片加载完成的回调接口
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
