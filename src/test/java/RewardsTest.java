import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 21: points past 10000 give a life, and the HUD is redrawn (RulesTest has the rest). */
public class RewardsTest
{
	@Test
	public void scoreThresholdsGiveALifeAndACredit() throws Exception
	{
		Phone.toMenu();
		Phone.newGame();
		Phone.placeHero(226, 159);
		Phone.face(96);
		YuGame.score = 9700;
		YuGame.credits = 5;
		int lives = YuGame.lives;
		// Wipes the HUD bar; taking the +250 drop (500 on Medium) redraws it.
		MainCanvas.instance.hideNotify();
		Phone.sleep(200);
		Phone.wipeHud();
		GameMidlet.paused = false;
		Phone.twoKnives();
		Phone.sleep(1200);
		Phone.hold(Phone.RIGHT, 500);
		Phone.sleep(300);
		assertEquals(10200, YuGame.score);
		assertEquals(lives + 1, YuGame.lives);
		assertEquals(5, YuGame.credits);
		assertEquals(0, Phone.pixel(30, 175));
	}
}
