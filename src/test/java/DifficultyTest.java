import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8: the difficulty item cycles Easy and Medium while Hard is locked; health follows it. */
public class DifficultyTest
{
	@Test
	public void cyclesEasyAndMediumAndSetsTheStartingHealth() throws Exception
	{
		Phone.toMenu();
		assertEquals(1, Phone.get(YuGame.class, "difficulty"));
		Phone.choose(8);
		assertEquals(0, Phone.get(YuGame.class, "difficulty"));
		Phone.press(Phone.FIRE);
		assertEquals(1, Phone.get(YuGame.class, "difficulty"));
		Phone.press(Phone.FIRE);
		assertEquals(0, Phone.get(YuGame.class, "difficulty"));
		Phone.newGame();
		assertEquals(6, YuGame.health);
	}
}
