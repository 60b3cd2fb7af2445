package net.privavel.mediamanager;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPlayer {

	/** デバッグ用定数. */
	private static final boolean DEBUG = false;

	/** ログタグ. */
	private static final String TAG = "===SoundPlayer===";

	/** サウンドクオリティ. */
	private static final int SOUND_QUALITY = 0;

	/** 同時再生数. */
	private static final int SOUND_COUNT = 10;

	/** Activityクラスのインスタンス. */
	private Activity mActivity;

	/** サウンドプールクラスのインスタンス. */
	private SoundPool mSoundPool;

	/** サウンドリソースIDを格納する連想配列. */
	private HashMap<Integer, Integer> mIds;

	/** 自クラスインスタンス. */
	private static SoundPlayer mSoundPlayer = null;

	/**
	 * インスタンスを返す.
	 * @param activity アクティビティクラス
	 * @return 自クラスのインスタンス
	 */
	public static SoundPlayer getInstance(Activity activity) {
		if (mSoundPlayer == null) {
			mSoundPlayer = new SoundPlayer(activity, null);
		}
		return mSoundPlayer;
	}

	/**
	 * コンストラクタ.
	 * @param activity アクティビティクラス
	 * @param ids サウンドリソースIDの配列
	 */
	public SoundPlayer(Activity activity, int[] ids) {
		mActivity = activity;
		if (mSoundPool == null) {
			mSoundPool = new SoundPool(SOUND_COUNT, AudioManager.STREAM_MUSIC,
					SOUND_QUALITY);

			mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

			mIds = new HashMap<Integer, Integer>();
			setSounds(ids);
		}
		// Every constructor call replaces the shared instance, so getInstance then returns the
		// most recently built player.
		mSoundPlayer = this;
	}

	/**
	 * メディアを読み込む.
	 * @param ids メディアリソースIDの配列
	 */
	public void setSounds(int[] ids) {
		if (ids != null) {
			// A non-null array replaces the whole table of loaded sounds, while a null array
			// leaves it unchanged.
			mIds.clear();
			for (int i = 0; i < ids.length; i++) {
				mIds.put(ids[i], mSoundPool.load(mActivity, ids[i], 1));
			}
		}
	}

	/**
	 * サウンドを再生する.
	 * @param id サウンドID
	 */
	public void playSound(int id) {
		playSound(id, 0, 1);
	}

	/**
	 * サウンドを再生する.
	 * @param id サウンドID
	 * @param repeat リピートパラメータ
	 * @param speed スピードパラメータ
	 */
	public void playSound(int id, int repeat, int speed) {
		// Ids that were never loaded are ignored without error.
		if (mIds.get(id) != null) {
			mSoundPool.play(mIds.get(id), 1.0f, 1.0f, 0, repeat, speed);
		}
	}

	/**
	 * 終了処理.
	 */
	public void onDestroy() {
		mIds.clear();
		mIds = null;
		mSoundPool.release();
		mSoundPool = null;
		mSoundPlayer = null;
	}

}
