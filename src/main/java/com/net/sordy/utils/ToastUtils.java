/*
 * Shows short toast messages.
 */
package com.net.sordy.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	/** Shows msg as a short toast. */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
