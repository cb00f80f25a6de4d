/*
 * Runs a tower-stacking game on a SurfaceView. A bar swings above the screen, and an Enter or
 * D-pad center press drops a block from the bar's end; blocks that land become floors in houseX
 * and houseY until index floors stand. Each frame, onDraw locks the surface into the canvas field,
 * and DrawMoveHouse then updates swing, fall, landing, collapse and miss checks, scrolling and the
 * panels, with DrawH and Fail drawing onto that same canvas. onKeyDown only sets flags that the
 * next frame reads. surfaceCreated starts a ViewGoThread, and surfaceDestroyed joins it before
 * recycling every bitmap.
 */
package com.Selsarix.Ahzk.mtdl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Public and static, so every GameView that is constructed reassigns it; onDraw locks and
	 * posts through it.
	 */
	public static SurfaceHolder sfh;
	/**
	 * Set by onDraw from lockCanvas. DrawH and Fail draw onto this field rather than a parameter,
	 * so they only work inside a frame.
	 */
	private Canvas canvas;
	private ViewGoThread viewGoThread;
	private Context context;

	/**
	 * Screen size copied from GameActivity at construction; w and h scale base coordinates against
	 * it.
	 */
	private int width, height;
	/**
	 * Number of floors to stack. It sizes houseX and houseY, and in initBitmap 20 selects the red*
	 * bitmaps, 30 the green* ones and any other value the bule* ones.
	 */
	private int index = 0;

	// 画笔
	private Paint paint;
	private Matrix matrix; // 图形旋转 贴木条
	private Matrix matrix2; // 图形旋转 翻倒房子
	/**
	 * Rotates the second collapsing block by +failAngle, the mirror of matrix2.
	 */
	private Matrix matrix3;

	private Bitmap background; // 背景
	private Bitmap background2; // 背景2
	private Bitmap line; // 木条正半截
	private Bitmap line2; // 木条后半截
	private Bitmap top; // 屋顶+ 下木条
	private Bitmap top1; // 木条半截 + 下木条
	private Bitmap down; // 地基顶 + 上木条
	private Bitmap down1; // 地基木条 + 上木条
	private Bitmap house; // 中间的房子
	private Bitmap def1; // 按钮1 新的挑战
	private Bitmap def2; // 按钮2 新的挑战
	private Bitmap cel1; // 按钮1 退出游戏
	private Bitmap cel2; // 按钮2 退出游戏
	private Bitmap scorePanel; // 左侧面板(机会/分数)
	private Bitmap chance; // 机会
	private Bitmap overground; // Game Over背景

	private GameActivity gameActivity;

	/**
	 * Design resolution: every hard-coded position and size is in this space and goes through w or
	 * h.
	 */
	static int baseWidth = 1920;
	static int baseHeight = 1080;

	/**
	 * numbersBitmap must exist before initBitmap fills it. houseX and houseY get one slot per
	 * floor, and failPos holds x,y for up to two collapsing blocks. Focus is requested so that
	 * onKeyDown receives keys.
	 */
	public GameView(GameActivity gameActivity, Context context, int index) {
		super(context);
		this.gameActivity = gameActivity;
		this.context = context;
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		sfh = this.getHolder();
		sfh.addCallback(this);
		this.width = GameActivity.width;
		this.height = GameActivity.height;
		paint = new Paint();
		paint.setAntiAlias(true);
		matrix = new Matrix();
		matrix2 = new Matrix();
		matrix3 = new Matrix();
		this.index = index;
		gameActivity.index = index;

		houseX = new int[index];
		houseY = new int[index];
		numsBitmap = new Bitmap[numberIds.length];
		failPos = new int[4];

		gameActivity.cityState = 1;
		initBitmap();

		if (gameActivity.player != null) {
			gameActivity.player.setLooping(true);
			gameActivity.player.start();
		}
	}

	/**
	 * Multiplies before dividing, so truncation happens once: at width 1280, w(150) =
	 * 150*1280/1920 = 100.
	 */
	public int w(int value) {
		return value * width / baseWidth;
	}

	/**
	 * At height 720, h(50) is 33 and h(30) is 20.
	 */
	public int h(int value) {
		return value * height / baseHeight;
	}

	private boolean OVER = false;// 是否结束游戏

	private Bitmap[] numsBitmap;

	private boolean FINSH = false;

	private boolean DO = true;// 晃动的开始

	/**
	 * Decodes every bitmap and scales it to the screen. Backgrounds fill the screen and block
	 * pieces are 150 base pixels wide. Runs in the constructor and again from surfaceCreated after
	 * deleteBitmap has recycled everything.
	 */
	public void initBitmap() {
		background = readBitMap(this.context, R.drawable.background);
		background = Bitmap.createScaledBitmap(background, width, height, false);
		background2 = readBitMap(this.context, R.drawable.background2);
		background2 = Bitmap
				.createScaledBitmap(background2, width, height, false);

		chance = readBitMap(this.context, R.drawable.chance);
		chance = Bitmap.createScaledBitmap(chance, w(74), h(61),
				false);
		scorePanel = readBitMap(this.context, R.drawable.fall);
		scorePanel = Bitmap.createScaledBitmap(scorePanel, w(180), h(423),
				false);
		for (int i = 0; i < numsBitmap.length; i++) {
			numsBitmap[i] = readBitMap(this.context, numberIds[i]);
			numsBitmap[i] = Bitmap.createScaledBitmap(numsBitmap[i], w(50), h(59),
					false);
		}
		def1 = readBitMap(this.context, R.drawable.new1);
		def1 = Bitmap.createScaledBitmap(def1, w(321), h(88), false);
		def2 = readBitMap(this.context, R.drawable.new2);
		def2 = Bitmap.createScaledBitmap(def2, w(321), h(88), false);
		cel1 = readBitMap(this.context, R.drawable.delf1);
		cel1 = Bitmap.createScaledBitmap(cel1, w(182), h(88), false);
		cel2 = readBitMap(this.context, R.drawable.delf2);
		cel2 = Bitmap.createScaledBitmap(cel2, w(182), h(88), false);
		overground = readBitMap(this.context, R.drawable.failground);
		overground = Bitmap.createScaledBitmap(overground, w(945), h(623), false);
		line = readBitMap(this.context, R.drawable.line2); // 旋转的木条半截
		line = Bitmap.createScaledBitmap(line, w(150), h(675), false);

		switch (index) {
		case 20:
			house = readBitMap(this.context, R.drawable.redhouse); // 中间的方块
			house = Bitmap.createScaledBitmap(house, w(150), h(150),
					false);
			line2 = readBitMap(this.context, R.drawable.redline2); // 旋转的木条半截
			line2 = Bitmap.createScaledBitmap(line2, w(150), h(675),
					false);
			down = readBitMap(this.context, R.drawable.reddown); // 地基+下一个木条半截
			down = Bitmap.createScaledBitmap(down, w(150), h(150), false);
			down1 = readBitMap(this.context, R.drawable.redline); // 下一个木条半截
			down1 = Bitmap.createScaledBitmap(down1, w(150), h(675),
					false);
			top = readBitMap(this.context, R.drawable.redtop2); // 屋顶(旋转的木条半截)
			top = Bitmap.createScaledBitmap(top, w(150), h(150), false);
			top1 = readBitMap(this.context, R.drawable.redtop); // 下一个木条半截
			top1 = Bitmap.createScaledBitmap(top1, w(150), h(675), false);
			break;
		case 30:
			house = readBitMap(this.context, R.drawable.greenhouse); // 中间的方块
			house = Bitmap.createScaledBitmap(house, w(150), h(150),
					false);
			line2 = readBitMap(this.context, R.drawable.greenline2); // 旋转的木条半截
			line2 = Bitmap.createScaledBitmap(line2, w(150), h(675),
					false);
			down = readBitMap(this.context, R.drawable.greendown); // 地基+下一个木条半截
			down = Bitmap.createScaledBitmap(down, w(150), h(150), false);
			down1 = readBitMap(this.context, R.drawable.greenline); // 下一个木条半截
			down1 = Bitmap.createScaledBitmap(down1, w(150), h(675),
					false);
			top = readBitMap(this.context, R.drawable.greentop2); // 屋顶(旋转的木条半截)
			top = Bitmap.createScaledBitmap(top, w(150), h(150), false);
			top1 = readBitMap(this.context, R.drawable.greentop); // 下一个木条半截
			top1 = Bitmap.createScaledBitmap(top1, w(150), h(675), false);
			break;
		default:
			house = readBitMap(this.context, R.drawable.bulehouse); // 中间的方块
			house = Bitmap.createScaledBitmap(house, w(150), h(150),
					false);
			line2 = readBitMap(this.context, R.drawable.buleline2); // 旋转的木条半截
			line2 = Bitmap.createScaledBitmap(line2, w(150), h(675),
					false);
			down = readBitMap(this.context, R.drawable.buledown); // 地基+下一个木条半截
			down = Bitmap.createScaledBitmap(down, w(150), h(150), false);
			down1 = readBitMap(this.context, R.drawable.buleline); // 下一个木条半截
			down1 = Bitmap.createScaledBitmap(down1, w(150), h(675),
					false);
			top = readBitMap(this.context, R.drawable.buletop2); // 屋顶(旋转的木条半截)
			top = Bitmap.createScaledBitmap(top, w(150), h(150), false);
			top1 = readBitMap(this.context, R.drawable.buletop); // 下一个木条半截
			top1 = Bitmap.createScaledBitmap(top1, w(150), h(675), false);
			break;
		}

	}

	/**
	 * Indexed by digit value, so drawScore can use each parsed digit directly as the index.
	 */
	int[] numberIds = new int[] { R.drawable.number,// 0
			R.drawable.number1,// 1
			R.drawable.number2,// 2
			R.drawable.number3,// 3
			R.drawable.number4,// 4
			R.drawable.number5,// 5
			R.drawable.number6,// 6
			R.drawable.number7,// 7
			R.drawable.number8,// 8
			R.drawable.number9// 9
	};

	/**
	 * 0 while swingPhase is 1 and 1 while it is 0; selects which end of the bar a fired block
	 * starts under.
	 */
	private int side = 0; // 木条摆动的方向
	/**
	 * Set once louX and louY are taken for a fired block, so later frames of the same drop don't
	 * recompute them; cleared on landing.
	 */
	private int fireLocked = 0;// 开火时防止出现连续点击
	private int louOffset = 0;// 房子模拟掉落的下降偏移量
	/**
	 * Floors standing, which is also the next free slot in houseX and houseY; drawn as the score.
	 */
	private int houseCount = 0;

	/**
	 * 0 until the first block lands; the first landing uses a different threshold and y offset
	 * than later ones.
	 */
	private int stopped = 0;
	private int backOffsetY = 0; // X值保持居中,只对Y轴进行移动

	private int devOffset = 0; // 整体偏移
	private int devM = 120; // 一次性一个楼层的高度

	/**
	 * Scroll state read by BackM. 1 moves down by h(30) per frame, and 2 scrolls back after a
	 * collapse. 0 and 3 leave the view still; a miss sets 3.
	 */
	private int bgPhase = 0;
	private int devPhase = 0;

	/**
	 * Set by CheckLine and cleared in the same frame once the missed block is removed; the
	 * collapse check is skipped while it is 1.
	 */
	private int danFlag = 0;
	private int danX = 0;
	private int danY = 0;

	private int failSide = 0; // 一边 一层
	/**
	 * Drop distance shared by the collapse and miss animations; reset to 0 when either one ends.
	 */
	private int failOffsetY = 0;

	/**
	 * Set by CheckHouse and CheckLine on a failure; each failure takes one life and clears it.
	 */
	private int scrolled = 0;
	private int lives = 3;
	/**
	 * 0 means no sound, 1 follows a landing or collapse, 2 follows a miss.
	 */
	private int soundCue = 0;
	private int selection = 100;// 文字选择

	/**
	 * Set while the roof piece is falling, so that Fail draws the toppling piece as the roof.
	 */
	private int failTop = 0;
	/**
	 * First slot of the 20-floor window that DrawH draws when index is over 50.
	 */
	private int bigBase = 0;

	/**
	 * 1 when a new block may be fired; 0 while a collapse or miss animation runs.
	 */
	private int ready = 1;

	private int finishFlag = 0;

	/**
	 * Step counters for a scroll back; each landing resets them to 1, which caps one return at
	 * five steps of h(30).
	 */
	private int backStep = 1; // 步数
	private int devStep = 1;

	private boolean FIRE = false; // 开火

	private boolean LOU = false; // 有楼
	private boolean FAIL = false; // 倒塌
	private boolean DAN = false; // 戳中

	/**
	 * Set by Fail to ask BackM to scroll back; cleared when that return stops.
	 */
	int backReturn = 0;
	int devReturn = 0;

	int failIndex = 0;

	/**
	 * [0],[1] hold the x,y of the top block a collapse removed; [2],[3] hold the block below it
	 * when two fall.
	 */
	private int[] failPos;
	/**
	 * An x of 0 marks an empty slot. DrawH stops at the first one and CheckLine ignores it.
	 */
	private int[] houseX; // 房子的X坐标
	private int[] houseY; // 房子的Y坐标

	private int louX; // 木材X坐标
	private int louY; // 木材Y坐标

	/**
	 * The bar as rotated in the latest frame. A fire reads its size to place the block, and firing
	 * waits until one exists.
	 */
	Bitmap dstbmp;

	/**
	 * Skips bitmaps that are already recycled, so a second call does not recycle twice;
	 * surfaceDestroyed calls it only after joining the thread.
	 */
	public void deleteBitmap() {
		if (!background.isRecycled()) {
			background.recycle();
		}
		if (!background2.isRecycled()) {
			background2.recycle();
		}
		if (!chance.isRecycled()) {
			chance.recycle();
		}
		if (!scorePanel.isRecycled()) {
			scorePanel.recycle();
		}
		for (int i = 0; i < numsBitmap.length; i++) {
			if (!numsBitmap[i].isRecycled()) {
				numsBitmap[i].recycle();
			}
		}
		if (!cel1.isRecycled()) {
			cel1.recycle();
		}
		if (!cel2.isRecycled()) {
			cel2.recycle();
		}
		if (!def1.isRecycled()) {
			def1.recycle();
		}
		if (!def2.isRecycled()) {
			def2.recycle();
		}
		if (!overground.isRecycled()) {
			overground.recycle();
		}
		if (!line.isRecycled()) {
			line.recycle();
		}
		if (!house.isRecycled()) {
			house.recycle();
		}
		if (!line2.isRecycled()) {
			line2.recycle();
		}
		if (!down.isRecycled()) {
			down.recycle();
		}
		if (!down1.isRecycled()) {
			down1.recycle();
		}
		if (!top.isRecycled()) {
			top.recycle();
		}
		if (!top1.isRecycled()) {
			top1.recycle();
		}

		System.gc();
	}

	/**
	 * background2 is drawn one screen height above the scrolling background, so it fills the strip
	 * that backOffsetY uncovers. Exceptions in a frame are swallowed, and the canvas is posted
	 * only if lockCanvas returned one. Holds the same lock as returnGame, so a reset cannot happen
	 * mid-frame.
	 */
	public synchronized void onDraw() {
		try {
			canvas = sfh.lockCanvas();
			if (background != null) {
				canvas.drawBitmap(background2, 0, -height + backOffsetY, paint);
				if (bgFlip == 0) {
					canvas.drawBitmap(background, 0, backOffsetY, paint);
				} else {
					canvas.drawBitmap(background2, 0, backOffsetY, paint);
				}
			}
			DrawMoveHouse(canvas);
		} catch (Exception e) {
		} finally {
			try {
				if (canvas != null) {
					sfh.unlockCanvasAndPost(canvas);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 0 swings toward -30 and 1 toward +30.
	 */
	private int angleDir = 0;
	/**
	 * Vertical shift of the bar, changed by h(10) per frame.
	 */
	private int pivotY = 0;
	private int swingAngle = 30;
	/**
	 * Fail lowers it by 30 on each frame it runs.
	 */
	private int failAngle = 30;

	/**
	 * Flips between 1 and 0 each time swingAngle reaches 0, so the pivot rises for one half-cycle
	 * and sinks for the next.
	 */
	private int swingPhase = 1;
	// 背景移动

	private int bgFlip = 0;

	/**
	 * Advances and draws one frame in a fixed order: scroll, floors, swing, fire, falling block,
	 * bar, landing, collapse and miss checks, sounds, lives, score, end screens. The checks see
	 * houseCount after the landing step has already incremented it in this frame.
	 */
	public void DrawMoveHouse(Canvas canvas) {
		BackM();
		DrawH();
		if (DO) {
			// 晃动开始
			if (swingAngle == -30) {
				angleDir = 1;
			}

			if (swingAngle == 30) {
				angleDir = 0;
			}

			// From 30 the angle goes 25, 20 … -30 in 12 frames and then back. The ±30 tests depend
			// on the 5-degree step hitting them exactly.
			switch (angleDir) {
			case 0:
				swingAngle -= 5;
				break;
			case 1:
				swingAngle += 5;
				break;
			default:
				break;
			}

			// Zero crossings are 12 frames apart. After the first 5 frames, pivotY therefore
			// swings between -5*h(10) and 7*h(10).
			if (swingAngle == 0) {
				swingPhase++;
				swingPhase %= 2;
			}

			switch (swingPhase) {
			case 0:
				pivotY += h(10);
				side = 1;
				break;
			case 1:
				pivotY -= h(10);
				side = 0;
				break;
			default:
				break;
			}
		}

		// Takes effect the frame after the key press. Side 0 uses the left edge of last frame's
		// rotated bar minus half a block plus w(80); side 1 uses its right edge minus half a block
		// minus w(80).
		if (FIRE && fireLocked == 0 && ready == 1 && !FINSH && dstbmp != null) {
			if (side == 0) {
				louX = ((width - dstbmp.getWidth() - house.getWidth()) / 2)
						+ w(80);
			} else {
				louX = ((width + dstbmp.getWidth() - house.getWidth()) / 2)
						- w(80);
			}

			louY = dstbmp.getHeight() / 2 - pivotY - h(50);
			// Truncates louY toward zero to a multiple of h(50), the fall step: with h(50) = 50,
			// 337 becomes 300.
			louY = louY / h(50) * h(50);
			LOU = true;
			fireLocked = 1;
		}

		// The first floor falls as the foundation piece and slot index-1 as the roof, which also
		// sets failTop.
		if (LOU && FIRE && !FAIL) {
			if (houseCount == 0) {
				canvas.drawBitmap(down, louX, louY + louOffset, paint);
			} else {
				if (houseCount == index - 1) {
					failTop = 1;
					canvas.drawBitmap(top, louX, louY + louOffset, paint);
				} else {
					canvas.drawBitmap(house, louX, louY + louOffset, paint);
				}
			}
			louOffset += h(50);
		} else {
			if (FAIL) {
				Fail();
			}
		}
		// The bar is rotated again from its upright bitmap every frame, so its bounding box, and
		// with it the centring and the fire position, follow the angle.
		matrix.setRotate(swingAngle);

		// 那截继续移动
		if (ready == 1 && !FINSH && !LOU && houseCount != index && !OVER) {
			if (FIRE) { // 开始开火
				dstbmp = Bitmap.createBitmap(line, 0, 0, line.getWidth(),
						line.getHeight(), matrix, true);
				canvas.drawBitmap(dstbmp,
						(width - dstbmp.getWidth()) / 2, -dstbmp.getHeight() / 2
								- pivotY, paint);
			} else {
				if (houseCount == 0) {
					dstbmp = Bitmap.createBitmap(down1, 0, 0, down1.getWidth(),
							down1.getHeight(), matrix, true);
					canvas.drawBitmap(dstbmp,
							(width - dstbmp.getWidth()) / 2, -dstbmp.getHeight()
									/ 2 - pivotY, paint);
				} else {
					if (houseCount == index - 1) {
						dstbmp = Bitmap.createBitmap(top1, 0, 0, top1.getWidth(),
								top1.getHeight(), matrix, true);
						canvas.drawBitmap(dstbmp,
								(width - dstbmp.getWidth()) / 2, -dstbmp.getHeight()
										/ 2 - pivotY, paint);
					} else {
						dstbmp = Bitmap.createBitmap(line2, 0, 0, line2.getWidth(),
								line2.getHeight(), matrix, true);
						canvas.drawBitmap(dstbmp,
								(width - dstbmp.getWidth()) / 2, -dstbmp.getHeight()
										/ 2 - pivotY, paint);
					}
				}
			}
		} else {
			dstbmp = Bitmap.createBitmap(line, 0, 0, line.getWidth(),
					line.getHeight(), matrix, true);
			canvas.drawBitmap(dstbmp, (width - dstbmp.getWidth()) / 2,
					-dstbmp.getHeight() / 2 - pivotY, paint);
		}

		// 判断木板是否到底部
		if (LOU) {
			if (stopped == 0) {
				if (louY + louOffset + h(70) >= h(850)) {// 调整上下
					FIRE = false;
					LOU = false;
					if (houseCount < index) {
						houseX[houseCount] = louX;
						houseY[houseCount] = louY + louOffset - h(50);
					}
					fireLocked = 0;
					louOffset = 0;
					stopped = 1;
					backStep = 1;
					devStep = 1;
					if (houseCount == 1) {
						bgPhase = 1;
						devPhase = 1;
					}
					houseCount++;
					soundCue = 1;
				}
			} else {
				if (louY + louOffset + h(210) >= h(850)) {// 调整上下
					FIRE = false;
					LOU = false;
					if (houseCount < index) {
						houseX[houseCount] = louX;
						houseY[houseCount] = louY + louOffset + h(100);
					}

					// 背景满足条件时重置
					if (backOffsetY / h(30) % 35 == 1
							&& backOffsetY != h(30) && backOffsetY > h(600)) {
						backOffsetY = 0;
						bgFlip = 1;
					} else {
						bgPhase = 1;
					}

					devPhase = 1;
					fireLocked = 0;
					backStep = 1;
					devStep = 1;
					louOffset = 0;
					houseCount++;
					soundCue = 1;
				}
			}
		}

		// A landing offset between two-fifths of a block and a full block topples the top floor:
		// for a 150-wide block, that is over 60 and under 150. The floor below topples too when
		// three or more stand. Their positions move to failPos, their slots are zeroed, houseCount
		// drops by one or two, and a life is lost.
		if (houseCount <= index
				&& CheckHouse(houseCount - 1) && danFlag != 1) { // 如果倒塌
			if (houseCount >= 2) {
				failPos[0] = houseX[houseCount - 1];
				failPos[1] = houseY[houseCount - 1];
				houseX[houseCount - 1] = 0;
				houseY[houseCount - 1] = 0;
			}

			if (houseCount >= 3) {
				failPos[2] = houseX[houseCount - 2];
				failPos[3] = houseY[houseCount - 2];
				houseX[houseCount - 2] = 0;
				houseY[houseCount - 2] = 0;
			}

			if (houseCount >= 3) {
				failIndex = houseCount - 1;
				houseCount = houseCount - 2;
				failSide = 1;
			} else {
				houseCount--;
				failSide = 0;
			}
			soundCue = 1;
			FAIL = true;
			ready = 0;
			if (scrolled == 1) {
				lives--;
				if (lives == 0) {
					OVER = true;
				}
				scrolled = 0;
			}
		}

		// An offset of a full block or more is a miss. The block leaves the stack, falls from
		// danX,danY in the DAN branch, and costs a life. Scrolling freezes with phase 3, which
		// BackM does not handle.
		if (houseCount <= index && CheckLine(houseCount - 1) && danFlag == 1) {
			// 赋值，防止那一层消失
			danX = houseX[houseCount - 1];
			danY = houseY[houseCount - 1] - h(145);
			houseX[houseCount - 1] = 0;
			houseY[houseCount - 1] = 0;
			DAN = true;
			ready = 0;
			danFlag = 0;
			houseCount = houseCount - 1;
			soundCue = 2;

			if (scrolled == 1) {
				bgPhase = 3;
				devPhase = 3;
				lives--;
				if (lives == 0) {
					OVER = true;
				}
				scrolled = 0;
			}
		}

		// The landing sound, key 2, plays only when this frame's checks started neither a collapse
		// nor a miss; those play key 1 from their animations.
		if (!DAN && !FAIL && soundCue == 1) {
			if (gameActivity.soundPool != null && gameActivity.soundMap != null) {
				gameActivity.soundPool.play(gameActivity.soundMap.get(2),
						1.0f, 1.0f, 0, 0, 1.0f);
			}
			soundCue = 0;
		}

		if (DAN) {
			if (houseCount == index - 1) {
				canvas.drawBitmap(top, danX, danY + failOffsetY, paint);
			} else {
				canvas.drawBitmap(house, danX, danY + failOffsetY, paint);
			}

			if (soundCue == 2) {
				devPhase = 3;
				bgPhase = 3;
				if (gameActivity.soundPool != null && gameActivity.soundMap != null) {
					gameActivity.soundPool.play(gameActivity.soundMap.get(1),
							1.0f, 1.0f, 0, 0, 1.0f);
				}
				soundCue = 0;
			}

			// Falls h(50) per frame until h(560)+failOffsetY reaches h(1080): at height 1080 that
			// is 11 frames, or 550.
			failOffsetY += h(50);
			// 调整下落高度
			if (h(560) + failOffsetY >= h(1080)) {
				failOffsetY = 0;
				ready = 1;
				DAN = false;
			}
		}

		// One chance icon per remaining life, removed from the top down; none are drawn at 0.
		canvas.drawBitmap(scorePanel, w(250), h(80), paint);
		switch (lives) {
		case 3:
			canvas.drawBitmap(chance, w(301), h(267), paint);
			canvas.drawBitmap(chance, w(301), h(333), paint);
			canvas.drawBitmap(chance, w(301), h(398), paint);
			break;
		case 2:
			canvas.drawBitmap(chance, w(301), h(333), paint);
			canvas.drawBitmap(chance, w(301), h(398), paint);
			break;
		case 1:
			canvas.drawBitmap(chance, w(301), h(398), paint);
			break;
		}

		drawScore(canvas, houseCount);

		// Selection parity picks def1 with cel2 or def2 with cel1, which matches the branch that
		// Enter takes.
		if (OVER) {
			if (gameActivity.player != null) {
				gameActivity.player.pause();
			}
			DO = false;
			canvas.drawBitmap(overground, (width - overground.getWidth()) / 2,
					(height - overground.getHeight()) / 2 - h(30), paint);

			switch (selection % 2) {
			case 0:
				canvas.drawBitmap(def1, w(670), h(575), paint);
				canvas.drawBitmap(cel2, w(1080), h(582), paint);
				break;
			case 1:
				canvas.drawBitmap(def2, w(670), h(575), paint);
				canvas.drawBitmap(cel1, w(1080), h(582), paint);
				break;
			}
		}

		// Handled one frame after detection. The thread flag is cleared and message 7 is sent
		// once, because FINSH is reset.
		if (FINSH) {
			if (gameActivity.player != null) {
				gameActivity.player.pause();
			}
			viewGoThread.setFlag(false);
			FINSH = false;// 控制同一个面反复进入
			gameActivity.myHandler.sendEmptyMessage(7);
		}

		// finishFlag comes from DrawH drawing the roof slot.
		if (houseCount == index && finishFlag == 1) {
			FINSH = true;
		}

	}

	// 失败的楼房图形调整
	public void Fail() {
		// Draws blocks rotated by -failAngle and +failAngle beside their failPos positions,
		// falling h(80) per frame. It also starts the scroll-back and plays the collapse sound
		// once. It ends when h(560)+failOffsetY reaches h(1080), 7 frames at 1080, and then
		// restores ready.
		if (FAIL) {
			matrix2.setRotate(-failAngle);
			Bitmap disbitmap1;
			if (failTop == 0) {
				if (houseCount == index - 1) {
					disbitmap1 = Bitmap.createBitmap(top, 0, 0, top.getWidth(),
							top.getHeight(), matrix2, true);
				} else {
					disbitmap1 = Bitmap.createBitmap(house, 0, 0, house.getWidth(),
							house.getHeight(), matrix2, true);
				}
			} else {
				disbitmap1 = Bitmap.createBitmap(top, 0, 0, top.getWidth(),
						top.getHeight(), matrix2, true);
			}

			matrix3.setRotate(failAngle);
			Bitmap disbitmap2 = Bitmap.createBitmap(house, 0, 0, house.getWidth(),
					house.getHeight(), matrix3, true);
			// With houseCount at 1 or less, failSide 0 tips the single block toward the side where
			// it overhung the base; failSide 1 draws both blocks.
			if (houseCount <= 1) {// 防止帧闪屏 隔一层 正常
				if (failSide == 0) {
					if (houseX[0] >= failPos[0]) {
						canvas.drawBitmap(disbitmap2, failPos[0] - w(100),
							h(600) + failOffsetY, paint);
					} else {
						canvas.drawBitmap(disbitmap1, failPos[0] + w(80),
								h(600) + failOffsetY, paint);
					}
				} else {
					canvas.drawBitmap(disbitmap2, failPos[0] - w(150),
							h(560) + failOffsetY, paint);
					canvas.drawBitmap(disbitmap1, failPos[2] + w(150),
							h(720) + failOffsetY, paint);
				}
			} else {// 2层倒
				// Floors still stand here. It requests a scroll back and compares houseX[2] with
				// failPos[2] to choose which block is drawn higher.
				bgPhase = 2;
				devPhase = 2;
				backReturn = 1;
				devReturn = 1;
				if (houseX[2] >= failPos[2]) {
					canvas.drawBitmap(disbitmap1, failPos[0] - w(150),
						h(720) + failOffsetY, paint);
					canvas.drawBitmap(disbitmap2, failPos[2] + w(150),
							h(560) + failOffsetY, paint);
				} else {
					canvas.drawBitmap(disbitmap1, failPos[0] - w(150),
							h(560) + failOffsetY, paint);
					canvas.drawBitmap(disbitmap2, failPos[2] + w(150),
							h(720) + failOffsetY, paint);
				}
			}

			if (soundCue == 1) {
				if (gameActivity.soundPool != null && gameActivity.soundMap != null) {
					gameActivity.soundPool.play(gameActivity.soundMap.get(1),
							1.0f, 1.0f, 0, 0, 1.0f);
				}
				soundCue = 0;
			}

			if (houseCount <= 1) {
				bgPhase = 2;
				devPhase = 2;
				backReturn = 1;
				devReturn = 1;
			}

			failOffsetY += h(80);
			failAngle -= 30;
			// 调整下落高度
			if (h(560) + failOffsetY >= h(1080)) {
				failOffsetY = 0;
				failTop = 0;
				ready = 1;
				FAIL = false;
			}
		}
	}

	/**
	 * Slot i is lifted by h(devM)*i and shifted by devOffset, and drawing stops at the first empty
	 * slot. Up to 50 floors every slot is walked and finishFlag is set on the roof. Above 50, only
	 * slots bigBase-10 to bigBase+19 are drawn, or slots 0 to 19 while fewer than 20 stand.
	 */
	public void DrawH() {
		// 小于等于50 单排绘制
		if (index <= 50) {
			for (int i = 0; i < houseX.length; i++) {
				if (houseX[i] != 0) {
					if (i == 0) {
						canvas.drawBitmap(down, houseX[i], houseY[i] - h(devM) * i
								+ devOffset, paint);
					} else {
						if (i == index - 1) {
							canvas.drawBitmap(top, houseX[i], houseY[i] - h(devM) * i
									+ devOffset, paint);
							finishFlag = 1;
						} else {
							canvas.drawBitmap(house, houseX[i], houseY[i] - h(devM)
									* i + devOffset, paint);
						}

					}
				} else {
					break;
				}
			}
			return;
		}

		// 大于50时单排绘制
		if (houseCount % 20 == 0 && houseCount > 10) {
			bigBase = houseCount / 20 * 20;
		}

		if (houseCount >= 20) {
			for (int i = bigBase - 10; i < bigBase + 20; i++) {
				if (houseX[i] != 0) {
					if (i == 0) {
						canvas.drawBitmap(down, houseX[i], houseY[i] - h(devM) * i
								+ devOffset, paint);
					} else {
						if (i == index - 1) {
							canvas.drawBitmap(top, houseX[i], houseY[i] - h(devM) * i
									+ devOffset, paint);
						} else {
							canvas.drawBitmap(house, houseX[i], houseY[i] - h(devM)
									* i + devOffset, paint);
						}

					}
				} else {
					break;
				}
			}
		} else {
			for (int i = 0; i < 20; i++) {
				if (houseX[i] != 0) {
					if (i == 0) {
						canvas.drawBitmap(down, houseX[i], houseY[i] - h(devM) * i
								+ devOffset, paint);
					} else {
						if (i == index - 1) {
							canvas.drawBitmap(top, houseX[i], houseY[i] - h(devM) * i
									+ devOffset, paint);
						} else {
							canvas.drawBitmap(house, houseX[i], houseY[i] - h(devM)
									* i + devOffset, paint);
						}

					}
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Phase 1 runs only with more than one floor and stops at a multiple of 4 steps of h(30), one
	 * floor of h(120): at 1080 it goes 0, 30 … 120. Phase 2 runs only outside a miss and stops at
	 * a multiple of 6 steps, or when the step counter wraps from 5 to 0.
	 */
	public void BackM() {
		if (houseCount > 1) {
			if (bgPhase == 1) {
				backOffsetY += h(30);
				// 每4步重置
				if (backOffsetY / h(30) % 4 == 0) {
					bgPhase = 0;
				}
			}

			if (devPhase == 1) {
				devOffset += h(30);
				if (devOffset / h(30) % 4 == 0) {
					devPhase = 0;
				}
			}
		}

		if (!DAN) {
			if (devReturn == 1) {
				// Starting from devOffset 240 at height 1080 (8 steps), it moves to 210, then 180,
				// and stops at 6 steps.
				if (devStep != 0 && devOffset >= h(30) && devPhase == 2) {
					devOffset -= h(30);
					devStep++;
					devStep %= 6;
					if (devOffset / h(30) % 6 == 0 || devStep == 0) {
						devReturn = 0;
						devPhase = 0;
					}
				}
			}

			if (backReturn == 1) {
				if (backStep != 0 && backOffsetY >= h(30) && bgPhase == 2) {
					backOffsetY -= h(30);
					backStep++;
					backStep %= 6;
					if (backOffsetY / h(30) % 6 == 0 || backStep == 0) {
						backReturn = 0;
						bgPhase = 0;
					}
				}
			}
		}
	}

	/**
	 * Compares slot compare with the slot below it; any compare below 1 gives false. True, and
	 * scrolled set, when the difference is over width/5*2 (integer math: 150 gives 60) and under
	 * one full width.
	 */
	public boolean CheckHouse(int compare) {
		if (compare >= 1) {
			int startA = houseX[compare - 1];
			int startB = houseX[compare];

			if (Math.abs(startA - startB) > house.getWidth()
					/ 5 * 2) {

				if (Math.abs(startA - startB) < house.getWidth()) {
					scrolled = 1;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True, setting danFlag and scrolled, when the top slot is filled and differs from the slot
	 * below by at least one block width.
	 */
	public boolean CheckLine(int compare) {
		if (compare >= 1 && houseX[houseCount - 1] != 0) {
			int startA = houseX[compare - 1];
			int startB = houseX[compare];

			if (Math.abs(startA - startB) >= house.getWidth()) {
				danFlag = 1;
				scrolled = 1;
				return true;
			}
		}
		return false;
	}

	/**
	 * Each extra digit shifts the number left by w(25) so it stays centred: 7 is drawn at w(312),
	 * and 12 at about w(287) and w(337).
	 */
	public void drawScore(Canvas canvas, int num) {
		String number = num + "";
		int extraDigits = number.length() - 1;
		for (int i = 0; i < number.length(); i++) {
			int digit = Integer.parseInt(number.substring(i, i + 1));
			canvas.drawBitmap(numsBitmap[digit], w(i * 50 + 312) - w(25) * extraDigits, h(148),paint);
		}

	}

	/**
	 * Starts a new attempt at the same index with empty slots and three lives, then restarts the
	 * music. The swing angle, pivotY, failAngle and dstbmp keep their values.
	 */
	public synchronized void returnGame() {
		FIRE = false;
		LOU = false;
		FAIL = false;
		DAN = false;
		OVER = false;
		DO = true;
		backOffsetY = 0;
		bgFlip = 0;
		fireLocked = 0;
		louOffset = 0;
		louX = 0;
		louY = 0;
		houseCount = 0;
		devOffset = 0;
		stopped = 0;
		bgPhase = 0;
		devPhase = 0;
		danFlag = 0;
		danX = 0;
		danY = 0;
		failSide = 0;
		failOffsetY = 0;
		houseX = null;
		houseY = null;
		houseX = new int[index];
		houseY = new int[index];
		scrolled = 0;
		lives = 3;
		soundCue = 0;
		selection = 100;// 文字选择
		failTop = 0;
		bigBase = 0;
		ready = 1;
		finishFlag = 0;
		backReturn = 0;
		devReturn = 0;

		if (gameActivity.player != null) {
			gameActivity.player.start();
		}
	}

	/**
	 * Enter and D-pad center act alike. They fire when the swing runs and ready is 1; on the
	 * game-over screen an even selection restarts and an odd one leaves with message 5.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (gameActivity.player != null) {
				gameActivity.player.pause();
			}
			// menuState 0 leaves with message 7 and cityState 0; otherwise with message 5. Both stop
			// the draw thread first.
			if (gameActivity.menuState == 0) {
				gameActivity.cityState = 0;
				viewGoThread.setFlag(false);
				gameActivity.myHandler.sendEmptyMessage(7);
			} else {
				viewGoThread.setFlag(false);
				gameActivity.myHandler.sendEmptyMessage(5);
			}
			break;
		case KeyEvent.KEYCODE_ENTER:
			if (DO && ready == 1) {
				FIRE = true;
			}
			if (OVER) {
				if (selection % 2 == 0) {
					selection = 100;
					gameActivity.index = index;
					returnGame();
				} else {
					viewGoThread.setFlag(false);
					gameActivity.myHandler.sendEmptyMessage(5);
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (OVER) {
				// Starting selection at 100 keeps selection % 2 at 0 or 1 through 100 left
				// presses.
				selection--;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (OVER) {
				selection++;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (DO && ready == 1) {
				FIRE = true;
			}

			if (OVER) {
				if (selection % 2 == 0) {
					selection = 100;
					gameActivity.index = index;
					returnGame();
				} else {
					viewGoThread.setFlag(false);
					gameActivity.myHandler.sendEmptyMessage(5);
				}
			}

			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reports every key-up as unhandled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * RGB_565 keeps no alpha and uses 2 bytes per pixel. decodeStream returns null for data it
	 * cannot decode, and callers pass the result straight to createScaledBitmap. A failure to
	 * close the stream is ignored.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * Size changes are ignored; width and height stay as copied at construction.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A surface created again finds the bitmaps recycled by surfaceDestroyed.
		if (background.isRecycled())
			initBitmap();
		// A fresh thread is created every time, because surfaceDestroyed joined the previous one.
		viewGoThread = new ViewGoThread(GameView.this);
		viewGoThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clears the thread flag and joins the thread, retrying on interrupt, before recycling, so
		// no frame draws a recycled bitmap.
		boolean retry = true;
		viewGoThread.setFlag(false);
		while (retry) {
			try {
				viewGoThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
		deleteBitmap();

	}

}
