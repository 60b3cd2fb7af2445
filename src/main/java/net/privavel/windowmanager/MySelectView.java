/*
 * Shows a list of strings as a vertical column of MyTextView items over one background panel,
 * centred in the window manager's default height. setSelectList does the building: it removes the
 * previous items and panel, makes a panel sized for the list, adds one item per string, and then
 * applies the stored background and item colours or images. The colour, image and text-size
 * setters store their value and apply it to any items or panel that already exist, so they can be
 * called before or after a list is set. A click on an item passes that item and its index, kept as
 * its id, to the item-click listener.
 */
package net.privavel.windowmanager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import net.privavel.windowmanager.wminterface.IGravity;
import net.privavel.windowmanager.wminterface.IOnClickListener;
import net.privavel.windowmanager.wminterface.IOnItemClickListener;
import net.privavel.windowmanager.wminterface.IView;

public class MySelectView extends MyViewGroup {

	private MyWindowManager mWM;

	private List<MyTextView> mViewList = new ArrayList<MyTextView>();

	private int mWidth, mHeight;

	/**
	 * Gap between items and the panel's border; it is read only when setSelectList builds the
	 * list.
	 */
	private int mPadding = 8;

	/**
	 * Top of the first item; setSelectList recomputes it.
	 */
	private int mOffsetY = 100;

	private int mSize = 33;

	private int mColor = 0xFF000000;

	/**
	 * A translucent gray item background by default. A value of 0 in this field or mBgColor means
	 * none, and updateItem and updateBg skip it.
	 */
	private int mFgColor = 0x88CCCCCC;

	private int mBgColor = 0;

	private String mFgFile, mBgFile;

	private IOnItemClickListener mListener;

	private List<String> mSelectList;

	private IView mBgView;

	/**
	 * Item size used when the constructor gets no width and height.
	 */
	private static final int ITEM_WIDTH = 360;

	private static final int ITEM_HEIGHT = 80;

	public MySelectView(Activity activity, MyWindowManager wm) {
		mActivity = activity;
		mWM = wm;
		mWidth = ITEM_WIDTH;
		mHeight = ITEM_HEIGHT;

	}

	public MySelectView(Activity activity, MyWindowManager wm, int width, int height) {
		mActivity = activity;
		mWM = wm;
		mWidth = width;
		mHeight = height;
	}

	/**
	 * Both can apply: the colour is set first, then the image.
	 */
	private void updateBg() {
		// 背景色を設定
		if (mBgColor != 0) {
			setBackground(mBgColor);
		}

		// 背景画像を設定
		if (mBgFile != null) {
			setBackground(mBgFile);
		}
	}

	private void updateItem() {
		// 前景色を設定
		if (mFgColor != 0) {
			setForeground(mFgColor);
		}

		// 前景画像を設定
		if (mFgFile != null) {
			setForeground(mFgFile);
		}
	}

	public void setForeground(int color) {
		mFgColor = color;
		if (mViewList != null) {
			for (int i = 0; i < mViewList.size(); i++) {
				// Items take the foreground as their own background.
				mViewList.get(i).setBackgroundColor(color);
			}
		}
	}

	public void setForeground(String file) {
		mFgFile = file;
		if (mViewList != null) {
			for (int i = 0; i < mViewList.size(); i++) {
				mViewList.get(i).setBackground(file);
			}
		}
	}

	public void setBackground(int color) {
		mBgColor = color;
		if (mBgView != null) {
			mBgView.setBackgroundColor(color);
		}
	}

	// ***** 背景画像を設定 *****
	public void setBackground(String file) {
		mBgFile = file;
		if (mBgView != null) {
			mBgView.setBackground(file);
		}
	}

	// ***** リスナーを設定 *****
	public void setOnItemClickListener(IOnItemClickListener listener) {

		// リスナーをセットする
		mListener = listener;

	}

	// ***** 文字サイズを設定 *****
	public void setTextSize(int size) {
		mSize = size;
		if (mViewList != null) {
			for (int i = 0; i < mViewList.size(); i++) {
				mViewList.get(i).setTextSize(size);
			}
		}
	}

	// ***** 文字色を設定 *****
	private void setTextColor(int color) {
		mColor = color;
		if (mViewList != null) {
			for (int i = 0; i < mViewList.size(); i++) {
				mViewList.get(i).setTextColor(color);
			}
		}
	}

	// ***** アイテムをクリック *****
	private void onItemClick(IView v) {
		if (mListener != null) {
			// The id is the item's index in mSelectList, set in getTextView.
			mListener.onItemClick(v, v.getId());
		}
	}

	// ***** TextViewの取得 *****
	private MyTextView getTextView(int index) {

		// インスタンス生成
		MyTextView v = new MyTextView(mWidth, mHeight);

		// 文字サイズを設定
		v.setTextSize(mSize);

		// 文字列を設定
		v.setText(mSelectList.get(index));

		// 文字色を設定
		v.setTextColor(mColor);

		// リスナーをセット
		v.setOnClickListener(new IOnClickListener() {

			public boolean onClick(IView v) {
				onItemClick(v);
				return false;
			}
		});

		// Items start with the current foreground colour; any foreground image comes later through
		// updateItem.
		v.setBackgroundColor(mFgColor);

		v.setGravity(IGravity.CENTER_HORIZONTAL);
		v.setId(index);

		return v;
	}

	private void createBgView(int height) {
		// The panel is mPadding wider on each side and mPadding taller than the items' total, so
		// 360 + 16 = 376 wide by default.
		mBgView = new MyView(mWidth + mPadding * 2, mPadding + height);
		mBgView.setGravity(IGravity.CENTER);
		addView(mBgView);
	}

	public void setSelectList(List<String> selectList) {

		mSelectList = selectList;
		// Each item takes its height plus one padding. Three items of 80 with padding 8 give 264,
		// and with a default height of 720 the first slot starts at (720 - 264) / 2 = 228.
		int height = (mHeight + mPadding) * mSelectList.size();
		mOffsetY = (MyWindowManager.getDefaultHeight() - height) / 2;
		// The items and the panel of an earlier list leave this group and the window manager.
		for (int i = 0; i < mViewList.size(); i++) {
			removeView(mViewList.get(i));
			mWM.removeView(mViewList.get(i));
		}
		if (mBgView != null) {
			removeView(mBgView);
			mWM.removeView(mBgView);
		}
		mViewList.clear();
		createBgView(height);
		updateView();
		// The background and the items' foreground are applied after the panel and the items
		// exist. Before that, mBgView is null and the setters only store values.
		updateBg();
		updateItem();
	}

	private void updateView() {
		for (int i = 0; i < mSelectList.size(); i++) {
			MyTextView v = getTextView(i);
			// Each item sits half a padding below the top of its slot, so item 1 in that example
			// goes to 228 + 88 + 4 = 320.
			v.setY(mOffsetY + (mHeight + mPadding) * i + mPadding / 2);
			mViewList.add(v);

			addView(v);
		}
	}

	public void setPadding(int padding) {
		// Only stored; the layout uses it at the next setSelectList.
		mPadding = padding;
	}

	public int getPadding() {
		return mPadding;
	}

}
