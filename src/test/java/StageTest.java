/*
 * Pushes games to their end by writing ImageCanvas fields on the event thread, then checks stage
 * progression, the final clear on easy, the time-out and the score that a clear adds.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StageTest {
	static microo.ImageCanvas c;

	@BeforeClass
	public static void start() throws Exception {
		c = Phone.start();
	}

	static void destroyAll() throws Exception {
		Phone.serially(() -> {
			// jikif 0 marks a virus as destroyed; with none left, the running clock treats the
			// stage as cleared.
			for (int i = 1; i < c.jikif.length; i++) {
				c.jikif[i] = 0;
			}
		});
	}

	@Test
	public void noVirusLeftStartsTheNextStageWithOnePairMore() throws Exception {
		Phone.play(0);
		destroyAll();
		Phone.waitFor(() -> c.stage == 2 && c.stagecnt == 0);
		// Stage 1 on easy starts with 5 sprites, so stage 2 has 7.
		assertEquals(7, c.maxjiki);
		assertTrue(c.score > 0);
	}

	@Test
	public void clearingTheLastStageOnEasyShowsCongratulationsWithTheHiScore() throws Exception {
		Phone.play(0);
		// the last stage on 簡単: 5 players and two more for each of stages 2 to 6
		Phone.serially(() -> {
			c.stage = 6;
			c.maxjiki = 15;
			c.stinit();
		});
		destroyAll();
		Phone.waitFor(() -> c.mode == 2);
		assertEquals(7, c.stage);
		assertFalse(c.endf);
		assertTrue(c.score > 0);
		assertTrue(c.hiscore >= c.score);
	}

	@Test
	public void timeRunningOutWarnsThenEndsInGameOver() throws Exception {
		Phone.play(0);
		// The limit is scoretime per sprite. Setting time one scoretime short of it brings the
		// 残り10秒 warning, and reaching it ends the game with endf set.
		int limit = c.maxjiki * c.scoretime;
		Phone.serially(() -> c.time = limit - c.scoretime);
		Phone.waitFor(() -> c.timecnt > 0);
		assertTrue(Phone.screen().contains("残り10秒"));
		Phone.serially(() -> c.time = limit);
		Phone.waitFor(() -> c.mode == 2);
		assertTrue(c.endf);
		assertTrue(c.hiscore >= c.score);
	}

	@Test
	public void aClearAddsHitsAndTimeLeftAndTheNoMissBonusFromNinePlayersUp() throws Exception {
		Phone.play(0);
		final int[] score = new int[5];
		Phone.pause();
		destroyAll();
		Phone.serially(() -> {
			// the last one is stage 5 on 難しい
			int[][] game = {{5, 2, 0}, {7, 3, 0}, {9, 4, 0}, {9, 4, 1}, {17, 8, 0}};
			c.stage = 5;
			for (int g = 0; g < game.length; g++) {
				c.maxjiki = game[g][0];
				c.hit = game[g][1];
				c.miss = game[g][2];
				c.time = 300;
				c.score = 0;
				c.endcheck();
				score[g] = c.score;
			}
			c.stagecnt = 0;
		});
		assertArrayEquals(new int[]{400, 700, 2000, 1000, 3200}, score);
	}
}
