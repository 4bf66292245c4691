/*
 * Static helpers for a MIDP game: mapping key codes to abstract key actions, a three-symbol code
 * entry, text measuring, wrapping and drawing, single-record persistence in a record store,
 * integer math, and a tile map with animated tiles, cell collision and snapping scroll. All state
 * is static and shared. The constructor fills the symbol alphabet and action tables, so one
 * instance must exist before setActions or the code entry is used. setFontSize sets fontHeight for
 * text and code drawing, updateKeyAction produces keyAction for handleCodeInput, and loadMap must
 * succeed before drawMap, advanceLayers or releaseMap.
 */
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameUtils
{
	private static Font smallFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );
	private static Font mediumFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
	private static Font largeFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE );

	/**
	 * Used by every width and height query here; it starts small, but fontHeight stays 0 until
	 * setFontSize runs.
	 */
	private static Font currentFont = smallFont;

	/**
	 * Menu action indices (0 to 3, matching menuLabels) bound to the left and right selection
	 * keys, or -1 when the key is unbound.
	 */
	public static int leftAction = -1;
	public static int rightAction = -1;
	
	public static String[] menuLabels;
	/**
	 * For each action index, the key it belongs on: 0 for the left key, 1 for the right. It is
	 * filled by the constructor through initMenuLabels, so setActions needs an instance created
	 * first.
	 */
	public static int[] actionTypes;
	
	public static int keyAction = -1;
	
	/**
	 * Symbols of the code entry: indices 0-25 are A-Z, 26-35 are 0-9, 36 is '<' and 37 is '_'.
	 * Only the constructor fills it.
	 */
	private static char[] alphabet = new char[ 38 ];
	/**
	 * Alphabet index of each of the three code positions; 37 marks a position not yet reached.
	 */
	private static int[] codeDigits = new int[ 3 ];
	private static int cursor;
	private static boolean codeEntered;


	/** Font height. */
	public static int fontHeight;

	/** Random numbers generator. */
	public static Random random = new Random( System.currentTimeMillis() );
	
	/**
	 * Bounding box, in map pixels, of the object being moved, with inclusive edges; the collision
	 * and scroll methods read and shift it.
	 */
	public static int viewLeft;
	public static int viewTop;
	public static int viewRight;
	public static int viewBottom;

	/**
	 * Rectangle that isInView tests against and updateClipBounds narrows.
	 */
	public static int clipLeft;
	public static int clipTop;
	public static int clipRight;
	public static int clipBottom;

	/**
	 * Returns string width based on current font.
	 * @param str The string.
	 * @return String width in pixels.
	 */
	public static int stringWidth( String str )
	{
		return currentFont.stringWidth( str );
	}

	
	/**
	 * Labels are indexed by action number; actionTypes puts actions 0 and 1 on the left key and 2
	 * and 3 on the right.
	 */
	private static void initMenuLabels()
	{
		actionTypes = new int[] {
			0,
			0,
			1,
			1,
		};
		
		menuLabels = new String[ 4 ];
		StringBuffer sb;
		for( int i = 0; i < 4; ++i ) {
			sb = new StringBuffer();
			switch( i ) {
				case 0:
					sb.append( "Меню" );
					break;
				
				case 1:
					sb.append( "вперед" );
					break;
					
				case 2:
					sb.append( "назад" );
					break;
				
				case 3:
					sb.append( "Выход" );
					break;
			}

			menuLabels[ i ] = sb.toString();
		}
	}
	
	
  /**
   * Defines left selection key and right selection key actions for current game state.
   * @param left Left selection key.
   * @param right Right selection key.
   */
	public static void setActions( int left, int right )
	{
		// Each call starts from no bindings, so an action not passed again is dropped. An action
		// goes to the key its actionTypes entry names, whichever parameter carries it:
		// setActions(3, 0) sets rightAction to 3 and leftAction to 0. If both land on the same
		// key, the right parameter wins.
		leftAction = -1;
		rightAction = -1;

		int i;

		if( left >= 0 ) {
			i = actionTypes[ left ];
			if( i == 0 ) {
				leftAction = left;
			} else {
				if( i == 1 ) {
					rightAction = left;
				}
			}
		}

		if( right < 0 ) {
			return;
		}

		i = actionTypes[ right ];
		if( i == 0 ) {
			leftAction = right;
			return;
		}

		if( i == 1 ) {
			rightAction = right;
		}
	} // setActions()
	
	
	/**
	 * Clears both left and right selection key actions.
	 */
	public static void clearActions()
	{
		leftAction = -1;
		rightAction = -1;
	}

	
	/**
	 * keyAction becomes 0 forward, 1 up or left, 2 right or down, 3 menu, 4 back, 5 exit, or -1.
	 * No key is reported while GameMidlet.accumulatedTime is nonzero.
	 */
	public static void updateKeyAction()
	{
		keyAction = -1;

		if( GameMidlet.accumulatedTime != 0 )
			return;

		// Key code -6 reads leftAction and -7 reads rightAction, and the bound menu action maps 0
		// to 3, 1 to 0, 2 to 4 and 3 to 5. An unbound key falls through to the directional mapping
		// below.
		final int keyCodeSnapshot = GameMidlet.keyCodeSnapshot;
		if( keyCodeSnapshot == -6 ) {
			switch( leftAction ) {
				case 0: // меню
					keyAction = 3;
					return;
				
				case 1: // вперед
					keyAction = 0;
					return;
				
					case 2: // назад
						keyAction = 4;
						return;

					case 3: // выход
						keyAction = 5;
						return;
			}
		} else if( keyCodeSnapshot == -7 ) {
			switch( rightAction ) {
				case 0: // меню
					keyAction = 3;
					return;
				
				case 1: // вперед
					keyAction = 0;
					return;
				
					case 2: // назад
						keyAction = 4;
						return;

					case 3: // выход
						keyAction = 5;
						return;
			}
		}

		if( keyAction != -1 ) {
			return;
		}

		int i = 0;
		// getGameAction throws IllegalArgumentException for a code that is not a valid key; i then
		// stays 0, which matches no case, so keyAction remains -1.
		try {
			i = MainCanvas.instance.getGameAction( keyCodeSnapshot );
		} catch( Exception e ) {}

		switch( i ) {
			case Canvas.UP:
			case Canvas.LEFT:
				keyAction = 1;
				return;

			case Canvas.RIGHT:
			case Canvas.DOWN:
				keyAction = 2;
				return;

			case Canvas.FIRE:
				// fire обрабатывается, только если это не правая софт-клавиша
				if( keyCodeSnapshot != -7 ) {
					keyAction = 0;
				}
		}
	} // updateKeyAction()
	
	
	/**
	 * Draws string at the specified location.
	 * @param str String to be drawn.
	 * @param x Position.X.
	 * @param y Position.Y.
	 * @param anchor Anchor, see <code>Graphics</code> anchor constants.
	 */
	public static void drawText( String str, int x, int y, int anchor )
	{
		MainCanvas.graphics.drawString( str, x, y, anchor );
	}

	/**
	 * The width of 'W' serves as a fixed cell width, so the code characters line up whatever
	 * symbols are shown.
	 */
	public static int maxCharWidth()
	{
		return currentFont.charWidth( 'W' );
	}
	
	
	/**
	 * Resets input code.
	 */
	public static void resetCode()
	{
		// Starts as "A__": first position on 'A', the other two unreached, cursor on the first.
		codeDigits[ 0 ] = 0;
		codeDigits[ 1 ] = 37;
		codeDigits[ 2 ] = 37;

		cursor = 0;
		codeEntered = false;
	}

  
  /**
   * Performs game specific input handling.
   * @return True if code typing finished.
   */
	public static boolean handleCodeInput()
	{
		// Once finished, further input is ignored until resetCode. Down/right and up/left cycle
		// the current position over indices 0 to 36, so the blank 37 is never selectable.
		if( codeEntered || (GameUtils.keyAction == -1) )
			return codeEntered;

		switch( GameUtils.keyAction ) {
			case 2:
				++codeDigits[ cursor ];
				if( codeDigits[ cursor ] >= 37 ) {
					codeDigits[ cursor ] = 0;
				}
				break;

			case 1:
				--codeDigits[ cursor ];
				if( codeDigits[ cursor ] < 0 ) {
					codeDigits[ cursor ] = 36;
				}
				break;

			case 0:
				// '<' erases: the position goes back to blank and the cursor moves left, or
				// nothing happens on the first position. Otherwise forward confirms the symbol,
				// finishing on the third position or moving right and turning a blank into 'A'.
				// Example: from "A__", forward gives "AA_" with the cursor on the second.
				if( codeDigits[ cursor ] == 36 ) {
					if( cursor > 0 ) {
						codeDigits[ cursor ] = 37;
						--cursor;
					}
				} else if( cursor == 2 ) {
					codeEntered = true;
				} else {
					++cursor;
					if( codeDigits[ cursor ] == 37 ) {
						codeDigits[ cursor ] = 0;
					}
				}
		} // switch( ... )

		return codeEntered;
	} // handleCodeInput();
	

  /**
   * Gets entered code as string.
   * @return Entered code.
   */		
	public static String getCodeString()
	{
		// Unreached positions appear as '_' in the result.
		StringBuffer sb = new StringBuffer( 3 );
		sb.append( alphabet[ codeDigits[ 0 ] ] );
		sb.append( alphabet[ codeDigits[ 1 ] ] );
		sb.append( alphabet[ codeDigits[ 2 ] ] );
		return sb.toString();
	}

  
  /**
   * Draws code input control.
   * @param color Code color.
   * @param hlColor Current symbol color.
   * @param x Position.X.
   * @param y Position.Y
   * @param anchor Anchor, see <code>Graphics</code> anchor constants.
   */
	public static void drawCode( int color, int hlColor, int x, int y, int anchor )
	{
		char[] code = new char[] {
			alphabet[ codeDigits[ 0 ] ],
			alphabet[ codeDigits[ 1 ] ],
			alphabet[ codeDigits[ 2 ] ],
		};

		int charWidth = maxCharWidth();

		// The anchor is applied once to the whole three-cell block, and each character is then
		// drawn top-left. Example: with HCENTER and a cell width of 8, x moves left by 12.
		if( (anchor & Graphics.RIGHT) != 0 ) {
			x -= charWidth * 3;
		} else if( (anchor & Graphics.HCENTER) != 0 ) {
			x -= charWidth * 3 / 2;
		}

		if( (anchor & Graphics.BOTTOM) != 0 ) {
			y -= fontHeight;
		} else if( (anchor & Graphics.VCENTER) != 0 ) {
			y -= fontHeight / 2;
		}

		for( int i = 0; i < 3 ; ++i ) {

			// Only the cursor position is highlighted, and not after entry is finished.
			if( codeEntered || (i != cursor) ) {
				MainCanvas.graphics.setColor( color );
			} else {
				MainCanvas.graphics.setColor( hlColor );
			}

			MainCanvas.graphics.drawChar( code[ i ], x, y, Graphics.LEFT | Graphics.TOP );
			x += charWidth;
		}
	} // drawCode()
	
	
  /**
   * Generates random value within the specified range.
   * @param from From value.
   * @param to To value.
   * @return Generated random value.
   */
  public static int randomRange( int from, int to )
  {
    // For to greater than from, the result lies in from to to-1. randomRange(3, 7) takes the
    // remainder modulo 4, makes it non-negative with abs and adds 3, giving 3 to 6.
    return Math.abs( random.nextInt() % (to - from) ) + from;
  }
  

	/**
	 * Saves user data.
	 * @param data Data to be saved.
	 */
	public static void saveData( byte[] data )
	{
		// Deleting first leaves the recreated store "c" with a single record whose ID is 1, the ID
		// loadData reads. A store that does not exist yet is fine; any other delete failure
		// abandons the save.
		try {
			RecordStore.deleteRecordStore( "c" );
		} catch( RecordStoreNotFoundException rsnfe ) {
		} catch( Exception e ) {
			return;
		}

		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore( "c", true );
			rs.addRecord( data, 0, data.length );
		} catch( Exception e ) {}
		// Close sits in its own try, so it is attempted even when adding the record failed; its
		// own failure is ignored.
		try {
			rs.closeRecordStore();
		} catch( Exception e ) {}
	}

	/**
	 * Loads user data.
	 * @return Loaded data.
	 */
	public static byte[] loadData()
	{
		RecordStore rs = null;
		byte[] data = null;
		// A missing store or record leaves data null, and that null is returned.
		try {
			rs = RecordStore.openRecordStore( "c", false );
			data = rs.getRecord( 1 );
		} catch( Exception e ) {}
		try {
			rs.closeRecordStore();
		} catch( Exception e ) {}

		return data;
	}

	/**
	 * Interpolates some value.
	 * @param v1 From value.
	 * @param v2 To value.
	 * @param time Interpollation time.
	 * @param maxTime Full time for interpollation.
	 * @return Interpollated value.
	 */
	public static int interpolate( int v1, int v2, int time, int maxTime )
	{
		// Multiplying before dividing keeps precision, and the result truncates toward zero.
		// Example: interpolate(10, 30, 1, 4) gives 10 + 20 * 1 / 4 = 15.
		return v1 + (v2 - v1) * time / maxTime;
	}

	/**
	 * Fills the shared alphabet and menu tables; code entry, setActions and getCodeString rely on
	 * an instance having been created.
	 */
	public GameUtils() {
		alphabet[ 0 ] = 'A';
		int i = 1;
		for( char b = 'A' + 1; b <= 'Z'; ) {
      alphabet[ i++ ] = b++;
    }

		for( char b = '0'; b <= '9'; ) {
      alphabet[ i++ ] = b++;
    }
    
		alphabet[ 37 ] = '_';
		alphabet[ 36 ] = '<';

		initMenuLabels();
	} // GameUtils()
	
	/**
	 * Digit-by-digit square root returning floor(sqrt(n)). h starts at the highest power of four
	 * needed: 0x4000 for n below 65536, whose root is below 256. Each round tries setting the next
	 * result bit. Example n = 10: at h = 4, n becomes 6 and s 4; at h = 1, n becomes 1 and s 3,
	 * which is returned. Negative n never passes the test and gives 0.
	 */
	public static int isqrt( int n )
	{
		int h = (n >= 0x10000 ? 0x40000000 : 0x4000);
		int s = 0;

		do {
			if( n >= s + h ) {
				n -= s + h;
				s += h * 2;
			}

			s >>>= 1;
			h >>>= 2;
		} while( h != 0 );

		return s;
	} // isqrt()
	
	
	/**
	 * Index 0 is small, 1 medium and any other value large. fontHeight is refreshed here, so this
	 * must run before drawCode or drawLines measure rows. The font reaches the canvas graphics
	 * only when that object already exists.
	 */
	public static void setFontSize( int sizeIndex ) {
		switch( sizeIndex ) {
			case 0:
				currentFont = smallFont;
				break;
			
			case 1:
				currentFont = mediumFont;
				break;
			
			default:
				currentFont = largeFont;
				break;
		}

		fontHeight = currentFont.getHeight();
		if( MainCanvas.graphics != null ) {
			MainCanvas.graphics.setFont( currentFont );
		}
	} // setFontSize()
	
	
	public static int charWidth( char ch ) {
		return currentFont.charWidth( ch );
	}
	
