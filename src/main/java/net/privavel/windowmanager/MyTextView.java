package net.privavel.windowmanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import net.privavel.imagemanager.ImageManager;
import net.privavel.imagemanager.ImageUtil;

/**
 * Text view that wraps its text to the box width and draws it centred over the parent image,
 * scaled to the parent image's size.
 */
public class MyTextView extends MyView {

	/**
	 * 表示文字列
	 */
	protected String mText = "";
	/**
	 * テキスト表示用のリスト
	 */
	protected List<String> mTextList = new ArrayList<String>();
	/**
	 * テキスト表示色用のリスト
	 */
	protected List<Integer> mTextListColor = new ArrayList<Integer>();
	/**
	 * フォントの色
	 */
	private int mTextColor = 0xFF000000;

	/**
	 * フォントのサイズ
	 */
	private int mTextSize = 35;
	/**
	 * 文字描画用のペイント設定
	 */
	private Paint mPaint = new Paint();
	/**
	 * 余白
	 */
	private int mPadding = 10;
	private int mOffsetX = 0, mOffsetY = 0;
	/**
	 * 変更フラグ
	 */
	private boolean mIsChanged = true;

	private int[] mDimension;

	private static final int DEFAULT_BITMAP_KIND = ImageManager.ARGB_4444;

	// ビットマップオプション
	private int mBitmapKind = DEFAULT_BITMAP_KIND;
	// ビットマップ
	private Bitmap mSuperImage, mTxtImage, mScaledImage;

	/**
	 * キャンバス
	 */
	private Canvas mTxtCanvas, mScaledCanvas;

	/**
	 * 登録されたテキストの幅
	 */
	private int mTextWidth;

	/**
	 * 登録されたテキストの高さ
	 */
	private int mTextHeight;

	/**
	 * 文字の幅
	 */
	private int mWordWidth;

	/**
	 * 文字の高さ
	 */
	private int mWordHeight;

	// 影用のペイント
	private Paint mShadowPaint;

	// 影の表示位置
	private int mShadowX = 0, mShadowY = 0;

	// テキストがある場合に再描画する処理
	private Runnable mRunnable = new Runnable() {
		// Redraws only when text is present. refresh itself also skips the redraw when nothing has
		// changed.
		@Override
		public void run() {
			if (mText != null) {
				refresh();
			}
		}
	};

	/**
	 * <pre>
	 * コンストラクタ
	 *
	 * </pre>
	 *
	 * @param width
	 *            テキストボックス幅
	 * @param height
	 *            テキストボックス高さ
	 * @param bitmapKind
	 *            ビットマップオプション
	 */
	public MyTextView(int width, int height, int bitmapKind) {
		// 画像群サイズとテキストボックスサイズを設定
		super(width, height, bitmapKind);
		mTextWidth = width;
		mTextHeight = height;

		// ビットマップオプションを保持
		mBitmapKind = bitmapKind;

		// Applies the default size to the paint, since wrapping measures with this paint.
		setTextSize(mTextSize);

	}

	public MyTextView(int width, int height) {
		this(width, height, DEFAULT_BITMAP_KIND);
	}

	// *****************************
	// 高さX幅の場合の拡大縮小処理
	// *****************************
	public void addToWM(double ratio) {
		// 拡大縮小を施す
		super.addToWM(ratio);
		// The parent image has a new size: both bitmaps are made again and the text redrawn.
		mTxtImage = null;
		setChanged(true);
	} // addToWM()終了

