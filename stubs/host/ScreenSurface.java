/*
 * Display stand-in for Robolectric, which makes no surface for a SurfaceView: this shadow's holder
 * calls the registered callbacks' surfaceCreated and surfaceChanged when the view's window is
 * shown with the view attached to it, and surfaceDestroyed when the window is hidden or the view
 * detached, and its lockCanvas gives a Canvas over a screen-sized bitmap, blank on a new surface.
 * unlockCanvasAndPost posts that frame, which frame() then returns. It needs Robolectric's NATIVE
 * graphics mode.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(SurfaceView.class)
public class ScreenSurface extends ShadowSurfaceView {

	@RealObject
	private SurfaceView view;
	private final Screen screen = new Screen();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return screen;
	}

	/**
	 * The surface lives while the view's window is shown: View calls this with VISIBLE after
	 * attaching, with GONE before detaching, and when the window is shown or hidden.
	 */
	@Implementation
	protected void onWindowVisibilityChanged(int visibility) {
		reflector(SurfaceViewReflector.class, view).onWindowVisibilityChanged(visibility);
		boolean shown = visibility == View.VISIBLE;
		if (shown == screen.live) {
			return;
		}
		screen.live = shown;
		DisplayMetrics dm = view.getResources().getDisplayMetrics();
		if (shown) {
			screen.open(dm.widthPixels, dm.heightPixels);
		}
		for (SurfaceHolder.Callback callback : new ArrayList<>(screen.getCallbacks())) {
			if (shown) {
				callback.surfaceCreated(screen);
				callback.surfaceChanged(screen, PixelFormat.RGB_565, dm.widthPixels, dm.heightPixels);
			} else {
				callback.surfaceDestroyed(screen);
			}
		}
	}

	/** The surface: one canvas at a time, as a real surface allows. */
	public static class Screen extends FakeSurfaceHolder {
		/** Held from lockCanvas to unlockCanvasAndPost; whoever holds it keeps the next frame back. */
		public final ReentrantLock drawing = new ReentrantLock(true);
		private volatile int frames;
		private Bitmap back, front;
		/** Whether the surface exists: from surfaceCreated to surfaceDestroyed. */
		private boolean live;

		void open(int width, int height) {
			back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			front = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			drawing.lock();
			return new Canvas(back);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			Bitmap posted = back;
			back = front;
			front = posted;
			frames++;
			drawing.unlock();
		}

		/** How many frames have been posted. */
		public int frames() {
			return frames;
		}

		/** A copy of the last posted frame, or null before the first. */
		public Bitmap frame() {
			drawing.lock();
			try {
				return frames == 0 ? null : front.copy(Bitmap.Config.ARGB_8888, false);
			} finally {
				drawing.unlock();
			}
		}
	}

	@ForType(SurfaceView.class)
	interface SurfaceViewReflector {
		@Direct
		void onWindowVisibilityChanged(int visibility);
	}
}
