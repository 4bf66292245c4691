import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Job 22: settings, the best scores and the checkpoint go to record store "c" and are read back
 * by the loading a new start of the game runs (YuGame.init's loadSettings).
 */
public class SavedDataTest
{
	@Test
	public void settingsScoresAndCheckpointSurviveARestart() throws Exception
	{
		Phone.toMenu();
		Phone.choose(5);
		Phone.choose(8);
		Phone.newGame();
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(9, 3000);
		Phone.choose(0);
		Phone.waitState(8, 3000);

		// What a fresh start has before it reads the store.
		MainCanvas.setVibrationEnabled(true);
		Phone.set(YuGame.class, "difficulty", 1);
		Phone.set(YuGame.class, "savedLevel", 0);
		Phone.set(YuGame.class, "hardUnlocked", true);
		Phone.set(YuGame.class, "highscoreNames", null);
		YuGame.values[590] = 0;
		Method load = YuGame.class.getDeclaredMethod("loadSettings");
		load.setAccessible(true);
		load.invoke(null);

		assertTrue(MainCanvas.isMusicEnabled());
		assertFalse(MainCanvas.isVibrationEnabled());
		assertEquals(false, Phone.get(YuGame.class, "hardUnlocked"));
		assertEquals(0, Phone.get(YuGame.class, "difficulty"));
		assertArrayEquals(new String[] {"AAA", "BBB", "CCC", "DDD", "EEE"}, (String[])Phone.get(YuGame.class, "highscoreNames"));
		assertEquals(50000, YuGame.values[590]);
		assertEquals(1, Phone.get(YuGame.class, "savedLevel"));
		assertEquals(6, Phone.get(YuGame.class, "savedHealth"));
		assertEquals(0, Phone.get(YuGame.class, "savedCheckpoint"));
	}
}
