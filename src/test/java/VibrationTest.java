import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.ui.DeviceControl;

import org.junit.Test;

/** Job 9: the Vibration item toggles it; a hit vibrates only while it is on. */
public class VibrationTest
{
	/** Drops the hero onto lvl01's spikes (columns 26 and 27) and waits for the hit. */
	private static void hitBySpikes() throws Exception
	{
		final int health = YuGame.health;
		Phone.placeHero(420, 140);
		Phone.waitFor("a hit", new Phone.Check() { public boolean done() { return YuGame.health < health; } }, 3000);
		Phone.placeHero(40, 159);
	}

	@Test
	public void hitsVibrateOnlyWhileVibrationIsOn() throws Exception
	{
		Phone.toMenu();
		assertTrue(MainCanvas.isVibrationEnabled());
		Phone.choose(5);
		assertFalse(MainCanvas.isVibrationEnabled());
		Phone.newGame();
		hitBySpikes();
		assertEquals(0, DeviceControl.vibraFrequency);

		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(9, 3000);
		Phone.choose(5);
		assertTrue(MainCanvas.isVibrationEnabled());
		Phone.choose(6);
		Phone.waitState(1, 3000);
		hitBySpikes();
		assertEquals(1, DeviceControl.vibraFrequency);
	}
}
