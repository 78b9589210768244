import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

import engine.ui.text.TextPanel;

/**
 * The one Canvas. One game thread repaints it TIMER_FRAMES times a second and applies the state
 * changes asked for with setState. state picks what is painted and where keys go: 1 loading, 2 the
 * title menu, 3 play, 4 the shop.
 */
public class GameContext extends Canvas implements Runnable {

   public static int screenWidth;
   public static int screenHeight;
   public static byte state;
   static byte nextState = -1;
   static GameContext current;
   public static String musicFile;
   public static boolean soundOn = false;
   public static boolean askSound = false;
   public static String[] links = new String[]{"http://localhost/forum", "http://localhost/games"};
   // The level the hero left by its door; loadActors enters him at the door leading back to it.
   public static int fromLevel = -1;
   public int marginX;
   public Image firstLogo;
   public Image secondLogo;
   public String infoText = "九玄千山缘#r版本 1.0#r#r数千年前仙魔大战，魔道被灭，仙器散失。如今预言再现，血魔将临。少年与叶馨结伴上千山拜师学艺，一路穿过村落、迷宫与战场，击败首领，习得技能，收集心灵碎片与宝物。#r#r操作：方向键或数字键2、4、6、8行走，开火键或5键攻击，与人物交谈；数字键1、3、7、0使用技能；左软键打开系统菜单，右软键打开游戏菜单。#r#r本游戏为演示版本。";
   public String moreGamesUrl = links[1];
   public CMidlet midlet;
   public LinkOpener linkOpener;
   public TextPanel textBox = new TextPanel();
   public GameMenuScreen menu;
   public GameplayScreen gameplay;
   public Player hero;
   public EnemyLayer enemies;
   public NpcLayer npcs;
   public UnitAI effects;
   public engine.world.Unit weather;
   public BoardCanvas scene;
   public EffectLayer map;
   public GameScript script;
   public SmsShop shop;
   public ScoreUploader uploader;
   int loadProgress;
   byte pressedIn;
   boolean running;
   Thread thread;
   javax.microedition.media.Player tune;
   String tuneFile;

