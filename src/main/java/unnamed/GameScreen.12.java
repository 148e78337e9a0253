package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas implements Runnable {
    static int idleState = -10;
    static final String[] tabNames = { "状态", "物品", "技能", "任务", "系统" };
    static final String[] menuLabels = { "返回游戏", "返回大地图", "保存游戏", "游戏设置", "游戏帮助", "回主菜单" };
    static MenuPanel mainMenu;
    static MenuPanel itemMenu;
    static MenuPanel mapSheet;
    static MenuPanel battleMenu;
    static MenuPanel buyMenu;
    static MenuPanel helpMenu;
    Image[] iconImages;
    static Vector bonusQueue = new Vector();
    static Vector actors;
    static byte dataCount;
    static final byte MAX_CHANNEL;
    static byte screenState;
    static byte prevScene;
    static Actor[] heroes;
    static int[] counters;
    static String levelName;
    static int noticeTimer;
    static String lastStory;
    static SoundPlayer bgmPlayer;
    static int gold;
    static int npcCount;
    static Sprite menuSprite;
    static int flashTimer;
    int flashStep;
    int shopCount;
    int killCount;
    int checkCount;
    static int dragState;
    static char[] markerChars;
    int cursorIndex;
    static Vector availableSkills;
    static int bonusMultiplier;
    boolean flagTrue;
    static Vector deleteList;
    Vector pendingEvents = new Vector();
    String pendingText;
    String[] storyLines;
    int scrollStart;
    int scrollOffset4;
    int scrollHeight;
    boolean canSleep;
    byte scrollMode;
    int shopQuantity;
    Sprite heroA;
    Sprite heroB;
    Sprite heroC;
    boolean canMove;
    boolean canAct;

    private void spawnQueued() {
        if (bonusQueue.size() > 0 && flagTrue) {
            int[] entry;
            // 倒计时刚开始时生成角色
            if ((entry = (int[]) (int[]) bonusQueue.elementAt(0))[3] == 6) {
                Actor actor = new Actor(entry[0]);
                if (bonusMultiplier != 0) {
                    actor.hp = actor.maxHp = bonusMultiplier * 2 * actor.hp;
                }
                actor.posX = actor.tileX = entry[1];
                actor.posY = actor.tileY = entry[2];
                if (actor.type == 1) {
                    npcCount++;
                }
                actor.canAttackFlag = false;
                actor.canMoveFlag = false;
                // 添加出现特效
                EffectSprite.spawn(23, actor.tileX, actor.tileY + 1, 1, actor);
                addEntity((Object) actor);
            }
            entry[3]--;
            if (entry[3] <= 0) {
                bonusQueue.removeElementAt(0);
            }
        }
        if (!flagTrue && bonusQueue.size() > 0) {
            bonusQueue.removeAllElements();
        }
    }

    private void queueDialog(String text) {
        String line = splitToken(text, '+', "|");
        DialogBox dialog = new DialogBox(line);
        pendingEvents.addElement(dialog);
        pendingText = null;
        dragState = 1;
    }

    private void queueDialogWithIcon(int speakerId, String text, int style, int side) {
        if (pendingText == null) {
            pendingText = Actor.scriptData.getString(0, speakerId);
        }
        String line = splitToken(text, '+', "|");
        Object unused = null;
        DialogBox dialog;
        if (pendingText == null) {
            dialog = new DialogBox(line);
        } else {
            dialog = new DialogBox(pendingText, line, side, style);
        }
        pendingEvents.addElement(dialog);
        pendingText = null;
        dragState = 1;
    }

    private void paintDialog(Graphics graphics) {
        Object unused = null;
        if (pendingEvents == null || pendingEvents.size() == 0) {
            return;
        }

        // 获取当前对话框（队列中的第一个）
        DialogBox dialog;
        if ((dialog = (DialogBox) pendingEvents.elementAt(0)) != null) {
            dialog.draw(graphics);

            // 对话期间清除其余角色的气泡
            for (int index = 3; index < actors.size(); index++) {
                Sprite sprite;
                if ((sprite = (Sprite) actors.elementAt(index)).flagH == 0) {
                    Actor actor;
                    (actor = (Actor) sprite).bubbleLife = 0;
                }
            }
        }
    }

    public static int parseCode(String text) {
        if (text == null || text.equals("")) {
            return 0;
        }
        try {
            return Integer.valueOf(text);
        } catch (Exception e1) {
            // 解析失败时返回的标记值
            return 9898998;
        }
    }

    public static int absoluteValue(int value) {
        return Math.abs(value);
    }

    private static String[] splitLines(String text, int width) {
        return wrapText(text, width, '\n');
    }

    public static String[] wrapText(String text, int maxWidth, char separator) {
        if (maxWidth == -1) {
            maxWidth = 9999;
        }
        if (maxWidth == 0) {
            maxWidth = GameCanvas.screenWidth - GameCanvas.charWidth;
        }

        int lineStart = 0;
        int unusedCount = 0;
        int lineWidth = 0;
        Vector vector = new Vector();
        String source = new StringBuffer().append(text).append(separator).toString();

        for (int index = 0; index < source.length(); index++) {
            if (lineWidth >= maxWidth || source.charAt(index) == separator || source.charAt(index) == '\n'
                    || source.charAt(index) == '|') {
                vector.addElement(new String(source.substring(lineStart, index)));
                lineStart = index;
                if (source.charAt(index) == separator) {
                    lineStart++;
                }
                lineWidth = 0;
            }

            if (source.charAt(index) != separator && source.charAt(index) != '\n' && source.charAt(index) != '|'
                    && source.charAt(index) != markerChars[0] && source.charAt(index) != markerChars[1]
                    && source.charAt(index) != markerChars[2]) {
                lineWidth += measureChar(source.charAt(index));
            }
        }

        String last;
        if ((last = (String) vector.elementAt(vector.size() - 1)).equals("") || last.length() == 0) {
            vector.removeElementAt(vector.size() - 1);
        }

        String[] lines = new String[vector.size()];

        for (int index = 0; index < vector.size(); index++) {
            lines[index] = (String) vector.elementAt(index);
        }

        vector.removeAllElements();
        return lines;
    }

    public static int randomInRange(int min, int max) {
        if (max == 0 || max - min == 0) {
            return 0;
        }
        return Math.abs(GameCanvas.random.nextInt() % (max - min)) + min;
    }

    private void startScroll(String text, int scrollStart, int scrollHeight, int mode) {
        if (canSleep) {
            dragState = 1;
        }
        storyLines = wrapText(text, GameCanvas.screenWidth - GameCanvas.charWidth, '/');
        this.scrollStart = scrollStart;
        this.scrollHeight = scrollHeight;
        this.scrollOffset4 = 0;
        this.scrollMode = (byte) mode;
        if (screenState != 15) {
            prevScene = screenState;
        }
        screenState = 15;
    }

    private static void advanceStoryCount() {
        screenState = prevScene;
        int storyCount = getVariable("story");
        storyCount++;
        setVariableValue("story", storyCount);
        dragState = 0;
    }

    private void paintScroll(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (this.scrollMode == 0) {
            graphics.setClip(0, this.scrollStart - this.scrollHeight, GameCanvas.screenWidth, this.scrollHeight);
        }

        graphics.setColor(16777215);

        for (int line = 0; line < this.storyLines.length; line++) {
            drawString(graphics, storyLines[line],
                    (GameCanvas.screenWidth - measureString(this.storyLines[line])) / 2,
                    this.scrollStart + line * GameCanvas.rowPadding + this.scrollOffset4, 0);
        }

        resetClip(graphics);
        if (canSleep) {
            drawString(graphics, "0键跳过", (GameCanvas.screenWidth - measureString("0键跳过")) / 2,
                    GameCanvas.screenHeight - GameCanvas.rowPadding, 0);
        }

        if (this.scrollMode == 0) {
            if (GameCanvas.paused) {
                this.scrollOffset4 += 3;
            }

            if (GameCanvas.running) {
                this.scrollOffset4 -= 2;
            }

            this.scrollOffset4--;
            if (absoluteValue(this.scrollOffset4) - this.scrollHeight >= this.storyLines.length
                    * GameCanvas.rowPadding) {
                this.scrollOffset4 = -(this.scrollHeight + this.storyLines.length * GameCanvas.rowPadding);
                advanceStoryCount();
            }
        }
    }

    public static void openGameMenu() {
        if (menuSprite == null) {
            menuSprite = new Sprite("/gameMenu.png", "/gameMenu.act", 1);
        }

        resetKeyFlags(false);
        prevScene = screenState;
        screenState = 37;
    }

    private static void paintDeathScreen(Graphics graphics) {
        if (menuSprite == null || screenState != 37) {
            return;
        }
        menuSprite.setAction(11);
        int centerX = GameCanvas.screenWidth / 2;
        int centerY = GameCanvas.screenHeight / 2;
        menuSprite.paint(graphics, centerX, centerY);
        HitBox box = menuSprite.getBox(20);
        graphics.setColor(16777215);
        drawString(graphics, "主角阵亡", box.x + box.width + centerX, box.y + box.height + centerY, 0);
        drawString(graphics, "原地复活需要一个还魂丹", box.x + box.width + centerX,
                box.y + box.height + GameCanvas.rowPadding + centerY, 0);
        drawString(graphics, "是否继续？", box.x + box.width + centerX,
                box.y + box.height + GameCanvas.rowPadding * 2 + centerY, 0);
    }

    private void openShop() {
        if (menuSprite == null) {
            menuSprite = new Sprite("/gameMenu.png", "/gameMenu.act", 1);
        }

        this.shopQuantity = 1;
        resetKeyFlags(false);
        prevScene = screenState;
        screenState = 38;
    }

    private void paintShop(Graphics graphics) {
        if (menuSprite == null || screenState != 38) {
            return;
        }
        int centerX = GameCanvas.screenWidth / 2;
        int centerY = GameCanvas.screenHeight / 2;
        menuSprite.setAction(11);
        menuSprite.paint(graphics, centerX, centerY);
        HitBox box = menuSprite.getBox(20);
        graphics.setColor(16777215);
        ItemData2 item = new ItemData2(45);
        drawString(graphics,
                new StringBuffer().append("购买").append(item.name).toString(),
                box.x + box.width + centerX, box.y + box.height + centerY, 0);
        drawString(graphics,
                new StringBuffer().append(item.name).append(" X ")
                        .append(this.shopQuantity).append(" = ")
                        .append(this.shopQuantity * item.price)
                        .toString(),
                box.x + box.width + centerX, box.y + box.height + GameCanvas.rowPadding + centerY, 0);
        drawString(graphics, new StringBuffer().append("主角金钱：").append(gold).toString(),
                box.x + box.width + centerX, box.y + box.height + GameCanvas.rowPadding * 2 + centerY, 0);
        drawString(graphics, "左右键调整购买数量", box.x + box.width + centerX,
                box.y + box.height + GameCanvas.rowPadding * 4 + centerY, 0);
    }

    public final void onKill(Actor actor) {
        if (actor != null && actor.hp <= 0) {
            actor.isDead = true;
            if (actor.type == 1) {
                // 添加掉落
                ItemData2 loot = new ItemData2(actor.pattern);
                deleteList.addElement(loot);
                // 死亡效果
                if (!actor.scriptKey.equals("A9")
                        && !actor.scriptKey.equals("A10")
                        && !actor.scriptKey.equals("A11")
                        && !actor.scriptKey.equals("A12")
                        && !actor.scriptKey.equals("A10a")
                ) {
                    if (actor.offsetYPos == 0) {
                        actor.offsetYPos = -10;
                    }
                    actor.knockback = 7;
                    actor.pushForce = 25;
                    actor.pushStep = 0;
                    actor.restCount = 0;
                    actor.pushLimit = 5;
                    actor.restLimit = 15;
                    actor.action = 4;
                    actor.setAction(3);
                    EffectSprite.spawn(7, actor.tileX, actor.tileY + actor.offsetYPos, 0, null);
                }

                heroes[0].cost += actor.cost;

                String[] dataLines;
                if ((dataLines = getCachedDataLines(cursorIndex)) != null) {
                    if (inRectOrKind(dataLines[1])) {
                        if (rollChance(100, 30)) {
                            int base;
                            int amount;
                            spawnArm(-(amount = (base = (actor.reward + absoluteValueOf(actor.reward, 10))
                                    / randomInRange(1, 4)) + randomInRange(0, 4)), actor.tileX, actor.tileY);
                        }

                        spawnArm(actor.pattern, actor.tileX, actor.tileY);
                    } else if (isBossRoleKey(dataLines[1])) {
                        if (rollChance(100, 40)) {
                            int base;
                            int amount;
                            spawnArm(-(amount = (base = (actor.reward + absoluteValueOf(actor.reward, 10))
                                    / randomInRange(1, 4)) + randomInRange(0, 4)), actor.tileX, actor.tileY);
                        }
                    } else if (rollChance(100, 30)) {
                        int reward;
                        spawnArm(-(reward = actor.reward), actor.tileX, actor.tileY);
                    }
                }

                npcCount--;
                if (npcCount <= 0 && flagTrue && dataLines != null && !isBossRoleKey(dataLines[1])) {
                    setShowTip(true);
                }

                actor.endAction();
                actor.setPhase(7);
            } else if (actor.type == 5 || actor.type == 6) {
                actor.frameInSeq = 0;
                actor.actionState = 0;
            }
        }
    }

    private void openResultScreen() {
        if (screenState == 23) {
            return;
        }

        if (heroA == null) {
            heroA = new Sprite("/W1.png", "/W1.act", 0);
        }

        if (this.heroB == null) {
            this.heroB = new Sprite("/W1.png", "/W1.act", 0);
        }

        if (this.heroC == null) {
            this.heroC = new Sprite("/W1.png", "/W1.act", 0);
        }

        this.canAct = true;
        this.canMove = false;
        this.heroA.posX = GameCanvas.screenWidth / 2;
        this.heroA.posY = GameCanvas.screenHeight / 2;
        this.heroB.posX = this.heroB.posY = -1;
        this.heroC.posX = this.heroC.posY = -1;
        resetKeyFlags(false);

        heroes[0].isStunned = true;

        int doneCount = 0;
        int size = availableSkills.size();
        for (int index = 0; index < size; index++) {
            String[] entry;
            if ((entry = (String[]) (String[]) availableSkills.elementAt(index)) != null && isBossRole(entry[1])) {
                doneCount++;
            }
        }

        if (doneCount > 0) {
            this.flashStep = doneCount * 100 / size;
        }

        prevScene = screenState;
        screenState = 23;
    }

    private void setShowTip(boolean show) {
        this.canMove = show;
        heroes[0].isStunned = true;
        updateNpcMovesFlag(true);
    }

    private void paintMinimapHint(Graphics graphics) {
        if (!this.canMove) {
            return;
        }

        if (heroA == null) {
            heroA = new Sprite("/W1.png", "/W1.act", 0);
        }

        if (heroA != null) {
            heroA.setAction(4);
            heroA.loopFrame = 100;
            heroA.nextFrame();
            heroA.paint(graphics, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2);
        }

        String hint = "0键查看小地图";
        drawChar(graphics, hint, (GameCanvas.screenWidth - measureString(hint)) / 2, GameCanvas.screenHeight / 2,
                16711680);
    }

    private void paintResults(Graphics graphics) {
        if (!this.canAct) {
            return;
        } else {
            if (this.heroA != null && this.heroA.posX != -1) {
                this.heroA.setAction(0);
                this.heroA.loopFrame = 100;
                this.heroA.nextFrame();
                this.heroA.paint(graphics, this.heroA.posX, this.heroA.posY);
                if (this.heroA.frameInSeq == 10) {
                    startShake(5, 3);
                }

                if (this.heroA.frameInSeq >= this.heroA.seqLength - 1) {
                    this.heroA.posY -= 30;
                    if (this.heroA.posY <= 50) {
                        this.heroA.posY = 50;
                        this.heroB.posX = 20;
                        this.heroB.posY = 100;
                    }
                }
            }

            if (this.heroB != null && this.heroB.posX != -1) {
                this.heroB.setAction(1);
                this.heroB.loopFrame = 100;
                this.heroB.nextFrame();
                this.heroB.paint(graphics, this.heroB.posX, this.heroB.posY);
                if (this.heroB.frameInSeq >= this.heroB.seqLength - 1) {
                    HitBox killBox = this.heroB.getBox(2);
                    ++this.killCount;
                    if (this.killCount >= flashTimer) {
                        this.killCount = flashTimer;
                    }

                    drawNumber(graphics, new StringBuffer().append("").append(this.killCount).toString(),
                            killBox.x + killBox.width + 10 + this.heroB.posX, killBox.y + this.heroB.posY, 1);
                    HitBox shopBox = this.heroB.getBox(5);
                    ++this.shopCount;
                    if (this.shopCount >= heroes[0].killCount) {
                        this.shopCount = heroes[0].killCount;
                    }

                    drawNumber(graphics, new StringBuffer().append("").append(this.shopCount).toString(),
                            shopBox.x + shopBox.width + 10 + this.heroB.posX, shopBox.y + this.heroB.posY, 1);
                    HitBox checkBox = this.heroB.getBox(9);
                    ++this.checkCount;
                    if (this.checkCount >= this.flashStep) {
                        this.checkCount = this.flashStep;
                    }

                    drawNumber(graphics, new StringBuffer().append("").append(this.checkCount).toString(),
                            checkBox.x + checkBox.width + 10 + this.heroB.posX, checkBox.y + this.heroB.posY, 1);
                    // 按键时直接显示最终数值
                    if (GameCanvas.battleMode) {
                        this.killCount = flashTimer;
                        this.shopCount = heroes[0].killCount;
                        this.checkCount = this.flashStep;
                    }

                    if (this.killCount == flashTimer && this.shopCount == heroes[0].killCount
                            && this.checkCount == this.flashStep) {
                        if (this.heroC.posX == -1) {
                            this.heroC.seqIndex = 2;
                        }

                        this.heroC.posX = GameCanvas.screenWidth / 2;
                        this.heroC.posY = GameCanvas.screenHeight - 50;
                    }
                }
            }

            if (this.heroC != null && this.heroC.posX != -1) {
                this.heroC.setAction(this.heroC.seqIndex);
                this.heroC.nextFrame();
                this.heroC.paint(graphics, this.heroC.posX, this.heroC.posY);
                if (this.heroC.frameInSeq >= this.heroC.seqLength - 1) {
                    this.heroC.seqIndex = 3;
                }

                if (GameCanvas.battleMode && this.heroC.seqIndex == 3) {
                    this.killCount = 0;
                    this.shopCount = 0;
                    this.checkCount = 0;
                    flashTimer = 0;
                    heroes[0].killCount = 0;
                    this.flashStep = 0;
                    this.heroA = null;
                    this.heroB = null;
                    this.heroC = null;
                    resetKeyFlags(true);
                    updateNpcMovesFlag(true);
                    screenState = prevScene;
                    if (deleteList.size() > 0) {
                        openLootSelect();
                    }
                }
            }

        }
    }

    private static boolean rollChance(int range, int chance) {
        if (randomInRange(0, range) < chance) {
            return true;
        }
        return false;
    }

    private static void spawnArm(int level, int x, int y) {
        EffectSprite arm;
        (arm = new EffectSprite("/arm", 0)).posX = x;
        arm.posY = y;
        arm.speedX = GameCanvas.random.nextInt() % 4;
        arm.speedY = GameCanvas.random.nextInt() % 3;
        arm.accel = randomInRange(20, 40);
        arm.duration = randomInRange(8, 15);
        arm.kind = 100;
        arm.setLevel(level);
        addEntity(arm);
    }

    public final void showNotify() {
    }

    public final void hideNotify() {
        if (XMidlet.instance != null && screenState != 29) {
            idleState = screenState;
            screenState = 29;
            if (bgmPlayer != null) {
                bgmPlayer.stop();
            }
        }
    }
}
