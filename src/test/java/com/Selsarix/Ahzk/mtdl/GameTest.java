/*
 * Plays the endless mode (type 1) and the game screen reached from the city map. It covers the
 * swing, drops, lives, the game-over panel and the BACK key. Play.drop waits until the next frame
 * would drop the floor at an x its predicate accepts, so each test steers where a floor lands by
 * the predicate it passes, not by timing. Lives, floor count and top x are read from GameView's
 * fields between frames.
 */
package com.Selsarix.Ahzk.mtdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class GameTest extends Play {

	@Test
	public void endlessButtonStartsGameOf998FloorsWithLoopingMusic() throws Exception {
		MtdlActivity menu = menu();
		// bnUnit finishes the menu and starts type 1 with 998 floors and music that loops and
		// plays.
		menu.bnUnit.performClick();
		host.follow();
		GameActivity game = (GameActivity) host.activity();
		assertTrue(menu.isFinishing());
		assertEquals(1, game.type);
		assertTrue(host.shown() instanceof GameView);
		assertEquals(998, (int) get("index"));
		assertTrue(game.player.isLooping());
		assertTrue(game.player.isPlaying());
	}

	@Test
	public void enterDropsFloorsThatLandAndAreCountedAsTheViewScrollsUp() throws Exception {
		GameActivity game = game(1);
		Set<Integer> angles = new HashSet<>();
		// swingAngle, sampled over three frames, must take at least two values, which shows the
		// bar moves.
		for (int frame = 0; frame < 3; frame++) {
			angles.add(get("swingAngle"));
			frames(1);
		}
		assertTrue(angles.size() > 1);
		// The first floor always lands: it is counted, becomes the top at its drop x, and plays
		// the ok sound.
		int first = drop(x -> true);
		assertEquals(1, (int) get("houseCount"));
		assertEquals(first, top());
		assertTrue(shadowOf(game.soundPool).wasResourcePlayed(R.raw.ok));
		for (int floor = 2; floor <= 3; floor++) {
			int at = top();
			// A drop within 30 design px of the top lands at exactly its drop x.
			assertEquals(drop(x -> Math.abs(x - at) <= game.w(30)), top());
			assertEquals(floor, (int) get("houseCount"));
		}
		assertEquals(3, (int) get("lives"));
		// The digit 3 is drawn at design 312, 148 as the floor count.
		Bitmap[] digits = get("numsBitmap");
		assertTrue(drawn(digits[3], game.w(312), game.h(148)));
		frames(5);
		// After a few frames devOffset is above 0, so the view has scrolled up.
		assertTrue((int) get("devOffset") > 0);
	}

	/** Drops the first floor at the right end of the swing, so that a drop at the left end misses. */
	int firstAtRight(GameActivity game) throws Exception {
		return drop(x -> x - GameActivity.width / 2 >= game.w(70));
	}

	@Test
	public void gameIsDrawnAgainWhenTheAppComesBackToTheScreen() throws Exception {
		GameActivity game = game(1);
		leaveAndComeBack();
		Bitmap[] digits = get("numsBitmap");
		// After coming back, the count digit 0 is drawn again on the new surface.
		assertTrue(drawn(digits[0], game.w(312), game.h(148)));
	}

	int miss(GameActivity game, int at) throws Exception {
		// The predicate accepts any x at least 200 design px from the top floor, which the tests
		// expect to miss outright.
		return drop(x -> Math.abs(x - at) >= game.w(200));
	}

	@Test
	public void overhangOfTwoFifthsCollapsesAndOfAWholeBlockMissesEachCostingALife() throws Exception {
		GameActivity game = game(1);
		int at = firstAtRight(game);
		// A drop at the top's own x lands. The chance icon at design y 267 shows a spare life.
		drop(x -> x == at);
		Bitmap chance = get("chance");
		assertTrue(drawn(chance, game.w(301), game.h(267)));
		// Between 80 and 130 design px off, the floor collapses. The count stays 1, houseX[1] goes
		// back to 0, a life is lost, the icon at y 267 goes while the one at 333 stays, and the
		// fail sound plays.
		drop(x -> Math.abs(x - at) >= game.w(80) && Math.abs(x - at) <= game.w(130));
		assertEquals(1, (int) get("houseCount"));
		assertEquals(0, ((int[]) get("houseX"))[1]);
		assertEquals(2, (int) get("lives"));
		assertFalse(drawn(chance, game.w(301), game.h(267)));
		assertTrue(drawn(chance, game.w(301), game.h(333)));
		assertTrue(shadowOf(game.soundPool).wasResourcePlayed(R.raw.fail));
		// A miss costs a life but leaves the count and the top x unchanged. With one life left,
		// OVER stays false.
		miss(game, at);
		assertEquals(1, (int) get("houseCount"));
		assertEquals(at, top());
		assertEquals(1, (int) get("lives"));
		assertFalse((boolean) get("OVER"));
	}

	void gameOver(GameActivity game) throws Exception {
		int at = firstAtRight(game);
		// Three misses take lives to 2, 1 and 0, and OVER is only set at 0.
		for (int lives = 2; lives >= 0; lives--) {
			miss(game, at);
			assertEquals(lives, (int) get("lives"));
		}
		assertTrue((boolean) get("OVER"));
	}

	@Test
	public void lastLifeShowsGameOverWhereLeftRightAndEnterRestartOrExit() throws Exception {
		GameActivity game = game(1);
		gameOver(game);
		frames(1);
		int panel = GameView.readBitMap(game, R.drawable.failground).getPixel(0, 0);
		// The centre of the screen, 30 px up, must show failground's corner pixel.
		assertEquals(panel, screen().frame().getPixel(GameActivity.width / 2, GameActivity.height / 2 - 30));
		// LEFT, RIGHT, ENTER restarts with count 0, houseX[0] at 0 and three lives. A single RIGHT
		// then ENTER at the second game over leaves for the menu.
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_ENTER);
		assertFalse((boolean) get("OVER"));
		assertEquals(0, (int) get("houseCount"));
		assertEquals(0, ((int[]) get("houseX"))[0]);
		assertEquals(3, (int) get("lives"));

		gameOver(game);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_ENTER);
		assertTrue(game.isFinishing());
		assertTrue(host.activity() instanceof MtdlActivity);
	}

	@Test
	public void backLeavesEndlessGameForMenuAndCityGameForMap() throws Exception {
		GameActivity game = game(1);
		frames(1);
		// BACK must end the draw thread's loop within a second, as well as finish the activity.
		Thread draw = get("viewGoThread");
		host.key(KeyEvent.KEYCODE_BACK);
		draw.join(1000);
		assertFalse(draw.isAlive());
		assertTrue(game.isFinishing());
		assertTrue(host.activity() instanceof MtdlActivity);
		host.close();

		game = game(0);
		host.key(KeyEvent.KEYCODE_ENTER);
		assertTrue(host.shown() instanceof GameView);
		// In the city game, BACK goes back to the map in state 0 and keeps GameActivity open.
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.shown() instanceof CityView);
		assertEquals(0, (int) get("state"));
		assertFalse(game.isFinishing());
	}
}
