/*
 * Puts a native EditText into the window manager's layout and keeps it in step with this view's
 * position, size and scale. The constructor adds the EditText once. setX and setY turn logical
 * coordinates into layout margins. addToWM and the text setters resize the font for the scale, and
 * updateView reapplies the size on the UI thread. The EditText ignores touches itself, so input
 * starts when a click on this view calls requestFocus, which focuses the field and toggles the
 * soft keyboard. One LayoutParams object holds the size and both margins, so each setter changes
 * only its own part of it.
 */
package net.privavel.windowmanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.privavel.windowmanager.wminterface.IOnClickListener;
import net.privavel.windowmanager.wminterface.IOnMoveListener;
import net.privavel.windowmanager.wminterface.IView;

public class MyEditView extends MyView {

    // ***** インスタンス変数の宣言 *****

    // Activity
    private Activity mActivity;

    // マネージャ
    private MyWindowManager mWM;

    // テキスト
    private EditText mEditText;

    // ビューグループレイアウトパラメータ
    private LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Scale in percent, where 100 means no scaling; addToWM sets it, and both the margins and the
     * font sizing use it.
     */
    private double mRatio = 100;

    /**
     * Used to measure glyph bounds when choosing a font size; nothing is drawn with it here.
     */
    private Paint mPaint = new Paint();

    // 文字色
    private int mTextColor = 0xFF000000;

    // 文字サイズ
    private int mSize = 25;

    // ***** メソッドの定義 *****
    public MyEditView(Activity activity, MyWindowManager wm, int width, int height) {
        super(width, height);
        mActivity = activity;
        mWM = wm;
        mWidth = width;
        mHeight = height;
        // This field does not react to touches itself (see MyEditText), so it is focused through
        // the click listener set below.
        mEditText = new MyEditText(activity);

        // 画像の高さと幅からレイアウトパラメータを設定
        mParams = new LinearLayout.LayoutParams(width, height);

        // 高さと幅を設定
        setViewDimension(mEditText, mWidth, mHeight);

        // レイアウトへ追加
        mWM.addView(mEditText);

        setOnClickListener();

        // 文字のフォント設定
        setFontSettings();
    }

    private void setOnClickListener() {
        setOnClickListener(new IOnClickListener() {

            public boolean onClick(IView v) {
                requestFocus();
                return false;
            }

        });
    }

