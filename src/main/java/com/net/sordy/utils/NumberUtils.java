/*
 * Formats prices for display.
 */
package com.net.sordy.utils;

import java.util.Locale;

public class NumberUtils {

	/**
	 * The price with the currency sign and two decimals, e.g. 57.8 gives "￥57.80". Callers show
	 * it as is (the struck-through old price), without adding a sign of their own.
	 */
	public static String formatPrice(double price) {
		// Locale.US keeps a dot as the decimal separator whatever the device language.
		return "￥" + String.format(Locale.US, "%.2f", price);
	}
}
