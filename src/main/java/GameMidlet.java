/*
 * Runs the game as a MIDlet: startApp builds the canvas once and starts a thread with a fixed-rate
 * loop, and subclasses supply init, resize, update, render, resume and destroyApp. Each pass
 * copies the key state, which MainCanvas's event handlers set, into static snapshot fields. It
 * then updates, renders and flushes the canvas, and waits until 75 ms have passed since the frame
 * began. pauseApp and the canvas's hide event set paused, which holds the loop in a yielding spin
 * until startApp or showNotify clears it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet implements Runnable
{
	public static GameMidlet instance;
	private static boolean started;
	public static MainCanvas gameCanvas;
	private static Thread gameThread;
	public static boolean exitRequested;
	public static long frameStartTime;
	private static long lastFrameTime;
	public static int frameDelta;
	/**
	 * Starts true so that the loop thread waits until startApp has finished setup and clears it.
	 */
	public static boolean paused = true;
	public static boolean keyHeldSnapshot;
	public static int keyCodeSnapshot;
	public static int accumulatedTime;
	public static int keyTime;
	private static Display display;

	public final void startApp()
	{
		// startApp runs again after every pause, but setup happens once. resize comes before init
		// so that init sees the screen size. The canvas is made current once: setting it again on
		// a resume would hide it in MicroEmulator (the hide is queued after the show).
		if(!started)
		{
			instance = this;
			display = Display.getDisplay(this);
			gameCanvas = new MainCanvas();
			resize(MainCanvas.screenWidth, MainCanvas.screenHeight);
			init();
			gameThread = new Thread(this);
			gameThread.start();
			started = true;
			display.setCurrent(gameCanvas);
		}
		paused = false;
		resume();
	}

	public final void pauseApp()
	{
		paused = true;
	}

	public abstract void init();

	public abstract void destroyApp(boolean unconditional);

	public abstract void resume();

	public final void run()
	{
		lastFrameTime = System.currentTimeMillis();
		try
		{
			while(!exitRequested)
			{
				while(paused)
				{
					Thread.yield();
				}
				frameStartTime = System.currentTimeMillis();
				frameDelta = (int)(frameStartTime - lastFrameTime);
				lastFrameTime = frameStartTime;
				// Caps the step after a stall, such as a long pause, at 200 ms.
				if(frameDelta > 200)
				{
					frameDelta = 200;
				}
				// inputBusy brackets the copy of the key fields; it is the same flag the key
				// handlers raise while they write them.
				MainCanvas.inputBusy = true;
				// accumulatedTime sums frame times since the last key press. On a press, keyTime
				// takes that sum, so it holds the gap between the last two presses, counted in
				// whole frames.
				accumulatedTime += frameDelta;
				if(MainCanvas.keyPressedFlag)
				{
					keyCodeSnapshot = MainCanvas.lastKey;
					keyTime = accumulatedTime;
					accumulatedTime = 0;
					MainCanvas.keyPressedFlag = false;
				}
				keyHeldSnapshot = MainCanvas.keyHeld;
				MainCanvas.inputBusy = false;
				update(100);
				render();
				gameCanvas.flushGraphics();
				long elapsed = System.currentTimeMillis() - frameStartTime;
				long sleepTime = 75L - elapsed;
				// The sleep covers most of the remaining frame budget, and the yield loop makes up
				// any shortfall, so frames start at least 75 ms apart.
				if(sleepTime > 0L)
				{
					Thread.sleep(sleepTime);
				}
				while(System.currentTimeMillis() - frameStartTime < 75L)
				{
					Thread.yield();
				}
			}
		}
		catch(Exception e)
		{
			// An exception from update or render ends the loop and the MIDlet, just as
			// exitRequested does.
			e.printStackTrace();
		}
		destroyApp(true);
		notifyDestroyed();
	}

	public static final void gcAndWait()
	{
		// Requests a collection, then sleeps 30 ms to give it time.
		System.gc();
		try
		{
			Thread.sleep(30L);
		}
		catch(InterruptedException e)
		{
		}
	}

	public abstract void resize(int width, int height);

	public abstract void update(int deltaTime) throws Exception;

	public abstract void render();
}