    /**
     * Keeps the EditText's visibility in step with this view's own state.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        switch (visibility) {
            // Maps the view's codes to the EditText's VISIBLE, INVISIBLE and GONE. Any other value
            // leaves the EditText unchanged.
            case IView.VISIBLE:
                mEditText.setVisibility(View.VISIBLE);
                break;
            case IView.INVISIBLE:
                mEditText.setVisibility(View.INVISIBLE);
                break;
            case IView.GONE:
                mEditText.setVisibility(View.GONE);
                break;
        }
    }

    private void testMove() {
        setBackgroundColor(Color.RED);
        setOnMoveListener(new IOnMoveListener() {

            public boolean onActionMove(IView v, float x, float y, float actionDownX, float actionDownY,
                                        float ax, float ay, float holderX, float holderY) {
                float x2 = actionDownX - ax;
                float y2 = actionDownY - ay;

                v.setX(x - x2);
                v.setY(y - y2);
                return false;
            }
        });
    }

    // ***** 下位クラスで拡大縮小するためのメソッド群 *****
    public void addToWM(double ratio) {
        super.addToWM(ratio);

        mRatio = ratio;

        // 文字サイズをセット
        setFontSettings();

        // 画像の幅と高さをセット
        setViewDimension(mEditText, mWidth, mHeight);
    }

    // *****************************
    // Viewの高さと幅をセット
    // *****************************
    public void setViewDimension(View view, int width, int height) {
        // Writes into the shared mParams, so margins already set by setViewX and setViewY are
        // kept.
        mParams.width = width;
        mParams.height = height;
        view.setLayoutParams(mParams);
    }

    // *****************************
    // EditTextのx座標をセット
    // *****************************
    public void setViewX(float x) {
        // The cast drops the fraction, so 170.9 becomes a margin of 170.
        mParams.leftMargin = (int) x;
        mEditText.setLayoutParams(mParams);
    }

    // *****************************
    // EditTextのy座標をセット
    // *****************************
    public void setViewY(float y) {
        mParams.topMargin = (int) y;
        mEditText.setLayoutParams(mParams);
    }

    // ***** x座標のゲッター * セッター *****
    @Override
    public void setX(float x) {
        // The superclass keeps the logical x. The margin is the scaled x plus the manager's
        // offset: x 100 at ratio 150 with an offset of 20 gives 170.
        super.setX(x);
        // 自身にウィンドウマネージャの左上からのマージンをセット
        setViewX((float) (x * mRatio / 100 + mWM.getOffsetX()));
    }

    // ***** y座標のセッター * ゲッター *****
    @Override
    public void setY(float y) {
        super.setY(y);
        // 自身にウィンドウマネージャの左上からのマージンをセット
        setViewY((float) (y * mRatio / 100 + mWM.getOffsetY()));
    }

    // ***** Sizeの設定 *****
    public void setTextSize(int size) {
        // Each setter reruns the font sizing, so the EditText picks up the change at once.
        mSize = size;
        setFontSettings();
    }

    // ***** 文字色の設定 *****
    public void setTextColor(int color) {
        mTextColor = color;
        setFontSettings();
    }

    // ***** 拡大縮小率が変更された場合の文字サイズ調整 *****
    private void fontReSize() {
        // At ratio 100 the EditText gets mSize directly. Otherwise the test glyph's width at mSize
        // is scaled by the ratio to a target. The size then climbs from 5 one step at a time until
        // the glyph is at least that wide. For a glyph 25 px wide and ratio 200, the target is 50,
        // and the loop stops at the first size that measures 50 or more. If size 5 already reaches
        // the target, 5 is used.
        mPaint.setTextSize(mSize);
        if (mRatio != 100) {
            // 文字列の横幅を幅に合わせる
            double mincho_width = getWordDimension()[0] * mRatio / 100;

            // テストテキストから矩形を取得
            int size = 5;
            mPaint.setTextSize(size);
            int width = getWordDimension()[0];

            // テストより大きい場合の処理
            if (width < mincho_width) {
                while (width < mincho_width) {
                    size++;
                    mPaint.setTextSize(size);
                    width = getWordDimension()[0];
                }
                mPaint.setTextSize(size);
            }
            // TextView.setTextSize with a bare float takes scaled pixels.
            mEditText.setTextSize(size);

            // 拡大縮小率が100の場合
        } else {
            mEditText.setTextSize(mSize);
        }
    } // fontReSize()終了

    // ***** フォントのサイズ感を設定 *****
    private void setFontSettings() {
        // 文字色を決定
        mPaint.setColor(mTextColor);

        // サイズ感を合わせる
        fontReSize();
    }

    // ***** フォントのサイズ感の調整箇所用文字列の矩形取得メソッド *****
    private int[] getWordDimension() {
        // A fixed one-character test string; only its bounds at the paint's current size are used.
        String testText = "\u5712";
        Rect rect = new Rect();
        mPaint.getTextBounds(testText, 0, 1, rect);
        return new int[]{rect.width(), rect.height()};
    }

    // *****************************
    // ViewをActivityに再表示
    // *****************************
    public void updateView() {
        // Views may only be changed on the UI thread, so this can be called from any thread.
        mActivity.runOnUiThread(new Runnable() {

            public void run() {
                // 高さと幅を設定
                setViewDimension(mEditText, mWidth, mHeight);

                // 再表示
                mEditText.invalidate();
            }

        });
    } // updateView()終了

    public void requestFocus() {
        mEditText.requestFocus();
        InputMethodManager lInputMethodManager = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown, so a
        // repeated click can close it.
        lInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * カスタマイズしたEditText
     */
    private class MyEditText extends EditText {
        public MyEditText(Context context) {
            super(context);
        }

        /**
         * Returning false reports every touch as unhandled; focus comes only through requestFocus.
         */
        public boolean dispatchTouchEvent(MotionEvent event) {
            return false;
        }

    }
}
