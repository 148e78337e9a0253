package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas implements Runnable {
   /** 菜单序列 */
   static final String[] tabNames = new String[]{"状态", "物品", "技能", "任务", "系统"};
   static ItemList itemMenu, mapSheet;
   /** 当前操作的菜单 */
   static ItemList currentMenu;
   /** 数字字体图片 */
   static Image fontNormal, fontBold, fontSmall;
   Image[] brImages;
   Image[] iconImages;
   /** 指示图标 */
   Image indexIcon;
   static byte MAX_CHANNEL;

   static byte screenState;
   /* 动画 */
   static int animTick, selectedIndex2;
   static Actor[] heroes;
   static int flagCount, cooldownTimer;
   int scrollOffset;
   static int dragState = 0;
   /** 地图单元宽高 */
   static int tileWidth, tileHeight;
   /** 地图行数 */
   static int mapRows;
   /** 地图列数 */
   static int mapCols;
   Vector listItems = new Vector();
   SpriteAnimation[] actorArray;
   int[] actorIndexes;
   static int bonusMultiplier;
   byte menuPhase;
   static byte[] levelProgress;
   String[] difficultyNames = {"【简单级别】", "【挑战级别】", "【深渊级别】", "【疯狂级别】"};
   String[] levelNames;
   Image arrowIcon;
   Image backgroundImage;
   SpriteAnimation levelSprite;
   SpriteAnimation[] levelSprites;
   int[] cursorIndexes;
   static int mapPrefix;
   int[][] levelPositions = {
      {80, 305}, {125, 280}, {180, 245}, {85, 165}, {180, 135}, {125, 70}
   };
   ScrollText dialogPanel;
   int panelX,  panelY, panelWidth, panelHeight;
   static int unlockedLevels;
   static int difficulty;
   final String[] chapterNames =
           {
              "修仙山", "七星山脚", "凤凰城", "霸寒宫", "怡神森林", "炎赤洞"};
   static int clipHeight, clipY;
   static byte dialogFlag;

   private void showLevelHint() {
      //如果菜单空
      if (currentMenu == null) {
         return;
      }
      //关卡进度空
      if (levelProgress == null) {
         return;
      }
      int offset =
              bonusMultiplier * currentMenu.visibleCount;
      if (levelProgress[offset + currentMenu.selectedIndex] == 0) {
         showFirstMessage();
         return;
      }
      int minLevel = (unlockedLevels - 1 + currentMenu.selectedIndex + (unlockedLevels - 1) * 4) * 10;
      int maxLevel = (unlockedLevels + currentMenu.selectedIndex + (unlockedLevels - 1) * 4) * 10;
      String toBattle = "请及时跟换装备，准备充足的补血药，开始战斗吧！";
      String tooLow = "您当前等级偏低，进入该场景有可能会被秒杀，建议继续升级。";
      String tooHigh = "您当前等级过高，练级速度会慢，建议去对应等级的地图练级。";
      if (actorIndexes[currentMenu.selectedIndex] == 7 || actorIndexes[currentMenu.selectedIndex] == 6) {
         String tmp = "关卡等级为" + minLevel + "级~" + maxLevel + "级。";
         if (heroes[0].level < minLevel - 10) {
            tmp = tmp + tooLow;
         } else if (heroes[0].level > maxLevel + 10) {
            tmp = tmp + tooHigh;
         } else {
            tmp = tmp + toBattle;
         }
         addDialogue(tmp, 0, 20);
      }
   }

   private void handleKey(int key) {
      switch (key) {
         case 3:
         case 52:
            bonusMultiplier--;
            if (bonusMultiplier < 0) {
               bonusMultiplier = difficultyNames.length - 1;

            }
            currentMenu.title = difficultyNames[bonusMultiplier];
            currentMenu.selectedIndex = 0;
            currentMenu.focusRow = 0;
            menuPhase = 2;
            refreshLevelList();
            showLevelHint();
            break;
         case 4:
         case 54:
            bonusMultiplier++;
            if (bonusMultiplier >= difficultyNames.length) {
               bonusMultiplier = 0;
            }
            currentMenu.title = difficultyNames[bonusMultiplier];
            currentMenu.selectedIndex = 0;
            menuPhase = 1;
            currentMenu.focusRow = 0;
            refreshLevelList();
            showLevelHint();
            break;
         default:
            if (!currentMenu.handleKey(key)) {
               showFirstMessage();
               screenState = currentMenu.reserved;
               currentMenu = null;
               dragState = 0;
               selectMenuItemFor("重新加载世界地图", null);
               return;
            } else {
               refreshLevelList();
               showLevelHint();
            }
            break;
      }
   }

   private void refreshLevelList() {
      //如果菜单空
      if (currentMenu == null) {
         return;
      }
      //关卡进度空
      if (levelProgress == null) {
         return;
      }
      int start = bonusMultiplier * currentMenu.visibleCount;
      int end =
              bonusMultiplier * currentMenu.visibleCount + currentMenu.visibleCount;
      for (int i = start; i < end; i++) {
         currentMenu.items[i % currentMenu.visibleCount] = levelNames[i %
                 currentMenu.visibleCount];
         if (levelProgress[i] == 0) {
            actorIndexes[i % currentMenu.visibleCount] = 4;
         } else if (levelProgress[i] == 1) {
            actorIndexes[i % currentMenu.visibleCount] = 7;
            currentMenu.items[i % currentMenu.visibleCount] += " 过关";
         } else if (levelProgress[i] == 2) {
            actorIndexes[i % currentMenu.visibleCount] = 6;
            actorArray[i % currentMenu.visibleCount].loopFrame = 100;
            currentMenu.items[i % currentMenu.visibleCount] += " 已开启";
         }
      }
      currentMenu.itemWidth = 0;
      currentMenu.computeSize();
      currentMenu.itemWidth += GameCanvas.charWidth * 3;
      currentMenu.center(0, 0);
      if (levelProgress[start +
              currentMenu.selectedIndex] == 0) {
         actorIndexes[currentMenu.selectedIndex] = 5;
      }
      if (mapPrefix == unlockedLevels) {
         int ggf_up = getVariable("ggf");
         if (ggf_up == difficulty) {
            actorIndexes[ggf_up] = 6;
            actorArray[ggf_up].loopFrame = 100;
            ggf_up++;
            if (ggf_up >= currentMenu.visibleCount) {
               ggf_up = 0;
            }
            setVariableValue("ggf", ggf_up);
         }
      }
   }

   private static int midpoint(int a, int b) {
      return (b - a) / 2;
   }

   private void paintMenu(Graphics g) {
      //画列表,列表空，返回
      if (currentMenu == null) {
         return;
      }
      currentMenu.paint(g);
      if (arrowIcon != null) {
         int x = currentMenu.x + (currentMenu.itemWidth - measureString(currentMenu.title)) / 2;
         drawImageFrame(g, arrowIcon, x - 10 - animTick % 2, currentMenu.y - GameCanvas.rowPadding - (currentMenu.rowHeight - GameCanvas.rowPadding) / 2, 2);
         drawImageFrame(g, arrowIcon, (x +
                 measureString(currentMenu.title)) +
                 animTick % 2, (currentMenu.y -
                 GameCanvas.rowPadding) - (currentMenu.rowHeight - GameCanvas.rowPadding) / 2, 0);
      }
      drawFontText(g, "" + (bonusMultiplier + 1) + "/" + 4, currentMenu.x + currentMenu.itemWidth - 20, (currentMenu.y - GameCanvas.rowPadding) - (currentMenu.rowHeight - GameCanvas.rowPadding) / 2, 3);
      if (actorArray != null) {
         for (int i = 0; i < actorArray.length; i++) {
            if (actorArray[i] != null) {
               actorArray[i].offsetX = currentMenu.x + currentMenu.rowHeight / 2;
               actorArray[i].offsetY = currentMenu.y + currentMenu.rowHeight * i + currentMenu.rowHeight / 2;
               actorArray[i].setSequence(actorIndexes[i]);

               if (actorIndexes[i] == 6 && actorArray[i].frameInSeq < actorArray[i].seqLength - 1) {
                  cooldownTimer = 2;
               }
               if (menuPhase == 0) {
                  actorArray[i].update();
               }
               actorArray[i].drawCurrentFrame(g, actorArray[i].offsetX, actorArray[i].offsetY);
            }
         }
      }
      if (indexIcon != null) {
         drawImageIfPresent(g, indexIcon, currentMenu.x + currentMenu.itemWidth - currentMenu.rowHeight / 2, (currentMenu.y + currentMenu.rowHeight * currentMenu.selectedIndex) + currentMenu.rowHeight / 2 + animTick % 2);
      }
      drawString(g, "返回", GameCanvas.screenWidth - measureString("返回"), GameCanvas.screenHeight - GameCanvas.rowPadding, 0);

      switch (menuPhase) {
         case 1:
            cooldownTimer = 5;
            currentMenu.x += midpoint(currentMenu.x, screenWidth);
            if (currentMenu.x >= screenWidth - 5) {
               currentMenu.x = -currentMenu.itemWidth;
               menuPhase = 3;
            }
            break;
         case 2:
            cooldownTimer = 5;
            currentMenu.x += midpoint(currentMenu.x, -currentMenu.itemWidth);
            if (currentMenu.x <= -currentMenu.itemWidth + 5) {
               currentMenu.x = screenWidth;
               menuPhase = 4;
            }
            break;
         case 3:
            cooldownTimer = 5;
            currentMenu.x += midpoint(currentMenu.x, (screenWidth - currentMenu.itemWidth) / 2);
            if (currentMenu.x >= (screenWidth - currentMenu.itemWidth) / 2 - 5) {
               currentMenu.x = (GameCanvas.screenWidth - currentMenu.itemWidth) / 2;
               menuPhase = 0;
               cooldownTimer = 0;
            }
            break;
         case 4:
            cooldownTimer = 5;
            currentMenu.x += midpoint(currentMenu.x, (screenWidth - currentMenu.itemWidth) / 2);
            if (currentMenu.x <= (screenWidth - currentMenu.itemWidth) / 2 + 5) {
               currentMenu.x = (GameCanvas.screenWidth - currentMenu.itemWidth) / 2;
               menuPhase = 0;
               cooldownTimer = 0;
            }
            break;
         case 5:
            cooldownTimer = 5;
            currentMenu.y += midpoint(currentMenu.y, (screenHeight - currentMenu.totalHeight) / 2);
            if (currentMenu.y <= (screenHeight - currentMenu.totalHeight) / 2 + 5) {
               currentMenu.y = (GameCanvas.screenHeight - currentMenu.totalHeight) / 2;
               menuPhase = 0;
               cooldownTimer = 0;
            }
            break;
         default:
            break;
      }

   }

   private void initWorldMap() {
      scrollOffset = 0;
      listItems.removeAllElements();
      unlockedLevels = getVariable("g");
      mapPrefix = unlockedLevels;
      if (indexIcon == null) {
         indexIcon = loadImage("/index.png");
      }
      if (backgroundImage == null) {
         backgroundImage = loadImage("/world_background.png");
      }
      if (levelSprite == null) {
         this.levelSprite = new SpriteAnimation("/W.png", "/W.act", 1);
         levelSprite.setSequence(0);
      }
      if (levelSprites == null) {
         levelSprites = new SpriteAnimation[5];
         cursorIndexes = new int[5];
         for (int i = 0; i < levelSprites.length; i++) {
            levelSprites[i] = new SpriteAnimation("/s.png", "/s.act", 0);
            if (i + 1 > mapPrefix) {
               cursorIndexes[i] = 0;
            } else if (i + 1 == mapPrefix) {
               cursorIndexes[i] = 2;
               levelSprites[i].loopFrame = 100;
            } else {
               cursorIndexes[i] = 3;
            }
            levelSprites[i].offsetX = levelPositions[i + 1][0];
            levelSprites[i].offsetY = levelPositions[i + 1][1];
         }
      }
      GameScreen.cooldownTimer = 5;
      dialogPanel = new ScrollText(buildLevelText(), 130);

      updateLevelStatuses();

      screenState = 9;
      dragState = 1;
   }

   private String buildLevelText() {
      String text = "";
      if (mapPrefix <= unlockedLevels) {
         panelWidth = 130;
         int hintChar = 0;
         text += "{" + hintChar + chapterNames[mapPrefix] + "}";
         if (mapPrefix == unlockedLevels) {
            text += "{" + '1' +
                    "  目标场景}|";
         } else {
            text += "|";
         }
         text += "{" + '5' +
                 chapterDescriptions[mapPrefix] + "}|";
      } else {
         panelWidth = 5 * GameCanvas.charWidth;
         text += "关卡未开启！";
      }
      int charNum = wrapText(text, panelWidth, '|').length;
      panelHeight = charNum * GameCanvas.rowPadding + 10;
      panelX = levelPositions[mapPrefix][0] - panelWidth / 2;
      if (panelX < 0) {
         panelX = levelPositions[mapPrefix][0];
      }
      if (panelX + panelWidth + 15 > GameCanvas.screenWidth) {
         panelX = GameCanvas.screenWidth - panelWidth - 15;
      }
      panelY = levelPositions[mapPrefix][1] + 20;
      if (panelY + panelHeight > GameCanvas.screenHeight) {
         panelY = levelPositions[mapPrefix][1] - panelHeight - 20;
      }
      return text;
   }

   private void updateLevelStatuses() {
      dialogFlag = 0;
      for (int i = 0; i < cursorIndexes.length; i++) {
         cursorIndexes[i] = 0;
      }
      for (int i = 0; i < unlockedLevels; i++) {
         cursorIndexes[i] = 3;
      }
      if (mapPrefix > 0) {
         if (mapPrefix > unlockedLevels) {
            cursorIndexes[mapPrefix - 1] = 1;
         }
         int gf = getVariable("gf");
         if (mapPrefix == unlockedLevels && gf == unlockedLevels) {
            cursorIndexes[mapPrefix - 1] = 2;
            levelSprites[mapPrefix - 1].loopFrame = 100;
            gf++;
            setVariableValue("gf", gf);
         }
      }
   }

   private void paintWorldMap(Graphics g) {
      if (backgroundImage != null) {
         g.drawImage(backgroundImage, 0, 0, 0);
      }
      if (levelSprites != null) {
         for (int i = 0; i < levelSprites.length; i++) {
            levelSprites[i].setSequence(cursorIndexes[i]);
            if ((cursorIndexes[i] == 2) && (levelSprites[i].frameInSeq < levelSprites[i].seqLength - 1)) {
               GameScreen.cooldownTimer = 2;
            }
            levelSprites[i].update();
            levelSprites[i].drawCurrentFrame(g, levelSprites[i].offsetX, levelSprites[i].offsetY);
         }
      }
      if (this.levelSprite != null) {
         this.levelSprite.update();
         this.levelSprite.drawCurrentFrame(g, levelPositions[unlockedLevels][0] - 20, levelPositions[unlockedLevels][1]);
      }
      if (dialogPanel != null && GameScreen.cooldownTimer <= 0) {
         drawAnimatedBar(g, panelX, panelY, panelWidth + 20, panelHeight, 1);
         g.clipRect(panelX, clipY, panelWidth + 20, clipHeight);
         dialogPanel.drawText(g, panelX + 3, panelY + 5);
         GameCanvas.resetClip(g);
      }
      if (indexIcon != null) {
         drawImageIfPresent(g, indexIcon, levelPositions[mapPrefix][0] + 5, levelPositions[mapPrefix][1] + animTick % 2);
      }
      g.setColor(0x4AEFFF);
      drawString(g, "确定", 0, GameCanvas.screenHeight - GameCanvas.rowPadding, 0);
   }

   private void handleWorldKey(int key) {
      switch (key) {
         case 1:
         case 50:
            mapPrefix++;
            if (mapPrefix >= levelPositions.length) {
               mapPrefix = 0;
            }
            break;
         case 2:
         case 56:
            mapPrefix--;
            if (mapPrefix < 0) {
               mapPrefix = levelPositions.length - 1;
            }
            break;
         case 5:
         case 6:
         case 53:
            dialogPanel = null;
            GameScreen.resetLevelData();
            GameScreen.dragState = 0;
            break;
      }
      if (key == 1 || key == 50 || key == 2 || key == 56) {
         dialogPanel = new ScrollText(this.buildLevelText(), 130);
         this.updateLevelStatuses();
      }
   }

   private static boolean isBlocked(int x, int y) {
      if (GameCanvas.getTile(x / tileWidth, y / tileHeight, 0) < 0) {
         return true;
      }
      return false;
   }

   public static boolean canMove(int x, int y, int step, int dir) {
      boolean reachable = true;
      int deltaY_Up = 0;
      int deltaY_down = 0;
      switch (dir) {
         case 0:
            if (isBlocked(x, y + step) || y + step > mapRows * tileHeight) {
               reachable = false;
            }
            break;
         case 1:
            if (isBlocked(x, y - step) || y - step < 0) {
               reachable = false;
            }
            break;
         case 2:
            if (isBlocked(x + step, y) || x + step + 4 > mapCols * tileWidth) {
               reachable = false;
            }
            break;
         case 3:
            if (isBlocked(x - step, y) || x - step < 4) {
               reachable = false;
            }
            break;
         default:
            break;
      }
      return reachable;
   }

   public static boolean canMove(Actor pawn, int dir) {
      return canMove(pawn.posX, pawn.posY, pawn.moveRange, dir);
   }

   public static boolean canMove(Actor pawn, int dir, int step) {
      return canMove(pawn.posX, pawn.posY, step, dir);
   }

   public static void drawClippedImage(Graphics g, Image img, int x, int y, int w, int h, int i, int dir) {
      g.setClip(x, y, w, h);
      switch (dir) {
         case 0:
            g.drawImage(img, x, y - i * h, 0);
            break;
         case 1:
            g.drawImage(img, x - i * w, y, 0);
            break;
         default:
            break;
      }
      GameCanvas.resetClip(g);
   }

   private static void drawImageFrame(Graphics g, Image img, int x, int y, int i) {
      drawImageWithClip(g, img, 0, 0, img.getWidth(), img.getHeight(), x, y, i, false);
   }

   private static void drawImageIfPresent(Graphics g, Image img, int x, int y) {
      if (img != null) {
         g.drawImage(img, x, y, 0);
      }
   }

   public static void drawImageInArea(Graphics g, Image img, int x, int y, int w, int h, int imgx, int imgy, int t, ShortRect r) {
      int areaX = imgx;
      int areaY = imgy;
      int areaW;
      int areaH;
      if (t < 4) {
         areaW = w;
         areaH = h;
         if (r != null) {
            if (areaX + areaW > r.left + r.right) {
               areaW -= (areaX + areaW) - (r.left + r.right);
            }
            if (areaY + areaH > r.top + r.bottom) {
               areaH -= (areaY + areaH) - (r.top + r.bottom);
            }
         }
         g.setClip(areaX, areaY, areaW, areaH);
      } else {
         areaW = h;
         areaH = w;
         if (r != null) {
            if (areaX + areaW > r.left + r.right) {
               areaW -= (areaX + areaW) - (r.left + r.right);
            }
            if (areaY + areaH > r.top + r.bottom) {
               areaH -= (areaY + areaH) - (r.top + r.bottom);
            }
         }
         g.setClip(areaX, areaY, areaW, areaH);
      }
      drawRegionSafe(g, img, x, y, w, h, imgx, imgy, t);
      GameCanvas.resetClip(g);
   }

   public static void drawImageWithClip(Graphics g, Image img, int x, int y, int w, int h, int imgx, int imgy, int t, boolean clip) {
      if (clip) {
         if (t < 4) {
            g.setClip(imgx, imgy, w, h);
            g.clipRect(imgx, imgy, w, h);
         } else {
            g.setClip(imgx, imgy, h, w);
            g.clipRect(imgx, imgy, h, w);
         }
      }
      drawRegionSafe(g, img, x, y, w, h, imgx, imgy, t);
      if (clip) {
         GameCanvas.resetClip(g);
      }
   }

   private static void drawRegionSafe(Graphics g, Image img, int x, int y, int w, int h, int imgx, int imgy, int t) {
      if (img != null) {
         if (w + x <= img.getWidth() && h + y <= img.getHeight() && x <= img.getWidth() && y <= img.getHeight() && x >= 0 && y >= 0) {
            try {
               g.drawRegion(img, x, y, w, h, t, imgx, imgy, 0);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }

   private static void drawFontText(Graphics g, String text, int x, int y, int i) {
      switch (i) {
         case 0:
         case 1:
            drawGlyphText(g, fontNormal, text, x, y, 10 + 12, 0);
            break;
         case 2:
            drawGlyphText(g, fontBold, text, x, y, 10 + 12, 0);
            break;
         case 3:
            drawGlyphText(g, fontSmall, text, x, y, 6, 0);
            break;
         default:
            break;
      }
   }

   private static void drawGlyphText(Graphics g, Image img, String text, int x, int y, int cw, int op) {
      if (img == null) {
         return;
      }
      int offset = 0;
      if (op > 0) {
         offset = text.length() * 5;
      }
      Image backImg = null;
      int iconw = 0;
      int iconh = 0;
      int upicchar = 0;
      int char_w = cw;
      for (int i = 0; i < text.length(); i++) {
         String ch = text.substring(i, i + 1);
         int charIdx = ch.hashCode();
         int cxPos = char_w * i + x;
         int cyPos = y;
         int glyph = (charIdx - 48);
         // 特殊符号在字体图片中的位置
         switch (charIdx) {
            case 42:
               glyph = 12;
               break;
            case 43:
               glyph = 13;
               break;
            case 46:
               glyph = 14;
               break;
            case 47:
               glyph = 11;
               break;
            case 94:
               glyph = 10;
               break;
         }
         g.setClip(cxPos - offset, cyPos, char_w, img.getHeight());
         drawImageIfPresent(g, img, (cxPos - glyph * char_w) - offset, cyPos);
      }
      GameCanvas.resetClip(g);
   }
}  // End of GameScreen
