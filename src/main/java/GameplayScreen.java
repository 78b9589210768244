/*
 * Runs the in-game side of the program: it loads the level's assets, routes key presses, and
 * paints each frame for the world, the menus, the shop, the game-over screen and the score popup.
 * The static byte screenState selects which branch onKey and paint take. In state 0 the world is
 * drawn and keys go to the script and the hero. Menu keys move to states 1 and 4, shop flows set
 * GameContext.state to 4, and transitions run through state 3. The expected call order is
 * loadTitleImages (which creates saveStore), then enter, then enterLevel per level, then exit.
 * Many fields are shared between onKey, which changes cursors and flags, and the paint helpers,
 * which read them the next frame.
 */
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import engine.game.data.ItemCatalog;
import engine.game.dialog.DialogBox;
import engine.game.image.ImageLoader;
import engine.game.items.bag.BagGrid;
import engine.game.items.bag.ItemTable;
import engine.game.items.bag.SynthBook;
import engine.map.CellGeometry;
import engine.data.DataReader;
import engine.map.SpriteRegistry;

/**
 * 游戏玩法屏幕
 */
public class GameplayScreen {

	byte mode;

	/**
	 * Map view sized to the screen with 16-pixel cells; built in enter and dropped in
	 * unloadTitleImages.
	 */
	public CellGeometry mapView;

	public byte dirX;

	/**
	 * Level number that drives setupLevel, checkTips, updateQuestFlags, updateMapDim and the
	 * save-blocking list in onKey.
	 */
	public byte levelId; // 关卡序号

	public byte tileSet; // 贴图文件模型集合
	/**
	 * Hero tile column; enter seeds it with 18 for the initial spawn, and enterLevel recomputes it
	 * from the hero's pixel position divided by 16.
	 */
	public byte cursorX;
	public static byte titleSlot = 0;

	public byte cursorY;
	public static byte debugTick = 0;
	/**
	 * Frame counter shared by every instance, wrapped to 0..99 at the top of paint. The expression
	 * animTick / 2 % 2 flips between 0 and 1 every two frames, so each menu cursor bounces by one
	 * pixel.
	 */
	public static int animTick;

	/**
	 * The six particle arrays are parallel and indexed by the same slot. A slot is live while
	 * particleLife is above 0, and drawWorld both advances and draws it.
	 */
	public int[] particleLife;
	public int[] particleVx;
	public int[] particleVy;
	public int[] particleX;
	public int[] particleY;
	public int[] particleFrame;
	public int particleCount;

	public Image[] starImages;
	public Image cloudImage;
	public Image[] yuanImages;

	/**
	 * Setting this makes the next drawClouds start a six-frame flash.
	 */
	public boolean cloudFlash;
	public byte cloudTimer;
	public byte targetMenu;
	public Image[] uiImages;
	public Image[] hpBarImages;
	public int CURSOR_MAX_X;
	public int CURSOR_MAX_Y;

	/**
	 * Opening-animation frame of the menu panel. animateDialog counts it from 0 up to 3 when
	 * opening and back down to 0 when closing. onKey ignores menu keys while it is below 2.
	 */
	public byte dialogFrame; // 对话框动画帧
	/**
	 * Page shown by drawMenus. In the main menu it is set straight from cursorIndex, so cursor
	 * rows 0..4 map onto defaultMenu, menuEquipId, menuItemId, menuQuestId and menuMapId.
	 */
	public byte menuSel;
	public byte cursorIndex;
	public byte subCursor;
	public byte savedCursor;
	public byte defaultMenu;
	public byte menuEquipId;
	public byte menuItemId;
	public byte menuQuestId;
	public byte menuMapId;
	public boolean subMenuOpen;

	/**
	 * Second selection level inside a sub-menu. For skills it means choosing a slot with
	 * subCursor. For items it means choosing between action 0 (use or combine) and action 1 (sell)
	 * with cursorIndex.
	 */
	public boolean selectingTarget;
	public boolean menuVisible;
	public String[] skillNames;
	public boolean paused;
	public boolean wasPaused;
	public boolean introDone;

	public String[] questTexts;
	public boolean mapDimmed;

	/**
	 * Set once the closing animation in drawMapTransition finishes. After that updateMapDim does
	 * nothing until setupLevel clears it for the next level.
	 */
	public boolean closeDone;
	public boolean closing;

	/**
	 * Row of tileFrameTable used by drawMapTransition. setupLevel resets it to 0, and startClose
	 * acts only when it is 4.
	 */
	public int closeStage;
	/**
	 * Each row holds two indices into yuanImages: column 0 for even two-frame phases and column 1
	 * for odd ones. The table has five rows, so stage must stay within 0..4.
	 */
	public int[][] tileFrameTable;
	public int tickCount;
	/**
	 * The four offsets push the drawMapTransition frame outward while closing. Top and bottom grow
	 * by 6 per frame, left and right by 3, until each reaches its target.
	 */
	int closeOffsetTop;
	int closeOffsetBottom;

	/**
	 * Targets computed by startClose from the hero's screen position; closing ends once every
	 * offset has reached its target.
	 */
	int closeTargetTop;
	int closeTargetBottom;

	int closeOffsetLeft;
	int closeOffsetRight;

	int closeTargetLeft;
	int closeTargetRight;

	/**
	 * Three flags reset to true by updateQuestFlags and cleared for particular levels depending on
	 * the last ItemCatalog entry.
	 */
	boolean questFlagA;
	boolean questFlagB;
	boolean questFlagC;

	public boolean pendingLoad;
	public boolean cloudsOn;

	public boolean hudOn;
	/**
	 * One row per cloud: [0] active flag, [1] horizontal speed, [2] y position, [3] x position,
	 * all handled in drawBackdrop.
	 */
	public int[][] cloudState;
	public Image[] cloudImages;
	/**
	 * Camera position saved at the end of each state-0 or state-6 frame. drawBackdrop compares the
	 * current camera with it to move clouds against the scroll.
	 */
	int cameraX;

	int cameraY;

	/**
	 * Levels treated as battle maps. setupLevel matches levelId against all eight entries, and a
	 * match sets inBattleMap, which switches drawMapMenu to the room grid.
	 */
	public byte[] battleLevels;
	public boolean inBattleMap;
	public boolean showBossHp;
	public String[] tipTexts;
	public Image[] titleImages;
	/**
	 * Score counters indexed by the STAT_ constants. The popup lists them, and uploading keeps
	 * only STAT_TOTAL and zeroes the rest.
	 */
	public int[] stats; // 结算积分信息
	static final int STAT_TOTAL = 0;
	static final int STAT_KILLS = 1;
	static final int STAT_BOSSES = 2;
	static final int STAT_MINIGAME = 3;
	static final int STAT_GOLD_SPENT = 4;
	static final int STAT_SKILLS_LEARNT = 5;
	static final int STAT_SKILLS_USED = 6;
	static final int STAT_ITEMS_USED = 7;
	static final int STAT_STORY = 8;
	public boolean popupOpen; // 结算界面打开

	/**
	 * State shared by all instances that selects the branches in onKey and paint. 0 is the world,
	 * 1 the main menu, 2 an empty frame, 3 a transition, 4 the system menu, 5 the game-over or
	 * revive screen, and 6 the gold offer.
	 */
	static byte screenState = 0; // 当前屏幕状态

	/**
	 * Score-upload stage shown by drawResultPopup. 0 shows the scores, 1 is waiting, 2 has a
	 * response and 3 has timed out.
	 */
	public byte loadStage; // 上传状态

	public boolean helpOpen;
	public boolean confirmMenuOpen; // 购买确认
	/**
	 * Maps each system-menu row to an action code handled in onKey case 4: 0 resume, 1 save, 2
	 * help, 3 sound, 4 state 2, 5 forum, 6 purchase confirm.
	 */
	public int[] menuOrder;
	public byte subState;
	/**
	 * Starts at 1 and becomes 2 after shop result 2. Once it is 2 the second purchase line in the
	 * system menu reports that nothing needs buying.
	 */
	public byte subStateB;

	GameContext game;
	public byte menuPage;
	/**
	 * Shop product chosen before entering GameContext.state 4; drawPauseMenu reads it to pick the
	 * info text and the reward.
	 */
	public byte menuResult;
	/**
	 * Shop step: 0 shows the info text and 1 runs the shop itself; onKeyRelease and drawPauseMenu
	 * both switch on it.
	 */
	public byte pauseState;
	/**
	 * Cursor of the two-line purchase confirm panel, kept within 0..1.
	 */
	public byte saveCursor;
	/**
	 * Game-over screen mode: 0 shows the ending verse, and any other value shows the revive
	 * question.
	 */
	public byte endingState; // 结束状态
	public int fadeLevel;
	boolean pendingRedraw;

	BagGrid bagGrid;

	SynthBook synthBook;
	DialogBox uiPanel;
	private int frameCounter = 0;
	SaveManager saveStore;

	/**
	 * enemySprite and playerSprite are created and sized in enter, then cleared, released and set
	 * to null in exit.
	 */
	UnitAI enemySprite;

	UnitAI playerSprite;

	static final byte MENU_STATUS = 0;
	static final byte MENU_EQUIP = 1;
	static final byte MENU_ITEM = 2;
	static final byte MENU_QUEST = 3;

	static final byte MENU_MAP = 4;

	static final byte MENU_FORMATION = 5;

	static final byte MENU_QUIT = 6;
	static final byte REPAIR_COST = 50; // 修复消耗

	static final int[] PALETTE = { 16711786, 744186, (255 << 16) | (255 << 8) | 255 };

	static final byte MAX_SKILL_SLOTS = 20;

	static final byte FLAG_A = 0;
	static final byte FLAG_B = 0;
	static final byte HP_FULL = 100;

	static final byte MAP_PAD_X = 80;
	static final byte MAP_PAD_Y = 80;
	static final byte GOLD_CAP = 100;

	static final String DEFAULT_KEY = "abc";

	static final byte SLOT_COUNT = 3;

	static final boolean DEBUG_MODE_A = false;
	static final boolean CHEAT_FLAG = false;
	static final boolean DEBUG_MODE_B = false;
	static final boolean SHOW_DEBUG_HUD = true;

	static final boolean MUSIC_ON = true;
	static final byte TIMER_FRAMES = 12;

	static final byte ANIM_STEP = 12;
	static final boolean SHOW_GRID = true;
	static final boolean FAST_MODE = false;
	static final boolean SKIP_INTRO = false;
	static final boolean TEST_MODE = false;
	static final boolean LOG_ENABLED = false;
	static final String ZERO_CODE = "000";
	static final String TITLE_TEXT = "九玄千山缘";

	static final String SMS_PATH = "/sms.dat";

	public static final String DEVICE_MODEL = "N73";

	public static final String SMS_KEY = "sms";
	public static final boolean USE_SMS = true;

	/**
	 * Sprite ids passed to SpriteRegistry.register in enter and to effects.spawn in drawWorld.
	 */
	static final int EFFECT_HERO002 = 0;
	static final int EFFECT_TX002 = 201;
	static final int EFFECT_TX004 = 210;
	static final int EFFECT_TX005 = 211;
	static final int EFFECT_TXH001 = 204;
	static final int EFFECT_TXH002 = 205;
	static final int EFFECT_TXH003 = 206;
	static final int EFFECT_TXH004 = 207;
	static final int EFFECT_TXH005 = 208;
	static final int EFFECT_TXH006 = 209;

	static final int EFFECT_TXB102 = 203;
	static final int EFFECT_TXB101 = 215;
	static final int EFFECT_TXB103 = 216;
	static final int EFFECT_TXB104 = 217;
	static final int EFFECT_TXB201 = 212;
	static final int EFFECT_TXB202 = 213;
	static final int EFFECT_TXB203 = 214;
	static final int EFFECT_TXB301 = 218;
	static final int EFFECT_TXB302 = 219;
	static final int EFFECT_TXB303 = 220;
	static final int EFFECT_TXB403 = 221;
	static final int EFFECT_TXB404 = 222;
	static final int EFFECT_DJ027 = 27;
	static final int EFFECT_DJ = 35;

	/**
	 * Never assigned in this class, so it stays 0 and the square-cell wipes are the ones used.
	 */
	private byte transitionMode; // 当前过渡效果模式
	private final byte maxLife = 16;
	/**
	 * Edge length in pixels of the wipe squares (or bar width in mode 1). 16 covers each 16-pixel
	 * cell fully, and 0 leaves the screen clear.
	 */
	private byte wipeSize = 0; // 画面擦除进度
	private boolean wipeActive = false; // 过渡效果是否激活
	private int wipeTimer = 0; // 效果计时器
	/**
	 * GameContext state entered once drawTransition's expanding wipe completes.
	 */
	private int transitionTarget = 0; // 过渡完成后跳转的屏幕状态

	/**
	 * Only sets defaults. Images, sprites, bag and stats stay null until loadTitleImages and enter
	 * run.
	 */
	public GameplayScreen(GameContext game) {
		this.cursorX = 18;
		this.cursorY = 20;
		this.CURSOR_MAX_X = 53;
		this.CURSOR_MAX_Y = 6;
		this.defaultMenu = 0;
		this.menuEquipId = 1;
		this.menuItemId = 2;
		this.menuQuestId = 3;
		this.menuMapId = 4;
		this.skillNames = new String[] { "向前冲锋后4连击", "快速攻击，连续的刺", "旋转攻击，角色攻击时旋转一周",
				"重击，在直线方向发出光波" };
		this.questTexts = new String[] { "上千山", "赶快追上叶馨一起上千山拜师学艺~" };
		this.tileFrameTable = new int[][] { { 1, 2 }, { 2, 3 }, { 3, 4 }, { 3, 4 }, { 3, 4 } };
		this.cloudsOn = true;
		// The two -1 entries never match a level id, so only the first six levels count as battle
		// maps.
		this.battleLevels = new byte[] { 19, 20, 21, 22, 35, 57, -1, -1 };
		this.tipTexts = new String[] { "心灵碎片合成后能够增加生命值。", "在谜宫中能够找到心灵碎片。", "在谜宫中能够找到心灵碎片。",
				"小游戏将会花费小游戏金币，需要在游戏中收集。", "游戏中的坛子打碎后会出现补血的心。", "技能卷轴能够按照自己的喜好随意变化位置。",
				"BOSS死亡后能够获得BOSS的技能。" };
		this.subState = 0;
		this.subStateB = 1;
		this.menuPage = 0;
		this.fadeLevel = 0;
		this.pendingRedraw = false;
		this.game = game;

	}

