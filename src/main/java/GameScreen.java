import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.data.DataReader;
import engine.game.dialog.DialogBox;
import engine.game.image.ImageLoader;
import engine.ui.text.TextPanel;

public class GameScreen {

   /**
    * Current screen id; it holds one of the values given to the state fields in the constructor,
    * and both paint and handleKey switch on it using the same numbers as literals.
    */
   private byte state;
   /**
    * Counts paint calls and is never reset, so intro timing reads the total since construction,
    * and frame / 2 % 2 flips between 0 and 1 every two paints for blinking and bobbing.
    */
   private int frame;
   // screen state ids, assigned in the constructor
   private final byte stateIntro;
   private final byte stateSound;
   private final byte stateSkip;
   private final byte stateMenu;
   private final byte stateDownload;
   private final byte stateHelp;
   private final byte stateAbout;
   private final byte stateMoreGames;
   private final byte stateBlank;
   private final byte statePlaceholderC;
   private final byte stateStory;
   private final byte statePlaceholderB;
   private final byte stateReserved;
   private final byte statePlaceholderA;
   private final byte stateCopyright;
   private final byte stateRanking;
   private GameContext game;
   private CMidlet midlet;
   /**
    * Static, so it outlives a GameScreen; the constructor reads it to start at the intro before
    * init clears it after loading the FlashPlayer frames.
    */
   public static boolean firstRun;
   FlashPlayer stage;
   public int screenWidth;
   public int screenHeight;
   /**
    * Maps a menu cursor position to a menu item id; the id picks both the label image images[3 +
    * id] and the action in handleKey.
    */
   public byte[] menuOrder;
   public byte menuIndex;
   /**
    * Cursor on the help screen; it is reset to 0 each time help is opened from the menu.
    */
   public byte selectIndex;
   public Image[] soundImages;
   /**
    * Filled in imageNames order, so every images[n] lookup in the draw methods depends on that
    * ordering; for example images[23] is loaded from the 24th name.
    */
   public Image[] images;
   public Image[] flashImages;
   public String[] imageNames;
   /**
    * False until the first key press on the main menu; that press is swallowed and only switches
    * the menu from the blinking prompt to the selectable items.
    */
   public boolean keyReady;
   public Image[] helpData;
   /**
    * Story pacing: waitCounter counts up to 3 before a text and back down after it, storyTimer
    * holds a finished text for 60 paints, storyIndex picks the text and storyDone tells which way
    * the wait runs.
    */
   public int waitCounter;
   public int storyIndex;
   public int storyTimer;
   public String[] storyTexts;
   public boolean storyDone;
   public byte[] optionOrder;
   /**
    * 0 while ranking data is loading, 1 once the uploader reports it loaded; Back on the ranking
    * page is only accepted at 1.
    */
   private byte rankingStage;
   DialogBox helpReader;
   Image copyrightImage;

