import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the MIDlet starts in MicroEmulator: logo, thanks text, title, any key opens the menu. */
public class StartTest
{
	@Test
	public void startsThroughLogoThanksAndTitleToTheMenu() throws Exception
	{
		Phone.start();
		assertEquals(176, MainCanvas.screenWidth);
		assertEquals(220, MainCanvas.screenHeight);
		Phone.waitState(17, 5000);
		Phone.waitState(16, 8000);
		Phone.press(Phone.FIRE);
		Phone.waitState(7, 3000);
		Phone.sleep(300);
		assertEquals(7, Phone.state());
		Phone.press(Phone.DOWN);
		Phone.waitState(8, 3000);
		assertTrue(((byte[])Phone.get(YuGame.class, "menuItems")).length >= 6);
	}
}
