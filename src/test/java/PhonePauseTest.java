import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 23: the phone's pause stops the game loop; its resume picks it up and redraws the HUD. */
public class PhonePauseTest
{
	private static int ticks() throws Exception
	{
		return (Integer)Phone.get(YuGame.class, "stateTicks");
	}

	private static void assertStopped() throws Exception
	{
		int ticks = ticks();
		Phone.sleep(400);
		assertEquals(ticks, ticks());
	}

	@Test
	public void pauseStopsAndResumeRedrawsTheHud() throws Exception
	{
		Phone.toMenu();
		Phone.newGame();
		GameMidlet.instance.pauseApp();
		stopThenResume(new Runnable() { public void run() { GameMidlet.instance.startApp(); } });
		MainCanvas.instance.hideNotify();
		stopThenResume(new Runnable() { public void run() { MainCanvas.instance.showNotify(); } });
	}

	private static void stopThenResume(Runnable resume) throws Exception
	{
		assertStopped();
		// Play redraws the HUD bar only when asked to.
		Phone.wipeHud();
		assertEquals(0xFFFFFF, Phone.pixel(30, 175));
		int ticks = ticks();
		resume.run();
		Phone.sleep(600);
		assertTrue(ticks() > ticks);
		assertEquals(0, Phone.pixel(30, 175));
	}
}
