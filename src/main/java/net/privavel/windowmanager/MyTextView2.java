/*
 * Renders text onto a copy of the view's base image as a grid of equal-width cells, one character
 * per cell, and can reveal the characters one by one as a typewriter animation. addToWM scales the
 * font and padding by the window ratio, and setText and setTextList break the text into lines of
 * at most the fit length. getImage then clears a private bitmap, advances the animation while it
 * runs and draws every visible character over the base image. mTextVisibility, indexed by
 * drawn-character position, is shared between drawText, the animation step and setTextVisibility.
 */
package net.privavel.windowmanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.privavel.imagemanager.ImageUtil;
import net.privavel.windowmanager.wminterface.IAnimation;
import net.privavel.windowmanager.wminterface.IAnimationListener;
import net.privavel.windowmanager.wminterface.IView;
import net.privavel.windowmanager.wminterface.IViewGroup;

public class MyTextView2 extends MyView implements IAnimation{
	
	protected String      mText        = "";
	protected List<String> mTextList   = new ArrayList<String>();
	private int           mTextColor   = Color.BLACK;
	private int           mSize        = 25;
	private Paint         mPaint       = new Paint();
	private int           mFitTextLength = 0;
	private int           mOffsetX     = 0;
	private int           mOffsetY     = 0;
	private int           mPadding     = 10;
	private int           mPaddingTop    = 5;
	private int           mPaddingBottom = 0;
	private int           mPaddingRight  = 0;
	private int           mPaddingLeft   = 5;
	private Bitmap        mTxtImage;
	private Canvas        mTxtCanvas;
	private double        mRatio;
	private int[]         mDimension;
	//=== Text Animation ===
	private long mUpdateTime = 0;
	private boolean mRunning = false;
	private long mDelayTime = 170; //updating interval
	private IAnimationListener mListener;
	private int mTypeWriterAnimIndex = 0;
	protected boolean[] mTextVisibility;
	private boolean mTextInCenter = false;
	
	public MyTextView2(int width,int height) {
		super(width, height);
		setFontSettings();
	}
	
	public void addToWM(double ratio){
	    super.addToWM(ratio);
	    mRatio = ratio;
	    // fontReSize runs before the padding is scaled, so the size search measures cells with the
	    // padding value held before this call.
	    fontReSize();//adjust text size to fit canvas
	    setPadding(mPadding);
	    setPadding(mPaddingTop, mPaddingBottom, mPaddingRight, mPaddingLeft);
	}
	
	/**
	 * Finds the smallest text size, counting up from 5, whose cell width (glyph plus padding)
	 * reaches mRatio percent of the cell width at mSize. Example: a 30 px cell at mSize with
	 * mRatio 50 gives a 15 px target, and the size climbs from 5 until the cell is at least 15 px
	 * wide. At ratio 100 mSize is kept; before addToWM mRatio is 0, the target is 0 and the size
	 * stays at 5.
	 */
	private void fontReSize(){
	    mPaint.setTextSize(mSize);
	    if(mRatio != 100){
	        double w = getWordDimension()[0]*mRatio/100;
	        int size = 5;
	        mPaint.setTextSize(size);
	        int nw = getWordDimension()[0];
            if (nw < w){
                for (; nw < w; nw = getWordDimension()[0]){
                    size++;
                    mPaint.setTextSize(size);
	            }//for

                mPaint.setTextSize(size);
	        }//if
	     }//if
	}
	
	private void setFontSettings(){
        mPaint.setColor(mTextColor);
        fontReSize();
	}
	
	/**
	 * Setup text content
	 * */
	public void setText(String s){
		mText = s;
		setTextList(s);
		// The visibility array is sized from the whole string, newline characters included.
		mTextVisibility = new boolean[s.length()];
		//Make all text visible by default
		setAllTextVisibility(true);
	}

	public String getText() {
		return mText;
	}
	
