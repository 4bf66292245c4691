/*
 * Opens the hall of fame from the menu, checks that no entry is marked and the five names and
 * scores run best first, then goes back to the menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 5: the hall of fame from the menu, best first, and back. */
public class ScoresTest
{
	@Test
	public void showsTheFiveBestAndGoesBack() throws Exception
	{
		Phone.toMenu();
		Phone.choose(1);
		Phone.waitState(11, 3000);
		assertEquals(-1, Phone.get(YuGame.class, "highscoreIndex"));
		assertArrayEquals(new String[] {"AAA", "BBB", "CCC", "DDD", "EEE"}, (String[])Phone.get(YuGame.class, "highscoreNames"));
		for(int row = 0; row < 4; ++row)
		{
			// Each of values 590 to 593 must beat the next, so the scores strictly descend.
			assertEquals(true, YuGame.values[590 + row] > YuGame.values[591 + row]);
		}
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(8, 3000);
	}
}
