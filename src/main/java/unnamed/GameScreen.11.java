package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas implements Runnable {
	static Vector actors;
	static Vector loadQueue;
	static Vector flagList;
	static byte[] mapBytes;
	static byte[][] mapData;
	static byte[][] mapLayer;
	static byte[][] tileIds;
	static byte[][] tileFlags;
	static Vector eventList;
	static byte[] levelProgress;

	static final String tabNames[] = { "状态", "物品", "技能", "任务", "系统" };

	static ItemList mainMenu;
	static ItemList itemMenu;
	static ItemList battleMenu;
	static ItemList helpMenu;
	static ItemList itemDeleteMenu;
	static ItemList dialogMenu;
	static ItemList currentMenu;
	static ListPanel aboutPanel;
	static ListPanel helpPanel;
	ListPanel confirmPopup;
	SpeechBubble battleManager;
	static Image digitImage;
	static Image fontNormal;
	static Image fontBold;
	static Image fontSmall;
	Image[] brImages;
	Image imageBackground;
	static byte imageCount;
	static byte imageCapacity;
	static String[] imageKeys;
	static Image[] imageCache;
	static byte dataCount;
	static final byte MAX_CHANNEL;
	static String[] actNames;
	static AnimationData[] actScripts;
	static byte screenState;
	static byte prevScene;
	static int animTick;
	static int selectedIndex2;
	static Actor[] heroes;
	static ItemData2[] equipSlots;
	static int flagCount;
	static String levelName;
	static int noticeTimer;
	static String lastStory;
	static String lastName;
	static int gold;
	static int npcCount;
	static int selectedIndex;
	static int cooldownTimer;
	boolean isPaused;
	static int flashTimer;
	int flashStep;
	boolean gameLoaded;
	static int cameraStartX;
	static int cameraStartY;
	static int targetH;
	static SpriteAnimation focusActor;
	static Actor activeObject;
	static int dragState;
	static int commandIndex;
	int tipIndex = 0;
	String[] loadingLines;
	static int tileWidth;
	static int tileHeight;
	static int cameraX;
	static int cameraY;
	static int mapRows;
	static int mapCols;
	ScrollingMap dialogState;
	int cursorIndex;
	static int readPosLevel;
	static int currentLevel;
	static int bonusMultiplier;
	static int mapPrefix;
	static int unlockedLevels;
	static int difficulty;
	static int progressLevel;
	boolean flagTrue;
	boolean dialogOpen;
	static boolean autoBattle;
	int scrollTargetX;
	int scrollTargetY;
	int scrollSpeed;
	boolean isScrolling;
	int scrollDepth;
	int mapWidth;
	int mapHeight;
	int scrollStep;
	boolean isDelaying;
	int commandBacklog;
	static int conditionCounter;
	static int conditionLastCounter;
	boolean isLocked;
	int noticeCount;
	SpriteAnimation heroA;
	SpriteAnimation heroB;
	SpriteAnimation heroC;
	boolean canMove;
	boolean canAct;
	static Vector availableSkills;

	private static void loadMissionScript(int type) {
		int[] missions = QuestTask.findByType(type);
		int missionId = QuestTask.firstPending(missions);
		setVariableValue("missid", missionId);
		if (missionId >= 0)
			loadScript(new StringBuffer().append("/M").append(missionId).append(".ms").toString());
	}

	private static void loadMissionFile(int missionId) {
		if (missionId >= 0) {
			loadScript(new StringBuffer().append("M").append(missionId).toString());
		}
	}

	private void applyStepAction(int step) {
		switch (step) {
		case 0:
			pressKey(53);
			break;
		case 1:
			pressKey(49);
			break;
		case 2:
			pressKey(51);
			break;
		case 3:
			pressKey(55);
			break;
		case 4:
			pressKey(57);
			break;
		case 5:
			setDarkMode(true);
			break;
		case 6:
			break;
		case 7:
			heroes[0].action = 13;
			heroes[0].frameInSeq = 0;
			heroes[0].knockback = 10;
			if (heroes[0].mirror == 1) {
				heroes[0].guardSide = 2;
			} else {
				heroes[0].guardSide = 3;
			}
			heroes[0].pushForce = 30;
			heroes[0].pushStep = 0;
			heroes[0].restCount = 0;
			heroes[0].pushLimit = 3;
			heroes[0].restLimit = 3;
			break;
		default:
			break;
		}
	}

	private static void selectMenuItemFor(String label, Actor actor) {
		if (actor == null) {
			for (int i = 0; i < loadQueue.size(); i++) {
				String line = (String) loadQueue.elementAt(i);
				String prefix = line.substring(0, 3);
				int code = parseCode(prefix);
				String name = line.substring(3, line.length());
				if (code == 97 && name != null && name.length() > 0) {
					if (name.equals(label)) {
						commandIndex = i;
					}
				}
			}
		} else {
			for (int i = 0; i < actor.scriptLines.length; i++) {
				String line = actor.scriptLines[i];
				String prefix = line.substring(0, 3);
				int code = parseCode(prefix);
				String name = line.substring(3, line.length());
				if (code == 97 && name != null && name.length() > 0) {
					if (name.equals(label)) {
						actor.actionTimer = i;
					}
				}
			}
		}
	}

	private static void showMenu(String items, String title, int x, int y) {
		setVariableValue("menuid", -1);
		String[] result = wrapText(items, 9999, '+');
		String caption = title;
		if (title == null)
			caption = "请选择";
		dialogMenu = new ItemList(x, y, caption, result, 0);
		dialogMenu.setPadding(10, 0);
		dialogMenu.reserved = screenState;
		screenState = 32;
		dragState = 1;
	}

	private static void setVariable(String key, int value) {
		SaveEntry entry = new SaveEntry();
		entry.key = key;
		entry.value = value;
		flagList.addElement(entry);
	}

	public static void setDarkMode(boolean enabled) {
		autoBattle = enabled;
	}

	private void processTextQueue() {
		if (loadQueue.size() > 0 && dragState == 0) {
			String line = (String) loadQueue.elementAt(commandIndex);
			showText(line, (Actor) null);
			commandIndex++;
			while (commandBacklog > 0) {
				if (commandIndex >= 0 && commandIndex < loadQueue.size()) {
					line = (String) loadQueue.elementAt(commandIndex);
					showText(line, (Actor) null);
				}
				commandIndex++;
				commandBacklog--;
			}
			skipQueuedCommands(line);
			if (commandIndex >= loadQueue.size()) {
				commandIndex = 0;
				loadQueue.removeAllElements();
			}
		}
	}

	private static Actor findActorById(int kind) {
		for (int i = 0; i < actors.size(); i++) {
			SpriteAnimation sprite = (SpriteAnimation) actors.elementAt(i);
			if (sprite.flagH == 0) {
				Actor actor = (Actor) sprite;
				if (actor.kind == kind) {
					return actor;
				}
			}
		}
		return null;
	}

	private static void moveActorById(int kind, int x, int y, int direction, int speed) {
		for (int i = 0; i < actors.size(); i++) {
			SpriteAnimation sprite = (SpriteAnimation) actors.elementAt(i);
			if (sprite.flagH == 0) {
				Actor actor = (Actor) sprite;
				if (actor.kind == kind) {
					actor.spawnProjectile(x, y, direction, speed);
				}
			}
		}
	}

	private static void restoreActorPosition() {
		heroes[0].hp = heroes[0].maxHp;
		heroes[0].mp = heroes[0].maxMp;
		heroes[0].isDead = false;
	}

	private void stepScroll() {
		if (isScrolling) {
			resetKeyFlags();
			int targetX = -this.scrollTargetX * tileWidth;
			int targetY = -this.scrollTargetY * tileHeight;
			int absX = absoluteValue(cameraX);
			int absY = absoluteValue(cameraY);
			int maxX = mapCols * tileWidth - GameCanvas.screenWidth;
			int maxY = mapRows * tileHeight - GameCanvas.screenHeight;
			int stepYMinus = 1;
			int stepYPlus = 1;
			int stepXMinus = 1;
			int stepXPlus = 1;
			if (cameraX + this.scrollSpeed < targetX && absX - this.scrollSpeed >= 0) {
				scrollMap(this.scrollSpeed, 0);
				if (this.dialogState != null) {
					this.dialogState.scrollBy(-this.scrollSpeed, 0);
				}
			} else {
				stepXPlus = 0;
			}
			if (cameraX - this.scrollSpeed > targetX && absX + this.scrollSpeed <= maxX) {
				scrollMap(-this.scrollSpeed, 0);
				if (this.dialogState != null) {
					this.dialogState.scrollBy(this.scrollSpeed, 0);
				}
			} else {
				stepXMinus = 0;
			}
			if (cameraY + this.scrollSpeed < targetY && absY - this.scrollSpeed >= 0) {
				scrollMap(0, this.scrollSpeed);
				if (this.dialogState != null) {
					this.dialogState.scrollBy(0, -this.scrollSpeed);
				}
			} else {
				stepYPlus = 0;
			}
			if (cameraY - this.scrollSpeed > targetY && absY + this.scrollSpeed <= maxY) {
				scrollMap(0, -this.scrollSpeed);
				if (this.dialogState != null) {
					this.dialogState.scrollBy(0, this.scrollSpeed);
				}
			} else {
				stepYMinus = 0;
			}
			// Stop once the camera can no longer move in any direction
			if (stepXPlus == 0 && stepXMinus == 0 && stepYMinus == 0 && stepYPlus == 0) {
				this.isScrolling = false;
				dragState = 0;
			}
		}
	}

	public final void startScroll(int targetX, int targetY, int speed, int mode) {
		int i = 0;
		this.scrollTargetX = targetX;
		this.scrollTargetY = targetY;
		this.scrollTargetX -= GameCanvas.screenWidth / tileWidth / 2;
		this.scrollTargetY -= GameCanvas.screenHeight / tileHeight / 2;
		if (speed <= 0) {
			speed = 6;
		}
		this.scrollSpeed = speed;
		this.isScrolling = true;
		dragState = 1;
		if (this.scrollDepth == 0) {
			this.mapWidth = cameraX;
			this.mapHeight = cameraY;
		}
		this.scrollDepth++;
		if (mode == 1) {
			int steps = absoluteValue(this.scrollTargetX * tileWidth + this.scrollTargetY * tileHeight - (targetX + targetY));
			while (i < steps) {
				stepScroll();
				i++;
			}
		}
	}

	private void startDelay(int step) {
		if (step <= 0) {
			step = 6;
		}
		this.scrollStep = step;
		this.isDelaying = true;
		dragState = 1;
		this.scrollDepth = 0;
	}

	public static void playMusic(String name) {
		XMidlet.instance.soundPlayer.play(name);
	}

	public static void drawTextAt(String text, int x, int y) {
		FloatingTextQueue.addMessage(text, 65535, x, y);
	}

	public static void drawTextLine(String text, int duration) {
		FloatingTextQueue.addTimedMessage(text, duration);
	}

	public static void drawTextAt(String text, int color, int x, int y) {
		FloatingTextQueue.addMessage(text, color, x, y);
	}

	private static void setPoints(int points) {
		gold = points;
	}

	private static void removeActorsById(int id, int mode) {
		selectedIndex = -1;
		for (int i = 0; i < actors.size(); i++) {
			SpriteAnimation sprite = (SpriteAnimation) actors.elementAt(i);
			if (sprite.flagH == 0) {
				Actor actor = (Actor) sprite;
				if (mode == 0) {
					if (actor.kind == id) {
						if (actor.type == 1) {
							npcCount--;
						}
						actors.removeElementAt(i--);
					}
				} else {
					if (actor.lastState == id) {
						if (actor.type == 1) {
							npcCount--;
						}
						actors.removeElementAt(i--);
					}
				}
			}
		}
	}

	private static void setActorVisible(int index, int mode) {
		if (mode == 0)
			heroes[index].canAttackFlag = true;
		else {
			heroes[index].canAttackFlag = false;
		}
	}

	private static void spendPoints(int amount) {
		if (amount < 0)
			return;
		gold -= amount;
		if (gold < 0) {
			gold = 0;
		}
	}

	private static boolean checkCondition(String condition) {
		return evalCondition(condition, null);
	}

	private static boolean evalCondition(String condition, Actor actor) {
		conditionLastCounter = conditionCounter;
		conditionCounter++;
		if (actor != null) {
			actor.counterTimer = actor.rageTimer;
			actor.rageTimer++;
		}
		if (condition == null || condition.equals(""))
			return false;
		Object o = null;
		int i = 0;
		String[] operators = { "<", "=", ">", "!" };
		int opIndex = 0;
		int opPos = 0;
		for (int k = 0; k < operators.length; k++) {
			opPos = condition.indexOf(operators[k]);
			if (opPos >= 0) {
				opIndex = k;
				break;
			}
		}
		if (opPos < 0)
			return false;
		String leftName = condition.substring(0, opPos);
		int left = 0;
		if (hasVariable(leftName)) {
			left = getVariable(leftName);
		} else {
			String varName;
			if ((varName = stripVariablePrefix(leftName)) != null) {
				left = resolveValue(varName, actor);
			}
		}

		String rightText = condition.substring(opPos + 1, condition.length());
		int right;
		// 9898998 marks a value that is not a plain number
		if ((right = parseCode(rightText)) == 9898998) {
			if (hasVariable(rightText)) {
				right = getVariable(rightText);
			} else {
				String varName;
				if ((varName = stripVariablePrefix(rightText)) != null) {
					right = resolveValue(varName, actor);
				}
			}
		}
		if (opPos < 0)
			return false;
		switch (opIndex) {
		case 0:
			if (left < right)
				return true;
			return false;
		case 1:
			if (left == right)
				return true;
			return false;
		case 2:
			if (left > right)
				return true;
			return false;
		case 3:
			if (left != right)
				return true;
			return false;
		}
		return true;
	}

	private static int resolveValue(String name, Actor actor) {
		int value = 9898998;
		if (name.equals("npcstate")) {
			if (actor != null) {
				value = actor.actionArg;
			}
		} else if (name.equals("actstate")) {
			value = actor.action;
		} else if (name.equals("nrnd")) {
			value = actor.hitCount;
		} else if (name.equals("rx")) {
			value = heroes[0].spanX;
		} else if (name.equals("ry")) {
			value = heroes[0].spanY;
		} else if (name.equals("nx")) {
			if (actor != null) {
				value = actor.spanX;
			}
		} else if (name.equals("ny")) {
			if (actor != null) {
				value = actor.spanY;
			}
		} else if (name.equals("ox")) {
			return actor.originX;
		} else if (name.equals("oy")) {
			return actor.originY;
		} else if (name.equals("contrlnpc")) {
			if (actor.rival != null) {
				return 1;
			}
			return 0;
		} else if (name.equals("npcnum")) {
			return npcCount;
		} else if (name.equals("wordindex")) {
			return mapPrefix;
		} else if (name.equals("stageindex")) {
			return currentLevel;
		} else if (name.equals("batternum")) {
			return actor.killCount;
		} else if (name.equals("ispass")) {
			if (actor.isMissed) {
				return 1;
			}
			return 0;
		} else if (name.equals("stagelevel")) {
			if (bonusMultiplier > 0) {
				int perGroup = 4;
				if (levelProgress != null) {
					perGroup = levelProgress.length / 4;
				}
				if (progressLevel > (bonusMultiplier - 1) * perGroup + currentLevel) {
					return 0;
				}
				return 1;
			}
			return 0;
		} else if (name.equals("stage")) {
			if (bonusMultiplier == 0 && mapPrefix == unlockedLevels) {
				if (difficulty > currentLevel) {
					return 0;
				}
				return 1;
			}
			return 0;
		}
		return value;
	}

	public static void setVariableValue(String key, int value) {
		for (int i = 0; i < flagList.size(); i++) {
			SaveEntry entry = (SaveEntry) flagList.elementAt(i);
			if (entry.key.equals(key)) {
				entry.value = value;
			}
		}
	}

	private static boolean hasVariable(String key) {
		for (int i = 0; i < flagList.size(); i++) {
			SaveEntry entry = (SaveEntry) flagList.elementAt(i);
			if (entry.key.equals(key)) {
				return true;
			}
		}
		return false;
	}

	public static int getVariable(String key) {
		for (int i = 0; i < flagList.size(); i++) {
			SaveEntry entry = (SaveEntry) flagList.elementAt(i);
			if (entry.key.equals(key)) {
				return entry.value;
			}
		}
		return 0;
	}

	private static String getToken(String line, int index) {
		try {
			String body = new String(line.substring(3, line.length()).trim());
			String withComma = new StringBuffer().append(body).append(",").toString();
			return splitToken(withComma, index, ",");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String splitToken(String text, int index, String separator) {
		int start = 0;
		if ((start = indexOfToken(text, index, separator)) == -1) {
			return null;
		}
		return new String(text.substring(start, endOfToken(text, index, separator)));
	}

	private static int indexOfToken(String text, int index, String separator) {
		if (index == 1) {
			return 0;
		}
		int pos = 0;
		int count = 1;
		do {
			int found = text.indexOf(separator, pos);
			count++;
			if (found == -1) {
				return -1;
			}
			pos = found + separator.length();
		} while (count != index);
		return pos;
	}

	private static int endOfToken(String text, int index, String separator) {
		int count = 0;
		int pos = 0;
		do {
			int found = text.indexOf(separator, pos);
			count++;
			if (found == -1) {
				return text.length();
			}
			if (count == index) {
				return found;
			}
			pos = found + separator.length();
		} while (true);
	}

	private boolean parseBoolean(String line, int index) {
		String token = getToken(line, index);
		if (token != null) {
			if (token.equals("TRUE") || token.equals("true") || token.equals("真") || token.equals("开")) {
				return true;
			}
		}
		return false;
	}

	private int parseIntValue(String line, int index, Actor actor) {
		int value = 0;
		try {
			String token = getToken(line, index);
			if ((value = parseCode(token)) == 9898998) {
				if (hasVariable(token)) {
					value = getVariable(token);
				} else {
					String varName;
					if ((varName = stripVariablePrefix(token)) != null) {
						value = resolveValue(varName, actor);
					} else {
						System.out.println("变量值错误!");
					}
				}
			}
		} catch (Exception e) {
		}
		return value;
	}

	private static String stripVariablePrefix(String text) {
		if (text.charAt(0) == '&') {
			String name = text.substring(1, text.length());
			return name;
		}
		return null;
	}

	private void enterLevel(String name) {
		levelName = name;
		screenState = 5;
		tipIndex = randomInRange(0, levelTexts.length);
		if (tipIndex >= levelTexts.length) {
			tipIndex = levelTexts.length - 1;
		}
		loadingLines = splitLines(levelTexts[tipIndex], GameCanvas.screenWidth - 30);
		resetLevelData();
		showFirstMessage();
		this.canMove = false;
		this.dialogOpen = true;
		this.canAct = false;
		this.flagTrue = false;
		this.isPaused = false;
		npcCount = 0;
		this.heroA = null;
		this.heroB = null;
		this.heroC = null;
		focusActor = null;
		this.imageBackground = null;
		if (heroes[0] != null) {
			heroes[0].recoverTimer = 0;
		}
		setPendingEvent(3);
	}

	private static void resetLevelData() {
		imageCount = 0;
		imageKeys = null;
		imageCache = null;
		imageKeys = new String[imageCapacity];
		imageCache = new Image[imageCapacity];
		dataCount = 0;
		actNames = null;
		actScripts = null;
		actNames = new String[MAX_CHANNEL];
		actScripts = new AnimationData[MAX_CHANNEL];
		actors.removeAllElements();
		addSelection((Object) heroes[0]);
		digitImage = null;
		tileIds = (byte[][]) null;
		readPosLevel = 0;
		eventList.removeAllElements();
		tileIds = (byte[][]) null;
		tileFlags = (byte[][]) null;
	}

	private static void clearMapData() {
		availableSkills.removeAllElements();
		mapBytes = null;
		mapData = (byte[][]) null;
		mapLayer = (byte[][]) null;
	}

	private void resetPlayer() {
		if (lastName != null) {
			lastStory = lastName;
		}
		noticeTimer = 20;
		cooldownTimer = 5;
		if (this.gameLoaded) {
			this.gameLoaded = false;
		}
		heroes[0].action = 0;
		heroes[0].frameInSeq = 0;
		heroes[0].comboStep = 0;
		heroes[0].offsetYPos = 0;
		heroes[0].killCount = 0;
		heroes[0].canAttackFlag = true;
		heroes[0].trailActive = false;
		heroes[0].isBuffed = false;
		heroes[0].isStunned = false;
		beginFade(0);
		screenState = 2;
		for (int i = 0; i < actors.size(); i++) {
			SpriteAnimation sprite = (SpriteAnimation) actors.elementAt(i);
			if (sprite != null) {
				if (sprite.flagH == 1) {
					actors.removeElementAt(i--);
				}
			}
		}
		activeObject = null;
		this.scrollDepth = 0;
		flashTimer = 0;
		flashStep = 0;
		String[] entry;
		if ((entry = findEntryByIndex(cursorIndex)) != null) {
			if (isBossRole(entry[1])) {
				setShowTip(false);
				return;
			}
		}
	}

	private static void showFirstMessage() {
		if (SlidingPanel.panelQueue.size() > 0) {
			SlidingPanel panel = (SlidingPanel) SlidingPanel.panelQueue.elementAt(0);
			panel.closing = true;
			panel.speedFactor = 2;
			if (panel.height <= 1) {
				panel.dismiss();
			}
		}
	}

	private static void addDialogue(String text, int left, int centerY) {
		SlidingPanel.panelQueue.removeAllElements();
		SlidingPanel panel = new SlidingPanel();
		panel.text = text;
		panel.speedFactor = 2;
		panel.height = 0;
		panel.left = left;
		panel.centerY = centerY;
		panel.mode = 1;
		SlidingPanel.panelQueue.addElement(panel);
	}

	public static void showTip(String text) {
		addDialogueLine(text, 30);
	}

	private static void addDialogueLine(String text, int holdTime) {
		SlidingPanel panel = new SlidingPanel();
		panel.holdTime = holdTime;
		panel.text = text;
		panel.speedFactor = 2;
		panel.height = 0;
		if (holdTime == 0) {
			panel.holdTime = 40;
		}
		panel.lines = splitLines(panel.text, GameCanvas.screenWidth - GameCanvas.charWidth * 3);
		for (int i = 0; i < panel.lines.length; i++) {
			int width;
			if ((width = measureString(panel.lines[i])) > panel.spareCounter) {
				panel.spareCounter = width;
			}
		}
		dragState = 1;
		SlidingPanel.panelQueue.addElement(panel);
	}

	private static void checkBox(int itemId) {
		if (countItem(itemId) == 0) {
			setVariableValue("box", 0);
		} else {
			setVariableValue("box", 1);
		}
	}

	private void setPendingEvent(int count) {
		this.isLocked = true;
		this.noticeCount = count;
		dragState = 1;
	}

	private static void addEntity(int id, int cooldown, int x, int y, String scriptName, int targetId) {
		Actor entity = new Actor(id);
		entity.posX = x;
		entity.posY = y;
		entity.spanX = entity.posX;
		entity.spanY = entity.posY;
		entity.facing = 0;
		entity.cooldown = cooldown;
		entity.scriptName = scriptName;
		entity.targetId = targetId;
		if (countItem(cooldown) == 0) {
			entity.facing = 1;
		}
	}

	private static void addActorCopy(int id, int x, int y, int direction, Actor source) {
		Actor actor = new Actor(id);
		if (actor.type == 1) {
			npcCount++;
		}
		int startX = x;
		int startY = y;
		actor.spanX = startX;
		actor.posX = startX;
		actor.spanY = startY;
		actor.posY = startY;
		if (source != null) {
			actor.attack = source.attack;
			actor.speed = source.speed;
		}
		if (actor.type == 6) {
			actor.idleStep = (byte) direction;
		} else {
			actor.facing = (byte) direction;
		}
		addSelection((Object) actor);
	}

	private static void addActor(int id, int x, int y, int direction, boolean passive) {
		Actor actor = new Actor(id);
		if (actor.type == 1) {
			npcCount++;
		}
		int startX = x;
		int startY = y;
		actor.spanX = startX;
		actor.posX = startX;
		actor.spanY = startY;
		actor.posY = startY;
		actor.facing = (byte) direction;
		if (passive) {
			actor.canAttackFlag = false;
			actor.canMoveFlag = false;
		}
		addSelection((Object) actor);
	}

	private static void addNpc(String spriteName, int x, int y, int direction, String imageSpec, String scriptKey, int state) {
		Actor npc = new Actor();
		int startX = x;
		int startY = y;
		npc.spanX = startX;
		npc.posX = startX;
		npc.spanY = startY;
		npc.posY = startY;
		npc.facing = (byte) direction;
		if (scriptKey != null && scriptKey.length() > 0) {
			npc.type = 3;
		} else {
			npc.type = 2;
		}
		npc.kind = 9999;
		npc.lastState = state;
		npc.spriteName = spriteName;
		npc.scriptKey = scriptKey;
		String[] parts = wrapText(imageSpec, 9999, '|');
		npc.pngPath = new StringBuffer().append("/").append(parts[0]).append(".png").toString();
		npc.actPath = new StringBuffer().append("/").append(parts[0]).append(".act").toString();
		npc.load(npc.pngPath, npc.actPath, 0);
		addSelection((Object) npc);
	}

	private void loadRandomEvent(String kinds) {
		String[] kindList = wrapText(kinds, 1000, '+');
		String[] entry;
		if ((entry = findEntryByIndex(cursorIndex)) != null) {
			if (isBossRole(entry[1])) {
				setShowTip(false);
				return;
			}
		}
		for (int i = 0; i < kindList.length; i++) {
			int x = randomInRange(0, mapCols * tileWidth);
			int y = randomInRange(160, mapRows * tileWidth);
			// Pick another spot until a free one is found
			while (isBlocked(x, y)) {
				x = randomInRange(0, mapCols * tileWidth);
				y = randomInRange(160, mapRows * tileWidth);
			}
			int kind = parseCode(kindList[randomInRange(0, kindList.length)]);
			int[] args = new int[] { kind, x, y, 6 };
			queueEvent(args);
		}
	}

}
