import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 12 on lvl01: walking, jumping, crouching, rolling, the high jump, dropping through the
 * one-way floor (columns 20 to 23, row 8), the wall at column 38, and the camera.
 */
public class MovingTest
{
	@BeforeClass
	public static void play() throws Exception
	{
		Phone.toMenu();
		Phone.newGame();
	}

	/** Presses a key and returns the hero's highest point (smallest y) over the next second. */
	private static int peakAfter(int key) throws Exception
	{
		MainCanvas.instance.keyPressed(key);
		int peak = YuGame.player.posY;
		for(int i = 0; i < 50; ++i)
		{
			peak = Math.min(peak, YuGame.player.posY);
			Phone.sleep(20);
		}
		MainCanvas.instance.keyReleased(key);
		Phone.sleep(600);
		return peak;
	}

	@Test
	public void walksJumpsCrouchesAndRolls() throws Exception
	{
		// Open ground between the last wall (column 58) and the exit (column 69).
		Phone.placeHero(1000, 159);
		Player hero = YuGame.player;
		Phone.hold('6', 500);
		assertTrue(hero.posX > 1010);
		assertEquals(96, hero.facing);
		Phone.hold(Phone.LEFT, 600);
		assertTrue(hero.posX < 1005);
		assertEquals(64, hero.facing);

		int x = hero.posX;
		assertEquals(159 - 42, peakAfter('2'));
		assertEquals(159, hero.posY);
		assertEquals(x, hero.posX);

		MainCanvas.instance.keyPressed('8');
		Phone.sleep(150);
		assertEquals(5, hero.frameIndex);
		assertEquals(15, hero.getBodyHeight());
		MainCanvas.instance.keyReleased('8');
		Phone.sleep(300);
		assertEquals(5, hero.frameIndex);
		// From the crouch, 3 stands the hero up facing right; then it jumps.
		Phone.press('3');
		assertEquals(0, hero.frameIndex);

		x = hero.posX;
		assertTrue(peakAfter('3') < 159);
		assertTrue(hero.posX > x + 10);
		x = hero.posX;
		assertTrue(peakAfter('1') < 159);
		assertTrue(hero.posX < x - 10);

		x = hero.posX;
		Phone.press('9');
		Phone.sleep(100);
		assertEquals(4, hero.frameIndex);
		Phone.sleep(600);
		assertTrue(hero.posX > x + 8);
		x = hero.posX;
		Phone.press('7');
		Phone.sleep(700);
		assertTrue(hero.posX < x - 8);
	}

	@Test
	public void highJumpAndOneWayFloor() throws Exception
	{
		Phone.placeHero(340, 159);
		Player hero = YuGame.player;
		// The floor lets the hero through on the way up and holds him on the way down.
		peakAfter('2');
		assertEquals(127, hero.posY);
		Phone.press('8');
		Phone.press('8');
		Phone.sleep(800);
		assertEquals(159, hero.posY);
		Phone.press('8');
		assertTrue(peakAfter('2') < 159 - 60);
		assertEquals(127, hero.posY);
		Phone.placeHero(340, 159);
	}

	@Test
	public void wallsStopTheHeroAndTheCameraFollows() throws Exception
	{
		Phone.placeHero(560, 159);
		int camera = YuGame.cameraX;
		Phone.hold(Phone.RIGHT, 1200);
		// The wall's cells start at x 608; the hero's box reaches 7 to each side.
		assertEquals(600, YuGame.player.posX);
		assertTrue(YuGame.cameraX > camera);
		assertTrue(YuGame.cameraX <= 600 && YuGame.cameraMaxX >= 600);
	}
}
