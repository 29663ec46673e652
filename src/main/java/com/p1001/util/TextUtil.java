/*
 * Treats null and the empty string alike as having no text.
 */
package com.p1001.util;

public class TextUtil {

	public static boolean stringIsNull(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean stringIsNotNull(String str) {
		return !stringIsNull(str);
	}
}
