import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Main;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

/**
 * Starts the MIDlet in MicroEmulator inside the test's JVM, as the README's start command does,
 * and presses its keys. The record store goes to a new temporary home.
 */
class Phone {
	static microo.ImageCanvas c;

	static microo.ImageCanvas start() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("microo").toString());
		Main.main(new String[]{"--device", "org/microemu/device/large/device.xml",
				"--appclassloader", "system", "microo"});
		return started();
	}

	/** Starts the MIDlet again, after it has ended, as the launcher does. */
	static microo.ImageCanvas restart() throws Exception {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return started();
	}

	private static microo.ImageCanvas started() throws Exception {
		final microo.ImageCanvas old = c;
		waitFor(() -> microo.display.getCurrent() instanceof microo.ImageCanvas
				&& microo.display.getCurrent() != old
				&& ((microo.ImageCanvas) microo.display.getCurrent()).firstf == 0);
		c = (microo.ImageCanvas) microo.display.getCurrent();
		// load() runs just after the loading screen ends.
		Thread.sleep(500);
		return c;
	}

	static void key(int gameAction) throws Exception {
		press(c.getKeyCode(gameAction));
	}

	static void press(final int keyCode) throws Exception {
		serially(() -> {
			c.keyPressed(keyCode);
			c.keyReleased(keyCode);
		});
	}

	/** Runs on the display's event thread, where keys and paint run, and waits for it. */
	static void serially(Runnable r) throws Exception {
		final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		microo.display.callSerially(() -> {
			try {
				r.run();
			} finally {
				done.countDown();
			}
		});
		if (!done.await(30, java.util.concurrent.TimeUnit.SECONDS)) {
			throw new AssertionError("timed out");
		}
	}

	/** Picks the difficulty on the title and selects ゲーム スタート. */
	static void startGame(int nanido) throws Exception {
		title();
		row(0);
		while (c.inpsel[0] != nanido) {
			key(Canvas.RIGHT);
		}
		row(5);
		key(Canvas.FIRE);
	}

	/** Starts a game and waits out the STAGE 1 banner. */
	static void play(int nanido) throws Exception {
		startGame(nanido);
		waitFor(() -> c.stage == 1 && c.stagecnt == 0);
	}

	/** The command on the soft key that shows this label. */
	static Command soft(String label) throws Exception {
		for (int t = 0; t < 50; t++) {
			for (Object o : DeviceFactory.getDevice().getSoftButtons()) {
				Command cmd = ((SoftButton) o).getCommand();
				if (cmd != null && cmd.getLabel().equals(label)) {
					return cmd;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no soft key " + label);
	}

	static void softKey(String label) throws Exception {
		final Command cmd = soft(label);
		serially(() -> c.commandAction(cmd, microo.display.getCurrent()));
	}

	/** The text lines that one paint of the canvas draws. */
	static String screen() throws Exception {
		final StringBuilder shown = new StringBuilder();
		serially(() -> c.paint(new Graphics() {
			public void drawString(String s, int x, int y, int anchor) {
				shown.append(s).append('\n');
			}

			public void setFont(Font f) {}
			public void translate(int x, int y) {}
			public void setColor(int r, int g, int b) {}
			public void fillRect(int x, int y, int w, int h) {}
			public void drawLine(int x1, int y1, int x2, int y2) {}
			public void drawImage(Image i, int x, int y, int anchor) {}
		}));
		return shown.toString();
	}

	/** Holds the game's clock as 休憩 does, letting a running tick end. */
	static void pause() throws Exception {
		c.rest = true;
		Thread.sleep(200);
	}

	/** Goes back to the title through the 終了 menu's はい. */
	static void title() throws Exception {
		if (c.mode != 0) {
			softKey("終了");
			key(Canvas.FIRE);
		}
	}

	/** Moves the title cursor to a row with the arrow keys. */
	static void row(int row) throws Exception {
		while (c.inpid != row) {
			key(Canvas.DOWN);
		}
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		for (int t = 0; t < 300 && !done.getAsBoolean(); t++) {
			Thread.sleep(100);
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}
}
