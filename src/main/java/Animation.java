/*
 * Plays back timed animations in which each frame is made of sprite parts, and each part is a
 * sprite frame index plus a signed x/y offset. load reads an .anm entry from the big file and
 * fills the tables through setFrame. advance moves a caller-owned three-int state (elapsed time,
 * current frame, direction) forward by a time step. drawFrames draws every part of the state's
 * current frame through the SpriteSheet. When every frame has one part, frame and part indices
 * coincide and no part map is stored.
 */
import java.io.DataInputStream;

public final class Animation
{
	private SpriteSheet sprite;
	/**
	 * Three bytes per part (sprite frame, x offset, y offset). When flag 0x10 is set, one byte per
	 * frame follows, holding that frame's last part index.
	 */
	private byte[] frameData;
	/**
	 * Cumulative end time of each frame: durations 100 and 50 give {100, 150}.
	 */
	private short[] frameEnds;
	/**
	 * The low bits select the end behaviour in advance: 0 loops, 1 holds on the last frame, 2
	 * bounces back and forth. 0x10 marks the part map.
	 */
	private int flags;
	public int totalDuration;

	/**
	 * frameCount counts timed frames and partCount counts drawn parts, at 3 bytes each. When
	 * they differ, flag 0x10 appends a map holding each frame's last part index.
	 */
	public Animation(SpriteSheet sprite, int frameCount, int partCount, int flags)
	{
		this.sprite = sprite;
		int dataSize = partCount * 3;
		if(frameCount != partCount)
		{
			flags |= 0x10;
			dataSize += frameCount;
		}
		this.frameData = new byte[dataSize];
		this.frameEnds = new short[frameCount];
		this.flags = flags;
	}

	public final void release()
	{
		frameData = null;
		frameEnds = null;
	}

	public final void setFrame(int frame, int part, int spriteFrame, int duration, int offsetX, int offsetY)
	{
		frameData[part * 3 + 0] = (byte)spriteFrame;
		frameData[part * 3 + 1] = (byte)offsetX;
		frameData[part * 3 + 2] = (byte)offsetY;
		if((flags & 0x10) != 0)
		{
			int mapOffset = frameData.length - frameEnds.length;
			frameData[mapOffset + frame] = (byte)part;
		}
		// Only the first part of a frame sets its end time, so a frame with several parts adds its
		// duration to totalDuration once.
		if(frameEnds[frame] == 0)
		{
			frameEnds[frame] = (short)((frame == 0) ? duration : frameEnds[frame - 1] + duration);
			totalDuration += duration;
		}
	}

	public final int getFrameCount()
	{
		return frameEnds.length;
	}

	public final void advance(int[] state, int index, int deltaTime)
	{
		int elapsed = state[index + 0];
		int currentFrame = state[index + 1];
		int direction = state[index + 2];
		
		// Direction 0 plays forward and 1 plays backward. Any other value, such as the 2 set when
		// a one-shot animation ends, leaves time and frame unchanged.
		switch(direction & 0x0F)
		{
		case 0:
			elapsed += deltaTime;
			break;
		case 1:
			elapsed -= deltaTime;
			break;
		}
		
		// 0x10 is masked out so that the mode switch sees only the caller's flags.
		switch(flags & ~0x10)
		{
		case 0:
			// Example when looping with totalDuration 150: elapsed 160 wraps to 10, and the frame
			// scan restarts from frame 0.
			if(elapsed >= totalDuration)
			{
				elapsed -= totalDuration;
				currentFrame = 0;
			}
			break;
		case 1:
			if(elapsed >= totalDuration)
			{
				direction = 2;
				currentFrame = getFrameCount() - 1;
			}
			break;
		case 2:
			if(elapsed < 0)
			{
				direction = 0;
			}
			else if(elapsed >= totalDuration)
			{
				direction = 1;
			}
			break;
		}
		
		switch(direction & 0x0F)
		{
		case 0:
			// Steps forward while elapsed has passed the current frame's end, stopping at the last
			// frame. With elapsed 120 and ends {100, 150}, frame 0 becomes frame 1.
			for(int endIdx = getFrameCount() - 1; currentFrame < endIdx && elapsed >= frameEnds[currentFrame]; ++currentFrame)
			{
			}
			break;
		case 1:
			// Steps back while elapsed lies before the previous frame's end, stopping at frame 0.
			for(; currentFrame > 0 && elapsed < frameEnds[currentFrame - 1]; --currentFrame)
			{
			}
			break;
		}
		
		state[index + 0] = elapsed;
		state[index + 1] = currentFrame;
		state[index + 2] = direction;
	}

	public final void drawFrames(int[] state, int index, int x, int y, int transform)
	{
		int start = state[index + 1];
		int end = start;
		// The part range runs from one past the previous frame's last part to this frame's last
		// part. Without the map, both ends equal the frame index.
		if((flags & 0x10) != 0)
		{
			int mapOffset = frameData.length - frameEnds.length + start;
			if(start != 0)
			{
				start = (frameData[mapOffset - 1] & 0xFF) + 1;
			}
			end = frameData[mapOffset] & 0xFF;
		}
		// Turns part indices into byte offsets (times 3). The loops below include end.
		start = start + (start << 1);
		end = end + (end << 1);
		if(transform == 4)
		{
			// Mirrored frames are stored in the second half of the sprite sheet
			int offset = sprite.frameCount >> 1;
			for(int i = start; i <= end; i += 3)
			{
				int sx = (frameData[i + 0] & 0xFF) + offset;
				sprite.drawFrame(sx, x + frameData[i + 1] - sprite.getFrameWidth(sx), y - frameData[i + 2]);
			}
		}
		else
		{
			for(int i = start; i <= end; i += 3)
			{
				sprite.drawFrame(frameData[i + 0] & 0xFF, x - frameData[i + 1], y - frameData[i + 2]);
			}
		}
	}

	public static Animation load(String name, SpriteSheet sprite, int flags)
	{
		name += ".anm";
		try
		{
			DataInputStream stream = MainCanvas.openStream(name, true);
			// The leading boolean is read and ignored.
			stream.readBoolean();
			int numFrames = stream.readUnsignedByte();
			int numParts = stream.readUnsignedByte();
			Animation anim = new Animation(sprite, numFrames, numParts, flags);
			int part = 0;
			// Each frame record is a signed short duration and a part count, followed by three
			// bytes per part. Part numbers keep counting across frames.
			for(int frame = 0; frame < numFrames; ++frame)
			{
				short duration = stream.readShort();
				int partsInFrame = stream.readUnsignedByte();
				for(int i = 0; i < partsInFrame; ++i)
				{
					int spriteFrame = stream.readUnsignedByte();
					int offsetX = stream.readByte();
					int offsetY = stream.readByte();
					anim.setFrame(frame, part, spriteFrame, duration, offsetX, offsetY);
					++part;
				}
			}
			stream.close();
			return anim;
		}
		catch(Exception e)
		{
			// Any read failure, or a missing entry, yields null instead of an exception.
			return null;
		}
	}
}
