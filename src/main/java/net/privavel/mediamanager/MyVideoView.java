/*
 * Shows a SurfaceView in the window manager that plays a video or audio file chosen from a dialog
 * listing external storage; clicking the surface opens the chooser. The view's position follows
 * MyView coordinates, scaled by the ratio given to addToWM, plus the window manager offset. A
 * MediaPlayer exists only while the surface does: surfaceCreated makes one and surfaceDestroyed
 * releases it. playVideo resets and prepares the player for a chosen path. Playback starts once
 * both the prepared and video-size callbacks have fired, whichever comes last, and doCleanUp
 * resets those flags so each file waits for its own events.
 */
package net.privavel.mediamanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;

import net.privavel.windowmanager.MyView;
import net.privavel.windowmanager.MyWindowManager;
import net.privavel.windowmanager.wminterface.IView;

/**
 * ExternalStorageBrowserListViewを使ってファイル選択をする
 * 選択したファイルのパスを取得し直接再生する
 *
 */
public class MyVideoView extends MyView {
    private static final boolean DEBUG = false;
    private static final String  TAG = "===MyVideoView===";
    private static final String TITLE = "Please choose video file";
    /**
     * Matched against lowercased name endings by ExternalStorageBrowserListView: "clip.MP4" and
     * "song.mp3" pass, "movie.avi" does not.
     */
    private static final String[] FILTER_FILTER = {".mp4", "mp3"};
    private SurfaceHolder       mHolder;
    private MediaPlayer         mMediaPlayer;
    private MyWindowManager     mWM;
    private Activity            mActivity;
    private MySurfaceView       mSurfaceView;
    private LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private AlertDialog         mAlertDialog;
    /**
     * Scale percentage for positions. At 100, MyView coordinates map one to one until addToWM
     * supplies another value.
     */
    private double              mRatio = 100;
    
    /**
     * Video size from the size callback. It is 0 until known, or for audio, and sets the surface
     * buffer size.
     */
    private int       mVideoHeight;
    private int       mVideoWidth;
    
    /**
     * Playback starts only when this and mIsVideoReadyToBePlayed are both true.
     */
    private boolean   mIsVideoSizeKnown = false;
    private boolean   mIsVideoReadyToBePlayed  = false;
    /**
     * Last path passed to playVideo, kept even when no player exists yet.
     */
    private String    mPath = null;
    
