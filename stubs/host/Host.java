/*
 * Host stand-in: the part of Android that Robolectric leaves to its caller. It starts the
 * launcher activity, starts each activity that the app asks for with startActivity, finishes the
 * one that calls finish, stops when the app kills its process, runs the main looper while the
 * draw threads run, and knows the app's raw sounds so that MediaPlayer.create gives a player.
 * Input goes to the open dialog, else to the activity, as a person's keys and taps would.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.io.BufferedInputStream;
import java.lang.reflect.Field;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;

public class Host {

	private ActivityController<? extends Activity> controller;
	private boolean killed;

	/** Starts the activity that the launcher would: the one with MAIN and LAUNCHER. */
	public static Host launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		return new Host(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	public Host(Intent intent) throws Exception {
		knowSounds(RuntimeEnvironment.getApplication());
		controller = start(intent);
		follow();
	}

	/** Gives every raw resource its real length, so that MediaPlayer.create opens it. */
	private static void knowSounds(Context app) throws Exception {
		for (Field field : Class.forName(app.getPackageName() + ".R$raw").getFields()) {
			int id = field.getInt(null);
			try (AudioInputStream in = AudioSystem.getAudioInputStream(
					new BufferedInputStream(app.getResources().openRawResource(id)))) {
				AudioFormat format = in.getFormat();
				int millis = (int) (in.getFrameLength() * 1000 / format.getFrameRate());
				Uri uri = Uri.parse("android.resource://" + app.getPackageName() + "/" + id);
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri),
						new ShadowMediaPlayer.MediaInfo(millis, 0));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
				intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Runs what the main looper holds, then does what the app asked of its host. */
	public void follow() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		if (ShadowProcess.wasKilled(Process.myPid())) {
			killed = true;
			return;
		}
		ActivityController<? extends Activity> old = controller;
		Intent next = shadowOf(old.get()).getNextStartedActivity();
		if (next != null) {
			controller = start(next);
		}
		if (old.get().isFinishing()) {
			old.pause().stop().destroy();
		} else if (next != null) {
			old.pause().stop();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass while the draw threads run. */
	public void waitMs(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			follow();
			Thread.sleep(5);
		} while (!killed && System.currentTimeMillis() < end);
	}

	/**
	 * Presses and releases a key, then follows what that asked for. HOME and APP_SWITCH are the
	 * system's: HOME stops the activity and hides its window, APP_SWITCH shows and resumes it.
	 */
	public void key(int code) throws Exception {
		View decor = activity().getWindow().getDecorView();
		if (code == KeyEvent.KEYCODE_HOME) {
			controller.pause().stop();
			decor.setVisibility(View.INVISIBLE);
		} else if (code == KeyEvent.KEYCODE_APP_SWITCH) {
			controller.restart().resume();
			decor.setVisibility(View.VISIBLE);
		} else {
			press(code);
		}
		follow();
	}

	/** Presses and releases a key; what that posts waits for the next follow(). */
	public void press(int code) {
		front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/**
	 * Touches a point of the open dialog, else of the screen, and lifts the finger there; what the
	 * touch posted runs before the finger lifts.
	 */
	public void tap(float x, float y) throws Exception {
		long now = SystemClock.uptimeMillis();
		front().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		follow();
		front().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		follow();
	}

	public Activity activity() {
		return controller.get();
	}

	/** The view that the activity shows. */
	public View shown() {
		return ((ViewGroup) activity().findViewById(android.R.id.content)).getChildAt(0);
	}

	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	public boolean killed() {
		return killed;
	}

	/** Ends the activity shown, as the system does when the app leaves the screen. */
	public void close() {
		if (!killed) {
			controller.pause().stop().destroy();
		}
	}

	private Window.Callback front() {
		Dialog dialog = dialog();
		return dialog != null ? dialog : activity();
	}

	/** What a person sees: the open dialog, else the window with the surface's last frame. */
	public Bitmap screenshot() {
		Dialog dialog = dialog();
		View decor = (dialog != null ? dialog.getWindow() : activity().getWindow()).getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		decor.draw(canvas);
		if (dialog == null && shown() instanceof SurfaceView) {
			Bitmap frame = ((ScreenSurface.Screen) ((SurfaceView) shown()).getHolder()).frame();
			if (frame != null) {
				canvas.drawBitmap(frame, shown().getLeft(), shown().getTop(), null);
			}
		}
		return shot;
	}

	/** One line: the activity, the view shown, and the dialog if one is open. */
	public String describe() {
		if (killed) {
			return "process killed";
		}
		String line = activity().getClass().getSimpleName() + " showing "
				+ shown().getClass().getSimpleName();
		Dialog dialog = dialog();
		if (dialog != null) {
			View decor = dialog.getWindow().getDecorView();
			line += ", dialog " + decor.getWidth() + "x" + decor.getHeight() + " open";
		}
		return line;
	}
}