// <editor-fold defaultstate="collapsed" desc="TileMap">
	public static int mapColumns;
	
	private static int pixelWidth;
	private static int pixelHeight;

	private static SpriteSheet[] tileSets;

	private static Animation[] layers;

	/**
	 * Two bytes per tile ID: either a tile set index and its frame, or -1 and an animation layer
	 * index.
	 */
	private static byte[] tileIndices;
	/**
	 * Row-major tile ID per map cell, read as unsigned; ID 255 leaves the cell empty.
	 */
	private static byte[] tileIds;

	/**
	 * One collision-flag byte per map cell, row-major with mapColumns cells per row, sized by
	 * initMap.
	 */
	public static byte[] tileFlags;

	public static int mapWidth;
	public static int mapHeight;

	public static int tileWidth;
	public static int tileHeight;
	private static int cellX;
	private static int startX;
	private static int cellY;
	private static int tileIndex;
	private static int baseColumn;

	private static int baseRow;
	private static int tileCode;
	private static int tileSetIndex;
	
	/**
	 * Sets up only the collision grid and its pixel bounds. The collide and scroll methods index
	 * cells by 16 pixels whatever tileSize is.
	 */
	public static void initMap( int width, int height, int tileSize ) {
		mapColumns = width;
		pixelWidth = width * tileSize;
		pixelHeight = height * tileSize;
		tileFlags = new byte[ width * height ];
	}

	// 256 is returned for positions outside the map
	public static int collideX( int x1, int y, int x2, int flags )
	{
		// Tests one row of cells from column x1/16 to x2/16 and returns the OR of their flags
		// masked by flags. Left or right of the map and below its last row give 256, while above
		// row 0 clamps to row 0. Example: x1 = 20, x2 = 40, y = 5 checks cells 1 to 2 of row 0.
		if( x1 < 0 )			return 256;
		if( x2 >= pixelWidth )			return 256;
		if( y < 0 )			y = 0;
		if( y >= pixelHeight )			return 256;

		final int startX = x1 / 16;
		final int endX = x2 / 16;
		final int startY = y / 16;

		int f = 0;
		final int vr = startY * mapColumns;
		int i = startX + vr;
		for( int ve = endX + vr; i <= ve; ) {
      f |= tileFlags[ i++ ];
    }
    
		return f & flags;
	} // collideX()

	public static int collideY( int x, int y1, int y2, int flags )
	{
		// Tests one column from row y1/16 to y2/16, stepping by mapColumns. Off the map sideways
		// gives 256 and a start below the map gives 0; other out-of-range rows are clamped into
		// the map.
		if( x < 0 )			return 256;
		if( x >= pixelWidth )			return 256;
		if( y1 < 0 )			y1 = 0;
		if( y1 >= pixelHeight )			return 0;
		if( y2 < 0 )			y2 = 0;
		if( y2 >= pixelHeight )			y2 = pixelHeight - 1;

		final int column = x / 16;
		final int startY = y1 / 16;
		final int endY = y2 / 16;

		int f = 0;
		int i = startY * mapColumns + column;
		for( final int ve = endY * mapColumns + column; i <= ve; ) {
      f |= tileFlags[ i ];
      i += mapColumns;
    }
    
		return f & flags;
	} // collideY()

	public static int collideX( int dx, int flags )
	{
		// Probes the column just beyond the leading edge of the view box after moving dx pixels,
		// over the box's full height; no move means no contact.
		if( 0 == dx )			return 0;

		int x;
		if( dx > 0 )			x = dx + viewRight;		else			x = dx + viewLeft;

		return collideY( x, viewTop, viewBottom, flags );
	} // collideX()

	public static int collideY( int dy, int flags )
	{
		// Probes the row just beyond the top or bottom edge after moving dy pixels, over the box's
		// full width.
		if( 0 == dy )			return 0;

		int y;
		if( dy > 0 )			y = dy + viewBottom;		else			y = dy + viewTop;

		return collideX( viewLeft, y, viewRight, flags );
	} // collideY()

	public static void scrollX( int dx )
	{
		// Moves the view box only as far as the cell boundary next to the target, so a box blocked
		// after collideX ends flush against the blocking cell. Moving right: viewRight 40 with dx
		// 10 gives cell 3, right edge 47, shift 7. Moving left: viewLeft 40 with dx -10 gives cell
		// 1 and left edge 32. A target left of 0 uses cell -1, so the left edge lands on 0.
		if( dx == 0 )			return;

		int x;
		if( dx > 0 ) {
      dx += viewRight;
      x = dx / 16;
      
      x = (x * 16 - 1) - viewRight;
		} else {
      dx += viewLeft;
      if( dx < 0 ) {
        x = -1;
      } else {
        x = dx / 16;
      }

      x = (x * 16 + 16) - viewLeft;
		}

		viewLeft += x;
		viewRight += x;
	} // scrollX()

	public static void scrollY( int dy )
	{
		// Same snapping as scrollX on the vertical edges. For negative positions, the quotient
		// from division, which truncates toward zero, is lowered by one before snapping.
		if( dy == 0 )			return;

		int y;
		if( dy > 0 ) {
      dy += viewBottom;
      if( dy < 0 ) {
        y = dy / 16 - 1;
      } else {
        y = dy / 16;
      }
      y = (y * 16 - 1) - viewBottom;
		} else {
      dy += viewTop;
      if( dy < 0 ) {
        y = dy / 16 - 1;
      } else {
        y = dy / 16;
      }
      y = (y * 16 + 16) - viewTop;
		}
    
		viewTop += y;
		viewBottom += y;
	} // scrollY()
    
	public static boolean isInView()
	{
		// Inclusive overlap test between the view box and the clip rectangle.
		return viewLeft <= clipRight && viewRight >= clipLeft && viewTop <= clipBottom && viewBottom >= clipTop;
	} // isInView()

	public static void updateClipBounds()
	{
		// Intersects the clip rectangle with the view box; repeated calls can only shrink it.
		clipLeft = clipLeft > viewLeft ? clipLeft : viewLeft;
		clipTop = clipTop > viewTop ? clipTop : viewTop;
		clipRight = clipRight < viewRight ? clipRight : viewRight;
		clipBottom = clipBottom < viewBottom ? clipBottom : viewBottom;
	} // updateClipBounds()
	
	private static void setMapData( SpriteSheet[] tileSets, Animation[] layers, byte[] tileIndices, byte[] tileIds, int mapWidth, int mapHeight, int tileWidth, int tileHeight )
	{
		GameUtils.tileSets = tileSets;
		GameUtils.layers = layers;
		GameUtils.tileIndices = tileIndices;
		GameUtils.tileIds = tileIds;
		GameUtils.mapWidth = mapWidth;
		GameUtils.mapHeight = mapHeight;

		GameUtils.tileWidth = tileWidth;
		GameUtils.tileHeight = tileHeight;
	}

	/**
	 * Expects loadMap to have succeeded. Each animation layer is released before its reference is
	 * dropped, and the collision grid is kept.
	 */
	public static void releaseMap()
	{
		tileSets = null;
		for( int i = 0; i < layers.length; ++i ) {
			layers[i].release();
			layers[i] = null;
		}
		layers = null;
		tileIndices = null;
		tileIds = null;
	}

	public static void drawMap( int[] frames, int offset, int x, int y, int width, int height )
	{
		// Draws the map window that starts at pixel (x, y), width by height, at the screen origin.
		// The first row and column begin at a negative offset so a partly visible tile is cut: x =
		// 37 with 16-pixel tiles gives startX -5 and column 2. Loop state lives in static fields,
		// so calls must not overlap.
		cellY = -y % tileHeight;
    baseRow = (y / tileHeight) * mapWidth;
    startX = -x % tileWidth;
    baseColumn = x / tileWidth;
    
		for( ; cellY < height; ) {
			cellX = startX;
			tileIndex = baseRow + baseColumn;

			for( ; cellX < width; ) {
				// Doubling the unsigned ID gives the index of its pair in tileIndices.
				tileCode = (tileIds[ tileIndex++ ] & 0xFF) << 1;

				// 510 marks an empty cell
				if( tileCode != 510 ) {
					tileSetIndex = tileIndices[ tileCode++ ];
					if( tileSetIndex >= 0 ) {
						tileSets[tileSetIndex].drawFrame( tileIndices[tileCode] & 0xFF, cellX, cellY );
					} else {
						byte layerIndex = tileIndices[tileCode];
						// Each animated layer owns three ints in frames, the same stride
						// advanceLayers uses.
						layers[layerIndex].drawFrames( frames, offset + layerIndex * 3, cellX, cellY, 0 );
					}
				}

				cellX += tileWidth;
			} // for( ... )

			cellY += tileHeight;
			baseRow += mapWidth;
		} // for( ... )
	} // drawMap()

	/**
	 * Each layer advances its own three-int slot in frames; the stride must match the one drawMap
	 * uses.
	 */
	public static void advanceLayers( int[] frames, int offset, int time )
	{
		for( int i = 0; i < layers.length; ++i ) {
			layers[i].advance( frames, offset, time );
			offset += 3;
		}
	} // advanceLayers()

	/**
	 * Stream layout: width and height as unsigned shorts; then tile width, tile height, tile
	 * count, two unused bytes, layer count and tile set count as unsigned bytes; then each tile
	 * set; then one byte per map cell. Everything is built in locals and stored by setMapData only
	 * at the end, so a failure keeps the previous map and goes unreported.
	 */
	public static void loadMap( DataInputStream dis )
	{
		try {
			final int mapWidthTiles = dis.readUnsignedShort();
			final int mapHeightTiles = dis.readUnsignedShort();
			final int tileWidth = dis.readUnsignedByte();
			final int tileHeight = dis.readUnsignedByte();

			final int tileCount = dis.readUnsignedByte();
			dis.readUnsignedByte(); // не используется
			dis.readUnsignedByte(); // не используется

			final int layerCount = dis.readUnsignedByte();
			final int tileSetCount = dis.readUnsignedByte();

			SpriteSheet[] tileSets = new SpriteSheet[tileSetCount];
			Animation[] layers = new Animation[layerCount];
			int layerIndex = 0;
			// Sized from the header count, which must cover every plain and animated tile of all
			// sets; IDs are assigned in read order across the sets.
			byte[] tileIndices = new byte[tileCount * 2];
			int tileIndex = 0;

			for( int i = 0; i < tileSetCount; ++i ) {
				final String tileSetName = dis.readUTF();

				final int tilesInTileSet = dis.readUnsignedByte();
				final byte[] frameIndices = new byte[tilesInTileSet];
				final byte[] transformCodes = new byte[tilesInTileSet];

				for( int j = 0; j < tilesInTileSet; ++j ) {
					frameIndices[j] = dis.readByte();
					transformCodes[j] = dis.readByte();

					// индекс набора тайлов
					tileIndices[tileIndex * 2] = (byte) i;
					// индекс тайла в наборе
					tileIndices[tileIndex * 2 + 1] = (byte) j;
					++tileIndex;
				}

				// Each set's sprite sheet comes from its own stream, named after the set with a
				// ".ts" suffix, and loads with that set's frame and transform codes.
				final DataInputStream tileSetStream = MainCanvas.openStream( tileSetName + ".ts", true );
				tileSets[i] = SpriteSheet.load( tileSetStream, frameIndices, transformCodes, true, false );
				tileSetStream.close();
				final int animatedTileCount = dis.readUnsignedByte();

				// Animated tiles follow the set's plain tiles. Each is a frame count, then a byte
				// and an unsigned short per frame, and takes the next layer slot.
				for( int j = 0; j < animatedTileCount; ++j ) {
					final int usedFrames = dis.readUnsignedByte();
					final Animation animation = new Animation( tileSets[i], usedFrames, usedFrames, 0 );

					for( int k = 0; k < usedFrames; ++k ) {
						animation.setFrame( k, k, dis.readByte(), dis.readUnsignedShort(), 0, 0 );
					}

					// признак анимационного тайла
					tileIndices[tileIndex * 2] = -1;
					// индекс текущей анимации в массиве анимаций
					tileIndices[tileIndex * 2 + 1] = (byte) layerIndex;
					++tileIndex;
					layers[layerIndex] = animation;
					++layerIndex;
				}

				GameMidlet.gcAndWait();
			}

			final byte[] tileIds = new byte[mapHeightTiles * mapWidthTiles];
			for( int i = 0; i < tileIds.length; ++i ) {
        tileIds[i] = (byte) dis.readUnsignedByte();
      }
      
			GameMidlet.gcAndWait();
			setMapData( tileSets, layers, tileIndices, tileIds, mapWidthTiles, mapHeightTiles, tileWidth, tileHeight );
		} catch( Exception e ) {
		}
	}
