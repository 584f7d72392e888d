/*
 * Exercises each title row, the # and 9 keys and the sound soft key on one shared canvas. Tests
 * move the cursor with Phone.row, and each one closes any screen it opens with a key press or 戻る,
 * so the next test starts on the title.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

public class TitleTest {
	static microo.ImageCanvas c;

	@BeforeClass
	public static void start() throws Exception {
		c = Phone.start();
	}

	@Test
	public void upAndDownWrapOverSixRowsAndSidewaysCyclesTheDifficulty() throws Exception {
		Phone.row(0);
		// Six rows wrap: UP from row 0 goes to row 5 and DOWN comes back to 0.
		Phone.key(Canvas.UP);
		assertEquals(5, c.inpid);
		Phone.key(Canvas.DOWN);
		assertEquals(0, c.inpid);
		while (c.inpsel[0] != 2) {
			Phone.key(Canvas.RIGHT);
		}
		assertTrue(Phone.screen().contains("難しい"));
		// RIGHT from 難しい, index 2, wraps to 簡単 at 0, and LEFT wraps back.
		Phone.key(Canvas.RIGHT);
		assertEquals("簡単", c.nanidos[c.inpsel[0]]);
		Phone.key(Canvas.LEFT);
		assertEquals("難しい", c.nanidos[c.inpsel[0]]);
	}

	@Test
	public void theNameFormsBackCommandSetsTheNameOnTheTitle() throws Exception {
		Phone.row(1);
		Phone.key(Canvas.FIRE);
		Phone.waitFor(() -> microo.display.getCurrent() instanceof Form);
		assertEquals("名前入力", microo.display.getCurrent().getTitle());
		// The text is written straight into the form's field; 戻る copies it into name2 and shows
		// the title again.
		c.input.setString("たろう");
		Phone.softKey("戻る");
		Phone.waitFor(() -> microo.display.getCurrent() == c);
		assertEquals("たろう", c.name2);
		assertTrue(Phone.screen().contains("たろう"));
	}

	@Test
	public void storyShowsUntilAnyKey() throws Exception {
		Phone.row(2);
		Phone.key(Canvas.FIRE);
		assertTrue(Phone.screen().contains("＊ｽﾄｰﾘｰ＊"));
		Phone.press(Canvas.KEY_NUM0);
		assertFalse(Phone.screen().contains("＊ｽﾄｰﾘｰ＊"));
	}

	@Test
	public void howToPlayShows() throws Exception {
		Phone.row(3);
		Phone.key(Canvas.FIRE);
		assertTrue(Phone.screen().contains("＊遊び方＊"));
		Phone.press(Canvas.KEY_NUM0);
	}

	@Test
	public void aminoAcidsShowEachCollectedOneAndTheCount() throws Exception {
		// With only ami[0] and ami[12] set, the screen lists those two entries, leaves the rest
		// out and counts 2.
		java.util.Arrays.fill(c.ami, 0);
		c.ami[0] = 1;
		c.ami[12] = 1;
		Phone.row(4);
		Phone.key(Canvas.FIRE);
		String shown = Phone.screen();
		assertTrue(shown.contains("＊獲得ｱﾐﾉ酸＊"));
		assertTrue(shown.contains("V:ﾊﾞﾘﾝ"));
		assertTrue(shown.contains("D:ｱｽﾊﾟﾗｷﾞﾝ酸"));
		assertFalse(shown.contains("L:ﾛｲｼﾝ"));
		assertTrue(shown.contains("現在2種類獲得。"));
		// With all twenty set, the same screen shows the all-collected line instead.
		java.util.Arrays.fill(c.ami, 1);
		assertTrue(Phone.screen().contains("全てのｱﾐﾉ酸を獲得しました！"));
		Phone.press(Canvas.KEY_NUM0);
	}

	@Test
	public void nineAsksToClearTheAminoAcids() throws Exception {
		c.ami[3] = 1;
		// 9 opens the confirmation. DOWN then FIRE declines and keeps ami, a second 9 closes the
		// menu, and FIRE on the starting row clears all twenty entries.
		Phone.press(Canvas.KEY_NUM9);
		assertTrue(Phone.screen().contains("保存ｱﾐﾉ酸を削除しますか？"));
		Phone.key(Canvas.DOWN);
		Phone.key(Canvas.FIRE);
		assertFalse(c.menuf);
		assertEquals(1, c.ami[3]);
		Phone.press(Canvas.KEY_NUM9);
		Phone.press(Canvas.KEY_NUM9);
		assertFalse(c.menuf);
		Phone.press(Canvas.KEY_NUM9);
		Phone.key(Canvas.FIRE);
		assertFalse(c.menuf);
		assertArrayEquals(new int[20], c.ami);
	}

	@Test
	public void poundShiftsTheTextByZeroToThree() throws Exception {
		// Four presses lie between seen[0] and seen[4]. Each adds 1 mod 4, for example 3 becomes
		// 0, so the cycle returns to where it started.
		int[] seen = new int[5];
		for (int i = 0; i < 5; i++) {
			seen[i] = c.base;
			Phone.press(Canvas.KEY_POUND);
		}
		assertEquals(seen[0], seen[4]);
		for (int i = 1; i < 5; i++) {
			assertEquals((seen[i - 1] + 1) % 4, seen[i]);
		}
	}

	@Test
	public void theSoundKeySwitchesSoundOffAndOn() throws Exception {
		// The key's label flips with snd: 音有 sets snd to 0 and 音無 sets it back to 1. The last line
		// waits until 音有 shows again.
		Phone.softKey("音有");
		assertEquals(0, c.snd);
		Phone.softKey("音無");
		assertEquals(1, c.snd);
		Phone.soft("音有");
	}
}
