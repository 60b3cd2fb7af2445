/*
 * Draws a list of IView objects onto a SurfaceView from a background render thread and routes
 * touches to them. Views live on a logical canvas of mDefaultWidth by mDefaultHeight units, scaled
 * by mRatio percent, centred in the window by mOffsetX and mOffsetY, and pushed down by
 * mAdMobOffsetY below an ad banner. View groups queued by addView and removeView are applied at
 * the start of each frame by updateView. That method then runs animations, sorts the views, clears
 * the surface and draws backgrounds and views, with the on-top view drawn last. Touches are mapped
 * back to logical units and hit-tested from the top view down to produce down, move, long-click,
 * click and up callbacks.
 */
package net.privavel.windowmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.privavel.AdMob;
import net.privavel.animationmanager.AnimationManager;
import net.privavel.ezpuzzlegame.R;
import net.privavel.imagemanager.ImageManager;
import net.privavel.windowmanager.wminterface.IAdView;
import net.privavel.windowmanager.wminterface.IAnimation;
import net.privavel.windowmanager.wminterface.IGravity;
import net.privavel.windowmanager.wminterface.IHolder;
import net.privavel.windowmanager.wminterface.IView;
import net.privavel.windowmanager.wminterface.IViewGroup;
import net.privavel.windowmanager.wminterface.IWindowManager;

public class MyWindowManager extends SurfaceView implements SurfaceHolder.Callback, IWindowManager {
	private static final String TAG = "===MyWindowManager===";
//---------------------------------------------------------------------
	private int mOriginWidth;
	private int mOriginHeight;
	/**
	 * Scaled canvas size in pixels, the default size times mRatio/100; set by setCanvasDimension.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * Window size from the constructor, whose height already has the ad banner height taken off.
	 */
	private int mWinWidth;
	private int mWinHeight;
	/**
	 * Static, and overwritten by every construction, so all instances and the static getters share
	 * the last values given.
	 */
	private static int mDefaultWidth = 800;
	public static int mDefaultHeight = 1200;
	/**
	 * Target frame period in ms, shared by all instances; calibrateUpdateSpeed only ever raises
	 * it.
	 */
	private static long UPDATE_DELAY = 15;	//update速度
	/**
	 * Read by the render loop before each frame and each sleep; clearing it lets the loop end.
	 */
	private volatile boolean mRunThread;

	private Sort mSort;
	/**
	 * Group that addView(IView, x, y, z) puts single views into; onCreate queues it as the first
	 * group.
	 */
	private IViewGroup mBaseViewGroup;
	/**
	 * Every registered view in draw order: later entries are drawn over earlier ones and win hit
	 * tests.
	 */
	private List<IView> mViewList;
	private List<IViewGroup> mViewGroupList;
	/**
	 * Groups waiting for doAddView to merge them on the render thread.
	 */
	private List<IViewGroup> mAddViewGroup;			//addView用
	private List<IViewGroup> mRemoveViewGroup;		//removeView用
	/**
	 * Views whose visible area swallows touches: a hit inside one makes getTargetView return null.
	 */
	private List<IView> mDisableTouchArea;
	private List<IAnimation> mAnimList;
	private ImageManager mImageManager;
	private AnimationManager mAnimationManager;

	private SurfaceHolder mSurfaceHolder;
	private Thread mThread;
	private Paint mPaint = new Paint();
	private Paint mPaintSave = new Paint();
	private Paint mPaintBg = new Paint();
	/**
	 * Scale in percent; 100 draws one logical unit per pixel.
	 */
	private double mRatio = 100f;
	private int mOffsetX = 0;
	private int mOffsetY = 0;
	private int mAlpha = 100;
	/**
	 * 0 means no fill; cleanCanvas skips a zero colour.
	 */
	private int mBgColor = 0;
	private int mCanvasBgColor = 0;
	private Bitmap mBgImage;
	private Bitmap mCanvasBgImage;
//---------------------------------------------------------------------
	private Activity mActivity;
//---------------------------------------------------------------------
	private IView mOnTopView = null;	//onTopViewを常に一番上に表示する
	private boolean mEnableOnTopView = true;	//onTopViewを表示するか
	private boolean mIsMoveMode = false;
	/**
	 * Set once onActionMove fires a long click; after that, moves are ignored and onActionUp sends
	 * no click.
	 */
	private boolean mTriggerOnLongClick = false;
	//タッチ処理用
	private long mOnActionDownTime;
	/**
	 * View hit by the last ACTION_DOWN, or null after a miss; every later move and up event of the
	 * gesture goes to it.
	 */
	private IView mOnActionDownView;
	/**
	 * These positions are captured at ACTION_DOWN and passed with every onActionMove, so the view
	 * can measure its drag from the start.
	 */
	private float mOnActionDownViewX;
	private float mOnActionDownViewY;
	private float mOnActionDownX;
	private float mOnActionDownY;
	private float mOnActionDownHolderX;
	private float mOnActionDownHolderY;
	/**
	 * Milliseconds a press must stay within 10 units before onActionMove fires a long click.
	 */
	private static final int ON_LONG_CLICK_DELAY = 800;

//---------------------------------------------------------------------
	private static final boolean DEBUG = false;
	private static final boolean IS_EZ_PUZZLE_GAME = true;
//---------------------------------------------------------------------
	public void setOnTopView(IView v){
		mOnTopView = v;
	}
	/**
	 * Uses the current static canvas size, which is 800 by 1200 unless an earlier instance changed
	 * it.
	 */
	public MyWindowManager(Activity activity, int winW, int winH) {
		this(activity, winW, winH, mDefaultWidth, mDefaultHeight);
	}
	private void debug(String arg){
		if(DEBUG){
			Log.i(TAG, arg);
		}
	}
	private void applyAdViewOffset(){
	}
	@Override
	public void setCanvasDimension() {
		mWidth = (int) (mDefaultWidth*mRatio/100);
		mHeight = (int) (mDefaultHeight*mRatio/100);
		mOffsetX = (mWinWidth - mWidth)/2;
		mOffsetY = (mWinHeight - mHeight)/2;
	}