	public void setTextList(String s){
	    // Before addToWM there is no canvas, so the lines stay empty; getImage builds them later
	    // because the fit length is still below 1.
	    if(s == null || mCanvas == null){
	        return;
	    }
        int length;
        //Settlement length of the text that comes in one line
        getFitTextLength();
        length = mFitTextLength;
	    mTextList.clear();
	    String [] ss = s.split("\n");//if have \n string, split.
	    int size;
	    for(int i=0;i< ss.length;i++){
	        // A line shorter than the fit length is kept whole; a line of equal or greater length
	        // is cut into ceil(len/length) pieces, the last one taking the rest. Example: length 4
	        // and "abcdefghij" give "abcd", "efgh", "ij".
	        if(ss[i].length() < length ){
	            //If this string length less than a line can hold the length of the word in
	            mTextList.add(ss[i]);
	        }else{
                size = (int) Math.ceil((double)ss[i].length()/length);
                for(int j=0;j<size;j++){
                    if(j == size - 1){// if last line.
                        mTextList.add(ss[i].substring(j*length, ss[i].length()));
                    }else{
                        mTextList.add(ss[i].substring(j*length, j*length+length));
                    }
                }
	        }//if
	    }//for
	}
	
	public List<String> getTextList(){
	    return mTextList;
	}

	/**
	 * Cell size used for all layout: the bounds of one fixed wide character, with mPadding added
	 * to the width only.
	 */
	private int[] getWordDimension(){
	    int [] dimension = getTextLength("圓");
	    dimension[0] += mPadding;//字與字之間加空位
        return dimension;
	}
	
    public int[] getTextLength(String txt){
        Rect rect = new Rect();
        mPaint.getTextBounds(txt, 0, txt.length(), rect);
        return new int[] { rect.width(), rect.height() };
    }
	
	/**
	 * Characters per line is the number of whole cells across mWidth, minus one; a width of 300
	 * and a 30 px cell give 9. Empty text gives 0, and nothing changes while there is no canvas.
	 */
	public void getFitTextLength(){
	    if(mCanvas != null){
    	    if(mText.length() < 1){
    	        mFitTextLength = 0;
    	    }else{
                mDimension = getWordDimension();
    	        mFitTextLength =(int) Math.floor(mWidth/mDimension[0])-1;
    	    }
	    }
	}
	
	public void setTextSize(int size){
	    mSize = size;
	    setFontSettings();
	    // New cell widths: the fit length and the lines are laid out again.
	    setTextList(mText);
	}

	public void setTextColor(int color) {
		// setFontSettings also reruns fontReSize, so changing the color recomputes the text size
		// as well.
		mTextColor = color;
    	setFontSettings();
	}
	
	private void drawText(Bitmap img){
        if(mTextInCenter && mTextList.size() > 0){
            // Centered mode centers the block using the length of the first line only, so later
            // lines start at the same x. With no lines (empty text) nothing is centred.
            int txtH = mTextList.size() * (mDimension[1] + mPadding);
            int width = getWordDimension()[0];
            mOffsetX = (mWidth - (mTextList.get(0).length() * width))/2;
            mOffsetY = (mHeight - txtH)/2;
        }else{
            // Otherwise the block of fit-length cells is centred horizontally and starts
            // mPaddingTop below the top.
            mOffsetX = (mWidth - (mFitTextLength * getWordDimension()[0]))/2;
            mOffsetY = mPaddingTop;
        }
	    
	    // The base image is copied in first so the text lands on top of it.
	    mTxtCanvas.drawBitmap(img, 0, 0, mPaint);
		int num = 0;
		int wordWidth = getWordDimension()[0];
		for(int i = 0; i < mTextList.size(); i++){	            
		    //========= Double Byte ========================================
            String s = mTextList.get(i);
            for (int j = 0; j < s.length(); j++){
                // num counts drawn characters across all lines, so a visibility index names the
                // n-th drawn character; this differs from the string index once the split has
                // removed a newline.
                if(mTextVisibility[num]){
                    String ch = s.subSequence(j, j + 1).toString();
                    int charWidth = getTextLength(ch)[0];
                    // The glyph sits one third of its cell's free space in from the left; its
                    // baseline is one cell height below the top of its row, and rows are spaced by
                    // height plus padding.
                    int offsetX = (wordWidth - charWidth)/3;
                    mTxtCanvas.drawText(ch, mOffsetX + j * wordWidth + offsetX,
                            mOffsetY  + (mDimension[1]+mPadding)*i + mDimension[1],
                            mPaint);
                }
                num++;
            }//for
	    }//for
	}//drawText
	
