/*
 * Runs the player character as a table-driven animation state machine plus a per-mode update loop.
 * A state packs a frame index in bits 0–4 and a facing of 64 or 96 in bits 5–6. Each tick in play
 * modes, update adds gravity and advances the animation. It then calls chooseState, which turns
 * keys into a request that requestTransition looks up in the transition table, and moveAndCollide,
 * which moves the GameUtils view box against the level. The Animation cursor for the current frame
 * lives in YuGame.values[497..499] and is shared by setState, requestTransition, advanceAnim and
 * drawFrame. render draws whatever update left behind, so update must run first in each frame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Player {

    /* Transition table */
    private int stride;
    /**
     * Flat rows*stride table read as transitions[frameIndex*stride + column]. Java zero-fills the
     * array, so every cell that setTransition never wrote is 0, which requestTransition treats as
     * no transition.
     */
    private byte[] transitions;

    /* State machine */
    public int state;
    public int frameIndex;
    public int facing;       // 64=left, 96=right
    /**
     * Milliseconds spent in the current state. setState always resets it; requestTransition resets
     * it only when the target differs from the current state.
     */
    public int animTicks;
    /**
     * Fifteen animations indexed by frameIndex; the constructor puts the same Animation object in
     * slots 6, 10 and 12.
     */
    public Animation[] anims;
    /**
     * Selects update and render behaviour. 0 is play with input, 1 moves without input until
     * landing, 2 plays frame 14 until its duration ends, and 3 waits 3000 ms before respawn or
     * game over. 4 is the timed full-screen attack, and 5 is play that counts down cooldown and
     * blinks, without the 0x20 probe hit.
     */
    public int mode;
    /**
     * Milliseconds since the last setMode, which resets it.
     */
    public int modeTicks;

    public int posX, posY;   // feet position
    /**
     * Pixels moved per update. update adds 2 to velY in gravity modes and caps it at 8, while
     * jumps set it negative.
     */
    public int velX;         // velocity
    public int velY;

    /**
     * Milliseconds left in mode 5; update counts it down there and returns to mode 0 once it goes
     * below zero. Knockback and the special attack set 2000, pickup 5 sets 8000.
     */
    private int cooldown;
    /**
     * Time spent in frames 4, 5 or 8; once past 1500 ms update sets YuGame.scrollSnap, and leaving
     * those frames clears both.
     */
    private int holdTicks;
    private int attackKind; // projectile kind passed to addProjectile
    /**
     * Column handed to requestTransition each tick. Values such as 65 or 98 carry a facing in bits
     * 5–6 that requestTransition mirrors for a right-facing player.
     */
    private int request;
    /**
     * Selects the launch used by frame 2: 0 rises at -12, 1 rises at -12 with forward drift, 2
     * rises at -16. Frame 13 sets 3, which matches none of those cases.
     */
    private int jumpPhase;
    private int peakY;       // smallest Y since leaving ground
    /**
     * Kept as posY - peakY by moveAndCollide; above 88 on landing it triggers takeFallDamage.
     */
    private int fallDist;
    /**
     * Current phase of mode 4 as an index into phaseDurations, or 6 after all six have passed;
     * render draws by this value.
     */
    private int attackStep;
    private int elapsed;
    /**
     * Time already spent inside attackStep's phase, recomputed from elapsed on every mode 4 tick.
     */
    private int remaining;
    private boolean finished;
    private boolean onGround;
    /**
     * Set when the player drops through a platform from frame 5. While set, a falling body passes
     * tiles whose low probe bits are 2; the flag clears when the probe finds nothing.
     */
    private boolean blocked;
    /**
     * Set by setJumpDir once steering input arrives in the air, which stops jumpPhase 1 from
     * reapplying its forward drift.
     */
    private boolean turned;
    /**
     * Animation frame from before this tick's advanceAnim, compared by throwWeapon with the frame
     * after it.
     */
    private int prevFrame;
    /**
     * Raw result of the vertical probe in moveAndCollide; update reads its 0x10, 0x20 and 0x100
     * bits after the move.
     */
    private int probeBits;
    private int prevInput;
    /**
     * input and prevInput hold the last two actions sampled while GameMidlet.accumulatedTime was
     * 0. Double-tap checks in chooseState compare them.
     */
    private int input;

    /**
     * Millisecond lengths of the six mode 4 phases. They sum to 400+300+100+200+3000+300 = 4300,
     * the same modeTicks limit update uses to leave mode 4.
     */
    private static final int[] phaseDurations =
            {400, 300, 100, 200, 3000, 300};

    /**
     * Overlay animation drawn only in phase 4 of mode 4. Its cursor starts at values[587], which
     * setMode(4) zeroes, apart from the player's cursor at 497.
     */
    private Animation effect =
            Animation.load("ypow", YuGame.playerSprite, 0);

    /**
     * Has to run before any transition lookup: it fixes the stride, allocates an all-zero table
     * and enters initState.
     */
    private void initTransitions(int rows, int stride,
                            Animation[] frames, int initState) {
        this.stride = stride;
        this.transitions = new byte[rows * stride];
        this.anims = frames;
        setState(initState);
    }

    /**
     * Enters a state directly, bypassing the table. Zeroing values[497..499] puts the cursor back,
     * so values[498], which later code compares with frame numbers, reads 0 again; animTicks
     * restarts even when s equals the current state.
     */
    private void setState(int s) {
        state = s;
        frameIndex = s & 0x1F;
        facing = s & 0x60;
        animTicks = 0;
        YuGame.values[497] = 0;
        YuGame.values[498] = 0;
        YuGame.values[499] = 0;
    }

    /**
     * Fills one transition entry. Row and column are masked to five bits, so callers may pass
     * states such as 65 for row or column 1. The value holds the target state in its low seven
     * bits plus bit 0x80 for an immediate switch. Rows must stay below 15 and columns below 17 to
     * fit initTransitions(15, 17, ...).
     */
    private void setTransition(int row, int col, int value) {
        row &= 0x1F;
        col &= 0x1F;
        // Example: setTransition(64, 65, 193) writes row 0, column 1 with 193 = 0x80 | 65, an
        // immediate switch to frame 1 facing 64.
        transitions[row * stride + col] = (byte) value;
    }

    /**
     * Every table row is written for facing 64. A right-facing player reuses those rows: the
     * column is shifted by the requested facing, and the result is mirrored by flipping bit 0x20,
     * which swaps 64 and 96. Requests with facing bits 0, such as 3 or 9, keep their column.
     */
    private void requestTransition(int val) {
        int col = val & 0x1F;
        boolean flip = false;
        int requestFacing = val & 0x60;

        // Example: facing 96 in frame 0 requesting 98 shifts column 2 to 1 and reads 193. The flip
        // gives 225, and val 97 is frame 1 facing 96. Facing 64, the same request reads column 2,
        // which holds 224, and turns the player to state 96.
        if (facing == 96) {
            if (requestFacing == 64) col += 1;
            else if (requestFacing == 96) col -= 1;
            flip = true;
        }

        // entry is a signed byte, so entries of 128 and above read as negative; the masks with 0x7F
        // and 0x80 still pick the right bits. A zero entry means this frame has no transition for
        // that request.
        int entry = transitions[frameIndex * stride + (col & 0x1F)];
        if (entry == 0) return;

        // XOR with 0x20 turns facing 64 into 96 and back, so a left-facing target becomes the
        // matching right-facing one.
        if (flip) entry ^= 0x20;
        val = entry & 0x7F;

        // Entries without bit 0x80, such as 64 at row 0 column 0, apply only on a tick when the
        // low four bits of values[499] are 2. On any other tick the request is dropped and the
        // state stays.
        boolean inAttack = (YuGame.values[499] & 0x0F) == 2;
        if (inAttack || 0 != (entry & 0x80)) {
            // A self-loop entry such as 65 → 65 keeps animTicks counting, but the cursor values
            // below are still zeroed.
            if (val != state) animTicks = 0;
            state = val;
            frameIndex = val & 0x1F;
            facing = val & 0x60;
            YuGame.values[497] = 0;
            YuGame.values[498] = 0;
            YuGame.values[499] = 0;
        }
    }

    /**
     * Advances the current frame's animation through its cursor at values[497] and keeps animTicks
     * in step, so both use the same tick count.
     */
    private void advanceAnim(int ticks) {
        anims[frameIndex].advance(YuGame.values, 497, ticks);
        animTicks += ticks;
    }

    /**
     * x and y are screen coordinates already offset by render; the last argument is 4 for facing
     * 64 and 0 for facing 96.
     */
    private void drawFrame(int x, int y) {
        anims[frameIndex].drawFrames(YuGame.values, 497, x, y,
                (facing == 64) ? 4 : 0);
    }

    /**
     * Frames 4, 5 and 8 use a 15-pixel body, others 28. update sets viewTop from this, so in those
     * frames collision uses the shorter box. Example: posY 200 gives viewTop 173 standing and 186
     * in frame 5.
     */
    public final int getBodyHeight() {
        switch (frameIndex) {
            case 4:
            case 5:
            case 8:
                return 15;
            default:
                return 28;
        }
    }

    /**
     * Used by render for the first 200 ms of mode 1 instead of the animation. It draws two
     * weaponSprites frames, 19 and 20 for facing 96 or 21 and 22 for facing 64, with the second
     * placed 8 pixels lower.
     */
    private void drawShadow() {
        int left, right;
        if (facing == 96) {
            left = 19;
            right = 20;
        } else {
            left = 21;
            right = 22;
        }

        // Example with the camera at 0 and posX 100: the first sprite sits at x 93; the second at
        // 116 for facing 64, or 85 otherwise.
        int px = posX - 7;
        int py = posY - 43 + 8;
        int rx = px - YuGame.cameraX;
        int ry = py - YuGame.cameraY;
        YuGame.weaponSprites.drawFrame(left, rx, ry);

        ry += 8;
        if (facing == 64) rx += 23;
        else rx -= 8;
        YuGame.weaponSprites.drawFrame(right, rx, ry);
    }

    /**
     * Moves vertically first, then horizontally, using the view box that update set from posX and
     * posY. It returns true only on a tick when a downward move is stopped by the ground.
     */
    private boolean moveAndCollide() {
        int vx, vy;
        // A falling body probes the row its feet will reach; a rising or resting one probes
        // viewTop shifted by velY.
        if (velY > 0) vy = posY + velY;
        else vy = GameUtils.viewTop + velY;

        probeBits = GameUtils.collideX(
                GameUtils.viewLeft, vy, GameUtils.viewRight, 0xFF);

        boolean hit = false;
        // The low three probe bits pick the response. 0 is open and clears blocked. 2 is skipped
        // while falling with blocked set, otherwise it falls into the 4 and 6 cases, which stop
        // only a fall. Every odd value stops movement in either direction.
        switch (probeBits & 0x07) {
            case 0:
                blocked = false;
                break;
            case 2:
                // a blocked platform is passed through while falling
                if (velY > 0 && blocked) {
                    break;
                }
            case 4:
            case 6:
                // Stops the fall only when the feet cross into a new 16-pixel row. Example: posY
                // 30 and velY 5 give 35/16*16 = 32 ≥ 30, a hit; posY 33 gives 32 < 33, so the body
                // keeps moving.
                if (velY > 0 && (posY + velY) / 16 * 16 >= posY) {
                    hit = true;
                }
                break;
            default:
                hit = true;
                break;
        }

        boolean landed = false;
        // On contact GameUtils.scrollY(velY) runs first and posY is then read from viewBottom;
        // only a downward contact counts as landing, and velY is cleared either way.
        if (hit) {
            GameUtils.scrollY(velY);
            posY = GameUtils.viewBottom;
            if (velY > 0) landed = true;
            velY = 0;
        } else {
            posY += velY;
            GameUtils.viewTop += velY;
            GameUtils.viewBottom += velY;
        }

        // A horizontal probe runs only when velX is nonzero. It tests the column just past the
        // leading edge from viewTop down to the feet; a blocked move takes posX from viewRight -
        // 7, matching the viewRight = posX + 7 set in update.
        if (velX != 0) {
            if (velX > 0) vx = GameUtils.viewRight + velX;
            else vx = GameUtils.viewLeft + velX;

            vy = GameUtils.viewTop;
            int sideBits = GameUtils.collideY(
                    vx, vy, posY, 0xFF);

            if ((sideBits & 0x101) > 0) {
                GameUtils.scrollX(velX);
                posX = GameUtils.viewRight - 7;
                velX = 0;
            } else {
                posX += velX;
                GameUtils.viewLeft += velX;
                GameUtils.viewRight += velX;
            }
        }

        // peakY follows the highest point (smallest Y) since the last landing, and fallDist
        // measures the drop from it.
        if (posY < peakY) {
            peakY = posY;
            fallDist = 0;
        } else {
            fallDist = posY - peakY;
        }

        // peakY is reset only after fallDist is computed, so the caller still sees the full drop
        // of the fall that just ended.
        if (landed) peakY = posY;
        return landed;
    }

    /**
     * Loads thirteen animations into the fifteen frame slots, starts facing 96 in frame 0, and
     * fills the transition table. Rows are given as left-facing states 64–78, masked to rows 0–14,
     * and requestTransition mirrors them for facing 96.
     */
    public Player() {
        Animation stand = Animation.load("ystand", YuGame.playerSprite, 1);
        Animation walk = Animation.load("ywalk", YuGame.playerSprite, 1);
        Animation jump = Animation.load("yjump", YuGame.playerSprite, 1);
        Animation attack1 = Animation.load("ythros", YuGame.playerSprite, 1);
        Animation roll = Animation.load("yroll", YuGame.playerSprite, 1);
        Animation duckIdle = Animation.load("ycrouc", YuGame.playerSprite, 1);
        Animation land = Animation.load("yland", YuGame.playerSprite, 1);
        Animation fall = Animation.load("yfall", YuGame.playerSprite, 1);
        Animation attack2 = Animation.load("ythroc", YuGame.playerSprite, 1);
        Animation slash = Animation.load("yslash", YuGame.playerSprite, 1);
        Animation dead = Animation.load("ydead", YuGame.playerSprite, 1);
        Animation roll2 = Animation.load("yslasc", YuGame.playerSprite, 1);
        Animation attack3 = Animation.load("yjumpt", YuGame.playerSprite, 1);
        Animation[] anim = {
                stand, walk, jump, attack1, roll, duckIdle,
                land, fall, attack2, slash, land, roll2,
                land, attack3, dead
        };
        initTransitions(15, 17, anim, 96);

        // Example: row 64 column 98 holds 224, so a standing left-facing player pressing right
        // switches at once to state 96; column 65 holds 193, which starts frame 1 facing 64.
        setTransition(64, 0, 64);
        setTransition(64, 65, 193);
        setTransition(64, 98, 224);
        setTransition(64, 3, 194);
        setTransition(64, 68, 194);
        setTransition(64, 101, 226);
        setTransition(64, 9, 195);
        setTransition(64, 71, 196);
        setTransition(64, 104, 228);
        setTransition(64, 6, 197);
        setTransition(64, 12, 198);
        setTransition(64, 13, 199);
        setTransition(64, 14, 201);
        setTransition(64, 10, 204);
        setTransition(65, 0, 192);
        setTransition(65, 65, 65);
        setTransition(65, 98, 225);
        setTransition(65, 3, 194);
        setTransition(65, 68, 194);
        setTransition(65, 101, 226);
        setTransition(65, 11, 65);
        setTransition(65, 9, 195);
        setTransition(65, 6, 197);
        setTransition(65, 13, 199);
        setTransition(65, 14, 201);
        setTransition(65, 10, 204);
        setTransition(65, 71, 196);
        setTransition(65, 104, 228);
        setTransition(66, 0, 66);
        setTransition(66, 13, 199);
        setTransition(66, 16, 203);
        setTransition(66, 9, 205);
        setTransition(67, 0, 64);
        setTransition(67, 9, 67);
        setTransition(67, 98, 96);
        setTransition(69, 0, 69);
        setTransition(69, 71, 196);
        setTransition(69, 104, 228);
        setTransition(69, 3, 192);
        setTransition(69, 65, 193);
        setTransition(69, 98, 229);
        setTransition(69, 12, 198);
        setTransition(69, 9, 200);
        setTransition(69, 13, 199);
        setTransition(69, 10, 204);
        setTransition(70, 0, 66);
        setTransition(70, 13, 199);
        setTransition(71, 0, 71);
        setTransition(71, 11, 202);
        setTransition(71, 9, 205);
        setTransition(72, 0, 69);
        setTransition(72, 9, 72);
        setTransition(72, 98, 96);
        setTransition(68, 0, 69);
        setTransition(68, 71, 68);
        setTransition(68, 13, 199);
        setTransition(68, 6, 69);
        setTransition(73, 0, 65);
        setTransition(73, 13, 199);
        setTransition(74, 0, 64);
        setTransition(78, 0, 192);
        setTransition(75, 0, 192);
        setTransition(75, 13, 71);
        setTransition(76, 0, 192);
        setTransition(76, 10, 76);
        setTransition(76, 6, 69);
        setTransition(77, 0, 192);
        setTransition(77, 11, 202);
        setTransition(77, 13, 71);
        setTransition(77, 3, 66);
    }

    /**
     * Drops the table and every animation, including the overlay; the Player cannot be updated or
     * drawn afterwards.
     */
    public final void release() {
        transitions = null;
        for (int i = 0; i < anims.length; i++) {
            anims[i].release();
            anims[i] = null;
        }
        anims = null;
        effect.release();
        effect = null;
    }

    /**
     * Runs the entry actions for each mode. Mode 6 places the player at the last checkpoint and then
     * continues as mode 0, so mode never holds 6. Mode 5 has no entry action; its length comes
     * from cooldown, which callers set beforehand.
     */
    public final void setMode(int m) {
        switch (m) {
            case 1:
                // Entering mode 1 right after a long drop applies the fall damage here as well.
                if (fallDist > 88) takeFallDamage();
                break;
            case 2:
                velX = 0;
                velY = 0;
                setState(14 | facing);
                YuGame.scrollSnap = true;
                MainCanvas.playMusic(2);
                break;
            case 3:
                YuGame.lives--;
                YuGame.needRepaint = true;
                // The mode 2 entry has already played music 2, so it is only played when coming
                // from another mode.
                if (mode != 2) MainCanvas.playMusic(2);
                break;
            case 4:
                velX = 0;
                // Entering mode 4 spends one superEnergy and zeroes the overlay cursor and the
                // phase clock, so update restarts the phases at step 0.
                YuGame.superEnergy--;
                YuGame.needRepaint = true;
                YuGame.values[587] = 0;
                YuGame.values[588] = 0;
                YuGame.values[589] = 0;
                elapsed = 0;
                finished = false;
                setState(12 | facing);
                YuGame.scrollSnap = false;
                break;
            case 6:
                setState(96);
                velX = 0;
                velY = 0;
                if (YuGame.lastCheckpoint >= 0) {
                    // Each checkpoint is four ints (left, top, right, bottom) starting at values[228].
                    // Example: left 40 and right 72 put posX at 56, with the feet on the bottom
                    // edge.
                    int base = 228 + YuGame.lastCheckpoint * 4;
                    int left = YuGame.values[base + 0];
                    int right = YuGame.values[base + 2];
                    posX = left + ((right - left) >> 1);
                    posY = YuGame.values[base + 3];
                }
                holdTicks = 0;
                peakY = posY;
                fallDist = 0;
                onGround = true;
                blocked = false;
                YuGame.needRepaint = true;
                // Respawn resets the camera to the player, starts a fade from 256 in steps of -16,
                // and clears drops and projectiles before play resumes as mode 0.
                YuGame.scrollX = posX;
                YuGame.scrollY = posY - 16;
                YuGame.scrollSnap = false;
                YuGame.scrollTargetY = -1;
                YuGame.fading = true;
                YuGame.fadeLevel = 256;
                YuGame.fadeStep = -16;
                YuGame.clipToView = false;
                YuGame.clearDrops();
                YuGame.clearProjectiles();
                m = 0;
                break;
        }
        // mode is assigned only after the entry actions, so case 3 can still test the previous
        // mode.
        mode = m;
        modeTicks = 0;
    }

    /**
     * Advances the player by ticks milliseconds in the current mode; any mode change found during
     * the tick is applied once at the end through setMode. An exit hit in modes 0 and 5 returns
     * early without one.
     */
    public final void update(int ticks) {
        int off, id;
        boolean taking;
        this.modeTicks += ticks;
        // The collision box is rebuilt from posX and posY every tick: 14 pixels wide around posX,
        // with its bottom at the feet and its height from getBodyHeight.
        GameUtils.viewLeft = posX - 7;
        GameUtils.viewRight = posX + 7;
        GameUtils.viewBottom = posY;
        GameUtils.viewTop = posY - getBodyHeight() + 1;

        int next = -1;
        switch (mode) {
            case 0:
            case 5:
                off = 228;
                // The first checkpoint rectangle overlapping the body, other than the one already
                // selected, becomes lastCheckpoint, which mode 6 uses for placement.
                for (id = 0; id < YuGame.checkpointCount; id++) {
                    if (id != YuGame.lastCheckpoint) {
                        GameUtils.clipLeft = YuGame.values[off + 0];
                        GameUtils.clipTop = YuGame.values[off + 1];
                        GameUtils.clipRight = YuGame.values[off + 2];
                        GameUtils.clipBottom = YuGame.values[off + 3];
                        if (GameUtils.isInView()) {
                            YuGame.lastCheckpoint = id;
                            break;
                        }
                    }
                    off += 4;
                }

                // Exit rectangles are four ints each from values[268]; unlike the checkpoint loop,
                // every one is tested.
                off = 268;
                for (id = 0; id < YuGame.exitCount; id++) {
                    GameUtils.clipLeft = YuGame.values[off++];
                    GameUtils.clipTop = YuGame.values[off++];
                    GameUtils.clipRight = YuGame.values[off++];
                    GameUtils.clipBottom = YuGame.values[off++];
                    // Touching the exit rectangle hands over to nextState 2 and ends this update,
                    // skipping movement and any mode change.
                    if (GameUtils.isInView()) {
                        YuGame.nextState = 2;
                        return;
                    }
                }
                // Gravity adds 2 per update up to a fall speed of 8, whatever the tick length.
                velY += 2;
                if (velY > 8) velY = 8;
                // Saved before the animation advances so throwWeapon can see the frame change.
                prevFrame = YuGame.values[498];
                advanceAnim(ticks);
                chooseState();
                // Order matters: chooseState sets velocities from the state just entered, and
                // moveAndCollide then applies them and decides onGround for the next tick.
                onGround = moveAndCollide();
                if (onGround) {
                    velX = 0;
                    // A landing after more than 88 pixels takes damage. The break skips frame
                    // actions and probe checks; the player then enters mode 5 in state 10 with a
                    // 2000 ms cooldown, or mode 2 when health is gone.
                    if (fallDist > 88) {
                        takeFallDamage();
                        next = 0 < YuGame.health ? 5 : 2;
                        if (next == 5) {
                            setState(10 | facing);
                            cooldown = 2000;
                            MainCanvas.playMusic(3);
                        }
                        break;
                    }
                }
                taking = false;
                // Per-frame actions. Frames 3, 8 and 13 can release a projectile, frames 4, 5 and
                // 8 count toward holdTicks, frames 9 and 11 add a hit box in front of the body,
                // and frame 12 starts mode 4.
                switch (frameIndex) {
                    case 3:
                    case 13:
                        throwWeapon();
                        break;
                    case 4:
                    case 5:
                        taking = true;
                        break;
                    case 8:
                        taking = true;
                        throwWeapon();
                        break;
                    case 9:
                        // The 37 by 30 box is added while the animation shows frame 0. For facing
                        // 64 it ends at viewRight and reaches left; otherwise it starts at
                        // viewLeft and reaches right.
                        if (YuGame.values[498] == 0) {
                            int xx, ww;
                            ww = 37;
                            if (facing == 64) {
                                xx = GameUtils.viewRight - ww;
                            } else {
                                xx = GameUtils.viewLeft;
                            }
                            YuGame.addHitBox(xx,
                                    GameUtils.viewBottom - 30, ww, 30,
                                    0, 1, posX, velX, -1);
                        }
                        break;
                    case 11:
                        // From animation frame 2 on, every tick adds a 41 by 23 box starting 12
                        // pixels below viewTop, placed by facing like frame 9's.
                        if (YuGame.values[498] >= 2) {
                            int xx, ww;
                            ww = 41;
                            if (facing == 64) {
                                xx = GameUtils.viewRight - ww;
                            } else {
                                xx = GameUtils.viewLeft;
                            }
                            YuGame.addHitBox(xx,
                                    GameUtils.viewTop + 12, ww, 23,
                                    0, 1, posX, velY, -1);
                        }
                        break;
                    case 12:
                        next = 4;
                        break;
                }
                if (taking) {
                    holdTicks += ticks;
                    if (holdTicks > 1500) YuGame.scrollSnap = true;
                } else {
                    holdTicks = 0;
                    YuGame.scrollSnap = false;
                }
                // A probe result of exactly 0x10 or 0x100 goes straight to mode 3, bypassing
                // damage and mode 2.
                if (probeBits == 0x10 || probeBits == 0x100) {
                    next = 3;
                } else if (mode == 0) {
                    // In mode 0, bit 0x20 costs one health and starts mode 1, except in frames 2
                    // and 11, which are already airborne states. Mode 5 skips this and only runs
                    // down cooldown.
                    if (frameIndex != 2 && frameIndex != 11 &&
                            0 != (probeBits & 0x20)) {
                        applyHit(1, 0);
                        next = 1;
                    }
                } else {
                    this.cooldown -= ticks;
                    if (this.cooldown < 0) next = 0;
                }
                break;
            // Mode 1 skips chooseState, so input is ignored until landing; landing leads to mode 5
            // with 2000 ms when health remains, else mode 2.
            case 1:
                velY += 2;
                if (velY > 8) velY = 8;
                advanceAnim(ticks);
                onGround = moveAndCollide();
                if (onGround) {
                    velX = 0;
                    if (fallDist > 88) {
                        takeFallDamage();
                        MainCanvas.playMusic(3);
                    }
                    if (YuGame.health > 0) {
                        cooldown = 2000;
                        next = 5;
                    } else {
                        next = 2;
                    }
                } else {
                    // While airborne the state is forced each tick to frame 2 when rising or frame
                    // 7 when falling, keeping the facing set by applyHit.
                    if (velY < 0) setState(2 | facing);
                    else setState(7 | facing);
                    // A result of exactly 16 from the feet row with mask 16 sends the player to
                    // mode 3.
                    if (16 == GameUtils.collideX(
                            GameUtils.viewLeft, GameUtils.viewBottom,
                            GameUtils.viewRight, 16)) {
                        next = 3;
                    }
                }
                break;
            case 2:
                advanceAnim(ticks);
                // Mode 2 leaves for mode 3 once modeTicks passes the total duration of the current
                // frame's animation.
                if (modeTicks > anims[frameIndex].totalDuration) next = 3;
                break;
            case 3:
                velY += 2;
                if (velY > 8) velY = 8;
                onGround = moveAndCollide();
                // After 3000 ms, respawns if lives are still positive (mode 3 entry already took
                // one). Otherwise it leaves for nextState 3 or 4, depending on credits.
                if (modeTicks > 3000) {
                    if (YuGame.lives > 0) {
                        int enemyCount = YuGame.enemies.length;
                        for (int i = 0; i < enemyCount; i++) {
                            Enemy e = YuGame.enemies[i];
                            // Before respawning, every enemy is set to state 8 except type 3
                            // enemies in state 3 or 4.
                            if (e.type != 3 || e.state != 4 && e.state != 3)
                                e.setState(8);
                        }
                        YuGame.health = YuGame.getDifficultyValue(0);
                        next = 6;
                    } else if (YuGame.credits > 0) YuGame.nextState = 3;
                    else YuGame.nextState = 4;
                }
                break;
            case 4:
                advanceAnim(ticks);
                if (!finished) {
                    this.remaining = elapsed;
                    this.attackStep = 0;
                    // Converts elapsed into a phase and the time inside it. Example: elapsed 750
                    // passes 400 (350 left) and 300 (50 left), stops at 100, giving attackStep 2
                    // and remaining 50.
                    while (this.attackStep < phaseDurations.length &&
                            this.remaining > phaseDurations[this.attackStep]) {
                        this.remaining -= phaseDurations[this.attackStep];
                        this.attackStep++;
                    }
                    switch (this.attackStep) {
                        // Phase 3 adds a hit box covering the viewport plus 32 pixels on each side
                        // on every tick of its 200 ms; phase 4 advances the overlay; step 6
                        // freezes the clock.
                        case 3:
                            YuGame.addHitBox(
                                    YuGame.cameraX - 32, YuGame.cameraY - 16,
                                    YuGame.viewportW + 64, YuGame.viewportH + 32,
                                    0, 4, posX, velX, -1);
                            break;
                        case 4:
                            effect.advance(YuGame.values, 587, ticks);
                            break;
                        case 6:
                            finished = true;
                            break;
                    }
                    // elapsed grows after the phase is chosen, so the first tick of mode 4 always
                    // falls in phase 0 with remaining 0.
                    elapsed += ticks;
                }
                // Request 10 holds frame 12 during the attack. After 4300 ms it becomes 0 if the
                // 28-pixel headroom check is clear or 6 if not, and the player moves to mode 5 for
                // 2000 ms.
                request = 10;
                if (modeTicks > 4300) {
                    taking = 0 == GameUtils.collideX(
                            GameUtils.viewLeft,
                            GameUtils.viewBottom - 28 + 1,
                            GameUtils.viewRight, 1);
                    if (taking) request = 0;
                    else request = 6;
                    cooldown = 2000;
                    next = 5;
                }
                requestTransition(request);
                break;
        }

        // setMode runs its entry actions and resets modeTicks only when this tick chose a new
        // mode.
        if (next >= 0) setMode(next);
    }

    /**
     * Knockback: health drops by damage, and the player enters frame 2 with vibration and music 3.
     * On the ground the facing turns to 96 for a negative sourceDir or 64 for a positive one (0
     * keeps it), and velY is set to -10; in the air both stay.
     */
    public final void applyHit(int damage, int sourceDir) {
        YuGame.health -= damage;
        int dir = facing;
        if (onGround) {
            if (sourceDir < 0) dir = 96;
            else if (sourceDir > 0) dir = 64;
        }
        if (onGround) velY = -10;
        setState(2 | dir);
        MainCanvas.vibrate(200);
        MainCanvas.playMusic(3);
        YuGame.needRepaint = true;
    }

    /**
     * Applies a collected item: 1 adds a bomb up to 9, 2 refills health to the difficulty value, 3
     * adds a life up to 9, 4 adds one health up to that cap, 5 gives 8000 ms of mode 5, 6 scores
     * 250.
     */
    public final void applyPickup(int item) {
        switch (item) {
            case 1:
                YuGame.bombs++;
                if (YuGame.bombs > 9) YuGame.bombs = 9;
                break;
            case 2:
                YuGame.health = YuGame.getDifficultyValue(0);
                break;
            case 3:
                YuGame.lives++;
                if (YuGame.lives > 9) YuGame.lives = 9;
                break;
            case 4:
                YuGame.health++;
                int cap = YuGame.getDifficultyValue(0);
                if (YuGame.health > cap) YuGame.health = cap;
                break;
            case 5:
                cooldown = 8000;
                setMode(5);
                break;
            case 6:
                YuGame.addScore(250, true);
                break;
        }
        // Repaint and the pickup sound happen for any item value, including unlisted ones.
        YuGame.needRepaint = true;
        MainCanvas.playMusic(4);
    }

    /**
     * Draws the player for the current mode at screen coordinates relative to the camera, with the
     * feet point moved 8 pixels down.
     */
    public final void render() {
        int cx = posX - YuGame.cameraX;
        int cy = (posY - YuGame.cameraY) + 8;
        switch (mode) {
            case 1:
                // For the first 200 ms of mode 1 drawShadow replaces the animation frame.
                if (modeTicks > 200) drawFrame(cx, cy);
                else drawShadow();
                break;
            case 4:
                Graphics gfx = MainCanvas.graphics;
                gfx.setColor(16777215);
                // Each mode 4 phase draws white ellipses and columns from the top of the screen
                // down to the player. The phase's start and end sizes, the time into the phase and
                // its length go to GameUtils.interpolate; step 6 has no case, so nothing is drawn
                // then.
                switch (this.attackStep) {
                    case 0: {
                        int w = GameUtils.interpolate(1, 10, remaining,
                                phaseDurations[0]);
                        int h = GameUtils.interpolate(1, 3, remaining,
                                phaseDurations[0]);
                        gfx.fillArc(cx - (w >> 1), cy - (h >> 1),
                                w, h, 0, 360);
                        drawFrame(cx, cy);
                        break;
                    }
                    case 1: {
                        int w = GameUtils.interpolate(10, 40, remaining,
                                phaseDurations[1]);
                        int h = GameUtils.interpolate(2, 10, remaining,
                                phaseDurations[1]);
                        gfx.fillArc(cx - (w >> 1), cy - (h >> 1),
                                w, h, 0, 360);
                        w = GameUtils.interpolate(10, 40, remaining,
                                phaseDurations[1]);
                        gfx.fillRect(cx - (w >> 1), 0, w,
                                GameUtils.interpolate(0, cy, remaining,
                                        phaseDurations[1]));
                        drawFrame(cx, cy);
                        break;
                    }
                    case 2: {
                        int w = GameUtils.interpolate(40, 50, remaining,
                                phaseDurations[2]);
                        gfx.fillArc(cx - (w >> 1), cy - 5, w, 10, 0, 360);
                        w = 40;
                        gfx.fillRect(cx - (w >> 1), 0, w, cy);
                        drawFrame(cx, cy);
                        break;
                    }
                    case 3: {
                        // Phase 3 fills the whole viewport, the same 200 ms in which update adds
                        // the screen-wide hit box.
                        gfx.fillRect(0, 0, YuGame.viewportW, YuGame.viewportH);
                        break;
                    }
                    case 4: {
                        // Four layers are drawn from widest to narrowest. Example with remaining
                        // 4: widths are 51, 47, 43 and 39, each shifted by remaining % 3, and each
                        // colour channel is passed i out of 3.
                        for (int i = 0; i <= 3; i++) {
                            gfx.setColor(GameUtils.interpolate(
                                            0, 255, i, 3),
                                    GameUtils.interpolate(153, 255, i, 3),
                                    GameUtils.interpolate(221, 255, i, 3));
                            int w = 38 + ((3 - i) << 2) + remaining % 3;
                            gfx.fillArc(cx - (w >> 1), cy - 5,
                                    w, 10, 0, 360);
                            w = 38 + ((3 - i) << 2) + remaining % 3;
                            gfx.fillRect(cx - (w >> 1), 0, w, cy);
                        }
                        effect.drawFrames(YuGame.values, 587, cx, cy, 0);
                        effect.drawFrames(YuGame.values, 587, cx, cy, 4);
                        break;
                    }
                    case 5: {
                        int w = GameUtils.interpolate(40, 10, remaining,
                                phaseDurations[5]);
                        int h = GameUtils.interpolate(10, 2, remaining,
                                phaseDurations[5]);
                        gfx.fillArc(cx - (w >> 1), cy - (h >> 1),
                                w, h, 0, 360);
                        w = GameUtils.interpolate(40, 10, remaining,
                                phaseDurations[5]);
                        gfx.fillRect(cx - (w >> 1), 0, w,
                                GameUtils.interpolate(cy, 0, remaining,
                                        phaseDurations[5]));
                        drawFrame(cx, cy);
                        break;
                    }
                }
                break;
            case 5:
                // Blinks in 100 ms steps: drawn for modeTicks 0–99, hidden for 100–199, drawn
                // again for 200–299.
                if (0 == (modeTicks / 100) % 2) drawFrame(cx, cy);
                break;
            default:
                drawFrame(cx, cy);
                break;
        }
    }

    /**
     * Only called after a drop above 88 pixels. Up to 104 costs 1 health, up to 152 costs 2, more
     * costs 1000. Example: 120 costs 2, and 160 costs 1000. Resetting fallDist and peakY stops the
     * same drop from being charged again.
     */
    private void takeFallDamage() {
        if (fallDist <= 104) {
            YuGame.health--;
        } else if (fallDist <= 152) {
            YuGame.health -= 2;
        } else {
            YuGame.health -= 1000;
        }
        YuGame.needRepaint = true;
        fallDist = 0;
        peakY = posY;
    }

    /**
     * Fires once per attack animation. prevFrame is the frame from before this tick's advance, so
     * the check is true only on the tick the animation steps from its second-last to its last
     * frame. attackKind 1 spends one bomb each time.
     */
    private void throwWeapon() {
        int frames = anims[frameIndex].getFrameCount();
        if (prevFrame == frames - 2 &&
                YuGame.values[498] == frames - 1) {
            if (attackKind == 1) {
                YuGame.bombs--;
                YuGame.needRepaint = true;
            }
            int w, xSpacing, ySpacing, dx;
            // attackKind 2 flies level at speed 7; other kinds use speed 5 with -9 as the second
            // motion argument and a smaller offset when facing 64.
            if (attackKind == 2) {
                w = 7;
                ySpacing = 0;
                if (facing == 64) {
                    dx = -21;
                    xSpacing = -22;
                } else {
                    dx = 10;
                    xSpacing = 11;
                }
            } else {
                w = 5;
                ySpacing = -9;
                if (facing == 64) {
                    dx = -10;
                    xSpacing = -11;
                } else {
                    dx = 10;
                    xSpacing = 11;
                }
            }
            // Frames 4, 5 and 8 launch from 9 pixels above the feet using dx; other frames launch
            // from 18 above using xSpacing. Example: facing 96, kind 2, frame 3 gives (posX + 11,
            // posY - 18) with 7.
            switch (frameIndex) {
                case 4:
                case 5:
                case 8:
                    YuGame.addProjectile(attackKind, 0,
                            posX + dx, posY - 9,
                            facing == 96 ? w : -w, ySpacing, -1);
                    break;
                default:
                    YuGame.addProjectile(attackKind, 0,
                            posX + xSpacing, posY - 18,
                            facing == 96 ? w : -w, ySpacing, -1);
                    break;
            }
        }
    }

    /**
     * Reads the key, picks a request for the current frame, applies it through requestTransition,
     * then sets velocities for the frame that results. Runs after advanceAnim, so animTicks is 0
     * here only on the tick requestTransition just entered the state.
     */
    private void chooseState() {
        int action = Player.readKeyAction();
        // A new action enters the input history only when GameMidlet.accumulatedTime is 0.
        // Otherwise it survives only as left (1) or right (2) with the key still held, so every
        // other action acts once per press.
        if (GameMidlet.accumulatedTime == 0) {
            prevInput = input;
            input = action;
        } else if (!GameMidlet.keyHeldSnapshot ||
                action != 1 && action != 2) {
            action = 0;
        }

        // Per-frame state machine
        switch (frameIndex) {
            case 0:
                if (!onGround) {
                    // Leaving the ground without jumping requests column 13, which the table maps
                    // to frame 7.
                    request = 13;
                } else {
                    requestForAction(action, true);
                }
                break;
            case 1: {
                if (!onGround) {
                    request = 13;
                    break;
                }
                // Two presses of the key matching the facing, with keyTime ≤ 400 and
                // accumulatedTime ≤ 200, request column 14, which leads to frame 9.
                boolean sameKey = input == prevInput;
                boolean sameDir;
                if (facing == 64) sameDir = (input == 1);
                else sameDir = (input == 2);
                boolean quick = (GameMidlet.keyTime <= 400) &&
                        (GameMidlet.accumulatedTime <= 200);
                if (GameMidlet.accumulatedTime <= 200 && quick &&
                        sameKey && sameDir) {
                    request = 14;
                } else {
                    requestForAction(action, true);
                }
                break;
            }
            case 2:
                if (velY > 0) {
                    request = 13;
                    break;
                }
                // Up keys (4, 8 or 16) pressed more than 100 ms into a rising jump request column
                // 16, which maps to frame 11 via row 66.
                boolean isUp = (input == 4) || (input == 8) ||
                        (input == 16);
                if (animTicks > 100 &&
                        GameMidlet.accumulatedTime <= 100 && isUp) {
                    request = 16;
                } else {
                    requestForAction(action, true);
                }
                break;
            case 3:
                request = 0;
                break;
            case 4:
                if (!onGround) {
                    request = 13;
                    break;
                }
                request = 0;
                break;
            case 5: {
                boolean sameKey = prevInput == input;
                boolean isDown = input == 32;
                boolean quick = (GameMidlet.keyTime <= 400) &&
                        (GameMidlet.accumulatedTime <= 200);
                if (quick && sameKey
                        && isDown &&
                        2 == GameUtils.collideX(
                                GameUtils.viewLeft, GameUtils.viewBottom + 1,
                                GameUtils.viewRight, 7)) {
                    // A quick second down press above a tile whose probe reads exactly 2 drops
                    // through it: column 13 starts the fall, and blocked lets moveAndCollide
                    // ignore that tile while falling.
                    request = 13;
                    blocked = true;
                    break;
                }
                // Standing up needs row flags clear 28 pixels above the feet; without that room,
                // requestForAction keeps the crouching frame.
                boolean canStand = (0 == GameUtils.collideX(
                        GameUtils.viewLeft,
                        GameUtils.viewBottom - 28 + 1,
                        GameUtils.viewRight, 1));
                requestForAction(action, canStand);
                break;
            }
            case 6:
                request = 0;
                break;
            case 7:
                // Touching ground in frame 7 bypasses the table and enters frame 0 directly.
                if (onGround) {
                    setState(0 | facing);
                    request = 0;
                } else {
                    requestForAction(action, true);
                }
                break;
            case 8:
                request = 0;
                break;
            case 9:
                request = 0;
                break;
            case 10:
                request = 0;
                break;
            case 11:
                request = 0;
                if (!onGround) request = 13;
                break;
            case 13:
                // Still rising in frame 13 requests column 3 and marks jumpPhase 3, which frame 2
                // handles with no launch velocity.
                if (onGround) request = 0;
                else {
                    request = 13;
                    if (velY < 0) {
                        request = 3;
                        jumpPhase = 3;
                    }
                }
                break;
        }

        // Only after this call is frameIndex final for the tick, so the velocity switch below acts
        // on the new frame.
        requestTransition(request);

        switch (frameIndex) {
            case 0:
                velX = 0;
                break;
            case 1:
                velX = -3;
                if (state == 97) velX = 3;
                break;
            case 2:
                switch (jumpPhase) {
                    case 0:
                        // Launch velocities are set only on the entry tick (animTicks 0), so later
                        // ticks keep the velY that gravity reduces.
                        if (animTicks == 0) {
                            velY = -12;
                            velX = 0;
                        }
                        break;
                    case 1:
                        if (animTicks == 0) {
                            turned = false;
                            velY = -12;
                        }
                        if (!turned) {
                            if (facing == 96) {
                                velX = 3;
                            } else {
                                velX = -3;
                            }
                        }
                        break;
                    case 2:
                        if (animTicks == 0) {
                            velY = -16;
                            velX = 0;
                        }
                        break;
                }
                // Steering is allowed in all but the high jump, which stays vertical.
                if (jumpPhase != 2) {
                    setJumpDir(action);
                }
                break;
            case 3:
                velX = 0;
                break;
            case 4:
                // Moves 4 pixels per update (-4 for state 68) until the animation reaches its last
                // frame, then stops.
                int lastFrame = anims[frameIndex].getFrameCount() - 1;
                if (YuGame.values[498] == lastFrame) {
                    velX = 0;
                } else {
                    velX = 4;
                    if (state == 68) velX = -4;
                }
                break;
            case 5:
                velX = 0;
                break;
            case 6:
                // Marks jumpPhase 2 so that frame 2, entered from frame 6, uses the -16 launch.
                jumpPhase = 2;
                break;
            case 7:
                setJumpDir(action);
                break;
            case 8:
                velX = 0;
                break;
            case 9:
                velX = 0;
                // Lunges 10 pixels only on animation frame 0, matching the tick frame 9's hit box
                // is added in update.
                if (YuGame.values[498] == 0) {
                    velX = 10;
                    if (facing == 64) velX = -10;
                }
                break;
            case 10:
                velX = 0;
                break;
            case 11:
                // Launches upward at -7 on the entry tick and drifts 3 pixels per update in the
                // facing direction.
                if (animTicks == 0) velY = -7;
                velX = 3;
                if (facing == 64) velX = -3;
                break;
        }
    }

    /**
     * Turns an action into a transition request; any unlisted action requests column 0. canStand is
     * false under a low ceiling, and then left or right only turn in place in frame 5.
     */
    private void requestForAction(int action, boolean canStand) {
        // Starts from 0, so any action not handled below requests column 0, the default entry of
        // the current row.
        request = 0;
        int dir;
        switch (action) {
            case 1:
                dir = 65;
                if (canStand) request = dir;
                else {
                    // Without headroom, left or right requests column 6. In frame 5 the player is
                    // then turned in place to 69 or 101 instead.
                    requestTransition(6);
                    if (frameIndex == 5) {
                        setState(69);
                        return;
                    }
                }
                break;
            case 2:
                dir = 98;
                if (canStand) request = dir;
                else {
                    requestTransition(6);
                    if (frameIndex == 5) {
                        setState(101);
                        return;
                    }
                }
                break;
            case 4:
                dir = 3;
                if (canStand) {
                    request = dir;
                    jumpPhase = 0;
                    // Up pressed within 500 ms of entering frame 5 requests column 12 with
                    // jumpPhase 2, which passes through frame 6 to the -16 launch.
                    if (frameIndex == 5 && animTicks <= 500) {
                        request = 12;
                        jumpPhase = 2;
                    }
                }
                break;
            case 8:
                // Actions 8 and 16 start a forward jump (jumpPhase 1) only on the ground. From
                // frame 5 with headroom they just stand up facing that way; without headroom they
                // face that way in frame 5.
                if (onGround) {
                    dir = 68;
                    if (canStand) {
                        request = dir;
                        jumpPhase = 1;
                        if (frameIndex == 5) {
                            setState(64);
                            request = 0;
                        }
                    } else {
                        setState(69);
                        request = 0;
                    }
                }
                break;
            case 16:
                if (onGround) {
                    dir = 101;
                    if (canStand) {
                        request = dir;
                        jumpPhase = 1;
                        if (frameIndex == 5) {
                            setState(96);
                            request = 0;
                        }
                    } else {
                        setState(101);
                        request = 0;
                    }
                }
                break;
            case 32:
                // Columns 6, 7 (via 71) and 8 (via 104) pick frames 5 and 4 from the standing
                // rows; 71 and 104 carry facings 64 and 96 for mirroring.
                request = 6;
                break;
            case 64:
                request = 71;
                break;
            case 128:
                request = 104;
                break;
            case 256:
                // Both throw actions use column 9. attackKind decides whether throwWeapon spends a
                // bomb and which speed it uses.
                attackKind = 2;
                request = 9;
                break;
            case 512:
                // Requested only while superEnergy is positive, because entering mode 4 spends one.
                if (YuGame.superEnergy > 0) request = 10;
                break;
            case 1024:
                // Bombs are checked here; throwWeapon then spends one when the projectile is
                // released.
                if (YuGame.bombs > 0) {
                    attackKind = 1;
                    request = 9;
                }
                break;
        }
    }

    /**
     * Steers in the air: key 1 means -1, key 2 means +1, other keys leave velX alone. Steering
     * toward the facing gives speed 3, against it 1.
     */
    private void setJumpDir(int key) {
        int dir = 0;
        if (key == 1) dir = -1;
        else if (key == 2) dir = 1;
        else return;
        turned = true;
        int facingSign = 1;
        if (facing == 64) facingSign = -1;
        // Example: facing 64 with key 1 gives (-1)·(-1) = 1, so velX = 3·(-1) = -3; facing 64 with
        // key 2 gives velX = 1.
        if (facingSign * dir == 1) velX = 3;
        else velX = 1;
        velX *= dir;
    }

    /**
     * Maps the snapshot key code to one action bit: 1 left, 2 right, 4 up, 32 down, 256 fire, and
     * 8, 16, 64, 128, 512, 1024 for keys 1, 3, 7, 9, pound and 0. Other codes fall back to the
     * canvas game action.
     */
    private static int readKeyAction() {
        int action = 0;
        int code = GameMidlet.keyCodeSnapshot;
        switch (code) {
            case Canvas.KEY_NUM1: action = 0x08; break;
            case Canvas.KEY_NUM2: action = 0x04; break;
            case Canvas.KEY_NUM3: action = 0x10; break;
            case Canvas.KEY_NUM4: action = 0x01; break;
            case Canvas.KEY_NUM5: action = 0x100; break;
            case Canvas.KEY_NUM6: action = 0x02; break;
            case Canvas.KEY_NUM7: action = 0x40; break;
            case Canvas.KEY_NUM8: action = 0x20; break;
            case Canvas.KEY_NUM9: action = 0x80; break;
            case Canvas.KEY_POUND: action = 0x200; break;
            case Canvas.KEY_NUM0: action = 0x400; break;
            default: {
                int gameAction = 0;
                // getGameAction throws for codes that are not valid keys; the exception is ignored
                // and action stays 0.
                try {
                    gameAction = MainCanvas.instance.getGameAction(code);
                } catch (Exception e) {
                }
                switch (gameAction) {
                    case Canvas.FIRE: action = 0x100; break;
                    case Canvas.UP: action = 0x04; break;
                    case Canvas.DOWN: action = 0x20; break;
                    case Canvas.RIGHT: action = 0x02; break;
                    case Canvas.LEFT: action = 0x01; break;
                }
                break;
            }
        }
        return action;
    }
}
