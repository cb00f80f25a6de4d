package com.Selsarix.Ahzk.mtdl;

/**
 * GameView's draw thread: calls gameView.onDraw() every sleepSpan ms while flag is true, like
 * CityView.run().
 */
public class ViewGoThread extends Thread {

	private GameView gameView;
	private int sleepSpan = 100;
	// Set from the UI thread, so volatile lets the loop see the change and end.
	private volatile boolean flag = true;

	public ViewGoThread(GameView gameView) {
		this.gameView = gameView;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public void run() {
		while (flag) {
			gameView.onDraw();
			try {
				Thread.sleep(sleepSpan);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
