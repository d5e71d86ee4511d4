/*
 * Checks build resources and may end the app's own process. _a forwards to checkOne; checkOne_old
 * compares a string resource with a hash-derived mark of the package name, may return early on a
 * manifest meta-data flag, passes a color resource value to SC.tx or kills the process, and then
 * lets the app run only when a device_id integer matches the build time.
 */
package com.norteren.ab;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.security.MessageDigest;

public class ExtraUtils {

	/**
	 * MD5 of the string's platform-default bytes, Base64 with default flags, cut to the first six
	 * characters; any failure returns null.
	 */
	private static String makeMark(String data) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(data.getBytes());
			return Base64.encodeToString(digest.digest(), 0).substring(0, 6);
		} catch (Throwable e) {
			Log.d("makeMark", e.toString());
			return null;
		}
	}

	/**
	 * Kills the app's own process by its pid from a new thread.
	 */
	private static void killSelf() {
		new Thread(new Runnable() {

			public void run() {
				int id = android.os.Process.myPid();
				android.os.Process.killProcess(id);
			}
		}).start();
	}

	public static void _a(Context context) {
		checkOne(context);
	}

	public static void checkOne(Context context) {
	}

	public static void checkOne_old(Context context) {
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		boolean unregistered = false;
		int id = resources.getIdentifier("_appbuilder_", "string",
				context.getPackageName());
		if (id > 0) {
			String value = resources.getString(id);
			// For package "a.b" this gives "a.b-39", since the length 3 is multiplied by 13.
			String data = packageName + "-" + packageName.length() * 13;
			String markData = makeMark(data);
			unregistered = value != null && value.equals(markData);
		}
		if (unregistered) {
			try {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				// A missing metaData bundle throws, and the catch below then continues to the
				// remaining checks.
				if ("none".equals(appInfo.metaData.getString("SignatureCheck")))
					return;
			} catch (Throwable e) {

			}
		}
		id = resources.getIdentifier("abc_tail_color", "color", packageName);
		if (id != 0) {
			int value = resources.getInteger(id);
			SC.tx(context, value);
		} else
			killSelf();
		if (unregistered)
			return;
		int deviceIdResId = resources.getIdentifier("device_id", "integer",
				context.getPackageName());
		if (deviceIdResId != 0) {
			int deviceId = resources.getInteger(deviceIdResId);
			// Build.TIME is a long in milliseconds; the cast keeps only its low 32 bits, which
			// must equal the stored integer.
			int thisDeviceId = (int) Build.TIME;
			if (deviceId == thisDeviceId) {
				Toast.makeText(
						context,
						"This app has been built without subscription. It will not work on other devices",
						Toast.LENGTH_LONG).show();
				return;
			}
		}

		// Reached when there is no device_id resource or its value does not match.
		killSelf();
	}
}
