/*
 * Draws a city map on a SurfaceView from a background thread that repaints about every 200 ms,
 * showing a three-tile palette on the right and every house placed so far, read back from the
 * activity's shared preferences. In state 0 the D-pad or a touch picks a palette tile, and
 * GameActivity is asked through message 3 to switch to the game view. In state 1 the D-pad moves a
 * cursor over the map and Enter stores the house there. The surface callbacks start and stop the
 * drawing thread and free or reload the bitmaps, so the thread must end before any bitmap is
 * recycled.
 */
package com.Selsarix.Ahzk.mtdl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;

public class CityView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {

	private GameActivity gameActivity;
	private Canvas canvas;
	private SurfaceHolder sfh;
	private Context context;
	private int width, height;
	private Paint paint;
	private Bitmap background, redgrid, bulegrid, greengrid,house,fouse;
	private Bitmap bao[] = new Bitmap[2];
	/**
	 * Scratch values reused by onDraw for each saved house: its palette type and its top-left
	 * pixel position.
	 */
	private int num, delX, delY;
	private Thread cityThread;
	private int sleepSpan = 200;
	public boolean flag = true;
	private static int baseWidth = 1920, baseHeight = 1080;
	/**
	 * BAO plays the two-frame bao animation after a placement. DOWN turns true once the cursor
	 * house has been drawn, and Enter places nothing before that.
	 */
	private boolean BAO = false,DOWN=false;
	private Bitmap maphouse[] = new Bitmap[3];
	/**
	 * Palette slot, 1 (top) to 3 in normal use. The constructor derives it from gameActivity.index
	 * / 10, so 20 gives 2.
	 */
	private int index = 1;
	/**
	 * 0 means picking from the palette and 1 means moving a house over the map; it is copied from
	 * gameActivity.cityState.
	 */
	private int state = 0;
	/**
	 * moveX and moveY are the cursor's top-left in pixels. dex is the count of saved houses and
	 * also the key suffix for the next one.
	 */
	private int moveX, moveY, dex;
	private int ba = 0;

	public CityView(GameActivity gameActivity, Context context) {
		super(context);
		this.gameActivity = gameActivity;
		this.context = context;
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		sfh = this.getHolder();
		sfh.addCallback(this);
		width = GameActivity.width;
		height = GameActivity.height;
		state = gameActivity.cityState;
		index = gameActivity.index / 10;
		paint = new Paint();
		paint.setAntiAlias(true);
		moveX = w(400 + 157);
		moveY = h(160);
		// The "score" preference holds how many houses are stored under the keys m0.., x0.. and
		// y0...
		dex = gameActivity.preferences.getInt("score", 0);
		initBitmap();
		// These replace the grid1 to grid3 bitmaps loaded by initBitmap, so saved houses are drawn
		// with the same images as the palette tiles. The isRecycled checks in deleteBitmap keep
		// these shared objects from being recycled twice.
		maphouse[0] = bulegrid;
		maphouse[1] = redgrid;
		maphouse[2] = greengrid;
		setHouse();
	}

	/**
	 * Scales an x from the 1920-wide base layout to the screen: at width 1280, w(1473) = 1280 *
	 * 1473 / 1920 = 982. Multiplying first keeps precision, and the division truncates.
	 */
	public int w(int x) {
		return width * x / baseWidth;
	}

	public int h(int y) {
		return height * y / baseHeight;
	}

	/**
	 * Acts only in state 1 and picks the cursor house from index: 2 gives case 20 (red), 3 gives
	 * case 30 (green), and 1 or any other value falls to blue. In state 0 house stays unset, and
	 * onDraw does not draw it then.
	 */
	public void setHouse() {
		if (state == 1)
			switch (index * 10) {
			default:
				house = bulegrid;
				break;
			case 20:
				house = redgrid;
				break;
			case 30:
				house = greengrid;
				break;

			}
	}

