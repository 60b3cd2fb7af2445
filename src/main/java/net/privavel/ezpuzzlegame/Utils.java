/*
 * Stores and reads game values in the app's private SharedPreferences file, named after the
 * package plus "_preferences" and keyed by the KIND_ constants, and opens the news screen.
 * saveData and loadData share one mapping from kind to preference key. Kinds 0 to 5 hold ints and
 * kinds 6 and 7 hold strings, so callers must pass and cast the matching type. getNews asks
 * NewsActivity for news and opens the news screen when its callback arrives.
 */
package net.privavel.ezpuzzlegame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import net.privavel.Application;
import net.privavel.windowmanager.wminterface.IOnCallBackListener;

public class Utils {
	/**
	 * These kinds are passed to saveData and loadData. A kind outside 0 to 7 is ignored on save
	 * and loads as Integer 0.
	 */
	public static final int KIND_HIGH_SCORE = 0;
	public static final int KIND_HIGH_COMBO = 1;
	public static final int KIND_GEM_KIND = 2;
	public static final int KIND_TIMER_SETTING = 3;
	public static final int KIND_TIMER_SETTING_SIMULATOR = 4;
	public static final int KIND_SENSITIVITY_SETTING = 5;
	public static final int KIND_SCREENSHOT_SETTING = 6;
	public static final int KIND_NEWS = 7;
	
	/**
	 * loadData returns these values when a key has never been saved. DEFAULT_PATH is read once,
	 * when the class loads.
	 */
	public static final int DEFAULT_TIMER_TIME = 180;
	public static final int DEFAULT_SIMULATOR_TIMER_TIME = 5;
	public static final int DEFAULT_SENSITIVITY = 50;
	public static final String DEFAULT_PATH = Application.getScreenShotPath();
	
	private static final String HIGH_SCORE = "score";
	private static final String HIGH_COMBO = "combo";
	private static final String GEM_KIND = "gemkind";
	private static final String TIMER_SETTING = "timer";
	private static final String TIMER_SETTING_SIMULATOR = "stimer";
	private static final String SENSITIVITY_SETTING = "sensitivity";
	private static final String SCREENSHOT_SETTING = "path";
	private static final String NEWS = "news";
	
	/**
	 * data is cast to Integer or String according to kind, so a mismatched type throws
	 * ClassCastException before anything is written. commit writes synchronously and runs even for
	 * an unknown kind, in which case nothing is put.
	 */
	public static void saveData(Context context, int kind, Object data) {
		String preferencesName = new StringBuilder(context.getPackageName()).append("_preferences").toString();
		SharedPreferences sp = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		switch(kind) {
		case KIND_HIGH_SCORE:
			editor.putInt(HIGH_SCORE, (Integer)data);
			break;
		case KIND_HIGH_COMBO:
			editor.putInt(HIGH_COMBO, (Integer)data);
			break;
		case KIND_GEM_KIND:
			editor.putInt(GEM_KIND, (Integer)data);
			break;
		case KIND_TIMER_SETTING:
			editor.putInt(TIMER_SETTING, (Integer)data);
			break;
		case KIND_TIMER_SETTING_SIMULATOR:
			editor.putInt(TIMER_SETTING_SIMULATOR, (Integer)data);
			break;
		case KIND_SENSITIVITY_SETTING:
			editor.putInt(SENSITIVITY_SETTING, (Integer)data);
			break;
		case KIND_SCREENSHOT_SETTING:
			editor.putString(SCREENSHOT_SETTING, (String)data);
			break;
		case KIND_NEWS:
			editor.putString(NEWS, (String)data);
			break;
		}
		editor.commit();
	}
	
	/**
	 * Each int kind comes back boxed as Integer, so callers cast to Integer. The news kind returns
	 * null when nothing has been saved.
	 */
	public static Object loadData(Context context, int kind) {
		String preferencesName = new StringBuilder(context.getPackageName()).append("_preferences").toString();
		SharedPreferences sp = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
		if  (sp == null) return 0;
		switch(kind) {
		case KIND_HIGH_SCORE:
			return sp.getInt(HIGH_SCORE , 0);
		case KIND_HIGH_COMBO:
			return sp.getInt(HIGH_COMBO, 0);
		case KIND_GEM_KIND:
			return sp.getInt(GEM_KIND , 0);
		case KIND_TIMER_SETTING:
			return sp.getInt(TIMER_SETTING, Utils.DEFAULT_TIMER_TIME);
		case KIND_TIMER_SETTING_SIMULATOR:
			return sp.getInt(TIMER_SETTING_SIMULATOR, Utils.DEFAULT_SIMULATOR_TIMER_TIME);
		case KIND_SENSITIVITY_SETTING:
			return sp.getInt(SENSITIVITY_SETTING, Utils.DEFAULT_SENSITIVITY);
		case KIND_SCREENSHOT_SETTING:
			return sp.getString(SCREENSHOT_SETTING, DEFAULT_PATH);
		case KIND_NEWS:
			return sp.getString(NEWS, null);
		}
		return 0;
	}
	
	
	// お知らせ情報を取得して表示する
	public static void getNews(Activity activity) {
		// The callback's data is ignored; any callback opens the news screen.
		NewsActivity.getNews(new IOnCallBackListener() {

			@Override
			public void onCallBack(Object data) {
				showNews(activity);
			}
		});
	}
	
	/**
	 * runOnUiThread lets this method be called from any thread, such as the callback in getNews,
	 * while startActivity itself runs on the UI thread.
	 */
	public static void showNews(final Activity activity) {
		// ニュース確認
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, NewsActivity.class);
				activity.startActivity(intent);
			}
		});
	}
}
