import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet in MicroEmulator's headless host, in this JVM, presses its
 * keys and reads its state. One game per JVM, so each test class starts it once.
 */
public final class Phone
{
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	public static void start() throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "YuGame"});
		waitFor("the canvas", new Check() { public boolean done() { return MainCanvas.instance != null && GameMidlet.gameCanvas != null; } }, 10000);
	}

	/** From a fresh start, skips the logo and thanks text and opens the main menu. */
	public static void toMenu() throws Exception
	{
		start();
		waitState(16, 10000);
		press(FIRE);
		waitState(7, 3000);
		press(FIRE);
		waitState(8, 3000);
	}

	/** Chooses the main menu's item with this label id (YuGame.getMenuLabel's numbers). */
	public static void choose(int item) throws Exception
	{
		while(((byte[])get(YuGame.class, "menuItems"))[(Integer)get(YuGame.class, "menuIndex")] != item)
		{
			press(DOWN);
		}
		press(FIRE);
	}

	/** From the main menu: New game, the story skipped, then play with the level loaded. */
	public static void newGame() throws Exception
	{
		choose(9);
		waitState(14, 3000);
		press(FIRE);
		waitState(1, 10000);
		sleep(300);
	}

	public interface Check
	{
		boolean done() throws Exception;
	}

	public static void waitFor(String what, Check check, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while(!check.done())
		{
			if(System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what + " (state " + state() + ")");
			}
			Thread.sleep(10);
		}
	}

	public static void waitState(final int wanted, long ms) throws Exception
	{
		// stateTicks passes 0 only on the update after the state's entry one.
		waitFor("state " + wanted, new Check() { public boolean done() throws Exception { return state() == wanted && (Integer)get(YuGame.class, "stateTicks") > 0; } }, ms);
	}

	public static int state() throws Exception
	{
		return (Integer)field(YuGame.class, "state").get(null);
	}

	public static Object get(Class<?> type, String name) throws Exception
	{
		return field(type, name).get(null);
	}

	public static void set(Class<?> type, String name, Object value) throws Exception
	{
		field(type, name).set(null, value);
	}

	private static Field field(Class<?> type, String name) throws Exception
	{
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Presses and releases a key, then waits long enough for the game to read it. */
	public static void press(int code) throws Exception
	{
		MainCanvas.instance.keyPressed(code);
		sleep(90);
		MainCanvas.instance.keyReleased(code);
		sleep(90);
	}

	public static void hold(int code, long ms) throws Exception
	{
		MainCanvas.instance.keyPressed(code);
		sleep(ms);
		MainCanvas.instance.keyReleased(code);
		sleep(90);
	}

	public static void sleep(long ms) throws InterruptedException
	{
		Thread.sleep(ms);
	}
}
