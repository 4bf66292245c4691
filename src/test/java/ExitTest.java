/*
 * Turns vibration off from the main menu, chooses Exit, waits for the game thread to die, then
 * checks the first four bytes of record 1 in store "c".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 11: Exit saves the settings and ends the MIDlet. */
public class ExitTest
{
	@Test
	public void exitSavesTheSettingsAndEnds() throws Exception
	{
		Phone.toMenu();
		Phone.choose(5);
		assertFalse(MainCanvas.isVibrationEnabled());
		Phone.choose(7);
		// Reading waits until the game thread has ended, so Exit's save is already written.
		Phone.waitFor("the game loop to end", new Phone.Check() { public boolean done() throws Exception { return !((Thread)Phone.get(GameMidlet.class, "gameThread")).isAlive(); } }, 3000);
		RecordStore store = RecordStore.openRecordStore("c", false);
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		// 'Y', 'U', sound on, vibration off.
		assertEquals(89, data[0]);
		assertEquals(85, data[1]);
		assertEquals(1, data[2]);
		assertEquals(0, data[3]);
	}
}
