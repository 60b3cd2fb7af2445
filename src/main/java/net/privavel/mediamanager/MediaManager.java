/*
 * Manages one shared MediaPlayer that draws video into a SurfaceView added to the window manager.
 * It is created by the first getInstance and cleared by onDestroy. The constructor makes the
 * player, then the surface, then sizes the surface to 100 by 100 before adding it. playVideoFile
 * sets the data source and prepares on first use, and the prepared callback starts playback; later
 * calls only restart it through playVideo. One LayoutParams object is shared by the size and
 * position setters, so each call keeps the values the others set. Errors and failed loads release
 * the player and clear the prepared flag, and playVideoFile makes a new player next time.
 */
package net.privavel.mediamanager;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.IOException;

import net.privavel.windowmanager.MyWindowManager;

public class MediaManager {
    private static final boolean    DEBUG           = false;
    private static final String     TAG             = "===MediaManager===";
    private static final String     PLAY_FILE       = "/sdcard/magic.mp4";
    private static MediaManager     mMediaManager;
    private SurfaceView             mSurfaceView;
    private SurfaceHolder           mSurfaceHolder;
    private MediaPlayer             mMediaPlayer;
    private boolean                 mIsMediaPlayerOnPrepared = false;
    private MyWindowManager         mWM;
    private int                     mWidth;
    private int                     mHeight;
    private Activity                mActivity;
    /**
     * Shared by setDimension, setViewX and setViewY; replaced with a 100 by 100 instance in the
     * constructor.
     */
    private LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Set by playVideo and cleared by stopVideo and the completion listener; isPlaying returns
     * this flag and does not ask the player.
     */
    private boolean                 mIsPlaying = false;
    /**
     * Playback position in milliseconds, saved when stopVideo pauses.
     */
    private int                     mPosition = 0;
    
    private MediaManager(Activity activity, MyWindowManager WM) {
        mActivity = activity;
        mWM = WM;
        // 再生周りの初期化
        initMediaPlayer();
        initSurfaceView();
        
        mParams = new LinearLayout.LayoutParams(100, 100);
        // Applies the size before the view is handed to the window manager.
        setDimension(mSurfaceView, 100, 100);
        mWM.addView(mSurfaceView);
    }
    
    /**
     * Writes the size into the shared mParams and reapplies them, so margins set earlier by
     * setViewX and setViewY stay in place.
     */
    private void setDimension(View v, int w, int h) {
        mParams.width = w;
        mParams.height = h;
        v.setLayoutParams(mParams);
    }
    
    public void setDimension(int w, int h) {
        setDimension(mSurfaceView, w, h);
    }
    
    public void setViewX(float x) {
        // The cast truncates toward zero, so 12.9 becomes a 12-pixel left margin.
        mParams.leftMargin = (int)x;
        
        mSurfaceView.setLayoutParams(mParams);
    }
    
    public void setViewY(float y) {
        mParams.topMargin = (int)y;
        
        mSurfaceView.setLayoutParams(mParams);
    }
    
    public static MediaManager getInstance(Activity activity, MyWindowManager WM) {
        // The instance is built from the first call's activity and window manager. Later calls
        // return it and ignore their arguments until onDestroy clears it.
        if (mMediaManager == null) {
            synchronized (MediaManager.class) {
                mMediaManager = new MediaManager(activity, WM);
            }
        }
        
        return mMediaManager;
    }
    
