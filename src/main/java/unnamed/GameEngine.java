package unnamed;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine extends GameCanvas implements Runnable {

    static final String[] tabNames = {"\u72b6\u6001", "\u7269\u54c1", "\u6280\u80fd", "\u4efb\u52a1",
            "\u7cfb\u7edf"};
    static final String[] menuLabels = {"\u8fd4\u56de\u6e38\u620f", "\u8fd4\u56de\u5927\u5730\u56fe",
            "\u4fdd\u5b58\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355"};

    static ItemList mainMenu;
    static ItemList itemMenu;
    static ItemList useMenu;
    static ItemList battleMenu;
    static ItemList bagMenu;
    static ItemList buyMenu;
    static ItemList lootMenu;
    static ItemList currentMenu;

    static ListPanel mainPanel;
    static ListPanel subPanel;
    ListPanel confirmPopup;
    Image indexIcon;

    static Vector actors;
    static Vector loadQueue;
    static Vector bagItems;
    static Image[] imageCache;
    static byte dataCount;
    static byte MAX_CHANNEL;
    static String[] actNames;
    static AnimationData[] actScripts;
    static byte screenState;
    static int animTick;

    static int selectedIndex2;
    static Actor[] heroes;
    static ItemData2[] equipSlots;

    static String lastName;
    static int gold;

    static SpriteAnimation menuSprite;
    SpriteAnimation armSheet;

    FloatingTextQueue messageBox = new FloatingTextQueue();
    static int selectedIndex;
    static int commandIndex;

    static int tileWidth;
    static int tileHeight;

    static int cameraX;
    static int cameraY;
    ScrollingMap dialogState;

    // Summed bonuses of the equipped items: kind 13 adds to the first, every other kind to the second.
    public static int killCount3;
    public static int killCount2;

    ItemList buyConfirmMenu;
    ItemList bagDialog;

    static Vector buyList;
    static Vector deleteList;

    static int loadTotal;
    static int conditionCounter;

    private void setupLootMenu() {
        String[] labels = {"\u83b7\u5f97", "\u5168\u90e8\u83b7\u5f97", "\u53d6\u6d88"};

        this.bagDialog = new ItemList(0, 0, null, labels, 0);
        this.bagDialog.x = screenWidth / 2 - this.bagDialog.itemWidth / 2;
        this.bagDialog.y = screenHeight / 2;
        this.bagDialog.hasPadding = true;
        this.bagDialog.reserved = screenState;
        screenState = 30;
    }

    private void loadItemMenu(String selectedKinds) {
        if (selectedKinds == null) {
            return;
        }

        if (menuSprite == null) {
            menuSprite = new SpriteAnimation("/gameMenu.png", "/gameMenu.act", 1);
        }

        if (this.armSheet == null) {
            this.armSheet = new SpriteAnimation("/arm.png", "/arm.act", 0);
        }

        if (this.indexIcon == null) {
            this.indexIcon = loadImage("/index.png");
        }

        String[] codes;
        String[] labels = new String[(codes = wrapText(selectedKinds, 9999, '+')).length];

        buyList.removeAllElements();
        ItemData2.detailPanel = null;
        for (int i = 0; i < codes.length; i++) {
            int kind = parseCode(codes[i]);
            ItemData2 item = new ItemData2(kind);
            buyList.addElement(item);
            if (i == 0) {
                item.setText(100, 0);
            }
            labels[i] = item.name;
            labels[i] = new StringBuffer().append(labels[i]).append(" $").append(item.bonusO).toString();
        }

        buyMenu = new ItemList(0, 0, null, labels, 4);
        buyMenu.reserved = screenState;
        screenState = 18;
    }

    private void drawItemMenu(Graphics g) {
        if (menuSprite == null || buyMenu == null) {
            return;
        }

        Actor hero = (Actor) actors.elementAt(selectedIndex);
        buyMenu.drawPreview(g, hero);

        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        int selectedIndex = buyMenu.selectedIndex;

        menuSprite.setSequence(5);
        menuSprite.drawCurrentFrame(g, centerX, centerY);

        ShortRect goldRect = menuSprite.getCurrentFrameRect(39);
        drawFontText(g, new StringBuffer().append("").append(gold).toString(), goldRect.left + centerX + 3,
                goldRect.top + centerY, 3);

        for (int i = 0; i < buyList.size(); i++) {
            ItemData2 item;
            if ((item = (ItemData2) buyList.elementAt(i)) == null) {
                continue;
            }

            ShortRect slot = menuSprite.getCurrentFrameRect(47 + i);
            ShortRect box = this.armSheet.getRect(item.setCount);
            short boxW = 0;
            short boxH = 0;
            if (box != null) {
                boxW = box.right;
                boxH = box.bottom;
            }

            this.armSheet.drawPart(g, slot.left + centerX + (slot.right - boxW) / 2,
                    slot.top + centerY + (slot.bottom - boxH + 2) / 2, item.setCount, 0);

            if (selectedIndex != i) {
                continue;
            }

            g.drawImage(this.indexIcon, slot.left - 3 + centerX + 12, slot.top - 3 + centerY + 12 + animTick % 2, 0);

            if (ItemData2.detailPanel != null) {
                ShortRect nameRect = menuSprite.getCurrentFrameRect(69);
                drawString(g, item.name, centerX + nameRect.left + 3, centerY + nameRect.top, 0);
                ShortRect detailRect = menuSprite.getCurrentFrameRect(36);
                ItemData2.detailPanel.drawCurrentFrame(g, centerX + detailRect.left, centerY + detailRect.top + 3);
            }
        }

        if (this.buyConfirmMenu != null) {
            this.buyConfirmMenu.draw(g);
        }
    }


    private void openLootSelect() {
        if (menuSprite == null) {
            menuSprite = new SpriteAnimation("/gameMenu.png", "/gameMenu.act", 1);
        }
        if (this.armSheet == null) {
            this.armSheet = new SpriteAnimation("/arm.png", "/arm.act", 0);
        }
        if (this.indexIcon == null) {
            this.indexIcon = loadImage("/index.png");
        }

        String[] labels = new String[deleteList.size()];
        if (lootMenu == null) {
            ItemData2 item;
            (item = (ItemData2) deleteList.elementAt(0)).setText(100, 0);
            lootMenu = new ItemList(0, 0, null, labels, 1);
            lootMenu.reserved = screenState;
        }

        addDialogue(
                "\u8bf7\u6839\u636e\u9700\u8981\u9009\u62e9\u4f60\u9700\u8981\u7684\u9053\u5177\uff0c\u6309\u786e\u5b9a\u952e\u83b7\u5f97\u3002",
                0, 20);
        setDarkMode(false);

        screenState = 25;
    }

    private static void openReturnConfirm() {
        screenState = 36;
    }

    private static void drawReturnConfirm(Graphics g) {
        if (menuSprite == null || screenState != 36) {
            return;
        }

        menuSprite.setSequence(11);
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        menuSprite.drawCurrentFrame(g, centerX, centerY);

        ShortRect rect = menuSprite.getCurrentFrameRect(20);
        g.setColor(16777215);
        drawString(g, "\u8fd4\u56de\u5c06\u5931\u53bb\u6240\u6709\u5956\u52b1", rect.left + rect.right + centerX, rect.top
                + rect.bottom + centerY, 0);
        drawString(g, "\u662f\u5426\u8fd4\u56de\uff1f", rect.left + rect.right + centerX, rect.top + rect.bottom
                + rowPadding + centerY, 0);
    }

    private void drawLootMenu(Graphics g) {
        if (menuSprite == null || lootMenu == null) {
            return;
        }

        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        int selectedIndex = lootMenu.selectedIndex;

        menuSprite.setSequence(10);
        menuSprite.drawCurrentFrame(g, centerX, centerY);

        // Pages of 21 slots, scrolling by rows of 7
        int pageStart = 0;
        if (lootMenu.selectedIndex >= 21) {
            pageStart = ((lootMenu.selectedIndex - 21) / 7 + 1) * 7;
        }

        int pageEnd = pageStart + 21;
        if (deleteList.size() < pageEnd) {
            pageEnd = deleteList.size();
        }
        if (pageEnd > deleteList.size()) {
            pageEnd = deleteList.size();
        }
        for (int i = pageStart; i < pageEnd; i++) {
            ItemData2 item;
            if ((item = (ItemData2) deleteList.elementAt(i)) == null) {
                continue;
            }

            ShortRect slot = menuSprite.getCurrentFrameRect(47 + i - pageStart);
            ShortRect box = this.armSheet.getRect(item.setCount);
            short boxW = 0;
            short boxH = 0;
            if (box != null) {
                boxW = box.right;
                boxH = box.bottom;
            }

            this.armSheet.drawPart(g, slot.left + centerX + (slot.right - boxW) / 2,
                    slot.top + centerY + (slot.bottom - boxH + 2) / 2, item.setCount, 0);

            if (selectedIndex != i) {
                continue;
            }

            g.drawImage(this.indexIcon, slot.left - 3 + centerX + 12, slot.top - 3 + centerY + 12 + animTick % 2, 0);

            if (ItemData2.detailPanel != null) {
                ShortRect nameRect = menuSprite.getCurrentFrameRect(69);
                drawString(g, item.name, centerX + nameRect.left + 3, centerY + nameRect.top, 0);
                ShortRect detailRect = menuSprite.getCurrentFrameRect(38);
                ItemData2.detailPanel.drawCurrentFrame(g, centerX + detailRect.left, centerY + detailRect.top + 3);
            }
        }

        if (this.bagDialog != null) {
            this.bagDialog.draw(g);
        }

        drawReturnConfirm(g);
    }

    private void openUseMenu(ItemList parentMenu, String kinds) {
        if (bagItems.size() <= 0)
            return;
        if (this.armSheet == null) {
            this.armSheet = new SpriteAnimation("/arm.png", "/arm.act", 0);
        }
        if (this.indexIcon == null) {
            this.indexIcon = loadImage("/index.png");
        }

        int applicable = countMatchingItems(kinds);
        if (applicable <= 0)
            return;
        ItemData2[] matching = getMatchingItems(kinds);
        String[] labels = new String[matching.length];
        for (int i = 0; i < matching.length; i++) {
            labels[i] = new StringBuffer().append(matching[i].name).append(" x ").append(matching[i].flag).toString();
        }

        useMenu = new ItemList(0, 0, null, labels, 0);
        useMenu.visibleCount = (byte) applicable;
        useMenu.reserved = screenState;
        useMenu.footer = kinds;
        useMenu.showSelected = false;
        ItemData2.detailPanel = null;
        refreshInventory();

        if (parentMenu != null) {
            parentMenu.setVisible(false);
        }
    }


    public final void useItemOfKind(int mode) {
        if (bagItems == null) {
            return;
        }

        for (int i = 0; i < bagItems.size(); i++) {
            ItemData2 item = (ItemData2) bagItems.elementAt(i);
            if (mode == 0 && (item.id == 0 || item.id == 1 || item.id == 2) && heroes[0].level >= item.requiredLevel) {
                applyItemEffect(heroes[0], item);
                this.messageBox.addDefaultMessage(new StringBuffer().append("\u4f7f\u7528").append(item.name).toString());
                removeOneItem(i);
                return;
            }
            if (mode != 1 || (item.id != 3 && item.id != 4 && item.id != 5) || heroes[0].level < item.requiredLevel)
                continue;
            applyItemEffect(heroes[0], item);
            this.messageBox.addDefaultMessage(new StringBuffer().append("\u4f7f\u7528").append(item.name).toString());
            removeOneItem(i);
            return;
        }
    }

    public static void addItems(int id, int count) {
        if (count <= 0) {
            count = 1;
        }

        for (int i = 0; i < count; i++) {
            addNewItem(id);
        }
    }

    public static void addNewItem(int id) {
        ItemData2 item;
        stackOrAddItem(item = new ItemData2(id));
    }

    private static void stackOrAddItem(ItemData2 item) {
        boolean add = true;
        for (int i = 0; i < bagItems.size(); i++) {
            ItemData2 existing;
            if (!((existing = (ItemData2) bagItems.elementAt(i)).id == item.id && item.bonusP > 1)) {
                continue;
            }

            existing.flag++;
            add = false;
            break;
        }

        if (add) {
            if (item.flag <= 0) {
                item.flag = 1;
            }
            bagItems.addElement(item);
        }
    }

    private static void refreshInventory() {
        if (useMenu != null) {
            if (useMenu.selectedIndex == bagItems.size()) {
                useMenu.handleKey(3);
            }

            if (bagItems.size() == 0 && useMenu != null) {
                screenState = useMenu.reserved;
                useMenu = null;
            }
        }

        if (bagItems.size() > 1) {
            ItemData2 first = null;
            ItemData2 second = null;
            ItemData2 tmp = null;

            // Sort the bag by item id
            for (int i = 0; i < bagItems.size(); i++) {
                for (int j = 0; j < bagItems.size() - 1; j++) {
                    first = (ItemData2) bagItems.elementAt(j);
                    second = (ItemData2) bagItems.elementAt(j + 1);
                    if (first.id > second.id) {
                        tmp = first;
                        bagItems.setElementAt(second, j);
                        bagItems.setElementAt(tmp, j + 1);
                    }
                }

            }

            for (int i = 0; i < bagItems.size(); i++) {
                ItemData2 item;
                (item = (ItemData2) bagItems.elementAt(i)).reloadStats();
            }
        }

        if (useMenu != null) {
            int width = 0;
            int i = 0;

            ItemData2 selected;
            (selected = (ItemData2) bagItems.elementAt(useMenu.selectedIndex)).setWidth(130);
            ItemData2.detailPanel.showBanner(true, 130, 100);
        }
    }

    private static void applyItemEffect(Actor actor, ItemData2 item) {
        switch (item.kind) {
            case 0:
                actor.hp += item.weight;
                actor.mp += item.durability;
                actor.hp += actor.maxHp * item.hpPercent / 100;
                actor.mp += actor.maxMp * item.mpPercent / 100;
                if (actor.hp > actor.maxHp) {
                    actor.hp = actor.maxHp;
                }
                if (actor.mp > actor.maxMp) {
                    actor.mp = actor.maxMp;
                }
            case 1:
                actor.maxHp += item.bonusA;
                actor.maxMp += item.bonusB;
                actor.attack += item.bonusC;
                actor.defense += item.bonusD;
                actor.speed += item.bonusC;
                actor.range += item.bonusD;
                actor.critChance += item.bonusE;
                actor.dodgeChance += item.bonusF;

                if (actor.critChance > 40) {
                    actor.critChance = 40;
                }
                if (actor.dodgeChance > 30) {
                    actor.dodgeChance = 30;
                    return;
                }

                return;

            case 2:
                actor.addStatus(item.bonusG, item.bonusI);
                return;

            case 3:
                actor.removeStatus(item.bonusH);
                return;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // Equip the item, returning the previously equipped one to the bag
                if (equipSlots[0] == null) {
                    equipSlots[0] = item;
                    applyItemStats(actor, item, 0);
                } else {
                    stackOrAddItem(equipSlots[0]);
                    applyItemStats(actor, equipSlots[0], -1);
                    equipSlots[0] = item;
                    applyItemStats(actor, item, 0);
                }
                ItemData2.refreshEquipped();
                killCount2 = 0;
                killCount3 = 0;
                for (int i = 0; i < equipSlots.length; i++) {

                    if (equipSlots[i] == null || equipSlots[i].level <= 0) {
                        continue;
                    }

                    if (equipSlots[i].kind == 13) {
                        killCount3 += equipSlots[i].attackValue(equipSlots[i].level);
                        continue;
                    }

                    killCount2 += equipSlots[i].defenseValue(equipSlots[i].level);
                }

            default:
                return;
        }

    }

    private static void removeOneItem(int index) {
        if (index < 0 || index >= bagItems.size()) {
            return;
        }

        ItemData2 item;
        if ((item = (ItemData2) bagItems.elementAt(index)).flag > 0) {
            item.flag--;
            if (item.flag <= 0) {
                bagItems.removeElementAt(index);
                refreshInventory();
            }
        }

    }

    private static int findItemIndex(int id) {
        for (int i = 0; i < bagItems.size(); i++) {
            ItemData2 item;
            if ((item = (ItemData2) bagItems.elementAt(i)) != null && item.id == id) {
                return i;
            }
        }

        return -1;
    }

    private static int countMatchingItems(String kinds) {
        String[] codes = wrapText(kinds, 9999, '+');
        int count = 0;
        for (int i = 0; i < bagItems.size(); i++) {
            ItemData2 item = (ItemData2) bagItems.elementAt(i);
            boolean matched = false;
            for (int j = 0; j < codes.length; j++) {
                if (item.kind == parseCode(codes[j])) {
                    matched = true;
                    break;
                }
            }

            if (matched) {
                count++;
            }
        }

        return count;
    }

    private static ItemData2[] getMatchingItems(String kinds) {
        String[] codes = wrapText(kinds, 9999, '+');
        Vector found = new Vector();
        for (int i = 0; i < bagItems.size(); i++) {
            ItemData2 item = (ItemData2) bagItems.elementAt(i);
            boolean matched = false;
            for (int j = 0; j < codes.length; j++) {
                if (item.kind == parseCode(codes[j])) {
                    matched = true;
                    break;
                }
            }
            if (matched) {
                found.addElement(item);
            }
        }

        ItemData2[] result = new ItemData2[found.size()];

        for (int i = 0; i < found.size(); i++) {
            result[i] = (ItemData2) found.elementAt(i);
        }

        return result;
    }

    private void updateUseMenu() {
        int applicable;
        if ((applicable = countMatchingItems(useMenu.footer)) > 0) {
            ItemData2[] matching = getMatchingItems(useMenu.footer);
            String[] labels = new String[applicable];
            for (int i = 0; i < matching.length; i++) {
                labels[i] = new StringBuffer().append(matching[i].name).append(" x ").append(matching[i].flag)
                        .toString();
            }

            useMenu.setItems(labels);
            screenState = bagMenu.reserved;
        } else {
            screenState = useMenu.reserved;
            useMenu = null;
        }
    }

    public static byte[] readResource(String resName) {
        byte[] result = null;
        int len = 0;
        try {
            InputStream stream = null;

            len = (stream = "".getClass().getResourceAsStream(resName)).available();
            // Some devices report no available bytes: count them, then reopen the stream
            if (stream != null && len == 0) {

                for (len = 0; stream.read() != -1; len++) {

                }
                stream.close();
                stream = "".getClass().getResourceAsStream(resName);
            }

            result = new byte[len];

            stream.read(result);

            stream.close();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("Error:").append(resName).toString());
        }

        return result;
    }

    private static void setTargets(int targetKey, int actionId, int param, int targetType) {
        for (int i = 0; i < actors.size(); i++) {
            SpriteAnimation sprite;
            if (!((sprite = (SpriteAnimation) actors.elementAt(i)).flagH == 0)) {
                continue;
            }

            Actor actor = (Actor) sprite;

            // targetType 0 matches by actor kind, otherwise by list index
            boolean match = false;
            if (targetType == 0) {
                if (actor.kind == targetKey) {
                    match = true;
                }
            } else if (i == targetKey) {
                match = true;
            }
            if (match) {
                actor.frameInSeq = 0;
                actor.bonusAction = actionId;
                actor.loopFrame = param;
                actor.action = 8;
            }
        }

    }

    public final void moveToTile(int targetX, int targetY, int type) {
        cameraY = 0;
        cameraX = 0;
        if (this.dialogState != null) {
            this.dialogState.reset();
        }
        SpriteAnimation a1 = heroes[selectedIndex2];
        SpriteAnimation a2 = heroes[selectedIndex2];
        SpriteAnimation a3 = heroes[selectedIndex2];
        heroes[selectedIndex2].offsetY = 0;
        a3.offsetX = 0;
        a2.spanY = 0;
        a1.spanX = 0;
        // type 0 gives tile coordinates; convert them to the tile's centre in pixels
        if (type == 0) {
            int newX = targetX * tileWidth;
            int newY = targetY * tileHeight;
            targetX = newX + tileWidth / 2;
            targetY = newY + tileHeight / 2;
        }

        if (heroes[0].moveRange <= 0) {
            heroes[0].moveRange = 4;
        }
        byte originalMoveRange = heroes[0].moveRange;
        heroes[0].moveRange = 1;

        for (int i = 0; i < targetX; i += heroes[0].moveRange) {
            moveActor(heroes[0], 2, false);
        }
        for (int i = 0; i < targetY; i += heroes[0].moveRange) {
            moveActor(heroes[0], 0, false);
        }
        heroes[0].moveRange = originalMoveRange;
    }

    private static void loadScript(String path) {
        if (path == null) {
            return;
        }

        if (path.length() >= 6) {
            int i = path.indexOf(".");
            conditionCounter = 0;
            String prefix = path.substring(1, 3);
            String section;
            int flag;
            // Scripts with the "ex" prefix are skipped while their flag reads 0
            if (prefix.equals("ex")) {
                section = path.substring(3, i);
                if ((flag = parseCode(section)) >= 0 && isFlagSet(flag) == 0) {
                    return;
                }
            }
        }

        loadTotal = -1;
        lastName = null;
        int k;
        if ((k = path.indexOf(".")) > 1 && parseCode(path.substring(1, k - 1)) != 9898998) {
            lastName = path;
        }

        try {
            String[] lines;
            if ((lines = splitFields(new StringBuffer().append("/script").append(path).toString())) == null) {
                return;
            }
            resetKeyFlags();
            if (commandIndex != 0) {
                commandIndex = -1;
                loadQueue.removeAllElements();
            }

            for (int i = 0; i < lines.length; i++) {

                if (lines[i].equals("010")) {
                    loadTotal = i;
                }
                loadQueue.addElement(lines[i]);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

}
