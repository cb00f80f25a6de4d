/*
 * Builds a full-screen main menu of five image buttons in two rows, sized by scaling 1920x1080
 * design values to the real display, and handles their clicks. The two top buttons start
 * GameActivity with an int extra "type" of 0 or 1 and then finish this activity; the other three
 * open dialogs for help, about and exit confirmation. getButton gives each ImageView listeners
 * that swap its picture on touch and focus, while onClick and the help and about methods set all
 * five pictures to mark the chosen one. width and height must be read from the display in onCreate
 * before w or h size any view.
 */
package com.Selsarix.Ahzk.mtdl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MtdlActivity extends Activity implements
		OnClickListener, OnFocusChangeListener, OnTouchListener {
	/**
	 * Defaults until onCreate stores the real display size; while they equal the base values, w
	 * and h return their input unchanged.
	 */
	int width = 1920;
	int height = 1080;

	// Scales a value given for a 1920 px wide screen to the actual width
	public int w(int x) {
		// Multiplying before dividing keeps integer precision; on a 1280 px wide display w(272) =
		// 1280*272/1920 = 181, the fraction truncated.
		return width * x / baseWidth;
	}

	// Scales a value given for a 1080 px high screen to the actual height
	public int h(int y) {
		// Same scaling by height; on a 720 px high display h(295) = 720*295/1080 = 196.
		return height * y / baseHeight;
	}

	/**
	 * Design reference size that w and h divide by, so it must stay nonzero.
	 */
	static int baseWidth = 1920;
	static int baseHeight = 1080;
	ImageView bnCity;
	ImageView bnUnit;
	ImageView bnExit;
	ImageView bnHelp;
	ImageView bnAbout;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		// Fills dm with the display size before any view is built, since every size below goes
		// through w or h.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(0, 0, 0, 0);
		mainLayout.setBackgroundResource(R.drawable.meunbg);
		mainLayout.setGravity(Gravity.CENTER);

		LinearLayout first = new LinearLayout(this);
		first.setOrientation(LinearLayout.HORIZONTAL);
		// The row height scales with width, while its top margin below scales with height.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, w(310));
		llp.setMargins(0, h(320), 0, 0);
		first.setGravity(Gravity.CENTER);
		mainLayout.addView(first, llp);

		bnCity = getButton(this, R.drawable.city1, R.drawable.city2,
				R.drawable.city2);
		// bnCity and bnUnit share these params, so both get the same size and side margins.
		llp = new LinearLayout.LayoutParams(w(272),
				h(295));
		llp.setMargins(w(100), 0, w(100), 0);
		bnCity.setScaleType(ScaleType.FIT_XY);
		bnCity.setFocusable(true);
		bnCity.setFocusableInTouchMode(true);
		bnCity.setOnClickListener(this);
		first.addView(bnCity, llp);
		bnUnit = getButton(this, R.drawable.unlimited1,
				R.drawable.unlimited2, R.drawable.unlimited2);
		bnUnit.setScaleType(ScaleType.FIT_XY);
		// Links right-focus movement to the view with id 10, which bnHelp receives below, so
		// moving right from bnUnit jumps to the second row.
		bnUnit.setNextFocusRightId(10);
		bnUnit.setOnClickListener(this);
		first.addView(bnUnit, llp);

		LinearLayout second = new LinearLayout(this);
		second.setOrientation(LinearLayout.HORIZONTAL);
		// No margins are set, so the second row sits directly under the first.
		llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, w(310));
		second.setGravity(Gravity.CENTER);
		mainLayout.addView(second, llp);

		bnHelp = getButton(this, R.drawable.help1, R.drawable.help2,
				R.drawable.help2);
		// bnHelp, bnAbout and bnExit share these params with wider side margins than the first
		// row.
		llp = new LinearLayout.LayoutParams(w(272),
				h(295));
		llp.setMargins(w(120), 0, w(120), 0);
		// Id 10 is the target of bnUnit's right-focus link above.
		bnHelp.setId(10);
		bnHelp.setScaleType(ScaleType.FIT_XY);
		bnHelp.setOnClickListener(this);
		second.addView(bnHelp, llp);
		bnAbout = getButton(this, R.drawable.about1, R.drawable.about2,
				R.drawable.about2);
		bnAbout.setScaleType(ScaleType.FIT_XY);
		bnAbout.setOnClickListener(this);
		second.addView(bnAbout, llp);
		bnExit = getButton(this, R.drawable.exit1, R.drawable.exit2,
				R.drawable.exit2);
		bnExit.setScaleType(ScaleType.FIT_XY);
		bnExit.setOnClickListener(this);
		second.addView(bnExit, llp);

		this.setContentView(mainLayout);
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the fields set in onCreate.
		if (v == bnCity) {
			bnCity.setImageResource(R.drawable.city2);
			bnUnit.setImageResource(R.drawable.unlimited1);
			bnHelp.setImageResource(R.drawable.help1);
			bnAbout.setImageResource(R.drawable.about1);
			bnExit.setImageResource(R.drawable.exit1);
			// Starts the game with type 0; CLEAR_TOP with SINGLE_TOP reuses a GameActivity already
			// in the task, and finish removes this menu so back does not return to it.
			Intent it = new Intent();
			it.putExtra("type", 0);
			it.setClass(this, GameActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(it);
			this.finish();
		} else if (v == bnUnit) {
			bnCity.setImageResource(R.drawable.city1);
			bnUnit.setImageResource(R.drawable.unlimited2);
			bnHelp.setImageResource(R.drawable.help1);
			bnAbout.setImageResource(R.drawable.about1);
			bnExit.setImageResource(R.drawable.exit1);
			Intent it = new Intent();
			it.setClass(this, GameActivity.class);
			// Same launch as above, but with type 1.
			it.putExtra("type", 1);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(it);
			this.finish();
		} else if (v == bnHelp) {
			helpConfirm();
		} else if (v == bnAbout) {
			aboutConfirm();
		} else if (v == bnExit) {
			// Marks exit as chosen before showing the confirmation dialog.
			bnCity.setImageResource(R.drawable.city1);
			bnUnit.setImageResource(R.drawable.unlimited1);
			bnHelp.setImageResource(R.drawable.help1);
			bnAbout.setImageResource(R.drawable.about1);
			bnExit.setImageResource(R.drawable.exit2);
			exitConfirm();
		}
	}

	private void helpConfirm() {
		// The dialog content is only a background image; both sides scale by width, so the
		// 1280:850 ratio holds on any display.
		final Dialog dlg = new Dialog(this, R.style.dialog);
		LinearLayout alertLayout = new LinearLayout(this);
		alertLayout.setOrientation(LinearLayout.VERTICAL);
		alertLayout.setBackgroundResource(R.drawable.helpttp);
		alertLayout.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				w(1280), w(850));
		alertLayout.setLayoutParams(llp);
		dlg.addContentView(alertLayout, llp);
		dlg.show();
		// Runs after show, marking help as the chosen button.
		bnCity.setImageResource(R.drawable.city1);
		bnUnit.setImageResource(R.drawable.unlimited1);
		bnHelp.setImageResource(R.drawable.help2);
		bnAbout.setImageResource(R.drawable.about1);
		bnExit.setImageResource(R.drawable.exit1);
	}

	private void aboutConfirm() {
		// Same as the help dialog, with an 868:489 image.
		final Dialog dlg = new Dialog(this, R.style.dialog);
		LinearLayout alertLayout = new LinearLayout(this);
		alertLayout.setOrientation(LinearLayout.VERTICAL);
		alertLayout.setBackgroundResource(R.drawable.abouttp);
		alertLayout.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				w(868), w(489));
		alertLayout.setLayoutParams(llp);
		dlg.addContentView(alertLayout, llp);
		dlg.show();
		bnCity.setImageResource(R.drawable.city1);
		bnUnit.setImageResource(R.drawable.unlimited1);
		bnHelp.setImageResource(R.drawable.help1);
		bnAbout.setImageResource(R.drawable.about2);
		bnExit.setImageResource(R.drawable.exit1);
	}

	private void exitConfirm() {
		// Builds a dialog holding an empty text area above a row of two buttons.
		final Dialog dlg = new Dialog(this, R.style.dialog);
		LinearLayout alertLayout = new LinearLayout(this);
		alertLayout.setOrientation(LinearLayout.VERTICAL);
		alertLayout.setBackgroundResource(R.drawable.exitground);
		alertLayout.setPadding(w(20), w(20),
				w(20), w(20));
		TextView text = new TextView(this);
		// These padding values are raw pixels, not passed through w.
		text.setPadding(20, 20, 20, 10);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				w(828), w(250));
		alertLayout.addView(text, llp);
		LinearLayout btLayout = new LinearLayout(this);
		btLayout.setOrientation(LinearLayout.HORIZONTAL);
		btLayout.setGravity(Gravity.CENTER);
		ImageView ib = getButton(this, R.drawable.def1, R.drawable.def2,
				R.drawable.def2);
		ib.setFocusable(true);
		ib.setFocusableInTouchMode(true);
		ib.setScaleType(ScaleType.FIT_XY);
		ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// Ends the whole process at once instead of finishing activities.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		// Both dialog buttons share these params.
		llp = new LinearLayout.LayoutParams(w(199),
				w(104));
		llp.setMargins(w(50), 0, w(50), 0);
		btLayout.addView(ib, llp);
		ib = getButton(this, R.drawable.cel1, R.drawable.cel2, R.drawable.cel2);
		ib.setScaleType(ScaleType.FIT_XY);
		ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		btLayout.addView(ib, llp);
		llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, w(400));
		llp.setMargins(0, 0, 0, 0);
		alertLayout.addView(btLayout, llp);
		// Both sides scale by width, so the dialog keeps its 1000:658 shape.
		llp = new LinearLayout.LayoutParams(w(1000),
				w(658));
		alertLayout.setLayoutParams(llp);
		dlg.addContentView(alertLayout, llp);
		dlg.show();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus shows as a red background, cleared to transparent when focus leaves.
		if (hasFocus) {
			v.setBackgroundColor(Color.RED);

		} else {
			v.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Yellow background while pressed; returning false leaves the event to click handling.
		if (v instanceof ImageView) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundColor(Color.TRANSPARENT);
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(Color.YELLOW);
			}

		}
		return false;
	}

	// Creates an image button that swaps its image on focus and on touch
	public static ImageView getButton(Activity context, final int resid,
			final int residFocus, final int residDown) {

		ImageView bn = new ImageView(context);
		bn.setImageResource(resid);
		bn.setFocusable(true);
		bn.setScaleType(ScaleType.CENTER_INSIDE);

		bn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Down shows residDown and up restores resid; returning false lets click and focus
				// handling still run.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setImageResource(resid);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setImageResource(residDown);

				}
				return false;
			}
		});
		// Gaining focus shows residFocus and losing it restores resid, replacing whatever picture
		// onClick had set.
		bn.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((ImageView) v).setImageResource(residFocus);
				} else {
					((ImageView) v).setImageResource(resid);
				}
			}
		});

		return bn;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens the exit confirmation instead of closing the activity; returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitConfirm();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
