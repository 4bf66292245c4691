/*
 * Runs one enemy of type 1, 2 or 3 through a per-type state machine, with movement, attacks,
 * collision and drawing. The constructor loads the animations, sets health from
 * YuGame.getDifficultyValue and sets the hitbox offsets. Each tick, update adds to time, computes
 * nearView and seenView, and dispatches to updateArcher, updateSoldier or updateBoss. Those
 * methods fill GameUtils.view* with this enemy's box before any collision or hit box call, and
 * apply a transition through the matching set*State, which resets time. Animation progress lives
 * in three YuGame.values slots that Animation, explosionEffect and render share.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy
{
	private Animation		mainAnim;
	/**
	 * Only type 1 loads this animation, for animMode 1; the other types leave it null.
	 */
	private Animation		altAnim;
	public Animation	curAnim;

	/**
	 * 0 selects mainAnim and 1 selects altAnim, and setAnimMode keeps this in step with curAnim.
	 */
	public int				animMode;
	/**
	 * 0 or 1. The archer shoots left (velX -5) when this is 0, and walking soldiers use velX -3
	 * for 0.
	 */
	public int				facing;
	public int				type;
	// start of this enemy's three animation-state slots in YuGame.values
	public int				bufferOffset;
	/**
	 * The meaning of each number depends on type and is set only through the set*State methods.
	 */
	public int				state;
	/**
	 * Time in deltaTime units since the last set*State call, which sets it back to 0.
	 */
	public int				time;
	public int				worldX;
	public int				worldY;
	public int				velX;
	public int				velY;
	public int				health;
	/**
	 * Counts archer shots in the current attack; at 3 the archer goes back to mode 0.
	 */
	private int				animLoopCount;
	public int			dropKind;
	/**
	 * Where state 0 and state 8 put the enemy back, and the centre of the boss's random jumps.
	 */
	private int				spawnX;
	private int				spawnY;
	private int				idleTimer;
	/**
	 * Offsets from worldX/worldY used only for the view tests in update; collision uses
	 * GameUtils.view* instead.
	 */
	private int				hitboxLeft;
	private int				hitboxTop;
	private int				hitboxRight;
	private int				hitboxBottom;
	private boolean			nearView;
	public boolean			seenView;
	/**
	 * Result of the last vertical collideX probe. The soldier logic reads it right after
	 * moveWithCollision.
	 */
	private int				curGroundFlags;
	/**
	 * Updated only when velX is non-zero, so otherwise it keeps the previous tick's flags.
	 */
	private int				curColFlags;

	private void setAnimMode( int mode, int dir )
	{
		// Zeroing the three shared slots restarts the chosen animation. Slot +1 is compared with
		// frame indices elsewhere.
		curAnim = mode == 0 ? mainAnim : altAnim;
		YuGame.values[bufferOffset] = 0;
		YuGame.values[bufferOffset + 1] = 0;
		YuGame.values[bufferOffset + 2] = 0;
		animMode = mode;
		facing = dir;
	}


	public Enemy( int type, int id, int dropKind, int x, int y )
	{
		// Each id gets its own three slots. For example, id 0 uses 500–502 and id 4 uses 512–514,
		// so different ids never overlap.
		bufferOffset = 500 + ( id * 3 );
		this.type = type;
		state = 0;
		worldX = x;
		worldY = y;
		health = YuGame.getDifficultyValue( type );
		this.dropKind = dropKind;
		spawnX = x;
		spawnY = y;

		switch( type )
		{
			case 1:
				// "earch2" becomes mode 0 and "earch1" becomes the attack mode 1.
				mainAnim = Animation.load( "earch2", YuGame.archerSprite, 1 );
				altAnim = Animation.load( "earch1", YuGame.archerSprite, 1 );
				break;
			case 2:
				mainAnim = Animation.load( "esold", YuGame.soldierSprite, 0 );
				break;
			case 3:
				mainAnim = Animation.load( "eboss", YuGame.bossSprite, 0 );
				break;
		}
		// Must follow the loads so that curAnim points at a loaded animation.
		setAnimMode( 0, 0 );
		initHitbox();
	}

	/**
	 * Copies another enemy's type, state, health and mode, with a new slot block and position. The
	 * Animation objects are shared by reference, so release on either enemy releases the same
	 * objects.
	 */
	public Enemy( Enemy src, int id, int dropKind, int x, int y )
	{
		bufferOffset = 500 + ( id * 3 );
		this.type = src.type;
		state = src.state;
		worldX = x;
		worldY = y;
		spawnX = x;
		spawnY = y;
		health = src.health;
		this.dropKind = dropKind;
		mainAnim = src.mainAnim;
		altAnim = src.altAnim;
		setAnimMode( src.animMode, src.facing );
		initHitbox();
	}

	public final void release()
	{
		if( mainAnim != null ) mainAnim.release();
		if( altAnim != null ) altAnim.release();
		mainAnim = null;
		altAnim = null;
		curAnim = null;
	}


	/**
	 * Type values other than 1–3 are ignored.
	 */
	public final void setState( int newState )
	{
		switch( type )
		{
			case 1:
				setArcherState( newState );
				break;
			case 2:
				setSoldierState( newState );
				break;
			case 3:
				setBossState( newState );
				break;
		}
	}


	public final void update( int deltaTime )
	{
		time += deltaTime;

		// nearView tests whether the box overlaps the YuGame.bounds* rectangle. seenView is then
		// tested against the camera rectangle, and only when nearView holds.
		nearView = ( worldX + hitboxLeft <= YuGame.boundsMaxX ) && ( worldX + hitboxRight >= YuGame.boundsMinX ) && ( worldY + hitboxTop <= YuGame.boundsMaxY ) && ( worldY + hitboxBottom >= YuGame.boundsMinY );
		if( !nearView )
		{
			seenView = false;
			// An idle enemy outside the bounds skips all logic, while an active one keeps running
			// off screen.
			if( state == 0 ) return;
		}
		else
		{
			seenView = ( worldX + hitboxLeft <= YuGame.cameraMaxX ) && ( worldX + hitboxRight >= YuGame.cameraX ) && ( worldY + hitboxTop <= YuGame.cameraMaxY ) && ( worldY + hitboxBottom >= YuGame.cameraY );
			// An idle archer or soldier that is already on camera stays idle. It only activates
			// while near but off camera, so it never appears in view. The boss is exempt and
			// activates on nearView alone.
			if( state == 0 && seenView && type != 3 ) return;
		}

		switch( type )
		{
			case 1:
				updateArcher( deltaTime );
				break;
			case 2:
				updateSoldier( deltaTime );
				break;
			case 3:
				updateBoss( deltaTime );
				break;
		}
	}

	private void initHitbox()
	{
		switch( type )
		{
			case 1:
				hitboxLeft = -13;
				hitboxTop = -27;
				hitboxRight = 14;
				hitboxBottom = 8;
				break;
			case 2:
				hitboxLeft = -12;
				hitboxTop = -27;
				hitboxRight = 13;
				hitboxBottom = 8;
				break;
			// The boss box spans 40 wide by 65 tall, from -57 above to 8 below worldY.
			case 3:
				hitboxLeft = -20;
				hitboxTop = -57;
				hitboxRight = 20;
				hitboxBottom = 8;
				break;
		}
	}

	public final int getWidth()
	{
		switch( type )
		{
			case 1:
				return 13;
			case 2:
				return 13;
			case 3:
				return 16;
		}
		return 0;
	}

	/**
	 * The archer's box grows from 16 to 25 tall while in attack mode. The update methods use this
	 * height to set viewTop.
	 */
	public final int getHeight()
	{
		switch( type )
		{
			case 1:
				return animMode == 0 ? 16 : 25;
			case 2:
				return 25;
			case 3:
				return 60;
		}
		return 0;
	}


	// returns true when a downward move was stopped by the ground
	private boolean moveWithCollision()
	{
		// Falling tests the row just under the feet and rising tests the row above the head.
		// GameUtils.view* must already hold this enemy's box, as the update methods set it before
		// calling.
		int moveY = ( velY > 0 ) ? ( worldY + velY ) : ( GameUtils.viewTop + velY );
		// When falling, this probes worldY+velY. When rising, it probes viewTop+velY, so the head
		// leads the motion.
		curGroundFlags = GameUtils.collideX( GameUtils.viewLeft, moveY, GameUtils.viewRight, 0xFF );
		// Bit 1 always blocks. Bits 2 or 4 block only a fall that reaches a 16-pixel row boundary:
		// worldY 30 with velY 4 gives 32 ≥ 30 and blocks, while worldY 33 gives 32 < 33 and
		// passes.
		boolean hitSolid = ( curGroundFlags & 1 ) != 0 || ( velY > 0 && ( curGroundFlags & 6 ) != 0 && ( ( ( worldY + velY ) / 16 ) * 16 >= worldY ) );
		boolean landed = false;
		if( hitSolid )
		{
			// GameUtils.scrollY moves the view box to the contact point, and worldY then takes its
			// bottom.
			GameUtils.scrollY( velY );
			worldY = GameUtils.viewBottom;
			if( velY > 0 ) landed = true;
			velY = 0;
		}
		else
		{
			worldY += velY;
			GameUtils.viewTop += velY;
			GameUtils.viewBottom += velY;
		}
		if( velX != 0 )
		{
			int moveX = ( velX > 0 ) ? ( GameUtils.viewRight + velX ) : ( GameUtils.viewLeft + velX );
			// The side probe covers viewTop down to the worldY already moved vertically this call.
			curColFlags = GameUtils.collideY( moveX, GameUtils.viewTop, worldY, 0xFF );
			if( ( curColFlags & 0x101 ) > 0 )
			{
				GameUtils.scrollX( velX );
				// Re-centres worldX on the adjusted box. With a box of x-6..x+6 the width is 13
				// and 13>>1 = 6, giving viewRight-6.
				worldX = GameUtils.viewRight - ( ( GameUtils.viewRight - GameUtils.viewLeft + 1 ) >> 1 );
				velX = 0;
			}
			else
			{
				worldX += velX;
				GameUtils.viewLeft += velX;
				GameUtils.viewRight += velX;
			}
		}
		return landed;
	}

	/**
	 * Type 1 only turns to face the hit. Type 2 gets thrown back by ±2 with velY -10, or straight
	 * up when hitFacing is 0. The boss only loses health. A negative hitFacing gives facing 1.
	 */
	public final void takeDamage( int damage, int hitFacing )
	{
		health -= damage;
		switch( type )
		{
			case 1:
				if( hitFacing != 0 ) facing = hitFacing < 0 ? 1 : 0;
				break;
			case 2:
				velX = 0;
				if( hitFacing < 0 ) velX = -2;
				else if( hitFacing > 0 ) velX = 2;
				velY = -10;
				if( hitFacing != 0 ) facing = hitFacing < 0 ? 1 : 0;
				break;
		}
	}

	public final void render()
	{
		if( !seenView ) return;
		if( type == 3 )
		{
			renderBoss();
			return;
		}
		final int px = worldX - YuGame.cameraX;
		// The +8 lowers non-boss sprites; the boss draws without it.
		final int py = worldY - YuGame.cameraY + 8;

		switch( state )
		{
			case 1:
			{
				// Passes 4 when facing is 1; the boss uses the opposite mapping.
				curAnim.drawFrames( YuGame.values, bufferOffset, px, py, facing == 1 ? 4 : 0 );
			}
			break;

			case 2:
			{
				// For the first 200 time units of state 2 only the bubble is drawn, not the enemy.
				if( time <= 200 ) drawBubble();
				else
					curAnim.drawFrames( YuGame.values, bufferOffset, px, py, facing == 1 ? 4 : 0 );
			}
			break;

			case 3:
			{
				if( time < YuGame.explosionEffect.totalDuration ) YuGame.explosionEffect.drawFrames( YuGame.values, bufferOffset, px, py, 0 );
			}
			break;
		}
	}

	/**
	 * Draws two weaponSprites frames, chosen by facing, starting 35 above worldY at the left edge.
	 * The second frame is 8 lower, and 23 to the right when facing is 0 or 8 to the left
	 * otherwise.
	 */
	private void drawBubble()
	{
		int f1, f2;
		if( facing == 1 ) { f1 = 19; f2 = 20; }
		else { f1 = 21; f2 = 22; }
		final int left = worldX - ( getWidth() >> 1 );
		final int top = worldY - 43 + 8;
		int tx = left - YuGame.cameraX;
		int ty = top - YuGame.cameraY;
		YuGame.weaponSprites.drawFrame( f1, tx, ty );
		ty += 8;
		if( facing == 0 ) tx += 23;
		else tx -= 8;
		YuGame.weaponSprites.drawFrame( f2, tx, ty );
	}


	/**
	 * Archer states: 0 idle at spawn, 1 active, 2 pause of 1500 then back to 1, 3 exploding and
	 * then 4, and 8 refills health before falling into the state 0 reset. Any other value only
	 * sets state and time.
	 */
	private void setArcherState( int newState )
	{
		switch( newState )
		{
			case 8:
				health = YuGame.getDifficultyValue( type );
				newState = 0;
				// falls through to the reset of state 0
			case 0:
				worldX = spawnX;
				worldY = spawnY;
				setAnimMode( 0, 0 );
				velY = 0;
				velX = 0;
				break;
			case 1:
				idleTimer = 0;
				setAnimMode( 0, 0 );
				break;
			case 2:
				setAnimMode( 0, facing );
				break;
			case 3:
				YuGame.values[bufferOffset] = 0;
				YuGame.values[bufferOffset + 1] = 0;
				YuGame.values[bufferOffset + 2] = 0;
				break;
		}
		state = newState;
		time = 0;
	}

	private void updateArcher( int deltaTime )
	{
		// -1 means no change. The transition is applied after this tick's work, so time resets
		// only afterwards.
		int nextState = -1;

		GameUtils.viewLeft = worldX - 6;
		GameUtils.viewRight = worldX + 6;
		GameUtils.viewTop = worldY - getHeight() + 1;
		GameUtils.viewBottom = worldY;

		switch( state )
		{

			case 0:
				if( nearView && !seenView ) nextState = 1;
				break;
			case 1:
			{
				if( !nearView )
				{
					nextState = 0;
					break;
				}

				// Read before advance, so the step from the next-to-last frame to the last one can
				// be detected.
				int prevFrame = YuGame.values[bufferOffset + 1];
				curAnim.advance( YuGame.values, bufferOffset, deltaTime );

				int dx = YuGame.player.posX - worldX;
				int dy = YuGame.player.posY - worldY;

				switch( animMode )
				{
					case 0:
						// In range means within 32 vertically and 64 horizontally. The archer
						// turns toward the player until more than 500 units have built up, then
						// switches to attack; leaving range clears the count.
						if( Math.abs( dy ) < 32 && Math.abs( dx ) < 64 )
						{
							idleTimer += deltaTime;
							if( idleTimer > 500 )
							{
								animLoopCount = 0;
								setAnimMode( 1, facing );
							}
							else
								facing = ( dx < 0 ) ? 0 : 1;
						}
						else
							idleTimer = 0;
						break;
					case 1:
						// fire once each time the attack animation reaches its last frame
						if( prevFrame == curAnim.getFrameCount() - 2
								&& YuGame.values[bufferOffset + 1] == ( curAnim.getFrameCount() - 1 ) )
						{
							animLoopCount++;
							int shotVelX = ( facing == 0 ) ? -5 : 5;
							// The shot starts 30 left or 10 right of worldX and 20 above it,
							// moving at 5 horizontally.
							YuGame.addProjectile( 3, type,
								worldX + ( ( facing == 0 ) ? -30 : 10 ), worldY - 20,
								shotVelX, 0, -1 );
						}
						// Until three shots are fired, the attack animation restarts whenever the
						// low nibble of slot +2 is 2. After that, the same condition returns to
						// mode 0.
						if( animLoopCount < 3 )
						{
							if( ( YuGame.values[bufferOffset + 2] & 0xF ) == 2 )
							{
								YuGame.values[bufferOffset] = 0;
								YuGame.values[bufferOffset + 1] = 0;
								YuGame.values[bufferOffset + 2] = 0;
							}
						}
						else
						{
							if( ( YuGame.values[bufferOffset + 2] & 0xF ) == 2 )
							{
								idleTimer = 0;
								setAnimMode( 0, facing );
							}
						}
						break;
				}
				// Width 13, with height taken from the current view box, so it follows getHeight.
				YuGame.addHitBox( GameUtils.viewLeft, GameUtils.viewTop, 13, GameUtils.viewBottom - GameUtils.viewTop + 1, type, 1, worldX, 0, -1 );
				break;
			}
			case 2:
				if( time > 1500 )
				{
					nextState = 1;
				}
				break;
			case 3:
				if( time < YuGame.explosionEffect.totalDuration )
					YuGame.explosionEffect.advance( YuGame.values, bufferOffset, deltaTime );
				else
					nextState = 4;
				break;
		}

		if( nextState >= 0 ) setArcherState( nextState );
	}



	/**
	 * Soldier state 1 starts walking toward the player at speed 3. State 2 keeps the velocity
	 * takeDamage set. States 3 and 8 behave as for the archer.
	 */
	private void setSoldierState( int newState )
	{
		switch( newState )
		{
			case 8:
				health = YuGame.getDifficultyValue( type );
				newState = 0;
				// falls through to the reset of state 0
			case 0:
				worldX = spawnX;
				worldY = spawnY;
				velY = 0;
				velX = 0;
				break;
			case 1:
				if( YuGame.player.posX < worldX )
				{
					setAnimMode( 0, 0 );
					velX = -3;
				}
				else
				{
					setAnimMode( 0, 1 );
					velX = 3;
				}
				break;
			case 3:
				YuGame.values[bufferOffset] = 0;
				YuGame.values[bufferOffset + 1] = 0;
				YuGame.values[bufferOffset + 2] = 0;
				break;
		}
		state = newState;
		time = 0;
	}

	private void updateSoldier( int deltaTime )
	{
		int nextState = -1;

		GameUtils.viewLeft = worldX - 6;
		GameUtils.viewRight = worldX + 6;
		GameUtils.viewTop = worldY - getHeight() + 1;
		GameUtils.viewBottom = worldY;

		switch( state )
		{
			case 0:
				if( nearView && !seenView ) nextState = 1;
				break;
			case 1:
			{
				if( !nearView )
				{
					nextState = 0;
					break;
				}

				curAnim.advance( YuGame.values, bufferOffset, deltaTime );

				// Gravity adds 2 per tick, capped at 8.
				velY += 2;
				if( velY > 8 ) velY = 8;
				moveWithCollision();
				// turn around when blocked sideways
				if( ( curColFlags & 0x101 ) != 0 )
				{
					if( facing == 0 )
					{
						setAnimMode( 0, 1 );
						velX = 3;
					}
					else
					{
						setAnimMode( 0, 0 );
						velX = -3;
					}
				}
				// Flags exactly 16 kill the soldier. Bit 0x20 costs 1 health with hitFacing 0,
				// which bounces it straight up into state 2, or into state 3 at zero health.
				if( curGroundFlags == 16 )
				{
					nextState = 3;
				}
				else if( ( curGroundFlags & 0x20 ) != 0 )
				{
					takeDamage( 1, 0 );
					if( health <= 0 ) nextState = 3;
					else nextState = 2;
				}
				else
				{
					YuGame.addHitBox( GameUtils.viewLeft, GameUtils.viewTop, 13, 25, type, 1, worldX, velX, -1 );
				}
				break;
			}
			case 2:
			{
				if( time > 1500 )
				{
					nextState = 1;
					break;
				}
				velY += 2;
				if( velY > 8 ) velY = 8;
				boolean landed = moveWithCollision();
				if( landed )
				{
					// On landing in state 2, this tick's horizontal step is undone and sideways
					// motion stops.
					worldX -= velX;
					GameUtils.viewLeft -= velX;
					GameUtils.viewRight -= velX;
					velX = 0;
				}
				if( curGroundFlags == 16 ) nextState = 3;
				break;
			}
			case 3:
				if( time < YuGame.explosionEffect.totalDuration )
					YuGame.explosionEffect.advance( YuGame.values, bufferOffset, deltaTime );
				else
					nextState = 4;
				break;
		}

		if( nextState >= 0 ) setSoldierState( nextState );
	}


	/**
	 * Boss cycle: 0 waits, 5 appears for 1000, 1 attacks for 5000, 7 vanishes for 1000, 6 is a
	 * jump within ±80/±48 of spawn followed by a 3000 wait, then back to 5. State 2 flashes for
	 * 200 and then goes to 6. State 3 explodes and after 5000 goes to 4.
	 */
	private void setBossState( int newState )
	{
		switch( newState )
		{
			case 8:
				health = YuGame.getDifficultyValue( 3 );
				newState = 0;
				// falls through to the reset of state 0
			case 0:
				worldX = spawnX;
				worldY = spawnY;
				seenView = false;
				break;
			case 4:
				// The boss entering state 4 is what sets YuGame.nextState.
				YuGame.nextState = 2;
				break;
			case 5:
				setAnimMode( 0, ( worldX - YuGame.player.posX < 0 ) ? 1 : 0 );
				break;
			case 3:
				YuGame.values[bufferOffset] = 0;
				YuGame.values[bufferOffset + 1] = 0;
				YuGame.values[bufferOffset + 2] = 0;
				break;
			case 6:
				worldX = GameUtils.randomRange( spawnX - 80, spawnX + 80 );
				worldY = GameUtils.randomRange( spawnY - 48, spawnY + 48 );
				break;
		}
		state = newState;
		time = 0;
	}

	private void updateBoss( int deltaTime )
	{
		int nextState = -1;

		// Comparing prevTime with time makes the 2500 mark fire exactly once per attack.
		int prevTime = time - deltaTime;

		GameUtils.viewLeft = worldX - 7;
		GameUtils.viewRight = worldX + 8;
		GameUtils.viewTop = worldY - 60 + 1;
		GameUtils.viewBottom = worldY;

		switch( state )
		{
			case 0:
				if( nearView ) nextState = 5;
				break;
			case 5:
			{
				curAnim.advance( YuGame.values, bufferOffset, deltaTime );
				if( time > 1000 ) nextState = 1;
				break;
			}
			case 1:
			{
				if( time > 5000 ) nextState = 7;
				else
				{
					curAnim.advance( YuGame.values, bufferOffset, deltaTime );
					// fire one aimed shot halfway through the attack
					if( prevTime < 2500 && time >= 2500 )
					{
						int dx = YuGame.player.posX - worldX;
						int dy = YuGame.player.posY - ( worldY - 30 );
						int dist = GameUtils.isqrt( dx * dx + dy * dy );
						int speed = 8;
						// Scales the vector to a speed of about 8 using integer division. For
						// example, dx 30 and dy 40 give dist 50, so the shot velocity is (4, 6).
						dx = ( dx * speed ) / dist;
						dy = ( dy * speed ) / dist;
						YuGame.addProjectile( 6, 3, worldX, worldY - 30, dx, dy, -1 );
					}
					int curDir = worldX - YuGame.player.posX < 0 ? 1 : 0;
					if( facing != curDir ) setAnimMode( 0, curDir );
					// 16 wide by 60 tall, matching the view box set above.
					YuGame.addHitBox( GameUtils.viewLeft, GameUtils.viewTop, 16, 60, type, 1, worldX, 0, -1 );
				}
				break;
			}
			case 7:
			{
				curAnim.advance( YuGame.values, bufferOffset, deltaTime );
				if( time > 1000 ) nextState = 6;
				break;
			}
			case 6:
			{
				if( time > 3000 ) nextState = 5;
				break;
			}
			case 2:
				if( time > 200 ) nextState = 6;
				break;
			case 3:
			{
				if( time < YuGame.explosionEffect.totalDuration )
					YuGame.explosionEffect.advance( YuGame.values, bufferOffset, deltaTime );
				if( time > 5000 ) nextState = 4;
				break;
			}
		}

		if( nextState >= 0 ) setBossState( nextState );
	}

	private void renderBoss()
	{
		final int px = worldX - YuGame.cameraX;
		final int py = worldY - YuGame.cameraY;
		switch( state )
		{
			case 3:
			{
				if( seenView && time < YuGame.explosionEffect.totalDuration )
					YuGame.explosionEffect.drawFrames( YuGame.values, bufferOffset, px, py, 0 );
				// While exploding, the whole map is filled white on alternate 128-unit periods,
				// since this tests bit 7 of time.
				if( ( ( time >> 7 ) & 0x1 ) == 0 )
				{
					MainCanvas.graphics.setColor( 0xFFFFFF );
					MainCanvas.graphics.fillRect( 0, 0, YuGame.mapW, YuGame.mapH );
				}
				break;
			}
			case 5:
			case 7:
			{
				if( !seenView ) break;
				// blink while appearing and vanishing
				if( ( time / 100 ) % 2 == 0 )
					curAnim.drawFrames( YuGame.values, bufferOffset, px, py, facing == 0 ? 4 : 0 );
				break;
			}
			case 1:
				if( seenView )
					curAnim.drawFrames( YuGame.values, bufferOffset, px, py, facing == 0 ? 4 : 0 );
				break;
			case 2:
			{
				Graphics graphics = MainCanvas.graphics;
				graphics.setColor( 0xFFFFFF );
				graphics.fillRect( 0, 0, YuGame.mapW, YuGame.mapH );
				break;
			}
			default:
				break;
		}
	}

}
