package net.privavel.windowmanager;

import net.privavel.windowmanager.wminterface.IAnimation;
import net.privavel.windowmanager.wminterface.IAnimationListener;
import net.privavel.windowmanager.wminterface.IView;
import net.privavel.windowmanager.wminterface.IViewGroup;

public abstract class Animation implements IAnimation {

	/** ログタグ定義. */
	private static final String TAG = "===Animation===";

	/** 親WindowManagerのインスタンス. */
	private MyWindowManager mWM;

	/** リスナインスタンス. */
	private IAnimationListener mListener;

	/** 兼用レイヤー. */
	private IViewGroup mViewGroup;
	
	/** アニメーションステータス. true:実行中 */
	private boolean mRunning = false;

	/**
	 * Registers itself with the manager so that it receives updates. A null manager is allowed
	 * here, but onAnimationEnd then fails on removeAnimation.
	 */
	public Animation(MyWindowManager wm) {
		mWM = wm;
		if (mWM != null) {
			mWM.addAnimation(this);
		}
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * net.privavel.windowmanager.wminterface.IAnimation#setAnimationListener(
	 * net.privavel.windowmanager.wminterface.IAnimationListener)
	 */
	@Override
	public void setAnimationListener(IAnimationListener listener) {
		mListener = listener;
	}

	/* (非 Javadoc)
	 * @see net.privavel.windowmanager.wminterface.IAnimation#startAnimation(net.privavel.windowmanager.wminterface.IView)
	 */
	@Override
	public void startAnimation(IView v) {
		// A single view is wrapped in a new group each call, and the subclass's group overload
		// drives it.
		mViewGroup = new MyViewGroup();
		mViewGroup.addView(v);
		startAnimation(mViewGroup);
	}

	/**
	 * 実行中の場合は真を返す.
	 * @return true:実行中/ false:停止中
	 */
	public boolean isRunning() {
		return mRunning;
	}

	/**
	 * 実行ステータスを変更する.
	 * @param b true:開始/ false:終了
	 */
	protected void setRunning(boolean b) {
		mRunning = b;
		// A start after an earlier end registers the animation again, since the end removed it.
		if (b && mWM != null) {
			mWM.addAnimation(this);
		}
	}

	/**
	 * アニメーションの終了を通知する.
	 */
	protected void onAnimationEnd() {
		if (mListener != null) {
			mListener.onAnimationEnd(this);
		}
		// The listener is told first and the animation is deregistered afterwards, so the listener
		// still sees it registered.
		mWM.removeAnimation(this);
	}

	/* (非 Javadoc)
	 * @see net.privavel.windowmanager.wminterface.IAnimation#getViewGroup()
	 */
	@Override
	public IViewGroup getViewGroup() {
		return mViewGroup;
	}
	

}
