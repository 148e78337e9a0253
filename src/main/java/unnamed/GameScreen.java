package unnamed;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements Runnable {


	static int idleState = -10;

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
    ScrollText npcTextScroll;

	static Image tilesetImage;
	static Image fontNormal;
	static Image fontBold;
	static Image fontSmall;
	Image[] brImages;
	Image[] iconImages;
	Image imageBackground;
	Image indexIcon;

	static Vector spawnQueue = new Vector();

	static Vector actors;

	static Vector loadQueue;

	static Vector variables;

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

	static int heroIndex;

	static Actor[] heroes;

	static ItemData2[] equipSlots;

	static int activeSetId;

	static int[] settings;

	static String levelName;

	static int gold;

	static String lastStory;

	static String lastName;

	static boolean musicOn;

	static int volume;

	static MusicPlayer bgmPlayer;

	static int loopCount;

	static int loopDelay;

	static SpriteAnimation mainSprite;

	static SpriteAnimation menuSprite;

	static SpriteAnimation gpSprite;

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

	int entrySide;

	boolean godMode;

	static boolean inputLocked;

	int stepCount;

	static byte questStage;

	static byte questCounter;

	static byte questTarget;

	static byte shakeMode;

	static int bonusPoints;

	static int expPoints;

	static int levelPoints;

	int npcIndex;

	int itemPage;

	int itemRow;

	int itemCol;

	static int spellIndex;

	EquipStats[] skills;

	int[] skillCooldowns;

	int shopPage;

	int shopCursor;

	static SpriteAnimation[] effectSprites;

	static Image backdropImage;

	static Image healImage;

	String inputText = "";

	static int[] flagBits;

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

	int curtainOffset;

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

	static SpriteAnimation helpSprite;

	static boolean helpShown;

	static Actor activeObject;

	int maxLevel = 200;

	static SpriteAnimation targetSprite;
   static int scriptWaiting = 0;

	static int commandIndex;

	static int[] monsterActionTable;

	static String currentText;

	static char[] textChars;

	static int[] textColors;

	static char[] markerChars;

	static int[] colorPalette;

	String[] levelTexts = {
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

	boolean useMapRenderer = true;  // 视角坐标
    ScrollingMap mapRenderer;

	Vector recentMapIds = new Vector();

	int cellWidth;

	int cellHeight;

	int gridCols;

	int gridRows;

	int readPos;

	int targetTile;

	int currentIndex;

	int cursorIndex;

	boolean cursorVisible;

	Image mapImage;

	Image gridImage;

	Image markerImage;

	Image lockImage;

	static Vector mapEntries;

	static byte[] mapBytes;

	static byte[][] mapData;

	static byte[][] mapLayerB;

	static byte[][] tileIds;

	static byte[][] tileFlags;

	static byte[] levelBytes;

	static int readPosLevel;

	static Vector eventList;

	static boolean[] eventDone;

	SpriteAnimation[] actorArray;

	int[] actorIndexes;

	static int currentLevel;

	static int difficultyPage;

	byte menuPhase;

	static byte[] levelProgress;

	String[] difficultyNames = {
		"\u3010\u7b80\u5355\u7ea7\u522b\u3011", "\u3010\u6311\u6218\u7ea7\u522b\u3011",
		"\u3010\u6df1\u6e0a\u7ea7\u522b\u3011", "\u3010\u75af\u72c2\u7ea7\u522b\u3011"
	};

	String[] levelNames;

	Image arrowIcon;

	Image backgroundImage;

	SpriteAnimation levelSprite;

	SpriteAnimation[] levelSprites;

	int[] cursorIndexes;

	static int mapPrefix;

	int[][] levelPositions = {{80, 305}, {125, 280}, {180, 245}, {85, 165}, {180, 135}, {125, 70}};
   ScrollText dialogPanel;

	int panelX;

	int panelY;

	int panelWidth;

	int panelHeight;

	static int unlockedLevels;

	static int difficulty;

	static int sceneTimer;

	static boolean demoMode;

	final String[] chapterNames = {
		"\u4fee\u4ed9\u5c71", "\u4e03\u661f\u5c71\u811a", "\u51e4\u51f0\u57ce", "\u9738\u5bd2\u5bab",
		"\u6021\u795e\u68ee\u6797", "\u708e\u8d64\u6d1e"
	};

	final String[] chapterDescriptions = {
		"\u4f17\u4ed9\u4fee\u70bc\u5723\u5730\u3002\u4e3b\u89d2\u53ef\u5728\u6b64\u8865\u7ed9\u3001\u4e70\u5356\u88c5\u5907\u3001\u953b\u9020\u5347\u7ea7\u3002",
		"\u795e\u517d\u4ed9\u9f9f\u7684\u4fee\u70bc\u573a\u6240\u3002\u6709\u4f17\u591a\u7cbe\u82f1\u602a\u4e3a\u5176\u4fdd\u9a7e\u62a4\u822a\uff0c\u9700\u9010\u4e2a\u6311\u6218\u8fc7\u5173\u3002",
		"\u7b2c\u4e8c\u5927\u795e\u517d\u706b\u9f99\u7684\u4fee\u70bc\u573a\u6240\u3002\u573a\u666f\u5185\u4f17\u591a\u673a\u5173\u5e03\u9635\uff0c\u5371\u9669\u91cd\u91cd\u3002",
		"\u795e\u517d\u6bd2\u874e\u7684\u5e9c\u90b8\uff0c\u5176\u4e2d\u5e7d\u7075\u51fa\u6ca1\uff0c\u751a\u662f\u6050\u6016",
		"\u6797\u4e2d\u5c71\u82b1\u904d\u91ce\uff0c\u56db\u5b63\u5982\u6625\uff0c\u6df7\u6218\u540e\u88ab\u795e\u517d\u6076\u72fc\u9738\u5360\uff0c\u4e3a\u5176\u4fee\u70bc\u573a\u6240",
		"\u6d1e\u4e2d\u708e\u706b\u56db\u8d77\uff0c\u54c0\u9e3f\u904d\u91ce\uff0c\u5230\u5904\u90fd\u662f\u6b7b\u4ea1\u7684\u6c14\u606f\uff0c\u4e3a\u795e\u517d\u805a\u96c6\u5730"
	};

	static int sliderWidth;

	static int clipHeight;

	static int clipY;

	static byte dialogFlag;

	boolean spawningEnabled;

	boolean dialogOpen;

	int introCount;

	int introStep;

	ItemList dialogMenu2;

	Vector weatherDrops = new Vector();

	boolean weatherActive;

	int weatherType;

	Image weatherImage;

	SpriteAnimation weatherSprite;

	static int frameCount;

	static int shakeDuration;

	static boolean shaking;

	static int shakeAmount;

	int overlayColor = -1;

	public static int equipAttack;

	public static int equipDefense;

	ItemList battlePanel;

	ItemList buyConfirmMenu;

	ItemList bagDialog;

	static Vector buyList;

	static Vector deleteList;

	static int loadTotal;

	int[] labelRecordIndices = {
		0, 4, 6, 7, 13, 17, 18, 22, 26, 31, 35, 36, 38, 39, 41, 42, 43, 47, 48, 49, 50, 51, 54, 56, 58, 59, 60,
		62, 63, 64, 65, 66, 68, 69, 70, 71, 72, 73, 74, 75, 77, 78, 80, 81, 82, 83, 84, 85, 87, 88, 89, 90, 91, 93,
		95, 96, 97, 98, 99, 100, 101, 103, 104, 108
	};

	static boolean worldRunning;

	int scrollTargetX;

	int scrollTargetY;

	int scrollSpeed;

	boolean isScrolling;

	int scrollDepth;

	int savedCameraX;

	int savedCameraY;

	int scrollStep;

	boolean isDelaying;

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

	int storyScrollY;

	boolean canSleep;

	byte scrollMode;

	int shopQuantity;

	SpriteAnimation resultTitle;

	SpriteAnimation resultStats;

	SpriteAnimation resultPrompt;

	boolean stageClearShown;

	boolean canAct;

	private static final int KEY_UP = 50;

	private static final int KEY_DOWN = 56;

	private static final int KEY_LEFT = 52;

	private static final int KEY_RIGHT = 54;

	private static final int KEY_FIRE = 53;
    static Image overlayImage;
    static final byte START_STATE = -1;
    static int prevAction;
    static String sceneName;
    int selectedSkill;
    String bgmPath = "";
    static int resultTimer;
    static int resultScore;
    static ItemList subMenu;
    static ItemList popupMenu;
    static ItemList infoMenu;
    static byte subState;
    static int noticeTimer;
    static int eventTimer;
    static byte pendingState;
    static int stateTimer;
    static int delayTimer;
    int waitCount;  // 目标头像动画
    static SpriteAnimation levelUpSprite;
  static final byte defaultMode = 0;
  Image worldMapTiles;
  Image bossIcon;
  Image npcIcon;
  Image boxIcon;
    static int bonusLevelCount;
	static Image menuBackground;
	boolean gameLoaded;
	static int npcCount;
	static int flashTimer;
	int flashStep;
	static int progressLevel;
    int shopCount;
    int killCount;
    int checkCount;

	static {
		new Vector();
		actors = new Vector();
		loadQueue = new Vector();
		variables = new Vector();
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
		activeSetId = -1;
		lastStory = "/1.ms";
		lastName = lastStory;
		volume = 100;
		selectedIndex = -1;
		isBusy = false;
		effectSprites = new SpriteAnimation[3];
		flagBits = new int[10];
		settings = new int[1];
		flashInterval = 1;
		monsterActionTable = new int[]{1, 1, 1, 2, 8, 9};
		currentText = "";
		textChars = "0".toCharArray();
		markerChars = new char[]{'{', '}', '#'};
		colorPalette = new int[]{16739328, 851712, 16773120, 16773120, 16711680, 15395559, 9551817, 9469116, 16646383, 16691200,
			7863838, 11693054, 6804973, 11439787, 13875617, 6672368, 16247808, 9803157};
		mapEntries = new Vector();
		eventList = new Vector();
		demoMode = false;
		sliderWidth = 2;
		shaking = false;
		buyList = new Vector();
		deleteList = new Vector();
		loadTotal = -1;
		worldRunning = true;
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

		QuestTask.questTable = new DataTable("/buy.dat");
		npcData = new DataTable("/gamenpc.dat");

		Actor.loadScript("/sprite.dat");
		ItemData.setTable("/exception.dat");

		ItemData2.initFile("/goods.dat");
		EquipStats.initFile("/skill.dat");

		skills = new EquipStats[4];
		skillCooldowns = new int[4];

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
			screenState = START_STATE;
		}

		loadSettings();

		Thread thread = new Thread(this);
		thread.start();

		if (useMapRenderer) {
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
		key1Held = false;
		rightHeld = false;
		leftHeld = false;
		downHeld = false;
		upHeld = false;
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
		commandIndex = 0;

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

		changeBgm("/b1.mid");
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
		int centerX = heroes[heroIndex].getScreenX() - 16;
		int centerY = heroes[heroIndex].getScreenY() - 16;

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

			if (inRect(heroes[0].offsetX - 10, heroes[0].offsetY - 20, 20, 20)) {
				keyPressed(KEY_FIRE);
				return;
			}

			// Translate the touch into the direction key along the dominant axis
			if (Math.abs(heroes[0].offsetX - x) > Math.abs(heroes[0].offsetY - y)) {
				if (heroes[0].offsetX < x) {
					keyPressed(KEY_RIGHT);
					return;
				} else if (heroes[0].offsetX >= x) {
					keyPressed(KEY_LEFT);
					return;
				}
			} else {
				if (heroes[0].offsetY < y) {
					keyPressed(KEY_DOWN);
					return;
				} else if (heroes[0].offsetY >= y) {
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
						if (panel.frameCounter < panel.target) {
							panel.frameCounter = panel.target - 1;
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
				downHeld = true;
				break;

			case 1:
			case KEY_UP:
				upHeld = true;
				break;

			case 3:
			case KEY_LEFT:
				leftHeld = true;
				break;

			case 4:
			case KEY_RIGHT:
				rightHeld = true;
				break;

			case 5:
			case KEY_FIRE:
				fireHeld = true;
				break;

			case 49:
				key1Held = true;
				break;
		}
	}

	public static boolean isActionKey(int key) {
		switch (key) {
			case 5:
			case 6:
			case KEY_FIRE:
				return true;
		}
		return false;
	}

	private void placeHeroAtEntry() {
		if (entrySide == 0) {
			return;
		}

		for (int i = 0; i < eventList.size(); i++) {
			String[] entry = (String[]) eventList.elementAt(i);
			int pos = parseCode(entry[0]);
			int kind = parseCode(entry[1]);

			switch (kind) {
				case 1:
					if (entrySide == 1) {
						moveToTile(pos % mapCols, (pos + mapCols) / mapCols, 0);
					}
					break;

				case 2:
					if (entrySide == 2) {
						moveToTile(pos % mapCols, (pos - mapCols) / mapCols, 0);
					}
					break;

				case 3:
					if (entrySide == 3) {
						moveToTile((pos + 1) % mapCols, pos / mapCols, 0);
						heroes[0].setDirection(2);
					}
					break;

				case 4:
					if (entrySide == 4) {
						moveToTile((pos - 1) % mapCols, pos / mapCols, 0);
						heroes[0].setDirection(3);
					}
					break;
			}
		}
	}

	private void moveToRoom(String dir) {
		cursorIndex = currentIndex;
		markPassRoles();
		clearRoleSuffix();

		int dirCode = parseCode(dir);

		switch (dirCode) {
			case 1:
				entrySide = 2;
				cursorIndex -= gridRows;
				if (cursorIndex < 0) {
					cursorIndex += gridRows;
				}
				break;

			case 2:
				entrySide = 1;
				cursorIndex += gridRows;
				if (cursorIndex >= gridRows * gridCols) {
					cursorIndex -= gridRows;
				}
				break;

			case 3:
				entrySide = 4;
				cursorIndex--;
				if (cursorIndex < 0) {
					cursorIndex++;
				}
				break;

			case 4:
				entrySide = 3;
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
				scriptWaiting = 1;
				worldRunning = true;

				// Pick a random stage script that was not used recently
				int pick = randomInRange(0, 6);
				while (recentlyUsed(pick)) {
					pick = randomInRange(0, 6);
				}

				loadScript("/" + mapPrefix + currentLevel + pick + ".ms");
			} else {
				startFade(1, 5);
				scriptWaiting = 1;
				worldRunning = true;
				loadScript("/" + mapPrefix + currentLevel + "boss.ms");
			}
		}

		markPassRoles();
		clearRoleSuffix();
	}

    private void handleKeyInput(int key) {
        switch (screenState) {
            case START_STATE:
                changeVolume(key);
                if (key != 7 && key != 6 && key != 5 && key != KEY_FIRE) {
                    return;
                }
                // 选择是否开启音乐
                if (GameCanvas.softKeysSwapped) {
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
                resetMainState();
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
                        case KEY_LEFT:
                        case KEY_RIGHT:
                        case KEY_DOWN:
                            if (key == 2 || key == KEY_DOWN) {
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
                        case KEY_UP:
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
                changeVolume(key);
                switch (key) {
                    case 5:
                    case KEY_FIRE:
                        musicOn = !musicOn;
                        if (musicOn) {
                            if (bgmPath.equals("")) {
                                playBgm("/b1.mid");
                                return;
                            }
                            playBgm(bgmPath);
                            return;
                        }

                        bgmPlayer.stop();
                        return;
                    case 7:
                        saveSettings();
                        screenState = prevScene;
                        return;
                    default:
                        break;
                }
                return;
            case 8:
                if (mapSheet != null) {
                    if (mapSheet.selectedIndex == 0 && (key == 1 || key == KEY_UP)) {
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
                    case KEY_UP:
                    case KEY_LEFT:
                        if (selectedSkill == 0) {
                            screenState = prevScene;
                            return;
                        }

                        selectedSkill--;
                        return;
                    case 2:
                    case 4:
                    case KEY_RIGHT:
                    case KEY_DOWN:
                        selectedSkill++;
                        if (selectedSkill >= EquipStats.fileData.rowCount) {
                            selectedSkill = 0;
                            return;
                        }
                        return;
                    case 5:
                    case 6:
                    case KEY_FIRE:
                        if (skills[selectedSkill].level >= skills[selectedSkill].maxLevel) {
                            addDialogueLine("已是最高级!", 10);
                            return;
                        }

                        if (bonusPoints >= skills[selectedSkill].upgradeCost) {
                            bonusPoints -= skills[selectedSkill].upgradeCost;
                            skills[selectedSkill].level++;
                            heroes[0].attack += skills[selectedSkill].attackPerLevel;
                            heroes[0].defense += skills[selectedSkill].defensePerLevel;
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
                    switch (key) {
                        case 1:
                        case KEY_UP: {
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
                        case KEY_DOWN:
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
                if (key == 1 || key == KEY_UP) {
                    upHeld = true;
                }

                if (key == 2 || key == KEY_FIRE) {
                    downHeld = true;
                }

                // 数字0的按键
                if (key == 48 && canSleep) {
                    advanceStoryCount();
                }
                return;

            case 16:
                switch (key) {
                    case 1:
                    case KEY_UP:
                        screenState = prevScene;
                        npcTextScroll = null;
                        return;
                    case 3:
                    case KEY_LEFT:
                        --npcIndex;
                        npcTextScroll = null;
                        if (npcIndex < 0) {
                            npcIndex = npcData.rowCount - 1;
                            return;
                        }
                        return;
                    case 4:
                    case KEY_RIGHT:
                        ++npcIndex;
                        npcTextScroll = null;
                        if (npcIndex >= npcData.rowCount) {
                            npcIndex = 0;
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
                    switch (key) {
                        case 1:
                        case KEY_UP: {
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
                        case KEY_DOWN:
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
                    case KEY_UP:
                        cursorIndex -= gridRows;
                        if (cursorIndex < 0) {
                            cursorIndex += gridRows;
                            return;
                        }
                        return;
                    case 2:
                    case KEY_DOWN:
                        cursorIndex += gridRows;
                        if (cursorIndex >= gridRows * gridCols) {
                            cursorIndex -= gridRows;
                            return;
                        }
                        return;
                    case 3:
                    case KEY_LEFT:
                        --cursorIndex;
                        if (cursorIndex < 0) {
                            ++cursorIndex;
                            return;
                        }
                        return;
                    case 4:
                    case KEY_RIGHT:
                        ++cursorIndex;
                        if (cursorIndex >= gridRows * gridCols) {
                            --cursorIndex;
                            return;
                        }

                        return;
                    case 5:
                    case 6:
                    case KEY_FIRE:
                        String[] cellData = findEntryByIndex(cursorIndex);
                        if (cellData == null) {
                            return;
                        }
                        String nextRole = findNextRole();
                        if (nextRole != null) {
                            if (isBossRoleKey(nextRole)) {
                                startFade(1, 5);
                                scriptWaiting = 1;
                                worldRunning = true;
                                loadScript("/" + mapPrefix + currentLevel + "boss.ms");
                                return;
                            }

                            startFade(1, 5);
                            scriptWaiting = 1;
                            worldRunning = true;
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
                        worldRunning = true;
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
                    switch (key) {
                        case 1:
                        case KEY_UP: {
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
                        case KEY_DOWN:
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
                    closeSlidingPanel();
                    setWorldRunning(true);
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
                        setWorldRunning(true);
                        screenState = prevScene;
                    } else {
                        heroes[0].hp = 1;
                        heroes[0].isDead = false;
                        setWorldRunning(true);
                        showTip("没有该物品！");
                        startFade(1, 5);
                        scriptWaiting = 1;
                        loadScript("/0.ms");
                    }
                }

                if (key == 7) {
                    heroes[0].hp = 1;
                    heroes[0].isDead = false;
                    setWorldRunning(true);
                    startFade(1, 5);
                    scriptWaiting = 1;
                    loadScript("/0.ms");
                    return;
                }

                return;
            case 38:
                // 选择购买数量
                switch (key) {
                    case 1:
                    case 3:
                    case KEY_UP:
                    case KEY_LEFT:
                        --shopQuantity;
                        if (shopQuantity <= 1) {
                            shopQuantity = 1;
                            return;
                        }
                        return;
                    case 2:
                    case 4:
                    case KEY_RIGHT:
                    case KEY_DOWN:
                        ++shopQuantity;
                        return;
                    case 5:
                    case 6:
                    case KEY_FIRE:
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
                setWorldRunning(true);
                return;
        }
    }


    private void handleActionKey(int key) {
        switch (key) {
            case 5:
            case KEY_FIRE:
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
                    Actor selectedActor = (Actor) actors.elementAt(selectedIndex);
                    /**
                     * 加载对应的脚本
                     */
                    if (selectedActor.type == 3) {
                        if (selectedActor.scriptKey != null && !selectedActor.scriptKey.equals("") && !selectedActor.scriptKey.equals("-")) {
                            String scriptPath = "/" + selectedActor.scriptKey + ".ms";
                            if (loadQueue.size() == 0) {
                                loadScript(scriptPath);
                            }
                        }
                    }


                    /**
                     * selectedActor 的类型为 宝物
                     */
                    if (selectedActor.type == 4) {
                        openTreasure(selectedActor);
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
                if (mapEntries.size() > 0) {
                    if (screenState != 22) {
                        prevScene = screenState;
                        screenState = 22;
                        markPassRoles();
                        clearRoleSuffix();
                        cursorVisible = false;
                        worldRunning = false;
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
            int trackerCount = heroes[0].frameInSeq;
            switch (questStage) {
                case 0:
                    if (trackerCount >= 4) {
                        if (questCounter >= 1) {
                            heroes[0].frameInSeq = 0;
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
                            heroes[0].frameInSeq = 0;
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
            if (heroes[0].mp - skills[spellIndex - 1].mpCost < 0) {
                messageBox.addDefaultColor("魔法不足!", heroes[0].spanX, heroes[0].spanY);
                return;
            }

            if (skillCooldowns[spellIndex - 1] > 0) {
                messageBox.addDefaultColor("技能冷却!", heroes[0].spanX, heroes[0].spanY);
                return;
            }

            heroes[0].drainMp(skills[spellIndex - 1].mpCost);
            skillCooldowns[spellIndex - 1] = skills[spellIndex - 1].cooldown;
        }

        switch (spellIndex) {
            case 0:
                if (heroes[0].action == 15) {
                    heroes[0].action = 7;
                    heroes[0].frameInSeq = 0;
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
                    heroes[0].frameInSeq = 0;
                    return;
                }
            case 1:
                heroes[0].clearTrail();
                shakeMode = 1;
                heroes[0].action = 9;
                heroes[0].frameInSeq = 0;
                heroes[0].knockback = 15;
                return;
            case 2:
                heroes[0].recoverTimer = 20;
                heroes[0].action = 10;
                heroes[0].frameInSeq = 0;
                heroes[0].pushForce = 15;
                heroes[0].pushStep = 0;
                heroes[0].pushLimit = 4;
                EffectSprite.spawn(8, heroes[0].spanX, heroes[0].spanY, 0, heroes[0]);
                return;
            case 3:
                heroes[0].recoverTimer = 20;
                heroes[0].clearTrail();
                heroes[0].action = 11;
                heroes[0].frameInSeq = 0;
                heroes[0].restLimit = 5;
                return;
            case 4:
                heroes[0].action = 12;
                heroes[0].frameInSeq = 0;
                heroes[0].pushStep = 0;
                heroes[0].pushLimit = 5;
                break;
            default:
                break;
        }
    }

    public static void addFloatingNumber(int type, int x, int y, int valueA, int valueB, int param) {
        int[] effect = new int[]{type, x, y, valueA, valueB, 0, param};
        effectQueue.addElement(effect);
    }

    private static void drawEffects(Graphics g) {
        int idx;
        for (idx = 0; idx < effectQueue.size(); idx++) {
            int[] effect = (int[]) effectQueue.elementAt(idx);
            int spriteIdx;
            int textX;
            switch (effect[0]) {
                case 0:
                    String boldText = "-" + effect[3];
                    textX = cameraX + effect[1] - boldText.length() * 10 / 2;
                    int boldY = cameraY + effect[2];
                    drawFontText(g, boldText, textX, boldY, 2);
                    effect[0] = 5;
                    ++effect[4];
                    break;
                case 1:
                case 3:
                    spriteIdx = effect[6];
                    if (isOutOfRange(spriteIdx, effectSprites)) {
                        return;
                    }

                    if (effectSprites != null) {
                        effect[5] = effectSprites[spriteIdx].getSequenceFrame(effect[4], effect[3]);
                        effectSprites[spriteIdx].drawFrame(g, cameraX + effect[1], cameraY + effect[2],
                                effect[5], effectSprites[spriteIdx].image, 0);
                    }

                    ++effect[3];
                    if (effect[3] >= effectSprites[spriteIdx].getSequenceLength(effect[4])) {
                        effectQueue.removeElementAt(idx--);
                    }
                    break;
                case 2:
                    if (backdropImage != null) {
                        drawImageIfPresent(g, backdropImage,
                                effect[1] - backdropImage.getWidth() / 2 + cameraX,
                                effect[2] - backdropImage.getHeight() / 2 + cameraY);
                    }

                    effect[3]--;
                    if (effect[3] <= 0) {
                        effectQueue.removeElementAt(idx--);
                    }
                    break;
                case 4:
                    if (healImage != null) {
                        drawImageIfPresent(g, healImage, effect[1] + cameraX, effect[2] + cameraY);
                    }
                    effect[2] -= effect[3];
                    effect[3] -= 2;
                    if (effect[3] <= 0) {
                        effectQueue.removeElementAt(idx--);
                    }
                    break;
                case 5:
                    String normalText = "-" + effect[3];
                    textX = cameraX + effect[1] - normalText.length() * 10 / 2;
                    int normalY = cameraY + effect[2];
                    drawFontText(g, normalText, textX, normalY, 1);
                    if (effect[4] < 2) {
                        effect[0] = 0;
                        ++effect[4];
                        break;
                    }

                    effect[2] -= effect[6];
                    effect[6]--;
                    if (effect[6] <= 0) {
                        effectQueue.removeElementAt(idx--);
                    }
                    break;
                case 6:
                    String smallText = "-" + effect[3];
                    textX = cameraX + effect[1] - smallText.length() * 10 / 2;
                    int smallY = cameraY + effect[2];
                    drawFontText(g, smallText, textX, smallY, 3);
                    effect[2] -= effect[6];
                    effect[6]--;
                    if (effect[6] <= 0) {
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

    private static void changeVolume(int key) {
        switch (key) {
            case KEY_LEFT:
            case 3:
                volume -= 10;
                break;

            case KEY_RIGHT:
            case 4:
                volume += 10;
                break;
        }
        if (volume < 0) {
            volume = 0;
        }
        if (volume > 100) {
            volume = 100;
        }
    }

    private static int max(int i1, int i2) {
        return i1 <= i2 ? i2 : i1;
    }

    private static int min(int i1, int i2) {
        return i1 <= i2 ? i1 : i2;
    }

    // Center of the overlap of two rectangles, shifted by the camera offset.
    private static Point rectCenter(ShortRect first, ShortRect second) {
        int overlapLeft = max(first.left, second.left);
        int overlapTop = max(first.top, second.top);
        int overlapRight = min(first.left + first.width, second.left + second.width);
        int overlapBottom = min(first.top + first.height, second.top + second.height);
        int centerX = ((overlapRight - overlapLeft) / 2 + overlapLeft) + Math.abs(cameraX);
        int centerY = ((overlapBottom - overlapTop) / 2 + overlapTop) + Math.abs(cameraY);
        return new Point(centerX, centerY);
    }

    private static Point rectCenterFromCoords(int firstX, int firstY, int firstWidth, int firstHeight, int secondX, int secondY, int secondWidth, int secondHeight) {
        return rectCenter(
            new ShortRect(firstX, firstY, firstWidth, firstHeight),
            new ShortRect(secondX, secondY, secondWidth, secondHeight)
        );
    }

    private void paintMenuPage(Graphics g) {
        if (DialogManager.dialogs.size() > 0) {
            return;
        }
        if (menuSprite == null || itemMenu == null || menuSprite.image == null) {
            return;
        }
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        int i3 = itemMenu.selectedIndex;
        if (screenState == 12) i3 += selectedSkill + 4;
        menuSprite.setSequence(i3);
        menuSprite.drawCurrentFrame(g, centerX, centerY);

        if (i3 != 4 && mainActionMenu != null) mainActionMenu = null;
        if (i3 != 2 && screenState != 12) selectedSkill = 0;
        if (i3 != 1 && bagMenu != null) bagMenu = null;
        if (i3 != 3 && npcTextScroll != null) {
            npcIndex = 0;
            npcTextScroll = null;
        }

        ShortRect rect = null;
        switch (i3) {
            case 0: {
                ShortRect heroRect = menuSprite.getCurrentFrameRect(41);
                heroes[0].drawFrame(g, heroRect.left + centerX, heroRect.top + centerY + 30, animTick % 4, heroes[0].image, 0);

                rect = menuSprite.getCurrentFrameRect(63);
                String levelText = new StringBuffer().append("").append(heroes[0].level).toString();
                drawFontText(g, levelText, rect.left + 3 + centerX, rect.top + centerY, 3);

                rect = menuSprite.getCurrentFrameRect(64);
                String expText = new StringBuffer().append("").append(heroes[0].exp).toString();
                drawFontText(g, expText, rect.left + 3 + centerX, rect.top + centerY, 3);

                rect = menuSprite.getCurrentFrameRect(65);
                String goldText = new StringBuffer().append("").append(gold).toString();
                drawFontText(g, goldText, rect.left + 3 + centerX, rect.top + centerY, 3);

                rect = menuSprite.getCurrentFrameRect(58);
                String hpText = new StringBuffer().append("").append(heroes[0].hp).append("/").append(heroes[0].maxHp).toString();
                drawFontText(g, hpText, rect.left + rect.width + 3 + centerX, rect.top + centerY, 3);

                rect = menuSprite.getCurrentFrameRect(59);
                String mpText = new StringBuffer().append("").append(heroes[0].mp).append("/").append(heroes[0].maxMp).toString();
                drawFontText(g, mpText, rect.left + rect.width + 3 + centerX, rect.top + centerY, 3);

                rect = menuSprite.getCurrentFrameRect(60);
                String attackText = new StringBuffer().append("").append(heroes[0].attack).toString();
                drawFontText(g, attackText, rect.left + rect.width + 3 + centerX, rect.top + centerY, 3);

                rect = menuSprite.getCurrentFrameRect(61);
                String defenseText = new StringBuffer().append("").append(heroes[0].defense).toString();
                drawFontText(g, defenseText, rect.left + rect.width + 3 + centerX, rect.top + centerY, 3);

                rect = menuSprite.getCurrentFrameRect(62);
                String critText = new StringBuffer().append("").append(heroes[0].critChance).toString();
                drawFontText(g, critText, rect.left + rect.width + 3 + centerX, rect.top + centerY, 3);
                break;
            }
            case 1: {
                rect = menuSprite.getCurrentFrameRect(56);
                String goldText = new StringBuffer().append("").append(gold).toString();
                drawFontText(g, goldText, rect.left + centerX + 3, rect.top + centerY, 3);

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

                    int endSlot = i15 + 21;
                    if (bagItems.size() < endSlot) endSlot = bagItems.size();
                    if (endSlot > bagItems.size()) endSlot = bagItems.size();

                    for (int i26 = i15; i26 < endSlot; i26++) {
                        ItemData2 item;
                        if ((item = (ItemData2)bagItems.elementAt(i26)) != null) {
                            ShortRect shortRect11 = menuSprite.getCurrentFrameRect(63 + i26 - i15);

                            ShortRect iconRect;
                            short s7 = 0;
                            short s8 = 0;
                            if ((iconRect = armSheet.getRect(item.iconIndex)) != null) {
                                s7 = iconRect.width;
                                s8 = iconRect.height;
                            }

                            armSheet.drawPart(
                                g,
                                shortRect11.left + centerX + (shortRect11.width - s7) / 2,
                                shortRect11.top + centerY + (shortRect11.height - s8 + 2) / 2,
                                item.iconIndex,
                                0
                            );
                            String countText = new StringBuffer().append("").append(item.quantity).toString();
                            drawFontText(g, countText, shortRect11.left + centerX + 1, shortRect11.top + centerY + 1, 3);
                        }
                    }

                    if (bagMenu != null && screenState == 13) {
                        ItemData2 selectedItem = (ItemData2)bagItems.elementAt(bagMenu.selectedIndex);
                        rect = menuSprite.getCurrentFrameRect(54);
                        drawString(g, selectedItem.name, rect.left + centerX + 3, rect.top + centerY, 0);
                        ShortRect cursorRect = menuSprite.getCurrentFrameRect(63 + bagMenu.selectedIndex - i15);
                        int i16 = centerX + cursorRect.left + 10;
                        int i17 = centerY + cursorRect.top + 30;
                        g.drawImage(this.indexIcon, i16, i17 - 20 + animTick % 2, 0);
                        drawPanelFrame(g, centerX - 65 - 3, i17 - 3, 137, 105);
                        menuSprite.getCurrentFrameRect(60);
                        if (ItemData2.itemDetails != null) {
                            ItemData2.itemDetails.drawText(g, centerX - 65, i17);
                        } else {
                            selectedItem.setWidth(130);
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
                rect = menuSprite.getCurrentFrameRect(46);
                String pointsText = new StringBuffer().append("").append(bonusPoints).toString();
                drawFontText(g, pointsText, rect.left + rect.width + 3 + centerX, rect.top + centerY, 3);

                rect = menuSprite.getCurrentFrameRect(63);
                String firstCountText = new StringBuffer().append("").append(skills[0].level).toString();
                drawFontText(g, firstCountText, rect.left + 3 + centerX, rect.top + centerY + 3, 3);

                rect = menuSprite.getCurrentFrameRect(64);
                String secondCountText = new StringBuffer().append("").append(skills[1].level).toString();
                drawFontText(g, secondCountText, rect.left + 3 + centerX, rect.top + centerY + 3, 3);

                rect = menuSprite.getCurrentFrameRect(65);
                String thirdCountText = new StringBuffer().append("").append(skills[2].level).toString();
                drawFontText(g, thirdCountText, rect.left + 3 + centerX, rect.top + centerY + 3, 3);

                rect = menuSprite.getCurrentFrameRect(66);
                String fourthCountText = new StringBuffer().append("").append(skills[3].level).toString();
                drawFontText(g, fourthCountText, rect.left + 3 + centerX, rect.top + centerY + 3, 3);

                if (screenState == 12) {
                    ShortRect statRect = menuSprite.getCurrentFrameRect(73);
                    String upgradeCostText = new StringBuffer().append("").append(EquipStats.fileData.getValue(selectedSkill, 2)).toString();
                    drawFontText(g, upgradeCostText, statRect.left + statRect.width + 3 + centerX, statRect.top + centerY, 3);

                    statRect = menuSprite.getCurrentFrameRect(79);
                    int i34 = skills[selectedSkill].attackPerLevel;
                    String attackPerLevelText = new StringBuffer().append("^").append(i34).toString();
                    drawFontText(g, attackPerLevelText, statRect.left + statRect.width + 3 + centerX, statRect.top + centerY, 3);

                    statRect = menuSprite.getCurrentFrameRect(80);
                    int i36 = skills[selectedSkill].defensePerLevel;
                    String defensePerLevelText = new StringBuffer().append("^").append(i36).toString();
                    drawFontText(g, defensePerLevelText, statRect.left + statRect.width + 3 + centerX, statRect.top + centerY, 3);

                    statRect = menuSprite.getCurrentFrameRect(81);
                    int i38 = skills[selectedSkill].dodgeBonus;
                    String dodgeText = new StringBuffer().append("^").append(i38).toString();
                    drawFontText(g, dodgeText, statRect.left + statRect.width + 3 + centerX, statRect.top + centerY, 3);

                    statRect = menuSprite.getCurrentFrameRect(67);
                    String damagePercentText = new StringBuffer().append("").append(skills[selectedSkill].damagePercent).toString();
                    drawFontText(g, damagePercentText, statRect.left + statRect.width + 3 + centerX, statRect.top + centerY, 3);

                    statRect = menuSprite.getCurrentFrameRect(68);
                    String mpCostText = new StringBuffer().append("").append(skills[selectedSkill].mpCost).toString();
                    drawFontText(g, mpCostText, statRect.left + statRect.width + 3 + centerX, statRect.top + centerY, 3);
                    String skillName = EquipStats.fileData.getString(0, selectedSkill);
                    drawString(g, skillName, statRect.left + centerX, statRect.top - rowPadding - 3 + centerY, 0);

                    statRect = menuSprite.getCurrentFrameRect(69);
                    String luckText = new StringBuffer().append("").append(skills[selectedSkill].lukBonus).toString();
                    drawFontText(g, luckText, statRect.left + statRect.width + 3 + centerX, statRect.top + centerY, 3);
                } else {
                    rect = menuSprite.getCurrentFrameRect(59);
                    String firstSkillName = EquipStats.fileData.getString(0, 0);
                    drawString(g, firstSkillName, rect.left + rect.width + 3 + centerX, rect.top + centerY, 0);

                    rect = menuSprite.getCurrentFrameRect(60);
                    String secondSkillName = EquipStats.fileData.getString(0, 1);
                    drawString(g, secondSkillName, rect.left + rect.width + 3 + centerX, rect.top + centerY, 0);

                    rect = menuSprite.getCurrentFrameRect(61);
                    String thirdSkillName = EquipStats.fileData.getString(0, 2);
                    drawString(g, thirdSkillName, rect.left + rect.width + 3 + centerX, rect.top + centerY, 0);

                    rect = menuSprite.getCurrentFrameRect(62);
                    String fourthSkillName = EquipStats.fileData.getString(0, 3);
                    drawString(g, fourthSkillName, rect.left + rect.width + 3 + centerX, rect.top + centerY, 0);
                }
                break;
            }

            case 3: {
                rect = menuSprite.getCurrentFrameRect(49);
                if (gpSprite == null) {
                    gpSprite = new SpriteAnimation("/gp.png", "/gp.act", 0);
                } else {
                    gpSprite.setSequence(npcIndex);
                    gpSprite.drawCurrentFrame(g, rect.left + centerX + 3, rect.top + centerY + 3);
                }

                rect = menuSprite.getCurrentFrameRect(45);
                String npcName = this.npcData.getString(0, npcIndex);
                g.setColor(16777215);
                drawString(g, npcName, rect.left + rect.width + centerX - measureString(npcName) / 2, rect.top + centerY + 3, 0);

                rect = menuSprite.getCurrentFrameRect(58);
                String npcText = this.npcData.getString(1, npcIndex);
                if (npcTextScroll == null) {
                    npcTextScroll = new ScrollText(npcText, rect.width * 2 - 30);
                    if (npcTextScroll != null) {
                        npcTextScroll.setClip(true, rect.width * 2 - 30, rect.height - 6);
                        npcTextScroll.setScrollStep(1);
                    }
                } else {
                    npcTextScroll.drawText(g, rect.left + centerX + 3, rect.top + centerY + 3);
                }

                if (screenState == 16) {
                    rect = menuSprite.getCurrentFrameRect(45);
                    menuSprite.drawPart(g, rect.left + centerX - 3 - 10 + animTick % 2, rect.top + centerY + 3, 45, 2);
                    menuSprite.drawPart(g, rect.left + rect.width * 2 + centerX + 5 - animTick % 2, rect.top + centerY + 3, 45, 0);
                }
                break;
            }

            case 4: {
                if (mainActionMenu == null) {
                    rect = menuSprite.getCurrentFrameRect(45);
                    String[] labels = menuLabels;
                    mainActionMenu = new ItemList(0, 0, null, labels, 140 / labels.length);
                    if (mainActionMenu != null) {
                        mainActionMenu.itemWidth = 140;
                        mainActionMenu.x = (screenWidth - mainActionMenu.itemWidth) / 2;
                        mainActionMenu.y = centerY + rect.top + 10;
                        mainActionMenu.rowHeight = (byte)(140 / mainActionMenu.items.length);
                        mainActionMenu.showSelected = false;
                    }
                }
                if (mainActionMenu != null) mainActionMenu.paint(g);
                break;
            }
        }
    }

    private void paintScorePopup(Graphics g) {
        if (resultTimer > 0 && mainSprite != null) {
            resultTimer--;

            String scoreText = new StringBuffer().append("").append(resultScore).toString();
            int i3 = screenWidth - 35 - scoreText.length() * 22;
            mainSprite.setSequence(0);
            mainSprite.advance();
            mainSprite.loopFrame = 100;
            mainSprite.drawCurrentFrame(g, i3, 70);

            drawFontText(g, scoreText, i3 + 30, 70, 1);

            drawImageIfPresent(g, this.brImages[6], i3 - 20, 85);

            // The bar image is clipped to the remaining share of the timer.
            g.setClip(i3 - 15, 89, resultTimer * this.brImages[7].getWidth() / 50, this.brImages[7].getHeight());
            drawImageIfPresent(g, this.brImages[7], i3 - 15, 89);
            resetClip(g);

            if (resultTimer <= 0) {
                mainSprite.frameInSeq = 0;
                resultScore = 0;
            }
        }

    }

    private void playBgm(String path) {
        if (bgmPlayer == null) {
            return;
        }
        bgmPlayer.stop();
        bgmPlayer.player.close();
        bgmPlayer.player = null;
        bgmPlayer = null;
        bgmPlayer = new MusicPlayer(path);
        bgmPlayer.play();
        this.bgmPath = path;
    }

    private void changeBgm(String path) {
        if (this.bgmPath != null && this.bgmPath.equals(path)) {
            return;
        }
        if (!musicOn) {
            return;
        }
        playBgm(path);
    }

    private void openTreasure(Actor actor) {
        int i2 = actor.cooldown;
        if (isFlagSet(i2) == 0) {
            addDialogueLine("箱子已空", 10);
            return;
        }
        if (actor.targetId <= 0) {
            String[] rewards = wrapText(actor.scriptName, 9999, '*');
            for (int i14 = 0; i14 < rewards.length; i14++) {
                String code = rewards[i14];
                int i15 = parseCode(code);
                if (i15 < 0) {
                    int i17;
                    gold += (i17 = absoluteValue(i15));
                    String gainText = new StringBuffer().append("获得金钱").append(i17).toString();
                    addDialogueLine(gainText, 10);
                } else {
                    addNewItem(i15);
                    String gainText = new StringBuffer().append("获得").append(ItemData2.itemFile.getString(0, i15)).toString();
                    addDialogueLine(gainText, 10);
                }
            }
            setFlag(i2, 0);
            actor.facing = 1;
            return;
        }
        ItemData2 keyItem = new ItemData2(actor.targetId);
        if (countItem(actor.targetId) > 0) {
            String useText = new StringBuffer().append("使用").append(keyItem.name).toString();
            addDialogueLine(useText, 10);

            String[] rewards = wrapText(actor.scriptName, 9999, '*');
            for (int i8 = 0; i8 < rewards.length; i8++) {
                String code = rewards[i8];
                int i16 = parseCode(code);
                if (i16 < 0) {
                    int i18;
                    gold += (i18 = absoluteValue(i16));
                    String gainText = new StringBuffer().append("获得金钱").append(i18).toString();
                    addDialogueLine(gainText, 10);
                } else {
                    addNewItem(i16);
                    String gainText = new StringBuffer().append("获得").append(ItemData2.itemFile.getString(0, i16)).toString();
                    addDialogueLine(gainText, 10);
                }
            }
            setFlag(i2, 0);
            actor.facing = 1;
            return;
        }

        String missingText = new StringBuffer().append("缺少").append(keyItem.name).toString();
        addDialogueLine(missingText, 10);
    }

    private static int countItem(int itemId) {
        for (int i2 = 0; i2 < bagItems.size(); i2++) {
            ItemData2 item = (ItemData2)bagItems.elementAt(i2);
            if (item.id == itemId) return item.quantity;
        }

        return 0;
    }

    private static String readUtf8Resource(String path) {
        byte[] data;
        if ((data = readResource(path)) == null) return null;

        String text = null;
        try {
            // The first 6 bytes of the resource are a header.
            text = new String(data, 6, data.length - 6, "UTF-8");
        } catch (Exception exception8) {
            System.out.println(new StringBuffer().append("!").append(path).toString());
        }

        return text;
    }

    private static int countChar(String text, char ch) {
        int i3 = 0;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ch) {
                i3++;
            }
        }

        return i3;
    }

    public static String[] splitFields(String path) {
        String[] fields = null;
        try {
            String text;
            if ((text = readUtf8Resource(path)) == null) {
                return null;
            }

            fields = new String[countChar(text, '|')];
            splitInto(text, fields, null, null, null, '|');
        } catch (Exception caught) {
            Exception e;
            (e = caught).printStackTrace();
        }

        return fields;
    }

    private void openMainMenu() {
        if (this.pendingEvents.size() > 0 || loadQueue.size() > 0) {
            return;
        }

        if (menuSprite == null) {
            menuSprite = new SpriteAnimation("/gameMenu.png", "/gameMenu.act", 1);
        }
        itemMenu = new ItemList(0, 0, null, tabNames, 0);
        setWorldRunning(false);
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

    public final void keyReleased(int keyCode) {
        switch (GameCanvas.remapIndex(keyCode)) {
            case 2:
            case KEY_DOWN: {
                downHeld = false;
                break;
            }
            case 1:
            case KEY_UP: {
                upHeld = false;
                break;
            }
            case 4:
            case KEY_RIGHT: {
                rightHeld = false;
                break;
            }
            case 5:
            case KEY_FIRE: {
                fireHeld = false;
                break;
            }
            case 3:
            case KEY_LEFT: {
                leftHeld = false;
                break;
            }
            case 49: {
                key1Held = false;
            }
        }
    }

    private static void loadSettings() {
        try {
            RecordStore store;
            String recordName7;
            if ((store = RecordStore.openRecordStore(recordName7 = "ACT4_SET", true)).getNumRecords() == 0) {
                store.closeRecordStore();
                return;
            }

            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            ByteArrayInputStream stream = new ByteArrayInputStream(record);

            DataInputStream in;
            (in = new DataInputStream(stream)).readInt();
            volume = in.readInt();

            for (int i3 = 0; i3 < settings.length; i3++) {
                settings[i3] = in.readInt();
            }

            in.close();
            stream.close();
            return;
        } catch (Exception caught) {
            Exception e;
            (e = caught).printStackTrace();
        }
    }

    // loadSettings 的逆过程：音乐开关、音量、设置项
    private static void saveSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(musicOn ? 1 : 0);
            out.writeInt(volume);
            for (int i = 0; i < settings.length; i++) {
                out.writeInt(settings[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("ACT4_SET", true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void saveGame() {
        try {
            ByteArrayOutputStream bytes;
            DataOutputStream out = new DataOutputStream(
                bytes = new ByteArrayOutputStream()
            );

            for (int i1 = 0; i1 < variables.size(); i1++) {
                SaveEntry entry = (SaveEntry)variables.elementAt(i1);
                out.writeUTF(entry.key);
                out.writeInt(entry.value);
            }

            out.writeInt(heroes[0].hp);
            out.writeInt(heroes[0].maxHp);
            out.writeInt(heroes[0].mp);
            out.writeInt(heroes[0].maxMp);
            out.writeInt(heroes[0].attack);
            out.writeInt(heroes[0].defense);
            out.writeInt(heroes[0].speed);
            out.writeInt(heroes[0].range);
            out.writeInt(heroes[0].critChance);
            out.writeInt(heroes[0].dodgeChance);
            out.writeInt(heroes[0].level);
            out.writeInt(heroes[0].exp);
            out.writeInt(bonusPoints);
            out.writeInt(gold);

            int i3;
            for (i3 = 0; i3 < skills.length; i3++) {
                out.writeInt(skills[i3].damagePercent);
                out.writeInt(skills[i3].mpCost);
                out.writeInt(skills[i3].lukBonus);
                out.writeInt(skills[i3].level);
            }

            for (i3 = 0; i3 < equipSlots.length; i3++) {
                if (equipSlots[i3] == null) {
                    out.writeInt(-1);
                } else {
                    out.writeInt(equipSlots[i3].id);
                    out.writeByte(equipSlots[i3].level);
                    out.writeByte(equipSlots[i3].tier);
                }
            }

            out.writeInt(bagItems.size());
            for (i3 = 0; i3 < bagItems.size(); i3++) {
                ItemData2 item;
                out.writeInt((item = (ItemData2)bagItems.elementAt(i3)).id);
                out.writeInt(item.quantity);
                out.writeByte(item.level);
                out.writeByte(item.tier);
            }

            for (i3 = 0; i3 < flagBits.length; i3++) {
                out.writeInt(flagBits[i3]);
            }

            out.writeInt(QuestTask.tasks.size());
            for (i3 = 0; i3 < QuestTask.tasks.size(); i3++) {
                out.writeInt(((int[])QuestTask.tasks.elementAt(i3))[0]);
            }

            out.writeInt(activeSetId);
            out.writeBoolean(demoMode);

            RecordStore store;
            String recordName3;
            if ((store = RecordStore.openRecordStore(recordName3 = "ACT4_NAME", true)).getNumRecords() > 0) {
                store.setRecord(1, bytes.toByteArray(), 0, bytes.toByteArray().length);
            } else {
                store.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);
            }

            store.closeRecordStore();
            out.close();
            bytes.close();
            return;
        } catch (Exception caught) {
            Exception e;
            (e = caught).printStackTrace();
            return;
        }
    }

    // Splits the text at each separator and hands the fields out in turn to the given arrays
    // (as many as are non-null, up to four), one row per round.
    public static void splitInto(String text, String[] first, String[] second, String[] third, String[] fourth, char separator) {
        int arrayCount = 4;
        if (second == null && third == null && fourth == null) {
            arrayCount = 1;
        } else if (third == null && fourth == null) {
            arrayCount = 2;
        } else if (fourth == null) {
            arrayCount = 3;
        }

        int column = 0;
        int fieldStart = 0;
        int i15 = 0;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == separator) {

                switch (column) {
                    case 0: {
                        first[i15] = new String(text.substring(fieldStart, i));
                        break;
                    }
                    case 1: {
                        second[i15] = new String(text.substring(fieldStart, i));
                        break;
                    }
                    case 2: {
                        third[i15] = new String(text.substring(fieldStart, i));
                        break;
                    }
                    case 3: {
                        fourth[i15] = new String(text.substring(fieldStart, i));
                        break;
                    }
                }

                if (++column >= arrayCount) {
                    column = 0;
                    ++i15;
                }

                fieldStart = i + 1;
            }
        }

    }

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
            for (int i = 0; i < variables.size(); ++i) {
                setVariableValue(in.readUTF(), in.readInt());
            }
            heroes[0].hp = in.readInt();
            heroes[0].maxHp = in.readInt();
            heroes[0].mp = in.readInt();
            heroes[0].maxMp = in.readInt();
            heroes[0].attack = in.readInt();
            heroes[0].defense = in.readInt();
            heroes[0].speed = in.readInt();
            heroes[0].range = in.readInt();
            heroes[0].critChance = in.readInt();
            heroes[0].dodgeChance = in.readInt();
            heroes[0].level = in.readInt();
            heroes[0].exp = in.readInt();
            bonusPoints = in.readInt();
            gold = in.readInt();
            for (int i = 0; i < this.skills.length; ++i) {
                this.skills[i].damagePercent = in.readInt();
                this.skills[i].mpCost = in.readInt();
                this.skills[i].lukBonus = in.readInt();
                this.skills[i].level = in.readInt();
            }
            for (int i = 0; i < equipSlots.length; ++i) {
                int itemId = in.readInt();
                if (itemId != -1) {
                    equipSlots[i] = new ItemData2(itemId);
                    equipSlots[i].level = in.readByte();
                    equipSlots[i].tier = in.readByte();
                }
            }
            int itemCount = in.readInt();
            for (int i = 0; i < itemCount; ++i) {
                ItemData2 item = new ItemData2(in.readInt());
                item.quantity = in.readInt();
                item.level = in.readByte();
                item.tier = in.readByte();
                item.reloadStats();
                bagItems.addElement(item);
            }
            for (int i = 0; i < flagBits.length; ++i) {
                flagBits[i] = in.readInt();
            }
            int taskCount = in.readInt();
            for (int i = 0; i < taskCount; ++i) {
                int[] task = new int[]{in.readInt()};
                QuestTask.tasks.addElement(task);
            }
            activeSetId = in.readInt();
            demoMode = in.readBoolean();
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
        if (fadeState <= 0) {
            return;
        }
        switch (fadeState) {
            case 1: {
                fadeState = 2;
                this.fadeCounter = 3;
                break;
            }
            case 2: {
                ++this.fadeCounter;
                if (this.fadeCounter < 5) break;
                fadeState = 3;
                break;
            }
            case 3: {
                --this.fadeCounter;
                if (this.fadeCounter > 0) break;
                fadeState = -1;
            }
        }
        g.setColor(16711680);
        for (int i = 0; i < this.fadeCounter; ++i) {
            g.drawLine(0, 0 + i, GameCanvas.screenWidth, 0 + i);
            g.drawLine(0, GameCanvas.screenHeight - i, GameCanvas.screenWidth, GameCanvas.screenHeight - i);
            g.drawLine(0 + i, 0, 0 + i, GameCanvas.screenHeight);
            g.drawLine(GameCanvas.screenWidth - 1 - i, 0, GameCanvas.screenWidth - 1 - i, GameCanvas.screenHeight);
        }
    }

    private void beginFade(int mode) {
        this.startFade(mode, 0);
    }

    // Mode 1 opens the screen column by column, mode 0 closes it; nextState is entered once opening is done.
    private void startFade(int mode, int nextState) {
        this.busy = true;
        this.fadeType = (byte)mode;
        this.fadeNext = -1;
        if (this.fadeType == 1 && nextState != 0) {
            this.fadeNext = (byte)nextState;
            screenState = -100;
        }
        int columns = GameCanvas.screenWidth / 20 + 1;
        this.fadeColumns = new int[columns];
        for (int i = 0; i < this.fadeColumns.length; ++i) {
            this.fadeColumns[i] = 0;
            if (this.fadeType == 1) {
                this.fadeColumns[i] = 20;
            }
        }
        this.fadeEdge = columns - 1;
        if (this.fadeType == 1) {
            this.fadeEdge = 1;
        }
    }

    private void drawFadeBlocks(Graphics g) {
        if (!this.busy) {
            return;
        }
        int columns = GameCanvas.screenWidth / 20 + 1;
        g.setColor(0);
        for (int i = 0; i < columns; ++i) {
            g.fillRect(i * 20, 0, 20 - this.fadeColumns[i], GameCanvas.screenHeight);
        }
        if (this.fadeType == 1) {
            for (int i = 0; i < this.fadeEdge; ++i) {
                this.fadeColumns[i] -= 3;
                if (this.fadeColumns[i] <= 0) {
                    this.fadeColumns[i] = 0;
                }
                if (this.fadeColumns[i] == 14) {
                    ++this.fadeEdge;
                }
                if (this.fadeEdge < columns) continue;
                this.fadeEdge = columns;
                if (this.fadeColumns[i] <= 0 && i == columns - 1) {
                    this.busy = false;
                    if (scriptWaiting == 1) {
                        scriptWaiting = 0;
                    }
                    if (this.fadeNext != -1) {
                        screenState = this.fadeNext;
                    }
                }
            }
        }
        if (this.fadeType == 0) {
            for (int i = columns - 1; i >= this.fadeEdge; --i) {
                this.fadeColumns[i] += 3;
                if (this.fadeColumns[i] >= 20) {
                    this.fadeColumns[i] = 20;
                }
                if (this.fadeColumns[i] == 6) {
                    --this.fadeEdge;
                }
                if (this.fadeEdge > 0) continue;
                this.fadeEdge = 0;
                if (this.fadeColumns[i] >= 20 && i == 0) {
                    this.busy = false;
                    if (scriptWaiting == 1) {
                        scriptWaiting = 0;
                    }
                }
            }
        }
    }

    private static void drawScreenFlash(Graphics g) {
        if (!flashActive) {
            return;
        }
        if (flashCounter % flashInterval == 0) {
            g.setColor(flashColor);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        --flashCounter;
        if (flashCounter <= 0) {
            flashActive = false;
        }
    }

    private void startScroll(int mode) {
        if (this.scrollImage == null) {
            this.scrollImage = loadImage("/a2.png");
        }
        this.scrollActive = true;
        this.scrollDir = (byte)mode;
        if (this.scrollDir == 0) {
            this.curtainOffset = 0;
            return;
        }
        this.curtainOffset = this.scrollImage.getWidth();
    }

    // Slides a strip of the image in from the top and a flipped strip from the bottom, or back out.
    private void drawScroll(Graphics g) {
        if (!this.scrollActive || this.scrollImage == null) {
            return;
        }
        int width = this.scrollImage.getWidth();
        int count = GameCanvas.screenWidth / width + 1;
        for (int i = 0; i < count; ++i) {
            drawImageIfPresent(g, this.scrollImage, i * width, -width + this.curtainOffset);
        }
        for (int i = 0; i < count; ++i) {
            g.drawRegion(this.scrollImage, 0, 0, this.scrollImage.getWidth(), this.scrollImage.getHeight(), 1, i * width, GameCanvas.screenHeight - this.curtainOffset, 0);
        }
        if (this.scrollDir == 0) {
            this.curtainOffset += 5;
            if (this.curtainOffset >= width) {
                this.curtainOffset = width;
            }
        } else {
            this.curtainOffset -= 5;
            if (this.curtainOffset <= 0) {
                this.curtainOffset = 0;
                this.scrollActive = false;
                this.scrollImage = null;
            }
        }
    }

    public final void paint(Graphics g) {
        g.setFont(GameCanvas.smallFont);
        if (!this.busy) {
            resetClip(g);
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(16777215);
        }
        switch (screenState) {
            case START_STATE: {
                String question = "\u662f\u5426\u58f0\u97f3\uff1f";
                String hint = "(\u5173\u95ed\u58f0\u97f3\u6e38\u620f\u66f4\u6d41\u7545)";
                g.setColor(65280);
                drawString(g, hint, (GameCanvas.screenWidth - measureString(hint)) / 2, GameCanvas.screenHeight / 2 + GameCanvas.rowPadding, 0);
                g.setColor(16777215);
                drawString(g, question, (GameCanvas.screenWidth - measureString(question)) / 2, GameCanvas.screenHeight / 2, 0);
                drawString(g, "\u662f", 5, GameCanvas.screenHeight - GameCanvas.rowPadding - 5, 0);
                String defaultText = "\u9ed8\u8ba4\u5426";
                drawString(g, defaultText, (GameCanvas.screenWidth - measureString(defaultText)) / 2, GameCanvas.screenHeight - GameCanvas.rowPadding - 5, 0);
                drawString(g, "\u5426", GameCanvas.screenWidth - GameCanvas.charWidth - 5, GameCanvas.screenHeight - GameCanvas.rowPadding - 5, 0);
                break;
            }
            case 0: {
                g.setColor(16777215);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (this.iconImages != null && this.iconImages[this.introFrame] != null) {
                    g.drawImage(this.iconImages[this.introFrame], (GameCanvas.screenWidth - this.iconImages[this.introFrame].getWidth()) / 2, (GameCanvas.screenHeight - this.iconImages[this.introFrame].getHeight()) / 2, 0);
                }
                ++this.introTick;
                if (this.introTick % 20 == 0) {
                    ++this.introFrame;
                }
                if (this.introTick < this.introLength * 20) break;
                screenState = START_STATE;
                for (int i = 0; i < this.iconImages.length; ++i) {
                    this.iconImages[i] = null;
                }
                break;
            }
            case 1: {
                if (this.imageBackground != null) {
                    drawImageFrame(g, this.imageBackground, (GameCanvas.screenWidth - this.imageBackground.getWidth()) / 2, (GameCanvas.screenHeight - this.imageBackground.getHeight()) / 2, 0);
                }
                if (mainMenu != null && this.textReady) {
                    mainMenu.paint(g);
                    this.activeSprite.setSequence(mainMenu.selectedIndex);
                    this.activeSprite.advance();
                    this.activeSprite.drawCurrentFrame(g, GameCanvas.screenWidth / 2, GameCanvas.screenHeight);
                    break;
                }
                String s1 = "\u8bf7\u6309\u4efb\u610f\u952e\u7ee7\u7eed";
                this.drawTypewriterText(g, s1, (GameCanvas.screenWidth - measureString(s1)) / 2, GameCanvas.screenHeight - GameCanvas.rowPadding * 2, 0);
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
                if (screenState == 2 || screenState == 23) {
                    this.updateCamera();
                }
                for (int i = 0; i < actors.size(); ++i) {
                    SpriteAnimation sprite = (SpriteAnimation)actors.elementAt(i);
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
                                actor.update2();
                            }
                            if (actor.shieldBaseX != 0) {
                                ++actor.guardX;
                            }
                            if (actor.guardX > actor.shieldBaseX) {
                                actor.guardX = 0;
                                actor.shieldBaseX = 0;
                                actor.update2();
                            }
                        } else {
                            actor.update2();
                        }
                        if (actor.type == Actor.NPC) {
                            if (actor.finalPhase && actor.actionState == 0) {
                                actors.removeElementAt(i--);
                            }
                        } else if (actor.finalPhase) {
                            actors.removeElementAt(i--);
                        }
                        continue;
                    }
                    EffectSprite es = (EffectSprite)sprite;
                    if (es == null) continue;
                    es.tick();
                    if (!es.done) continue;
                    actors.removeElementAt(i--);
                }
                this.paintMap(g);
                drawScreenFlash(g);
                // Collect on-screen sprites with their depth, then draw them from the lowest depth up.
                int[] depths = new int[actors.size()];
                int[] spriteIndexes = new int[actors.size()];
                int pos = 0;
                for (int i = 0; i < actors.size(); ++i) {
                    SpriteAnimation sprite = (SpriteAnimation)actors.elementAt(i);
                    if (sprite.flagH == 0) {
                        Actor actor = (Actor)sprite;
                        if (!isOnScreen(actor)) continue;
                        switch (actor.drawLayer) {
                            case -1: {
                                depths[pos] = actor.spanY - GameCanvas.screenHeight;
                                break;
                            }
                            case 0: {
                                depths[pos] = actor.spanY;
                                break;
                            }
                            case 1: {
                                depths[pos] = actor.spanY + GameCanvas.screenHeight;
                                break;
                            }
                        }
                        spriteIndexes[pos] = i;
                        ++pos;
                    } else {
                        EffectSprite effect = (EffectSprite)sprite;
                        switch (effect.drawLayer) {
                            case -1: {
                                depths[pos] = effect.posY - GameCanvas.screenHeight;
                                break;
                            }
                            case 0: {
                                depths[pos] = effect.posY;
                                break;
                            }
                            case 1: {
                                depths[pos] = effect.posY + GameCanvas.screenHeight;
                                break;
                            }
                        }
                        spriteIndexes[pos] = i;
                        ++pos;
                    }
                }
                for (int i = 0; i < pos - 1; ++i) {
                    int max = depths[i];
                    int maxId = spriteIndexes[i];
                    int maxPos = i;
                    for (int j = i + 1; j < pos; ++j) {
                        if (depths[j] <= max) continue;
                        max = depths[j];
                        maxId = spriteIndexes[j];
                        maxPos = j;
                    }
                    depths[maxPos] = depths[i];
                    depths[i] = max;
                    spriteIndexes[maxPos] = spriteIndexes[i];
                    spriteIndexes[i] = maxId;
                }
                for (int i = pos - 1; i >= 0; --i) {
                    if (spriteIndexes[i] >= actors.size()) continue;
                    SpriteAnimation sprite = (SpriteAnimation)actors.elementAt(spriteIndexes[i]);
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
                if (dialogMenu != null) {
                    dialogMenu.paint(g);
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
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(16711680);
                if (commandIndex == loadTotal - 1) {
                    if (backdropImage == null) {
                        backdropImage = loadImage("/bj.png");
                    }
                    if (healImage == null) {
                        healImage = loadImage("/miss.png");
                    }
                    if (gpSprite == null) {
                        gpSprite = new SpriteAnimation("/gp.png", "/gp.act", 0);
                    }
                    if (mainSprite == null) {
                        mainSprite = new SpriteAnimation("/zi.png", "/zi.act", 0);
                    }
                }
                if (variables != null && loadQueue.size() > 0) {
                    int total = loadQueue.size() - 1;
                    if (loadTotal != -1) {
                        total = loadTotal;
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
                drawPanelFrame(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                String s2 = "\u97f3\u4e50: ";
                if (musicOn) {
                    s2 = s2 + "{\u5f00}";
                } else {
                    s2 = s2 + "{\u5173}";
                }
                this.drawMarkedText(g, s2, (GameCanvas.screenWidth - measureString(s2)) / 2, GameCanvas.screenHeight / 2, 0);
                break;
            }
            case 9: {
                this.paintWorldMap(g);
                this.drawWeather(g);
                break;
            }
            case 11: {
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (this.introStep == 1) {
                    screenState = 5;
                    this.resetGame(this.introCount);
                }
                ++this.introStep;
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
                drawString(g, s7, (GameCanvas.screenWidth - measureString(s7)) / 2, GameCanvas.screenHeight / 2, 0);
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
        if (screenState == 2) {
            g.setColor(16711680);
            g.drawRect(cursorX, cursorY, cursorW, cursorH);
            g.setColor(255);
            g.drawRect(targetX, cameraStartX, targetH, cameraStartY);
            if (this.godMode) {
                heroes[0].hp = heroes[0].maxHp;
                heroes[0].mp = heroes[0].maxMp;
                for (int i = 0; i < this.skillCooldowns.length; ++i) {
                    this.skillCooldowns[i] = 0;
                }
            }
        }
        this.processTextQueue();
        ++animTick;
        if (this.isLocked && this.noticeCount > 0) {
            --this.noticeCount;
            if (this.noticeCount <= 0) {
                this.isLocked = false;
                this.noticeCount = 0;
                scriptWaiting = 0;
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
        g.setColor(outlineColor);
        if (this.typeIndex < text.length() * 2 - 2) {
            for (int i = 0; i < text.length(); ++i) {
                if (this.typeIndex == i) {
                    drawString(g, text.charAt(i) + "", x + GameCanvas.charWidth * i, y - GameCanvas.rowPadding / 2, 0);
                    continue;
                }
                drawString(g, text.charAt(i) + "", x + GameCanvas.charWidth * i, y, 0);
            }
        }
        if (animTick % 2 == 0) {
            ++this.typeIndex;
        }
        if (this.typeIndex > text.length() * 2) {
            this.typeIndex = 0;
        }
    }

    // A sequence of -1 hides the help sprite.
    private static void showHelpSprite(int sequence) {
        if (sequence == -1) {
            helpShown = false;
            return;
        }
        if (helpSprite == null) {
            helpSprite = new SpriteAnimation("/ahelp.png", "/ahelp.act", 1);
        }
        if (helpSprite != null) {
            helpSprite.setSequence(sequence);
        }
        helpShown = true;
    }

    private static void drawHelpAtHero(Graphics g) {
        if (helpShown && helpSprite != null && heroes[0] != null) {
            helpSprite.drawCurrentFrame(g, heroes[0].spanX + cameraX, heroes[0].spanY + cameraY);
            helpSprite.advance();
        }
    }

    private static boolean isOnScreen(Actor hero) {
        return isOnScreenWithin(hero, 80, 40);
    }

    private static boolean isOnScreenWithin(Actor hero, int widthThreshold, int heightThreshold) {
        return hero.spanX + hero.maxGauge + widthThreshold > absoluteValue(cameraX) && hero.spanY + hero.gauge + heightThreshold > absoluteValue(cameraY) && hero.spanX < absoluteValue(cameraX) + GameCanvas.screenWidth + widthThreshold && hero.spanY < absoluteValue(cameraY) + GameCanvas.screenHeight + heightThreshold;
    }

    public static int calcAttackDamage(Actor attacker, Actor defender) {
        return calcDamage(attacker.getMaxAttack(), defender.getMaxDefense());
    }

    // Defense reduces the attack by defense / (defense + 300), plus up to 10% random bonus.
    private static int calcDamage(int attack, int defense) {
        int damage = attack - attack * (defense * 100 / (defense + 300)) / 100;
        return damage + randomInRange(0, damage * 10 / 100);
    }

    private static void drawNotice(Graphics g) {
        if (noticeTimer > 0) {
            --noticeTimer;
            int width = measureString(levelName) + GameCanvas.charWidth * 2;
            int height = GameCanvas.rowPadding * 2;
            drawPanelFrame(g, GameCanvas.screenWidth - width, 0, width, height);
            g.setColor(16711935);
            drawString(g, levelName, GameCanvas.screenWidth - width + GameCanvas.charWidth, GameCanvas.rowPadding / 2, 0);
        }
    }

    private void drawBottomBar(Graphics g) {
        if (this.scrollActive) {
            return;
        }
        if (this.brImages[9] != null) {
            drawImageIfPresent(g, this.brImages[9], GameCanvas.screenWidth - this.brImages[9].getWidth(), GameCanvas.screenHeight - this.brImages[9].getHeight());
        }
        if (this.stageClearShown) {
            return;
        }
        this.drawHud(g);
    }  // 界面图片

    private void drawHud(Graphics screen) {
        screen.setClip(59, 18, heroes[0].hp *
            this.brImages[1].getWidth() / heroes[0].maxHp, this.brImages[1].getHeight());
        screen.drawImage(this.brImages[1], 59, 18, 0);
        screen.setClip(59, 30, heroes[0].mp *
            this.brImages[2].getWidth() / heroes[0].maxMp, this.brImages[2].getHeight());
        screen.drawImage(this.brImages[2], 59, 30, 0);

        int maxExp = getExpToNextLevel(heroes[0]);  // 升级所需EXP
        screen.setClip(59, 41, heroes
            [0].exp * this.brImages[3].getWidth() / maxExp, this.brImages[3].getHeight());
        screen.drawImage(this.brImages[3], 59, 41, 0);

        resetClip(screen);
        screen.drawImage(this.brImages[0], 0, 0, 0);

        drawFontText(screen, new StringBuffer().append("").append(heroes[0].hp).toString(), 59 +
            this.brImages[1].getWidth(), 18, 3);
        drawFontText(screen, new StringBuffer().append("").append(heroes[0].mp).toString(), 59 +
            this.brImages[2].getWidth(), 31, 3);
        drawFontText(screen, new StringBuffer().append("").append(heroes[0].exp).append("/").append(maxExp).
            toString(), 59 + this.brImages[3].getWidth(), 41, 3);
        drawFontText(screen, new StringBuffer().append("").append(heroes[0].level).toString(),
            59, 49, 1);

        if (this.brImages[8] != null) {
            for (int i = 0; i < this.skills.length; i++) {
                int j = 0;

                if (this.skillCooldowns[i] > 0) {
                    this.skillCooldowns[i] -= 1;

                    j = this.skillCooldowns[i] * 21 / this.skills[i].cooldown;
                }

                if (heroes[0].mp > this.skills[i].mpCost) {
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
        int fullBars = activeObject.hp / 1000;

        screen.setClip(41, barY, barWidth, height);
        screen.drawImage(this.brImages[5], 41, barY, 0);

        if (activeObject.flashTimer > 0) {  // 在血条后以白色标出刚损失的部分
            int c = activeObject.flashTimer % 1000;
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
        
        if (fullBars > 0) {            
            drawString(screen, new StringBuffer().append("X").append(fullBars).toString(), this.brImages[4].getWidth() / 2,
                GameCanvas.screenHeight - GameCanvas.rowPadding - 5, 0);
        }
    }

    public static void resetClip(Graphics screen) {
        screen.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    private int getExpToNextLevel(Actor hero) {
        int level = hero.level;
        if (hero.level >= maxLevel) {
            hero.level = maxLevel;
            hero.exp = 0;
            return level * level * 3  + 75 - 17;
        }

        return level * level * 3  + 75 - 17;
    }

    private void applyExp(Actor hero, int expDelta) {
        int exp = expDelta;
        int abs = absoluteValue(expDelta);

        if (exp > 0) {
            for (int i = 0; i < abs; i++) {
                hero.exp += getExpToNextLevel(hero);
                processLevelUp(hero, false);
            }
        } else {
            while (hero.level < abs) {
                hero.exp += getExpToNextLevel(hero);
                processLevelUp(hero, false);
            }
        }
    }

    private void processLevelUp(Actor hero, boolean forceReset) {
        while (hero.exp >= getExpToNextLevel(hero)) {
            if (hero.level >= maxLevel) {
                hero.level = maxLevel;
                return;
            }
            
            hero.exp -= getExpToNextLevel(hero);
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
                        updateActor(heroes[heroIndex]);

                        if (GameCanvas.fireHeld) {
                            handleActionKey(KEY_FIRE);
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

            int scrollTargetX = this.savedCameraX;
            int scrollTargetY = this.savedCameraY;
            int moveLeft  = 1;  // 左移标志
            int moveUp = 1;  // 上移标志
            int moveRight = 1;  // 右移标志
            int moveDown = 1;  // 下移标志

            if (cameraX + scrollStep < scrollTargetX) {
                scrollMap(scrollStep, 0);

                if (mapRenderer != null)
                    mapRenderer.scrollBy(-scrollStep, 0);
            }
            else {
                moveRight = 0;
            }
            if (cameraX - scrollStep > scrollTargetX) {
                scrollMap(-scrollStep, 0);

                if (mapRenderer != null)
                    mapRenderer.scrollBy(scrollStep, 0);
            }
            else {
                moveLeft = 0;
            }
            if (cameraY + scrollStep < scrollTargetY) {
                scrollMap(0, scrollStep);

                if (mapRenderer != null)
                    mapRenderer.scrollBy(0, -scrollStep);
            }
            else {
                moveDown = 0;
            }
            if (cameraY - scrollStep > scrollTargetY) {
                scrollMap(0, -scrollStep);

                if (mapRenderer != null)
                    mapRenderer.scrollBy(0, scrollStep);
            }
            else {
                moveUp = 0;
            }
            if ((moveLeft == 0) && (moveRight == 0) && (moveUp == 0) && (moveDown == 0)) {
                isDelaying = false; scriptWaiting = 0;
            }
        }
    }

    public static void releaseMonsters() {
        for (int i = 1; i < actors.size(); i++) {
            SpriteAnimation spr = (SpriteAnimation) actors.elementAt(i);
            if (spr.flagH == 0) {
                Actor monster = (Actor) spr;

                if ((monster.type == Actor.NPC) && 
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

                if ((monster.type == Actor.NPC) && (monster.isControlled)) {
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

                if ((monster.type == Actor.NPC) && (monster.isControlled))
                    monster.isControlled = false;
            }
        }
    }

    
    private void updateMonsters() {
        if ((scriptWaiting == 1) || (loadQueue.size() > 0) || (isBusy) ||
            (busy) || (!worldRunning) || (DialogManager.dialogs.size() > 0))
        {
            return;
        }

        for (int i = 1; i < actors.size(); i++) {
            SpriteAnimation spr = (SpriteAnimation) actors.elementAt(i);
            boolean released;
            
            if ((spr != null) && (spr.flagH == 0)) {
                Actor monster = (Actor) spr;
                                
                if (monster.type == Actor.NPC) {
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
            if (actor.aiTick >= actor.aiDuration) {
                actor.aiAction = randomInRange(0, monsterActionTable.length);

                while ((monsterActionTable[actor.aiAction] == 1) &&
                    (Math.abs(actor.spanY - heroes[0].spanY) > 20)) {
                    actor.aiAction = randomInRange(0, monsterActionTable.length);
                }

                actor.setPhase(monsterActionTable[actor.aiAction]);

                if (actor.aiAction >= monsterActionTable.length) {
                    actor.aiAction = 0;
                }

                actor.aiTick = 0;
            }

            actor.aiTick++;
            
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
            if (actor.aiTick >= actor.aiDuration) {
                actor.aiAction = randomInRange(0, monsterActionTable.length);
                while (((monsterActionTable[actor.aiAction] == 1) || (monsterActionTable[actor.aiAction] == 2))
                    && ((Math.abs(actor.spanY - heroes[0].spanY) > 20) || (Math.abs(actor.spanX - heroes[0].spanX) > 150)))
                {
                    actor.aiAction = randomInRange(0, monsterActionTable.length);
                }
                actor.setPhase(monsterActionTable[actor.aiAction]);

                if (actor.aiAction >= monsterActionTable.length) {
                    actor.aiAction = 0;
                }

                actor.aiTick = 0;
            }

            actor.aiTick++;
                        
            // 血量降至一半时切换行动表
            if ((actor.hp <= actor.maxHp * 50 / 100) && (actor.canFlee)) {
                actor.endAction();
                actor.setPhase(4);
                actor.canFlee = false;
                monsterActionTable = new int[]{1, 1, 2, 2, 8, 9, 8, 6, 6, 6, 6};
            }
            return;
        }        
        
        if (actor.aiTick >= actor.aiDuration) {
            actor.aiDuration = randomInRange(5, 40);
            actor.aiAction = randomInRange(0, 18);
            actor.aiTick = 0;

            switch (actor.aiAction) {
            case 4:
            case 13:
                actor.aiTick += 1;
                actor.endAction();
                actor.setPhase(13);
                return;

            case 6:
            case 11:
                actor.aiTick += 1;
                actor.endAction();
                actor.setPhase(12);
                return;

            case 1:
            case 10:
                actor.aiTick += 1;
                actor.endAction();
                actor.setPhase(11);
                return;
            }
        }

        actor.aiTick += 1;

        if ((actor.action != 0) && (actor.action != 1)) {
            actor.aiAction = -1;
            return;
        }

        if (actor.planActive) {
            actor.planTimer -= 1;
            if (actor.planTimer <= 0) {
                actor.planActive = false;
            }
        }

        switch (actor.aiAction) {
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
            else if (actor.skillChance > 80) {
                actor.aiTick += 2;
            }
        }
    }

    private void updateRangedAi(Actor actor) {
        if (actor.skillChance == 100) {
            actor.aiAction = 0;
            return;
        }

        if (!actor.planActive) {
            actor.planActive = true;
            actor.planTimer = (byte) randomInRange(10, 15);
            actor.action = 0;
            actor.aiDirY = -1;
            actor.aiDirX = -1;

            if (heroes[0].mirror == 0) {
                actor.aiDirX = 2;
            } else {
                actor.aiDirX = 3;
            }

            if (!canMove(actor, Actor.opposite(actor.aiDirX), actor.moveRange)) {
                actor.aiDirX = -1;
            }

            if (absoluteValue(actor.spanY - heroes[0].spanY) <= 15) {
                actor.aiDirY = (byte) randomInRange(0, 2);
            }

            if (!canMove(actor, Actor.opposite(actor.aiDirY), actor.moveRange)) {
                actor.aiDirY = -1;
            }
        }

        if ((actor.aiDirY != -1) || (actor.aiDirX != -1)) {
            actor.action = 1;
        }

        if (actor.skillChance > 50) {
            actor.aiTick += 1;
        }

        turnActorToward(actor, heroes[0].spanX);
        actor.setAction(actor.aiDirY);
        actor.setAction(actor.aiDirX);
    }

    // 靠近主角，进入攻击范围后发起攻击
    private void updateDefaultAi(Actor actor) {
        if (!actor.planActive) {
            actor.planTimer = (byte) randomInRange(3, 10);

            actor.action = 0;
            actor.aiDirY = -1;
            actor.aiDirX = -1;

            actor.aiStepX = 0;
            actor.aiStepY = 0;

            if (rectsOverlap(actor.spanX - actor.frame, actor.spanY - 10, actor.frame * 2, 20, heroes[0].spanX - 10, heroes[0].spanY - 5, 25, 10))
            {
                if (actor.skillChance == 100) {
                    actor.aiTick = 100;
                    return;
                }

                actor.aiTick += actor.moveRange;

                if (actor.spanX > heroes[0].spanX) {
                    actor.aiDirX = 3;
                } else {
                    actor.aiDirX = 2;
                }

                actor.aiStepX = actor.moveRange;
                actor.planTimer = 5;
            } else {
                moveMonster(actor, heroes[0].spanX, heroes[0].spanY);
                actor.planActive = true;
            }
        }

        if ((actor.aiStepY != 0) || (actor.aiStepX != 0)) {
            actor.action = 1;
        }

        turnActorToward(actor, heroes[0].spanX);
        actor.setActionTimed(actor.aiDirX, actor.aiStepX);
        actor.setActionTimed(actor.aiDirY, actor.aiStepY);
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
            else if (actor.skillChance > 80) {
                actor.aiTick += 2;
            }
        }
    }

    private void updateCasterAi(Actor actor) {
        if (actor.skillChance == 100) {
            actor.aiAction = 0;
            return;
        }

        if (!actor.planActive) {
            actor.planActive = true;
            actor.planTimer = (byte) randomInRange(10, 15);
            actor.action = 0;
            actor.aiDirY = -1;
            actor.aiDirX = -1;

            if (heroes[0].mirror == 1) {
                actor.aiDirX = 2;
            } else {
                actor.aiDirX = 3;
            }

            if (!canMove(actor, Actor.opposite(actor.aiDirX), actor.moveRange)) {
                actor.aiDirX = -1;
            }

            if (absoluteValue(actor.spanY - heroes[0].spanY) <= 15) {
                actor.aiDirY = (byte) randomInRange(0, 2);
            }

            if (!canMove(actor, Actor.opposite(actor.aiDirY), actor.moveRange)) {
                actor.aiDirY = -1;
            }
        }

        if ((actor.aiDirY != -1) || (actor.aiDirX != -1)) {
            actor.action = 1;
        }

        if (actor.skillChance > 50) {
            actor.aiTick += 1;
        }

        turnActorToward(actor, heroes[0].spanX);
        actor.setAction(actor.aiDirY);
        actor.setAction(actor.aiDirX);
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
            else if (actor.skillChance > 80) {
                actor.aiTick += 2;
            }
        }
    }

    private void updateArcherAi(Actor actor) {
        if (actor.skillChance == 100) {
            actor.aiAction = 0;
            return;
        }

        if (!actor.planActive) {
            actor.planActive = true;
            actor.planTimer = (byte) randomInRange(10, 20);
            actor.action = 0;
            actor.aiDirX = -1;
            actor.aiDirY = -1;

            if (actor.spanX > heroes[0].spanX) {
                actor.aiDirX = 3;
            } else {
                actor.aiDirX = 2;
            }

            if (!canMove(actor, Actor.opposite(actor.aiDirX), actor.moveRange)) {
                actor.aiDirX = Actor.opposite(actor.aiDirX);
            }

            actor.aiDirY = (byte) randomInRange(0, 4);

            if (actor.aiDirY > 1) {
                actor.aiDirY = -1;
            }

            actor.action = 1;
        }

        if (actor.skillChance > 50) {
            actor.aiTick += 1;
        }

        turnActorToward(actor, heroes[0].spanX);
        actor.setAction(actor.aiDirY);
        actor.setAction(actor.aiDirX);
    }

    private static void updateSkillAi(Actor actor) {
        if ((!isOnScreenWithin(actor, 0, 0)) || ((actor.action != 0) && (actor.action != 1)))
            return;

        actor.action = 0;

        if (actor.rollSkill()) {
            actor.bubbleTimer = randomInRange(0, actor.skillChance);

            actor.bubbleTimer *= 2;
            if (actor.bubbleTimer >= actor.skillChance) {
                actor.bubbleTimer = actor.skillChance;
            }

            actor.setPhase(8);
            return;
        }

        if (actor.skillChance < 50)
            actor.aiAction = 2;
    }

    // 转向主角并进入行动 8
    private void startMonsterSkill(Actor actor, int delay) {
        turnActorToward(actor, heroes[0].spanX);
        actor.frameInSeq = 0;
        actor.bonusAction = delay;
        actor.action = 8;
    }

    // 怪物移动
    private void moveMonster(Actor actor, int targetX, int targetY) {
        setMoveVelocity(actor, targetX, targetY, actor.moveRange);
    }

  private static void setMoveVelocity(Actor actor, int targetX, int targetY, int speed)
  {
    int distX = actor.spanX - (targetX + actor.frame);
    actor.aiDirX = 2;
    if (actor.spanX < targetX - actor.frame)
    {
      distX = targetX - actor.frame - actor.spanX;
      actor.aiDirX = 3;
    }
    int distY = actor.spanY - targetY;
    actor.aiDirY = 0;
    if (actor.spanY < targetY)
    {
      distY = targetY - actor.spanY;
      actor.aiDirY = 1;
    }

    actor.aiStepX = speed;
    actor.aiStepY = speed;

    if (distX > distY)
    {
      if ((speed > 0) && (distX > 0))
        actor.shieldTimerA = (distX / speed);
      if ((actor.shieldTimerA > 0) && (distY > 0))
        actor.aiStepY = (distY / actor.shieldTimerA);
      else
        actor.aiStepY = 0;
    }
    else
    {
      if ((speed > 0) && (distY > 0))
        actor.shieldTimerA = (distY / speed);
      if ((actor.shieldTimerA > 0) && (distX > 0))
        actor.aiStepX = (distX / actor.shieldTimerA);
      else {
        actor.aiStepX = 0;
      }
    }
    if ((distX == 0) && (distY == 0))
    {
      actor.aiStepX = 0;
      actor.aiStepY = 0;
    }
  }

  private static void turnActorToward(Actor actor, int targetX)
  {
    if (actor.type == Actor.HERO)
      return;
    if (actor.spanX > targetX)
      actor.setDirection(2);
    if (actor.spanX < targetX)
      actor.setDirection(3);
  }

  private void scrollMap(int dx, int dy)
  {
    cameraX += dx;
    cameraY += dy;
    heroes[0].offsetX += dx;
    heroes[0].offsetY += dy;
  }

  static boolean isAnyKeyPressed()
  {
    if ((upHeld) || (downHeld) || (leftHeld) || (rightHeld)) return true;
    return false;
  }

  private void updateActor(Actor actor)
  {
    switch (actor.action)
    {
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
      if (((actor.facing == 3) && (rightHeld) || ((actor.facing == 2) && (leftHeld))) && (!heroes[0].isDead))
      {
        actor.action = 13;
        actor.frameInSeq = 0;

        actor.knockback = 10;
        if (rightHeld)
          actor.guardSide = 2;
        else {
          actor.guardSide = 3;
        }
        actor.pushForce = 30;
        actor.pushStep = 0;
        actor.restCount = 0;

        actor.pushLimit = 3;
        actor.restLimit = 3;
      }
      return;
    case 7:
      if (rightHeld)
      {
        actor.setDirection(2);
        return;
      }
      if (leftHeld)
        actor.setDirection(3);
      return;
    case 10:
    case 12:
    case 13:
      return;
    default:
      if (upHeld)
      {
        actor.setDirection(1);
        moveActor(actor, actor.facing, true);
      }
      if (downHeld)
      {
        actor.setDirection(0);
        moveActor(actor, actor.facing, true);
      }
      if (leftHeld)
      {
        actor.setDirection(3);
        moveActor(actor, actor.facing, true);
      }
      if (rightHeld)
      {
        actor.setDirection(2);
        moveActor(actor, actor.facing, true);
      }
      if (upHeld || downHeld || leftHeld || rightHeld)
      {
        int i = findTurnDirection(actor);
        if (i != -1)
          moveActor(actor, i, true);
      }
      return;
    }
  }

  // When blocked, picks a side step that leads around the obstacle, or -1.
  private static int findTurnDirection(Actor actor)
  {
    int i = -1;
    if (canMove(actor, actor.facing))
      return -1;
    int x = actor.spanX / tileWidth;
    int y = actor.spanY / tileHeight;
    if (x >= mapCols)
      x = mapCols - 1;
    if (y >= mapRows)
      y = mapRows - 1;
    boolean walkableA = false;
    boolean walkableB = false;
    switch (Actor.opposite(actor.facing))
    {
    case 0:
      y--;
      if ((getTile(x + 1, y, 0) > 0) && (getTile(x + 1, y + 1, 0) > 0))
      {
        walkableA = true;
        i = 2;
      }
      if ((getTile(x - 1, y, 0) > 0) && (getTile(x - 1, y + 1, 0) > 0))
      {
        walkableB = true;
        i = 3;
      }
      if ((walkableA) && (walkableB))
      {
        int j = actor.spanX % tileWidth;
        if (j < tileWidth / 2)
          i = 2;
        else
          i = 3;
      }
      break;
    case 1:
      y++;
      if ((getTile(x + 1, y, 0) > 0) && (getTile(x + 1, y - 1, 0) > 0))
      {
        walkableA = true;
        i = 2;
      }
      if ((getTile(x - 1, y, 0) > 0) && (getTile(x - 1, y - 1, 0) > 0))
      {
        walkableB = true;
        i = 3;
      }
      if ((walkableA) && (walkableB))
      {
        int j = actor.spanX % tileWidth;
        if (j < tileWidth / 2)
          i = 2;
        else
          i = 3;
      }
      break;
    case 2:
      x--;
      if ((getTile(x, y + 1, 0) > 0) && (getTile(x + 1, y + 1, 0) > 0))
      {
        walkableA = true;
        i = 0;
      }
      if ((getTile(x, y - 1, 0) > 0) && (getTile(x + 1, y - 1, 0) > 0))
      {
        walkableB = true;
        i = 1;
      }
      if ((walkableA) && (walkableB))
      {
        int j = actor.spanY % tileHeight;
        if (j <= tileHeight / 2)
          i = 1;
        else
          i = 0;
      }
      break;
    case 3:
      x++;
      if ((getTile(x, y + 1, 0) > 0) && (getTile(x - 1, y + 1, 0) > 0))
      {
        walkableA = true;
        i = 0;
      }
      if ((getTile(x, y - 1, 0) > 0) && (getTile(x - 1, y - 1, 0) > 0))
      {
        walkableB = true;
        i = 1;
      }
      if ((walkableA) && (walkableB))
      {
        int j = actor.spanY % tileHeight;
        if (j <= tileHeight / 2)
          i = 1;
        else {
          i = 0;
        }
      }
      break;
    }
    return i;
  }

  private boolean isActorOutside(Actor actor, int dir)
  {
    int w = screenWidth / 2;
    switch (dir)
    {
    case 0:
      if (actor.offsetY > screenHeight / 3 * 2)
        return true;
      break;
    case 2:
      if (actor.offsetX > screenWidth - w)
        return true;
      break;
    case 3:
      if (actor.offsetX < w)
        return true;
      break;
    case 1:
      if (actor.offsetY < screenHeight / 2)
        return true;
      break;
    }

    return false;
  }

  public final void moveActor(Actor actor, int dir, boolean checkMove)
  {
    moveActorDistance(actor, dir, checkMove, -1);
  }

  public final void moveActorDistance(Actor actor, int dir, boolean checkMove, int distance)
  {
    if (!actor.canWalk())
      return;
    if ((checkMove) && (!canMove(actor, dir)))
      return;
    if (distance == -1) {
      distance = actor.getMoveDistance();
    }
    if (canScrollDirection(dir, distance))
    {
      if (isActorOutside(actor, dir))
        stepActorDirection(actor, dir, distance);
      else {
        actor.moveWithin(dir, distance);
      }
      return;
    }
    actor.moveWithin(dir, distance);
  }

  private void stepActorDirection(Actor actor, int dir, int step)
  {
    switch (dir)
    {
    case 0:
      cameraY -= step;
      actor.spanY += step;
      if (mapRenderer != null) mapRenderer.scrollBy(0, step);
      break;
    case 2:
      cameraX -= step;
      actor.spanX += step;
      if (mapRenderer != null) mapRenderer.scrollBy(step, 0);
      break;
    case 3:
      cameraX += step;
      actor.spanX -= step;
      if (mapRenderer != null) mapRenderer.scrollBy(-step, 0);
      break;
    case 1:
      cameraY += step;
      actor.spanY -= step;
      if (mapRenderer != null) mapRenderer.scrollBy(0, -step);
      break;
    }
  }

  private static boolean canScrollDirection(int dir, int distance)
  {
    switch (dir)
    {
    case 0:
      if (cameraY > screenHeight - mapRows * tileHeight + distance)
        return true;
      break;
    case 2:
      if (cameraX > screenWidth - mapCols * tileWidth + distance)
        return true;
      break;
    case 3:
      if (cameraX + distance <= 0)
        return true;
      break;
    case 1:
      if (cameraY + distance <= 0)
        return true;
      break;
    default:
      return true;
    }
    return false;
  }

  public static void drawLabel(Graphics g, String str, int x, int y, int color)
  {
    if (str == null)
      return;
    g.setColor(color);
    drawString(g, str, x, y, 20);
  }

  private void runNextTask(int step)
  {
    DialogBox dialog = (DialogBox)pendingEvents.elementAt(0);
    if (dialog.isAllRevealed())
    {
      pendingEvents.removeElementAt(0);
      if (pendingEvents.size() <= 0)
      {
        scriptWaiting = 0;
        processTextQueue();
      }
    }
    dialog.advance();
  }

  public static String appendAfterDelimiter(String str, char delimiter, String replacement)
  {
    Vector vector = new Vector();
    int i = 0;
    int j = 0;
    for (int k = 0; k < str.length(); k++)
    {
      if (str.charAt(k) != delimiter)
        continue;
      String s = str.substring(i, k);
      vector.addElement(new StringBuffer().append(s).append(replacement).toString());
      j = i = k + 1;
    }

    vector.addElement(str.substring(j, str.length()));
    String result = new String();
    for (int k = 0; k < vector.size(); k++)
      result = new StringBuffer().append(result).append((String)vector.elementAt(k)).toString();
    vector.removeAllElements();
    return result;
  }

  // Draws text whose marker pairs colour the characters between them; returns the last line index.
  private static int drawMarkedText(Graphics g, String text, int x, int y, int width)
  {
    if (width <= 0)
      width = 176 - charWidth * 2;
    Vector bounds = new Vector();
    if (text == null) return 0;
    if (!currentText.equals(text))
    {
      currentText = text;
      textChars = text.toCharArray();
      textColors = new int[textChars.length];
      for (int j = 0; j < textColors.length; j++)
        textColors[j] = -1;
      for (int j = 0; j < textChars.length; j++)
        if ((textChars[j] == markerChars[0]) || (textChars[j] == markerChars[1]))
        {
          int n = -1;
          if (textChars[j] == markerChars[0])
          {
            int k = textChars[(j + 1)] - '0';
            if ((k >= 0) && (k <= 9))
            {
              n = k;
              textChars[(j + 1)] = markerChars[2];
            }
          }
          bounds.addElement(new int[] { j, n });
        }
      int k = 0;
      for (int l = 0; l < bounds.size(); l += 2)
      {
        int m = 0;

        int[] openMark = (int[])bounds.elementAt(l);
        int[] closeMark = (int[])bounds.elementAt(l + 1);
        m = 0;
        if ((openMark[1] >= 0) && (openMark[1] <= 9))
        {
          m = 1;
          k++;
        }

        int sIdx = openMark[0] - l - k + m;
        int eIdx = sIdx + closeMark[0] - openMark[0] - 1 - m;
        for (int o = sIdx; o < eIdx; o++)
          if (openMark[1] >= 0)
            textColors[o] = colorPalette[openMark[1]];
          else
            textColors[o] = colorPalette[0];
      }
      text = new String(textChars);
      for (int j = 0; j < markerChars.length; j++) {
        text = appendAfterDelimiter(text, markerChars[j], "");
      }
      textChars = text.toCharArray();
    }

    int i = 0;
    int cx = 0;
    for (int j = 0; j < textChars.length; j++)
    {
      if ((cx > width) || (textChars[j] == '\n') || (textChars[j] == '\t') || (textChars[j] == '\\'))
      {
        cx = 0;
        i++;
      }

      if (textColors[j] != -1)
      {
        g.setColor(textColors[j]);
        drawChar(g, textChars[j], x + cx, y + i * rowHeight, 0);
      }
      else {
        g.setColor(4388624);
        drawChar(g, textChars[j], x + cx, y + i * rowHeight, 0);
      }

      cx += measureChar(textChars[j]);
    }

    return i;
  }

  private static String escapeMarkerDigits(String text)
  {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      if ((chars[i] != markerChars[0]) && (chars[i] != markerChars[1]))
        continue;
      if (chars[i] == markerChars[0])
      {
        int idx = chars[(i + 1)] - '0';
        if ((idx >= 0) && (idx < colorPalette.length))
          chars[(i + 1)] = markerChars[2];
      }
    }
    return new String(chars);
  }

  public static String[] wrapText(String str, int limit)
  {
    str = stripMarkers(str);
    return splitLines(str, limit);
  }

  public static String stripMarkers(String str)
  {
    str = escapeMarkerDigits(str);
    for (int i = 0; i < markerChars.length; i++) {
      str = appendAfterDelimiter(str, markerChars[i], "");
    }
    return str;
  }

  public static int[] buildColorMap(String str)
  {
    int n = 0;
    Vector bounds = new Vector();
    char[] chars = str.toCharArray();
    int[] colors = new int[chars.length];
    for (int l = 0; l < colors.length; l++)
      colors[l] = -1;
    for (int l = 0; l < chars.length; l++)
    {
      if (chars[l] == '|')
        n++;
      if ((chars[l] != markerChars[0]) && (chars[l] != markerChars[1]))
        continue;
      int idx = -1;
      if (chars[l] == markerChars[0])
      {
        int digit = chars[(l + 1)] - '0';
        if ((digit >= 0) && (digit < colorPalette.length))
        {
          idx = digit;
          chars[(l + 1)] = markerChars[2];
        }
      }
      bounds.addElement(new int[] { l - n, idx });
    }

    if (bounds.size() % 2 == 0)
    {
      int k = 0;
      for (int j = 0; j < bounds.size(); j += 2)
      {
        int m = 0;
        int[] openMark = (int[])bounds.elementAt(j);
        int[] closeMark = (int[])bounds.elementAt(j + 1);
        m = 0;
        if ((openMark[1] >= 0) && (openMark[1] < colorPalette.length))
        {
          m = 1;
          k++;
        }

        int sIdx = openMark[0] - j - k + m;
        int eIdx = sIdx + closeMark[0] - openMark[0] - 1 - m;
        for (int o = sIdx; o < eIdx; o++)
          if (openMark[1] >= 0)
          {
            if (openMark[1] >= colorPalette.length)
              openMark[1] = 0;
            colors[o] = colorPalette[openMark[1]];
          }
          else {
            colors[o] = colorPalette[0];
          }
      }
    }

    return colors;
  }

  private void drawProgressBar(Graphics g, int loaded, int total, String phase)
  {
    if (total <= 0)
      return;
    int barWidth = screenWidth - 20;
    int filled = loaded * barWidth / total;
    if (filled > barWidth)
      filled = barWidth;
    if (loadingLines != null)
    {
      g.setColor(16777215);
      for (int i = 0; i < loadingLines.length; i++)
        drawString(g, loadingLines[i], (screenWidth - measureString(loadingLines[i])) / 2, screenHeight / 2 + rowPadding * i, 0);
    }

    if (phase != null)
    {
      int percent = filled * 100 / barWidth;
      String text = new StringBuffer().append(phase).append("{ ").append(percent).append("%}").toString();
      drawMarkedText(g, text, screenWidth - measureString(text), screenHeight - rowHeight, screenWidth);
    }
  }

  private static int viewColumn()
  {
    if (tileWidth <= 0) return 0;
    return Math.abs(cameraX) / tileWidth;
  }

  private static int viewRow()
  {
    if (tileHeight <= 0) return 0;
    return Math.abs(cameraY) / tileHeight;
  }

  private static int columnCount()
  {
    return mapRows * tileWidth + cameraX == screenWidth ? scrollXLimit : scrollXLimit + 1;
  }

  // Flags are packed 30 to an int.
  private static void setFlag(int index, int on)
  {
    if ((index < 0) || (index > flagBits.length * 30))
      return;
    int bit = index % 30;
    int element = index / 30;
    if (on == 0)
    {
      if (isFlagSet(index) != 0)
        flagBits[element] ^= 1 << bit;
    }
    else flagBits[element] |= 1 << bit;
  }

  private static int isFlagSet(int index)
  {
    if ((index < 0) || (index > flagBits.length * 30))
      return -1;
    int bit = index % 30;
    int element = index / 30;
    return flagBits[element] & 1 << bit;
  }

  private static int rowCount()
  {
    return mapCols * tileHeight + cameraY == screenHeight ? scrollYLimit + 1 : scrollYLimit + 1;
  }

  private void drawWorldMap(Graphics g)
  {
    if ((worldMapTiles == null) || (mapData == null) || (mapEntries.size() < 0) || (screenState != 22))
      return;
    int rowsInTile = cellWidth;
    int colsInTile = cellHeight;
    int startCol = (screenWidth - gridRows * rowsInTile) / 2;
    int startRow = (screenHeight - gridCols * colsInTile) / 2 + rowsInTile;
    drawPanelFrame(g, 0, 0 + rowPadding * 2, screenWidth, screenHeight - rowPadding * 2);
    for (int i = 0; i < mapEntries.size(); i++)
    {
      String[] sEntry = (String[])mapEntries.elementAt(i);
      if (sEntry == null)
        continue;
      int curCol = parseCode(sEntry[0]);
      String strAttrib = sEntry[1];
      int cellX = curCol % gridCols;
      int cellY = curCol / gridCols;
      int tile = getMapTile(cellX, cellY, 0);
      tile = Math.abs(tile);
      tile--;
      int srcX = tile % (worldMapTiles.getWidth() / rowsInTile);
      int srcY = tile / (worldMapTiles.getWidth() / rowsInTile);
      if (tile >= 0) {
        byte bgAttr = getMapTile(cellX, cellY, 1);

        drawRegionSafe(g, worldMapTiles, srcX * rowsInTile, srcY * colsInTile, rowsInTile, colsInTile, cellX * rowsInTile + startCol, cellY * colsInTile + startRow, bgAttr);

        if (tile % 3 == 0)
        {
          drawRegionSafe(g, worldMapTiles, srcX * rowsInTile, srcY * colsInTile, rowsInTile, colsInTile, cellX * rowsInTile + startCol, cellY * colsInTile + startRow, bgAttr);
        }

      }

      if (bossIcon == null)
        bossIcon = loadImage("/ltbos.png");
      if (npcIcon == null)
        npcIcon = loadImage("/ltnpc.png");
      if (boxIcon == null)
        boxIcon = loadImage("/ltbox.png");
      if (indexIcon == null)
        indexIcon = loadImage("/index.png");
      if ((isBoxKey(strAttrib)) && (boxIcon != null))
        g.drawImage(boxIcon, cellX * rowsInTile + startCol + 1, cellY * colsInTile + startRow + 1, 0);
      if ((isBossKey(strAttrib)) && (bossIcon != null)) {
        g.drawImage(bossIcon, cellX * rowsInTile + startCol + 2, cellY * colsInTile + startRow + 3, 0);
      }
      if ((isRoleKey(strAttrib)) && (npcIcon != null) && (animTick % 4 == 0)) {
        g.drawImage(npcIcon, cellX * rowsInTile + startCol + 1, cellY * colsInTile + startRow, 0);
      }

      if ((indexIcon != null) && (cursorVisible)) {
        int p = cursorIndex % gridCols * rowsInTile + startCol + rowsInTile / 2 + 2;
        int q = cursorIndex / gridCols * colsInTile + startRow + colsInTile / 2 + 2 + animTick % 2;

        g.drawImage(indexIcon, p, q, 0);
      }
    }
    g.setColor(16777215);

    drawPanelFrame(g, 0, 0, screenWidth, rowPadding * 2);
    String strTitle = "\u67e5\u770b\u5730\u56fe";
    String strCloseMap = "\u8fd4\u56de";

    drawString(g, strTitle, (screenWidth - measureString(strTitle)) / 2, rowPadding / 2, 0);

    drawString(g, strCloseMap, screenWidth - measureString(strCloseMap), screenHeight - rowPadding, 0);

    int iconX = 4;
    int iconY = rowPadding * 2 + 8;
    int txtOffset = 8;
    int lineH = rowPadding + 8;
    int charW = 20;

    if (npcIcon != null)
    {
      charW = npcIcon.getWidth();
      g.drawImage(npcIcon, iconX, 0 + iconY, 0);
      drawString(g, "\u4e3b\u89d2\u6240\u5728\u573a\u666f", txtOffset + charW, 0 + iconY, 0);
    }
    if (bossIcon != null)
    {
      g.drawImage(bossIcon, iconX, 0 + iconY + lineH, 0);
      drawString(g, "BOSS\u6240\u5728\u573a\u666f", txtOffset + charW, 0 + iconY + lineH, 0);
    }

    if (boxIcon != null)
    {
      g.drawImage(boxIcon, iconX, 0 + iconY + lineH * 2, 0);
      drawString(g, "\u5956\u52b1\u573a\u666f", txtOffset + charW, 0 + iconY + lineH * 2, 0);
    }
  }

    private void markPassRoles() {

        for (int i = 0; i < mapEntries.size(); i++) {
            String[] tileEffectData;
            if ((tileEffectData = (String[]) mapEntries.elementAt(i)) != null
                    && isRoleAdjacent(parseCode(tileEffectData[0]), tileEffectData[1])
                    && !isBossRole(tileEffectData[1])
                    && !isPassRole(tileEffectData[1])
                    && !isRoleKey(tileEffectData[1])) {
                if (tileEffectData[1].indexOf("|") <= 0) {
                    tileEffectData[1] = tileEffectData[1] + "|" + "pass";
                } else {
                    tileEffectData[1] = tileEffectData[1] + "pass";
                }
                mapEntries.setElementAt(tileEffectData, i);
            }
        }
    }

    private void clearRoleSuffix() {

        for (int i = 0; i < mapEntries.size(); i++) {
            String[] tileEffectData;
            if ((tileEffectData = (String[]) mapEntries.elementAt(i)) != null
                    && isRoleKey(tileEffectData[1])
                    && currentIndex != parseCode(tileEffectData[0])) {

                if (isBossRole(tileEffectData[1])) {
                    tileEffectData[1] = tileEffectData[1].substring(0,
                            tileEffectData[1].indexOf("|"));
                } else {
                    tileEffectData[1] = "-" + tileEffectData[1].substring(0,
                            tileEffectData[1].indexOf("|"));
                }
                mapEntries.setElementAt(tileEffectData, i);
            }
        }
    }

    private boolean isRoleAdjacent(int n, String key) {

        if (key == null) {
            return false;
        } else if (keyToIndex(key) == targetTile
                && ((n + 1 == currentIndex)
                || (n - 1 == currentIndex)
                || (n + gridRows == currentIndex)
                || (n - gridRows == currentIndex))) {
            return true;
        }
        return false;
    }

    private int keyToIndex(String key) {

        int i;
        if ((i = key.indexOf("|")) > 0) {
            if (isBossRole(key)) {

                return parseCode(key.substring(1, i));
            }
            return parseCode(key.substring(0, i));
        } else {
            if (isBossRole(key)) {
                return parseCode(key.substring(1, key.length()));
            }
            return parseCode(key.substring(0, key.length()));
        }
    }

    private static boolean isBossRole(String key) {

        if (key == null) {
            return false;
        } else if (key.charAt(0) == '-') {
            return true;
        }
        return false;
    }

    private static boolean isPassRole(String key) {

        if (key == null) {
            return false;
        }
        int startIndex = key.indexOf("|");
        String suffix = key.substring(startIndex + 1, key.length());
        if (startIndex > 0
                && (suffix.equals("pass")
                || suffix.equals("bosspass")
                || suffix.equals("boxpass"))) {
            return true;
        }
        return false;
    }

    private boolean isRoleKey(String key) {

        if (key == null) {
            return false;
        }
        int startIndex;
        if ((startIndex = key.indexOf("|")) > 0
                && (key.substring(startIndex + 1, key.length()).equals("role")
                || isBossRoleKey(key) || isBoxRoleKey(key))) {
            return true;
        }
        return false;
    }

    private static boolean isBossRoleKey(String key) {

        if (key == null) {
            return false;
        }
        int startIndex;
        if ((startIndex = key.indexOf("|")) > 0
                && key.substring(startIndex + 1, key.length()).equals("bossrole")) {
            return true;
        }
        return false;
    }

    private static boolean isBoxRoleKey(String key) {

        if (key == null) {
            return false;
        }
        int startIndex;
        if ((startIndex = key.indexOf("|")) > 0
                && key.substring(startIndex + 1, key.length()).equals("boxrole")) {
            return true;
        }
        return false;
    }

    private static boolean isBossKey(String key) {

        if (key == null) {
            return false;
        }
        int startIndex;
        if ((startIndex = key.indexOf("|")) > 0
                && (key.substring(startIndex + 1, key.length()).equals("boss")
                || key.substring(startIndex + 1, key.length()).equals("bosspass"))) {
            return true;
        }
        return false;
    }

    private static boolean isBoxKey(String key) {

        if (key == null) {
            return false;
        }
        int startIndex;
        if ((startIndex = key.indexOf("|")) > 0
                && (key.substring(startIndex + 1, key.length()).equals("box")
                || key.substring(startIndex + 1, key.length()).equals("boxpass"))) {
            return true;
        }
        return false;
    }

    private void paintMap(Graphics graphics) {

        if (tilesetImage != null && tileIds != null) {
            int firstCol = viewColumn();
            int firstRow = viewRow();
            int visibleCols = columnCount();
            int visibleRows = rowCount();
            if (mapRenderer != null) {
                int shakeOffset = 0;
                if (shaking) {
                    if (frameCount % 2 == 0) {
                        shakeOffset = 0 + shakeAmount;
                    } else {
                        shakeOffset = 0 - shakeAmount;
                    }
                }
                mapRenderer.paintMap(graphics, 0, -shakeOffset);
            } else {
                int endCol = firstCol + visibleCols;
                int endRow = firstRow + visibleRows;

                for (int row = firstRow; row < endRow; row++) {
                    for (int col = firstCol; col < endCol; col++) {
                        int tile = Math.abs(getTile(col, row, 0));
                        tile--;

                        if (tilesetImage == null) {
                            return;
                        }
                        int srcX = tile % (tilesetImage.getWidth() / tileWidth);
                        int srcY = tile / (tilesetImage.getWidth() / tileWidth);

                        if (tile >= 0) {
                            byte b = getTile(col, row, 1);
                            drawRegionSafe(graphics, tilesetImage,
                                    srcX * tileWidth,
                                    srcY * tileHeight, tileWidth, tileHeight,
                                    col * tileWidth + cameraX,
                                    row * tileHeight + cameraY, b);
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
                int cell = parseCode((tileEffectData =
                        (String[]) eventList.elementAt(i))[0]);
                String key = tileEffectData[1];
                int tileX = cell % mapCols * tileHeight + cameraX;
                int tileY = cell / mapCols * tileWidth + cameraY;
                int screenX = heroes[heroIndex].getScreenX();
                int screenY = heroes[heroIndex].getScreenY();
                if (!eventDone[i]
                        && rectsOverlap(tileX + 3, tileY + 6, tileWidth - 6, tileHeight - 12,
                        screenX - 7, screenY - 4, 14, 8)) {

                    if (key.endsWith("1")
                            || key.endsWith("2")
                            || key.endsWith("3")
                            || key.endsWith("4")) {
                        if ((key.endsWith("1") && hasLeftNeighbor())
                                || (key.endsWith("2") && hasRightNeighbor())
                                || (key.endsWith("3") && hasDownNeighbor())
                                || (key.endsWith("4") && hasUpNeighbor())) {
                            moveToRoom(tileEffectData[1]);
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
                    if (!rectsOverlap(tileX, tileY + 6, tileWidth, tileHeight - 12,
                            screenX - 7, screenY - 4, 14, 8)) {
                        eventDone[i] = false;
                    }
                }
            }
            return;
        }
    }

    private static byte getTile(int num, int b, int layer) {

        if (tileIds == null
                || b < 0
                || b >= tileIds.length
                || num < 0
                || num >= tileIds[0].length) {
            return 0;
        }
        switch (layer) {
            case 0:
                return tileIds[b][num];
            case 1:
                return tileFlags[b][num];
            default:
                return 0;
        }
    }

    private static byte getMapTile(int num, int b, int layer) {

        if (b < 0
                || b >= mapData.length
                || num < 0
                || num >= mapData[0].length) {

            return 0;
        }
        switch (layer) {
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
        int start = readPosLevel;
        readPosLevel += num;
        String string = null;
        try {
            string = new String(levelBytes, start, num, "UTF-8");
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
        int start = readPos;
        readPos += num;
        String string = null;
        try {
            string = new String(mapBytes, start, num, "UTF-8");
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

        for (int i = 0; i < recentMapIds.size(); i++) {
            int[] entry;
            if ((entry = (int[]) recentMapIds.elementAt(i))[0] == id) {
                return true;
            }
        }
        int[] tmpData = {id};
        recentMapIds.addElement(tmpData);
        if (recentMapIds.size() >= 6) {
            recentMapIds.removeAllElements();
        }
        return false;
    }

    private void loadMap(String mapParam, String imageName) {

        int id = 0;
        recentlyUsed(id);
        int variant = randomInRange(0, 4);
        String fileName = "/lit"
                + mapPrefix
                + currentLevel
                + variant
                + ".map";
        readPos = 0;
        clearMapData();
        worldMapTiles = null;
        bossIcon = null;
        npcIcon = null;
        String path = "/map" + fileName;
        worldMapTiles = loadMapImage(imageName);
        bossIcon = loadImage("/ltbos.png");
        npcIcon = loadImage("/ltnpc.png");
        boxIcon = loadImage("/ltbox.png");
        if (indexIcon == null) {
            indexIcon = loadImage("/index.png");
        }
        try {
            mapBytes = readResource(path);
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
                    for (int j = 0; j < gridRows; j++) {
                        mapData[i][j] = readMapByte();
                    }
                }

                for (i = 0; i < gridCols; i++) {
                    for (int j = 0; j < gridRows; j++) {
                        mapLayerB[i][j] = readMapByte();
                    }
                }

                short entryCount = readMapShort();

                short s = 0;
                String key = null;

                for (i = 0; i < entryCount; i++) {
                    s = readMapShort();
                    key = readMapString();
                    String[] tmpData = {"" + s, "" + key};

                    mapEntries.addElement(tmpData);
                    setRoleAt(s, key);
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
        for (int i = 0; i < mapEntries.size(); i++) {
            String[] tileEffectData;
            if ((tileEffectData = (String[]) mapEntries.elementAt(i)) != null) {
                int cell = parseCode(tileEffectData[0]);
                if (cell - gridRows == currentIndex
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
        for (int i = 0; i < mapEntries.size(); i++) {
            String[] tileEffectData;
            if ((tileEffectData = (String[]) mapEntries.elementAt(i)) != null) {
                int cell = parseCode(tileEffectData[0]);
                if (cell + gridRows == currentIndex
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
        for (int i = 0; i < mapEntries.size(); i++) {
            String[] tileEffectData;
            if ((tileEffectData = (String[]) mapEntries.elementAt(i)) != null) {
                int cell = parseCode(tileEffectData[0]);
                if (cell - 1 == currentIndex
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
        for (int i = 0; i < mapEntries.size(); i++) {
            String[] tileEffectData;
            if ((tileEffectData = (String[]) mapEntries.elementAt(i)) != null) {
                int cell = parseCode(tileEffectData[0]);
                if (cell + 1 == currentIndex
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

        for (int i = 0; i < mapEntries.size(); i++) {
            String[] tileEffectData;
            if ((tileEffectData = (String[]) mapEntries.elementAt(i)) != null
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

    private void setRoleAt(int index, String key) {

        if (isRoleKey(key)) {
            currentIndex = index;
            targetTile = keyToIndex(key);
            targetTile++;
            cursorIndex = currentIndex;
        }
    }

    private void loadLevel(String levelParam, String imageName) {

        String path = "/map" + levelParam;
        tilesetImage = null;
        tileIds = (byte[][]) null;
        readPosLevel = 0;
        eventList.removeAllElements();
        tileIds = (byte[][]) null;
        tileFlags = (byte[][]) null;
        tilesetImage = loadMapImage(imageName);

        try {
            levelBytes = readResource(path);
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
                int j;

                tileIds = new byte[mapRows][mapCols];
                tileFlags = new byte[mapRows][mapCols];
                for (i = 0; i < mapRows; i++) {
                    for (j = 0; j < mapCols; j++) {
                        tileIds[i][j] = readLevelByte();
                    }
                }

                for (i = 0; i < mapRows; i++) {
                    for (j = 0; j < mapCols; j++) {
                        tileFlags[i][j] = readLevelByte();
                    }
                }

                short eventCount = readLevelShort();

                eventDone = new boolean[eventCount];
                short cell = 0;
                String key = null;

                for (i = 0; i < eventCount; i++) {
                    cell = readLevelShort();
                    key = readLevelString();
                    String[] tmpData = {"" + cell, "" + key};

                    eventList.addElement(tmpData);
                    if (parseCode(key) >= 0) {

                        if (key.substring(0, 1).endsWith("1")
                                || key.substring(0, 1).endsWith("2")
                                || key.substring(0, 1).endsWith("3")
                                || key.substring(0, 1).endsWith("4")) {
                            if ((key.substring(0, 1).endsWith("1") && hasLeftNeighbor())
                                    || (key.substring(0, 1).endsWith("2") && hasRightNeighbor())) {
                                int leftX = (cell % mapCols - 1) * tileWidth + tileWidth / 2;
                                int rightX = (cell % mapCols + 1) * tileWidth + tileWidth / 2;
                                int centerY = (cell / mapCols) * tileHeight + tileHeight / 2;
                                if (!isBlocked(leftX, centerY)) {
                                    addActor(4, leftX, centerY, 0, false);
                                }
                                if (!isBlocked(rightX, centerY)) {
                                    addActor(4, rightX, centerY, 0, false);
                                }
                                addActor(30, leftX + tileWidth, centerY, 0, true);
                            } else if ((key.substring(0, 1).endsWith("3") && hasDownNeighbor())
                                    || ((key.substring(0, 1).endsWith("4") && hasUpNeighbor()))) {
                                int centerX = (cell % mapCols) * tileWidth + tileWidth / 2;
                                int topY = ((cell - mapCols) / mapCols) * tileHeight + 25;
                                int bottomY = ((cell + mapCols) / mapCols) * tileHeight + 7;
                                if (!isBlocked(centerX, topY)) {
                                    addActor(4, centerX, topY, 0, false);
                                }
                                if (!isBlocked(centerX, bottomY)) {
                                    addActor(4, centerX, bottomY, 0, false);
                                }
                                addActor(30, centerX, topY + mapCols, 0, true);
                            }
                        } else {
                            addActor(30, (cell % mapCols) * tileWidth + tileWidth / 2,
                                    (cell / mapCols) * tileHeight + tileHeight / 2, 0, false);
                        }
                    }
                }

                short actorCount = readLevelShort();

                for (i = 0; i < actorCount; i++) {
                    String[] parts;
                    short actorX = 0;
                    short actorY = 0;

                    actorX = readLevelShort();
                    actorY = readLevelShort();

                    String spec = null;

                    spec = readLevelString();
                    parts = wrapText(spec, 9999, '+');
                    int id = parseCode(parts[0]);
                    int direction = 0;
                    if (parts.length > 1) {
                        direction = parseCode(parts[1]);
                    }

                    if (id != 9898998) {
                        int type;
                        if ((type = Actor.scriptData.getValue(id, 1))
                                == 4) {
                            int flagIndex = 0;
                            int targetId = 0;
                            String scriptName = "";
                            if (parts.length > 1) {
                                flagIndex = parseCode(parts[1]);
                            }
                            if (parts.length > 2) {
                                scriptName = parts[2];
                            }
                            if (parts.length > 3) {
                                targetId = parseCode(parts[3]);
                            }
                            addEntity(id, flagIndex,
                                    actorX, actorY, scriptName, targetId);
                        } else {
                            addActor(id, actorX, actorY, direction, false);
                        }
                    } else {
                        String spriteName = parts[0];
                        String imageSpec = "", scriptKey = "", condition = "";
                        int state = 0;
                        if (parts.length > 2) {
                            imageSpec = parts[2];
                        }
                        if (parts.length > 3) {
                            scriptKey = parts[3];
                        }

                        if (parts.length > 4) {
                            condition = parts[4];
                        }

                        if (parts.length > 5) {
                            state = parseCode(parts[5]);
                        }

                        String[] operators = {">", "<", "=", "!"};
                        int opIndex = -1;

                        for (int k = 0; k < operators.length; k++) {
                            if ((opIndex = condition.indexOf(operators[k])) >= 0) {
                                break;
                            }
                        }

                        if (opIndex < 0 || checkCondition(condition)) {
                            addNpc(spriteName,
                                    actorX, actorY, direction, imageSpec, scriptKey, state);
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
            mapRenderer = new ScrollingMap(GameCanvas.screenWidth, GameCanvas.screenHeight, tileWidth);
            mapRenderer.setMap(tilesetImage, tileIds, tileFlags);
        }
        setWeatherMode(false, weatherType);
    }

    private void initMenu(String nameList) {

        String[] items;
        items = wrapText(nameList, 1000, '/');
        levelNames = wrapText(nameList, 1000, '/');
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
        String varName;
        bonusLevelCount = getVariable(varName = "gglev" + mapPrefix);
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

        difficultyPage = 0;
        refreshLevelList();
        showLevelHint();
        currentMenu.setY(GameCanvas.screenHeight);
        menuPhase = 5;
        currentMenu.reserved = screenState;
        screenState = 24;
        scriptWaiting = 1;
    }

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
              difficultyPage * currentMenu.visibleCount;
      if (levelProgress[offset + currentMenu.selectedIndex] == 0) {
         closeSlidingPanel();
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
         case KEY_LEFT:
            difficultyPage--;
            if (difficultyPage < 0) {
               difficultyPage = difficultyNames.length - 1;

            }
            currentMenu.title = difficultyNames[difficultyPage];
            currentMenu.selectedIndex = 0;
            currentMenu.focusRow = 0;
            menuPhase = 2;
            refreshLevelList();
            showLevelHint();
            break;
         case 4:
         case KEY_RIGHT:
            difficultyPage++;
            if (difficultyPage >= difficultyNames.length) {
               difficultyPage = 0;
            }
            currentMenu.title = difficultyNames[difficultyPage];
            currentMenu.selectedIndex = 0;
            menuPhase = 1;
            currentMenu.focusRow = 0;
            refreshLevelList();
            showLevelHint();
            break;
         default:
            if (!currentMenu.handleKey(key)) {
               closeSlidingPanel();
               screenState = currentMenu.reserved;
               currentMenu = null;
               scriptWaiting = 0;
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
      int start = difficultyPage * currentMenu.visibleCount;
      int end =
              difficultyPage * currentMenu.visibleCount + currentMenu.visibleCount;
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
      drawFontText(g, "" + (difficultyPage + 1) + "/" + 4, currentMenu.x + currentMenu.itemWidth - 20, (currentMenu.y - GameCanvas.rowPadding) - (currentMenu.rowHeight - GameCanvas.rowPadding) / 2, 3);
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
      entrySide = 0;
      recentMapIds.removeAllElements();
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
      scriptWaiting = 1;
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
         resetClip(g);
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
         case KEY_UP:
            mapPrefix++;
            if (mapPrefix >= levelPositions.length) {
               mapPrefix = 0;
            }
            break;
         case 2:
         case KEY_DOWN:
            mapPrefix--;
            if (mapPrefix < 0) {
               mapPrefix = levelPositions.length - 1;
            }
            break;
         case 5:
         case 6:
         case KEY_FIRE:
            dialogPanel = null;
            GameScreen.resetLevelData();
            GameScreen.scriptWaiting = 0;
            break;
      }
      if (key == 1 || key == KEY_UP || key == 2 || key == KEY_DOWN) {
         dialogPanel = new ScrollText(this.buildLevelText(), 130);
         this.updateLevelStatuses();
      }
   }

   private static boolean isBlocked(int x, int y) {
      if (getTile(x / tileWidth, y / tileHeight, 0) < 0) {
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
      return canMove(pawn.spanX, pawn.spanY, pawn.moveRange, dir);
   }

   public static boolean canMove(Actor pawn, int dir, int step) {
      return canMove(pawn.spanX, pawn.spanY, step, dir);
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
      resetClip(g);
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
            if (areaX + areaW > r.left + r.width) {
               areaW -= (areaX + areaW) - (r.left + r.width);
            }
            if (areaY + areaH > r.top + r.height) {
               areaH -= (areaY + areaH) - (r.top + r.height);
            }
         }
         g.setClip(areaX, areaY, areaW, areaH);
      } else {
         areaW = h;
         areaH = w;
         if (r != null) {
            if (areaX + areaW > r.left + r.width) {
               areaW -= (areaX + areaW) - (r.left + r.width);
            }
            if (areaY + areaH > r.top + r.height) {
               areaH -= (areaY + areaH) - (r.top + r.height);
            }
         }
         g.setClip(areaX, areaY, areaW, areaH);
      }
      drawRegionSafe(g, img, x, y, w, h, imgx, imgy, t);
      resetClip(g);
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
         resetClip(g);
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
      resetClip(g);
   }

	public static void drawPanelFrame(Graphics g, int x, int y, int w, int h) {
		if (menuSprite == null) {
			menuSprite = new SpriteAnimation("/gameMenu.png", "/gameMenu.act", 1);
		}
		if (menuSprite != null) {
			ShortRect cornerLeft = menuSprite.getRect(65);
			ShortRect cornerRight = menuSprite.getRect(66);
			ShortRect borderTop = menuSprite.getRect(60);
			ShortRect borderSide = menuSprite.getRect(61);
			ShortRect tile = menuSprite.getRect(62);
			ShortRect tmpClip;
			g.setClip(x + cornerLeft.width, y + borderTop.height, w - cornerLeft.width * 2,
					h - borderSide.width);
			tmpClip = new ShortRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());

			for (int i = 0; i < h / tile.height + 1; ++i) {
				for (int j = 0; j < w / tile.width + 1; ++j) {
					menuSprite.drawPartClipped(g, x + tile.width * j, y + i * tile.height, 62, 0, tmpClip);
				}
			}

			g.setClip(x + cornerLeft.width, y, w - cornerLeft.width * 2,
					h < borderTop.height ? h - borderSide.width : h);
			tmpClip = new ShortRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());

			for (int i = 0; i < w / borderTop.width + 1; ++i) {
				menuSprite.drawPartClipped(g, x + cornerLeft.width + borderTop.width * i, y, 60, 0,
						tmpClip);
			}

			g.setClip(x, y + cornerLeft.height, borderSide.width,
					h - cornerLeft.height - cornerRight.height);
			tmpClip = new ShortRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());

			for (int i = 0; i < h / borderSide.height + 1; ++i) {
				menuSprite.drawPartClipped(g, x, y + cornerLeft.height + borderSide.height * i, 61,
						0, tmpClip);
			}

			g.setClip(x + w - borderSide.width, y + cornerLeft.height, borderSide.width,
					h - cornerLeft.height - cornerRight.height);
			tmpClip = new ShortRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());

			for (int i = 0; i < h / borderSide.height + 1; ++i) {
				menuSprite.drawPartClipped(g, x + w - borderSide.width, y + cornerLeft.height
						+ borderSide.height * i, 61, 2, tmpClip);
			}

			g.setClip(x + cornerRight.width, y + h - borderSide.width, w - cornerRight.width * 2,
					borderSide.width);
			tmpClip = new ShortRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());

			for (int i = 0; i < w / borderSide.height + 1; ++i) {
				menuSprite.drawPartClipped(g, x + cornerRight.width + i * borderSide.height, y + h
						- borderSide.width, 61, 6, tmpClip);
			}

			g.setClip(x, y, w, h - cornerRight.height);
			tmpClip = new ShortRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
			menuSprite.drawPartClipped(g, x, y, 65, 0, tmpClip);
			menuSprite.drawPartClipped(g, x + w - cornerLeft.width, y, 65, 2, tmpClip);
			g.setClip(x, y, w, h);
			tmpClip = new ShortRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
			menuSprite.drawPartClipped(g, x, y + h - cornerRight.height, 66, 0, tmpClip);
			menuSprite.drawPartClipped(g, x + w - cornerRight.width, y + h - cornerRight.height, 66,
					2, tmpClip);
			resetClip(g);
		}

	}

	public static void drawAnimatedBar(Graphics g, int x, int y, int w, int h, int state) {
		if (state == 1) {
			if (dialogFlag == 0) {
				clipHeight = 0;
				sliderWidth = 2;
				clipY = y + h / 2;
				dialogFlag = 1;
			}

			if (dialogFlag == 1) {
				clipHeight += h / sliderWidth;
				clipY -= clipHeight / 2;
				++sliderWidth;
				if (sliderWidth >= h) {
					sliderWidth = h;
				}

				if (clipY <= y) {
					clipY = y;
				}

				if (clipHeight >= h) {
					clipHeight = h;
					dialogFlag = 2;
				}
			}
		} else {
			clipY = y;
			clipHeight = h;
		}

		drawPanelFrame(g, x, clipY, w, clipHeight);
	}

	private void loadFlag(String text) {
		this.spawningEnabled = false;

		if (text.equals("true")) {
			this.spawningEnabled = true;
			applyPauseToItems(false);
		}

	}

	private void applyPauseToItems(boolean value) {
		this.dialogOpen = value;

		if (this.dialogOpen) {
			SpriteAnimation sprite = null;
			Actor actor = null;

			for (int i = 0; i < actors.size(); ++i) {
				if ((sprite = (SpriteAnimation) actors.elementAt(i)).flagH == 0) {
					if ((actor = (Actor) sprite).kind == 4) {
						actor.frameInSeq = 0;
						actor.bonusAction = 1;
						actor.loopFrame = 1;
						actor.action = 8;
					} else if (actor.kind == 30) {
						actor.canAttackFlag = true;
						actor.canMoveFlag = true;
					}
				}
			}

		}
	}

	private void resetGame(int mode) {
		gold = 0;
		bonusPoints = 0;
		activeSetId = -1;
		equipAttack = 0;
		equipDefense = 0;
		bagItems.removeAllElements();

		for (int i = 0; i < equipSlots.length; i++) {
			equipSlots[i] = null;
		}

		QuestTask.tasks.removeAllElements();
		gameLoaded = false;
		heroes[0] = new Actor(0);
		heroes[1] = new Actor(1);
		heroes[2] = new Actor(2);
		heroes[0].canAttackFlag = true;
		heroes[1].canAttackFlag = false;
		heroes[2].canAttackFlag = false;
		addSelection(heroes[0]);

		for (int i = 0; i < skills.length; i++) {
			skills[i] = new EquipStats(i);
		}

		flagBits = new int[5];

		for (int i = 0; i < flagBits.length; i++) {
			flagBits[i] = Integer.MAX_VALUE;
		}

		for (int i = 0; i < variables.size(); i++) {
			SaveEntry entry;
			(entry = (SaveEntry) variables.elementAt(i)).progress = 0;
			entry.value = 0;
		}

		if (mode >= 0) {
			gameLoaded = loadSavedGame();
			if (gameLoaded) {
				activeSprite = null;
				mainMenu = null;
				imageBackground = null;
			}

			loadScript("/b.ms");
		} else {
			activeSprite = null;
			mainMenu = null;
			loadScript("/b.ms");
		}
	}

	// 给records添加一个obj员素
	private static void queueSpawn(Object obj) {
		spawnQueue.addElement(obj);
	}

	// 给actors添加一个元素
	public static void addSelection(Object obj) {
		actors.addElement(obj);
	}

	// 支付成功：保存激活状态，回到游戏并进入刚才选择的关卡
	public final void onPaymentSuccess() {
		saveGame();
		Display.getDisplay(XMidlet.midlet).setCurrent(XMidlet.mainScreen);
		if (currentMenu != null) {
			onMenuResult(currentMenu, currentMenu.selectedIndex);
		}
	}

	// 菜单点击事件
	public final void onMenuResult(ItemList itemList, int result) {
		if (itemList.equals(mainMenu)) {
			switch (result) {
			case 0:
				startFade(1, 11);
				startSlideIn();
				return;
			case 1:
				startFade(1, 11);
				startSlideOut();
				return;
			case 2: // 帮助
				showHelp();
				return;
			case 3: // 关于
				showAbout();
				return;
			case 4:
				showSaveMenu();
				return;
			case 5: // 退出
				exitToTitle();
				return;
			}
		} else if (itemList.equals(currentMenu)) {
			// 当前页第一关的序号
			int prevLevel = difficultyPage * currentMenu.visibleCount;
			byte progress = levelProgress[prevLevel + result];
			if (progress < 1) { // 是否解锁
				messageBox.addDefaultMessage("关卡未开启！");
				return;
			}
			if (!demoMode && difficulty == 2) {
				if (XMidlet.unlocker != null) {
					XMidlet.unlocker.show();
				}

				return;
			}
			currentLevel = currentMenu.selectedIndex;
			busy = true;
			closeSlidingPanel();
			currentMenu = null;
			actorArray = null;
			backgroundImage = null;
			levelSprite = null;
			levelSprites = null;
			dialogPanel = null;
			indexIcon = null;
			scriptWaiting = 0;
		} else if (itemList.equals(dialogMenu2)) {
			screenState = dialogMenu2.reserved;
			dialogMenu2 = null;
			if (result == 0) {
				ItemData2 item = (ItemData2) bagItems.elementAt(bagMenu.selectedIndex);// 当前的物品
				int cost = item.bonusO * 2;// 强化的花费
				if (gold < cost) {
					showTip("费用不足!");
					return;
				}

				gold -= cost; // 扣钱
				int tier;

				if ((tier = item.rollTier()) != 3) {
					showTip("强化中");
				}

				switch (tier) {
				case 0:
					item.level++;
					showTip("强化成功LV+1");
					break;
				case 1:
					item.level--;
					showTip("强化失败LV-1");
					break;
				case 2:
					item.level = 0;
					showTip("强化失败LV归零");
					break;
				case 3:// 失败装备碎了
					bagItems.removeElementAt(bagMenu.selectedIndex);
					refreshInventory();
					showTip("失败!装备碎了!");
					screenState = battleMenu.reserved;
					battleMenu = null;

					break;
				}

				return;
			}
		} else {
			if (itemList.equals(dialogMenu)) {
				setVariableValue("menuid", result);
				screenState = dialogMenu.reserved;
				dialogMenu = null;
				scriptWaiting = 0;
				return;
			}

			if (itemList.equals(helpMenu)) {
				// 出售物品
				showSellMenu();
				return;
			}

			if (itemList.equals(buyConfirmMenu)) {
				if (result != 0) {
					screenState = buyConfirmMenu.reserved;
					buyConfirmMenu = null;
					return;
				}

				ItemData2 item;
				if (gold < (item = (ItemData2) buyList.elementAt(buyMenu.selectedIndex)).bonusO) {
					addDialogueLine("金钱不足!", 20);
					screenState = buyConfirmMenu.reserved;
					buyConfirmMenu = null;
					return;
				} else {
					gold -= item.bonusO;
					addNewItem(item.id);
					addDialogueLine("已添加:" + item.name, 30);
				}
			} else {
				if (itemList.equals(buyMenu)) {
					showBuyMenu();
					return;
				}

				if (itemList.equals(itemDeleteMenu)) {
					if (deleteList.size() > 0) {
						setupLootMenu();
						return;
					}
				} else if (itemList.equals(bagDialog)) {

					if (result == 0) {
						ItemData2 item = (ItemData2) deleteList.elementAt(itemDeleteMenu.selectedIndex);
						addItems(item.id, 1);// 将掉落物品添加到玩家的物品中
						deleteList.removeElementAt(itemDeleteMenu.selectedIndex);
						if (itemDeleteMenu.selectedIndex >= deleteList.size()) {
							itemDeleteMenu.selectedIndex = 0;
						}

						if (deleteList.size() > 0) {
							String[] labels = new String[deleteList.size()];
							itemDeleteMenu.setItems(labels);
						}
					} else if (result == 1) {
						for (int i = 0; i < deleteList.size(); i++) {
							ItemData2 dropped = (ItemData2) deleteList.elementAt(i);
							addItems(dropped.id, 1);// 将掉落物品添加到玩家的物品中
						}

						deleteList.removeAllElements();
					}

					screenState = bagDialog.reserved;
					bagDialog = null;
					if (deleteList.size() <= 0) {
						screenState = itemDeleteMenu.reserved;
						itemDeleteMenu = null;
						deleteList.removeAllElements();
						closeSlidingPanel();
						setWorldRunning(true);
						return;
					}
				} else {
					if (itemList.equals(battleMenu)) {
						int price;
						switch (result) {
						case 0:// 装备
							if (heroes[0].level < battleMenu.skin.requiredLevel) {
								showTip("等级不足");
								return;
							}
							applyItemEffect(heroes[0], battleMenu.skin);
							removeOneItem(bagMenu.selectedIndex);
							if (bagMenu != null) {
								updateUseMenu();
							}
							battleMenu = null;
							break;
						case 1:// 卖掉
							removeOneItem(bagMenu.selectedIndex);
							price = battleMenu.skin.bonusO / 10;
							gold += price;
							if (bagMenu != null) {
								updateUseMenu();
								screenState = battleMenu.reserved;
							}

							battleMenu = null;
							showTip(new StringBuffer().append("卖出金钱").append(price).toString());
							break;
						case 2:// 查看
							showItemInfo(battleMenu.skin);
							break;
						case 3:
							screenState = battleMenu.reserved;
							battleMenu = null;
							break;
						}

						refreshInventory();
						return;
					}

					if (itemList.equals(bagMenu)) {
						showItemMenu((ItemData2) bagItems.elementAt(result));
						return;
					}

					if (itemList.equals(itemMenu)) {
						switch (result) {
						case 1:// 背包
							if (bagMenu != null) {
								bagMenu.reserved = screenState;
								bagMenu.showSelected = true;
								screenState = 13;
								return;
							}
							break;
						case 2:
							prevScene = screenState;
							screenState = 12;
							return;
						case 3:
							prevScene = screenState;
							screenState = 16;
							return;
						case 4:// 系统
							openOptionMenu();
							break;
						}

						return;
					}
					// 装备列表
					if (itemList.equals(mapSheet)) {
						if (equipSlots[result] != null) {
							showTip(new StringBuffer().append("卸下").append(equipSlots[result].name)
									.toString());
							stackOrAddItem(equipSlots[result]);
							applyItemStats(heroes[0], equipSlots[result], -1);
							equipSlots[result] = null;
							if (bagMenu != null) {
								refreshInventory();
								return;
							}
						}
					}

					else if (itemList.equals(mainActionMenu)) {
						// 游戏内菜单
						switch (result) {
						case 0:
						case 1:
							clearMenus();
							if (result == 0) {
								screenState = 2;
							}

							if (result == 1) {
								loadScript("/word.ms");
								return;
							}
							break;
						case 2:
							saveGame();
							addDialogueLine("游戏已保存!", 10);
							return;
						case 3:
							showSaveMenu();
							return;
						case 4: // 帮助
							showHelp();
							return;
						case 5:// 关闭
							resetAllScreens();
							return;
						}
					}
				}
			}
		}
	}

	private void startSlideIn() {
		introStep = 0;
		if (busy) {
			fadeNext = 11;
		} else {
			screenState = 11;
		}

		introCount = -1;
		cooldownTimer = 5;
	}

	private void startSlideOut() {
		introStep = 0;
		if (!busy) {
			this.screenState = 11;
		}
		introCount = 1;
		this.cooldownTimer = 5;
	}

	private void showHelp() {// 帮助菜单
		String text = readUtf8Resource("/help.ms");
		helpPanel = new ListPanel("帮助", text, 0, 0, screenWidth, screenHeight, 0);
		helpPanel.frameStyle = screenState;
		startFade(1, 17);
		if (!busy) {
			screenState = 17;
		}
	}

	private void showAbout() {
		String text = readUtf8Resource("/about.ms");// 读取相应的内容文件
		aboutPanel = new ListPanel("关于", text, 0, 0, screenWidth, screenHeight, 0);// 设置关于的内容
		aboutPanel.frameStyle = screenState;
		startFade(1, 6);
		if (!busy) {
			screenState = 6;
		}
	}

	private void showSaveMenu() {
		prevScene = screenState;
		startFade(1, 7);
		if (!busy) {
			screenState = 7;
		}
	}

	// 退出程序
	private void exitToTitle() {
		mainMenu = null;
		exitApp();
	}

	// 弹出物品详细信息窗口
	private void showItemInfo(ItemData2 item) {
		confirmPopup = new ListPanel(item.name, item.describe(1), -1, -1, screenWidth, screenHeight, 0);
		confirmPopup.frameStyle = screenState;
		screenState = 33;
	}

	// 将菜单设置为null
	private void clearMenus() {
		this.mainActionMenu = null;

		this.npcTextScroll = null;

		this.bagMenu = null;

		this.itemMenu = null;

		this.indexIcon = null;
		this.armSheet = null;
		menuSprite = null;
		setWorldRunning(true);
	}

	private void resetAllScreens() {
		clearMenus();

		menuBackground = null;

		mainSprite = null;

		gpSprite = null;

		this.worldMapTiles = null;

		this.bossIcon = null;

		this.npcIcon = null;

		this.boxIcon = null;

		resetGameState();
		resetMainState();
	}

	private static void exitApp() {
		XMidlet.quitApp();
	}

	private void setWeatherMode(boolean active, int type) {
		this.weatherActive = active;
		this.weatherImage = null;
		this.weatherSprite = null;
		if (weatherType != type) {
			weatherDrops.removeAllElements(); // 切换天气时清空队列
		}
		this.weatherType = type;
	}

	// 绘制天气效果
	private void drawWeather(Graphics g) {

		if (weatherActive) {
			int[] drop = null;
			switch (weatherType) {
			case 0:
				if (weatherImage == null) {
					weatherImage = loadImage("/piaofu.png");
				}
				if (animTick % 1 == 0) {
					int startX = randomInRange(-20, screenWidth - 20);
					int speed = randomInRange(2, 10);
					drop = new int[] { startX, -30, speed };
					weatherDrops.addElement(drop);
				}
				for (int i = 0; i < weatherDrops.size(); i++) {
					drop = (int[]) weatherDrops.elementAt(i);
					if (drop[2] >= 5) {
						drawClippedImage(g, weatherImage, drop[0], drop[1], 12, 11, 5, 1);
					} else {
						drawClippedImage(g, weatherImage, drop[0], drop[1], 12, 11, 6, 1);
					}
					drop[1] += drop[2];
					drop[0] += drop[2] / 4;
					if (drop[1] > screenHeight || drop[0] > screenWidth) {
						weatherDrops.removeElementAt(i--);
					}
				}
				break;
			case 1:
				if (weatherImage == null) {
					weatherImage = loadImage("/piaofu.png");
				}
				if (animTick % 4 == 0) {
					int startX = randomInRange(-20, screenWidth - 20);
					int startY = screenHeight + 30;
					int speed = randomInRange(2, 10);
					drop = new int[] { startX, startY, speed };
					weatherDrops.addElement(drop);
				}
				for (int i = 0; i < weatherDrops.size(); i++) {
					drop = (int[]) weatherDrops.elementAt(i);
					drawClippedImage(g, weatherImage, drop[0], drop[1], 12, 11, drop[1] % 6, 1);
					drop[1] -= drop[2];
					drop[0] -= drop[2] / 4;
					if (drop[1] < 0 || drop[0] < 0) {
						weatherDrops.removeElementAt(i--);
					}
				}
				break;
			case 2:// 飘风
				if (weatherSprite == null) {
					weatherSprite = new SpriteAnimation("/wind.png", "/wind.act", 1);
				}
				if (animTick % 35 == 0) {
					int startX = -cameraX + screenWidth + 60;
					int startY = randomInRange(-10, 300);
					int speed = randomInRange(1, 3);
					drop = new int[] { startX, startY, speed };
					weatherDrops.addElement(drop);
				}
				for (int i = 0; i < weatherDrops.size(); i++) {
					drop = (int[]) weatherDrops.elementAt(i);
					if (weatherSprite != null) {
						weatherSprite.drawCurrentFrame(g, drop[0] + cameraX, drop[1] + cameraY);
					}
					drop[0] -= drop[2];
					if (drop[0] <= -cameraX - 50) {
						weatherDrops.removeElementAt(i--);
					}
				}
				break;
			}
		}
	}

	public static int percentOf(int value, int percent) {
		return value * percent / 100;
	}

	public static void startShake(int duration, int amount) {
		if (shaking) {
			return;
		}
		if (amount < 0) {
			amount = 0;
		}
		if (duration < 0) {
			duration = 0;
		}
		shakeAmount = amount;
		shaking = true;
		frameCount = 0;
		if (shakeDuration % 2 == 0) {
			shakeDuration = duration;
		} else {
			shakeDuration = duration + 1;
		}
	}

	private void setOverlayColor(int mode) {
		switch (mode) {
		case -1:
			overlayColor = -1;
			break;
		case 0:
			overlayColor = 0x000000;
			break;
		case 1:
			overlayColor = 0xffffff;
			break;
		case 2:
			overlayColor = 0xff0000;
			break;
		}
	}

	private void drawOverlay(Graphics g) {
		if (overlayColor != -1) {
			g.setColor(overlayColor);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
	}

	public static void applyItemBonus(Actor actor, int id, int sign) {
		applyItemStats(actor, new ItemData2(id), sign);// 使用装备
	}

	private static void applyItemStats(Actor actor, ItemData2 item, int sign) {
		if (sign >= 0) {
			actor.maxHp += item.bonusA;
			actor.maxMp += item.bonusB;
			actor.critChance += item.bonusE;
			actor.dodgeChance += item.bonusF;
			actor.attack += item.bonusJ;
			actor.defense += item.bonusK;
			actor.speed += item.bonusL;
			actor.range += item.bonusM;
			actor.moveRange += item.bonusN;
		} else {
			actor.maxHp -= item.bonusA;
			actor.maxMp -= item.bonusB;
			actor.critChance -= item.bonusE;
			actor.dodgeChance -= item.bonusF;
			actor.attack -= item.bonusJ;
			actor.defense -= item.bonusK;
			actor.speed -= item.bonusL;
			actor.range -= item.bonusM;
			actor.moveRange -= item.bonusN;
			if (actor.hp > actor.maxHp) {
				actor.hp = actor.maxHp;
			}

			if (actor.mp > actor.maxMp) {
				actor.mp = actor.maxMp;
			}

		}
	}

	private static void showItemMenu(ItemData2 item) {
		String[] itemsMenu = { "使用", "卖掉", "查看", "取消" };
		int rowBase = ((bagMenu.selectedIndex - 21) / 7 + 1) * 7;
		ShortRect slotRect = menuSprite.getCurrentFrameRect(47 + bagMenu.selectedIndex - rowBase);
		int centerX = screenWidth / 2;
		int centerY = screenHeight / 2;
		int menuX = centerX + slotRect.top + 20;
		int menuY = centerY + slotRect.left + 3;
		battleMenu = new ItemList(menuX, menuY, null, itemsMenu, 0);
		battleMenu.hasPadding = true;
		if (battleMenu.x > centerX) {
			battleMenu.x = menuX - battleMenu.itemWidth - 15;
		}

		if (battleMenu.x + battleMenu.itemWidth > screenWidth) {
			battleMenu.x = screenWidth - battleMenu.itemWidth;
		}
		if (battleMenu.y + battleMenu.totalHeight > screenHeight) {
			battleMenu.y = screenHeight - battleMenu.totalHeight;
		}
		battleMenu.skin = item;// 显示的物品
		battleMenu.reserved = screenState;// 保存状态
		screenState = 14;// 设置显示状态
	}

	private void showSellMenu() {
		String[] labels = { "出售", "取消" };
		battlePanel = new ItemList(0, 0, null, labels, 0);
		battlePanel.y = helpMenu.y + helpMenu.totalHeight + 8;
		battlePanel.reserved = screenState;
		screenState = 21;
	}

	private void showBuyMenu() {
		String[] labels = { "购买", "取消" };
		buyConfirmMenu = new ItemList(0, 0, null, labels, 0);
		buyConfirmMenu.x = screenWidth / 2 - buyConfirmMenu.itemWidth / 2;
		buyConfirmMenu.y = screenHeight / 2;
		buyConfirmMenu.hasPadding = true;
		buyConfirmMenu.reserved = screenState;
		screenState = 20;
	}

    // Executes one script command; its first three characters select the opcode.
    private void runCommand(String command, Actor targetActor) {
        if (command == null || command.length() == 0) return;

        int opcode = this.parseCode(command.substring(0, 3));
        switch (opcode) {
            case 0:
                if (targetActor == null) {
                    findActorById(this.parseIntValue(command, 1, targetActor)).setDirection(Actor.opposite(this.parseIntValue(command, 2, targetActor)));
                } else {
                    int actionTimer = this.parseIntValue(command, 1, targetActor);
                    if (actionTimer == 9898998 ? targetActor.facing == 2 : actionTimer <= 0) {
                        targetActor.setDirection(3);
                    } else {
                        targetActor.setDirection(2);
                    }
                }
                break;
            case 1:
                if (this.countCommas(command) <= 1) {
                    this.queueDialog(this.getToken(command, 1));
                } else {
                    String dialogKey;
                    int dialogType;
                    if ((dialogType = this.parseCode(dialogKey = this.getToken(command, 1))) == 9898998) {
                        this.pendingText = dialogKey;
                        dialogType = 0;
                    }
                    this.queueDialogWithIcon(dialogType, this.getToken(command, 2), this.parseIntValue(command, 3, targetActor), this.parseIntValue(command, 4, targetActor));
                }
                break;
            case 2:
                this.loadLevel(this.getToken(command, 1), this.getToken(command, 2));
                break;
            case 3:
                int spawnKind = this.parseIntValue(command, 1, targetActor);
                int spawnX = this.parseIntValue(command, 2, targetActor);
                int spawnY = this.parseIntValue(command, 3, targetActor);
                int spawnFacing = this.parseIntValue(command, 4, targetActor);
                this.parseIntValue(command, 5, targetActor);
                this.parseIntValue(command, 6, targetActor);
                this.parseIntValue(command, 7, targetActor);
                this.addActorCopy(spawnKind, spawnX, spawnY, spawnFacing, targetActor);
                break;
            case 4:
                if (targetActor != null) {
                    String conditionToken;
                    if (!this.evalCondition(conditionToken = this.getToken(command, 1), targetActor)) {
                        if (targetActor.actionTimer < targetActor.scriptLines.length - 1) {
                            targetActor.actionTimer = targetActor.actionTimer + 1;
                        }

                        for (int scanIndex = targetActor.actionTimer; scanIndex < targetActor.scriptLines.length; ++scanIndex) {
                            String scanLine = targetActor.scriptLines[targetActor.actionTimer];
                            int scanCode = this.parseCode(scanLine.substring(0, 3));
                            if (this.parseCode(scanLine.substring(0, 3)) == 4) {
                                ++targetActor.rageTimer;
                            }

                            if (scanCode == 5) {
                                if (targetActor.rageTimer > 0) {
                                    --targetActor.rageTimer;
                                }

                                if (targetActor.rageTimer == targetActor.counterTimer) {
                                    break;
                                }

                                ++targetActor.actionTimer;
                            } else {
                                ++targetActor.actionTimer;
                            }
                        }
                    }
                } else if (!this.checkCondition(this.getToken(command, 1))) {
                    if (commandIndex < loadQueue.size() - 1) {
                        commandIndex = commandIndex + 1;
                    }

                    for (int scanIndex = commandIndex; scanIndex < loadQueue.size(); ++scanIndex) {
                        String scanLine = (String) loadQueue.elementAt(scanIndex);
                        int scanCode = this.parseCode(scanLine.substring(0, 3));
                        if (this.parseCode(scanLine.substring(0, 3)) == 4) {
                            ++conditionCounter;
                        }

                        if (scanCode == 5) {
                            if (conditionCounter > 0) {
                                --conditionCounter;
                            }

                            if (conditionCounter == conditionLastCounter) {
                                break;
                            }

                            commandIndex = commandIndex + 1;
                        } else {
                            commandIndex = commandIndex + 1;
                        }
                    }
                }
                break;
            case 5:
                break;
            case 6:
                int operation = this.parseIntValue(command, 3, targetActor);
                int newValue = this.parseIntValue(command, 2, targetActor);
                switch (operation) {
                    case 1:
                        newValue = this.getVariable(this.getToken(command, 1)) + newValue;
                        break;
                    case 2:
                        newValue = this.getVariable(this.getToken(command, 1)) - newValue;
                        break;
                    case 3:
                        newValue = this.getVariable(this.getToken(command, 2));
                        break;
                    case 4:
                        newValue = this.getVariable(this.getToken(command, 1)) + this.getVariable(this.getToken(command, 2));
                }

                this.setVariableValue(this.getToken(command, 1), newValue);
                break;
            case 7:
                this.setVariable(this.getToken(command, 1), this.parseIntValue(command, 2, targetActor));
                break;
            case 8:
                this.setPendingEvent(this.parseIntValue(command, 1, targetActor));
                break;
            case 9:
                this.enterLevel(this.getToken(command, 1));
                break;
            case 10:
                this.resetPlayer();
                break;
            case 11:
                this.loadScript(this.getToken(command, 1));
                break;
            case 12:
                Actor resolvedActor = findActorById(this.parseIntValue(command, 1, targetActor));
                int moveDir = this.parseIntValue(command, 2, targetActor);
                int moveSpeed = this.parseIntValue(command, 3, targetActor);
                this.moveMonster(resolvedActor, moveDir, moveSpeed);
                if (resolvedActor.aiStepX != 0 || resolvedActor.aiStepY != 0) {
                    resolvedActor.isBuffed = true;
                    resolvedActor.shieldMode = (byte) this.parseIntValue(command, 4, null);
                    if (this.parseBoolean(command, 5)) {
                        scriptWaiting = 1;
                        return;
                    }
                }
                break;
            case 13:
                this.moveToTile(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor), this.parseIntValue(command, 3, targetActor));
                break;
            case 14:
                this.loadItemMenu(this.getToken(command, 1));
                break;
            case 15:
                this.addDialogue(this.getToken(command, 1), this.parseIntValue(command, 2, targetActor), this.parseIntValue(command, 3, targetActor));
                break;
            case 16:
                this.addDialogueLine(this.getToken(command, 1), this.parseIntValue(command, 2, targetActor));
                break;
            case 17:
                this.addItems(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor));
                break;
            case 18:
                this.setHeroCanAttack(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor));
                break;
            case 19:
                this.commandBacklog = this.parseIntValue(command, 1, targetActor);
                break;
            case 20:
                break;
            case 21:
                this.loadFlag(this.getToken(command, 1));
                break;
            case 22:
                this.removeActorsById(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor));
                break;
            case 23:
                commandIndex = 0;
                loadQueue.removeAllElements();
                if (targetActor != null) {
                    targetActor.endAction();
                }
                break;
            default:
                break;
            case 25:
                this.parseIntValue(command, 1, targetActor);
                this.resetAllScreens();
                break;
            case 26:
                this.setGold(this.parseIntValue(command, 1, targetActor));
                break;
            case 27:
                this.startScroll(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor), this.parseIntValue(command, 3, targetActor), this.parseIntValue(command, 4, targetActor));
                break;
            case 28:
                this.setTargets(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor), this.parseIntValue(command, 3, targetActor), this.parseIntValue(command, 4, targetActor));
                break;
            case 29:
                break;
            case 30:
                this.startShake(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor));
                break;
            case 31:
                this.saveGame();
                break;
            case 32:
                this.setWeatherMode(this.parseBoolean(command, 1), this.parseIntValue(command, 2, targetActor));
                break;
            case 33:
                break;
            case 34:
                break;
            case 35:
                this.setOverlayColor(this.parseIntValue(command, 1, targetActor));
                break;
            case 36:
                this.restoreActorPosition();
                break;
            case 37:
                this.moveActorById(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor), this.parseIntValue(command, 3, targetActor), this.parseIntValue(command, 4, targetActor), this.parseIntValue(command, 5, targetActor));
                break;
            case 38:
                if (targetActor != null) {
                    targetActor.frame = 0;
                    int resolvedId;
                    if ((resolvedId = this.parseIntValue(command, 1, targetActor)) > 20) {
                        targetActor.frame = resolvedId;
                    } else {
                        int frameCount = targetActor.sequences[resolvedId].frames.length;

                        for (int frameIndex = 0; frameIndex < frameCount; ++frameIndex) {
                            ShortRect boxData;
                            if ((boxData = targetActor.getBoxB(targetActor.sequences[resolvedId].frames[frameIndex])) != null && boxData.width > targetActor.frame) {
                                targetActor.frame = boxData.width;
                            }
                        }
                    }
                }
                break;
            case 39:
                if (targetActor != null) {
                    targetActor.skillChance = (byte) this.parseIntValue(command, 1, targetActor);
                    if (targetActor.skillChance == 100) {
                        targetActor.imageB = null;
                        targetActor.imageB = loadImage("/db.png");
                    }
                }
                break;
            case 40:
                this.applyToEntities(this.parseIntValue(command, 1, targetActor), this.getToken(command, 2), this.parseIntValue(command, 1, targetActor));
                break;
            case 41:
                if (targetActor != null) {
                    turnActorToward(targetActor, heroes[0].spanX);
                    targetActor.isSpinning = true;
                    targetActor.pushStep = 0;
                    targetActor.rangeMin = (byte) this.parseIntValue(command, 1, null);
                    targetActor.rangeMax = (byte) this.parseIntValue(command, 2, null);
                    targetActor.pushForce = this.parseIntValue(command, 3, null);
                    targetActor.pushLimit = (byte) this.parseIntValue(command, 4, null);
                    targetActor.drainRate = (byte) this.parseIntValue(command, 5, null);
                }
                break;
            case 42:
                isBusy = this.parseBoolean(command, 1);
                break;
            case 43:
                this.applyExp(null, 0);
                break;
            case 44:
                QuestTask.accept(this.parseIntValue(command, 1, targetActor));
                break;
            case 45:
                QuestTask.complete(this.parseIntValue(command, 1, targetActor));
                break;
            case 46:
                QuestTask.setStatus(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor));
                break;
            case 47:
                if (screenState != 22) {
                    this.cursorIndex = this.currentIndex;
                    String[] entryArray;
                    if ((entryArray = this.findEntryByIndex(this.cursorIndex)) != null && isBossRoleKey(entryArray[1])) {
                        this.loadScript("/word.ms");
                        return;
                    }

                    prevScene = screenState;
                    screenState = 22;
                    this.cursorIndex = this.currentIndex;
                    worldRunning = false;
                    this.cursorVisible = true;
                    this.markPassRoles();
                    this.clearRoleSuffix();
                }
                break;
            case 48:
                if (targetActor != null) {
                    targetActor.canMoveFlag = this.parseBoolean(command, 1);
                }
                break;
            case 49:
                this.spendGold(this.parseIntValue(command, 1, targetActor));
                break;
            case 50:
                if (targetActor != null) {
                    int modeType = this.parseIntValue(command, 2, targetActor);
                    int deltaParam = this.parseIntValue(command, 1, targetActor);
                    if (modeType == 0) {
                        targetActor.offsetX = deltaParam;
                    } else if (modeType == 1) {
                        targetActor.offsetX += deltaParam;
                    } else if (modeType == 2) {
                        targetActor.offsetX -= deltaParam;
                    } else if (modeType == 3) {
                        targetActor.offsetX += deltaParam;
                        targetActor.offsetX += absoluteValue(cameraX);
                    } else if (modeType == 4) {
                        targetActor.offsetX += deltaParam;
                        targetActor.offsetX += cameraX;
                    } else if (modeType == 5) {
                        if (targetActor.mirror == 0) {
                            targetActor.offsetX += deltaParam;
                        } else {
                            targetActor.offsetX -= deltaParam;
                        }
                    }
                }
                break;
            case 51:
                if (targetActor != null) {
                    int modeType = this.parseIntValue(command, 2, targetActor);
                    int value = this.parseIntValue(command, 1, targetActor);
                    if (modeType == 0) {
                        targetActor.spinTimer = value;
                    } else if (modeType == 1) {
                        targetActor.spinTimer += value;
                    } else if (modeType == 2) {
                        targetActor.spinTimer -= value;
                    } else if (modeType == 3) {
                        targetActor.spinTimer += value;
                        targetActor.spinTimer += absoluteValue(cameraY);
                    } else if (modeType == 4) {
                        targetActor.spinTimer += value;
                        targetActor.spinTimer += cameraY;
                    } else if (modeType == 5) {
                        if (targetActor.facing == 0) {
                            targetActor.spinTimer += value;
                        } else {
                            targetActor.spinTimer -= value;
                        }
                    }
                }
                break;
            case 52:
                int actorKind = this.parseIntValue(command, 2, targetActor);
                if (targetActor != null) {
                    targetActor.canAttackFlag = this.parseBoolean(command, 1);
                } else {
                    Actor actorOrNull;
                    if ((actorOrNull = this.findActorById(actorKind)) != null) {
                        actorOrNull.canAttackFlag = this.parseBoolean(command, 1);
                    }
                }
                break;
            case 53:
                if (targetActor != null && targetActor.rival != null) {
                    int offsetX = this.parseIntValue(command, 1, targetActor);
                    int offsetY = this.parseIntValue(command, 2, targetActor);
                    int offsetZ = this.parseIntValue(command, 3, targetActor);
                    int modeFlag = this.parseIntValue(command, 4, targetActor);
                    int holdDistance = 0;
                    if (targetActor.rival.type == Actor.HERO) {
                        if (targetActor.mirror == 0) {
                            holdDistance = targetActor.spanX + offsetX;
                            if (targetActor.rival.spanX > holdDistance) {
                                targetActor.rival.spanX = holdDistance;
                            }
                        } else {
                            holdDistance = targetActor.spanX - offsetX;
                            if (targetActor.rival.spanX < holdDistance) {
                                targetActor.rival.spanX = holdDistance;
                            }
                        }

                        targetActor.rival.spanY = targetActor.spanY + offsetY;
                        targetActor.rival.offsetYPos = targetActor.offsetYPos + offsetZ;
                        this.moveToTile(targetActor.rival.spanX, targetActor.rival.spanY, 1);
                    }

                    if (modeFlag == 1) {
                        targetActor.rival.spanX = 0;
                        targetActor.linkOffsetX = offsetX;
                        if (targetActor.mirror != 0) {
                            targetActor.linkOffsetX = -offsetX;
                        }
                        targetActor.rival.spanY = 0;
                        targetActor.linkOffsetY = offsetY;
                        targetActor.rival.offsetYPos = 0;
                        targetActor.offsetBob = offsetZ;
                        targetActor.isLinked = true;
                    }
                }
                break;
            case 54:
                this.changeBgm(this.getToken(command, 1));
                break;
            case 55:
                this.startDelay(this.parseIntValue(command, 1, targetActor));
                break;
            case 56:
                if (targetActor != null && targetActor.rival != null) {
                    String direction;
                    if ((direction = this.getToken(command, 1)).equals("right")) {
                        targetActor.rival.setDirection(3);
                    } else if (direction.equals("left")) {
                        targetActor.rival.setDirection(2);
                    } else {
                        targetActor.rival.facing = Actor.opposite(targetActor.rival.facing);
                        targetActor.rival.guardSide = Actor.opposite(targetActor.rival.guardSide);
                    }
                }
                break;
            case 57:
                this.addNpc(this.getToken(command, 1), this.parseIntValue(command, 2, targetActor), this.parseIntValue(command, 3, targetActor), this.parseIntValue(command, 4, targetActor), this.getToken(command, 5), this.getToken(command, 6), this.parseIntValue(command, 7, targetActor));
                break;
            case 58:
                this.setWorldRunning(this.parseBoolean(command, 1));
                break;
            case 59:
                this.setHasItemVariable(this.parseIntValue(command, 1, targetActor));
                break;
            case 60:
                if (targetActor != null) {
                    targetActor.action = (byte) this.parseIntValue(command, 1, targetActor);
                }

                if (targetActor.action == 4) {
                    if (targetActor.offsetYPos == 0) {
                        targetActor.offsetYPos = -10;
                    }

                    targetActor.pushForce = 15;
                    targetActor.pushStep = 0;
                    targetActor.restCount = 0;
                    targetActor.pushLimit = 4;
                    targetActor.restLimit = 4;
                }
                break;
            case 61:
                this.initWorldMap();
                break;
            case 62:
                this.loadMap(this.getToken(command, 1), this.getToken(command, 2));
                break;
            case 63:
                this.addActor(this.parseIntValue(command, 1, null), this.parseIntValue(command, 2, targetActor), this.parseIntValue(command, 3, targetActor), this.parseIntValue(command, 4, targetActor), this.parseBoolean(command, 5));
                break;
            case 64:
                this.loadRandomEvent(this.getToken(command, 1));
                break;
            case 65:
                if (targetActor != null) {
                    targetActor.aiDuration = this.parseIntValue(command, 1, targetActor);
                }
                break;
            case 66:
                if (targetActor == null) {
                    Actor actorObj;
                    (actorObj = findActorById(this.parseIntValue(command, 1, null))).moveRange = (byte) this.parseIntValue(command, 2, null);
                }
                break;
            case 67:
                this.applyStepAction(this.parseIntValue(command, 1, targetActor));
                break;
            case 68:
                this.canSleep = this.parseBoolean(command, 5);
                this.startScroll(this.getToken(command, 1), this.parseIntValue(command, 2, null), this.parseIntValue(command, 3, null), this.parseIntValue(command, 4, null));
                break;
            case 69:
                this.advanceStoryCount();
                break;
            case 70:
                this.startMonsterSkill(targetActor, this.parseIntValue(command, 1, targetActor));
                break;
            case 71:
                if (targetActor != null) {
                    targetActor.drawLayer = (byte) this.parseIntValue(command, 1, null);
                }
                break;
            case 72:
                int x = this.parseIntValue(command, 2, targetActor);
                int y = this.parseIntValue(command, 3, targetActor);
                if (this.parseIntValue(command, 5, targetActor) > 0) {
                    x += absoluteValue(cameraX);
                    y += absoluteValue(cameraY);
                }

                EffectSprite.spawn(this.parseIntValue(command, 1, null), x, y, this.parseIntValue(command, 4, targetActor), targetActor);
                break;
            case 73:
                Actor actorById;
                if (targetActor != null) {
                    targetActor.startShake(this.parseIntValue(command, 1, null), this.parseIntValue(command, 2, null));
                } else {
                    (actorById = this.findActorById(this.parseIntValue(command, 3, null))).startShake(this.parseIntValue(command, 1, null), this.parseIntValue(command, 2, null));
                }
                break;
            case 74:
                if (targetActor.rival != null) {
                    if (targetActor.rival.type == Actor.HERO) {
                        inputLocked = true;

                        for (int actorIndex = 0; actorIndex < actors.size(); ++actorIndex) {
                            SpriteAnimation spriteObject;
                            Actor currentActor;
                            if ((spriteObject = (SpriteAnimation) actors.elementAt(actorIndex)).flagH == 0 && (currentActor = (Actor) spriteObject).type == Actor.NPC && targetActor != currentActor) {
                                currentActor.rival = null;
                            }
                        }
                    }

                    targetActor.rival.isControlled = true;
                    byte actionId = (byte) this.parseIntValue(command, 1, null);
                    targetActor.rival.rivalAction = actionId;
                    targetActor.rival.stanceState = 4;
                    targetActor.rival.action = 2;
                }
                break;
            case 75:
                if (targetActor.rival.type == Actor.HERO) {
                    inputLocked = false;
                }

                targetActor.rival.isControlled = false;
                targetActor.isLinked = false;
                targetActor.rival = null;
                break;
            case 76:
                targetActor.busyTimer = this.parseIntValue(command, 1, targetActor);
                break;
            case 77:
                targetActor.hitFlag = targetActor.actionTimer;
                targetActor.hitCounter = this.parseIntValue(command, 1, targetActor);
                break;
            case 78:
                if (targetActor.hitCounter > 0) {
                    --targetActor.hitCounter;
                    targetActor.actionTimer = targetActor.hitFlag;
                }
                break;
            case 79:
                Actor target;
                if (targetActor != null) {
                    targetActor.offsetYPos = this.parseIntValue(command, 1, targetActor);
                } else {
                    (target = findActorById(this.parseIntValue(command, 2, targetActor))).offsetYPos = this.parseIntValue(command, 1, targetActor);
                }
                break;
            case 80:
                this.showMenu(this.getToken(command, 1), this.getToken(command, 2), this.parseIntValue(command, 3, targetActor), this.parseIntValue(command, 4, targetActor));
                break;
            case 81:
                break;
            case 82:
                this.showHelpSprite(this.parseIntValue(command, 1, targetActor));
                break;
            case 83:
                break;
            case 84:
                this.selectMenuItemFor(this.getToken(command, 1), targetActor);
                break;
            case 85:
                SpriteAnimation placedActor;
                if (targetActor != null) {
                    targetActor.spanX = this.parseIntValue(command, 1, targetActor);
                    targetActor.spanY = this.parseIntValue(command, 2, targetActor);
                } else {
                    (placedActor = findActorById(this.parseIntValue(command, 3, null))).spanX = this.parseIntValue(command, 1, targetActor);
                    placedActor.spanY = this.parseIntValue(command, 2, targetActor);
                }
                break;
            case 86:
                this.openResultScreen();
                break;
            case 87:
                if (targetActor != null) {
                    turnActorToward(targetActor, heroes[0].spanX);
                    targetActor.isCharging = true;
                    targetActor.moveDirX = (byte) this.parseIntValue(command, 1, null);
                    targetActor.knockback = (byte) this.parseIntValue(command, 2, null);
                    targetActor.moveDirY = (byte) this.parseIntValue(command, 3, null);
                    targetActor.guardMode = (byte) this.parseIntValue(command, 4, null);
                } else {
                    (actorById = findActorById(this.parseIntValue(command, 5, null))).isCharging = true;
                    actorById.moveDirX = (byte) this.parseIntValue(command, 1, null);
                    actorById.knockback = (byte) this.parseIntValue(command, 2, null);
                    actorById.moveDirY = (byte) this.parseIntValue(command, 3, null);
                    actorById.guardMode = (byte) this.parseIntValue(command, 4, null);
                }
                break;
            case 88:
                this.loadMissionScript(this.parseIntValue(command, 1, targetActor));
                break;
            case 89:
                this.loadMissionFile(this.parseIntValue(command, 1, targetActor));
                break;
            case 90:
                String dialogText;
                DialogManager.showDialog(this.appendAfterDelimiter(dialogText = this.getToken(command, 1), '+', "|"), this.getToken(command, 2));
                break;
            case 91:
                flashActive = true;
                flashCounter = this.parseIntValue(command, 1, targetActor);
                flashColor = this.parseIntValue(command, 2, targetActor);
                flashInterval = (byte) this.parseIntValue(command, 3, targetActor);
                if (flashInterval == 0) {
                    flashInterval = 1;
                }
                break;
            case 92:
                this.startFade(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor));
                scriptWaiting = 1;
                break;
            case 93:
                this.startScroll(this.parseIntValue(command, 1, targetActor));
                break;
            case 94:
                this.initMenu(this.getToken(command, 1));
                break;
            case 95:
                if (targetActor != null) {
                    targetActor.addStatus(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor));
                }
                break;
            case 96:
                if (targetActor != null) {
                    int rangeParam;
                    if ((rangeParam = this.parseIntValue(command, 1, targetActor)) <= 0 || rangeParam > 100) {
                        rangeParam = targetActor.baseMoveRange;
                    }

                    targetActor.moveRange = (byte) rangeParam;
                }
                break;
            case 97:
                break;
            case 98:
                if (targetActor != null) {
                    int amount = this.parseIntValue(command, 1, targetActor);
                    int statKind;
                    if ((statKind = this.parseIntValue(command, 2, targetActor)) == 0) {
                        if (amount > targetActor.defense) {
                            targetActor.defense = amount;
                        }
                    } else if (amount > targetActor.range) {
                        targetActor.range = amount;
                    }
                }
                break;
            case 99:
                if (targetActor != null && targetActor != null) {
                    int amount = this.parseIntValue(command, 1, targetActor);
                    int statKind;
                    if ((statKind = this.parseIntValue(command, 2, targetActor)) == 0) {
                        targetActor.attack = amount;
                    } else {
                        targetActor.speed = amount;
                    }
                }
                break;
            case 100:
                if (targetActor != null) {
                    targetActor.setBubble(this.getToken(command, 1), this.parseIntValue(command, 2, targetActor));
                } else {
                    (actorById = this.findActorById(this.parseIntValue(command, 3, null))).setBubble(this.getToken(command, 1), this.parseIntValue(command, 2, targetActor));
                }
                break;
            case 101:
                if (targetActor != null) {
                    targetActor.hitCount = this.randomInRange(this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor));
                }
                break;
            case 102:
                targetActor.frame = 0;
                this.moveMonster(targetActor, this.parseIntValue(command, 1, targetActor), this.parseIntValue(command, 2, targetActor));
                if (targetActor.aiStepX != 0 || targetActor.aiStepY != 0) {
                    targetActor.isBuffed = true;
                    targetActor.shieldMode = (byte) this.parseIntValue(command, 3, null);
                }
                break;
            case 103:
                if (targetActor != null) {
                    targetActor.recoverTimer = this.parseIntValue(command, 1, targetActor);
                    if (targetActor.recoverTimer == 9898998) {
                        targetActor.isStunned = this.parseBoolean(command, 1);
                    }
                } else {
                    (actorById = this.findActorById(this.parseIntValue(command, 1, null))).recoverTimer = this.parseIntValue(command, 2, targetActor);
                    if (actorById.recoverTimer == 9898998) {
                        actorById.isStunned = this.parseBoolean(command, 2);
                    }
                }
                break;
            case 104:
                targetActor.canGuard = this.parseBoolean(command, 1);
                break;
            case 105:
                this.godMode = this.parseBoolean(command, 1);
                break;
            case 106:
                this.placeHeroAtEntry();
                break;
            case 107:
                this.openShop();
                break;
            case 108:
                if (targetActor != null) {
                    targetActor.killCount = this.parseIntValue(command, 1, null);
                }
        }

    }

    // Number of comma-separated fields (0 when there is no comma), or -1 for null.
    private static int countCommas(String str) {
        int count = 0;
        if (str == null) {
            return -1;
        } else {
            for (int index = 0; index < str.length(); ++index) {
                if (str.charAt(index) == ',') {
                    if (count == 0) {
                        count = 2;
                    } else {
                        ++count;
                    }
                }
            }

            return count;
        }
    }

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
			handleActionKey(KEY_FIRE);
			break;
		case 1:
			handleActionKey(49);
			break;
		case 2:
			handleActionKey(51);
			break;
		case 3:
			handleActionKey(55);
			break;
		case 4:
			handleActionKey(57);
			break;
		case 5:
			setWorldRunning(true);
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
		scriptWaiting = 1;
	}

	private static void setVariable(String key, int value) {
		SaveEntry entry = new SaveEntry();
		entry.key = key;
		entry.value = value;
		variables.addElement(entry);
	}

	public static void setWorldRunning(boolean enabled) {
		worldRunning = enabled;
	}

	private void processTextQueue() {
		if (loadQueue.size() > 0 && scriptWaiting == 0) {
			String line = (String) loadQueue.elementAt(commandIndex);
			runCommand(line, (Actor) null);
			commandIndex++;
			while (commandBacklog > 0) {
				if (commandIndex >= 0 && commandIndex < loadQueue.size()) {
					line = (String) loadQueue.elementAt(commandIndex);
					runCommand(line, (Actor) null);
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

	public static Actor findActorById(int kind) {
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
				if (this.mapRenderer != null) {
					this.mapRenderer.scrollBy(-this.scrollSpeed, 0);
				}
			} else {
				stepXPlus = 0;
			}
			if (cameraX - this.scrollSpeed > targetX && absX + this.scrollSpeed <= maxX) {
				scrollMap(-this.scrollSpeed, 0);
				if (this.mapRenderer != null) {
					this.mapRenderer.scrollBy(this.scrollSpeed, 0);
				}
			} else {
				stepXMinus = 0;
			}
			if (cameraY + this.scrollSpeed < targetY && absY - this.scrollSpeed >= 0) {
				scrollMap(0, this.scrollSpeed);
				if (this.mapRenderer != null) {
					this.mapRenderer.scrollBy(0, -this.scrollSpeed);
				}
			} else {
				stepYPlus = 0;
			}
			if (cameraY - this.scrollSpeed > targetY && absY + this.scrollSpeed <= maxY) {
				scrollMap(0, -this.scrollSpeed);
				if (this.mapRenderer != null) {
					this.mapRenderer.scrollBy(0, this.scrollSpeed);
				}
			} else {
				stepYMinus = 0;
			}
			// Stop once the camera can no longer move in any direction
			if (stepXPlus == 0 && stepXMinus == 0 && stepYMinus == 0 && stepYPlus == 0) {
				this.isScrolling = false;
				scriptWaiting = 0;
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
		scriptWaiting = 1;
		if (this.scrollDepth == 0) {
			this.savedCameraX = cameraX;
			this.savedCameraY = cameraY;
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
		scriptWaiting = 1;
		this.scrollDepth = 0;
	}

	public static void showMessage(String name) {
		XMidlet.game.messageBox.addDefaultMessage(name);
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

	private static void setGold(int points) {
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
						if (actor.type == Actor.NPC) {
							npcCount--;
						}
						actors.removeElementAt(i--);
					}
				} else {
					if (actor.lastState == id) {
						if (actor.type == Actor.NPC) {
							npcCount--;
						}
						actors.removeElementAt(i--);
					}
				}
			}
		}
	}

	private static void setHeroCanAttack(int index, int mode) {
		if (mode == 0)
			heroes[index].canAttackFlag = true;
		else {
			heroes[index].canAttackFlag = false;
		}
	}

	private static void spendGold(int amount) {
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
			return actor.offsetX;
		} else if (name.equals("oy")) {
			return actor.offsetY;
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
			if (difficultyPage > 0) {
				int perGroup = 4;
				if (levelProgress != null) {
					perGroup = levelProgress.length / 4;
				}
				if (progressLevel > (difficultyPage - 1) * perGroup + currentLevel) {
					return 0;
				}
				return 1;
			}
			return 0;
		} else if (name.equals("stage")) {
			if (difficultyPage == 0 && mapPrefix == unlockedLevels) {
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
		for (int i = 0; i < variables.size(); i++) {
			SaveEntry entry = (SaveEntry) variables.elementAt(i);
			if (entry.key.equals(key)) {
				entry.value = value;
			}
		}
	}

	private static boolean hasVariable(String key) {
		for (int i = 0; i < variables.size(); i++) {
			SaveEntry entry = (SaveEntry) variables.elementAt(i);
			if (entry.key.equals(key)) {
				return true;
			}
		}
		return false;
	}

	public static int getVariable(String key) {
		for (int i = 0; i < variables.size(); i++) {
			SaveEntry entry = (SaveEntry) variables.elementAt(i);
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
		closeSlidingPanel();
		this.stageClearShown = false;
		this.dialogOpen = true;
		this.canAct = false;
		this.spawningEnabled = false;
		this.godMode = false;
		npcCount = 0;
		this.resultTitle = null;
		this.resultStats = null;
		this.resultPrompt = null;
		helpSprite = null;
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
		imageKeys = new String[cacheCapacity];
		imageCache = new Image[cacheCapacity];
		dataCount = 0;
		actNames = null;
		actScripts = null;
		actNames = new String[MAX_CHANNEL];
		actScripts = new AnimationData[MAX_CHANNEL];
		actors.removeAllElements();
		addSelection((Object) heroes[0]);
		tilesetImage = null;
		tileIds = (byte[][]) null;
		readPosLevel = 0;
		eventList.removeAllElements();
		tileIds = (byte[][]) null;
		tileFlags = (byte[][]) null;
	}

	private static void clearMapData() {
		mapEntries.removeAllElements();
		mapBytes = null;
		mapData = (byte[][]) null;
		mapLayerB = (byte[][]) null;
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
		heroes[0].comboCount = 0;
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

	private static void closeSlidingPanel() {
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
		panel.target = holdTime;
		panel.text = text;
		panel.speedFactor = 2;
		panel.height = 0;
		if (holdTime == 0) {
			panel.target = 40;
		}
		panel.lines = splitLines(panel.text, GameCanvas.screenWidth - GameCanvas.charWidth * 3);
		for (int i = 0; i < panel.lines.length; i++) {
			int width;
			if ((width = measureString(panel.lines[i])) > panel.spareCounter) {
				panel.spareCounter = width;
			}
		}
		scriptWaiting = 1;
		SlidingPanel.panelQueue.addElement(panel);
	}

	private static void setHasItemVariable(int itemId) {
		if (countItem(itemId) == 0) {
			setVariableValue("box", 0);
		} else {
			setVariableValue("box", 1);
		}
	}

	private void setPendingEvent(int count) {
		this.isLocked = true;
		this.noticeCount = count;
		scriptWaiting = 1;
	}

	private static void addEntity(int id, int cooldown, int x, int y, String scriptName, int targetId) {
		Actor entity = new Actor(id);
		entity.offsetX = x;
		entity.offsetY = y;
		entity.spanX = entity.offsetX;
		entity.spanY = entity.offsetY;
		entity.facing = 0;
		entity.cooldown = cooldown;
		entity.scriptName = scriptName;
		entity.targetId = targetId;
		if (isFlagSet(cooldown) == 0) {
			entity.facing = 1;
		}
		addSelection((Object) entity);
	}

	private static void addActorCopy(int id, int x, int y, int direction, Actor source) {
		Actor actor = new Actor(id);
		if (actor.type == Actor.NPC) {
			npcCount++;
		}
		int startX = x;
		int startY = y;
		actor.spanX = startX;
		actor.offsetX = startX;
		actor.spanY = startY;
		actor.offsetY = startY;
		if (source != null) {
			actor.attack = source.attack;
			actor.speed = source.speed;
		}
		if (actor.type == Actor.INTERACT) {
			actor.idleStep = (byte) direction;
		} else {
			actor.facing = (byte) direction;
		}
		addSelection((Object) actor);
	}

	private static void addActor(int id, int x, int y, int direction, boolean passive) {
		Actor actor = new Actor(id);
		if (actor.type == Actor.NPC) {
			npcCount++;
		}
		int startX = x;
		int startY = y;
		actor.spanX = startX;
		actor.offsetX = startX;
		actor.spanY = startY;
		actor.offsetY = startY;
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
		npc.offsetX = startX;
		npc.spanY = startY;
		npc.offsetY = startY;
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
			queueSpawn(args);
		}
	}

    private void spawnQueued() {
        if (spawnQueue.size() > 0 && spawningEnabled) {
            int[] entry;
            // 倒计时刚开始时生成角色
            if ((entry = (int[]) spawnQueue.elementAt(0))[3] == 6) {
                Actor actor = new Actor(entry[0]);
                if (difficultyPage != 0) {
                    actor.hp = actor.maxHp = difficultyPage * 2 * actor.hp;
                }
                actor.offsetX = actor.spanX = entry[1];
                actor.offsetY = actor.spanY = entry[2];
                if (actor.type == Actor.NPC) {
                    npcCount++;
                }
                actor.canAttackFlag = false;
                actor.canMoveFlag = false;
                // 添加出现特效
                EffectSprite.spawn(23, actor.spanX, actor.spanY + 1, 1, actor);
                addSelection((Object) actor);
            }
            entry[3]--;
            if (entry[3] <= 0) {
                spawnQueue.removeElementAt(0);
            }
        }
        if (!spawningEnabled && spawnQueue.size() > 0) {
            spawnQueue.removeAllElements();
        }
    }

    private void queueDialog(String text) {
        String line = appendAfterDelimiter(text, '+', "|");
        DialogBox dialog = new DialogBox(line);
        pendingEvents.addElement(dialog);
        pendingText = null;
        scriptWaiting = 1;
    }

    private void queueDialogWithIcon(int speakerId, String text, int style, int side) {
        if (pendingText == null) {
            pendingText = Actor.scriptData.getString(0, speakerId);
        }
        String line = appendAfterDelimiter(text, '+', "|");
        Object unused = null;
        DialogBox dialog;
        if (pendingText == null) {
            dialog = new DialogBox(line);
        } else {
            dialog = new DialogBox(pendingText, line, side, style);
        }
        pendingEvents.addElement(dialog);
        pendingText = null;
        scriptWaiting = 1;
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
                SpriteAnimation sprite;
                if ((sprite = (SpriteAnimation) actors.elementAt(index)).flagH == 0) {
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
        } catch (Exception e) {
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
            scriptWaiting = 1;
        }
        storyLines = wrapText(text, GameCanvas.screenWidth - GameCanvas.charWidth, '/');
        this.scrollStart = scrollStart;
        this.scrollHeight = scrollHeight;
        this.storyScrollY = 0;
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
        scriptWaiting = 0;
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
                    this.scrollStart + line * GameCanvas.rowPadding + this.storyScrollY, 0);
        }

        resetClip(graphics);
        if (canSleep) {
            drawString(graphics, "0键跳过", (GameCanvas.screenWidth - measureString("0键跳过")) / 2,
                    GameCanvas.screenHeight - GameCanvas.rowPadding, 0);
        }

        if (this.scrollMode == 0) {
            if (GameCanvas.upHeld) {
                this.storyScrollY += 3;
            }

            if (GameCanvas.downHeld) {
                this.storyScrollY -= 2;
            }

            this.storyScrollY--;
            if (absoluteValue(this.storyScrollY) - this.scrollHeight >= this.storyLines.length
                    * GameCanvas.rowPadding) {
                this.storyScrollY = -(this.scrollHeight + this.storyLines.length * GameCanvas.rowPadding);
                advanceStoryCount();
            }
        }
    }

    public static void openGameMenu() {
        if (menuSprite == null) {
            menuSprite = new SpriteAnimation("/gameMenu.png", "/gameMenu.act", 1);
        }

        setWorldRunning(false);
        prevScene = screenState;
        screenState = 37;
    }

    private static void paintDeathScreen(Graphics graphics) {
        if (menuSprite == null || screenState != 37) {
            return;
        }
        menuSprite.setSequence(11);
        int centerX = GameCanvas.screenWidth / 2;
        int centerY = GameCanvas.screenHeight / 2;
        menuSprite.drawCurrentFrame(graphics, centerX, centerY);
        ShortRect box = menuSprite.getCurrentFrameRect(20);
        graphics.setColor(16777215);
        drawString(graphics, "主角阵亡", box.left + box.width + centerX, box.top + box.height + centerY, 0);
        drawString(graphics, "原地复活需要一个还魂丹", box.left + box.width + centerX,
                box.top + box.height + GameCanvas.rowPadding + centerY, 0);
        drawString(graphics, "是否继续？", box.left + box.width + centerX,
                box.top + box.height + GameCanvas.rowPadding * 2 + centerY, 0);
    }

    private void openShop() {
        if (menuSprite == null) {
            menuSprite = new SpriteAnimation("/gameMenu.png", "/gameMenu.act", 1);
        }

        this.shopQuantity = 1;
        setWorldRunning(false);
        prevScene = screenState;
        screenState = 38;
    }

    private void paintShop(Graphics graphics) {
        if (menuSprite == null || screenState != 38) {
            return;
        }
        int centerX = GameCanvas.screenWidth / 2;
        int centerY = GameCanvas.screenHeight / 2;
        menuSprite.setSequence(11);
        menuSprite.drawCurrentFrame(graphics, centerX, centerY);
        ShortRect box = menuSprite.getCurrentFrameRect(20);
        graphics.setColor(16777215);
        ItemData2 item = new ItemData2(45);
        drawString(graphics,
                new StringBuffer().append("购买").append(item.name).toString(),
                box.left + box.width + centerX, box.top + box.height + centerY, 0);
        drawString(graphics,
                new StringBuffer().append(item.name).append(" X ")
                        .append(this.shopQuantity).append(" = ")
                        .append(this.shopQuantity * item.bonusO)
                        .toString(),
                box.left + box.width + centerX, box.top + box.height + GameCanvas.rowPadding + centerY, 0);
        drawString(graphics, new StringBuffer().append("主角金钱：").append(gold).toString(),
                box.left + box.width + centerX, box.top + box.height + GameCanvas.rowPadding * 2 + centerY, 0);
        drawString(graphics, "左右键调整购买数量", box.left + box.width + centerX,
                box.top + box.height + GameCanvas.rowPadding * 4 + centerY, 0);
    }

    public final void onKill(Actor actor) {
        if (actor != null && actor.hp <= 0) {
            actor.isDead = true;
            if (actor.type == Actor.NPC) {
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
                    EffectSprite.spawn(7, actor.spanX, actor.spanY + actor.offsetYPos, 0, null);
                }

                heroes[0].exp += actor.exp;

                String[] dataLines;
                if ((dataLines = findEntryByIndex(cursorIndex)) != null) {
                    if (isBoxRoleKey(dataLines[1])) {
                        if (rollChance(100, 30)) {
                            int base;
                            int amount;
                            spawnArm(-(amount = (base = (actor.reward + percentOf(actor.reward, 10))
                                    / randomInRange(1, 4)) + randomInRange(0, 4)), actor.spanX, actor.spanY);
                        }

                        spawnArm(actor.pattern, actor.spanX, actor.spanY);
                    } else if (isBossRoleKey(dataLines[1])) {
                        if (rollChance(100, 40)) {
                            int base;
                            int amount;
                            spawnArm(-(amount = (base = (actor.reward + percentOf(actor.reward, 10))
                                    / randomInRange(1, 4)) + randomInRange(0, 4)), actor.spanX, actor.spanY);
                        }
                    } else if (rollChance(100, 30)) {
                        int reward;
                        spawnArm(-(reward = actor.reward), actor.spanX, actor.spanY);
                    }
                }

                npcCount--;
                if (npcCount <= 0 && spawningEnabled && dataLines != null && !isBossRoleKey(dataLines[1])) {
                    setShowTip(true);
                }

                actor.endAction();
                actor.setPhase(7);
            } else if (actor.type == Actor.ENEMY || actor.type == Actor.INTERACT) {
                actor.frameInSeq = 0;
                actor.actionState = 0;
            }
        }
    }

    private void openResultScreen() {
        if (screenState == 23) {
            return;
        }

        if (resultTitle == null) {
            resultTitle = new SpriteAnimation("/W1.png", "/W1.act", 0);
        }

        if (this.resultStats == null) {
            this.resultStats = new SpriteAnimation("/W1.png", "/W1.act", 0);
        }

        if (this.resultPrompt == null) {
            this.resultPrompt = new SpriteAnimation("/W1.png", "/W1.act", 0);
        }

        this.canAct = true;
        this.stageClearShown = false;
        this.resultTitle.offsetX = GameCanvas.screenWidth / 2;
        this.resultTitle.offsetY = GameCanvas.screenHeight / 2;
        this.resultStats.offsetX = this.resultStats.offsetY = -1;
        this.resultPrompt.offsetX = this.resultPrompt.offsetY = -1;
        setWorldRunning(false);

        heroes[0].isStunned = true;

        int doneCount = 0;
        int size = mapEntries.size();
        for (int index = 0; index < size; index++) {
            String[] entry;
            if ((entry = (String[]) mapEntries.elementAt(index)) != null && isBossRole(entry[1])) {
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
        this.stageClearShown = show;
        heroes[0].isStunned = true;
        applyPauseToItems(true);
    }

    private void paintMinimapHint(Graphics graphics) {
        if (!this.stageClearShown) {
            return;
        }

        if (resultTitle == null) {
            resultTitle = new SpriteAnimation("/W1.png", "/W1.act", 0);
        }

        if (resultTitle != null) {
            resultTitle.setSequence(4);
            resultTitle.loopFrame = 100;
            resultTitle.update();
            resultTitle.drawCurrentFrame(graphics, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2);
        }

        String hint = "0键查看小地图";
        drawLabel(graphics, hint, (GameCanvas.screenWidth - measureString(hint)) / 2, GameCanvas.screenHeight / 2,
                16711680);
    }

    private void paintResults(Graphics graphics) {
        if (!this.canAct) {
            return;
        } else {
            if (this.resultTitle != null && this.resultTitle.offsetX != -1) {
                this.resultTitle.setSequence(0);
                this.resultTitle.loopFrame = 100;
                this.resultTitle.update();
                this.resultTitle.drawCurrentFrame(graphics, this.resultTitle.offsetX, this.resultTitle.offsetY);
                if (this.resultTitle.frameInSeq == 10) {
                    startShake(5, 3);
                }

                if (this.resultTitle.frameInSeq >= this.resultTitle.seqLength - 1) {
                    this.resultTitle.offsetY -= 30;
                    if (this.resultTitle.offsetY <= 50) {
                        this.resultTitle.offsetY = 50;
                        this.resultStats.offsetX = 20;
                        this.resultStats.offsetY = 100;
                    }
                }
            }

            if (this.resultStats != null && this.resultStats.offsetX != -1) {
                this.resultStats.setSequence(1);
                this.resultStats.loopFrame = 100;
                this.resultStats.update();
                this.resultStats.drawCurrentFrame(graphics, this.resultStats.offsetX, this.resultStats.offsetY);
                if (this.resultStats.frameInSeq >= this.resultStats.seqLength - 1) {
                    ShortRect killBox = this.resultStats.getCurrentFrameRect(2);
                    ++this.killCount;
                    if (this.killCount >= flashTimer) {
                        this.killCount = flashTimer;
                    }

                    drawFontText(graphics, new StringBuffer().append("").append(this.killCount).toString(),
                            killBox.left + killBox.width + 10 + this.resultStats.offsetX, killBox.top + this.resultStats.offsetY, 1);
                    ShortRect shopBox = this.resultStats.getCurrentFrameRect(5);
                    ++this.shopCount;
                    if (this.shopCount >= heroes[0].killCount) {
                        this.shopCount = heroes[0].killCount;
                    }

                    drawFontText(graphics, new StringBuffer().append("").append(this.shopCount).toString(),
                            shopBox.left + shopBox.width + 10 + this.resultStats.offsetX, shopBox.top + this.resultStats.offsetY, 1);
                    ShortRect checkBox = this.resultStats.getCurrentFrameRect(9);
                    ++this.checkCount;
                    if (this.checkCount >= this.flashStep) {
                        this.checkCount = this.flashStep;
                    }

                    drawFontText(graphics, new StringBuffer().append("").append(this.checkCount).toString(),
                            checkBox.left + checkBox.width + 10 + this.resultStats.offsetX, checkBox.top + this.resultStats.offsetY, 1);
                    // 按键时直接显示最终数值
                    if (GameCanvas.fireHeld) {
                        this.killCount = flashTimer;
                        this.shopCount = heroes[0].killCount;
                        this.checkCount = this.flashStep;
                    }

                    if (this.killCount == flashTimer && this.shopCount == heroes[0].killCount
                            && this.checkCount == this.flashStep) {
                        if (this.resultPrompt.offsetX == -1) {
                            this.resultPrompt.seqIndex = 2;
                        }

                        this.resultPrompt.offsetX = GameCanvas.screenWidth / 2;
                        this.resultPrompt.offsetY = GameCanvas.screenHeight - 50;
                    }
                }
            }

            if (this.resultPrompt != null && this.resultPrompt.offsetX != -1) {
                this.resultPrompt.setSequence(this.resultPrompt.seqIndex);
                this.resultPrompt.update();
                this.resultPrompt.drawCurrentFrame(graphics, this.resultPrompt.offsetX, this.resultPrompt.offsetY);
                if (this.resultPrompt.frameInSeq >= this.resultPrompt.seqLength - 1) {
                    this.resultPrompt.seqIndex = 3;
                }

                if (GameCanvas.fireHeld && this.resultPrompt.seqIndex == 3) {
                    this.killCount = 0;
                    this.shopCount = 0;
                    this.checkCount = 0;
                    flashTimer = 0;
                    heroes[0].killCount = 0;
                    this.flashStep = 0;
                    this.resultTitle = null;
                    this.resultStats = null;
                    this.resultPrompt = null;
                    setWorldRunning(true);
                    applyPauseToItems(true);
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
        addSelection(arm);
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
        ItemData2.itemDetails = null;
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
            ShortRect box = this.armSheet.getRect(item.iconIndex);
            short boxW = 0;
            short boxH = 0;
            if (box != null) {
                boxW = box.width;
                boxH = box.height;
            }

            this.armSheet.drawPart(g, slot.left + centerX + (slot.width - boxW) / 2,
                    slot.top + centerY + (slot.height - boxH + 2) / 2, item.iconIndex, 0);

            if (selectedIndex != i) {
                continue;
            }

            g.drawImage(this.indexIcon, slot.left - 3 + centerX + 12, slot.top - 3 + centerY + 12 + animTick % 2, 0);

            if (ItemData2.itemDetails != null) {
                ShortRect nameRect = menuSprite.getCurrentFrameRect(69);
                drawString(g, item.name, centerX + nameRect.left + 3, centerY + nameRect.top, 0);
                ShortRect detailRect = menuSprite.getCurrentFrameRect(36);
                ItemData2.itemDetails.drawText(g, centerX + detailRect.left, centerY + detailRect.top + 3);
            }
        }

        if (this.buyConfirmMenu != null) {
            this.buyConfirmMenu.paint(g);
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
        if (itemDeleteMenu == null) {
            ItemData2 item;
            (item = (ItemData2) deleteList.elementAt(0)).setText(100, 0);
            itemDeleteMenu = new ItemList(0, 0, null, labels, 1);
            itemDeleteMenu.reserved = screenState;
        }

        addDialogue(
                "\u8bf7\u6839\u636e\u9700\u8981\u9009\u62e9\u4f60\u9700\u8981\u7684\u9053\u5177\uff0c\u6309\u786e\u5b9a\u952e\u83b7\u5f97\u3002",
                0, 20);
        setWorldRunning(false);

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
        drawString(g, "\u8fd4\u56de\u5c06\u5931\u53bb\u6240\u6709\u5956\u52b1", rect.left + rect.width + centerX, rect.top
                + rect.height + centerY, 0);
        drawString(g, "\u662f\u5426\u8fd4\u56de\uff1f", rect.left + rect.width + centerX, rect.top + rect.height
                + rowPadding + centerY, 0);
    }

    private void drawLootMenu(Graphics g) {
        if (menuSprite == null || itemDeleteMenu == null) {
            return;
        }

        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        int selectedIndex = itemDeleteMenu.selectedIndex;

        menuSprite.setSequence(10);
        menuSprite.drawCurrentFrame(g, centerX, centerY);

        // Pages of 21 slots, scrolling by rows of 7
        int pageStart = 0;
        if (itemDeleteMenu.selectedIndex >= 21) {
            pageStart = ((itemDeleteMenu.selectedIndex - 21) / 7 + 1) * 7;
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
            ShortRect box = this.armSheet.getRect(item.iconIndex);
            short boxW = 0;
            short boxH = 0;
            if (box != null) {
                boxW = box.width;
                boxH = box.height;
            }

            this.armSheet.drawPart(g, slot.left + centerX + (slot.width - boxW) / 2,
                    slot.top + centerY + (slot.height - boxH + 2) / 2, item.iconIndex, 0);

            if (selectedIndex != i) {
                continue;
            }

            g.drawImage(this.indexIcon, slot.left - 3 + centerX + 12, slot.top - 3 + centerY + 12 + animTick % 2, 0);

            if (ItemData2.itemDetails != null) {
                ShortRect nameRect = menuSprite.getCurrentFrameRect(69);
                drawString(g, item.name, centerX + nameRect.left + 3, centerY + nameRect.top, 0);
                ShortRect detailRect = menuSprite.getCurrentFrameRect(38);
                ItemData2.itemDetails.drawText(g, centerX + detailRect.left, centerY + detailRect.top + 3);
            }
        }

        if (this.bagDialog != null) {
            this.bagDialog.paint(g);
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
            labels[i] = new StringBuffer().append(matching[i].name).append(" x ").append(matching[i].quantity).toString();
        }

        bagMenu = new ItemList(0, 0, null, labels, 0);
        bagMenu.visibleCount = (byte) applicable;
        bagMenu.reserved = screenState;
        bagMenu.footer = kinds;
        bagMenu.showSelected = false;
        ItemData2.itemDetails = null;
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

            existing.quantity++;
            add = false;
            break;
        }

        if (add) {
            if (item.quantity <= 0) {
                item.quantity = 1;
            }
            bagItems.addElement(item);
        }
    }

    private static void refreshInventory() {
        if (bagMenu != null) {
            if (bagMenu.selectedIndex == bagItems.size()) {
                bagMenu.handleKey(3);
            }

            if (bagItems.size() == 0 && bagMenu != null) {
                screenState = bagMenu.reserved;
                bagMenu = null;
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

        if (bagMenu != null) {
            int width = 0;
            int i = 0;

            ItemData2 selected;
            (selected = (ItemData2) bagItems.elementAt(bagMenu.selectedIndex)).setWidth(130);
            ItemData2.itemDetails.setClip(true, 130, 100);
        }
    }

    private static void applyItemEffect(Actor actor, ItemData2 item) {
        switch (item.kind) {
            case 0:
                actor.hp += item.weight;
                actor.mp += item.durability;
                actor.hp += actor.maxHp * item.quality / 100;
                actor.mp += actor.maxMp * item.slot / 100;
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
                ItemData2.updateSetBonus();
                equipDefense = 0;
                equipAttack = 0;
                for (int i = 0; i < equipSlots.length; i++) {

                    if (equipSlots[i] == null || equipSlots[i].level <= 0) {
                        continue;
                    }

                    if (equipSlots[i].kind == 13) {
                        equipAttack += equipSlots[i].attackValue(equipSlots[i].level);
                        continue;
                    }

                    equipDefense += equipSlots[i].defenseValue(equipSlots[i].level);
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
        if ((item = (ItemData2) bagItems.elementAt(index)).quantity > 0) {
            item.quantity--;
            if (item.quantity <= 0) {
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
        if ((applicable = countMatchingItems(bagMenu.footer)) > 0) {
            ItemData2[] matching = getMatchingItems(bagMenu.footer);
            String[] labels = new String[applicable];
            for (int i = 0; i < matching.length; i++) {
                labels[i] = new StringBuffer().append(matching[i].name).append(" x ").append(matching[i].quantity)
                        .toString();
            }

            bagMenu.setItems(labels);
            screenState = bagMenu.reserved;
        } else {
            screenState = bagMenu.reserved;
            bagMenu = null;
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
        if (this.mapRenderer != null) {
            this.mapRenderer.reset();
        }
        heroes[heroIndex].offsetY = 0;
        heroes[heroIndex].offsetX = 0;
        heroes[heroIndex].spanY = 0;
        heroes[heroIndex].spanX = 0;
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
