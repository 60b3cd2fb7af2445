/*
 * Runs a match-three gem board of six columns by ten rows, where rows 0–4 stay hidden above the
 * five visible rows and only visible gems take touches. Dragging swaps the held gem's kind with
 * each neighbour it crosses. On release, hideSquare collects runs of three or more, fadeOutAnim
 * fades them, a drop method lets the gems above fall, and a refresh method shifts kinds down,
 * refills and calls hideSquare again until no run is left. Counters keep touch blocked until a
 * step's animations end. A TimerTask ticks the round once a second, and a board loaded through
 * setData turns the view into a one-move simulator.
 */
package net.privavel.ezpuzzlegame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.privavel.Application;
import net.privavel.Util;
import net.privavel.animationmanager.AnimationManager;
import net.privavel.imagemanager.ImageManager;
import net.privavel.mediamanager.MusicIntentService;
import net.privavel.mediamanager.SoundPlayer;
import net.privavel.windowmanager.MyAnimView;
import net.privavel.windowmanager.MyTextView;
import net.privavel.windowmanager.MyView;
import net.privavel.windowmanager.MyViewGroup;
import net.privavel.windowmanager.MyWindowManager;
import net.privavel.windowmanager.wminterface.IAnimation;
import net.privavel.windowmanager.wminterface.IAnimationListener;
import net.privavel.windowmanager.wminterface.IOnCallBackListener;
import net.privavel.windowmanager.wminterface.IOnClickListener;
import net.privavel.windowmanager.wminterface.IOnMoveListener;
import net.privavel.windowmanager.wminterface.IOnTouchListener;
import net.privavel.windowmanager.wminterface.IView;
import net.privavel.windowmanager.wminterface.IViewGroup;

public class GameViewGroup extends MyViewGroup {	
	private static final String TAG = "===GameViewGroup===";
	private static final boolean DEBUG = false;
	
	/**
	 * Milliseconds each matched gem takes to fade. MOVE_ANIM_TIME below is milliseconds per row in
	 * the per-gem move animations, so a fall of two rows takes 300.
	 */
	private final static int FADEOUT_ANIM_TIME = 150;	
	private final static int MOVE_ANIM_TIME_BASE = 0;
	private final static int MOVE_ANIM_TIME = 150;
	private final static int UP_VIEW = 2;
	private final static int RIGHT_VIEW = 0;
	private final static int LEFT_VIEW = 1;
	private final static int DOWN_VIEW = 3;
	private final static int FLOAT_VIEW_SHIFT_RATIO = 4;
	private final static int HIDE_SQUARE = 5;
	/**
	 * The board is XSIZE columns by YSIZE rows. Rows below 5 are a hidden staging area and rows 5
	 * to 9 are the playfield, which is why many loops start y at 5.
	 */
	private final static int XSIZE = 6;
	private final static int YSIZE = 10;	
	private final static String TIME = "Time : ";
	private final static String SCORE = "Score : ";
	private final static String COMBO = "Combo : ";
	private final static String HIGH_SCORE = "High Score : ";
	private final static String HIGH_COMBO = "High Combo : ";	
	private final static boolean OMLY_MOVE_ONE_STEP = false;
	/**
	 * Each row is one gem image set chosen by mGemKindId, and the column is the gem kind 0–5;
	 * MyViewEx.setKind reads mImages[mGemKindId][kind]. Random kinds are drawn below
	 * mImages.length, which works because there are as many sets as kinds in a set (six).
	 */
	private final static String[][] mImages = {
			{"z1.png","z2.png","z3.png","z4.png","z5.png","z6.png"},
			{"a1.png","a2.png","a3.png","a4.png","a5.png","a6.png"},
			{"b1.png","b2.png","b3.png","b4.png","b5.png","b6.png"},
			{"c1.png","c2.png","c3.png","c4.png","c5.png","c6.png"},
			{"d1.png","d2.png","d3.png","d4.png","d5.png","d6.png"},
			{"e1.png","e2.png","e3.png","e4.png","e5.png","e6.png"}
	};
	
	private static final float DROP_GRAVITY = 9.8f;
	
	private MyWindowManager mWM;
	private Activity mActivity;
	private IOnCallBackListener mListener;
	private AnimationManager mAnimationManager;
	private int mCount;
	private IView mImage;
	/**
	 * Gem currently under the finger. It is re-pointed to each neighbour swapped into, so the
	 * dragged kind travels with it, and it is null when no drag is active.
	 */
	private MyViewEx mOnTouchView;
	/**
	 * Chooses group gravity drops (dropSquareVG and refreshVG) over per-gem timed moves
	 * (dropSquare and refresh).
	 */
	private boolean mIsUseVG = true;
	private int mIndex = 0;
	/**
	 * Gems matched in the current hideSquare pass, each held once. fadeOutAnim fades them, adds
	 * their count to the score and then sets them GONE, which marks the gaps the drop passes look
	 * for.
	 */
	private List<MyViewEx> mHideSqures = new ArrayList<MyViewEx>();
	private MyTimerTask mTimerTask;
	/**
	 * Board string from setData. Null means normal timed play. Non-null means simulator mode,
	 * which changes the button set, the timer setting, path recording and whether emptied columns
	 * are refilled.
	 */
	private String mData = null;
	private boolean mIsFreeze = false;
	/**
	 * Replaced in the constructor by setSensitivity with the saved setting.
	 */
	private float mSensitivity = 0.475f;
	private String mScreenShotPath = Application.getScreenShotPath();
	/**
	 * Earliest time in milliseconds at which the swap click may sound again; each play pushes it
	 * 100 ms ahead.
	 */
	private long mPlaySoundTime = 0;
	/**
	 * Cells the dragged gem passed through in simulator mode, stored as {column, row - 5} so the
	 * first visible row is 0. The first entry is the starting cell.
	 */
	private List<int[]> mPath = new ArrayList<int[]>();
	private int mGemKindId = 0;
	private String[] mBgs = {"bg01.png", "bg02.png"};
	private int mHScoreNum = 0;
	private int mHComboNum = 0;
	private int mScoreNum = 0;
	private int mComboNum = 0;
	/**
	 * Combos since the current drag began; ACTION_DOWN resets it, while mComboNum totals the
	 * round. mComboCount1 to mComboCount6 hold per-kind run sizes for the same drag as text such
	 * as "3x  4x  ".
	 */
	private int mComboNumNow = 0;
	private String mComboCount1;
	private String mComboCount2;
	private String mComboCount3;
	private String mComboCount4;
	private String mComboCount5;
	private String mComboCount6;
	/**
	 * Countdown state read by MyTimerTask: 0 and above runs the countdown phase, -1 re-enables
	 * touch once and moves on to -2, and -2 is the idle value that resetTimer restores.
	 */
	private int mCountDownTime = -2;
	/**
	 * Seconds left in the round, loaded from the normal or simulator setting and decremented once
	 * per tick.
	 */
	private int mTimerTime;
	private boolean mIsDisabledTouch = false;
	/**
	 * Per-gem animations still running. fadeOutAnim, dropSquare and refresh continue only when
	 * their last end callback brings it to zero. hideSquare zeroes it and getLinkedSquares adds
	 * one per newly matched gem. Group drops use mCount instead.
	 */
	private int mDoAnimCount = 0;

    /**
     * Cell pitch in pixels. Gem views are mImgSmaller pixels smaller and inset by half of that, so
     * a 133-pixel cell holds a 123-pixel gem with a 5-pixel margin.
     */
    private int mImgWidth = 133;
    private int mImgHeight = 133;
    
	private int mImgSmaller = 10;
	/**
	 * Pixel y of row 0, so row 5, the top visible row, starts at 133*5 - 120 = 545. mBoundRight
	 * and mBboundDown keep the floating gem's left and top edges on screen.
	 */
	private int mBoundUp = -120;
	private int mBoundLeft = 0;	
	private int mBoundRight = MyWindowManager.getDefaultWidth() - mImgWidth + mBoundLeft;
	private int mBboundDown = MyWindowManager.getDefaultHeight() - mImgHeight;
	private boolean mIsRefreshVG = false;
	/**
	 * Five drop groups: index k holds gems that fall k+1 rows and is dropped (k+1)*mImgHeight
	 * pixels as one unit. Five is enough because one column has only five visible rows that can
	 * become gaps.
	 */
	private IViewGroup[] mViewGroup = {new MyViewGroup(), new MyViewGroup(),
									   new MyViewGroup(), new MyViewGroup(),
									   new MyViewGroup()};
	/**
	 * Cells keyed by the column digit followed by the row digit, e.g. (3,7) is "37". A coordinate
	 * off the board, such as (6,5) or (-1,5), forms a key that was never stored, so getSquare
	 * returns null and the neighbour scans stop there.
	 */
	private HashMap<String, MyViewEx> mSquareTable;
	/**
	 * See-through copy of the dragged gem that follows the finger. Its offset from mOnTouchView
	 * decides which neighbour to swap with.
	 */
	private MyViewEx mFloatView;
	/**
	 * Groups of matched gems from one hideSquare pass. Touching groups of one kind are merged, and
	 * each remaining group counts as one combo.
	 */
	private List<List<MyViewEx>> mLinkedSquares = new ArrayList<List<MyViewEx>>();

