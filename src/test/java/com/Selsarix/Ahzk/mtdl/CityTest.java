/*
 * Plays the city mode, with GameActivity started as type 0 either from the menu button or
 * directly. The map's index decides which tower is built. A finished ten-floor tower brings the
 * map back in a placing state, where the house is moved and placed, then stored in the "book"
 * preferences and drawn again after a restart. Each get reads a private field of whichever view is
 * shown at that moment, so the same name can refer to CityView or GameView depending on the step.
 */
package com.Selsarix.Ahzk.mtdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class CityTest extends Play {

	/**
	 * Each call goes through host.key, so whatever a press posts runs before the next press.
	 */
	void keys(int code, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			host.key(code);
		}
	}

	@Test
	public void cityButtonOpensMapWhereKeysAndTouchChooseTowerOfTenTwentyOrThirty() throws Exception {
		menu().bnCity.performClick();
		host.follow();
		GameActivity game = (GameActivity) host.activity();
		assertEquals(0, game.type);
		assertTrue(host.shown() instanceof CityView);
		// The map's index reads 1 after one UP and 3 after three DOWNs.
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(1, (int) get("index"));
		keys(KeyEvent.KEYCODE_DPAD_DOWN, 3);
		assertEquals(3, (int) get("index"));
		// UP then ENTER opens the game for a tower of 20 floors, built from the red house bitmap.
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		host.key(KeyEvent.KEYCODE_ENTER);
		assertTrue(host.shown() instanceof GameView);
		assertEquals(20, (int) get("index"));
		assertEquals(GameView.readBitMap(game, R.drawable.redhouse).getPixel(0, 0),
				((Bitmap) get("house")).getPixel(0, 0));

		// BACK returns to the map. The tap lands 5 px inside the spot at design x 1473, y 440,
		// scaled by game.w and game.h, and opens a 30-floor game.
		host.key(KeyEvent.KEYCODE_BACK);
		host.tap(game.w(1473) + 5, game.h(380 + 60));
		assertTrue(host.shown() instanceof GameView);
		assertEquals(30, (int) get("index"));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void finishedTowerBecomesHouseThatIsMovedPlacedStoredAndDrawnAgain() throws Exception {
		GameActivity game = game(0);
		host.key(KeyEvent.KEYCODE_ENTER);
		// The first floor may land anywhere. Each later one is dropped within 30 design px of the
		// top floor, so all ten stay on.
		drop(x -> true);
		for (int floor = 2; floor <= 10; floor++) {
			int at = top();
			drop(x -> Math.abs(x - at) <= game.w(30));
		}
		until("the map", () -> host.shown() instanceof CityView);
		// State 1 is the placing state. LEFT and UP leave moveX and moveY where they start.
		assertEquals(1, (int) get("state"));
		int left = get("moveX");
		int high = get("moveY");
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(left, (int) get("moveX"));
		assertEquals(high, (int) get("moveY"));
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		// One DOWN moves the house by exactly its own bitmap height.
		assertEquals(high + ((Bitmap) get("house")).getHeight(), (int) get("moveY"));
		keys(KeyEvent.KEYCODE_DPAD_RIGHT, 10);
		keys(KeyEvent.KEYCODE_DPAD_DOWN, 10);
		int x = get("moveX");
		int y = get("moveY");
		// Even after ten presses each way, the house stays inside the box that ends at design x
		// 1335, y 659.
		assertTrue(x > left && x <= game.w(1200 + 135));
		assertTrue(y > high && y <= game.h(520 + 139));
		frames(1);
		host.key(KeyEvent.KEYCODE_ENTER);
		// ENTER places the house: BAO is set, state goes back to 0, and score, m0, x0 and y0 are
		// written with the placed position.
		assertTrue((boolean) get("BAO"));
		assertEquals(0, (int) get("state"));
		SharedPreferences book = game.getSharedPreferences("book", 0);
		assertEquals(1, book.getInt("score", 0));
		assertEquals(1, book.getInt("m0", 0));
		assertEquals(x, book.getInt("x0", 0));
		assertEquals(y, book.getInt("y0", 0));
		host.close();

		game(0);
		frames(1);
		// After a fresh start of type 0, the centre pixel of bulegrid must appear at the stored
		// position plus the design offset 68, 70.
		Bitmap house = CityView.readBitMap(game, R.drawable.bulegrid);
		assertEquals(house.getPixel(house.getWidth() / 2, house.getHeight() / 2),
				screen().frame().getPixel(x + game.w(68), y + game.h(70)));
	}

	@Test
	public void mapIsDrawnAgainWhenTheAppComesBackToTheScreen() throws Exception {
		GameActivity game = game(0);
		// HOME hides the window, so the surface is destroyed. APP_SWITCH shows it again, so the
		// map must draw greengrid on the new surface.
		leaveAndComeBack();
		Bitmap grid = get("greengrid");
		assertEquals(grid.getPixel(game.w(68), game.h(70)),
				screen().frame().getPixel(game.w(1470 + 68), game.h(375 + 70)));
	}

	@Test
	public void backOnMapReturnsToMenu() throws Exception {
		GameActivity game = game(0);
		// BACK on the map finishes GameActivity, and follow then shows the menu.
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.isFinishing());
		assertTrue(host.activity() instanceof MtdlActivity);
	}
}
