package net.privavel;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Debuger {

	private static final String TAG = "===Debuger===";

	/**
	 * Returns the MemFree value from /proc/meminfo in kB, or 0 if the file cannot be read. The
	 * readers are closed when the read ends, whether it succeeds or throws.
	 */
	public static long getFreeMemory() {
		long memFree = 0;
		String aFilePath = "/proc/meminfo";
		try (FileReader fr = new FileReader(aFilePath);
				BufferedReader br = new BufferedReader(fr, 8192)) {
			String line;
			while ((line = br.readLine()) != null) {
				if (line.contains("MemFree:")) {
					// Strips the label, unit and spaces so the remaining digits parse as a long;
					// any other layout of the line makes parseLong throw.
					line = line.replace("MemFree:", "").replace("kB", "")
							.replace(" ", "");
					memFree = Long.parseLong(line);
					Log.i(TAG, "MemFree : " + line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return memFree;
	}

	/**
	 * Returns available memory in KiB (bytes / 1024).
	 */
	public static long getAvailMemory(Activity a) {
		ActivityManager ac = (ActivityManager) a
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ac.getMemoryInfo(mi);
		Log.v(TAG, "availMem = " + mi.availMem / 1024 + " k");
		return mi.availMem / 1024;
	}
}
