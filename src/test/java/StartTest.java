/*
 * Starts the MIDlet on a fresh home and checks the title mode, that all 30 images loaded, and that
 * record 1 of store "rec" holds the new ID, name あなた, value 2 and twenty zero fields, each
 * followed by a comma.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {
	@Test
	public void firstStartReachesTheTitleAndSavesANewId() throws Exception {
		microo.ImageCanvas c = Phone.start();
		assertEquals(0, c.mode);
		for (int i = 0; i < 30; i++) {
			assertNotNull("image " + i, c.images[i]);
		}
		RecordStore rs = RecordStore.openRecordStore("rec", false);
		String rec = new String(rs.getRecord(1));
		rs.closeRecordStore();
		assertTrue(c.name, c.name.matches("ID\\d+-\\d+"));
		assertEquals(c.name + ",あなた,2,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,", rec);
	}
}