	private IView mStop;
	private IView mReset;
	private IView mSettings1;
	private IView mGo1;
	private IView mHelp;	
	private IView mUndo;
	private IView mFreeze;
	private IView mSettings2;
	private IView mGo2;
	
	private MyTextView mHScore;
	private MyTextView mHCombo;
	private MyTextView mTimer;
	private MyTextView mScore;
	private MyTextView mCombo;

	private MyTextView mCombo1;
	private MyTextView mCombo2;
	private MyTextView mCombo3;
	private MyTextView mCombo4;
	private MyTextView mCombo5;
	private MyTextView mCombo6;
	private MyView mComboImg1;
	private MyView mComboImg2;
	private MyView mComboImg3;
	private MyView mComboImg4;
	private MyView mComboImg5;
	private MyView mComboImg6;
	
	private MyTextView mCountDown;
	private MyViewEx mDisabledTouchLayer;
	/**
	 * Dispatches the buttons by identity. Reset rerolls the visible board and restarts scores and
	 * clock. Undo reloads the saved board string, clears the recorded path and restores the
	 * simulator clock. Help and Stop pause the clock and the music.
	 */
	private IOnClickListener mClickListener = new IOnClickListener() {
		@Override
		public boolean onClick(IView view) {
			if (view == mHelp) {
				onPauseTimer();
				Utils.getNews(mActivity);
			} else if (view == mStop) {
				onPauseTimer();
			} else if (view == mReset) {
				resetKind();
				resetTimer();
			} else if ((view == mSettings1) || (view == mSettings2)) {
				mListener.onCallBack(100);
			} else if (view == mUndo) {
				// Reloading the same string restores the position from before the move, because
				// moves change only kinds and setData rewrites every kind.
				setData(mData);
				mPath.clear();
				if (mData == null) {
					mTimerTime = (Integer) Utils.loadData(mActivity, Utils.KIND_TIMER_SETTING);
				} else {	
					mTimerTime = (Integer) Utils.loadData(mActivity, Utils.KIND_TIMER_SETTING_SIMULATOR); 
				}
				mTimer.setText(TIME + mTimerTime);
				mScore.setText(SCORE + 0);
				mCombo.setText(COMBO + 0 + " (" + 0 + ")");
				mCountDown.setVisibility(IView.GONE);
				// Re-enables the touches that ACTION_UP blocked after the previous simulator move.
				disableTouch(false);
			} else if (view == mFreeze) {
				Log.v(TAG, "mIsFreeze=" + mIsFreeze);
				freeze(!mIsFreeze);
			} else if ((view == mGo1) || (view == mGo2)) {
				startActivity();
			}
			return false;
		}
	};

	/*
	 * Constructor.
	 */
	public GameViewGroup(Activity activity, MyWindowManager wm) {
		// Builds every layer once: the touch-blocking layer, both button sets, the score texts and
		// legend, the backdrop, the sixty cells and the floating gem. It then applies the saved
		// gem set and deals a board. The loads are cast to Integer, so each saved setting must be
		// stored as one.
		mWM = wm;
		mActivity = activity;
		mAnimationManager = AnimationManager.getInstance();
		
		mSquareTable = new HashMap<String, MyViewEx>();		
		
		mComboNum = 0;		
		mComboNumNow = 0;
		mComboCount1 = "";
		mComboCount2 = "";
		mComboCount3 = "";
		mComboCount4 = "";
		mComboCount5 = "";
		mComboCount6 = "";
		mScoreNum = 0;

		mHScoreNum = (Integer) Utils.loadData(mActivity, Utils.KIND_HIGH_SCORE);
		mHComboNum = (Integer) Utils.loadData(mActivity, Utils.KIND_HIGH_COMBO);
		mTimerTime = (Integer) Utils.loadData(mActivity, Utils.KIND_TIMER_SETTING);
		// Sensitivity arrives as a whole-number setting, and setSensitivity turns it into the drag
		// threshold factor.
		mSensitivity = (Integer) Utils.loadData(mActivity, Utils.KIND_SENSITIVITY_SETTING);		
		setSensitivity(mSensitivity);		
		mScreenShotPath = (String) Utils.loadData(mActivity, Utils.KIND_SCREENSHOT_SETTING);
		setScreenShotPath(mScreenShotPath);

		/* Layer that blocks touches while disabled. */			
		mDisabledTouchLayer = new MyViewEx(780, 650);
		/* Mute all touch actions. */
	    mDisabledTouchLayer.setOnTouchListener(new IOnTouchListener() {
			@Override
			public boolean onTouch(IView view, int action, float x, float y,
					float rawX, float rawY) {
				return true;
			}
	    });
	    // Not drawn. disableTouch hands it to the window manager as a disabled-touch area instead.
	    mDisabledTouchLayer.setVisibility(IView.GONE);
	    addView(mDisabledTouchLayer, 0, 0, 100);
	    mDisabledTouchLayer.setXPosition(0);
	    mDisabledTouchLayer.setYPosition(5);
	    
		/* Making custom buttons. */
		mStop = new MyView(120, 120, ImageManager.RGB_565);
		mReset = new MyView(120, 120, ImageManager.RGB_565);
		mSettings1 = new MyView(120, 120, ImageManager.RGB_565);
		mGo1 = new MyView(120, 120, ImageManager.RGB_565);
		mHelp = new MyView(120, 120, ImageManager.RGB_565);

		mStop.setBackground("stop.png");
		mReset.setBackground("reset.png");
		mSettings1.setBackground("settings.png");
		mGo1.setBackground("go.png");
		mHelp.setBackground("help.png");

		mStop.setOnClickListener(mClickListener);
		mReset.setOnClickListener(mClickListener);
		mSettings1.setOnClickListener(mClickListener);
		mGo1.setOnClickListener(mClickListener);
		mHelp.setOnClickListener(mClickListener);

		addView(mStop,     10, 0, 101);
		addView(mReset,   175, 0, 101);
		addView(mSettings1, 340, 0, 101);
		addView(mGo1,    505, 0, 101);
		addView(mHelp,  670, 0, 101);
		
		// The simulator button set shares the top row with the normal set and starts GONE;
		// resetButtons shows one set and hides the other.
		mUndo = new MyView(120, 120, ImageManager.RGB_565);
		mUndo.setBackground("undo.png");
		mUndo.setOnClickListener(mClickListener);
		mUndo.setVisibility(IView.GONE);
		addView(mUndo, 10, 0, 101);
		
		mFreeze = new MyView(120, 120, ImageManager.RGB_565);
		mFreeze.setBackground("no_freeze.png");
		mFreeze.setOnClickListener(mClickListener);
		mFreeze.setVisibility(IView.GONE);
		addView(mFreeze, 230, 0, 101);
		
		mSettings2 = new MyView(120, 120, ImageManager.RGB_565);
		mSettings2.setBackground("settings.png");
		mSettings2.setOnClickListener(mClickListener);
		mSettings2.setVisibility(IView.GONE);
		addView(mSettings2, 450, 0, 101);

		mGo2 = new MyView(120, 120, ImageManager.RGB_565);
		mGo2.setBackground("go.png");
		mGo2.setOnClickListener(mClickListener);
		mGo2.setVisibility(IView.GONE);
		addView(mGo2, 670, 0, 101);

		/* Making text views on screen for displaying scores. */
		mHScore  = new MyTextView(400, 50, ImageManager.RGB_565);
		mHScore.setTextColor(Color.WHITE);
		mHScore.setText(HIGH_SCORE + mHScoreNum);
		mHScore.setTextSize(40);
		addView(mHScore, -15, 150, 9);

		mHCombo = new MyTextView(400, 50, ImageManager.RGB_565);
		mHCombo.setTextColor(Color.WHITE);
		mHCombo.setText(HIGH_COMBO + mHComboNum);
		mHCombo.setTextSize(40);
		addView(mHCombo, 380, 150, 9);	

		mTimer = new MyTextView(390, 80, ImageManager.RGB_565);
		mTimer.setTextColor(Color.WHITE);
		mTimer.setText(TIME + Utils.loadData(mActivity, Utils.KIND_TIMER_SETTING));
		mTimer.setTextSize(60);

		mScore = new MyTextView(390, 80, ImageManager.RGB_565);
		mScore.setTextColor(Color.WHITE);
		mScore.setText(SCORE + mScoreNum);
		mScore.setTextSize(60);

		mCombo = new MyTextView(800, 80, ImageManager.RGB_565);
		mCombo.setTextColor(Color.WHITE);
		mCombo.setText(COMBO + mComboNum + " (" + mComboNumNow + ")");
		mCombo.setTextSize(60);

		mCombo1 = new MyTextView(400, 50, ImageManager.RGB_565);
		mCombo1.setTextColor(Color.WHITE);
		mCombo1.setText(mComboCount1);
		mCombo1.setTextSize(40);

		mCombo2 = new MyTextView(400, 50, ImageManager.RGB_565);
		mCombo2.setTextColor(Color.WHITE);
		mCombo2.setText(mComboCount2);
		mCombo2.setTextSize(40);

		mCombo3 = new MyTextView(400, 50, ImageManager.RGB_565);
		mCombo3.setTextColor(Color.WHITE);
		mCombo3.setText(mComboCount3);
		mCombo3.setTextSize(40);

		mCombo4 = new MyTextView(400, 50, ImageManager.RGB_565);
		mCombo4.setTextColor(Color.WHITE);
		mCombo4.setText(mComboCount4);
		mCombo4.setTextSize(40);

		mCombo5 = new MyTextView(400, 50, ImageManager.RGB_565);
		mCombo5.setTextColor(Color.WHITE);
		mCombo5.setText(mComboCount5);
		mCombo5.setTextSize(40);

		mCombo6 = new MyTextView(400, 50, ImageManager.RGB_565);
		mCombo6.setTextColor(Color.WHITE);
		mCombo6.setText(mComboCount6);
		mCombo6.setTextSize(40);

		mComboImg1 = new MyView(40, 40, ImageManager.RGB_565);
		mComboImg1.setBackground("z1.png");
		mComboImg2 = new MyView(40, 40, ImageManager.RGB_565);
		mComboImg2.setBackground("z2.png");
		mComboImg3 = new MyView(40, 40, ImageManager.RGB_565);
		mComboImg3.setBackground("z3.png");
		mComboImg4 = new MyView(40, 40, ImageManager.RGB_565);
		mComboImg4.setBackground("z4.png");
		mComboImg5 = new MyView(40, 40, ImageManager.RGB_565);
		mComboImg5.setBackground("z5.png");
		mComboImg6 = new MyView(40, 40, ImageManager.RGB_565);
		mComboImg6.setBackground("z6.png");
				
		mCountDown = new MyTextView(800, 180, ImageManager.ARGB_4444);
		mCountDown.setTextColor(Color.WHITE);
		mCountDown.setTextSize(300);
		mCountDown.setShadow(10, 10);
		mCountDown.setVisibility(IView.GONE);

		addView(mTimer, 0, 203, 9);
		addView(mScore, 410, 203, 9);
		addView(mCombo, 0, 283, 9);

		addView(mCombo1, 0, 373, 9);
		addView(mCombo2, 0, 423, 9);
		addView(mCombo3, 0, 473, 9);
		addView(mCombo4, 410, 373, 9);
		addView(mCombo5, 410, 423, 9);
		addView(mCombo6, 410, 473, 9);

		addView(mComboImg1, 0, 373, 9);
		addView(mComboImg2, 0, 423, 9);
		addView(mComboImg3, 0, 473, 9);
		addView(mComboImg4, 410, 373, 9);
		addView(mComboImg5, 410, 423, 9);
		addView(mComboImg6, 410, 473, 9);
		
		addView(mCountDown, -20, 759, 90);

		/* Background Image. */
		MyViewEx v = new MyViewEx2(mImgWidth*6, mImgWidth*5);
		v.setBackground("bg.jpg");
		addView(v);
		v.setXPosition(0);
		v.setYPosition(5);	

		/* Create the gem table. */
		for (int i = 0; i < XSIZE; i++) {
			for(int j = 0; j < YSIZE; j++) {
				v = createSquare(i, j);
				if (j < 5) {
					v.setVisibility(IView.INVISIBLE);
				}
				mSquareTable.put(i+"" +j, v);
			}
		}
		// Built with row 5 so it receives the same listeners as a visible gem.
		mFloatView = getImage(5);
		mFloatView.setVisibility(IView.GONE);
		mFloatView.setAlpha(70);
		addView(mFloatView);
		
		// setGemKindId re-skins the cells already created, updates the legend icons and saves the
		// choice. resetKind then deals a starting board without ready-made runs.
		mGemKindId = (Integer) Utils.loadData(mActivity, Utils.KIND_GEM_KIND);
		setGemKindId(mGemKindId);			
		resetKind();	
		setComboGem();
	}
	
