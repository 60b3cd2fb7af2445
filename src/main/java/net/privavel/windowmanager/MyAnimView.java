/*
 * Shows a frame-by-frame animation: while running, the view swaps its image through a list of
 * asset files each time getImage is called and the frame interval has passed. startAnimation(int)
 * sets the number of cycles. getImage advances the frames, counts the cycles and stops when the
 * count runs out, and stopAnimation only tells the listener. Scaled frames are cached in the
 * shared ImageManager under the file name plus the view size.
 */
package net.privavel.windowmanager;

import android.graphics.Bitmap;

import net.privavel.imagemanager.ImageManager;
import net.privavel.imagemanager.ImageUtil;
import net.privavel.windowmanager.wminterface.IAnimation;
import net.privavel.windowmanager.wminterface.IAnimationListener;
import net.privavel.windowmanager.wminterface.IView;
import net.privavel.windowmanager.wminterface.IViewGroup;

/**
 * アニメーション表示可能ビュークラス.
 *
 */
public class MyAnimView extends MyView implements IAnimation {

	/** ログタグ. */
	private static final String TAG = "===MyAnimView===";
	private static final boolean DEBUG = false;

	/** アニメーションファイル名配列. */
	private String[] mAnimImageFils;

	/** 一時的な画像. */
	private Bitmap mImage;

	/** アニメーションのインデックス. */
	private int mAnimIndex = -1;

	/** アニメーションを切り替える間隔[ms]. */
	private long mTime;

	/** 次回アップデート実行時間.[System時間msec] */
	private long mUpdateTime;

	/** アニメーションの状態. */
	private boolean mRunning = false;

	/** 繰り返し回数. */
	private int mRepeat = -1;

	/** リスナインスタンス. */
	private IAnimationListener mListener;

	/** 画像を管理するマネージャクラス. */
	private ImageManager mImageManager;

	/**
	 * コンストラクタ.
	 * @param w 幅
	 * @param h 高さ
	 */
	public MyAnimView(int w, int h) {
		super(w, h);
		mImageManager = ImageManager.getInstance();
	}

	/**
	 * コンストラクタ.
	 * @param w 幅
	 * @param h 高さ
	 * @param bitmapKind アンチエイリアス切替用
	 */
	public MyAnimView(int w, int h, int bitmapKind) {
		super(w, h, bitmapKind);
		mImageManager = ImageManager.getInstance();
	}

	/* (非 Javadoc)
	 * @see net.privavel.windowmanager.wminterface.IAnimation#setAnimationListener(net.privavel.windowmanager.wminterface.IAnimationListener)
	 */
	@Override
	public void setAnimationListener(IAnimationListener l) {
		mListener = l;
	}

	// ============================================================
	/* (非 Javadoc)
	 * @see net.privavel.windowmanager.wminterface.IAnimation#setDuration(float)
	 */
	// ============================================================
	@Override
	public void setDuration(float msec) {
		// Interval in ms between frame changes; getImage adds it to the current time to get the
		// next switch time.
		mTime = (long) msec;
	}

	// ============================================================
	/**
	 * アニメーションを開始する.
	 * @param repeat 繰り返し回数（1未満の場合は無限）
	 */
	// ============================================================
	public void startAnimation(int repeat) {
		// A start while running is ignored, so the repeat count is not changed.
		if (!isRunning()) {
			setRunning(true);
			// A zero switch time and an index of -1 make the first getImage load frame 0 at once.
			mUpdateTime = 0;
			mAnimIndex = -1;
			mRepeat = repeat;
			// Any count below 1 becomes -1, meaning endless.
			if (mRepeat < 1) {
				mRepeat = -1;
			}
		}
	}

	// ============================================================
	/* (非 Javadoc)
	 * @see net.privavel.windowmanager.wminterface.IAnimation#startAnimation(net.privavel.windowmanager.wminterface.IViewGroup)
	 */
	// ============================================================
	@Override
	public void startAnimation(IViewGroup vg) {
	}

	// ============================================================
	/* (非 Javadoc)
	 * @see net.privavel.windowmanager.wminterface.IAnimation#stopAnimation()
	 */
	// ============================================================
	@Override
	public void stopAnimation() {
		setRunning(false);
		mRepeat = -1;
		onAnimationEnd();
	}

