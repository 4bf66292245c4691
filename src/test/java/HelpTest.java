import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 6: four pages of help, stepped by line both ways, stopping at both ends, then back. */
public class HelpTest
{
	private static void at(int page, int line) throws Exception
	{
		assertEquals(page, Phone.get(YuGame.class, "helpPage"));
		assertEquals(line, Phone.get(YuGame.class, "helpLine"));
	}

	@Test
	public void stepsThroughLinesAndPagesAndBack() throws Exception
	{
		Phone.toMenu();
		Phone.choose(2);
		Phone.waitState(13, 3000);
		at(0, 0);
		Phone.press(Phone.UP);
		at(0, 0);
		for(int i = 0; i < 3; ++i)
		{
			Phone.press(Phone.FIRE);
		}
		at(1, 0);
		// Ten lines in all: the forward key stops on the last.
		for(int i = 0; i < 9; ++i)
		{
			Phone.press(Phone.DOWN);
		}
		at(3, 2);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		at(2, 0);
		Phone.press(Phone.UP);
		at(1, 2);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(8, 3000);
	}
}
