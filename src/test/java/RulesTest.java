/*
 * Checks the game's rules by calling them directly on the started game: tile collision and
 * scrolling on a small hand-built map, high-score insertion, score rewards, animation timing,
 * sprite-sheet indices, text wrapping and number helpers. Private YuGame methods are reached
 * through reflection, and private fields through Phone.get and Phone.set. The collision test
 * builds its map with map() first, and the two-argument collide calls read the box that view()
 * sets.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the play jobs rest on, run on the started game with its loop held still. */
public class RulesTest
{
	@BeforeClass
	public static void holdTheGame() throws Exception
	{
		Phone.toMenu();
		MainCanvas.instance.hideNotify();
		Phone.sleep(200);
	}

	/** A 5 x 4 map: solid floor on row 3, a one-way cell (2) at 1,1 and spikes (0x21) at 3,2. */
	private static void map()
	{
		GameUtils.initMap(5, 4, 16);
		for(int x = 0; x < 5; ++x)
		{
			// Cells are stored row by row at index y * 5 + x, so 15 to 19 is all of row 3, 6 is
			// column 1 of row 1 and 13 is column 3 of row 2.
			GameUtils.tileFlags[15 + x] = 1;
		}
		GameUtils.tileFlags[6] = 2;
		GameUtils.tileFlags[13] = 0x21;
	}

	private static void view(int left, int top, int right, int bottom)
	{
		GameUtils.viewLeft = left;
		GameUtils.viewTop = top;
		GameUtils.viewRight = right;
		GameUtils.viewBottom = bottom;
	}

	@Test
	public void collisionReadsTheCellsUnderASpanAndWallsOffTheMap()
	{
		map();
		// With 16-pixel cells, y 40 falls in row 2 and x 20 to 60 covers columns 1 to 3, which
		// reach the spikes at column 3; mask 1 keeps only their bit 0x01.
		assertEquals(0x21, GameUtils.collideX(20, 40, 60, 0xFF));
		assertEquals(0x01, GameUtils.collideX(20, 40, 60, 1));
		// x 20 is column 1, and y 0 to 30 spans rows 0 and 1, which meets the one-way cell.
		assertEquals(2, GameUtils.collideY(20, 0, 30, 0xFF));
		assertEquals(0x21, GameUtils.collideY(50, 0, 100, 0xFF));
		// A cell left or right of the map, or a row below it for collideX, answers 256; collideY
		// below the map (y 64 is row 4) answers 0.
		assertEquals(256, GameUtils.collideX(-1, 10, 10, 0xFF));
		assertEquals(256, GameUtils.collideX(0, 10, 80, 0xFF));
		assertEquals(256, GameUtils.collideX(0, 64, 10, 0xFF));
		assertEquals(256, GameUtils.collideY(80, 0, 10, 0xFF));
		assertEquals(0, GameUtils.collideY(10, 64, 70, 0xFF));
		// The leading edge of a box moving by the step: left, right, up or down.
		view(20, 36, 27, 43);
		// The box spans 20 to 27 by 36 to 43, which lies inside row 2: left by 5 tests x 15, the
		// empty column 0, and right by 30 tests x 57, the spikes in column 3.
		assertEquals(0, GameUtils.collideX(-5, 0xFF));
		assertEquals(0x21, GameUtils.collideX(30, 0xFF));
		assertEquals(0x20, GameUtils.collideX(30, 0x20));
		assertEquals(0, GameUtils.collideX(0, 0xFF));
		// Up by 5 tests y 31 in row 1, where column 1 holds the one-way cell; down by 5 tests y
		// 48, the floor in row 3.
		assertEquals(2, GameUtils.collideY(-5, 0xFF));
		assertEquals(1, GameUtils.collideY(5, 0xFF));
	}

	@Test
	public void scrollingStopsTheBoxAgainstTheCellReached()
	{
		view(20, 20, 30, 30);
		// A step of 5 right from edge 30 ends at 31, the last pixel of column 1 (16 to 31), and
		// the box keeps its width of 10; going left, the edge stops at 16, that column's first
		// pixel.
		GameUtils.scrollX(5);
		assertEquals(31, GameUtils.viewRight);
		assertEquals(21, GameUtils.viewLeft);
		view(20, 20, 30, 30);
		GameUtils.scrollX(-5);
		assertEquals(16, GameUtils.viewLeft);
		view(4, 4, 10, 10);
		// Near the map's left edge a step of 10 ends at 0 rather than -6.
		GameUtils.scrollX(-10);
		assertEquals(0, GameUtils.viewLeft);
		view(20, 20, 30, 30);
		GameUtils.scrollY(5);
		assertEquals(31, GameUtils.viewBottom);
		view(20, 4, 30, 14);
		GameUtils.scrollY(-10);
		assertEquals(0, GameUtils.viewTop);
	}

