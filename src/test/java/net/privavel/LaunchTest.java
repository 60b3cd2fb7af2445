/*
 * Runs the real launch path (splash, then music service, then game) and checks the game screen's
 * first button. The splash and music fields belong to the harness, so its tearDown destroys them.
 */
package net.privavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.time.Duration;
import net.privavel.ezpuzzlegame.GameHarness;
import net.privavel.ezpuzzlegame.MainActivity;
import net.privavel.ezpuzzlegame.R;
import net.privavel.mediamanager.MusicIntentService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends GameHarness {

	@Test
	public void splashShowsLogoAndItsMusicServiceOpensTheGame() throws Exception {
		splash = Robolectric.buildActivity(RedCatActivity.class).setup();
		RedCatActivity activity = splash.get();
		LinearLayout logo = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ImageView image = (ImageView) logo.getChildAt(0);
		assertEquals(R.drawable.logo, shadowOf(image.getDrawable()).getCreatedFromResId());

		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(MusicIntentService.class.getName(), service.getComponent().getClassName());
		music = Robolectric.buildIntentService(MusicIntentService.class, service).create();
		// The service works on its own thread; the sleep gives that thread time to start before
		// the main looper's clock is moved.
		music.get().onStartCommand(service, 0, 1);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		// At 900 ms of looper time the game has not started yet; by 1100 ms it has, and the splash
		// is finishing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		start(game);
		// The harness's start and at find the view at canvas point (70, 60), which must show
		// stop.png.
		assertEquals("stop.png", at(70, 60).getBackground());
	}
}