    public MyVideoView(Activity activity, MyWindowManager wm, int w, int h) {
        super(w, h);
        
        mActivity = activity;
        mWM = wm;
        mWidth = w;
        mHeight = h;
        mSurfaceView = new MySurfaceView(mActivity);
        // Replaces the WRAP_CONTENT params so width and height start at w and h; later setters
        // change this same object.
        mParams = new LinearLayout.LayoutParams(w, h);
        setViewDimension(mSurfaceView, mWidth, mHeight);
        // The surface is added here; its player is made only when the holder reports the surface
        // created.
        mWM.addView(mSurfaceView);
        
        createVideoView();
    }
    
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // MyViewの表示状態(0:表示, 1:非表示, 2:非表示かつ領域なし)をViewの値に変換
        switch (visibility) {
        case IView.VISIBLE:
            mSurfaceView.setVisibility(View.VISIBLE);
            break;
        case IView.INVISIBLE:
            mSurfaceView.setVisibility(View.INVISIBLE);
            break;
        case IView.GONE:
            mSurfaceView.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void addToWM(double ratio) {
        super.addToWM(ratio);
        // Stored for setX and setY. The surface size is reapplied from mWidth and mHeight without
        // scaling.
        mRatio = ratio;
        setViewDimension(mSurfaceView, mWidth, mHeight);
    }
    
    public void setViewDimension(View v, int w, int h) {
        // Mutates the shared mParams, so margins from setViewX and setViewY survive a resize.
        mParams.width = w;
        mParams.height = h;
        v.setLayoutParams(mParams);
    }
    
    public void setViewX(float x) {
        // Margin values are truncated toward zero.
        mParams.leftMargin = (int)x;
        
        mSurfaceView.setLayoutParams(mParams);
    }
    
    public void setViewY(float y) {
        mParams.topMargin = (int)y;
        
        mSurfaceView.setLayoutParams(mParams);
    }
    
    @Override
    public void setX(float x) {
        super.setX(x);
        // Example: x 50 with ratio 200 and offset 10 gives a left margin of 50 * 200 / 100 + 10 =
        // 110 pixels.
        setViewX((float) (x * mRatio/100 + mWM.getOffsetX()));
    }
    
    @Override
    public void setY(float y) {
        super.setY(y);
        // Same mapping as setX, using the vertical offset.
        setViewY((float) (y * mRatio/100 + mWM.getOffsetY()));
    }
    
    /**
     * 動画表示用のSurfaceViewを返す
     * @return
     */
    public SurfaceView getVideoView() {
        return mSurfaceView;
    }
    
    private void createVideoView() {
        mHolder = mSurfaceView.getHolder();
        // バッファを GPU バッファとして使用
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Ties the player's lifetime to the surface: it is created with the surface and released
        // with it, so playVideo finds no player until the surface exists.
        mHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
            
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                createMediaPlayer();
            }
            
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Releasing here and clearing the flags means a new surface starts with a fresh
                // player and no pending playback.
                onPause();
            }
        });
        
        // FileBrowserListViewを表示させる
        mSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileListDialog();
            }
        });
    }
    
    private void createMediaPlayer() {
        // Each call makes a new player; any earlier one was released by onPause when its surface
        // was destroyed.
        mMediaPlayer = new MediaPlayer();
        // Binds output to this view's holder before any source is set.
        mMediaPlayer.setDisplay(mHolder);
        // 実際にバッファリングが行われた場合の通知先
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }
        });
        
        // 動画再生が完了した場合
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        
        // 再生準備完了イベント
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts only if the size callback has also fired; otherwise onVideoSizeChanged
                // starts it.
                mIsVideoReadyToBePlayed = true;
                if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
                    startVideoPlayback();
                }
            }
        });
        
        // ビデオサイズが変更された場合のイベント
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener(){
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // A zero size means the file has no video (an audio file): it plays as soon as it
                // is prepared, with no video size.
                mIsVideoSizeKnown = true;
                if (width != 0 && height != 0) {
                    mVideoWidth = width;
                    mVideoHeight = height;
                }
                if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
                    startVideoPlayback();
                }
            }
        });
        
        // ストリームの設定
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        
        // Releasing and nulling here makes playVideo return early until the surface is created
        // again and a new player is made.
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mMediaPlayer.release();
                mMediaPlayer = null;
                return false;
            }
        });
    }
    
    public void playVideo(String path) {
        mPath = path;
        if (mMediaPlayer == null) {
            // この時点でnullの場合は,SurfaceViewが生成される前にクリックされたが結果
            return;
        }
        try {
            // The previous file's readiness and size do not carry over.
            doCleanUp();
            // reset returns the player to idle so a new data source can be set after an earlier
            // file.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mPath);
            // Blocks until ready. Any of the caught exceptions is only printed, and with the flags
            // left false nothing starts.
            mMediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public void onPause() {
        // With the player released and nulled, playVideo returns early until a new surface brings
        // a new player.
        releaseMediaPlayer();
        doCleanUp();
    }
    
    @Override
    public void onDestroy() {
        releaseMediaPlayer();
        doCleanUp();
    }
    
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
    
    private void doCleanUp() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
    }
    
    private void startVideoPlayback() {
        // Sizes the surface buffer to the video before starting; for an audio file both values are
        // 0.
        mHolder.setFixedSize(mVideoWidth, mVideoHeight);
        mMediaPlayer.start();
    }
    
    public void showFileListDialog() {
        // A new browser each time, starting at the external storage root with this view's filter.
        ExternalStorageBrowserListView bv = new ExternalStorageBrowserListView(mActivity);
        bv.setFilterExtensionNames(FILTER_FILTER);
        
        bv.setOnItemClickListener(new IOnItemClickListener() {
            @Override
            public void onItemClick(String fileName, View v, int position, long num) {
                // ダイアログを閉じる
                mAlertDialog.cancel();
                // mAlertDialog is set by builder.show() below before any row can be clicked. The
                // browser calls back only for files, not directories.
                playVideo(fileName);
            }
        });

        ListView listView = bv.getFileListView(Environment.getExternalStorageDirectory().toString());
        
        TextView title = new TextView(mActivity);
        title.setText(TITLE);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        title.setLayoutParams(params);
        title.setGravity(Gravity.CENTER);
        title.setBackgroundColor(Color.DKGRAY);
        title.setTextColor(Color.WHITE);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        
        builder.setCustomTitle(title)
               .setView(listView)
               .setCancelable(false);
        
        // ダイアログを表示
        mAlertDialog = builder.show();
        // Asks for the soft keyboard to be shown with the dialog.
        mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The dialog is built non-cancelable but made cancelable once shown, so the back key can
        // close it.
        mAlertDialog.setCancelable(true);
    }
    
    /**
     * dispatchTouchEvent returns false without calling super, so this view handles no touch events
     * and reports them unconsumed.
     */
    private class MySurfaceView extends SurfaceView {
        public MySurfaceView(Context context) {
            super(context);
        }
        
        @Override
        public boolean dispatchTouchEvent(MotionEvent e) {
            return false;
        }
    }
}
