package net.privavel.windowmanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import net.privavel.imagemanager.ImageManager;
import net.privavel.imagemanager.ImageUtil;
import net.privavel.windowmanager.wminterface.ICanvas;

/**
 * Display surface that picks one bitmap or composites background colour, background image and
 * foreground image into one bitmap sized by the scale ratio.
 */
public class MyCanvas implements ICanvas {

	// ログ出力するかどうか
	private static final boolean DEBUG = false;

	// ログ出力用のタグ
	private static final String TAG = "===MyCanvas===";

	// ビットマップオブジェクト
	private Bitmap mFg, mFg2, mBg, mImage;

	// キャッシュ用のビットマップオブジェクト
	private Bitmap mFgCache, mFg2Cache, mBgCache, mImageCache;

	// ビットマップファイル名
	private String mFgFile, mBgFile;

	// キャンバス
	private Canvas mCanvas;

	// 背景色(0の場合はnull扱い)
	protected int mBgColor = 0;

	// オフセット
	protected int mOffsetX = 0, mOffsetY = 0;

	// 拡大縮小率のデフォルト値
	private double mRatio = 100;

	// ペイント
	private Paint mPaint = new Paint();

	// 排他制御用のロック
	private Object mLock = new Object();

	// イメージ読み込み失敗回数
	private int mRetryLoadImage = 0;

	// ビットマップのサイズ
	private int mWidth, mHeight;

	// 前景画像のサイズ
	protected int mFgWidth, mFgHeight;

	// ビットマップオプション
	private int mBitmapKind = ImageManager.ARGB_8888;

	private ImageManager mImageManager = ImageManager.getInstance();

	// ***** コンストラクタ *****
	public MyCanvas(int width, int height, double ratio, int bitmapKind) {

		// デフォルトの拡大縮小率を設定
		mRatio = ratio;

		// ビットマップの設定を初期化
		mBitmapKind = bitmapKind;

		// ビットマップのサイズをセット
		setDimension(width, height);
	} // コンストラクタ終了

	// ***** 2Dグラフィックデータのサイズ設定 *****
	public void setDimension(int width, int height) {

		// 拡大縮小率に基づき2Dグラフィックデータの幅と高さをセット
		mWidth = (int) (width * mRatio / 100);
		mHeight = (int) (height * mRatio / 100);
	} // setDimension()終了

	@Override
	public int getOffsetX() {
		// When a background colour or image is set, the composite already includes the centring
		// offset, so callers get 0 here.
		return (mBgColor != 0 || mBg != null) ? 0 : mOffsetX;
	}

	@Override
	public int getOffsetY() {
		return (mBgColor != 0 || mBg != null) ? 0 : mOffsetY;
	}

	// ***** 画像の位置調整 *****
	public void getOffset() {

		// 幅の中心点を調べる
		if (mFgWidth < mWidth) {
			// Centres a smaller foreground. For example, (720 - 600) / 2 = 60. A foreground as
			// large as or larger than the canvas is pinned to 0.
			mOffsetX = (mWidth - mFgWidth) / 2;
		} else {
			mOffsetX = 0;
		}

		// 高さの中心点を調べる
		if (mFgHeight < mHeight) {
			mOffsetY = (mHeight - mFgHeight) / 2;
		} else {
			mOffsetY = 0;
		}
	}

	// ***** Dummy *****
	public void setAlpha(float i) {
		// Dummy
	}

