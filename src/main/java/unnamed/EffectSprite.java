/*
 * Runs short-lived animated effects such as projectiles, orbiting sprites, falling drops, bursts
 * and dropped loot, each driven by the numeric kind that spawn assigns. spawn builds one or more
 * sprites for an effect type, seeds their motion fields, and registers each with
 * GameScreen.addSelection. Every frame, tick moves a sprite by its kind, steps the animation, and,
 * if it has an owner and a current attack box, tests that box against the actor list to apply
 * damage or a strike. clampFrame acts once the frame index passes the end of the sequence: it
 * loops, chains a follow-up effect, or sets done. paint draws either a loot icon with a
 * grade-coloured name or the current frame lifted by heightOffset and shifted by the shake
 * offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EffectSprite extends SpriteAnimation {
  /**
   * Selects the branch in tick, clampFrame and paint; -1 matches no case there, and 100 is the
   * loot behaviour.
   */
  byte kind = -1;
  /**
   * World coordinates; paint and the hit test add the camera offset to turn them into screen
   * coordinates.
   */
  int posX;
  int originX;
  /**
   * Centre used by the orbiting and spiralling kinds; their posX and posY are recomputed from it
   * each tick instead of being accumulated.
   */
  int posY;
  int originY;
  private int spread;
  /**
   * Vertical lift above the ground point, negative while airborne; it shifts the drawn sprite and
   * the attack box but not the shadow or the loot pickup box.
   */
  private int heightOffset;
  private int driftX;
  /**
   * Bounces still to perform for kind 12; each landing uses one up and sets the height and
   * duration of the next hop.
   */
  private int remainingBounces;
  /**
   * 0 or 2 once setLevel has run, and passed to drawFrameWithTransform as the transform; kinds 1
   * and 2 move left on 0, while kinds 9, 25, 26, 28 and 30 move right on 0.
   */
  public int direction;
  /**
   * Animation sequence index; for loot it is instead an item index when non-negative or a gold
   * amount when negative.
   */
  public int level;
  /**
   * While this is 0 or more, tick hides the sprite and does nothing else, so a sprite with delay d
   * waits d + 1 ticks; the default of 0 still costs one idle tick.
   */
  private int delay;
  /**
   * Number of end-of-sequence calls clampFrame absorbs before setting done on its default path and
   * for kind 4.
   */
  private int loopsLeft;
  /**
   * Decremented once per active tick while positive; each kind uses it as a lifetime, a wait
   * before aiming, or the time a looping sequence keeps repeating.
   */
  private int timer;
  /**
   * Steps of straight-line travel left, usually the step count returned by aimAt.
   */
  private int countdown;
  /**
   * Sub-state: the movement stage for kind 15, a once-only spawn flag for kind 5, and the number
   * of remaining cycles or re-aims for kinds 14, 18 and 24.
   */
  private int phase;
  /**
   * Active-tick counter, used as the angle index into the sine and cosine tables and for
   * every-Nth-tick rules.
   */
  private int tick;
  private boolean landed;
  private boolean visible;
  private boolean showShadow;
  /**
   * Actor the effect attacks for; when null, tick skips the hit test.
   */
  private Actor owner;
  /**
   * Shake state: on even shakeTicks tick displaces heightOffset and driftX by shakeStrength times
   * the stored signs, and on odd ticks it undoes the same displacement.
   */
  boolean shaking;
  int shakeTicks;
  int shakeStrength;
  byte shakeX;
  byte shakeY;
  int speedX;
  int speedY;
  int accel;
  /**
   * duration is the number of rising ticks in an arc, measured by elapsed; accel is the per-tick
   * height change, halved while rising and doubled while falling.
   */
  int duration;
  int elapsed;
  /**
   * Set once the effect has finished; tick and paint do not read it.
   */
  boolean done;

  public EffectSprite(String sprName, int loadMode) {
    // Loads the image and the animation data from the same base path, with the .png and .act
    // suffixes appended.
    this.load(new StringBuffer().append(sprName).append(".png").toString(),
      new StringBuffer().append(sprName).append(".act").toString(), loadMode);
  }

  public final void setLevel(int v) {
    // flagH 1 makes this sprite fail the flagH == 0 check in the hit loop, so effects are never
    // chosen as targets.
    this.flagH = 1;
    this.done = false;
    this.visible = true;
    this.frameInSeq = 0;
    this.level = v;
    // Resetting elapsed restarts any arc, so callers that want another elapsed value must set it
    // after this call, as spawn does for kind 12.
    this.elapsed = 0;
    // Any non-zero direction, including a negative one, becomes 2; direction 1, for example, ends
    // up as 2.
    if (this.direction != 0)
      this.direction = 2;
    this.setSequence(this.level);
  }

  /**
   * Rises while elapsed is within duration and falls afterwards, clamping at the ground; accel 12
   * and duration 2 give heights -12, -18, -15, -9, then 3, which is clamped to 0.
   */
  private void updateBounce() {
    this.elapsed++;
    if (this.elapsed <= this.duration) {
      this.heightOffset -= this.accel;
      if (this.accel > 1)
        this.accel /= 2;
      return;
    }
    this.heightOffset += this.accel;
    this.accel *= 2;
    if (this.heightOffset >= 0)
      this.heightOffset = 0;
  }

  private static int halfDistance(int from, int to) {
    // Integer division truncates toward zero, so a gap of 1 in either direction gives 0 and the
    // moving coordinate stops one pixel short.
    return (to - from) / 2;
  }

  public final void tick() {
    if (!GameScreen.worldRunning)
      return;
    // The delay countdown replaces the whole update, so timer, tick and movement only start once
    // it has run out.
    if (this.delay >= 0) {
      this.visible = false;
      this.delay--;
      if (this.delay <= 0)
        this.visible = true;
      return;
    }
    this.tick++;
    if (this.timer > 0)
      this.timer--;
    // Applied every tick so that a level changed directly in clampFrame takes effect on the next
    // tick.
    this.setSequence(this.level);
    if (this.shaking) {
      if (this.shakeTicks % 2 == 0) {
        this.shakeX = (byte)GameScreen.randomInRange(0, 2);
        this.shakeY = (byte)GameScreen.randomInRange(0, 2);
        // A zero draw becomes -1, so each axis always moves by a nonzero multiple of
        // shakeStrength.
        if (this.shakeX == 0)
          this.shakeX = -1;
        if (this.shakeY == 0)
          this.shakeY = -1;
        this.heightOffset += this.shakeStrength * this.shakeY;
        this.driftX += this.shakeStrength * this.shakeX;
      } else {
        // Reversing with the signs stored on the previous tick returns heightOffset and driftX to
        // where they started.
        this.heightOffset -= this.shakeStrength * this.shakeY;
        this.driftX -= this.shakeStrength * this.shakeX;
      }
      this.shakeTicks--;
      if (this.shakeTicks <= 0) {
        this.shakeStrength = 0;
        this.shaking = false;
        this.shakeTicks = 0;
      }
    }
    switch (this.kind) {
      case 0:
      case 13:
      case 16:
        // Straight flight; only kind 13 reads the countdown, in clampFrame, to decide when to
        // burst.
        this.posX += this.speedX;
        this.posY += this.speedY;
        if (this.countdown > 0)
          this.countdown--;
        break;
      case 1:
        // Arc shot: the same rise and fall as updateBounce, except that accel halves only on even
        // ticks and, once accel is 2 or less, doubles only on even ticks while falling.
        this.elapsed++;
        if (this.elapsed <= this.duration) {
          this.heightOffset -= this.accel;
          if (this.accel > 1 && this.tick % 2 == 0)
            this.accel /= 2;
        } else {
          this.heightOffset += this.accel;
          if (this.accel <= 2 && this.tick % 2 != 0) {
            ;
          } else {
            this.accel *= 2;
          }if (this.heightOffset >= 0)
            this.heightOffset = 0;
        }
        // While rising, direction 0 moves left and slows by half every fifth tick, and any other
        // direction moves right and doubles every fifth tick; the first frame is held throughout
        // the rise.
        if (this.elapsed <= this.duration) {
          if (this.direction == 0) {
            this.posX -= this.speedX;
            if (this.speedX > 1 && this.tick % 5 == 0)
              this.speedX /= 2;
          } else {
            this.posX += this.speedX;
            if (this.tick % 5 == 0)
              this.speedX *= 2;
          }
          if (this.frameInSeq >= 1) {
            this.frameInSeq = 0;
          }
        } else if (this.heightOffset < 0) {
          if (this.direction == 0) {
            this.posX -= this.speedX;
            if (this.accel > 2)
              this.speedX++;
          } else {
            this.posX += this.speedX;
            if (this.accel > 2)
              this.speedX--;
          }
          if (this.frameInSeq >= 3) {
            this.frameInSeq = 2;
          }
        }
        if (this.frameInSeq == 4)
          GameScreen.startShake(2, 1);
        break;
      case 2:
        if (this.direction == 0) {
          this.posX -= this.speedX;
        } else {
          this.posX += this.speedX;
        }
        // Speed grows by one each tick, so a shot starting at 7 covers 7, 8, 9 and so on pixels
        // per tick.
        this.speedX++;
        break;
      case 4:
      case 5:
        // Orbits only while timer is positive; kind 5 orbits only on its last frame, which is
        // where clampFrame holds it while its timer runs.
        if (this.timer <= 0) break;
        if (this.frameInSeq != this.seqLength - 1 && this.kind != 4) {
          break;
        }
        // Ellipse around the origin: the horizontal radius is spread times 4/3 and the vertical
        // radius spread times 2/3, scaled by the table entry over 1000; cosTable.length is also
        // used as the modulus for sinTable.
        this.posX = this.originX + this.spread * GameCanvas.sinTable[this.tick % GameCanvas.cosTable.length] * 4 / 3 / 1000;
        this.posY = this.originY + this.spread * GameCanvas.cosTable[this.tick % GameCanvas.cosTable.length] / 3 * 2 / 1000;
        break;
      case 7:
        // Homes on a point 120 px right and 40 px down from the camera's absolute offset, halving
        // the gap each tick; from posX 200 to target 120 it goes 160, 140, 130, 125, 123, 122, 121
        // and then stays at 121.
        int targetX = 120 + GameScreen.absoluteValue(GameScreen.cameraX);
        int targetY = 40 + GameScreen.absoluteValue(GameScreen.cameraY);
        this.posX += halfDistance(this.posX, targetX);
        this.posY += halfDistance(this.posY, targetY);
        // Only the upper bound is tested, so an approach from above or from the left finishes at
        // once.
        if (this.posX <= targetX + 1 && this.posY <= targetY + 1)
          this.done = true;
        break;
      case 9:
      case 25:
      case 26:
      case 28:
      case 30:
        // Accelerating straight travel with vertical drift from speedY; the sequence keeps looping
        // while the timer runs, as decided in clampFrame.
        if (this.direction == 0) {
          this.posX += this.speedX;
        } else {
          this.posX -= this.speedX;
        }if (this.kind != 10) {
          this.speedX++;
        }this.posY += this.speedY;
        break;
      case 11:
        // The shake fires on frame 4, and frame 20 drops a rain of kind 29 sprites owned by the
        // same actor.
        if (this.frameInSeq == 4)
          GameScreen.startShake(4, 3);
        if (this.frameInSeq != 20)
          break;
        spawn(29, this.posX, this.posY, 0, this.owner);
        break;
      case 12:
        this.updateBounce();
        this.posX += this.speedX;
        // On each landing with bounces left, the next hop gets duration = remainingBounces and
        // accel = (remainingBounces - 1) * 6; starting from 4 bounces and speedX 8, the speed goes
        // 6, 4, 2, 0 and accel goes 18, 12, 6, 0.
        if (this.heightOffset >= 0 && this.remainingBounces > 0) {
          this.elapsed = 0;
          if (this.speedX > 0) {
            GameScreen.startShake(2, this.remainingBounces / 2);
            if (this.kind == 12) {
              this.speedX -= this.speedX / this.remainingBounces;
            }if (this.speedX <= 0)
              this.speedX = 0;
          }
          this.duration = this.remainingBounces;
          this.accel = (this.remainingBounces - 1) * 6;
          this.remainingBounces--;
        }
        break;
      default:
        break;
      case 14:
      case 24:
        // Level 0 moves by speedX until the timer runs out and then switches to level 1; in level
        // 1, each tick whose frame has an attack box spawns a kind 1 arc (kind 14) or a kind 2
        // dash (kind 24) at this position.
        if (this.level == 0) {
          this.posX += this.speedX;
          if (this.timer <= 0) {
            this.setLevel(1);
          }
        } else {
          ShortRect boxB;
          if (this.level != 1 || (boxB = this.getCurrentBoxB()) == null)
            break;
          if (this.kind == 14)
            spawn(1, this.posX, this.posY, 0, this.owner);
          else if (this.kind == 24)
            spawn(2, this.posX, this.posY, 0, this.owner);
        }
        break;
      case 15:
        // Kind 15 moves in stages: straight toward its aimed point for countdown steps, one full
        // orbit (tick reset to 0 and run up to the table length), then rightward flight at 15 px
        // per tick.
        switch (this.phase) {
          case 0:
            this.posX += this.speedX;
            this.posY += this.speedY;
            this.countdown--;
            if (this.countdown <= 0) {
              this.phase = 1;
              this.tick = 0;
            }
            break;
          case 1:
            this.posX = this.originX + this.spread * GameCanvas.sinTable[this.tick % GameCanvas.cosTable.length] * 4 / 3 / 1000;
            this.posY = this.originY + this.spread * GameCanvas.cosTable[this.tick % GameCanvas.cosTable.length] / 3 * 2 / 1000;
            if (this.tick < GameCanvas.cosTable.length)
              break;
            this.phase = 2;
            this.speedX = 15;
            break;
          case 2:
            this.posX += this.speedX;
        }
        break;
      case 17:
        // When the timer reaches 0 the ring aims once at the owner's target at speed 20; the
        // decrement to -1 stops it aiming again, and the owner must be non-null here.
        if (this.timer == 0) {
          this.speedX = this.speedY = 20;
          this.countdown = this.aimAt(this.owner.targetX, this.owner.targetY);
          this.timer--;
        }
        // The ring orbits while the timer runs and afterwards flies straight for the aimed number
        // of steps.
        if (this.timer > 0) {
          this.posX = this.originX + this.spread * GameCanvas.sinTable[this.tick % GameCanvas.cosTable.length] * 4 / 3 / 1000;
          this.posY = this.originY + this.spread * GameCanvas.cosTable[this.tick % GameCanvas.cosTable.length] / 3 * 2 / 1000;
          break;
        }
        if (this.countdown <= 0) break;
        this.countdown--;
        this.posX += this.speedX;
        this.posY += this.speedY;
        break;
      case 18:
        // In level 0 the owner stays busy; the chaser first finishes any straight run and then,
        // while phase is positive, reports its position as the owner's target.
        if (this.level == 0 && this.owner != null) {
          this.owner.busyTimer = 10;
        }if (this.countdown > 0) {
          this.countdown--;
          this.posX += this.speedX;
          this.posY += this.speedY;
        }if (this.countdown <= 0 && this.phase > 0) {
          if (this.owner != null) {
            this.owner.targetX = this.posX;
            this.owner.targetY = this.posY;
          }if (GameScreen.absoluteValue(this.posX - GameScreen.heroes[0].spanX) <= 10 && GameScreen.absoluteValue(this.posY - GameScreen.heroes[0].spanY) <= 10)
            this.phase--;
          if (this.tick % 3 == 0) {
            this.speedX = this.speedY = 15;
            this.countdown = this.aimAt(GameScreen.heroes[0].spanX, GameScreen.heroes[0].spanY);
            this.phase--;
          }
        }if (this.phase <= 0 && this.level == 0) {
          if (this.owner != null)
            this.owner.busyTimer = 0;
          this.setLevel(1);
          this.timer = 10;
          this.countdown = 0;
        }
        break;
      case 19:
        this.posX += this.speedX;
        this.posY += this.speedY;
        ShortRect boxA;
        ShortRect heroBoxA;
        // Both body boxes are compared in screen space; on contact the rock stops, switches to
        // level 1 and waits a random 7 to 15 ticks before clampFrame turns it into a burst.
        if ((boxA = this.getCurrentBoxA()) != null && (heroBoxA = GameScreen.heroes[0].getCurrentBoxA()) != null
            && GameScreen.rectsOverlap(heroBoxA.left + GameScreen.heroes[0].spanX + GameScreen.cameraX, heroBoxA.top + GameScreen.heroes[0].spanY + GameScreen.cameraY, heroBoxA.width, heroBoxA.height,
                boxA.left + this.posX + GameScreen.cameraX, boxA.top + this.posY + GameScreen.cameraY, boxA.width, boxA.height)) {
          this.speedX = this.speedY = 0;
          this.setLevel(1);
          this.timer = GameScreen.randomInRange(7, 15);
        }
        break;
      case 21:
        // Kind 21 falls with accel doubling each tick (20, 40, 80 and so on); while airborne,
        // frameInSeq is stepped back so the following advance holds the frame, and frame 2 after
        // landing shakes the screen.
        this.heightOffset += this.accel;
        this.accel *= 2;
        if (this.heightOffset >= 0)
          this.heightOffset = 0;
        else
          this.frameInSeq--;
        if (this.frameInSeq != 2)
          break;
        GameScreen.startShake(4, 3);
        break;
      case 22:
        // A plain circle rather than an ellipse, with the radius growing by 2 per tick, so the
        // sprite spirals outward.
        this.posX = this.originX + this.spread * GameCanvas.sinTable[this.tick % GameCanvas.cosTable.length] / 1000;
        this.posY = this.originY + this.spread * GameCanvas.cosTable[this.tick % GameCanvas.cosTable.length] / 1000;
        this.spread += 2;
        break;
      case 23:
        // From frame 3 on, the owner may attack and move again; without an owner, nothing happens.
        if (this.frameInSeq >= 3 && this.owner != null) {
          this.owner.canAttackFlag = true;
          this.owner.canMoveFlag = true;
        }
        break;
      case 29:
        // Speed grows by 4 per tick, so starting at 5 the drop lands at y 5, 14, 27 and so on; the
        // timer only counts once the delay is over.
        this.posY += this.speedY;
        this.speedY += 4;
        if (this.timer <= 0) {
          GameScreen.startShake(3, 2);
          spawn(0, this.posX, this.posY, 0, this.owner);
          this.done = true;
        }
        break;
      case 100:
        // dropped loot: bounce until landed, then drift towards the hero and get picked up
        if (!this.landed) {
          this.posX += this.speedX;
          this.posY += this.speedY;
          if (this.speedX > 0) {
            // Each axis tests the terrain in the direction it moves (codes 2 and 3 horizontally, 0
            // and 1 vertically) and reverses that speed when blocked.
            if (!GameScreen.canMove(this.posX, this.posY, GameScreen.absoluteValue(this.speedX), 2))
              this.speedX = -this.speedX;
          } else if (!GameScreen.canMove(this.posX, this.posY, GameScreen.absoluteValue(this.speedX), 3))
            this.speedX = GameScreen.absoluteValue(this.speedX);
          if (this.speedY > 0) {
            if (!GameScreen.canMove(this.posX, this.posY, GameScreen.absoluteValue(this.speedY), 0))
              this.speedY = -this.speedY;
          } else if (!GameScreen.canMove(this.posX, this.posY, GameScreen.absoluteValue(this.speedY), 1))
            this.speedY = GameScreen.absoluteValue(this.speedY);
          this.elapsed++;
          // Strict less-than here means the loot rises for one tick fewer than duration.
          if (this.elapsed < this.duration) {
            this.heightOffset -= this.accel;
            if (this.accel >= 2)
              this.accel /= 2;
          } else {
            this.heightOffset += this.accel;
            this.accel *= 2;
          }
        }if (this.heightOffset >= 0) {
          this.heightOffset = 0;
          this.landed = true;
          ShortRect boxF = this.getCurrentFrameRect(0);
          // Both rectangles are built in screen coordinates; the hero's point is raised 10 px and
          // shifted by offsetYPos, and the hero counts as a 16 by 16 box for pickup.
          int effectLeft = boxF.left + GameScreen.cameraX + this.posX;
          int effectTop = boxF.top + GameScreen.cameraY + this.posY;
          short effectWidth = boxF.width;
          short effectHeight = boxF.height;
          int heroLeft = GameScreen.heroes[0].spanX + GameScreen.cameraX;
          int heroTop = GameScreen.heroes[0].spanY + GameScreen.heroes[0].offsetYPos + GameScreen.cameraY - 10;
          // Within 30 px on both axes the loot creeps 2 px per tick toward the hero; the 2 px dead
          // zone keeps it from jittering back and forth around the target.
          if (GameScreen.absoluteValue(heroLeft - effectLeft) < 30 && GameScreen.absoluteValue(heroTop - effectTop) < 30) {
            if (effectLeft < heroLeft - 2)
              this.posX += 2;
            if (effectLeft > heroLeft + 2)
              this.posX -= 2;
            if (effectTop < heroTop - 2)
              this.posY += 2;
            if (effectTop > heroTop + 2)
              this.posY -= 2;
          }
          if (GameScreen.rectsOverlap(effectLeft, effectTop, effectWidth, effectHeight, heroLeft, heroTop, 16, 16)) {
            String labelGot = null;
            if (this.level >= 0) {
              GameScreen.addNewItem(this.level);
              int lblColor = 0;
              // Column 26 of the item table, offset by 5, indexes the palette; an index outside
              // the palette leaves the label colour at 0.
              int colorIndex = 5 + ItemData2.itemFile.getValue(this.level, 26);
              if (colorIndex >= 0 && colorIndex < GameScreen.colorPalette.length)
                lblColor = GameScreen.colorPalette[colorIndex];
              labelGot = new StringBuffer().append("\u83b7\u5f97 [").append(ItemData2.itemFile.getString(0, this.level)).append("]").toString();
              GameScreen.drawTextAt(labelGot, lblColor, GameScreen.heroes[0].spanX - GameScreen.measureString(labelGot) / 2,
                  GameScreen.heroes[0].spanY);
            } else {
              // a negative level is an amount of gold
              GameScreen.gold += GameScreen.absoluteValue(this.level);
              labelGot = new StringBuffer().append("\u91d1\u94b1+").append(GameScreen.absoluteValue(this.level)).toString();
              GameScreen.drawTextAt(labelGot, GameScreen.heroes[0].spanX - GameScreen.measureString(labelGot) / 2,
                  GameScreen.heroes[0].spanY);
            }
            // Kind -1 matches no case afterwards, and returning here skips the animation step and
            // the hit test on this tick.
            this.kind = (byte) -1;
            return;
          }
        }
        break;
    }
    this.advance();
    // Without an owner there is no faction, so the effect is purely visual.
    if (this.owner == null)
      return;
    ShortRect myHit;
    if ((myHit = this.getCurrentBoxB()) != null) {
      for (int idxActor = 0; idxActor < GameScreen.actors.size(); idxActor++) {
        SpriteAnimation entry;
        // Only entries with flagH 0 are considered, and each is cast to Actor, so such entries
        // must be Actors.
        if ((entry = (SpriteAnimation) GameScreen.actors.elementAt(idxActor)).flagH == 0) {
          Actor target = (Actor)entry;
          // A hero-owned effect hits only NPC or INTERACT actors; an effect owned by an NPC or
          // INTERACT actor hits only the hero; any other owner passes every target.
          if ((this.owner.type == Actor.HERO ? (target.type == Actor.NPC || target.type == Actor.INTERACT)
              : (this.owner.type != Actor.NPC && this.owner.type != Actor.INTERACT || target.type == Actor.HERO))) {
            ShortRect targetBox;
            if ((targetBox = target.getCurrentBoxA()) != null) {
              Point hitPoint;
              // The attack box is lifted by this sprite's heightOffset and the body box by the
              // target's offsetYPos, both in screen space; a null result means no overlap.
              if ((hitPoint = GameScreen.findHitRect(myHit.left + this.posX + GameScreen.cameraX, myHit.top + this.posY + GameScreen.cameraY + this.heightOffset, myHit.width,
                  myHit.height, targetBox.left + target.spanX + GameScreen.cameraX, targetBox.top + target.spanY + GameScreen.cameraY + target.offsetYPos, targetBox.width,
                  targetBox.height)) != null) {
                this.owner.prepareSkill();
                if (this.owner.canAttack(target)) {
                  if (target.type == Actor.HERO) {
                    int sparkFrame = GameScreen.randomInRange(0, 5);
                    GameScreen.addFloatingNumber(3, hitPoint.x, hitPoint.y, 0, sparkFrame, 1);
                    if (!target.isDead) {
                      if (this.owner.rival == null) {
                        this.owner.rival = target;
                      }
                      target.killCount++;
                      // Damage pipeline: a critical hit adds half (40 becomes 60), a power boost
                      // doubles the result (120), and rage replaces everything with a random small
                      // value.
                      int damage = GameScreen.calcAttackDamage(this.owner, target);
                      if (this.owner.rollCrit()) {
                        GameScreen.addFloatingNumber(2, hitPoint.x, hitPoint.y - 30, 3, 0, 0);
                        damage += damage * 50 / 100;
                      }
                      if (this.owner.hasPowerBoost()) {
                        damage *= 2;
                      }
                      if (this.owner.hasRage()) {
                        damage = GameScreen.randomInRange(1, 10);
                      }
                      GameScreen.addFloatingNumber(6, hitPoint.x, hitPoint.y - 30, damage, 0, 10);
                      target.hp -= damage;
                      // With maxHp 200 the threshold is 50; below it the game uses an item of kind
                      // 0.
                      if (target.hp < target.maxHp * 25 / 100) {
                        XMidlet.game.useItemOfKind(0);
                      }
                      target.frameInSeq = 0;
                      GameScreen.fadeState = 1;
                      if (!target.hasShield()) {
                        target.engage(this.owner);
                        // Only arc and dash shots push a guard side, chosen from the shot's travel
                        // direction, and the target is turned to face the opposite side.
                        if (this.kind == 2 || this.kind == 1) {
                          if (this.direction == 0) {
                            target.guardSide = 3;
                          } else {
                            target.guardSide = 2;
                          }target.facing = Actor.opposite(target.guardSide);
                        }
                      }
                      this.owner.killIfDead(target);
                    }
                  } else {
                    // A non-hero target is recorded as the active object and handled by the
                    // owner's strike, which also clears the owner's pending action.
                    GameScreen.activeObject = target;
                    this.owner.strike(target, hitPoint);
                    this.owner.pendingAction = 0;
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Acts only once advance has pushed the frame past the end; the frame is clamped to the last
   * one, and the kinds that return skip the loopsLeft rule at the bottom.
   */
  public final void clampFrame() {
    if (this.frameInSeq >= this.seqLength) {
      this.frameInSeq = this.seqLength - 1;
      switch (this.kind) {
        // These kinds loop from frame 0 for as long as the timer runs, and end at the first
        // sequence end after it expires.
        case 2:
        case 22:
        case 25:
        case 26:
        case 28:
        case 30:
          this.frameInSeq = 0;
          if (this.timer > 0)
            return;
          this.done = true;
          return;
        case 4:
          this.frameInSeq = 0;
          if (this.timer > 0)
            return;
          // After the timer, three more sequence ends (from loopsLeft 3) are needed; the last one
          // drops a single burst owned by the hero and shakes the screen hard.
          if (this.loopsLeft > 0) this.loopsLeft--;
          if (this.loopsLeft <= 0) {
            spawn(0, this.posX, this.posY, 1, GameScreen.heroes[0]);
            GameScreen.startShake(5, 4);
            this.done = true;
          }
          return;
        case 5:
          // The first sequence end spawns one kind 4 orbiter at the same angle; level 4 then holds
          // its last frame until the timer expires, switches to level 5, and ends when level 5
          // finishes.
          if (this.phase == 0) {
            spawn(4, this.originX, this.originY, this.tick, this.owner);
            this.phase = 1;
          }
          if (this.phase == 1) {
            if (this.level == 4 && this.timer <= 0) {
              this.frameInSeq = 0;
              this.level = 5;
            } else if (this.level == 5)
              this.done = true;
          }
          return;
        case 7:
          return;
        case 8:
          // Plays levels 0 and 1 once each, repeats level 2 until the timer expires, then plays
          // level 3 and ends.
          if (this.level == 0) {
            this.level = 1;
            this.frameInSeq = 0;
          } else if (this.level == 1) {
            this.level = 2;
            this.frameInSeq = 0;
          } else if (this.level == 2) {
            this.frameInSeq = 0;
            if (this.timer <= 0)
              this.level = 3;
          } else if (this.level == 3) {
            this.done = true;
          }
          return;
        case 9:
          if (this.timer <= 0)
            this.done = true;
          return;
        case 10:
          // Drops a single burst 100 px ahead and 100 px down on the travel side, then falls
          // through to the loopsLeft rule, which spawn leaves at 0, so this ends it.
          if (this.direction == 0) {
            spawn(0, this.posX + 100, this.posY + 100, 1, this.owner);
          } else {
            spawn(0, this.posX - 100, this.posY + 100, 1, this.owner);
          }GameScreen.startShake(5, 10);
          break;
        case 12:
          this.frameInSeq = 0;
          // A bouncing drop keeps looping until it is on the ground with no bounces left, then
          // bursts.
          if (this.heightOffset < 0 || this.remainingBounces > 0)
            return;
          spawn(0, this.posX, this.posY, 0, this.owner);
          this.done = true;
          return;
        case 13:
          this.frameInSeq = 0;
          if (this.countdown > 0)
            return;
          spawn(0, this.posX, this.posY, 0, this.owner);
          GameScreen.startShake(2, 2);
          this.done = true;
          return;
        case 14:
        case 24:
          // Each end of level 1 uses one phase and restarts level 0 standing still for the kind's
          // timer; a spawn arg of 3 therefore gives three level-1 plays before done.
          this.frameInSeq = 0;
          if (this.level != 1)
            return;
          this.phase--;
          this.setLevel(0);
          this.speedY = 0;
          this.speedX = 0;
          if (this.kind == 14) {
            this.timer = 4;
          } else if (this.kind == 24) {
            this.timer = 10;
          }if (this.phase > 0)
            return;
          this.done = true;
          return;
        case 15:
        case 16:
        case 19:
          // These keep looping while within 20 px outside either screen edge and end once they
          // leave that band; kind 19 also ends as a burst after its level-1 wait.
          if (this.posX + GameScreen.cameraX > -20 && this.posX + GameScreen.cameraX < GameCanvas.screenWidth + 20) {
            this.frameInSeq = 0;
            if (this.kind == 19 && this.timer <= 0 && this.level == 1) {
              spawn(0, this.posX, this.posY, 0, this.owner);
              this.done = true;
            }
            return;
          }
          this.done = true;
          break;
        case 17:
          this.frameInSeq = 0;
          // Ends with a burst only after the aim timer has expired and the straight run is used
          // up.
          if (this.countdown <= 0 && this.timer <= 0) {
            spawn(0, this.posX, this.posY, 0, this.owner);
            this.done = true;
          }
          return;
        case 18:
          this.frameInSeq = 0;
          if (this.timer <= 0 && this.phase <= 0)
            this.done = true;
          return;
        // These never finish here: kind 29 ends in tick when its timer runs out, and loot ends on
        // pickup.
        case 29:
        case 100:
          return;
      }
      // Default path for kinds without a case, kind 10 and off-screen travellers; since the frame
      // stays clamped, kind 20 with loopsLeft 8 ends at the eighth call that finds it past the
      // end.
      if (this.loopsLeft > 0) this.loopsLeft--;
      if (this.loopsLeft <= 0) this.done = true;
    }
  }

  /**
   * Factory for every effect type; arg means the start level, a direction, a cycle count, an angle
   * index or a draw layer depending on the type, and types 10, 12, 15, 25, 26, 28 and 29
   * dereference owner without a null check.
   */
  public static void spawn(int effectType, int posX, int posY, int arg, Actor owner) {
    switch (effectType) {
      case 0:
        int numEffects = 1;
        // arg 0 gives a random count of bursts; any other arg gives a single burst that also
        // starts at that level.
        if (arg == 0) {
          numEffects = GameScreen.randomInRange(1, 3);
        }
        EffectSprite[] effects = new EffectSprite[numEffects];
        for (int i = 0; i < effects.length; i++) {
          effects[i] = new EffectSprite("/X1", 0);
          effects[i].kind = (byte)effectType;
          effects[i].owner = owner;
          // The base point shifts 10 px left and 5 px up per burst before random jitter, and the
          // 3-tick delay steps make the bursts appear one after another.
          posX -= 10;
          posY -= 5;
          effects[i].posX = posX + GameScreen.randomInRange(0, 20);
          effects[i].posY = posY + GameScreen.randomInRange(0, 10);
          effects[i].speedY = -6;
          effects[i].delay = i * 3;
          effects[i].drawLayer = 1;
          effects[i].setLevel(arg);
          GameScreen.addSelection(effects[i]);
        }
        return;
      case 1:
        EffectSprite arcShot = new EffectSprite("/E2", 0);
        arcShot.kind = (byte)effectType;
        arcShot.owner = owner;
        arcShot.posX = posX;
        arcShot.posY = posY;
        arcShot.heightOffset = -80;
        arcShot.kind = (byte)effectType;
        // The arc is sized by the horizontal gap to the hero; a gap of 200 gives duration 8,
        // speedX 20 and accel 20, while a hero at or to the right of the source gets the minimum
        // values.
        if (posX - GameScreen.heroes[0].spanX > 0) {
          arcShot.duration = 4 + (posX - GameScreen.heroes[0].spanX) / 50;
          arcShot.speedX = (posX - GameScreen.heroes[0].spanX) / 10;
          if (arcShot.speedX <= 0)
            arcShot.speedX = 1;
          arcShot.accel = (posX - GameScreen.heroes[0].spanX) / 20 * 2;
          if (arcShot.accel <= 0)
            arcShot.accel = 1;
        } else {
          arcShot.speedX = 1;
          arcShot.accel = 1;
          arcShot.duration = 4;
        }
        arcShot.setLevel(0);
        GameScreen.addSelection(arcShot);
        return;
      case 2:
        EffectSprite dashShot = new EffectSprite("/E3", 0);
        dashShot.owner = owner;
        dashShot.kind = (byte)effectType;
        dashShot.timer = 20;
        dashShot.posX = posX;
        dashShot.posY = posY + 1;
        dashShot.speedX = 7;
        dashShot.direction = arg;
        // The 20-tick timer keeps the dash sequence looping in clampFrame before it ends.
        dashShot.setLevel(2);
        GameScreen.addSelection(dashShot);
        return;
      case 3:
        EffectSprite burst = new EffectSprite("/E5", 0);
        burst.owner = owner;
        burst.kind = (byte)effectType;
        // Kind 3 has no tick case, so it stays put and ends through the loopsLeft rule.
        burst.posX = posX - 18;
        burst.posY = posY + 1;
        burst.heightOffset = -38;
        burst.setLevel(0);
        GameScreen.addSelection(burst);
        return;
      case 4:
        EffectSprite xe = new EffectSprite("/X", 0);
        xe.kind = (byte)effectType;
        xe.originX = posX;
        xe.originY = posY;
        xe.spread = 50;
        xe.heightOffset = -60;
        // arg is the starting angle index; the 38-tick timer bounds the orbit, and loopsLeft 3
        // sets how many sequence ends follow before the final burst.
        xe.posX = xe.originX + xe.spread * GameCanvas.sinTable[arg % GameCanvas.cosTable.length] * 4 / 3 / 1000;
        xe.posY = xe.originY + xe.spread * GameCanvas.cosTable[arg % GameCanvas.cosTable.length] / 3 * 2 / 1000;
        xe.tick = arg;
        xe.timer = 38;
        xe.loopsLeft = 3;
        xe.setLevel(1);
        GameScreen.addSelection(xe);
        return;
      case 5:
        EffectSprite[] petals = new EffectSprite[6];
        for (int i = 0; i < petals.length; i++) {
          petals[i] = new EffectSprite("/sk3", 0);
          petals[i].kind = (byte)effectType;
          petals[i].originX = posX;
          petals[i].originY = posY;
          petals[i].spread = 50;
          // The six petals start 4 table entries apart and share the origin and the 50-tick timer.
          petals[i].posX = petals[i].originX + petals[i].spread * GameCanvas.sinTable[i * 4] * 4 / 3 / 1000;
          petals[i].posY = petals[i].originY + petals[i].spread * GameCanvas.cosTable[i * 4] / 3 * 2 / 1000;
          petals[i].tick = i * 4;
          petals[i].timer = 50;
          petals[i].phase = 0;
          petals[i].setLevel(4);
          GameScreen.addSelection(petals[i]);
        }
        return;
      case 6:
        EffectSprite wave = new EffectSprite("/sji1", 0);
        wave.kind = (byte)effectType;
        wave.posX = posX;
        wave.posY = posY;
        wave.drawLayer = 1;
        // No owner is set, so this wave never hits anything.
        wave.setLevel(arg);
        GameScreen.addSelection(wave);
        return;
      case 7:
        EffectSprite[] lightning = new EffectSprite[3];
        for (int i = 0; i < lightning.length; i++) {
          lightning[i] = new EffectSprite("/X5", 0);
          lightning[i].kind = (byte)effectType;
          lightning[i].owner = owner;
          lightning[i].posX = posX;
          lightning[i].posY = posY;
          // The three parts use sequences 0, 1 and 2 with delays 0, 2 and 4 ticks, and all home on
          // the same screen point.
          lightning[i].delay = i * 2;
          lightning[i].drawLayer = 1;
          lightning[i].setLevel(i);
          GameScreen.addSelection(lightning[i]);
        }
        return;
      case 8:
        EffectSprite ef = new EffectSprite("/sk3", 0);
        ef.kind = (byte)effectType;
        ef.owner = owner;
        ef.posX = posX;
        ef.posY = posY + 1;
        ef.timer = 80;
        ef.setLevel(0);
        GameScreen.addSelection(ef);
        return;
      case 9:
        EffectSprite role = new EffectSprite("/role", 0);
        role.kind = (byte)effectType;
        role.owner = owner;
        role.posX = posX;
        role.posY = posY;
        role.speedX = 20;
        role.timer = 5;
        // Travels along the owner's facing, or a random direction without an owner.
        if (owner != null)
          role.direction = owner.mirror;
        else
          role.direction = GameScreen.randomInRange(0, 4);
        role.setLevel(16);
        GameScreen.addSelection(role);
        return;
      case 10:
        EffectSprite slash = new EffectSprite("/sk1", 0);
        slash.kind = (byte)effectType;
        slash.owner = owner;
        slash.posX = posX;
        slash.posY = posY;
        slash.timer = 15;
        slash.drawLayer = 1;
        slash.direction = slash.owner.mirror;
        slash.setLevel(0);
        GameScreen.addSelection(slash);
        return;
      case 11:
        EffectSprite[] sparks = new EffectSprite[3];
        for (int i = 0; i < sparks.length; i++) {
          sparks[i] = new EffectSprite("/sk4", 0);
          sparks[i].kind = (byte)effectType;
          sparks[i].owner = owner;
          // The sparks sit 90 px apart, starting 40 px right of the camera's absolute offset, at
          // random heights and with 6-tick staggers.
          sparks[i].posX = 40 + i * 90 + GameScreen.absoluteValue(GameScreen.cameraX);
          sparks[i].posY = GameScreen.randomInRange(240, GameCanvas.screenHeight - 30) + GameScreen.absoluteValue(GameScreen.cameraY);
          sparks[i].delay = i * 6;
          sparks[i].direction = GameScreen.randomInRange(0, 2);
          sparks[i].setLevel(0);
          GameScreen.addSelection(sparks[i]);
        }
        return;
      case 12:
        EffectSprite drop = new EffectSprite("/X", 0);
        drop.kind = (byte)effectType;
        drop.owner = owner;
        drop.posX = posX + 100;
        drop.posY = posY - 20 + GameScreen.randomInRange(0, 40);
        // heightOffset places the sprite 100 px above the owner's spanY while its ground point
        // stays at posY.
        int footY = drop.owner.spanY - 100;
        drop.heightOffset = footY - drop.posY;
        drop.accel = 4;
        drop.remainingBounces = GameScreen.randomInRange(3, 6);
        drop.speedX = drop.remainingBounces * 2;
        drop.setLevel(0);
        // Set after setLevel, which zeroes elapsed; elapsed 20 beyond duration 15 makes
        // updateBounce start in its falling branch.
        drop.duration = 15;
        drop.elapsed = 20;
        GameScreen.addSelection(drop);
        return;
      case 13:
        EffectSprite arrow = new EffectSprite("/X", 0);
        arrow.kind = (byte)effectType;
        arrow.owner = owner;
        arrow.posX = posX + 100;
        arrow.posY = posY - 100;
        arrow.speedX = 15;
        arrow.speedY = 15;
        arrow.drawLayer = 1;
        // Starts 100 px right of and above the source and aims at the hero with 15 px on the
        // longer axis.
        arrow.countdown = arrow.aimAt(GameScreen.heroes[0].spanX, GameScreen.heroes[0].spanY);
        arrow.setLevel(0);
        GameScreen.addSelection(arrow);
        return;
      case 14:
        EffectSprite ball = new EffectSprite("/E1", 0);
        ball.kind = (byte)effectType;
        ball.owner = owner;
        ball.timer = 4;
        ball.speedX = -5;
        ball.posX = posX;
        ball.posY = posY;
        // arg becomes the number of launch-and-fire cycles.
        ball.phase = arg;
        ball.setLevel(0);
        GameScreen.addSelection(ball);
        return;
      case 15:
        EffectSprite missile = new EffectSprite("/X", 0);
        missile.kind = (byte)effectType;
        missile.owner = owner;
        missile.timer = 50;
        missile.originX = posX;
        missile.originY = posY;
        missile.spread = 35;
        missile.posX = missile.owner.spanX + 100;
        missile.posY = missile.owner.spanY + 1;
        missile.heightOffset = -50;
        missile.speedX = 15;
        missile.speedY = 15;
        // The aim point lies at fixed fractions of the spread from the origin; with spread 35 it
        // is 8 px right and 33 px below the origin.
        int targetX = missile.originX + missile.spread * 256 / 1000;
        int targetY = missile.originY + missile.spread * 966 / 1000;
        missile.countdown = missile.aimAt(targetX, targetY);
        missile.showShadow = true;
        missile.setLevel(1);
        GameScreen.addSelection(missile);
        return;
      case 16:
        EffectSprite cloud = new EffectSprite("/npc13", 0);
        cloud.kind = (byte)effectType;
        cloud.owner = owner;
        cloud.direction = arg;
        cloud.posX = posX;
        cloud.posY = posY;
        // The speed sign follows arg, and setLevel then turns any non-zero direction into 2 for
        // drawing.
        if (cloud.direction > 0) {
          cloud.speedX = GameScreen.randomInRange(12, 17);
        } else {
          cloud.speedX = -GameScreen.randomInRange(12, 17);
        }
        cloud.showShadow = true;
        cloud.setLevel(0);
        GameScreen.addSelection(cloud);
        return;
      case 17:
        EffectSprite[] rings = new EffectSprite[3];
        for (int i = 0; i < rings.length; i++) {
          rings[i] = new EffectSprite("/X", 0);
          rings[i].kind = (byte)effectType;
          rings[i].owner = owner;
          // arg becomes the draw layer; the three rings start 8 table entries apart and orbit for
          // 10 ticks before aiming.
          rings[i].drawLayer = (byte)arg;
          rings[i].timer = 10;
          rings[i].originX = posX;
          rings[i].originY = posY;
          rings[i].spread = 30;
          rings[i].posX = rings[i].originX + rings[i].spread * GameCanvas.sinTable[i * 8] * 4 / 3 / 1000;
          rings[i].posY = rings[i].originY + rings[i].spread * GameCanvas.cosTable[i * 8] / 3 * 2 / 1000;
          rings[i].tick = i * 8;
          rings[i].setLevel(1);
          GameScreen.addSelection(rings[i]);
        }
        return;
      case 18:
        EffectSprite chase = new EffectSprite("/X2", 0);
        chase.kind = (byte)effectType;
        chase.owner = owner;
        chase.drawLayer = -1;
        chase.posX = posX;
        chase.posY = posY;
        // arg is the number of re-aims; because countdown starts at 0, the chase enters its re-aim
        // branch on the first active tick.
        chase.phase = arg;
        if (chase.owner != null)
          chase.owner.busyTimer = 10;
        chase.setLevel(0);
        GameScreen.addSelection(chase);
        return;
      case 19:
        EffectSprite rock = new EffectSprite("/F1", 0);
        rock.kind = (byte)effectType;
        rock.owner = owner;
        rock.direction = arg;
        rock.posX = posX;
        rock.posY = posY;
        if (rock.direction > 0) {
          rock.speedX = GameScreen.randomInRange(4, 15);
        } else {
          rock.speedX = -GameScreen.randomInRange(4, 15);
        }
        rock.setLevel(0);
        GameScreen.addSelection(rock);
        return;
      case 20:
        EffectSprite blast = new EffectSprite("/npc10", 0);
        blast.kind = (byte)effectType;
        blast.owner = owner;
        blast.direction = arg;
        blast.posX = posX;
        blast.posY = posY;
        // Kinds 20 and 21 rely on the loopsLeft rule in clampFrame to end after repeated sequence
        // ends.
        blast.loopsLeft = 8;
        blast.setLevel(6);
        GameScreen.addSelection(blast);
        return;
      case 21:
        EffectSprite impact = new EffectSprite("/npc11", 0);
        impact.kind = (byte)effectType;
        impact.owner = owner;
        impact.posX = posX;
        impact.posY = posY;
        // Cancelling posY makes the drawn sprite start at world y 0 and fall toward its ground
        // point.
        impact.heightOffset = -posY;
        impact.accel = 20;
        impact.loopsLeft = 8;
        impact.setLevel(5);
        GameScreen.addSelection(impact);
        return;
      case 22:
        EffectSprite costEffect = new EffectSprite("/X3", 0);
        costEffect.kind = (byte)effectType;
        costEffect.owner = owner;
        costEffect.timer = 50;
        costEffect.originX = posX;
        costEffect.originY = posY;
        costEffect.spread = 70;
        // spread 70 starts the spiral at 17 px right and 67 px below the origin, and the 50-tick
        // timer keeps it looping.
        costEffect.posX = costEffect.originX + costEffect.spread * 256 / 1000;
        costEffect.posY = costEffect.originY + costEffect.spread * 966 / 1000;
        costEffect.showShadow = true;
        costEffect.setLevel(5);
        GameScreen.addSelection(costEffect);
        return;
      case 23:
        EffectSprite wind = new EffectSprite("/W2", 0);
        wind.kind = (byte)effectType;
        // Only arg 1 attaches the owner; otherwise the wind neither hits nor restores the owner's
        // flags.
        if (arg == 1) {
          wind.owner = owner;
        }
        wind.posX = posX;
        wind.posY = posY;
        wind.setLevel(0);
        GameScreen.addSelection(wind);
        return;
      case 24:
        EffectSprite orb = new EffectSprite("/E3", 0);
        orb.kind = (byte)effectType;
        orb.owner = owner;
        orb.timer = 10;
        orb.posX = posX;
        orb.posY = posY;
        orb.phase = arg;
        orb.setLevel(0);
        GameScreen.addSelection(orb);
        return;
      case 25:
        EffectSprite arrow2 = new EffectSprite("/npc2", 0);
        arrow2.kind = (byte)effectType;
        arrow2.owner = owner;
        arrow2.timer = 20;
        arrow2.posX = posX;
        arrow2.posY = posY + 1;
        arrow2.speedX = 7;
        arrow2.direction = arrow2.owner.mirror;
        arrow2.setLevel(7);
        GameScreen.addSelection(arrow2);
        return;
      case 26:
        EffectSprite sword = new EffectSprite("/X4", 0);
        sword.kind = (byte)effectType;
        sword.owner = owner;
        sword.timer = 20;
        sword.posX = posX;
        sword.posY = posY + 1;
        sword.heightOffset = -50;
        sword.speedX = 7;
        sword.direction = sword.owner.mirror;
        sword.setLevel(0);
        GameScreen.addSelection(sword);
        return;
      case 27:
        EffectSprite crack = new EffectSprite("/npc4", 0);
        crack.kind = (byte)effectType;
        crack.owner = owner;
        crack.loopsLeft = 7;
        crack.posX = posX;
        crack.posY = posY;
        crack.setLevel(10);
        GameScreen.addSelection(crack);
        return;
      case 28:
        EffectSprite laser = new EffectSprite("/npc8", 0);
        laser.kind = (byte)effectType;
        laser.owner = owner;
        laser.posX = posX;
        laser.posY = posY;
        laser.heightOffset = -30;
        laser.timer = 20;
        laser.speedX = 7;
        laser.direction = laser.owner.mirror;
        laser.setLevel(10);
        GameScreen.addSelection(laser);
        return;
      case 29:
        EffectSprite[] drops = new EffectSprite[5];
        // The five drops fall from y 0 at random screen columns, 5 ticks apart, each bursting
        // after 8 to 12 falling ticks.
        owner.restLimit = drops.length - 5;
        for (int i = 0; i < drops.length; i++) {
          drops[i] = new EffectSprite("/sk4", 0);
          drops[i].kind = (byte)effectType;
          drops[i].owner = owner;
          drops[i].posX = GameScreen.randomInRange(0, GameCanvas.screenWidth) + GameScreen.absoluteValue(GameScreen.cameraX);
          drops[i].posY = 0;
          drops[i].delay = i * 5;
          drops[i].speedY = 5;
          drops[i].timer = GameScreen.randomInRange(8, 12);
          drops[i].drawLayer = 1;
          drops[i].setLevel(1);
          GameScreen.addSelection(drops[i]);
        }
        return;
      case 30:
        EffectSprite wave2 = new EffectSprite("/npc7", 0);
        wave2.kind = (byte)effectType;
        wave2.owner = owner;
        wave2.posX = posX;
        wave2.posY = posY;
        wave2.speedX = 7;
        wave2.timer = 15;
        // Without an owner the wave keeps direction 0 and moves right.
        if (owner != null) {
          wave2.direction = wave2.owner.mirror;
        }
        wave2.setLevel(8);
        GameScreen.addSelection(wave2);
        return;
    }
  }

  // scales the speed on the shorter axis so both axes arrive together; returns the number of steps
  private int aimAt(int targetX, int targetY) {
    // Both speeds must be positive and equal on entry; from (0,0) to (100,30) at 20 each, this
    // gives 5 steps with speedX 20 and speedY 6, and a longer-axis distance below the speed gives
    // 0 steps and a zero speed on the shorter axis.
    int steps = 0;
    int absX;
    if ((absX = GameScreen.absoluteValue(this.posX - targetX)) > GameScreen.absoluteValue(this.posY - targetY)) {
      if (this.speedY > 0 && absX > 0)
        steps = absX / this.speedY;
      if (steps > 0 && GameScreen.absoluteValue(this.posY - targetY) > 0)
        this.speedY = GameScreen.absoluteValue(this.posY - targetY) / steps;
      else
        this.speedY = 0;
    } else {
      if (this.speedX > 0 && GameScreen.absoluteValue(this.posY - targetY) > 0)
        steps = GameScreen.absoluteValue(this.posY - targetY) / this.speedX;
      if (steps > 0 && absX > 0)
        this.speedX = absX / steps;
      else
        this.speedX = 0;
    }
    // Signs are applied last because the step calculation works on distances only.
    if (targetX < this.posX)
      this.speedX = -this.speedX;
    if (targetY < this.posY)
      this.speedY = -this.speedY;
    return steps;
  }

  public final void paint(Graphics g) {
    if (!this.visible)
      return;
    // Loot is drawn from parts rather than from the animation: the hero's imageB centred on the
    // ground point, the item icon, and a name label.
    if (this.kind == (byte) 100) {
      if (GameScreen.heroes[0].imageB != null) {
        int width = GameScreen.heroes[0].imageB.getWidth();
        int height = GameScreen.heroes[0].imageB.getHeight();
        g.drawImage(GameScreen.heroes[0].imageB, this.posX + GameScreen.cameraX - width / 2, this.posY + GameScreen.cameraY - height / 2, 0);
      }
      ItemData2 item = null;
      String str = "";
      int typeImageIndex = 0;
      int quality = 0;
      // Items supply the icon, name and grade; gold uses icon 15 and gets no label.
      if (this.level >= 0) {
        item = new ItemData2(this.level);
        typeImageIndex = item.iconIndex;
        str = item.name;
        quality = item.grade;
      } else {
        typeImageIndex = 15;
      }
      if (typeImageIndex < 0 || typeImageIndex > rects.length)
        typeImageIndex = 0;
      int tumbleTransform = 0;
      // While airborne, the icon cycles through eight transforms driven by the global animation
      // tick.
      if (this.heightOffset < 0) {
        tumbleTransform = GameScreen.animTick % 8;
        drawPart(g, this.posX + GameScreen.cameraX - 8, this.posY + GameScreen.cameraY + this.heightOffset - 16, typeImageIndex, tumbleTransform);
      } else {
        drawPart(g, this.posX + GameScreen.cameraX - 8, this.posY + GameScreen.cameraY + this.heightOffset - 16, typeImageIndex, 0);
      }
      if (this.level >= 0) {
        int nameWidth = GameScreen.measureString(str);
        // The label box is the name width plus half a character, centred above the lifted icon;
        // grades outside 0 to 6 keep whatever colour was last set.
        int boxWidth = nameWidth + GameCanvas.charWidth / 2;
        int boxX = this.posX + GameScreen.cameraX - boxWidth / 2;
        int boxY = this.posY + GameScreen.cameraY + this.heightOffset - 16 - GameCanvas.rowHeight - 4;
        GameScreen.drawPanelFrame(g, boxX, boxY, boxWidth, GameCanvas.rowHeight + 1);
        switch (quality) {
          case 0:
            g.setColor(15395559);
            break;
          case 1:
            g.setColor(9551817);
            break;
          case 2:
            g.setColor(9469116);
            break;
          case 3:
            g.setColor(16646383);
            break;
          case 4:
            g.setColor(16691200);
            break;
          case 5:
            g.setColor(7863838);
            break;
          case 6:
            g.setColor(11693054);
            break;
        }
        GameScreen.drawString(g, str, boxX + (boxWidth - nameWidth) / 2, boxY + 2, 0);
      }
      return;
    }
    if (this.showShadow) {
      g.setColor(6513507);
      // The shadow shrinks as the sprite rises but never below 3 by 4; at heightOffset -50 it is
      // 23 by 4 after clamping, and it stays on the ground point.
      int shW = 30 + this.heightOffset / 7;
      int shH = 8 + this.heightOffset / 7;
      if (shW <= 3) shW = 3;
      if (shH <= 4) shH = 4;
      g.fillArc(this.posX + GameScreen.cameraX - 10, this.posY + GameScreen.cameraY, shW, shH, 0, 360);
    }
    // The frame is drawn lifted by heightOffset and shifted by the shake offsets, using direction
    // as the transform.
    this.drawFrameWithTransform(g, this.posX + GameScreen.cameraX + this.shakeX, this.posY + GameScreen.cameraY + this.heightOffset + this.shakeY, this.direction);
  }
}
