/*
 * Builds a full-screen menu: a black background, a top bar, a close button, seven stacked image
 * buttons and two text labels that show the stored timer and sensitivity settings. Each tap goes
 * to the listener set by setOnCallBackListener as an integer code, and taps are ignored while no
 * listener is set. The labels read their values through Utils.loadData when the group is built and
 * again each time it becomes visible, so values saved elsewhere appear when the menu is shown
 * again. onDestroy drops the listener and the other references.
 */
package net.privavel.ezpuzzlegame;

import android.app.Activity;

import net.privavel.animationmanager.AnimationManager;
import net.privavel.imagemanager.ImageManager;
import net.privavel.windowmanager.MyTextView;
import net.privavel.windowmanager.MyView;
import net.privavel.windowmanager.MyViewGroup;
import net.privavel.windowmanager.MyWindowManager;
import net.privavel.windowmanager.wminterface.IOnCallBackListener;
import net.privavel.windowmanager.wminterface.IOnClickListener;
import net.privavel.windowmanager.wminterface.IView;

public class SelectGemViewGroup extends MyViewGroup{
	
	//===================================
	// const
	//===================================
	private static final boolean DEBUG = false;
	private static final String TAG = "===SelectGemViewGroup===";
	/**
	 * Y of the first button. Button i sits at BASE_OFFSET + (IMAGE_H + 4) * i, which leaves a
	 * 4-pixel gap between rows; for example, i = 3 gives 110 + 144 * 3 = 542.
	 */
	private static final int BASE_OFFSET = 110;
	private static final int IMAGE_W = 740;
	private static final int IMAGE_H = 140;
	//===================================
	// private
	//===================================
	private AnimationManager mAnimationManager;
	private IOnCallBackListener mListener;
	private MyWindowManager mWM;
	private MyTextView mEditText1;
	private MyTextView mEditText2;
	private MyTextView mEditText3;
	private Activity mActivity;
	//===================================
	// methods
	//===================================
	@Override
	public void setVisibility(int value) {
		super.setVisibility(value);

		// 表示時に設定値を読み直す
		if (value == IView.VISIBLE) {
			// The null checks skip any label that has not been created. The timer label shows the
			// simulator value first, so stored values 5 and 180 read "5 / 180".
			if (mEditText1 != null) {
				// The Integer casts rely on loadData returning a boxed int for these kinds,
				// including its defaults.
				int data1 = (Integer) Utils.loadData(mActivity, Utils.KIND_TIMER_SETTING);
				int data2 = (Integer) Utils.loadData(mActivity, Utils.KIND_TIMER_SETTING_SIMULATOR);
				mEditText1.setText(new StringBuilder(Integer.toString(data2)).append(" / ").append(data1).toString());
			}
			if (mEditText2 != null) {
				int data = (Integer) Utils.loadData(mActivity, Utils.KIND_SENSITIVITY_SETTING);
				mEditText2.setText(Integer.toString(data));
			}
			if (mEditText3 != null) {
				String data = (String) Utils.loadData(mActivity, Utils.KIND_SCREENSHOT_SETTING);
				mEditText3.setText(data);
			}
		}
	}
	public SelectGemViewGroup(Activity activity, MyWindowManager wm) {
		mWM = wm;
		mActivity = activity;
		mAnimationManager = AnimationManager.getInstance();

		// This black layer is added first with no explicit z. The bar sits at 200, the buttons at
		// 201 and the labels at 202, so the labels draw over the buttons.
		IView bg = new MyView(MyWindowManager.getDefaultWidth(), MyWindowManager.getDefaultHeight(), ImageManager.RGB_565);
		bg.setBackgroundColor(0xFF000000);
		addView(bg);
		
		IView view = new MyView(780, 100, ImageManager.RGB_565);
		view.setBackground("bar.jpg");
		addView(view, 0, 0, 200);

		// 閉じるボタン
		IView button = new MyView(90, 90, ImageManager.RGB_565);
		button.setBackground("close.png");
		// The button is placed 115 pixels left of the right edge and reports code 200.
		addView(button, MyWindowManager.getDefaultWidth() - 115, 5, 201);
		button.setOnClickListener(new IOnClickListener() {
			@Override
			public boolean onClick(IView myView) {
				if (mListener != null) mListener.onCallBack(200);
				return false;
			}
		});
		
		// 展開ボタン
		for(int i = 0; i < 7; ++ i) {
			// Button 0 reports 300 and button 1 reports 400. Buttons 2 to 6 report their own id,
			// then 200, the same code the close button sends.
			IView myButton = new MyView(IMAGE_W, IMAGE_H, ImageManager.RGB_565);
			myButton.setBackground("bg" + (i + 1) +".jpg");
			if (i == 0) {
				myButton.setOnClickListener(new IOnClickListener() {
					public boolean onClick(IView myView) {
						if (mListener != null) mListener.onCallBack(300);
						return false;
					}
				});
			} else if (i == 1) {
				myButton.setOnClickListener(new IOnClickListener() {
					public boolean onClick(IView myView) {
						if (mListener != null) mListener.onCallBack(400);
						return false;
					}
				});
			} else  {
				myButton.setOnClickListener(new IOnClickListener() {
					public boolean onClick(IView myView) {
						if (mListener != null) {
							// getId reads the id assigned after this listener is attached; for i =
							// 4 that id is 3.
							mListener.onCallBack(myView.getId());
							mListener.onCallBack(200);
						}
						return false;
					}
				});
			}
			// Ids run from -1 to 5, and only buttons 2 to 6 report theirs.
			myButton.setId(i - 1);
			myButton.setX(20);
			myButton.setY(BASE_OFFSET + (IMAGE_H + 4) * i);
			myButton.setZ(201);
			addView(myButton);
		}
		
		// タイマー
		int data1 = (Integer) Utils.loadData(mActivity, Utils.KIND_TIMER_SETTING);
		int data2 = (Integer) Utils.loadData(mActivity, Utils.KIND_TIMER_SETTING_SIMULATOR);
		// Placed at y 120, over button 0 at y 110. It shows the simulator timer and the normal
		// timer, which read "5 / 180" when nothing is stored.
		mEditText1 = new MyTextView(IMAGE_W, IMAGE_H, ImageManager.ARGB_4444);
		mEditText1.setText(new StringBuilder(Integer.toString(data2)).append(" / ").append(data1).toString());
		mEditText1.setTextSize(60);
		mEditText1.setTextColor(0xFFFFFFFF);
		mEditText1.setX(1);
		mEditText1.setY(120);
		mEditText1.setZ(202);
		addView(mEditText1);
		
		// 感度
		int data = (Integer) Utils.loadData(mActivity, Utils.KIND_SENSITIVITY_SETTING);
		mEditText2 = new MyTextView(IMAGE_W, IMAGE_H, ImageManager.ARGB_4444);
		mEditText2.setText(Integer.toString(data));
		mEditText2.setTextSize(130);
		mEditText2.setTextColor(0xFFFFFFFF);
		mEditText2.setX(1);
		// At y 264 the sensitivity value lies over button 1, which sits at 110 + 144 = 254.
		mEditText2.setY(264);
		mEditText2.setZ(202);
		addView(mEditText2);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// After these references are cleared, the listener null checks make every tap handler do
		// nothing.
		mListener = null;
		mAnimationManager = null;
		mWM = null;
		mActivity = null;
	}
	/**
	 * Replaces any earlier listener; passing null stops all tap reporting.
	 */
	public void setOnCallBackListener(IOnCallBackListener l) {
		mListener = l;
	}
}
