package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements Runnable {
    static final String[] tabNames = new String[] { "状态", "物品", "技能", "任务", "系统" };
    static final String[] menuLabels = new String[] { "返回游戏", "返回大地图", "保存游戏", "游戏设置", "游戏帮助", "回主菜单" };
    static ItemList mainMenu;
    static ItemList itemMenu;
    static ItemList mainActionMenu;
    static ItemList bagMenu;
    static ItemList mapSheet;
    static ItemList battleMenu;
    static ListPanel helpPanel;
    ScrollText battleManager;
    Image[] brImages;
    Image indexIcon;
    static Vector loadQueue;
    static Vector flagList;
    static Vector bagItems;
    static Image[] imageCache;
    static byte dataCount;
    static byte MAX_CHANNEL;
    static byte screenState;
    static int animTick;
    static Actor[] heroes;
    static ItemData2[] equipSlots;
    static int flagCount;
    static int[] counters;
    static boolean musicOn;
    static int moodLevel;
    static MusicPlayer bgmPlayer;
    static int gold;
    static SpriteAnimation mainSprite;
    static SpriteAnimation menuSprite;
    static SpriteAnimation gpSprite;
    SpriteAnimation armSheet;
    DataTable npcData;
    static int resultTimer;
    static int resultScore;
    static int bonusPoints;
    EquipStats[] skills;
    int selectedSkill;
    int itemCursor;
    String bgmPath = "";
    static int[] settings;
    static int cameraX;
    static int cameraY;
    static boolean demoMode;
    Vector pendingEvents = new Vector<>();

    private static void changeMood(int i1) {
        switch (i1) {
            case 52: // '4'
            case 3:
                moodLevel -= 10;
                break;

            case 54: // '6'
            case 4:
                moodLevel += 10;
                break;
        }
        if (moodLevel < 0) {
            moodLevel = 0;
        }
        if (moodLevel > 100) {
            moodLevel = 100;
        }
    }

    private static int max(int i1, int i2) {
        return i1 <= i2 ? i2 : i1;
    }

    private static int min(int i1, int i2) {
        return i1 <= i2 ? i1 : i2;
    }

    // Center of the overlap of two rectangles, shifted by the camera offset.
    private static Point rectCenter(ShortRect rect1, ShortRect rect2) {
        int i1 = max(rect1.left, rect2.left);
        int i2 = max(rect1.top, rect2.top);
        int i3 = min(rect1.left + rect1.right, rect2.left + rect2.right);
        int i4 = min(rect1.top + rect1.bottom, rect2.top + rect2.bottom);
        int i5 = ((i3 - i1) / 2 + i1) + Math.abs(cameraX);
        int i6 = ((i4 - i2) / 2 + i2) + Math.abs(cameraY);
        return new Point(i5, i6);
    }

    private static Point rectCenterFromCoords(int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        return rectCenter(
            new ShortRect(i1, i2, i3, i4),
            new ShortRect(i5, i6, i7, i8)
        );
    }

    private void paintMenuPage(Graphics graphics1) {
        if (DialogManager.dialogs.size() > 0) {
            return;
        }
        if (menuSprite == null || itemMenu == null || menuSprite.image == null) {
            return;
        }
        int i1 = screenWidth / 2;
        int i2 = screenHeight / 2;
        int i3 = itemMenu.selectedIndex;
        if (screenState == 12) i3 += selectedSkill + 4;
        menuSprite.setSequence(i3);
        menuSprite.drawCurrentFrame(graphics1, i1, i2);

        if (i3 != 4 && mainActionMenu != null) mainActionMenu = null;
        if (i3 != 2 && screenState != 12) selectedSkill = 0;
        if (i3 != 1 && bagMenu != null) bagMenu = null;
        if (i3 != 3 && battleManager != null) {
            itemCursor = 0;
            battleManager = null;
        }

        ShortRect shortRect3 = null;
        switch (i3) {
            case 0: {
                ShortRect shortRect1 = menuSprite.getCurrentFrameRect(41);
                heroes[0].drawFrame(graphics1, shortRect1.left + i1, shortRect1.top + i2 + 30, animTick % 4, heroes[0].image, 0);

                shortRect3 = menuSprite.getCurrentFrameRect(63);
                String str6 = new StringBuffer().append("").append(heroes[0].level).toString();
                drawFontText(graphics1, str6, shortRect3.left + 3 + i1, shortRect3.top + i2, 3);

                shortRect3 = menuSprite.getCurrentFrameRect(64);
                String str7 = new StringBuffer().append("").append(heroes[0].cost).toString();
                drawFontText(graphics1, str7, shortRect3.left + 3 + i1, shortRect3.top + i2, 3);

                shortRect3 = menuSprite.getCurrentFrameRect(65);
                String str8 = new StringBuffer().append("").append(gold).toString();
                drawFontText(graphics1, str8, shortRect3.left + 3 + i1, shortRect3.top + i2, 3);

                shortRect3 = menuSprite.getCurrentFrameRect(58);
                String str9 = new StringBuffer().append("").append(heroes[0].hp).append("/").append(heroes[0].maxHp).toString();
                drawFontText(graphics1, str9, shortRect3.left + shortRect3.right + 3 + i1, shortRect3.top + i2, 3);

                shortRect3 = menuSprite.getCurrentFrameRect(59);
                String str10 = new StringBuffer().append("").append(heroes[0].mp).append("/").append(heroes[0].maxMp).toString();
                drawFontText(graphics1, str10, shortRect3.left + shortRect3.right + 3 + i1, shortRect3.top + i2, 3);

                shortRect3 = menuSprite.getCurrentFrameRect(60);
                String str11 = new StringBuffer().append("").append(heroes[0].attack).toString();
                drawFontText(graphics1, str11, shortRect3.left + shortRect3.right + 3 + i1, shortRect3.top + i2, 3);

                shortRect3 = menuSprite.getCurrentFrameRect(61);
                String str12 = new StringBuffer().append("").append(heroes[0].defense).toString();
                drawFontText(graphics1, str12, shortRect3.left + shortRect3.right + 3 + i1, shortRect3.top + i2, 3);

                shortRect3 = menuSprite.getCurrentFrameRect(62);
                String str13 = new StringBuffer().append("").append(heroes[0].critChance).toString();
                drawFontText(graphics1, str13, shortRect3.left + shortRect3.right + 3 + i1, shortRect3.top + i2, 3);
                break;
            }
            case 1: {
                shortRect3 = menuSprite.getCurrentFrameRect(56);
                String str14 = new StringBuffer().append("").append(gold).toString();
                drawFontText(graphics1, str14, shortRect3.left + i1 + 3, shortRect3.top + i2, 3);

                if (armSheet == null) {
                    armSheet = new SpriteAnimation("/arm.png", "/arm.act", 0);
                }

                if (bagMenu == null) {
                    openUseMenu(itemMenu, "0+1+2+3+4+5+6+7+8+9+10+11+12+13");
                }

                if (bagMenu != null) {
                    // First visible slot: the bag scrolls by rows of 7 once the cursor passes the first 21 slots.
                    int i15 = 0;
                    if (bagMenu.selectedIndex >= 21) {
                        i15 = (bagMenu.selectedIndex - 21) / 7 + 1;
                        i15 *= 7;
                    }

                    int i24 = i15 + 21;
                    if (bagItems.size() < i24) i24 = bagItems.size();
                    if (i24 > bagItems.size()) i24 = bagItems.size();

                    for (int i26 = i15; i26 < i24; i26++) {
                        ItemData2 item21;
                        if ((item21 = (ItemData2)bagItems.elementAt(i26)) != null) {
                            ShortRect shortRect11 = menuSprite.getCurrentFrameRect(63 + i26 - i15);

                            ShortRect shortRect12;
                            short s7 = 0;
                            short s8 = 0;
                            if ((shortRect12 = armSheet.getRect(item21.setCount)) != null) {
                                s7 = shortRect12.right;
                                s8 = shortRect12.bottom;
                            }

                            armSheet.drawPart(
                                graphics1,
                                shortRect11.left + i1 + (shortRect11.right - s7) / 2,
                                shortRect11.top + i2 + (shortRect11.bottom - s8 + 2) / 2,
                                item21.setCount,
                                0
                            );
                            String str15 = new StringBuffer().append("").append(item21.flag).toString();
                            drawFontText(graphics1, str15, shortRect11.left + i1 + 1, shortRect11.top + i2 + 1, 3);
                        }
                    }

                    if (bagMenu != null && screenState == 13) {
                        ItemData2 item22 = (ItemData2)bagItems.elementAt(bagMenu.selectedIndex);
                        shortRect3 = menuSprite.getCurrentFrameRect(54);
                        drawString(graphics1, item22.name, shortRect3.left + i1 + 3, shortRect3.top + i2, 0);
                        ShortRect shortRect13 = menuSprite.getCurrentFrameRect(63 + bagMenu.selectedIndex - i15);
                        int i16 = i1 + shortRect13.left + 10;
                        int i17 = i2 + shortRect13.top + 30;
                        graphics1.drawImage(this.indexIcon, i16, i17 - 20 + animTick % 2, 0);
                        drawPanelFrame(graphics1, i1 - 65 - 3, i17 - 3, 137, 105);
                        menuSprite.getCurrentFrameRect(60);
                        if (ItemData2.itemDetails != null) {
                            ItemData2.itemDetails.drawText(graphics1, i1 - 65, i17);
                        } else {
                            item22.setWidth(130);
                            ItemData2.itemDetails.setClip(true, 130, 100);
                        }
                    }
                }
                break;
            }
            case 2:
            case 6:
            case 7:
            case 8:
            case 9: {
                shortRect3 = menuSprite.getCurrentFrameRect(46);
                String str24 = new StringBuffer().append("").append(bonusPoints).toString();
                drawFontText(graphics1, str24, shortRect3.left + shortRect3.right + 3 + i1, shortRect3.top + i2, 3);

                shortRect3 = menuSprite.getCurrentFrameRect(63);
                String str25 = new StringBuffer().append("").append(skills[0].count).toString();
                drawFontText(graphics1, str25, shortRect3.left + 3 + i1, shortRect3.top + i2 + 3, 3);

                shortRect3 = menuSprite.getCurrentFrameRect(64);
                String str26 = new StringBuffer().append("").append(skills[1].count).toString();
                drawFontText(graphics1, str26, shortRect3.left + 3 + i1, shortRect3.top + i2 + 3, 3);

                shortRect3 = menuSprite.getCurrentFrameRect(65);
                String str27 = new StringBuffer().append("").append(skills[2].count).toString();
                drawFontText(graphics1, str27, shortRect3.left + 3 + i1, shortRect3.top + i2 + 3, 3);

                shortRect3 = menuSprite.getCurrentFrameRect(66);
                String str28 = new StringBuffer().append("").append(skills[3].count).toString();
                drawFontText(graphics1, str28, shortRect3.left + 3 + i1, shortRect3.top + i2 + 3, 3);

                if (screenState == 12) {
                    ShortRect shortRect17 = menuSprite.getCurrentFrameRect(73);
                    String str33 = new StringBuffer().append("").append(EquipStats.fileData.getValue(selectedSkill, 2)).toString();
                    drawFontText(graphics1, str33, shortRect17.left + shortRect17.right + 3 + i1, shortRect17.top + i2, 3);

                    shortRect17 = menuSprite.getCurrentFrameRect(79);
                    int i34 = skills[selectedSkill].critBonus;
                    String str35 = new StringBuffer().append("^").append(i34).toString();
                    drawFontText(graphics1, str35, shortRect17.left + shortRect17.right + 3 + i1, shortRect17.top + i2, 3);

                    shortRect17 = menuSprite.getCurrentFrameRect(80);
                    int i36 = skills[selectedSkill].spdBonus;
                    String str37 = new StringBuffer().append("^").append(i36).toString();
                    drawFontText(graphics1, str37, shortRect17.left + shortRect17.right + 3 + i1, shortRect17.top + i2, 3);

                    shortRect17 = menuSprite.getCurrentFrameRect(81);
                    int i38 = skills[selectedSkill].dodgeBonus;
                    String str39 = new StringBuffer().append("^").append(i38).toString();
                    drawFontText(graphics1, str39, shortRect17.left + shortRect17.right + 3 + i1, shortRect17.top + i2, 3);

                    shortRect17 = menuSprite.getCurrentFrameRect(67);
                    String str40 = new StringBuffer().append("").append(skills[selectedSkill].atkBonus).toString();
                    drawFontText(graphics1, str40, shortRect17.left + shortRect17.right + 3 + i1, shortRect17.top + i2, 3);

                    shortRect17 = menuSprite.getCurrentFrameRect(68);
                    String str41 = new StringBuffer().append("").append(skills[selectedSkill].defBonus).toString();
                    drawFontText(graphics1, str41, shortRect17.left + shortRect17.right + 3 + i1, shortRect17.top + i2, 3);
                    String str18 = EquipStats.fileData.getString(0, selectedSkill);
                    drawString(graphics1, str18, shortRect17.left + i1, shortRect17.top - rowPadding - 3 + i2, 0);

                    shortRect17 = menuSprite.getCurrentFrameRect(69);
                    String str42 = new StringBuffer().append("").append(skills[selectedSkill].lukBonus).toString();
                    drawFontText(graphics1, str42, shortRect17.left + shortRect17.right + 3 + i1, shortRect17.top + i2, 3);
                } else {
                    shortRect3 = menuSprite.getCurrentFrameRect(59);
                    String str43 = EquipStats.fileData.getString(0, 0);
                    drawString(graphics1, str43, shortRect3.left + shortRect3.right + 3 + i1, shortRect3.top + i2, 0);

                    shortRect3 = menuSprite.getCurrentFrameRect(60);
                    String str44 = EquipStats.fileData.getString(0, 1);
                    drawString(graphics1, str44, shortRect3.left + shortRect3.right + 3 + i1, shortRect3.top + i2, 0);

                    shortRect3 = menuSprite.getCurrentFrameRect(61);
                    String str45 = EquipStats.fileData.getString(0, 2);
                    drawString(graphics1, str45, shortRect3.left + shortRect3.right + 3 + i1, shortRect3.top + i2, 0);

                    shortRect3 = menuSprite.getCurrentFrameRect(62);
                    String str46 = EquipStats.fileData.getString(0, 3);
                    drawString(graphics1, str46, shortRect3.left + shortRect3.right + 3 + i1, shortRect3.top + i2, 0);
                }
                break;
            }

            case 3: {
                shortRect3 = menuSprite.getCurrentFrameRect(49);
                if (gpSprite == null) {
                    gpSprite = new SpriteAnimation("/gp.png", "/gp.act", 0);
                } else {
                    gpSprite.setSequence(itemCursor);
                    gpSprite.drawCurrentFrame(graphics1, shortRect3.left + i1 + 3, shortRect3.top + i2 + 3);
                }

                shortRect3 = menuSprite.getCurrentFrameRect(45);
                String str16 = this.npcData.getString(0, itemCursor);
                graphics1.setColor(16777215);
                drawString(graphics1, str16, shortRect3.left + shortRect3.right + i1 - measureString(str16) / 2, shortRect3.top + i2 + 3, 0);

                shortRect3 = menuSprite.getCurrentFrameRect(58);
                String str17 = this.npcData.getString(1, itemCursor);
                if (battleManager == null) {
                    battleManager = new ScrollText(str17, shortRect3.right * 2 - 30);
                    if (battleManager != null) {
                        battleManager.setClip(true, shortRect3.right * 2 - 30, shortRect3.bottom - 6);
                        battleManager.setScrollStep(1);
                    }
                } else {
                    battleManager.drawText(graphics1, shortRect3.left + i1 + 3, shortRect3.top + i2 + 3);
                }

                if (screenState == 16) {
                    shortRect3 = menuSprite.getCurrentFrameRect(45);
                    menuSprite.drawPart(graphics1, shortRect3.left + i1 - 3 - 10 + animTick % 2, shortRect3.top + i2 + 3, 45, 2);
                    menuSprite.drawPart(graphics1, shortRect3.left + shortRect3.right * 2 + i1 + 5 - animTick % 2, shortRect3.top + i2 + 3, 45, 0);
                }
                break;
            }

            case 4: {
                if (mainActionMenu == null) {
                    shortRect3 = menuSprite.getCurrentFrameRect(45);
                    String[] strArray5 = menuLabels;
                    mainActionMenu = new ItemList(0, 0, null, strArray5, 140 / strArray5.length);
                    if (mainActionMenu != null) {
                        mainActionMenu.itemWidth = 140;
                        mainActionMenu.x = (screenWidth - mainActionMenu.itemWidth) / 2;
                        mainActionMenu.y = i2 + shortRect3.top + 10;
                        mainActionMenu.rowHeight = (byte)(140 / mainActionMenu.items.length);
                        mainActionMenu.showSelected = false;
                    }
                }
                if (mainActionMenu != null) mainActionMenu.paint(graphics1);
                break;
            }
        }
    }

    private void paintScorePopup(Graphics graphics1) {
        if (resultTimer > 0 && mainSprite != null) {
            resultTimer--;

            String str5 = new StringBuffer().append("").append(resultScore).toString();
            int i3 = screenWidth - 35 - str5.length() * 22;
            mainSprite.setSequence(0);
            mainSprite.advance();
            mainSprite.loopFrame = 100;
            mainSprite.drawCurrentFrame(graphics1, i3, 70);

            drawFontText(graphics1, str5, i3 + 30, 70, 1);

            drawImageIfPresent(graphics1, this.brImages[6], i3 - 20, 85);

            // The bar image is clipped to the remaining share of the timer.
            graphics1.setClip(i3 - 15, 89, resultTimer * this.brImages[7].getWidth() / 50, this.brImages[7].getHeight());
            drawImageIfPresent(graphics1, this.brImages[7], i3 - 15, 89);
            resetClip(graphics1);

            if (resultTimer <= 0) {
                mainSprite.frameInSeq = 0;
                resultScore = 0;
            }
        }

    }

    private void openRecord(String str1) {
        if (bgmPlayer == null) {
            return;
        }
        bgmPlayer.stop();
        bgmPlayer.player.close();
        bgmPlayer.player = null;
        bgmPlayer = null;
        bgmPlayer = new MusicPlayer(str1);
        bgmPlayer.play();
        this.bgmPath = str1;
    }

    private void ensureRecord(String str1) {
        if (this.bgmPath != null && this.bgmPath.equals(str1)) {
            return;
        }
        if (!musicOn) {
            return;
        }
        openRecord(str1);
    }

    private void openTreasure(Actor actor) {
        int i2 = actor.cooldown;
        if (isFlagSet(i2) == 0) {
            addDialogueLine("箱子已空", 10);
            return;
        }
        if (actor.targetId <= 0) {
            String[] strArray13 = wrapText(actor.scriptName, 9999, '*');
            for (int i14 = 0; i14 < strArray13.length; i14++) {
                String str12 = strArray13[i14];
                int i15 = parseCode(str12);
                if (i15 < 0) {
                    int i17;
                    setPoints(i17 = absoluteValue(i15));
                    String str19 = new StringBuffer().append("获得金钱").append(i17).toString();
                    addDialogueLine(str19, 10);
                } else {
                    addNewItem(i15);
                    String str16 = new StringBuffer().append("获得").append(ItemData2.itemFile.getString(0, i15)).toString();
                    addDialogueLine(str16, 10);
                }
            }
            setFlag(i2, 0);
            actor.facing = 1;
            return;
        }
        ItemData2 item5 = new ItemData2(actor.targetId);
        if (countItem(actor.targetId) > 0) {
            String str10 = new StringBuffer().append("使用").append(item5.name).toString();
            addDialogueLine(str10, 10);

            String[] strArray7 = wrapText(actor.scriptName, 9999, '*');
            for (int i8 = 0; i8 < strArray7.length; i8++) {
                String str11 = strArray7[i8];
                int i16 = parseCode(str11);
                if (i16 < 0) {
                    int i18;
                    setPoints(i18 = absoluteValue(i16));
                    String str20 = new StringBuffer().append("获得金钱").append(i18).toString();
                    addDialogueLine(str20, 10);
                } else {
                    addNewItem(i16);
                    String str17 = new StringBuffer().append("获得").append(ItemData2.itemFile.getString(0, i16)).toString();
                    addDialogueLine(str17, 10);
                }
            }
            setFlag(i2, 0);
            actor.facing = 1;
            return;
        }

        String str4 = new StringBuffer().append("缺少").append(item5.name).toString();
        addDialogueLine(str4, 10);
    }

    private static int countItem(int i1) {
        for (int i2 = 0; i2 < bagItems.size(); i2++) {
            ItemData2 item3 = (ItemData2)bagItems.elementAt(i2);
            if (item3.id == i1) return item3.flag;
        }

        return 0;
    }

    private static String readUtf8Resource(String str1) {
        byte[] byteArray5;
        if ((byteArray5 = readResource(str1)) == null) return null;

        String str3 = null;
        try {
            // The first 6 bytes of the resource are a header.
            str3 = new String(byteArray5, 6, byteArray5.length - 6, "UTF-8");
        } catch (Exception exception8) {
            System.out.println(new StringBuffer().append("!").append(str1).toString());
        }

        return str3;
    }

    private static int countChar(String str1, char c2) {
        int i3 = 0;

        for (int i4 = 0; i4 < str1.length(); i4++) {
            if (str1.charAt(i4) == c2) {
                i3++;
            }
        }

        return i3;
    }

    public static String[] splitFields(String str1) {
        String[] strArray5 = null;
        try {
            String str2;
            if ((str2 = readUtf8Resource(str1)) == null) {
                return null;
            }

            strArray5 = new String[countChar(str2, '|')];
            splitInto(str2, strArray5, null, null, null, '|');
        } catch (Exception exception6) {
            Exception exception3;
            (exception3 = exception6).printStackTrace();
        }

        return strArray5;
    }

    private void openMainMenu() {
        if (this.pendingEvents.size() > 0 || loadQueue.size() > 0) {
            return;
        }

        if (menuSprite == null) {
            menuSprite = new SpriteAnimation("/gameMenu.png", "/gameMenu.act", 1);
        }
        itemMenu = new ItemList(0, 0, null, tabNames, 0);
        setDarkMode(false);
        screenState = 3;
    }

    private static void openOptionMenu() {
        if (mainActionMenu == null) {
            mainActionMenu = new ItemList(0, 0, null, menuLabels, 4);
            if (mainActionMenu.totalHeight > 145) {
                mainActionMenu.visibleCount = 3;
            }
        }

        if (mainActionMenu != null) {
            mainActionMenu.showSelected = true;
            mainActionMenu.reserved = screenState;
        }
        screenState = 4;
    }

    public final void keyReleased(int i1) {
        switch (GameCanvas.remapIndex(i1)) {
            case 2:
            case 56: {
                running = false;
                break;
            }
            case 1:
            case 50: {
                paused = false;
                break;
            }
            case 4:
            case 54: {
                menuOpen = false;
                break;
            }
            case 5:
            case 53: {
                battleMode = false;
                break;
            }
            case 3:
            case 52: {
                dialogShown = false;
                break;
            }
            case 49: {
                tutorialDone = false;
            }
        }
    }

    private static void loadSettings() {
        try {
            RecordStore recordStore8;
            String recordName7;
            if ((recordStore8 = RecordStore.openRecordStore(recordName7 = "ACT4_SET", true)).getNumRecords() == 0) {
                recordStore8.closeRecordStore();
                return;
            }

            byte[] byteArray9 = recordStore8.getRecord(1);
            recordStore8.closeRecordStore();
            ByteArrayInputStream byteArrayInputStream19 = new ByteArrayInputStream(byteArray9);

            DataInputStream dataInputStream10;
            (dataInputStream10 = new DataInputStream(byteArrayInputStream19)).readInt();
            moodLevel = dataInputStream10.readInt();

            for (int i3 = 0; i3 < settings.length; i3++) {
                settings[i3] = dataInputStream10.readInt();
            }

            dataInputStream10.close();
            byteArrayInputStream19.close();
            return;
        } catch (Exception exception20) {
            Exception exception1;
            (exception1 = exception20).printStackTrace();
        }
    }

    public final void saveGame() {
        try {
            ByteArrayOutputStream byteArrayOutputStream17;
            DataOutputStream dataOutputStream16 = new DataOutputStream(
                byteArrayOutputStream17 = new ByteArrayOutputStream()
            );

            for (int i1 = 0; i1 < flagList.size(); i1++) {
                SaveEntry saveEntry2 = (SaveEntry)flagList.elementAt(i1);
                dataOutputStream16.writeInt(saveEntry2.key);
                dataOutputStream16.writeInt(saveEntry2.value);
            }

            dataOutputStream16.writeInt(heroes[0].hp);
            dataOutputStream16.writeInt(heroes[0].maxHp);
            dataOutputStream16.writeInt(heroes[0].mp);
            dataOutputStream16.writeInt(heroes[0].maxMp);
            dataOutputStream16.writeInt(heroes[0].attack);
            dataOutputStream16.writeInt(heroes[0].defense);
            dataOutputStream16.writeInt(heroes[0].speed);
            dataOutputStream16.writeInt(heroes[0].range);
            dataOutputStream16.writeInt(heroes[0].critChance);
            dataOutputStream16.writeInt(heroes[0].dodgeChance);
            dataOutputStream16.writeInt(heroes[0].level);
            dataOutputStream16.writeInt(heroes[0].cost);
            dataOutputStream16.writeInt(bonusPoints);

            int i3;
            for (i3 = 0; i3 < skills.length; i3++) {
                dataOutputStream16.writeInt(skills[i3].atkBonus);
                dataOutputStream16.writeInt(skills[i3].defBonus);
                dataOutputStream16.writeInt(skills[i3].lukBonus);
                dataOutputStream16.writeInt(skills[i3].count);
            }

            for (i3 = 0; i3 < equipSlots.length; i3++) {
                if (equipSlots[i3] == null) {
                    dataOutputStream16.writeInt(-1);
                } else {
                    dataOutputStream16.writeInt(equipSlots[i3].id);
                    dataOutputStream16.writeByte(equipSlots[i3].level);
                    dataOutputStream16.writeByte(equipSlots[i3].tier);
                }
            }

            dataOutputStream16.writeInt(bagItems.size());
            for (i3 = 0; i3 < bagItems.size(); i3++) {
                ItemData2 item13;
                dataOutputStream16.writeInt((item13 = (ItemData2)bagItems.elementAt(i3)).id);
                dataOutputStream16.writeInt(item13.flag);
                dataOutputStream16.writeByte(item13.level);
                dataOutputStream16.writeByte(item13.tier);
            }

            for (i3 = 0; i3 < counters.length; i3++) {
                dataOutputStream16.writeInt(counters[i3]);
            }

            dataOutputStream16.writeInt(QuestTask.tasks.size());
            for (i3 = 0; i3 < QuestTask.tasks.size(); i3++) {
                dataOutputStream16.writeInt(((int[])((int[])QuestTask.tasks.elementAt(i3)))[0]);
            }

            dataOutputStream16.writeInt(flagCount);
            dataOutputStream16.writeBoolean(demoMode);

            RecordStore recordStore18;
            String recordName3;
            if ((recordStore18 = RecordStore.openRecordStore(recordName3 = "ACT4_NAME", true)).getNumRecords() > 0) {
                recordStore18.setRecord(1, byteArrayOutputStream17.toByteArray(), 0, byteArrayOutputStream17.toByteArray().length);
            } else {
                recordStore18.addRecord(byteArrayOutputStream17.toByteArray(), 0, byteArrayOutputStream17.toByteArray().length);
            }

            recordStore18.closeRecordStore();
            dataOutputStream16.close();
            byteArrayOutputStream17.close();
            return;
        } catch (Exception exception19) {
            Exception exception11;
            (exception11 = exception19).printStackTrace();
            return;
        }
    }

    // Splits the text at each separator and hands the fields out in turn to the given arrays
    // (as many as are non-null, up to four), one row per round.
    public static void splitInto(String str1, String[] strArray2, String[] strArray3, String[] strArray4, String[] strArray5, char c3) {
        int i6 = 4;
        if (strArray3 == null && strArray4 == null && strArray5 == null) {
            i6 = 1;
        } else if (strArray4 == null && strArray5 == null) {
            i6 = 2;
        } else if (strArray5 == null) {
            i6 = 3;
        }

        int i7 = 0;
        int i14 = 0;
        int i15 = 0;

        for (int i16 = 0; i16 < str1.length(); i16++) {
            if (str1.charAt(i16) == c3) {

                switch (i7) {
                    case 0: {
                        strArray2[i15] = new String(str1.substring(i14, i16));
                        break;
                    }
                    case 1: {
                        strArray3[i15] = new String(str1.substring(i14, i16));
                        break;
                    }
                    case 2: {
                        strArray4[i15] = new String(str1.substring(i14, i16));
                        break;
                    }
                    case 3: {
                        strArray5[i15] = new String(str1.substring(i14, i16));
                        break;
                    }
                }

                if (++i7 >= i6) {
                    i7 = 0;
                    ++i15;
                }

                i14 = i16 + 1;
            }
        }

    }
}