	/**
	 * Normal mode shows the five main buttons and blocks touch. Simulator mode shows Undo, Freeze,
	 * Settings and Go and opens the board for one move.
	 */
	private void resetButtons() {
		if (mData == null ) {
			mStop.setVisibility(IView.VISIBLE);
			mReset.setVisibility(IView.VISIBLE);
			mSettings1.setVisibility(IView.VISIBLE);
			mGo1.setVisibility(IView.VISIBLE);
			mUndo.setVisibility(IView.GONE);
			mFreeze.setVisibility(IView.GONE);
			mSettings2.setVisibility(IView.GONE);
			mGo2.setVisibility(IView.GONE);
			mHelp.setVisibility(IView.VISIBLE);
			disableTouch(true);
		} else {
			mStop.setVisibility(IView.GONE);
			mReset.setVisibility(IView.GONE);
			mSettings1.setVisibility(IView.GONE);
			mGo1.setVisibility(IView.GONE);
			mUndo.setVisibility(IView.VISIBLE);
			mFreeze.setVisibility(IView.VISIBLE);
			mSettings2.setVisibility(IView.VISIBLE);
			mGo2.setVisibility(IView.VISIBLE);
			mHelp.setVisibility(IView.GONE);
			disableTouch(false);
		}		
	}

	/**
	 * Set saved data of this application.
	 */
	public void setData(String data) {
		// Format: six column segments split by ';', each with five comma-separated kinds for rows
		// 5 to 9. For example, "0,1,2,3,4;..." gives column 0 kind 0 at row 5 up to kind 4 at row
		// 9. Fewer segments or values raise an index exception, and a non-number raises a
		// NumberFormatException, before the buttons or timer change.
		if (data != null) {
			mData = data;
			String[] s = data.split(";");
			String[] s2;
			for (int i=0; i < XSIZE; i++) {
				s2 = s[i].split(",");
				for (int j=5; j < YSIZE; j++) {
					MyViewEx v = getSquare(i, j);
					v.setKind(Integer.parseInt(s2[j-5]));
					v.setVisibility(IView.VISIBLE);					
				}
			}
			// The hidden rows get kind 99. That is past the image table, so setKind shows
			// nothing.png, and hideSquare never starts a match from it. Gems that fall from there
			// into view leave blank cells instead of new gems.
			for (int i=0; i < XSIZE; i++) {
				for (int j=0; j < 5; j++) {
					MyViewEx v = getSquare(i, j);
					v.setKind(99);
					v.setVisibility(IView.INVISIBLE);
				}
			}
			resetButtons();
			mTimerTime = (Integer) Utils.loadData(mActivity, Utils.KIND_TIMER_SETTING_SIMULATOR);
			mTimer.setText(TIME + mTimerTime);	
		}
	}
	
	/**
	 * Does nothing until the legend icons have been built in the constructor.
	 */
	public void setComboGem() {
		if (mComboImg1 != null) {
			mComboImg1.setBackground(mImages[mGemKindId][0]);
			mComboImg2.setBackground(mImages[mGemKindId][1]);
			mComboImg3.setBackground(mImages[mGemKindId][2]);
			mComboImg4.setBackground(mImages[mGemKindId][3]);
			mComboImg5.setBackground(mImages[mGemKindId][4]);
			mComboImg6.setBackground(mImages[mGemKindId][5]);
		}
	}
		
	/**
	 * To change color kind of the gems.
	 */
	public void setGemKindId(int gemKindId) {	
		// Calling setKind with each cell's own kind reloads its background from the new image set.
		// The choice is then saved so the next constructor restores it.
		mGemKindId = gemKindId;
		setComboGem();
		for (int i = 0; i < XSIZE; i++) {
			for(int j = 0; j < YSIZE; j++) {
				MyViewEx v = mSquareTable.get(i+""+j);
				v.setKind(v.getKind());
			}
		}
		Utils.saveData(mActivity, Utils.KIND_GEM_KIND, mGemKindId);
	}

	/**
	 * Get MyViewEx using x y.
	 * @param x
	 * @param y
	 * @return square
	 */
	private MyViewEx getSquare(int x, int y) {
		return mSquareTable.get(x+""+y);
	}
	
	/**
	 * To disable or enable touch event.
	 * @param enable
	 */
	private void disableTouch(boolean enable) {
		mIsDisabledTouch = enable;
		if (enable) {
			mWM.addDisableTouchArea(mDisabledTouchLayer);
		} else {
			mWM.removeDisableTouchArea(mDisabledTouchLayer);
		}
	}
	
