package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏主屏幕类
public final class GameScreen extends GameCanvas implements Runnable {

    static Vector actors;  // 角色精灵列表
    static Vector loadQueue;  // 待执行的脚本指令

    static byte MAX_CHANNEL;

    static byte screenState;        // 当前界面模式

    static int animTick;            // 动画计数

    static int selectedIndex2;      // 当前选中的角色索引

    static Actor[] heroes;  // 角色实例数组

    static int[] counters;

    static SpriteAnimation gpSprite;  // 目标头像动画
    static SpriteAnimation levelUpSprite;    // 升级动画精灵

    int mapWidth, mapHeight;  // 视角滚动的目标坐标
    boolean isDelaying;  // 视角正在滚动

    static boolean autoBattle;  // 自动战斗模式

    // 文本信息显示框
    FloatingTextQueue messageBox = new FloatingTextQueue();

    // 按键状态变量
    static boolean keyHeld;
    static int lastKey;

    // 输入控制标志
    static int cooldownTimer;           // 冷却计时器
    static boolean isBusy;
    static boolean inputLocked;

    // 技能点信息
    static int bonusPoints;  // 角色加点点数
    static final String[] tabNames = new String[]{"状态", "物品", "技能", "任务", "系统"};
    int[] counters2;  // 技能冷却计数
    EquipStats[] skills;  // 技能
    boolean busy;

    static Actor activeObject;

    // 等级上限
    int cursorLimit = 200;

    static int dragState;  // 移动状态
    static int commandIndex;  // 事件指令索引

    static int[] monsterActionTable;

    static int cameraX, cameraY;  // 视角坐标
    ScrollingMap dialogState;  // 滚动显示的文本

    static int frameCount;  // 画面计数（抖屏时使用）
    static int shakeDuration;  // 抖屏持续时间（帧）
    static boolean shaking;  // 抖屏标志
    static int shakeAmount;  // 抖屏幅度（像素）
    int scrollStep;  // 视角移动距离（像素）

    Vector pendingEvents = new Vector();

    int commandBacklog;  // 待处理指令数

    Image[] brImages;  // 界面图片

    private void drawHud(Graphics screen) {
        screen.setClip(59, 18, heroes[0].hp *
            this.brImages[1].getWidth() / heroes[0].maxHp, this.brImages[1].getHeight());
        screen.drawImage(this.brImages[1], 59, 18, 0);
        screen.setClip(59, 30, heroes[0].mp *
            this.brImages[2].getWidth() / heroes[0].maxMp, this.brImages[2].getHeight());
        screen.drawImage(this.brImages[2], 59, 30, 0);

        int maxExp = getExpToNextLevel(heroes[0]);  // 升级所需EXP
        screen.setClip(59, 41, heroes
            [0].cost * this.brImages[3].getWidth() / maxExp, this.brImages[3].getHeight());
        screen.drawImage(this.brImages[3], 59, 41, 0);

        resetClip(screen);
        screen.drawImage(this.brImages[0], 0, 0, 0);

        drawFontText(screen, new StringBuffer().append("").append(heroes[0].hp).toString(), 59 +
            this.brImages[1].getWidth(), 18, 3);
        drawFontText(screen, new StringBuffer().append("").append(heroes[0].mp).toString(), 59 +
            this.brImages[2].getWidth(), 31, 3);
        drawFontText(screen, new StringBuffer().append("").append(heroes[0].cost).append("/").append(maxExp).
            toString(), 59 + this.brImages[3].getWidth(), 41, 3);
        drawFontText(screen, new StringBuffer().append("").append(heroes[0].level).toString(),
            59, 49, 1);

        if (this.brImages[8] != null) {
            for (int i = 0; i < this.skills.length; i++) {
                int j = 0;

                if (this.counters2[i] > 0) {
                    this.counters2[i] -= 1;

                    j = this.counters2[i] * 21 / this.skills[i].mpBonus;
                }

                if (heroes[0].mp > this.skills[i].defBonus) {
                    screen.setClip(10 + i * 21, 67, 21, 21 - j);

                    drawImageIfPresent(screen, this.brImages[8], 10, 67);
                    resetClip(screen);

                    if (i == 0) {
                        drawFontText(screen, "1", 25, 78 + animTick % 3, 3);                        
                    } else if (i == 1) {
                        drawFontText(screen, "3", 46, 78 + (animTick + 1) % 3, 3);
                    } else if (i == 2) {
                        drawFontText(screen, "7", 67, 78 + (animTick + 2) % 3, 3);
                    } else if (i == 3)
                        drawFontText(screen, "9", 88, 78 + (animTick + 3) % 3, 3);
                }
            }
        }
        
        drawTargetBar(screen);  // 绘制当前目标血条
    }