	// ============================================================
	/**
	 * アニメーションの終了を通知する.
	 */
	// ============================================================
	protected void onAnimationEnd() {
		// Unlike Animation, neither this nor setRunning touches a window manager; only the
		// listener is called.
		if (mListener != null) {
			mListener.onAnimationEnd(this);
		}
	}

	// ============================================================
	/**
	 * 実行中の場合は真を返す.
	 * @return true:実行中/ false:停止中
	 */
	// ============================================================
	public boolean isRunning() {
		return mRunning;
	}

	// ============================================================
	/**
	 * 実行ステータスを変更する.
	 * @param b true:開始/ false:終了
	 */
	// ============================================================
	protected void setRunning(boolean b) {
		mRunning = b;
	}

	// ============================================================
	/* (非 Javadoc)
	 * @see net.privavel.windowmanager.MyView#addToWM(double)
	 */
	// ============================================================
	@Override
	public void addToWM(double ratio) {
		super.addToWM(ratio);
	}

	// ============================================================
	/**
	 * アニメーション画像のファイル名を設定する.
	 * @param fils ファイル名配列
	 */
	// ============================================================
	public void setAnimationFiles(String[] fils) {
		mAnimImageFils = fils;
	}

	// ============================================================
	/**
	 * イメージを読み込みする.
	 * @param file ファイル名
	 * @return 読み込んだイメージ
	 */
	// ============================================================
	public Bitmap loadImage(String file) {
		// The cache key is the file name plus the size, so "a.png" in a 64 by 48 view is
		// "a.png64x48".
		Bitmap img = mImageManager.getScaledImage(file + mWidth + "x" + mHeight);
		if (img == null) {
			// On a miss, the source is read from the current frame name in
			// mAnimImageFils[mAnimIndex], not from file, so the index must be valid here; the
			// unscaled source is recycled once the scaled copy is cached.
			Bitmap src = mImageManager.readImageFromAsset(mAnimImageFils[mAnimIndex]);
			img = ImageUtil.scaleBitmap(src, mWidth, mHeight);
			mImageManager.putScaledImage(file + mWidth + "x" + mHeight, img);
			ImageManager.getInstance().recycle(src);
		}
		return img;
	}


	// ============================================================
	// 表示処理用イメージを返す
	// ------------------------------------------------------------
	/* (非 Javadoc)
	 * @see net.privavel.windowmanager.MyView#getImage()
	 */
	// ============================================================
	@Override
	public Bitmap getImage() {
		Bitmap img = super.getImage();
		// Without at least one frame file, the base view image is returned.
		if (!(mAnimImageFils != null && mAnimImageFils.length >= 1)) {
			return img;
		}

		if (isRunning()) {
			// This is mRepeat == 0; an endless -1 only counts down to -2, -3 and so on, so it
			// never stops here.
			if (mRepeat <= 0 && mRepeat > -1) {
				stopAnimation();
			} else if (mUpdateTime < System.currentTimeMillis() ) {
				mUpdateTime = System.currentTimeMillis() + mTime;
				// Trace with 3 frames and repeat 2: frames 0, 1 and 2 show, then the wrap sets the
				// count to 1 and shows 0, 1 and 2 again. The next wrap sets 0 and shows frame 0,
				// and the following call stops the animation.
				if (mAnimIndex >= mAnimImageFils.length - 1) {
					mAnimIndex = -1;
					mRepeat--;
				}
				mAnimIndex++;
				mImage = loadImage(mAnimImageFils[mAnimIndex]);
			}
		} else {
			// When stopped, an already loaded frame stays in mImage, so the last shown frame
			// remains; frame 0 is loaded only if none was loaded yet.
			mAnimIndex = 0;
			if (mImage == null) {
				mImage = loadImage(mAnimImageFils[mAnimIndex]);
			}
		}
		return mImage;
	}

	@Override
	public void startAnimation(IView v) {
		
		
	}

	@Override
	public IViewGroup getViewGroup() {
		// No group is kept, so callers get null.
		return null;
	}
}
