package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas implements Runnable {
	static final String[] tabNames = { "状态", "物品", "技能", "任务", "系统" };
	static ItemList mainMenu;// 开始界面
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
	Image imageBackground;
	Image indexIcon;
	static Vector records = new Vector();
	static Vector actors;
	static Vector loadQueue;
	static Vector flagList;
	static Vector bagItems;
	static Vector effectQueue;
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
	static Actor[] heroes;
	static ItemData2[] equipSlots;
	static int flagCount;
	static int[] counters;
	static int gold;
	static SpriteAnimation uiSprite;
	static SpriteAnimation menuSprite;
	static SpriteAnimation hudSprite;
	SpriteAnimation activeSprite;
	SpriteAnimation armSheet;
	AnimationController messageBox = new AnimationController();
	static int cooldownTimer;
	static int bonusPoints;
	static Image menuBackground;
	boolean gameLoaded;
	boolean busy;
	byte fadeNext = -1;
	static int dragState;
	// 镜头位置
	static int cameraX;
	static int cameraY;
	Image tileImage1;
	Image bossIcon;
	Image npcIcon;
	Image boxIcon;
	SpriteAnimation[] actorArray;
	static int currentLevel;
	static int bonusMultiplier;
	static byte[] levelProgress;
	Image backgroundImage;
	SpriteAnimation levelSprite;
	SpriteAnimation[] levelSprites;
	ScrollText dialogPanel;
	static int difficulty;
	static boolean demoMode;
	static int sliderWidth;
	static int clipHeight;
	static int clipY;
	static byte dialogFlag;
	boolean flagTrue;
	boolean dialogOpen;
	int introCount;
	int introStep;
	ItemList dialogMenu2;
	private Vector logQueue = new Vector(); // 飘落队列
	private boolean weatherActive;// 天气是否激活
	private int weatherType;// 天气模式
	private Image weatherImage;// 天气效果
	private SpriteAnimation weatherSprite;
	private static int frameCount;
	private static int shakeDuration; // 抖动时间
	private static boolean shaking;
	private static int shakeAmount; // 抖动幅度
	private int overlayColor = -1; // 全屏覆盖颜色
	public static int killCount2;
	public static int stageIndex;
	ItemList battlePanel;
	ItemList buyConfirmMenu; // 购买确认菜单
	ItemList bagDialog; // 物品交互栏
	static Vector buyList; // 购买列表数组
	static Vector deleteList;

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
			g.setClip(x + cornerLeft.right, y + borderTop.bottom, w - cornerLeft.right * 2,
					h - borderSide.right);
			tmpClip = new ShortRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());

			for (int i = 0; i < h / tile.bottom + 1; ++i) {
				for (int j = 0; j < w / tile.right + 1; ++j) {
					menuSprite.drawPartClipped(g, x + tile.right * j, y + i * tile.bottom, 62, 0, tmpClip);
				}
			}

			g.setClip(x + cornerLeft.right, y, w - cornerLeft.right * 2,
					h < borderTop.bottom ? h - borderSide.right : h);
			tmpClip = new ShortRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());

			for (int i = 0; i < w / borderTop.right + 1; ++i) {
				menuSprite.drawPartClipped(g, x + cornerLeft.right + borderTop.right * i, y, 60, 0,
						tmpClip);
			}

			g.setClip(x, y + cornerLeft.bottom, borderSide.right,
					h - cornerLeft.bottom - cornerRight.bottom);
			tmpClip = new ShortRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());

			for (int i = 0; i < h / borderSide.bottom + 1; ++i) {
				menuSprite.drawPartClipped(g, x, y + cornerLeft.bottom + borderSide.bottom * i, 61,
						0, tmpClip);
			}

			g.setClip(x + w - borderSide.right, y + cornerLeft.bottom, borderSide.right,
					h - cornerLeft.bottom - cornerRight.bottom);
			tmpClip = new ShortRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());

			for (int i = 0; i < h / borderSide.bottom + 1; ++i) {
				menuSprite.drawPartClipped(g, x + w - borderSide.right, y + cornerLeft.bottom
						+ borderSide.bottom * i, 61, 2, tmpClip);
			}

			g.setClip(x + cornerRight.right, y + h - borderSide.right, w - cornerRight.right * 2,
					borderSide.right);
			tmpClip = new ShortRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());

			for (int i = 0; i < w / borderSide.bottom + 1; ++i) {
				menuSprite.drawPartClipped(g, x + cornerRight.right + i * borderSide.bottom, y + h
						- borderSide.right, 61, 6, tmpClip);
			}

			g.setClip(x, y, w, h - cornerRight.bottom);
			tmpClip = new ShortRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
			menuSprite.drawPartClipped(g, x, y, 65, 0, tmpClip);
			menuSprite.drawPartClipped(g, x + w - cornerLeft.right, y, 65, 2, tmpClip);
			g.setClip(x, y, w, h);
			tmpClip = new ShortRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
			menuSprite.drawPartClipped(g, x, y + h - cornerRight.bottom, 66, 0, tmpClip);
			menuSprite.drawPartClipped(g, x + w - cornerRight.right, y + h - cornerRight.bottom, 66,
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
		this.flagTrue = false;

		if (text.equals("true")) {
			this.flagTrue = true;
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
		flagCount = -1;
		stageIndex = 0;
		killCount2 = 0;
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
		counters = new int[5];

		for (int i = 0; i < counters.length; i++) {
			counters[i] = Integer.MAX_VALUE;
		}

		for (int i = 0; i < flagList.size(); i++) {
			SaveEntry entry;
			(entry = (SaveEntry) flagList.elementAt(i)).progress = 0;
			entry.count = 0;
		}

		if (mode >= 0) {
			gameLoaded = loadGame();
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
	private static void addRecord(Object obj) {
		records.addElement(obj);
	}

	// 给actors添加一个元素
	public static void addSelection(Object obj) {
		actors.addElement(obj);
	}

	// 菜单点击事件
	public final void onMenuResult(ItemList itemList, int result) {
		if (itemList.equals(mainMenu)) {
			switch (result) {
			case 0:
				startFade(1, 11);
				startSlideOut();
				return;
			case 1:
				startFade(1, 11);
				startSlideIn();
				return;
			case 2: // 帮助
				showHelp();
				return;
			case 3: // 关于
				showAbout();
				return;
			case 4: // 退出
				exitToTitle();
				return;
			}
		} else if (itemList.equals(currentMenu)) {
			// 当前页第一关的序号
			int prevLevel = bonusMultiplier * currentMenu.visibleCount;
			byte unlocked2 = levelProgress[prevLevel + result];
			if (unlocked2 < 1) { // 是否解锁
				messageBox.addDefaultMessage("关卡未开启！");
				return;
			}
			if (!demoMode && difficulty == 2) {
				if (XMidlet.unlocker != null) {
					XMidlet.unlocker.requestUnlock();
				}

				return;
			}
			currentLevel = currentMenu.selectedIndex;
			busy = true;
			showFirstMessage();
			currentMenu = null;
			actorArray = null;
			backgroundImage = null;
			levelSprite = null;
			levelSprites = null;
			dialogPanel = null;
			indexIcon = null;
			dragState = 0;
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
				dragState = 0;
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
						showFirstMessage();
						setDarkMode(true);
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

		this.battleManager = null;

		this.bagMenu = null;

		this.itemMenu = null;

		this.indexIcon = null;
		this.armSheet = null;
		menuSprite = null;
		setDarkMode(true);
	}

	private void resetAllScreens() {
		clearMenus();

		menuBackground = null;

		uiSprite = null;

		hudSprite = null;

		this.tileImage1 = null;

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
			logQueue.removeAllElements(); // 切换天气时清空队列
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
					logQueue.addElement(drop);
				}
				for (int i = 0; i < logQueue.size(); i++) {
					drop = (int[]) logQueue.elementAt(i);
					if (drop[2] >= 5) {
						drawClippedImage(g, weatherImage, drop[0], drop[1], 12, 11, 5, 1);
					} else {
						drawClippedImage(g, weatherImage, drop[0], drop[1], 12, 11, 6, 1);
					}
					drop[1] += drop[2];
					drop[0] += drop[2] / 4;
					if (drop[1] > screenHeight || drop[0] > screenWidth) {
						logQueue.removeElementAt(i--);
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
					logQueue.addElement(drop);
				}
				for (int i = 0; i < logQueue.size(); i++) {
					drop = (int[]) logQueue.elementAt(i);
					drawClippedImage(g, weatherImage, drop[0], drop[1], 12, 11, drop[1] % 6, 1);
					drop[1] -= drop[2];
					drop[0] -= drop[2] / 4;
					if (drop[1] < 0 || drop[0] < 0) {
						logQueue.removeElementAt(i--);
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
					logQueue.addElement(drop);
				}
				for (int i = 0; i < logQueue.size(); i++) {
					drop = (int[]) logQueue.elementAt(i);
					if (weatherSprite != null) {
						weatherSprite.drawCurrentFrame(g, drop[0] + cameraX, drop[1] + cameraY);
					}
					drop[0] -= drop[2];
					if (drop[0] <= -cameraX - 50) {
						logQueue.removeElementAt(i--);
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

}
