/*
 * Edits the saved fields on the title, quits the MIDlet through the 終了 menu, restarts it in the
 * same emulator and checks that the next load brings the fields back. It also checks how split
 * handles empty fields.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class RecordTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void quittingFromTheTitleSavesWhatTheNextStartLoads() throws Exception {
		microo.ImageCanvas c = Phone.c;
		String id = c.name;
		// The record is comma-separated, so a name containing a comma checks that saving and
		// loading keep it whole.
		c.name2 = "た,ろう";
		c.ami[0] = 1;
		c.ami[19] = 1;
		Phone.press(Canvas.KEY_POUND);
		int base = c.base;

		Phone.softKey("終了");
		assertTrue(Phone.screen().contains("終了しますか？"));
		// DOWN then FIRE declines, so the MIDlet keeps running until the second 終了 confirms.
		Phone.key(Canvas.DOWN);
		Phone.key(Canvas.FIRE);
		assertFalse(c.menuf);
		Phone.softKey("終了");
		Phone.key(Canvas.FIRE);
		Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof microo));

		c = Phone.restart();
		assertEquals(id, c.name);
		assertEquals("た,ろう", c.name2);
		assertEquals(base, c.base);
		int[] ami = new int[20];
		ami[0] = 1;
		ami[19] = 1;
		assertArrayEquals(ami, c.ami);
	}

	@Test
	public void splitKeepsTheTrailingEmptyFieldAndTextWithoutAComma() throws Exception {
		assertArrayEquals(new String[]{"a", "", "b", ""}, Phone.c.split("a,,b,"));
		assertArrayEquals(new String[]{"abc"}, Phone.c.split("abc"));
	}
}