	/**
	 * Check whether Touch Event is disabled or not.
	 * @return boolean
	 */
	private boolean isDisabledTouch() {
		return mIsDisabledTouch;
	}
	
	/**
	 * Using for using MyViewGroup.
	 */
	private void resetHolder() {
	    for (int i = 0; i < mViewList.size(); i++) {
	    	IView v = mViewList.get(i);
	    	v.setHolder(this);
	    }
	}

	/**
	 * Refresh the Gems on the view produced by MyViewGroup.
	 */
	private void refreshVG() {
		// Settles the board after a group drop, moving kinds rather than views. Kinds are
		// snapshotted first so that copying a kind down by its moveCount reads the value from
		// before any copy. For example, a row-5 gem falling two rows writes its kind to row 7
		// while row 7's old kind is still in the table. Each view is also snapped back onto its
		// own cell.
		int[][] table = new int[XSIZE][YSIZE];
		int[] yCountTable = new int[XSIZE];
		for (int x=0; x < XSIZE; x++) {
			for (int y=0; y < YSIZE; y++) {
				MyViewEx v = getSquare(x, y); 
				table[x][y] = v.getKind();
			}
		}
		for (int x=0; x < XSIZE; x++) {			
			for (int y=0; y < YSIZE; y++) {				
				MyViewEx v = getSquare(x, y);
				v.setXPosition(x);
				v.setYPosition(y);
				if (yCountTable[x] < v.getMoveCount()) {
					yCountTable[x] = v.getMoveCount();
				}
				MyViewEx v2 = getSquare(x, y + v.getMoveCount());
				if ((v2 != null) && (v != v2)) {				
					v2.setKind(table[x][y]);
				}
			}
		}
		// Rows 0 up to the column's largest fall get fresh random kinds. In simulator mode the
		// loop starts at row 5, and since a fall is at most five rows it adds nothing, so the
		// blank kind 99 that slid down stays.
		mCount = 0;
		int ySize = 0; 
		if (mData != null) {
			ySize = 5;
		}
		for (int x=0; x < XSIZE; x++) {			
			for (int y=ySize; y < yCountTable[x]; y++) {				
				MyViewEx v = getSquare(x, y);
				v.setKind((int)(Math.random() * mImages.length));
				v.setVisibility(IView.VISIBLE);
				// Refill gems are grouped by their fall and dropped in from the hidden rows.
				mViewGroup[v.getMoveCount() -1 ].addView(v);
				mCount++;
			}
		}
		// mCount now counts the non-empty groups. The last group to finish empties and zeroes the
		// groups and re-enables touch only in normal play with time left. It then runs refreshVG
		// again, which finds every moveCount already zero and so only tidies the board before
		// hideSquare looks for cascades.
		if (mCount > 0) {
			mCount = 0;
			disableTouch(true);
			for (int i = 0; i < mViewGroup.length; i++) {
				if (mViewGroup[i].size() > 0) {			
					mCount++;
					mAnimationManager.drop(mViewGroup[i], DROP_GRAVITY, new IAnimationListener() {								
						@Override
						public void onAnimationStart(IAnimation animation) {}
						
						@Override
						public void onAnimationEnd(IAnimation animation) {							
							mCount--;				
							if (mCount <= 0) {
								for (int i=0; i<mViewGroup.length; i++) {
									mViewGroup[i].clear();
									mViewGroup[i].setX(0);
									mViewGroup[i].setY(0);
								}						
								if (mData == null && mTimerTime > 0) {
									disableTouch(false);
								}
								resetHolder();
								refreshVG();
								mIsRefreshVG = true;
								hideSquare();
								return;
							}
						}
						
						@Override
						public void onAnimationRepeat(IAnimation animation) {}
					}, MOVE_ANIM_TIME_BASE, (i+1) * mImgHeight);
				}
			}
		}	
		// Runs right away, while any drop started above is still playing. It zeroes every
		// moveCount, resets visibility by row and updates the score texts.
		showAllSquare();
	}


	/**
	 * Refresh the gems on the view.
	 */
	private void refresh() {
		// Per-gem counterpart of refreshVG. It does the same snapshot and copy-down, then moves
		// each refill gem to its cell over moveCount * 150 ms. Touch stays blocked until the last
		// move ends, which re-runs refresh and then hideSquare.
		int[][] table = new int[XSIZE][YSIZE];
		int[] yCountTable = new int[XSIZE];
		//Store table.
		for (int x=0; x < XSIZE; x++) {
			for (int y=0; y < YSIZE; y++) {
				MyViewEx v = getSquare(x, y); 				
				table[x][y] = v.getKind();
			}
		}
		for (int x=0; x < XSIZE; x++) {			
			for (int y=0; y < YSIZE; y++) {				
				MyViewEx v = getSquare(x, y);
				v.setXPosition(x);
				v.setYPosition(y);
				if (yCountTable[x] < v.getMoveCount()) {
					yCountTable[x] = v.getMoveCount();
				}
				/* Rewrite kind on the table. */
				MyViewEx v2 = getSquare(x, y + v.getMoveCount()); 
				if ((v2 != null) && (v != v2)) {				
					v2.setKind(table[x][y]);
				}
			}
		}
		mDoAnimCount = 0;
		int ySize = 0;
		if (mData != null) {
			ySize = 5;
		}
		for (int x=0; x < XSIZE; x++) {			
			for (int y=ySize; y < yCountTable[x]; y++) {
				MyViewEx v = getSquare(x, y);
				v.setKind((int)(Math.random() * mImages.length));
				v.setVisibility(IView.VISIBLE);
				mDoAnimCount++;
				disableTouch(true);
				IAnimationListener listener = new IAnimationListener() {								
					@Override
					public void onAnimationStart(IAnimation animation) {}
					
					@Override
					public void onAnimationEnd(IAnimation animation) {							
						mDoAnimCount--;
						if (mDoAnimCount <= 0) {
							disableTouch(false);
							refresh();
							hideSquare();											
						}
					}
					
					@Override
					public void onAnimationRepeat(IAnimation animation) {}
				};
				mAnimationManager.move(v, v.getMoveCount() * MOVE_ANIM_TIME + MOVE_ANIM_TIME_BASE,
									   listener, v.getXPosition(x), v.getYPosition(y));									
			}
		}
		showAllSquare();
	}	

	/**
	 * Exchange two gems by each kind of them.
	 *
	 * @param v1 Can't be null.
	 * @param v2 Can't be null.
	 * */
	private void exchangePosition(MyViewEx v1, MyViewEx v2) {
		// Swaps kinds only; both views keep their cells. In simulator mode the first swap records
		// the start cell, and every swap records v1, the cell entered. For example, dragging from
		// (2,5) right twice records {2,0}, {3,0}, {4,0}.
		int kind = v1.getKind();
		v1.setKind(v2.getKind());			
		v2.setKind(kind);	
		if (mData != null) {
			if (mPath.size() < 1) {
				mPath.add(new int[]{mOnTouchView.getXPosition(), mOnTouchView.getYPosition() - 5});
			}
			mPath.add(new int[]{v1.getXPosition(), v1.getYPosition() - 5});
		}
	}
	
	/**
	 * Move the gems above the hidden ones down, animating each gem separately.
	 */
	private void dropSquare() {
		// For each non-gone gem, counts how many gone cells lie below it by walking upward from
		// every gap and bumping each gem it passes. For example, gaps at rows 8 and 9 give every
		// gem above a moveCount of 2. Gems then move straight to their landing cell over 150 ms
		// per row, and when the last move ends, refresh copies kinds to match.
		List<MyViewEx> list = new ArrayList<MyViewEx>();
		List<MyViewEx> list2 = new ArrayList<MyViewEx>();		
		mDoAnimCount = 0;		
		for (int x = 0; x < XSIZE; x++) {
			for (int y = 0; y < YSIZE; y++) {
				MyViewEx v = getSquare(x, y);
				if ((v != null) && (v.getVisibility() == IView.GONE)) {
					list.add(v);	
				}
			}
		}	
		for (int i = 0; i < list.size(); i++) {
			MyViewEx v = list.get(i);
			int x = v.getXPosition();
			int y = v.getYPosition() - 1;
			while (y >= 0) {
				v = getSquare(x, y);
				y--;
				if ((v != null) && (v.getVisibility() != IView.GONE)) {															
					v.addMoveCount();	
					if (!list2.contains(v)) {
						list2.add(v);
					}
				}
			}	
		}
		mCount = 0;
		for (int i = list2.size() - 1; i >= 0; i--) {
			MyViewEx v = list2.get(i);
			IAnimationListener listener = new IAnimationListener() {								
				@Override
				public void onAnimationStart(IAnimation animation) {}
				
				@Override
				public void onAnimationEnd(IAnimation animation) {
					mDoAnimCount--;
					if (mDoAnimCount <= 0) {
						disableTouch(false);							
						if (mIsUseVG) {
							refreshVG();
						} else {
							refresh();
						}
					}
				}
				
				@Override
				public void onAnimationRepeat(IAnimation animation) {}
			};
			mDoAnimCount++;			
			// A gem from the hidden rows is shown only if it lands in a visible row. For example,
			// row 3 falling 2 lands on row 5, since 3 >= 5 - 2.
			if ((v.getYPosition() >= 5 - v.getMoveCount())) {
				v.setVisibility(IView.VISIBLE);
			}
			disableTouch(true);
			mAnimationManager.move(v,
					               MOVE_ANIM_TIME * v.getMoveCount() + MOVE_ANIM_TIME_BASE, listener,
					               v.getXPosition(v.getXPosition()), v.getYPosition(v.getYPosition() + v.getMoveCount()));
		}
		list.clear();
		list2.clear();
	}
	
