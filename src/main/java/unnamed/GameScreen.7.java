package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas implements Runnable {

    static final String[] tabNames = {"状态", "物品", "技能", "任务", "系统"};
    static final String[] menuLabels = {"返回游戏", "返回大地图", "保存游戏", "游戏设置", "游戏帮助", "回主菜单"};
    static ItemList mainMenu;
    static ItemList itemMenu;
    static ItemList mapSheet;
    static ItemList battleMenu;
    static ItemList buyMenu;
    static ItemList helpMenu;
    static ItemList itemDeleteMenu;
    static ItemList dialogMenu;
    static ItemList currentMenu;
    static ListPanel aboutPanel;
    static ListPanel helpPanel;
    ListPanel confirmPopup;
    ScrollText battleManager;
    static Image digitImage;
    static Image fontNormal;
    static Image fontBold;
    Image indexIcon;
    static Vector loadQueue;
    static Image[] imageCache;
    static final byte MAX_CHANNEL;
    static byte screenState;
    static int selectedIndex2;
    static Actor[] heroes;
    static int dragState;
    static int tileWidth;
    static int tileHeight;
    static int scrollXLimit;
    static int scrollYLimit;
    // 镜头偏移量。
    static int cameraX;
    static int cameraY;
    static int mapRows;
    static int mapCols;
    boolean useMapRenderer = true;
    ScrollingMap dialogState;
    Vector listItems = new Vector<>();
    int cellWidth;
    int cellHeight;
    int gridCols;
    int gridRows;
    int readPos;
    int targetTile;
    int currentIndex;
    int cursorIndex;
    Image tileImage1;
    Image bossIcon;
    Image npcIcon;
    Image boxIcon;
    static Vector availableSkills;
    static byte[] mapBytes;
    static byte[][] mapData;
    static byte[][] mapLayerB;
    static byte[][] tileIds;
    static byte[][] tileFlags;
    static byte[] levelBytes;
    static int readPosLevel;
    // 地图事件列表，保存触发点和脚本编号。
    static Vector eventList;
    static boolean[] eventDone;
    SpriteAnimation[] actorArray;
    int[] actorIndexes;
    static int currentLevel;
    static int bonusMultiplier;
    byte menuPhase;
    static byte[] levelProgress;
    String[] difficultyNames = {"【简单级别】", "【挑战级别】", "【深渊级别】", "【疯狂级别】"};
    String[] levelNames;
    Image arrowIcon;
    static int mapPrefix;
    static int unlockedLevels;
    static int difficulty;
    static int bonusLevelCount;
    boolean dialogOpen;
    int weatherMode;
    static int frameCount;
    static boolean shaking;
    static int shakeAmount;

    private void markPassRoles() {

        for (int i = 0; i < availableSkills.size(); i++) {
            String[] tileEffectData;
            if ((tileEffectData = (String[]) availableSkills.elementAt(i)) != null
                    && isRoleAdjacent(parseCode(tileEffectData[0]), tileEffectData[1])
                    && !isBossRole(tileEffectData[1])
                    && !isPassRole(tileEffectData[1])
                    && !isRoleKey(tileEffectData[1])) {
                if (tileEffectData[1].indexOf("|") <= 0) {
                    tileEffectData[1] = tileEffectData[1] + "|" + "pass";
                } else {
                    tileEffectData[1] = tileEffectData[1] + "pass";
                }
                availableSkills.setElementAt(tileEffectData, i);
            }
        }
    }

    private void clearRoleSuffix() {

        for (int i = 0; i < availableSkills.size(); i++) {
            String[] tileEffectData;
            if ((tileEffectData = (String[]) availableSkills.elementAt(i)) != null
                    && isRoleKey(tileEffectData[1])
                    && currentIndex != parseCode(tileEffectData[0])) {

                if (isBossRole(tileEffectData[1])) {
                    tileEffectData[1] = tileEffectData[1].substring(0,
                            tileEffectData[1].indexOf("|"));
                } else {
                    tileEffectData[1] = "-" + tileEffectData[1].substring(0,
                            tileEffectData[1].indexOf("|"));
                }
                availableSkills.setElementAt(tileEffectData, i);
            }
        }
    }

    private boolean isRoleAdjacent(int n, String string) {

        if (string == null) {
            return false;
        } else if (keyToIndex(string) == targetTile
                && ((n + 1 == currentIndex)
                || (n - 1 == currentIndex)
                || (n + gridRows == currentIndex)
                || (n - gridRows == currentIndex))) {
            return true;
        }
        return false;
    }

    private int keyToIndex(String string) {

        int i;
        if ((i = string.indexOf("|")) > 0) {
            if (isBossRole(string)) {

                return parseCode(string.substring(1, i));
            }
            return parseCode(string.substring(0, i));
        } else {
            if (isBossRole(string)) {
                return parseCode(string.substring(1, string.length()));
            }
            return parseCode(string.substring(0, string.length()));
        }
    }

    private static boolean isBossRole(String string) {

        if (string == null) {
            return false;
        } else if (string.charAt(0) == '-') {
            return true;
        }
        return false;
    }

    private static boolean isPassRole(String string) {

        if (string == null) {
            return false;
        }
        int startIndex = string.indexOf("|");
        String string1 = string.substring(startIndex + 1, string.length());
        if (startIndex > 0
                && (string1.equals("pass")
                || string1.equals("bosspass")
                || string1.equals("boxpass"))) {
            return true;
        }
        return false;
    }

    private boolean isRoleKey(String string) {

        if (string == null) {
            return false;
        }
        int startIndex;
        if ((startIndex = string.indexOf("|")) > 0
                && (string.substring(startIndex + 1, string.length()).equals("role")
                || isBossRoleKey(string) || isBoxRoleKey(string))) {
            return true;
        }
        return false;
    }

    private static boolean isBossRoleKey(String string) {

        if (string == null) {
            return false;
        }
        int startIndex;
        if ((startIndex = string.indexOf("|")) > 0
                && string.substring(startIndex + 1, string.length()).equals("bossrole")) {
            return true;
        }
        return false;
    }

    private static boolean isBoxRoleKey(String string) {

        if (string == null) {
            return false;
        }
        int startIndex;
        if ((startIndex = string.indexOf("|")) > 0
                && string.substring(startIndex + 1, string.length()).equals("boxrole")) {
            return true;
        }
        return false;
    }

    private static boolean isBossKey(String string) {

        if (string == null) {
            return false;
        }
        int startIndex;
        if ((startIndex = string.indexOf("|")) > 0
                && (string.substring(startIndex + 1, string.length()).equals("boss")
                || string.substring(startIndex + 1, string.length()).equals("bosspass"))) {
            return true;
        }
        return false;
    }

    private static boolean isBoxKey(String string) {

        if (string == null) {
            return false;
        }
        int startIndex;
        if ((startIndex = string.indexOf("|")) > 0
                && (string.substring(startIndex + 1, string.length()).equals("box")
                || string.substring(startIndex + 1, string.length()).equals("boxpass"))) {
            return true;
        }
        return false;
    }

    private void paintMap(Graphics graphics) {

        if (digitImage != null && tileIds != null) {
            int startNum = viewColumn();
            int startNum1 = viewRow();
            int num = columnCount();
            int num1 = rowCount();
            if (dialogState != null) {
                int num2 = 0;
                if (shaking) {
                    if (frameCount % 2 == 0) {
                        num2 = 0 + shakeAmount;
                    } else {
                        num2 = 0 - shakeAmount;
                    }
                }
                dialogState.paintMap(graphics, 0, -num2);
            } else {
                int i = startNum + num;
                int i1 = startNum1 + num1;

                for (int i2 = startNum1; i2 < i1; i2++) {
                    for (int i3 = startNum; i3 < i; i3++) {
                        int i4 = Math.abs(getTile(i3, i2, 0));
                        i4--;

                        if (digitImage == null) {
                            return;
                        }
                        int num3 = i4 % (digitImage.getWidth() / tileWidth);
                        int num4 = i4 / (digitImage.getWidth() / tileWidth);

                        if (i4 >= 0) {
                            byte b = getTile(i3, i2, 1);
                            drawRegionSafe(graphics, digitImage,
                                    num3 * tileWidth,
                                    num4 * tileHeight, tileWidth, tileHeight,
                                    i3 * tileWidth + cameraX,
                                    i2 * tileHeight + cameraY, b);
                        }
                    }
                }
            }
            checkEvents();
            return;
        }
    }

    private void checkEvents() {

        if (dialogOpen) {
            for (int i = 0; i < eventList.size(); i++) {
                String[] tileEffectData;
                int i1 = parseCode((tileEffectData =
                        (String[]) eventList.elementAt(i))[0]);
                String string = tileEffectData[1];
                int i2 = i1 % mapCols * tileHeight + cameraX;
                int i3 = i1 / mapCols * tileWidth + cameraY;
                int screenX = heroes[selectedIndex2].getScreenX();
                int screenY = heroes[selectedIndex2].getScreenY();
                if (!eventDone[i]
                        && rectsOverlap(i2 + 3, i3 + 6, tileWidth - 6, tileHeight - 12,
                        screenX - 7, screenY - 4, 14, 8)) {

                    if (string.endsWith("1")
                            || string.endsWith("2")
                            || string.endsWith("3")
                            || string.endsWith("4")) {
                        if ((string.endsWith("1") && hasLeftNeighbor())
                                || (string.endsWith("2") && hasRightNeighbor())
                                || (string.endsWith("3") && hasDownNeighbor())
                                || (string.endsWith("4") && hasUpNeighbor())) {
                            moveCursor(tileEffectData[1]);
                        }
                    } else {
                        eventDone[i] = true;
                        if (loadQueue == null || loadQueue.size() != 0) {
                        } else {
                            loadScript("/" + tileEffectData[1] + ".ms");
                            return;
                        }
                    }
                }
                if (eventDone[i]) {
                    if (!rectsOverlap(i2, i3 + 6, tileWidth, tileHeight - 12,
                            screenX - 7, screenY - 4, 14, 8)) {
                        eventDone[i] = false;
                    }
                }
            }
            return;
        }
    }

    private static byte getTile(int num, int b, int b1) {

        if (tileIds == null
                || b < 0
                || b >= tileIds.length
                || num < 0
                || num >= tileIds[0].length) {
            return 0;
        }
        switch (b1) {
            case 0:
                return tileIds[b][num];
            case 1:
                return tileFlags[b][num];
            default:
                return 0;
        }
    }

    private static byte getMapTile(int num, int b, int b1) {

        if (b < 0
                || b >= mapData.length
                || num < 0
                || num >= mapData[0].length) {

            return 0;
        }
        switch (b1) {
            case 0:

                return mapData[b][num];
            case 1:

                return mapLayerB[b][num];
            default:

                return 0;
        }
    }

    private static byte readLevelByte() {

        byte b = levelBytes[readPosLevel];
        readPosLevel++;
        return b;
    }

    private static short readLevelShort() {

        int num = (levelBytes[readPosLevel] & 255) << 8
                | levelBytes[readPosLevel + 1] & 255;
        readPosLevel += 2;
        return (short) num;
    }

    private static String readLevelString() {

        int num = (levelBytes[readPosLevel] & 255) << 8
                | levelBytes[readPosLevel + 1] & 255;
        readPosLevel += 2;
        int num1 = readPosLevel;
        readPosLevel += num;
        String string = null;
        try {
            string = new String(levelBytes, num1, num, "UTF-8");
        } catch (Exception ex) {
        }
        return string;
    }

    private byte readMapByte() {

        byte b = mapBytes[readPos];
        readPos++;
        return b;
    }

    private short readMapShort() {

        int num = (mapBytes[readPos] & 255) << 8
                | mapBytes[readPos + 1] & 255;
        readPos += 2;
        return (short) num;
    }

    private String readMapString() {

        int num = (mapBytes[readPos] & 255) << 8
                | mapBytes[readPos + 1] & 255;
        readPos += 2;
        int num1 = readPos;
        readPos += num;
        String string = null;
        try {
            string = new String(mapBytes, num1, num, "UTF-8");
        } catch (Exception ex) {
        }
        return string;
    }

    public static boolean rectsOverlap(int x, int y, int w, int h,
                                       int x1, int y1, int w1, int h1) {

        if (y1 + h1 > y
                && y1 < y + h
                && x1 + w1 > x
                && x1 < x + w) {
            return true;
        }
        return false;
    }

    public static Point findHitRect(int x, int y, int w, int h,
                                    int x1, int y1, int w1, int h1) {

        if (y1 + h1 < y
                || y1 > y + h
                || x1 + w1 < x
                || x1 > x + w) {
            return null;
        }
        return rectCenterFromCoords(x, y, w, h,
                x1, y1, w1, h1);
    }

    private boolean recentlyUsed(int id) {

        for (int i = 0; i < listItems.size(); i++) {
            int[] iId;
            if ((iId = (int[]) listItems.elementAt(i))[0] == id) {
                return true;
            }
        }
        int[] tmpData = {id};
        listItems.addElement(tmpData);
        if (listItems.size() >= 6) {
            listItems.removeAllElements();
        }
        return false;
    }

    private void loadMap(String mapParam, String string) {

        int id = 0;
        recentlyUsed(id);
        int id1 = randomInRange(0, 4);
        String string1 = "/lit"
                + mapPrefix
                + currentLevel
                + id1
                + ".map";
        readPos = 0;
        clearMapData();
        tileImage1 = null;
        bossIcon = null;
        npcIcon = null;
        String string2 = "/map" + string1;
        tileImage1 = loadMapImage(string);
        bossIcon = loadImage("/ltbos.png");
        npcIcon = loadImage("/ltnpc.png");
        boxIcon = loadImage("/ltbox.png");
        if (indexIcon == null) {
            indexIcon = loadImage("/index.png");
        }
        try {
            mapBytes = readResource(string2);
            if (mapBytes != null) {

                readMapShort();
                short h = 0; // unused
                h = readMapShort();
                readMapString();
                gridCols = readMapShort();
                gridRows = readMapShort();
                cellWidth = readMapByte();
                cellHeight = readMapByte();
                int i;

                mapData = new byte[gridCols][gridRows];
                mapLayerB = new byte[gridCols][gridRows];
                for (i = 0; i < gridCols; i++) {
                    for (int i1 = 0; i1 < gridRows; i1++) {
                        mapData[i][i1] = readMapByte();
                    }
                }

                for (i = 0; i < gridCols; i++) {
                    for (int i1 = 0; i1 < gridRows; i1++) {
                        mapLayerB[i][i1] = readMapByte();
                    }
                }

                short h1 = readMapShort();

                short s = 0;
                String string3 = null;

                for (i = 0; i < h1; i++) {
                    s = readMapShort();
                    string3 = readMapString();
                    String[] tmpData = {"" + s, "" + string3};

                    availableSkills.addElement(tmpData);
                    setRoleAt(s, string3);
                }

                markPassRoles();
                mapBytes = null;
            }

            return;
        } catch (Exception ex) {
            Exception cause = ex;
            ex.printStackTrace();
        }
        return;
    }

    private boolean hasRightNeighbor() {

        String[] pathData = findEntryByIndex(currentIndex);
        for (int i = 0; i < availableSkills.size(); i++) {
            String[] tileEffectData;
            if ((tileEffectData = (String[]) availableSkills.elementAt(i)) != null) {
                int i1 = parseCode(tileEffectData[0]);
                if (i1 - gridRows == currentIndex
                        && (keyToIndex(pathData[1]) == keyToIndex(tileEffectData[1]) + 1
                        || keyToIndex(pathData[1]) == keyToIndex(tileEffectData[1]) - 1)
                        && (isPassRole(tileEffectData[1])
                        || isBossRole(tileEffectData[1]))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasLeftNeighbor() {

        String[] pathData = findEntryByIndex(currentIndex);
        for (int i = 0; i < availableSkills.size(); i++) {
            String[] tileEffectData;
            if ((tileEffectData = (String[]) availableSkills.elementAt(i)) != null) {
                int i1 = parseCode(tileEffectData[0]);
                if (i1 + gridRows == currentIndex
                        && (keyToIndex(pathData[1]) == keyToIndex(tileEffectData[1]) + 1
                        || keyToIndex(pathData[1]) == keyToIndex(tileEffectData[1]) - 1)
                        && (isPassRole(tileEffectData[1])
                        || isBossRole(tileEffectData[1]))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasUpNeighbor() {

        String[] pathData = findEntryByIndex(currentIndex);
        for (int i = 0; i < availableSkills.size(); i++) {
            String[] tileEffectData;
            if ((tileEffectData = (String[]) availableSkills.elementAt(i)) != null) {
                int i1 = parseCode(tileEffectData[0]);
                if (i1 - 1 == currentIndex
                        && (keyToIndex(pathData[1]) == keyToIndex(tileEffectData[1]) + 1
                        || keyToIndex(pathData[1]) == keyToIndex(tileEffectData[1]) - 1)
                        && (isPassRole(tileEffectData[1])
                        || isBossRole(tileEffectData[1]))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasDownNeighbor() {

        String[] pathData = findEntryByIndex(currentIndex);
        for (int i = 0; i < availableSkills.size(); i++) {
            String[] tileEffectData;
            if ((tileEffectData = (String[]) availableSkills.elementAt(i)) != null) {
                int i1 = parseCode(tileEffectData[0]);
                if (i1 + 1 == currentIndex
                        && (keyToIndex(pathData[1]) == keyToIndex(tileEffectData[1]) + 1
                        || keyToIndex(pathData[1]) == keyToIndex(tileEffectData[1]) - 1)
                        && (isPassRole(tileEffectData[1])
                        || isBossRole(tileEffectData[1]))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String[] findEntryByIndex(int n) {

        for (int i = 0; i < availableSkills.size(); i++) {
            String[] tileEffectData;
            if ((tileEffectData = (String[]) availableSkills.elementAt(i)) != null
                    && n == parseCode(tileEffectData[0])) {
                return tileEffectData;
            }
        }
        return null;
    }

    private String findNextRole() {

        String[] pathData;
        if ((pathData = findEntryByIndex(cursorIndex)) == null) {
            return null;
        } else if (isBossRole(pathData[1])) {
            pathData[1] = pathData[1] + "|" + "role";
            currentIndex = parseCode(pathData[0]);
            cursorIndex = currentIndex;
            return pathData[1];
        } else if (isPassRole(pathData[1])) {
            int startIndex = pathData[1].indexOf("|");
            if (isBossKey(pathData[1]) || isBoxKey(pathData[1])) {
                int val = pathData[1].indexOf("pass");
                pathData[1] = pathData[1].substring(0, val) + "role";
            } else {
                pathData[1] = pathData[1].substring(0, startIndex) + "|" + "role";
            }
            setRoleAt(parseCode(pathData[0]), pathData[1]);
            return pathData[1];
        } else {
            return null;
        }
    }

    private void setRoleAt(int index, String string) {

        if (isRoleKey(string)) {
            currentIndex = index;
            targetTile = keyToIndex(string);
            targetTile++;
            cursorIndex = currentIndex;
        }
    }

    private void loadLevel(String levelParam, String string) {

        String string1 = "/map" + levelParam;
        digitImage = null;
        tileIds = (byte[][]) null;
        readPosLevel = 0;
        eventList.removeAllElements();
        tileIds = (byte[][]) null;
        tileFlags = (byte[][]) null;
        digitImage = loadMapImage(string);

        try {
            levelBytes = readResource(string1);
            if (levelBytes != null) {
                short h = 0; // unused
                h = readLevelShort();
                short h1 = 0; // unused
                h1 = readLevelShort();
                readLevelString();
                mapRows = readLevelShort();
                mapCols = readLevelShort();
                tileWidth = readLevelByte();
                tileHeight = readLevelByte();
                scrollXLimit = (byte) (GameCanvas.screenWidth / tileWidth + 1);
                scrollYLimit = (byte) (GameCanvas.screenHeight / tileHeight + 1);

                int i;
                int i1;

                tileIds = new byte[mapRows][mapCols];
                tileFlags = new byte[mapRows][mapCols];
                for (i = 0; i < mapRows; i++) {
                    for (i1 = 0; i1 < mapCols; i1++) {
                        tileIds[i][i1] = readLevelByte();
                    }
                }

                for (i = 0; i < mapRows; i++) {
                    for (i1 = 0; i1 < mapCols; i1++) {
                        tileFlags[i][i1] = readLevelByte();
                    }
                }

                short h2 = readLevelShort();

                eventDone = new boolean[h2];
                short h3 = 0;
                String string3 = null;

                for (i = 0; i < h2; i++) {
                    h3 = readLevelShort();
                    string3 = readLevelString();
                    String[] tmpData = {"" + h3, "" + string3};

                    eventList.addElement(tmpData);
                    if (parseCode(string3) >= 0) {

                        if (string3.substring(0, 1).endsWith("1")
                                || string3.substring(0, 1).endsWith("2")
                                || string3.substring(0, 1).endsWith("3")
                                || string3.substring(0, 1).endsWith("4")) {
                            if ((string3.substring(0, 1).endsWith("1") && hasLeftNeighbor())
                                    || (string3.substring(0, 1).endsWith("2") && hasRightNeighbor())) {
                                int leftX = (h3 % mapCols - 1) * tileWidth + tileWidth / 2;
                                int rightX = (h3 % mapCols + 1) * tileWidth + tileWidth / 2;
                                int centerY = (h3 / mapCols) * tileHeight + tileHeight / 2;
                                if (!isBlocked(leftX, centerY)) {
                                    addActor(4, leftX, centerY, 0, false);
                                }
                                if (!isBlocked(rightX, centerY)) {
                                    addActor(4, rightX, centerY, 0, false);
                                }
                                addActor(30, leftX + tileWidth, centerY, 0, true);
                            } else if ((string3.substring(0, 1).endsWith("3") && hasDownNeighbor())
                                    || ((string3.substring(0, 1).endsWith("4") && hasUpNeighbor()))) {
                                int centerX = (h3 % mapCols) * tileWidth + tileWidth / 2;
                                int topY = ((h3 - mapCols) / mapCols) * tileHeight + 25;
                                int bottomY = ((h3 + mapCols) / mapCols) * tileHeight + 7;
                                if (!isBlocked(centerX, topY)) {
                                    addActor(4, centerX, topY, 0, false);
                                }
                                if (!isBlocked(centerX, bottomY)) {
                                    addActor(4, centerX, bottomY, 0, false);
                                }
                                addActor(30, centerX, topY + mapCols, 0, true);
                            }
                        } else {
                            addActor(30, (h3 % mapCols) * tileWidth + tileWidth / 2,
                                    (h3 / mapCols) * tileHeight + tileHeight / 2, 0, false);
                        }
                    }
                }

                short h4 = readLevelShort();

                for (i = 0; i < h4; i++) {
                    String[] parts;
                    short h5 = 0;
                    short h6 = 0;

                    h5 = readLevelShort();
                    h6 = readLevelShort();

                    String string4 = null;

                    string4 = readLevelString();
                    parts = wrapText(string4, 9999, '+');
                    int i3 = parseCode(parts[0]);
                    int i4 = 0;
                    if (parts.length > 1) {
                        i4 = parseCode(parts[1]);
                    }

                    if (i3 != 9898998) {
                        int i5;
                        if ((i5 = Actor.scriptData.lookupType(i3, 1))
                                == 4) {
                            int i6 = 0;
                            int i7 = 0;
                            String string5 = "";
                            if (parts.length > 1) {
                                i6 = parseCode(parts[1]);
                            }
                            if (parts.length > 2) {
                                string5 = parts[2];
                            }
                            if (parts.length > 3) {
                                i7 = parseCode(parts[3]);
                            }
                            addSpecialActor(i3, i6,
                                    h5, h6, string5, i7);
                        } else {
                            addActor(i3, h5, h6, i4, false);
                        }
                    } else {
                        String string6 = parts[0];
                        String string7 = "", string8 = "", string9 = "";
                        int i6 = 0;
                        if (parts.length > 2) {
                            string7 = parts[2];
                        }
                        if (parts.length > 3) {
                            string8 = parts[3];
                        }

                        if (parts.length > 4) {
                            string9 = parts[4];
                        }

                        if (parts.length > 5) {
                            i6 = parseCode(parts[5]);
                        }

                        String[] tmpArr = {">", "<", "=", "!"};
                        int i5 = -1;

                        for (int i7 = 0; i7 < tmpArr.length; i7++) {
                            if ((i5 = string9.indexOf(tmpArr[i7])) >= 0) {
                                break;
                            }
                        }

                        if (i5 < 0 || checkCondition(string9)) {
                            addNpc(string6,
                                    h5, h6, i4, string7, string8, i6);
                        }
                    }
                }

                levelBytes = null;
            }
        } catch (Exception ex) {
            Exception cause = ex;
            ex.printStackTrace();
        }
        if (useMapRenderer) {
            dialogState = new ScrollingMap(GameCanvas.screenWidth, GameCanvas.screenHeight, tileWidth);
            dialogState.setMap(digitImage, tileIds, tileFlags);
        }
        setWeather(false, weatherMode);
    }

    private void initMenu(String string) {

        String[] items;
        items = wrapText(string, 1000, '/');
        levelNames = wrapText(string, 1000, '/');
        currentMenu = new ItemList(0, 0, difficultyNames[0], items,
                items.length);
        currentMenu.hasPadding = true;
        currentMenu.itemWidth = currentMenu.itemWidth += GameCanvas.charWidth * 3;
        currentMenu.rowHeight = (byte) (GameCanvas.rowPadding * 2);
        currentMenu.totalHeight = (currentMenu.rowHeight * items.length);
        currentMenu.center(0, 0);
        actorArray = new SpriteAnimation[items.length];
        actorIndexes =
                new int[items.length];
        int i = 0;

        for (i = 0; i < actorArray.length; i++) {
            actorArray[i] = new SpriteAnimation("/s.png",
                    "/s.act", 0);
            actorIndexes[i] = 4;
        }

        arrowIcon = loadImage("/a3.png");
        difficulty = getVariable("gg");
        String string1;
        bonusLevelCount = getVariable(string1 = "gglev" + mapPrefix);
        levelProgress =
                new byte[currentMenu.visibleCount * 4];

        for (i = 0; i < levelProgress.length; i++) {
            levelProgress[i] = 0;
            if (mapPrefix == unlockedLevels) {
                if (i < currentMenu.visibleCount) {
                    if (i < difficulty) {
                        levelProgress[i] = 1;
                    } else if (i == difficulty) {
                        levelProgress[i] = 2;
                    }
                }
            } else if (mapPrefix < unlockedLevels) {
                if (i < currentMenu.visibleCount) {
                    levelProgress[i] = 1;
                } else if (i < currentMenu.visibleCount + bonusLevelCount) {
                    levelProgress[i] = 1;
                } else if (i == currentMenu.visibleCount + bonusLevelCount) {
                    levelProgress[i] = 2;
                }
            }
        }

        bonusMultiplier = 0;
        refreshLevelList();
        showLevelHint();
        currentMenu.setY(GameCanvas.screenHeight);
        menuPhase = 5;
        currentMenu.reserved = screenState;
        screenState = 24;
        dragState = 1;
    }
}