    private void initMediaPlayer() {
        // 音楽プレイヤーの初期化
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            
            // エラーイベント
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // After an error mMediaPlayer is null until playVideoFile makes a new one; the
                    // null checks in playVideo and stopVideo guard against this.
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    mIsMediaPlayerOnPrepared = false;
                    // Clearing the prepared flag makes the next playVideoFile set a data source
                    // and prepare again.
                    return false;
                }
            });
            // 再生が完了した場合のイベント
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Only the flag changes. The player stays prepared, so a later playVideoFile
                    // call restarts it from the beginning through playVideo.
                    mIsPlaying = false;
                }
            });
        }
    }
    
    private void playVideo() {
        // Skips the start when there is no player after an error, when it is not yet prepared, or
        // when it is already playing.
        if ((mMediaPlayer != null) && mIsMediaPlayerOnPrepared && !mMediaPlayer.isPlaying()) {
            mIsPlaying = true;
            // 再生
            mMediaPlayer.start();
        }
    }
    
    private void playVideo(int position) {
        if ((mMediaPlayer != null) && mIsMediaPlayerOnPrepared && !mMediaPlayer.isPlaying()) {
            mIsPlaying = true;
            // 再生
            mMediaPlayer.start();
        }
    }
    
    public void stopVideo() {
        if ((mMediaPlayer != null) && mIsMediaPlayerOnPrepared) {
            try {
                // Pausing keeps the player prepared, so playVideo later resumes from the paused
                // point.
                if (mMediaPlayer.isPlaying()) {
                    mIsPlaying = false;
                    mMediaPlayer.pause();
                    mPosition = mMediaPlayer.getCurrentPosition();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // 停止出来ていない場合は再帰処理
            if (mMediaPlayer.isPlaying()) {
                stopVideo();
            }
        }
    }
    
    public boolean isMediaPlayerOnPrepared() {
        return mIsMediaPlayerOnPrepared;
    }
    
    public boolean isPlaying() {
        return mIsPlaying;
    }
    
    /**
     * Returns false when the file can't be played. The player is then released, as after an
     * error, so the next call makes a new one.
     */
    public boolean playVideoFile(String fileName) {
        try {
            // After an error the player was released: a new one is made and shown on the surface.
            if (mMediaPlayer == null) {
                initMediaPlayer();
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            // The prepared listener is registered before prepare(), so the prepared event starts
            // playback. A later call with mIsMediaPlayerOnPrepared already true goes to playVideo.
            if (!mIsMediaPlayerOnPrepared) {
                // fileName is used only here. Once the player is prepared, later calls play the
                // loaded file whatever name they pass.
                mMediaPlayer.setDataSource(fileName);
                // 再生準備完了イベント
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mIsMediaPlayerOnPrepared = true;
                        playVideo();
                    }
                });
                // prepare() blocks until the file is ready or throws. Any of the four caught
                // exceptions skips the return and falls through to the release below; other
                // exceptions propagate.
                mMediaPlayer.prepare();
            } else {
                playVideo();
            }
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.release();
        mMediaPlayer = null;
        mIsMediaPlayerOnPrepared = false;
        return false;
    }

    private void initSurfaceView() {
        mSurfaceView = new SurfaceView(mActivity);
        // The holder is kept so playVideoFile can attach a new player to this surface after an
        // error.
        mSurfaceHolder = mSurfaceView.getHolder();
        // バッファを GPU バッファとして使用
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Each time the surface is created, the player is reset to idle, which drops
                    // any loaded source, and is bound to the surface. A null player after an error
                    // throws here and lands in the catch.
                    mMediaPlayer.reset();
                    mMediaPlayer.setDisplay(mSurfaceHolder);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 再生ホルダーをnullに
                    mSurfaceHolder = null;
                }
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });
    }
    
    public void onDestroy() {
        synchronized(MediaManager.class) {
            // Pausing first saves the position while the player is still valid.
            mMediaManager.stopVideo();
            // The player is released and the view leaves the window, and the singleton is
            // cleared, so the next getInstance builds a new player and view in their place.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            // Removal goes through the current parent, so a view that is already detached is left
            // alone.
            if (mSurfaceView.getParent() != null) {
                ((ViewGroup) mSurfaceView.getParent()).removeView(mSurfaceView);
            }
            mMediaManager = null;
            // Only a request to the runtime to collect garbage.
            System.gc();
        }
    }
    
}
