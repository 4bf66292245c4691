import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 18: the level-clear tally: level bonus, jars and strength, doubled when flawless. */
public class LevelClearTest
{
	private static boolean jarsLeft()
	{
		for(int base = 372; base < 372 + 6 * 15; base += 6)
		{
			if(YuGame.values[base] != 0)
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void tallyAddsBonusesAndDoublesAFlawlessLevel() throws Exception
	{
		Phone.toMenu();
		Phone.newGame();
		// Every jar of lvl01 broken, right to left so that no drop is picked up.
		Phone.placeHero(330, 127);
		Phone.face(96);
		Phone.twoKnives();
		for(int x = 280; x >= 88; x -= 32)
		{
			Phone.placeHero(x - 22, 159);
			Phone.twoKnives();
		}
		Phone.waitFor("the broken jars to go", new Phone.Check() { public boolean done() { return !jarsLeft(); } }, 5000);
		assertEquals(8, Phone.get(YuGame.class, "brokenJarCount"));
		int score = YuGame.score;
		Phone.clearLevel();
		// Medium: (1 * 500 + 8 * 100 + 100) * 2, doubled.
		assertEquals(score + 5600, YuGame.score);

		// Level 2 has no jar; the super energy spends the strength, so nothing doubles.
		Phone.press('#');
		Phone.waitFor("the end of the super energy", new Phone.Check() { public boolean done() { return YuGame.player.mode != 4; } }, 6000);
		score = YuGame.score;
		Phone.clearLevel();
		assertEquals(score + 2 * 500 * 2, YuGame.score);
	}
}
