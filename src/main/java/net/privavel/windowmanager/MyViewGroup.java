/*
 * Container that keeps an ordered list of views and acts as their holder. Adding a view sets this
 * group as its holder and appends it, after removing any earlier entry, so each view is listed
 * once. The position and gravity variants set those values on the view and then fall through to
 * the plain addView. addToWM and onDestroy are passed to every child in list order, and setZ
 * shifts the children's depth instead of storing it.
 */
package net.privavel.windowmanager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import net.privavel.windowmanager.wminterface.IHolder;
import net.privavel.windowmanager.wminterface.IView;
import net.privavel.windowmanager.wminterface.IViewGroup;

public class MyViewGroup implements IViewGroup,IHolder{
    private static final String TAG = "===" + MyViewGroup.class.getSimpleName() + "===";
	protected List<IView>       mViewList = new ArrayList<IView>();
	private int                 mWidth = 0;//x range
	private int                 mHeight= 0;//y range
	private float               mX;
	private float               mY;
	private float               mZ;
	private float               mOffsetX;  //x offset(adjusting by gravity)
	private float               mOffsetY;  //y offset(adjusting by gravity)
	protected int               mGravity;
	private int                 mVisible = IView.VISIBLE;
	private float               mAlpha   = 100;
	private IHolder             mHolder;
    protected Activity          mActivity;
    private float               mXSave;
    private float               mYSave;
    private float               mZSave;
    private int                 mFgWidth;
    private int                 mFgHeight;
	
    @Override
	public void addView(IView view) {
		// Re-adding moves the view to the end of the list, which changes the indices seen by
		// getView.
		if(mViewList.contains(view)){//If assembly onto the current list, to be removed first
			mViewList.remove(view);
		}
		view.setHolder(this);
		mViewList.add(view);
	}
	
	@Override
    public void addView(IView view,int x,int y,int z) {
        if(mViewList.contains(view)){//If assembly onto the current list, to be removed first
            mViewList.remove(view);
        }
        
        view.setX(x);
        view.setY(y);
        view.setZ(z);
        addView(view);
    }
	
	@Override
    public void addView(IView view,int x,int y,int z,int gravity) {
        if(mViewList.contains(view)){//If added to the current list, to be removed first
            mViewList.remove(view);
        }
        
        // Sets gravity; the 4-argument form then sets the position, and the 1-argument form sets
        // the holder and appends.
        view.setGravity(gravity);
        addView(view,x,y,z);
    }
	
	@Override
	public void removeView(IView view){
    	mViewList.remove(view);
    	// The holder is cleared even when the view was not in this list.
    	view.removeHolder();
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
    public void setWidth(int width) {
		mWidth = width;
	}
	
	@Override
    public void setHeight(int height) {
	    mHeight = height;
	}
	
	@Override
    public float getOffsetX() {
		return mOffsetX;
	}
	
	@Override
    public float getOffsetY() {
		return mOffsetY;
	}
	
	@Override
	public IView getView(int i) {
		return mViewList.get(i);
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
	public void addToWM(double ratio) {
		for(int i = 0;i<mViewList.size();i++){
	    	IView v = mViewList.get(i);
	    	v.addToWM(ratio);
		}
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
        // A relative shift: with children at depth 1 and 3, setZ(2) leaves them at 3 and 5.
        for(int i = 0; i < mViewList.size(); i++){
            IView v = mViewList.get(i);
            v.setZ(v.getZ() + z);
        }
    }
    
    @Override
    public int size() {
        return mViewList.size();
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
    public void clear() {
        mViewList.clear();
    }

    @Override
    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }
    
    @Override
    public float getAlpha() {
        return mAlpha;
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
	public void savePosition() {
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
	public void onDestroy(){
        for(int i = 0; i < mViewList.size(); i++){
            IView v = mViewList.get(i);
            v.onDestroy();
        }
        clear();
        // The list becomes null, so the group cannot be used after this.
        mViewList = null;
        mHolder = null;
        mActivity = null;
	}
}
