/*
 * Hosts the game and city screens in one activity, swapping the content view between a GameView
 * and a CityView when myHandler receives a message, or returning to MtdlActivity. onCreate reads
 * the display size into the static width and height before any view is built, because CityView
 * reads them in its constructor. The views read and write index, cityState, preferences and editor
 * to pass the selected item and saved houses between screens. Sound and music are created here and
 * released in onDestroy.
 */
package com.Selsarix.Ahzk.mtdl;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import java.util.HashMap;

public class GameActivity extends Activity {
	// 宽度
	static int width = 1920;
	// 高度
	static int height = 1080;
	// 基准宽度
	static int baseWidth = 1920;
	// 基准高度
	static int baseHeight = 1080;

	public SoundPool soundPool;
	// 为每个声音资源映射一个数字用于标识该声音
	HashMap<Integer, Integer> soundMap = new HashMap<Integer, Integer>();
	// 游戏管理类
	public GameView gameView;
	private CityView cityView;
	// menu移动
	int index =10;
	// city地图移植到游戏View
	int cityState = 0;
	int menuState = 0;
	public MediaPlayer player;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	int dex = 0;
	int type = 0;

	/**
	 * Runs on the thread that created the activity. Message 1 opens the game view with index 998.
	 * Message 3 goes from the city view to the game view and 4 opens the city view. Message 5
	 * resets cityState and index and goes from the game view to the menu activity. Message 6 goes
	 * from the city view to the menu, 7 from the game view to the city view, and 2 does nothing.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				menuState = 1;
					index =998;
				initAndToGameView();
			} else if (msg.what == 2) {
				

			} else if (msg.what == 3) {
				menuState = 0;
				// Clearing flag ends the city drawing loop before the reference is dropped.
				cityView.flag = false;
				if (cityView != null)
					cityView = null;
				if (cityView == null) {
					initAndToGameView();
				}

			} else if (msg.what == 4) {
				initAndToCityView();

			} else if (msg.what == 5) {
				cityState=0;
				index = 10;
				if (gameView != null)
					gameView = null;
				if (gameView == null) {
					initAndToMenuView();
				}

			} else if (msg.what == 6) {
				menuState = 0;
				cityView.flag = false;
				if (cityView != null)
					cityView = null;
				if (cityView == null) {
					initAndToMenuView();
				}

			} else if (msg.what == 7) {
				if (gameView != null)
					gameView = null;
				if (gameView == null) {
					initAndToCityView();
				}

			}

		}
	};

	// 缩放横向坐标
	public int w(int x) {
		// Same scaling as CityView.w: with width 1280, w(1470) is 980.
		return width * x / baseWidth;
	}

	// 缩放纵向坐标
	public int h(int y) {
		return height * y / baseHeight;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		// A missing extra defaults to 1, which opens the game view; any other value opens the city
		// view.
		type = getIntent().getIntExtra("type", 1);

		preferences = getSharedPreferences("book", Activity.MODE_PRIVATE);
		editor = preferences.edit();
		try {
			// Allows up to 8 streams at once. soundMap keys 1 and 2 hold the sample IDs that load
			// returns. A failure here is ignored, and the null checks in onDestroy allow for that.
			soundPool = new SoundPool(8, AudioManager.STREAM_SYSTEM, 3);

			soundMap.put(1, soundPool.load(GameActivity.this, R.raw.fail, 1));
			soundMap.put(2, soundPool.load(GameActivity.this, R.raw.ok, 1));
			player = MediaPlayer.create(GameActivity.this, R.raw.inbj);
	
		} catch (Exception err) {
		}
		if (type == 1) {
			menuState = 1;
			index =998;
			initAndToGameView();
		} else {
			menuState = 0;
			initAndToCityView();
		}

	}

	public void initAndToMenuView() {
		Intent it = new Intent();
		it.setClass(GameActivity.this, MtdlActivity.class);
		// CLEAR_TOP with SINGLE_TOP returns to an existing MtdlActivity below this one instead of
		// stacking a new one, and finish then removes this activity.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(it);
		finish();
	}

	public void initAndToGameView() {
		gameView = new GameView(GameActivity.this, this,index);
		setContentView(gameView);
	}

	public void initAndToCityView() {
		cityView = new CityView(GameActivity.this, this);
		setContentView(cityView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (player != null) {
			player.stop();
			player.release();
		}

		if (soundPool != null) {
			soundPool.release();
		}
	}

	/*----------------------系统事件处理-----------------------*/

	@Override
	// 当一个键按下时，触发该函数
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	// 当一个键按起时，触发该函数,return 0时返回键无效
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

}
