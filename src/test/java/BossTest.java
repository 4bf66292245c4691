import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** Job 19 on lvl07: the boss appears, shoots, vanishes and moves; only sword and bombs hurt it. */
public class BossTest
{
	private static void waitBoss(final Enemy boss, final int state, long ms) throws Exception
	{
		Phone.waitFor("boss state " + state, new Phone.Check() { public boolean done() { return boss.state == state; } }, ms);
	}

	private static int[] shot()
	{
		for(int base = 272; base < 372; base += 10)
		{
			if(YuGame.values[base] == 6)
			{
				return new int[] {YuGame.values[base + 3], YuGame.values[base + 4]};
			}
		}
		return null;
	}

	@Test
	public void bossFightClearsTheLastLevelAndShowsTheEnding() throws Exception
	{
		Phone.toMenu();
		Phone.newGame();
		for(int level = 1; level < 7; ++level)
		{
			Phone.clearLevel();
		}
		final Enemy boss = YuGame.enemies[0];
		assertEquals(3, boss.type);
		Phone.placeHero(440, 159);
		Phone.face(96);
		// It appears (state 5) when it comes near the camera, then attacks (state 1).
		waitBoss(boss, 1, 4000);
		int health = boss.health;
		Phone.press('5');
		Phone.sleep(500);
		assertEquals(health, boss.health);
		assertEquals(1, boss.state);

		Phone.waitFor("the boss's shot", new Phone.Check() { public boolean done() { return shot() != null; } }, 4000);
		assertTrue(shot()[0] < 0);

		waitBoss(boss, 7, 5000);
		// This seed moves the boss to 453, 167.
		GameUtils.random = new Random(1);
		waitBoss(boss, 6, 3000);
		assertEquals(453, boss.worldX);
		assertEquals(167, boss.worldY);

		waitBoss(boss, 1, 6000);
		Phone.placeHero(423, 159);
		boss.health = 1;
		int score = YuGame.score;
		Phone.press('6');
		Phone.press('6');
		waitBoss(boss, 3, 1000);
		assertEquals(score + 2000, YuGame.score);
		Phone.waitState(15, 9000);
		Phone.waitState(6, 5000);
	}
}
