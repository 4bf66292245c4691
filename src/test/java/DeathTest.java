import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 16 on lvl01: spikes (columns 26, 27), a long fall and the pit (columns 30 to 32); lives,
 * the checkpoint of column 35, then the continue offer and game over.
 */
public class DeathTest
{
	private static void waitMode(final int mode, long ms) throws Exception
	{
		Phone.waitFor("mode " + mode, new Phone.Check() { public boolean done() { return YuGame.player.mode == mode; } }, ms);
	}

	private static void drop(int x, int y)
	{
		YuGame.player.posX = x;
		YuGame.player.posY = y;
	}

	private static void intoThePit() throws Exception
	{
		drop(500, 100);
		waitMode(3, 2000);
	}

	@Test
	public void hazardsCostHealthAndLivesThenCreditsThenTheGame() throws Exception
	{
		Phone.toMenu();
		Phone.newGame();
		Player hero = YuGame.player;
		drop(420, 140);
		waitMode(1, 2000);
		assertEquals(3, YuGame.health);

		// A fall of 139 px costs two.
		Phone.placeHero(1000, 159);
		waitMode(0, 3000);
		hero.posY = 20;
		Phone.sleep(1500);
		assertEquals(1, YuGame.health);

		// Touching the checkpoint makes it the respawn point; the pit costs a life.
		Phone.placeHero(560, 159);
		assertEquals(1, YuGame.lastCheckpoint);
		intoThePit();
		assertEquals(2, YuGame.lives);
		waitMode(0, 5000);
		assertEquals(567, hero.posX);
		assertEquals(159, hero.posY);
		assertEquals(4, YuGame.health);

		// Health at zero: the hero dies and loses a life.
		YuGame.health = 1;
		drop(420, 140);
		waitMode(2, 2000);
		waitMode(3, 3000);
		assertEquals(1, YuGame.lives);
		waitMode(0, 5000);

		// The last life: fire spends a credit and the level starts again.
		intoThePit();
		Phone.waitState(3, 5000);
		Phone.press(Phone.FIRE);
		Phone.waitState(5, 2000);
		assertEquals(8, YuGame.credits);
		Phone.waitState(0, 6000);
		assertEquals(1, Phone.get(YuGame.class, "level"));
		Phone.inPlay();
		assertEquals(3, YuGame.lives);

		// Waiting out the count ends the game.
		YuGame.lives = 1;
		intoThePit();
		Phone.waitState(3, 5000);
		Phone.waitState(4, 12000);
		assertEquals(0, Phone.get(YuGame.class, "savedLevel"));
		Phone.waitState(7, 6000);
	}
}