	// *****************************
	// 表示用の画像を取得
	// *****************************
	public Bitmap getImage() {

		// Offsets are recomputed on every call, so they track the current foreground size.
		getOffset();

		// 前景ファイルが設定されている場合
		if (mFgFile != null) {
			// One retry counter is shared by the foreground and background reloads. A successful
			// check of either one resets it, and a reload is attempted only while it is below 5.
			if (mFg == null || mFg.isRecycled()) {
				// リトライ回数が5回未満の場合
				if (mRetryLoadImage < 5) {
					// リトライ回数をカウント
					mRetryLoadImage++;

					// 再読込
					setImage(mFgFile);
				}
			} else {
				// 読込成功の場合はリトライ回数をリセット
				mRetryLoadImage = 0;
			}
		}

		// 背景ファイルが設定されている場合
		if (mBgFile != null) {
			if (mBg == null || mBg.isRecycled()) {
				// リトライ回数が5回未満の場合
				if (mRetryLoadImage < 5) {
					// リトライ回数をカウント
					mRetryLoadImage++;

					// 再読込
					setBackground(mBgFile);
				}
			} else {
				// 読込成功の場合はリトライ回数をリセット
				mRetryLoadImage = 0;
			}
		}

		Bitmap bmp;

		// 1枚表示
		if (mFg != null && mBg == null && mBgColor == 0) {
			bmp = mFg;

			// 背景画像のみ表示
		} else if (mBg != null && mFg == null && mBgColor == 0) {
			bmp = mBg;

			// それ以外の場合（合成表示）
		} else {
			// The composite bitmap and its Canvas are created only once, at the size in effect at
			// that moment. Later setDimension calls do not resize them.
			if (mImage == null) {
				mImage = ImageUtil.createBitmap(mWidth, mHeight, mBitmapKind);
				mCanvas = new Canvas(mImage);
			}

			// Returns the composite unchanged, without clearing or redrawing it. This is the path
			// taken after setImage(Bitmap) installs an external bitmap.
			if (mBgColor == 0 && mBg == null) {
				bmp = mImage;
			} else {
				// キャンバスをリセット
				cleanCanvas();

				// 背景色指定がある場合
				if (mBgColor != 0) {
					// The colour is drawn first so that the background image and the foreground
					// are painted over it.
					setColor(mBgColor);
					fillRect(0, 0, mWidth, mHeight);
				}

				// 背景ビットマップがある場合
				if (mBg != null) {
					mCanvas.drawBitmap(mBg, 0, 0, mPaint);
				}

				// 前景イメージがある場合
				if (mFg != null) {
					// 前景ビットマップを描画
					mCanvas.drawBitmap(mFg, mOffsetX, mOffsetY, mPaint);
				}

				bmp = mImage;
			}
		}

		return bmp;
	} // getImage()終了

	// ***** Canvasの取得 *****
	public Canvas getCanvas() {
		return mCanvas;
	}

	// ***** キャンバスの初期化 *****
	public void cleanCanvas() {
		// Clears every pixel to transparent, whatever the paint state.
		mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
	}

	// ***** Stringの描画 *****
	public void drawString(String s, int x, int y) {
		mCanvas.drawText(s, x, y, mPaint);
	}

	// ***** 色の設定 *****
	public void setColor(int color) {
		mPaint.setColor(color);
	}

	// ***** 矩形の描画 *****
	public void fillRect(int x, int y, int width, int height) {
		mCanvas.drawRect(x, y, x + width, y + height, mPaint);
	}

	// ***** 線の描画 *****
	public void drawLine(int x1, int y1, int x2, int y2) {
		mCanvas.drawLine(x1, y1, x2, y2, mPaint);
	}

	// ***** 画像の描画 *****
	public void drawImage(Bitmap image, int x, int y) {

		getOffset();

		if (mBgColor != 0) {
			setColor(mBgColor);
			mCanvas.drawRect(0, 0, mWidth, mHeight, mPaint);
		}

		// 背景ビットマップがある場合
		if (mBg != null) {
			mCanvas.drawBitmap(mBg, 0, 0, mPaint);
		}

		// 指定画像の描画
		if (image != null) {
			mCanvas.drawBitmap(image, x, y, mPaint);
		}
	}

	// *****************************
	// 前景画像を設定
	// *****************************
	public void setImage(String path) {

		// 処理を排他制御
		synchronized (mLock) {
			// ファイル名を保持
			mFgFile = path;

			// イメージの取得
			mFg = mImageManager.readImageFromAsset(path);
			// Loading a new foreground by path discards any second foreground reference.
			mFg2 = null;

			// イメージサイズを取得 (an unreadable file leaves mFg null, and getImage retries it)
			if (mFg != null) {
				mFgWidth = mFg.getWidth();
				mFgHeight = mFg.getHeight();
			}

			getOffset();

			// 待機中のスレッドに通知
			mLock.notifyAll();

		} // synchronized終了
	} // setImage()終了

