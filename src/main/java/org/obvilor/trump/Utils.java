/*
 * Tells whether the device runs Ice Cream Sandwich or a newer Android.
 */
package org.obvilor.trump;

import android.os.Build;

public class Utils {
	public static boolean hasIceCreamSandwich() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