	@Test
	public void highScoresInsertInOrderAndDropTheLast() throws Exception
	{
		// The method is invoked with a null target because it is static; values 590 to 594 hold
		// the five scores that pair with highscoreNames.
		Method insert = YuGame.class.getDeclaredMethod("setHighscore", String.class, int.class);
		insert.setAccessible(true);
		int[] scores = {50000, 30000, 10000, 5000, 1000};
		System.arraycopy(scores, 0, YuGame.values, 590, 5);
		Phone.set(YuGame.class, "highscoreNames", new String[] {"AAA", "BBB", "CCC", "DDD", "EEE"});
		// 999 is below the last score of 1000, so nothing is inserted and highscoreIndex reads -1.
		insert.invoke(null, "NEW", 999);
		assertEquals(-1, Phone.get(YuGame.class, "highscoreIndex"));
		// 10000 lands at 2, above CCC's equal score, and pushes EEE out; 60000 then lands at 0.
		insert.invoke(null, "TIE", 10000);
		assertEquals(2, Phone.get(YuGame.class, "highscoreIndex"));
		insert.invoke(null, "TOP", 60000);
		assertEquals(0, Phone.get(YuGame.class, "highscoreIndex"));
		// A tie goes above the entry it ties.
		insert.invoke(null, "LOW", 10000);
		assertEquals(3, Phone.get(YuGame.class, "highscoreIndex"));
		assertArrayEquals(new String[] {"TOP", "AAA", "BBB", "LOW", "TIE"}, (String[])Phone.get(YuGame.class, "highscoreNames"));
		assertArrayEquals(new int[] {60000, 50000, 30000, 10000, 10000}, java.util.Arrays.copyOfRange(YuGame.values, 590, 595));
	}

	@Test
	public void scoreGivesLivesAndCreditsAtDoublingThresholdsUpToNineAndCaps() throws Exception
	{
		Method reset = YuGame.class.getDeclaredMethod("resetGame", int.class);
		reset.setAccessible(true);
		reset.invoke(null, 0);
		Phone.set(YuGame.class, "difficulty", 1);
		YuGame.credits = 7;
		// With true the 5000 counts double, so the score is 10000, and that threshold gives a
		// life.
		YuGame.addScore(5000, true);
		assertEquals(10000, YuGame.score);
		assertEquals(4, YuGame.lives);
		// Lives come at 10000, 20000 and 40000 and credits at 15000 and 30000: 15000 gives credit
		// 8, 20000 gives life 5, 39999 gives credit 9 but no life, and 40000 gives life 6.
		YuGame.addScore(5000, false);
		assertEquals(8, YuGame.credits);
		YuGame.addScore(5000, false);
		assertEquals(5, YuGame.lives);
		YuGame.addScore(19999, false);
		assertEquals(5, YuGame.lives);
		assertEquals(9, YuGame.credits);
		YuGame.addScore(1, false);
		assertEquals(6, YuGame.lives);
		// At 80000 both would grow, but lives and credits hold at 9, and the score caps at
		// 9999990.
		YuGame.lives = 9;
		YuGame.addScore(40000, false);
		assertEquals(9, YuGame.lives);
		assertEquals(9, YuGame.credits);
		YuGame.addScore(20000000, false);
		assertEquals(9999990, YuGame.score);
	}

	/** An animation of three frames, 100, 50 and 100 ms, advanced in steps of this length. */
	private static int[] play(int flags, int steps, int step)
	{
		Animation animation = new Animation(null, 3, 3, flags);
		animation.setFrame(0, 0, 0, 100, 0, 0);
		animation.setFrame(1, 1, 0, 50, 0, 0);
		animation.setFrame(2, 2, 0, 100, 0, 0);
		assertEquals(250, animation.totalDuration);
		int[] state = new int[3];
		for(int i = 0; i < steps; ++i)
		{
			animation.advance(state, 0, step);
		}
		return state;
	}

	private static int[] play(int flags, int steps)
	{
		return play(flags, steps, 60);
	}

