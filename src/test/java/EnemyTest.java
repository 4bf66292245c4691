import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 14 on lvl01: the archer (x 712) and the soldier (x 840, between walls at 768 and 928). */
public class EnemyTest
{
	@BeforeClass
	public static void play() throws Exception
	{
		Phone.toMenu();
		Phone.newGame();
	}

	private static Enemy enemy(int type)
	{
		for(Enemy enemy : YuGame.enemies)
		{
			if(enemy.type == type)
			{
				return enemy;
			}
		}
		throw new AssertionError();
	}

	private static boolean arrowFlying()
	{
		for(int base = 272; base < 372; base += 10)
		{
			if(YuGame.values[base] == 3 && YuGame.values[base + 1] == 1)
			{
				return true;
			}
		}
		return false;
	}

	private static void hurt(final int health) throws Exception
	{
		Phone.waitFor("a hit", new Phone.Check() { public boolean done() { return YuGame.health < health; } }, 5000);
	}

	/** Throws knives to the right until the enemy dies; returns the points it gave. */
	private static int kill(Enemy enemy) throws Exception
	{
		int score = YuGame.score;
		// This seed's first roll (73) gives a drop: one health.
		GameUtils.random = new Random(1);
		for(int i = 0; i < 10 && enemy.state != 3 && enemy.state != 4; ++i)
		{
			Phone.press('5');
			Phone.sleep(400);
		}
		assertTrue(enemy.state == 3 || enemy.state == 4);
		boolean dropped = false;
		for(int base = 462; base < 462 + 5 * 7; base += 7)
		{
			dropped |= YuGame.values[base] == 4 && YuGame.values[base + 1] == enemy.worldX;
		}
		assertTrue(dropped);
		return YuGame.score - score;
	}

	@Test
	public void archerWakesOffScreenShootsHurtsAndDies() throws Exception
	{
		final Enemy archer = enemy(1);
		// Within 32 px of the camera but not on it: the archer wakes.
		Phone.placeHero(596, 159);
		Phone.face(96);
		Phone.placeHero(596, 159);
		assertTrue(!archer.seenView);
		Phone.waitFor("the archer to wake", new Phone.Check() { public boolean done() { return archer.state == 1; } }, 3000);
		Phone.placeHero(650, 159);
		Phone.waitFor("an arrow", new Phone.Check() { public boolean done() { return arrowFlying(); } }, 3000);
		hurt(YuGame.health);
		assertEquals(60, kill(archer));
	}

	@Test
	public void soldierWalksTurnsAtWallsHurtsAndDies() throws Exception
	{
		final Enemy soldier = enemy(2);
		Phone.placeHero(960, 159);
		Phone.face(64);
		Phone.placeHero(960, 159);
		Phone.waitFor("the soldier walking right", new Phone.Check() { public boolean done() { return soldier.state == 1 && soldier.velX > 0; } }, 5000);
		Phone.waitFor("the soldier turning", new Phone.Check() { public boolean done() { return soldier.velX < 0; } }, 5000);
		assertTrue(soldier.worldX > 784 && soldier.worldX < 928);
		// The hero steps between the walls into its way.
		Phone.placeHero(800, 159);
		hurt(YuGame.health);
		Phone.sleep(2500);
		Phone.face(96);
		if(soldier.state == 2)
		{
			Phone.sleep(1600);
		}
		assertEquals(40, kill(soldier));
	}

	@Test
	public void hurtSoldierFallingIntoThePitDies() throws Exception
	{
		final Enemy soldier = enemy(2);
		// The pit is x 480 to 527; the hero stands beside it, the soldier above it.
		Phone.placeHero(456, 159);
		soldier.velX = 0;
		soldier.velY = 0;
		soldier.worldX = 504;
		soldier.worldY = 150;
		soldier.setState(2);
		Phone.waitFor("the soldier to die at " + soldier.worldY, new Phone.Check() { public boolean done() { return soldier.state == 3 || soldier.state == 4; } }, 1500);
	}
}
