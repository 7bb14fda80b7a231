/*
 * Offers a string check that treats null, empty and the literal text "null" as absent.
 */
package com.vivo.doctors.netcheck;

import android.text.TextUtils;

public class Utils {
	public static final String NULL = "null";
	private Utils() {
	}
	
	public static boolean isNull(String str) {
		return TextUtils.isEmpty(str) || NULL.equals(str);
	}
	
}