   public GameContext(CMidlet midlet) {
      this.setFullScreenMode(true);
      current = this;
      this.midlet = midlet;
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      this.marginX = screenWidth - 240;
      this.linkOpener = new LinkOpener(midlet);
      try {
         this.firstLogo = Image.createImage("/img/logo0.png");
         this.secondLogo = Image.createImage("/img/logo1.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.hero = new Player(this);
      this.enemies = new EnemyLayer(this);
      this.npcs = new NpcLayer(this);
      this.effects = new UnitAI(true, this);
      this.weather = new engine.world.Unit(true);
      this.hero.init(10, (byte) 3);
      this.enemies.init(40, (byte) 4);
      this.npcs.init(60, (byte) 1);
      this.weather.init(80, (byte) 6);
      this.scene = new BoardCanvas(0, 0, screenWidth, screenHeight, this);
      this.map = new EffectLayer(this);
      this.script = new GameScript(this);
      this.shop = new SmsShop(this);
      this.uploader = new ScoreUploader(this);
      this.gameplay = new GameplayScreen(this);
      this.gameplay.loadTitleImages();
      this.openMenu();
   }

   void openMenu() {
      this.menu = new GameMenuScreen();
      this.menu.initialize(this, this.midlet);
      state = 2;
   }

   /**
    * Asks for a state change; the game thread carries it out before the next frame.
    */
   public static void setState(byte newState) {
      nextState = newState;
   }

   /**
    * Carries out a pending setState: from the menu to 3 loads a game, within play to 3 changes
    * level, from play to 2 wipes the screen, ends the game and opens the menu.
    */
   void update() {
      byte target = nextState;
      if(target < 0) {
         return;
      }

      nextState = -1;
      byte from = state;
      if(target == 3) {
         this.loadProgress = 0;
         state = 1;
         this.gameplay.onTransition(state, 0);
         if(from == 2) {
            this.menu.release();
            this.menu = null;
            this.gameplay.enter();
         } else {
            this.gameplay.leaveLevel();
         }

         this.gameplay.enterLevel();
         GameplayScreen.screenState = 0;
         state = 3;
      } else if(target == 2 && from != 2 && GameplayScreen.screenState != 3) {
         // Play ends behind the wipe, which asks for the title again once the screen is covered.
         this.gameplay.startTransitionA();
         state = 3;
      } else if(target == 2 && from != 2) {
         this.gameplay.exit();
         GameplayScreen.screenState = 0;
         this.openMenu();
      } else {
         state = target;
      }
   }

   public void tickLoading() {
      ++this.loadProgress;
      if(this.running) {
         this.repaint();
         this.serviceRepaints();
      }
   }

   public void playEffect(int id) {
      if(soundOn) {
         try {
            javax.microedition.media.Player effect = Manager.createPlayer(this.getClass().getResourceAsStream("/music/effect" + id + ".mid"), "audio/midi");
            effect.start();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   // The camera shakes for amount frames.
   public void shakeScreen(int amount) {
      this.map.shakeX = amount;
      this.map.shakeY = amount;
   }

   /**
    * The tune in musicFile plays in a loop while soundOn; it stops when sound is turned off.
    */
   void updateMusic() {
      String file = soundOn ? musicFile : null;
      if(file == null ? this.tuneFile == null : file.equals(this.tuneFile)) {
         return;
      }

      this.stopMusic();
      this.tuneFile = file;
      if(file != null) {
         try {
            InputStream in = this.getClass().getResourceAsStream("/music/" + file);
            this.tune = Manager.createPlayer(in, "audio/midi");
            this.tune.setLoopCount(-1);
            this.tune.start();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   void stopMusic() {
      if(this.tune != null) {
         this.tune.close();
         this.tune = null;
      }

      this.tuneFile = null;
   }

   public void start() {
      if(!this.running) {
         this.running = true;
         this.thread = new Thread(this);
         this.thread.start();
      }
   }

   public void stop() {
      this.running = false;
   }

   public void run() {
      while(this.running) {
         long begin = System.currentTimeMillis();
         this.update();
         this.updateMusic();
         this.repaint();
         this.serviceRepaints();
         long left = 1000 / GameplayScreen.TIMER_FRAMES - (System.currentTimeMillis() - begin);
         if(left > 0) {
            try {
               Thread.sleep(left);
            } catch (InterruptedException e) {
            }
         }
      }
   }

   protected void paint(Graphics g) {
      g.setClip(0, 0, screenWidth, screenHeight);
      switch(state) {
      case 1:
         this.gameplay.drawLoading(g, this.loadProgress, 0);
         break;
      case 2:
         this.menu.paint(g);
         break;
      case 3:
         this.gameplay.paint(g);
         // The rain's flashes of lightning.
         SnowEffect.fadeScreen(g);
         break;
      case 4:
         this.gameplay.drawPauseMenu(g);
      }
   }

   // Arrow and fire keys go on as their game actions, every other key as its key code.
   int translate(int keyCode) {
      int action = keyCode < 0 ? this.getGameAction(keyCode) : 0;
      return action != 0 ? action : keyCode;
   }

   protected void keyPressed(int keyCode) {
      int key = this.translate(keyCode);
      this.pressedIn = state;
      if(state == 2) {
         this.menu.onKey(key);
      } else if(state == 3) {
         this.gameplay.onKey(key);
      }
   }

   protected void keyReleased(int keyCode) {
      int key = this.translate(keyCode);
      if(state == 2) {
         this.menu.onKeyRelease(key);
      } else if(state == 3) {
         this.gameplay.forwardKey(key);
      } else if(state == 4 && this.pressedIn == 4) {
         // The release of the key that opened the shop is not the shop's.
         this.gameplay.onKeyRelease(key);
      }
   }

   protected void pointerPressed(int x, int y) {
      this.gameplay.onPointerPressed(x, y);
   }

   protected void pointerReleased(int x, int y) {
      this.gameplay.onPointerReleased(x, y);
   }

   protected void pointerDragged(int x, int y) {
      this.gameplay.onPointerDragged(x, y);
   }

   protected void sizeChanged(int w, int h) {
      this.gameplay.onSizeChanged(w, h);
   }
}
