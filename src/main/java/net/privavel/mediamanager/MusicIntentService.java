package net.privavel.mediamanager;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import net.privavel.RedCatActivity;
import net.privavel.windowmanager.MyWindowManager;

/**
 * 単独で音楽再生を行う為のIntentServiceオブジェクト
 *
 */
public class MusicIntentService extends IntentService {
    private static final boolean    DEBUG = false;
    private static final String     TAG = "===MusicIntentService===";
    private MyAudioView             mMyAudioView;
    private volatile boolean        mIsStopService = false;
    private boolean                 mIsPlaying = false;
    private static MusicIntentService   mMusicIntentService;
    private String                  mFileFromSD;
    private String                  mFileFromAsset;
    
    // 以下のコンストラクタは削除しないこと
    public MusicIntentService() {
        super("MusicIntentService");
        
        // The new MyAudioView is given the service before onCreate has run.
        if (mMyAudioView == null) {
            mMyAudioView = new MyAudioView(this);
        }
        
        mIsStopService = false;
        
        mMusicIntentService = this;
    }
    
    public static MusicIntentService getInstance() {
        if (mMusicIntentService == null) {
            // Returns a new placeholder on each call, so calls made before the service exists are
            // dropped.
            return new EmptyMusicServiceObject();
        }
        
        return mMusicIntentService;
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // コールバック(メインアクティビティ)
        RedCatActivity.getInstance().musicServiceCallBack();
        
        // Runs on the IntentService worker thread and polls pending file paths every
        // getUpdateDelay milliseconds, until onDestroy sets mIsStopService.
        while (!mIsStopService) {
            // 音楽ファイルの再生
            String fileFromSD;
            String fileFromAsset;
            // The fields are read and cleared under the lock that the play methods hold, before
            // playing, so the same file is not played again and a request made meanwhile is kept.
            synchronized (this) {
                fileFromSD = mFileFromSD;
                mFileFromSD = null;
                fileFromAsset = mFileFromAsset;
                mFileFromAsset = null;
            }
            if (fileFromSD != null) {
                mMyAudioView.playMusicFromSD(fileFromSD, true);
            }
            if (fileFromAsset != null) {
                mMyAudioView.playMusicFromAsset(fileFromAsset, true);
            }
            doSleep(MyWindowManager.getUpdateDelay());
        }
        // Under the lock, so stop() and onDestroy() never see the view between release and null.
        synchronized (this) {
            mMyAudioView.onDestroy();
            mMyAudioView = null;
        }
        System.gc();
        
        return;
    }

    public synchronized void playMusicFromSD(String filePath) {
        // Only one request is accepted until stop() clears mIsPlaying. Null or empty paths are
        // ignored.
        if (!mIsPlaying && filePath != null && filePath.length() >= 1) {
            mIsPlaying = true;
            mFileFromSD = filePath;
        }
    }
    
    public synchronized void playMusicFromAsset(String filePath) {
        if (!mIsPlaying && filePath != null && filePath.length() >= 1) {
            mIsPlaying = true;
            mFileFromAsset = filePath;
        }
    }
    
    public synchronized void stop() {
        mIsPlaying = false;
        if (mMyAudioView != null) {
            mMyAudioView.stop();
        }
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        if (mMyAudioView != null) {
            mMyAudioView.onDestroy();
        }
        // Setting the flag ends the polling loop in onHandleIntent, which then calls onDestroy on
        // the audio view a second time; that call finds no player and does nothing.
        mIsStopService = true;
        // getInstance no longer returns this destroyed service, whose loop has ended.
        if (mMusicIntentService == this) {
            mMusicIntentService = null;
        }
        System.gc();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    private void doSleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
