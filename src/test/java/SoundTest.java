import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Job 10: MicroEmulator lists no audio/midi, so the Sound item stays hidden, but each screen still
 * loads and starts its tracks: the menu's at start, the level's four when play begins, freed with
 * the level.
 */
public class SoundTest
{
	private static Player[] players() throws Exception
	{
		return (Player[])Phone.get(MainCanvas.class, "players");
	}

	@Test
	public void screensLoadStartAndFreeTheirTracks() throws Exception
	{
		Phone.toMenu();
		assertFalse(MainCanvas.isMidiSupported());
		for(byte item : Phone.menuItems())
		{
			assertFalse(item == 4);
		}
		assertNotNull(players()[0]);
		Phone.newGame();
		for(int slot = 2; slot <= 5; ++slot)
		{
			assertNotNull(players()[slot]);
		}
		assertEquals(Player.STARTED, players()[5].getState());
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(9, 3000);
		Phone.choose(0);
		Phone.waitState(8, 3000);
		for(int slot = 2; slot <= 5; ++slot)
		{
			assertNull(players()[slot]);
		}
	}
}
