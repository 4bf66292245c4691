import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Job 3: New game shows the story, the loading screen, then play with the hero at the spawn. */
public class NewGameTest
{
	@Test
	public void newGameLoadsLevelOneWithTheHeroOnTheGround() throws Exception
	{
		Phone.toMenu();
		Phone.choose(9);
		Phone.waitState(14, 3000);
		Phone.press(Phone.FIRE);
		Phone.waitState(0, 3000);
		assertEquals(1, Phone.get(YuGame.class, "level"));
		Phone.waitState(1, 10000);
		Phone.sleep(500);
		Player hero = YuGame.player;
		assertNotNull(hero);
		assertEquals(0, hero.mode);
		// lvl01 puts the spawn on column 2 of row 9, the ground starting at row 10.
		assertEquals(40, hero.posX);
		assertEquals(159, hero.posY);
		assertEquals(0, hero.frameIndex);
		assertEquals(4, YuGame.health);
		assertEquals(2, YuGame.enemies.length);
	}
}
