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
			assertEquals(1, YuGame.flashCount);
			int score = YuGame.score;
			YuGame.player.posX = (YuGame.values[268] + YuGame.values[270]) / 2;
			YuGame.player.posY = YuGame.values[271];
			Phone.waitState(2, 2000);
			Phone.waitState(15, 5000);
			Phone.waitState(0, 5000);
			assertTrue(YuGame.score > score);
			Phone.waitState(1, 10000);
		}
		assertEquals(7, Phone.get(YuGame.class, "level"));
		assertEquals(3, YuGame.enemies[0].type);
	}
}