    // 绘制目标血条
    private void drawTargetBar(Graphics screen) {
        if ((activeObject == null) || (activeObject.hp <= 0) || (!isOnScreenWithin(activeObject, 0, 0))) {
            return;
        }

        int width = brImages[5].getWidth();
        int height = this.brImages[5].getHeight();
        
        int barY = GameCanvas.screenHeight - this.brImages[4].getHeight() + 29;
        
        // 单条血条的上限（超过 1000 时按 1000 计）
        int numerator = activeObject.maxHp;
        if (numerator > 1000) {
            numerator = 1000;
        }
        
        // 当前血条的填充宽度
        int barWidth = activeObject.hp % 1000 * width / numerator;

        // 剩余的整条数
        int mdrop = activeObject.hp / 1000;

        screen.setClip(41, barY, barWidth, height);
        screen.drawImage(this.brImages[5], 41, barY, 0);

        if (activeObject.recentDamage > 0) {  // 在血条后以白色标出刚损失的部分
            int c = activeObject.recentDamage % 1000;
            int flashWidth = c * width / numerator;

            if (barWidth + flashWidth > width)
                flashWidth = width - barWidth;

            screen.setClip(41 + barWidth, barY, flashWidth, height);
            screen.setColor(16777215);
            screen.fillRect(41 + barWidth, barY, flashWidth, height);
        }

        resetClip(screen);

        screen.drawImage(this.brImages[4], 0, GameCanvas.screenHeight -
            this.brImages[4].getHeight(), 0);

        if (gpSprite == null) {
            gpSprite = new SpriteAnimation("/gp.png", "/gp.act", 0);
        }

        // 绘制目标头像
        if (gpSprite != null) {
            gpSprite.setSequence(activeObject.portraitId - 1);
            gpSprite.drawCurrentFrame(screen, 5, GameCanvas.screenHeight - this.brImages[4].getHeight() + 5);
        }
        screen.setColor(0);
        
        if (mdrop > 0) {            
            drawString(screen, new StringBuffer().append("X").append(mdrop).toString(), this.brImages[4].getWidth() / 2,
                GameCanvas.screenHeight - GameCanvas.rowPadding - 5, 0);
        }
    }

