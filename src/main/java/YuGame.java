/*
 * Drives a state machine for an action game on MIDP: update applies a pending nextState and
 * advances the current state, and render draws that state and, when a change is pending, frees
 * what the state being left had loaded. Any code can request a state by writing nextState; the
 * switch happens at the start of the next update. During play the player and enemies are objects,
 * while projectiles, jars, drops, hit boxes, map rectangles and high scores live in fixed blocks
 * of the shared values array. Levels load one step per update through loadStep, and saveSettings
 * writes settings, scores and a progress snapshot as one record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Overrides the GameMidlet hooks init, update, render, resize, resume and destroyApp; every field
 * is static, so gameInstance is the only handle on the running instance.
 */
public final class YuGame extends GameMidlet {
	
	public static YuGame gameInstance;
	/**
	 * Current state number; it changes only at the start of update, copied from nextState.
	 */
	private static int state;
	/**
	 * Time spent in the current state: stateTicks sums update's delta argument and stateTime sums
	 * the inherited frameDelta; both restart at 0 on every switch, before the state's code runs.
	 */
	private static int stateTicks;
	private static int stateTime;
	/**
	 * -1 means no change pending. A state number written here takes effect at the next update, and
	 * until then render runs the cleanup for the state being left.
	 */
	public static int nextState;
	/**
	 * True only from the update that applies a switch until the next update clears it, so render
	 * sees it too; states use it for one-time setup, and the level-clear screen uses it to draw
	 * and bank its bonus once.
	 */
	private static boolean stateEntered;
	/**
	 * Keeps the fade overlay drawn for one render after fading has turned false, so the final
	 * fadeLevel is shown.
	 */
	private static boolean flashing;
	public static boolean fading;
	/**
	 * Fade progress on a 0 to 256 scale; render turns it into an arc of fadeLevel * 360 >> 8
	 * degrees, so 128 gives 180.
	 */
	public static int fadeLevel;
	public static int fadeStep;
	/**
	 * When true the fade overlay covers the view box, otherwise only the map area.
	 */
	public static boolean clipToView;
	/**
	 * Current level, 1 to 7; it picks the level name as level - 1 and forms the .area file name.
	 */
	private static int level;
	/**
	 * Next loading step to run, 0 to 8; state 0 keeps calling loadStep until it reaches 8.
	 */
	private static int loadStep;
	/**
	 * Number of map entries of types 1 to 3, counted while reading the .area file; it sizes
	 * enemies so load step 2 fills the array exactly.
	 */
	private static int enemyCount;
	private static int mapEntryCount;
	/**
	 * Entry coordinates as x, y pairs plus their flag bytes, held only from load step 1 until load
	 * step 2 drops them.
	 */
	private static short[] mapData;
	private static byte[] mapFlags;
	/**
	 * Player start from the type-15 map entry; stays 0, 0 when the level has none.
	 */
	private static int spawnX;
	private static int spawnY;
	/**
	 * Sprite sheets loaded by loadStep and set to null again by unloadLevel; splashSprite is
	 * instead loaded and dropped by the title and menu states.
	 */
	public static SpriteSheet archerSprite;
	public static SpriteSheet soldierSprite;
	public static SpriteSheet bossSprite;
	public static SpriteSheet playerSprite;
	private static SpriteSheet interfaceSprite;
	private static SpriteSheet splashSprite;
	private static SpriteSheet itemSprites;
	public static SpriteSheet weaponSprites;
	/**
	 * Logos that loaded successfully, shown one after another by state 17; logoIndex is the one on
	 * screen.
	 */
	private static Image[] logoImages;
	private static int logoIndex;
	/**
	 * Number of filled rectangles stored at the start of values, 5 ints each: left, top, inclusive
	 * right, inclusive bottom, colour.
	 */
	private static int rectCount;
	/**
	 * The HUD bar is redrawn only when this is set; in this class addScore, resume and resize set
	 * it, and render clears it after drawHud.
	 */
	public static boolean needRepaint;
	/**
	 * View box: at most 128 by 152, centred on the screen; resize then takes one font line off its
	 * height for the soft-key panel.
	 */
	private static int viewX;
	private static int viewY;
	private static int viewW;
	private static int viewH;
	/**
	 * Panel: one font line directly under the shortened view, where drawBackground draws the
	 * soft-key markers.
	 */
	private static int panelX;
	private static int panelY;
	private static int panelW;
	private static int panelH;
	/**
	 * HUD bar: the 24 pixels under the map area, inside the full-height view box.
	 */
	private static int barX;
	private static int barY;
	private static int barW;
	private static int barH;
	/**
	 * Map area: the view box minus the 24-pixel HUD bar; play, the pause menu and the default fade
	 * overlay are drawn here.
	 */
	public static int mapX;
	public static int mapY;
	public static int mapW;
	public static int mapH;
	/**
	 * Camera rectangle widened by 32 pixels on every side, recomputed by updateCamera.
	 */
	public static int boundsMinX;
	public static int boundsMinY;
	public static int boundsMaxX;
	public static int boundsMaxY;
	/**
	 * Camera in world pixels: cameraX/cameraY is the top-left, cameraMaxX/cameraMaxY the inclusive
	 * bottom-right, and viewportW/viewportH its size, equal to the map area.
	 */
	public static int cameraX;
	public static int cameraY;
	public static int viewportW;
	public static int viewportH;
	public static int cameraMaxX;
	public static int cameraMaxY;
	/**
	 * Camera centre in world pixels, eased towards a target each frame by updateCamera.
	 */
	public static int scrollX;
	public static int scrollY;
	/**
	 * With scrollSnap set, updateCamera aims below the player instead of using the dead zone;
	 * scrollTargetY records scrollY on the first such frame and returns to -1 once scrollY ends a
	 * frame equal to it.
	 */
	public static int scrollTargetY = -1;
	public static boolean scrollSnap = false;
	/**
	 * Used slots of the two 8-slot hit-box lists in values; addHitBox stops adding at 8.
	 */
	private static int playerHitBoxCount;
	private static int enemyHitBoxCount;
	/**
	 * Checkpoint and exit boxes read from the level file; addArea keeps at most 10 and 1.
	 */
	public static int checkpointCount;
	public static int exitCount;
	/**
	 * Animations for the explosion, bomb and hit spark projectiles, loaded at load step 6 and
	 * released by unloadLevel.
	 */
	public static Animation explosionEffect;
	public static Animation bombEffect;
	public static Animation hitEffect;
	/**
	 * Number of nonzero projectile slots, kept in step by addProjectile, updateProjectiles and
	 * clearProjectiles.
	 */
	private static int projectileCount;
	/**
	 * Jars placed in this level and jars whose broken remains have been removed; the level-clear
	 * screen compares the two.
	 */
	private static int jarCount;
	private static int brokenJarCount;
	private static int dropCount;
	/**
	 * Item codes of the menu on screen, rebuilt on entering states 8 and 9; getMenuLabel and
	 * handleMenuAction map each code to its label and action.
	 */
	private static byte[] menuItems;
	private static int menuIndex;
	/**
	 * Top-left of splash frame 0, worked out by the title render and reused by the menu render so
	 * the logo keeps its place.
	 */
	private static int menuX;
	private static int menuY;
	/**
	 * Set when level 7 starts loading; lets the difficulty option reach 2.
	 */
	private static boolean hardUnlocked;
	/**
	 * 0 to 2; picks the column of difficultyTable and multiplies scores and bonuses by difficulty
	 * + 1.
	 */
	private static int difficulty = 1;
	/**
	 * Snapshot taken by backupProgress(0) and restored by resetGame(3); savedLevel 0 means there
	 * is nothing to continue and hides the Continue item.
	 */
	private static int savedLevel;
	private static int savedDifficulty;
	private static int savedCheckpoint;
	private static int savedScore;
	private static int savedNextLifeScore;
	private static int savedNextCreditScore;
	private static int savedLives;
	private static int savedHealth;
	private static int savedBombs;
	private static int savedSuperEnergy;
	private static int savedCredits;
	/**
	 * Row of the score just entered in the hall of fame, or -1; that row blinks, and the value
	 * decides whether the hall of fame returns to the title or to the menu.
	 */
	private static int highscoreIndex;
	/**
	 * Names matching the scores at values[590] to values[594].
	 */
	private static String[] highscoreNames;
	/**
	 * Enemies of the loaded level, in map-entry order; each is given its own slot index.
	 */
	public static Enemy[] enemies;
	/**
	 * Four rows of three values, one per difficulty, read as difficultyTable[row * 3 +
	 * difficulty]. Row 0 is the starting health: 6, 4 and 4; row 3 on difficulty 2 reads index 11,
	 * giving 12.
	 */
	private static final int[] difficultyTable = {
		6, 4, 4,
		1, 1, 2,
		1, 1, 2,
		6, 8, 12
	};
	public static Player player;
	/**
	 * bombs, lives and superEnergy are drawn by drawHud as one digit frame each.
	 */
	public static int bombs;
	public static int lives;
	public static int superEnergy;
	public static int score;
	public static int credits;
	/**
	 * Score thresholds for the next extra life and extra credit; addScore doubles each when it is
	 * crossed.
	 */
	private static int nextLifeScore;
	private static int nextCreditScore;
	/**
	 * -1 means no checkpoint reached; resetGame modes 0 and 1 set it back and the snapshot stores
	 * it.
	 */
	public static int lastCheckpoint;
	public static int health;
	/**
	 * Wrapped lines of the scrolling story or acknowledgement text and their current top y inside
	 * the shortened viewport.
	 */
	private static String[] popupLines;
	private static int popupScroll;
	/**
	 * Wrapped title and body of the help or about page on screen; the body scrolls by
	 * helpScrollOffset, moving helpScrollDelta pixels per update after a helpScrollTimer pause, in
	 * direction helpScrollDir.
	 */
	private static String[] headerLines;
	private static String[] bodyLines;
	private static int helpScrollDelta;
	private static int helpScrollDir;
	private static int helpScrollTimer;
	private static int helpScrollOffset;
	/**
	 * Position in helpTexts: helpPage picks the title and helpLine the text within it.
	 */
	private static int helpPage;
	private static int helpLine;
	private static String[] helpTitles;
	private static String[][] helpTexts;
	/**
	 * Shared int pool with fixed blocks: map rects from 0 (5 ints each), player hit boxes from 100
	 * and enemy hit boxes from 164 (8 slots of 8 ints each), checkpoint boxes from 228 (10 of 4), one
	 * exit box at 268, projectiles from 272 (10 of 10), jars from 372 (15 of 6), drops from
	 * 462 (5 of 7), data passed to GameUtils.advanceLayers and drawMap from 575, and the five high
	 * scores at 590 to 594, best first. 595 is one past the last index used.
	 */
	public static int[] values = new int[595];
	
	/**
	 * Runs once: loads saved settings or writes defaults, loads the selection sound into slot 0,
	 * and requests state 17 so the logos come first. A failure while loading the sound is
	 * swallowed and start-up carries on.
	 */
	public final void init() {
		gameInstance = this;
		// Constructed before loadSettings, which reads the stored record through
		// GameUtils.loadData.
		new GameUtils();
		loadSettings();
		
		try {
			// Resource loads in this class are wrapped in updateBigFile(0) and updateBigFile(1).
			MainCanvas.updateBigFile(0);
			MainCanvas.loadMusic("select", 0);
			MainCanvas.updateBigFile(1);
		} catch(Exception ex) {}
		
		nextState = 17;
	}

	public final void destroyApp(boolean unconditional) {
		// Writes settings and scores on exit; the stored snapshot is whatever backupProgress last
		// set.
		saveSettings();
		exitRequested = true;
	}

	public final void resume() {
		// The HUD bar is drawn only on demand, so it is flagged for redraw when resume is called.
		needRepaint = true;
	}