	/**
	 * Decodes each resource and rescales it to the current screen with w and h. Grid tiles are 137
	 * by 139 base pixels, which matches the 139-pixel vertical cursor step.
	 */
	public void initBitmap() {
		background = readBitMap(context, R.drawable.inground);
		background = Bitmap
				.createScaledBitmap(background, width, height, false);
		redgrid = readBitMap(context, R.drawable.redgrid);
		redgrid = Bitmap
				.createScaledBitmap(redgrid, w(137), h(139), true);
		bulegrid = readBitMap(context, R.drawable.bulegrid);
		bulegrid = Bitmap.createScaledBitmap(bulegrid, w(137),
				h(139), true);
		greengrid = readBitMap(context, R.drawable.greengrid);
		greengrid = Bitmap.createScaledBitmap(greengrid, w(137),
				h(139), true);
		fouse = readBitMap(context, R.drawable.fouse);
		fouse = Bitmap.createScaledBitmap(fouse, w(130),
				h(135), true);
		bao[0] = readBitMap(context, R.drawable.bao1);
		bao[0] = Bitmap.createScaledBitmap(bao[0], w(299), h(193),
				false);
		bao[1] = readBitMap(context, R.drawable.bao2);
		bao[1] = Bitmap.createScaledBitmap(bao[1], w(299), h(193),
				false);

		maphouse[0] = readBitMap(context, R.drawable.grid1);
		maphouse[0] = Bitmap.createScaledBitmap(maphouse[0], w(137),
				h(139), true);
		maphouse[1] = readBitMap(context, R.drawable.grid2);
		maphouse[1] = Bitmap.createScaledBitmap(maphouse[1], w(137),
				h(139), true);
		maphouse[2] = readBitMap(context, R.drawable.grid3);
		maphouse[2] = Bitmap.createScaledBitmap(maphouse[2], w(137),
				h(139), true);
	}

	/**
	 * 读取图片
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		// RGB_565 stores two bytes per pixel and drops alpha, which halves memory compared with
		// ARGB_8888.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		// A failed close is ignored, and the decoded bitmap is still returned.
		try {
			is.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * surfaceCreated checks background.isRecycled to decide whether everything must be reloaded.
	 */
	public void deleteBitmap() {
		if (!background.isRecycled()) {
			background.recycle();
		}
		if (!redgrid.isRecycled()) {
			redgrid.recycle();
		}
		if (!bulegrid.isRecycled()) {
			bulegrid.recycle();
		}
		if (!greengrid.isRecycled()) {
			greengrid.recycle();
		}
		if (!fouse.isRecycled()) {
			fouse.recycle();
		}

		if (!bao[0].isRecycled()) {
			bao[0].recycle();
		}
		if (!bao[1].isRecycled()) {
			bao[1].recycle();
		}
		if (!maphouse[0].isRecycled()) {
			maphouse[0].recycle();
		}
		if (!maphouse[1].isRecycled()) {
			maphouse[1].recycle();
		}
		if (!maphouse[2].isRecycled()) {
			maphouse[2].recycle();
		}
		System.gc();
	}

	@SuppressLint("WrongCall")
	public void onDraw() {
		try {
			// Layers are drawn in order so that later ones cover earlier ones: background, focus
			// frame, palette, saved houses, animation, cursor. If lockCanvas yields null, drawing
			// throws, the exception is swallowed and the unlock is skipped.
			canvas = sfh.lockCanvas(null);
			if (background != null)
				canvas.drawBitmap(background, 0, 0, paint);
			// The focus frame sits 3 base pixels right of the tile column. Its rows at 125, 255
			// and 380 match the touch boxes.
			if (state == 0) {
				switch (index) {
				case 1:
					canvas.drawBitmap(fouse, w(1473), h(125), paint);
					break;
				case 2:
					canvas.drawBitmap(fouse, w(1473), h(255), paint);
					break;
				case 3:
					canvas.drawBitmap(fouse, w(1473), h(380), paint);
					break;

				}
			}
			canvas.drawBitmap(bulegrid, w(1470), h(125), paint);
			canvas.drawBitmap(redgrid, w(1470), h(250), paint);
			canvas.drawBitmap(greengrid, w(1470), h(375), paint);
			// Saved houses are replayed from preferences on every frame. An entry with an x of 0
			// or a type outside 1 to 3 is skipped, which also keeps maphouse[num - 1] in range.
			for (int i = 0; i < dex; i++) {
				num = gameActivity.preferences.getInt("m" + i, 0);
				delX = gameActivity.preferences.getInt("x" + i, 0);
				delY = gameActivity.preferences.getInt("y" + i, 0);
				if (delX != 0 && num >= 1 && num <= 3)
					canvas.drawBitmap(maphouse[num - 1], delX, delY, paint);

			}
			// At 200 ms per frame the animation shows bao1 and then bao2, about 400 ms in all, and
			// then turns itself off.
			if (BAO) {
				canvas.drawBitmap(bao[ba], moveX - w(30), moveY - h(30), paint);
				ba++;
				if (ba == 2) {
					ba = 0;
					BAO = false;
				}
			}
			if (state == 1){
				canvas.drawBitmap(fouse, moveX, moveY, paint);
				canvas.drawBitmap(house, moveX, moveY, paint);
				// Set only after the cursor is drawn, so an Enter handled before the first state-1
				// frame is ignored.
				DOWN=true;
			}

		} catch (Exception e) {
		} finally {
			// A canvas that was locked is posted even when drawing failed, so the surface lock is
			// released.
			try {
				if (canvas != null)
					sfh.unlockCanvasAndPost(canvas);

			} catch (Exception e) {
			}
		}
	}

