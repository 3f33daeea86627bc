/*
 * Stores two high-score records, changes the second one's score and updates it, then loads the
 * store back.
 */
package framework.utils.rms;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import menu.RMSHighscore;

import org.junit.BeforeClass;
import org.junit.Test;

import root.Emulator;

/** The record stores as the game keeps them, through the emulator's store manager. */
public class RMSUtilsTest {

	@BeforeClass
	public static void stores() throws Exception {
		Emulator.start();
	}

	@Test
	public void anUpdateReplacesTheEntryOfTheRecordsOwnId() {
		RMSUtils.createRecordStore("two");
		RMSUtils.storeRecord("two", new RMSHighscore(-1, "one", 1));
		RMSHighscore second = new RMSHighscore(-1, "two", 2);
		RMSUtils.storeRecord("two", second);
		second.scores = 3;
		RMSUtils.updateRecord("two", second);

		Vector records = RMSUtils.loadRecords("two", RMSHighscore.class);
		assertEquals(2, records.size());
		for (int i = 0; i < 2; i++) {
			RMSHighscore record = (RMSHighscore) records.elementAt(i);
			// The first record stored carries id 1 and keeps score 1; the updated one must read 3,
			// and the count stays 2.
			assertEquals(record.recordId == 1 ? 1 : 3, record.scores);
		}
	}
}
