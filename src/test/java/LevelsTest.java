/*
 * Starts a new game and, for levels 1 to 6, puts the hero on the exit and waits through the tally
 * and loading into play. It then checks that level 7 has the boss and that Hard is offered.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 18: reaching each level's exit clears it and loads the next, until level 7 is in play. */
public class LevelsTest
{
	@Test
	public void everyLevelLoadsAndItsExitLeadsToTheNext() throws Exception
	{
		Phone.toMenu();
		Phone.newGame();
		for(int level = 1; level < 7; ++level)
		{
			assertEquals(level, Phone.get(YuGame.class, "level"));
			assertEquals(1, YuGame.exitCount);
			int score = YuGame.score;
			// Midway between values 268 and 270, at height values[271]: the exit spot that
			// clearLevel also uses.
			YuGame.player.posX = (YuGame.values[268] + YuGame.values[270]) / 2;
			YuGame.player.posY = YuGame.values[271];
			Phone.waitState(2, 2000);
			Phone.waitState(15, 5000);
			Phone.waitState(0, 5000);
			assertTrue(YuGame.score > score);
			Phone.inPlay();
		}
		assertEquals(7, Phone.get(YuGame.class, "level"));
		assertEquals(3, YuGame.enemies[0].type);

		// Reaching level 7 unlocks Hard (job 8).
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(9, 3000);
		Phone.choose(0);
		Phone.waitState(8, 3000);
		// Difficulty now reads 2, and Fire wraps it back to 0.
		Phone.choose(8);
		assertEquals(2, Phone.get(YuGame.class, "difficulty"));
		Phone.press(Phone.FIRE);
		assertEquals(0, Phone.get(YuGame.class, "difficulty"));
	}
}
