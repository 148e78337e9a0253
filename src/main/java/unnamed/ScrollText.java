/*
 * Wraps marked-up text into lines with one color per character and draws them character by
 * character. Once setClip enables clipping, each drawText call also scrolls the block upward and
 * restarts it from the top after it has passed. The constructor runs parseLines first, since
 * drawing and setClip read lines and colors.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollText
{
  String[] lines;
  int[][] colors;
  int maxWidth;
  int lineHeight;
  int clipWidth;
  int clipHeight;
  private boolean clipEnabled = false;
  private int scrollStep = 2;
  private int scrollOffset;
  private int tickCounter;

  public ScrollText(String aText, int aWidth) {
    parseLines(aText, aWidth);
  }

  private void parseLines(String aText, int aWidth)
  {
    int[] mColorMap = GameScreen.buildColorMap(aText);
    lines = GameScreen.wrapText(GameScreen.stripMarkers(aText), aWidth, '|');
    colors = new int[lines.length][];
    int mIndex = 0;
    for (int i = 0; i < lines.length; i++) {
      colors[i] = new int[lines[i].length()];
      for (int j = 0; j < lines[i].length(); j++) {
        // Color entries are consumed one per character of the wrapped lines, in order, so the map
        // must cover at least that many characters.
        colors[i][j] = mColorMap[mIndex];
        mIndex++;
      }

      if (maxWidth < GameScreen.measureString(lines[i]))
        maxWidth = GameScreen.measureString(lines[i]);
      // Ends as the total height of all lines, so 3 lines at rowHeight 16 give 48; text with no
      // lines falls back to one row.
      if (lines.length > 0)
        lineHeight = ((i + 1) * GameCanvas.rowHeight);
    }
    if (lineHeight <= 0) {
      lineHeight = GameCanvas.rowHeight;
    }
    scrollOffset = 0;
    tickCounter = 0;
  }

  public final void drawText(Graphics aGraphics, int aX, int aY)
  {
    if (clipEnabled) {
      aGraphics.setClip(aX, aY, clipWidth + GameCanvas.charWidth * 2, clipHeight);
    }
    for (int i = 0; i < lines.length; i++) {
      if (i < lines.length) {
        int mOffsetX = 0;
        for (int j = 0; j < lines[i].length(); j++) {
          char mChar = lines[i].charAt(j);
          if (colors != null)
            aGraphics.setColor(colors[i][j]);
          GameScreen.drawChar(aGraphics, mChar, aX + mOffsetX, 
            aY + i * GameCanvas.rowHeight + scrollOffset, 0);
          mOffsetX += GameScreen.measureChar(mChar);
        }
      }
    }

    if (clipEnabled) {
      tickCounter += 1;
      // Scrolling starts only after more than 10 draws. With lineHeight 48, rowPadding 4 and step
      // 2, the offset resets on reaching -54 and the pause starts again.
      if (tickCounter > 10) {
        scrollOffset -= scrollStep;
        if (scrollOffset < -(lineHeight + GameCanvas.rowPadding)) {
          scrollOffset = 0;
          tickCounter = 0;
        }
      }
      GameScreen.resetClip(aGraphics);
    }
  }

  /**
   * True when the area is no taller than the text, so setClip ignores every argument, the flag
   * included, when the text is shorter than the area.
   */
  private boolean fitsHeight(int aHeight) {
    if (lines == null)
      return false;
    if (aHeight <= lines.length * GameCanvas.rowHeight) {
      return true;
    }
    return false;
  }

  public final void setClip(boolean aFlag, int aWidth, int aHeight) {
    if (fitsHeight(aHeight)) {
      clipEnabled = aFlag;
      clipWidth = aWidth;
      clipHeight = aHeight;
    }
  }

  public final void setScrollStep(int aStep) {
    scrollStep = aStep;
  }
}
