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
		int target = 0;
		while(menuItems()[target] != item)
		{
			++target;
		}
		while(menuIndex() != target)
		{
			press(menuIndex() < target ? DOWN : UP);
		}
		press(FIRE);
	}

	/** From the main menu: New game, the story skipped, then play with the level loaded. */
	public static void newGame() throws Exception
	{
		choose(9);
		waitState(14, 3000);
		press(FIRE);
		inPlay();
	}

	/** Waits for play, its fade-in over. */
	public static void inPlay() throws Exception
	{
		waitState(1, 15000);
		waitFor("the fade-in", new Check() { public boolean done() { return !YuGame.fading; } }, 3000);
	}

	/** Puts the hero on the level's exit; the level clears, and the next one is played. */
	public static void clearLevel() throws Exception
	{
		YuGame.player.posX = (YuGame.values[268] + YuGame.values[270]) / 2;
		YuGame.player.posY = YuGame.values[271];
		waitState(15, 5000);
		press(FIRE);
		inPlay();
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

	/** Puts the hero at this position and waits for him to stand there, the camera settled. */
	public static void placeHero(int x, int y) throws Exception
	{
		YuGame.player.posX = x;
		YuGame.player.posY = y;
		YuGame.player.velY = 0;
		waitFor("the hero at rest, not in mode " + YuGame.player.mode + " frame " + YuGame.player.frameIndex, new Check() { public boolean done() { return (YuGame.player.mode == 0 || YuGame.player.mode == 5) && YuGame.player.frameIndex == 0; } }, 10000);
		int camera;
		do
		{
			camera = YuGame.cameraX;
			sleep(300);
		}
		while(camera != YuGame.cameraX);
	}

	/** Two knives, far enough apart for the second to hit a jar the first has cracked. */
	public static void twoKnives() throws Exception
	{
		press('5');
		sleep(300);
		press('5');
	}

	/** Paints the HUD bar (176 x 220: x 24 to 151, y 162 to 185) white; call with the loop still. */
	public static void wipeHud()
	{
		MainCanvas.setViewport(0, 0, 176, 220);
		MainCanvas.graphics.setColor(0xFFFFFF);
		MainCanvas.graphics.fillRect(24, 162, 128, 24);
	}

	/** Turns the hero to face left (64) or right (96). */
	public static void face(int facing) throws Exception
	{
		if(YuGame.player.facing != facing)
		{
			press(facing == 64 ? LEFT : RIGHT);
			sleep(300);
		}
	}

	/** The colour of a pixel on the phone's screen, as the game last drew it. */
	public static int pixel(int x, int y) throws Exception
	{
		Field buffer = javax.microedition.lcdui.game.GameCanvas.class.getDeclaredField("offscreenBuffer");
		buffer.setAccessible(true);
		int[] rgb = new int[1];
		((javax.microedition.lcdui.Image)buffer.get(MainCanvas.instance)).getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	public static byte[] menuItems() throws Exception
	{
		return (byte[])get(YuGame.class, "menuItems");
	}

	public static int menuIndex() throws Exception
	{
		return (Integer)get(YuGame.class, "menuIndex");
	}

	public static void sleep(long ms) throws InterruptedException
	{
		Thread.sleep(ms);
	}
}