	@Override
	public double getRatio() {
		return mRatio;
	}

	/**
	 * Both ratios use integer division before widening, so the scale is a whole percent, and the
	 * smaller one wins so the whole canvas fits. Example: 720 by 1146 against 800 by 1200 gives 90
	 * and 95, so mRatio is 90.
	 */
	private void setRatio(int w, int h) {
		double ratioX = (w)*100/mDefaultWidth;
		double ratioY = (h)*100/mDefaultHeight;
		if(ratioX>ratioY){
			mRatio = ratioY;
		}else
		if(ratioX<ratioY){
			mRatio = ratioX;
		}else{
			mRatio = ratioX;
		}
	}

	@Override
	public void setDimension(int w, int h) {
		setRatio(w, h);
		setCanvasDimension();
	}

	@Override
	public void startThread() {
		if(!mRunThread){
			mRunThread = true;
			if(mThread==null||mThread.getState()==Thread.State.TERMINATED){
				mThread = new Thread(mUpdate);
				mThread.start();
			}
		}
	}

	@Override
	public void stopThread() {
		mRunThread = false;
	}

	@Override
	public void setAlpha(float alpha) {
	}
	@Override
	public float getAlpha() {
		return mAlpha;
	}

	/**
	 * Duplicates are ignored; each registered animation gets updateView once per frame, before
	 * drawing.
	 */
	public void addAnimation(IAnimation animation) {
		if(!mAnimList.contains(animation)){
			if(animation!=null&&mAnimList!=null) mAnimList.add(animation);
		}
	}

	public void removeAnimation(IAnimation animation) {
		if(animation!=null&&mAnimList!=null&&mAnimList.contains(animation)){
			mAnimList.remove(animation);
		}
	}
	private void updateAnimation(){
		if(mAnimList!=null&&mAnimList.size()>0){
			for(int i=0;i<mAnimList.size();i++){
				IAnimation anim = mAnimList.get(i);
				anim.updateView();
			}
		}
	}
	public void addDisableTouchArea(IView view){
		if(view!=null&&
			mDisableTouchArea!=null &&
			!mDisableTouchArea.contains(view)) {
			mDisableTouchArea.add(view);
		}
	}
	public void removeDisableTouchArea(IView view){
		mDisableTouchArea.remove(view);
	}

	@Override
	public void addView(IView view, int x, int y, int z) {
		if(addView(view)){
			view.setX(x);
			view.setY(y);
			view.setZ(z);
			mBaseViewGroup.addView(view);
		}
	}

	@Override
	public void addView(IView v, int x, int y, int z, int gravity) {
		//void
	}

	/** ビューをビューリストに登録する。登録できたらtrue */
	private boolean addView(IView view) {
		// The current mRatio is handed to the view as it is registered.
		if(view!=null&&!mViewList.contains(view)){
			view.addToWM(mRatio);
			mViewList.add(view);
			return true;
		}
		return false;
	}
	/**
	 * Only queues the group; its views are neither drawn nor touchable until doAddView merges them
	 * at the start of the next frame.
	 */
	public void addView(IViewGroup vg) {
		if(vg!=null){
			mAddViewGroup.add(vg);
		}
	}
	public void addView(IViewGroup vg, int z) {
		if(vg!=null){
			addView(vg);
			// z is set after queueing but before the merge, so it is in place for the first sort.
			vg.setZ(z);
		}
	}
	/**
	 * Synchronized with getTargetView so a touch never scans mViewList while views are appended.
	 * Each queued group joins mViewGroupList, and each of its views not yet registered is
	 * registered in group order; then the queue is emptied.
	 */
	public synchronized void doAddView() {
		if(mAddViewGroup==null||mAddViewGroup.size()<1) return;
		for(int i=0;i<mAddViewGroup.size();i++){
			IViewGroup vg = mAddViewGroup.get(i);
			mViewGroupList.add(vg);
			for(int j=0;j<vg.size();j++){
				IView v = vg.getView(j);
				if(!mViewList.contains(v)){
					addView(v);
				}
			}
		}
		mAddViewGroup.clear();
	}
	@Override
	public void removeView(IView view) {
		view.removeHolder();
		mViewList.remove(view);
	}
	@Override
	public void removeView(IViewGroup vg) {
		// Queued; doRemoveView applies it at the start of the next frame.
		mRemoveViewGroup.add(vg);
	}
	/**
	 * Each queued group is detached and dropped, and any of its views still in mViewList are
	 * removed with it.
	 */
	public synchronized void doRemoveView() {
		if(mRemoveViewGroup==null||mRemoveViewGroup.size()<1) return;
		for(int ii=0;ii<mRemoveViewGroup.size();ii++){
			IViewGroup vg = mRemoveViewGroup.get(ii);
			vg.removeHolder();

			mViewGroupList.remove(vg);
			for(int i=0;i<vg.size();i++){
				IView v = vg.getView(i);
				if(mViewList.contains(v)){
					mViewList.remove(v);
				}
			}
		}
		mRemoveViewGroup.clear();
	}