    public static void resetClip(Graphics screen) {
        screen.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    private int getExpToNextLevel(Actor hero) {
        int level = hero.level;
        if (hero.level >= cursorLimit) {
            hero.level = cursorLimit;
            hero.cost = 0;
            return level * level * 3  + 75 - 17;
        }

        return level * level * 3  + 75 - 17;
    }

    private void applyExp(Actor hero, int expDelta) {
        int exp = expDelta;
        int abs = absoluteValue(expDelta);

        if (exp > 0) {
            for (int i = 0; i < abs; i++) {
                hero.cost += getExpToNextLevel(hero);
                processLevelUp(hero, false);
            }
        } else {
            while (hero.level < abs) {
                hero.cost += getExpToNextLevel(hero);
                processLevelUp(hero, false);
            }
        }
    }

    private void processLevelUp(Actor hero, boolean forceReset) {
        while (hero.cost >= getExpToNextLevel(hero)) {
            if (hero.level >= cursorLimit) {
                hero.level = cursorLimit;
                return;
            }
            
            hero.cost -= getExpToNextLevel(hero);
            hero.maxHp += 10;
            hero.maxMp += 5;
            hero.attack += 5;
            hero.defense += 3;
            hero.magicAttack += 4;
            hero.magicDefense += 3;
            hero.hp = hero.maxHp;
            hero.mp = hero.maxMp;
            hero.level += 1;

            bonusPoints += 3;

            messageBox.addDefaultMessage(new StringBuffer().append("等级升至 ").append(hero.level).append(" 级").toString());
            messageBox.addDefaultMessage("获得技能点 3 点");
            
            levelUpSprite = new SpriteAnimation("/lv.png", "/lv.act", 0);
            levelUpSprite.setSequence(0);
        }
        
        if (forceReset) {
            addDialogueLine(new StringBuffer().append("升至").append(hero.level).append("级").toString(), 20);
            
        }
    }

    private boolean isIgnoredCode(int checkCode) {
        for (int j = 0; j < labelRecordIndices.length; j++) {
            if (checkCode == labelRecordIndices[j]) {
                return true;
            }
        }
        return false;
    }

    // 连续执行队列中紧随其后的可忽略指令
    private void skipQueuedCommands(String cmd) {
        if ((cmd != null) && (cmd.length() > 0) &&
            (screenState != 5)) {
            int code = parseCode(cmd.substring(0, 3));
            
            boolean ignoreflag = isIgnoredCode(code);

            while (ignoreflag) {
                if ((commandIndex >= 0) && (commandIndex < loadQueue.size())) {
                    cmd = (String) loadQueue.elementAt(commandIndex);
                    runCommand(cmd, (Actor) null);

                    ignoreflag = isIgnoredCode(
                        parseCode(cmd.substring(0, 3)));
                } else {
                    ignoreflag = false;
                }
                commandIndex += 1; commandBacklog -= 1;
            }
        }
    }

    public final void run() {
        while (true) {
            long startTime = System.currentTimeMillis();

            if (cooldownTimer > 0) {
                cooldownTimer -= 1;
            }

            if (GameScreen.keyHeld) {
                handleKeyInput(lastKey);
                GameScreen.keyHeld = false;
            }

            switch (screenState) {
            case 2:
                if (pendingEvents.size() == 0) {
                    if ((loadQueue.size() == 0) && (screenState == 2) && (!inputLocked) && (!isBusy)) {
                        updateActor(heroes[selectedIndex2]);

                        if (GameCanvas.battleMode) {
                            handleActionKey(53);
                        }
                    }
                }

                processLevelUp(heroes[0], false);
                spawnQueued();

            case 5:
                updateMonsters();
                break;
            default:
                break;
            }

            updateCamera();
            repaintNow();

            while (System.currentTimeMillis() - startTime < 80L) {
                Thread.yield();
            }
        }
    }
    
    // 帧间画面处理
    private void updateCamera() {
        if (shaking) {
            if (frameCount % 2 == 0) {
                cameraY += shakeAmount;
            } else {
                cameraY -= shakeAmount;
            }

            frameCount++;
            if ((frameCount > shakeDuration) && (frameCount % 2 == 0)) {
                shaking = false;
                frameCount = shakeAmount = shakeDuration = 0;
            }
        }

        stepScroll();  // 执行滚屏

        if (isDelaying) {
            resetKeyFlags();

            int scrollTargetX = this.mapWidth;
            int scrollTargetY = this.mapHeight;
            int moveLeft  = 1;  // 左移标志
            int moveUp = 1;  // 上移标志
            int moveRight = 1;  // 右移标志
            int moveDown = 1;  // 下移标志

            if (cameraX + scrollStep < scrollTargetX) {
                scrollMap(scrollStep, 0);

                if (dialogState != null)
                    dialogState.scrollBy(-scrollStep, 0);
            }
            else {
                moveRight = 0;
            }
            if (cameraX - scrollStep > scrollTargetX) {
                scrollMap(-scrollStep, 0);

                if (dialogState != null)
                    dialogState.scrollBy(scrollStep, 0);
            }
            else {
                moveLeft = 0;
            }
            if (cameraY + scrollStep < scrollTargetY) {
                scrollMap(0, scrollStep);

                if (dialogState != null)
                    dialogState.scrollBy(0, -scrollStep);
            }
            else {
                moveDown = 0;
            }
            if (cameraY - scrollStep > scrollTargetY) {
                scrollMap(0, -scrollStep);

                if (dialogState != null)
                    dialogState.scrollBy(0, scrollStep);
            }
            else {
                moveUp = 0;
            }
            if ((moveLeft == 0) && (moveRight == 0) && (moveUp == 0) && (moveDown == 0)) {
                isDelaying = false; dragState = 0;
            }
        }
    }

    public static void releaseMonsters() {
        for (int i = 1; i < actors.size(); i++) {
            SpriteAnimation spr = (SpriteAnimation) actors.elementAt(i);
            if (spr.flagH == 0) {
                Actor monster = (Actor) spr;

                if ((monster.type == 1) && 
                    (!monster.scriptKey.equals("A9")) && (!monster.scriptKey.equals("A10")) && (!monster.scriptKey.equals("A11")) && (!monster.scriptKey.equals("A12")) && (!monster.scriptKey.equals("A10a")))
                {
                    monster.rival = null;
                    monster.isControlled = true;
                }
            }
        }
    }

    public static void scatterMonsters(int x, int y) {
        for (int i = 1; i < actors.size(); i++) {
            SpriteAnimation spr = (SpriteAnimation) actors.elementAt(i);
            if (spr.flagH == 0) {
                Actor monster = (Actor) spr;

                if ((monster.type == 1) && (monster.isControlled)) {
                    int seed = randomInRange(5, 50);

                    monster.spanX = (x + 30 * cosTable[(animTick + i + seed) % sinTable.length] * 4 / 3 / 1000);
                    monster.spanY = (y + 30 * sinTable[(animTick + i + seed) % sinTable.length] / 3 * 2 / 1000);

                    if (isBlocked(monster.spanX, monster.spanY)) {
                        monster.spanX = heroes[0].spanX;
                        monster.spanY = heroes[0].spanY;
                    }
                }
            }
        }
    }

    // 清除怪物控制标志
    public static void clearMonsterFlags() {
        for (int i = 1; i < actors.size(); i++) {
            SpriteAnimation spr = (SpriteAnimation) actors.elementAt(i);
            if (spr.flagH == 0) {
                Actor monster = (Actor) spr;

                if ((monster.type == 1) && (monster.isControlled))
                    monster.isControlled = false;
            }
        }
    }

    
    private void updateMonsters() {
        if ((dragState == 1) || (loadQueue.size() > 0) || (isBusy) ||
            (busy) || (!autoBattle) || (DialogManager.dialogs.size() > 0))
        {
            return;
        }

        for (int i = 1; i < actors.size(); i++) {
            SpriteAnimation spr = (SpriteAnimation) actors.elementAt(i);
            boolean released;
            
            if ((spr != null) && (spr.flagH == 0)) {
                Actor monster = (Actor) spr;
                                
                if (monster.type == 1) {
                    released = updateMonsterAnim(monster);

                    if ((!released) && ((monster.action < 2) || (monster.action > 6)) && (!monster.isControlled))
                    {
                        updateMonsterAi(monster);
                    }
                }
            }
        }
    }

    // 执行怪物自身的脚本指令，返回是否处于脚本控制中
    private boolean updateMonsterAnim(Actor monster) {
        boolean ok = false;

        if (monster.actionState == 1) {
            ok = true;

            if (monster.scriptLines == null) {
                monster.actionState = 0;
                return false;
            }

            if (monster.busyTimer > 0) {
                monster.busyTimer -= 1;
            } else {
                if ((monster.actionTimer < 0) || (monster.actionTimer >= monster.scriptLines.length)) {
                    monster.actionState = 0;
                    return false;
                }

                String cmd = monster.scriptLines[monster.actionTimer];

                runScript(monster, cmd);
                monster.actionTimer += 1;

                String checkCode = cmd.substring(0, 3);

                boolean ignoreflag = false;
                int code = parseCode(checkCode);

                for (ignoreflag = isIgnoredCode(code); ignoreflag;
                    ignoreflag = isIgnoredCode(parseCode(cmd.substring(0, 3))))
                {
                    if ((monster.actionTimer < 0) || (monster.actionTimer >= monster.scriptLines.length)) {
                        monster.endAction();
                        return false;
                    }

                    cmd = monster.scriptLines[monster.actionTimer];

                    runScript(monster, cmd);
                    monster.actionTimer += 1;
                }

            if (monster.actionTimer >= monster.scriptLines.length)
                monster.endAction();
           }
        }
        return ok;
    }

    // 执行单行移动/行动脚本
    private void runScript(Actor actor, String script) {
        try {
            if ((script == null) || (script.length() == 0)) return;
            runCommand(script, actor);
        } catch (Exception ignored) {
        }
    }

    // 怪物AI基本逻辑
    private void updateMonsterAi(Actor actor) {
        // A9
        if ((actor.scriptKey.equals("A9")) ||
            (actor.scriptKey.equals("A11"))) {
            if (actor.shieldBaseB >= actor.shieldMax) {
                actor.shieldBaseA = randomInRange(0, monsterActionTable.length);

                while ((monsterActionTable[actor.shieldBaseA] == 1) &&
                    (Math.abs(actor.spanY - heroes[0].spanY) > 20)) {
                    actor.shieldBaseA = randomInRange(0, monsterActionTable.length);
                }

                actor.setPhase(monsterActionTable[actor.shieldBaseA]);

                if (actor.shieldBaseA >= monsterActionTable.length) {
                    actor.shieldBaseA = 0;
                }

                actor.shieldBaseB = 0;
            }

            actor.shieldBaseB++;
            
            // 血量降至一半时切换行动表
            if ((actor.hp <= actor.maxHp * 50 / 100) && (actor.canFlee)) {
                actor.endAction();
                actor.setPhase(4);
                actor.canFlee = false;
                monsterActionTable = new int[]{1, 1, 1, 2, 8, 9, 6, 6, 6, 6};
            }
            return;
        }
        
        else if ((actor.scriptKey.equals("A10")) || (actor.scriptKey.equals("A12")) || (actor.scriptKey.equals("A10a"))) {
            if (actor.shieldBaseB >= actor.shieldMax) {
                actor.shieldBaseA = randomInRange(0, monsterActionTable.length);
                while (((monsterActionTable[actor.shieldBaseA] == 1) || (monsterActionTable[actor.shieldBaseA] == 2))
                    && ((Math.abs(actor.spanY - heroes[0].spanY) > 20) || (Math.abs(actor.spanX - heroes[0].spanX) > 150)))
                {
                    actor.shieldBaseA = randomInRange(0, monsterActionTable.length);
                }
                actor.setPhase(monsterActionTable[actor.shieldBaseA]);

                if (actor.shieldBaseA >= monsterActionTable.length) {
                    actor.shieldBaseA = 0;
                }

                actor.shieldBaseB = 0;
            }

            actor.shieldBaseB++;
                        
            // 血量降至一半时切换行动表
            if ((actor.hp <= actor.maxHp * 50 / 100) && (actor.canFlee)) {
                actor.endAction();
                actor.setPhase(4);
                actor.canFlee = false;
                monsterActionTable = new int[]{1, 1, 2, 2, 8, 9, 8, 6, 6, 6, 6};
            }
            return;
        }        
        
        if (actor.shieldBaseB >= actor.shieldMax) {
            actor.shieldMax = randomInRange(5, 40);
            actor.shieldBaseA = randomInRange(0, 18);
            actor.shieldBaseB = 0;

            switch (actor.shieldBaseA) {
            case 4:
            case 13:
                actor.shieldBaseB += 1;
                actor.endAction();
                actor.setPhase(13);
                return;

            case 6:
            case 11:
                actor.shieldBaseB += 1;
                actor.endAction();
                actor.setPhase(12);
                return;

            case 1:
            case 10:
                actor.shieldBaseB += 1;
                actor.endAction();
                actor.setPhase(11);
                return;
            }
        }

        actor.shieldBaseB += 1;

        if ((actor.action != 0) && (actor.action != 1)) {
            actor.shieldBaseA = -1;
            return;
        }

        if (actor.dying) {
            actor.stunMode -= 1;
            if (actor.stunMode <= 0) {
                actor.dying = false;
            }
        }

        switch (actor.shieldBaseA) {
        default:
            updateDefaultAi(actor);
            break;

        case 11:
            updateMeleeAi(actor);
            break;

        case 7:
            updateArcherAi(actor);
            break;

        case 6:
            updateMeleeAi(actor);
            break;

        case 9:
            updateDefaultAi(actor);
            break;

        case 1:
            updateChaseAi(actor);
            break;

        case 10:
            updateChaseAi(actor);
            break;

        case 8:
        case 12:
            updateSkillAi(actor);
            break;

        case 5:
            updateCasterAi(actor);
            break;

        case 13:
        case 4:
            updateRushAi(actor);
            break;

        case 0:
            updateDefaultAi(actor);
            break;

        case 2:
            updateRangedAi(actor);
            break;

        case 3:
            updateDefaultAi(actor);
        }
    }

    private static void updateChaseAi(Actor actor) {
        if ((actor.action == 0) || (actor.action == 1)) {
            actor.action = 0;

            if (rectsOverlap(actor.spanX - actor.frame, actor.spanY - 7,
                actor.frame * 2, 15, heroes[0].spanX - 10, heroes[0].spanY - 5, 25, 10))
            {
                if (actor.rollSkill()) {
                    actor.setPhase(1);
                }
            }
            else if (actor.animDelay > 80) {
                actor.shieldBaseB += 2;
            }
        }
    }

    private void updateRangedAi(Actor actor) {
        if (actor.animDelay == 100) {
            actor.shieldBaseA = 0;
            return;
        }

        if (!actor.dying) {
            actor.dying = true;
            actor.stunMode = (byte) randomInRange(10, 15);
            actor.action = 0;
            actor.shieldPowerB = -1;
            actor.shieldSide = -1;

            if (heroes[0].mirror == 0) {
                actor.shieldSide = 2;
            } else {
                actor.shieldSide = 3;
            }

            if (!canMove(actor, Actor.opposite(actor.shieldSide), actor.moveRange)) {
                actor.shieldSide = -1;
            }

            if (absoluteValue(actor.spanY - heroes[0].spanY) <= 15) {
                actor.shieldPowerB = (byte) randomInRange(0, 2);
            }

            if (!canMove(actor, Actor.opposite(actor.shieldPowerB), actor.moveRange)) {
                actor.shieldPowerB = -1;
            }
        }

        if ((actor.shieldPowerB != -1) || (actor.shieldSide != -1)) {
            actor.action = 1;
        }

        if (actor.animDelay > 50) {
            actor.shieldBaseB += 1;
        }

        turnActorToward(actor, heroes[0].spanX);
        actor.setAction(actor.shieldPowerB);
        actor.setAction(actor.shieldSide);
    }

    // 靠近主角，进入攻击范围后发起攻击
    private void updateDefaultAi(Actor actor) {
        if (!actor.dying) {
            actor.stunMode = (byte) randomInRange(3, 10);

            actor.action = 0;
            actor.shieldPowerB = -1;
            actor.shieldSide = -1;

            actor.shieldPowerA = 0;
            actor.shieldPowerC = 0;

            if (rectsOverlap(actor.spanX - actor.frame, actor.spanY - 10, actor.frame * 2, 20, heroes[0].spanX - 10, heroes[0].spanY - 5, 25, 10))
            {
                if (actor.animDelay == 100) {
                    actor.shieldBaseB = 100;
                    return;
                }

                actor.shieldBaseB += actor.moveRange;

                if (actor.spanX > heroes[0].spanX) {
                    actor.shieldSide = 3;
                } else {
                    actor.shieldSide = 2;
                }

                actor.shieldPowerA = actor.moveRange;
                actor.stunMode = 5;
            } else {
                moveMonster(actor, heroes[0].spanX, heroes[0].spanY);
                actor.dying = true;
            }
        }

        if ((actor.shieldPowerC != 0) || (actor.shieldPowerA != 0)) {
            actor.action = 1;
        }

        turnActorToward(actor, heroes[0].spanX);
        actor.setActionTimed(actor.shieldSide, actor.shieldPowerA);
        actor.setActionTimed(actor.shieldPowerB, actor.shieldPowerC);
    }

    private static void updateRushAi(Actor actor) {
        if ((actor.action == 0) || (actor.action == 1)) {
            actor.action = 0;

            if (rectsOverlap(actor.spanX - actor.frame, actor.spanY - 7, actor.frame * 2, 15, heroes[0].spanX - 10, heroes[0].spanY - 5, 25, 10))
            {
                if (actor.rollSkill()) {
                    actor.setPhase(9);
                }
            }
            else if (actor.animDelay > 80) {
                actor.shieldBaseB += 2;
            }
        }
    }

    private void updateCasterAi(Actor actor) {
        if (actor.animDelay == 100) {
            actor.shieldBaseA = 0;
            return;
        }

        if (!actor.dying) {
            actor.dying = true;
            actor.stunMode = (byte) randomInRange(10, 15);
            actor.action = 0;
            actor.shieldPowerB = -1;
            actor.shieldSide = -1;

            if (heroes[0].mirror == 1) {
                actor.shieldSide = 2;
            } else {
                actor.shieldSide = 3;
            }

            if (!canMove(actor, Actor.opposite(actor.shieldSide), actor.moveRange)) {
                actor.shieldSide = -1;
            }

            if (absoluteValue(actor.spanY - heroes[0].spanY) <= 15) {
                actor.shieldPowerB = (byte) randomInRange(0, 2);
            }

            if (!canMove(actor, Actor.opposite(actor.shieldPowerB), actor.moveRange)) {
                actor.shieldPowerB = -1;
            }
        }

        if ((actor.shieldPowerB != -1) || (actor.shieldSide != -1)) {
            actor.action = 1;
        }

        if (actor.animDelay > 50) {
            actor.shieldBaseB += 1;
        }

        turnActorToward(actor, heroes[0].spanX);
        actor.setAction(actor.shieldPowerB);
        actor.setAction(actor.shieldSide);
    }

    private static void updateMeleeAi(Actor actor) {
        if ((actor.action == 0) || (actor.action == 1)) {
            actor.action = 0;

            if (rectsOverlap(actor.spanX - actor.frame, actor.spanY - 7, actor.frame * 2, 15, heroes[0].spanX - 10, heroes[0].spanY - 5, 25, 10))
            {
                if (actor.rollSkill()) {
                    actor.setPhase(2);
                }
            }
            else if (actor.animDelay > 80) {
                actor.shieldBaseB += 2;
            }
        }
    }

    private void updateArcherAi(Actor actor) {
        if (actor.animDelay == 100) {
            actor.shieldBaseA = 0;
            return;
        }

        if (!actor.dying) {
            actor.dying = true;
            actor.stunMode = (byte) randomInRange(10, 20);
            actor.action = 0;
            actor.shieldSide = -1;
            actor.shieldPowerB = -1;

            if (actor.spanX > heroes[0].spanX) {
                actor.shieldSide = 3;
            } else {
                actor.shieldSide = 2;
            }

            if (!canMove(actor, Actor.opposite(actor.shieldSide), actor.moveRange)) {
                actor.shieldSide = Actor.opposite(actor.shieldSide);
            }

            actor.shieldPowerB = (byte) randomInRange(0, 4);

            if (actor.shieldPowerB > 1) {
                actor.shieldPowerB = -1;
            }

            actor.action = 1;
        }

        if (actor.animDelay > 50) {
            actor.shieldBaseB += 1;
        }

        turnActorToward(actor, heroes[0].spanX);
        actor.setAction(actor.shieldPowerB);
        actor.setAction(actor.shieldSide);
    }

    private static void updateSkillAi(Actor actor) {
        if ((!isOnScreenWithin(actor, 0, 0)) || ((actor.action != 0) && (actor.action != 1)))
            return;

        actor.action = 0;

        if (actor.rollSkill()) {
            actor.bubbleTimer = randomInRange(0, actor.animDelay);

            actor.bubbleTimer *= 2;
            if (actor.bubbleTimer >= actor.animDelay) {
                actor.bubbleTimer = actor.animDelay;
            }

            actor.setPhase(8);
            return;
        }

        if (actor.animDelay < 50)
            actor.shieldBaseA = 2;
    }

    // 转向主角并进入行动 8
    private void startMonsterSkill(Actor actor, int delay) {
        turnActorToward(actor, heroes[0].spanX);
        actor.actionFrame = 0;
        actor.bonusAction = delay;
        actor.action = 8;
    }

    // 怪物移动
    private void moveMonster(Actor actor, int targetX, int targetY) {
        setMoveVelocity(actor, targetX, targetY, actor.moveRange);
    }
}