	// ***** 終了処理 *****
	public void onDestroy() {
		recycleFg();
		recycleFg2();
		recycleBg();
		recycleImage();

		// Caches are dropped after recycling, so restoreImage cannot bring back bitmaps that have
		// already been recycled.
		mFgCache = null;
		mFg2Cache = null;
		mBgCache = null;
		mImageCache = null;
	} // onDestroy()終了

	// *****************************
	// 前景ビットマップの解放
	// *****************************
	private void recycleFg() {
		if (mFg != null && !mFg.isRecycled()) {
			// オブジェクトを解放
			mImageManager.recycle(mFg);
		}
		mFg = null;
	} // recycleFg()終了

	// *****************************
	// 2枚目の前景ビットマップの解放
	// *****************************
	private void recycleFg2() {
		if (mFg2 != null && !mFg2.isRecycled()) {
			// オブジェクトを解放
			mImageManager.recycle(mFg2);
		}
		mFg2 = null;
	} // recycleFg2()終了

	// *****************************
	// 背景ビットマップの解放
	// *****************************
	private void recycleBg() {
		if (mBg != null && !mBg.isRecycled()) {
			// オブジェクトを解放
			mImageManager.recycle(mBg);
		}
		mBg = null;
	} // recycleBg()終了

	// *****************************
	// 合成元のビットマップ解放
	// *****************************
	private void recycleImage() {
		if (mImage != null && !mImage.isRecycled()) {
			// オブジェクトを解放
			mImageManager.recycle(mImage);
		}
		mImage = null;
	} // recycleImage()終了

	@Override
	public void cacheImage() {
		// Only the references are stored. Changing or recycling the live bitmaps also affects the
		// cached ones.
		mFgCache = mFg;
		mFg2Cache = mFg2;
		mBgCache = mBg;
		mImageCache = mImage;
	}

	@Override
	public void restoreImage() {
		mFg = mFgCache;
		mFg2 = mFg2Cache;
		mBg = mBgCache;
		mImage = mImageCache;
	}

	@Override
	public void setImage(Bitmap bmp) {
		// The given bitmap becomes the composite, and all source layers are cleared. getImage then
		// returns it untouched unless a background colour is set.
		mImage = bmp;
		mBg = null;
		mFg = null;
		mFg2 = null;
	}

	private Bitmap scaleBgImage(String path, Bitmap bmp) {
		// リサイズした後のビットマップを取得を試みて取得できなければキャッシュする
		String path2 = path + mWidth + "x" + mHeight;
		Bitmap bmp2 = mImageManager.getScaledImage(path2);
		if (bmp2 == null) {
			bmp2 = ImageUtil.scaleBitmap(bmp, mWidth, mHeight);
			mImageManager.putScaledImage(path2, bmp2);
		}
		return bmp2;
	}

	// *****************************
	// 背景画像を設定
	// *****************************
	public void setBackground(String path) {

		// ファイル名を保持
		mBgFile = path;

		Bitmap bmp_replace;

		Bitmap bmp = mImageManager.readImageFromAsset(path);
		if (bmp != null) {
			// 縦横サイズが既定値と同じ場合はそのまま使う
			if (bmp.getWidth() == mWidth && bmp.getHeight() == mHeight) {
				// When the sizes already match, the bitmap is registered under its path and shared
				// by every view showing that file; the previous background is a cached bitmap too,
				// so nothing is recycled. Otherwise the unscaled source is recycled unless the cache
				// hands it out, and only the scaled copy is kept.
				bmp_replace = null;
				mBg = bmp;
				if (bmp != null) {
					mImageManager.put(path, bmp);
				}
			} else {
				// 縦横サイズが既定値と異なる場合はリサイズを試みる
				bmp_replace = bmp == mImageManager.get(path) ? null : bmp;
				mBg = scaleBgImage(path, bmp);
			}
			// 重複したビットマップは解放
			if (bmp_replace != null) {
				mImageManager.recycle(bmp_replace);
			}
		}
	} // setBackground()終了

	// ***** 背景色の設定 *****
	public void setBackground(int c) {
		mBgColor = c;
	}

	public void onActionDown(boolean actionDown) {

	}

}
