/*
 * Creates xUtils BitmapUtils image loaders that cache to a given disk directory.
 */
package com.net.sordy.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {

	/**
	 * A new BitmapUtils caching in diskCacheDir. Each caller configures its own (loading and
	 * failed images, bitmap config), so nothing is shared between calls.
	 */
	public static BitmapUtils getBitmapUtils(Context context, String diskCacheDir) {
		return new BitmapUtils(context, diskCacheDir);
	}
}
