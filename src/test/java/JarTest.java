import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 15 on lvl01: hits break the jars 1 to 6; walking into a drop applies it. */
public class JarTest
{
	/** Breaks the jar at x with two knives, then walks into what it dropped. */
	private static void breakAndCollect(final int x) throws Exception
	{
		Phone.placeHero(x - 22, 159);
		Phone.face(96);
		Phone.twoKnives();
		Phone.waitFor("the drop to land", new Phone.Check() { public boolean done() { return YuGame.values[462] != 0 && YuGame.values[464] == 159; } }, 3000);
		Phone.hold(Phone.RIGHT, 500);
		Phone.waitFor("the drop to be taken by the hero at " + YuGame.player.posX + " frame " + YuGame.player.frameIndex + " drop " + YuGame.values[463] + "," + YuGame.values[464], new Phone.Check() { public boolean done() { return YuGame.values[462] == 0; } }, 2000);
	}

	@Test
	public void eachDropDoesWhatItSays() throws Exception
	{
		Phone.toMenu();
		Phone.newGame();
		int bombs = YuGame.bombs;
		breakAndCollect(88);
		assertEquals(bombs + 1, YuGame.bombs);

		YuGame.health = 1;
		breakAndCollect(120);
		assertEquals(4, YuGame.health);

		int lives = YuGame.lives;
		breakAndCollect(152);
		assertEquals(lives + 1, YuGame.lives);

		YuGame.health = 1;
		breakAndCollect(184);
		assertEquals(2, YuGame.health);

		breakAndCollect(216);
		assertEquals(5, YuGame.player.mode);

		int score = YuGame.score;
		breakAndCollect(248);
		assertEquals(score + 500, YuGame.score);
	}
}
