package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas
  implements Runnable
{
  static final String[] tabNames = {"\u72b6\u6001", "\u7269\u54c1", "\u6280\u80fd", "\u4efb\u52a1", "\u7cfb\u7edf" };
  static final String[] menuLabels = {"\u8fd4\u56de\u6e38\u620f", "\u8fd4\u56de\u5927\u5730\u56fe", "\u4fdd\u5b58\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355" };
  static Resource firstResource;
  static Resource secondResource;
  static Resource thirdResource;
  static Resource fourthResource;

  Image indexIcon;
  static Vector actors;
  static final byte defaultMode = 0;

  static byte screenState;
  static int animTick;
  static Actor[] heroes;
  static int[] counters;
  static int dragState;
  static String currentText;
  static char[] textChars;
  static int[] textColors;
  static char[] markerChars;
  static int[] colorPalette;

  String[] loadingLines;

  static int tileWidth;
  static int tileHeight;
  static int scrollXLimit;
  static int scrollYLimit;

  static int cameraX;
  static int cameraY;
  static int mapRows;
  static int mapCols;

  ScrollingMap dialogState;

  int mapTileWidth;
  int mapTileHeight;
  int gridRows;
  int gridCols;
  int readPos;
  int cursorIndex;
  boolean cursorVisible;
  Image tileImage1;
  Image bossIcon;
  Image npcIcon;
  Image boxIcon;
  static Vector availableSkills;
  static byte[][] mapData;
  Vector pendingEvents = new Vector();

  private static void setMoveVelocity(Actor actor, int targetX, int targetY, int speed)
  {
    int distX = actor.worldX - (targetX + actor.frame);
    actor.shieldSide = 2;
    if (actor.worldX < targetX - actor.frame)
    {
      distX = targetX - actor.frame - actor.worldX;
      actor.shieldSide = 3;
    }
    int distY = actor.worldY - targetY;
    actor.shieldSideTwo = 0;
    if (actor.worldY < targetY)
    {
      distY = targetY - actor.worldY;
      actor.shieldSideTwo = 1;
    }

    actor.shieldPowerA = speed;
    actor.shieldPowerB = speed;

    if (distX > distY)
    {
      if ((speed > 0) && (distX > 0))
        actor.shieldTimerA = (distX / speed);
      if ((actor.shieldTimerA > 0) && (distY > 0))
        actor.shieldPowerB = (distY / actor.shieldTimerA);
      else
        actor.shieldPowerB = 0;
    }
    else
    {
      if ((speed > 0) && (distY > 0))
        actor.shieldTimerA = (distY / speed);
      if ((actor.shieldTimerA > 0) && (distX > 0))
        actor.shieldPowerA = (distX / actor.shieldTimerA);
      else {
        actor.shieldPowerA = 0;
      }
    }
    if ((distX == 0) && (distY == 0))
    {
      actor.shieldPowerA = 0;
      actor.shieldPowerB = 0;
    }
  }

  private static void turnActorToward(Actor actor, int targetX)
  {
    if (actor.type == 0)
      return;
    if (actor.worldX > targetX)
      actor.setDirection(2);
    if (actor.worldX < targetX)
      actor.setDirection(3);
  }

  private void scrollMap(int dx, int dy)
  {
    cameraX += dx;
    cameraY += dy;
    heroes[0].offsetX += dx;
    heroes[0].offsetY += dy;
  }

  static boolean isAnyKeyPressed()
  {
    if ((paused) || (running) || (dialogShown) || (menuOpen)) return true;
    return false;
  }

  private void updateActor(Actor actor)
  {
    switch (actor.action)
    {
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
      if (((actor.facing == 3) && (menuOpen) || ((actor.facing == 2) && (dialogShown))) && (!heroes[0].isDead))
      {
        actor.action = 13;
        actor.phaseTimer = 0;

        actor.knockback = 10;
        if (menuOpen)
          actor.guardSide = 2;
        else {
          actor.guardSide = 3;
        }
        actor.pushForce = 30;
        actor.pushStep = 0;
        actor.restCount = 0;

        actor.pushLimit = 3;
        actor.restLimit = 3;
      }
      return;
    case 7:
      if (menuOpen)
      {
        actor.setDirection(2);
        return;
      }
      if (dialogShown)
        actor.setDirection(3);
      return;
    case 10:
    case 12:
    case 13:
      return;
    default:
      if (paused)
      {
        actor.setDirection(1);
        moveActor(actor, actor.facing, true);
      }
      if (running)
      {
        actor.setDirection(0);
        moveActor(actor, actor.facing, true);
      }
      if (dialogShown)
      {
        actor.setDirection(3);
        moveActor(actor, actor.facing, true);
      }
      if (menuOpen)
      {
        actor.setDirection(2);
        moveActor(actor, actor.facing, true);
      }
      if (paused || running || dialogShown || menuOpen)
      {
        int i = findTurnDirection(actor);
        if (i != -1)
          moveActor(actor, i, true);
      }
      return;
    }
  }

  // When blocked, picks a side step that leads around the obstacle, or -1.
  private static int findTurnDirection(Actor actor)
  {
    int i = -1;
    if (canMove(actor, actor.facing))
      return -1;
    int x = actor.worldX / tileWidth;
    int y = actor.worldY / tileHeight;
    if (x >= mapCols)
      x = mapCols - 1;
    if (y >= mapRows)
      y = mapRows - 1;
    boolean walkableA = false;
    boolean walkableB = false;
    switch (Actor.opposite(actor.facing))
    {
    case 0:
      y--;
      if ((getMapTile(x + 1, y, 0) > 0) && (getMapTile(x + 1, y + 1, 0) > 0))
      {
        walkableA = true;
        i = 2;
      }
      if ((getMapTile(x - 1, y, 0) > 0) && (getMapTile(x - 1, y + 1, 0) > 0))
      {
        walkableB = true;
        i = 3;
      }
      if ((walkableA) && (walkableB))
      {
        int j = actor.worldX % tileWidth;
        if (j < tileWidth / 2)
          i = 2;
        else
          i = 3;
      }
      break;
    case 1:
      y++;
      if ((getMapTile(x + 1, y, 0) > 0) && (getMapTile(x + 1, y - 1, 0) > 0))
      {
        walkableA = true;
        i = 2;
      }
      if ((getMapTile(x - 1, y, 0) > 0) && (getMapTile(x - 1, y - 1, 0) > 0))
      {
        walkableB = true;
        i = 3;
      }
      if ((walkableA) && (walkableB))
      {
        int j = actor.worldX % tileWidth;
        if (j < tileWidth / 2)
          i = 2;
        else
          i = 3;
      }
      break;
    case 2:
      x--;
      if ((getMapTile(x, y + 1, 0) > 0) && (getMapTile(x + 1, y + 1, 0) > 0))
      {
        walkableA = true;
        i = 0;
      }
      if ((getMapTile(x, y - 1, 0) > 0) && (getMapTile(x + 1, y - 1, 0) > 0))
      {
        walkableB = true;
        i = 1;
      }
      if ((walkableA) && (walkableB))
      {
        int j = actor.worldY % tileHeight;
        if (j <= tileHeight / 2)
          i = 1;
        else
          i = 0;
      }
      break;
    case 3:
      x++;
      if ((getMapTile(x, y + 1, 0) > 0) && (getMapTile(x - 1, y + 1, 0) > 0))
      {
        walkableA = true;
        i = 0;
      }
      if ((getMapTile(x, y - 1, 0) > 0) && (getMapTile(x - 1, y - 1, 0) > 0))
      {
        walkableB = true;
        i = 1;
      }
      if ((walkableA) && (walkableB))
      {
        int j = actor.worldY % tileHeight;
        if (j <= tileHeight / 2)
          i = 1;
        else {
          i = 0;
        }
      }
      break;
    }
    return i;
  }

  private boolean isActorOutside(Actor actor, int dir)
  {
    int w = screenWidth / 2;
    switch (dir)
    {
    case 0:
      if (actor.offsetY > screenHeight / 3 * 2)
        return true;
      break;
    case 2:
      if (actor.offsetX > screenWidth - w)
        return true;
      break;
    case 3:
      if (actor.offsetX < w)
        return true;
      break;
    case 1:
      if (actor.offsetY < screenHeight / 2)
        return true;
      break;
    }

    return false;
  }

  public final void moveActor(Actor actor, int dir, boolean checkMove)
  {
    moveActorDistance(actor, dir, checkMove, -1);
  }

  public final void moveActorDistance(Actor actor, int dir, boolean checkMove, int distance)
  {
    if (!actor.canUseItem())
      return;
    if ((checkMove) && (!canMove(actor, dir)))
      return;
    if (distance == -1) {
      distance = actor.getDamage();
    }
    if (canScrollDirection(dir, distance))
    {
      if (isActorOutside(actor, dir))
        stepActorDirection(actor, dir, distance);
      else {
        actor.moveWithin(dir, distance);
      }
      return;
    }
    actor.moveWithin(dir, distance);
  }

  private void stepActorDirection(Actor actor, int dir, int step)
  {
    switch (dir)
    {
    case 0:
      cameraY -= step;
      actor.worldY += step;
      if (dialogState != null) dialogState.scrollBy(0, step);
      break;
    case 2:
      cameraX -= step;
      actor.worldX += step;
      if (dialogState != null) dialogState.scrollBy(step, 0);
      break;
    case 3:
      cameraX += step;
      actor.worldX -= step;
      if (dialogState != null) dialogState.scrollBy(-step, 0);
      break;
    case 1:
      cameraY += step;
      actor.worldY -= step;
      if (dialogState != null) dialogState.scrollBy(0, -step);
      break;
    }
  }

  private static boolean canScrollDirection(int dir, int distance)
  {
    switch (dir)
    {
    case 0:
      if (cameraY > screenHeight - mapRows * tileHeight + distance)
        return true;
      break;
    case 2:
      if (cameraX > screenWidth - mapCols * tileWidth + distance)
        return true;
      break;
    case 3:
      if (cameraX + distance <= 0)
        return true;
      break;
    case 1:
      if (cameraY + distance <= 0)
        return true;
      break;
    default:
      return true;
    }
    return false;
  }

  public static void drawLabel(Graphics g, String str, int x, int y, int color)
  {
    if (str == null)
      return;
    g.setColor(color);
    drawString(g, str, x, y, 20);
  }

  private void runNextTask(int step)
  {
    DialogBox dialog = (DialogBox)pendingEvents.elementAt(0);
    if (dialog.isAllRevealed())
    {
      pendingEvents.removeElementAt(0);
      if (pendingEvents.size() <= 0)
      {
        dragState = 0;
        processTextQueue();
      }
    }
    dialog.advance();
  }

  public static String appendAfterDelimiter(String str, char delimiter, String s0)
  {
    Vector vector = new Vector();
    int i = 0;
    int j = 0;
    for (int k = 0; k < str.length(); k++)
    {
      if (str.charAt(k) != delimiter)
        continue;
      String s = str.substring(i, k);
      vector.addElement(new StringBuffer().append(s).append(s0).toString());
      j = i = k + 1;
    }

    vector.addElement(str.substring(j, str.length()));
    String s1 = new String();
    for (int k = 0; k < vector.size(); k++)
      s1 = new StringBuffer().append(s1).append((String)vector.elementAt(k)).toString();
    vector.removeAllElements();
    return s1;
  }

  // Draws text whose marker pairs colour the characters between them; returns the last line index.
  private static int drawMarkedText(Graphics g, String text, int x, int y, int width)
  {
    if (width <= 0)
      width = 176 - charWidth * 2;
    Vector bounds = new Vector();
    if (text == null) return 0;
    if (!currentText.equals(text))
    {
      currentText = text;
      textChars = text.toCharArray();
      textColors = new int[textChars.length];
      for (int j = 0; j < textColors.length; j++)
        textColors[j] = -1;
      for (int j = 0; j < textChars.length; j++)
        if ((textChars[j] == markerChars[0]) || (textChars[j] == markerChars[1]))
        {
          int n = -1;
          if (textChars[j] == markerChars[0])
          {
            int k = textChars[(j + 1)] - '0';
            if ((k >= 0) && (k <= 9))
            {
              n = k;
              textChars[(j + 1)] = markerChars[2];
            }
          }
          bounds.addElement(new int[] { j, n });
        }
      int k = 0;
      for (int l = 0; l < bounds.size(); l += 2)
      {
        int m = 0;

        int[] p1 = (int[])bounds.elementAt(l);
        int[] p2 = (int[])bounds.elementAt(l + 1);
        m = 0;
        if ((p1[1] >= 0) && (p1[1] <= 9))
        {
          m = 1;
          k++;
        }

        int sIdx = p1[0] - l - k + m;
        int eIdx = sIdx + p2[0] - p1[0] - 1 - m;
        for (int o = sIdx; o < eIdx; o++)
          if (p1[1] >= 0)
            textColors[o] = colorPalette[p1[1]];
          else
            textColors[o] = colorPalette[0];
      }
      text = new String(textChars);
      for (int j = 0; j < markerChars.length; j++) {
        text = appendAfterDelimiter(text, markerChars[j], "");
      }
      textChars = text.toCharArray();
    }

    int i = 0;
    int cx = 0;
    for (int j = 0; j < textChars.length; j++)
    {
      if ((cx > width) || (textChars[j] == '\n') || (textChars[j] == '\t') || (textChars[j] == '\\'))
      {
        cx = 0;
        i++;
      }

      if (textColors[j] != -1)
      {
        g.setColor(textColors[j]);
        drawChar(g, textChars[j], x + cx, y + i * rowHeight, 0);
      }
      else {
        g.setColor(4388624);
        drawChar(g, textChars[j], x + cx, y + i * rowHeight, 0);
      }

      cx += measureChar(textChars[j]);
    }

    return i;
  }

  private static String escapeMarkerDigits(String text)
  {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      if ((chars[i] != markerChars[0]) && (chars[i] != markerChars[1]))
        continue;
      if (chars[i] == markerChars[0])
      {
        int idx = chars[(i + 1)] - '0';
        if ((idx >= 0) && (idx < colorPalette.length))
          chars[(i + 1)] = markerChars[2];
      }
    }
    return new String(chars);
  }

  public static String[] wrapText(String str, int limit)
  {
    str = stripMarkers(str);
    return splitLines(str, limit);
  }

  public static String stripMarkers(String str)
  {
    str = escapeMarkerDigits(str);
    for (int i = 0; i < markerChars.length; i++) {
      str = appendAfterDelimiter(str, markerChars[i], "");
    }
    return str;
  }

  public static int[] buildColorMap(String str)
  {
    int n = 0;
    Vector bounds = new Vector();
    char[] chars = str.toCharArray();
    int[] colors = new int[chars.length];
    for (int l = 0; l < colors.length; l++)
      colors[l] = -1;
    for (int l = 0; l < chars.length; l++)
    {
      if (chars[l] == '|')
        n++;
      if ((chars[l] != markerChars[0]) && (chars[l] != markerChars[1]))
        continue;
      int idx = -1;
      if (chars[l] == markerChars[0])
      {
        int i0 = chars[(l + 1)] - '0';
        if ((i0 >= 0) && (i0 < colorPalette.length))
        {
          idx = i0;
          chars[(l + 1)] = markerChars[2];
        }
      }
      bounds.addElement(new int[] { l - n, idx });
    }

    if (bounds.size() % 2 == 0)
    {
      int k = 0;
      for (int j = 0; j < bounds.size(); j += 2)
      {
        int m = 0;
        int[] p1 = (int[])bounds.elementAt(j);
        int[] p2 = (int[])bounds.elementAt(j + 1);
        m = 0;
        if ((p1[1] >= 0) && (p1[1] < colorPalette.length))
        {
          m = 1;
          k++;
        }

        int sIdx = p1[0] - j - k + m;
        int eIdx = sIdx + p2[0] - p1[0] - 1 - m;
        for (int o = sIdx; o < eIdx; o++)
          if (p1[1] >= 0)
          {
            if (p1[1] >= colorPalette.length)
              p1[1] = 0;
            colors[o] = colorPalette[p1[1]];
          }
          else {
            colors[o] = colorPalette[0];
          }
      }
    }

    return colors;
  }

  private void drawProgressBar(Graphics g, int loaded, int total, String phase)
  {
    if (total <= 0)
      return;
    int barWidth = screenWidth - 20;
    int filled = loaded * barWidth / total;
    if (filled > barWidth)
      filled = barWidth;
    if (loadingLines != null)
    {
      g.setColor(16777215);
      for (int i = 0; i < loadingLines.length; i++)
        drawString(g, loadingLines[i], (screenWidth - measureString(loadingLines[i])) / 2, screenHeight / 2 + rowPadding * i, 0);
    }

    if (phase != null)
    {
      int percent = filled * 100 / barWidth;
      String text = new StringBuffer().append(phase).append("{ ").append(percent).append("%}").toString();
      drawMarkedText(g, text, screenWidth - measureString(text), screenHeight - rowHeight, screenWidth);
    }
  }

  private static int viewColumn()
  {
    if (tileWidth <= 0) return 0;
    return Math.abs(cameraX) / tileWidth;
  }

  private static int viewRow()
  {
    if (tileHeight <= 0) return 0;
    return Math.abs(cameraY) / tileHeight;
  }

  private static int columnCount()
  {
    return mapRows * tileWidth + cameraX == screenWidth ? scrollXLimit : scrollXLimit + 1;
  }

  // Flags are packed 30 to an int.
  private static void setFlag(int index, int on)
  {
    if ((index < 0) || (index > counters.length * 30))
      return;
    int bit = index % 30;
    int element = index / 30;
    if (on == 0)
    {
      if (isFlagSet(index) != 0)
        counters[element] ^= 1 << bit;
    }
    else counters[element] |= 1 << bit;
  }

  private static int isFlagSet(int index)
  {
    if ((index < 0) || (index > counters.length * 30))
      return -1;
    int bit = index % 30;
    int element = index / 30;
    return counters[element] & 1 << bit;
  }

  public static Actor findActorById(int keyword)
  {
    for (int i = 0; i < actors.size(); i++)
    {
      SpriteAnimation sprite = (SpriteAnimation)actors.elementAt(i);
      if (sprite.flagH != 0)
        continue;
      Actor actor = (Actor)sprite;
      if (actor.id == keyword)
        return actor;
    }
    return null;
  }

  private static int rowCount()
  {
    return mapCols * tileHeight + cameraY == screenHeight ? scrollYLimit + 1 : scrollYLimit + 1;
  }

  private void drawWorldMap(Graphics g)
  {
    if ((tileImage1 == null) || (mapData == null) || (availableSkills.size() < 0) || (screenState != 22))
      return;
    int rowsInTile = mapTileWidth;
    int colsInTile = mapTileHeight;
    int startCol = (screenWidth - gridRows * rowsInTile) / 2;
    int startRow = (screenHeight - gridCols * colsInTile) / 2 + rowsInTile;
    drawPanelFrame(g, 0, 0 + rowPadding * 2, screenWidth, screenHeight - rowPadding * 2);
    for (int i = 0; i < availableSkills.size(); i++)
    {
      String[] sEntry = (String[])availableSkills.elementAt(i);
      if (sEntry == null)
        continue;
      int curCol = parseCode(sEntry[0]);
      String strAttrib = sEntry[1];
      int cellX = curCol % gridCols;
      int cellY = curCol / gridCols;
      int tile = getTileData(cellX, cellY, 0);
      tile = Math.abs(tile);
      tile--;
      int srcX = tile % (tileImage1.getWidth() / rowsInTile);
      int srcY = tile / (tileImage1.getWidth() / rowsInTile);
      if (tile >= 0) {
        byte bgAttr = getTileData(cellX, cellY, 1);

        drawRegionSafe(g, tileImage1, srcX * rowsInTile, srcY * colsInTile, rowsInTile, colsInTile, cellX * rowsInTile + startCol, cellY * colsInTile + startRow, bgAttr);

        if (tile % 3 == 0)
        {
          drawRegionSafe(g, tileImage1, srcX * rowsInTile, srcY * colsInTile, rowsInTile, colsInTile, cellX * rowsInTile + startCol, cellY * colsInTile + startRow, bgAttr);
        }

      }

      if (bossIcon == null)
        bossIcon = loadImage("/ltbos.png");
      if (npcIcon == null)
        npcIcon = loadImage("/ltnpc.png");
      if (boxIcon == null)
        boxIcon = loadImage("/ltbox.png");
      if (indexIcon == null)
        indexIcon = loadImage("/index.png");
      if ((isBoxKey(strAttrib)) && (boxIcon != null))
        g.drawImage(boxIcon, cellX * rowsInTile + startCol + 1, cellY * colsInTile + startRow + 1, 0);
      if ((isBossKey(strAttrib)) && (bossIcon != null)) {
        g.drawImage(bossIcon, cellX * rowsInTile + startCol + 2, cellY * colsInTile + startRow + 3, 0);
      }
      if ((isRoleKey(strAttrib)) && (npcIcon != null) && (animTick % 4 == 0)) {
        g.drawImage(npcIcon, cellX * rowsInTile + startCol + 1, cellY * colsInTile + startRow, 0);
      }

      if ((indexIcon != null) && (cursorVisible)) {
        int p = cursorIndex % gridCols * rowsInTile + startCol + rowsInTile / 2 + 2;
        int q = cursorIndex / gridCols * colsInTile + startRow + colsInTile / 2 + 2 + animTick % 2;

        g.drawImage(indexIcon, p, q, 0);
      }
    }
    g.setColor(16777215);

    drawPanelFrame(g, 0, 0, screenWidth, rowPadding * 2);
    String strTitle = "\u67e5\u770b\u5730\u56fe";
    String strCloseMap = "\u8fd4\u56de";

    drawString(g, strTitle, (screenWidth - measureString(strTitle)) / 2, rowPadding / 2, 0);

    drawString(g, strCloseMap, screenWidth - measureString(strCloseMap), screenHeight - rowPadding, 0);

    int iconX = 4;
    int iconY = rowPadding * 2 + 8;
    int txtOffset = 8;
    int lineH = rowPadding + 8;
    int charW = 20;

    if (npcIcon != null)
    {
      charW = npcIcon.getWidth();
      g.drawImage(npcIcon, iconX, 0 + iconY, 0);
      drawString(g, "\u4e3b\u89d2\u6240\u5728\u573a\u666f", txtOffset + charW, 0 + iconY, 0);
    }
    if (bossIcon != null)
    {
      g.drawImage(bossIcon, iconX, 0 + iconY + lineH, 0);
      drawString(g, "BOSS\u6240\u5728\u573a\u666f", txtOffset + charW, 0 + iconY + lineH, 0);
    }

    if (boxIcon != null)
    {
      g.drawImage(boxIcon, iconX, 0 + iconY + lineH * 2, 0);
      drawString(g, "\u5956\u52b1\u573a\u666f", txtOffset + charW, 0 + iconY + lineH * 2, 0);
    }
  }
}