	// A new parent background or colour is drawn under the text on the next refresh.
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		setChanged(true);
	}

	@Override
	public void setBackground(String file) {
		super.setBackground(file);
		setChanged(true);
	}

	// ***** テキストのセッター *****
	public void setText(String text) {
		// テキスト本文を設定
		if (text != null) {
			mText = text;
			// 文字列を行に分割
			divideTextToList();
			setChanged(true);
		}
	}

	// *****************************
	// 文字列を改行部分と表示幅で分割
	// *****************************
	private void divideTextToList() {

		String texts[] = mText.split("\n");

		// go through the string and put all lines into a list
		mTextList.clear();
		for (int i = 0; i < texts.length; i++) {
			String text = texts[i];
			int head = 0;
			do {
				int end = text.length();
				// Shrinks the end one character at a time until the substring fits mTextWidth.
				while (getTextLength(text.substring(head, end)) > mTextWidth) {
					end--;
				}
				// 1文字も収まらない場合でも最低1文字は進める
				if (end == head && head < text.length()) {
					// Forces progress of at least one character per line, so a glyph wider than
					// the box cannot stall the loop. An empty line still adds one empty entry.
					end = head + 1;
				}
				mTextList.add(text.substring(head, end));
				head = end;
			} while (head < text.length());
		}
	} // divideTextToList()終了

	// ***** テキストのゲッター *****
	public String getText() {
		return mText;
	} // getText()終了

	// *****************************
	// 単語の矩形取得
	// *****************************
	private int[] getWordDimension() {
		// 矩形を取得
		int[] dimension = getTextDimension("\u5712");

		// 幅に余白を追加
		dimension[0] += mPadding;

		return dimension;
	} // getWordDimension()終了

	// *****************************
	// 文字列の幅と高さ取得
	// *****************************
	public int[] getTextDimension(String text) {
		// 矩形を取得
		Rect rect = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), rect);

		// 矩形から幅と高さを取得
		return new int[]{rect.width(), rect.height()};
	} // getTextDimension()終了

	// *****************************
	// 文字列の幅取得
	// *****************************
	private int getTextLength(String text) {
		// 矩形を取得と幅を返却
		return getTextDimension(text)[0];
	} // getTextLength()終了

	// ***** 文字サイズの設定 *****
	public void setTextSize(int size) {
		mTextSize = size;
		mPaint.setTextSize(mTextSize);
		setChanged(true);
	} // setTextSize()終了

	// ***** テキスト色の設定 *****
	public void setTextColor(int color) {

		// テキスト色をセット
		mTextColor = color;

		// ペインの色をセット
		mPaint.setColor(mTextColor);
		setChanged(true);
	} // setTextColor()終了

	// *****************************
	// キャンバス初期化
	// *****************************
	public void cleanCanvas() {
		mTxtCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		mScaledCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
	}

	// *****************************
	// 変更フラグをセット
	// *****************************
	private void setChanged(boolean flag) {
		mIsChanged = flag;
	} // setChanged()終了

	// *****************************
	// 変更フラグを取得
	// *****************************
	private boolean isChanged() {
		return mIsChanged;
	} // isChanged()終了

	/**
	 * 影の表示位置を設定（影の色は黒）
	 */
	public void setShadow(int x, int y) {
		setShadow(x, y, 0xFF000000);
	}

	/**
	 * 影の表示位置と色を設定する
	 *
	 * @param color
	 *            影の色
	 */
	public void setShadow(int x, int y, int color) {
		mShadowX = x;
		mShadowY = y;
		if (mShadowPaint == null) {
			mShadowPaint = new Paint();
		}
		mShadowPaint.setColor(color);
	}

	// *****************************
	// 表示用の画像を取得
	// *****************************
	public Bitmap getImage() {
		// The parent's image is the base layer, and also sets the size of the scaled output.
		this.mSuperImage = super.getImage();

		if (mText == null) {
			return this.mSuperImage;
		} else {
			// Both bitmaps are created once. The text bitmap uses the text-box size, and the
			// output uses the parent image size at first use.
			if (mTxtImage == null) {
				// ビットマップの作成
				mTxtImage = ImageUtil.createBitmap(mTextWidth, mTextHeight, mBitmapKind);
				// ビットマップ用キャンバスの作成
				mTxtCanvas = new Canvas(mTxtImage);

				mScaledImage = ImageUtil.createBitmap(this.mSuperImage.getWidth(), this.mSuperImage.getHeight(),
						mBitmapKind);
				mScaledCanvas = new Canvas(mScaledImage);
			}
			refresh();
			return mScaledImage;

		}
	} // getImage()終了

	// ***** テキスト本文の描画 *****
	private void refresh() {
		// テキスト本文が変更されていない場合は何もしない
		if (mTxtImage == null || mSuperImage == null || mTxtImage.isRecycled() || mSuperImage.isRecycled() || !isChanged()) {
			// Skips the redraw when a bitmap is missing or recycled, or when nothing has changed
			// since the last draw.
			return;
		}

		// The block of wrapped lines is centred: its widest line, and its height of one text
		// height plus mTextSize per further line. For example, (360 - 200) / 2 = 80.
		int width = 0;
		for (int i = 0; i < mTextList.size(); i++) {
			width = Math.max(width, getTextLength(mTextList.get(i)));
		}
		mOffsetX = (mTextWidth - width) / 2;
		mOffsetY = (mTextHeight - getTextDimension(mText)[1] - mTextSize * (mTextList.size() - 1)) / 2;
		setChanged(false);
		// キャンバスを初期化
		cleanCanvas();
		for (int i = 0; i < mTextList.size(); i++) {
			// 影の描画部分
			if (mShadowPaint != null) {
				// フォントサイズ設定
				mShadowPaint.setTextSize(mTextSize);
				// Line i's baseline is mTextSize * i plus two thirds of a line. For example, size
				// 35 and i = 1 gives 35 + 23 + mOffsetY + 1. The shadow is drawn first so the text
				// covers it.
				mTxtCanvas.drawText(mTextList.get(i), mOffsetX + mShadowX, mTextSize * i + mTextSize * 2 / 3 + mOffsetY
								+ 1 + mShadowY, mShadowPaint);
			}
			mTxtCanvas.drawText(mTextList.get(i), mOffsetX, mTextSize * i + mTextSize * 2 / 3 + mOffsetY + 1, mPaint);
		}

		// The text layer is stretched to the parent size and drawn over it, and the temporary
		// bitmap is recycled right away. At the same size it is the text layer itself and stays.
		Bitmap tmp = ImageUtil.scaleBitmap(mTxtImage, this.mSuperImage.getWidth(), mSuperImage.getHeight());
		mScaledCanvas.drawBitmap(mSuperImage, 0, 0, mPaint);
		mScaledCanvas.drawBitmap(tmp, 0, 0, mPaint);
		if (tmp != mTxtImage) ImageManager.getInstance().recycle(tmp);

	} // refresh()終了

	@Override
	public void onDestroy() {
		super.onDestroy();
		ImageManager.getInstance().recycle(mTxtImage);
		ImageManager.getInstance().recycle(mScaledImage);
	}
}
