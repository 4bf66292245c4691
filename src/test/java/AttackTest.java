import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 13 on lvl01: knife, bomb, sword, jump slash and super energy make their hits. */
public class AttackTest
{
	@BeforeClass
	public static void play() throws Exception
	{
		Phone.toMenu();
		Phone.newGame();
	}

	/** Where the jar standing at x keeps its state (1 whole, 2 cracked, 3 broken, 0 gone). */
	private static int jarBase(int x)
	{
		for(int base = 372; base < 372 + 6 * 15; base += 6)
		{
			if(YuGame.values[base + 2] == x)
			{
				return base;
			}
		}
		throw new AssertionError("no jar at " + x);
	}

	private static int jar(int x)
	{
		return YuGame.values[jarBase(x)];
	}

	/** The first live projectile of this kind, as {x, y, velocity x}, or null. */
	private static int[] projectile(int kind)
	{
		for(int base = 272; base < 372; base += 10)
		{
			if(YuGame.values[base] == kind)
			{
				return new int[] {YuGame.values[base + 5], YuGame.values[base + 6], YuGame.values[base + 3]};
			}
		}
		return null;
	}

	@Test
	public void knifeFliesAndHitsJarsAndWalls() throws Exception
	{
		Phone.placeHero(98, 159);
		Phone.face(96);
		Phone.press('5');
		Phone.sleep(400);
		assertEquals(2, jar(120));

		// Thrown left at the wall of column 58 (x 928 to 943), it stops there as a spark.
		Phone.placeHero(990, 159);
		Phone.face(64);
		Phone.press('5');
		int[] knife = projectile(2);
		assertTrue(knife != null && knife[2] < 0);
		Phone.waitFor("the spark", new Phone.Check() { public boolean done() { return projectile(5) != null; } }, 2000);
		assertEquals(null, projectile(2));
		assertEquals(944, projectile(5)[0]);
	}

	@Test
	public void bombSpendsOneAndExplodesOnTheGround() throws Exception
	{
		Phone.placeHero(1000, 159);
		Phone.face(96);
		int bombs = YuGame.bombs;
		Phone.press('0');
		assertEquals(bombs - 1, YuGame.bombs);
		Phone.waitFor("the explosion", new Phone.Check() { public boolean done() { return projectile(4) != null; } }, 3000);
		assertEquals(159, projectile(4)[1]);

		// Thrown at a jar, it explodes there; the explosion breaks the jar, plays out and frees its slot.
		Phone.placeHero(258, 159);
		YuGame.values[jarBase(280)] = 1;
		Phone.press('0');
		Phone.waitFor("the explosion", new Phone.Check() { public boolean done() { return projectile(4) != null && projectile(4)[0] < 300; } }, 3000);
		Phone.waitFor("the explosion to end", new Phone.Check() { public boolean done() { return projectile(4) == null; } }, 3000);
		assertTrue(jar(280) == 3 || jar(280) == 0);
		assertEquals(0, Phone.get(YuGame.class, "projectileCount"));
	}

	@Test
	public void swordHits() throws Exception
	{
		Phone.placeHero(60, 159);
		Phone.face(96);
		Phone.press('6');
		Phone.press('6');
		assertEquals(9, YuGame.player.frameIndex);
		Phone.sleep(300);
		assertEquals(2, jar(88));
	}

	@Test
	public void jumpSlashHitsTheJarOnTheFloorAbove() throws Exception
	{
		Phone.placeHero(338, 159);
		Phone.face(96);
		Phone.press('2');
		Phone.press('2');
		assertEquals(11, YuGame.player.frameIndex);
		Phone.sleep(600);
		assertEquals(2, jar(360));
	}

	@Test
	public void superEnergySpendsOneAndBreaksEveryJarInView() throws Exception
	{
		// The camera then shows the jars from x 152 to 248 only.
		Phone.placeHero(216, 159);
		int energy = YuGame.superEnergy;
		Phone.press('#');
		assertEquals(4, YuGame.player.mode);
		assertEquals(energy - 1, YuGame.superEnergy);
		Phone.waitFor("the end of the super energy", new Phone.Check() { public boolean done() { return YuGame.player.mode != 4; } }, 6000);
		for(int x = 88; x <= 280; x += 32)
		{
			if(x - 7 <= YuGame.cameraMaxX && x + 7 >= YuGame.cameraX)
			{
				assertTrue(jar(x) == 3 || jar(x) == 0);
			}
		}
	}
}
