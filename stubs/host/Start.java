/*
 * The start: launches the app's launcher activity in Robolectric, which stands in for Android
 * here, on the screen that robolectric.properties gives, then plays the input of -Dinput in order:
 * key names (ENTER, BACK, DPAD_UP ...), taps at x,y and waits in milliseconds. After each step it
 * saves a PNG under target/start and prints a line. Run: see README.md.
 */
package host;

import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		File dir = new File("target/start");
		dir.mkdirs();
		String[] steps = ("start " + System.getProperty("input", "")).trim().split("\\s+");
		Host host = Host.launch();
		for (int i = 0; i < steps.length; i++) {
			String step = steps[i];
			if (step.matches("\\d+")) {
				host.waitMs(Long.parseLong(step));
			} else if (step.matches("\\d+,\\d+")) {
				String[] point = step.split(",");
				host.tap(Float.parseFloat(point[0]), Float.parseFloat(point[1]));
			} else if (i > 0) {
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + step);
				if (code == KeyEvent.KEYCODE_UNKNOWN) {
					throw new IllegalArgumentException("not a key, a tap x,y or a wait: " + step);
				}
				host.key(code);
			}
			System.out.println(String.format("%02d %-12s %s", i, step, host.describe()));
			if (host.killed()) {
				return;
			}
			try (OutputStream out = new FileOutputStream(new File(dir, String.format("%02d.png", i)))) {
				host.screenshot().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		host.close();
	}
}
