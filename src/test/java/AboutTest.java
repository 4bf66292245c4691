/*
 * Drives the phone from the menu into item 3, checks the first header line, then leaves with the
 * right soft key.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: About, and back to the menu. */
public class AboutTest
{
	@Test
	public void showsAboutAndGoesBack() throws Exception
	{
		Phone.toMenu();
		Phone.choose(3);
		Phone.waitState(12, 3000);
		assertEquals("Об игре", ((String[])Phone.get(YuGame.class, "headerLines"))[0]);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(8, 3000);
	}
}
