/*
 * Overrides the play and destroy calls of the music service so each one returns at once and does
 * nothing.
 */
package net.privavel.mediamanager;

public class EmptyMusicServiceObject extends MusicIntentService {
    
    @Override
    public void playMusicFromSD(String filePath) {
        return;
    }
    
    @Override
    public void playMusicFromAsset(String filePath) {
        return;
    }
    
    @Override
    public void onDestroy() {
        return;
    }
}
