package net.privavel;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {

	/**
	 * True when the package is installed on this device.
	 */
	public static boolean isPackageAvilible(Context context, String packageName) {
		try {
			// Only whether the lookup succeeds matters; flags 0 asks for no extra package details.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