	/**
	 * 释放对游戏上下文的引用
	 */
	public void release() {
		game = null;
	}

	/**
	 * 加载标题屏图像资源
	 */
	public void loadTitleImages() {

		// enter calls saveStore.init, so this method must run before enter.
		saveStore = new SaveManager(game);
		this.titleImages = new Image[2];
		try {
			titleImages[0] = ImageLoader.load("/flash/m20.dat");
			titleImages[1] = ImageLoader.load("/flash/m21.dat");
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/** 释放地图视图与存档管理器 */
	public void unloadTitleImages() {
		mapView = null;
		saveStore = null;
	}

	/**
	 * 进入场景时初始化
	 */
	public void enter() {
		// Rebuilt on every enter; each tickLoading call below advances the loading display by one
		// step.
		this.mapView = new CellGeometry(game.screenWidth, game.screenHeight, 16, false);
		// 注册所有精灵
		game.tickLoading();
		// Each id is bound to a resource name and a registry slot 0..15. The effect spawns in
		// drawWorld rely on EFFECT_TXB104 and EFFECT_TXB201 being registered here.
		SpriteRegistry.register((short) 0, "hero002", 0);// 英雄形象
		game.tickLoading();
		SpriteRegistry.register((short) EFFECT_TXH001, "txh001", 1);
		game.tickLoading();
		SpriteRegistry.register((short) EFFECT_TXH002, "txh002", 2);
		game.tickLoading();
		SpriteRegistry.register((short) EFFECT_TXH003, "txh003", 3);
		game.tickLoading();
		SpriteRegistry.register((short) EFFECT_TXH004, "txh004", 4);
		game.tickLoading();
		SpriteRegistry.register((short) EFFECT_TXH005, "txh005", 5);
		game.tickLoading();
		SpriteRegistry.register((short) EFFECT_TX002, "tx002", 6);
		game.tickLoading();
		SpriteRegistry.register((short) EFFECT_TX004, "tx004", 7);
		game.tickLoading();
		SpriteRegistry.register((short) EFFECT_TX005, "tx005", 8);
		game.tickLoading();
		SpriteRegistry.register((short) EFFECT_TXB104, "txb104", 9);
		game.tickLoading();
		SpriteRegistry.register((short) EFFECT_TXB403, "txb403", 10);
		game.tickLoading();
		SpriteRegistry.register((short) EFFECT_TXB201, "txb201", 11);
		game.tickLoading();
		SpriteRegistry.register((short) EFFECT_DJ027, "dj027", 12);
		game.tickLoading();
		SpriteRegistry.register((short) EFFECT_TXH006, "txh006", 13);
		game.tickLoading();
		SpriteRegistry.register((short) EFFECT_DJ, "dj", 14);
		game.tickLoading();
		SpriteRegistry.register((short) EFFECT_TXB103, "txb103", 15);
		game.tickLoading();
		// Builds bagGrid and synthBook, which exit later releases; it has to run before exit.
		loadSynthesis();

		// 初始化游戏状态
		this.dirX = 0;
		this.levelId = 12;
		this.cursorX = 18;
		this.cursorY = 20;
		this.stats = new int[10];
		this.popupOpen = false;
		this.helpOpen = false;
		this.confirmMenuOpen = false;
		this.loadStage = 0;
		this.endingState = 0;

		// 初始化结算数据
		for (int i = 0; i < this.stats.length; i++) {
			this.stats[i] = 0;
		}

		// A pending save is loaded into the just-reset hero. Otherwise the script starts level 16
		// from scratch.
		this.saveStore.init(2);

		if (this.pendingLoad) {// 读取存档
			game.hero.reset();
			this.saveStore.loadGame(0);
		} else {
			game.hero.reset();
			game.script.startLevel(16);
		}

		this.menuOrder = new int[6];
		this.menuOrder[0] = 0;
		this.menuOrder[1] = 1;
		this.menuOrder[2] = 6;
		this.menuOrder[3] = 2;
		this.menuOrder[4] = 3;
		this.menuOrder[5] = 4;
		// The hero's starting pixel position is the cursor times 16, so 18 and 20 give (288, 320).
		game.hero.add(0, cursorX * 16, cursorY * 16, (short) 0, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0,
				(byte) 0, (short) 0);
		playerSprite = new UnitAI(true, game);
		enemySprite = new UnitAI(true, game);
		playerSprite.init(70, (byte) 4);
		enemySprite.init(30, (byte) 5);
		// exit releases the effects layer with the two above, so each enter sizes it again.
		game.effects.init(80, (byte) 2);

		// Four clouds with eight state slots each. Only [0] to [3] are read by drawBackdrop.
		this.cloudState = new int[4][8];
		this.particleLife = new int[100];
		this.particleVx = new int[100];
		this.particleVy = new int[100];
		this.particleX = new int[100];
		this.particleY = new int[100];
		this.particleFrame = new int[100];
		this.starImages = new Image[13];
		this.paused = false;
		this.wasPaused = false;
		this.introDone = false;
		animTick = 0;
		for (int r = 0; r < 4; r++) {
			for (int c = 0; c < 4; c++) {
				this.cloudState[r][c] = 0;
			}
		}
		for (int r = 0; r < 4; r++) {
			for (int c = 0; c < 8; c++) {
				this.cloudState[r][c] = 0;
			}
		}
		// 加载图像资源
		try {
			this.hpBarImages = new Image[5];
			this.yuanImages = new Image[6];
			this.cloudImages = new Image[2];
			// Everything loads inside one try. An IOException ends the loading at that image, and
			// the catch leaves the remaining entries unset.
			this.cloudImages[0] = ImageLoader.load("/img/yun1.dat");
			this.cloudImages[1] = ImageLoader.load("/img/yun2.dat");
			this.hpBarImages[0] = ImageLoader.load("/img/0_1.dat");
			this.hpBarImages[1] = ImageLoader.load("/img/0_2.dat");
			this.hpBarImages[2] = ImageLoader.load("/img/bosshp.dat");
			this.hpBarImages[3] = ImageLoader.load("/img/bosshp2.dat");
			for (int i = 0; i < 8; i++) {
				this.starImages[i] = ImageLoader.load("/img/star" + i + ".dat");
			}

			this.cloudImage = ImageLoader.load("/img/txc.dat");
			for (int i = 0; i < 5; i++) {
				this.yuanImages[i] = ImageLoader.load("/img/yuan" + i + ".dat");
			}
			for (int i = 0; i < 8; i++) {
				this.starImages[i] = ImageLoader.load("/img/star" + i + ".dat");
			}
			// 加载UI图像并创建面板
			this.uiImages = DataReader.readImages("/da/ui.dat");
			// The UI panel combines the image strip read above with its layout file. Every paint
			// helper that calls uiPanel.paint needs it.
			this.uiPanel = new DialogBox(this.uiImages, "/img/ui.bin");
			this.particleCount = 0;
		} catch (IOException e) {

		}
	}

	/**
	 * 退出场景时清理
	 */
	public void exit() {
		// Teardown order: clear each object layer first, then release it, then drop the
		// references. The bag, synthesis book and caches go last, and the effect timers are zeroed
		// so the next enter starts quiet.
		this.particleLife = null;
		this.particleVx = null;
		this.particleVy = null;
		this.particleX = null;
		this.particleY = null;
		this.uiImages = null;
		this.particleFrame = null;
		this.starImages = null;
		this.cloudImage = null;
		playerSprite.clear();
		enemySprite.clear();
		game.enemies.clear();
		game.npcs.clear();
		game.effects.clear();
		game.hero.clear();
		playerSprite.release();
		enemySprite.release();
		this.enemySprite = null;
		this.playerSprite = null;
		this.cloudTimer = 0;
		game.enemies.release();
		game.npcs.release();
		game.effects.release();
		game.hero.release();
		// bagGrid and synthBook exist only after loadSynthesis, so exit assumes enter ran first.
		this.bagGrid.release();
		this.bagGrid = null;
		this.synthBook.release();
		this.synthBook = null;
		this.hpBarImages = null;
		this.cloudImages = null;
		this.cloudState = null;
		this.yuanImages = null;
		this.uiPanel = null;
		ItemCatalog.clear();
		game.script.cache.clear();
		CellGeometry.release(true);
		this.pendingLoad = false;
		this.menuOrder = null;
		SnowEffect.reset();
		game.effects.burstTimer = 0;
		game.effects.rainTimer = 0;
		this.paused = false;
		game.effects.chainTimer = 0;
	}

	/**
	 * 进入关卡
	 */
	public void enterLevel() {
		this.cloudsOn = false;
		this.hudOn = false;

		// Level setup order matters. The map and tile layer load first, then actors, then the
		// hero-based cursor and camera. Fade, level flags, tips and quest flags come after the
		// hero is placed.
		game.map.loadMap(this.levelId, EFFECT_HERO002, true);

		short[] layerData = null;

		game.tickLoading();
		layerData = CellGeometry.loadLayer(this.tileSet);

		game.tickLoading();
		// When a save is being restored, its hero position is kept and the layer's actor list is
		// skipped. The flag is cleared so later levels load actors normally.
		if (this.pendingLoad) {// 读取存档
			this.pendingLoad = false;
			game.hero.stop();
		} else {
			GridUtil.loadActors(layerData, game.hero, GameContext.fromLevel);// 加载
			game.tickLoading();
		}

		// Cursor comes from the hero's pixel position divided by 16; a hero at (300, 500) gives
		// cursor (18, 31).
		this.cursorX = (byte) (game.hero.getX(0) / 16); // 玩家出生点
		game.tickLoading();
		this.cursorY = (byte) (game.hero.getY(0) / 16); // 出生点

		game.tickLoading();
		game.map.setPosition(game.hero.getX(0) / GridUtil.tileSize, game.hero.getY(0) / GridUtil.tileSize,
				GridUtil.tileSize);

		game.tickLoading();
		startFadeIn();

		game.tickLoading();

		setupLevel();
		game.tickLoading();

		checkTips();
		game.tickLoading();

		updateQuestFlags();

		// 特殊关卡
		if (levelId == 63 || levelId == 22) {
			game.script.busy = false;
		}

		game.script.messageTimer = 0;
		game.script.messageVisible = false;
	}

	/**
	 * 关卡初始化
	 */
	public void setupLevel() {
		// Resets every per-level flag and offset before the level-specific choices below.
		// Otherwise dimming, closing or the boss bar from the previous level would carry over.
		this.targetMenu = -1;
		game.enemies.phase = 0;

		if (this.levelId == 0) {
			this.targetMenu = 4;
			game.effects.burstTimer = 0;
		}

		byte[] flags = game.npcs.flags;
		flags[2] = 0;
		flags[1] = 0;
		flags[0] = 0;

		game.npcs.flagIndex = 0;

		this.closeDone = false;
		this.closing = false;
		this.mapDimmed = false;
		game.hero.locked = false;
		this.inBattleMap = false;
		game.hero.simpleRender = false;
		this.pendingRedraw = false;
		this.showBossHp = false;
		this.closeStage = 0;
		this.closeOffsetRight = 0;
		this.closeOffsetLeft = 0;
		this.closeOffsetBottom = 0;
		this.closeOffsetTop = 0;
		game.hero.targetId = -1;

		// Only sets cloudsOn to true here; enterLevel sets it to false just before, so other
		// levels get no clouds.
		if (this.levelId == 10 || this.levelId == 13 || this.levelId == 17 || this.levelId == 19 || this.levelId == 35) {
			this.cloudsOn = true;
		}
		// Snow is reset for every level and restarted only for the listed ones: 50 flakes on
		// levels 11 and 12, 20 flakes with the last configure mode 1 on the others.
		SnowEffect.reset();
		if (this.levelId == 11 || this.levelId == 12) {
			SnowEffect.init(50);
			SnowEffect.start();
			SnowEffect.configure((byte) -3, (byte) 12, (short) 200, (byte) 0, 0, 0);
		} else if (this.levelId == 19 || this.levelId == 22 || this.levelId == 35 || this.levelId == 20
				|| this.levelId == 18 || this.levelId == 21 || this.levelId == 62 || this.levelId == 57) {
			SnowEffect.init(20);
			SnowEffect.configure((byte) -3, (byte) 12, (short) 200, (byte) 1, 0, 0);
			SnowEffect.start();
		}

		// A battle level returns here, so the music choice and the enemy counters below stay as
		// they were.
		for (int i = 0; i < 8; i++) {
			if (this.levelId == battleLevels[i]) {
				this.inBattleMap = true;
				return;
			}
		}
		if (this.levelId >= 10 && this.levelId <= 13) {
			GameContext.musicFile = "z1.mid";
		} else if (this.levelId >= 14 && this.levelId <= 18) {
			GameContext.musicFile = "home.mid";
		} else if (this.levelId == 9 || this.levelId == 34 || this.levelId == 56 || this.levelId == 63) {
			GameContext.musicFile = "z2.mid";
		} else {
			GameContext.musicFile = "z1.mid";
		}
		game.enemies.killCount = 0;
		game.enemies.comboCount = 0;
		game.enemies.spawnTimer = 0;
		game.enemies.waveIndex = 0;

	}

	/**
	 * Clears enemies and effects and resets enemy and NPC state without releasing them, unlike
	 * exit.
	 */
	public void leaveLevel() {
		game.enemies.clear();
		game.effects.clear();
		game.enemies.resetEnemies();
		game.npcs.resetNpcs();
	}

	/**
	 * 绘制加载进度条
	 * 
	 * @param g        图形上下文
	 * @param progress 当前进度
	 * @param dummy    未使用
	 */
	public void drawLoading(Graphics g, int progress, int dummy) {
		// The second title image is clipped to a height computed from progress, so it is revealed
		// as loading advances.
		int barHeight = titleImages[0].getHeight();
		g.setColor(0);
		g.fillRect(0, 0, game.screenWidth, game.screenHeight);
		int clipH = progress * 1000 / barHeight;
		g.drawImage(titleImages[0], game.screenWidth / 2, game.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		int clipY = game.screenHeight / 2 - titleImages[1].getHeight() / 2;
		g.setClip(0, clipY, game.screenWidth, clipH);
		g.drawImage(titleImages[1], game.screenWidth / 2 - 10, game.screenHeight / 2,
				Graphics.HCENTER | Graphics.VCENTER);
		g.setClip(0, 0, game.screenWidth, game.screenWidth);
		if (screenState == 0 && levelId != 19) {

		}
	}

	// 绘制购买界面
	public void drawPauseMenu(Graphics graphics) {
		int screenW = game.screenWidth;
		int screenH = game.screenHeight;
		// 背景颜色

		graphics.setColor(0);
		graphics.fillRect(0, 0, screenW, screenH);
		graphics.setColor(16777215);// 白色

		// State 0 shows the product text and state 1 runs the shop; the keys for both arrive
		// through onKeyRelease.
		switch (pauseState) {
		case 0:
			// The text is filled only while the box is empty, so paging survives across frames
			// until something resets it.
			if (game.textBox.isEmpty()) {
				game.textBox.setText(game.shop.getInfo(menuResult), screenW - 10, screenH - 25, false, 0,
						16777215);

			}

			game.textBox.paint(graphics, 10, 10, false);
			if (game.textBox.pageCount() > 1) {
				graphics.drawString(game.textBox.currentPage() + " / " + game.textBox.pageCount(),
						game.screenWidth / 2, game.screenHeight - 25, Graphics.HCENTER | Graphics.TOP);
			}

			graphics.drawString("确定", 0, screenH, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawString("返回", screenW, screenH, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case 1:
			game.shop.paint(graphics);
			// Applies the finished purchase once, then returns the shop to idle. Result 0 sets
			// subState, 1 adds 1000 gold, 2 sets subStateB to 2, and 3 revives the hero at full HP
			// and returns to the world. Every result is then saved with saveRecord(2).
			if (game.shop.state == game.shop.doneState) {
				game.shop.state = game.shop.idleState;

				if (menuResult == 0) {
					this.subState = 1;
				} else {
					if (menuResult == 1) {

						game.hero.attributes[game.hero.GOLD] = game.hero.attributes[game.hero.GOLD] + 1000;
					} else {
						if (menuResult == 2) {
							this.subStateB = 2;
						} else if (menuResult == 3) {
							screenState = 0;
							game.hero.respawn(0, 0, 3);
							game.hero.attributes[game.hero.HP] = game.hero.attributes[game.hero.MAX_HP];
						}
					}
				}
				saveStore.saveRecord(2);
			}
			break;
		default:
			break;
		}
	}

	// 绘制游戏世界
	private void drawWorld(Graphics g) {
		// Until introDone is set the map keeps scrolling around the screen centre on each frame.
		if (!this.introDone) {
			game.map.scroll(0, 0, game.screenWidth / 2, game.screenHeight / 2, 1, 1);

		}

		// Paint order sets layering: enemies, the hero, the map effect layer, NPCs and scene, the
		// two sprite layers, effects and weather. Particles, clouds, the dim frame and the HUD go
		// on top.
		game.enemies.paint(g, game.scene, true);
		// Blink parity picks between the two hero paint calls. The counter runs down to -1, and on
		// level 12 it pauses while a script is running.
		if (game.hero.blinkTimer % 2 == 0) {
			game.hero.paint(g);
		} else {
			game.hero.paint(g, game.scene, true);
		}
		if (game.hero.blinkTimer >= 0) {
			if (this.levelId == 12) {
				if (!game.script.busy) {
					game.hero.blinkTimer--;
				}
			} else {
				game.hero.blinkTimer--;
			}
		}

		// 关卡13中，编号8的对象未被移除且处于第9帧时改为黑背景
		if (this.levelId == 13) {
			int index = game.enemies.find((short) 8);
			if (!game.enemies.isRemoved(index) && game.enemies.frameOf(index) == 9) {
				g.setColor(0);
				g.fillRect(0, 0, game.screenWidth, game.screenHeight);
			}
		}

		EffectLayer.paintMap(g);
		if (game.hero.simpleRender) {
			game.npcs.paint(g);
		} else {
			game.npcs.paint(g, game.scene, true);
		}
		game.scene.paint(g);
		game.scene.paintOverlay(g);
		playerSprite.paint(g);
		enemySprite.paint(g);
		game.effects.paint(g);
		game.weather.paint(g);
		g.setColor(255, 0, 0);
		// Particles move and age only while drawn. A slot with life 3 and velocity (4, 3) advances
		// 4 and 3 pixels per frame for three frames, then stops being drawn.
		for (int i = 0; i < 100; i++) {
			if (particleLife[i] > 0) {
				particleLife[i]--;
				particleX[i] = particleX[i] + particleVx[i];
				particleY[i] = particleY[i] + particleVy[i];
				g.drawImage(starImages[particleFrame[i]], particleX[i], particleY[i], 0);
			}
		}

		this.drawClouds(g);
		// Every fourth frame of the burst spawns effect EFFECT_TXB104 near the
		// camera's top-left.
		if (game.effects.burstTimer > 0) {
			game.effects.burstTimer--;
			if (game.effects.burstTimer % 4 == 0) {
				game.effects.spawn(CellGeometry.getCameraX() + 20, CellGeometry.getCameraY() + 20, (short) EFFECT_TXB104,
						(byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
			}
		}

		// Rain plays sound effect 2 once when the timer is 39. Then every fourth frame it drops an
		// EFFECT_TXB201 at a random x within 240 pixels right of the camera.
		if (game.effects.rainTimer > 0) {
			if (game.effects.rainTimer == 39) {
				game.playEffect(2);
			}
			game.effects.rainTimer--;
			if (game.effects.rainTimer % 4 == 0) {
				int col = GridUtil.random(CellGeometry.getCameraX(), CellGeometry.getCameraX() + 240);
				game.effects.spawn(col, CellGeometry.getCameraY() + 20, (short) EFFECT_TXB201, (byte) 0, (byte) 0,
						false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
				System.out.println("列：" + col);
			}
		}
		drawMapTransition(g, closeStage);
		drawHud(g);
	}

	/**
	 * While menuVisible is false the panel animates shut, and screenState returns to 0 only once
	 * it is fully closed.
	 */
	private void drawMenus(Graphics g) {
		if (!menuVisible) {
			if (animateDialog(g, false)) {
				screenState = 0;
			}
			return;
		} else {
			// Page content is drawn only after animateDialog reports the panel fully open.
			if (animateDialog(g, true)) {

				if (this.menuSel == defaultMenu) {

					// 状态面板

					drawStatusMenu(g);

				} else if (this.menuSel == menuEquipId) {

					drawEquipMenu(g);

				} else if (this.menuSel == menuItemId) {

					// 道具

					drawItemMenu(g);

				} else if (this.menuSel == menuQuestId) {

					drawQuestMenu(g);

				} else if (this.menuSel == menuMapId) {

					drawMapMenu(g);

				}

			}

		}

	}

	private void drawEmpty(Graphics g) {
	}

	/**
	 * Handles key presses for the current screenState. Keys -6 and -7 confirm and cancel
	 * throughout. The pairs 116/1 and 98/6 page or move along the list, and 102/2 and 104/5 move
	 * the cursor. 103/8 acts like -6.
	 */
	public void onKey(int keyCode) {
		switch (screenState) {
		case 0:
			// The score popup takes every key while open and returns before the script or hero see
			// it.
			if (this.popupOpen) {
				if (keyCode == -6) {
					// From stage 0, -6 starts the upload of the total score and zeroes every other
					// counter. Stage 1 then waits for drawResultPopup to poll the uploader.
					if (this.loadStage == 0) {
						this.loadStage = 1;

						try {
							game.uploader.upload("" + this.stats[STAT_TOTAL], "", "", "");
							for (int i = 1; i < this.stats.length; i++) {
								this.stats[i] = 0;
							}
						} catch (UnsupportedEncodingException e) {

							e.printStackTrace();
						}

					} else if (this.loadStage == 2) {
						game.textBox.reset();
						try {
							game.uploader.openForum();
						} catch (IOException e) {

							e.printStackTrace();
						}
					}
				} else if (keyCode == -7) {
					if (this.loadStage == 0) {
						game.textBox.reset();
						this.popupOpen = false;
					} else if (this.loadStage == 2) {
						game.textBox.reset();
						this.popupOpen = false;
					} else if (this.loadStage == 3) {
						this.loadStage = 0;
						game.textBox.reset();
					}
				} else if (keyCode == 116 || keyCode == 1) {
					if (this.loadStage == 0) {
						game.textBox.previousPage();
					} else if (this.loadStage == 2) {
						game.textBox.previousPage();
					}

				} else if (keyCode == 98 || keyCode == 6) {
					if (this.loadStage == 0) {
						game.textBox.nextPage();
					} else if (this.loadStage == 2) {
						game.textBox.nextPage();
					}

				}
				return;
			}

			// The script always sees the key first. If it is busy, or the game is paused or
			// closing, the hero and menu shortcuts are skipped.
			game.script.keyPressed(keyCode);
			if (this.paused || game.script.busy || this.closing) {
				break;
			}
			game.hero.keyPressed(keyCode);
			if (keyCode == -7) {
				game.hero.stop();
				openMenu();
				screenState = 1;
			} else {
				if (keyCode == -6) {
					this.cursorIndex = 0;
					game.hero.stop();
					screenState = 4;
					this.helpOpen = false;
					this.confirmMenuOpen = false;
					this.menuVisible = true;
				} else if (keyCode == 110) {
					game.hero.stop();

					openMenu();
					this.cursorIndex = 4;
					this.menuSel = menuMapId;
					screenState = 1;
				}
			}

			break;
		case 1:
			// Keys are ignored until the panel's opening animation reaches frame 2.
			if (this.dialogFrame < 2) {
			}

			else if (!this.subMenuOpen) {
				// The cursor clamps at 0..4 without wrapping, and menuSel follows it after each
				// key that does not return. Only the equipment and item pages open a sub-menu.
				if (keyCode == 102 || keyCode == 2) {
					if (this.cursorIndex > 0) {
						this.cursorIndex--;
					}
				} else {
					if (keyCode == 104 || keyCode == 5) {
						if (this.cursorIndex < 4) {
							this.cursorIndex++;
						}
					} else if (keyCode == 103 || keyCode == 8 || keyCode == -6) {
						// 属性、任务、地图页不进入子菜单
						if (this.menuSel != defaultMenu && this.menuSel != menuQuestId && this.menuSel != menuMapId) {
							// An empty bag keeps the item sub-menu closed and shows a 20-frame
							// message instead.
							if (this.menuSel == this.menuItemId && this.bagGrid.count() <= 0) {
								game.script.message = "没有物品";
								game.script.messageVisible = true;
								game.script.messageTimer = 20;
								return;
							}

							this.subMenuOpen = true;
							// The page cursor is saved so that closing the sub-menu returns to the
							// same page row.
							this.savedCursor = this.cursorIndex;
							this.cursorIndex = 0;
							return;
						}
					} else if (keyCode == -7) {
						menuVisible = false;
					}
				}
				this.menuSel = cursorIndex;
				game.textBox.reset();
			} else {
				// 子菜单的具体动作判断

				if (this.menuSel == this.menuEquipId) {
					if (keyCode == 1 || keyCode == 116) {
						// Skill cursors wrap around the learned skill count. With 3 skills, moving
						// up from 0 goes to 2 and moving down from 2 goes to 0. Nothing moves with
						// fewer than two skills.
						if (this.subMenuOpen && game.hero.attributes[game.hero.SKILL_COUNT] > 1) {
							if (this.cursorIndex > 0) {
								this.cursorIndex--;
							} else {
								this.cursorIndex = (byte) (game.hero.attributes[game.hero.SKILL_COUNT] - 1);
							}

							game.textBox.reset();
						}

					} else if (keyCode == 6 || keyCode == 98) {
						if (this.subMenuOpen && game.hero.attributes[game.hero.SKILL_COUNT] > 1
								&& !this.selectingTarget) {
							if (this.cursorIndex < (byte) game.hero.attributes[game.hero.SKILL_COUNT] - 1) {
								this.cursorIndex++;
							} else {
								this.cursorIndex = 0;
							}

							game.textBox.reset();
						}

					} else if (keyCode == 102 || keyCode == 2) {
						if (this.selectingTarget) {
							if (this.subCursor > 0) {
								this.subCursor--;
							} else {
								this.subCursor = (byte) (game.hero.attributes[game.hero.SKILL_COUNT] - 1);
							}
						}

					} else if (keyCode == 104 || keyCode == 5) {
						if (this.selectingTarget) {
							if (this.subCursor < (byte) game.hero.attributes[game.hero.SKILL_COUNT] - 1) {
								this.subCursor++;
							} else {
								this.subCursor = 0;
							}
						}

					} else if (keyCode == 103 || keyCode == 8 || keyCode == -6) {
						if (game.hero.attributes[game.hero.SKILL_COUNT] <= 0) {
							return;
						} else if (!this.selectingTarget && game.hero.attributes[game.hero.SKILL_COUNT] > 0) {
							// The first confirm enters slot selection and the second equips. Any
							// slot already holding this skill is cleared first, so slots
							// {2,-1,-1,-1} with skill 2 put in slot 3 become {-1,-1,-1,2}.
							this.selectingTarget = true;
						} else {
							// 避免重复装备同一技能
							for (int i = 0; i < 4; i++) {
								if (game.hero.skillSlots[i] == this.cursorIndex) {
									game.hero.skillSlots[i] = -1;
								}
							}

							game.hero.skillSlots[this.subCursor] = this.cursorIndex;
							this.selectingTarget = false;
						}

					} else if (keyCode == -7) {
						if (this.selectingTarget) {
							this.selectingTarget = false;
						} else if (this.subMenuOpen) {
							this.subMenuOpen = false;
							this.cursorIndex = this.savedCursor;
						}

					}

				} else if (this.menuSel == this.menuItemId) {
					// 道具界面关闭、打开
					if (keyCode == 1 || keyCode == 116) {
						// 向左上-光标
						if (this.subMenuOpen && !this.selectingTarget) {
							this.game.textBox.reset();
							this.bagGrid.moveUp(this.bagGrid.columns);
						}

					} else if (keyCode == 6 || keyCode == 98) {
						// 向右下+光标
						if (this.subMenuOpen && !this.selectingTarget) {
							this.game.textBox.reset();
							this.bagGrid.moveDown(this.bagGrid.columns);
						}

					} else if (keyCode == 102 || keyCode == 2) {
						// 向上 -光标
						if (this.subMenuOpen && this.selectingTarget) {
							// The item action cursor toggles between 0 (use or combine) and 1
							// (sell).
							if (this.cursorIndex > 0) {
								this.cursorIndex--;
							} else {
								this.cursorIndex = 1;
							}
						}

					} else if (keyCode == 104 || keyCode == 5) {
						// 向下 +光标
						if (this.subMenuOpen && this.selectingTarget) {
							if (this.cursorIndex < 1) {
								this.cursorIndex++;
							} else {
								this.cursorIndex = 0;
							}
						}

					} else if (keyCode == 103 || keyCode == 8 || keyCode == -6) {
						// Confirm steps through sub-menu, then action choice, then action. The two
						// breaks leave the switch early so selectingTarget is not reset at the
						// end.
						if (!this.subMenuOpen) {
							this.subMenuOpen = true;
							break;
						} else if (!this.selectingTarget) {
							this.selectingTarget = true;
							break;
						} else if (this.cursorIndex == 0) {
							synthesizeItem();
							this.game.textBox.reset();
						} else {
							this.game.textBox.reset();
							if (this.bagGrid.count() <= 0) {
								game.script.message = "没有物品";
								game.script.messageVisible = true;
								game.script.messageTimer = 20;
								return;
							}

							// Selling pays half the value in column 3 of the item table, rounded
							// down, so a value of 25 gives 12 gold. One unit is then removed, and
							// the sub-menu closes when the bag empties.
							game.hero.attributes[game.hero.GOLD] = game.hero.attributes[game.hero.GOLD]
									+ ItemTable.getValue(this.bagGrid.selectedItem(), 3) / 2;// +物品价格/2
							this.bagGrid.remove(1);
							if (this.bagGrid.count() <= 0) {
								if (this.subMenuOpen) {
									this.subMenuOpen = false;
									this.cursorIndex = this.savedCursor;
								}
							}

						}
						this.selectingTarget = false;
					} else if (keyCode == -7) {
						if (this.selectingTarget) {
							this.selectingTarget = false;
						} else if (this.subMenuOpen) {
							this.subMenuOpen = false;
							this.cursorIndex = this.savedCursor;
						}

					}

				} else if (this.menuSel == this.menuQuestId) {

				} else if (this.menuSel == this.menuMapId) {
				}

			}

			break;
		case 4:

			// The system menu keys act on the help text first, then on the purchase confirm panel,
			// and only then on the menu cursor.
			if (keyCode == 1 || keyCode == 116) {
				if (this.helpOpen) {
					game.textBox.previousPage();
					return;
				} else if (this.confirmMenuOpen) {
					if (this.saveCursor > 0) {
						this.saveCursor--;
					}

					return;
				} else if (this.cursorIndex > 0) {
					this.cursorIndex--;
				}

			}

			else if (keyCode == 6 || keyCode == 98) {
				if (this.helpOpen) {
					game.textBox.nextPage();
					return;
				} else if (this.confirmMenuOpen) {
					// 确认界面是2个元素之间移动
					if (this.saveCursor < 1) {
						this.saveCursor++;
					}

					return;
				} else if (this.cursorIndex < this.menuOrder.length - 1) {
					this.cursorIndex++;
				}

			} else if (keyCode == 103 || keyCode == 8 || keyCode == -6) {
				if (this.helpOpen) {
					return;
				} else if (this.confirmMenuOpen) {
					if (this.saveCursor == 0) {
						if (game.hero.attributes[game.hero.GOLD] < 9000) {
							GameContext.state = 4;
							game.gameplay.pauseState = 0;
							game.gameplay.menuResult = 1;
						} else {
							game.script.message = "金钱达到上限";
							game.script.messageTimer = 30;
							game.script.messageVisible = true;
						}

					} else if (this.subStateB == 1) {
						GameContext.state = 4;
						game.gameplay.pauseState = 0;
						game.gameplay.menuResult = 2;
					} else {
						game.script.message = "无须购买";
						game.script.messageTimer = 30;
						game.script.messageVisible = true;
					}

					return;
				} else if (this.menuOrder[this.cursorIndex] == 0) {
					this.menuVisible = false;
				} else if (this.menuOrder[this.cursorIndex] == 1) {
					// Saving is refused on the listed levels and on tile type 4 under the hero;
					// otherwise slot 0 is saved.
					if (this.levelId == 10 || this.levelId == 63 || this.levelId == 18 || this.levelId == 9
							|| this.levelId == 34 || this.levelId == 62 || this.levelId == 56) {
						game.script.message = "无法保存";
						game.script.messageTimer = 10;
						game.script.messageVisible = true;
						return;
					} else if (CellGeometry.getTileType(game.hero.getX(0), game.hero.getY(0)) != 4) {
						this.saveStore.saveGame(0);
						game.script.message = "保存成功";
						game.script.messageTimer = 10;
						game.script.messageVisible = true;
					} else {
						game.script.message = "轨道中无法保存";
						game.script.messageTimer = 10;
						game.script.messageVisible = true;
						return;
					}

				} else if (this.menuOrder[this.cursorIndex] == 2) {

					this.game.textBox.reset();
					this.helpOpen = true;
				} else if (this.menuOrder[this.cursorIndex] == 3) {
					GameContext.soundOn = !GameContext.soundOn;
				} else if (this.menuOrder[this.cursorIndex] == 4) {
					GameContext.setState((byte) 2);
				} else if (this.menuOrder[this.cursorIndex] == 5) {
					try {
						game.uploader.openForum();
					} catch (IOException e) {

						e.printStackTrace();
					}
				} else if (this.menuOrder[this.cursorIndex] == 6) {

					this.confirmMenuOpen = true;
					this.saveCursor = 0;
				}
			} else if (keyCode == -7) {
				this.game.textBox.reset();
				if (this.helpOpen) {
					this.helpOpen = false;
					return;
				} else if (this.confirmMenuOpen) {
					this.confirmMenuOpen = false;
					return;
				}

				this.menuVisible = false;
			}

			break;

		case 5:
			// With endingState 0 any key leaves through state 2. On the revive screen -6 opens
			// shop product 3 and -7 falls back to the ending text.
			if (this.endingState == 0) {
				System.out.println("7777777777");
				GameContext.setState((byte) 2);
			} else {
				System.out.println("88888");
				if (keyCode == -6) {

					this.pauseState = 0;
					this.menuResult = 3;
					GameContext.state = 4;
				} else if (keyCode == -7) {
					this.endingState = 0;
				}
			}
			break;
		case 6:
			if (keyCode == 116 || keyCode == 1) {
				if (this.cursorIndex > 0) {
					this.cursorIndex--;
				}

			} else if (keyCode == 98 || keyCode == 6) {
				if (this.cursorIndex < 1) {
					this.cursorIndex++;
				}
			} else if (keyCode == 103 || keyCode == 8 || keyCode == -6) {
				if (this.cursorIndex == 0) {
					// With hero status 10 the offer is a full heal for REPAIR_COST (50) gold.
					// Otherwise 100 gold runs label t_plot31_finish. Both paths add 5 to the gold-spent score.
					if (game.hero.status == 10) {
						if (game.hero.attributes[game.hero.GOLD] >= REPAIR_COST) {
							game.hero.attributes[game.hero.GOLD] = game.hero.attributes[game.hero.GOLD] - REPAIR_COST;
							game.hero.attributes[game.hero.HP] = game.hero.attributes[game.hero.MAX_HP];
							game.script.message = "恢复成功";
							this.stats[STAT_GOLD_SPENT] = this.stats[STAT_GOLD_SPENT] + 5;
						} else {
							game.script.message = "金钱不足";
						}

						game.script.messageTimer = 30;
						game.script.messageVisible = true;
						screenState = 0;
					} else {
						if (game.hero.attributes[game.hero.GOLD] >= 100) {
							game.hero.attributes[game.hero.GOLD] = game.hero.attributes[game.hero.GOLD] - 100;
							screenState = 0;
							game.script.loadScript("t_plot31");
							game.script.runLabel("t_plot31_finish");
							this.stats[STAT_GOLD_SPENT] = this.stats[STAT_GOLD_SPENT] + 5;
							this.stats[STAT_MINIGAME] = this.stats[STAT_MINIGAME] + 5;
						} else {
							game.script.message = "金钱不足";
							game.script.messageTimer = 30;
							game.script.messageVisible = true;
						}

						screenState = 0;
					}

				} else {
					screenState = 0;
				}

			} else if (keyCode == -7) {
				screenState = 0;
			}

			break;
		}

	}

	/**
	 * Forwards key releases to the hero only in the world state and only while not paused.
	 */
	public void forwardKey(int keyCode) {
		switch (screenState) {
		case 0:
			if (this.paused) {
				return;
			}
			game.hero.keyReleased(keyCode);
			break;
		}
	}

	/**
	 * Routes shop keys by pauseState. In step 0, -6 advances to step 1 only once the info text has
	 * been read through, and it opens the shop for menuResult either way.
	 */
	public void onKeyRelease(int keyCode) {
		switch (this.pauseState) {
		case 0:
			if (keyCode == 116 || keyCode == 1) {
				game.textBox.previousPage();
			} else if (keyCode == 98 || keyCode == 6) {
				game.textBox.nextPage();
			} else if (keyCode == -6) {
				if (game.textBox.isFinished()) {
					pauseState = (byte) 1;
				}

				game.shop.open(menuResult, 0);
			} else if (keyCode == -7) {
				resumeGame();
			}

			break;
		case 1:
			if (handlePauseKey(keyCode)) {
				resumeGame();
			}
			break;

		}

	}

	/**
	 * Returns true when the shop flow should close: cancel in state 1 or 3, or confirm in state 5.
	 * Confirm in state 1 sends the request.
	 */
	private boolean handlePauseKey(int keyCode) {
		switch (game.shop.state) {
		case 1:
			if (keyCode == 116 || keyCode == 1) {
				game.shop.selectPrevious();
			} else if (keyCode == 98 || keyCode == 6) {
				game.shop.selectNext();
			} else if (keyCode == -6) {
				game.shop.state = game.shop.sendState;
				game.shop.send();
			} else if (keyCode == -7) {
				return true;
			}
			break;
		case 3:
			if (keyCode == -6 || keyCode == 53) {
				game.shop.confirm();
			} else if (keyCode == -7) {
				game.shop.cancel();
				return true;
			}
			break;
		case 5:
			if (keyCode == -6 || keyCode == 53) {
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Clears the shop selection and text and sets GameContext.state to 3.
	 */
	private void resumeGame() {
		this.menuResult = 0;
		this.pauseState = 0;
		GameContext.state = 3;
		game.textBox.reset();
	}

	public void onPointerDragged(int x, int y) {
	}

	public void onPointerPressed(int x, int y) {
	}

	public void onPointerReleased(int x, int y) {
	}

	public void onSizeChanged(int w, int h) {
	}

	/**
	 * Entering state 1 zeroes the map shake so the menu background is drawn still.
	 */
	public void onTransition(byte state, int param) {
		if (state == 1) {
			game.map.shakeX = 0;
			game.map.shakeY = 0;
			game.map.shakeDx = 0;
			game.map.shakeDy = 0;
		}
	}

	/**
	 * States 1 and 4 redraw every layer's live and active objects without updating them, so the
	 * world stays frozen behind the menus. State 6 draws the world with the offer panel on top.
	 * Every state ends with the wipe overlay.
	 */
	public void paint(Graphics g) {
		animTick++;
		if (animTick >= 100) {
			animTick = 0;
		}
		switch (screenState) {
		case 0:
			if (this.popupOpen) {
				drawResultPopup(g);
				return;
			}
			drawWorld(g);
			SnowEffect.render(g, 50, 50);
			drawBackdrop(g);
			g.setClip(0, 0, game.screenWidth, game.screenHeight);
			game.script.paint(g);

			// Dimming is updated and the camera recorded after drawing, so drawBackdrop on the
			// next frame sees this frame's camera as the previous one.
			updateMapDim();
			this.cameraX = CellGeometry.getCameraX();
			this.cameraY = CellGeometry.getCameraY();

			g.setClip(0, 0, 240, 320);

			break;
		case 1:

			EffectLayer.paintMap(g);// 背景

			for (int i = 0; i < game.npcs.count(); i++) {
				if (!game.npcs.isRemoved(i)) {// 是否销毁
					if (game.npcs.isActive(i)) {// 判断是否活动
						game.npcs.paintAt(g, i);// 绘制动态物体
					}
				}
			}

			for (int i = 0; i < game.enemies.count(); i++) {
				if (!game.enemies.isRemoved(i)) {// 是否销毁
					if (game.enemies.isActive(i)) {// 判断是否活动
						game.enemies.paintAt(g, i);// 绘制动态物体
					}
				}
			}

			for (int i2 = 0; i2 < game.hero.count(); i2++) {
				if (!game.hero.isRemoved(i2)) {// 是否销毁
					if (game.hero.isActive(i2)) {// 判断是否活动
						game.hero.paintAt(g, i2);// 绘制动态物体
					}
				}
			}

			for (int i2 = 0; i2 < playerSprite.count(); i2++) {
				if (!playerSprite.isRemoved(i2)) {// 是否销毁
					if (playerSprite.isActive(i2)) {// 判断是否活动
						playerSprite.paintAt(g, i2);// 绘制动态物体
					}
				}
			}

			for (int i4 = 0; i4 < game.effects.count(); i4++) {
				if (!game.effects.isRemoved(i4)) {
					if (game.effects.isActive(i4)) {
						game.effects.paintAt(g, i4);
					}
				}
			}

			for (int i5 = 0; i5 < game.weather.count(); i5++) {
				if (!game.weather.isRemoved(i5)) {
					if (game.weather.isActive(i5)) {
						game.weather.paintAt(g, i5);
					}
				}
			}

			if (this.mapDimmed) {
				g.setColor(0);
				g.fillRect(0, 0, game.screenWidth, game.screenHeight);
			}

			drawMenus(g);

			game.script.paint(g);

			break;
		case 2:
			drawEmpty(g);
			break;

		case 3:

			drawTransition(g);
			break;

		case 4:
			EffectLayer.paintMap(g);// 背景

			for (int i = 0; i < game.npcs.count(); i++) {
				if (!game.npcs.isRemoved(i)) {// 是否销毁
					if (game.npcs.isActive(i)) {// 判断是否活动
						game.npcs.paintAt(g, i);// 绘制动态物体
					}
				}
			}

			for (int i = 0; i < game.enemies.count(); i++) {
				if (!game.enemies.isRemoved(i)) {// 是否销毁
					if (game.enemies.isActive(i)) {// 判断是否活动
						game.enemies.paintAt(g, i);// 绘制动态物体
					}
				}
			}

			for (int i2 = 0; i2 < game.hero.count(); i2++) {
				if (!game.hero.isRemoved(i2)) {// 是否销毁
					if (game.hero.isActive(i2)) {// 判断是否活动
						game.hero.paintAt(g, i2);// 绘制动态物体
					}
				}
			}

			for (int i2 = 0; i2 < playerSprite.count(); i2++) {
				if (!playerSprite.isRemoved(i2)) {// 是否销毁
					if (playerSprite.isActive(i2)) {// 判断是否活动
						playerSprite.paintAt(g, i2);// 绘制动态物体
					}
				}
			}

			for (int i4 = 0; i4 < game.effects.count(); i4++) {
				if (!game.effects.isRemoved(i4)) {
					if (game.effects.isActive(i4)) {
						game.effects.paintAt(g, i4);
					}
				}
			}

			for (int i5 = 0; i5 < game.weather.count(); i5++) {
				if (!game.weather.isRemoved(i5)) {
					if (game.weather.isActive(i5)) {
						game.weather.paintAt(g, i5);
					}
				}
			}

			if (this.mapDimmed) {
				g.setColor(0);
				g.fillRect(0, 0, game.screenWidth, game.screenHeight);
			}

			drawMenuOverlay(g);

			game.script.paint(g);
			break;
		case 5:

			g.setClip(0, 0, game.screenWidth, game.screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, game.screenWidth, game.screenHeight);
			g.setColor(16777215);

			if (this.endingState == 0) {
				g.drawString("游戏结束", game.screenWidth / 2, 25, Graphics.HCENTER | Graphics.TOP);
				g.drawString("圣剑长空星无尘,", game.screenWidth / 2, 50, Graphics.HCENTER | Graphics.TOP);
				g.drawString("玄门万载世不容。", game.screenWidth / 2, 75, Graphics.HCENTER | Graphics.TOP);
				g.drawString("千年怨铺红尘外,", game.screenWidth / 2, 100, Graphics.HCENTER | Graphics.TOP);
				g.drawString("孤芳侠影笑苍生。", game.screenWidth / 2, 125, Graphics.HCENTER | Graphics.TOP);
				g.drawString("按任意键返回", game.screenWidth / 2, game.screenHeight - 30,
						Graphics.HCENTER | Graphics.TOP);
			} else {

				g.drawString("是否使用原地复活", game.screenWidth / 2, 25, Graphics.HCENTER | Graphics.TOP);

				g.drawString("是", 0, game.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("否", game.screenWidth, game.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			}

			break;
		case 6:
			drawWorld(g);

			SnowEffect.render(g, 50, 50);
			drawBackdrop(g);

			g.setClip(0, 0, game.screenWidth, game.screenHeight);
			game.script.paint(g);

			updateMapDim();
			this.cameraX = CellGeometry.getCameraX();
			this.cameraY = CellGeometry.getCameraY();

			int screenW = game.screenWidth;
			int screenH = game.screenHeight;

			// The offer panel's cursor moves 30 pixels per line between the two choices.
			int left = (screenW - 170) / 2;
			int top = (screenH - 200) / 2;
			g.setClip(0, 0, game.screenWidth, game.screenHeight);
			uiPanel.paint(g, 17, null, game.screenWidth / 2 - 25, game.screenHeight / 2 - 30);
			GridUtil.drawTransformed(uiImages[6], g, 0, left + 60 + (this.animTick / 2 % 2),
					top + 85 + (this.animTick / 2 % 2) + (this.cursorIndex * 30));
			GridUtil.drawTransformed(uiImages[6], g, 2, left + 104 - (this.animTick / 2 % 2),
					top + 85 + (this.animTick / 2 % 2) + (this.cursorIndex * 30));
			GridUtil.drawTransformed(uiImages[6], g, 1, left + 60 + (this.animTick / 2 % 2),
					top + 100 - (this.animTick / 2 % 2) + (this.cursorIndex * 30));
			GridUtil.drawTransformed(uiImages[6], g, 3, left + 104 - (this.animTick / 2 % 2),
					top + 100 - (this.animTick / 2 % 2) + (this.cursorIndex * 30));

			break;
		}

		drawWipe(g);
		this.frameCounter++;
	}

	/**
	 * Starts the opening wipe fully covered; drawWipe then shrinks it over the following frames.
	 */
	public void startFadeIn() {
		wipeActive = true;
		wipeSize = 16;
		wipeTimer = 0;

	}

	/**
	 * Both start methods begin an expanding wipe from size 0 and put the screen into state 3. When
	 * the wipe completes, GameContext.setState receives 2 from this method and 3 from
	 * startTransition.
	 */
	public void startTransitionA() {
		wipeSize = 0;
		wipeActive = true;
		wipeTimer = 0;
		screenState = 3;
		transitionTarget = 2;

	}

	public void startTransition() {
		wipeSize = 0;
		wipeActive = true;
		wipeTimer = 0;
		screenState = 3;
		transitionTarget = 3;
		game.textBox.reset();
	}

	/**
	 * Draws one square per 16-pixel cell centred at 8 + 16 × index. It holds full size for the
	 * first 11 calls, then shrinks by 2 each call. Starting from 16 the wipe turns off after 20
	 * calls.
	 */
	private void drawCircleWipe(Graphics g) {
		for (int x = 0; x <= game.screenWidth / 16; x++) {
			for (int y = 0; y <= game.screenHeight / 16; y++) {
				g.fillRect(8 + x * 16 - wipeSize / 2, 8 + y * 16 - wipeSize / 2, wipeSize, wipeSize);
			}

		}
		if (wipeTimer > 10) {
			wipeSize -= 2;
		}
		if (wipeSize < 0) {
			wipeSize = 0;
			wipeActive = false;
		}
		wipeTimer++;
	}

	/**
	 * Bar variant for mode 1: column col is filled only while (wipeSize - 16) >> 1 is above col,
	 * and the width shrinks by one per frame after frame 10.
	 */
	private void drawBarWipe(Graphics g) {
		for (int col = 0; col < game.screenWidth / 16; col++) {
			if ((wipeSize - 16) >> 1 > col) {
				g.fillRect(game.screenWidth - col * 16 - 16, 0, wipeSize - col, game.screenHeight);
			}
		}
		if (wipeTimer > 10) {
			wipeSize--;
		}
		if (wipeSize <= 0) {
			wipeActive = false;
		}
		wipeTimer++;
	}

	private void drawWipe(Graphics g) {
		if (!wipeActive) {
			return;
		}
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
		g.setColor(0);
		switch (transitionMode) {
		case 0:
			drawCircleWipe(g);
			break;
		case 1:
			drawBarWipe(g);
			break;
		}
	}

	/**
	 * Grows the squares by 2 per call. Once the size passes 16 (at 18, after nine calls) it
	 * switches to transitionTarget and stops.
	 */
	private void drawCircleExpand(Graphics g) {
		for (int x = 0; x <= game.screenWidth / 16; x++) {
			for (int y = 0; y <= game.screenHeight / 16; y++) {
				g.fillRect(8 + x * 16 - wipeSize / 2, 8 + y * 16 - wipeSize / 2, wipeSize, wipeSize);
			}

		}
		wipeSize += 2;
		if (wipeSize > 16) {
			wipeSize = 0;
			wipeActive = false;
			GameContext.setState((byte) transitionTarget);
		}
	}

	/**
	 * Bar variant: the width grows by one per call, and the target state is entered when it
	 * reaches 32.
	 */
	private void drawBarExpand(Graphics g) {
		for (int col = 0; col < game.screenWidth / 16; col++) {
			if (wipeSize - 8 > col) {
				g.fillRect(game.screenWidth - col * 16 - 16, 0, wipeSize - col, game.screenHeight);
			}
		}
		wipeSize++;
		if (wipeSize >= 32) {
			wipeSize = 0;
			wipeActive = false;
			GameContext.setState((byte) transitionTarget);
		}
	}

	private void drawTransition(Graphics g) {
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
		g.setColor(0);
		switch (transitionMode) {
		case 0:
			drawCircleExpand(g);
			break;
		case 1:
			drawBarExpand(g);
			break;
		}
	}

	/**
	 * Tests overlap by comparing the distance between box centres with half the summed sizes on
	 * each axis. Boxes at x 0 and 8, each 10 wide, have centres 5 and 13. Their distance 8 is
	 * below 10, so x overlaps, and touching edges do not count.
	 */
	public boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		boolean hit = false;
		if (Math.abs((x1 + w1 / 2) - (x2 + w2 / 2)) < Math.abs((w1 + w2) / 2)
				&& Math.abs((y1 + h1 / 2) - (y2 + h2 / 2)) < Math.abs((h1 + h2) / 2)) {
			hit = true;
		}
		return hit;
	}

	/**
	 * Writes count slots from particleCount onward, and the index resets to 0 only once it reaches
	 * 90. A call therefore needs particleCount + count to stay within the 100 slots. Zero
	 * velocities become 3 so every particle moves.
	 */
	public void spawnParticles(int objType, int count, int posX, int posY) {
		for (int i = 0; i < count; i++) {
			particleLife[particleCount + i] = GridUtil.random(5, 11);
			particleX[particleCount + i] = posX;
			particleY[particleCount + i] = posY;
			// objType above 5 picks from the wider star range, up to the eight loaded star images;
			// other types use the first ones.
			if (objType > 5) {
				particleFrame[particleCount + i] = GridUtil.random(0, 8);
			} else {
				particleFrame[particleCount + i] = GridUtil.random(0, 2);
			}

			particleVx[particleCount + i] = GridUtil.random(10);
			particleVy[particleCount + i] = GridUtil.random(10);
			if (particleVx[particleCount + i] == 0) {
				particleVx[particleCount + i] = 3;
			}

			if (particleVy[particleCount + i] == 0) {
				particleVy[particleCount + i] = 3;
			}

		}
		particleCount += count;
		if (particleCount >= 90) {
			particleCount = 0;
		}
	}

	/**
	 * A flash sets the timer to 6, which is then decremented before drawing. The corner image
	 * shows at 5, 3 and 1, giving three flicker frames. It is drawn mirrored into all four
	 * corners.
	 */
	public void drawClouds(Graphics g) {
		if (cloudFlash) {
			this.cloudTimer = 6;
			cloudFlash = false;
		}
		if (this.cloudTimer > 0) {
			cloudTimer--;
		}
		if (this.cloudTimer % 2 != 0) {
			g.drawImage(this.cloudImage, 0, 0, 0);
			g.drawRegion(
					this.cloudImage,
					0,
					0,
					this.cloudImage.getWidth(),
					this.cloudImage.getHeight(),
					Sprite.TRANS_MIRROR,
					game.screenWidth,
					0,
					Graphics.RIGHT | Graphics.TOP);
			g.drawRegion(
					this.cloudImage,
					0,
					0,
					this.cloudImage.getWidth(),
					this.cloudImage.getHeight(),
					Sprite.TRANS_ROT180, game.screenWidth, game.screenHeight, Graphics.RIGHT
					| Graphics.BOTTOM);
			g.drawRegion(
					this.cloudImage,
					0,
					0,
					this.cloudImage.getWidth(),
					this.cloudImage.getHeight(),
					Sprite.TRANS_MIRROR_ROT180, 0, game.screenHeight, Graphics.LEFT
					| Graphics.BOTTOM);
		}
	}

	public void drawHud(Graphics g) {
		int screenW = game.screenWidth;
		int screenH = game.screenHeight;

		// Hearts, gold and icons use fixed positions; only the row of four bottom slots and the
		// boss bar scale with the screen size.
		this.drawStatsBar(g, true, 55, 8);

		g.drawImage(uiImages[231], 0, 0, 0);

		g.drawImage(uiImages[40], 51, 30, 0);
		GridUtil.drawNumber(g, this.uiImages[230], game.hero.attributes[game.hero.GOLD], 76,
				34, 8, 10, 4, true);
		g.drawImage(uiImages[223], 1, 46, 0);

		g.drawImage(uiImages[228], 25, 63, 0);

		if (game.hero.attributes[game.hero.INSTANT_KILL] == 1) {
			g.drawImage(uiImages[37], 13, 56, Graphics.HCENTER | Graphics.VCENTER);// 秒杀技能
		}

		// Four bottom slots are laid out for i = -2..1 around the screen centre, each with icon
		// 224 + (i + 2). Only the first three check a relic attribute, RELIC + 0..2, for an
		// overlay.
		for (int i = -2; i < 2; i++) {
			int x1 = screenW / 2 + (i * (uiImages[223].getWidth() + 10)) + uiImages[223].getWidth() / 2 + 5;
			int y1 = screenH - uiImages[223].getHeight() / 2;
			g.drawImage(uiImages[223], x1, screenH - uiImages[223].getHeight() / 2,
					Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(uiImages[224 + (2 + i)], x1 + uiImages[223].getWidth() / 2 + 5,
					screenH - uiImages[224].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

			if (i < 1) {
				if (game.hero.attributes[game.hero.RELIC + (2 + i)] == 1) {
					g.drawImage(uiImages[11 + (2 + i)], x1, y1 - 6, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}

		g.drawImage(uiImages[19], 168 + this.game.marginX / 2, screenH - 15, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(uiImages[57], screenW, screenH, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawImage(uiImages[229], 0, screenH, Graphics.BOTTOM | Graphics.LEFT);

		if (this.showBossHp) {

			int skull2W = hpBarImages[2].getWidth();
			g.setClip(0, 0, screenW, screenH);

			int i2 = (screenW - 30) / this.hpBarImages[3].getWidth() - 2;

			int w2 = this.hpBarImages[3].getWidth();// 横向拉伸的宽度
			for (int j = 0; j < i2; j++) {
				g.drawImage(this.hpBarImages[3], 30 + skull2W + j * w2, screenH - 50, 0);
			}
			g.drawImage(this.hpBarImages[3], screenW - 40, screenH - 50, Graphics.RIGHT | Graphics.TOP);
			// 左边头
			g.drawImage(this.hpBarImages[2], 30, screenH - 50, 0);
			// 右边头
			GridUtil.drawTransformed(this.hpBarImages[2], g, 2, screenW - 40,
					screenH - 50);
			// 绘制血条
			g.setColor(16711786);// 红色
			// 计算血量的比例
			int enemyWidth = this.game.enemies.data[this.game.enemies.find((short) 0)][1] * 1000 / 496;
			g.setClip(0, 0, screenW, screenH);

			g.fillRect(34, screenH - 48, (screenW - skull2W * 2 - 60) * enemyWidth / 1000,
					this.hpBarImages[3].getHeight() - 4);
		}
	}

	/**
	 * Hearts are worth 3 HP each, 15 pixels apart, eight per row. maxHP holds the current HP and
	 * maxHPMax the maximum. The maximum sets the empty backgrounds; the current value sets the
	 * full hearts plus one partial heart image for the remainder.
	 */
	public void drawStatsBar(Graphics g, boolean drawBg, int screenX, int y) {
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
		int j2 = 0, l = 0, k2 = 0;
		int maxHP = game.hero.attributes[game.hero.HP];
		int maxHPMax = game.hero.attributes[game.hero.MAX_HP];
		if (drawBg) {
			for (int i = 0; i < maxHPMax / 3; i++) {
				if (i > 7) {
					j2 = 1;
				}

				g.drawImage(uiImages[4], screenX - 2 + (i - j2 * 8) * 15, y - 2 + (uiImages[4].getHeight() * j2), 0);
			}

		}

		for (int i1 = 0; i1 < maxHP / 3; i1++) {
			if (i1 > 7) {
				k2 = 1;
			}

			g.drawImage(uiImages[0], screenX + (i1 - k2 * 8) * 15, y + (uiImages[0].getHeight() + 4) * k2, 0);

			// A partial heart is drawn after every full heart, and each later full heart covers
			// it, so only the last remains. HP 10 shows three full hearts and the partial image
			// for 1 at the fourth place.
			if (maxHP % 3 != 0) {
				if (i1 > 6) {
					l = 1;
				}

				g.drawImage(uiImages[maxHP % 3], screenX + (i1 + 1 - l * 8) * 15, y + (uiImages[maxHP % 3]
						.getHeight() + 4) * l, 0);
			}

		}

		// Below 3 HP the loop draws nothing, so 1 or 2 HP uses the partial image and 0 draws a
		// single empty background.
		if (maxHP < 3) {
			if (maxHP > 0) {
				g.drawImage(uiImages[maxHP], screenX, y, 0);
			} else {
				g.drawImage(uiImages[4], screenX - 2, y - 2, 0);
			}

		}

	}

	/**
	 * Resets every cursor and sub-menu flag and starts the panel animation from frame 0 on the
	 * status page.
	 */
	public void openMenu() {
		this.dialogFrame = 0;
		this.menuSel = defaultMenu;
		this.cursorIndex = 0;
		this.subCursor = 0;
		this.subMenuOpen = false;
		this.selectingTarget = false;
		this.menuVisible = true;
	}

	/**
	 * The dialog frame doubles as the panel index, so frames 0..3 are drawn during the animation.
	 * It returns true only at the end point: frame 3 when opening, frame 0 when closing.
	 */
	public boolean animateDialog(Graphics g, boolean opening) {
		if (opening) {
			uiPanel.paint(g, this.dialogFrame, null,
					this.game.marginX / 2, (game.screenHeight - 320) / 2);
			if (this.dialogFrame < 3) {
				dialogFrame++;
				return false;
			} else {
				return true;
			}

		} else {
			uiPanel.paint(g, this.dialogFrame, null,
					this.game.marginX / 2, (game.screenHeight - 320) / 2);
			if (this.dialogFrame > 0) {
				dialogFrame--;
				return false;
			} else {
				return true;
			}

		}

	}

	public void drawStatusMenu(Graphics g) {
		// 绘制属性面板
		int screenW = game.screenWidth;
		int screenH = game.screenHeight;
		int winX = (screenW - 170) / 2;
		int winY = (screenH - 200) / 2;
		{
			this.uiPanel.paint(g, 3, null, this.game.marginX / 2, (game.screenHeight - 320) / 2);
			this.drawStatsBar(g, true, winX + 26, winY + 25);
			GridUtil.drawNumber(g, this.uiImages[230], game.hero.attributes[game.hero.GOLD],
					winX + 50, winY + 60, 8, 10, 4, true);

			if (game.hero.attributes[game.hero.RELIC] != 0) {
				g.drawImage(uiImages[11], winX + 75, winY + 76, 0);
			}

			if (game.hero.attributes[game.hero.RELIC_2] != 0) {
				g.drawImage(uiImages[12], winX + 36, winY + 115, 0);
			}

			if (game.hero.attributes[game.hero.RELIC_3] != 0) {
				g.drawImage(uiImages[13], winX + 116, winY + 115, 0);
			}

			g.setClip(0, 0, screenW, screenH);
			g.setColor(16777215);
			g.drawImage(uiImages[58], winX + 160, winY + 200, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	public void drawEquipMenu(Graphics g) {
		// 绘制装备面板
		int screenW = game.screenWidth;
		int screenH = game.screenHeight;
		int winX = (screenW - 170) / 2;
		int winY = (screenH - 200) / 2;

		int posY = 30;
		int spaceY = 25;
		int a1X = 30;
		int footerY = 60;

		{

			this.uiPanel.paint(g, 4, null, this.game.marginX / 2, (game.screenHeight - 320) / 2);
			// The top row shows equipped skills in their four slots, 32 pixels apart. The list
			// below shows each learned skill 25 pixels apart, and the cursor moves with it.
			for (int i = 0; i < game.hero.skillSlots.length; i++) {
				if (game.hero.skillSlots[i] != -1) {
					g.drawImage(this.uiImages[20 + game.hero.skillSlots[i]],
							winX + 28 + i * 32, winY + 23, 0);
				}

			}

			if (game.hero.attributes != null && game.hero.attributes[game.hero.SKILL_COUNT] != 0) {
				for (int i = 0; i < game.hero.attributes[game.hero.SKILL_COUNT]; i++) {
					g.drawImage(this.uiImages[20 + i], winX + 28, winY
							+ 52 + i * spaceY, 0);
					g.drawImage(this.uiImages[237 + i], winX + 60, winY
							+ 54 + i * spaceY, 0);
					g.drawImage(this.uiImages[241], winX + 100, winY
							+ 54 + i * spaceY, 0);
				}
			}

			if (this.subMenuOpen) {
				GridUtil
						.drawTransformed(this.uiImages[6], g, 0,
								winX + 22 + (this.animTick / 2 % 2), winY
										+ 20 + (this.animTick / 2 % 2) + posY
										+ this.cursorIndex * spaceY);
				GridUtil.drawTransformed(this.uiImages[6], g, 2, winX + 40
						- (this.animTick / 2 % 2), winY + 20
						+ (this.animTick / 2 % 2) + posY
						+ this.cursorIndex * spaceY);
				GridUtil
						.drawTransformed(this.uiImages[6], g, 1,
								winX + 22 + (this.animTick / 2 % 2), winY
										+ 38 - (this.animTick / 2 % 2) + posY
										+ this.cursorIndex * spaceY);
				GridUtil.drawTransformed(this.uiImages[6], g, 3, winX + 40
						- (this.animTick / 2 % 2), winY + 38
						- (this.animTick / 2 % 2) + posY + this.cursorIndex
						* spaceY);
				// The description comes from skillNames by cursorIndex, so the learned skill count
				// must not exceed its four entries.
				if (game.hero.attributes[game.hero.SKILL_COUNT] != 0) {
					this.game.textBox.setText(this.skillNames[this.cursorIndex], 130,
							25, true, 0, 16777215);
					this.game.textBox.paint(g, winX + 30, winY + 155, -2, 5,
							true);
					g.setClip(0, 0, screenW, screenH);
				}

				// Slot selection overlays panel 11 and a cursor stepping 33 pixels per slot via
				// subCursor.
				if (this.selectingTarget) {
					this.uiPanel.paint(g, 11, null, winX, winY + 50);
					for (int i = 0; i < game.hero.skillSlots.length; i++) {
						if (game.hero.skillSlots[i] != -1) {
							g.drawImage(this.uiImages[20 + game.hero.skillSlots[i]],
									winX + 28 + i * 32, winY + 63, 0);// 装备技能栏
						}

					}

					GridUtil
							.drawTransformed(this.uiImages[7], g, 0,
									winX + 21 + (this.animTick / 2 % 2)
											+ this.subCursor * 33, winY + 59
											+ (this.animTick / 2 % 2));
					GridUtil.drawTransformed(this.uiImages[7], g, 2, winX + 39
							- (this.animTick / 2 % 2) + this.subCursor * 33,
							winY + 59 + (this.animTick / 2 % 2));
					GridUtil.drawTransformed(this.uiImages[7], g, 1, winX + 21
							+ (this.animTick / 2 % 2) + this.subCursor * 33,
							winY + 77 - (this.animTick / 2 % 2));
					GridUtil.drawTransformed(this.uiImages[7], g, 3, winX + 39
							- (this.animTick / 2 % 2) + this.subCursor * 33,
							winY + 77 - (this.animTick / 2 % 2));
				}

			}

			g.setClip(0, 0, screenW, screenH);
			g.setColor(16777215);
			g.drawImage(uiImages[58], winX + 160, winY + 200, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawImage(uiImages[56], winX + 10, winY + footerY + 140, Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	public void drawItemMenu(Graphics g) {
		// 绘制道具面板
		int screenW = game.screenWidth;
		int screenH = game.screenHeight;
		int winX = (screenW - 170) / 2;
		int winY = (screenH - 200) / 2;

		int posX = 0;

		int posY = 5;
		int spaceY = 25;
		int a1X = 32;
		int nameY = 62;
		{
			this.uiPanel.paint(g, 5, null, this.game.marginX / 2, (game.screenHeight - 320) / 2);
			// The text of the selected item is prepared each frame. It is painted only at the grid
			// cell that holds the cursor while the sub-menu is open.
			if (this.bagGrid.count() > 0) {
				int type = this.bagGrid.selectedItem();
				this.game.textBox.setText(ItemTable.getText(type, 1) + ":" + ItemTable.getText(type, 2), 130, 50,
						false, 0, 16777215);

				for (int y = 0; y < this.bagGrid.rows; y++) {
					for (int x = 0; x < this.bagGrid.columns; x++) {// 绘制背包
						int id = this.bagGrid.itemAt(x, y);

						// Empty cells hold a negative id and are skipped. Each row is 25 pixels
						// down, with the icon index taken from column 4 of the item table.
						if (id >= 0) {
							g.setColor(16777215);
							g.drawString(ItemTable.getText(id, 1), winX + 87, winY + y * spaceY + 30,
									Graphics.HCENTER | Graphics.TOP);// 绘制文字道具

							g.setClip(0, 0, screenW, screenH);
							g.drawImage(this.uiImages[ItemTable.getValue(id, 4)], winX + 25,
									winY + y * spaceY + 28, 0);
						}

						if (this.bagGrid.cursorColumn() == x
								&& this.bagGrid.cursorRow() == y && this.subMenuOpen) {
							GridUtil.drawTransformed(this.uiImages[6], g, 0,
									winX + 22 + (this.animTick / 2 % 2),
									winY + 20 + (this.animTick / 2 % 2) + posY
											+ y * spaceY);
							GridUtil.drawTransformed(this.uiImages[6], g, 2,
									winX + 40 - (this.animTick / 2 % 2),
									winY + 20 + (this.animTick / 2 % 2) + posY
											+ y * spaceY);
							GridUtil.drawTransformed(this.uiImages[6], g, 1,
									winX + 22 + (this.animTick / 2 % 2),
									winY + 38 - (this.animTick / 2 % 2) + posY
											+ y * spaceY);
							GridUtil.drawTransformed(this.uiImages[6], g, 3,
									winX + 40 - (this.animTick / 2 % 2),
									winY + 38 - (this.animTick / 2 % 2) + posY
											+ y * spaceY);
							this.game.textBox.paint(g, winX + 30, winY + 137, -2, 5,
									true);
							g.setClip(0, 0, screenW, screenH);
						}

					}

				}

			}

			// The action chooser cursor moves 33 pixels right for action 1.
			if (this.selectingTarget) {
				this.uiPanel.paint(g, 12, null, winX + 43, winY + 78);
				GridUtil
						.drawTransformed(this.uiImages[7],
								g,
								0,
								winX + 22 + (this.animTick / 2 % 2) + a1X
										+ (this.cursorIndex * 33), winY + 20
										+ (this.animTick / 2 % 2) + nameY);
				GridUtil.drawTransformed(this.uiImages[7], g, 2, winX + 40
						- (this.animTick / 2 % 2) + a1X
						+ (this.cursorIndex * 33), winY + 20
						+ (this.animTick / 2 % 2) + nameY);
				GridUtil.drawTransformed(this.uiImages[7], g, 1, winX + 22
						+ (this.animTick / 2 % 2) + a1X
						+ (this.cursorIndex * 33), winY + 38
						- (this.animTick / 2 % 2) + nameY);
				GridUtil.drawTransformed(this.uiImages[7], g, 3, winX + 40
						- (this.animTick / 2 % 2) + a1X
						+ (this.cursorIndex * 33), winY + 38
						- (this.animTick / 2 % 2) + nameY);
			}

			g.setClip(0, 0, screenW, screenH);
			g.setColor(16777215);
			g.drawImage(uiImages[58], winX + 160, winY + 200, Graphics.BOTTOM | Graphics.RIGHT);
			g.drawImage(uiImages[56], winX + 10, winY + 200, Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	public void drawQuestMenu(Graphics g) {
		// 绘制任务面板
		int screenW = game.screenWidth;
		int screenH = game.screenHeight;
		int winX = (screenW - 170) / 2;
		int winY = (screenH - 200) / 2;

		{
			this.uiPanel.paint(g, 6, null, this.game.marginX / 2, (game.screenHeight - 320) / 2);
			g.setColor(16777215);
			g.drawString(this.questTexts[0], winX + 30, winY + 50, 0);
			this.game.textBox.setText(this.questTexts[1], 110, 75, true, 0, 16777215);

			this.game.textBox.paint(g, winX + 30, winY + 100, -2, 5, true);

			g.setClip(0, 0, screenW, screenH);
			g.setColor(16777215);
			g.drawImage(uiImages[58], winX + 160, winY + 200, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	public void drawMapMenu(Graphics g) {
		// 绘制地图面板
		int screenW = game.screenWidth;
		int screenH = game.screenHeight;
		int winX = (screenW - 170) / 2;
		int winY = (screenH - 200) / 2;

		// Scales the whole map into a 120 × 144 box. A map 480 pixels wide has 30 tiles, so each
		// is drawn 4 pixels wide, using integer division.
		int mapTilesX = CellGeometry.getMapWidth() / 16;
		int mapTilesY = CellGeometry.getMapHeight() / 16;
		int tileW = 120 / mapTilesX;
		int tileH = 144 / mapTilesY;
		{
			this.uiPanel.paint(g, 7, null, this.game.marginX / 2, (game.screenHeight - 320) / 2);
			g.setColor(255, 0, 0);

			if (!this.inBattleMap) {

				for (int x = 0; x < mapTilesX; x++) {
					for (int y = 0; y < mapTilesY; y++) {

						// Only tile types 1, 2 and 55 are filled, each with its own colour. The
						// hero marker sits on the tile matching its pixel position divided by 16.
						if (CellGeometry.getTileType(x * 16, y * 16) == 55) {
							g.setColor(0, 0, 255);
						} else if (CellGeometry.getTileType(x * 16, y * 16) == 2) {
							g.setColor(16644787);
						} else {
							g.setColor(255, 0, 0);
						}

						if (CellGeometry.getTileType(x * 16, y * 16) == 1
								|| CellGeometry.getTileType(x * 16, y * 16) == 55
								|| CellGeometry.getTileType(x * 16, y * 16) == 2) {
							g.fillRect(winX + 24 + (x * tileW), winY + 44
									+ (y * tileH), tileW, tileH);
						}

						if ((this.game.hero.getX(0) / 16) == x) {
							if ((this.game.hero.getY(0) / 16) == y) {
								g.drawImage(this.uiImages[0],
										winX + 24 + (x * tileW), winY + 44
												+ (y * tileH),
										Graphics.HCENTER | Graphics.VCENTER);
							}

						}

					}

				}

			} else {
				// Battle maps show a fixed 3 × 3 grid of room images, 104 to 112. The current
				// level picks the highlighted cell and the row of roomIcons; unlisted levels fall
				// back to cell (0, 0) and row 0.
				for (int x = 0; x < 3; x++) {
					for (int y = 0; y < 3; y++) {
						g.drawImage(this.uiImages[104 + (y * 3) + x], winX + x
								* this.uiImages[104].getWidth() + 23, 46 + winY
								+ y * this.uiImages[104].getHeight(), 0);
					}

				}

				// 当前房间在图标表中的序号及其所在的格子
				int tableIndex = 0, col = 0, row = 0;

				if (this.levelId == 20) {
					tableIndex = 29;
					col = 1;
					row = 0;
				} else if (this.levelId == 19) {
					tableIndex = 30;
					col = 1;
					row = 1;
				} else if (this.levelId == 57) {
					tableIndex = 31;
					col = 0;
					row = 0;
				} else if (this.levelId == 21) {
					tableIndex = 32;
					col = 2;
					row = 0;
				} else if (this.levelId == 35) {
					col = 2;
					row = 1;
					tableIndex = 33;
				} else if (this.levelId == 22) {
					tableIndex = 34;
					col = 0;
					row = 1;
				} else if (this.levelId == 18) {
					tableIndex = 35;
					col = 1;
					row = 2;
				} else if (this.levelId == 62) {
					tableIndex = 30;
					col = 2;
					row = 2;
				}

				GridUtil
						.drawTransformed(this.uiImages[7],
								g,
								0,
								20 + winX + col * this.uiImages[104].getWidth()
										+ (this.animTick / 2 % 2),
								45 + winY + (row * this.uiImages[104].getHeight())
										+ (this.animTick / 2 % 2));
				GridUtil
						.drawTransformed(this.uiImages[7],
								g,
								2,
								18
										+ this.uiImages[104].getWidth()
										+ winX
										+ col
										* this.uiImages[104].getWidth()
										- (this.animTick / 2 % 2),
								45 + winY + (row * this.uiImages[104].getHeight())
										+ (this.animTick / 2 % 2));
				GridUtil
						.drawTransformed(this.uiImages[7],
								g,
								1,
								20 + winX + col * this.uiImages[104].getWidth()
										+ (this.animTick / 2 % 2),
								40
										+ this.uiImages[104].getHeight()
										+ winY
										+ (row * this.uiImages[104].getHeight())
										+ (this.animTick / 2 % 2));
				GridUtil
						.drawTransformed(this.uiImages[7],
								g,
								3,
								18
										+ this.uiImages[104].getWidth()
										+ winX
										+ col
										* this.uiImages[104].getWidth()
										- (this.animTick / 2 % 2),
								40
										+ this.uiImages[104].getHeight()
										+ winY
										+ (row * this.uiImages[104].getHeight())
										+ (this.animTick / 2 % 2));

				// Up to three icons per room are drawn from the script's roomIcons table, and -1
				// leaves a slot empty.
				for (int k = 0; k < SLOT_COUNT; k++) {
					if (this.game.script.roomIcons[tableIndex][k] != -1) {
						g.drawImage(this.game.gameplay.uiImages[this.game.script.roomIcons[tableIndex][k]],
								winX + 60 + k * 18, winY + 26, 0);
					}

				}

			}

			g.setClip(0, 0, screenW, screenH);
			g.setColor(16777215);
			g.drawImage(uiImages[58], winX + 160, winY + 200, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/**
	 * Loads the item table before building the bag and synthesis book that read it. The bag uses a
	 * layout of 1 and 4, the book 1 and 6. An IOException leaves bagGrid and synthBook null.
	 */
	public void loadSynthesis() {
		try {
			ItemTable.load("/good/good.bin");

			this.bagGrid = new BagGrid(100, 1);
			this.bagGrid.setLayout(1, 4, false);

			this.synthBook = new SynthBook("/good/hecheng.bin");
			this.synthBook.setLayout(1, 6, false);
			ItemCatalog.init(80, 2, 2);
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	public void synthesizeItem() {
		// Column 0 of the item table selects the use. Type 0 adds 3 to max HP while it is below
		// 48, so from 45 one use reaches 48 and further uses are refused. Types 1 and 2 combine
		// through the synthesis book.
		int type = ItemTable.getValue(this.bagGrid.selectedItem(), 0);
		if (type == 0) {
			if (game.hero.attributes[game.hero.MAX_HP] < 48) {
				game.hero.attributes[game.hero.MAX_HP] = game.hero.attributes[game.hero.MAX_HP] + 3;
				this.bagGrid.remove(1);
				this.stats[STAT_ITEMS_USED] = this.stats[STAT_ITEMS_USED] + 5;
			} else {
				game.script.messageVisible = true;
				game.script.message = "上限已满";
				game.script.messageTimer = 30;
			}

		} else if (type == 1 || type == 2) {

			// Both checks must pass before the result is added. The materials are consumed after
			// the add.
			if (this.synthBook.hasMaterials(this.bagGrid, this.synthBook.selected(), 1)) {
				if (this.synthBook.canCombine(this.bagGrid, this.synthBook.selected(), 1)) {
					this.bagGrid.add(
							this.synthBook.resultOf(this.synthBook.selected(), 1), 1);
					this.synthBook.consume(this.bagGrid, this.synthBook.selected(), 1);
				}
			}

		}

		// Leaves the sub-menu once the bag is empty so the item page does not show a cursor with
		// nothing under it.
		if (this.bagGrid.count() <= 0 && this.subMenuOpen) {
			this.subMenuOpen = false;
			this.cursorIndex = this.savedCursor;
		}

	}

	public void checkTips() {

		// The listed levels run the script's opening label for the ring effect that
		// drawMapTransition and startClose later close.
		if (this.levelId == 37 || this.levelId == 26 || this.levelId == 58 || this.levelId == 0 || this.levelId == 38
				|| this.levelId == 8 || this.levelId == 54 || this.levelId == 52) {
			game.script.loadScript("zhuzi");
			game.script.runLabel("open_zhuzi");
		}
		// TIP_STEP makes the tutorial tips one-shot and ordered. Level 58 shows tip 0 only at step
		// 0, level 59 tip 1 only at step 1, and so on. Revisiting a level, or skipping ahead,
		// shows nothing.
		if (this.levelId == 58 && game.hero.attributes[game.hero.TIP_STEP] == 0) {
			game.script.loadScript("tishi_0");
			game.script.runLabel("t_tishi_0");
			game.hero.attributes[game.hero.TIP_STEP]++;
			return;
		} else if (this.levelId == 59 && game.hero.attributes[game.hero.TIP_STEP] == 1) {
			game.script.loadScript("tishi_0");
			game.script.runLabel("t_tishi_1");
			game.hero.attributes[game.hero.TIP_STEP]++;
			return;
		} else if (this.levelId == 25 && game.hero.attributes[game.hero.TIP_STEP] == 2) {
			game.script.loadScript("tishi_0");
			game.script.runLabel("t_tishi_2");
			game.hero.attributes[game.hero.TIP_STEP]++;
			return;
		} else if (this.levelId == 27 && game.hero.attributes[game.hero.TIP_STEP] == 3) {
			game.script.loadScript("tishi_0");
			game.script.runLabel("t_tishi_3");
			game.hero.attributes[game.hero.TIP_STEP]++;
			return;
		} else if (this.levelId == 28 && game.hero.attributes[game.hero.TIP_STEP] == 4) {
			game.script.loadScript("tishi_0");
			game.script.runLabel("t_tishi_4");
			game.hero.attributes[game.hero.TIP_STEP]++;
			return;
		} else if (this.levelId == 30 && game.hero.attributes[game.hero.TIP_STEP] == 5) {
			game.script.loadScript("tishi_0");
			game.script.runLabel("t_tishi_5");
			game.hero.attributes[game.hero.TIP_STEP]++;
			return;
		}

	}

	/**
	 * Draws four mirrored copies of a ring image around the hero and fills the screen outside them
	 * dark. While closing, the offsets grow each frame until all reach their targets, which ends
	 * the dimming for this level.
	 */
	public void drawMapTransition(Graphics g, int stage) {
		if (!this.mapDimmed) {
			return;
		}
		int isback = 0;

		int mapX = CellGeometry.toScreenX(game.hero.getX(0))
				- 43;
		int mapY = CellGeometry.toScreenY(game.hero.getY(0))
				- 15;

		// Image column flips every two frames. Closing forces column 1 of row 3, the same image
		// startClose measures.
		if (animTick / 2 % 2 == 0) {
			isback = 0;
		} else {
			isback = 1;
		}

		if (closing) {
			isback = 1;
			stage = 3;
		}
		int w = this.yuanImages[this.tileFrameTable[stage][isback]].getWidth();
		int h = this.yuanImages[this.tileFrameTable[stage][isback]].getHeight();
		g.drawImage(this.yuanImages[this.tileFrameTable[stage][isback]], mapX
				- this.closeOffsetLeft - 33, mapY - this.closeOffsetTop, Graphics.BOTTOM | Graphics.LEFT);

		GridUtil.drawTransformed(this.yuanImages[this.tileFrameTable[stage][isback]],
				g, 1, mapX - this.closeOffsetLeft - 33,
				mapY + this.closeOffsetBottom);
		GridUtil.drawTransformed(this.yuanImages[this.tileFrameTable[stage][isback]],
				g, 2, (mapX + w) + this.closeOffsetRight - 33, mapY
				- h - this.closeOffsetTop);
		GridUtil.drawTransformed(this.yuanImages[this.tileFrameTable[stage][isback]],
				g, 3, (mapX + w) + this.closeOffsetRight - 33, mapY
				+ this.closeOffsetBottom);

		g.setColor(20, 20, 20);
		g.fillRect(0, 0, game.screenWidth, mapY - h - this.closeOffsetTop);// 上
		g.fillRect(0, mapY + h + this.closeOffsetBottom, game.screenWidth, game.screenHeight
				- (mapY + h));// 下
		g.fillRect(0, 0, mapX - this.closeOffsetLeft - 33, game.screenHeight);// 左
		g.fillRect(mapX + w * 2 + this.closeOffsetRight - 33, 0, game.screenWidth, game.screenHeight);// 右
		if (closing) {
			if (closeOffsetTop < closeTargetTop) {
				closeOffsetTop += 6;
			}
			if (closeOffsetBottom < closeTargetBottom) {
				closeOffsetBottom += 6;
			}
			if (closeOffsetLeft < closeTargetLeft) {
				closeOffsetLeft += 3;
			}
			if (closeOffsetRight < closeTargetRight) {
				closeOffsetRight += 3;
			}
			if (closeOffsetTop >= closeTargetTop && closeOffsetBottom >= closeTargetBottom
					&& closeOffsetLeft >= closeTargetLeft && closeOffsetRight >= closeTargetRight) {
				mapDimmed = false;
				closeDone = true;
				closing = false;// 结束关闭
				return;
			}

		}

		// Called every frame while dimmed; startClose only acts once closeStage is 4 and no close
		// is running.
		this.startClose();

	}

	/**
	 * Targets are taken once at start from the hero's screen position. With the hero at screen y
	 * 165, startY is 150, and an image 40 high gives a top target of 110.
	 */
	public void startClose() {
		if (!closing && this.closeStage == 4) {
			int startX = CellGeometry.toScreenX(game.hero.getX(0))
					- 38;
			int startY = CellGeometry.toScreenY(game.hero.getY(0))
					- 15;
			int w = yuanImages[tileFrameTable[3][1]].getWidth();
			int h = yuanImages[tileFrameTable[3][1]].getHeight();
			this.closeTargetTop = startY - h;
			this.closeTargetBottom = game.screenHeight - (startY + h);
			this.closeTargetLeft = startX + w;
			this.closeTargetRight = game.screenWidth;
			closing = true;
			game.script.loadScript("zhuzi");
			game.script.runLabel("close_zhuzi");
		}

	}

	/**
	 * Levels 0 and 58 dim only while the hero's tile row is 19 to 48. The other listed levels dim
	 * throughout until a close completes.
	 */
	public void updateMapDim() {
		if (this.closeDone) {
			return;
		}
		if (levelId == 0 || levelId == 58) {
			if (game.hero.getY(0) / 16 >= 19 && game.hero.getY(0) / 16 <= 48) {
				if (!mapDimmed) {
					mapDimmed = true;
				}
			} else {
				mapDimmed = false;
			}
		} else if (this.levelId == 38 || this.levelId == 51 || this.levelId == 8 || this.levelId == 52
				|| this.levelId == 54) {
			if (!mapDimmed) {
				mapDimmed = true;
			}
		}
	}

	/**
	 * System menu panel. Help text and the purchase panel each draw their own layout and return.
	 * Otherwise a cursor frame moves 19 pixels per row, and the sound icon reflects
	 * GameContext.soundOn.
	 */
	public void drawMenuOverlay(Graphics g) {
		int screenW = game.screenWidth;
		int screenH = game.screenHeight;
		if (!this.menuVisible) {
			if (animateDialog(g, false)) {
				screenState = 0;
			}
			return;
		} else if (animateDialog(g, true)) {

			int left = (screenW - 170) / 2;
			int top = (screenH - 200) / 2;
			int y = 19, h1 = 126, footerY = 40;

			int a1X = 0;

			int a1Y = 0;

			int h1Y = 0;
			uiPanel.paint(g, 20, null, this.game.marginX / 2, (game.screenHeight - 320) / 2);

			// 绘制帮助面板
			if (this.helpOpen) {
				drawCheckerBg(g);
				this.game.textBox.setText("向右行走：方向键右或数字键6#r向左行走：方向键左或数字键4#r向上行走：方向键上或数字键2#r向下行走：方向键下或数字键8#r攻击确定：开火键或数字键5#r获得风仗后0号键使用#r快捷键：数字键1，数字键3，数字键7#r数字键9：查看地图#r游戏中角色拥有4个卷轴，可以任意设置卷轴的位置。按住攻击键发出卷轴的威力。#r在游戏中消灭BOSS就能够获得技能。快捷键使用技能。",
						screenW - 10, screenH - 20, false, 0, 16777215);

				// 绘制面板

				this.game.textBox.paint(g, 10, 8, false);
				if (this.game.textBox.pageCount() > 1) {
					g.drawString(this.game.textBox.currentPage() + " / "
							+ this.game.textBox.pageCount(), game.screenWidth / 2, game.screenHeight - 25,
							Graphics.HCENTER | Graphics.TOP);
				}
				g.setClip(0, 0, game.screenWidth, game.screenHeight);
				g.drawImage(uiImages[58], game.screenWidth, game.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
				return;
			} else if (this.confirmMenuOpen) {
				uiPanel.paint(g, 19, null, this.game.marginX / 2, (game.screenHeight - 320) / 2);
				g.drawImage(uiImages[58], left + 160, top + 200, Graphics.BOTTOM | Graphics.RIGHT);
				GridUtil.drawTransformed(
						uiImages[6],
						g,
						0,
						left + 32 + (this.animTick / 2 % 2),
						top + footerY + 20 + (this.animTick / 2 % 2)
								+ (this.saveCursor * 32) - 15);
				// Confirm panel lines are 32 pixels apart, matching saveCursor 0 and 1.
				GridUtil.drawTransformed(uiImages[6], g, 2,
						left + 130 - (this.animTick / 2 % 2), top
								+ footerY + 20 + (this.animTick / 2 % 2)
								+ (this.saveCursor * 32) - 15);
				GridUtil.drawTransformed(uiImages[6], g, 1, left
						+ 32 + (this.animTick / 2 % 2), top
						+ footerY + 35 - (this.animTick / 2 % 2)
						+ (this.saveCursor * 32) - 15);
				GridUtil.drawTransformed(uiImages[6], g, 3,
						left + 130 - (this.animTick / 2 % 2), top
								+ footerY + 35 - (this.animTick / 2 % 2)
								+ (this.saveCursor * 32) - 15);
				g.setClip(0, 0, screenW, screenH);
				return;

			} else {
				GridUtil.drawTransformed(uiImages[6], g,
						0,
						(left + 32 + a1X + (this.animTick
								/ 2 % 2)), (top
										+ footerY + a1Y + (this.animTick
												/ 2 % 2) + (this.cursorIndex * y)));
				GridUtil
						.drawTransformed(uiImages[6], g, 2,
								(left + 130 - a1X - (this.animTick
										/ 2 % 2)), (top
												+ footerY + a1Y + (this.animTick
														/ 2 % 2) + (this.cursorIndex * y)));
				GridUtil
						.drawTransformed(uiImages[6], g, 1,
								(left + 32 + a1X + (this.animTick
										/ 2 % 2)), (top
												+ footerY + h1Y + 15 - (this.animTick
														/ 2 % 2) + (this.cursorIndex * y)));
				GridUtil
						.drawTransformed(uiImages[6], g, 3,
								(left + 130 - a1X - (this.animTick
										/ 2 % 2)), (top
												+ footerY + h1Y + 15 - (this.animTick
														/ 2 % 2) + (this.cursorIndex * y)));
				g.setClip(0, 0, screenW, screenH);
				g.drawImage(uiImages[58], left + 160, top + 200, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(uiImages[56], left + 10, top + 200, Graphics.BOTTOM | Graphics.LEFT);

				if (GameContext.soundOn) {
					g.drawImage(uiImages[186], left + 123, top + h1, Graphics.VCENTER | Graphics.HCENTER);
				} else {
					g.drawImage(uiImages[188], left + 123, top + h1, Graphics.VCENTER | Graphics.HCENTER);
				}
			}

			return;
		}

	}

	public void drawBackdrop(Graphics g) {
		int disX = 0, disY = 0;
		// Camera movement since the previous frame. A saved value of 0 is treated as unknown and
		// gives no movement.
		if (this.cameraX != 0) {
			disX = CellGeometry.getCameraX() - this.cameraX;
		}
		if (this.cameraY != 0) {
			disY = CellGeometry.getCameraY() - this.cameraY;
		}
		if (cloudsOn) {
			for (int yunindex = 0; yunindex < 4; yunindex++) {
				if (this.cloudState[yunindex][0] == 1) {
					// A cloud moves right by its speed and against the camera's scroll. It is
					// dropped once its screen x passes 240.
					this.cloudState[yunindex][3] = this.cloudState[yunindex][3] + this.cloudState[yunindex][1] - disX;
					this.cloudState[yunindex][2] = this.cloudState[yunindex][2] - disY;

					g.drawImage(cloudImages[yunindex], this.cloudState[yunindex][3], this.cloudState[yunindex][2], 0);
					if (CellGeometry.toScreenX(this.cloudState[yunindex][3]) > 240) {
						this.cloudState[yunindex][0] = 0;
					}
				}

			}

			// Only clouds 0 and 1 are respawned, each 240 pixels left of the camera, 10 below its
			// top, with speed from random(2, 5).
			for (int yunindex = 0; yunindex < 2; yunindex++) {
				if (this.cloudState[yunindex][0] == 0) {
					this.cloudState[yunindex][0] = 1;
					this.cloudState[yunindex][1] = GridUtil.random(2, 5);
					this.cloudState[yunindex][2] = CellGeometry.getCameraY() + 10;
					this.cloudState[yunindex][3] = CellGeometry.getCameraX() - 240;
				}
			}

		}

	}

	public void updateQuestFlags() {

		this.questFlagA = true;
		this.questFlagB = true;
		this.questFlagC = true;
		int quest = 0;
		// The loop keeps only the last catalog entry; an empty catalog leaves quest at 0.
		for (int i = 0; i < ItemCatalog.count(); i++) {
			quest = ItemCatalog.get(i);
		}

		switch (quest) {
		case 0:
			if (this.levelId == 58) {
				this.questFlagA = false;
			}
			break;
		case 1:
			if (this.levelId == 21 || this.levelId == 57 || this.levelId == 35) {
				this.questFlagB = false;
			}
			if (this.levelId == 35) {
				this.questFlagC = false;
			}

			break;
		case 2:
			if (this.levelId == 57 || this.levelId == 35) {
				this.questFlagB = false;
			}
			if (this.levelId == 35) {
				this.questFlagC = false;
			}

			break;
		case 3:
		case 4:
		case 5:

			if (this.levelId == 6 || this.levelId == 57 || this.levelId == 35) {
				this.questFlagB = false;
			}
			if (this.levelId == 35) {
				this.questFlagC = false;
			}

			break;
		case 6:

			if (this.levelId == 6 || this.levelId == 35) {
				this.questFlagB = false;
			}
			if (this.levelId == 35) {
				this.questFlagC = false;
			}

			break;
		case 7:
		case 8:
		case 9:
		case 10:
			if (this.levelId == 6 || this.levelId == 33) {
				this.questFlagB = false;
			}
			if (this.levelId == 35) {
				this.questFlagC = false;
			}
			break;
		case 12:
			if (this.levelId == 6 || this.levelId == 33 || this.levelId == 48) {
				this.questFlagB = false;
			}
			if (this.levelId == 35) {
				this.questFlagC = false;
			}
			break;
		case 15:
			if (this.levelId == 6 || this.levelId == 33 || this.levelId == 48) {
				this.questFlagB = false;
			}
			if (this.levelId == 35) {
				this.questFlagC = false;
			}

			break;
		// Case 13 has no break, so the case 14 test runs right after it with the same condition.
		case 13:
			if (this.levelId == 6 || this.levelId == 33 || this.levelId == 48) {
				this.questFlagB = false;
			}
		case 14:
			if (this.levelId == 6 || this.levelId == 33 || this.levelId == 48) {
				this.questFlagB = false;
			}

			break;
		case 11:
			if (this.levelId == 35) {
				this.questFlagC = false;
			}

			break;
		}
		System.out.println("任务：" + quest);
	}

	public void drawResultPopup(Graphics g) {
		String text = "";
		// 设置剪切区域，覆盖整个游戏屏幕
		g.setClip(0, 0, game.screenWidth, game.screenHeight);

		// 绘制彩色格子背景
		drawCheckerBg(g);

		// Stage 0 lists the counters with the #r line markers the text box splits on. Stage 1
		// polls the uploader each frame, moving to 2 when it is done or to 3 when it times out.
		if (this.loadStage == 0) {

			text = "本次杀敌积分：" + this.stats[STAT_KILLS] + "#r本次击杀首领：" + this.stats[STAT_BOSSES]
					+ "#r小游戏积分：" + this.stats[STAT_MINIGAME] + "#r消费金币积分" + this.stats[STAT_GOLD_SPENT] + "#r获得技能："
					+ this.stats[STAT_SKILLS_LEARNT] + "#r使用技能：" + this.stats[STAT_SKILLS_USED] + "#r使用道具:" + this.stats[STAT_ITEMS_USED]
					+ "#r剧情积分：" + this.stats[STAT_STORY] + "#r累计积分：" + this.stats[STAT_TOTAL] + "#r#t#t"
					+ "您可以免费上传QQ游戏积分（不含通信费）参与排名。与本游戏的其他玩家和QQ好友进行挑战，还有机会赢得游戏奖励！进入游戏论坛产看更多详细PK战况。";
			this.game.textBox.setText(text, game.screenWidth - 10,
					game.screenHeight - 20, false, 0, 16777215);

			// 绘制面板
			this.game.textBox.paint(g, 0, 0, false);
			if (this.game.textBox.pageCount() > 1) {
				g.drawString(this.game.textBox.currentPage() + " / "
						+ this.game.textBox.pageCount(), game.screenWidth / 2, game.screenHeight - 25,
						Graphics.HCENTER | Graphics.TOP);
			}

			g.setClip(0, 0, game.screenWidth, game.screenHeight);
			g.setColor(16777215);
			g.drawString("上传", 0, game.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("返回", game.screenWidth, game.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		} else if (this.loadStage == 1) {
			if (game.uploader.isDone()) {
				this.loadStage = 2;
				game.textBox.reset();
			} else if (game.uploader.isTimedOut()) {
				this.loadStage = 3;
				game.textBox.reset();
			}

			g.setColor(16777215);
			g.setClip(0, 0, game.screenWidth, game.screenHeight);
			g.drawString("上传中", game.screenWidth / 2, game.screenHeight / 2,
					Graphics.HCENTER | Graphics.BOTTOM);
		} else if (this.loadStage == 2) {
			// 显示上传结果
			if (this.game.textBox.isEmpty()) {
				this.game.textBox.setText(
						game.uploader.getResponse(),
						game.screenWidth - 16, game.screenWidth - 33, false,
						0, 16777215);
			}

			this.game.textBox.paint(g, 8, 8, false);
			if (this.game.textBox.pageCount() > 1) {
				g.drawString(this.game.textBox.currentPage() + " / "
						+ this.game.textBox.pageCount(), game.screenWidth / 2, game.screenHeight - 25,
						Graphics.HCENTER | Graphics.TOP);
			}
			g.setColor(16777215);
			g.drawString("更多战况", 0, game.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("返回", game.screenWidth, game.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		} else if (this.loadStage == 3) {
			g.setColor(16777215);
			g.drawString("上传超时", game.screenWidth / 2, game.screenHeight / 2,
					Graphics.HCENTER | Graphics.BOTTOM);
			g.drawString("返回", game.screenWidth, game.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		}

	}

	/**
	 * Fills the screen with one colour, then fills 32-pixel squares in alternate cells, shifting
	 * by one each row.
	 */
	public void drawCheckerBg(Graphics g) {
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
		g.setColor(15154063);
		g.fillRect(0, 0, game.screenWidth, game.screenHeight);
		g.setColor(16010406);
		int w = 32, h = 32;
		// 交错填充棋盘格
		for (int x = 0; x < game.screenWidth + 1; x++) {
			for (int y = 0; y < game.screenHeight / h; y++) {
				if (y % 2 == 0) {
					if (x % 2 == 0) {
						g.fillRect(x * w, y * h, w, h);
					}
				} else {
					if (x % 2 != 0) {
						g.fillRect(x * w, y * h, w, h);
					}
				}
			}
		}
	}
}