	/**
	 * Called each frame with the elapsed delta. It applies a pending state change, steps the fade,
	 * reads the key action and runs the current state's logic; most states only request the next
	 * one through nextState.
	 */
	public final void update(int delta) throws Exception {
		stateEntered = false;
		// Time is added before a pending switch is applied, so a state's first update always sees
		// 0.
		stateTicks += delta;
		stateTime += frameDelta;
		
		if(nextState != -1) {
			state = nextState;
			nextState = -1;
			stateTicks = 0;
			stateTime = 0;
			stateEntered = true;
		}
		
		// Each fading update adds 2 * fadeStep, tests the end, then takes one fadeStep back, so
		// fadeLevel climbs by fadeStep: with fadeStep 16 from 0 it goes 16, 32, ..., 224, then 224
		// + 32 = 256 ends the fade and leaves 240.
		if(fading) {
			YuGame.flashing = true;
			fadeLevel += fadeStep * 2;
			if(fadeLevel <= 0 || fadeLevel >= 256) {
				fading = false;
			}
			fadeLevel -= fadeStep;
		}
		
		GameUtils.updateKeyAction();

		switch(state) {
			// State 0 loads a level: the entering update records progress, saves and returns; the
			// next eight updates run load steps 0 to 7, one each (step 4 only advances the
			// counter); the update after that starts play with music slot 5.
			case 0:
				if(stateEntered) {
					// Reaching level 7 unlocks the third difficulty, and saveSettings below stores
					// it at once.
					if(level == 7) {
						hardUnlocked = true;
					}

					// Snapshot at level start, so Continue restarts this level with the stats the
					// player had on arrival.
					backupProgress(0);
					saveSettings();
					loadStep = 0;

					MainCanvas.updateBigFile(0);
					return;
				}

				if(loadStep < 8) {
					loadStep();
					return;
				}

				MainCanvas.updateBigFile(1);
				player.setMode(6);
				nextState = 1;
				MainCanvas.playMusic(5);
				return;
				
			// State 1 is play. Projectiles move before their hit boxes are added, so the boxes use
			// this frame's positions.
			case 1:
				if(stateEntered) {
					GameUtils.setActions(0, -1);
				}

				// Action 3 opens the pause menu, ignored while a fade runs; leaving for state 9
				// keeps the level loaded.
				if(!fading && 3 == GameUtils.keyAction) {
					nextState = 9;
				}

				GameUtils.advanceLayers(values, 575, delta);
				// Hit-box lists are rebuilt every frame. They are emptied here, filled by the
				// player, the enemies and addProjectileHitBoxes, then read by updateJars,
				// resolveHits and resolveHitsOnPlayer, in that order.
				playerHitBoxCount = 0;
				enemyHitBoxCount = 0;
				player.update(delta);
				updateCamera();

				// Enemies in state 4 are neither updated nor drawn.
				for(int index = 0; index < enemies.length; index++) {
					Enemy enemy = enemies[index];
					if(enemy.state != 4) {
						enemy.update(delta);
					}
				}

				if(projectileCount > 0) {
					updateProjectiles(delta);
					addProjectileHitBoxes();
				}

				if(dropCount > 0) {
					updateDrops(delta);
				}

				updateJars(delta);

				if(playerHitBoxCount > 0) {
					resolveHits();
				}

				// Enemy-side boxes are tested against the player only in player mode 0.
				if(enemyHitBoxCount > 0 && player.mode == 0) {
					resolveHitsOnPlayer();
				}
				break;
				
			// State 2 fades the view box to black, then shows the level-clear tally. The fade
			// advances from the next update, since the fade step runs before this switch.
			case 2:
				if(stateEntered) {
					fading = true;
					fadeLevel = 0;
					fadeStep = 16;
					clipToView = true;
				}

				if(!fading) {
					nextState = 15;
				}
				break;
				
			// State 3 asks whether to continue: action 0 spends a credit and goes to the get-ready
			// screen; otherwise after 10000 of stateTime it is game over.
			case 3:
				if(stateEntered) {
					GameUtils.setActions(1, -1);
				}

				if(stateTime > 10000) {
					nextState = 4;
				} else if(0 == GameUtils.keyAction) {
					resetGame(2);
					nextState = 5;
				}
				break;
				
			// State 4 is game over: the snapshot is cleared, so Continue disappears. After action
			// 0 or 4000, a score at or above the lowest hall-of-fame score asks for a name, else
			// the title follows.
			case 4:
				if(stateEntered) {
					GameUtils.setActions(1, -1);
					backupProgress(1);
					saveSettings();
					MainCanvas.updateBigFile(0);
					MainCanvas.loadMusic("dead", 2);
					MainCanvas.updateBigFile(1);
					MainCanvas.playMusic(2);
				}

				if(0 == GameUtils.keyAction || stateTime > 4000) {
					if(score < values[594]) {
						nextState = 7;
					} else {
						nextState = 10;
					}
				}
				break;
				
			// State 5, get ready: restores health and superEnergy through resetGame(1) and reloads
			// the current level.
			case 5:
				if(stateEntered) {
					GameUtils.setActions(1, -1);
				}

				if(0 == GameUtils.keyAction || stateTime > 4000) {
					resetGame(1);
					nextState = 0;
				}
				break;
				
			// State 6 follows the last level: clears the snapshot, plays slot 1, and after 10000
			// of stateTicks makes the same name-entry test as game over.
			case 6:
				if(stateEntered) {
					backupProgress(1);
					saveSettings();
					MainCanvas.updateBigFile(0);
					MainCanvas.loadMusic("intro", 1);
					MainCanvas.updateBigFile(1);
					MainCanvas.playMusic(1);
				}

				if(stateTicks >= 10000) {
					if(score < values[594]) {
						nextState = 7;
					} else {
						nextState = 10;
					}
				}
				break;
				
			// State 7 is the title screen; it loads the splash sheet with its stored frames and
			// moves to the menu once the inherited accumulatedTime reads 0.
			case 7:
				if(stateEntered) {
					MainCanvas.updateBigFile(0);
					splashSprite = SpriteSheet.load(MainCanvas.openStream("bsplash.tsplash.ts", true), null, null, false, false);
					MainCanvas.loadMusic("intro", 1);
					MainCanvas.updateBigFile(1);
					MainCanvas.playMusic(1);
					return;
				}

				if(accumulatedTime == 0) {
					nextState = 8;
					return;
				}
				break;
				
			// State 8 is the main menu. The splash sheet is reloaded with a fourth frame, frame 2
			// under transform code 4; render draws frames 3 and 2 on either side of the selected
			// item.
			case 8:
				if(stateEntered) {
					GameUtils.setActions(1, -1);
					MainCanvas.updateBigFile(0);
					splashSprite = SpriteSheet.load(MainCanvas.openStream("bsplash.tsplash.ts", true), new byte[]{0, 1, 2, 2}, new byte[]{0, 0, 0, 4}, false, false);
					MainCanvas.updateBigFile(1);
					menuIndex = 0;

					int index = 0;
					// Six fixed items, plus Continue when a snapshot exists and Sound and
					// Vibration when the device supports them; with all three, nine items.
					YuGame.menuItems = new byte[6 + (savedLevel == 0 ? 0 : 1) + (MainCanvas.isMidiSupported() ? 1 : 0) + (MainCanvas.isVibrationSupported() ? 1 : 0)];

					if(savedLevel > 0) {
						YuGame.menuItems[index++] = 10;
					}

					YuGame.menuItems[index++] = 9;
					YuGame.menuItems[index++] = 1;
					YuGame.menuItems[index++] = 2;
					YuGame.menuItems[index++] = 8;

					if(MainCanvas.isMidiSupported()) {
						YuGame.menuItems[index++] = 4;
					}

					if(MainCanvas.isVibrationSupported()) {
						YuGame.menuItems[index++] = 5;
					}

					YuGame.menuItems[index++] = 3;
					YuGame.menuItems[index] = 7;
					MainCanvas.playMusic(0);
				}

				// Action 0 runs the selected item, 1 and 2 move up and down with wrap-around, so
				// up from item 0 of 9 selects item 8; each plays the sound in slot 0.
				switch(GameUtils.keyAction) {
					case 0:
						handleMenuAction();
						MainCanvas.playMusic(0);
						return;
						
					case 1:
						if(--menuIndex < 0) {
							menuIndex = YuGame.menuItems.length - 1;
						}
						MainCanvas.playMusic(0);
						return;
						
					case 2:
						menuIndex++;
						menuIndex %= YuGame.menuItems.length;
						MainCanvas.playMusic(0);
						return;
						
					default:
						return;
				}
				
			// State 9 is the pause menu drawn over the map area: Resume, the optional Sound and
			// Vibration toggles, and Main menu. Selection stops at both ends instead of wrapping.
			case 9:
				if(stateEntered) {
					GameUtils.setActions(1, -1);
					menuIndex = 0;
					int index = 0;

					YuGame.menuItems = new byte[2 + (MainCanvas.isMidiSupported() ? 1 : 0) + (MainCanvas.isVibrationSupported() ? 1 : 0)];
					YuGame.menuItems[index++] = 6;

					if(MainCanvas.isMidiSupported()) {
						YuGame.menuItems[index++] = 4;
					}

					if(MainCanvas.isVibrationSupported()) {
						YuGame.menuItems[index++] = 5;
					}

					YuGame.menuItems[index] = 0;
					MainCanvas.playMusic(0);
				}

				switch(GameUtils.keyAction) {
					case 0:
						handleMenuAction();
						MainCanvas.playMusic(0);
						return;
						
					case 1:
						if(menuIndex > 0) {
							menuIndex--;
						}
						MainCanvas.playMusic(0);
						return;
						
					case 2:
						if(menuIndex < YuGame.menuItems.length - 1) {
							menuIndex++;
						}
						MainCanvas.playMusic(0);
						return;
						
					default:
						return;
				}
				
			// State 10 takes a name through the GameUtils code input; when it reports done, the
			// score is inserted and saved before the hall of fame is shown.
			case 10:
				if(stateEntered) {
					GameUtils.setActions(1, -1);
					GameUtils.resetCode();
					return;
				}

				if(GameUtils.handleCodeInput()) {
					setHighscore(GameUtils.getCodeString(), score);
					saveSettings();
					nextState = 11;
				}
				break;
				
			// State 11 is the hall of fame. Reached after name entry (highscoreIndex 0 or more) it
			// returns to the title, reached from the menu (-1) it returns to the menu; action 4 or
			// 0, or 10000 of stateTime, leaves it.
			case 11:
				if(stateEntered) {
					if(highscoreIndex >= 0) {
						GameUtils.setActions(1, -1);
					} else {
						GameUtils.setActions(2, -1);
					}
				}

				if(4 == GameUtils.keyAction || 0 == GameUtils.keyAction || stateTime >= 10000) {
					if(highscoreIndex >= 0) {
						nextState = 7;
					} else {
						nextState = 8;
					}
				}
				break;
				
			// State 12 shows the about text. Font and viewport are set every update, before
			// updateHelpScroll measures the text against MainCanvas.clipHeight.
			case 12:
				GameUtils.setFontSize(0);
				MainCanvas.setViewport(viewX, viewY, viewW, viewH);

				if(stateEntered) {
					GameUtils.setActions(2, -1);
					setHelpPage("Об игре", "Yu\n1.2.05\n(c)2005 Example Studio\n\nURL:\nwww.\nexample-game\n.example\n\nwww.publisher.example");
				}

				switch(GameUtils.keyAction) {
					case 4:
						nextState = 8;
						return;
						
					default:
						updateHelpScroll();
						return;
				}
				
			// State 13 is the help viewer: four titled pages whose texts are shown one at a time.
			// Actions 0 and 2 go forward, 1 back, 4 to the menu; any other action lets
			// updateHelpScroll run.
			case 13:
				GameUtils.setFontSize(0);
				MainCanvas.setViewport(viewX, viewY, viewW, viewH);

				if(stateEntered) {
					GameUtils.setActions(2, 1);
					helpTitles = new String[4];
					helpTitles[0] = "Движения";
					helpTitles[1] = "Удары";
					helpTitles[2] = "Примечания";
					helpTitles[3] = "Разное";
					helpTexts = new String[4][];
					helpTexts[0] = new String[3];

					StringBuffer moveText = new StringBuffer();
					moveText.append('2').append(": Подпрыгнуть\n");
					moveText.append('8').append(": Пригнуться\n");
					moveText.append('4').append(": Влево\n");
					moveText.append('6').append(": Вправо");
					helpTexts[0][0] = moveText.toString();

					StringBuffer attackText = new StringBuffer();
					attackText.append('1').append(": Прыгнуть влево\n");
					attackText.append('3').append(": Прыгнуть вправо\n");
					attackText.append('7').append(": Перекатиться влево\n");
					attackText.append('9').append(": Перекатиться вправо");
					helpTexts[0][1] = attackText.toString();

					StringBuffer highJumpText = new StringBuffer();
					highJumpText.append('8').append('+').append('2').append(": Высокий прыжок\n");
					highJumpText.append('8').append('+').append('8').append(": Прыгнуть вниз");
					helpTexts[0][2] = highJumpText.toString();
					helpTexts[1] = new String[3];

					StringBuffer itemText = new StringBuffer();
					itemText.append('5').append(": Метнуть нож\n");
					itemText.append('0').append(": Метнуть бомбу\n");
					itemText.append('#').append(": Супер-энергия");
					helpTexts[1][0] = itemText.toString();

					StringBuffer comboText = new StringBuffer();
					comboText.append('4').append('+').append('4').append(": Ударить мечом влево\n");
					comboText.append('6').append('+').append('6').append(": Ударить мечом вправо\n");
					comboText.append('2').append('+').append('2').append(": Удар мечом в прыжке");
					helpTexts[1][1] = comboText.toString();

					StringBuffer jumpComboText = new StringBuffer();
					jumpComboText.append('1').append('+').append('1').append(": Удар мечом в прыжке влево\n");
					jumpComboText.append('3').append('+').append('3').append(": Удар мечом в прыжке вправо");
					helpTexts[1][2] = jumpComboText.toString();
					helpTexts[2] = new String[1];
					helpTexts[2][0] = "Удар мечом в прыжке позволяет герою взлетать выше, избегая стрел";
					helpTexts[3] = new String[3];

					StringBuffer cameraText = new StringBuffer();
					cameraText.append('8').append("+Подождите: камера не работает");
					helpTexts[3][0] = cameraText.toString();
					helpTexts[3][1] = "В качестве контрольных пунктов используются тигры";
					helpTexts[3][2] = "Дополнительные жизни можно собирать на специальных пунктах";
					helpPage = 0;
					helpLine = 0;
					setHelpPage(helpTitles[0], helpTexts[0][0]);
				}

				switch(GameUtils.keyAction) {
					case 0:
					case 2:
						if(helpPage == helpTitles.length - 1 && helpLine == helpTexts[helpPage].length - 1) {
							return;
						}

						// Stepping past a page's last text goes to the next page's first: from
						// page 0, text 2, the step gives text 3, which equals the length 3, so it
						// becomes page 1, text 0.
						helpLine++;
						if(helpLine == helpTexts[helpPage].length) {
							helpLine = 0;
							helpPage++;
						}
						setHelpPage(helpTitles[helpPage], helpTexts[helpPage][helpLine]);
						return;
						
					case 1:
						if(helpPage == 0 && helpLine == 0) {
							return;
						}

						// Going back from a page's first text lands on the last text of the
						// previous page.
						helpLine--;
						if(helpLine < 0) {
							helpPage--;
							helpLine = helpTexts[helpPage].length - 1;
						}
						setHelpPage(helpTitles[helpPage], helpTexts[helpPage][helpLine]);
						return;
						
					case 4:
						nextState = 8;
						return;
						
					default:
						updateHelpScroll();
						return;
				}
				
			// States 14 and 16 scroll a text up through the view minus its top font line: 14 is
			// the story shown before level 1, 16 the acknowledgement after the logos.
			case 14:
			case 16:
				GameUtils.setFontSize(0);
				if(stateEntered) {
					GameUtils.setActions(1, -1);
					MainCanvas.setViewport(viewX, viewY + GameUtils.fontHeight, viewW, viewH - GameUtils.fontHeight);
					popupLines = GameUtils.wrapText(state == 14 ? "В те стародавние времена, когда Китай ждал появления верховного правителя, только Космическое Зеркало могло сказать, кто действительно заслужил эту высокую честь - установить мир и успешно править царством.\n\nРодился великий наследник Хиа. Теперь он должен выиграть битву с темными силами и выполнив то, что ему предначертано.\n\n-Пергамент Зао-" : "Благодарим за спонсорскую поддержку французский Национальный Центр Кинематографии и министерство экономики, промышленности и финансов");
					// Text starts just below the bottom of that viewport.
					popupScroll = viewH - GameUtils.fontHeight;
				}

				int totalHeight = 0;
				if(popupLines != null) {
					totalHeight = popupLines.length * GameUtils.fontHeight;
				}

				// Moves up one pixel per update until the last line has passed the top or action 0
				// skips; with 10 lines of 12 pixels, scrolling ends once popupScroll reaches -120.
				// The story leads to level loading, the other text to the title.
				if(popupScroll + totalHeight > 0 && 0 != GameUtils.keyAction) {
					popupScroll--;
					return;
				}

				nextState = state == 14 ? 0 : 7;
				break;
				
			// State 15 is the level-clear tally. After action 0 or 3000 of stateTime, levels 1 to
			// 6 advance and reload; level 7 leads to the ending state 6.
			case 15:
				if(stateEntered) {
					GameUtils.setActions(1, -1);
				}

				if(0 == GameUtils.keyAction || stateTime >= 3000) {
					if(level < 7) {
						level++;
						resetGame(1);
						nextState = 0;
					} else {
						nextState = 6;
					}
				}
				break;
				
			// State 17 shows logos: on entry it loads /logo0.png, /logo1.png and /logo2.png until
			// the first one fails and keeps those that loaded.
			case 17:
				if(stateEntered) {
					Image[] images = new Image[3];
					int index = 0;

					try {
						while(index < 3) {
							images[index] = Image.createImage(new StringBuffer().append("/logo").append(index).append(".png").toString());
							index++;
						}
					} catch(Exception ex) {}

					logoImages = new Image[index];
					for(int copy = 0; copy < index; copy++) {
						logoImages[copy] = images[copy];
					}
				} else {

					// Each logo lasts 4000 of stateTime: with three logos the index steps at 4000,
					// 8000 and 12000, and after 12000 state 16 follows. With no logos, it moves on
					// at the first update after entry.
					if(stateTime <= 4000 * logoImages.length) {
						int nextLogoTime = (logoIndex + 1) * 4000;
						if(stateTime >= nextLogoTime) {
							logoIndex++;
						}
					} else {
						nextState = 16;
					}
				}
				break;
		}
	}