	@Override
	public void setBackground(int color) {
		mBgColor = color;
		mPaintSave.setColor(mBgColor);
	}
	@Override
	public void setBackground(String file) {
		if(file!=null) mBgImage = mImageManager.readImageFromAsset(file);
	}
	@Override
	public void setBackground(Bitmap img) {
		//void
	}
	@Override
	public void setCanvasBg(int color) {
		mCanvasBgColor = color;
		mPaintBg.setColor(mCanvasBgColor);
	}
	@Override
	public void setCanvasBg(Bitmap img) {
		//void
	}
	@Override
	public void setCanvasBg(String file) {
		// A null name keeps the current image; the image is stretched over the scaled canvas
		// rectangle.
		if(file!=null) mCanvasBgImage = mImageManager.readImageFromAsset(file);
	}

	@Override
	public Bitmap getImage() {
		return null;
	}

    public void onKeyDown(KeyEvent e){
		//void
	}
    public void onKeyReleased(KeyEvent e){

	}
	@Override
	public IView getTargetView(int x, int y){
		//void
		return null;
	}
	/**
	 * Hit-testing works in logical canvas units rather than pixels, so the gravity math uses
	 * mDefaultWidth and mDefaultHeight instead of the scaled mWidth and mHeight. It holds the
	 * lock under which the render thread sorts, adds and removes views, so the touch thread
	 * never scans the list while it changes.
	 */
	public synchronized IView getTargetView(float x, float y){
		IView result = null;
		//disableTouchAreaでreturn nullする
		for(int ii=0;ii<mDisableTouchArea.size();ii++){
			IView view = mDisableTouchArea.get(ii);
			IHolder holder = view.getHolder();
			if(holder.getVisibility()==IView.VISIBLE){
				float vx = view.getX();
				float vy = view.getY();
				float vw = view.getWidth();
				float vh = view.getHeight();
				float hx = holder.getX();
				float hy = holder.getY();
	    		// Gravity replaces the stored position only on the axes it names, and the view
	    		// keeps its own x or y on the others. Example: CENTER on a 200 by 100 view in an
	    		// 800 by 1200 canvas gives 300, 550.
	    		switch(view.getGravity()){
				case IGravity.CENTER:	//中央
					vx = (mDefaultWidth - vw)/2;
					vy = (mDefaultHeight - vh)/2;
					break;
				case IGravity.LEFT_TOP:	//左上
					vx = 0;
					vy = 0;
					break;
				case IGravity.RIGHT_TOP:	//右上
					vx = mDefaultWidth - vw;
					vy = 0;
					break;
				case IGravity.LEFT_DOWN:	//左下
					vx = 0;
					vy = mDefaultHeight - vh;
					break;
				case IGravity.RIGHT_DOWN:	//右下
					vx = mDefaultWidth - vw;
					vy = mDefaultHeight - vh;
					break;
				case IGravity.CENTER_DOWN:	//下・横中央
					vx = (mDefaultWidth - vw)/2;
					vy = mDefaultHeight - vh;
					break;
				case IGravity.CENTER_UP:	//上・横中央
					vx = (mDefaultWidth - vw)/2;
					vy = 0;
					break;
				case IGravity.CENTER_LEFT:	//左・縦中央
					vx = 0;
					vy = (mDefaultHeight - vh)/2;
					break;
				case IGravity.CENTER_RIGHT:	//右・縦中央
					vx = mDefaultWidth - vw;
					vy = (mDefaultHeight - vh)/2;
					break;
				case IGravity.CENTER_HORIZONTAL:	//横中央
					vx = (mDefaultWidth - vw)/2;
					break;
				case IGravity.CENTER_VERTICAL:	//縦中央
					vy = (mDefaultHeight - vh)/2;
					break;
				case IGravity.LEFT:	//左
					vx = 0;
					break;
				case IGravity.RIGHT:	//右
					vx = mDefaultWidth - vw;
					break;
				case IGravity.TOP:	//上
					vy = 0;
					break;
				case IGravity.DOWN:	//下
					vy = mDefaultHeight - vh;
					break;
				default:
					break;
	    		}
				// The holder offset is added after gravity, and the edges are inclusive, so a
				// touch exactly on the right or bottom edge still hits.
				if (x >= vx + hx && x <= vx + vw + hx && y >= vy + hy && y <= vy + vh + hy) {
	    			return null;
				}
			}
		}
		// The list is walked from last to first so the topmost drawn view wins. Views whose own
		// visibility or holder visibility is GONE are not hit-tested.
		for(int ii=mViewList.size()-1;ii>=0;ii--){
			IView view = mViewList.get(ii);
			// Views flagged this way are skipped, so the touch falls through to views beneath
			// them.
			if(!view.isNoSetOnTouchEventListener()){
				IHolder holder = view.getHolder();
				if(view.getVisibility()!=IView.GONE&&
						holder.getVisibility()!=IView.GONE){
					float vx = view.getX();
					float vy = view.getY();
					float vw = view.getWidth();
					float vh = view.getHeight();
					float hx = holder.getX();
					float hy = holder.getY();
		    		switch(view.getGravity()){
					case IGravity.CENTER:	//中央
						vx = (mDefaultWidth - vw)/2;
						vy = (mDefaultHeight - vh)/2;
						break;
					case IGravity.LEFT_TOP:	//左上
						vx = 0;
						vy = 0;
						break;
					case IGravity.RIGHT_TOP:	//右上
						vx = mDefaultWidth - vw;
						vy = 0;
						break;
					case IGravity.LEFT_DOWN:	//左下
						vx = 0;
						vy = mDefaultHeight - vh;
						break;
					case IGravity.RIGHT_DOWN:	//右下
						vx = mDefaultWidth - vw;
						vy = mDefaultHeight - vh;
						break;
					case IGravity.CENTER_DOWN:	//下・横中央
						vx = (mDefaultWidth - vw)/2;
						vy = mDefaultHeight - vh;
						break;
					case IGravity.CENTER_UP:	//上・横中央
						vx = (mDefaultWidth - vw)/2;
						vy = 0;
						break;
					case IGravity.CENTER_LEFT:	//左・縦中央
						vx = 0;
						vy = (mDefaultHeight - vh)/2;
						break;
					case IGravity.CENTER_RIGHT:	//右・縦中央
						vx = mDefaultWidth - vw;
						vy = (mDefaultHeight - vh)/2;
						break;
					case IGravity.CENTER_HORIZONTAL:	//横中央
						vx = (mDefaultWidth - vw)/2;
						break;
					case IGravity.CENTER_VERTICAL:	//縦中央
						vy = (mDefaultHeight - vh)/2;
						break;
					case IGravity.LEFT:	//左
						vx = 0;
						break;
					case IGravity.RIGHT:	//右
						vx = mDefaultWidth - vw;
						break;
					case IGravity.TOP:	//上
						vy = 0;
						break;
					case IGravity.DOWN:	//下
						vy = mDefaultHeight - vh;
						break;
					default:
						break;
		    		}
					// Only GONE is excluded, so INVISIBLE views are still hit here.
					if (x >= vx + hx && x <= vx + vw + hx && y >= vy + hy && y <= vy + vh + hy) {
						result = view;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Does nothing when the press hit no view or a long click already fired. A drift under 10
	 * units, summing x and y distance, counts as holding still, and holding past
	 * ON_LONG_CLICK_DELAY fires the long click once. Otherwise move mode starts and lasts until
	 * the next down, forwarding every move. Example: 6 right and 5 down sums to 11, which starts
	 * moving.
	 */
	public void onActionMove(MotionEvent e) {
		if (mOnActionDownView == null)
			return;
		if (mTriggerOnLongClick)
			return;
		//タッチした画面座標をcanvasのドット座標に変換する
		float x = (float) ((e.getX()-mOffsetX)*100.0/mRatio);
		float y = (float) ((e.getY()-mOffsetY-mAdMobOffsetY)*100.0/mRatio);
		if (Math.abs(mOnActionDownX - x) + Math.abs(mOnActionDownY - y) < 10 && mIsMoveMode == false) {
			if (mTriggerOnLongClick == false) {
				// 0.8秒間onTouchでONのままonclickイベントは起こさない＝長押しでonclickしない
				if (System.currentTimeMillis() - mOnActionDownTime > ON_LONG_CLICK_DELAY) {
					mTriggerOnLongClick = true;
					if (mOnActionDownView.onLongClick(mOnActionDownView)) {
						//void
					}
				}
			}
		} else {
			// ちょっと動いたら(10dot以上)、moveモード開始
			//onclickさせない
			mOnActionDownTime = System.currentTimeMillis();
			mIsMoveMode = true;
			// Viewのアクションムーブイベント発生
			mOnActionDownView.onActionMove(mOnActionDownView, x, y,
					mOnActionDownX, mOnActionDownY, mOnActionDownViewX,
					mOnActionDownViewY, mOnActionDownHolderX, mOnActionDownHolderY);
			mOnActionDownView.onTouch(mOnActionDownView,MotionEvent.ACTION_MOVE,0,0,x,y);
		}
	}

	/**
	 * After a miss, mOnActionDownView stays null, so the gesture's move and up events reach no
	 * view.
	 */
	public void onActionDown(MotionEvent e) {
		//タッチした画面座標をcanvasのドット座標に変換する
		float x = (float) ((e.getX()-mOffsetX)*100.0/mRatio);
		float y = (float) ((e.getY()-mOffsetY-mAdMobOffsetY)*100.0/mRatio);
		// ============================================タッチ処理
		mOnActionDownView = getTargetView(x, y);
		if (mOnActionDownView == null) {
			// 只のUIViewなのでonTouchイベントフックとの連続処理させないためにnullで終わり
			return;
		}
		// アクションダウンフラグ、フラグONアクションムーブで発動しonTouchイベントを発射する
		mIsMoveMode = false;
		mTriggerOnLongClick = false;
		//============================================
		// 押す/ムーブ/離すを正確に処理するためタッチされた座標、ビュー座標、ホルダー座標を保存する
		mOnActionDownTime = System.currentTimeMillis();
		mOnActionDownViewX = mOnActionDownView.getX();
		mOnActionDownViewY = mOnActionDownView.getY();
		mOnActionDownX = x;
		mOnActionDownY = y;
		mOnActionDownHolderX = mOnActionDownView.getHolder().getX();
		mOnActionDownHolderY = mOnActionDownView.getHolder().getY();
		mOnActionDownView.onActionDown(true);
		mOnActionDownView.onTouch(mOnActionDownView,MotionEvent.ACTION_DOWN,0,0,x,y);

		// ビューを掴んだ場合掴んだ位置からビューの下辺の4/5辺りを掴む座標を計算しそこに持っていく
		mOnActionDownY = mOnActionDownViewY + mOnActionDownView.getHeight()*4/5;
		mOnActionDownView.onActionMove(mOnActionDownView, x, y,
				mOnActionDownX, mOnActionDownY, mOnActionDownViewX,
				mOnActionDownViewY, mOnActionDownHolderX, mOnActionDownHolderY);
		mOnActionDownView.onTouch(mOnActionDownView,MotionEvent.ACTION_MOVE,0,0,x,y);
	}

	/**
	 * With nothing pressed, it only clears the on-top view. Otherwise, unless a long click already
	 * fired, a release over the pressed view clicks. After more than 1200 ms it tries onLongClick
	 * first and clicks only when that returns false. ACTION_UP reaches the pressed view even when
	 * released elsewhere.
	 */
	public void onActionUp(MotionEvent e) {
		//タッチした画面座標をcanvasのドット座標に変換する
		float x = (float) ((e.getX()-mOffsetX)*100.0/mRatio);
		float y = (float) ((e.getY()-mOffsetY-mAdMobOffsetY)*100.0/mRatio);
		// The view under the release point decides whether this counts as a click.
		IView v = getTargetView(x, y);
		if (mOnActionDownView == null) {
			mOnTopView = null;
			return;
		}

		if (mTriggerOnLongClick == false) {
			// actionDown通知
			mOnActionDownView.onActionDown(false);
			// 今離したところのviewはさっき押したところのviewか
			if (v == mOnActionDownView) {
				//1200msより長く押していたら長押しとして判定
				if (System.currentTimeMillis() - mOnActionDownTime > 1200) {
					//長押しアクションか
					if (mOnActionDownView
							.onLongClick(mOnActionDownView)) {
						//void
					} else {
						// onlongclickフックが無かったらクリック
						mOnActionDownView.onClick(mOnActionDownView);
					}
				} else { // クリックする
					mOnActionDownView.onClick(mOnActionDownView);
				}
			}
		}
		// ============================================================== ここまで
		mOnActionDownView.onTouch(mOnActionDownView,MotionEvent.ACTION_UP,0,0,x,y);
		// Ending the gesture makes stray moves do nothing until the next down.
		mOnActionDownView = null;
		mOnTopView = null;
	}

	public boolean onTouch(View view, MotionEvent e) {
		requestFocus();
		// Masking sends pointer down and up of extra fingers to the default branch, so only the
		// primary pointer is handled; the event is always reported as consumed.
		switch(e.getAction()&MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_MOVE:
			onActionMove(e);
			break;
		case MotionEvent.ACTION_DOWN:
			onActionDown(e);
			break;
		case MotionEvent.ACTION_UP:
			onActionUp(e);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * A frame that took longer than UPDATE_DELAY, up to 120 ms, makes that time the new delay.
	 */
	private void calibrateUpdateSpeed(long tm) {
		long delay = System.currentTimeMillis() - tm;
		if(delay<UPDATE_DELAY){
			//void
		}else if(delay <= 120) UPDATE_DELAY = delay;
	}

	@Override
	public void updateView() {
		Canvas canvas = null;
		doAddView();
		doRemoveView();
		updateAnimation();
		updateAdMobOffsetY();
		if(mViewList!=null&&mSort!=null){
			synchronized (this) {
				Collections.sort(mViewList, mSort);
			}
		}
		try {
			// A null canvas, as before the surface is ready, skips the frame; the finally block
			// posts only a canvas that was actually locked.
			canvas = mSurfaceHolder.lockCanvas(null);
			if (canvas == null){
				return;
			}else{
				cleanCanvas(canvas);
				if(mViewList!=null){
					for(int i=0;i<mViewList.size();i++){
						IView v = mViewList.get(i);
						// updateView runs for every view, the on-top one included, even when it is
						// not drawn in this pass.
						v.updateView();
						if(!(mEnableOnTopView&&v==mOnTopView)){
							drawView(v, canvas, mOffsetX, mOffsetY+mAdMobOffsetY);
						}
					}
				}
				if(mEnableOnTopView&&mOnTopView!=null){
					drawView(mOnTopView, canvas, mOffsetX, mOffsetY+mAdMobOffsetY);
				}
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}finally{
			if(canvas!=null) mSurfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	private void cleanCanvas(Canvas canvas) {
		if (canvas != null){
			// Clearing to transparent first keeps areas without a background from showing the
			// previous frame.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// The window background fills the surface, the canvas background the canvas area,
			// beneath every view. A colour of 0 draws nothing.
			int top = mOffsetY+mAdMobOffsetY;
			if(mBgColor!=0) canvas.drawPaint(mPaintSave);
			if(mBgImage!=null&&!mBgImage.isRecycled()) canvas.drawBitmap(mBgImage, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
			if(mCanvasBgColor!=0) canvas.drawRect(mOffsetX, top, mOffsetX+mWidth, top+mHeight, mPaintBg);
			if(mCanvasBgImage!=null&&!mCanvasBgImage.isRecycled()) canvas.drawBitmap(mCanvasBgImage, null, new Rect(mOffsetX, top, mOffsetX+mWidth, top+mHeight), null);
		}
	}

	/**
	 * Alpha runs from 0 to 100; 50 becomes 127.
	 */
	private int convertAlpha(float alpha){
		return (int)(255.0f*alpha/100.0f);
	}

	/**
	 * Draws only when the view and its holder, if any, are both VISIBLE and the bitmap is live.
	 * Sizes and positions are scaled to pixels, gravity is applied inside the scaled canvas, then
	 * the holder offset and window offsets are added. The holder alpha multiplies the view's: 80
	 * and 50 draw at 40, paint alpha 102.
	 */
	private void drawView(IView v, Canvas canvas, int offsetX, int offsetY){
		double hx=0, hy=0;
		IHolder holder = v.getHolder();
		if((holder==null||holder.getVisibility()==IView.VISIBLE)&&v.getVisibility()==IView.VISIBLE){
			Bitmap bmp = v.getImage();
			if (bmp != null && bmp.isRecycled()==false) {
				float alpha = v.getAlpha();
				if (holder != null) {
					alpha *= holder.getAlpha() / 100f;
					hx = holder.getX()*mRatio/100;
					hy = holder.getY()*mRatio/100;
				}
				int x = (int) (v.getX()*mRatio/100);
				int y = (int) (v.getY()*mRatio/100);
				int w = (int) (v.getWidth()*mRatio/100);
				int h = (int) (v.getHeight()*mRatio/100);
	    		switch(v.getGravity()){
				case IGravity.CENTER:	//中央
					x = (mWidth - w)/2;
					y = (mHeight - h)/2;
					break;
				case IGravity.LEFT_TOP:	//左上
					x = 0;
					y = 0;
					break;
				case IGravity.RIGHT_TOP:	//右上
					x = mWidth - w;
					y = 0;
					break;
				case IGravity.LEFT_DOWN:	//左下
					x = 0;
					y = mHeight - h;
					break;
				case IGravity.RIGHT_DOWN:	//右下
					x = mWidth - w;
					y = mHeight - h;
					break;
				case IGravity.CENTER_DOWN:	//下・横中央
					x = (mWidth - w)/2;
					y = mHeight - h;
					break;
				case IGravity.CENTER_UP:	//上・横中央
					x = (mWidth - w)/2;
					y = 0;
					break;
				case IGravity.CENTER_LEFT:	//左・縦中央
					x = 0;
					y = (mHeight - h)/2;
					break;
				case IGravity.CENTER_RIGHT:	//右・縦中央
					x = mWidth - w;
					y = (mHeight - h)/2;
					break;
				case IGravity.CENTER_HORIZONTAL:	//横中央
					x = (mWidth - w)/2;
					break;
				case IGravity.CENTER_VERTICAL:	//縦中央
					y = (mHeight - h)/2;
					break;
				case IGravity.LEFT:	//左
					x = 0;
					break;
				case IGravity.RIGHT:	//右
					x = mWidth - w;
					break;
				case IGravity.TOP:	//上
					y = 0;
					break;
				case IGravity.DOWN:	//下
					y = mHeight - h;
					break;
				default:
					break;
	    		}
				// The compound assignment casts the double sum back to int, truncating toward
				// zero.
				x += hx;
				y += hy;
				mPaint.setAlpha(convertAlpha(alpha));
				if(bmp!=null&&!bmp.isRecycled()) canvas.drawBitmap(bmp, x+offsetX, y+offsetY, mPaint);
				// mPaint is shared by all views, so it is reset to opaque for the next one.
				mPaint.setAlpha(255);
			}
		}
	}

	/**
	 * Stops and clears the ad, lets every group and view release itself, then empties the lists
	 * and sets them and both managers to null.
	 */
	public void onDestroy() {
		if(mAdView!=null){
			mAdView.stopADS();
			mAdView.cleanADS();
			mAdView = null;
		}
		//各ビューグループと各ビューを破棄する
		for(int i=0;i<mViewGroupList.size();i++){
			IViewGroup vg = mViewGroupList.get(i);
			vg.onDestroy();
		}
		for(int i=0;i<mViewList.size();i++){
			IView v = mViewList.get(i);
			v.onDestroy();
		}
		mViewList.clear();
		mDisableTouchArea.clear();
		mAnimList.clear();
		mAddViewGroup.clear();
		mRemoveViewGroup.clear();
		mViewGroupList.clear();
		mSort = null;
		mViewList = null;
		mAnimList = null;
		mAddViewGroup = null;
		mRemoveViewGroup = null;
		mViewGroupList = null;
		mBaseViewGroup = null;
		mAnimationManager.onDestroy();
		mAnimationManager = null;
		mImageManager.onDestroy();
		mImageManager = null;
		System.gc();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		//void
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		debug("surfaceCreated");
		// Each new surface takes the holder and restarts the loop.
		mSurfaceHolder = getHolder(); // サーフェイス・ホルダー取得
		startThread();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		debug("surfaceDestroyed");
		// The loop ends at its next flag check, and surfaceCreated starts it again.
		stopThread();
	}

	/**
	 * Reference banner size; the ad height is scaled from it to the window width.
	 */
	private static final int ADVIEW_W = 320;
	private static final int ADVIEW_H = 54;
	private IAdView mAdView;
	private LinearLayout mRootLayout;
	private FrameLayout mRootView;
	/**
	 * Banner height in pixels, scaled to the window width in the constructor.
	 */
	private int mAdViewH = 0;
	/**
	 * Extra downward shift for drawing and touch mapping: half the banner height until the ad
	 * reports a height, then 0.
	 */
	private int mAdMobOffsetY = 0;
	/**
	 * Keeps the fade-out from being requested more than once.
	 */
	private boolean mAdMobIsFadeingOut = false;

	private IAdView createAdView(ViewGroup vg){
		return new AdMob(mActivity, vg, AdMob.SMALL_LAYOUT);
	}

	private Runnable mUpdate = new Runnable() {
		@Override
		public void run() {
			// The loop holds the class lock for its whole run, so loops of different instances
			// never overlap and a constructor on another thread waits for the loop to end.
			synchronized (MyWindowManager.class) {		// 同期指定
				System.gc();
				while (mRunThread) {
					long tm = System.currentTimeMillis();
					updateView();
					calibrateUpdateSpeed(tm);
					try {
						// Sleeps what is left of the frame period, counted from the frame start.
						// Example: with a 15 ms delay, a 9 ms frame sleeps 6; an interrupt ends
						// the loop.
						if(mRunThread) Thread.sleep(Math.max(0, (UPDATE_DELAY + tm) - System.currentTimeMillis()));
					} catch(InterruptedException e) {e.printStackTrace(); break;}
				}
				System.gc();
			}
		}
	};

	/**
	 * A positive reported height means an ad is shown, so the shift drops to 0 and, in windows
	 * under 600 pixels tall, the ad fades out once. With no height yet, drawing is shifted down by
	 * half the banner.
	 */
	public void updateAdMobOffsetY(){
		if(mAdView!=null){
			int h = mAdView.getAdMobViewHeight();
			if(h>0){	//この条件の中入ればadがある
				mAdMobOffsetY = 0;
				//画面の縦幅が小さい場合は広告をフェードアウトさせる
				if(mWinHeight<600){
					if(mAdView.getVisibility()==View.VISIBLE&&!mAdMobIsFadeingOut){
						mAdMobIsFadeingOut = true;
						mAdView.fadeOutADS();
					}
				}
			}else{
				mAdMobOffsetY = mAdViewH/2;
			}
		}
	}

	/**
	 * Wraps this surface in a FrameLayout that becomes the activity's content, sends that layout's
	 * touches to onTouch, and replaces any existing ad view with a new one started in the layout.
	 */
	private void initRootView(){
		mRootView = new FrameLayout(mActivity);
		mRootView.addView(this, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		mRootView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				MyWindowManager.this.onTouch(v,e);
				return true;
			}
		});

		if(mAdView!=null){
			mAdView.stopADS();
			mAdView.cleanADS();
		}

		mAdView = createAdView(mRootView);
		if(mAdView!=null) mAdView.startADS();

		mActivity.setContentView(mRootView);
	}

	@SuppressLint("NewApi")
	private void setTransBackground(){
		// Places the surface above the window with a translucent format, so the layout background
		// shows through transparent pixels.
		mRootView.setBackgroundResource(R.drawable.icon);
		setZOrderOnTop(true);
		getHolder ().setFormat(PixelFormat.TRANSLUCENT);
	}

	/**
	 * Native Android layouts go into the root FrameLayout over the surface.
	 */
	public void addView(ViewGroup layout){
		mRootView.addView(layout);
	}

	public void addView(View view){
		// The first call creates one full-size LinearLayout over the surface, and every later
		// native view goes into it in order.
		if(mRootLayout==null){
			mRootLayout = new LinearLayout(mActivity);
			mRootView.addView(mRootLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
		mRootLayout.addView(view);
	}

	/**
	 * Order matters: the lists must exist before the base group is queued, and the ratio must be
	 * set before drawing. Each manager is a shared instance, created here only when getInstance
	 * returns null.
	 */
	private void onCreate(Activity activity, int winW, int winH, int defaultW, int defaultH) {
		mActivity = activity;
		mWinWidth = winW;
		mWinHeight = winH;
		mDefaultWidth = defaultW;
		mDefaultHeight = defaultH;
		mImageManager = ImageManager.getInstance(); // 参照取得
		if(mImageManager==null) mImageManager = new ImageManager(mActivity, winW, winH, defaultW, defaultH);
		mAnimationManager = AnimationManager.getInstance();
		if(mAnimationManager==null) mAnimationManager = new AnimationManager(this);

		mAddViewGroup = new ArrayList<IViewGroup>();
		mRemoveViewGroup = new ArrayList<IViewGroup>();
		mViewGroupList = new ArrayList<IViewGroup>();
		mAnimList = new ArrayList<IAnimation>();
		mViewList = new ArrayList<IView>();
		mDisableTouchArea = new ArrayList<IView>();
		mSort = new Sort();
		mBaseViewGroup = new MyViewGroup();
		addView(mBaseViewGroup);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setDimension(mWinWidth, mWinHeight);
		getHolder().addCallback(this);

		initRootView();
		mAdMobIsFadeingOut = false;
	}
	public MyWindowManager(Activity activity, int winW, int winH, int w, int h) {
		super(activity);
		//使い方…
		//MyWindowManagerをインスタンス化しつつ、デフォルトの画面サイズを指定する
		//あとはaddViewで画面に登録してやります。
		//AdMobの高さ分を画面幅に合わせて計算し、その分だけ縦幅を減らす
		synchronized (MyWindowManager.class) {
			// The ad height is scaled from 320 by 54 to the window width and taken off the usable
			// height. Example: a 720 wide window gives ratio 2.25, an ad 121 pixels tall and an
			// offset of 60.
			double ratio = (double)winW/ADVIEW_W;
			mAdViewH = (int)(ADVIEW_H*ratio);
			mAdMobOffsetY = mAdViewH/2;
			onCreate(activity, winW, winH-mAdViewH, w, h);
		}
	}

	private void setOnBackKeyDown() {
		// Returning false leaves every key to normal handling; the listener only logs the delete
		// key when DEBUG is on.
		OnKeyListener listener = new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_DEL) debug("KEYCODE_DEL");
				return false;
			}
		};
		setOnKeyListener(listener);
	}

	/**
	 * Returns the scaled canvas height, not the window height kept in mWinHeight.
	 */
	public int getWinHeight(){
		return mHeight;
	}
	public int getOffsetX(){
		return mOffsetX;
	}
	public int getOffsetY(){
		return mOffsetY;
	}
	public static int getDefaultWidth(){
		return mDefaultWidth;
	}
	public static int getDefaultHeight(){
		return mDefaultHeight;
	}
	public static long getUpdateDelay(){
		return UPDATE_DELAY;
	}
	
	/**
	 * Draws the bitmap onto itself, shifted 100 pixels and turned 30 degrees about the y axis, and
	 * returns the same bitmap; Canvas needs it to be mutable.
	 */
	public Bitmap rotate(Bitmap bmp) {
		Camera camera = new Camera();
		camera.translate(0.0F, 0.0F, 50.0F);
		camera.rotateY(30.0F);
		Matrix matrix3D = new Matrix();
		camera.getMatrix(matrix3D);
		Canvas canvas = new Canvas(bmp);

		canvas.save();
		canvas.translate(100, 100);
		canvas.concat(matrix3D);
		canvas.drawBitmap(bmp, 0, 0, null);
		canvas.restore();
		return bmp;
	}
}