	/**
	 * Drop the gems above the deleted ones, using the Gem Drop Animation.
	 */
	private void dropSquareVG() {
		// Counts gaps the same way as dropSquare, but only collects gaps in rows 5–9. Gems are
		// then bucketed by fall distance into mViewGroup, and each bucket falls as one unit under
		// gravity, so gems with equal falls move together.
		List<MyViewEx> list = new ArrayList<MyViewEx>();
		List<MyViewEx> list2 = new ArrayList<MyViewEx>();
		mDoAnimCount = 0;
		for (int x = 0; x < XSIZE; x++) {
			for (int y = 5; y < YSIZE; y++) {
				MyViewEx v = getSquare(x, y);
				if ((v != null) && (v.getVisibility() == IView.GONE)) {
					list.add(v);				
				}
			}
		}
		int ySize = 0;
		for (int i=0; i < list.size(); i++) {
			MyViewEx v = list.get(i);
			int x = v.getXPosition();
			int y = v.getYPosition() - 1;
			while (y >= ySize) {
				v = getSquare(x, y);
				y--;
				if ((v != null) && (v.getVisibility() != IView.GONE)) {					
					v.addMoveCount();
					if (!list2.contains(v)) {
						list2.add(v);
					}
				}
			}
		}
		mCount = 0;
		for (int i = list2.size() - 1; i >= 0; i--) {
			MyViewEx v = list2.get(i);
			mDoAnimCount++;
			if (v.getYPosition() >= 5 - v.getMoveCount()) {
				v.setVisibility(IView.VISIBLE);
			}
			mViewGroup[v.getMoveCount() - 1].addView(v);	
			mCount++;
		}	
		// mCount counts the started groups. The last end callback empties the groups, returns them
		// to the origin, unblocks touch and lets refreshVG copy kinds down and refill.
		if (mCount > 0) {
			mCount = 0;
			disableTouch(true);
			for (int i = 0; i < mViewGroup.length; i++) {
				if (mViewGroup[i].size() > 0) {
					mCount++;
					mAnimationManager.drop(mViewGroup[i], DROP_GRAVITY, new IAnimationListener() {								
						@Override
						public void onAnimationStart(IAnimation animation) {}
						
						@Override
						public void onAnimationEnd(IAnimation animation) {							
							mCount--;				
							if (mCount <= 0) {
								for (int i=0; i < mViewGroup.length; i++) {
									mViewGroup[i].clear();
									mViewGroup[i].setX(0);
									mViewGroup[i].setY(0);
								}
								disableTouch(false);
								resetHolder();
								refreshVG();
							}
						}
						
						@Override
						public void onAnimationRepeat(IAnimation animation) {}
					}, MOVE_ANIM_TIME_BASE, (i+1) * mImgHeight);
				}
			}
		}	
		list.clear();
		list2.clear();
	}

	/**
	 * Update scores after deleting gems.
	 */
	private void updateScore() {
		// Pushes the running totals to the text views. A new high score or high combo is saved at
		// once through Utils.saveData, so it is kept even if the round never finishes.
		mScore.setText(SCORE + mScoreNum);
		mCombo.setText(COMBO + mComboNum + " (" + mComboNumNow + ")");
		mCombo1.setText(mComboCount1);
		mCombo2.setText(mComboCount2);
		mCombo3.setText(mComboCount3);
		mCombo4.setText(mComboCount4);
		mCombo5.setText(mComboCount5);
		mCombo6.setText(mComboCount6);
		if (mScoreNum > mHScoreNum) {
			mHScoreNum = mScoreNum;
			mHScore.setText(HIGH_SCORE + mHScoreNum);
			Utils.saveData(mActivity, Utils.KIND_HIGH_SCORE, mHScoreNum);
		}
		if (mComboNum > mHComboNum) {
			mHComboNum = mComboNum;
			mHCombo.setText(HIGH_COMBO + mHComboNum);
			Utils.saveData(mActivity, Utils.KIND_HIGH_COMBO, mHComboNum);
		}
	}

	/**
	 * A function for a Gem Vanishing Effect.
	 */
	private void fadeOutAnim() {
		// Scores one point per matched gem, then fades each one over 150 ms. getLinkedSquares
		// raised mDoAnimCount once per gem, so the end callback that brings it to zero sets all
		// matched gems GONE and starts the drop. With no matches no animation starts, and the
		// chain of cascades ends here.
		boolean isShowFadeOutAnim = true;
		mScoreNum += mHideSqures.size();
		if (isShowFadeOutAnim) {
			if (mHideSqures.size() > 0) {
				SoundPlayer.getInstance(mActivity).playSound(R.raw.buble03);
			}
			for (int i = 0; i < mHideSqures.size(); i++) {
				MyViewEx square = mHideSqures.get(i);
				IAnimationListener listener = new IAnimationListener() {						
							@Override
							public void onAnimationStart(IAnimation animation) {}
							
							@Override
							public void onAnimationRepeat(IAnimation animation) {}
							
							@Override
							public void onAnimationEnd(IAnimation animation) {
								mDoAnimCount--;
								if (mDoAnimCount <= 0) {
									disableTouch(false);
									for (int i = 0; i < mHideSqures.size(); i++) {
										MyViewEx vx = mHideSqures.get(i);
										vx.setVisibility(IView.GONE);
									}
									mHideSqures.clear();
									if (mIsUseVG) {
										dropSquareVG();
									} else {
										dropSquare();
									}
								}
							}
						};
				disableTouch(true);
				mAnimationManager.fadeOutAnimation(square, FADEOUT_ANIM_TIME, listener);
			}
		} else {
			for (int i = 0; i < mHideSqures.size(); i++) {
				MyViewEx vx = mHideSqures.get(i);
				disableTouch(true);
				vx.setVisibility(IView.GONE);
			}
			disableTouch(false);
			mHideSqures.clear();
			if (mIsUseVG) {
				dropSquareVG();
			} else {
				dropSquare();
			}
		}
	}

	/**
	 * Show all squares and set moveCount 0.
	 */
	private void showAllSquare() {
		for (int i = 0; i < XSIZE; i++) {
			for(int j = 0; j < YSIZE; j++) {
				MyViewEx v = getSquare(i,	j);
				v.setMoveCount(0);
				if (v != null) {
					if (j < 5) {
						v.setVisibility(IView.INVISIBLE);
					} else {
						v.setVisibility(IView.VISIBLE);
					}
				}
			}
		}
		updateScore();
	}

	/**
	 * Get gems which have the same kind.
	 * @param v0
	 * @param list
	 */
	private void getLinkedSquares(MyViewEx v0, List<MyViewEx> list) {
		// Accepts the same-kind run found to the right of or below v0 only when it holds at least
		// two gems, so with v0 it is three or more. The run plus v0 becomes a new group. Each gem
		// joins mHideSqures once, and each addition is counted in mDoAnimCount. The caller's list
		// is emptied here.
		if (list.size() > 1) {
			List<MyViewEx> newlist = new ArrayList<MyViewEx>();
			newlist.addAll(list);
			while(list.size() > 0) {
				MyViewEx v = list.get(0);
				list.remove(0);
				if (!mHideSqures.contains(v)) {
					mDoAnimCount++;
					mHideSqures.add(v);
				}
			}	
			if (!mHideSqures.contains(v0)) {
				mDoAnimCount++;
				mHideSqures.add(v0);
				if (!newlist.contains(v0)) {
					newlist.add(v0);
				}			
			}			
			mLinkedSquares.add(newlist);
		}
	}

