/*
 * Models a game character identified by a type code such as HERO, NPC, ENEMY or INTERACT. It
 * builds the character's stats and sprite from a row of the shared scriptData table, then moves,
 * fights and draws it each frame. update2 runs walking, patrols, idle cycles and an action-code
 * state machine for attacks, hit reactions, jumps and knockback, and clampFrame decides what
 * follows when an animation sequence runs out. Hits pass from attackTarget or attackNearby through
 * canAttack and a GameScreen.findHitRect box overlap to damage, then engage throws the victim into
 * a reaction. render draws the actor with its extras and counts down timers; loadScript must run
 * before the int constructor.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor extends SpriteAnimation
{
    /**
     * Values stored in the type field and compared throughout; codes 2 and 8 are also tested in
     * render and clampFrame but have no constant here.
     */
    static final int HERO = 0;
    static final int NPC = 1;
    static final int ENEMY = 5;
    static final int INTERACT = 6;

    /**
     * Box index given to getBoxA in the constructor; the width and height of that box replace the
     * default maxGauge and gauge.
     */
    static final int HITREC = 0;

    /**
     * Shared stat table, set by loadScript and read by the int constructor: getValue(row, column)
     * yields the numbers, and table[column][row] gives the sprite name, actor name and script key
     * strings. It must be loaded before any Actor(int) is built.
     */
    static DataTable scriptData;

    /**
     * Afterimage history: each entry is int[]{spanX, spanY, offsetYPos, frame} in world
     * coordinates, appended by drawTrail and trimmed there to a few entries.
     */
    Vector trail = new Vector();
    /**
     * Waypoints as int[]{x, y}, walked in order by updateQueue from render, with queueIndex
     * pointing at the current one; a non-empty queue also keeps the hero in its walking action.
     */
    Vector queue = new Vector();
    /**
     * ItemData status effects, at most one per itemId when added through addStatus; drawStatus
     * ticks their durations and removes expired ones, and hasStatus and the other queries scan
     * this list.
     */
    Vector statusEffects = new Vector();
    int lastState = -1;
    /**
     * Value from column 0 of the actor's table row, then reused as the row index for the string
     * columns. Kind 0 gets the equipment bonuses and walks queues through XMidlet.game, and kinds
     * 1 and 2 skip the hero's end-of-sequence handling.
     */
    int kind;
    int hp;
    int maxHp;
    int mp;
    int maxMp;
    int attack;
    int defense;
    int speed;
    int range;
    int critChance;
    int dodgeChance;
    int level;
    int exp;
    int reward;
    int pattern;
    int cooldown;
    int targetId = -1;
    int targetX;
    int targetY;
    int portraitId;
    int magicAttack;
    int magicDefense;
    String scriptName;
    /**
     * Regeneration amounts that render applies to NPCs every fifth tick.
     */
    byte hpRegen;
    byte mpRegen;
    byte stance;
    byte skillChance;
    /**
     * Cooldown for rollSkill and prepareSkill, counted down once per render.
     */
    int bubbleTimer;
    int flashTimer;
    /**
     * Amount flashTimer loses per rendered frame; render doubles it after each use and resets it
     * to 1 when the flash ends, and takeDamage starts it at 5.
     */
    int flashStep = 1;
    byte moveDirX;
    byte moveDirY;
    byte guardMode;
    byte rangeMin;
    byte rangeMax;
    byte drainRate;
    int comboCount;
    int killCount;
    /**
     * Default 16 for both; the constructor overwrites them with the HITREC box's width and height
     * when that box exists, and drawStatus lifts status icons by gauge or half of it.
     */
    int maxGauge = 16;
    int gauge = 16;
    int rageTimer;
    int counterTimer;
    int hitCount;
    int reserved;
    int spinTimer;
    int linkOffsetX;
    int linkOffsetY;
    int offsetBob;
    boolean planActive;
    byte planTimer;
    byte shieldMode;
    byte aiDirX;
    byte aiDirY;
    int shieldTimerA;
    int aiStepX;
    int aiStepY;
    int aiAction;
    int aiTick;
    /**
     * Left at 20 except for the boss script keys, which set 50 in the constructor.
     */
    int aiDuration = 20;
    int frame;
    int bonusAction;
    /**
     * Pixels per step. baseMoveRange keeps the table value so the hero's idle reset and the enemy
     * patrol can return to it after random or temporary changes.
     */
    byte moveRange;
    byte baseMoveRange;
    /**
     * Direction code 0 to 3: tryStep moves up for 0, down for 1, left for 2 and right for 3, and
     * opposite swaps 0 with 1 and 2 with 3. mirror 1 makes render draw the frame flipped.
     */
    byte facing;
    byte mirror;
    boolean canFlee = true;
    boolean canAttackFlag = true;
    boolean canMoveFlag = true;
    boolean canGuard = true;
    boolean finalPhase;
    boolean isDead;
    boolean isControlled;
    boolean isLinked;
    boolean isCharging;
    boolean isSpinning;
    boolean isBuffed;
    boolean isMissed;
    boolean isStunned;
    boolean trailActive;
    int trailCount;
    String spriteName;
    String actorName;
    String pngPath;
    String actPath;
    String scriptKey;
    /**
     * Held at 5 while a forced drift runs in update2 and cleared with it and by endAction.
     */
    int busyTimer;
    /**
     * 1 while a scripted phase started by setPhase is running, 0 after endAction.
     */
    int actionState;
    int actionTimer;
    int hitFlag;
    int hitCounter;
    String[] scriptLines;
    int idleTime;
    int idleTimer;
    byte idleStep;
    byte baseIdleTime;
    int wanderTimer;
    /**
     * Written by markIdle after this actor lands a hit: 2 for action 7 at quest stage 0 or 1,
     * otherwise 1.
     */
    byte pendingAction = 0;
    byte nextAction;
    /**
     * Reaction chosen by chooseStance when hit and applied through enterAction once the hit pause
     * ends; set to -1 whenever action returns to 0.
     */
    byte stanceState;
    byte shieldBaseX = 0;
    byte guardX;
    byte guardY = 0;
    byte guardTimer;
    byte guardSide;
    /**
     * Horizontal pixels per applyMove step during knockback and lunges; most actions shrink it
     * each frame by halving or subtracting.
     */
    byte knockback;
    /**
     * Number of frames the stagger action 3 lasts before idle; engage resets it to 5.
     */
    byte hitLimit = 5;
    byte hitCountdown;
    /**
     * Jump model shared by riseStep, fallStep, swingUp and swingDown: offsetYPos rises by
     * pushForce while pushStep is below pushLimit, the force shrinking each frame, then falls with
     * the force doubling until it reaches the ground.
     */
    int pushForce;
    int pushLimit = 2;
    int pushStep;
    int swingCount;
    /**
     * Vertical draw offset from the ground line: negative while airborne and 0 on the ground. It
     * is added to the drawn position, the hit boxes and the bubble; offsetXPos is the matching
     * horizontal jitter used by hit pauses and shakes.
     */
    int offsetYPos;
    int offsetXPos;
    int restLimit = 5;
    int restCount;
    int recoverTimer;
    int strikeCooldown;
    int hitCooldown;
    Image imageA;
    Image imageB;
    /**
     * Partner actor: setRival records the last actor hit, and render shows a controlled rival in
     * rivalAction's sequence and, while isLinked, pins it to this actor.
     */
    Actor rival;
    /**
     * The actor that last hit this one, set by engage; chooseStance and enterAction read its type
     * and action, so they need engage to have run first.
     */
    Actor enemy;
    byte rivalAction;
    byte type;
    byte action;
    byte actionArg;
    int bubbleLife;
    ScrollText bubble;
    boolean isShaking;
    int shakeTimer;
    int shakeAmount;
    byte shakeDirX;
    byte shakeDirY;
    SpriteAnimation projectile;
    boolean hasProjectile;
    int projectileKind;

    /**
     * Index of the waypoint in queue currently being walked.
     */
    int queueIndex;

    /**
     * Replaces the shared table for all actors built afterwards; actors already built keep the
     * values they copied into their fields.
     */
    public static void loadScript(String file)
    {
        scriptData = new DataTable(file);
    }

    /**
     * Builds an empty actor with no sprite; render returns at once while the inherited image or
     * rawData is null.
     */
    public Actor()
    {
    }

    /**
     * Copies the stats of table row kind into fields, with column 15 unused, derives asset paths
     * from the actor name, loads the sprite and then applies defaults by type. The HP and MP
     * maxima equal the starting values, so every actor starts full.
     */
    public Actor(int kind)
    {
        this.kind = scriptData.getValue(kind, 0);
        type = (byte)scriptData.getValue(kind, 1);
        level = (byte)scriptData.getValue(kind, 2);
        hp = scriptData.getValue(kind, 3);
        mp = scriptData.getValue(kind, 4);
        attack = scriptData.getValue(kind, 5);
        defense = scriptData.getValue(kind, 6);
        speed = scriptData.getValue(kind, 7);
        range = scriptData.getValue(kind, 8);
        portraitId = scriptData.getValue(kind, 9);
        critChance = scriptData.getValue(kind, 10);
        dodgeChance = scriptData.getValue(kind, 11);
        reward = scriptData.getValue(kind, 12);
        pattern = scriptData.getValue(kind, 13);
        exp = scriptData.getValue(kind, 14);
        moveRange = (byte)scriptData.getValue(kind, 16);
        hpRegen = (byte)scriptData.getValue(kind, 17);
        mpRegen = (byte)scriptData.getValue(kind, 18);
        int rawIdleTime = scriptData.getValue(kind, 19);
        // The byte cast wraps values above 127, for example 200 becomes -56, and any value of 0 or
        // below turns the INTERACT idle countdown off.
        idleTime = (byte)rawIdleTime;
        baseIdleTime = (byte)scriptData.getValue(kind, 20);
        stance = (byte)scriptData.getValue(kind, 21);
        spriteName = scriptData.table[0][this.kind];
        actorName = scriptData.table[1][this.kind];
        scriptKey = scriptData.table[2][this.kind];
        // Only the first element of the result is used, as the base of both asset paths: a first
        // element "E2" gives "/E2.png" and "/E2.act", the form update2 compares against.
        String fname[] = GameScreen.wrapText(actorName, 9999, '|');
        pngPath = "/" + fname[0] + ".png";
        actPath = "/" + fname[0] + ".act";
        // the player sprite also carries a shadow and a portrait image
        if (pngPath.equals("/role.png"))
        {
            imageB = GameScreen.loadImage("/d.png");
            imageA = GameScreen.loadImage("/" + fname[0] + "img.png");
        }
        if (type == Actor.NPC)
        {
            // Percent chance used by rollSkill; other types start at 0.
            skillChance = 30;
        }

        baseMoveRange = moveRange;
        maxMp = mp;
        maxHp = hp;
        // The sprite is loaded before the HITREC lookup below, and a null box leaves the 16 and 16
        // defaults.
        load(pngPath, actPath, 0);

        ShortRect rec = getBoxA(HITREC);
        if (rec != null)
        {
            maxGauge = rec.width;
            gauge = rec.height;
        }
        if (type == Actor.NPC)
        {
            // NPCs get the shadow image drawn under them in render. Their script comes from the
            // named key, falling back to "/script/A" plus the stance value when the key is "-",
            // empty or its file yields null.
            imageB = GameScreen.loadImage("/d.png");
            if (!scriptKey.equals("-") && scriptKey.length() > 0)
            {
                scriptLines = GameScreen.splitFields("/script/" + scriptKey + ".ms");
            }
            if (scriptLines == null) 
            {
                scriptLines = GameScreen.splitFields("/script/A" + stance + ".ms");
            }
            // The boss keys overwrite GameScreen.monsterActionTable, a static shared by all
            // actors, so the last boss built decides it; A10 and A10a get a seven-entry table, the
            // others six entries. The same five keys skip the hit reaction in strike and the
            // blinking in canAct.
            if (scriptKey.equals("A9") || scriptKey.equals("A10")
                    || scriptKey.equals("A11") || scriptKey.equals("A12") || scriptKey.equals("A10a"))
            {
                GameScreen.monsterActionTable = new int[]
                {
                    1, 1, 1, 2, 8, 9
                };
                if (scriptKey.equals("A10") || scriptKey.equals("A10a"))
                {
                    GameScreen.monsterActionTable = new int[]
                    {
                        1, 1, 2, 2, 8, 8, 9
                    };
                }
                aiDuration = 50;
                canFlee = true;
            }
        }
        else if (type == Actor.INTERACT)
        {
            // Adds jitter from nextInt() % 4, which lies in -3 to 3 because Java's remainder keeps
            // the dividend's sign; a result of 0 or below is raised to 1, so 2 plus -3 gives 1
            // rather than -1.
            if (idleTime > 0)
            {
                idleTime += GameCanvas.random.nextInt() % 4;
                if (idleTime <= 0)
                {
                    idleTime = 1;
                }
            }
            idleTimer = 0;
            // facing is still 0 here, so the idle cycle starts at step 0, the counting step in
            // update2.
            idleStep = facing;
        }
        else if (type == Actor.ENEMY)
        {
            // Enemies start walking right (facing 3) at their table speed, with the first wander
            // delay drawn between 10 and 30 frames.
            facing = 3;
            baseMoveRange = moveRange;
            wanderTimer = GameScreen.randomInRange(10, 30);
        }
        // Any actor with a real script key starts in scripted phase 0.
        if (!scriptKey.equals("-") && scriptKey.length() > 0)
        {
            setPhase(0);
        }
    }

    /**
     * One step of the actor's own moveRange in direction dir, subject to the bound check in
     * tryStep.
     */
    public final void setAction(int dir)
    {
        setActionTimed(dir, moveRange);
    }

    public final void setActionTimed(int dir, int distance)
    {
        tryStep(dir, distance, true);
    }

    /**
     * Moves both the world position (spanX or spanY) and the inherited offsetX or offsetY by
     * distance. With checkBounds, GameScreen.canMove is asked with the opposite direction, and a
     * refusal returns false with nothing moved; a direction outside 0 to 3 returns true without
     * moving.
     */
    private boolean tryStep(int dir, int distance, boolean checkBounds)
    {
        if (checkBounds && !GameScreen.canMove(this, opposite(dir), distance))
        {
            return false;
        }
        switch (dir)
        {
        case 0: 
            spanY -= distance;
            offsetY -= distance;
            break;
        case 1: 
            spanY += distance;
            offsetY += distance;
            break;
        case 2:
            spanX -= distance;
            offsetX -= distance;
            break;
        case 3:
            spanX += distance;
            offsetX += distance;
            break;
        default: 
            break;
        }
        return true;
    }

    /**
     * Moves within the whole screen rectangle, using clampMove's edge margins.
     */
    public final void moveWithin(int dir, int distance)
    {
        clampMove(dir, distance, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Example: moveRange 6 with a slowing effect of power 10 gives a slowdown of 6 - 6/5 = 5, so 6
     * - 5 + 0 = 1; with status 13 as well, 1 + 2 = 3. A result of 0 or less is raised to 1 so the
     * actor keeps moving.
     */
    public final int getMoveDistance()
    {
        int timer = moveRange - getSlowdown() + getSpeedBonus();
        if (timer <= 0)
        {
            timer = 1;
        }
        return timer;
    }

    /**
     * Directions 0 and 2 add step and 1 and 3 subtract it, the reverse of tryStep's signs. A move
     * happens only inside the margins: for 2 the offset must be below maxX - step - 10, for
     * example below 226 for width 240 and step 4, and for 3 it must be above minX + 15.
     */
    private void clampMove(int dir, int step, int minX, int minY, int maxX, int maxY)
    {
        switch (dir)
        {
        case 0: 
            if (offsetY < maxY - step)
            {
                offsetY += step;
                spanY += step;
            }
            return;

        case 1:
            if (offsetY > minY)
            {
                offsetY -= step;
                spanY -= step;
            }
            return;

        case 2:
            if (offsetX < maxX - step - 10)
            {
                offsetX += step;
                spanX += step;
            }
            return;

        case 3:
            if (offsetX > minX + 15)
            {
                offsetX -= step;
                spanX -= step;
            }
            return;
        }
    }

    /**
     * Keeps the world position inside the visible area. For 0 and 2 the position plus distance
     * must stay below the absolute camera offset plus the screen size, and for 3 the position
     * minus distance must stay above 0. Direction 1 and any other value give false; only the NPC
     * branch of applyMove calls it.
     */
    private boolean canMove(int dir, int distance)
    {
        boolean validMove = false;
        switch (dir)
        {
        case 0:
            if (spanY + distance < GameScreen.absoluteValue(GameScreen.cameraY) + GameCanvas.screenHeight)
            {
                validMove = true;
            }
            break;

        case 2:
            if (spanX + distance < GameScreen.absoluteValue(GameScreen.cameraX) + GameCanvas.screenWidth)
            {
                validMove = true;
            }
            break;

        case 3:
            if (spanX - distance > 0)
            {
                validMove = true;
            }
            break;

        default: 
            break;
        }
        return validMove;
    }

    /**
     * World to screen: the camera offset is added, matching how every draw and hit box in this
     * class is placed.
     */
    public final int getScreenX()
    {
        return spanX + GameScreen.cameraX;
    }

    public final int getScreenY()
    {
        return spanY + GameScreen.cameraY;
    }

    /**
     * Restarts the loop point and records phase in actionArg. enterAttack only resets timers when
     * the state is not already 1, so calling this during a running phase changes the phase without
     * clearing actionTimer or rageTimer.
     */
    public final void setPhase(int phase)
    {
        loopFrame = 0;
        actionArg = (byte)phase;
        enterAttack();
    }

    private void enterAttack()
    {
        if (actionState != 1)
        {
            actionState = 1;
            actionTimer = 0;
            rageTimer = 0;
        }
    }

    /**
     * Leaving state 1 re-enables movement and attacks and, if the actor is shaking, zeroes the
     * jitter offsets; the state and timers are cleared in every case.
     */
    public final void endAction()
    {
        if (actionState == 1)
        {
            if (!canMoveFlag)
            {
                canMoveFlag = true;
            }
            if (!canAttackFlag)
            {
                canAttackFlag = true;
            }
            if (isShaking)
            {
                offsetXPos = 0;
                offsetYPos = 0;
            }
        }
        actionState = 0;
        busyTimer = 0;
        actionTimer = 0;
    }

    /**
     * Swaps 0 with 1 and 2 with 3; any other value is returned unchanged, so 7 gives 7.
     */
    public static byte opposite(int dir)
    {
        switch (dir)
        {
        case 0: 
            return 1;
        case 1: 
            return 0;
        case 2: 
            return 3;
        case 3: 
            return 2;
        }
        return (byte)dir;
    }

    /**
     * Facing left (2) or right (3) sets mirror, with the hero using the reverse mapping of other
     * types; facing 0 or 1 leaves mirror as it was.
     */
    private void updateFacing()
    {
        switch (facing)
        {
        case 2:
            mirror = 1;
            break;

        case 3:
            mirror = 0;
            break;
        }
        if (type == Actor.HERO)
        {
            switch (facing)
            {
            case 2:
                mirror = 0;
                return;

            case 3:
                mirror = 1;
                break;
            }
        }
    }

    /**
     * Picks this actor's reaction to being hit by enemy: 4 for a launch, 3 for a stagger, or 0
     * when a hero attacker's action is not listed. A stance of 4 to 6 already in progress stays 4.
     * Against NPC attackers the early returns (combo count over 3, being airborne, or an attacker
     * that cannot guard) give 4 without the canGuard check at the end; every other 4 becomes 3
     * when this actor cannot guard.
     */
    private byte chooseStance()
    {
        int guard = 0;
        switch (stanceState)
        {
        case 4:
        case 5:
        case 6:
            return 4;
        }
        // A hero's action 7 launches from quest stage 1 on, and actions 9 to 12 launch at any
        // stage.
        if (enemy.type == Actor.HERO)
        {
            switch (enemy.action)
            {
            case 7:
                if (GameScreen.questStage >= 1)
                {
                    guard = 4;
                }
                else
                {
                    guard = 3;
                }
                break;

            case 9:
            case 10:
            case 11:
            case 12:
                guard = 4;
                break;

            default: 
                break;
            }
        }
        else if (enemy.type == Actor.NPC)
        {
            // Four hits in a row from NPCs launch and restart the count: comboCount 4 gives 4 and
            // resets it to 0.
            if (comboCount > 3)
            {
                comboCount = 0;
                return 4;
            }
            guard = 3;
            if (offsetYPos != 0)
            {
                return 4;
            }
            if (!enemy.canGuard)
            {
                return 4;
            }
        }
        else if (enemy.type == Actor.INTERACT)
        {
            // A draw below 10 from randomInRange(0, 100) launches, otherwise the result is a
            // stagger; airborne victims launch regardless.
            if (GameScreen.randomInRange(0, 100) < 10)
            {
                guard = 4;
            }
            else
            {
                guard = 3;
            }
            if (offsetYPos != 0)
            {
                guard = 4;
            }
        }
        else
        {
            if (GameScreen.randomInRange(0, 100) < 10)
            {
                guard = 4;
            }
            else
            {
                guard = 3;
            }
        }
        if (guard == 4)
        {
            if (!canGuard)
            {
                guard = 3;
            }
        }
        return (byte)guard;
    }

    /**
     * Status 15 adds 10 percent of base attack, rounded down: attack 47 gives 4.
     */
    private int getArmorBonus()
    {
        if (hasStatus(15))
        {
            return (attack * 10) / 100;
        }
        return 0;
    }

    /**
     * Status 16 adds 10 percent of base defense, rounded down: defense 35 gives 3.
     */
    private int getShieldBonus()
    {
        if (hasStatus(16))
        {
            return (defense * 10) / 100;
        }
        return 0;
    }

    /**
     * Example under status 9: dir 3 in the first half of each 30-tick cycle becomes 0, while dir 0
     * in the second half becomes 3.
     */
    public final void setDirection(int dir)
    {
        // status 9 makes the actor spin through the directions
        if (hasConfusion())
        {
            if (GameScreen.animTick % 30 < (30 / 2))
            {
                if (++dir == 4)
                {
                    dir = 0;
                }
            }
            else
            {
                if (--dir == -1)
                {
                    dir = 3;
                }
            }
        }
        facing = (byte)dir;
    }

    /**
     * A non-positive tick count falls back to 20. The bubble is as wide as the measured text, up
     * to 100 pixels, and ScrollText lays the text out within that width.
     */
    public final void setBubble(String text, int ticks)
    {
        if (ticks <= 0)
        {
            ticks = 20;
        }
        bubbleLife = ticks;
        int maxWidth = GameScreen.measureString(text);
        if (maxWidth > 100)
        {
            maxWidth = 100;
        }
        bubble = new ScrollText(text, maxWidth);
    }

    /**
     * Centres the panel over the actor, 60 pixels plus one text height above its feet and moved
     * with offsetYPos, then pushes it back inside the left, top and right screen edges. bubbleLife
     * drops once per drawn frame, so it counts rendered frames.
     */
    private void drawBubble(Graphics g)
    {
        if (bubbleLife > 0)
        {
            int bx = spanX + GameScreen.cameraX - bubble.maxWidth / 2;
            int by = spanY + GameScreen.cameraY - bubble.lineHeight - 60 + offsetYPos;
            int x = bx - GameCanvas.charWidth / 2;
            int y = by - GameCanvas.charWidth / 2;
            int width = bubble.maxWidth + GameCanvas.charWidth / 2 + 4;
            int height = bubble.lineHeight + GameCanvas.charWidth / 2;
            if (x < 0)
            {
                x = 0;
            }
            if (y < 0)
            {
                y = 0;
            }
            if (x + width > GameCanvas.screenWidth)
            {
                x = GameCanvas.screenWidth - width;
            }
            GameScreen.drawPanelFrame(g, x, y, width, height);
            bubble.drawText(g, x + GameCanvas.charWidth / 2, y + GameCanvas.charWidth / 2);
            bubbleLife--;
        }
    }

    /**
     * Five-frame gate counted down in render. canAttack calls it on the target of a hero attack,
     * so hero hits through canAttack land on a given target at most once every five rendered
     * frames.
     */
    private boolean tryAttackCooldown()
    {
        if (strikeCooldown <= 0)
        {
            strikeCooldown = 5;
            return true;
        }
        return false;
    }

    /**
     * The same five-frame gate, but canAttack checks it on the attacker itself for NPC, ENEMY and
     * INTERACT attackers.
     */
    private boolean tryHitCooldown()
    {
        if (hitCooldown <= 0)
        {
            hitCooldown = 5;
            return true;
        }
        return false;
    }

    /**
     * Ignored while GameScreen.inputLocked is set; an uncontrolled rival is replaced by actor,
     * while a controlled one is kept.
     */
    private void setRival(Actor actor)
    {
        if (!GameScreen.inputLocked)
        {
            if (rival != null && !rival.isControlled)
            {
                rival = null;
            }
            if (rival == null)
            {
                rival = actor;
            }
        }
    }

    /**
     * Hits the actor at index 0 of GameScreen.actors when this actor's current attack box overlaps
     * that actor's body box; flag, width, left and top hold this actor's box x, y, width and
     * height on screen. Returns true on any overlap that passes the input-lock check, even when
     * the target is already dead.
     */
    private boolean attackTarget()
    {
        ShortRect boxB = getCurrentBoxB();
        if (boxB != null)
        {
            Actor target = (Actor)GameScreen.actors.elementAt(0);
            if (!canAttack(target))
            {
                return false;
            }
            ShortRect boxA = target.getCurrentBoxA();
            if (boxA != null)
            {
                int flag = boxB.left + spanX + GameScreen.cameraX;
                int width = boxB.top + spanY + GameScreen.cameraY + offsetYPos;
                short left = boxB.width;
                short top = boxB.height;

                int targetLeft = boxA.left + target.spanX + GameScreen.cameraX;
                int targetTop = boxA.top + target.spanY + GameScreen.cameraY + target.offsetYPos;
                short targetRight = boxA.width;
                short targetBottom = boxA.height;
                Point hitPoint = GameScreen.findHitRect(targetLeft, targetTop, targetRight, targetBottom,
                                       flag, width, left, top);
                if (hitPoint != null)
                {
                    // While input is locked, a hit counts only if a controlled rival exists.
                    if (GameScreen.inputLocked && (rival == null || rival != null && !rival.isControlled))
                    {
                        return false;
                    }
                    prepareSkill();
                    // count is first a random effect variant for the hit spark and is then reused
                    // as the damage.
                    int count = GameScreen.randomInRange(0, 5);
                    GameScreen.addFloatingNumber(3, hitPoint.x, hitPoint.y, 0, count, 1);
                    GameScreen.startShake(2, 1);
                    if (target.trailActive)
                    {
                        target.trailActive = false;
                        target.trail.removeAllElements();
                    }
                    if (!target.isDead)
                    {
                        setRival(target);
                        target.killCount++;
                        // Example: base damage 20 becomes 30 on a critical hit and 60 with status
                        // 4; status 6 replaces all of it with randomInRange(1, 10).
                        count = GameScreen.calcAttackDamage(this, target);
                        if (rollCrit())
                        {
                            count += (count * 50) / 100;
                        }
                        if (hasPowerBoost())
                        {
                            count *= 2;
                        }
                        if (hasRage())
                        {
                            count = GameScreen.randomInRange(1, 10);
                        }
                        GameScreen.addFloatingNumber(6, hitPoint.x, hitPoint.y - 30, count, 0, 10);
                        target.hp -= count;
                        // Low-health trigger: with maxHp 200 the threshold is 200 * 25 / 100 = 50,
                        // so hp 49 calls XMidlet.game.useItemOfKind(0).
                        if (target.hp < target.maxHp * 25 / 100)
                        {
                            XMidlet.game.useItemOfKind(0);
                        }
                        target.frameInSeq = 0;
                        GameScreen.fadeState = 1;
                        // A target with status 7 takes the damage but is not thrown into a hit
                        // reaction.
                        if (!target.hasShield())
                        {
                            markIdle();
                            target.engage(this);
                        }
                        killIfDead(target);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies death when hp is 0 or below. Statuses are cleared, hp is held at 0 and action 4
     * starts a launch, lifted 10 pixels if the actor is grounded, so the body flies, lands through
     * swingDown and reaches tickRest, which handles death per type.
     */
    public final void killIfDead(Actor actor)
    {
        if (actor.hp <= 0)
        {
            actor.statusEffects.removeAllElements();

            actor.isDead = true;
            actor.hp = 0;
            actor.action = 4;
            if (actor.offsetYPos == 0)
            {
                actor.offsetYPos = -10;
            }
            actor.knockback = 6;
            actor.pushForce = 20;
            actor.pushStep = 0;
            actor.pushLimit = 5;
            actor.restLimit = 5;
        }
    }

    /**
     * This actor is the attacker and actor is the candidate target. Hero attackers need a vertical
     * gap of at most 20 unless in action 9 or with spell 4, plus the target's strike cooldown;
     * NPC, INTERACT or ENEMY targets then pass without canAct. NPC, ENEMY and INTERACT attackers
     * need a gap of at most 25, a target not in actions 4 to 6 and their own hit cooldown. A
     * cooldown starts as soon as its check passes, even if a later check refuses the hit.
     */
    public final boolean canAttack(Actor actor)
    {
        if (actor.recoverTimer > 0 || actor.isStunned)
        {
            return false;
        }
        switch (type)
        {
        case 0: 
            if (Math.abs(actor.spanY - spanY) > 20 && action != 9 && GameScreen.spellIndex != 4)
            {
                return false;
            }
            if (!actor.tryAttackCooldown())
            {
                return false;
            }
            if (actor.type != Actor.NPC && actor.type != Actor.INTERACT && actor.type != Actor.ENEMY)
            {
                break;
            }
            return true;

        case 1:
        case 5:
        case 6:
            if (Math.abs(actor.spanY - spanY) > 25)
            {
                return false;
            }
            if (actor.action >= 4 && actor.action <= 6)
            {
                return false;
            }
            if (!tryHitCooldown())
            {
                return false;
            }
            break;

        default:
            break;
        }
        if (!actor.canAct())
        {
            return false;
        }
        return true;
    }

    /**
     * Hero-side sweep over every actor from index 1 on whose flagH is 0, so several can be hit in
     * one frame: NPCs go through strike, and INTERACT actors lose a flat 20 hp. Each hit sets the
     * victim's guardTimer to 5 and GameScreen.activeObject; returns whether anything was hit.
     */
    private boolean attackNearby()
    {
        boolean hit = false;
        ShortRect a = getCurrentBoxB();
        if (a != null)
        {
            for (int i = 1; i < GameScreen.actors.size(); i++)
            {
                SpriteAnimation sprite = (SpriteAnimation)GameScreen.actors.elementAt(i);
                // Only entries with flagH 0 are treated as Actors; other entries are skipped.
                if (sprite.flagH == 0)
                {
                    Actor actor = (Actor)sprite;
                    if (canAttack(actor))
                    {
                        ShortRect b = actor.getCurrentBoxA();
                        if (b != null)
                        {
                            int flag = a.left + spanX + GameScreen.cameraX;
                            int width = a.top + spanY + GameScreen.cameraY + offsetYPos;
                            short left = a.width;
                            short top = a.height;

                            int targetLeft = b.left + actor.spanX + GameScreen.cameraX;
                            int targetTop = b.top + actor.spanY + GameScreen.cameraY + actor.offsetYPos;
                            short targetRight = b.width;
                            short targetBottom = b.height;
                            Point hitPoint = GameScreen.findHitRect(flag, width, left, top,
                                    targetLeft, targetTop, targetRight, targetBottom);
                            if (hitPoint != null)
                            {
                                hit = true;
                                GameScreen.activeObject = actor;
                                if (actor.type == Actor.NPC)
                                {
                                    strike(actor, hitPoint);
                                    // strike does not touch mp, so this only caps mp that already
                                    // exceeds maxMp.
                                    if (mp >= maxMp)
                                    {
                                        mp = maxMp;
                                    }
                                }
                                else if (actor.type == Actor.INTERACT)
                                {
                                    actor.hp -= 20;
                                    markIdle();
                                    // actor.enemy must already be set here, by an earlier engage;
                                    // its type is overwritten with this attacker's type.
                                    actor.enemy.type = type;
                                    int count = GameScreen.randomInRange(0, 5);
                                    GameScreen.addFloatingNumber(1, hitPoint.x, hitPoint.y, 0, count, 0);
                                }
                                actor.guardTimer = 5;
                            }
                        }
                    }
                }
            }
        }
        return hit;
    }

    /**
     * Melee hit on target at screen point hit. A dodge shows a miss marker and ends the hit, and
     * the "npc6" actor also restarts its scripted phase 3. Otherwise the spark is shown, the
     * target's trail is cut and, unless the target is already dead, it is knocked into a reaction
     * before the damage is worked out, so engage sees this attacker as enemy.
     */
    public final void strike(Actor target, Point hit)
    {
        int hitX = hit.x;
        int hitY = hit.y;
        if (target.rollDodge())
        {
            target.isMissed = true;
            GameScreen.addFloatingNumber(4, hitX, hitY - 30, 12, 0, 0);
            if (target.actorName.equals("npc6"))
            {
                target.endAction();
                target.setPhase(3);
            }
            return;
        }
        target.isMissed = false;
        target.killCount++;
        int damage = GameScreen.randomInRange(0, 5);
        GameScreen.addFloatingNumber(1, hit.x, hit.y, 0, damage, 0);
        if (target.trailActive)
        {
            target.trailActive = false;
            target.trail.removeAllElements();
        }
        if (target.isDead)
        {
            return;
        }
        markIdle();
        // Shielded targets and the five boss script keys take the damage without the reaction.
        if (!target.hasShield() && !target.scriptKey.equals("A9") && !target.scriptKey.equals("A10")
                && !target.scriptKey.equals("A11") && !target.scriptKey.equals("A12")
                && !target.scriptKey.equals("A10a"))
        {
            target.endAction();
            target.engage(this);
        }

        // The same modifiers as attackTarget, plus a critical marker: 20 becomes 30, doubled to 60
        // by status 4, or replaced by 1 to 10 under status 6.
        damage = GameScreen.calcAttackDamage(this, target);
        if (rollCrit())
        {
            GameScreen.addFloatingNumber(2, hitX, hitY - 30, 3, 0, 0);
            damage += (damage * 50) / 100;
        }
        if (hasPowerBoost())
        {
            damage *= 2;
        }
        if (hasRage())
        {
            damage = GameScreen.randomInRange(1, 10);
        }
        GameScreen.addFloatingNumber(0, hitX, hitY - 30, damage, 0, 2);
        target.takeDamage(damage);
        // takeDamage clamps hp at 0, so this fires when the hit brings it to 0; strike itself does
        // not call killIfDead.
        if (target.hp <= 0)
        {
            XMidlet.game.onKill(target);
        }
    }

    /**
     * Percent roll: with dodgeChance 25, draws from randomInRange(0, 100) below 25 dodge.
     */
    private boolean rollDodge()
    {
        if (GameScreen.randomInRange(0, 100) < dodgeChance)
        {
            return true;
        }
        return false;
    }

    /**
     * The same percent roll, against critChance.
     */
    public final boolean rollCrit()
    {
        if (GameScreen.randomInRange(0, 100) < critChance)
        {
            return true;
        }
        return false;
    }

    /**
     * Runs each update for INTERACT actors. While the current sequence has an attack box, step 1
     * of the idle cycle also spawns effect baseIdleTime at the actor when that value is positive,
     * and the box is tested against actor 0.
     */
    private void performSpecial()
    {
        ShortRect rec = getCurrentBoxB();
        if (rec != null)
        {
            if (baseIdleTime > 0 && idleStep == 1)
            {
                EffectSprite.spawn(baseIdleTime, spanX, spanY, 0, this);
            }
            attackTarget();
        }
    }

    /**
     * Per-frame logic, skipped entirely while isFree is false. Hero and NPC types run the action
     * state machine, INTERACT runs its idle cycle and ENEMY patrols; then the forced drift, charge
     * and spin movements apply to every type before the animation advances.
     */
    public final void update2()
    {
        if (!isFree())
        {
            return;
        }

        // The hero regains 1 MP every fifth animation tick, capped at maxMp.
        if (type == Actor.HERO && GameScreen.animTick % 5 == 0)
        {
            mp++;
            if (mp >= maxMp)
            {
                mp = maxMp;
            }
        }

        updateFacing();
        if (type == Actor.HERO)
        {
            // Input or pending waypoints turn idle (0) into walking (1) without overriding actions
            // 2 and up. With neither, walking returns to idle and moveRange is restored, except
            // for kinds 1 and 2.
            if (GameScreen.isAnyKeyPressed() || queue.size() > 0)
            {
                if (action < 2)
                {
                    action = 1;
                }
            }
            else if (action == 1 && kind != 1 && kind != 2)
            {
                moveRange = baseMoveRange;
                action = 0;
            }
        }

        if (type != Actor.HERO && type != Actor.NPC)
        {
            if (type == Actor.INTERACT)
            {
                // idleStep is both the phase and the sequence shown. Step 0 counts frames until
                // idleTime is passed, then plays step 1 from its first frame, and clampFrame
                // returns to step 0 when step 1 ends. Steps 2 and 3 of "/E2.png" spawn effect 18
                // at frame 6, and step 2 also moves the actor onto hero 0.
                switch (idleStep)
                {
                case 0:
                    if (idleTime > 0)
                    {
                        idleTimer++;
                        if (idleTimer > idleTime)
                        {
                            idleTimer = 0;
                            frameInSeq = 0;
                            idleStep = 1;
                        }
                    }
                    break;

                case 2:
                    if (pngPath.equals("/E2.png") && frameInSeq == 6)
                    {
                        int heroX = GameScreen.heroes[0].spanX;
                        int heroY = GameScreen.heroes[0].spanY;
                        EffectSprite.spawn(18, heroX, heroY, 0, null);
                        spanX = heroX;
                        spanY = heroY;
                    }
                    break;

                case 3:
                    if (pngPath.equals("/E2.png") && frameInSeq == 6)
                    {
                        EffectSprite.spawn(18, spanX, spanY, 0, null);
                    }
                    break;

                default:
                    break;
                }
                setSequence(idleStep);
                performSpecial();
            }
            else if (type == Actor.ENEMY)
            {
                // Walks moveRange pixels along x while GameScreen.canMove allows it: facing 3 goes
                // right, and any other facing becomes 2 and goes left. When blocked it turns round
                // and picks a speed within 2 of baseMoveRange, for example 2 to 6 for base 4.
                setSequence(0);
                if (GameScreen.canMove(this, opposite(facing)))
                {
                    if (facing == 3)
                    {
                        spanX += moveRange;
                        mirror = 1;
                    }
                    else
                    {
                        facing = 2;
                        spanX -= moveRange;
                        mirror = 0;
                    }
                    // "F1" sprites also re-roll facing and speed after each random run of 10 to 30
                    // moves.
                    if (wanderTimer > 0 && spriteName.equals("F1"))
                    {
                        wanderTimer--;
                        if (wanderTimer <= 0)
                        {
                            wanderTimer = GameScreen.randomInRange(10, 30);
                            facing = (byte)GameScreen.randomInRange(2, 4);
                            moveRange = (byte)GameScreen.randomInRange(0, 9);
                        }
                    }
                }
                else
                {
                    if (facing == 3)
                    {
                        facing = 2;
                    }
                    else
                    {
                        facing = 3;
                    }
                    moveRange = (byte)(baseMoveRange + GameScreen.randomInRange(-2, 2));
                }
            }
            else if (action == 8)
            {
                // Other types show bonusAction during action 8 and otherwise the sequence numbered
                // by facing.
                setSequence(bonusAction);
            }
            else
            {
                setSequence(facing);
            }
        }
        else
        {
            // Action codes for heroes and NPCs: 0 idle, 1 walk, 2 hit pause, 3 stagger, 4 to 6
            // launch, bounce and lying down, 7 attack, 8 to 13 further moves, 15 landing.
            // clampFrame handles most transitions out of these when a sequence ends.
            switch (action)
            {
            case 0:
                setSequence(0);
                break;

            case 1:
                setSequence(1);
                break;

            // Hit pause: the ground pose shows only when not airborne, offsetXPos alternates 2 and
            // 0 for a jitter, and the actor slides away at knockback speed. With guardY 2 the
            // checks see guardTimer 0, 1, 2 and 3, so the chosen stance starts on the fourth
            // frame; being airborne starts it at once.
            case 2:
                if (offsetYPos == 0)
                {
                    setSequence(2);
                }

                if ((guardTimer % 2) == 0)
                {
                    offsetXPos = 2;
                }
                else
                {
                    offsetXPos = 0;
                }
                applyMove(guardSide);
                if (guardTimer > guardY || offsetYPos != 0)
                {
                    offsetXPos = 0;
                    enterAction(stanceState);
                }
                guardTimer++;
                break;

            // Stagger: the actor slides while knockback halves and returns to idle after hitLimit
            // frames, 5 as set by engage.
            case 3:
                setSequence(2);
                applyMove(guardSide);
                if (knockback > 0)
                {
                    knockback /= 2;
                }
                hitCountdown++;
                if (hitCountdown >= hitLimit)
                {
                    action = 0;
                    hitCountdown = 0;
                }
                break;

            // swingUp and swingDown switch to actions 5 and 6 themselves on landing.
            case 4:
                swingUp();
                applyMove(guardSide);
                break;

            case 5:
                swingDown();
                applyMove(guardSide);
                break;

            // tickRest ends the lying pose after restLimit frames.
            case 6:
                setSequence(5);
                tickRest();
                break;

            case 7:
                // Non-hero attackers use sequence 6 and aim at actor 0; heroes play sequence 6 +
                // GameScreen.questStage and hit everything nearby.
                if (type != Actor.HERO)
                {
                    setSequence(6);
                    attackTarget();
                    break;
                }

                setSequence(6 + GameScreen.questStage);
                switch (GameScreen.questStage)
                {
                case 0:
                case 1:
                    // Stages 0 and 1 lunge forward from frame 2, and only while questCounter is 0.
                    if (frameInSeq >= 2 && GameScreen.questCounter == 0)
                    {
                        applyMove(mirror);
                        if (knockback > 1)
                        {
                            knockback /= 2;
                        }
                    }
                    break;

                case 2:
                    if (frameInSeq >= 1)
                    {
                        riseStep();
                        applyMove(mirror);
                        if (knockback > 1)
                        {
                            knockback /= 2;
                        }
                    }
                    break;

                case 3:
                    // At frame 3, stage 3 starts a high jump with pushForce 7 and knockback 30.
                    // While rising the frame is held back, so the pose lasts until the rise ends,
                    // and knockback drops by 5 per frame.
                    if (frameInSeq >= 1)
                    {
                        if (frameInSeq == 3)
                        {
                            pushForce = 7;
                            knockback = 30;
                        }
                        if (riseStep())
                        {
                            frameInSeq--;
                        }
                        else
                        {
                            fallStep();
                        }
                        applyMove(mirror);

                        if (knockback > 1)
                        {
                            knockback -= 5;
                        }
                    }
                    break;
                default:
                    break;
                }
                attackNearby();
                break;

            case 8:
                setSequence(bonusAction);
                if (type == Actor.NPC)
                {
                    attackTarget();
                    break;
                }
                if (type == Actor.HERO)
                {
                    attackNearby();
                }
                break;

            case 9:
                // Frame 0 sets a strong jump: force 50 and six rising steps.
                if (frameInSeq == 0)
                {
                    pushForce = 50;
                    pushStep = 0;
                    pushLimit = 6;
                }
                if (frameInSeq > 2)
                {
                    riseStep();
                    // Scroll target one tile column about 100 pixels ahead of the actor: spanX
                    // 340, tileWidth 16 and mirror 0 give (340 + 100) / 16 = 27; mirror 1 looks
                    // 100 pixels the other way.
                    int col = (spanX + 100) / GameScreen.tileWidth;
                    if (mirror == 1)
                    {
                        col = (spanX - 100) / GameScreen.tileWidth;
                    }
                    int row = spanY / GameScreen.tileHeight;
                    XMidlet.game.startScroll(col, row, 20, 0);
                }
                if (frameInSeq == 6)
                {
                    applyMove(guardSide);
                    EffectSprite.spawn(10, spanX, spanY + offsetYPos - 20, 0, this);
                }
                setSequence(11);
                attackNearby();
                break;

            case 10:
                // Three steps driven by pushLimit, which drops by 1 every frame: step 0 waits for
                // it to reach 0, step 1 rises for 10 frames with GameScreen.releaseMonsters each
                // frame, then step 2 hovers for about 85 frames before falling. During step 2,
                // monsters are scattered at pushLimit 80 and each frame from 74 down to 25, and
                // below 25 their flags are cleared. clampFrame ends the move when step 2 is back
                // on the ground.
                if (pushStep == 0)
                {
                    setSequence(0);
                    if (pushLimit <= 0)
                    {
                        pushLimit = 10;
                        pushStep = 1;
                    }
                }
                else if (pushStep == 1)
                {
                    setSequence(13);
                    offsetYPos -= pushForce;
                    if (pushForce > 0)
                    {
                        pushForce /= 2;
                    }
                    if (pushLimit <= 0)
                    {
                        pushForce = 2;
                        pushStep = 2;
                        pushLimit = 85;
                        EffectSprite.spawn(5, spanX, spanY, 0, this);
                    }
                    GameScreen.releaseMonsters();
                }
                else if (pushStep == 2)
                {
                    setSequence(13);
                    if (pushLimit <= 0)
                    {
                        offsetYPos += pushForce;
                        pushForce *= 2;
                        if (offsetYPos >= 0)
                        {
                            offsetYPos = 0;
                        }
                    }

                    if (pushLimit < 25)
                    {
                        GameScreen.clearMonsterFlags();
                    }
                    else if (pushLimit < 75)
                    {
                        GameScreen.scatterMonsters(spanX, spanY);
                    }
                    else if (pushLimit == 80)
                    {
                        GameScreen.scatterMonsters(spanX, spanY);
                    }
                }
                pushLimit--;
                attackNearby();
                break;

            case 11:
                setSequence(12);
                // Frames 1, 4, 7, 10, 13, 16 and 18 each give a fresh lunge of 8 that halves
                // afterwards; frame 22 ends with a shake, a lunge of 5 and effect 9.
                switch (frameInSeq)
                {
                case 1:
                case 4:
                case 7:
                case 10:
                case 13:
                case 16:
                case 18:
                    knockback = 8;
                    break;

                case 22:
                    GameScreen.startShake(4, 3);
                    knockback = 5;
                    EffectSprite.spawn(9, spanX, spanY, 0, this);
                    break;
                }
                if (frameInSeq >= 1)
                {
                    applyMove(mirror);
                    if (knockback > 1)
                    {
                        knockback /= 2;
                    }
                }
                attackNearby();
                break;

            case 12:
                // Effect 11 is spawned once: pushStep 1 and pushLimit 20 stop the check from
                // passing again while pushStep stays 1.
                if (pushStep == 0 && pushLimit <= 0)
                {
                    EffectSprite.spawn(11, 0, 0, 0, this);
                    pushStep = 1;
                    pushLimit = 20;
                }
                pushLimit--;
                setSequence(14);
                break;

            case 13:
                // Backward hop set up by clampFrame after action 9: from frame 2 the actor rises
                // then falls, sliding toward guardSide while knockback drops by 1 per frame.
                setSequence(15);
                if (frameInSeq > 1)
                {
                    if (!riseStep())
                    {
                        fallStep();
                    }
                }
                applyMove(guardSide);
                knockback--;
                break;

            case 15:
                // Landing fall with doubling speed; while the actor is still 30 or more pixels up
                // the frame is held. From -40 with pushForce 3: -37 (held), -31 (held), -19, then
                // 5, clamped to 0.
                setSequence(10);
                if (offsetYPos < 0)
                {
                    offsetYPos += pushForce;
                    if (pushForce > 1)
                    {
                        pushForce *= 2;
                    }
                    if (offsetYPos >= 0)
                    {
                        offsetYPos = 0;
                    }
                    if (offsetYPos <= -30)
                    {
                        frameInSeq--;
                    }
                }
                break;

            default:
                break;
            }
        }
        // Forced drift along aiDirX and aiDirY by aiStepX and aiStepY each frame, with busyTimer
        // held at 5. With shieldMode 0 it lasts shieldTimerA frames and on expiry clears
        // GameScreen.scriptWaiting if it was 1; otherwise it lasts until either axis is blocked.
        if (isBuffed)
        {
            busyTimer = 5;
            if (type == Actor.HERO)
            {
                if (GameScreen.canMove(this, opposite(aiDirX)))
                {
                    XMidlet.game.moveActorDistance(this, opposite(aiDirX), false, aiStepX);
                }
                if (GameScreen.canMove(this, opposite(aiDirY)))
                {
                    XMidlet.game.moveActorDistance(this, opposite(aiDirY), false, aiStepY);
                }
            }
            else
            {
                setActionTimed(aiDirX, aiStepX);
                setActionTimed(aiDirY, aiStepY);
            }
            if (shieldMode == 0)
            {
                shieldTimerA--;
                if (shieldTimerA <= 0)
                {
                    isBuffed = false;
                    busyTimer = 0;
                    if (GameScreen.scriptWaiting == 1)
                    {
                        GameScreen.scriptWaiting = 0;
                    }
                }
            }
            else if (!GameScreen.canMove(this, opposite(aiDirX), aiStepX) || !GameScreen.canMove(this, opposite(aiDirY), aiStepY))
            {
                isBuffed = false;
                busyTimer = 0;
            }
        }
        // Dash from frame moveDirX on, away from facing: knockback halves when guardMode is 0 and
        // otherwise drops by guardMode, and moveDirY counts the frames left; the dash ends after
        // moveDirY reaches 0.
        if (isCharging && frameInSeq >= moveDirX)
        {
            applyMove(opposite(facing));
            if (guardMode == 0)
            {
                if (knockback > 1)
                {
                    knockback /= 2;
                }
            }
            else if (knockback > 0)
            {
                knockback -= guardMode;
            }
            if (moveDirY <= 0)
            {
                isCharging = false;
            }
            moveDirY--;
        }
        // Bouncing in place while the frame is in rangeMin to rangeMax - 1: once a rise is used
        // up, pushStep resets with force 5 for another hop, and if the actor is still rising at
        // the last frame of the range the frame is held. Outside the range the actor falls, and
        // the spin ends on landing.
        if (isSpinning)
        {
            if (frameInSeq >= rangeMin && frameInSeq < rangeMax)
            {
                riseStep();
                if (pushStep >= pushLimit)
                {
                    pushStep = 0;
                    pushForce = 5;
                }
                else if (frameInSeq == rangeMax - 1)
                {
                    frameInSeq--;
                }
            }
            else
            {
                fallStep();
                if (offsetYPos >= 0)
                {
                    isSpinning = false;
                }
            }
        }
        // The animation advances last, after this frame's sequence and offsets are set.
        advance();
    }

    /**
     * Starts the landing action 15 from the first frame with a small falling speed of 3;
     * clampFrame calls it when a hero goes idle while still airborne.
     */
    private void resetState()
    {
        action = (byte)15;
        frameInSeq = 0;
        pushForce = 3;
        knockback = 2;
    }

    /**
     * Hero attack is a share of base attack picked by GameScreen.spellIndex: spell 0 uses 30, 40,
     * 50 or 80 percent by quest stage, and spells 1 to 4 use the damagePercent of
     * XMidlet.game.skills[spellIndex - 1]. Status 15 then adds 10 percent of the unscaled attack,
     * and kind 0 adds GameScreen.equipAttack. Example: attack 100 at stage 2 with status 15 gives
     * percentOf(100, 50) plus 10.
     */
    public final int getMaxAttack()
    {
        int timer = attack;
        int percent = 0;
        if (type == Actor.HERO)
        {
            switch (GameScreen.spellIndex)
            {
            case 0:
                switch (GameScreen.questStage)
                {
                case 0:
                    timer = GameScreen.percentOf(attack, 30);
                    break;

                case 1:
                    timer = GameScreen.percentOf(attack, 40);
                    break;

                case 2:
                    timer = GameScreen.percentOf(attack, 50);
                    break;

                case 3:
                    timer = GameScreen.percentOf(attack, 80);
                    break;
                }
                break;

            case 1:
            case 2:
            case 3:
            case 4:
                int percentA = XMidlet.game.skills[GameScreen.spellIndex - 1].damagePercent;
                timer = GameScreen.percentOf(attack, percentA);
                break;
            }
        }
        if (kind == 0)
        {
            return timer + getArmorBonus() + GameScreen.equipAttack;
        }
        return timer + getArmorBonus();
    }

    /**
     * Base defense plus the status 16 bonus, plus GameScreen.equipDefense for kind 0; unlike
     * attack, it is not scaled.
     */
    public final int getMaxDefense()
    {
        if (kind == 0)
        {
            return defense + getShieldBonus() + GameScreen.equipDefense;
        }
        return defense + getShieldBonus();
    }

    /**
     * Starts the stance chosen when the hit pause ends. Action 4 is a launch whose height and
     * distance depend on the attacker's current move; any other value becomes a short stagger with
     * knockback 3.
     */
    private void enterAction(byte nextState)
    {
        frameInSeq = 0;
        action = nextState;
        switch (action)
        {
        case 4:
            setSequence(3);
            if (offsetYPos == 0)
            {
                offsetYPos = -10;
            }
            knockback = 5;
            pushForce = 10;
            pushStep = 0;
            restCount = 0;
            pushLimit = 4;
            restLimit = 4;

            // A hit from an attacker in action 9 launches higher and farther in its first five
            // frames (force 25, ten rising steps). Later frames set pushStep 100, past pushLimit
            // 4, so swingUp skips the rise: from -10 with force 30 the actor lands on the first
            // frame and goes on to the bounce.
            if (enemy.action == 9)
            {
                if (enemy.frameInSeq < 5)
                {
                    knockback = 5;
                    pushLimit = 10;
                    pushForce = 25;
                }
                else
                {
                    pushStep = 100;
                    pushForce = 30;
                }
            }
            else if (enemy.action == 11)
            {
                knockback = 7;
            }
            else if (enemy.action == 7)
            {
                knockback = 4;
                pushLimit = 5;
                if (GameScreen.questStage == 3)
                {
                    pushForce = 15;
                    knockback = 10;
                    pushLimit = 7;
                }
            }
            else if (enemy.action == 8 && enemy.bonusAction == 8)
            {
                knockback = 15;
                pushForce = 15;
                pushStep = 0;
                restCount = 0;
                pushLimit = 3;
                restLimit = 4;
            }
            // Applied last, so an attacker that cannot guard overrides the values above.
            if (!enemy.canGuard)
            {
                knockback = 8;
                pushForce = 10;
                pushLimit = 5;
            }
            break;

        default: 
            setSequence(2);
            knockback = 3;
            break;
        }
    }

    /**
     * Called on the victim with its attacker. guardSide is the side the victim is pushed toward:
     * for NPCs, applyMove adds knockback to spanX for side 2, so an attacker on the left pushes
     * the victim right. INTERACT attackers decide the side from hero 0's position instead. The
     * victim enters the hit pause (action 2) and its scripted phase 3.
     */
    public final void engage(Actor owner)
    {
        knockback = 0;
        comboCount++;
        enemy = owner;
        if (enemy.spanX < spanX)
        {
            guardSide = 2;
        }
        else
        {
            guardSide = 3;
        }
        // Hero attackers leave the victim facing guardSide; other attackers make it face the
        // opposite way.
        facing = guardSide;
        if (enemy.type == Actor.INTERACT)
        {
            if (spanX >= GameScreen.heroes[0].spanX)
            {
                guardSide = 3;
            }
            else
            {
                guardSide = 2;
            }
            facing = opposite(guardSide);
        }
        else if (enemy.type != Actor.HERO)
        {
            facing = opposite(guardSide);
        }

        stanceState = chooseStance();
        hitCountdown = 0;
        hitLimit = 5;
        guardX = 0;
        shieldBaseX = 3;
        guardY = 2;
        guardTimer = 0;
        // Launch stances drop the jitter base and wait one frame less.
        switch (stanceState)
        {
        case 4:
        case 5:
        case 6:
            shieldBaseX = 0;
            guardY = 1;
            break;
        }
        action = 2;
        setPhase(3);
    }

    /**
     * Called by the attacker after landing a hit: it records 2 for action 7 at quest stage 0 or 1
     * and 1 in every other case, and clears nextAction.
     */
    private void markIdle()
    {
        nextAction = 0;
        switch (action)
        {
        case 7:
            if (GameScreen.questStage == 2 || GameScreen.questStage == 3)
            {
                break;
            }
            pendingAction = 2;
            return;

        default:
            break;
        }

        pendingAction = 1;
    }

    /**
     * One rising frame; returns false once pushStep reaches pushLimit. The force halves while
     * above 1, or drops by drainRate when that is set: force 10 gives rises of 10, 5, 2, 1, 1 by
     * halving, or 10, 7, 4, 1 with drainRate 3.
     */
    private boolean riseStep()
    {
        if (pushStep < pushLimit)
        {
            offsetYPos -= pushForce;
            if (drainRate == 0)
            {
                if (pushForce > 1)
                {
                    pushForce /= 2;
                }
            }
            else
            {
                if (pushForce > 1)
                {
                    pushForce -= drainRate;
                }
            }
            pushStep++;
            return true;
        }
        return false;
    }

    /**
     * One falling frame with doubling speed, stopped at the ground; pushForce is not reset here,
     * so callers set it before the next jump.
     */
    private void fallStep()
    {
        offsetYPos += pushForce;
        pushForce *= 2;
        if (offsetYPos >= 0)
        {
            offsetYPos = 0;
        }
    }

    /**
     * Launch arc for action 4. From enterAction's -10 with force 10 and four steps, offsetYPos
     * goes -20, -25, -27, -28, then -27, -25, -21, -13 and the ground, where action 5 starts with
     * force 4.
     */
    private void swingUp()
    {
        if (pushStep < pushLimit)
        {
            setSequence(3);
            offsetYPos -= pushForce;
            if (pushForce > 1)
            {
                pushForce /= 2;
            }
        }
        else
        {
            setSequence(4);
            offsetYPos += pushForce;
            pushForce *= 2;
        }
        pushStep++;
        if (offsetYPos >= 0)
        {
            offsetYPos = 0;
            swingCount = 0;
            pushForce = 4;
            action = 5;
        }
    }

    /**
     * Small bounce for action 5: two rising frames, then a fall. From the ground with force 4: -4,
     * -6, -5, -3, the ground, then action 6.
     */
    private void swingDown()
    {
        if (swingCount < 2)
        {
            setSequence(3);
            offsetYPos -= pushForce;
            if (pushForce > 1)
            {
                pushForce /= 2;
            }
        }
        else
        {
            setSequence(4);
            offsetYPos += pushForce;
            pushForce *= 2;
        }
        if (offsetYPos >= 0)
        {
            offsetYPos = 0;
            action = 6;
        }
        swingCount++;
    }

    /**
     * Counts frames lying down. After restLimit frames a dead NPC sets finalPhase and a dead hero
     * opens the game menu. A living actor resets its combo count, goes idle and starts scripted
     * phase 4, and a hero also gets 20 frames during which canAttack refuses hits on it.
     */
    private void tickRest()
    {
        restCount++;
        if (restCount >= restLimit)
        {
            restCount = 0;
            if (isDead)
            {
                if (type == Actor.NPC)
                {
                    if (!finalPhase)
                    {
                        finalPhase = true;
                    }
                }
                else if (type == Actor.HERO)
                {
                    GameScreen.openGameMenu();
                }
            }
            else
            {
                comboCount = 0;
                action = 0;
                if (type == Actor.HERO)
                {
                    recoverTimer = 20;
                }
                setPhase(4);
            }
        }
    }

    /**
     * Moves the actor horizontally by knockback toward side. A blocked move during the launch
     * actions 4 and 5 flips guardSide and facing, so the actor bounces off the obstacle. Types
     * other than HERO and NPC do not move here.
     */
    private void applyMove(byte side)
    {
        switch (type)
        {
        case Actor.HERO:
            // The hero only slides sideways: vertical sides become left or right according to
            // mirror.
            if ((side == 0 || side == 1) && mirror == 0)
            {
                side = 2;
            }
            if ((side == 0 || side == 1) && mirror == 1)
            {
                side = 3;
            }
            // moves with the knockback speed instead of the walking speed
            byte savedRange = this.moveRange;
            this.moveRange = knockback;
            if (GameScreen.canMove(this, side))
            {
                XMidlet.game.moveActor(this, side, false);
            }
            else
            {
                if (action >= 4 && action <= 5)
                {
                    guardSide = opposite(guardSide);
                    facing = opposite(facing);
                }
            }
            moveRange = savedRange;
            break;

        case Actor.NPC:
            // A blocked NPC in actions 4 and 5 is turned round before the move below is tried.
            if (!GameScreen.canMove(this, side, knockback))
            {
                if (action >= 4 && action <= 5)
                {
                    guardSide = opposite(guardSide);
                    facing = opposite(facing);
                }
            }

            // Needs positive knockback and both the GameScreen and the local bound checks; side 2
            // adds to spanX and side 3 subtracts.
            if (knockback > 0 && GameScreen.canMove(this, side, knockback) && canMove(side, knockback))
            {
                switch (side)
                {
                case 2:
                    spanX += knockback;
                    offsetX += knockback;
                    break;

                case 3:
                    spanX -= knockback;
                    offsetX -= knockback;
                    break;
                }
            }
            break;
        }
    }

    /**
     * Handles a sequence that has run past its last frame. The frame goes back to loopFrame, held
     * to the last frame of multi-frame sequences, and then type rules decide whether to repeat,
     * hold the last frame or go idle. Inside the hero block, break done skips the final pushStep
     * check while a plain break runs it, and return also skips the stanceState reset at the end.
     */
    public final void clampFrame()
    {
        if (frameInSeq >= seqLength)
        {
            if (loopFrame > seqLength && seqLength > 1)
            {
                loopFrame = seqLength - 1;
            }
            frameInSeq = loopFrame;

            if (type == Actor.HERO)
            {
                done:
                {
                    if (kind != 1 && kind != 2)
                    {
                        switch (action)
                        {
                        // The action 7 pose is held while questCounter counts repetitions; at
                        // questTarget the counter resets and the hero goes idle.
                        case 7:
                            frameInSeq = seqLength - 1;
                            GameScreen.questCounter++;
                            if (GameScreen.questCounter >= GameScreen.questTarget)
                            {
                                GameScreen.questCounter = 0;
                                action = 0;
                            }
                            break done;

                        case 8:
                            if (loopFrame == 0)
                            {
                                action = 0;
                                break done;
                            }
                            return;

                        // Holding key 1 adds a repeat, and each repeat replays the second-to-last
                        // frame while MP remains. Then a backward hop (action 13) starts away from
                        // the facing side, with force 20, three rising steps and three landing
                        // frames.
                        case 9:
                            trailActive = false;
                            if (GameCanvas.key1Held)
                            {
                                GameScreen.shakeMode++;
                            }
                            if (GameScreen.shakeMode > 0 && mp > 0)
                            {
                                frameInSeq = seqLength - 2;
                                GameScreen.shakeMode--;
                                return;
                            }
                            if (GameScreen.shakeMode > 0 && mp > 0)
                            {
                                break done;
                            }
                            action = 13;
                            frameInSeq = 0;
                            knockback = 10;
                            if (mirror == 1)
                            {
                                guardSide = 2;
                            }
                            else
                            {
                                guardSide = 3;
                            }
                            pushForce = 20;
                            pushStep = 0;
                            restCount = 0;
                            pushLimit = 3;
                            restLimit = 3;
                            break done;

                        // Loops from frame 0 until step 2 of the move is back on the ground.
                        case 10:
                            frameInSeq = 0;
                            if (pushStep == 2 && offsetYPos >= 0)
                            {
                                action = 0;
                            }
                            return;

                        case 11:
                            // The last frame repeats restLimit more times before idle.
                            if (restLimit > 0)
                            {
                                restLimit--;
                                frameInSeq = seqLength - 1;
                                return;
                            }
                            trailActive = false;
                            action = 0;
                            break;

                        case 12:
                            break;

                        case 13:
                            // Holds the last frame and, once the actor is grounded, counts
                            // restLimit down; idle starts when it reaches 0.
                            frameInSeq = seqLength - 1;
                            if (offsetYPos == 0)
                            {
                                restLimit--;
                                if (restLimit == 0)
                                {
                                    action = 0;
                                }
                            }
                            break done;

                        case 15:
                            // Keeps sliding while knockback halves, and goes idle once grounded
                            // with knockback 1 or less.
                            frameInSeq = seqLength - 1;
                            applyMove(mirror);
                            if (knockback > 1)
                            {
                                knockback /= 2;
                            }
                            if (offsetYPos == 0 && knockback <= 1)
                            {
                                action = 0;
                            }
                            break done;

                        case 16:
                            action = 0;
                            trailActive = false;
                            break done;

                        default:
                            break done;
                        }
                        if (pushStep == 1 && pushLimit <= 0)
                        {
                            action = 0;
                        }
                    }
                }
                // landing after an airborne move
                if (action == 0 && offsetYPos < 0)
                {
                    resetState();
                }
            }
            else if (type == Actor.NPC)
            {
                // Charges and spins hold their last frame until update2 ends them.
                if (isCharging)
                {
                    frameInSeq = seqLength - 1;
                    return;
                }
                if (isSpinning)
                {
                    frameInSeq = seqLength - 1;
                    return;
                }
                // A looping action 8 keeps playing, with single-frame sequences restarting at 0; a
                // non-looping one and every action from 7 up return to idle.
                if (action == 8)
                {
                    if (loopFrame != 0)
                    {
                        if (seqLength == 1)
                        {
                            frameInSeq = 0;
                        }
                        return;
                    }
                    action = 0;
                }
                else if (action >= 7)
                {
                    action = 0;
                }
            }
            else if (type == Actor.INTERACT)
            {
                // The end of step 1 returns INTERACT actors to step 0; any other step restarts
                // from frame 0.
                if (idleTime > 0 && idleStep == 1)
                {
                    idleStep = 0;
                }
                else
                {
                    frameInSeq = 0;
                }
            }
            else if (type == 8)
            {
                action = 0;
            }
            else if (type == Actor.ENEMY)
            {
                action = 0;
            }
            else if (action == 8)
            {
                if (loopFrame != 0)
                {
                    return;
                }
                frameInSeq = 0;
                action = 0;
            }
        }
        if (action == 0)
        {
            stanceState = -1;
        }
    }

    /**
     * Used by canAttack and render: status 12 or a cleared canAttackFlag blocks, and a dead actor
     * without a boss script key is refused on even ticks, so render skips drawing it on those
     * ticks.
     */
    private boolean canAct()
    {
        if (hasStatus(12))
        {
            return false;
        }

        if (!canAttackFlag)
        {
            return false;
        }

        // dead actors blink, except the boss scripts
        if (isDead && !(scriptKey.equals("A9") || scriptKey.equals("A10")
                        || scriptKey.equals("A11") || scriptKey.equals("A12") || scriptKey.equals("A10a")))
        {
            if (GameScreen.animTick % 2 == 0)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws the actor and advances its per-frame timers: shake, flash, bubble, cooldowns, queued
     * walking and, in screen state 2, status effects and NPC regeneration. None of this waits for
     * isFree, so waypoint walking and timers go on while update2 returns early.
     */
    public final void render(Graphics g)
    {
        if (image == null || rawData == null)
        {
            return;
        }

        if (isShaking)
        {
            // Even timer values push the offsets by a random step and odd values take the same
            // step back, so an even count ends at the starting offsets; a random 0 becomes -1 so
            // each step moves.
            if ((shakeTimer % 2) == 0)
            {
                shakeDirX = (byte)(GameScreen.randomInRange(0, 2));
                shakeDirY = (byte)(GameScreen.randomInRange(0, 2));
                if (shakeDirX == 0)
                {
                    shakeDirX = -1;
                }
                if (shakeDirY == 0)
                {
                    shakeDirY = -1;
                }
                offsetYPos += shakeAmount * shakeDirY;
                offsetXPos += shakeAmount * shakeDirX;
            }
            else
            {
                offsetYPos -= shakeAmount * shakeDirY;
                offsetXPos -= shakeAmount * shakeDirX;
            }
            shakeTimer--;
            if (shakeTimer <= 0)
            {
                shakeAmount = 0;
                isShaking = false;
                shakeTimer = 0;
            }
        }
        int drawX = getScreenX();
        int drawY = getScreenY();

        // Shadow drawn 25 pixels left of and 5 above the actor's position, skipped for types 2,
        // ENEMY and INTERACT.
        if (type != 2 && type != Actor.ENEMY && type != Actor.INTERACT && imageB != null)
        {
            g.drawImage(imageB, drawX - 25, drawY - 5, 0);
        }

        if (rival != null && rival.isControlled)
        {
            rival.setSequence(rival.rivalAction);
        }
        // A linked rival is pinned at linkOffsetX and linkOffsetY from this actor, shares its draw
        // offsets plus offsetBob, and is passed to XMidlet.game.moveToTile.
        if (isLinked && rival != null)
        {
            rival.spanX = spanX + linkOffsetX;
            rival.spanY = spanY + linkOffsetY;
            rival.offsetXPos = offsetXPos;
            rival.offsetYPos = offsetYPos + offsetBob;
            XMidlet.game.moveToTile(rival.spanX, rival.spanY, 1);
        }
        if (canAct())
        {
            drawTrail(g, frameIndex);
            // mirror 1 draws the frame flipped, with transform 2.
            if (mirror == 0)
            {
                drawCurrentFrame(g, drawX + offsetXPos, drawY + offsetYPos);
            }
            else
            {
                drawFrame(g, drawX + offsetXPos, drawY + offsetYPos, frameIndex, image, 2);
            }
            // The level-up animation plays once over a free hero and is dropped after its last
            // frame.
            if (type == Actor.HERO && GameScreen.levelUpSprite != null && isFree())
            {
                GameScreen.levelUpSprite.setSequence(0);
                GameScreen.levelUpSprite.advance();
                GameScreen.levelUpSprite.drawCurrentFrame(g, drawX, drawY);
                if (GameScreen.levelUpSprite.frameInSeq >= GameScreen.levelUpSprite.seqLength - 1)
                {
                    GameScreen.levelUpSprite = null;
                }
            }
        }

        updateQueue();
        drawProjectile(g, drawX, drawY);

        // Status effects only tick and draw in screen state 2, so their durations pause elsewhere.
        if (GameScreen.screenState == 2)
        {
            drawStatus(g, drawX, drawY);
        }
        // Example after takeDamage(20): flashStep 5 takes flashTimer from 20 to 15, then 5, then
        // below 0, where it is reset along with flashStep 1.
        if (hp > 0 && flashTimer > 0)
        {
            flashTimer -= flashStep;
            flashStep *= 2;
            if (flashTimer <= 0)
            {
                flashTimer = 0;
                flashStep = 1;
            }
        }
        // NPCs regenerate every fifth tick; hp and mp only grow while above 0, so a pool at 0
        // stays at 0.
        if (GameScreen.screenState == 2
            && !isDead && isFree() && GameScreen.animTick % 5 == 0)
        {
            if (type == Actor.NPC)
            {
                if (hp > 0)
                {
                    heal(hpRegen);
                }
                if (mp > 0)
                {
                    restoreMp(mpRegen);
                }
            }
        }
        drawBubble(g);
        if (bubbleTimer > 0)
        {
            bubbleTimer--;
        }

        // Cooldowns and recovery count rendered frames.
        if (recoverTimer > 0)
        {
            recoverTimer--;
            if (recoverTimer <= 0)
            {
                recoverTimer = 0;
            }
        }
        if (strikeCooldown > 0)
        {
            strikeCooldown--;
        }
        if (hitCooldown > 0)
        {
            hitCooldown--;
        }
    }

    /**
     * Starts recording an afterimage trail from empty.
     */
    public final void clearTrail()
    {
        trailActive = true;
        trail.removeAllElements();
    }

    /**
     * Appends the current world position before drawing, so the newest ghost matches the live
     * frame, then trims one entry once there are 4, leaving 3 between frames. trailCount keeps the
     * trail going for that many frames after trailActive is cleared. Kind 0 draws its ghosts with
     * hero 1's image and hero 0's mirror.
     */
    private void drawTrail(Graphics g, int currentFrame)
    {
        if (trailActive || trailCount > 0)
        {
            if (trailCount > 0)
            {
                trailCount--;
            }
            int index[] = new int[]
            {
                spanX, spanY, offsetYPos, currentFrame
            };
            trail.addElement(index);
            if (trail.size() > 0)
            {
                for (int i = 0; i < trail.size(); i++)
                {
                    int[] points = (int[])trail.elementAt(i);
                    int x = points[0];
                    int y = points[1];
                    int offsetSumY = points[2];
                    int frameIndex = points[3];
                    if (kind == 0)
                    {
                        if (GameScreen.heroes[0].mirror == 0)
                        {
                            drawFrame(g, x + GameScreen.cameraX, y + offsetSumY + GameScreen.cameraY, frameIndex, GameScreen.heroes[1].image, 0);
                        }
                        else
                        {
                            drawFrame(g, x + GameScreen.cameraX, y + offsetSumY + GameScreen.cameraY, frameIndex, GameScreen.heroes[1].image, 2);
                        }
                    }
                    else
                    {
                        drawFrame(g, x + GameScreen.cameraX, y + offsetSumY + GameScreen.cameraY, frameIndex, image, 0);
                    }
                }
            }
            if (trail.size() >= 4)
            {
                trail.removeElementAt(0);
            }
        }
    }

    /**
     * Ignored while a shake is running; negative values are treated as 0.
     */
    public final void startShake(int duration, int amount)
    {
        if (isShaking)
        {
            return;
        }
        if (amount < 0)
        {
            amount = 0;
        }
        if (duration < 0)
        {
            duration = 0;
        }
        shakeAmount = amount;
        isShaking = true;
        shakeTimer = duration;
        // the shake alternates out and back, so keep the count even
        if ((shakeTimer % 2) != 0)
        {
            shakeTimer = duration + 1;
        }
    }

    /**
     * Picks one of three sprite files by kind; any other kind leaves projectile null, and
     * drawProjectile then draws nothing. offX and offY are offsets from the actor's screen
     * position.
     */
    public final void spawnProjectile(int sequence, int offX, int offY, int kind)
    {
        hasProjectile = true;
        projectileKind = kind;
        projectile = null;
        switch (projectileKind)
        {
        case 0:
            projectile = new SpriteAnimation("/seff.png", "/seff.act", 0);
            break;

        case 1:
            projectile = new SpriteAnimation("/sji1.png", "/sji1.act", 0);
            break;

        case 2:
            projectile = new SpriteAnimation("/W.png", "/W.act", 0);
            projectile.drawLayer = -1;
            projectile.ticksPerFrame = 2;
            break;
        }
        if (projectile != null)
        {
            projectile.frameInSeq = 0;
            projectile.setSequence(sequence);
            projectile.offsetX = offX;
            projectile.offsetY = offY;
        }
    }

    private void drawProjectile(Graphics g, int x, int y)
    {
        if (hasProjectile && projectile != null)
        {
            projectile.drawCurrentFrame(g, x + projectile.offsetX, y + projectile.offsetY);
            projectile.update();
        }
    }

    /**
     * Lazily creates the icon sprite in the projectile field and re-sequences it for each effect's
     * icon, lifted by gauge or gauge / 2 according to iconAnchor. Kinds 2, 3 and 11 deal power
     * damage whenever duration is a multiple of tickPeriod: duration 30 with tickPeriod 10 hits at
     * 30, 20 and 10. Kinds 8 and 10 force sequence 2.
     */
    private void drawStatus(Graphics g, int x, int y)
    {
        if (projectile == null)
        {
            projectile = new SpriteAnimation("/sji1.png", "/sji1.act", 0);
        }
        for (int i = 0; i < statusEffects.size(); i++)
        {
            ItemData effect = (ItemData)statusEffects.elementAt(i);
            if (projectile != null && effect.iconSequence > 0)
            {
                projectile.setSequence(effect.iconSequence);
                int dy = 0;
                switch (effect.iconAnchor)
                {
                case 1:
                    dy = gauge;
                    break;

                case 2:
                    dy = gauge / 2;
                    break;
                }
                projectile.drawCurrentFrame(g, x, y + offsetYPos - dy);
            }
            switch (effect.kind)
            {
            case 2:
            case 3:
            case 11:
                if (effect.duration % effect.tickPeriod == 0)
                {
                    hp -= effect.power;
                    GameScreen.addFloatingNumber(0, spanX, spanY, effect.power, 0, 10);
                }
                break;

            case 8:
            case 10:
                setSequence(2);
                break;
            }
            effect.duration--;
            if (effect.duration <= 0)
            {
                // i-- keeps the loop from skipping the entry that moves into this slot.
                statusEffects.removeElementAt(i--);
            }
            GameScreen.drawString(g, effect.name, x, y + i * GameCanvas.rowPadding, 0);
            // Only kind 0 can die from these damage ticks here.
            if (kind == 0)
            {
                killIfDead(this);
            }
        }
        if (projectile != null)
        {
            projectile.advance();
        }
    }

    /**
     * A new effect takes duration when it is positive, and otherwise the default of its ItemData.
     * A repeat of an effect already present refreshes its duration only when duration is positive,
     * so addStatus does not stack effects: addStatus(4, 0) on a boosted actor leaves the remaining
     * time as it is.
     */
    public final void addStatus(int type, int duration)
    {
        if (type < 0 || type > ItemData.table.rowCount)
        {
            return;
        }
        if (!hasStatus(type))
        {
            ItemData eff = new ItemData(type);
            if (duration > 0)
                eff.duration = duration;
            statusEffects.addElement(eff);
        }
        else
        {
            for (int i = 0; i < statusEffects.size(); i++)
            {
                ItemData se = (ItemData)statusEffects.elementAt(i);
                if (se.itemId == type && duration > 0)
                {
                    se.duration = duration;
                }
            }
        }
    }

    /**
     * Removes every effect with this itemId, stepping i back after each removal.
     */
    public final void removeStatus(int type)
    {
        for (int i = 0; i < statusEffects.size(); i++)
        {
            ItemData effect = (ItemData)statusEffects.elementAt(i);
            if (effect.itemId == type)
            {
                statusEffects.removeElementAt(i--);
            }
        }
    }

    /**
     * Matches on itemId, while getSlowdown and drawStatus switch on the effect's kind field.
     */
    private boolean hasStatus(int type)
    {
        for (int i = 0; i < statusEffects.size(); i++)
        {
            ItemData effect = (ItemData)statusEffects.elementAt(i);
            if (effect.itemId == type)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Status 13 adds 2 pixels per step in getMoveDistance.
     */
    private int getSpeedBonus()
    {
        if (hasStatus(13))
        {
            return 2;
        }
        return 0;
    }

    /**
     * The first effect of kind 14 or 17 slows by its power, but a power at or above moveRange is
     * cut so that a fifth of the speed remains in getMoveDistance: moveRange 10 and power 12 give
     * 8.
     */
    private byte getSlowdown()
    {
        for (int i = 0; i < statusEffects.size(); i++)
        {
            ItemData effect = (ItemData)statusEffects.elementAt(i);
            if (effect.kind == 14 || effect.kind == 17)
            {
                if (effect.power >= moveRange)
                {
                    return (byte)(moveRange - (moveRange / 5));
                }
                return (byte)effect.power;
            }
        }
        return 0;
    }

    /**
     * False while any effect has stopsAction set, the world is stopped, movement is disabled or
     * the actor is controlled; update2, the level-up animation and NPC regeneration wait on it.
     */
    private boolean isFree()
    {
        for (int i = 0; i < statusEffects.size(); i++)
        {
            ItemData effect = (ItemData)statusEffects.elementAt(i);
            if (effect.stopsAction == 1)
            {
                return false;
            }
        }

        if ((!GameScreen.worldRunning || !canMoveFlag || isControlled))
        {
            return false;
        }
        return true;
    }

    /**
     * bubbleTimer serves as a cooldown here: a roll passes only when it is 0 or less. For chances
     * below 80, a pass restarts it at a random value up to skillChance, for example up to 30 for
     * NPCs, and render counts it down.
     */
    public final boolean rollSkill()
    {
        if (GameScreen.randomInRange(0, 100) < skillChance && bubbleTimer <= 0)
        {
            if (skillChance < 80)
            {
                bubbleTimer = GameScreen.randomInRange(0, skillChance);
            }
            return true;
        }
        return false;
    }

    /**
     * Actors with a chance of 80 or more start the cooldown when they land a hit in attackTarget
     * instead of in rollSkill.
     */
    public final void prepareSkill()
    {
        if (bubbleTimer <= 0 && skillChance >= 80)
        {
            bubbleTimer = GameScreen.randomInRange(0, skillChance);
        }
    }

    /**
     * False when the actor is dead or when any effect has stopsAttack set.
     */
    public final boolean isIdle()
    {
        for (int i = 0; i < statusEffects.size(); i++)
        {
            ItemData effect = (ItemData)statusEffects.elementAt(i);
            if (effect.stopsAttack == 1)
            {
                return false;
            }
        }
        if (isDead)
        {
            return false;
        }
        return true;
    }

    /**
     * False when any effect has stopsWalking set.
     */
    public final boolean canWalk()
    {
        for (int i = 0; i < statusEffects.size(); i++)
        {
            ItemData effect = (ItemData)statusEffects.elementAt(i);
            if (effect.stopsWalking == 1)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Status 4 doubles hit damage in attackTarget and strike.
     */
    public final boolean hasPowerBoost()
    {
        if (hasStatus(4))
        {
            return true;
        }
        return false;
    }

    /**
     * Status 7 lets the target take damage without the hit reaction.
     */
    public final boolean hasShield()
    {
        if (hasStatus(7))
        {
            return true;
        }
        return false;
    }

    /**
     * Status 9 drives the direction swing in setDirection.
     */
    private boolean hasConfusion()
    {
        if (hasStatus(9))
        {
            return true;
        }
        return false;
    }

    /**
     * Status 6 replaces hit damage with a random value from 1 to 10.
     */
    public final boolean hasRage()
    {
        if (hasStatus(6))
        {
            return true;
        }
        return false;
    }

    /**
     * Lowers hp, clamped at 0, and adds the damage to flashTimer with a fresh flashStep of 5. An
     * NPC victim also raises GameScreen.resultScore, restarts resultTimer at 50, creates
     * mainSprite if needed and restarts it, and lifts GameScreen.flashTimer to at least
     * resultScore.
     */
    private void takeDamage(int damage)
    {
        hp -= damage;
        flashTimer += damage;
        flashStep = 5;
        if (hp < 0)
        {
            hp = 0;
        }
        if (type == Actor.NPC)
        {
            if (GameScreen.mainSprite == null)
            {
                GameScreen.mainSprite = new SpriteAnimation("/zi.png", "/zi.act", 0);
            }
            if (GameScreen.mainSprite != null)
            {
                GameScreen.resultTimer = 50;
                GameScreen.resultScore++;
                GameScreen.mainSprite.frameInSeq = 0;
            }
            if (GameScreen.flashTimer < GameScreen.resultScore)
            {
                GameScreen.flashTimer = GameScreen.resultScore;
            }
        }
    }

    /**
     * Clamps at 0 and logs the amount to standard output.
     */
    public final void drainMp(int amount)
    {
        System.out.println("decMp：" + amount);
        mp -= amount;
        if (mp < 0)
        {
            mp = 0;
        }
    }

    /**
     * Negative amounts are ignored; healing also shortens the damage flash and caps hp at maxHp.
     */
    private void heal(int amount)
    {
        if (amount < 0)
        {
            return;
        }
        hp += amount;
        if (flashTimer > 0)
        {
            flashTimer -= amount;
        }
        if (flashTimer < 0)
        {
            flashTimer = 0;
        }
        if (hp > maxHp)
        {
            hp = maxHp;
        }
    }

    /**
     * Negative amounts are ignored; mp is capped at maxMp.
     */
    private void restoreMp(int amount)
    {
        if (amount < 0)
        {
            return;
        }
        mp += amount;
        if (mp > maxMp)
        {
            mp = maxMp;
        }
    }

    /**
     * Takes one step toward the current waypoint on each render; once the waypoint is reached the
     * next one is used, and after the last the queue and index are cleared.
     */
    private void updateQueue()
    {
        if (queue.size() > 0)
        {
            int point[] = (int[])queue.elementAt(queueIndex);
            boolean finished = moveTowardTarget(point[0], point[1]);
            if (finished)
            {
                queueIndex++;
                if (queueIndex >= queue.size())
                {
                    queueIndex = 0;
                    queue.removeAllElements();
                }
            }
        }
    }

    // returns true once the target point has been reached
    private boolean moveTowardTarget(int x, int y)
    {
        // Each flag stays true when a step was issued on that axis during this call, and the point
        // counts as reached only when no step was needed. The vertical and leftward checks allow a
        // slack of moveRange; the rightward check allows none.
        boolean canMoveUp = true;
        boolean canMoveDown = true;
        boolean canMoveLeft = true;
        boolean canMoveRight = true;
        if (this.spanY + moveRange < y)
        {
            // Kind 0 goes through XMidlet.game.moveActor with code 0 when the target is lower,
            // where other actors use setAction(1); the two calls use different direction numbers.
            if (this.kind == 0)
            {
                XMidlet.game.moveActor(this, 0, false);
            }
            else
            {
                this.setAction(1);
            }
        }
        else
        {
            canMoveUp = false;
        }
        if (this.spanY - moveRange > y)
        {
            if (this.kind == 0)
            {
                XMidlet.game.moveActor(this, 1, false);
            }
            else
            {
                this.setAction(0);
            }
        }
        else
        {
            canMoveDown = false;
        }
        // Example for a non-zero kind with moveRange 4: at spanX 50 and x 52 it steps right to 54
        // if the bound check allows. Then 54 < 52 and 54 - 4 > 52 both fail, so the x axis is
        // done.
        if (this.spanX < x)
        {
            if (this.kind == 0)
            {
                XMidlet.game.moveActor(this, 2, false);
                this.setDirection(2);
            }
            else
            {
                this.setAction(3);
            }
        }
        else
        {
            canMoveRight = false;
        }
        if (this.spanX - moveRange > x)
        {
            if (this.kind == 0)
            {
                XMidlet.game.moveActor(this, 3, false);
                this.setDirection(3);
            }
            else
            {
                this.setAction(2);
            }
        }
        else
        {
            canMoveLeft = false;
        }
        // Other kinds face 2 when the target lies to the right and 3 otherwise, even on the call
        // that finishes.
        if (this.kind != 0)
        {
            if (this.spanX < x)
            {
                this.setDirection(2);
            }
            else
            {
                this.setDirection(3);
            }
        }
        if (canMoveLeft || canMoveRight || canMoveDown || canMoveUp)
        {
            return false;
        }
        return true;
    }
}
