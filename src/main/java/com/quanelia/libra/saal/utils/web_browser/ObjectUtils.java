/*
 * Tells whether a string parses as an int. Null, blank or out-of-range text gives false.
 */
package com.quanelia.libra.saal.utils.web_browser;

public class ObjectUtils {

	public static boolean isInteger(String valor) {
		try {
			Integer.parseInt(valor);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