	/**
	 * Hide Squares or choose squares to link.
	 */
	private void hideSquare() {
		// Scans each visible cell for runs going right and down. A run of four is found from its
		// first cell as four gems and again from its second as three, and the merge step below
		// joins these overlapping groups.
		List<MyViewEx> list = new ArrayList<MyViewEx>();
		MyViewEx v;
		MyViewEx v0;
		
		mHideSqures.clear();
		mLinkedSquares.clear();
		mDoAnimCount = 0;
		for (int x = 0; x < XSIZE; x++) {
			for (int y = 5; y < YSIZE; y++) {
				v0 = getSquare(x, y);
				if (v0 != null) {
					/* If the square is not hiding square. */
					if (v0.getKind() != 99) {
						/* Right side */
						for (int i = 1; (v = getSquare(x + i, y)) != null; i++) {
							if (v.getKind() == v0.getKind()) {
								list.add(v);
							} else {
								break;
							}						
						}
						getLinkedSquares(v0, list);
						list.clear();
						/* Down side */
						for (int i = 1; (v = getSquare(x, y + i)) != null; i++) {
							if (v.getKind() == v0.getKind()) {
								list.add(v);
							} else {
								break;
							}
						}
						getLinkedSquares(v0, list);
						list.clear();
					} else {
						/* If square is a hiding square. */
						v0.setVisibility(IView.INVISIBLE);
					}				
				}
			}			
		}
		// Merges groups that share a gem, or where one group holds a same-kind orthogonal
		// neighbour of a gem in another. For example, a row of three and a column of three meeting
		// at a corner become one group, so they score one combo.
		for (int i = 0; i < mLinkedSquares.size(); i++) {
			List<MyViewEx> list1 = mLinkedSquares.get(i);
			for (int j=0; j < list1.size(); j++) {
				v0 = list1.get(j);
				MyViewEx sq1 = getSquare(v0.getXPosition() + 1, v0.getYPosition());
				MyViewEx sq2 = getSquare(v0.getXPosition() - 1, v0.getYPosition());
				MyViewEx sq3 = getSquare(v0.getXPosition(), v0.getYPosition() + 1);
				MyViewEx sq4 = getSquare(v0.getXPosition(), v0.getYPosition() - 1);
				for (int k=-1; k < mLinkedSquares.size() - 1; k++) {
					List<MyViewEx> list2 = mLinkedSquares.get(k+1);
					if (list1 != list2) {
						if (list2.contains(v0)) {
							list1.addAll(list2);
							mLinkedSquares.remove(list2);
						} else if ((sq1 != null) && (sq1.getKind() == v0.getKind()) &&
									list2.contains(sq1)) {
							list1.addAll(list2);		
							mLinkedSquares.remove(list2);
						} else if ((sq2 != null) && (sq2.getKind() == v0.getKind()) &&
								list2.contains(sq2)) {
							list1.addAll(list2);		
							mLinkedSquares.remove(list2);
						} else if ((sq3 != null) && (sq3.getKind() == v0.getKind()) &&
								list2.contains(sq3)) {
							list1.addAll(list2);		
							mLinkedSquares.remove(list2);
						} else if ((sq4 != null) && (sq4.getKind() == v0.getKind()) &&
								list2.contains(sq4)) {
							list1.addAll(list2);		
							mLinkedSquares.remove(list2);
						}
					}
				}
			}					
		}
		/* Combo */
		mComboNum += mLinkedSquares.size();
		// The drag's combo count grows by the same number of merged groups as the round total.
		mComboNumNow += mLinkedSquares.size();
		mIsRefreshVG = false;
		
		// Merging can leave a gem in a group twice, so duplicates are removed before the group's
		// size is written into the legend text for its kind. For example, a run of four of kind 2
		// appends "4x  " to mComboCount3.
		for (int a = 0; a < mLinkedSquares.size(); a++) {
			List<MyViewEx> list1 = mLinkedSquares.get(a);
			/* Checks whether there's some duplicated gems. */
			for (int i = 0; i < list1.size(); i++) {
				for (int j = 0; j < list1.size(); j++) {
					if ( (j != i) && (i < list1.size() )) {
						if (list1.get(i).equals(list1.get(j))) {
							list1.remove(j);
						}
					}
				}
			}
			switch (list1.get(0).getKind()) {
			    case 0:
				    mComboCount1 += list1.size() + "x  ";
					break;
				case 1:
					mComboCount2 += list1.size() + "x  ";
					break;
			    case 2:
				    mComboCount3 += list1.size() + "x  ";
					break;
				case 3:
					mComboCount4 += list1.size() + "x  ";
					break;
			    case 4:
				    mComboCount5 += list1.size() + "x  ";
					break;
				case 5:
					mComboCount6 += list1.size() + "x  ";
					break;					
			}		
		}
		fadeOutAnim();
	}
	
