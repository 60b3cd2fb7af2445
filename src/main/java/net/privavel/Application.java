/*
 * Application subclass that holds the window size, fixed storage paths and a cached status bar
 * height for activities to query. getWinMetrics must be called with an activity before getWinWidth
 * and getWinHeight return anything but 0. setFullWindow calls requestWindowFeature, which the
 * platform requires before the activity sets its content view.
 */
package net.privavel;

import android.app.Activity;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class Application extends android.app.Application {
	private static final boolean DEBUG = false;
	private static final String TAG = "===Application===";

	public final static String mAssetsPath = "file:///android_asset/";
	/**
	 * Resolved once, when the class loads, and reused by every later call.
	 */
	public static final String mExternalStorage = Environment
			.getExternalStorageDirectory().toString();
	public static final String mScreenShotPath = mExternalStorage
			+ "/Pictures/Screenshots/";

	public static String mPackagePath;

	protected int mWinWidth;
	protected int mWinHeight;

	private int mStatusBarHeight = 0;

	private void debug(String msg) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		preLoadImage();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	private void preLoadImage() {

	}

	public void setFullWindow(Activity a) {
		a.requestWindowFeature(Window.FEATURE_NO_TITLE);
		a.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void getWinMetrics(Activity a) {

		DisplayMetrics dm = new DisplayMetrics();
		// Fills the metrics from the activity's default display; the width and height are in
		// pixels.
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWinWidth = dm.widthPixels;
		mWinHeight = dm.heightPixels;

		debug("w = " + mWinWidth + " h = " + mWinHeight);
	}

	public int getWinWidth() {
		return mWinWidth;
	}

	public int getWinHeight() {
		return mWinHeight;
	}

	public static String getSdCardPath() {
		return mExternalStorage;
	}

	public static String getScreenShotPath() {
		return mScreenShotPath;
	}

	public static String getAssetsPath() {
		return mAssetsPath;
	}

	public String getPackagePath() {
		String name = getApplicationContext().getPackageName();
		// Builds the path from the package name under /data/data, while getPackageFilePath asks
		// the platform for the files directory.
		return "/data/data/" + name;
	}

	public String getPackageFilePath() {
		return getApplicationContext().getFilesDir().getPath();
	}

	
	public int getStatusBarHeight() {
		// Zero means not yet found. After a failed lookup it stays 0, so the reflection is retried
		// on every call.
		if (mStatusBarHeight != 0) {
			return mStatusBarHeight;
		}
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int resourceId = 0;
		try {
			// status bar height is only exposed through the internal resources
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			// The field's value is parsed through its string form into an int resource id.
			resourceId = Integer.parseInt(field.get(obj).toString());
			mStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mStatusBarHeight;
	}

	
	public CharSequence getTexts(int tid){
		return getResources().getText(tid);
	}
}
