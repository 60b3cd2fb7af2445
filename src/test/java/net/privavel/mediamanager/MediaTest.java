/*
 * Exercises the media layer under Robolectric: SoundPlayer's sound pool, MusicIntentService's
 * single music player, MyVideoView and MediaManager playback, and the storage file browser.
 * files() creates a small tree under external storage (clip.mp4, Movies/song.MP3 and
 * Movies/notes.txt) and records each created MediaPlayer shadow. The video and browser tests list
 * and play these files.
 */
package net.privavel.mediamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.privavel.RedCatActivity;
import net.privavel.ezpuzzlegame.R;
import net.privavel.windowmanager.MyWindowManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private final File storage = Environment.getExternalStorageDirectory();

	@Before
	public void files() throws Exception {
		// Every data source gets a 60-second length with no prepare delay, so any path can be
		// prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		new File(storage, "Movies").mkdirs();
		new File(storage, "clip.mp4").createNewFile();
		new File(storage, "Movies/song.MP3").createNewFile();
		new File(storage, "Movies/notes.txt").createNewFile();
	}

	private static List<String> items(ListView list) {
		// Returns the adapter's items as strings, in list order.
		List<String> items = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add((String) adapter.getItem(i));
		}
		return items;
	}

	@Test
	public void soundPlayerPlaysLoadedSoundsAndIgnoresOthers() {
		// Only R.raw.click is loaded, so playing buble03 is ignored. getInstance returns this
		// instance, so constructing a SoundPlayer makes it the shared one.
		SoundPlayer player = new SoundPlayer(activity, new int[] {R.raw.click});
		player.playSound(R.raw.click);
		player.playSound(R.raw.buble03);
		SoundPool pool = ReflectionHelpers.getField(player, "mSoundPool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.click));
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.buble03));
		assertEquals(player, SoundPlayer.getInstance(activity));
	}

	@Test
	public void musicServiceTakesOneRequestUntilStopped() throws Exception {
		// The service calls the splash back when it starts.
		org.robolectric.android.controller.ActivityController<RedCatActivity> splash =
				Robolectric.buildActivity(RedCatActivity.class).setup();
		IntentServiceController<MusicIntentService> controller = Robolectric.buildIntentService(MusicIntentService.class);
		MusicIntentService service = controller.create().get();
		// Starts the service before any music request.
		service.onStartCommand(new Intent(), 0, 1);
		service.playMusicFromSD("/sdcard/a.mp3");
		// Playback starts asynchronously, so each request is given 300 ms.
		Thread.sleep(300);
		service.playMusicFromSD("/sdcard/b.mp3");
		Thread.sleep(300);
		// The request for b came while a was playing and created no player.
		assertEquals(1, players.size());
		assertEquals(DataSource.toDataSource("/sdcard/a.mp3"), players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		service.stop();
		assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(0).getState());
		// After stop, a new request gets a second player with the new file.
		service.playMusicFromSD("/sdcard/b.mp3");
		Thread.sleep(300);
		assertEquals(DataSource.toDataSource("/sdcard/b.mp3"), players.get(1).getDataSource());
		controller.destroy();
		splash.destroy();
	}

	@Test
	public void videoViewPlaysTheFileChosenInTheBrowser() throws Exception {
		MyWindowManager wm = new MyWindowManager(activity, 400, 700);
		MyVideoView video = new MyVideoView(activity, wm, 400, 300);
		SurfaceHolder holder = video.getVideoView().getHolder();
		// The fake holder never creates a surface by itself, so its callbacks are run by hand
		// before any playback.
		for (SurfaceHolder.Callback callback : shadowOf(video.getVideoView()).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		video.showFileListDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) shadowOf(dialog).getView();
		// At the storage root the list shows the folder as Movies/ and clip.mp4, with no ./ or ../
		// entries. Position 1 is clip.mp4.
		assertEquals(Arrays.asList("Movies/", "clip.mp4"), items(list));
		list.performItemClick(null, 1, 1);
		assertFalse(dialog.isShowing());
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(new File(storage, "clip.mp4").getPath()), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.PREPARED, player.getState());
		// An audio file: the player reports a video size of 0 x 0, and it plays.
		video.playVideo(new File(storage, "Movies/song.MP3").getPath());
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer mp = ReflectionHelpers.getField(video, "mMediaPlayer");
		((MediaPlayer.OnVideoSizeChangedListener) ReflectionHelpers.getField(mp, "mOnVideoSizeChangedListener"))
				.onVideoSizeChanged(mp, 0, 0);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		wm.onDestroy();
	}

	@Test
	public void mediaManagerPlaysAgainAfterAnErrorAndReleasesAtDestroy() {
		MyWindowManager wm = new MyWindowManager(activity, 400, 700);
		MediaManager media = MediaManager.getInstance(activity, wm);
		String clip = new File(storage, "clip.mp4").getPath();
		media.playVideoFile(clip);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// After the first player reports an error, a new request creates a second player that
		// starts.
		players.get(0).invokeErrorListener(1, 0);
		media.playVideoFile(clip);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
		// Child 1 of the window manager's parent is the layout holding the video SurfaceView.
		// onDestroy releases the player and empties that layout.
		ViewGroup layout = (ViewGroup) ((ViewGroup) wm.getParent()).getChildAt(1);
		assertTrue(layout.getChildAt(0) instanceof SurfaceView);
		media.onDestroy();
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
		assertEquals(0, layout.getChildCount());
		wm.onDestroy();
	}

	@Test
	public void browserFiltersByExtensionAndWalksFolders() {
		ExternalStorageBrowserListView browser = new ExternalStorageBrowserListView(activity);
		// Filters may be given with or without a dot: song.MP3 passes "mp3" despite its upper
		// case, while notes.txt is left out.
		browser.setFilterExtensionNames(new String[] {".mp4", "mp3"});
		final List<String> chosen = new ArrayList<String>();
		browser.setOnItemClickListener((fileName, v, position, num) -> chosen.add(fileName));
		ListView list = browser.getFileListView(storage.getPath());
		// Position 0 at the root is Movies/. Clicking it lists that folder with ./ and ../ first.
		list.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("./", "../", "song.MP3"), items(list));
		list.performItemClick(null, 2, 2);
		// Clicking a file hands the listener its full path.
		assertEquals(Arrays.asList(storage.getPath() + "/Movies/song.MP3"), chosen);
		// ../ goes back to the root listing.
		list.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("Movies/", "clip.mp4"), items(list));
	}
}
