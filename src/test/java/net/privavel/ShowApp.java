/*
 * Its one test walks the launch once: it saves the splash's window, then runs the music service
 * until the game starts, draws the window manager's surface through the DisplaySurface shadow,
 * taps Settings, opens About from the menu, and saves each stage as a PNG. Sleeps let the threads
 * outside the main looper draw before each snapshot, and the controllers are destroyed at the end
 * in the order the harness uses.
 */
package net.privavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import net.privavel.ezpuzzlegame.MainActivity;
import net.privavel.mediamanager.MusicIntentService;
import net.privavel.windowmanager.DisplaySurface;
import net.privavel.windowmanager.MyWindowManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host, as the launcher does, on a phone-sized portrait screen, and writes
 * what it shows to target/screens: the splash, the game, the settings and the About dialog.
 * It tests nothing: the README's run command starts it on its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = DisplaySurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowApp {
	/**
	 * The path is relative to the working directory the tests run in.
	 */
	private final File dir = new File("target/screens");

	@Test
	public void run() throws Exception {
		dir.mkdirs();
		// A main, launcher-category intent, as the home screen sends.
		Intent launcher = Intent.makeMainActivity(new ComponentName(RuntimeEnvironment.getApplication(), RedCatActivity.class));
		ActivityController<RedCatActivity> splash = Robolectric.buildActivity(RedCatActivity.class, launcher).setup();
		save("splash", splash.get().getWindow().getDecorView());

		Intent service = shadowOf(splash.get()).getNextStartedService();
		IntentServiceController<MusicIntentService> music = Robolectric.buildIntentService(MusicIntentService.class, service).create();
		music.get().onStartCommand(service, 0, 1);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class,
				shadowOf(splash.get()).getNextStartedActivity()).setup();
		// The window manager is the first child of the content view's first child.
		MyWindowManager wm = (MyWindowManager) ((ViewGroup) ((ViewGroup) game.get().findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(0);
		DisplaySurface.Holder display = DisplaySurface.of(wm);
		display.create();
		Thread.sleep(1000);
		save("game", display.snapshot());

		// The Settings button, at (400, 60) on the 800x1200 canvas.
		tap(game.get(), wm, 400, 60);
		Thread.sleep(500);
		save("settings", display.snapshot());

		// Menu.FIRST is the About item that MainActivity adds.
		shadowOf(game.get()).clickMenuItem(Menu.FIRST);
		Dialog about = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		save("about", about.getWindow().getDecorView());

		display.destroy();
		// The game and its surface go first, then the service, then the splash.
		game.pause().stop().destroy();
		music.destroy();
		splash.pause().stop().destroy();
	}

	private void tap(Activity activity, MyWindowManager wm, float x, float y) {
		View root = (View) wm.getParent();
		// getRatio is a percentage, so a value of 100 would leave canvas points as they are.
		double ratio = wm.getRatio() / 100;
		// The canvas sits below half the banner height that the window manager keeps for the ad.
		float wx = (float) (x * ratio + wm.getOffsetX());
		// If the root is 720 pixels wide (360dp at xhdpi), the banner is (int) 121.5 = 121 pixels,
		// and half of it, by int division, is 60.
		float wy = (float) (y * ratio + wm.getOffsetY() + (int) (54.0 * root.getWidth() / 320) / 2);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent e = MotionEvent.obtain(0, 0, action, wx, wy, 0);
			// Down, then up, at one point, sent to the window manager's parent as the window would
			// send them.
			root.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private void save(String name, View view) throws Exception {
		// createBitmap rejects a zero width or height, so the view must be laid out first.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		save(name, bitmap);
	}

	private void save(String name, Bitmap bitmap) throws Exception {
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("ShowApp: " + name + " -> " + file.getAbsolutePath());
	}
}