	/**
	 * Get path of the moved squares.
	 * @return path as "x,y;" pairs
	 */
	private String getPath() {
		// For example, recorded cells {2,0} and {3,0} produce "2,0;3,0;". It returns an empty
		// string when nothing was recorded.
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < mPath.size(); i++) {
			s.append(Integer.toString(mPath.get(i)[0]));
			s.append(",");
			s.append(Integer.toString(mPath.get(i)[1]));
			s.append(";");
		}
		return s.toString();
	}
	
	/**
	 * Start Timer for Game view.
	 */
	private void startMoving() {
		// Called on each successful swap, but acts only when time is left and no task is running.
		// The first swap of a round therefore reloads the time, zeroes the scores through
		// resetTimer and starts the clock. After TIME'S UP mTimerTime is -1, so swaps do not
		// restart it until reset, undo or setTimer reload the value.
		if (mTimerTime > 0) {
			if (mTimerTask == null) {
				if (mData == null) {
					mTimerTime = (Integer) Utils.loadData(mActivity, Utils.KIND_TIMER_SETTING);
				} else {
					mTimerTime = (Integer) Utils.loadData(mActivity, Utils.KIND_TIMER_SETTING_SIMULATOR);
				}
				mTimer.setText("" + mTimerTime);
				resetTimer();
				startTimer();
			}
		}
	}

	/**
	 * Get MyViewEx image for building gems on view.
	 * @return MyViewEx
	 */
	private MyViewEx getImage(int y) {
		// Gems for rows 5 and below get a drag listener, a touch listener and a click listener
		// that returns false. Rows 0–4 get none of them.
		MyViewEx v = new MyViewEx(mImgWidth - mImgSmaller, mImgHeight - mImgSmaller);
		if (y >= 5) {
			v.setOnMoveListener(new IOnMoveListener() {									
				@Override
				public boolean onActionMove(IView view, float x, float y, float actionDownX,
						float actionDownY, float vX, float vY,
						float holderX, float holderY) {
					// The timer thread ends a drag at TIME'S UP: moves, touches and that end all
					// hold the game's lock.
					synchronized (GameViewGroup.this) {
						if ((!isDisabledTouch()) && (mOnTouchView != null)) {
						
							int w = mOnTouchView.getWidth();
							int h = mOnTouchView.getHeight();
							int w2 = mOnTouchView.getWidth() + (mImgSmaller * 2);
							int h2 = mOnTouchView.getHeight() + (mImgSmaller * 2);
							x += (vX - actionDownX);
							y += (vY - actionDownY);
						
							// Clamps the floating gem's left edge between mBoundLeft and
							// mBoundRight, and its top between row 5's edge, -120 + 5 * 133 = 545,
							// and mBboundDown.
							if (x > mBoundRight) {
								x = mBoundRight;
							} else if (x < mBoundLeft) {
								x = mBoundLeft;
							}
							if (y < ((mBoundUp + (mImgWidth * 5 )))) {
								/* Use this position. */
								y = ((mBoundUp + (mImgWidth * 5 )));
							} else if (y > mBboundDown) {
								y = mBboundDown;
							}					
							mFloatView.setX(x);						
							mFloatView.setY(y);
						
							MyViewEx v;
							// Diagonals are tested first, against a threshold scaled by
							// mSensitivity, and straight moves after, at half the padded size.
							// With setting 50 the factor is 0.475, so for a gem 123 wide w2 is
							// 143. A diagonal swap then needs about 68 pixels of travel on both
							// axes, and a straight one 71 on one axis.
							boolean use8Direct = true;
							v = null;
							if (use8Direct) {
								/* Check right and down. */
								if ((mFloatView.getX() > mOnTouchView.getX() + w2 * mSensitivity) &&
									(mFloatView.getY() > mOnTouchView.getY() + h2 * mSensitivity)) {
									v = getSquare(mOnTouchView.getXPosition() + 1, mOnTouchView.getYPosition() + 1);
								} 
								/* Check right and up. */
								else if ((mFloatView.getX() > mOnTouchView.getX() + w2 * mSensitivity) &&
										   (mFloatView.getY() < mOnTouchView.getY() - h2 * mSensitivity)) {
									v = getSquare(mOnTouchView.getXPosition() + 1, mOnTouchView.getYPosition() - 1);
								}				
								/* Check left and down. */
								else if ((mFloatView.getX() < mOnTouchView.getX() - w2 * mSensitivity) &&
										   (mFloatView.getY() > mOnTouchView.getY() + h2 * mSensitivity)) {
									v = getSquare(mOnTouchView.getXPosition() - 1, mOnTouchView.getYPosition() + 1);		
								} 
								/* Check left and up. */
								else if ((mFloatView.getX() < mOnTouchView.getX() - w2 * mSensitivity) &&
										   (mFloatView.getY() < mOnTouchView.getY() - h2 * mSensitivity)) {
									v = getSquare(mOnTouchView.getXPosition() - 1, mOnTouchView.getYPosition() - 1);
								} 
								
								else if (mFloatView.getX() > mOnTouchView.getX() + w2/2 ) {
									v = getSquare(mOnTouchView.getXPosition() + 1, mOnTouchView.getYPosition());
								} else if (mFloatView.getX() < mOnTouchView.getX() - w2/2 ) {
									v = getSquare(mOnTouchView.getXPosition() - 1, mOnTouchView.getYPosition());
								} else if (mFloatView.getY() > mOnTouchView.getY() + h2/2) {
									v = getSquare(mOnTouchView.getXPosition(), mOnTouchView.getYPosition() + 1);
								} else if (mFloatView.getY() < mOnTouchView.getY() - h2/2 ) {
									v = getSquare(mOnTouchView.getXPosition(), mOnTouchView.getYPosition() - 1);
								}									
							} else {
								if (mFloatView.getX() > mOnTouchView.getX() + w/2) {	
									v = getSquare(mOnTouchView.getXPosition() + 1, mOnTouchView.getYPosition());
								} else if (mFloatView.getX() < mOnTouchView.getX() - w/2) {
									v = getSquare(mOnTouchView.getXPosition() - 1, mOnTouchView.getYPosition());
								} else if (mFloatView.getY() > mOnTouchView.getY() + h/2) {
									v = getSquare(mOnTouchView.getXPosition(), mOnTouchView.getYPosition() + 1);
								} else if (mFloatView.getY() < mOnTouchView.getY() - h/2) {
									v = getSquare(mOnTouchView.getXPosition(), mOnTouchView.getYPosition() - 1);
								}
							}						
							// Cells of kind 99, which setData leaves blank, are never swapped
							// into. A swap starts the clock if needed, hands the drag to the
							// neighbour and dims it while restoring the old cell.
							if ((v != null) && (v.getKind() != 99)) {
								startMoving();
								exchangePosition(v, mOnTouchView);							
								mOnTouchView.setAlpha(100);
								mOnTouchView = v;							
								v.setAlpha(20);
			
								if (System.currentTimeMillis() > mPlaySoundTime) {							
									mPlaySoundTime = System.currentTimeMillis() + 100;							
									SoundPlayer.getInstance(mActivity).playSound(R.raw.click);
								}
							}
						}
					}
					return true;
				}
			});
			v.setOnTouchListener(new IOnTouchListener() {
				@Override
				public boolean onTouch(IView view, int action, float x, float y, float rawX, float rawY) {
					synchronized (GameViewGroup.this) {
						if (!isDisabledTouch()) {
							// Starts a drag: the per-drag combo texts are cleared, the touched gem
							// dims, and the floating copy takes its kind and cell and is raised
							// above other views.
							if (action == MotionEvent.ACTION_DOWN) {
								/* Initialize Combo. */
								mComboNumNow = 0;
								mComboCount1 = "";
								mComboCount2 = "";
								mComboCount3 = "";
								mComboCount4 = "";
								mComboCount5 = "";
								mComboCount6 = "";
								mOnTouchView = (MyViewEx) view;
								mOnTouchView.setAlpha(20);						
								mFloatView.setXPosition(mOnTouchView.getXPosition());
								mFloatView.setYPosition(mOnTouchView.getYPosition());
								mFloatView.setKind(((MyViewEx) view).getKind());
								mFloatView.setVisibility(IView.VISIBLE);
								mWM.setOnTopView(mFloatView);
							}
							// In simulator mode without Freeze there is one move per board: after
							// matching, touch is blocked and the clock stopped until Undo reloads
							// the board.
							if (action == MotionEvent.ACTION_UP) {
								onActionUp();
								/* With loaded data, stop after the move unless frozen. */
								if ((mData != null) && (!mIsFreeze)) {
									disableTouch(true);
									stopTimer();
									mCountDown.setTextSize(200);
									mCountDown.setText("STOP");
									mCountDown.setVisibility(IView.VISIBLE);
								}
							}
						}
					}
					return false;
				}
			});
			v.setOnClickListener(new IOnClickListener() {				
				@Override
				public boolean onClick(IView view) {
					return false;
				}
			});
		}
		return v;
	}
	
	/**
	 * Release the dragged gem and check the board for matches.
	 */
	private void onActionUp() {
		// Ends a drag and, unless Freeze is on, resolves matches. The timer thread also calls it
		// at TIME'S UP. Java monitors are reentrant, so a call from a touch listener that already
		// holds the lock proceeds. Once mOnTouchView is null, a further call does nothing.
		if ((mFloatView != null) && (mOnTouchView != null)) {
			mFloatView.setVisibility(IView.GONE);							
			mFloatView.setXPosition(mOnTouchView.getXPosition());						
			mFloatView.setYPosition(mOnTouchView.getYPosition());
			mOnTouchView.setAlpha(100);
			mOnTouchView = null;
			mWM.setOnTopView(null);
			if (!mIsFreeze) {
				synchronized (this) {
					hideSquare();
				}
			}
		}
	}

	/**
	 * Create gem on the view.
	 * @param i column-number (x) for putting the gem. (Start from zero)
	 * @param j row-number (y) for putting the gem. (Start from zero. Upper side of the screen.)
	 * @return the new gem
	 */
	private MyViewEx createSquare(int i, int j) {
		// Builds one cell at (i, j) with a random kind and adds it to this group. resetKind later
		// replaces the kinds of the visible rows.
		MyViewEx v = getImage(j);
		v.setZ(10);
		v.setXPosition(i);
		v.setYPosition(j);
		v.setKind((int) (Math.random() * mImages.length));
		addView(v);
		return v;
	}
	    
	/**
	 * Reset kind of the gems.
	 */
	private void resetKind() {	
		// Rerolls each visible cell until it would not complete a run of three with the two cells
		// to its left or the two above. For example, if (0,6) and (1,6) are both kind 3, then
		// (2,6) cannot be 3. For rows 5 and 6 the cells above include hidden rows 3 and 4, whose
		// kinds count too.
		int kind;
		MyViewEx v;
		for (int i=0; i< XSIZE; i++) {
			for(int j=5; j< YSIZE; j++) {
				v = getSquare(i, j);
				kind = ((int) (Math.random() * mImages.length));											
				while ( ( i > 1 && ( kind == getSquare(i - 1, j).getKind() && getSquare(i - 1, j).getKind() == getSquare(i - 2, j).getKind())) ||
				( j > 1 && ( kind == getSquare(i, j-1).getKind() && getSquare(i, j-1).getKind() == getSquare(i, j-2).getKind()))) {
					kind = ((int) (Math.random() * mImages.length));
				}
				v.setKind(kind);
				v.setVisibility(IView.VISIBLE);
			}
		}
	}
	
	/**
	 * Reset timer of menu button of this view.
	 */
	private void resetTimer() {
		// Cancels any running task and returns the clock, scores and combo strings to their
		// starting values for the current mode, then unblocks the board. The per-kind legend texts
		// show the cleared strings at the next updateScore.
		stopTimer();
		mIsPauseTimerTask = false;
		if (mData == null) {
			mTimerTime = (Integer) Utils.loadData(mActivity, Utils.KIND_TIMER_SETTING);
		} else {
			mTimerTime = (Integer) Utils.loadData(mActivity, Utils.KIND_TIMER_SETTING_SIMULATOR);
		}
		mCountDownTime = -2;
		mScoreNum = 0;
		mComboNum = 0;
		mComboNumNow = 0;
		mComboCount1 = "";
		mComboCount2 = "";
		mComboCount3 = "";
		mComboCount4 = "";
		mComboCount5 = "";
		mComboCount6 = "";
		mScore.setText(SCORE + mScoreNum);
		mCombo.setText(COMBO + mComboNum + " (" + mComboNumNow + ")");
		mTimer.setText(TIME + mTimerTime);
		mCountDown.setVisibility(IView.GONE);
		disableTouch(false);
	}
	
	/**
	 * Start timer for this view.
	 */
	private void startTimer() {
		// Each call makes a new Timer whose first tick runs immediately and then once a second.
		// Background music plays only in normal mode.
		Timer timer = new Timer();
		mTimerTask = new MyTimerTask();
		timer.scheduleAtFixedRate(mTimerTask, 0, 1000);
		if (mData == null) {
			MusicIntentService.getInstance().playMusicFromAsset("bgm_maoudamashii_xmax02.mp3");
		}
	}

	private boolean mIsPauseTimerTask = false;
	/**
	 * Stops the clock and music and clears mTimerTask, so the next swap's startMoving finds no
	 * task and begins a fresh round.
	 */
	public void onPauseTimer() {
		mIsPauseTimerTask = true;
		MusicIntentService.getInstance().stop();
		stopTimer();
	}

	/**
	 * Continues from the current mTimerTime without reloading it, replaces any running task, and
	 * plays the music in either mode.
	 */
	public void onResumeTimer() {
		stopTimer();
		MusicIntentService.getInstance().playMusicFromAsset("bgm_maoudamashii_xmax02.mp3");
		mIsPauseTimerTask = false;
		Timer timer = new Timer();
		mTimerTask = new MyTimerTask();
		timer.scheduleAtFixedRate(mTimerTask, 0, 1000);
	}
	
	/**
	 * Change button to a button of `Freeze` setting.
	 */
	private void freeze(boolean isFreeze) {
		// While frozen, releases skip matching. Turning Freeze off runs hideSquare so the runs
		// built meanwhile are cleared at once.
		mIsFreeze = isFreeze;
		if (mIsFreeze) {
			mFreeze.setBackground("freeze.png");
		} else {
			hideSquare();
			mFreeze.setBackground("no_freeze.png");
		}
	}
	
	/**
	 * Stop timer of MyTimerTask for this view.
	 */
	private void stopTimer() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	
	/**
	 * Reload the timer value from the saved data.
	 */
	public void setTimer() {
		if (mData == null) {
			mTimerTime = (Integer) Utils.loadData(mActivity, Utils.KIND_TIMER_SETTING);
		} else {
			mTimerTime = (Integer) Utils.loadData(mActivity, Utils.KIND_TIMER_SETTING_SIMULATOR);
		}
		mTimer.setText(TIME + mTimerTime);
	}
	
	/**
	 * Set sensitivity, for detecting Gem's position.
	 * (Speed of moving the Gems during touch action.)
	 * @param sensitivity
	 */
	public void setSensitivity(float sensitivity) {
		// Maps the setting inversely onto the threshold factor: 50 gives 0.475, 0 gives 0.95 and
		// 100 gives 0. A higher setting therefore needs less travel for a diagonal swap.
		float maxSensitivity = 0.95f;
		mSensitivity = ((100 - sensitivity) / 100) * maxSensitivity;
	}
	
	/**
	 * Set the path for screen shots.
	 * @param path of the file
	 */
	public void setScreenShotPath(String path) {
		mScreenShotPath = path;
	}
	
	/**
	 * Start the simulator application, or offer to install it.
	 */
	public void startActivity() {
		// Launches the companion package's MainActivity if it is installed. It passes the board
		// string and recorded path when a board is loaded, always passes the gem set, and then
		// finishes this activity. Otherwise it asks MainActivity to show its install dialog for
		// that package.
		String pkgName = "net.privavel.puzzlegamesimulator";
		if (!Util.isPackageAvilible(mActivity, pkgName)) {
			((MainActivity) mActivity).showGooglePlayDialog(pkgName);
		} else {
			Intent i = new Intent();
			i.setClassName(pkgName, pkgName + ".MainActivity");
			if (mData != null) {
				i.putExtra("data", mData);
				i.putExtra("path", getPath());
			}
			i.putExtra("kind", mGemKindId);
			mActivity.startActivity(i);
			mActivity.finish();
		}
	}

	@Override
	public void onDestroy() {
		// Stops the clock and drops the references to the board, views, listener and managers.
		super.onDestroy();
		stopTimer();
		if (mSquareTable != null) {
			mSquareTable.clear();
		}
		mSquareTable = null;
		mOnTouchView = null;
		mFloatView = null;
		mListener = null;
		mAnimationManager = null;
		mWM = null;
		mActivity = null;
		mData = null;
	}
	
	/**
	 * Set call back listener for notify each messages.
	 * @param listener
	 */
	public void setOnCallBackListener(IOnCallBackListener listener) {
		mListener = listener;
	}
			
	/**
	 * One board cell whose view stays in place while its kind changes. The position setters store
	 * grid coordinates and also move the view to the matching pixels, e.g. column 2 to x = 133*2 +
	 * 5 = 271 and row 5 to y = 133*5 - 120 + 5 = 550.
	 */
	public class MyViewEx extends MyAnimView {
		protected int mKind = 0;
		protected int mXposition;
		protected int mYposition;
		/**
		 * Rows this gem will fall, set by the drop passes and zeroed by showAllSquare.
		 */
		protected int mMoveCount = 0;

		public MyViewEx(int w, int h) {
			super(w, h, ImageManager.ARGB_8888);
			mMoveCount = 0;
		}
		
		public void setXPosition(int x) {
			mXposition = x;
			setX((mImgWidth * x) + mBoundLeft + (mImgSmaller / 2));
		}
		
		public void setYPosition(int y) {
			mYposition = y;
			setY(mImgHeight * y + mBoundUp + (mImgSmaller / 2));
		}
		
		public int getXPosition() {
			return mXposition;
		}
		
		public int getYPosition() {
			return mYposition;
		}		
		
		/**
		 * Pixel position of any column or row without moving the view, used as an animation
		 * target.
		 */
		public int getXPosition(int i) {
			return (mImgWidth * i) + mBoundLeft + (mImgSmaller / 2);
		}
		
		public int getYPosition(int i) {
			return mImgHeight * i + mBoundUp + (mImgSmaller / 2);
		}
		
		/**
		 * Kinds below mImages.length pick an image from the current set, and a larger kind such as
		 * 99 shows nothing.png. The kind is stored either way, and matching compares the stored
		 * kind.
		 */
		public void setKind(int i) {
			if (i < mImages.length) {
				setBackground(mImages[mGemKindId][i]);
			} else {
				setBackground("nothing.png");
			}
			mKind = i;
		}
		
		public int getKind() {
			return mKind;
		}
		
		public void addMoveCount() {
			mMoveCount++;
		}
		
		public void setMoveCount(int i) {
			mMoveCount = i;
		}
		
		public int getMoveCount() {
			return mMoveCount;
		}
	}
	
	/**
	 * Cell-aligned view without the half-margin inset, used for the board backdrop.
	 */
	public class MyViewEx2 extends MyViewEx {

		public MyViewEx2(int w, int h) {
			super(w, h);
		}
		
		@Override
		public void setXPosition(int x) {
			mXposition = x;
			setX(mImgWidth * x + mBoundLeft);			
		}
		@Override
		public int getXPosition() {
			return mXposition;
		}
		@Override
		public void setYPosition(int y) {
			mYposition = y;
			setY(mImgHeight * y + mBoundUp);			
		}	
	}
		
	/**
	 * Control timer.
	 */
	private class MyTimerTask extends TimerTask {
		/**
		 * Reused for the clock text and emptied before each tick writes it.
		 */
		private StringBuffer mBuf = new StringBuffer();
				
		public MyTimerTask() {
			super();

		}
		
		/**
		 * Countdown phase (mCountDownTime >= 0) keeps touch blocked, and the first tick after it
		 * unblocks touch once; other ticks leave it as the fades and drops set it. Then the clock
		 * shows mTimerTime and decrements it. It shows 0 too, so a time of 60 lasts 61 ticks before
		 * "TIME'S UP". At that point the timer stops, touch is blocked, and any active drag ends,
		 * under the game's lock that the drag's touches and moves hold.
		 */
		public void run() {				
			if (mCountDownTime >= 0) {
				disableTouch(true);
				mCountDownTime--;				
				mCountDown.setVisibility(IView.VISIBLE);
				if (mCountDownTime > 0) {
					mCountDown.setTextSize(300);
					mCountDown.setText(Integer.toString(mCountDownTime));
				} else {
					mCountDown.setTextSize(200);
					mCountDown.setText("START");
				}			
			} else {
				if (mCountDownTime == -1) {
					mCountDownTime--;
					disableTouch(false);
				}
				if (mTimerTime >= 0) {
					if (mBuf.length() > 0) {
						mBuf.delete(0, mBuf.length());
					}
					mBuf.append(TIME);
					mBuf.append(mTimerTime);
					mTimer.setText(mBuf.toString());
					mCountDown.setVisibility(IView.GONE);
					mTimerTime--;
				} else {
					synchronized (GameViewGroup.this) {
						mCountDown.setVisibility(IView.VISIBLE);
						mCountDown.setTextSize(150);
						mCountDown.setText("TIME'S UP");				
						mFloatView.setVisibility(IView.GONE);
						if (mOnTouchView != null) {					
							mOnTouchView.setAlpha(100);
						}
						stopTimer();
						disableTouch(true);
						onActionUp();
					}
				}
			}
		}
	}
}
