package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen
extends BaseCanvas
implements Runnable {
    static final String[] sarrMenuName = new String[]{"\u72b6\u6001", "\u7269\u54c1", "\u6280\u80fd", "\u4efb\u52a1", "\u7cfb\u7edf"};
    static final String[] sarrMenuOption = new String[]{"\u8fd4\u56de\u6e38\u620f", "\u8fd4\u56de\u5927\u5730\u56fe", "\u4fdd\u5b58\u6e38\u620f",
            "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355"};
    static MenuList mainMenu;
    static MenuList subMenu;
    static MenuList popupMenu;
    static MenuList battleMenu;
    static MenuList infoMenu;
    static MenuList helpMenu;
    static MenuList buyMenu;
    static InfoPanel aboutPanel;
    static InfoPanel helpPanel;
    InfoPanel confirmPopup;
    Image[] brImages;
    Image[] iconImages;
    Image imageBackground;
    static Vector v_actorList;
    static Vector adrLoadList;
    static Vector entryList;
    static Vector bagItems;
    static byte subState;
    static final byte MAX_CHANNEL;
    static byte gameState;
    static int iTime_Call;
    static Actor[] actors;
    static Item[] equippedItems;
    static int savedCounter;
    static int[] gameFlags;
    static String noticeText;
    static int noticeTimer;
    static boolean musicOn;
    static SpriteAnimation Mp;
    static SpriteAnimation gp;
    SpriteAnimation activeSprite;
    FloatingTextQueue messageBox = new FloatingTextQueue();
    static int eventTimer;
    boolean isPaused;
    static byte pendingState;
    static int stateTimer;
    static int delayTimer;
    int waitCount;
    static int savedTotal;
    SkillSlot[] slots;
    int[] counters2;
    static Image commandList;
    static Image commandSign;
    static int flashFrame;
    int flashWidth;
    int iFadeBlock;
    int[] iBlockArray;
    boolean bFadeComplete;
    byte shtFadeCode;
    byte shtNextState = -1;
    static boolean bFlashScreen;
    static int short_TypeCount;
    static int flashScreenColor;
    static byte short_Speed;
    Image scrollImage;
    boolean scrollActive;
    int scrollOffset;
    byte scrollMode;
    boolean textReady;
    int short_TypeString;
    int introFrame;
    int introTick;
    int introLength = 1;
    static int cursorX;
    static int cursorY;
    static int cursorW;
    static int cursorH;
    static int targetX;
    static int cameraStartX;
    static int targetH;
    static int cameraStartY;
    static SpriteAnimation helpSprite;
    static boolean helpVisible;
    static int cursorStyle;
    static int commandIndex;
    static int cameraX;
    static int cameraY;
    static boolean savedFlag;
    int introCount;
    int elapsedTime;
    MenuList dialogMenu2;
    MenuList battlePanel;
    static int commandActor;
    MenuList activeDialog;
    boolean bLock;
    int short_Lock;
    boolean canMove;

    // Restores the game state stored in the record store; false when there is no save or it cannot be read.
    private boolean loadSavedGame() {
        try {
            String storeName = "ACT4_NAME";
            RecordStore store = RecordStore.openRecordStore("ACT4_NAME", true);
            if (store.getNumRecords() == 0) {
                store.closeRecordStore();
                return false;
            }
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            ByteArrayInputStream stream = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(stream);
            for (int i = 0; i < entryList.size(); ++i) {
                RecordEntry entry = (RecordEntry)entryList.elementAt(i);
                entry.count = in.readInt();
                entry.state = in.readInt();
            }
            actors[0].hp = in.readInt();
            actors[0].maxHp = in.readInt();
            actors[0].mp = in.readInt();
            actors[0].maxMp = in.readInt();
            actors[0].attack = in.readInt();
            actors[0].defense = in.readInt();
            actors[0].agility = in.readInt();
            actors[0].luck = in.readInt();
            actors[0].level = in.readInt();
            actors[0].exp = in.readInt();
            actors[0].nextExp = in.readInt();
            actors[0].money = in.readInt();
            savedTotal = in.readInt();
            for (int i = 0; i < this.slots.length; ++i) {
                this.slots[i].level = in.readInt();
                this.slots[i].exp = in.readInt();
                this.slots[i].cooldown = in.readInt();
                this.slots[i].state = in.readInt();
            }
            for (int i = 0; i < equippedItems.length; ++i) {
                int itemId = in.readInt();
                if (itemId != -1) {
                    equippedItems[i] = new Item(itemId);
                    equippedItems[i].grade = in.readByte();
                    equippedItems[i].refine = in.readByte();
                }
            }
            int itemCount = in.readInt();
            for (int i = 0; i < itemCount; ++i) {
                Item item = new Item(in.readInt());
                item.amount = in.readInt();
                item.grade = in.readByte();
                item.refine = in.readByte();
                item.refresh();
                bagItems.addElement(item);
            }
            for (int i = 0; i < gameFlags.length; ++i) {
                gameFlags[i] = in.readInt();
            }
            int taskCount = in.readInt();
            for (int i = 0; i < taskCount; ++i) {
                int[] task = new int[]{in.readInt()};
                QuestTask.tasks.addElement(task);
            }
            savedCounter = in.readInt();
            savedFlag = in.readBoolean();
            in.close();
            stream.close();
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private void drawFlashBorder(Graphics g) {
        if (flashFrame <= 0) {
            return;
        }
        switch (flashFrame) {
            case 1: {
                flashFrame = 2;
                this.flashWidth = 3;
                break;
            }
            case 2: {
                ++this.flashWidth;
                if (this.flashWidth < 5) break;
                flashFrame = 3;
                break;
            }
            case 3: {
                --this.flashWidth;
                if (this.flashWidth > 0) break;
                flashFrame = -1;
            }
        }
        g.setColor(16711680);
        for (int i = 0; i < this.flashWidth; ++i) {
            g.drawLine(0, 0 + i, BaseCanvas.screenWidth, 0 + i);
            g.drawLine(0, BaseCanvas.screenHeight - i, BaseCanvas.screenWidth, BaseCanvas.screenHeight - i);
            g.drawLine(0 + i, 0, 0 + i, BaseCanvas.screenHeight);
            g.drawLine(BaseCanvas.screenWidth - 1 - i, 0, BaseCanvas.screenWidth - 1 - i, BaseCanvas.screenHeight);
        }
    }

    private void beginFade(int mode) {
        this.startFade(mode, 0);
    }

    // Mode 1 opens the screen column by column, mode 0 closes it; nextState is entered once opening is done.
    private void startFade(int mode, int nextState) {
        this.bFadeComplete = true;
        this.shtFadeCode = (byte)mode;
        this.shtNextState = -1;
        if (this.shtFadeCode == 1 && nextState != 0) {
            this.shtNextState = (byte)nextState;
            gameState = -100;
        }
        int columns = BaseCanvas.screenWidth / 20 + 1;
        this.iBlockArray = new int[columns];
        for (int i = 0; i < this.iBlockArray.length; ++i) {
            this.iBlockArray[i] = 0;
            if (this.shtFadeCode == 1) {
                this.iBlockArray[i] = 20;
            }
        }
        this.iFadeBlock = columns - 1;
        if (this.shtFadeCode == 1) {
            this.iFadeBlock = 1;
        }
    }

    private void drawFadeBlocks(Graphics g) {
        if (!this.bFadeComplete) {
            return;
        }
        int columns = BaseCanvas.screenWidth / 20 + 1;
        g.setColor(0);
        for (int i = 0; i < columns; ++i) {
            g.fillRect(i * 20, 0, 20 - this.iBlockArray[i], BaseCanvas.screenHeight);
        }
        if (this.shtFadeCode == 1) {
            for (int i = 0; i < this.iFadeBlock; ++i) {
                this.iBlockArray[i] -= 3;
                if (this.iBlockArray[i] <= 0) {
                    this.iBlockArray[i] = 0;
                }
                if (this.iBlockArray[i] == 14) {
                    ++this.iFadeBlock;
                }
                if (this.iFadeBlock < columns) continue;
                this.iFadeBlock = columns;
                if (this.iBlockArray[i] <= 0 && i == columns - 1) {
                    this.bFadeComplete = false;
                    if (cursorStyle == 1) {
                        cursorStyle = 0;
                    }
                    if (this.shtNextState != -1) {
                        gameState = this.shtNextState;
                    }
                }
            }
        }
        if (this.shtFadeCode == 0) {
            for (int i = columns - 1; i >= this.iFadeBlock; --i) {
                this.iBlockArray[i] += 3;
                if (this.iBlockArray[i] >= 20) {
                    this.iBlockArray[i] = 20;
                }
                if (this.iBlockArray[i] == 6) {
                    --this.iFadeBlock;
                }
                if (this.iFadeBlock > 0) continue;
                this.iFadeBlock = 0;
                if (this.iBlockArray[i] >= 20 && i == 0) {
                    this.bFadeComplete = false;
                    if (cursorStyle == 1) {
                        cursorStyle = 0;
                    }
                }
            }
        }
    }

    private static void drawScreenFlash(Graphics g) {
        if (!bFlashScreen) {
            return;
        }
        if (short_TypeCount % short_Speed == 0) {
            g.setColor(flashScreenColor);
            g.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        }
        --short_TypeCount;
        if (short_TypeCount <= 0) {
            bFlashScreen = false;
        }
    }

    private void startScroll(int mode) {
        if (this.scrollImage == null) {
            this.scrollImage = loadImage("/a2.png");
        }
        this.scrollActive = true;
        this.scrollMode = (byte)mode;
        if (this.scrollMode == 0) {
            this.scrollOffset = 0;
            return;
        }
        this.scrollOffset = this.scrollImage.getWidth();
    }

    // Slides a strip of the image in from the top and a flipped strip from the bottom, or back out.
    private void drawScroll(Graphics g) {
        if (!this.scrollActive || this.scrollImage == null) {
            return;
        }
        int width = this.scrollImage.getWidth();
        int count = BaseCanvas.screenWidth / width + 1;
        for (int i = 0; i < count; ++i) {
            drawImageIfPresent(g, this.scrollImage, i * width, -width + this.scrollOffset);
        }
        for (int i = 0; i < count; ++i) {
            g.drawRegion(this.scrollImage, 0, 0, this.scrollImage.getWidth(), this.scrollImage.getHeight(), 1, i * width, BaseCanvas.screenHeight - this.scrollOffset, 0);
        }
        if (this.scrollMode == 0) {
            this.scrollOffset += 5;
            if (this.scrollOffset >= width) {
                this.scrollOffset = width;
            }
        } else {
            this.scrollOffset -= 5;
            if (this.scrollOffset <= 0) {
                this.scrollOffset = 0;
                this.scrollActive = false;
                this.scrollImage = null;
            }
        }
    }

    public final void paint(Graphics g) {
        g.setFont(BaseCanvas.smallFont);
        if (!this.bFadeComplete) {
            resetClip(g);
            g.setColor(0);
            g.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
            g.setColor(16777215);
        }
        switch (gameState) {
            case -1: {
                String s0 = "\u662f\u5426\u58f0\u97f3\uff1f";
                String s1 = "(\u5173\u95ed\u58f0\u97f3\u6e38\u620f\u66f4\u6d41\u7545)";
                g.setColor(65280);
                drawString(g, s1, (BaseCanvas.screenWidth - measureString(s1)) / 2, BaseCanvas.screenHeight / 2 + BaseCanvas.rowPadding, 0);
                g.setColor(16777215);
                drawString(g, s0, (BaseCanvas.screenWidth - measureString(s0)) / 2, BaseCanvas.screenHeight / 2, 0);
                drawString(g, "\u662f", 5, BaseCanvas.screenHeight - BaseCanvas.rowPadding - 5, 0);
                String s2 = "\u9ed8\u8ba4\u5426";
                drawString(g, s2, (BaseCanvas.screenWidth - measureString(s2)) / 2, BaseCanvas.screenHeight - BaseCanvas.rowPadding - 5, 0);
                drawString(g, "\u5426", BaseCanvas.screenWidth - BaseCanvas.iFontWidth - 5, BaseCanvas.screenHeight - BaseCanvas.rowPadding - 5, 0);
                break;
            }
            case 0: {
                g.setColor(16777215);
                g.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                if (this.iconImages != null && this.iconImages[this.introFrame] != null) {
                    g.drawImage(this.iconImages[this.introFrame], (BaseCanvas.screenWidth - this.iconImages[this.introFrame].getWidth()) / 2, (BaseCanvas.screenHeight - this.iconImages[this.introFrame].getHeight()) / 2, 0);
                }
                ++this.introTick;
                if (this.introTick % 20 == 0) {
                    ++this.introFrame;
                }
                if (this.introTick < this.introLength * 20) break;
                gameState = -1;
                for (int i = 0; i < this.iconImages.length; ++i) {
                    this.iconImages[i] = null;
                }
                break;
            }
            case 1: {
                if (this.imageBackground != null) {
                    drawImageAnchored(g, this.imageBackground, (BaseCanvas.screenWidth - this.imageBackground.getWidth()) / 2, (BaseCanvas.screenHeight - this.imageBackground.getHeight()) / 2, 0);
                }
                if (mainMenu != null && this.textReady) {
                    mainMenu.paint(g);
                    this.activeSprite.setSequence(mainMenu.selectedIndex);
                    this.activeSprite.advance();
                    this.activeSprite.drawCurrentFrame(g, BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight);
                    break;
                }
                String s1 = "\u8bf7\u6309\u4efb\u610f\u952e\u7ee7\u7eed";
                this.drawTypewriterText(g, s1, (BaseCanvas.screenWidth - measureString(s1)) / 2, BaseCanvas.screenHeight - BaseCanvas.rowPadding * 2, 0);
                break;
            }
            case 2: 
            case 3: 
            case 4: 
            case 8: 
            case 10: 
            case 12: 
            case 13: 
            case 14: 
            case 16: 
            case 18: 
            case 19: 
            case 20: 
            case 21: 
            case 23: 
            case 25: 
            case 30: 
            case 31: 
            case 32: 
            case 34: 
            case 35: 
            case 36: 
            case 37: 
            case 38: {
                if (gameState == 2 || gameState == 23) {
                    this.updateCamera();
                }
                for (int i = 0; i < v_actorList.size(); ++i) {
                    SpriteAnimation sprite = (SpriteAnimation)v_actorList.elementAt(i);
                    if (sprite.flagH == 0) {
                        Actor actor = (Actor)sprite;
                        if (actor == null) continue;
                        if (actor.pendingAction != 0 || actor.shieldBaseX != 0) {
                            if (actor.pendingAction != 0) {
                                ++actor.nextAction;
                            }
                            if (actor.nextAction > actor.pendingAction) {
                                actor.nextAction = 0;
                                actor.pendingAction = 0;
                                actor.updateActor();
                            }
                            if (actor.shieldBaseX != 0) {
                                ++actor.guardX;
                            }
                            if (actor.guardX > actor.shieldBaseX) {
                                actor.guardX = 0;
                                actor.shieldBaseX = 0;
                                actor.updateActor();
                            }
                        } else {
                            actor.updateActor();
                        }
                        if (actor.type == 1) {
                            if (actor.finalPhase && actor.actionState == 0) {
                                v_actorList.removeElementAt(i--);
                            }
                        } else if (actor.finalPhase) {
                            v_actorList.removeElementAt(i--);
                        }
                        continue;
                    }
                    EffectSprite es = (EffectSprite)sprite;
                    if (es == null) continue;
                    es.tick();
                    if (!es.done) continue;
                    v_actorList.removeElementAt(i--);
                }
                this.paintMap(g);
                drawScreenFlash(g);
                // Collect on-screen sprites with their depth, then draw them from the lowest depth up.
                int[] arr1 = new int[v_actorList.size()];
                int[] arr2 = new int[v_actorList.size()];
                int pos = 0;
                for (int i = 0; i < v_actorList.size(); ++i) {
                    SpriteAnimation sprite = (SpriteAnimation)v_actorList.elementAt(i);
                    if (sprite.flagH == 0) {
                        Actor actor = (Actor)sprite;
                        if (!isOnScreen(actor)) continue;
                        switch (actor.flagI) {
                            case -1: {
                                arr1[pos] = actor.spanY - BaseCanvas.screenHeight;
                                break;
                            }
                            case 0: {
                                arr1[pos] = actor.spanY;
                                break;
                            }
                            case 1: {
                                arr1[pos] = actor.spanY + BaseCanvas.screenHeight;
                                break;
                            }
                        }
                        arr2[pos] = i;
                        ++pos;
                    } else {
                        EffectSprite effect = (EffectSprite)sprite;
                        switch (effect.flagI) {
                            case -1: {
                                arr1[pos] = effect.posY - BaseCanvas.screenHeight;
                                break;
                            }
                            case 0: {
                                arr1[pos] = effect.posY;
                                break;
                            }
                            case 1: {
                                arr1[pos] = effect.posY + BaseCanvas.screenHeight;
                                break;
                            }
                        }
                        arr2[pos] = i;
                        ++pos;
                    }
                }
                for (int i = 0; i < pos - 1; ++i) {
                    int max = arr1[i];
                    int maxId = arr2[i];
                    int maxPos = i;
                    for (int j = i + 1; j < pos; ++j) {
                        if (arr1[j] <= max) continue;
                        max = arr1[j];
                        maxId = arr2[j];
                        maxPos = j;
                    }
                    arr1[maxPos] = arr1[i];
                    arr1[i] = max;
                    arr2[maxPos] = arr2[i];
                    arr2[i] = maxId;
                }
                for (int i = pos - 1; i >= 0; --i) {
                    if (arr2[i] >= v_actorList.size()) continue;
                    SpriteAnimation sprite = (SpriteAnimation)v_actorList.elementAt(arr2[i]);
                    if (sprite.flagH == 0) {
                        ((Actor)sprite).render(g);
                        continue;
                    }
                    ((EffectSprite)sprite).paint(g);
                }
                drawHelpAtHero(g);
                this.drawEffects(g);
                this.drawWeather(g);
                this.paintScorePopup(g);
                this.drawBottomBar(g);
                this.findSelectedEntity();
                this.drawOverlay(g);
                this.drawItemMenu(g);
                drawNotice(g);
                this.drawFlashBorder(g);
                this.paintResults(g);
                this.paintMinimapHint(g);
                this.drawLootMenu(g);
                this.paintMenuPage(g);
                this.paintDeathScreen(g);
                this.paintShop(g);
                if (battleMenu != null) {
                    battleMenu.paint(g);
                }
                if (buyMenu != null) {
                    buyMenu.paint(g);
                }
                if (this.activeDialog != null) {
                    this.activeDialog.paint(g);
                }
                if (helpMenu != null) {
                    helpMenu.paint(g);
                }
                if (this.battlePanel != null) {
                    this.battlePanel.paint(g);
                }
                if (this.dialogMenu2 == null) break;
                this.dialogMenu2.paint(g);
                break;
            }
            case 5: {
                g.setColor(0);
                g.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                g.setColor(16711680);
                if (commandIndex == commandActor - 1) {
                    if (commandList == null) {
                        commandList = loadImage("/bj.png");
                    }
                    if (commandSign == null) {
                        commandSign = loadImage("/miss.png");
                    }
                    if (gp == null) {
                        gp = new SpriteAnimation("/gp.png", "/gp.act", 0);
                    }
                    if (Mp == null) {
                        Mp = new SpriteAnimation("/zi.png", "/zi.act", 0);
                    }
                }
                if (entryList != null && adrLoadList.size() > 0) {
                    int total = adrLoadList.size() - 1;
                    if (commandActor != -1) {
                        total = commandActor;
                    }
                    drawProgressBar(g, commandIndex, total, "\u52a0\u8f7d\u8d44\u6e90\u4e2d:");
                }
                break;
            }
            case 6: {
                aboutPanel.paint(g);
                break;
            }
            case 7: {
                drawPanelFrame(g, 0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                String s2 = "\u97f3\u4e50: ";
                if (musicOn) {
                    s2 = s2 + "{\u5f00}";
                } else {
                    s2 = s2 + "{\u5173}";
                }
                this.drawMarkedText(g, s2, (BaseCanvas.screenWidth - measureString(s2)) / 2, BaseCanvas.screenHeight / 2, 0);
                break;
            }
            case 9: {
                this.paintWorldMap(g);
                this.drawWeather(g);
                break;
            }
            case 11: {
                g.setColor(0);
                g.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
                if (this.elapsedTime == 1) {
                    gameState = 5;
                    this.resetGame(this.introCount);
                }
                ++this.elapsedTime;
                drawProgressBar(g, 0, 100, "\u52a0\u8f7d\u8d44\u6e90\u4e2d:");
                break;
            }
            case 15: {
                this.paintScroll(g);
                this.drawWeather(g);
                break;
            }
            case 17: {
                if (helpPanel == null) break;
                helpPanel.paint(g);
                break;
            }
            case 22: {
                this.drawWorldMap(g);
                break;
            }
            case 24: {
                this.paintWorldMap(g);
                this.paintMenu(g);
                this.drawWeather(g);
                break;
            }
            case 29: {
                String s7 = "\u6309\u4efb\u610f\u952e\u8fd4\u56de";
                drawString(g, s7, (BaseCanvas.screenWidth - measureString(s7)) / 2, BaseCanvas.screenHeight / 2, 0);
                break;
            }
            case 33: {
                if (this.confirmPopup == null) break;
                this.confirmPopup.paint(g);
                break;
            }
        }
        this.drawScroll(g);
        this.paintDialog(g);
        this.drawFadeBlocks(g);
        if (this.messageBox != null) {
            FloatingTextQueue.drawAll(g, cameraX, cameraY);
        }
        DialogManager.paintDialog(g);
        if (SlidingPanel.panelQueue.size() > 0) {
            SlidingPanel panel = (SlidingPanel)SlidingPanel.panelQueue.elementAt(0);
            panel.drawMenu(g);
            panel.drawOpening(g);
        }
        if (gameState == 2) {
            g.setColor(16711680);
            g.drawRect(cursorX, cursorY, cursorW, cursorH);
            g.setColor(255);
            g.drawRect(targetX, cameraStartX, targetH, cameraStartY);
            if (this.isPaused) {
                actors[0].hp = actors[0].maxHp;
                actors[0].mp = actors[0].maxMp;
                for (int i = 0; i < this.counters2.length; ++i) {
                    this.counters2[i] = 0;
                }
            }
        }
        this.processTextQueue();
        ++iTime_Call;
        if (this.bLock && this.short_Lock > 0) {
            --this.short_Lock;
            if (this.short_Lock <= 0) {
                this.bLock = false;
                this.short_Lock = 0;
                cursorStyle = 0;
                this.processTextQueue();
            }
        }
    }

    private void repaintNow() {
        this.repaint();
        this.serviceRepaints();
    }

    // Draws the text character by character with one character raised in turn.
    private void drawTypewriterText(Graphics g, String text, int x, int y, int outlineColor) {
        String str2 = text;
        g.setColor(outlineColor);
        if (this.short_TypeString < str2.length() * 2 - 2) {
            for (int i = 0; i < str2.length(); ++i) {
                if (this.short_TypeString == i) {
                    drawString(g, str2.charAt(i) + "", x + BaseCanvas.iFontWidth * i, y - BaseCanvas.rowPadding / 2, 0);
                    continue;
                }
                drawString(g, str2.charAt(i) + "", x + BaseCanvas.iFontWidth * i, y, 0);
            }
        }
        if (iTime_Call % 2 == 0) {
            ++this.short_TypeString;
        }
        if (this.short_TypeString > str2.length() * 2) {
            this.short_TypeString = 0;
        }
    }

    // A sequence of -1 hides the help sprite.
    private static void showHelpSprite(int sequence) {
        if (sequence == -1) {
            helpVisible = false;
            return;
        }
        if (helpSprite == null) {
            helpSprite = new SpriteAnimation("/ahelp.png", "/ahelp.act", 1);
        }
        if (helpSprite != null) {
            helpSprite.setSequence(sequence);
        }
        helpVisible = true;
    }

    private static void drawHelpAtHero(Graphics g) {
        if (helpVisible && helpSprite != null && actors[0] != null) {
            helpSprite.drawCurrentFrame(g, actors[0].spanX + cameraX, actors[0].spanY + cameraY);
            helpSprite.step();
        }
    }

    private static boolean isOnScreen(Actor hero) {
        return isOnScreenWithin(hero, 80, 40);
    }

    private static boolean isOnScreenWithin(Actor hero, int widthThreshold, int heightThreshold) {
        return hero.spanX + hero.maxGauge + widthThreshold > absoluteValue(cameraX) && hero.spanY + hero.gauge + heightThreshold > absoluteValue(cameraY) && hero.spanX < absoluteValue(cameraX) + BaseCanvas.screenWidth + widthThreshold && hero.spanY < absoluteValue(cameraY) + BaseCanvas.screenHeight + heightThreshold;
    }

    public static int compareTurnOrder(Actor attacker, Actor defender) {
        return calcDamage(attacker.getMaxAttack(), defender.getMaxDefense());
    }

    // Defense reduces the attack by defense / (defense + 300), plus up to 10% random bonus.
    private static int calcDamage(int attack, int defense) {
        int damage = attack - attack * (defense * 100 / (defense + 300)) / 100;
        return damage + getRand(0, damage * 10 / 100);
    }

    private static void drawNotice(Graphics g) {
        if (noticeTimer > 0) {
            --noticeTimer;
            int width = measureString(noticeText) + BaseCanvas.iFontWidth * 2;
            int height = BaseCanvas.rowPadding * 2;
            drawPanelFrame(g, BaseCanvas.screenWidth - width, 0, width, height);
            g.setColor(16711935);
            drawString(g, noticeText, BaseCanvas.screenWidth - width + BaseCanvas.iFontWidth, BaseCanvas.rowPadding / 2, 0);
        }
    }

    private void drawBottomBar(Graphics g) {
        if (this.scrollActive) {
            return;
        }
        if (this.brImages[9] != null) {
            drawImageIfPresent(g, this.brImages[9], BaseCanvas.screenWidth - this.brImages[9].getWidth(), BaseCanvas.screenHeight - this.brImages[9].getHeight());
        }
        if (this.canMove) {
            return;
        }
        this.drawHud(g);
    }
}
