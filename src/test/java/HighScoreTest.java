import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 20: a score that reaches the table asks for three letters and takes its place. */
public class HighScoreTest
{
	@Test
	public void aScoreInTheTableTakesANameAndItsPlace() throws Exception
	{
		Phone.toMenu();
		Phone.newGame();
		// Clearing level 1 on Medium scores 1200, enough for the last row (1000).
		Phone.clearLevel();
		assertEquals(1200, YuGame.score);
		YuGame.credits = 0;
		YuGame.lives = 1;
		// A fall of over 152 px is the end of the last life.
		YuGame.player.posY = 0;
		Phone.waitState(4, 6000);
		Phone.waitState(10, 6000);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// Back from A wraps to '<' (which would step back), then '9'.
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitState(11, 3000);
		assertEquals(4, Phone.get(YuGame.class, "highscoreIndex"));
		assertEquals("B9A", ((String[])Phone.get(YuGame.class, "highscoreNames"))[4]);
		assertEquals(1200, YuGame.values[594]);
		assertEquals(5000, YuGame.values[593]);

		RecordStore store = RecordStore.openRecordStore("c", false);
		String saved = new String(store.getRecord(1), "UTF-8");
		store.closeRecordStore();
		assertEquals(true, saved.contains("B9A") && !saved.contains("EEE"));
		Phone.press(Phone.FIRE);
		Phone.waitState(7, 3000);
	}
}
