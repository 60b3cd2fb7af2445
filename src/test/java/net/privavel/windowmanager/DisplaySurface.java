package net.privavel.windowmanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.concurrent.locks.ReentrantLock;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's display under a SurfaceView (Robolectric's own surface draws
 * nothing): its holder draws into a Bitmap of the view's size.
 */
@Implements(SurfaceView.class)
public class DisplaySurface extends ShadowSurfaceView {
	@RealObject
	private SurfaceView view;
	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public static Holder of(SurfaceView view) {
		// The cast throws ClassCastException if another shadow is active for this view.
		return ((DisplaySurface) Shadow.extract(view)).holder;
	}

	public class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		private final ReentrantLock lock = new ReentrantLock();
		private Bitmap bitmap;

		/** Tells the view that its surface exists, as the device does once the view is shown. */
		public void create() {
			for (SurfaceHolder.Callback callback : getCallbacks()) {
				callback.surfaceCreated(this);
			}
		}

		public void destroy() {
			for (SurfaceHolder.Callback callback : getCallbacks()) {
				callback.surfaceDestroyed(this);
			}
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// Held from lockCanvas until unlockCanvasAndPost, so snapshot() waits for a frame in
			// progress. A lock that is never posted stays held.
			lock.lock();
			if (bitmap == null) {
				// Sized once, on the first lock, from the view's size at that time; later resizes
				// keep it. A zero width or height makes createBitmap throw.
				bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			}
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			lock.unlock();
		}

		/** What the surface shows now, between two frames. */
		public Bitmap snapshot() {
			lock.lock();
			try {
				// Before the first lockCanvas the bitmap is null, so at least one frame must be
				// drawn first. The copy keeps later frames out of the returned image.
				return bitmap.copy(Bitmap.Config.ARGB_8888, false);
			} finally {
				lock.unlock();
			}
		}
	}
}