	@Test
	public void animationsLoopStopOrPlayBackAndForth()
	{
		// Frame 0 runs to 100, frame 1 to 150 and frame 2 to 250: 120 ms is in frame 1, 180 ms is
		// in frame 2, and five steps (300 ms) wrap to 50, in frame 0.
		assertArrayEquals(new int[] {120, 1, 0}, play(0, 2));
		assertArrayEquals(new int[] {180, 2, 0}, play(0, 3));
		assertArrayEquals(new int[] {50, 0, 0}, play(0, 5));
		// With flag 1 the time stays at 300 and the frame at 2, whether 5 or 9 steps run.
		assertArrayEquals(new int[] {300, 2, 2}, play(1, 5));
		assertArrayEquals(new int[] {300, 2, 2}, play(1, 9));
		// One step past the end still stops on the last frame.
		assertArrayEquals(new int[] {300, 2, 2}, play(1, 1, 300));
		assertArrayEquals(new int[] {240, 2, 1}, play(2, 6));
		assertArrayEquals(new int[] {60, 0, 1}, play(2, 9));
	}

	@Test
	public void sheetAndAnimationIndicesAbove127() throws Exception
	{
		// A sheet of 200 frames, each 1 x 1 but frame 150, 3 x 2; two of its entries name frame 0.
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream data = new java.io.DataOutputStream(bytes);
		data.writeUTF("logo0");
		data.writeByte(200);
		// Entries 200 and 201 stay 0, and (byte)150 is negative, so frame 150 is found only when
		// load reads the indices as unsigned.
		byte[] indices = new byte[202];
		for(int i = 0; i < 200; ++i)
		{
			data.writeInt(i == 150 ? 0x0302 : 0x0101);
			indices[i] = (byte)i;
		}
		SpriteSheet sheet = SpriteSheet.load(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())), indices, null, false, false);
		assertEquals(3, sheet.getFrameWidth(150));
		// Entry 201 holds 0, so it gives frame 0's width of 1.
		assertEquals(1, sheet.getFrameWidth(201));
		// Frame 1 of this animation is its part 129, which shows sheet frame 150.
		Animation animation = new Animation(sheet, 2, 130, 1);
		for(int part = 0; part < 130; ++part)
		{
			animation.setFrame(part < 129 ? 0 : 1, part, part < 129 ? 0 : 150, 100, 0, 0);
		}
		MainCanvas.setViewport(0, 0, 176, 220);
		MainCanvas.graphics.setColor(0xFFFFFF);
		// White is filled first so that undrawn pixels keep 0xFFFFFF.
		MainCanvas.graphics.fillRect(0, 0, 10, 10);
		// Time 100 selects frame 1; drawn at 4,4, the 3-wide frame covers x 4 to 6, so pixel 6 is
		// painted and pixel 7 stays white.
		animation.drawFrames(new int[] {100, 1, 0}, 0, 4, 4, 0);
		assertEquals(0x204080, Phone.pixel(6, 5));
		assertEquals(0xFFFFFF, Phone.pixel(7, 5));
	}

	@Test
	public void textWrapsAtSpacesAndBreaksAtNewLines()
	{
		// The clip is exactly as wide as the first two words, so cc starts a second line.
		MainCanvas.clipWidth = GameUtils.stringWidth("aaaa bbbb");
		assertArrayEquals(new String[] {"aaaa bbbb", "cc"}, GameUtils.wrapText("aaaa bbbb cc"));
		// Two newlines give an empty middle line, and a word wider than the clip stays whole on
		// one line.
		assertArrayEquals(new String[] {"a", "", "b"}, GameUtils.wrapText("a\n\nb"));
		assertArrayEquals(new String[] {"aaaaaaaaaaaaaaaaaaaaaaa"}, GameUtils.wrapText("aaaaaaaaaaaaaaaaaaaaaaa"));
	}

	@Test
	public void numberHelpers()
	{
		assertEquals(3, GameUtils.isqrt(10));
		assertEquals(256, GameUtils.isqrt(65536));
		// 46340 is the floor root because 46341 squared exceeds Integer.MAX_VALUE; negative input
		// gives 0.
		assertEquals(46340, GameUtils.isqrt(Integer.MAX_VALUE));
		assertEquals(0, GameUtils.isqrt(-4));
		for(int i = 0; i < 200; ++i)
		{
			// The upper bound is exclusive, so only 5 to 7 come back.
			int value = GameUtils.randomRange(5, 8);
			assertTrue(value >= 5 && value < 8);
		}
		// 10 + (20 - 10) * 3 / 4 is 17.5, which truncates to 17.
		assertEquals(17, GameUtils.interpolate(10, 20, 3, 4));
	}
}
