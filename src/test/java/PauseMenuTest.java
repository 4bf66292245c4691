/*
 * Starts play, walks right, then pauses with the left soft key and checks that the hero stays put
 * and that Resume returns to the same Player. It then pauses again and leaves through Main menu,
 * which clears the hero and enemies and stores level 1.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 17: the left soft key pauses play; Resume returns to it; Main menu stores the checkpoint. */
public class PauseMenuTest
{
	@Test
	public void pausesResumesAndLeavesForTheMainMenu() throws Exception
	{
		Phone.toMenu();
		Phone.newGame();
		Player hero = YuGame.player;
		Phone.hold(Phone.RIGHT, 400);
		int x = hero.posX;
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(9, 3000);
		// Resume, Vibration, Main menu.
		assertArrayEquals(new byte[] {6, 5, 0}, Phone.menuItems());
		int ticks = (Integer)Phone.get(YuGame.class, "stateTicks");
		Phone.sleep(300);
		// An unchanged position after 300 ms shows that play stops updating while paused.
		assertEquals(x, hero.posX);
		Phone.press(Phone.FIRE);
		Phone.waitState(1, 3000);
		assertSame(hero, YuGame.player);
		assertEquals(x, hero.posX);

		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(9, 3000);
		Phone.choose(0);
		Phone.waitState(8, 3000);
		assertNull(YuGame.player);
		assertNull(YuGame.enemies);
		assertEquals(1, Phone.get(YuGame.class, "savedLevel"));
		// With a level stored, item 10, the one ContinueTest chooses, now comes first.
		assertEquals(10, Phone.menuItems()[0]);
	}
}
