import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Build-time generator of the game's data, run by the build as
 * java MakeData.java SOURCE_DIR OUTPUT_DIR. It writes the placeholder art (one flat-colour PNG per
 * sheet), the archive /bigfile.mbf (sheets, animations, silent music) and /lvl01.area ...
 * /lvl07.area from the text levels in SOURCE_DIR, in the formats the game's loaders read.
 */
public final class MakeData
{
	private static File out;
	private static Map<String, byte[]> bigFile = new LinkedHashMap<String, byte[]>();

	/** Level legend: tile id (255 empty) and cell flags for each map character. */
	private static final String CELLS = ".#=^~";
	private static final int[] CELL_TILES = {255, 0, 1, 2, 5};
	private static final int[] CELL_FLAGS = {0, 1, 2, 0x21, 0x10};

	public static void main(String[] args) throws IOException
	{
		out = new File(args[1]);
		out.mkdirs();
		image("logo0", 0x204080, 96, 64);

		// Sheets: name, image, colour, then width x height of each frame.
		sheet("byu.tyu", "yu", 0x3050E0, 16, 28, 16, 15, 28, 28, 24, 10, 24, 24);
		sheet("barcher.tarcher", "archer", 0x30A030, 14, 25, 14, 16);
		sheet("bsoldier.tsoldier", "soldier", 0xA07020, 14, 25);
		sheet("bboss.tboss", "boss", 0x902090, 32, 60, 32, 60, 32, 60, 32, 60, 32, 60, 32, 60, 32, 60, 12, 12);
		sheet("bitems.titems", "items", 0xE0C040, 14, 20, 14, 16, 14, 8, 16, 20, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10);
		sheet("binterface.tinterface", "interface", 0xC0A070, 16, 4, 4, 4, 4, 16, 4, 4, 4, 4, 6, 8, 4, 4, 6, 6, 6, 6, 6, 8, 6, 8, 6, 8,
			3, 6, 3, 6, 3, 6, 3, 6, 3, 6, 3, 6, 3, 6, 3, 6, 3, 6, 3, 6, 4, 3, 4, 8, 4, 4, 8, 6);
		sheet("bweap.tweap", "weap", 0xE0E0E0, 30, 32, 8, 8, 10, 10, 20, 20, 8, 8, 11, 3, 11, 3, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
			8, 8, 8, 8, 8, 8, 20, 3, 20, 3, 16, 8, 8, 8);
		sheet("bsplash.tsplash", "splash", 0xC03030, 100, 40, 100, 48, 6, 8);
		sheet("bground.tground", "ground", 0x805030, 16, 16);
		sheet("bplat.tplat", "plat", 0xD0A060, 16, 5);
		sheet("bspike.tspike", "spike", 0xFF2020, 16, 16);
		sheet("bwater.twater", "water", 0x2060FF, 16, 16, 16, 12);

		// Animations: name, then per frame the sheet frame, its duration in ms, and the frame's size
		// so that it stands on its feet (drawn at x - w/2, feet + 8 - (8 + h - 1)).
		anim("ystand", 8, 0, 100, 16, 28);
		anim("ywalk", 8, 0, 100, 16, 28, 0, 100, 16, 28);
		anim("yjump", 8, 0, 100, 16, 28, 0, 100, 16, 28);
		anim("ythros", 8, 0, 100, 16, 28, 0, 100, 16, 28);
		anim("yroll", 8, 1, 100, 16, 15, 1, 100, 16, 15, 1, 100, 16, 15, 1, 100, 16, 15);
		anim("ycrouc", 8, 1, 100, 16, 15);
		anim("yland", 8, 1, 100, 16, 15);
		anim("yfall", 8, 0, 100, 16, 28);
		anim("ythroc", 8, 1, 100, 16, 15, 1, 100, 16, 15);
		anim("yslash", 8, 2, 100, 28, 28, 2, 100, 28, 28);
		anim("ydead", 8, 3, 500, 24, 10, 3, 500, 24, 10);
		anim("yslasc", 8, 2, 100, 28, 28, 2, 100, 28, 28, 2, 100, 28, 28);
		anim("yjumpt", 8, 0, 100, 16, 28, 0, 100, 16, 28);
		anim("ypow", 8, 4, 100, 24, 24);
		anim("earch2", 8, 1, 100, 14, 16);
		anim("earch1", 8, 0, 200, 14, 25, 0, 200, 14, 25, 0, 200, 14, 25);
		anim("esold", 8, 0, 200, 14, 25, 0, 200, 14, 25);
		// The boss is drawn at its feet, without the 8 the others get.
		anim("eboss", 0, 0, 100, 32, 60);
		anim("wexplo", 8, 0, 100, 30, 32, 3, 100, 20, 20, 0, 100, 30, 32);
		// The bomb and the hit spark are drawn centred on their position.
		anim("wbomb", -4, 1, 100, 8, 8);
		anim("whit", -5, 2, 100, 10, 10, 2, 100, 10, 10);

		String[] music = {"select", "intro", "dead", "level", "impact", "bonus"};
		for(int i = 0; i < music.length; ++i)
		{
			bigFile.put(music[i] + ".mid", silentMidi());
		}
		writeBigFile();

		for(int level = 1; level <= 7; ++level)
		{
			String name = "lvl0" + level;
			level(Files.readAllLines(new File(args[0], name + ".txt").toPath(), StandardCharsets.UTF_8), name + ".area");
		}
	}

