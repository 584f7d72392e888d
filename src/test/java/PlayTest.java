/*
 * Drives a game in progress through Phone's key and event-thread helpers and checks the cell's
 * movement, capture, shot hits, items and the in-play menu by reading ImageCanvas's fields. Every
 * test begins with Phone.play, or Phone.startGame inside it, which first returns to the title, so
 * tests share one emulator and canvas without depending on their order. Field writes go through
 * Phone.serially so they run between ticks on the display's event thread. Tests that call game
 * methods such as hantei or jikists directly first hold the clock with Phone.pause.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
	static microo.ImageCanvas c;

	@BeforeClass
	public static void start() throws Exception {
		c = Phone.start();
	}

	/**
	 * The F item's effect: the viruses neither move nor shoot. Here they stand apart in a row, and
	 * no shot is in flight or holds the cell.
	 */
	static void freezeViruses() throws Exception {
		// The large item[2] count keeps the F effect on for the whole test. Clearing tamaf removes
		// every shot, and jikifreez 0 unfreezes the cell. Index 0 is the cell, so the loop starts
		// at 1 and places virus i at x = i*40, y = 40. For example, virus 3 sits at (120, 40), 40
		// away from its neighbours, so capture(i) lands on that virus alone.
		Phone.serially(() -> {
			c.item[2] = 10000;
			java.util.Arrays.fill(c.tamaf, false);
			c.jikifreez = 0;
			for (int i = 1; i < c.maxjiki; i++) {
				c.jikix[i] = i * 40;
				c.jikiy[i] = 40;
			}
		});
	}

	/** Puts the cell on virus i and presses select. */
	static void capture(final int i) throws Exception {
		// The move runs on the event thread, so no tick can move the cell between this step and
		// the FIRE that follows.
		Phone.serially(() -> {
			c.jikix[0] = c.jikix[i];
			c.jikiy[0] = c.jikiy[i];
		});
		Phone.key(Canvas.FIRE);
	}

	@Test
	public void selectOnStartBeginsStageOneWithFourPairsOnHard() throws Exception {
		// Difficulty 2 gives 9 sprites: the cell at index 0 plus 8 viruses, which makes four
		// pairs.
		Phone.startGame(2);
		assertEquals(1, c.mode);
		assertEquals(9, c.maxjiki);
		assertTrue(Phone.screen().contains("STAGE 1"));
		// Snapshot of the x positions during the STAGE 1 banner; the waitFor below passes only
		// once a tick has moved something, which shows the clock runs after the banner.
		final int[] x = c.jikix.clone();
		for (int i = 1; i < 9; i++) {
			assertEquals(1, c.jikif[i]);
		}
		Phone.waitFor(() -> !java.util.Arrays.equals(x, c.jikix));
	}

	@Test
	public void arrowsMoveTheCellWithInertia() throws Exception {
		Phone.play(0);
		freezeViruses();
		final int x = c.jikix[0];
		final int key = c.getKeyCode(Canvas.RIGHT);
		// The press and the release are sent in separate calls, so ticks run while the key is held
		// and jikimove can build up.
		Phone.serially(() -> c.keyPressed(key));
		Phone.waitFor(() -> c.jikimove[0] >= 3);
		Phone.serially(() -> c.keyReleased(key));
		assertTrue(c.right2[0]);
		Phone.waitFor(() -> c.jikimove[0] == 0);
		assertFalse(c.right2[0]);
		// The bound adds one step per tick: 1, 2, 3 while jikimove rises, then 2 and 1 while the
		// cell coasts after the release with right2 still set, for at least 9 pixels.
		assertTrue(c.jikix[0] >= x + 1 + 2 + 3 + 2 + 1);
		// a tap that ends before the next tick leaves the cell at rest
		Phone.press(key);
		// Several ticks pass here. jikimove staying 0 shows that a press and release inside one
		// event-thread call never counts as held.
		Thread.sleep(500);
		assertEquals(0, c.jikimove[0]);
	}

	@Test
	public void selectCapturesAndAWrongPairIsSetFreeAndAMatchExplodes() throws Exception {
		Phone.play(0);
		freezeViruses();
		// The asserts rely on viruses 1 and 2 not matching and 1 and 3 matching. A captured virus
		// shows jikif 2, a wrong pair goes back to 1 and counts a miss, and a match goes to 0 and
		// counts a hit.
		capture(1);
		assertEquals(2, c.jikif[1]);
		capture(2);
		assertEquals(2, c.jikif[2]);
		Phone.waitFor(() -> c.miss == 1);
		assertEquals(1, c.jikif[1]);
		assertEquals(1, c.jikif[2]);
		capture(1);
		capture(3);
		Phone.waitFor(() -> c.hit == 1);
		assertEquals(0, c.jikif[1]);
		assertEquals(0, c.jikif[3]);
		assertEquals(1, c.miss);
	}

	@Test
	public void captureReachesOnlyWithinASpriteAndNotDuringACheck() throws Exception {
		Phone.play(0);
		Phone.pause();
		Phone.serially(() -> {
			// The cell is at (100, 100). Virus 1 is 20 away on x and stays free, while virus 2, 19
			// away on y, is reached. Virus 4 lies exactly under the cell but is left free, because
			// viruses 2 and 3 are already sel1 and sel2 and a check with checkcnt 10 is running.
			c.jikix[0] = 100;
			c.jikiy[0] = 100;
			c.jikix[1] = 120;
			c.jikiy[1] = 100;
			c.jikix[2] = 100;
			c.jikiy[2] = 81;
			c.jikix[3] = 110;
			c.jikiy[3] = 110;
			c.jikix[4] = 100;
			c.jikiy[4] = 100;
			c.hantei();
			c.hantei();
			c.hantei();
		});
		assertEquals(1, c.jikif[1]);
		assertEquals(2, c.jikif[2]);
		assertEquals(2, c.jikif[3]);
		assertEquals(1, c.jikif[4]);
		assertEquals(2, c.sel1);
		assertEquals(3, c.sel2);
		assertEquals(10, c.checkcnt);
	}

	@Test
	public void aShotHitFreezesTheCell() throws Exception {
		Phone.play(0);
		Phone.pause();
		final int[] y = new int[2];
		Phone.serially(() -> {
			// The shot is placed 5 pixels off the cell. The second jikists, with up held, shows
			// that the frozen cell keeps its y.
			c.tamaf[0] = true;
			c.tamax[0] = c.jikix[0] + 5;
			c.tamay[0] = c.jikiy[0] - 5;
			c.jikists();
			y[0] = c.jikiy[0];
			c.up[0] = true;
			c.jikists();
			y[1] = c.jikiy[0];
		});
		assertFalse(c.tamaf[0]);
		assertEquals(c.jikifreezt, c.jikifreez);
		assertEquals(y[0], y[1]);
	}

	@Test
	public void anItemPickedUpTakesEffect() throws Exception {
		Phone.play(0);
		Phone.pause();
		final int[] x = new int[2];
		Phone.serially(() -> {
			// Type 0 placed on the cell with itemcnt 50 is picked up by jikists. With item[0]
			// running, one jikimoved at jikimove 4 moves the cell 8 pixels.
			c.jikifreez = 0;
			c.itemtype = 0;
			c.itemx = c.jikix[0];
			c.itemy = c.jikiy[0];
			c.itemcnt = 50;
			c.jikists();
			x[0] = c.jikix[0];
			c.keyreset(0);
			c.right[0] = true;
			c.jikimove[0] = 4;
			c.jikimoved(0);
			x[1] = c.jikix[0];

			// Type 3 carries amino acid amitype 7: it sets ami[7], writes the message into mes[0]
			// and takes the item off the field, leaving itemcnt 0.
			c.itemtype = 3;
			c.amitype = 7;
			c.itemx = c.jikix[0];
			c.itemcnt = 50;
			c.jikists();
		});
		assertEquals(100, c.item[0]);
		assertEquals(x[0] + 8, x[1]);
		assertEquals(1, c.ami[7]);
		assertEquals("ﾌｪﾆﾙｱﾗﾆﾝを手に入れた！", c.mes[0]);
		assertEquals(0, c.itemcnt);
	}

	@Test
	public void theMenuInPlayClosesRestsOrGoesBackToTheTitle() throws Exception {
		Phone.play(0);
		// First pass: DOWN then FIRE closes the menu and play continues. Second pass: UP then FIRE
		// sets rest, so time holds still until any key clears it. Third pass: FIRE on the menu's
		// starting row goes back to the title.
		Phone.softKey("終了");
		assertTrue(Phone.screen().contains("ﾒﾆｭｰに戻りますか？"));
		Phone.key(Canvas.DOWN);
		Phone.key(Canvas.FIRE);
		assertFalse(c.menuf);
		assertEquals(1, c.mode);

		Phone.softKey("終了");
		Phone.key(Canvas.UP);
		Phone.key(Canvas.FIRE);
		assertTrue(c.rest);
		int time = c.time;
		Thread.sleep(500);
		assertEquals(time, c.time);
		Phone.press(Canvas.KEY_NUM0);
		assertFalse(c.rest);

		Phone.softKey("終了");
		Phone.key(Canvas.FIRE);
		assertEquals(0, c.mode);
	}
}
