/*
 * Wraps a full-screen GameCanvas and gives static access to its Graphics, the screen size and the
 * key state that GameMidlet's loop reads. It also handles Nokia vibration, MIDI music players and
 * resource loading. Resources come either straight from the jar or from one archive, /bigfile.mbf,
 * which updateBigFile reads wholly into memory and openStream searches by name. updateBigFile(0)
 * has to run before any openStream call with fromBigFile set. Exceptions from the vibration and
 * music calls are caught and ignored.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MainCanvas extends GameCanvas
{
	public static MainCanvas instance;
	public static Graphics graphics;
	public static int screenWidth, screenHeight;
	public static int cameraX, cameraY;
	public static int clipWidth, clipHeight;
	/**
	 * Set on every press and cleared by the game loop once it takes the key, so a press is still
	 * seen if the key is released before the next frame.
	 */
	public static boolean keyPressedFlag;
	public static boolean keyHeld;
	public static int lastKey, previousKey;
	public static boolean inputBusy;
	private static boolean vibrationEnabled = true;
	/**
	 * Up to 8 MIDI players, indexed by track.
	 */
	private static Player[] players = new Player[8];
	private static boolean musicEnabled = true;
	private static byte[] bigFileData;

	public MainCanvas()
	{
		super(false);
		setFullScreenMode(true);
		instance = this;
		graphics = getGraphics();
		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	public final void sizeChanged(int width, int height)
	{
		screenWidth = width;
		screenHeight = height;
		// The phone may give the canvas a new off-screen buffer of the new size.
		graphics = getGraphics();
		GameMidlet.instance.resize(width, height);
	}

	public final void keyPressed(int keyCode)
	{
		inputBusy = true;
		previousKey = lastKey;
		lastKey = keyCode;
		keyHeld = true;
		keyPressedFlag = true;
		inputBusy = false;
	}

	public final void keyReleased(int keyCode)
	{
		inputBusy = true;
		// Releasing an older key while a newer one is still down leaves keyHeld true.
		if(keyCode == lastKey)
		{
			keyHeld = false;
		}
		inputBusy = false;
	}

	/**
	 * Becoming visible unpauses the loop and tells the game to resume; hiding pauses it.
	 */
	public final void showNotify() { GameMidlet.paused = false; GameMidlet.instance.resume(); }

	public final void hideNotify() { GameMidlet.paused = true; }

	public static void setViewport(int x, int y, int width, int height)
	{
		cameraX = x;
		cameraY = y;
		clipWidth = width;
		clipHeight = height;
		if(graphics != null)
			{
				// Graphics.translate is relative, so the current translation is undone first,
				// which makes (x, y) the absolute origin. The clip then covers width by height
				// from that origin.
				graphics.translate(-graphics.getTranslateX() + x, -graphics.getTranslateY() + y);
				graphics.setClip(0, 0, clipWidth, clipHeight);
			}
	}

	public static boolean isVibrationSupported()
	{
		try
		{
			// A zero-length vibration probes for support; an exception means there is none.
			DeviceControl.startVibra(0, 0L);
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	}

	public static boolean isVibrationEnabled()
	{
		return vibrationEnabled;
	}

	public static void setVibrationEnabled(boolean enabled)
	{
		try
		{
			vibrationEnabled = enabled;
			if(!enabled)
			{
				DeviceControl.stopVibra();
			}
		}
		catch(Exception e)
		{
		}
	}

	public static void vibrate(int duration)
	{
		try
		{
			if(vibrationEnabled)
			{
				DeviceControl.startVibra(1, duration);
			}
		}
		catch(Exception e)
		{
		}
	}

	public static boolean isMidiSupported()
	{
		try
		{
			// A null protocol asks for the content types of every protocol.
			String[] supportedTypes = Manager.getSupportedContentTypes(null);
			if(supportedTypes == null)
			{
				return false;
			}
			for(int i = 0; i < supportedTypes.length; ++i)
			{
				if(supportedTypes[i].equals("audio/midi"))
				{
					return true;
				}
			}
		}
		catch(Exception e)
		{
			return false;
		}
		return false;
	}

	public static boolean isMusicEnabled()
	{
		return musicEnabled;
	}

	public static void loadMusic(String name, int trackIndex)
	{
		try
		{
			// Replacing a track closes its old player first.
			if(players[trackIndex] != null)
			{
				closePlayer(trackIndex);
			}
			DataInputStream file = openStream(name + ".mid", true);
			players[trackIndex] = Manager.createPlayer(file, "audio/midi");
			players[trackIndex].realize();
		}
		catch(Exception e)
		{
			closePlayer(trackIndex);
			players[trackIndex] = null;
		}
	}

	public static void setMusicEnabled(boolean enabled)
	{
		try
		{
			musicEnabled = enabled;
			if(!enabled)
			{
				for(int i = 0; i < 8; ++i)
				{
					if(players[i] != null)
					{
						players[i].stop();
					}
				}
			}
		}
		catch(Exception e)
		{
		}
	}

	public static void playMusic(int trackIndex)
	{
		if(!musicEnabled || players[trackIndex] == null)
		{
			return;
		}
		try
		{
			// On a MediaException, every player's resources are released and start is tried once
			// more; a second failure is ignored.
			players[trackIndex].start();
		}
		catch(MediaException e)
		{
			deallocateAllPlayers();
			restartPlayer(trackIndex);
		}
		catch(Exception e)
		{
		}
	}

	private static void deallocateAllPlayers()
	{
		try
		{
			for(int i = 0; i < 8; ++i)
			{
				if(players[i] != null)
				{
					players[i].deallocate();
				}
			}
		}
		catch(Exception e)
		{
		}
	}

	private static void restartPlayer(int trackIndex)
	{
		try
		{
			players[trackIndex].start();
		}
		catch(Exception e)
		{
		}
	}

	public static void closePlayer(int trackIndex)
	{
		try
		{
			if(players[trackIndex] != null)
			{
				players[trackIndex].close();
				players[trackIndex] = null;
			}
		}
		catch(Exception e)
		{
		}
	}

	private static void readFully(InputStream stream, byte[] buffer) throws IOException, EOFException
	{
		int offset = 0;
		// Loops until the buffer is full; a -1 from read throws EOFException.
		do
		{
			int bytesRead = stream.read(buffer, offset, buffer.length - offset);
			offset += bytesRead;
			if(bytesRead == -1)
			{
				throw new EOFException();
			}
			if(offset == buffer.length)
			{
				return;
			}
		}
		while(offset <= buffer.length);
		throw new IOException();
	}

	public static void updateBigFile(int action) throws Exception
	{
		switch(action)
		{
		// Action 0 loads the archive once and action 1 drops it; other values do nothing.
		case 0:
			if(bigFileData != null)
			{
				break;
			}
			GameMidlet.gcAndWait();
			InputStream headerStream = GameMidlet.instance.getClass().getResourceAsStream("/bigfile.mbf");
			if(headerStream == null)
			{
				throw new IOException();
			}
			DataInputStream reader = new DataInputStream(headerStream);
			// The first int is the header size, counting itself. After the rest of the header is
			// skipped, the next int gives the total: header 100 and int 504 give 600 bytes.
			int headerSize = reader.readInt();
			reader.skipBytes(headerSize - 4);
			int totalSize = headerSize + reader.readInt() - 4;
			reader.close();
			// The archive is opened a second time because the first stream has already been read
			// past the start.
			InputStream dataStream = GameMidlet.instance.getClass().getResourceAsStream("/bigfile.mbf");
			if(dataStream == null)
			{
				throw new IOException();
			}
			bigFileData = new byte[totalSize];
			readFully(dataStream, bigFileData);
			dataStream.close();
			GameMidlet.gcAndWait();
			break;
		case 1:
			bigFileData = null;
			GameMidlet.gcAndWait();
			break;
		}
	}

	public static DataInputStream openStream(String filename, boolean fromBigFile) throws Exception
	{
		if(!fromBigFile)
		{
			// Jar resources are looked up by absolute path, so a leading slash is added.
			StringBuffer path = new StringBuffer(filename.length() + 1);
			path.append('/');
			path.append(filename);
			InputStream stream = GameMidlet.instance.getClass().getResourceAsStream(path.toString());
			return new DataInputStream(stream);
		}
		GameMidlet.gcAndWait();
		// Each call gets a new stream over the shared in-memory copy, with its own read position.
		DataInputStream bigFile = new DataInputStream(new ByteArrayInputStream(bigFileData));
		GameMidlet.gcAndWait();
		// Walk the header entries, tracking how many header bytes remain after the current one
		int remaining = bigFile.readInt() - 4;
		int fileCount = bigFile.readInt();
		remaining -= 4;
		for(int i = 0; i < fileCount; ++i)
		{
			String entryName = bigFile.readUTF();
			// readUTF consumes a 2-byte length before the name, hence the +2.
			remaining -= entryName.length() + 2;
			bigFile.readInt();
			remaining -= 4;
			int entryOffset = bigFile.readInt();
			remaining -= 4;
			// Skipping the rest of the header plus entryOffset leaves the stream at the header
			// size plus entryOffset, so entry offsets count from the end of the header. The first
			// int of each entry is not used.
			if(entryName.compareTo(filename) == 0)
			{
				bigFile.skipBytes(remaining + entryOffset);
				return bigFile;
			}
		}
		// No entry has that name.
		throw new Exception();
	}
}
