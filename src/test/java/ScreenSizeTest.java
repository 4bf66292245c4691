import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 24: a new screen size lays the play area, the HUD bar and the soft-key row out again. */
public class ScreenSizeTest
{
	private static int field(String name) throws Exception
	{
		return (Integer)Phone.get(YuGame.class, name);
	}

	@Test
	public void aNewSizeLaysThePlayAreaHudAndSoftKeysOutAgain() throws Exception
	{
		Phone.toMenu();
		Phone.newGame();
		// MicroEmulator's own size change gives the canvas a new buffer: play and its HUD go on
		// being drawn there.
		org.microemu.MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess().sizeChanged();
		Phone.sleep(500);
		assertEquals(0x6090D0, Phone.pixel(60, 100));
		assertEquals(0xC0A070, Phone.pixel(30, 165));

		MainCanvas.instance.sizeChanged(240, 320);
		int fontHeight = GameUtils.fontHeight;
		assertEquals(56, field("mapX"));
		assertEquals(84, field("mapY"));
		assertEquals(128, YuGame.mapW);
		assertEquals(128, YuGame.mapH);
		assertEquals(212, field("barY"));
		assertEquals(84 + 152 - fontHeight, field("panelY"));
		assertEquals(152 - fontHeight, field("viewH"));

		MainCanvas.instance.sizeChanged(120, 140);
		assertEquals(0, field("mapX"));
		assertEquals(120, YuGame.mapW);
		assertEquals(116, YuGame.mapH);
		assertEquals(116, field("barY"));
		assertEquals(140 - fontHeight, field("panelY"));
	}
}
