package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas implements Runnable {
    static int idleState = -10;
    static final String[] tabNames = {"状态", "物品", "技能", "任务", "系统"};
    static final String[] menuLabels = {"返回游戏", "返回大地图", "保存游戏", "游戏设置", "游戏帮助", "回主菜单"};
    static ItemList mainMenu;
    static ItemList itemMenu;
    static ItemList mainActionMenu;
    static ItemList bagMenu;
    static ItemList mapSheet;
    static ItemList battleMenu;
    static ItemList buyMenu;
    static ItemList helpMenu;
    static ItemList itemDeleteMenu;
    static ItemList dialogMenu;
    static ListPanel aboutPanel;
    static ListPanel helpPanel;
    ListPanel confirmPopup;
    ScrollText battleManager;
    static Image overlayImage;
    static Vector actors;
    static Vector loadQueue;
    static Vector bagItems;
    static Vector effectQueue;
    static final byte START_STATE = -1;
    static byte screenState;
    static byte prevScene;
    static Actor[] heroes;
    static ItemData2[] equipSlots;
    static int prevAction;
    static String sceneName;
    static boolean musicOn;
    static MusicPlayer bgmPlayer;
    static int gold;
    FloatingTextQueue messageBox = new FloatingTextQueue();
    DataTable npcData;
    static int selectedIndex;
    static boolean isBusy;
    static boolean inputLocked;
    int spellIndex;
    static byte questStage;
    static byte questCounter;
    static byte questTarget;
    static byte shakeMode;
    static int bonusPoints;
    EquipStats[] skills;
    int[] counters2;
    int selectedSkill;
    int itemCursor;
    static AnimSprite[] effectSprites;
    static Image backdropImage;
    static Image healImage;
    String bgmPath = "";
    boolean textReady;
    static int dragState;
    static int cameraX;
    static int cameraY;
    int gridCols;
    int gridRows;
    int cursorIndex;
    boolean cursorVisible;
    static Vector availableSkills;
    static int currentLevel;
    static int mapPrefix;
    ItemList dialogMenu2;
    ItemList battlePanel;
    ItemList buyConfirmMenu;
    ItemList bagDialog;
    static Vector buyList;
    static Vector deleteList;
    static boolean autoBattle;
    ItemList activeDialog;
    boolean isLocked;
    Vector pendingEvents = new Vector<>();
    boolean canSleep;
    int shopQuantity;

    private void handleKeyInput(int key) {
        switch (screenState) {
            case -1:
                changeMood(key);
                if (key != 7 && key != 6 && key != 5 && key != 53) {
                    return;
                }
                // 选择是否开启音乐
                if (BaseCanvas.softKeysSwapped) {
                    switch (key) {
                        case 6:
                            musicOn = false;
                            break;
                        case 7:
                            musicOn = true;
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (key) {
                        case 6:
                            musicOn = true;
                            break;
                        case 7:
                            musicOn = false;
                            break;
                        default:
                            break;
                    }
                }
                confirmSoundSetting();
                return;
            case 1:
                if (mainMenu != null && textReady) {
                    if (key == 1 || key == 2) {
                        return;
                    }
                    if (!mainMenu.handleKey(key)) {
                        if (!textReady) {
                            textReady = !textReady;
                        }
                        return;
                    }
                }
                textReady = true;
                return;
            case 2:
                if (isBusy || inputLocked || loadQueue.size() > 0) {
                    return;
                }

                handleActionKey(key);
                return;
            case 3:
                if (itemMenu != null) {
                    switch (key) {
                        case 2:
                        case 3:
                        case 4:
                        case 7:
                        case 52:
                        case 54:
                        case 56:
                            if (key == 2 || key == 56) {
                                key = 5;
                            }
                            if (!itemMenu.handleKey(key)) {
                                clearMenus();
                                screenState = 2;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                return;

            case 4:
                if (mainActionMenu == null) {
                    return;
                }

                if (mainActionMenu.selectedIndex == 0) {
                    switch (key) {
                        case 1:
                        case 50:
                            screenState = mainActionMenu.reserved;
                            mainActionMenu = null;
                            return;
                        default:
                            break;
                    }
                }

                if (!mainActionMenu.handleKey(key)) {
                    screenState = mainActionMenu.reserved;
                    mainActionMenu = null;
                    return;
                }
                return;
            case 6:
                if (aboutPanel != null && (!aboutPanel.onKey(key) || isActionKey(key))) {
                    screenState = aboutPanel.frameStyle;
                    aboutPanel = null;
                    return;
                }
                return;
            case 7:
                changeMood(key);
                switch (key) {
                    case 5:
                    case 53:
                        musicOn = !musicOn;
                        if (musicOn) {
                            if (bgmPath.equals("")) {
                                openRecord("/b1.mid");
                                return;
                            }
                            openRecord(bgmPath);
                            return;
                        }

                        bgmPlayer.stop();
                        return;
                    case 7:
                        screenState = prevScene;
                        return;
                    default:
                        break;
                }
                return;
            case 8:
                if (mapSheet != null) {
                    if (mapSheet.selectedIndex == 0 && (key == 1 || key == 50)) {
                        screenState = mapSheet.reserved;
                        mapSheet = null;
                        ItemData2.itemDetails = null;
                        return;
                    }

                    if (!mapSheet.handleKey(key)) {
                        screenState = mapSheet.reserved;
                        mapSheet = null;
                        ItemData2.itemDetails = null;
                        return;
                    }
                }
                if (mapSheet != null) {
                    int itemX = 0;
                    int itemY = 0;
                    ItemData2 item = equipSlots[mapSheet.selectedIndex];
                    if (item != null) {
                        item.setWidth(130);
                        ItemData2.itemDetails.setClip(true, 130, 100);
                        return;
                    }
                    return;
                }
                return;
            case 9:
                handleWorldKey(key);
                return;
            case 12:
                switch (key) {
                    case 1:
                    case 3:
                    case 50:
                    case 52:
                        if (selectedSkill == 0) {
                            screenState = prevScene;
                            return;
                        }

                        selectedSkill--;
                        return;
                    case 2:
                    case 4:
                    case 54:
                    case 56:
                        selectedSkill++;
                        if (selectedSkill >= EquipStats.fileData.rowCount) {
                            selectedSkill = 0;
                            return;
                        }
                        return;
                    case 5:
                    case 6:
                    case 53:
                        if (skills[selectedSkill].count >= skills[selectedSkill].magBonus) {
                            addDialogueLine("已是最高级!", 10);
                            return;
                        }

                        if (bonusPoints >= skills[selectedSkill].hpBonus) {
                            bonusPoints -= skills[selectedSkill].hpBonus;
                            skills[selectedSkill].count++;
                            heroes[0].attack += skills[selectedSkill].critBonus;
                            heroes[0].defense += skills[selectedSkill].spdBonus;
                            addDialogueLine("技能已升级!", 10);
                            return;
                        }
                        addDialogueLine("技能点不足!", 10);
                        return;
                    case 7:
                        screenState = prevScene;
                        return;
                    default:
                        break;
                }
                return;
            case 13:
                if (bagMenu != null) {
                    int itemX = 0;
                    int itemY = 0;
                    switch (key) {
                        case 1:
                        case 50: {
                            if (bagMenu.selectedIndex < 7) {
                                screenState = bagMenu.reserved;
                                bagMenu = null;
                                break;
                            }

                            int target = bagMenu.selectedIndex - 7;
                            if (target <= 0) {
                                target = 0;
                            }

                            bagMenu.scrollToIndex(target);
                            break;
                        }
                        case 2:
                        case 56:
                            if (bagMenu.selectedIndex + 7 < bagMenu.itemCount) {
                                int target = bagMenu.selectedIndex + 7;
                                if (target >= bagMenu.itemCount) {
                                    target = bagMenu.itemCount - 1;
                                }

                                bagMenu.scrollToIndex(target);
                            }
                            break;
                        default:
                            if (!bagMenu.handleKey(key)) {
                                screenState = bagMenu.reserved;
                                bagMenu = null;
                            }
                            break;
                    }

                    if (bagMenu != null) {
                        itemX = 0;
                        ItemData2 item = (ItemData2) bagItems.elementAt(bagMenu.selectedIndex);
                        item.setWidth(130);
                        ItemData2.itemDetails.setClip(true, 130, 100);
                    }
                    return;
                }
                return;
            case 14:
                if (battleMenu != null && !battleMenu.handleKey(key)) {
                    screenState = battleMenu.reserved;
                    battleMenu = null;
                    return;
                }
                return;
            case 15:
                if (key == 1 || key == 50) {
                    paused = true;
                }

                if (key == 2 || key == 53) {
                    running = true;
                }

                // 数字0的按键
                if (key == 48 && canSleep) {
                    advanceStoryCount();
                }
                return;

            case 16:
                switch (key) {
                    case 1:
                    case 50:
                        screenState = prevScene;
                        battleManager = null;
                        return;
                    case 3:
                    case 52:
                        --itemCursor;
                        battleManager = null;
                        if (itemCursor < 0) {
                            itemCursor = npcData.rowCount - 1;
                            return;
                        }
                        return;
                    case 4:
                    case 54:
                        ++itemCursor;
                        battleManager = null;
                        if (itemCursor >= npcData.rowCount) {
                            itemCursor = 0;
                            return;
                        }
                        return;
                    default:
                        break;
                }
                return;
            case 17:
                if (helpPanel != null && (!helpPanel.onKey(key) || isActionKey(key))) {
                    screenState = helpPanel.frameStyle;
                    helpPanel = null;
                    return;
                }
                return;
            case 18:
                if (buyMenu != null) {
                    int itemX = 0;
                    int itemY = 0;
                    switch (key) {
                        case 1:
                        case 50: {
                            if (buyMenu.selectedIndex < 7) {
                                break;
                            }
                            int target = buyMenu.selectedIndex - 7;
                            if (target <= 0) {
                                target = 0;
                            }

                            buyMenu.scrollToIndex(target);
                            break;
                        }
                        case 2:
                        case 56:
                            if (buyMenu.selectedIndex < buyMenu.itemCount - buyMenu.itemCount % 7) {
                                int target = buyMenu.selectedIndex + 7;
                                if (target >= buyMenu.itemCount) {
                                    target = buyMenu.itemCount - 1;
                                }

                                buyMenu.scrollToIndex(target);
                            }

                            break;
                        default:
                            if (!buyMenu.handleKey(key)) {
                                screenState = buyMenu.reserved;
                                buyMenu = null;
                            }
                            break;
                    }
                }

                if (buyMenu != null) {
                    ItemData2 item = (ItemData2) buyList.elementAt(buyMenu.selectedIndex);
                    int itemX = 0;
                    item.setText(100, 0);
                    ItemData2.itemDetails.setClip(true, 100, 62);
                    return;
                }
                return;
            case 19:
                if (helpMenu != null && !helpMenu.handleKey(key)) {
                    screenState = helpMenu.reserved;
                    helpMenu = null;
                    return;
                }
                return;
            case 20:
                if (buyConfirmMenu != null && !buyConfirmMenu.handleKey(key)) {
                    screenState = buyConfirmMenu.reserved;
                    buyConfirmMenu = null;
                    return;
                }
                return;
            case 21:
                if (battlePanel != null && !battlePanel.handleKey(key)) {
                    screenState = battlePanel.reserved;
                    battlePanel = null;
                    return;
                }
                return;
            case 22:
                if (!cursorVisible && key != 7 && key != 48) {
                    return;
                }

                switch (key) {
                    case 1:
                    case 50:
                        cursorIndex -= gridRows;
                        if (cursorIndex < 0) {
                            cursorIndex += gridRows;
                            return;
                        }
                        return;
                    case 2:
                    case 56:
                        cursorIndex += gridRows;
                        if (cursorIndex >= gridRows * gridCols) {
                            cursorIndex -= gridRows;
                            return;
                        }
                        return;
                    case 3:
                    case 52:
                        --cursorIndex;
                        if (cursorIndex < 0) {
                            ++cursorIndex;
                            return;
                        }
                        return;
                    case 4:
                    case 54:
                        ++cursorIndex;
                        if (cursorIndex >= gridRows * gridCols) {
                            --cursorIndex;
                            return;
                        }

                        return;
                    case 5:
                    case 6:
                    case 53:
                        String[] cellData = findEntryByIndex(cursorIndex);
                        if (cellData == null) {
                            return;
                        }
                        String nextRole = findNextRole();
                        if (nextRole != null) {
                            if (isBossRoleKey(nextRole)) {
                                startFade(1, 5);
                                dragState = 1;
                                autoBattle = true;
                                loadScript("/" + mapPrefix + currentLevel + "boss.ms");
                                return;
                            }

                            startFade(1, 5);
                            dragState = 1;
                            autoBattle = true;
                            // 随机选取一个最近未用过的脚本
                            int nextDialogueIndex;
                            for (nextDialogueIndex = randomInRange(0, 6); recentlyUsed(nextDialogueIndex); nextDialogueIndex = randomInRange(0, 6)) {
                            }
                            loadScript("/" + mapPrefix + currentLevel + nextDialogueIndex + ".ms");
                            return;
                        }
                        return;
                    case 7:
                    case 48:
                        autoBattle = true;
                        screenState = prevScene;
                        return;
                    default:
                        break;
                }
                return;
            default:
                return;
            case 24:
                handleKey(key);
                return;
            case 25:
                if (itemDeleteMenu != null) {
                    int itemX = 0;
                    int itemY = 0;
                    switch (key) {
                        case 1:
                        case 50: {
                            if (itemDeleteMenu.selectedIndex < 7) {
                                break;
                            }

                            int target = itemDeleteMenu.selectedIndex - 7;
                            if (target <= 0) {
                                target = 0;
                            }

                            itemDeleteMenu.scrollToIndex(target);
                            break;
                        }
                        case 2:
                        case 56:
                            if (itemDeleteMenu.selectedIndex < itemDeleteMenu.itemCount - itemDeleteMenu.itemCount % 7) {
                                int target = itemDeleteMenu.selectedIndex + 7;
                                if (target >= itemDeleteMenu.itemCount) {
                                    target = itemDeleteMenu.itemCount - 1;
                                }

                                itemDeleteMenu.scrollToIndex(target);
                            }
                            break;
                        default:
                            if (!itemDeleteMenu.handleKey(key)) {
                                openReturnConfirm();
                            }
                            break;
                    }

                    if (itemDeleteMenu != null && deleteList.size() > 0) {
                        ItemData2 item = (ItemData2) deleteList.elementAt(itemDeleteMenu.selectedIndex);
                        itemX = 0;
                        item.setText(100, 0);
                        ItemData2.itemDetails.setClip(true, 100, 62);
                        return;
                    }
                }
                return;
            case 29:
                screenState = (byte) idleState;
                if (bgmPlayer != null) {
                    bgmPlayer.play();
                    return;
                }
                return;
            case 30:
                if (bagDialog != null && !bagDialog.handleKey(key)) {
                    screenState = bagDialog.reserved;
                    bagDialog = null;
                    return;
                }
                return;
            case 32:
                if (!dialogMenu.handleKey(key)) {
                    return;
                }
                return;
            case 33:
                if (confirmPopup != null && !confirmPopup.onKey(key)) {
                    screenState = confirmPopup.frameStyle;
                    confirmPopup = null;
                    return;
                }
                return;
            case 34:
                if (dialogMenu2 != null && !dialogMenu2.handleKey(key)) {
                    screenState = dialogMenu2.reserved;
                    dialogMenu2 = null;
                    return;
                }
                return;

            case 35:
                if (activeDialog != null && !activeDialog.handleKey(key)) {
                    screenState = activeDialog.reserved;
                    activeDialog = null;
                    return;
                }
                return;
            case 36:
                if (isActionKey(key)) {
                    showFirstMessage();
                    setDarkMode(true);
                    screenState = itemDeleteMenu.reserved;
                    itemDeleteMenu = null;
                    bagDialog = null;
                    deleteList.removeAllElements();
                }

                if (key == 7) {
                    screenState = 25;
                    return;
                }

                return;
            case 37:
                // 角色倒下：有还魂丹则原地复活，否则重新载入
                if (isActionKey(key)) {
                    int itemIndex = findItemIndex(45);
                    if (itemIndex >= 0) {
                        removeOneItem(itemIndex);
                        messageBox.addDefaultMessage("使用还魂丹");
                        showTip("原地复活成功");
                        restoreActorPosition();
                        heroes[0].recoverTimer = 20;
                        setDarkMode(true);
                        screenState = prevScene;
                    } else {
                        heroes[0].hp = 1;
                        heroes[0].isDead = false;
                        setDarkMode(true);
                        showTip("没有该物品！");
                        startFade(1, 5);
                        dragState = 1;
                        loadScript("/0.ms");
                    }
                }

                if (key == 7) {
                    heroes[0].hp = 1;
                    heroes[0].isDead = false;
                    setDarkMode(true);
                    startFade(1, 5);
                    dragState = 1;
                    loadScript("/0.ms");
                    return;
                }

                return;
            case 38:
                // 选择购买数量
                switch (key) {
                    case 1:
                    case 3:
                    case 50:
                    case 52:
                        --shopQuantity;
                        if (shopQuantity <= 1) {
                            shopQuantity = 1;
                            return;
                        }
                        return;
                    case 2:
                    case 4:
                    case 54:
                    case 56:
                        ++shopQuantity;
                        return;
                    case 5:
                    case 6:
                    case 53:
                        ItemData2 item = new ItemData2(45);
                        if (gold >= shopQuantity * item.bonusO) {
                            gold -= shopQuantity * item.bonusO;
                            addItems(45, shopQuantity);
                            showTip("获得" + shopQuantity + "个" + item.name);
                            break;
                        }

                        messageBox.addDefaultMessage("金钱不足！");
                        return;
                    case 7:
                        break;
                    default:
                        return;
                }

                screenState = prevScene;
                setDarkMode(true);
                return;
        }
    }


    private void handleActionKey(int key) {
        switch (key) {
            case 5:
            case 53:
                if (dialogMenu != null) {
                    return;
                }
                if (pendingEvents.size() > 0) {
                    return;
                }
                if (isLocked) {
                    return;
                }
                if (DialogManager.dialogs.size() > 0) {
                    return;
                }
                if (selectedIndex >= 0) {
                    Actor thing = (Actor) actors.elementAt(selectedIndex);
                    /**
                     * 加载对应的脚本
                     */
                    if (thing.type == 3) {
                        if (thing.scriptKey != null && !thing.scriptKey.equals("") && !thing.scriptKey.equals("-")) {
                            String scriptPath = "/" + thing.scriptKey + ".ms";
                            if (loadQueue.size() == 0) {
                                loadScript(scriptPath);
                            }
                        }
                    }


                    /**
                     * thing 的类型为 宝物
                     */
                    if (thing.type == 4) {
                        openTreasure(thing);
                    }
                    return;
                }

                if (!heroes[0].isIdle()) {
                    return;
                }

                castSpell(0);
                return;
            case 6:
                return;
            case 7:
                // 打开系统菜单
                openMainMenu();
                return;
            case 35:
                useItemOfKind(1);
                return;
            case 42:
                useItemOfKind(0);
                return;
            case 48:
                if (availableSkills.size() > 0) {
                    if (screenState != 22) {
                        prevScene = screenState;
                        screenState = 22;
                        markPassRoles();
                        clearRoleSuffix();
                        cursorVisible = false;
                        autoBattle = false;
                    }
                }
                return;
            case 49:
                castSpell(1);
                return;
            case 51:
                castSpell(2);
                return;
            case 55:
                castSpell(3);
                return;
            case 57:
                castSpell(4);
                return;
            default:
                break;
        }
    }

    private void castSpell(int spell) {
        if (!heroes[0].isIdle()) {
            return;
        }

        if (heroes[0] != null && heroes[0].action == 13 || heroes[0].action >= 2 && heroes[0].action <= 6) {
            return;
        }

        spellIndex = spell;
        if (heroes[0].action == 7 && spellIndex == 0) {
            // 攻击中再次攻击：推进连击阶段
            int trackerCount = heroes[0].stepTimer;
            switch (questStage) {
                case 0:
                    if (trackerCount >= 4) {
                        if (questCounter >= 1) {
                            heroes[0].stepTimer = 0;
                            ++questStage;
                            questCounter = 0;
                            questTarget = 3;
                            heroes[0].knockback = 5;
                            return;
                        }
                    }
                    break;
                case 1:
                    if (trackerCount >= 4) {
                        if (questCounter >= 1) {
                            heroes[0].stepTimer = 0;
                            heroes[0].pushForce = 15;
                            heroes[0].pushStep = 0;
                            heroes[0].pushLimit = 7;
                            ++questStage;
                            questCounter = 0;
                            questTarget = 0;
                            heroes[0].knockback = 8;
                        }
                    }
                    break;
                default:
                    break;
            }
            return;
        }


        if (heroes[0].action == 9 || heroes[0].action == 10 || heroes[0].action == 11 || heroes[0].action == 12) {
            return;
        }

        // 法力低于上限的25%时使用药品
        if (heroes[0].mp < heroes[0].maxMp * 25 / 100) {
            useItemOfKind(1);
        }

        if (spellIndex >= 1 && spellIndex <= 4) {
            if (heroes[0].mp - skills[spellIndex - 1].defBonus < 0) {
                messageBox.addDefaultColor("魔法不足!", heroes[0].drawX, heroes[0].drawY);
                return;
            }

            if (counters2[spellIndex - 1] > 0) {
                messageBox.addDefaultColor("技能冷却!", heroes[0].drawX, heroes[0].drawY);
                return;
            }

            heroes[0].drainMp(skills[spellIndex - 1].defBonus);
            counters2[spellIndex - 1] = skills[spellIndex - 1].mpBonus;
        }

        switch (spellIndex) {
            case 0:
                if (heroes[0].action == 15) {
                    heroes[0].action = 7;
                    heroes[0].stepTimer = 0;
                    heroes[0].pushForce = 12;
                    heroes[0].pushStep = 0;
                    heroes[0].pushLimit = 5;
                    ++questStage;
                    questCounter = 0;
                    questTarget = 4;
                    heroes[0].knockback = 4;
                    return;
                } else {
                    heroes[0].action = 7;
                    heroes[0].knockback = 5;
                    questStage = 0;
                    questCounter = 0;
                    questTarget = 5;
                    heroes[0].stepTimer = 0;
                    return;
                }
            case 1:
                heroes[0].clearTrail();
                shakeMode = 1;
                heroes[0].action = 9;
                heroes[0].stepTimer = 0;
                heroes[0].knockback = 15;
                return;
            case 2:
                heroes[0].recoverTimer = 20;
                heroes[0].action = 10;
                heroes[0].stepTimer = 0;
                heroes[0].pushForce = 15;
                heroes[0].pushStep = 0;
                heroes[0].pushLimit = 4;
                EffectManager.spawnEffect(8, heroes[0].drawX, heroes[0].drawY, 0, heroes[0]);
                return;
            case 3:
                heroes[0].recoverTimer = 20;
                heroes[0].clearTrail();
                heroes[0].action = 11;
                heroes[0].stepTimer = 0;
                heroes[0].restLimit = 5;
                return;
            case 4:
                heroes[0].action = 12;
                heroes[0].stepTimer = 0;
                heroes[0].pushStep = 0;
                heroes[0].pushLimit = 5;
                break;
            default:
                break;
        }
    }

    public static void addFloatingNumber(int type, int x, int y, int valueA, int valueB, int param) {
        int[] vector = new int[]{type, x, y, valueA, valueB, 0, param};
        effectQueue.addElement(vector);
    }

    private static void drawEffects(Graphics g) {
        int idx;
        for (idx = 0; idx < effectQueue.size(); idx++) {
            int[] vector = (int[]) effectQueue.elementAt(idx);
            int spriteIdx;
            int charIdx;
            switch (vector[0]) {
                case 0:
                    String valueB = "-" + vector[3];
                    charIdx = cameraX + vector[1] - valueB.length() * 10 / 2;
                    int charIdxB = cameraY + vector[2];
                    drawFontText(g, valueB, charIdx, charIdxB, 2);
                    vector[0] = 5;
                    ++vector[4];
                    break;
                case 1:
                case 3:
                    spriteIdx = vector[6];
                    if (isOutOfRange(spriteIdx, effectSprites)) {
                        return;
                    }

                    if (effectSprites != null) {
                        vector[5] = effectSprites[spriteIdx].getSequenceFrame(vector[4], vector[3]);
                        effectSprites[spriteIdx].drawFrame(g, cameraX + vector[1], cameraY + vector[2],
                                vector[5], effectSprites[spriteIdx].image, 0);
                    }

                    ++vector[3];
                    if (vector[3] >= effectSprites[spriteIdx].getSequenceLength(vector[4])) {
                        effectQueue.removeElementAt(idx--);
                    }
                    break;
                case 2:
                    if (backdropImage != null) {
                        drawImageIfPresent(g, backdropImage,
                                vector[1] - backdropImage.getWidth() / 2 + cameraX,
                                vector[2] - backdropImage.getHeight() / 2 + cameraY);
                    }

                    vector[3]--;
                    if (vector[3] <= 0) {
                        effectQueue.removeElementAt(idx--);
                    }
                    break;
                case 4:
                    if (healImage != null) {
                        drawImageIfPresent(g, healImage, vector[1] + cameraX, vector[2] + cameraY);
                    }
                    vector[2] -= vector[3];
                    vector[3] -= 2;
                    if (vector[3] <= 0) {
                        effectQueue.removeElementAt(idx--);
                    }
                    break;
                case 5:
                    String valueB1 = "-" + vector[3];
                    charIdx = cameraX + vector[1] - valueB1.length() * 10 / 2;
                    int charIdxB1 = cameraY + vector[2];
                    drawFontText(g, valueB1, charIdx, charIdxB1, 1);
                    if (vector[4] < 2) {
                        vector[0] = 0;
                        ++vector[4];
                        break;
                    }

                    vector[2] -= vector[6];
                    vector[6]--;
                    if (vector[6] <= 0) {
                        effectQueue.removeElementAt(idx--);
                    }
                    break;
                case 6:
                    String valueB2 = "-" + vector[3];
                    charIdx = cameraX + vector[1] - valueB2.length() * 10 / 2;
                    int charIdxB2 = cameraY + vector[2];
                    drawFontText(g, valueB2, charIdx, charIdxB2, 3);
                    vector[2] -= vector[6];
                    vector[6]--;
                    if (vector[6] <= 0) {
                        effectQueue.removeElementAt(idx--);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static boolean isOutOfRange(int idx, Object[] array) {
        return array == null || idx < 0 || idx >= array.length;
    }
}
