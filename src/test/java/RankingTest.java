/*
 * Runs RankingServer as a separate java process on a free port and makes it the HTTP proxy, so the
 * ranking requests the MIDlet sends reach it. Then it checks the text that the result screen's *
 * key puts in rank.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RankingTest {
	static Process server;

	@BeforeClass
	public static void startStandIn() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"stubs/RankingServer.java", "" + port).redirectErrorStream(true)
				.redirectOutput(new File("target/ranking.log")).start();
		final int p = port;
		Phone.waitFor(() -> {
			try (Socket s = new Socket("localhost", p)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + port);
		Phone.start();
	}

	@AfterClass
	public static void stopStandIn() {
		server.destroy();
	}

	@Test
	public void starOnTheResultScreenShowsThePlaceOfEachId() throws Exception {
		microo.ImageCanvas c = Phone.c;
		// the result screen, as a game leaves it
		c.mode = 2;
		// With score 0 the rank text stays at its prompt. ID1-1 at 500 is alone, so it is 1/1.
		// ID2-2 at 300 trails 500, so it is 2/2.
		c.score = 0;
		Phone.press(Canvas.KEY_STAR);
		assertEquals("＊:RANKING", c.rank);

		c.name = "ID1-1";
		c.score = 500;
		Phone.press(Canvas.KEY_STAR);
		assertEquals("RANK 1/1", c.rank);
		c.name = "ID2-2";
		c.score = 300;
		Phone.press(Canvas.KEY_STAR);
		assertEquals("RANK 2/2", c.rank);
	}
}
