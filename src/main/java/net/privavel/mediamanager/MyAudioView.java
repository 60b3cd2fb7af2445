package net.privavel.mediamanager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one music file at a time, from the assets or from a path, with a MediaPlayer.
 * The constructor touches no resources, so it can be made before its context is ready.
 * Its methods are synchronized: the service plays on its worker thread and stops or releases
 * from the main thread.
 */
public class MyAudioView {
    private static final boolean    DEBUG = false;
    private static final String     TAG = "===MyAudioView===";
    private Context                 mContext;
    private MediaPlayer             mMediaPlayer;

    public MyAudioView(Context context) {
        mContext = context;
    }

    public void playMusicFromAsset(String file, boolean loop) {
        playMusic(file, true, loop);
    }

    public void playMusicFromSD(String path, boolean loop) {
        playMusic(path, false, loop);
    }

    /**
     * The player of the previous file is released first, so only one file plays.
     */
    private synchronized void playMusic(String file, boolean isAsset, boolean loop) {
        try {
            // The previous player is released under the same lock before the new one is made.
            onDestroy();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (isAsset) {
                AssetFileDescriptor afd = mContext.getAssets().openFd(file);
                try {
                    mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    // The descriptor is closed even when setDataSource throws.
                    afd.close();
                }
            } else {
                mMediaPlayer.setDataSource(file);
            }
            mMediaPlayer.setLooping(loop);
            // prepare blocks until the file is ready, on the caller's thread.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            // Failures are only printed: the call returns with nothing playing and nothing
            // rethrown.
            e.printStackTrace();
        }
    }

    public synchronized void stop() {
        // Stops only a player that is playing; the player itself is kept until onDestroy.
        if ((mMediaPlayer != null) && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }

    public synchronized void onDestroy() {
        if (mMediaPlayer != null) {
            // Nulled so that a second call, or the next play, leaves the released player alone.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