	private static void image(String name, int colour, int width, int height) throws IOException
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for(int y = 0; y < height; ++y)
		{
			for(int x = 0; x < width; ++x)
			{
				image.setRGB(x, y, colour);
			}
		}
		ImageIO.write(image, "png", new File(out, name + ".png"));
	}

	/** Every frame takes its region from the image's top-left corner: the image is one colour. */
	private static void sheet(String name, String imageName, int colour, int... sizes) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		data.writeUTF(imageName);
		data.writeByte(sizes.length / 2);
		int width = 1, height = 1;
		for(int i = 0; i < sizes.length; i += 2)
		{
			data.writeInt(sizes[i] << 8 | sizes[i + 1]);
			width = Math.max(width, sizes[i]);
			height = Math.max(height, sizes[i + 1]);
		}
		bigFile.put(name + ".ts", bytes.toByteArray());
		image(imageName, colour, width, height);
	}

	private static void anim(String name, int feet, int... frames) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		int count = frames.length / 4;
		data.writeBoolean(false);
		data.writeByte(count);
		data.writeByte(count);
		for(int i = 0; i < frames.length; i += 4)
		{
			data.writeShort(frames[i + 1]);
			data.writeByte(1);
			data.writeByte(frames[i]);
			data.writeByte(frames[i + 2] / 2);
			data.writeByte(feet + frames[i + 3] - 1);
		}
		bigFile.put(name + ".anm", bytes.toByteArray());
	}

	/** A format 0 Standard MIDI file whose one track holds no note, only its end after a second. */
	private static byte[] silentMidi()
	{
		return new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
			'M', 'T', 'r', 'k', 0, 0, 0, 5, (byte)0x81, 0x40, (byte)0xFF, 0x2F, 0};
	}

	/**
	 * Header: its size, the entry count, then name, size and offset per entry. The int after the
	 * header holds the data's size plus 8, so that the loader keeps the whole file; offsets count
	 * from the end of the header and the first entry follows that int.
	 */
	private static void writeBigFile() throws IOException
	{
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream headerData = new DataOutputStream(header);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int offset = 4;
		for(Map.Entry<String, byte[]> entry : bigFile.entrySet())
		{
			headerData.writeUTF(entry.getKey());
			headerData.writeInt(entry.getValue().length);
			headerData.writeInt(offset);
			body.write(entry.getValue());
			offset += entry.getValue().length;
		}
		DataOutputStream file = new DataOutputStream(new FileOutputStream(new File(out, "bigfile.mbf")));
		file.writeInt(header.size() + 8);
		file.writeInt(bigFile.size());
		header.writeTo(file);
		file.writeInt(body.size() + 8);
		body.writeTo(file);
		file.close();
	}

	/**
	 * A level's text: the background colour in hex, then the map rows. Cells: '.' empty, '#' solid
	 * ground, '=' one-way floor, '^' spikes, '~' pit (animated water). On a cell: 'P' the spawn,
	 * 'A' archer, 'S' soldier, 'B' boss, '1'-'6' a jar with that drop, 'j' a jar with a random
	 * drop, all standing on the cell's bottom; 'C' a checkpoint (three cells wide) and 'E' the exit, two cells tall.
	 */
	private static void level(List<String> lines, String name) throws IOException
	{
		int colour = Integer.parseInt(lines.get(0).trim(), 16);
		List<String> rows = lines.subList(1, lines.size());
		int width = rows.get(0).length();
		int height = rows.size();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		data.writeShort(width);
		data.writeShort(height);
		data.writeByte(0);
		data.writeByte(0);

		// The tile map: four sets, the water one holding the animated tile (ids 3, 4 static, 5).
		data.writeShort(width);
		data.writeShort(height);
		data.writeByte(16);
		data.writeByte(16);
		data.writeByte(6);
		data.writeByte(0);
		data.writeByte(0);
		data.writeByte(1);
		data.writeByte(4);
		String[] sets = {"bground.tground", "bplat.tplat", "bspike.tspike", "bwater.twater"};
		for(int i = 0; i < sets.length; ++i)
		{
			data.writeUTF(sets[i]);
			int frames = i == 3 ? 2 : 1;
			data.writeByte(frames);
			for(int j = 0; j < frames; ++j)
			{
				data.writeByte(j);
				data.writeByte(0);
			}
			data.writeByte(i == 3 ? 1 : 0);
			if(i == 3)
			{
				data.writeByte(2);
				data.writeByte(0);
				data.writeShort(300);
				data.writeByte(1);
				data.writeShort(300);
			}
		}

		byte[] flags = new byte[width * height];
		List<int[]> entries = new ArrayList<int[]>();
		List<int[]> areas = new ArrayList<int[]>();
		for(int y = 0; y < height; ++y)
		{
			String row = rows.get(y);
			for(int x = 0; x < width; ++x)
			{
				char c = row.charAt(x);
				int cell = CELLS.indexOf(c);
				data.writeByte(cell < 0 ? 255 : CELL_TILES[cell]);
				flags[y * width + x] = (byte)(cell < 0 ? 0 : CELL_FLAGS[cell]);
				int feetX = x * 16 + 8, feetY = y * 16 + 15;
				String things = "jASB";
				if(c >= '1' && c <= '6')
				{
					// Items are drawn 8 below their position, so a jar's stands 8 above the feet.
					entries.add(new int[] {feetX, feetY - 8, (c - '0') << 4});
				}
				else if(things.indexOf(c) >= 0)
				{
					entries.add(new int[] {feetX, c == 'j' ? feetY - 8 : feetY, things.indexOf(c)});
				}
				else if(c == 'P')
				{
					entries.add(new int[] {feetX, feetY, 15});
				}
				else if(c == 'C' || c == 'E')
				{
					// A checkpoint reaches a cell to each side, so one beside the spawn holds it.
					areas.add(c == 'C' ? new int[] {x * 16 - 16, y * 16 - 16, 48, 32, 0} : new int[] {x * 16, y * 16 - 16, 16, 32, 1});
				}
			}
		}
		data.write(flags);

		data.writeByte(1);
		data.writeShort(0);
		data.writeShort(0);
		data.writeShort(width * 16);
		data.writeShort(height * 16);
		data.writeInt(colour);

		data.writeByte(entries.size());
		for(int[] entry : entries)
		{
			data.writeShort(entry[0]);
			data.writeShort(entry[1]);
			data.writeByte(entry[2]);
		}
		data.writeByte(areas.size());
		for(int[] area : areas)
		{
			for(int i = 0; i < 4; ++i)
			{
				data.writeShort(area[i]);
			}
			data.writeByte(area[4]);
		}
		Files.write(new File(out, name).toPath(), bytes.toByteArray());
	}
}
