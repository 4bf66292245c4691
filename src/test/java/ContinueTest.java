import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 4: Continue restores the run left through the pause menu and loads its level. */
public class ContinueTest
{
	@Test
	public void continueRestoresTheStoredRun() throws Exception
	{
		Phone.toMenu();
		Phone.newGame();
		Phone.clearLevel();
		YuGame.health = 2;
		int score = YuGame.score;
		int lives = YuGame.lives;
		int credits = YuGame.credits;
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(9, 3000);
		Phone.choose(0);
		Phone.waitState(8, 3000);

		// Another run's values, as a new start would have them.
		YuGame.score = 0;
		YuGame.health = 0;
		YuGame.lives = 0;
		YuGame.credits = 0;
		Phone.set(YuGame.class, "level", 1);
		Phone.set(YuGame.class, "difficulty", 0);
		Phone.choose(10);
		Phone.waitState(0, 3000);
		assertEquals(2, Phone.get(YuGame.class, "level"));
		assertEquals(1, Phone.get(YuGame.class, "difficulty"));
		assertEquals(score, YuGame.score);
		assertEquals(2, YuGame.health);
		assertEquals(lives, YuGame.lives);
		assertEquals(credits, YuGame.credits);
		Phone.waitState(1, 10000);
	}
}
