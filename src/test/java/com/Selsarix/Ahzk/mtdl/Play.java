package com.Selsarix.Ahzk.mtdl;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.SurfaceView;

import host.Host;
import host.ScreenSurface.Screen;

import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app in the host stand-in and plays it as a person would, with the game's state at hand. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Play {

	Host host;

	@After
	public void close() {
		if (host != null) {
			host.close();
		}
	}

	MtdlActivity menu() throws Exception {
		host = Host.launch();
		return (MtdlActivity) host.activity();
	}

	/** Starts GameActivity with the intent that the menu sends. */
	GameActivity game(int type) throws Exception {
		host = new Host(new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
				.putExtra("type", type)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		return (GameActivity) host.activity();
	}

	/** A private field of the view shown, as it stands between two frames. */
	<T> T get(String field) {
		Screen screen = screen();
		screen.drawing.lock();
		try {
			return ReflectionHelpers.getField(host.shown(), field);
		} finally {
			screen.drawing.unlock();
		}
	}

	Screen screen() {
		return (Screen) ((SurfaceView) host.shown()).getHolder();
	}

	void until(String what, BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			host.waitMs(10);
		}
	}

	void frames(int count) throws Exception {
		Screen screen = screen();
		int goal = screen.frames() + count;
		until(count + " frames", () -> screen.frames() >= goal);
	}

	/** Sends the app to the background and back, then lets two frames be drawn. */
	void leaveAndComeBack() throws Exception {
		host.key(KeyEvent.KEYCODE_HOME);
		host.key(KeyEvent.KEYCODE_APP_SWITCH);
		frames(2);
	}

	/** Whether the last frame shows the image at x, y. */
	boolean drawn(Bitmap image, int x, int y) {
		Bitmap frame = screen().frame();
		for (int i = 0; i < image.getWidth(); i++) {
			for (int j = 0; j < image.getHeight(); j++) {
				if (frame.getPixel(x + i, y + j) != image.getPixel(i, j)) {
					return false;
				}
			}
		}
		return true;
	}

	/** X of the top floor of the tower. */
	int top() {
		int[] houseX = get("houseX");
		return houseX[(int) get("houseCount") - 1];
	}

	/**
	 * Where the next frame drops the floor if ENTER is pressed now: at the edge of the swinging
	 * bar's box on the side it swings to, as GameView places it. Returns -1 where the next frame
	 * turns the swing round.
	 */
	int nextX() {
		Bitmap bar = get("dstbmp");
		if (bar == null || Math.abs((int) get("swingAngle")) < 10) {
			return -1;
		}
		GameView view = (GameView) host.shown();
		int block = ((Bitmap) get("house")).getWidth();
		return (int) get("side") == 0 ? (GameActivity.width - bar.getWidth() - block) / 2 + view.w(80)
				: (GameActivity.width + bar.getWidth() - block) / 2 - view.w(80);
	}

	/**
	 * Presses ENTER between two frames once the next one drops the floor at an x that `where`
	 * accepts, then waits until the drop and what follows have played out. Returns that x.
	 */
	int drop(IntPredicate where) throws Exception {
		Screen screen = screen();
		for (int frame = 0; frame < 60; frame++) {
			screen.drawing.lock();
			try {
				int x = nextX();
				if (x >= 0 && where.test(x)) {
					host.press(KeyEvent.KEYCODE_ENTER);
					screen.drawing.unlock();
					until("the drop to play out", () -> !(boolean) get("FIRE") && (int) get("ready") == 1);
					return x;
				}
			} finally {
				if (screen.drawing.isHeldByCurrentThread()) {
					screen.drawing.unlock();
				}
			}
			frames(1);
		}
		throw new AssertionError("the swing never reached the place asked for");
	}
}