// </editor-fold>
	
	
	public static void drawWrappedText( String str, int xPos, int yPos, int anchor ) {
		drawLines( wrapText( str ), xPos, yPos, anchor );
	}
	
	public static void drawLines( String[] lines, int xPos, int yPos, int anchor )
	{
		if( lines == null )			return;

		// The anchor's vertical part places the whole block; its horizontal part is applied to
		// each line from that line's width. Example: three lines with fontHeight 12 and VCENTER at
		// 100 start at y 82.
		int actualHeight = fontHeight * lines.length;
		int actualY = yPos;
		if( (anchor & Graphics.BOTTOM) != 0 ) {
      actualY = yPos - actualHeight;
    } else if( (anchor & Graphics.VCENTER) != 0 ) {
      actualY = yPos - actualHeight / 2;
    }
    
		// Blocks entirely outside the canvas clip height are skipped. In the loop, lines above the
		// top are skipped and drawing stops at the first line below the bottom.
		if( actualY >= MainCanvas.clipHeight || (actualY + actualHeight) <= 0 )			return;

		final Graphics g = MainCanvas.graphics;
		for( int i = 0; i < lines.length; ++i ) {
			if( actualY + fontHeight > 0 ) {
				if( actualY >= MainCanvas.clipHeight )				return;

        int actualX = xPos;
        final int actualWidth = currentFont.stringWidth( lines[i] );
        if( (anchor & Graphics.RIGHT) != 0 ) {
          actualX = xPos - actualWidth;
        } else if( (anchor & Graphics.HCENTER) != 0 ) {
          actualX = xPos - actualWidth / 2;
        }

				if( actualX < MainCanvas.clipWidth && (actualX + actualWidth) > 0 ) {
					g.drawString( lines[i], actualX, actualY, Graphics.TOP | Graphics.LEFT );
        }
			}

			actualY += fontHeight;
		} // for( ... )
	} // drawLines()
	
	public static String[] wrapText( String str )
	{
		// Splits at newline characters. It also splits once the line grows wider than
		// MainCanvas.clipWidth, at the last character not above a space since the line began. A
		// word with no such break before it stays on one overlong line, and an empty string gives
		// one empty line.
		final StringBuffer chars = new StringBuffer( str.length() );
		final Vector arr = new Vector();
		int lastSpaceIndex = 0;
		boolean hasSpace = false;

		for( int i = 0; i < str.length(); ) {
			char c = str.charAt( i );
			if( c <= ' ' ) {
				lastSpaceIndex = i;
				hasSpace = true;

				if( c == '\n' ) {
					arr.addElement( chars.toString() );
					chars.setLength( 0 );
					hasSpace = false;
					++i;
					continue;
				}
			}

			chars.append( c );
			final int w = currentFont.stringWidth( chars.toString() );
			if( w > MainCanvas.clipWidth && hasSpace ) {
				// Cuts the buffer back to just before the break character and resumes scanning
				// after it. Example: "ab cd" overflowing at 'd' has i = 4 and lastSpaceIndex = 2,
				// leaving length 5 - 4 + 2 - 1 = 2, so "ab" is emitted and scanning restarts at
				// 'c'.
				chars.setLength( chars.length() - i + lastSpaceIndex - 1 );

				arr.addElement( chars.toString() );
				chars.setLength( 0 );
				i = lastSpaceIndex;
				hasSpace = false;
			}
			++i;
		}

		// The remaining text is always emitted, even when it is empty.
		arr.addElement( chars.toString() );

		final String[] lines = new String[arr.size()];
		arr.copyInto( lines );

		return lines;
	} // wrapText()
} // class GameUtils
