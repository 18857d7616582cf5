/*
 * Returns the value, or the given default when the value is null.
 */
package ua.ralleren.util;

public class CommonUtils {
	
	public static <T> T check(T value, T def) {
		return value == null ? def: value;
	}

}