	@Override
	// 当SurfaceView发生改变时被调用 Activity横竖屏切换时会调用的函数
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	// 当Surface第一次创建后，会立即调用该函数
	public void surfaceCreated(SurfaceHolder holder) {
		// flag is reset because surfaceDestroyed cleared it. A new Thread is made each time
		// because a finished one cannot be restarted.
		flag = true;
		// A surface created again finds the bitmaps recycled by surfaceDestroyed.
		if (background.isRecycled()) {
			initBitmap();
			maphouse[0] = bulegrid;
			maphouse[1] = redgrid;
			maphouse[2] = greengrid;
			setHouse();
		}
		cityThread = new Thread(this);
		cityThread.start();

	}

	@Override
	// 销毁时被调用。 常做一些善后工作，比如清理数据，回收资源
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the loop and waits for the thread to end, retrying on interrupt, before recycling
		// bitmaps the thread may still be drawing.
		flag = false;
		boolean retry = true;
		while (retry) {
			try {
				cityThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
		deleteBitmap();
	}

	/*----------------------系统事件处理-----------------------*/

	public boolean onTouchEvent(MotionEvent event) {
		float touchX = event.getX();
		float touchY = event.getY();
		// Each hit box has the focus frame's bounds at one palette row. A hit stores the slot here
		// and slot * 10 in the activity, then message 3 switches to the game view.
		if (state == 0) {
			if (touchX >= w(1473)
					&& touchX <= w(1473) + fouse.getWidth()
					&& touchY >= h(125)
					&& touchY <= h(125) + fouse.getHeight()) {
				index = 1;
				gameActivity.index = 10;
				gameActivity.myHandler.sendEmptyMessage(3);
			}
			if (touchX >= w(1473)
					&& touchX <= w(1473) + fouse.getWidth()
					&& touchY >= h(255)
					&& touchY <= h(255) + fouse.getHeight()) {
				index = 2;
				gameActivity.index = 20;
				gameActivity.myHandler.sendEmptyMessage(3);
			}
			if (touchX >= w(1473)
					&& touchX <= w(1473) + fouse.getWidth()
					&& touchY >= h(380)
					&& touchY <= h(380) + fouse.getHeight()) {
				index = 3;
				gameActivity.index = 30;
				gameActivity.myHandler.sendEmptyMessage(3);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	// 当一个键按下时，触发该函数
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			gameActivity.index = 10;
			gameActivity.myHandler.sendEmptyMessage(6);
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			// In state 0, Up and Down keep the palette selection within 1 to 3. In state 1 they
			// move the cursor by one 139-pixel row.
			if (index > 1 && state != 1)
				index--;
			if (state == 1)
				if (moveY > h(160))
					moveY -= h(139);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (index < 3 && state != 1)
				index++;
			if (state == 1)
				if (moveY < h(520))
					moveY += h(139);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// At base width, Right steps from 557 to 692, 827, 962, 1097 and 1232, giving six
			// columns. Left from 557 is blocked because 557 is not above 600.
			if (state == 1)
				if (moveX > w(600))
					moveX -= w(135);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if(state == 1)
				if (moveX < w(1200))
					moveX += w(135);
			break;
		case KeyEvent.KEYCODE_ENTER:	
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (state == 0) {
				gameActivity.index = index * 10;
				gameActivity.myHandler.sendEmptyMessage(3);
			}
			if (state == 1) 
			if(DOWN) {
				BAO = true;
				gameActivity.editor.putInt("m" + dex, index);
				gameActivity.editor.putInt("x" + dex, moveX);
				gameActivity.editor.putInt("y" + dex, moveY);
				dex++;
				gameActivity.editor.putInt("score", dex);
				gameActivity.editor.commit();
				state = 0;
				gameActivity.cityState = 0;
			}				
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	// 当一个键按起时，触发该函数
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns false, so key-up events are reported as not handled.
		return false;
	}

	@Override
	public void run() {
		// Redraws the surface directly about every sleepSpan (200) ms until flag is cleared.
		while (flag) {
			onDraw();
			postInvalidate();
			try {
				Thread.sleep(sleepSpan);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
