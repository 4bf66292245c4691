/*
 * Holds one image and a table of packed source rectangles, and draws numbered frames from it
 * through MainCanvas.graphics. Each frame number maps through frameIndices to a rectangle and has
 * its own drawRegion transform, so one rectangle can serve several frames. load reads the image
 * name and the rectangles from a stream. When mirror is set, load doubles the frame list so that
 * the second half draws each frame mirrored, and Animation draws mirrored parts from that second
 * half.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet
{
	private Image image;
	private int[] transforms;
	private byte[] frameIndices;
	private int[] packedFrames;
	/**
	 * Number of frames, including mirrored copies.
	 */
	public int frameCount;

	private static SpriteSheet create(String imagePath, int[] packed, byte[] indices, byte[] transformCodes) throws IOException
	{
		SpriteSheet self = new SpriteSheet();
		self.frameCount = indices.length;
		self.frameIndices = indices;
		self.packedFrames = packed;
		self.image = Image.createImage(imagePath);
		self.transforms = new int[transformCodes.length];
		for(int i = 0; i < transformCodes.length; ++i)
		{
			int t = 0;
			// Codes 1 to 7 become Sprite transform constants; 0 and any other code draw
			// untransformed.
			switch(transformCodes[i])
			{
			case 1:
				t = Sprite.TRANS_ROT270;
				break;
			case 2:
				t = Sprite.TRANS_ROT180;
				break;
			case 3:
				t = Sprite.TRANS_ROT90;
				break;
			case 4:
				t = Sprite.TRANS_MIRROR;
				break;
			case 5:
				t = Sprite.TRANS_MIRROR_ROT270;
				break;
			case 6:
				t = Sprite.TRANS_MIRROR_ROT180;
				break;
			case 7:
				t = Sprite.TRANS_MIRROR_ROT90;
				break;
			default:
				break;
			}
			self.transforms[i] = t;
		}
		return self;
	}

	public static SpriteSheet load(DataInputStream file, byte[] indices, byte[] transforms, boolean allowMods, boolean mirror) throws IOException
	{
		String imagePath = "/" + file.readUTF() + ".png";
		// The rectangle count is one unsigned byte, so a sheet holds at most 255 rectangles.
		int[] packed = new int[file.readUnsignedByte()];
		for(int i = 0; i < packed.length; ++i)
		{
			packed[i] = file.readInt();
		}
		// Without an index table, frame i uses rectangle i; without transforms, every frame draws
		// untransformed.
		if(indices == null)
		{
			indices = new byte[packed.length];
			for(int i = 0; i < packed.length; ++i)
			{
				indices[i] = (byte)i;
			}
		}
		if(transforms == null)
		{
			transforms = new byte[indices.length];
		}
		if(mirror)
		{
			byte[] indices2 = new byte[indices.length * 2];
			byte[] transforms2 = new byte[indices2.length];
			for(int i = 0; i < indices.length; ++i)
			{
				indices2[i] = indices[i];
				indices2[i + indices.length] = indices[i];
				transforms2[i] = transforms[i];
				// Adding 4 modulo 8 toggles the mirror in this code set: 0 becomes 4, 3 becomes 7,
				// and 4 goes back to 0.
				transforms2[i + indices.length] = (byte)((transforms[i] + 4) % 8);
			}
			indices = indices2;
			transforms = transforms2;
		}
		return SpriteSheet.create(imagePath, packed, indices, transforms);
	}

	public final int getFrameWidth(int index)
	{
		// Among the Sprite constants, bit 4 is set exactly for the 90 and 270 degree rotations,
		// mirrored or not, which swap width and height on screen. The width then comes from the
		// height byte.
		if((transforms[index] & 4) != 0)
		{
			return packedFrames[frameIndices[index] & 0xFF] & 0xFF;
		}
		return (packedFrames[frameIndices[index] & 0xFF]) >>> 8 & 0xFF;
	}

	public final int getFrameHeight(int index)
	{
		if((transforms[index] & 4) != 0)
		{
			// Same axis swap as in getFrameWidth: rotated frames take their height from the width
			// byte.
			return (packedFrames[frameIndices[index] & 0xFF]) >>> 8 & 0xFF;
		}
		return packedFrames[frameIndices[index] & 0xFF] & 0xFF;
	}

	public final void drawFrame(int index, int x, int y)
	{
		// Packed frame, from high to low byte: source x, source y, width, height
		int packed = packedFrames[frameIndices[index] & 0xFF];
		int height = packed & 0xFF;
		packed = packed >>> 8;
		int width = packed & 0xFF;
		packed = packed >>> 8;
		int sourceY = packed & 0xFF;
		packed = packed >>> 8;
		int sourceX = packed & 0xFF;
		MainCanvas.graphics.drawRegion(image, sourceX, sourceY, width, height, transforms[index], x, y, Graphics.TOP | Graphics.LEFT);
	}
}
