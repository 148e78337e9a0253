package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas implements Runnable {

	static int startDelay = -10;

	static final String[] mainMenuLabels = {
		"\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e", "\u6e38\u620f\u8bbe\u7f6e", "\u9000\u51fa\u6e38\u620f"
	};

	// \u5185\u90e8\u83dc\u5355\u9879\u76ee
	static final String[] tabNames = {
		"\u72b6\u6001", "\u7269\u54c1", "\u6280\u80fd", "\u4efb\u52a1", "\u7cfb\u7edf"
	};

	static final String[] menuLabels = {
		"\u8fd4\u56de\u6e38\u620f", "\u8fd4\u56de\u5927\u5730\u56fe", "\u4fdd\u5b58\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355"
	};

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
	static ItemList currentMenu;
	static ListPanel aboutPanel;
	static ListPanel helpPanel;
	ListPanel confirmPopup;
	ScrollText battleManager;

	static Image overlayImage;
	static Image fontNormal;
	static Image fontBold;
	static Image fontSmall;
	Image[] brImages;
	Image[] iconImages;
	Image imageBackground;
	Image indexIcon;

	static Vector sharedQueue = new Vector();

	static Vector actors;

	static Vector loadQueue;

	static Vector flagList;

	static Vector bagItems;

	static Vector effectQueue;

	static byte imageCount;

	static byte cacheCapacity;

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

	static int selectedItem;

	static int[] settings;

	static String statusText;

	static int gold;

	static String defaultScript;

	static String currentScript;

	static boolean musicOn;

	static int volume;

	static MusicPlayer bgmPlayer;

	static int loopCount;

	static int loopDelay;

	static SpriteAnimation cursorSprite;

	static SpriteAnimation arrowSprite;

	static SpriteAnimation iconSprite;

	SpriteAnimation activeSprite;

	SpriteAnimation armSheet;

	FloatingTextQueue messageBox = new FloatingTextQueue();

	DataTable npcData;

	static BitmapFont fontData;

	static int selectedIndex;

	static int pointerX;

	static int pointerY;

	static boolean keyHeld;

	static int lastKey;

	static int cooldownTimer;

	static boolean isBusy;

	int scrollOffset;

	boolean mapLoaded;

	static boolean inputLocked;

	int stepCount;

	static byte questStage;

	static byte questCounter;

	static byte questTarget;

	static byte questReward;

	static int bonusPoints;

	static int expPoints;

	static int levelPoints;

	int itemCursor;

	int itemPage;

	int itemRow;

	int itemCol;

	static int spellIndex;

	EquipStats[] skills;

	int[] settings2;

	int shopPage;

	int shopCursor;

	static SpriteAnimation[] effectSprites;

	static Image hudImage;

	static Image frameImage;

	String inputText = "";

	static int[] counters;

	boolean fadeDone;

	static int fadeState;

	int fadeCounter;

	int fadeEdge;

	int[] fadeColumns;

	boolean busy;

	byte fadeType;

	byte fadeNext = -1;

	static boolean flashActive;

	static int flashCounter;

	static int flashColor;

	static byte flashInterval;

	Image scrollImage;

	boolean scrollActive;

	int scrollOffset2;

	byte scrollDir;

	boolean textReady;

	int typeIndex;

	int introFrame;

	int introTick;

	int introLength = 1;

	static int cursorX;

	static int cursorY;

	static int cursorW;

	static int cursorH;

	static int targetX;

	static int cameraStartX;

	static int cameraStartY;

	static int targetH;

	static SpriteAnimation focusActor;

	static boolean helpShown;

	static Actor activeObject;

	int messageTimer = 200;

	static SpriteAnimation targetSprite;

	static int dragState;

	static int commandIndex;

	static int[] monsterActionTable;

	static String currentText;

	static char[] digitChars;

	static int[] charOffsets;

	static char[] charMarkers;

	static int[] charColors;

	String[] tips = {
		"\u6280\u80fd\u5347\u7ea7\u53ef\u589e\u52a0\u653b\u51fb\u529b\u6216\u653b\u51fb\u65f6\u95f4",
		"\u5957\u88c5\u53ea\u6709\u96c6\u9f50\u540e\u624d\u4f1a\u53d1\u6325\u6548\u679c",
		"\u602a\u7269\u4f1a\u6709\u5404\u79cd\u5c5e\u6027\uff0c\u53ef\u4ee5\u7528\u76f8\u5e94\u836f\u6c34\u89e3\u9664",
		"\u9760\u8fd1\u96f7\u602a\u548c\u8759\u8760\u624d\u80fd\u5524\u9192\u5b83",
		"\u5f53\u53d7\u51fb\uff0c\u5012\u5730\uff0c\u653b\u51fb\u65f6\u6309\u53cd\u65b9\u5411\u952e\u53ef\u4ee5\u8eb2\u907f",
		"\u901a\u5173\u540e\u7ecf\u9a8c\u5956\u52b1\u66f4\u4e30\u5bcc",
		"\u7834\u574f\u573a\u666f\u91cc\u7684\u5143\u7d20\u53ef\u4ee5\u79ef\u6512\u6012\u6c14",
		"\u907f\u5f00\u573a\u666f\u91cc\u7684\u6ce5\u6f6d\uff0c\u5730\u523a\u548c\u6697\u591c\u706b\u7089",
		"\u5f3a\u5316\u88c5\u5907\u540e\uff0c\u53ef\u4ee5\u51cf\u5c11\u4f24\u5bb3",
		"\u5f3a\u5316\u6b66\u5668\u540e\uff0c\u53ef\u4ee5\u589e\u52a0\u653b\u51fb"
	};

	int tipIndex = 0;

	String[] loadingLines;

	static int tileWidth;

	static int tileHeight;

	static int scrollXLimit;

	static int scrollYLimit;

	static int cameraX;

	static int cameraY;

	static int mapRows;

	static int mapCols;

	boolean showIntro = true;

	SpeechBubble dialogPanel;

	Vector listItems = new Vector();

	int cellWidth;

	int cellHeight;

	int gridCols;

	int gridRows;

	int readPos;

	int gridOffset;

	int currentIndex;

	int cursorIndex;

	boolean cursorVisible;

	Image mapImage;

	Image gridImage;

	Image markerImage;

	Image lockImage;

	static Vector tileLayers;

	static byte[] tileData;

	static byte[][] groundLayer;

	static byte[][] objectLayer;

	static byte[][] flagLayer;

	static byte[][] eventLayer;

	static byte[] tileFlags;

	static int tileCount;

	static Vector eventList;

	static boolean[] visitedCells;

	SpriteAnimation[] cellSprites;

	int[] cellStates;

	static int currentLevel;

	static int levelCount;

	byte levelState;

	static byte[] levelProgress;

	String[] difficultyLabels = {
		"\u3010\u7b80\u5355\u7ea7\u522b\u3011", "\u3010\u6311\u6218\u7ea7\u522b\u3011",
		"\u3010\u6df1\u6e0a\u7ea7\u522b\u3011", "\u3010\u75af\u72c2\u7ea7\u522b\u3011"
	};

	String[] levelNames;

	Image levelImage;

	Image levelFrame;

	SpriteAnimation levelSprite;

	SpriteAnimation[] levelSprites;

	int[] levelOffsets;

	static int mapPrefix;

	int[][] areaPositions = {{80, 305}, {125, 280}, {180, 245}, {85, 165}, {180, 135}, {125, 70}};

	ScrollText areaText;

	int panelX;

	int panelY;

	int panelWidth;

	int panelHeight;

	static int unlockedLevels;

	static int difficulty;

	static int sceneTimer;

	static boolean demoMode;

	final String[] areaNames = {
		"\u4fee\u4ed9\u5c71", "\u4e03\u661f\u5c71\u811a", "\u51e4\u51f0\u57ce", "\u9738\u5bd2\u5bab",
		"\u6021\u795e\u68ee\u6797", "\u708e\u8d64\u6d1e"
	};

	final String[] areaDescriptions = {
		"\u4f17\u4ed9\u4fee\u70bc\u5723\u5730\u3002\u4e3b\u89d2\u53ef\u5728\u6b64\u8865\u7ed9\u3001\u4e70\u5356\u88c5\u5907\u3001\u953b\u9020\u5347\u7ea7\u3002",
		"\u795e\u517d\u4ed9\u9f9f\u7684\u4fee\u70bc\u573a\u6240\u3002\u6709\u4f17\u591a\u7cbe\u82f1\u602a\u4e3a\u5176\u4fdd\u9a7e\u62a4\u822a\uff0c\u9700\u9010\u4e2a\u6311\u6218\u8fc7\u5173\u3002",
		"\u7b2c\u4e8c\u5927\u795e\u517d\u706b\u9f99\u7684\u4fee\u70bc\u573a\u6240\u3002\u573a\u666f\u5185\u4f17\u591a\u673a\u5173\u5e03\u9635\uff0c\u5371\u9669\u91cd\u91cd\u3002",
		"\u795e\u517d\u6bd2\u874e\u7684\u5e9c\u90b8\uff0c\u5176\u4e2d\u5e7d\u7075\u51fa\u6ca1\uff0c\u751a\u662f\u6050\u6016",
		"\u6797\u4e2d\u5c71\u82b1\u904d\u91ce\uff0c\u56db\u5b63\u5982\u6625\uff0c\u6df7\u6218\u540e\u88ab\u795e\u517d\u6076\u72fc\u9738\u5360\uff0c\u4e3a\u5176\u4fee\u70bc\u573a\u6240",
		"\u6d1e\u4e2d\u708e\u706b\u56db\u8d77\uff0c\u54c0\u9e3f\u904d\u91ce\uff0c\u5230\u5904\u90fd\u662f\u6b7b\u4ea1\u7684\u6c14\u606f\uff0c\u4e3a\u795e\u517d\u805a\u96c6\u5730"
	};

	static int areaCursor;

	static int areaScroll;

	static int areaTimer;

	static byte areaState;

	boolean areaLocked;

	boolean areaChanged;

	int markerX;

	int markerY;

	ItemList areaMenu;

	Vector logQueue = new Vector();

	boolean weatherActive;

	int weatherMode;

	Image weatherImage;

	SpriteAnimation weatherSprite;

	static int frameCount;

	static int shakeTimer;

	static boolean shaking;

	static int shakeOffset;

	int pendingSelection = -1;

	public static int viewX;

	public static int viewY;

	ItemList battlePanel;

	ItemList buyConfirmMenu;

	ItemList bagDialog;

	static Vector buyList;

	static Vector deleteList;

	static int lastRoom;

	int[] validIds = {
		0, 4, 6, 7, 13, 17, 18, 22, 26, 31, 35, 36, 38, 39, 41, 42, 43, 47, 48, 49, 50, 51, 54, 56, 58, 59, 60,
		62, 63, 64, 65, 66, 68, 69, 70, 71, 72, 73, 74, 75, 77, 78, 80, 81, 82, 83, 84, 85, 87, 88, 89, 90, 91, 93,
		95, 96, 97, 98, 99, 100, 101, 103, 104, 108
	};

	static boolean autoBattle;

	int battleTimer;

	int battleRound;

	int battleTurn;

	boolean battleOver;

	int damageValue;

	int damageX;

	int damageY;

	int damageTimer;

	boolean damageShown;

	ItemList activeDialog;

	int commandBacklog;

	static int conditionCounter;

	static int conditionLastCounter;

	boolean isLocked;

	int noticeCount;

	Vector pendingEvents = new Vector();

	String pendingText;

	String[] storyLines;

	int scrollStart;

	int scrollHeight;

	int scrollLimit;

	boolean canSleep;

	byte scrollMode;

	int shopQuantity;

	SpriteAnimation heroA;

	SpriteAnimation heroB;

	SpriteAnimation heroC;

	boolean canMove;

	boolean canAct;

	private static final int KEY_UP = 50;

	private static final int KEY_DOWN = 56;

	private static final int KEY_LEFT = 52;

	private static final int KEY_RIGHT = 54;

	private static final int KEY_FIRE = 53;

	static {
		new Vector();
		actors = new Vector();
		loadQueue = new Vector();
		flagList = new Vector();
		bagItems = new Vector();
		effectQueue = new Vector();
		cacheCapacity = 40;
		imageKeys = new String[cacheCapacity];
		imageCache = new Image[cacheCapacity];
		MAX_CHANNEL = cacheCapacity;
		actNames = new String[MAX_CHANNEL];
		actScripts = new AnimationData[MAX_CHANNEL];
		heroes = new Actor[3];
		equipSlots = new ItemData2[1];
		selectedItem = -1;
		defaultScript = "/1.ms";
		currentScript = defaultScript;
		volume = 100;
		selectedIndex = -1;
		isBusy = false;
		effectSprites = new SpriteAnimation[3];
		counters = new int[10];
		flashInterval = 1;
		monsterActionTable = new int[]{1, 1, 1, 2, 8, 9};
		currentText = "";
		digitChars = "0".toCharArray();
		charMarkers = new char[]{'{', '}', '#'};
		charColors = new int[]{16739328, 851712, 16773120, 16773120, 16711680, 15395559, 9551817, 9469116, 16646383, 16691200,
			7863838, 11693054, 6804973, 11439787, 13875617, 6672368, 16247808, 9803157};
		tileLayers = new Vector();
		eventList = new Vector();
		demoMode = false;
		areaCursor = 2;
		shaking = false;
		buyList = new Vector();
		deleteList = new Vector();
		lastRoom = -1;
		autoBattle = true;
	}

	public GameScreen() {
		bgmPlayer = new MusicPlayer("/b1.mid");

		fontData = new BitmapFont("/font.bin");
		if (fontData != null && BitmapFont.glyphs == null) {
			fontData = null;
		}

		fontNormal = loadImage("/num-1.png");
		fontBold = loadImage("/num-2.png");
		fontSmall = loadImage("/num-3.png");

		effectSprites[0] = new SpriteAnimation("/sji2.png", "/sji2.act", 1);
		effectSprites[1] = new SpriteAnimation("/sji1.png", "/sji1.act", 1);

		loadScript("/a.ms");

		new DataTable("/buy.dat");
		npcData = new DataTable("/gamenpc.dat");

		Actor.loadScript("/sprite.dat");
		ItemData.setTable("/exception.dat");

		ItemData2.setTable("/goods.dat");
		EquipStats.setTable("/skill.dat");

		skills = new EquipStats[4];
		settings2 = new int[4];

		for (int i = 0; i < skills.length; i++) {
			skills[i] = new EquipStats(i);
		}

		if (brImages == null) {
			brImages = new Image[10];
			for (int i = 0; i < brImages.length; i++) {
				brImages[i] = loadImage("/br" + (i + 1) + ".png");
			}
		}

		resetKeyFlags();

		if (introLength > 0) {
			iconImages = new Image[introLength];
			for (int i = 0; i < introLength; i++) {
				iconImages[i] = createImageSafe("/logo" + (i + 1) + ".png");
			}
			screenState = 0;
		} else {
			screenState = -1;
		}

		loadSettings();

		Thread thread = new Thread(this);
		thread.start();

		if (showIntro) {
			Image.createImage(screenWidth + tileWidth * 2, screenHeight + tileHeight * 2);
		}

		musicOn = false;
	}

	public static int measureChar(char c) {
		return fontData != null ? BitmapFont.charWidth(c) : smallFont.charWidth(c);
	}

	public static void drawChar(Graphics g, char c, int x, int y, int anchor) {
		if (fontData != null) {
			fontData.drawChar(g, c, x, y);
		} else {
			g.drawChar(c, x, y, anchor);
		}
	}

	public static void drawString(Graphics g, String text, int x, int y, int anchor) {
		if (fontData != null) {
			fontData.drawString(g, text, x, y);
		} else {
			g.drawString(text, x, y, anchor);
		}
	}

	public static int measureString(String text) {
		if (text == null) {
			return 0;
		}
		return fontData != null ? fontData.stringWidth(text) : smallFont.stringWidth(text);
	}

	public static boolean isSmallIndex(int index) {
		return index < 4 ? true : false;
	}

	private static void resetKeyFlags() {
		tutorialDone = false;
		menuOpen = false;
		dialogShown = false;
		running = false;
		paused = false;
	}

	private void resetMainState() {
		initMainMenu();
		screenState = 1;
	}

	private static void resetGameState() {
		resetLevelData();
		clearMapData();

		actors.removeAllElements();
		loadQueue.removeAllElements();

		heroes[0] = null;
		heroes[1] = null;
		heroes[2] = null;
	}

	private void initMainMenu() {
		mainMenu = new ItemList(0, 0, null, mainMenuLabels, 1);
		mainMenu.setShowText(false);
		mainMenu.setShowCursor(false);
		mainMenu.setShowSelected(false);

		if (imageBackground == null) {
			imageBackground = loadImage("/main.png");
		}

		activeSprite = new SpriteAnimation("/mainMenu.png", "/mainMenu.act", 1);
		mainMenu.rowHeight = 25;
		mainMenu.y = screenHeight - 45;
		mainMenu.setShowIcons(true);

		ensureRecord("/b1.mid");
	}

	public static Image getCachedImage(String name) {
		int index = -1;

		for (int i = 0; i < imageCount; i++) {
			if (name.equals(imageKeys[i])) {
				index = i;
				break;
			}
		}

		if (index == -1) {
			imageKeys[imageCount] = name;
			Image image = createImageSafe(name);
			imageCache[imageCount] = image;
			imageCount++;
			return image;
		}

		return imageCache[index];
	}

	public static AnimationData getCachedData(String name) {
		int index = 0;

		for (; index < dataCount; index++) {
			if (name.equals(actNames[index])) {
				return actScripts[index];
			}
		}

		byte[] bytes;
		if ((bytes = readResource(name)) != null) {
			AnimationData data = new AnimationData(bytes);
			actNames[dataCount] = name;
			actScripts[dataCount] = data;
			dataCount++;
			return actScripts[dataCount - 1];
		}

		return null;
	}

	public static Image loadImage(String name) {
		return createImageSafe("/image" + name);
	}

	private static Image loadMapImage(String name) {
		return createImageSafe("/map" + name);
	}

	public static Image createImageSafe(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception ex) {
			System.out.println(path + "!!");
			return null;
		}
	}

	private void findSelectedEntity() {
		selectedIndex = -1;
		int centerX = heroes[selectedIndex2].getScreenX() - 16;
		int centerY = heroes[selectedIndex2].getScreenY() - 16;

		for (int i = 1; i < actors.size(); i++) {
			SpriteAnimation sprite = (SpriteAnimation) actors.elementAt(i);

			if (sprite.flagH != 0) {
				continue;
			}

			Actor entity = (Actor) sprite;
			if (entity.type == 3 || entity.type == 4) {
				if (rectsOverlap(centerX, centerY, 32, 32, entity.getScreenX() - 8, entity.getScreenY() - 8 - 6, 16, 16)) {
					selectedIndex = i;

					if (entity.type == 3 && !entity.spriteName.equals("\u540d\u79f0")) {
						turnActorToward(entity, heroes[0].facing);
						entity.setBubble(entity.spriteName, 1);
					}
					break;
				}
			}
		}
	}

	private static boolean inRect(int x, int y, int w, int h) {
		return pointerX >= x && pointerX <= x + w && pointerY >= y && pointerY <= y + h;
	}

	public final void pointerDragged(int x, int y) {
		resetKeyFlags();
		handlePointer(x, y);
	}

	public final void pointerPressed(int x, int y) {
		handlePointer(x, y);
	}

	private void handlePointer(int x, int y) {
		pointerX = x;
		pointerY = y;

		if (inRect(0, screenHeight - 40, 40, 40)) {
			keyPressed(6);
			return;
		}

		if (inRect(screenWidth - 40, screenHeight - 40, 40, 40)) {
			keyPressed(7);
			return;
		}

		if (screenState == 2) {
			if (inRect(screenWidth - 40, 0, 40, 40)) {
				keyPressed(48);
				return;
			}

			if (inRect(heroes[0].posX - 10, heroes[0].posY - 20, 20, 20)) {
				keyPressed(KEY_FIRE);
				return;
			}

			// Translate the touch into the direction key along the dominant axis
			if (Math.abs(heroes[0].posX - x) > Math.abs(heroes[0].posY - y)) {
				if (heroes[0].posX < x) {
					keyPressed(KEY_RIGHT);
					return;
				} else if (heroes[0].posX >= x) {
					keyPressed(KEY_LEFT);
					return;
				}
			} else {
				if (heroes[0].posY < y) {
					keyPressed(KEY_DOWN);
					return;
				} else if (heroes[0].posY >= y) {
					keyPressed(KEY_UP);
					return;
				}
			}
		}
	}

	public final void pointerReleased(int x, int y) {
		resetKeyFlags();
	}

	public final void keyPressed(int key) {
		int action = GameCanvas.remapIndex(key);

		if (cooldownTimer > 0 || busy) {
			return;
		}

		if (DialogManager.dialogs.size() > 0) {
			DialogManager.handleKey(action);
			return;
		}

		if (SlidingPanel.panelQueue.size() > 0 || pendingEvents.size() > 0) {
			if (SlidingPanel.panelQueue.size() > 0) {
				SlidingPanel panel = (SlidingPanel) SlidingPanel.panelQueue.elementAt(0);

				switch (panel.mode) {
					case 0:
						if (panel.frameCounter < panel.duration) {
							panel.frameCounter = panel.duration - 1;
						} else {
							panel.dismiss();
						}
						return;
				}
			}

			if (pendingEvents.size() > 0) {
				runNextTask(action);
				return;
			}
		}

		if (inputLocked) {
			return;
		}

		keyHeld = true;
		lastKey = action;
		dispatchKey(action);
	}

	private void applyToEntities(int id, String effect, int mode) {
		for (int i = 0; i < actors.size(); i++) {
			Actor actor = (Actor) actors.elementAt(i);

			if (mode == 0) {
				if (actor.kind == id) {
					parseEffectList(actor, effect);
				}
			} else {
				if (actor.lastState == id) {
					parseEffectList(actor, effect);
				}
			}
		}
	}

	// Entries are separated by '&', each one a pair of codes joined by '+'
	private static void parseEffectList(Actor target, String effects) {
		String[] parts = wrapText(effects, 9999, '&');

		for (int i = 0; i < parts.length; i++) {
			String[] fields = wrapText(parts[i], 9999, '+');

			int valueA = parseCode(fields[0]);
			int valueB = parseCode(fields[1]);

			int[] pair = {valueA, valueB};
			target.queue.addElement(pair);
		}
	}

	private void dispatchKey(int key) {
		if (dialogMenu != null || pendingEvents.size() > 0 || isLocked || isBusy || activeDialog != null) {
			return;
		}

		switch (key) {
			case 2:
			case KEY_DOWN:
				running = true;
				break;

			case 1:
			case KEY_UP:
				paused = true;
				break;

			case 3:
			case KEY_LEFT:
				dialogShown = true;
				break;

			case 4:
			case KEY_RIGHT:
				menuOpen = true;
				break;

			case 5:
			case KEY_FIRE:
				battleMode = true;
				break;

			case 49:
				tutorialDone = true;
				break;
		}
	}

	public static boolean isActionKey(int key) {
		switch (key) {
			case 5:
			case 6:
			case 53:
				return true;
		}
		return false;
	}

	private void updateNpcMoves() {
		if (scrollOffset == 0) {
			return;
		}

		for (int i = 0; i < eventList.size(); i++) {
			String[] entry = (String[]) eventList.elementAt(i);
			int pos = parseCode(entry[0]);
			int kind = parseCode(entry[1]);

			switch (kind) {
				case 1:
					if (scrollOffset == 1) {
						moveToTile(pos % mapCols, (pos + mapCols) / mapCols, 0);
					}
					break;

				case 2:
					if (scrollOffset == 2) {
						moveToTile(pos % mapCols, (pos - mapCols) / mapCols, 0);
					}
					break;

				case 3:
					if (scrollOffset == 3) {
						moveToTile((pos + 1) % mapCols, pos / mapCols, 0);
						heroes[0].setDirection(2);
					}
					break;

				case 4:
					if (scrollOffset == 4) {
						moveToTile((pos - 1) % mapCols, pos / mapCols, 0);
						heroes[0].setDirection(3);
					}
					break;
			}
		}
	}

	private void moveCursor(String dir) {
		cursorIndex = currentIndex;
		markPassRoles();
		clearRoleSuffix();

		int dirCode = parseCode(dir);

		switch (dirCode) {
			case 1:
				scrollOffset = 2;
				cursorIndex -= gridRows;
				if (cursorIndex < 0) {
					cursorIndex += gridRows;
				}
				break;

			case 2:
				scrollOffset = 1;
				cursorIndex += gridRows;
				if (cursorIndex >= gridRows * gridCols) {
					cursorIndex -= gridRows;
				}
				break;

			case 3:
				scrollOffset = 4;
				cursorIndex--;
				if (cursorIndex < 0) {
					cursorIndex++;
				}
				break;

			case 4:
				scrollOffset = 3;
				cursorIndex++;
				if (cursorIndex >= gridRows * gridCols) {
					cursorIndex--;
				}
				break;
		}

		String[] rows;
		if ((rows = findEntryByIndex(cursorIndex)) == null) {
			return;
		}

		String role;
		if ((role = findNextRole()) != null) {
			if (!isBossRoleKey(role)) {
				startFade(1, 5);
				dragState = 1;
				autoBattle = true;

				// Pick a random stage script that was not used recently
				int pick = randomInRange(0, 6);
				while (recentlyUsed(pick)) {
					pick = randomInRange(0, 6);
				}

				loadScript("/" + mapPrefix + currentLevel + pick + ".ms");
			} else {
				startFade(1, 5);
				dragState = 1;
				autoBattle = true;
				loadScript("/" + mapPrefix + currentLevel + "boss.ms");
			}
		}

		markPassRoles();
		clearRoleSuffix();
	}

}
