/*
 * Plays a frame-based sprite built from rectangles cut out of one image. Parts (rects) are source
 * rectangles. Frames hold two boxes and grid rows of {part index, x, y, part transform}, and
 * sequences list frame indices. load fills these either by parsing big-endian shorts through
 * readShort or by taking a cached AnimationData. drawFrame blits each part of a frame, applying
 * one of eight transforms to both the part's offset and its own transform. Playback is kept in
 * seqIndex, frameInSeq, frameIndex and the tick fields: setSequence picks a sequence, update or
 * advance steps through it, and clampFrame falls back to loopFrame. The no-argument constructor
 * leaves every array null until load runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteAnimation
{
  /**
   * Source rectangles in image, indexed by column 0 of each grid row.
   */
  ShortRect[]     rects;
  TwinBuffer[] frames;
  AnimSequence[] sequences;
  Image          image;
  int            offsetX;
  int           offsetY;
  byte[]        rawData;
  int            seqIndex;
  /**
   * Read cursor for readShort; load resets it so that parseData starts at byte 0.
   */
  int  readPos = 0;
  byte        flagH;
  byte        drawLayer;
  AnimationData spriteData;
  /**
   * Transform of the most recent draw call; getBoxA and getBoxB mirror their boxes when it is
   * nonzero.
   */
  byte         transform;
  int            frameIndex;
  int            frameInSeq;
  /**
   * Position that frameInSeq returns to past the end of a sequence; 0 loops, and the last index
   * holds the final frame.
   */
  int           loopFrame;
  int           spanX;
  int           seqLength;
  int           spanY;
  byte        ticksPerFrame;
  /**
   * Starts at 2, so with ticksPerFrame 3 the first update reaches 3 and steps at once.
   */
  byte tickCount = 2;

  public SpriteAnimation() {}

  public SpriteAnimation(String aImageName, String aDataName, int aLoadMode)
  {
    load(aImageName, aDataName, aLoadMode);
    computeBounds(0);
  }

  /**
   * Paths get the /sprite prefix. aLoadMode 1 reads and parses fresh data; any other value takes
   * the image and AnimationData from GameScreen's caches. A failure only prints both paths and
   * leaves the arrays as they were, and ticksPerFrame is reset to 1 in every case.
   */
  public final void load(String aImageName, String aDataName, int aLoadMode)
  {
    readPos = 0;
    String mImagePath = "/sprite" + aImageName;
    String mDataPath = "/sprite" + aDataName;
    try
    {
      if (aLoadMode == 1)
      {
        image = GameScreen.createImageSafe(mImagePath);
        rawData = GameScreen.readResource(mDataPath);
        if (rawData != null) {
          parseData();
        }
      } else {
        image = GameScreen.getCachedImage(mImagePath);
        spriteData = GameScreen.getCachedData(mDataPath);
        if (spriteData != null) {
          applyData(spriteData);
        }
      }
    } catch (Exception e) {
      System.out.println("ani: " + mImagePath + "   " + mDataPath);
    }
    setTicksPerFrame(1);
  }

  public final void setTicksPerFrame(int aTicks)
  {
    // Must be nonzero, since update and advance take tickCount modulo it; the byte cast wraps
    // values above 127.
    ticksPerFrame = ((byte)aTicks);
  }

  public final void setSequence(int aIndex) {
    if (sequences == null)
      return;
    // An out-of-range index selects sequence 0. The current position is kept if the new sequence
    // is long enough, otherwise it restarts at 0, and frameIndex changes at once rather than on
    // the next update.
    if ((aIndex < 0) || (aIndex >= sequences.length)) {
      aIndex = 0;
    }
    seqIndex = aIndex;
    if (frameInSeq >= sequences[seqIndex].frames.length) {
      frameInSeq = 0;
    }
    frameIndex = sequences[seqIndex].frames[frameInSeq];
    seqLength = sequences[seqIndex].frames.length;
  }

  public final void applyData(AnimationData aData) {
    // Assigns the cached arrays by reference, so animations made from the same AnimationData share
    // parts, frames and sequences.
    rawData = aData.data;
    rects = aData.nodes;
    frames = aData.sprites;
    sequences = aData.frames;
  }

  /**
   * Reads, in order: the part count and 4 shorts per part; then the frame count and, for each
   * frame, its grid count, 8 shorts for the two boxes and 4 shorts per grid row; then the sequence
   * count and, for each sequence, its length and frame indices. One part, one frame with 2 rows
   * and one 3-frame sequence take 10 + 2 + 34 + 2 + 8 = 56 bytes.
   */
  public final void parseData()
  {
    short mNodeCount = readShort();
    rects = new ShortRect[mNodeCount];
    for (int i = 0; i < mNodeCount; i++) {
      rects[i] = new ShortRect();
      rects[i].left = readShort();
      rects[i].top = readShort();
      rects[i].width = readShort();
      rects[i].height = readShort();
    }

    short mFrameCount = readShort();
    frames = new TwinBuffer[mFrameCount];
    for (int j = 0; j < mFrameCount; j++) {
      short mGridCount = readShort();
      frames[j] = new TwinBuffer();
      frames[j].primary.left = readShort();
      frames[j].primary.top = readShort();
      frames[j].primary.width = readShort();
      frames[j].primary.height = readShort();
      frames[j].secondary.left = readShort();
      frames[j].secondary.top = readShort();
      frames[j].secondary.width = readShort();
      frames[j].secondary.height = readShort();
      frames[j].grid = new int[mGridCount][];
      for (int k = 0; k < mGridCount; k++) {
        frames[j].grid[k] = new int[4];
        frames[j].grid[k][0] = readShort();
        frames[j].grid[k][1] = readShort();
        frames[j].grid[k][2] = readShort();
        frames[j].grid[k][3] = readShort();
      }

    }

    short mSeqCount = readShort();
    sequences = new AnimSequence[mSeqCount];
    for (int k = 0; k < mSeqCount; k++) {
      sequences[k] = new AnimSequence();
      sequences[k].frames = new int[readShort()];
      for (int l = 0; l < sequences[k].frames.length; l++) {
        sequences[k].frames[l] = readShort();
      }
    }
  }

  public final int drawFrame(Graphics aGraphics, int aX, int aY, int aFrame, Image aImage, int aTransform)
  {
    try {
      int meshIndex = 0;
      int gx = 0; int gy = 0; int gt = 0;
      transform = ((byte)aTransform);
      // Returns 0 without drawing when the frame index is out of range or the image is missing.
      if ((aFrame < 0) || (aFrame >= frames.length) || (aImage == null)) {
        return 0;
      }
      int mCount = frames[aFrame].grid.length;
      for (int i = 0; i < mCount; i++) {
        meshIndex = frames[aFrame].grid[i][0];
        gx = frames[aFrame].grid[i][1];
        gy = frames[aFrame].grid[i][2];
        gt = frames[aFrame].grid[i][3];
        // Transform 0 draws the stored offsets and part transforms unchanged; any other value
        // remaps both through transformPoint and transformFrameIndex.
        if (aTransform > 0) {
          Point mPoint = transformPoint(gx, gy, rects[meshIndex], gt, aTransform);
          gx = mPoint.x;
          gy = mPoint.y;
          gt = transformFrameIndex(gt, aTransform);
        }
        // Parts whose target rectangle misses the screen are skipped; the rest are blitted from
        // their source rectangle.
        if (isOnScreen(aX + gx, aY + gy, rects[meshIndex].width, rects[meshIndex].height))
          GameScreen.drawImageWithClip(aGraphics, aImage, rects[meshIndex].left, 
            rects[meshIndex].top, rects[meshIndex].width, 
            rects[meshIndex].height, aX + gx, aY + gy, gt, true);
      }
      GameScreen.resetClip(aGraphics);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return aFrame;
  }

  /**
   * Edges count as inside, so a 20-wide part at x = -20 ends at 0 and is still treated as on
   * screen.
   */
  public static boolean isOnScreen(int ox, int oy, int ow, int oh)
  {
    if ((0 + GameCanvas.screenHeight >= oy) && (0 <= oy + oh) && 
      (0 + GameCanvas.screenWidth >= ox) && (0 <= ox + ow)) {
      return true;
    }
    return false;
  }

  /**
   * ~v + 1 equals -v. Case 2 mirrors x, 1 mirrors y, 3 does both, 4 swaps the axes, 5 maps (x, y)
   * to (-y, x), 6 to (y, -x) and 7 to (-y, -x). After a negation the part's width or height is
   * subtracted, chosen by GameScreen.isSmallIndex of the part's own transform. For case 2 with x =
   * 5 and width 10 the result is -5 - 10 = -15, so a part spanning 5..15 now spans -15..-5.
   */
  public static Point transformPoint(int aX, int aY, ShortRect aRect, int aPartTransform, 
    int aTransform)
  {
    int gx = 0; int gy = 0;
    switch (aTransform)
    {
    case 2:
      if (GameScreen.isSmallIndex(aPartTransform))
        aX = ~aX + 1 - aRect.width;
      else
        aX = ~aX + 1 - aRect.height;
      break;
    case 1:
      if (GameScreen.isSmallIndex(aPartTransform))
        aY = ~aY + 1 - aRect.height;
      else
        aY = ~aY + 1 - aRect.width;
      break;
    case 3:
      if (GameScreen.isSmallIndex(aPartTransform)) {
        aX = ~aX + 1 - aRect.width;
        aY = ~aY + 1 - aRect.height;
      } else {
        aX = ~aX + 1 - aRect.height;
        aY = ~aY + 1 - aRect.width;
      }
      break;
    case 4:
      gx = aY;
      gy = aX;
      aX = gx;
      aY = gy;
      break;
    case 5:
      gx = ~aY + 1;
      gy = aX;
      if (GameScreen.isSmallIndex(aPartTransform))
        aX = gx - aRect.height;
      else
        aX = gx - aRect.width;
      aY = gy;
      break;
    case 6:
      gx = aY;
      gy = aX;
      if (GameScreen.isSmallIndex(aPartTransform))
        aY = ~gy + 1 - aRect.width;
      else
        aY = ~gy + 1 - aRect.height;
      aX = gx;
      break;
    case 7:
      if (GameScreen.isSmallIndex(aPartTransform)) {
        gx = ~aY + 1 - aRect.height;
        gy = ~aX + 1 - aRect.width;
      } else {
        gx = ~aY + 1 - aRect.width;
        gy = ~aX + 1 - aRect.height;
      }
      aX = gx;
      aY = gy;
    }

    return new Point(aX, aY);
  }

  public final int drawFrameWithTransform(Graphics aGraphics, int aX, int aY, int aTransform)
  {
    transform = ((byte)aTransform);
    return drawFrame(aGraphics, aX, aY, frameIndex, image, aTransform);
  }

  /**
   * Passes transform 0, which drawFrame records, so box getters called afterwards return
   * unmirrored boxes.
   */
  public final int drawCurrentFrame(Graphics aGraphics, int aX, int aY) {
    return drawFrame(aGraphics, aX, aY, frameIndex, image, 0);
  }

  public final ShortRect getRect(int aIndex) {
    if ((aIndex >= 0) && (aIndex < rects.length)) {
      return rects[aIndex];
    }
    return null;
  }

  public final void drawPart(Graphics aGraphics, int aX, int aY, int aPart, int aTransform)
  {
    drawPartClipped(aGraphics, aX, aY, aPart, aTransform, null);
  }

  /**
   * Draws one part directly, without grid offsets; an out-of-range part or a missing image is
   * ignored without any effect.
   */
  public final void drawPartClipped(Graphics aGraphics, int aX, int aY, int aPart, int aTransform, ShortRect aBounds)
  {
    if ((aPart < 0) || (aPart >= rects.length) || (image == null))
      return;
    GameScreen.drawImageInArea(aGraphics, image, rects[aPart].left, 
      rects[aPart].top, rects[aPart].width, rects[aPart].height, 
      aX, aY, aTransform, aBounds);
  }

  /**
   * Composes a part's own transform with the whole sprite's through a table in which each row is a
   * permutation of 0..7. A part transform of 0 yields aTransform; for example, part 2 under sprite
   * transform 1 gives 3. An aTransform outside 1..7 combined with a nonzero part gives 0.
   */
  public static int transformFrameIndex(int aPartTransform, int aTransform)
  {
    int mCombined = 0;
    if (aPartTransform == 0)
      return aTransform;
    switch (aTransform)
    {
    case 1:
      switch (aPartTransform) {
      case 0:
        mCombined = 1;
        break;
      case 1:
        mCombined = 0;
        break;
      case 2:
        mCombined = 3;
        break;
      case 3:
        mCombined = 2;
        break;
      case 4:
        mCombined = 6;
        break;
      case 5:
        mCombined = 7;
        break;
      case 6:
        mCombined = 4;
        break;
      case 7:
        mCombined = 5;
      }

      break;
    case 2:
      switch (aPartTransform) {
      case 0:
        mCombined = 2;
        break;
      case 1:
        mCombined = 3;
        break;
      case 2:
        mCombined = 0;
        break;
      case 3:
        mCombined = 1;
        break;
      case 4:
        mCombined = 5;
        break;
      case 5:
        mCombined = 4;
        break;
      case 6:
        mCombined = 7;
        break;
      case 7:
        mCombined = 6;
      }

      break;
    case 3:
      switch (aPartTransform) {
      case 0:
        mCombined = 3;
        break;
      case 1:
        mCombined = 2;
        break;
      case 2:
        mCombined = 1;
        break;
      case 3:
        mCombined = 0;
        break;
      case 4:
        mCombined = 7;
        break;
      case 5:
        mCombined = 6;
        break;
      case 6:
        mCombined = 5;
        break;
      case 7:
        mCombined = 4;
      }

      break;
    case 4:
      switch (aPartTransform) {
      case 0:
        mCombined = 4;
        break;
      case 1:
        mCombined = 5;
        break;
      case 2:
        mCombined = 6;
        break;
      case 3:
        mCombined = 7;
        break;
      case 4:
        mCombined = 0;
        break;
      case 5:
        mCombined = 1;
        break;
      case 6:
        mCombined = 2;
        break;
      case 7:
        mCombined = 3;
      }

      break;
    case 5:
      switch (aPartTransform) {
      case 0:
        mCombined = 5;
        break;
      case 1:
        mCombined = 4;
        break;
      case 2:
        mCombined = 7;
        break;
      case 3:
        mCombined = 6;
        break;
      case 4:
        mCombined = 2;
        break;
      case 5:
        mCombined = 3;
        break;
      case 6:
        mCombined = 0;
        break;
      case 7:
        mCombined = 1;
      }

      break;
    case 6:
      switch (aPartTransform) {
      case 0:
        mCombined = 6;
        break;
      case 1:
        mCombined = 7;
        break;
      case 2:
        mCombined = 4;
        break;
      case 3:
        mCombined = 5;
        break;
      case 4:
        mCombined = 1;
        break;
      case 5:
        mCombined = 0;
        break;
      case 6:
        mCombined = 3;
        break;
      case 7:
        mCombined = 2;
      }

      break;
    case 7:
      switch (aPartTransform) {
      case 0:
        mCombined = 7;
        break;
      case 1:
        mCombined = 6;
        break;
      case 2:
        mCombined = 5;
        break;
      case 3:
        mCombined = 4;
        break;
      case 4:
        mCombined = 3;
        break;
      case 5:
        mCombined = 2;
        break;
      case 6:
        mCombined = 1;
        break;
      case 7:
        mCombined = 0;
      }

      break;
    }

    return mCombined;
  }

  /**
   * Sets frameIndex from the current position before stepping, so a step shows up on the next
   * call. sequences must already be loaded, because this method does not check for null. With
   * ticksPerFrame 2, frameInSeq moves on every second call.
   */
  public final void update()
  {
    seqLength = sequences[seqIndex].frames.length;
    if (frameInSeq < seqLength)
      frameIndex = sequences[seqIndex].frames[frameInSeq];
    tickCount = ((byte)(tickCount + 1));
    if (tickCount % ticksPerFrame == 0) {
      frameInSeq += 1;
      tickCount = 0;
    }

    clampFrame();
  }

  /**
   * Steps the position like update but leaves frameIndex alone, so the shown frame changes only on
   * the next update or setSequence.
   */
  public final void advance()
  {
    tickCount = ((byte)(tickCount + 1));
    if (tickCount % ticksPerFrame == 0) {
      frameInSeq += 1;
      tickCount = 0;
    }

    clampFrame();
  }

  public void clampFrame()
  {
    if (sequences == null)
      return;
    // Past the end, the position jumps to loopFrame, which is first clamped to the last index and
    // stays clamped.
    if (frameInSeq >= sequences[seqIndex].frames.length) {
      if (loopFrame >= sequences[seqIndex].frames.length)
        loopFrame = (sequences[seqIndex].frames.length - 1);
      frameInSeq = loopFrame;
    }
  }

  // reads a big-endian 16-bit value from the raw sprite data
  public final short readShort() {
    int mValue = (rawData[readPos] & 0xFF) << 8 | rawData[(readPos + 1)] & 0xFF;
    readPos += 2;
    return (short)mValue;
  }

  public final ShortRect getFrameRect(int aFrame, int aIndex) {
    if ((frames == null) || (aFrame < 0) || (aFrame >= frames.length)) {
      return null;
    }
    // Returns the grid row's unmirrored offset together with its part's size; aIndex must be a
    // valid row of that frame.
    short sx = (short)frames[aFrame].grid[aIndex][1];
    short sy = (short)frames[aFrame].grid[aIndex][2];
    short idx = (short)frames[aFrame].grid[aIndex][0];
    short sw = rects[idx].width;
    short sh = rects[idx].height;
    ShortRect mRect = new ShortRect();
    mRect.left = sx;
    mRect.top = sy;
    mRect.width = sw;
    mRect.height = sh;
    return mRect;
  }

  public final ShortRect getCurrentFrameRect(int aIndex) {
    return getFrameRect(frameIndex, aIndex);
  }

  public final ShortRect getBoxB(int aFrame) {
    if ((frames == null) || (aFrame < 0) || (aFrame >= frames.length))
      return null;
    int mSum = frames[aFrame].secondary.left + frames[aFrame].secondary.top + 
      frames[aFrame].secondary.width + frames[aFrame].secondary.height;
    // A box whose four fields sum to zero is treated as absent.
    if (mSum == 0) {
      return null;
    }
    // With no transform the stored object itself is returned, so changing it changes the frame
    // data. Any nonzero transform mirrors horizontally only, so left 4 with width 10 becomes left
    // -14.
    if (transform == 0) {
      return frames[aFrame].secondary;
    }

    short aX = frames[aFrame].secondary.left;
    short gy = frames[aFrame].secondary.top;
    short gw = frames[aFrame].secondary.width;
    short gh = frames[aFrame].secondary.height;
    ShortRect mRect = new ShortRect(~aX + 1 - gw, gy, gw, gh);

    return mRect;
  }

  public final ShortRect getBoxA(int aFrame)
  {
    if ((frames == null) || (aFrame < 0) || (aFrame >= frames.length))
      return null;
    // Same absence test and mirroring as getBoxB, applied to the primary box.
    int mSum = frames[aFrame].primary.left + frames[aFrame].primary.top + 
      frames[aFrame].primary.width + frames[aFrame].primary.height;
    if (mSum == 0) {
      return null;
    }
    if (transform == 0) {
      return frames[aFrame].primary;
    }

    short aX = frames[aFrame].primary.left;
    short gy = frames[aFrame].primary.top;
    short gw = frames[aFrame].primary.width;
    short gh = frames[aFrame].primary.height;
    ShortRect mRect = new ShortRect(~aX + 1 - gw, gy, gw, gh);

    return mRect;
  }

  public final int getSequenceFrame(int aSeqIndex, int aIndex) {
    // Out-of-range indices return 0, the same value as a real frame 0 or an empty sequence.
    if ((sequences == null) || (aSeqIndex >= sequences.length)) {
      return 0;
    }
    if (aIndex >= sequences[aSeqIndex].frames.length) {
      return 0;
    }
    return sequences[aSeqIndex].frames[aIndex];
  }

  public final int getSequenceLength(int aSeqIndex) {
    if ((sequences == null) || (aSeqIndex >= sequences.length)) {
      return 0;
    }
    return sequences[aSeqIndex].frames.length;
  }

  public final ShortRect getCurrentBoxB() {
    return getBoxB(frameIndex);
  }

  public final ShortRect getCurrentBoxA() {
    return getBoxA(frameIndex);
  }

  /**
   * Unions every part's rectangle with the origin, because all four edges start at 0. The third
   * and fourth values are the right and bottom edges: parts at (-8, -20) sized 16x20 and at (0, 0)
   * sized 10x5 give (-8, -20, 10, 5).
   */
  public final ShortRect computeBounds(int aIndex)
  {
    if ((frames == null) || (aIndex < 0) || (aIndex >= frames.length))
      return null;
    int mMeshCount = frames[aIndex].grid.length;
    int mLeft = 0;
    int mTop = 0;
    int mRight = 0;
    int mBottom = 0;
    for (int i = 0; i < mMeshCount; i++) {
      int mNodeIndex = frames[aIndex].grid[i][0];
      int mOffsetX = frames[aIndex].grid[i][1];
      int mOffsetY = frames[aIndex].grid[i][2];
      if (mOffsetX < mLeft) {
        mLeft = mOffsetX;
      }
      if (mOffsetY < mTop) {
        mTop = mOffsetY;
      }
      if (mOffsetX + rects[mNodeIndex].width > mRight) {
        mRight = mOffsetX + rects[mNodeIndex].width;
      }
      if (mOffsetY + rects[mNodeIndex].height > mBottom) {
        mBottom = mOffsetY + rects[mNodeIndex].height;
      }
    }
    return new ShortRect(mLeft, mTop, mRight, mBottom);
  }
}
