/*
 * Checks the menu's five image buttons and the dialogs they open. Which image a view or background
 * shows is read from the resource id Robolectric's shadows record when the drawable is created,
 * not from pixels. A button keeps its lit image while its dialog is open. The exit dialog is
 * checked both for cancelling and for ending the process.
 */
package com.Selsarix.Ahzk.mtdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class MenuTest extends Play {

	static int image(View view) {
		// The cast fails for any view that is not an ImageView.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** The layout that the dialog shows. */
	static ViewGroup content(Dialog dialog) {
		// The android.R.id.content frame holds the dialog's inflated layout as its only checked
		// child, index 0.
		return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void launcherShowsMenuOfFiveButtonsThatTouchAndFocusLightUp() throws Exception {
		MtdlActivity menu = menu();
		assertEquals(R.drawable.meunbg, background(host.shown()));
		for (View button : new View[] { menu.bnCity, menu.bnUnit, menu.bnHelp, menu.bnAbout, menu.bnExit }) {
			assertTrue(button.isShown());
			// Each button is 272 by 295 design px once scaled by menu.w and menu.h.
			assertEquals(menu.w(272), button.getWidth());
			assertEquals(menu.h(295), button.getHeight());
		}
		assertEquals(R.drawable.about1, image(menu.bnAbout));
		// A touch down at 5, 5 inside the button lights it with about2, and the matching up event
		// restores about1.
		menu.bnAbout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(R.drawable.about2, image(menu.bnAbout));
		menu.bnAbout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(R.drawable.about1, image(menu.bnAbout));
		// Focus lights the city button with city2 too, and losing focus turns it back to city1.
		menu.bnCity.requestFocus();
		assertEquals(R.drawable.city2, image(menu.bnCity));
		menu.bnCity.clearFocus();
		assertEquals(R.drawable.city1, image(menu.bnCity));
	}

	@Test
	public void helpButtonOpensHelpDialogAndShowsSelected() throws Exception {
		MtdlActivity menu = menu();
		menu.bnHelp.performClick();
		Dialog dialog = host.dialog();
		assertEquals(R.drawable.helpttp, background(content(dialog)));
		// The help dialog has no title bar, and the help button stays lit with help2 while it is
		// open.
		assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(R.drawable.help2, image(menu.bnHelp));
	}

	@Test
	public void aboutButtonOpensAboutDialog() throws Exception {
		MtdlActivity menu = menu();
		menu.bnAbout.performClick();
		assertEquals(R.drawable.abouttp, background(content(host.dialog())));
		assertEquals(R.drawable.about2, image(menu.bnAbout));
	}

	@Test
	public void exitButtonAndBackOpenExitDialogWhoseCancelClosesAndConfirmEndsProcess() throws Exception {
		MtdlActivity menu = menu();
		menu.bnExit.performClick();
		assertEquals(R.drawable.exit2, image(menu.bnExit));
		// In the exit layout, the second child holds the buttons: def1 first, then cel1.
		ViewGroup buttons = (ViewGroup) content(host.dialog()).getChildAt(1);
		assertEquals(R.drawable.exitground, background(content(host.dialog())));
		assertEquals(R.drawable.def1, image(buttons.getChildAt(0)));
		assertEquals(R.drawable.cel1, image(buttons.getChildAt(1)));
		// The second button, cel1, dismisses the dialog, so host.dialog returns null.
		buttons.getChildAt(1).performClick();
		assertNull(host.dialog());

		// BACK on the menu opens the exit dialog again instead of finishing the activity.
		host.key(KeyEvent.KEYCODE_BACK);
		assertFalse(menu.isFinishing());
		buttons = (ViewGroup) content(host.dialog()).getChildAt(1);
		// The first button, def1, kills the process. follow sees that and marks the host as
		// killed.
		buttons.getChildAt(0).performClick();
		host.follow();
		assertTrue(host.killed());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
