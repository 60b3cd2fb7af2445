/*
 * Grows the images of a group of views on a background thread. Starting caches each view's image
 * and size, then the worker calls updateView repeatedly. Each step restores the cached images and
 * scales them by a ratio that rises by 0.01, so the scaling never compounds. After 50 steps, a
 * stop or an interrupt, the thread restores the cached images and notifies the listener, so the
 * listener runs on the worker thread and the views end at their original images.
 */
package net.privavel.windowmanager;

import android.graphics.Bitmap;

import net.privavel.imagemanager.ImageUtil;
import net.privavel.windowmanager.wminterface.IAnimation;
import net.privavel.windowmanager.wminterface.IAnimationListener;
import net.privavel.windowmanager.wminterface.IView;
import net.privavel.windowmanager.wminterface.IViewGroup;

public class ScaleAnimation implements IAnimation{

    private int        mStartXScale;
    private int        mEndXScale;
    private int        mStartYScale;
    private int        mEndYScale;
    private volatile boolean mRunning = false;
    private long       mUpdateDelay;
    private float      mDelta       = 0.01f;
    private IViewGroup mViewGroup;
    private int        mCount       = 10;
    private int        mCount2      = 50;
    private float      mRatio       = 1f;
    private IAnimationListener mListener;
    
    private Runnable mRunnable = new Runnable() {
        public void run() {
            // Fifty updates run before mCount2 reaches 0, ending at a ratio near 1.5. A stop from
            // another thread is seen only after the current update has finished.
            do {
                updateView();
                mCount--;
                mCount2--;
                if (!isRunning()) break;
                if(mCount2 < 1){
                    stopAnimation();
                    break;
                }
                try {
                    // Sleeps about mUpdateDelay ms per step; before setDuration the delay is 0, so
                    // the steps run back to back.
                    long tm = System.currentTimeMillis();
                    tm += mUpdateDelay;
                    Thread.sleep(Math.max(0, tm - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            } while (true);
            restore();
            onAnimationEnd();
        }//run
    };

    public ScaleAnimation(int startXScale,int endXScale,int startYScale,int endYScale){
        mStartXScale = startXScale;
        mEndXScale = endXScale;
        mStartYScale = startYScale;
        mEndYScale = endYScale;
    }

    @Override
    public void setDuration(float time) {
        // The argument is ignored; steps are always 33 ms apart, which makes about 1.65 s for 50
        // steps.
        mUpdateDelay = 33;
    }

    public void cache(){
        for(int i = 0;i<mViewGroup.size();i++){
            IView v = mViewGroup.getView(i);
            v.cacheImage();
        }
    }

    public void restore(){
        for(int i = 0;i<mViewGroup.size();i++){
            IView v = mViewGroup.getView(i);
            v.restoreImage();
        }
    }

    @Override
    public void setAnimationListener(IAnimationListener listener) {
        mListener = listener;
    }

    @Override
    public void startAnimation(IView view) {
        IViewGroup vg = new MyViewGroup();
        // addView makes this temporary group the view's holder, replacing any previous holder.
        vg.addView(view);
        startAnimation(vg);
    }

    @Override
    public void startAnimation(IViewGroup vg) {
        // Another start while running is ignored: the running thread keeps its group, which it
        // restores at the end. A fresh start scales from 1 again, for the full 50 steps.
        if (!isRunning()) {
            mViewGroup = vg;
            mCount = 10;
            mCount2 = 50;
            mRatio = 1f;
            cache();
            setRunning(true);
            new Thread(mRunnable).start();
        }
    }

    @Override
    public void stopAnimation() {
        setRunning(false);
    }

    private void onAnimationEnd(){
        if(mListener != null){
            mListener.onAnimationEnd(this);
        }
    }
    
    private void setRunning(boolean run) {
        mRunning = run;
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void updateView() {
        mRatio += mDelta;
        restore();
        for(int i = 0;i<mViewGroup.size();i++){
            IView v = mViewGroup.getView(i);
            Bitmap img;
            int width;
            int height;
            // Views without an image, or whose image is under 10 px on either side, are skipped.
            // The others are scaled from their width and height fields, so at ratio 1.5 a 100 by
            // 40 view becomes 150 by 60.
            if(v.getImage()!= null){
                if(v.getImage().getWidth()<10 || v.getImage().getHeight()<10){
                    continue;
                }else{
                    img = v.getImage();
                    width = (int) (mRatio*v.getWidth());
                    height = (int) (mRatio*v.getHeight());
                }
            }else{
                continue;
            }
            v.setImage(ImageUtil.scaleBitmap(img, width, height));
        }
    }

    @Override
    public IViewGroup getViewGroup() {
        return mViewGroup;
    }
}
