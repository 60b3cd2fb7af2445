/*
 * Base view that stores size, position, depth, visibility, alpha, gravity, id, name and listeners,
 * and hands images and backgrounds to an ICanvas created by addToWM. File and color settings are
 * kept in fields so that addToWM can apply them to each new canvas; setters called before that
 * store the value and skip the canvas. getImage and getOffsetX/Y read the canvas directly, so they
 * need a canvas: they must be called after addToWM and before onDestroy. Touch events are
 * forwarded to optional listeners, and each handler returns false when its listener is unset.
 */
package net.privavel.windowmanager;

import android.graphics.Bitmap;

import net.privavel.imagemanager.ImageManager;
import net.privavel.windowmanager.wminterface.ICanvas;
import net.privavel.windowmanager.wminterface.IHolder;
import net.privavel.windowmanager.wminterface.IOnClickListener;
import net.privavel.windowmanager.wminterface.IOnLongClickListener;
import net.privavel.windowmanager.wminterface.IOnMoveListener;
import net.privavel.windowmanager.wminterface.IOnTouchListener;
import net.privavel.windowmanager.wminterface.IView;

public class MyView implements IView
                                      ,IOnClickListener
                                      ,IOnLongClickListener
                                      ,IOnMoveListener
                                      ,IOnTouchListener{
    
    protected ICanvas                   mCanvas;
    private IHolder                   mHolder;
    private IOnClickListener          mOnClickListener;
    private IOnLongClickListener      mOnLongClickListener;
    private IOnMoveListener           mOnMoveListener;
    private IOnTouchListener          mOnTouchListener;
    private float                       mX;
    /**
     * Stays true until any listener setter runs, even one given a null listener.
     */
    private boolean                     mIsNoSetOnTouchEventListener = true;
    private float                       mY;
    private float                       mZ;
    private int                         mVisible       = IView.VISIBLE;
    private String                      mName;
    private int                         mId            = 0;
    private float                       mAlpha         = 100;
    /**
     * 0 means no color: addToWM skips it and getBackground treats it as unset.
     */
    private int                         mBgColor       = 0;//for full background of this view
    private int                         mGravity       = 0;
    private static final int            DEFAULT_BITMAP_KIND = ImageManager.ARGB_8888;
    private int                         mBitmapKind    = DEFAULT_BITMAP_KIND;
    protected int                       mWidth;
    protected int                       mHeight;
    
    //---- for cache ---
    private String                      mFgFile;
    /**
     * Settings kept for replay on the canvas, followed by the values saved by cacheImage and
     * savePosition.
     */
    private String                      mBgFile;
    private int                         mWidthCache;
    private int                         mHeightCache;
    private float                       mXSave;
    private float                       mYSave;
    private float                       mZSave;
    
    /**
     * Constructor function
     * */
    public MyView(int width,int height){
        // Uses the default ARGB_8888 bitmap kind.
        this(width,height,DEFAULT_BITMAP_KIND);
    }
    
    public MyView(int width,int height,int kind){
        mWidth  = width;
        mHeight = height;
        mBitmapKind = kind;
    }
    
    /**
     * Set canvas size ratio at screen by percent
     * */
    @Override
    public void addToWM(double ratio){
        // Each call builds a new canvas at mWidth by mHeight, scaled by ratio, then applies the
        // foreground file, background file, background color and alpha in that order.
        mCanvas = new MyCanvas(mWidth,mHeight,ratio,mBitmapKind);
        if(mFgFile !=null){
            mCanvas.setImage(mFgFile);
        }
        if(mBgFile != null){
            mCanvas.setBackground(mBgFile);
        }
        if(mBgColor != 0){
            mCanvas.setBackground(mBgColor);
        }
    	
        mCanvas.setAlpha(mAlpha);
    }
    
    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }
    
    @Override
    public void setX(float x) {
        mX = x;
    }
    
    @Override
    public void setY(float y) {
        mY = y;
    }
    
    @Override
    public void setZ(float z) {
        mZ = z;
    }

    @Override
    public float getX() {
        return mX;
    }

    @Override
    public float getY() {
        return mY;
    }

    @Override
    public float getZ() {
        return mZ;
    }

    @Override
    public int getOffsetX() {
        return mCanvas.getOffsetX();
    }

    @Override
    public int getOffsetY() {
        return mCanvas.getOffsetY();
    }
    
    @Override
    public void setOnClickListener(IOnClickListener listener) {
        mOnClickListener = listener;
        mIsNoSetOnTouchEventListener = false;
    }
    
    @Override
    public void setOnTouchListener(IOnTouchListener listener) {
        mOnTouchListener = listener;
        mIsNoSetOnTouchEventListener = false;
    }
    
    @Override
    public void setOnMoveListener(IOnMoveListener listener) {
        mOnMoveListener = listener;
        mIsNoSetOnTouchEventListener = false;
    }

    @Override
    public void setOnLongClickListener(IOnLongClickListener listener) {
        mOnLongClickListener = listener;
        mIsNoSetOnTouchEventListener = false;
    }
    
    @Override
    public boolean isNoSetOnTouchEventListener(){
        return mIsNoSetOnTouchEventListener;
    }
    
    /**
     * onTouch conversion to onClick
     * */
    @Override
    public boolean onClick(IView v) {
        return mOnClickListener == null ? false : mOnClickListener.onClick(v);
    }

    /**
     * Translator between IView and IOnView
     * */
    @Override
    public boolean onTouch(IView v,int action,float x,float y,float ox,float oy) {
        // Turns the absolute point ox/oy into coordinates relative to the view's position; the x
        // and y arguments are not passed on.
        return mOnTouchListener == null ? false 
                : mOnTouchListener.onTouch(v,action
                                         ,ox - getX()
                                         ,oy - getY()
                                         ,ox,oy);
    }

    @Override
    public boolean onLongClick(IView v) {
        return mOnLongClickListener == null ? false : mOnLongClickListener.onLongClick(v);
    }

    @Override
    public boolean onActionMove(IView v,float x,float y,float actionDownX,float actionDownY,float vX,float vY,float holderX,float holderY) {
        return mOnMoveListener == null ? false : mOnMoveListener.onActionMove(v,x,y,actionDownX,actionDownY,vX,vY,holderX,holderY);
    }

    @Override
    public void moveView(IView v, float x, float y, float actionDownX,
            float actionDownY, float vX, float vY, float holderX, float holderY) {
        // Keeps the grab offset: with the view at 100, pressed at 120 and the finger now at 150,
        // the view moves to 130.
        v.setX(vX-actionDownX+x);
        v.setY(vY-actionDownY+y);
    }
    
    @Override
    public void moveGroup(IView v, float x, float y, float actionDownX,
            float actionDownY, float vX, float vY, float holderX, float holderY) {
        // Moves the holder instead of the view and keeps the distance between the press point and
        // the holder's position. Example: holder at 50, pressed at 80, finger at 200 gives dx 30,
        // so the holder moves to 170.
        float dx = actionDownX - holderX;
        float dy = actionDownY - holderY;
        v.getHolder().setX(x - dx);
        v.getHolder().setY(y - dy);
    }
    
    @Override
    public void onActionDown(boolean actionDown) { 
        if(mCanvas != null){
            mCanvas.onActionDown(actionDown);
        } 
    }

    @Override
    public void setVisibility(int visible) {
        mVisible = visible;
    }

    @Override
    public int getVisibility() {
        return mVisible;
    }

    @Override
    public void updateView() {      
    }

    @Override
    public void setImage(String file) {
        mFgFile = file;
        if(mCanvas!=null)
        mCanvas.setImage(mFgFile);
    }

    @Override
    public void setImage(Bitmap bmp) {
        // Without a canvas the bitmap is not kept, unlike setImage(String), which stores the file
        // for addToWM.
        if(mCanvas != null){
            mCanvas.setImage(bmp);
        } 
    }
    
    @Override
    public Bitmap getImage() {
        return mCanvas.getImage();
    }
    
    @Override
    public void setText(String s) {     
    }

    @Override
    public void setBackgroundColor(int color) {
        mBgColor = color;
        if(mCanvas != null){
            mCanvas.setBackground(mBgColor);
       } 
    }
    
    @Override
    public int getBackgroundColor(){
        return mBgColor;
    }

    @Override
    public void setBackground(String file) {
        mBgFile = file;
        if(mCanvas!=null)
        mCanvas.setBackground(mBgFile);
    }
    
    @Override
    public String getBackground(){
        // Returns the file name when one is set, else the color as a decimal string when it is
        // non-zero, else null.
        return mBgFile != null ?
                mBgFile
                : mBgColor != 0 ?
                        Integer.toString(mBgColor) : mBgFile;
    }

    @Override
    public IHolder getHolder() {
        return mHolder;
    }

    @Override
    public void setHolder(IHolder holder) {
        mHolder = holder;
    }

    @Override
    public void removeHolder() {
        mHolder = null;
    }
    
    @Override
    public void setAlpha(float alpha) {
        mAlpha = alpha;
        if(mCanvas != null){
            mCanvas.setAlpha(mAlpha);
        }
    }

    @Override
    public float getAlpha() {
        return mAlpha;
    }

    @Override
    public void cacheImage() {
        // Saves the size along with the canvas image so that restoreImage can put both back;
        // before addToWM neither method does anything.
        if(mCanvas != null){
            mCanvas.cacheImage();
            mWidthCache = mWidth;
            mHeightCache = mHeight;
        }
    }

    @Override
    public void restoreImage() {
        if(mCanvas != null){
            mCanvas.restoreImage();
            mWidth = mWidthCache;
            mHeight = mHeightCache;
        }
    }
    
    @Override
    public void savePosition() {
        // savePosition and restorePosition copy the position and depth into the save fields and
        // back.
        mXSave = mX;
        mYSave = mY;
        mZSave = mZ;
    }

    @Override
    public void restorePosition() {
        mX = mXSave;
        mY = mYSave;
        mZ = mZSave;
    }

    @Override
    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    @Override
    public int getGravity() {
        return mGravity;
    }

    @Override
    public void setId(int id) {
        mId = id;
    }
    
    @Override
    public int getId() {
        return mId;
    }
    
    @Override
    public void setName(String name) {
        mName = name;
    }
    
    @Override
    public String getName() {
        return mName;
    }
    
    @Override
    public void onDestroy() {
        // Afterwards the view has no canvas or holder, so image and offset calls need a new
        // addToWM.
        if(mCanvas != null){
            mCanvas.onDestroy();
        }
        mHolder = null;
        mCanvas = null;
    }
}
