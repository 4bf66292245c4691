import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2: the main menu's items, stepped both ways, wrapping at both ends. */
public class MainMenuTest
{
	@Test
	public void stepsThroughTheItemsAndWraps() throws Exception
	{
		Phone.toMenu();
		// No checkpoint yet, no audio/midi listed by MicroEmulator, the vibrator stand-in present:
		// New game, Scores, Help, Difficulty, Vibration, About, Exit.
		assertArrayEquals(new byte[] {9, 1, 2, 8, 5, 3, 7}, Phone.menuItems());
		assertEquals(0, Phone.menuIndex());
		Phone.press(Phone.UP);
		assertEquals(6, Phone.menuIndex());
		Phone.press(Phone.RIGHT);
		assertEquals(0, Phone.menuIndex());
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		assertEquals(2, Phone.menuIndex());
		Phone.press(Phone.LEFT);
		assertEquals(1, Phone.menuIndex());
		Phone.press(Phone.FIRE);
		Phone.waitState(11, 3000);
	}
}