    public void cleanCanvas(){
        mTxtCanvas.drawColor(0,  PorterDuff.Mode.CLEAR);
    }
    
    /**
     * Returns the base image unchanged when mText is null. Otherwise it returns the text bitmap,
     * which is created once at the size of the first base image and is cleared and redrawn on
     * every call.
     */
    public Bitmap getImage(){
		Bitmap img = super.getImage();
		if(mText != null){
			if(mFitTextLength < 1){
			    setTextList(mText);
			}
			
			if(mTxtImage == null){
	            mTxtImage = ImageUtil.createBitmap(img.getWidth(),img.getHeight());
	            mTxtCanvas = new Canvas(mTxtImage);
	        }
			
			cleanCanvas();
			// The typewriter step is driven by this draw call, so the animation advances only
			// while getImage keeps being called.
			if(isRunning()){
                doTypeWriterAnimation();
            }
			
			drawText(img);
			img = mTxtImage;
		}//if
	    
		return img;
	}
	
    public void setTextInCenter(boolean enable){
        mTextInCenter = enable;
    }
    
    public void setPadding(int padding){
        mPadding = (int) (padding * mRatio/100);
    }
    
    public void setPadding(int top,int bottom,int left,int right){
        mPaddingTop = (int) (top * mRatio/100);
        mPaddingBottom = (int) (bottom * mRatio/100);
        mPaddingRight = (int) (left * mRatio/100);
        mPaddingLeft = (int) (right * mRatio/100);
    }
    
    private void setAllTextVisibility(boolean visible){
        Arrays.fill(mTextVisibility, visible); 
    }
    
    public void setTextVisibility(int index,boolean visible){
        if(mTextVisibility != null){
            if(index > mTextVisibility.length-1){
                return;
            }
            mTextVisibility[index] = visible;
        }
    }
    
    /**
     * At most once per mDelayTime ms, reveals the character at the index and moves on; the index
     * starts at -1, so the first tick only advances it. Example with 3 characters: -1 to 0, reveal
     * 0, reveal 1, then at index 2 stopAnimation shows all of them, the last included. The
     * listener therefore fires from inside getImage.
     */
    private void doTypeWriterAnimation() {
        if (mUpdateTime < System.currentTimeMillis()) {
            mUpdateTime = System.currentTimeMillis() + mDelayTime;
            if(mTypeWriterAnimIndex >= mTextVisibility.length-1){
                mTypeWriterAnimIndex = -1;
                stopAnimation();//== set all true
                setAllTextVisibility(true);
            }else{
                if(mTypeWriterAnimIndex >= 0){
                    mTextVisibility[mTypeWriterAnimIndex] = true;//to be show
                }
                mTypeWriterAnimIndex++;
            }
        }//if
    }
    
    @Override
    public void startAnimation(IViewGroup vg) {};//Non

    @Override
    public void startAnimation(IView view) {
        if(!isRunning()){
            setRunning(true);
            mUpdateTime = 0;
            setAllTextVisibility(false);
            mTypeWriterAnimIndex = -1;
        }
    }

    @Override
    public void setAnimationListener(IAnimationListener listener) {
        mListener = listener;
    }
    
    public void setDuration(float time){
        // The float is truncated to whole milliseconds between revealed characters.
        mDelayTime = (long)time;
    }

    @Override
    public void stopAnimation() {
        setRunning(false);
        setAllTextVisibility(true);//show all
        onAnimationEnd();
    }

    protected void onAnimationEnd(){
        if(mListener != null){
            mListener.onAnimationEnd(this);
        }
    }
    
    @Override
    public boolean isRunning() {
        return mRunning;
    }
    
    protected void setRunning(boolean run){
        mRunning = run;
    }

    /**
     * The typewriter animation works on this view itself, so no group is returned.
     */
    public IViewGroup getViewGroup() {
        return null;//Non
    }
}