   /**
    * Needs imageNames from the constructor to size images. An IOException from any load leaves the
    * try block, so every resource after the failing one stays null, while the menu music and story
    * counters below are still set.
    */
   public void init(GameContext game, CMidlet midlet) {
      this.game = game;
      this.midlet = midlet;
      this.soundImages = new Image[2];
      this.images = new Image[this.imageNames.length];
      this.flashImages = new Image[3];
      this.keyReady = false;
      this.screenWidth = this.game.screenWidth;
      this.screenHeight = this.game.screenHeight;
      this.menuIndex = 0;
      this.menuOrder = new byte[]{0, 1, 6, 2, 3, 4, 5};

      try {
         for(int i = 0; i < this.imageNames.length; ++i) {
            this.images[i] = ImageLoader.load("/img/" + this.imageNames[i] + ".dat");
         }

         this.soundImages[0] = ImageLoader.load("/img/sound_0.dat");
         this.soundImages[1] = ImageLoader.load("/img/sound_1.dat");
         this.flashImages[0] = ImageLoader.load("/flash/m0.dat");
         this.flashImages[1] = ImageLoader.load("/flash/m20.dat");
         this.flashImages[2] = ImageLoader.load("/flash/m1.dat");
         this.copyrightImage = Image.createImage("/img/copyright.png");
         this.stage = new FlashPlayer();
         // FlashPlayer frames and data are loaded only on the first run; later instances start the
         // player without loading them.
         if(firstRun) {
            this.stage.loadFrames("/flash/m", 23);
            this.stage.loadData("/flash/9x.dat");
            firstRun = false;
         }

         this.stage.start();
         this.helpData = DataReader.readImages("/da/help.data");
         this.helpReader = new DialogBox(this.helpData, "/img/help.bin");
         this.game.gameplay.loadStage = 0;
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.game.musicFile = "menu.mid";
      this.waitCounter = 0;
      this.storyIndex = 0;
      this.storyTimer = 0;
      this.storyDone = false;
   }

   /**
    * Drops references so the screen can be discarded. stage must be non-null here, so init has to
    * have reached the FlashPlayer creation, and afterwards any draw or key path that reads game
    * would fail.
    */
   public void release() {
      this.game = null;
      this.images = null;
      this.flashImages = null;
      this.helpData = null;
      this.helpReader = null;
      this.stage.release();
      this.stage = null;
      this.menuOrder = null;
   }

   /**
    * Sequenced by frame alone: paints 0 to 19 show the first logo on white, 20 to 39 the second
    * logo on black, 40 to 60 draw nothing, and paint 61 switches to the sound prompt. Anchor 3 is
    * HCENTER | VCENTER, which centres each logo.
    */
   private void drawIntro(Graphics g) {
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      if(this.frame < 20) {
         g.setColor(16777215);
         g.fillRect(0, 0, this.screenWidth, this.screenHeight);
         g.drawImage(this.game.firstLogo, this.screenWidth / 2, this.screenHeight / 2, 3);
      } else if(this.frame < 40) {
         g.setColor(0);
         g.fillRect(0, 0, this.screenWidth, this.screenHeight);
         g.drawImage(this.game.secondLogo, this.screenWidth / 2, this.screenHeight / 2, 3);
      } else if(this.frame > 60) {
         this.game.gameplay.mode = 1;
         this.state = this.stateSound;
      }

   }

   /**
    * The second prompt image sits below the centred first one by that image's height plus 5
    * pixels. The labels use anchors 36 (BOTTOM | LEFT) and 40 (BOTTOM | RIGHT) to sit in the
    * bottom corners. soundImages must still be set, since handleKey nulls it when leaving this
    * state.
    */
   private void drawYesNo(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
      g.drawImage(this.soundImages[0], this.game.screenWidth / 2, this.game.screenHeight / 2, 3);
      g.drawImage(this.soundImages[1], this.game.screenWidth / 2, this.game.screenHeight / 2 + this.soundImages[0].getHeight() + 5, 3);
      g.setColor(16777215);
      g.drawString("是", 0, this.game.screenHeight, 36);
      g.drawString("否", this.game.screenWidth, this.game.screenHeight, 40);
   }

   private void drawSkip(Graphics g) {
      if(this.stage != null) {
         g.setColor(0);
         g.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
         // The animation is clipped to a fixed 240 x 320 area while it draws, then the full-screen
         // clip is restored for the skip label.
         g.setClip(0, 0, 240, 320);
         this.stage.draw(g, this.game.screenWidth / 2, this.game.screenHeight / 2);
         g.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
         g.setColor(16777215);
         g.drawString("跳过", this.game.screenWidth, this.game.screenHeight, 40);
         // Leaving for the menu happens on its own once the FlashPlayer finishes; handleKey offers
         // the same exit on key -7.
         if(this.stage.isFinished()) {
            this.state = this.stateMenu;
         }
      }

   }

   private void drawMainMenu(Graphics g) {
      g.drawImage(this.flashImages[0], this.game.screenWidth / 2, this.game.screenHeight / 2, 3);
      g.drawImage(this.flashImages[2], this.game.screenWidth / 2 - 20, this.game.screenHeight / 2 - 80, 3);
      g.drawImage(this.flashImages[1], this.game.screenWidth / 2, this.game.screenHeight / 2, 3);
      g.drawImage(this.copyrightImage, this.game.screenWidth / 2, this.game.screenHeight, 33);
      if(!this.keyReady) {
         if(this.frame / 2 % 2 == 0) {
            g.drawImage(this.images[0], this.game.screenWidth / 2, this.game.screenHeight - 20, 3);
         } else {
            g.drawImage(this.images[1], this.game.screenWidth / 2, this.game.screenHeight - 20, 3);
         }
      } else {
         g.drawImage(this.images[2], this.game.screenWidth / 2 - 50 + this.frame / 2 % 2, this.game.screenHeight - 20, 3);
         // The right arrow reuses images[2] through GridUtil.drawTransformed, moves opposite to
         // the left one and sits 7 pixels higher.
         GridUtil.drawTransformed(this.images[2], g, 2, this.game.screenWidth / 2 + 45 - this.frame / 2 % 2, this.game.screenHeight - 20 - 7);
         g.drawImage(this.images[3 + this.menuOrder[this.menuIndex]], this.game.screenWidth / 2, this.game.screenHeight - 20 + this.frame / 2 % 2, 3);
         // Item id 4 toggles sound, so its label also shows images[15] or images[16] according to
         // game.soundOn.
         if(this.menuOrder[this.menuIndex] == 4) {
            if(this.game.soundOn) {
               g.drawImage(this.images[15], this.game.screenWidth / 2 + 30, this.game.screenHeight - 20 + this.frame / 2 % 2, 3);
            } else {
               g.drawImage(this.images[16], this.game.screenWidth / 2 + 30, this.game.screenHeight - 20 + this.frame / 2 % 2, 3);
            }
         }
      }

   }

   private void drawMoreGames(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
      g.setColor(16777215);
      // Width halves use >> 1. The right-hand label further down is right-aligned by measuring it
      // with the current font and keeping a 2-pixel margin.
      g.drawString("更多游戏", this.game.screenWidth >> 1, 10, 17);
      g.fillRect((this.game.screenWidth >> 1) - 40, 40, 80, 2);
      g.drawString("请访问：" + GameContext.links[1], this.game.screenWidth >> 1, this.game.screenHeight >> 1, 17);
      g.drawString("确认", 2, this.game.screenHeight - 25, 0);
      g.drawString("返回", this.game.screenWidth - 2 - g.getFont().stringWidth("返回"), this.game.screenHeight - 25, 0);
   }

   /**
    * Only paints a black screen with images[23] in the bottom-right corner and images[26] in the
    * bottom-left.
    */
   private void drawDownload(Graphics g) {
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(0);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(16777215);
      g.drawImage(this.images[23], this.screenWidth, this.screenHeight, 40);
      g.drawImage(this.images[26], 0, this.screenHeight, 36);
   }

   private void drawHelp(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      // Shows help page optionOrder[selectIndex], so cursor 1 shows page id 2 and cursor 6 shows
      // page id 1; the x position shifts right by half of game.marginX.
      this.helpReader.paint(g, this.optionOrder[this.selectIndex], null, 35 + this.game.marginX / 2, 5);
      // The full-screen clip is set again so the overlay below is not limited by any clip that
      // helpReader.paint leaves.
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(16777215);
      g.drawImage(this.images[23], this.screenWidth / 2 + 50, this.screenHeight / 2 + 83, 17);
      // The two arrows bob one pixel in opposite directions every two paints.
      TextPanel.drawDownArrow(g, this.screenWidth / 2 - 5, this.screenHeight / 2 + this.frame / 2 % 2 + 90, 16777215, 0, 5);
      TextPanel.drawUpArrow(g, this.screenWidth / 2 - 5, this.screenHeight / 2 - this.frame / 2 % 2 - 5 + 90, 16777215, 0, 5);
   }

   private void drawAbout(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      // The panel is a 200 x 304 box centred on the screen centre.
      GridUtil.drawPanel(g, 15154063, this.screenWidth / 2 - 100, this.screenHeight / 2 - 152, 200, 304, this.images[14], this.images[13]);
      g.drawImage(this.images[6], this.screenWidth / 2, 15, 3);
      g.setColor(16777215);
      g.drawImage(this.images[23], this.screenWidth / 2 + 70, this.screenHeight - 25, 17);
      // textBox gets the text again on every paint, while nextPage and previousPage from handleKey
      // choose the page.
      String value = this.game.infoText;
      // Screens at least 240 wide get a taller page (200 vs 150) and lose marginX from the
      // width.
      if(this.game.screenWidth >= 240) {
         this.game.textBox.setText(value, this.screenWidth - 60 - this.game.marginX, 200, false, 0, 16777215);
      } else {
         this.game.textBox.setText(value, this.screenWidth - 60, 150, false, 0, 16777215);
      }

      this.game.textBox.paint(g, 20, 25, false);
      // The page indicator only appears when the text spans more than one page.
      if(this.game.textBox.pageCount() > 1) {
         g.drawString(this.game.textBox.currentPage() + " / " + this.game.textBox.pageCount(), this.game.screenWidth / 2, this.game.screenHeight - 25, 17);
      }

   }

   private void drawBlank(Graphics g) {
   }

   /**
    * Plays the three story texts one at a time, driven only by paint calls. Each text waits three
    * paints while waitCounter goes from 0 to 3. It is then painted through textBox with its
    * progressive flag set and held for 60 more paints once textBox reports finished. Three paints
    * of blank background follow while waitCounter runs back down, so the first text appears on the
    * fourth paint after entering.
    */
   private void drawStory(Graphics g) {
      g.setColor(1850701);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      if(!this.storyDone) {
         if(this.waitCounter < 3) {
            ++this.waitCounter;
         } else {
            this.game.textBox.setText(this.storyTexts[this.storyIndex], this.screenWidth - 20, 200, true, 10, 11530745);
            this.game.textBox.paint(g, 10, 10, true);
            if(this.game.textBox.isFinished()) {
               if(this.storyTimer < 60) {
                  ++this.storyTimer;
               } else {
                  // Resetting textBox lets the next text start from its beginning; storyDone
                  // switches to the count-down branch.
                  this.game.textBox.reset();
                  this.storyDone = true;
                  ++this.storyIndex;
                  this.storyTimer = 0;
               }
            }
         }
      } else if(this.waitCounter > 0) {
         --this.waitCounter;
      } else {
         this.storyDone = false;
         // After the third text storyIndex is 3 and the game is switched to state 3; for smaller
         // values the next paint starts the wait for the following text.
         if(this.storyIndex >= 3) {
            this.game.setState((byte)3);
         }
      }

   }

   /**
    * Two-step page: while rankingStage is 0 it shows a waiting message and checks
    * uploader.isLoaded on each paint, then it lists the downloaded entries. The panel is 12 pixels
    * wider than the screen and starts at x -6, so it overhangs each edge by 6.
    */
   public void drawRanking(Graphics g) {
      GridUtil.drawPanel(g, 15154063, -6, 0, this.game.screenWidth + 12, this.game.screenHeight, this.images[14], this.images[13]);
      if(this.rankingStage == 0) {
         if(this.game.uploader.isLoaded()) {
            this.rankingStage = 1;
         }

         g.setColor(16777215);
         g.drawString("下载信息", this.game.screenWidth / 2, this.game.screenHeight / 2, 33);
      } else if(this.rankingStage == 1) {
         if(this.game.uploader.getEntries() != null) {
            g.setColor(16776960);
            g.drawString("积分榜单", this.game.screenWidth / 2, 10, 17);
            g.drawString("排名   分数   QQ昵称", 10, 35, 0);
            g.setColor(16777215);
            String[][] entries = this.game.uploader.getEntries();
            byte rowHeight = 25;
            byte rowTop = 60;
            // at most ten rows are shown
            int count = entries.length > 10?10:entries.length;

            // Row i is drawn at y = 60 + 25 * i, so the tenth row sits at y 285; each row shows
            // its rank, then entry column 0 and column 1.
            for(int i = 0; i < count; ++i) {
               g.drawString(i + 1 + "        " + entries[i][0] + "     " + entries[i][1], 15, rowTop + i * rowHeight, 0);
            }
         } else {
            g.setColor(16777215);
            g.drawString("无排行", this.game.screenWidth / 2, this.game.screenHeight / 2, 33);
         }

         g.drawImage(this.images[23], this.screenWidth / 2 + 70, this.screenHeight - 25, 17);
      }

   }

   private void drawPlaceholderA(Graphics g) {
   }

   private void drawPlaceholderB(Graphics g) {
   }

   private void drawPlaceholderC(Graphics g) {
   }

   public void handleKey(int keyCode) {
      switch(this.state) {
      case 0:
      default:
         break;
      case 1:
         // Key -6 turns sound on and -7 leaves game.soundOn unchanged. Both drop soundImages,
         // which only init reloads, so this prompt state must not be re-entered without calling
         // init again.
         if(keyCode == -6) {
            this.state = this.stateMenu;
            this.soundImages = null;
            this.game.soundOn = true;
         } else if(keyCode == -7) {
            this.state = this.stateMenu;
            this.soundImages = null;
         }
         break;
      case 2:
         if(keyCode == -7) {
            this.state = this.stateMenu;
         }
         break;
      case 3:
         // The first key on the menu only arms it, matching the prompt drawn by drawMainMenu.
         if(!this.keyReady) {
            this.keyReady = true;
            break;
         }

         // Moving before the first item wraps to the last position (index 6 of 7), and moving past
         // the last wraps to 0.
         if(keyCode == 52 || keyCode == 2) {
            if(this.menuIndex > 0) {
               --this.menuIndex;
            } else {
               this.menuIndex = (byte)(this.menuOrder.length - 1);
            }
            break;
         }

         if(keyCode == 54 || keyCode == 5) {
            if(this.menuIndex < this.menuOrder.length - 1) {
               ++this.menuIndex;
            } else {
               this.menuIndex = 0;
            }
            break;
         }

         // Only codes 53, -6 and 8 activate the item under the cursor; other keys are ignored.
         if(keyCode != 53 && keyCode != -6 && keyCode != 8) {
            break;
         }

         // Dispatches on the item id, not on the cursor position.
         switch(this.menuOrder[this.menuIndex]) {
         case 0:
            this.state = this.stateStory;
            this.game.textBox.reset();
            break;
         case 1:
            // Continue loads the save data. A levelId of 0 after loading falls back to the story
            // like item 0; otherwise a load is flagged and the game switches to state 3.
            this.game.gameplay.saveStore.load(100);
            if(this.game.gameplay.levelId == 0) {
               this.state = this.stateStory;
               this.game.textBox.reset();
            } else {
               this.game.textBox.reset();
               this.game.gameplay.pendingLoad = true;
               this.game.setState((byte)3);
            }
            break;
         case 2:
            this.selectIndex = 0;
            this.state = this.stateHelp;
            break;
         case 3:
            this.game.textBox.reset();
            this.state = this.stateAbout;
            break;
         case 4:
            this.game.soundOn = !this.game.soundOn;
            break;
         case 5:
            // Sound is turned off before the MIDlet exits.
            this.game.soundOn = false;
            this.midlet.exit();
            break;
         case 6:
            this.state = this.stateMoreGames;
            break;
         case 17:
            try {
               this.game.uploader.upload();
            } catch (IOException e) {
               e.printStackTrace();
            }
            break;
         case 18:
            // rankingStage goes back to 0 so the page waits for this download before listing
            // entries.
            this.state = this.stateRanking;
            this.game.uploader.download();
            this.rankingStage = 0;
            this.game.textBox.reset();
            break;
         case 19:
            this.state = this.stateDownload;
         }
         break;
      case 5:
         if(keyCode == -7) {
            this.state = this.stateMenu;
            break;
         }

         if(keyCode != 50 && keyCode != 1) {
            if(keyCode == 56 || keyCode == 6) {
               // selectIndex wraps within 0..6, matching the seven entries of optionOrder that
               // drawHelp indexes.
               if(this.selectIndex < 6) {
                  ++this.selectIndex;
               } else {
                  this.selectIndex = 0;
               }
            }
         } else if(this.selectIndex > 0) {
            --this.selectIndex;
         } else {
            this.selectIndex = 6;
         }
         break;
      case 6:
         // On the about page 50/1 and 56/6 page the shared textBox back and forth.
         if(keyCode == -7) {
            this.state = this.stateMenu;
         } else if(keyCode != 50 && keyCode != 1) {
            if(keyCode != 56 && keyCode != 6) {
               if(keyCode == -7) {
                  this.state = this.stateMenu;
               }
            } else {
               this.game.textBox.nextPage();
            }
         } else {
            this.game.textBox.previousPage();
         }
         break;
      case 7:
         if(keyCode == -6) {
            // Key -6 asks linkOpener to open game.moreGamesUrl and leaves this page in place.
            this.game.linkOpener.setTarget(this.game.moreGamesUrl);
            this.game.linkOpener.open();
         } else if(keyCode == -7) {
            this.state = this.stateMenu;
         }
         break;
      case 14:
         this.handleCopyrightKey(keyCode);
         break;
      case 15:
         // Back only works once the ranking has loaded; it also resets rankingStage and textBox
         // for the next visit.
         if(keyCode == -7) {
            if(this.rankingStage == 1) {
               this.rankingStage = 0;
               this.state = this.stateMenu;
               this.game.textBox.reset();
            }
         }
      case 4:
      case 8:
      case 9:
      case 12:
      }

   }

   public void handleKeyRelease(int keyCode) {
   }

   /**
    * State ids are fixed here and must stay equal to the literal cases in paint and handleKey. The
    * start state is the intro on first run; otherwise it is the sound prompt when
    * GameContext.askSound is set, clearing that flag so later instances skip the prompt, or else
    * the main menu.
    */
   public GameScreen() {
      this.state = 0;
      this.frame = 0;
      this.stateIntro = 0;
      this.stateSound = 1;
      this.stateSkip = 2;
      this.stateMenu = 3;
      this.stateDownload = 4;
      this.stateHelp = 5;
      this.stateAbout = 6;
      this.stateMoreGames = 7;
      this.stateBlank = 8;
      this.statePlaceholderC = 9;
      this.stateStory = 10;
      this.statePlaceholderB = 11;
      this.stateReserved = 12;
      this.statePlaceholderA = 13;
      this.stateCopyright = 14;
      this.stateRanking = 15;
      // Maps help cursor positions to help page ids, with page id 1 listed last.
      this.optionOrder = new byte[]{0, 2, 3, 4, 5, 6, 1};
      this.imageNames = new String[]{"word8", "word9", "jt", "word0", "word1", "word3", "word4", "word2", "word5", "word6", "sphinx", "0_1", "0_2", "up", "left", "kai", "guan", "p1", "p2", "p3", "word20", "word21", "word22", "fanhui", "shangchuan", "gengduo", "xiazai"};
      this.storyTexts = new String[]{"\u6570\u5343\u5e74\u524d\uff0c\u4ed9\u9b54\u4e24\u9053\u6c34\u706b\u4e0d\u5bb9\u3002\u7ecf\u8fc7\u4e00\u573a\u60e8\u70c8\u5927\u6218\u4e4b\u540e\uff0c\u9b54\u9053\u88ab\u706d\uff0c\u6240\u6709\u4fee\u771f\u5178\u7c4d\u7981\u6bc1\uff0c\u6240\u6709\u4ed9\u5668\u6d88\u5931\u4e0d\u89c1\u3002", "\u6570\u5343\u5e74\u540e\uff0c\u5929\u4e0b\u4fee\u771f\u70ed\u6f6e\u518d\u6b21\u6d8c\u73b0\uff0c\u8d8a\u6765\u8d8a\u591a\u7684\u666e\u901a\u4eba\u52a0\u5165\u5230\u4fee\u771f\u884c\u5217\uff0c\u5c81\u6708\u7ffb\u8fc7\u65e0\u60c5\u7684\u4e00\u9762\u3002", "\u66fe\u51e0\u4f55\u65f6\uff0c\u5929\u4e0b\u7a81\u7136\u53c8\u6d41\u4f20\u8d77\u4e00\u4e2a\u9884\u8a00\uff1a\u201c\u8840\u5251\u6a2a\u7a7a\u67d3\u51e1\u5c18\uff0c\u7384\u5929\u9b54\u8840\u6d12\u7a79\u5dde\uff01\u201d \u8840\u9b54\u5c06\u73b0\uff0c\u5929\u4e0b\u5eb6\u6c11\u5373\u5c06\u9677\u5165\u4ed9\u9b54\u5927\u6218\u7684\u65cb\u6da1\uff0c\u8840\u5149\u5c06\u518d\u6b21\u7b3c\u7f69\u4e8e\u5929\u4e0b\u3002"};
      if(firstRun) {
         this.state = this.stateIntro;
      } else {
         if(GameContext.askSound) {
            this.state = this.stateSound;
            GameContext.askSound = false;
         } else {
            this.state = this.stateMenu;
         }
      }

   }

   /**
    * Draws the page for the current state and then advances frame, so one paint is one tick for
    * every timer in this class; state 12 and any unknown value draw nothing.
    */
   public void paint(Graphics g) {
      switch(this.state) {
      case 0:
         this.drawIntro(g);
         break;
      case 1:
         this.drawYesNo(g);
         break;
      case 2:
         this.drawSkip(g);
         break;
      case 3:
         this.drawMainMenu(g);
         break;
      case 4:
         this.drawDownload(g);
         break;
      case 5:
         this.drawHelp(g);
         break;
      case 6:
         this.drawAbout(g);
         break;
      case 7:
         this.drawMoreGames(g);
         break;
      case 8:
         this.drawBlank(g);
         break;
      case 9:
         this.drawPlaceholderC(g);
         break;
      case 10:
         this.drawStory(g);
         break;
      case 11:
         this.drawPlaceholderB(g);
         break;
      case 12:
      default:
         break;
      case 13:
         this.drawPlaceholderA(g);
         break;
      case 14:
         this.drawCopyright(g);
         break;
      case 15:
         this.drawRanking(g);
      }

      ++this.frame;
   }

   /**
    * Sets the text only while textBox is empty, so the page chosen by handleCopyrightKey survives
    * later paints. The box height is the screen height minus 50, rounded down to a multiple of 25:
    * a 320-pixel screen gives 270, then 250.
    */
   public void drawCopyright(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
      g.setColor(16777215);
      g.drawString("版权声明", GameContext.screenWidth >> 1, 10, 17);
      String str = "您正在使用的应用程序由星河工作室开发，并拥有其全部知识产权和版权。此应用程序为演示版本，只提供于合作伙伴演示使用，任何未经本公司授权的传播和使用行为，本公司都将追究其相关的法律责任。";
      if(this.game.textBox.isEmpty()) {
         int height = this.game.screenHeight - 20 - 30;
         this.game.textBox.setText(str, this.game.screenWidth - 20, height / 25 * 25, false, 0, 16777215);
      }

      this.game.textBox.paint(g, 10, 30, false);
      if(this.game.textBox.pageCount() > 1) {
         g.drawString(this.game.textBox.currentPage() + " / " + this.game.textBox.pageCount(), this.game.screenWidth / 2, this.game.screenHeight - 25, 17);
      }

      g.setColor(16777215);
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.drawString("是", 0, this.screenHeight, 36);
      g.drawString("否", this.screenWidth, this.screenHeight, 40);
   }

   /**
    * 50/1 and 56/6 page the notice; -6, 8 or 53 accepts and goes to the intro with a cleared
    * textBox, and -7 exits the MIDlet.
    */
   public void handleCopyrightKey(int keyCode) {
      if(keyCode != 50 && keyCode != 1) {
         if(keyCode == 56 || keyCode == 6) {
            this.game.textBox.nextPage();
         } else if(keyCode == -6 || keyCode == 8 || keyCode == 53) {
            this.state = this.stateIntro;
            this.game.textBox.reset();
         } else if(keyCode == -7) {
            this.midlet.exit();
         }
      } else {
         this.game.textBox.previousPage();
      }

   }
}