	/**
	 * Draws the current state, then the fade overlay, then, if a change is pending, frees what the
	 * current state loaded before the next update switches. States 0 and 1 are drawn by the first
	 * switch, all others by the second.
	 */
	public final void render() {
		switch(state) {
			case 0:
				drawBackground();
				int width = viewW - 2;
				// The loading bar grows by an eighth of the inner width per step: with viewW 128
				// the width is 126, each step adds 15, and step 8 gives 120.
				int barWidth = width / 8 * loadStep;

				MainCanvas.graphics.setColor(-3472128);
				MainCanvas.graphics.fillRect(1, 1, barWidth, 4);

				int centerX = viewW >> 1;
				int centerY = viewH >> 1;
				MainCanvas.graphics.setColor(-8960);
				GameUtils.setFontSize(1);
				GameUtils.drawWrappedText(new StringBuffer().append("Уровень ").append(level).toString(), centerX, centerY, Graphics.BOTTOM | Graphics.HCENTER);
				MainCanvas.graphics.setColor(-1);
				GameUtils.setFontSize(0);

				String[] names = new String[]{"Таинственный лес", "Тьма", "Старая деревня", "Сумрачный лес", "Водопады", "Великий город", "Ад"};
				GameUtils.drawWrappedText(names[level - 1], centerX, centerY, Graphics.TOP | Graphics.HCENTER);
				MainCanvas.graphics.setColor(-9594509);
				GameUtils.drawWrappedText("Подождите", centerX, viewH - 2, Graphics.BOTTOM | Graphics.HCENTER);
				break;
				
			case 1:
				// GameUtils.view* holds the camera rectangle while each map rectangle is loaded
				// into clip* and tested by GameUtils.isInView; visible ones are filled relative to
				// the camera, with +1 because right and bottom are inclusive.
				MainCanvas.setViewport(mapX, mapY, mapW, mapH);
				GameUtils.viewLeft = cameraX;
				GameUtils.viewTop = cameraY;
				GameUtils.viewRight = cameraMaxX;
				GameUtils.viewBottom = cameraMaxY;
				int index = 0;

				for(int rect = 0; rect < rectCount; index += 5) {
					GameUtils.clipLeft = values[index + 0];
					GameUtils.clipTop = values[index + 1];
					GameUtils.clipRight = values[index + 2];
					GameUtils.clipBottom = values[index + 3];

					if(GameUtils.isInView()) {
						GameUtils.updateClipBounds();
						MainCanvas.graphics.setColor(values[index + 4]);
						MainCanvas.graphics.fillRect(GameUtils.clipLeft - cameraX, GameUtils.clipTop - cameraY, GameUtils.clipRight - GameUtils.clipLeft + 1, GameUtils.clipBottom - GameUtils.clipTop + 1);
					}

					rect++;
				}

				// Draw order sets overlap: map rectangles, map layers, jars, enemies, drops,
				// player, projectiles, then soft-key markers and the HUD bar.
				GameUtils.drawMap(values, 575, cameraX, cameraY, viewportW, viewportH);
				renderJars();

				for(int enemyIndex = 0; enemyIndex < enemies.length; enemyIndex++) {
					Enemy enemy = enemies[enemyIndex];
					// Only enemies outside states 0 and 4 with seenView set are drawn.
					if(enemy.state != 4 && enemy.seenView && enemy.state != 0) {
						enemy.render();
					}
				}

				if(dropCount > 0) {
					renderDrops();
				}

				player.render();
				
				if(projectileCount > 0) {
					renderProjectiles();
				}
				
				GameUtils.setFontSize(0);
				MainCanvas.graphics.setColor(-1);
				drawMarkers();
				MainCanvas.setViewport(barX, barY, barW, barH);
				MainCanvas.graphics.setColor(-16777216);
				MainCanvas.graphics.drawLine(0, 0, barW, 0);

				// drawHud fills with the black set just above, so it repaints the whole bar when
				// flagged.
				if(needRepaint) {
					drawHud();
					needRepaint = false;
				}
				break;
				
			case 2:
		}
		
		switch(state) {
			case 3:
			case 4:
			case 5:
				drawBackground();
				int centerX = viewW >> 1;
				int centerY = viewH >> 1;

				// Continue countdown: 9 - stateTime / 1000 clamped at 0, so 9 shows for the first
				// second and 0 from 9000 until the 10000 timeout.
				if(state == 3) {
					GameUtils.setFontSize(1);
					GameUtils.drawWrappedText("Продолжить?", centerX, centerY, Graphics.BOTTOM | Graphics.HCENTER);
					MainCanvas.graphics.setColor(-8960);

					int seconds = 9 - stateTime / 1000;
					if(seconds < 0) {
						seconds = 0;
					}
					GameUtils.drawWrappedText(Integer.toString(seconds), centerX, centerY, Graphics.TOP | Graphics.HCENTER);
				} else if(state == 4) {
					GameUtils.setFontSize(2);
					MainCanvas.graphics.setColor(-8960);
					GameUtils.drawWrappedText("Игра окончена", centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					GameUtils.setFontSize(1);
					MainCanvas.graphics.setColor(-8960);
					GameUtils.drawWrappedText("Приготовьтесь!", centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
				}

				GameUtils.setFontSize(0);
				MainCanvas.graphics.setColor(-3472128);
				int creditsY = viewH - 2;
				GameUtils.drawWrappedText(new StringBuffer().append("Кредиты: ").append(credits).toString(), centerX, creditsY, Graphics.BOTTOM | Graphics.HCENTER);
				break;
				
			case 6:
				drawBackground();
				GameUtils.drawWrappedText("Поздравляем!\nВы разбили темные силы и выполнили свое предначертание", viewW >> 1, viewH >> 1, Graphics.HCENTER | Graphics.VCENTER);
				break;
				
			// Splash frame 0 sits one font line below the top, frame 1 one font line above the
			// bottom, and the prompt midway. If they overlap (gap above 0), both move apart by
			// half the gap, or by one font line when the gap exceeds two lines: with font height
			// 12, a gap of 10 shifts each by 5.
			case 7:
				drawBackground();
				int frame0Width = splashSprite.getFrameWidth(0);
				int frame0Height = splashSprite.getFrameHeight(0);
				menuX = viewW - frame0Width >> 1;
				menuY = GameUtils.fontHeight;
				int textY = menuY + frame0Height;

				int frame1Width = splashSprite.getFrameWidth(1);
				int frame1Height = splashSprite.getFrameHeight(1);
				int frame1X = viewW - frame1Width >> 1;
				int frame1Y = viewH - GameUtils.fontHeight - frame1Height;
				int gap = textY + 1 - frame1Y;
				if(gap > 0) {
					int shift = gap > 2 * GameUtils.fontHeight ? GameUtils.fontHeight : gap >> 1;
					menuY -= shift;
					textY -= shift;
					frame1Y += shift;
				}

				splashSprite.drawFrame(0, menuX, menuY);
				splashSprite.drawFrame(1, frame1X, frame1Y);
				// The prompt blinks, shown during even 200-tick periods.
				if(stateTicks / 200 % 2 == 0) {
					GameUtils.drawWrappedText("Нажмите любую кнопку", viewW >> 1, textY + (frame1Y - textY >> 1), Graphics.HCENTER | Graphics.VCENTER);
				}
				break;
				
			case 8:
				drawBackground();
				splashSprite.drawFrame(0, menuX, menuY);
				MainCanvas.graphics.setColor(-8960);

				// Only the selected item is shown, at the bottom; the arrows flank its last
				// wrapped line at that width plus five arrow widths and move 2 pixels inward on
				// alternate 300-tick periods.
				String[] lines = GameUtils.wrapText(getMenuLabel(menuItems[menuIndex]));
				int itemWidth = GameUtils.stringWidth(lines[lines.length - 1]) + 5 * splashSprite.getFrameWidth(2);
				int blink = stateTicks / 300 % 2 == 0 ? 0 : 2;
				int arrowY = MainCanvas.clipHeight - 1 - (GameUtils.fontHeight + splashSprite.getFrameHeight(2) >> 1);
				
				centerX = viewW >> 1;
				splashSprite.drawFrame(3, centerX - (itemWidth >> 1) + blink, arrowY);
				splashSprite.drawFrame(2, centerX + (itemWidth >> 1) - splashSprite.getFrameWidth(2) - blink, arrowY);
				GameUtils.drawLines(lines, centerX, viewH, Graphics.BOTTOM | Graphics.HCENTER);
				break;
				
			// A black band centred in the map area, one font line per item plus 2 pixels above and
			// below; the selected item gets the highlight colour.
			case 9:
				MainCanvas.setViewport(mapX, mapY, mapW, mapH);
				GameUtils.setFontSize(0);
				int blockHeight = menuItems.length * GameUtils.fontHeight + 4;
				int top = mapH - blockHeight >> 1;
				MainCanvas.graphics.setColor(-16777216);
				MainCanvas.graphics.fillRect(0, top, mapW, blockHeight);
				centerX = mapW >> 1;
				top += 2;

				for(int count = 0; count < menuItems.length; count++) {
					if(count == menuIndex) {
						MainCanvas.graphics.setColor(-8960);
					} else {
						MainCanvas.graphics.setColor(-1);
					}

					GameUtils.drawText(getMenuLabel(menuItems[count]), centerX, top, Graphics.TOP | Graphics.HCENTER);
					top += GameUtils.fontHeight;
				}
				break;
				
			case 10:
				drawBackground();
				centerY = viewH >> 1;
				centerX = viewW >> 1;
				GameUtils.drawWrappedText("Введите ваше имя:", centerX, centerY, Graphics.BOTTOM | Graphics.HCENTER);
				GameUtils.setFontSize(2);
				GameUtils.drawCode(-1, -8960, centerX, centerY, Graphics.TOP | Graphics.HCENTER);
				break;
				
			// Title at the top, five rows centred in the space below it. Names are drawn one
			// letter per maxCharWidth column and scores right-aligned inside a block 4 wide
			// characters plus 7 digit widths wide; the newest entry is hidden during even 100-tick
			// periods, so it blinks.
			case 11:
				drawBackground();
				MainCanvas.graphics.setColor(-8960);
				String[] hallLines = GameUtils.wrapText("Зал славы");
				int headerHeight;

				if(hallLines != null) {
					headerHeight = hallLines.length * GameUtils.fontHeight;
					GameUtils.drawLines(hallLines, viewW >> 1, 0, Graphics.TOP | Graphics.HCENTER);
				} else {
					headerHeight = 0;
				}

				int footerHeight = 5 * GameUtils.fontHeight;
				int rowY = headerHeight + (viewH - footerHeight - headerHeight >> 1);
				int rowWidth = 4 * GameUtils.maxCharWidth() + 7 * GameUtils.charWidth('0');
				MainCanvas.graphics.setColor(-1);

				for(int row = 0; row < 5; row++) {
					if(highscoreIndex != row || stateTicks / 100 % 2 != 0) {
						int x = viewW - rowWidth >> 1;

						for(int letter = 0; letter < 3; letter++) {
							MainCanvas.graphics.drawSubstring(highscoreNames[row], letter, 1, x, rowY, Graphics.TOP | Graphics.LEFT);
							x += GameUtils.maxCharWidth();
						}

						int scoreX = viewW - (viewW - rowWidth >> 1);
						GameUtils.drawText(String.valueOf(values[590 + row]), scoreX, rowY, Graphics.TOP | Graphics.RIGHT);
					}
					rowY += GameUtils.fontHeight;
				}
				break;
				
			case 12:
			case 13:
				drawBackground();
				drawHelpPage();
				break;
				
			case 14:
			case 16:
				drawBackground();
				MainCanvas.setViewport(viewX, viewY + GameUtils.fontHeight, viewW, viewH - GameUtils.fontHeight);
				GameUtils.drawLines(popupLines, viewW >> 1, popupScroll, Graphics.TOP | Graphics.HCENTER);
				break;
				
			// Drawn and banked only while stateEntered is set. Bonuses: level * 500, 100 per
			// removed broken jar, and 100 if superEnergy is above 0, each times difficulty + 1. On
			// level 2 with difficulty 1, five jars and energy 1: 2000 + 1000 + 200 = 3200, which
			// the condition below can double to 6400.
			case 15:
				if(!stateEntered) {
					break;
				}

				drawBackground();
				MainCanvas.graphics.setColor(-8960);
				centerX = viewW >> 1;

				StringBuffer buffer = new StringBuffer();
				buffer.append("Уровень").append(' ').append(level).append(' ').append("Очистить");
				GameUtils.drawWrappedText(buffer.toString(), centerX, 2, Graphics.TOP | Graphics.HCENTER);
				MainCanvas.graphics.setColor(-1);
				rowY = viewH - 4 * GameUtils.fontHeight >> 1;
				GameUtils.drawWrappedText("Уровень", 2, rowY, Graphics.TOP | Graphics.LEFT);
				int levelBonus = level * 500 * (difficulty + 1);
				GameUtils.drawText(String.valueOf(levelBonus), viewW - 2, rowY, Graphics.TOP | Graphics.RIGHT);
				rowY += GameUtils.fontHeight;

				GameUtils.drawWrappedText(new StringBuffer().append("Кувшины").append(' ').append(brokenJarCount).append('/').append(jarCount).toString(), 2, rowY, Graphics.TOP | Graphics.LEFT);
				int killBonus = 100 * brokenJarCount * (difficulty + 1);
				int totalWithKills = levelBonus + killBonus;
				GameUtils.drawText(String.valueOf(killBonus), viewW - 2, rowY, Graphics.TOP | Graphics.RIGHT);
				rowY += GameUtils.fontHeight;
				GameUtils.drawText("Сила", 2, rowY, Graphics.TOP | Graphics.LEFT);
				int strengthBonus = superEnergy > 0 ? 100 * (difficulty + 1) : 0;
				int totalWithStrength = totalWithKills + strengthBonus;
				GameUtils.drawText(String.valueOf(strengthBonus), viewW - 2, rowY, Graphics.TOP | Graphics.RIGHT);
				rowY += GameUtils.fontHeight;
				int halfWidth = viewW >> 1;
				MainCanvas.graphics.setColor(-8960);
				// The doubling requires every jar to be broken and superEnergy to still be 1.
				if(jarCount == brokenJarCount && superEnergy == 1) {
					GameUtils.drawText("Безупречный", halfWidth, rowY, Graphics.TOP | Graphics.HCENTER);
					totalWithStrength *= 2;
				}
				int totalRowY = viewH - 2;
				GameUtils.drawText("Всего", 2, totalRowY, Graphics.BOTTOM | Graphics.LEFT);
				GameUtils.drawText(String.valueOf(totalWithStrength), viewW - 2, totalRowY, Graphics.BOTTOM | Graphics.RIGHT);
				// Added without the multiplier, since each bonus already includes difficulty + 1.
				addScore(totalWithStrength, false);
				break;
				
			// Logo screen: white background with the current logo centred.
			case 17:
				MainCanvas.setViewport(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				MainCanvas.graphics.setColor(16777215);
				MainCanvas.graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				if(logoImages != null && logoIndex < logoImages.length) {
					Image image = logoImages[logoIndex];
					MainCanvas.graphics.drawImage(image, MainCanvas.clipWidth - image.getWidth() >> 1, MainCanvas.clipHeight - image.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
				}
				break;
		}
		
		// A black pie from angle 0 over fadeLevel * 360 >> 8 degrees, on an ellipse twice the
		// area's size centred on it, so the filled sector reaches every corner of the area.
		if(fading || YuGame.flashing) {
			YuGame.flashing = fading;
			int width;
			int height;
			
			if(clipToView) {
				MainCanvas.setViewport(viewX, viewY, viewW, viewH);
				width = viewW;
				height = viewH;
			} else {
				MainCanvas.setViewport(mapX, mapY, mapW, mapH);
				width = mapW;
				height = mapH;
			}
			
			MainCanvas.graphics.setColor(-16777216);
			MainCanvas.graphics.fillArc(-width >> 1, -height >> 1, width << 1, height << 1, 0, fadeLevel * 360 >> 8);
		}
		
		// Cleanup for the state being left. Play and the pause menu share one loaded level, so it
		// is unloaded only when play goes anywhere but the pause menu, or the pause menu anywhere
		// but play. Music players a state opened are closed here.
		if(nextState != -1) {
			switch(state) {
				case 1:
					if(nextState != 9) {
						unloadLevel();
					}
					break;
					
				case 4:
					MainCanvas.closePlayer(2);
					break;
					
				case 6:
					MainCanvas.closePlayer(1);
					break;
					
				case 7:
					splashSprite = null;
					MainCanvas.closePlayer(1);
					break;
					
				case 8:
					splashSprite = null;
					break;
					
				case 9:
					if(nextState != 1) {
						unloadLevel();
					}
					break;
					
				case 12:
				case 13:
					helpTitles = null;
					helpTexts = null;
					clearHelpText();
					break;
					
				case 14:
				case 16:
					popupLines = null;
					break;
					
				case 17:
					logoImages = null;
					break;
			}
			
			// Soft-key actions are cleared before the next state sets its own, followed by a
			// garbage-collection pause.
			GameUtils.clearActions();
			GameMidlet.gcAndWait();
		}
	}
	
	/**
	 * Clears the screen to black, draws the soft-key markers in the panel, and leaves the viewport
	 * on the view box with font 0 and white selected for the caller's text.
	 */
	private static void drawBackground() {
		MainCanvas.setViewport(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		MainCanvas.graphics.setColor(-16777216);
		MainCanvas.graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		MainCanvas.setViewport(panelX, panelY, panelW, panelH);
		GameUtils.setFontSize(0);
		MainCanvas.graphics.setColor(-8960);
		drawMarkers();
		MainCanvas.setViewport(viewX, viewY, viewW, viewH);
		GameUtils.setFontSize(0);
		MainCanvas.graphics.setColor(-1);
	}
	
	private static void drawMarkers() {
		drawMarker(GameUtils.leftAction);
		drawMarker(GameUtils.rightAction);
	}
	
	/**
	 * Draws one soft-key marker; index is a GameUtils action slot and -1 means none. With the
	 * interface sheet loaded, slot 0 is frame 25 bobbing 1 pixel every 300 ticks; otherwise the
	 * slot's menu label is written in a bottom corner. Type 1 puts the marker at the right edge,
	 * other types at the left.
	 */
	private static void drawMarker(int index) {
		if(index < 0) {
			return;
		}
		
		int type = GameUtils.actionTypes[index];
		int markerX = 1;
		
		if(index == 0 && interfaceSprite != null) {
			if(type == 1) {
				markerX = MainCanvas.clipWidth - 1 - interfaceSprite.getFrameWidth(25);
			}
			
			int markerY = MainCanvas.clipHeight - 1 - interfaceSprite.getFrameHeight(25) - stateTicks / 300 % 2;
			interfaceSprite.drawFrame(25, markerX, markerY);
		} else {
			int anchor;
			if(type == 1) {
				anchor = Graphics.BOTTOM | Graphics.RIGHT;
				markerX = MainCanvas.clipWidth - 1;
			} else {
				anchor = Graphics.BOTTOM | Graphics.LEFT;
			}
			
			int markerY = MainCanvas.clipHeight - 1;
			GameUtils.drawText(GameUtils.menuLabels[index], markerX, markerY, anchor);
		}
	}
	
	/**
	 * Runs one loading step per call and always advances loadStep, including the empty step 4, so
	 * state 0 finishes after eight calls.
	 */
	private static void loadStep() throws Exception {
		switch(loadStep) {
			case 0:
				// Step 0: player, archer, soldier and item sheets; the boss sheet waits for step
				// 2, which loads it only for a boss entry.
				DataInputStream playerStream = MainCanvas.openStream("byu.tyu.ts", true);
				playerSprite = SpriteSheet.load(playerStream, null, null, false, true);
				playerStream.close();
				DataInputStream archerStream = MainCanvas.openStream("barcher.tarcher.ts", true);
				archerSprite = SpriteSheet.load(archerStream, null, null, false, true);
				archerStream.close();
				DataInputStream soldierStream = MainCanvas.openStream("bsoldier.tsoldier.ts", true);
				soldierSprite = SpriteSheet.load(soldierStream, null, null, false, true);
				soldierStream.close();
				DataInputStream itemStream = MainCanvas.openStream("bitems.titems.ts", true);
				itemSprites = SpriteSheet.load(itemStream, null, null, false, false);
				itemStream.close();
				break;
				
			case 1: {
				// The file name uses two digits of the level: level 3 opens lvl03.area.
				String path = new StringBuffer().append("lvl").append(level / 10 % 10).append(level % 10).append(".area").toString();
				DataInputStream stream = MainCanvas.openStream(path, false);
				// Field order must match the .area layout: width and height, two ignored bytes,
				// the map, one flag byte per tileFlags entry, rectangles, entries, then areas.
				int width = stream.readUnsignedShort();
				int height = stream.readUnsignedShort();
				stream.readUnsignedByte();
				stream.readUnsignedByte();
				
				GameUtils.loadMap(stream);
				GameUtils.initMap(width, height, GameUtils.tileWidth);
				
				for(int index = 0; index < GameUtils.tileFlags.length; index++) {
					GameUtils.tileFlags[index] = (byte)stream.readUnsignedByte();
				}
				
				rectCount = stream.readUnsignedByte();
				
				if(rectCount > 0) {
					int index = 0;

					// Rectangles arrive as x, y, width, height and colour and are kept as
					// inclusive corners: x 10 with width 20 gives left 10 and right 29.
					for(int rect = 0; rect < rectCount; index += 5) {
						values[index + 0] = stream.readShort();
						values[index + 1] = stream.readShort();
						values[index + 2] = values[index + 0] + stream.readShort() - 1;
						values[index + 3] = values[index + 1] + stream.readShort() - 1;
						values[index + 4] = stream.readInt();
						rect++;
					}
				}
				
				// Each entry is x, y and a flag byte. The low nibble is the type (0 jar, 1 to 3
				// enemies, 15 player spawn); the high nibble is a variant.
				mapEntryCount = stream.readUnsignedByte();
				mapData = new short[mapEntryCount << 1];
				mapFlags = new byte[mapEntryCount];
				enemyCount = 0;
				
				for(int index = 0; index < mapEntryCount; index++) {
					mapData[index << 1] = stream.readShort();
					mapData[(index << 1) + 1] = stream.readShort();
					mapFlags[index] = (byte)stream.readUnsignedByte();
					
					switch(mapFlags[index] & 0xf) {
						case 1:
						case 2:
						case 3:
							enemyCount++;
							break;
					}
				}
				
				int areaCount = stream.readUnsignedByte();
				checkpointCount = 0;
				exitCount = 0;

				for(int index = 0; index < areaCount; index++) {
					// Java evaluates the arguments left to right, so the reads follow the file
					// order x, y, width, height, kind.
					addArea(stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readUnsignedByte());
				}
				
				stream.close();
				break;
			}
				
			// Step 2 turns the map entries into jars, enemies and the spawn point. The first enemy
			// of type 1 and of type 2 is built from its type number; later ones of the same type
			// are built from that first instance.
			case 2:
				spawnX = 0;
				spawnY = 0;
				jarCount = 0;
				brokenJarCount = 0;
				enemies = new Enemy[enemyCount];
				int enemyIndex = 0;
				Enemy firstType1 = null;
				Enemy firstType2 = null;
				
				for(int index = 0; index < mapEntryCount; index++) {
					short x = mapData[index << 1];
					short y = mapData[(index << 1) + 1];
					int variant = (mapFlags[index] & 0xf0) >> 4;
					
					// A variant of 0 becomes 7, which spawnDrop treats as a random drop.
					if(variant == 0) {
						variant = 7;
					}
					
					switch(mapFlags[index] & 0xf) {
						case 0:
							addJar(x, y, variant);
							continue;
							
						case 1:
							if(firstType1 == null) {
								firstType1 = new Enemy(1, enemyIndex, variant, x, y);
								enemies[enemyIndex] = firstType1;
							} else {
								enemies[enemyIndex] = new Enemy(firstType1, enemyIndex, variant, x, y);
							}
							enemyIndex++;
							continue;
							
						case 2:
							if(firstType2 == null) {
								firstType2 = new Enemy(2, enemyIndex, variant, x, y);
								enemies[enemyIndex] = firstType2;
							} else {
								enemies[enemyIndex] = new Enemy(firstType2, enemyIndex, variant, x, y);
							}
							enemyIndex++;
							continue;
							
						// Each boss entry loads the boss sheet, which kind-6 projectiles also use
						// when drawn.
						case 3:
							DataInputStream stream = MainCanvas.openStream("bboss.tboss.ts", true);
							bossSprite = SpriteSheet.load(stream, null, null, false, true);
							stream.close();
							enemies[enemyIndex] = new Enemy(3, enemyIndex, variant, x, y);
							enemyIndex++;
							continue;
							
						case 15:
							spawnX = x;
							spawnY = y;
							continue;
							
						default:
					}
				}
				
				mapData = null;
				mapFlags = null;
				break;
				
			case 3:
				player = new Player();
				player.posX = spawnX;
				player.posY = spawnY;
				break;
				
			// Step 5: the interface sheet gets 31 frames; 0 to 25 are the stored frames, and 26 to
			// 30 repeat frames 0, 1, 2, 3 and 5 with transform code 4; drawHud uses 26, 28 and 30.
			case 5: {
				byte[] frameIndices = new byte[31];
				byte[] transformCodes = new byte[31];
				
				for(int index = 0; index < 26; index++) {
					frameIndices[index] = (byte)index;
				}
				
				frameIndices[26] = 0;
				transformCodes[26] = 4;
				frameIndices[27] = 1;
				transformCodes[27] = 4;
				frameIndices[28] = 2;
				transformCodes[28] = 4;
				frameIndices[29] = 3;
				transformCodes[29] = 4;
				frameIndices[30] = 5;
				transformCodes[30] = 4;
				DataInputStream stream = MainCanvas.openStream("binterface.tinterface.ts", true);
				interfaceSprite = SpriteSheet.load(stream, frameIndices, transformCodes, false, false);
				stream.close();
				break;
			}
				
			// Step 6: the weapon sheet, with frames 21 and 22 repeating 19 and 20 under transform
			// code 4, then the three effect animations built on it.
			case 6: {
				byte[] frameIndices = new byte[23];
				byte[] transformCodes = new byte[23];
				for(int index = 0; index < 21; index++) {
					frameIndices[index] = (byte)index;
				}
				frameIndices[21] = 19;
				transformCodes[21] = 4;
				frameIndices[22] = 20;
				transformCodes[22] = 4;
				DataInputStream stream = MainCanvas.openStream("bweap.tweap.ts", true);
				weaponSprites = SpriteSheet.load(stream, frameIndices, transformCodes, false, false);
				stream.close();
				explosionEffect = Animation.load("wexplo", weaponSprites, 1);
				bombEffect = Animation.load("wbomb", weaponSprites, 0);
				hitEffect = Animation.load("whit", weaponSprites, 1);
				break;
			}
				
			// Step 7 fills music slots 5, 2, 3 and 4, which unloadLevel closes again.
			case 7:
				MainCanvas.loadMusic("level", 5);
				MainCanvas.loadMusic("dead", 2);
				MainCanvas.loadMusic("impact", 3);
				MainCanvas.loadMusic("bonus", 4);
				break;
		}
		
		loadStep++;
	}
	
	/**
	 * Releases everything loading created; it needs a fully loaded level, since it calls release
	 * on every enemy, the player and the three effects.
	 */
	private static void unloadLevel() {
		for(int index = 0; index < enemies.length; index++) {
			enemies[index].release();
			enemies[index] = null;
		}
		
		enemies = null;
		player.release();
		player = null;
		playerSprite = null;
		archerSprite = null;
		soldierSprite = null;
		itemSprites = null;
		bossSprite = null;
		interfaceSprite = null;
		weaponSprites = null;
		GameUtils.releaseMap();
		GameUtils.tileFlags = null;
		explosionEffect.release();
		explosionEffect = null;
		hitEffect.release();
		hitEffect = null;
		bombEffect.release();
		bombEffect = null;
		MainCanvas.closePlayer(5);
		MainCanvas.closePlayer(2);
		MainCanvas.closePlayer(3);
		MainCanvas.closePlayer(4);
	}
	
	/**
	 * Hearts: getDifficultyValue(0) - 1 of them, the first health - 1 filled, 7 pixels apart from
	 * x 13, or from x 6 when there are 5 or more. On difficulty 1 with health 3 that is three
	 * hearts, two filled.
	 */
	private static void drawHud() {
		Graphics graphics = MainCanvas.graphics;
		graphics.fillRect(0, 0, barW, barH);
		graphics.setColor(-6348793);
		graphics.drawRect(1, 1, barW - 3, barH - 3);
		interfaceSprite.drawFrame(4, 1, 1);
		interfaceSprite.drawFrame(0, 5, 1);
		interfaceSprite.drawFrame(2, 1, 5);
		interfaceSprite.drawFrame(4, barW - 5, 1);
		interfaceSprite.drawFrame(26, barW - 21, 1);
		interfaceSprite.drawFrame(28, barW - 5, 5);
		interfaceSprite.drawFrame(24, 14, 6);
		
		int heartX = 13;
		int heartCount = getDifficultyValue(0);
		int filled = health;
		heartCount--;
		filled--;
		
		if(heartCount >= 5) {
			heartX = 6;
		}
		
		int index = 0;
		while(index < heartCount) {
			if(filled > index) {
				interfaceSprite.drawFrame(7, heartX, 13);
			} else {
				interfaceSprite.drawFrame(8, heartX, 13);
			}
			index++;
			heartX += 7;
		}
		
		interfaceSprite.drawFrame(5, 41, 3);
		interfaceSprite.drawFrame(30, 81, 3);
		interfaceSprite.drawFrame(10, 47, 2);
		interfaceSprite.drawFrame(22, 47, 16);
		// Counters use frame 12 + value, the digit frames, so lives, superEnergy and bombs each
		// show as a single digit.
		interfaceSprite.drawFrame(12 + lives, 51, 14);
		interfaceSprite.drawFrame(6, 56, 7);
		interfaceSprite.drawFrame(11, 60, 2);
		interfaceSprite.drawFrame(22, 61, 16);
		interfaceSprite.drawFrame(12 + superEnergy, 65, 14);
		interfaceSprite.drawFrame(6, 70, 7);
		interfaceSprite.drawFrame(9, 74, 3);
		interfaceSprite.drawFrame(22, 74, 16);
		interfaceSprite.drawFrame(12 + bombs, 78, 14);
		interfaceSprite.drawFrame(23, 91, 6);
		
		// The score is seven digits drawn right to left with leading zeros; with barW 128 the span
		// is 35, so the ones digit sits at 123 - 4 - 4 = 115 and the last digit at 91.
		int scoreRight = barW - 5;
		int scoreSpan = scoreRight - 88;
		int digitX;
		if(scoreSpan <= 27) {
			digitX = 112;
		} else {
			digitX = scoreRight - 4 - (scoreSpan - 27 >> 1);
		}
		
		int value = YuGame.score;
		int digit = 0;
		while(digit < 7) {
			interfaceSprite.drawFrame(12 + value % 10, digitX, 14);
			value /= 10;
			digit++;
			digitX -= 4;
		}
	}
	
	/**
	 * Lays out the view box, the map area and HUD bar inside it, then a one-line panel below a
	 * shortened view. On a 176 by 208 screen with font height 12: view at 24, 28, size 128 by 152;
	 * map 128 high; bar at y 156; view shortened to 140 and panel at y 168.
	 */
	public final void resize(int width, int height) {
		viewX = width > 128 ? width - 128 >> 1 : 0;
		viewY = height > 152 ? height - 152 >> 1 : 0;
		viewW = width < 128 ? width : 128;
		viewH = height < 152 ? height : 152;
		
		mapX = viewX;
		mapY = viewY;
		mapW = viewW;
		mapH = viewH - 24;
		
		barX = viewX;
		barY = viewY + mapH;
		barW = viewW;
		barH = 24;
		
		viewportW = mapW;
		viewportH = mapH;
		GameUtils.setFontSize(0);
		
		viewH -= GameUtils.fontHeight;
		panelX = viewX;
		panelY = viewY + viewH;
		panelW = viewW;
		panelH = GameUtils.fontHeight;
		needRepaint = true;
	}
	
	/**
	 * Eases the camera centre towards a target, clamps it inside the map and derives the camera
	 * rectangles; nothing moves while the player is in mode 3.
	 */
	private static void updateCamera() {
		if(player.mode == 3) {
			return;
		}
		
		int playerX = player.posX;
		int playerY = player.posY - 16;
		int halfViewW = viewportW >> 1;
		int halfViewH = viewportH >> 1;
		int mapPixelW = GameUtils.mapWidth * 16;
		int mapPixelH = GameUtils.mapHeight * 16;
		int thirdW = viewportW / 3;
		int thirdH = viewportH / 3;
		
		int targetX;
		// With viewport 128 (third 42, half 64), facing 64 targets playerX - 22, settling the
		// player 86 pixels from the left edge; otherwise playerX + 22 settles him 42 from the
		// left. Frame 12 centres him.
		if(player.frameIndex == 12) {
			targetX = playerX;
		} else if(player.facing == 64) {
			targetX = playerX + thirdW - halfViewW;
		} else {
			targetX = playerX - thirdW + halfViewW;
		}
		
		int dx = targetX - scrollX;
		int step = 7;
		if(dx < 0) {
			step = -7;
		}
		
		// Moves an eighth of the gap rounded away from zero, so any gap of 1 or more moves at
		// least 1: dx 1 gives (7 + 1) / 8 = 1, dx -1 gives -1, dx 0 gives 0. Vertical uses
		// quarters the same way.
		int moveStepX = (step + dx) / 8;
		scrollX += moveStepX;
		
		if(scrollSnap && scrollTargetY == -1) {
			scrollTargetY = YuGame.scrollY;
		}
		
		int targetY = YuGame.scrollY;
		// Without snap the camera moves vertically only when the point 16 pixels above posY leaves
		// the middle third of the previous camera, then aims to put it on that third's edge. With
		// snap it aims below the player, or at him on frame 12, kept above the map's bottom.
		if(!scrollSnap) {
			if(playerY < cameraY + thirdH) {
				targetY = playerY - thirdH + halfViewH;
			} else if(playerY > cameraMaxY - thirdH) {
				targetY = playerY + thirdH - halfViewH;
			}
		} else {
			targetY = playerY + thirdH;
			if(player.frameIndex == 12) {
				targetY = playerY;
			}
			if(targetY + halfViewH >= mapPixelH) {
				targetY = mapPixelH - halfViewH;
			}
		}
		
		int dy = targetY - YuGame.scrollY;
		int stepY = 3;
		if(dy < 0) {
			stepY = -3;
		}
		
		int moveStepY = (stepY + dy) / 4;
		YuGame.scrollY += moveStepY;
		
		if(YuGame.scrollY == scrollTargetY) {
			scrollTargetY = -1;
		}
		
		// An odd viewport size puts the extra pixel on the right or bottom, so clamping reserves
		// it there; for a 640-pixel map and width 128, scrollX stays between 64 and 576.
		int oddW = viewportW & 1;
		int oddH = viewportH & 1;
		
		if(scrollX - halfViewW < 0) {
			scrollX = halfViewW;
		} else if(scrollX + halfViewW + oddW > mapPixelW) {
			scrollX = mapPixelW - halfViewW - oddW;
		}
		
		if(YuGame.scrollY - halfViewH < 0) {
			YuGame.scrollY = halfViewH;
		} else if(YuGame.scrollY + halfViewH + oddH > mapPixelH) {
			YuGame.scrollY = mapPixelH - halfViewH - oddH;
		}
		
		cameraX = scrollX - halfViewW;
		cameraY = YuGame.scrollY - halfViewH;
		
		cameraMaxX = cameraX + viewportW - 1;
		cameraMaxY = cameraY + viewportH - 1;
		
		boundsMinX = cameraX - 32;
		boundsMinY = cameraY - 32;
		boundsMaxX = cameraMaxX + 32;
		boundsMaxY = cameraMaxY + 32;
	}
	
	/**
	 * Tests whether the rectangle the caller put in GameUtils.view* overlaps the camera rectangle,
	 * both with inclusive corners.
	 */
	private static boolean isOnScreen() {
		if(GameUtils.viewLeft <= cameraMaxX && GameUtils.viewRight >= cameraX && GameUtils.viewTop <= cameraMaxY && GameUtils.viewBottom >= cameraY) {
			return true;
		}
		return false;
	}
	
	/**
	 * Side 0 goes to the list at 100, tested against enemies and jars; any other side to the list
	 * at 164, tested against the player. Each slot holds inclusive corners, damage, the x to push
	 * away from, a fixed knockback (0 means derive it from that x), and the projectile slot that
	 * made the box; a slot of 0 or more turns that projectile into its impact on contact.
	 */
	public static void addHitBox(int x, int y, int width, int height, int side, int damage, int originX, int knockback, int projectileIndex) {
		int index;
		
		if(side == 0) {
			if(playerHitBoxCount >= 8) {
				return;
			}
			index = 100 + 8 * playerHitBoxCount++;
		} else {
			if(enemyHitBoxCount >= 8) {
				return;
			}
			index = 164 + 8 * enemyHitBoxCount++;
		}
		
		values[index + 0] = x;
		values[index + 1] = y;
		values[index + 2] = x + width - 1;
		values[index + 3] = y + height - 1;
		values[index + 4] = damage;
		values[index + 5] = originX;
		values[index + 6] = knockback;
		values[index + 7] = projectileIndex;
	}
	
	/**
	 * Tests every player-side box against each enemy that can be hit: state 1, or state 2 once its
	 * time reaches 200; the boss only in state 1. The enemy's box goes in view*, each hit box in
	 * clip*.
	 */
	private static void resolveHits() {
		int points = 0;
		
		for(int index = 0; index < enemies.length; index++) {
			Enemy enemy = enemies[index];
			if((enemy.state != 1 && (enemy.state != 2 || enemy.time < 200)) || (enemy.type == 3 && enemy.state != 1)) {
				continue;
			}
			
			int width = enemy.getWidth();
			// The enemy box is centred on worldX: width 16 gives worldX - 7 to worldX + 8, and it
			// reaches getHeight() up from worldY.
			GameUtils.viewLeft = enemy.worldX - (width - 1) / 2;
			GameUtils.viewRight = enemy.worldX + width / 2;
			GameUtils.viewTop = enemy.worldY - enemy.getHeight() + 1;
			GameUtils.viewBottom = enemy.worldY;
			
			int hit = 0;
			int boxOffset = 100;
			
			for(int boxIndex = 0; boxIndex < playerHitBoxCount; boxOffset += 8) {
				GameUtils.clipLeft = values[boxOffset + 0];
				GameUtils.clipRight = values[boxOffset + 2];
				GameUtils.clipTop = values[boxOffset + 1];
				GameUtils.clipBottom = values[boxOffset + 3];
				
				if(GameUtils.isInView()) {
					int projectileIndex = values[boxOffset + 7];
					int projectileBase = 272 + 10 * projectileIndex;
					int canHit = 1;
					
					switch(enemy.type) {
						case 3:
							// The boss ignores kind-2 projectiles.
							if(projectileIndex >= 0 && values[projectileBase] == 2) {
								canHit = 0;
							}
							break;
					}
					
					int damage = values[boxOffset + 4];
					if(canHit != 0 && damage > 0) {
						int knockback = values[boxOffset + 6];
						// A box without fixed knockback pushes by the enemy's distance from the
						// box's origin x, so the sign points away from that origin.
						if(knockback == 0) {
							knockback = enemy.worldX - values[boxOffset + 5];
						}
						
						enemy.takeDamage(damage, knockback);
						hit = 1;
					}
					
					// A projectile box is consumed on contact even when it deals nothing; a bomb's
					// zero-damage box thus becomes an explosion, whose box deals 2. Mode 2 reads
					// the box still held in clip*.
					if(projectileIndex >= 0) {
						turnIntoImpact(projectileIndex, 2);
					}
				}
				
				boxIndex++;
			}
			
			// Hits are settled once per enemy per frame: killed enemies go to state 3, drop their
			// item unless it is the boss, and score 30, 20 or 1000 times difficulty + 1; wounded
			// ones go to state 2.
			if(hit != 0) {
				if(enemy.health <= 0) {
					enemy.setState(3);
					if(enemy.type != 3) {
						spawnDrop(enemy.dropKind, enemy.worldX, enemy.worldY);
					}
					
					switch(enemy.type) {
						case 1:
							points = 30;
							break;
						case 2:
							points = 20;
							break;
						case 3:
							points = 1000;
							break;
					}
					
					addScore(points, true);
				} else {
					enemy.setState(2);
				}
			}
		}
	}
	
	/**
	 * Mirror of resolveHits with the roles swapped: the player's 15-pixel-wide body goes in clip*
	 * and each enemy-side box in view*, so turnIntoImpact reads the projectile's box with mode 1.
	 * Every damaging box calls applyHit, then mode 1 is set once.
	 */
	private static void resolveHitsOnPlayer() {
		GameUtils.clipLeft = player.posX - 7;
		GameUtils.clipRight = player.posX + 7;
		GameUtils.clipBottom = player.posY;
		GameUtils.clipTop = player.posY - player.getBodyHeight() + 1;
		
		int index = 164;
		int hit = 0;
		
		for(int boxIndex = 0; boxIndex < enemyHitBoxCount; index += 8) {
			GameUtils.viewLeft = values[index + 0];
			GameUtils.viewRight = values[index + 2];
			GameUtils.viewTop = values[index + 1];
			GameUtils.viewBottom = values[index + 3];
			
			if(GameUtils.isInView()) {
				int damage = values[index + 4];
				if(damage > 0) {
					int knockback = values[index + 6];
					if(knockback == 0) {
						knockback = player.posX - values[index + 5];
					}
					
					player.applyHit(damage, knockback);
					hit = 1;
				}
				
				int projectileIndex = values[index + 7];
				if(projectileIndex >= 0) {
					turnIntoImpact(projectileIndex, 1);
				}
			}
			
			boxIndex++;
		}
		
		if(hit != 0) {
			player.setMode(1);
		}
	}
	
	/**
	 * Stores a level area as inclusive corners: kind 0 as a checkpoint at 228 (up to 10), kind 1
	 * as the exit at 268 (only the first).
	 */
	private static void addArea(int x, int y, int width, int height, int kind) {
		int base = 0;
		
		switch(kind) {
			case 0:
				if(checkpointCount >= 10) {
					return;
				}
				base = 228 + 4 * checkpointCount++;
				break;
				
			case 1:
				if(exitCount >= 1) {
					return;
				}
				base = 268 + 4 * exitCount++;
				break;
		}
		
		values[base++] = x;
		values[base++] = y;
		values[base++] = x + width - 1;
		values[base] = y + height - 1;
	}
	
	/**
	 * Slot layout (10 ints): kind, side, time left, x and y velocity, x, y, and three animation
	 * ints. A negative slot searches for a free one (kind 0) and counts it; if all 10 are busy,
	 * the call does nothing. A given slot is overwritten in place and projectileCount is left
	 * alone. turnIntoImpact relies on this to turn a live projectile into its impact effect.
	 */
	public static void addProjectile(int kind, int side, int posX, int posY, int velX, int velY, int slot) {
		int slotBase = 272 + slot * 10;
		
		if(slot < 0) {
			slotBase = 272;
			int probe = 0;

			while(probe < 10) {
				if(values[slotBase] == 0) {
					projectileCount++;
					break;
				}
				probe++;
				slotBase += 10;
			}

			if(probe == 10) {
				return;
			}
		}
		
		// Timer by kind: bombs and kinds 2 and 3 last 2000, kind 6 4000, and the explosion and
		// spark their animation's full length; any other kind keeps the slot's previous time.
		switch(kind) {
			case 1:
				values[slotBase + 2] = 2000;
				break;
				
			case 2:
			case 3:
				values[slotBase + 2] = 2000;
				break;
				
			case 4:
				values[slotBase + 2] = explosionEffect.totalDuration;
				break;
				
			case 5:
				values[slotBase + 2] = hitEffect.totalDuration;
				break;
				
			case 6:
				values[slotBase + 2] = 4000;
				break;
		}
		
		values[slotBase + 0] = kind;
		values[slotBase + 1] = side;
		values[slotBase + 3] = velX;
		values[slotBase + 4] = velY;
		values[slotBase + 5] = posX;
		values[slotBase + 6] = posY;
		// The animation ints are cleared on every add, including in-place conversion, so an impact
		// does not inherit the projectile's values.
		values[slotBase + 7] = 0;
		values[slotBase + 7 + 1] = 0;
		values[slotBase + 7 + 2] = 0;
	}
	
	/**
	 * Marks all 10 slots free and zeroes the count.
	 */
	public static void clearProjectiles() {
		int index = 272;

		for(int slot = 0; slot < 10; index += 10) {
			values[index] = 0;
			slot++;
		}

		projectileCount = 0;
	}
	
	/**
	 * Replaces the projectile in this slot with its impact. Kinds 1 and 6 become explosion 4.
	 * Kinds 2 and 3 become spark 5 at their leading edge. Mode 1 reads the box from view* and
	 * other modes from clip*; each caller passes the mode matching where it stored the
	 * projectile's box. An explosion (4) is left as it is.
	 */
	private static void turnIntoImpact(int slot, int mode) {
		int left;
		int right;
		int bottom;
		
		switch(mode) {
			case 1:
				left = GameUtils.viewLeft;
				right = GameUtils.viewRight;
				bottom = GameUtils.viewBottom;
				break;
				
			default:
				left = GameUtils.clipLeft;
				right = GameUtils.clipRight;
				bottom = GameUtils.clipBottom;
				break;
		}
		
		int base = 272 + slot * 10;
		int drawX = 0;
		int drawY = 0;
		int spriteKind = 0;
		
		// Impact spot from the stored box: a bomb's box runs x - 3 to x + 4, so right - 4 is its
		// own x; kind 6's runs x - 5 to x + 6, so right - 6 is too. Kinds 2 and 3 spark at the
		// edge they were moving towards.
		switch(values[base]) {
			case 1:
				drawX = right - 4;
				drawY = bottom;
				spriteKind = 4;
				break;
				
			case 4:
				return;
				
			case 2:
				if(values[base + 3] > 0) {
					drawX = right;
				} else {
					drawX = left;
				}
				
				drawY = bottom - 1;
				spriteKind = 5;
				break;
				
			case 3:
				if(values[base + 3] > 0) {
					drawX = right;
				} else {
					drawX = left;
				}
				
				drawY = bottom - 1;
				spriteKind = 5;
				break;
				
			case 6:
				drawX = right - 6;
				drawY = bottom;
				spriteKind = 4;
				break;
		}
		
		addProjectile(spriteKind, values[base + 1], drawX, drawY, 0, 0, slot);
	}
	
	// Registers a hit box for every live projectile except hit sparks.
	private static void addProjectileHitBoxes() {
		int slotBase = 272;

		for(int slot = 0; slot < 10; slotBase += 10) {
			int kind = values[slotBase];
			if(kind != 0 && kind != 5) {
				int side = values[slotBase + 1];
				int x = values[slotBase + 5];
				int y = values[slotBase + 6];
				int velX = values[slotBase + 3];

				// Bomb 8 by 8 and kind 6 12 by 12 carry 0 damage, so they only detonate; kinds 2
				// and 3 are 11 and 20 wide, 3 high, damage 1; the explosion is 30 by 32 resting on
				// y, damage 2. The x velocity serves as fixed knockback, so explosions, with 0
				// velocity, push away from their centre.
				switch(values[slotBase]) {
					case 1:
						addHitBox(x - 3, y - 3, 8, 8, side, 0, x, velX, slot);
						break;
						
					case 2:
						addHitBox(x, y, 11, 3, side, 1, x, velX, slot);
						break;
						
					case 3:
						addHitBox(x, y, 20, 3, side, 1, x, velX, slot);
						break;
						
					case 4:
						addHitBox(x - 14, y - 32 + 1, 30, 32, side, 2, x, velX, slot);
						break;
						
					case 6:
						addHitBox(x - 5, y - 5, 12, 12, side, 0, x, velX, slot);
						break;
				}
			}

			slot++;
		}
	}
	
	/**
	 * Drop layout (7 ints): kind, x, y, time left, on-screen flag, vertical velocity, resting y.
	 * Kind 0 means nothing is dropped.
	 */
	private static void spawnDrop(int kind, int x, int y) {
		if(kind == 0) {
			return;
		}
		
		int dropBase = 462;
		int dropSlot;
		
		for(dropSlot = 0; dropSlot < 5 && values[dropBase] != 0; dropSlot++, dropBase += 7) {
		}
		
		if(dropSlot == 5) {
			return;
		}
		
		// Rolls above 95 give kind 2, 91 to 95 kind 5, 76 to 90 kind 1, 51 to 75 kind 4, 21 to 50
		// kind 6, and 20 or less nothing.
		if(kind == 7) {
			int roll = GameUtils.randomRange(1, 100);
			if(roll > 95) {
				kind = 2;
			} else if(roll > 90) {
				kind = 5;
			} else if(roll > 75) {
				kind = 1;
			} else if(roll > 50) {
				kind = 4;
			} else if(roll > 20) {
				kind = 6;
			} else {
				return;
			}
		}
		
		values[dropBase + 0] = kind;
		values[dropBase + 1] = x;
		values[dropBase + 2] = y;
		// A drop vanishes after 8000 unless collected.
		values[dropBase + 3] = 8000;
		
		int left = x - 5;
		int right = x + 5;
		
		// Searches down one 16-px tile at a time, starting from the tile above y, for the first
		// row with flags under x-5 to x+5. The drop rests one pixel above that tile. If the first
		// hit is at 116, the resting y is 7 * 16 - 1 = 111.
		y -= 16;
		int maxY = GameUtils.mapHeight * 16;

		while(y < maxY && GameUtils.collideX(left, y, right, 7) <= 0) {
			y += 16;
		}
		
		// If no flagged tile is found before the map's bottom, y ends at or just past it and the
		// drop rests on the map's last pixel row.
		int groundY = y / 16 * 16;
		groundY--;
		values[dropBase + 6] = groundY;
		// velocity gains 2 before each move, so the first moves are up by 6, 4 and 2 px. The drop
		// then falls to its resting y.
		values[dropBase + 5] = -8;
		dropCount++;
	}
	
	public static void clearDrops() {
		int index = 462;

		for(int drop = 0; drop < 5; index += 7) {
			values[index] = 0;
			drop++;
		}

		dropCount = 0;
	}
	
	/**
	 * Each live drop counts down, falls with velocity growing by 2 per update until its resting y,
	 * refreshes its on-screen flag for renderDrops, and is picked up when on screen and its 11 by
	 * 10 box (view*) overlaps the player's body (clip*).
	 */
	private static void updateDrops(int delta) {
		int index = 462;
		int inWindow = player.mode == 0 || player.mode == 5 ? 1 : 0;
		
		// Drops can be collected only in player modes 0 and 5.
		if(inWindow != 0) {
			GameUtils.clipLeft = player.posX - 7;
			GameUtils.clipRight = player.posX + 7;
			GameUtils.clipBottom = player.posY;
			GameUtils.clipTop = player.posY - player.getBodyHeight() + 1;
		}
		
		int dropSlot = 0;
		while(dropSlot < 5) {
			if(values[index] != 0) {
				int timeLeft = values[index + 3] - delta;
				if(timeLeft < 0) {
					values[index] = 0;
					dropCount--;
				} else {
					values[index + 3] = timeLeft;
					int x = values[index + 1];
					int y = values[index + 2];
					int limitY = values[index + 6];
					int velocity = values[index + 5] + 2;
					int newY = y + velocity;
					
					if(newY > limitY) {
						newY = limitY;
					}
					
					values[index + 2] = newY;
					values[index + 5] = velocity;
					GameUtils.viewLeft = x - 5;
					GameUtils.viewRight = x + 5;
					GameUtils.viewTop = newY - 10 + 1;
					GameUtils.viewBottom = newY;
					
					boolean onScreen = isOnScreen();
					values[index + 4] = onScreen ? 1 : 0;
					
					if(inWindow != 0 && onScreen && GameUtils.isInView()) {
						player.applyPickup(values[index]);
						values[index] = 0;
						dropCount--;
					}
				}
			}
			dropSlot++;
			index += 7;
		}
	}
	
	/**
	 * Moves every live projectile once; a slot is freed when its time runs out or its box, rebuilt
	 * in view*, is off screen. Bombs fall faster by 2 per update up to 10. Bombs and kinds 2 and 3
	 * test the map and become their impact on contact; explosions, sparks and kind 6 ignore the
	 * map.
	 */
	private static void updateProjectiles(int delta) {
		int slotBase = 272;

		for(int slot = 0; slot < 10; slot++, slotBase += 10) {
			int kind = values[slotBase];
			if(kind != 0) {
				int timeLeft = values[slotBase + 2] - delta;
				if(timeLeft <= 0) {
					values[slotBase] = 0;
					projectileCount--;
				} else {
					int x = values[slotBase + 5];
					int y = values[slotBase + 6];

					switch(kind) {
						case 1:
							GameUtils.viewLeft = x - 3;
							GameUtils.viewRight = x + 4;
							GameUtils.viewTop = y - 3;
							GameUtils.viewBottom = y + 4;
							break;
							
						case 2:
							GameUtils.viewLeft = x;
							GameUtils.viewRight = x + 11 - 1;
							GameUtils.viewTop = y;
							GameUtils.viewBottom = y + 3 - 1;
							break;
							
						case 3:
							GameUtils.viewLeft = x;
							GameUtils.viewRight = x + 20 - 1;
							GameUtils.viewTop = y;
							GameUtils.viewBottom = y + 3 - 1;
							break;
							
						case 4:
							GameUtils.viewLeft = x - 14;
							GameUtils.viewRight = x + 15;
							GameUtils.viewTop = y - 32 - 1;
							GameUtils.viewBottom = y;
							break;
							
						case 5:
							GameUtils.viewLeft = x - 4;
							GameUtils.viewRight = x + 5;
							GameUtils.viewTop = y - 4;
							GameUtils.viewBottom = y + 5;
							break;
							
						case 6:
							GameUtils.viewLeft = x - 5;
							GameUtils.viewRight = x + 6;
							GameUtils.viewTop = y - 5;
							GameUtils.viewBottom = y + 6;
							break;
					}

					if(!isOnScreen()) {
						values[slotBase] = 0;
						projectileCount--;
					} else {
						int dx = values[slotBase + 3];
						int dy = values[slotBase + 4];
						int animated;

						switch(kind) {
							case 1:
								bombEffect.advance(values, slotBase + 7, delta);
								dy += 2;
								if(dy > 10) {
									dy = 10;
								}
								animated = 1;
								break;
								
							case 2:
							case 3:
								animated = 1;
								break;
								
							case 4:
								explosionEffect.advance(values, slotBase + 7, delta);
								animated = 0;
								break;
								
							case 5:
								hitEffect.advance(values, slotBase + 7, delta);
								animated = 0;
								break;
								
							default:
								animated = 0;
								break;
						}

						if(animated != 0) {
							if(GameUtils.collideX(dx, 1) > 0) {
								GameUtils.scrollX(dx);
								turnIntoImpact(slot, 1);
								continue;
							}

							GameUtils.viewLeft += dx;
							GameUtils.viewRight += dx;

							int blocked = 1;
							// 0 means free, and a result with the 2 or 4 bit set does not block
							// while moving up.
							int collision = GameUtils.collideY(dy, 7);

							if(collision == 0) {
								blocked = 0;
							} else if((collision & 6) != 0 && dy < 0) {
								blocked = 0;
							}

							if(blocked != 0) {
								GameUtils.scrollY(dy);
								turnIntoImpact(slot, 1);
								continue;
							}
						}

						// Time and position are stored only when the move completes; a slot
						// converted above already got its new timer from addProjectile.
						int movedX = x + dx;
						int movedY = y + dy;
						values[slotBase + 3] = dx;
						values[slotBase + 4] = dy;
						values[slotBase + 2] = timeLeft;
						values[slotBase + 5] = movedX;
						values[slotBase + 6] = movedY;
					}
				}
			}
		}
	}
	
	/**
	 * Kinds 2 and 3 pick a sprite by the sign of their x velocity, the explosion is drawn 8 pixels
	 * lower, and kind 6 uses boss frame 7 centred on its position.
	 */
	private static void renderProjectiles() {
		int base = 272;

		for(int slot = 0; slot < 10; base += 10) {
			int type = values[base];
			if(type != 0) {
				int drawX = values[base + 5] - cameraX;
				int drawY = values[base + 6] - cameraY;

				switch(type) {
					case 1:
						bombEffect.drawFrames(values, base + 7, drawX, drawY, 0);
						break;
						
					case 2:
						weaponSprites.drawFrame(values[base + 3] < 0 ? 6 : 5, drawX, drawY);
						break;
						
					case 3:
						weaponSprites.drawFrame(values[base + 3] < 0 ? 18 : 17, drawX, drawY);
						break;
						
					case 4:
						explosionEffect.drawFrames(values, base + 7, drawX, drawY + 8, 0);
						break;
						
					case 5:
						hitEffect.drawFrames(values, base + 7, drawX, drawY, 0);
						break;
						
					case 6:
						bossSprite.drawFrame(7, drawX - 6, drawY - 6);
						break;
				}
			}

			slot++;
		}
	}
	
	/**
	 * Jar layout (6 ints): state (1, 2, or 3 when broken), variant, x, y, time since last hit,
	 * on-screen flag. At most 15 per level; extra map entries are ignored.
	 */
	private static void addJar(int x, int y, int variant) {
		if(jarCount >= 15) {
			return;
		}
		
		int jarBase = 372 + 6 * jarCount++;
		values[jarBase + 0] = 1;
		values[jarBase + 1] = variant;
		values[jarBase + 2] = x;
		values[jarBase + 3] = y;
		values[jarBase + 4] = 0;
	}
	
	/**
	 * Ages each jar and tests unbroken, on-screen jars against player-side boxes. The jar box is
	 * 15 wide and 20 high above its y, in view*; each player box goes in clip*.
	 */
	private static void updateJars(int delta) {
		int index = 372;

		for(int jar = 0; jar < jarCount; index += 6) {
			int kind = values[index];
			if(kind != 0) {
				int lifeTime = values[index + 4] + delta;

				// A broken jar disappears 2000 after breaking and then counts toward brokenJarCount,
				// which the level-clear screen shows against jarCount.
				if(kind == 3 && lifeTime > 2000) {
					values[index] = 0;
					brokenJarCount++;
				} else {
					values[index + 4] = lifeTime;
					int px = values[index + 2];
					int py = values[index + 3];
					GameUtils.viewLeft = px - 7;
					GameUtils.viewRight = px + 7;
					GameUtils.viewBottom = py;
					GameUtils.viewTop = py - 20 + 1;
					boolean onScreen = isOnScreen();
					values[index + 5] = onScreen ? 1 : 0;

					// A jar can be hit only while on screen, not yet broken, and at least 200
					// after its last hit. Each hit adds the box's damage to its state, so a
					// damage-2 box breaks a state-1 jar at once.
					if(playerHitBoxCount != 0 && onScreen && kind != 3 && lifeTime >= 200) {
						int boxOffset = 100;

						for(int boxIndex = 0; boxIndex < playerHitBoxCount; boxOffset += 8) {
							GameUtils.clipLeft = values[boxOffset + 0];
							GameUtils.clipTop = values[boxOffset + 1];
							GameUtils.clipRight = values[boxOffset + 2];
							GameUtils.clipBottom = values[boxOffset + 3];

							if(GameUtils.isInView()) {
								values[index + 4] = 0;
								// Every overlapping box in the same update counts, since the 200
								// wait is checked only before the loop. A bomb box adds 0 but
								// turns into an explosion, whose damage-2 box breaks the jar on a
								// later update.
								kind += values[boxOffset + 4];
								// Breaking spawns the jar's variant as a drop; variant 7 picks one
								// at random.
								if(kind >= 3) {
									kind = 3;
									spawnDrop(values[index + 1], px, py);
								}

								values[index + 0] = kind;
								int projectileIndex = values[boxOffset + 7];

								if(projectileIndex >= 0) {
									turnIntoImpact(projectileIndex, 2);
								}
							}

							boxIndex++;
						}
					}
				}
			}

			jar++;
		}
	}
	
	/**
	 * Frames: 0 whole, 1 cracked, 2 broken, with frame 3 for the first 200 after a hit; each is
	 * centred on x with its bottom 8 pixels below y.
	 */
	private static void renderJars() {
		int spriteIndex = 0;
		int index = 372;

		for(int jar = 0; jar < jarCount; index += 6) {
			int kind = values[index];
			if(kind != 0 && values[index + 5] != 0) {
				int lifeTime = values[index + 4];

				// After 1000, a broken jar blinks: it is drawn only when lifeTime / 100 is odd.
				if(kind != 3 || lifeTime < 1000 || 0 != values[index + 4] / 100 % 2) {
					switch(kind) {
						case 1:
							spriteIndex = 0;
							break;
							
						case 2:
							if(lifeTime <= 200) {
								spriteIndex = 3;
							} else {
								spriteIndex = 1;
							}
							break;
							
						case 3:
							if(lifeTime <= 200) {
								spriteIndex = 3;
							} else {
								spriteIndex = 2;
							}
							break;
					}

					itemSprites.drawFrame(spriteIndex, values[index + 2] - (itemSprites.getFrameWidth(spriteIndex) >> 1) - cameraX, values[index + 3] - itemSprites.getFrameHeight(spriteIndex) + 8 - cameraY);
				}
			}

			jar++;
		}
	}
	
	/**
	 * Draws drops whose on-screen flag is set, mapping kinds 1 to 6 to item frames 8, 6, 4, 7, 5
	 * and 9, placed the way jars are.
	 */
	private static void renderDrops() {
		int spriteIndex = 0;
		int index = 462;

		for(int drop = 0; drop < 5; index += 7) {
			if(values[index] != 0 && values[index + 4] != 0) {
				switch(values[index]) {
					case 1:
						spriteIndex = 8;
						break;
						
					case 2:
						spriteIndex = 6;
						break;
						
					case 3:
						spriteIndex = 4;
						break;
						
					case 4:
						spriteIndex = 7;
						break;
						
					case 5:
						spriteIndex = 5;
						break;
						
					case 6:
						spriteIndex = 9;
						break;
				}

				itemSprites.drawFrame(spriteIndex, values[index + 1] - (itemSprites.getFrameWidth(spriteIndex) >> 1) - cameraX, values[index + 2] - itemSprites.getFrameHeight(spriteIndex) + 8 - cameraY);
			}

			drop++;
		}
	}
	
	/**
	 * Acts on the selected item's code, so only the code matters, not its position in the list.
	 */
	private static void handleMenuAction() {
		switch(menuItems[menuIndex]) {
			// Main menu from pause: snapshots progress unless the player is in mode 2 or 3, saves,
			// and leaves for the menu; leaving state 9 for 8 unloads the level.
			case 0:
				if(player.mode != 2 && player.mode != 3) {
					backupProgress(0);
				}
				saveSettings();
				nextState = 8;
				break;
				
			// -1 marks the hall of fame as opened from the menu, so no row blinks and it returns
			// to the menu.
			case 1:
				highscoreIndex = -1;
				nextState = 11;
				break;
				
			case 2:
				nextState = 13;
				break;
				
			case 3:
				nextState = 12;
				break;
				
			case 4:
				MainCanvas.setMusicEnabled(!MainCanvas.isMusicEnabled());
				break;
				
			case 5:
				MainCanvas.setVibrationEnabled(!MainCanvas.isVibrationEnabled());
				break;
				
			case 6:
				nextState = 1;
				break;
				
			case 7:
				exitRequested = true;
				break;
				
			// Cycles 0, 1, 2 when hard is unlocked, otherwise 0 and 1: from 1 without it, 2 % 2
			// gives 0.
			case 8:
				difficulty++;
				if(hardUnlocked) {
					difficulty %= 3;
				} else {
					difficulty %= 2;
				}
				break;
				
			// A new game shows the story first; state 14 then goes to level loading.
			case 9:
				resetGame(0);
				nextState = 14;
				break;
				
			// Rereads the stored record to restore the snapshot; with savedLevel 0 it starts a
			// fresh game instead.
			case 10:
				loadSettings();
				if(savedLevel == 0) {
					resetGame(0);
				} else {
					resetGame(3);
				}
				nextState = 0;
				break;
		}
	}
	
	/**
	 * Label for a menu code; Sound, Vibration and Difficulty include their current setting.
	 */
	private static String getMenuLabel(int index) {
		StringBuffer buffer = new StringBuffer();

		switch(index) {
			case 0:
				buffer.append("Главное меню");
				break;
				
			case 1:
				buffer.append("Счет");
				break;
				
			case 2:
				buffer.append("Помощь");
				break;
				
			case 3:
				buffer.append("Об игре");
				break;
				
			case 4:
				buffer.append("Звук:").append(' ');
				if(MainCanvas.isMusicEnabled()) {
					buffer.append("ON");
				} else {
					buffer.append("OFF");
				}
				break;
				
			case 5:
				buffer.append("Вибрация:").append(' ');
				if(MainCanvas.isVibrationEnabled()) {
					buffer.append("ON");
				} else {
					buffer.append("OFF");
				}
				break;
				
			case 6:
				buffer.append("Возобновить игру");
				break;
				
			case 7:
				buffer.append("Выход");
				break;
				
			case 8:
				buffer.append("Сложность:").append(' ');

				switch(difficulty) {
					case 0:
						buffer.append("Легкий");
						break;
						
					case 1:
						buffer.append("Средний");
						break;
						
					case 2:
						buffer.append("Трудный");
						break;
				}
				break;
				
			case 9:
				buffer.append("Новая игра");
				break;
				
			case 10:
				buffer.append("Продолжить");
				break;
		}

		return buffer.toString();
	}
	
	/**
	 * Mode 0 copies the current run into the saved fields; any other mode only sets savedLevel to
	 * 0, which marks the snapshot empty.
	 */
	private static void backupProgress(int mode) {
		if(mode == 0) {
			savedLevel = level;
			savedDifficulty = difficulty;
			savedCheckpoint = lastCheckpoint;
			savedScore = score;
			savedNextLifeScore = nextLifeScore;
			savedNextCreditScore = nextCreditScore;
			savedLives = lives;
			savedHealth = health;
			savedBombs = bombs;
			savedSuperEnergy = superEnergy;
			savedCredits = credits;
			return;
		}

		savedLevel = 0;
	}
	
	/**
	 * Reads the record written by saveSettings, in the same field order, when the data starts with
	 * its two header bytes. Without a valid record it installs the default table and names, clears
	 * the snapshot and writes a fresh record. A read error midway keeps the fields read so far.
	 */
	private static void loadSettings() {
		byte[] data = GameUtils.loadData();
		if(data != null && data[0] == 89 && data[1] == 85) {
			highscoreNames = new String[5];
			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			DataInputStream stream = new DataInputStream(byteStream);
			try {
				stream.readByte();
				stream.readByte();
				MainCanvas.setMusicEnabled(stream.readBoolean());
				MainCanvas.setVibrationEnabled(stream.readBoolean());
				hardUnlocked = stream.readBoolean();
				difficulty = stream.readInt();
				
				for(int index = 0; index < 5; index++) {
					highscoreNames[index] = stream.readUTF();
					values[590 + index] = stream.readInt();
				}

				savedLevel = stream.readInt();
				savedDifficulty = stream.readInt();
				savedCheckpoint = stream.readInt();
				savedScore = stream.readInt();
				savedNextLifeScore = stream.readInt();
				savedNextCreditScore = stream.readInt();
				savedLives = stream.readInt();
				savedHealth = stream.readInt();
				savedBombs = stream.readInt();
				savedSuperEnergy = stream.readInt();
				savedCredits = stream.readInt();
				return;
			} catch(Exception ex) {
				return;
			}
		}

		values[590] = 50000;
		values[591] = 30000;
		values[592] = 10000;
		values[593] = 5000;
		values[594] = 1000;
		highscoreNames = new String[]{"AAA", "BBB", "CCC", "DDD", "EEE"};
		backupProgress(1);
		saveSettings();
	}
	
	/**
	 * Serializes settings, the hall of fame and the snapshot in a fixed order that loadSettings
	 * mirrors; if writing throws, nothing is stored.
	 */
	private static void saveSettings() {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(byteStream);
		
		try {
			stream.writeByte(89);
			stream.writeByte(85);
			stream.writeBoolean(MainCanvas.isMusicEnabled());
			stream.writeBoolean(MainCanvas.isVibrationEnabled());
			stream.writeBoolean(hardUnlocked);
			stream.writeInt(difficulty);
			
			for(int index = 0; index < 5; index++) {
				stream.writeUTF(highscoreNames[index]);
				stream.writeInt(values[590 + index]);
			}

			stream.writeInt(savedLevel);
			stream.writeInt(savedDifficulty);
			stream.writeInt(savedCheckpoint);
			stream.writeInt(savedScore);
			stream.writeInt(savedNextLifeScore);
			stream.writeInt(savedNextCreditScore);
			stream.writeInt(savedLives);
			stream.writeInt(savedHealth);
			stream.writeInt(savedBombs);
			stream.writeInt(savedSuperEnergy);
			stream.writeInt(savedCredits);
		} catch(Exception ex) {
			return;
		}
		
		byte[] data = byteStream.toByteArray();
		GameUtils.saveData(data);
	}
	
	/**
	 * Inserts newScore into the descending table and sets highscoreIndex to its row, or -1 below
	 * the lowest; a tie goes above the existing entry. With 50000, 30000, 10000, 5000, 1000 and
	 * 12000, the row is 2; rows 2 and 3 shift down and 1000 drops out, giving 50000, 30000, 12000,
	 * 10000, 5000.
	 */
	private static void setHighscore(String name, int newScore) {
		highscoreIndex = -1;
		if(newScore < values[594]) {
			return;
		}
		
		highscoreIndex = 0;
		for(int index = 0; index < 5 && newScore < values[590 + index]; index++) {
			highscoreIndex++;
		}

		int carryScore = values[590 + highscoreIndex];
		String carryName = highscoreNames[highscoreIndex];

		for(int row = highscoreIndex + 1; row < 5; row++) {
			int tempScore = values[590 + row];
			values[590 + row] = carryScore;
			carryScore = tempScore;
			String tempName = highscoreNames[row];
			highscoreNames[row] = carryName;
			carryName = tempName;
		}

		values[590 + highscoreIndex] = newScore;
		highscoreNames[highscoreIndex] = name;
	}
	
	public static int getDifficultyValue(int index) {
		return difficultyTable[index * 3 + difficulty];
	}
	
	/**
	 * Mode 0 starts a new game; 1 prepares a level start or retry (full health, energy 1, no
	 * checkpoint); 2 spends a credit to continue with full health, 3 lives and 3 bombs, keeping
	 * level and score; 3 restores the snapshot.
	 */
	private static void resetGame(int mode) {
		switch(mode) {
			case 0:
				health = getDifficultyValue(0);
				level = 1;
				bombs = 3;
				lives = 3;
				superEnergy = 1;
				score = 0;
				credits = 9;
				nextLifeScore = 10000;
				nextCreditScore = 15000;
				lastCheckpoint = -1;
				break;
				
			case 1:
				health = getDifficultyValue(0);
				superEnergy = 1;
				lastCheckpoint = -1;
				break;
				
			case 2:
				health = getDifficultyValue(0);
				bombs = 3;
				lives = 3;
				credits--;
				break;
				
			case 3:
				level = savedLevel;
				difficulty = savedDifficulty;
				lastCheckpoint = savedCheckpoint;
				score = savedScore;
				nextLifeScore = savedNextLifeScore;
				nextCreditScore = savedNextCreditScore;
				lives = savedLives;
				health = savedHealth;
				bombs = savedBombs;
				superEnergy = savedSuperEnergy;
				credits = savedCredits;
				break;
		}
	}
	
	/**
	 * Each threshold doubles once crossed. lives rise at 10000, 20000, 40000 and so on;
	 * credits rise at 15000, 30000 and so on. Both stop at 9. When the score hits the 9999990 cap,
	 * the threshold checks are skipped.
	 */
	public static void addScore(int points, boolean useMultiplier) {
		// Kill points scale with difficulty: the boss's 1000 on difficulty 2 adds 3000.
		if(useMultiplier) {
			points *= difficulty + 1;
		}
		
		int oldScore = score;
		score += points;
		
		if(score > 9999990) {
			score = 9999990;
			return;
		}
		
		if(oldScore < nextLifeScore && score >= nextLifeScore) {
			if(lives < 9) {
				lives++;
			}
			nextLifeScore *= 2;
		}
		
		if(oldScore < nextCreditScore && score >= nextCreditScore) {
			if(credits < 9) {
				credits++;
			}
			nextCreditScore *= 2;
		}
		
		needRepaint = true;
	}
	
	/**
	 * Wraps the new title and body and restarts scrolling: paused, offset 0, first move upward.
	 */
	private static void setHelpPage(String title, String body) {
		headerLines = GameUtils.wrapText(title);
		bodyLines = GameUtils.wrapText(body);
		helpScrollDelta = 0;
		helpScrollDir = -1;
		helpScrollTimer = 0;
		helpScrollOffset = 0;
	}
	
	/**
	 * Scrolls only when title and body are taller than the clip: waits 2000 of frameDelta, moves
	 * one pixel per update until the body's bottom rises above the space under the title, waits
	 * again, moves down until the offset is back at 0, and repeats.
	 */
	private static void updateHelpScroll() {
		int headerHeight = headerLines.length * GameUtils.fontHeight;
		int bodyHeight = bodyLines.length * GameUtils.fontHeight;
		
		if(headerHeight + bodyHeight > MainCanvas.clipHeight) {
			if(helpScrollDelta == 0) {
				helpScrollTimer += frameDelta;
				if(helpScrollTimer > 2000) {
					helpScrollTimer = 0;
					helpScrollDelta = helpScrollDir;
				}
			} else {
				helpScrollOffset += helpScrollDelta;
				int limit = MainCanvas.clipHeight - headerHeight;
				
				if(helpScrollDelta < 0) {
					if(helpScrollOffset + bodyHeight < limit) {
						helpScrollDelta = 0;
						helpScrollDir = 1;
					}
				} else if(helpScrollDelta > 0 && helpScrollOffset >= 0) {
					helpScrollDelta = 0;
					helpScrollDir = -1;
				}
			}
		}
	}
	
	/**
	 * Title at the top, body in a viewport starting below it: scrolled by helpScrollOffset when it
	 * does not fit, otherwise centred vertically.
	 */
	private static void drawHelpPage() {
		MainCanvas.graphics.setColor(-8960);
		int centerX = MainCanvas.clipWidth >>> 1;

		GameUtils.drawLines(headerLines, centerX, 0, Graphics.TOP | Graphics.HCENTER);
		MainCanvas.graphics.setColor(-1);
		int headerHeight = headerLines.length * GameUtils.fontHeight;
		int bodyHeight = bodyLines.length * GameUtils.fontHeight;
		MainCanvas.setViewport(MainCanvas.cameraX, MainCanvas.cameraY + headerHeight, MainCanvas.clipWidth, MainCanvas.clipHeight - headerHeight);
		
		if(headerHeight + bodyHeight > MainCanvas.clipHeight) {
			GameUtils.drawLines(bodyLines, centerX, helpScrollOffset, Graphics.TOP | Graphics.HCENTER);
		} else {
			GameUtils.drawLines(bodyLines, centerX, MainCanvas.clipHeight >>> 1, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
	
	/**
	 * Drops the wrapped help lines when states 12 and 13 are left.
	 */
	private static void clearHelpText() {
		headerLines = null;
		bodyLines = null;
	}
}
