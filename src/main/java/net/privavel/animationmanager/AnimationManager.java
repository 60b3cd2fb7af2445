package net.privavel.animationmanager;

import android.os.Handler;
import android.os.Looper;

import net.privavel.windowmanager.AlphaAnimation;
import net.privavel.windowmanager.DropVGAnimation;
import net.privavel.windowmanager.MoveAnimation;
import net.privavel.windowmanager.MyWindowManager;
import net.privavel.windowmanager.wminterface.IAnimation;
import net.privavel.windowmanager.wminterface.IAnimationListener;
import net.privavel.windowmanager.wminterface.IView;
import net.privavel.windowmanager.wminterface.IViewGroup;

/**
 * Starts the window manager's animations for the game. Each animation registers itself with the
 * MyWindowManager, whose render loop (updateView) drives it, and tells the caller's listener when
 * it ends. The latest constructed instance is the one getInstance returns, until onDestroy.
 */
public class AnimationManager {
	private static final String TAG = "===AnimationManager===";

	/** A fade-out runs the alpha from 100 to 0. */
	private static final int ALPHA_FROM = 100;
	private static final int ALPHA_TO = 0;

	/**
	 * Every constructor overwrites this, so the newest instance wins; only that instance's
	 * onDestroy clears it.
	 */
	private static AnimationManager mAnimationManager = null;

	/** 親WindowManagerのインスタンス. */
	private MyWindowManager mWM;

	public AnimationManager(MyWindowManager wm) {
		mWM = wm;
		mAnimationManager = this;
	}

	public static AnimationManager getInstance() {
		return mAnimationManager;
	}

	/**
	 * Moves the view from where it is to (toX, toY) in durationMs.
	 */
	public void move(IView view, int durationMs, IAnimationListener listener, int toX, int toY) {
		// The start point is the view's position at the time of the call.
		IAnimation anim = new MoveAnimation(view.getX(), view.getY(), toX, toY, mWM);
		prepare(anim, durationMs, listener);
		anim.startAnimation(view);
	}

	/**
	 * Fades the view out in durationMs; at the end it is hidden.
	 */
	public void fadeOutAnimation(IView view, int durationMs, IAnimationListener listener) {
		IAnimation anim = new AlphaAnimation(ALPHA_FROM, ALPHA_TO, mWM);
		prepare(anim, durationMs, listener);
		anim.startAnimation(view);
	}

	/**
	 * Lets the group fall distance pixels under gravity. Like the base time of a move, delayMs is
	 * added before the fall: the group holds still for that long first.
	 */
	public void drop(final IViewGroup group, float gravity, IAnimationListener listener, int delayMs, int distance) {
		// Final so the delayed Runnable can reach it. Duration and listener are set before any
		// delay, so only the start waits.
		final IAnimation anim = new DropVGAnimation(0, 0, 0, distance, mWM);
		// DropVGAnimation takes the gravity as its duration.
		prepare(anim, gravity, listener);
		// A delay of zero or less starts the fall at once on the calling thread. A positive one
		// posts the start to the main thread.
		if (delayMs > 0) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					anim.startAnimation(group);
				}
			}, delayMs);
		} else {
			anim.startAnimation(group);
		}
	}

	private void prepare(IAnimation anim, float duration, IAnimationListener listener) {
		anim.setDuration(duration);
		anim.setAnimationListener(listener);
	}

	/**
	 * Ends this manager: getInstance returns null until a new one is made.
	 */
	public void onDestroy() {
		synchronized (AnimationManager.class) {
			// An older instance's onDestroy must not clear a newer one that getInstance now
			// returns.
			if (mAnimationManager == this) {
				mAnimationManager = null;
			}
			// The window manager reference is dropped whether or not this was the current
			// instance.
			mWM = null;
		}
	}
}
