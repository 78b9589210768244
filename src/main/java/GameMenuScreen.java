/*
 * Runs the title menu as a state machine: the byte `state` picks which draw method `paint` calls
 * and which branch of `onKey` handles a key, and key handling moves `state` between modes.
 * `initialize` must run after the constructor and before any `paint` or `onKey`, because it stores
 * the shared `GameContext` and loads every image, the flash player and the help dialog. `release`
 * drops those references afterwards. Each `paint` call advances `frameCounter`, which times the
 * splash, the story pauses and the one-pixel blinking and bobbing. The shared `textBox` in
 * `GameContext` is reset on most mode changes, so each mode starts its text fresh.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.data.DataReader;
import engine.game.image.ImageLoader;
import engine.game.dialog.DialogBox;

public class GameMenuScreen {

   private GameContext gameContext;
   private CMidlet midlet;
   /**
    * Current mode, read by both `paint` and `onKey`; the constructor picks 0, 1 or 3 as its
    * starting value.
    */
   private byte state = 0;
   /**
    * Counts `paint` calls and is never reset here. The expression `frameCounter / 2 % 2` gives 0
    * for frames 0–1, 1 for frames 2–3, then 0 again, so blinking images and arrow offsets change
    * every two frames.
    */
   private int frameCounter = 0;
   private final byte modeSplash = 0;
   private final byte modeSound = 1;
   private final byte modeSkip = 2;
   private final byte modeMenu = 3;
   private final byte modeDownload = 4;
   private final byte modeHelp = 5;
   private final byte modeAbout = 6;
   private final byte modeMoreGames = 7;
   private final byte modeBlank = 8;
   private final byte modeNine = 9;
   private final byte modeStory = 10;
   private final byte modeEleven = 11;
   private final byte modeTwelve = 12;
   private final byte modeThirteen = 13;
   private final byte modeCopyright = 14;
   private final byte modeRanking = 15;
   public static boolean firstRun = false;
   FlashPlayer flashPlayer;
   public int screenWidth;
   public int screenHeight;
   public Image copyrightImage;
   public Image[] elementImages;
   public Image[] flashImages;
   /**
    * Each name is loaded into elementImages at the same index. Drawing code uses fixed indices (0-3,
    * 6, 13-19, 23, 26), so inserting or reordering names shifts every one of them.
    */
   public String[] elementNames = new String[]{"word8", "word9", "jt", "word0", "word1", "word3", "word4", "word2", "word5", "word6", "sphinx", "0_1", "0_2", "up", "left", "kai", "guan", "p1", "p2", "p3", "word20", "word21", "word22", "fanhui", "shangchuan", "gengduo", "xiazai"};
   // Menu entry order; each value picks the entry image at offset 3 in elementImages.
   public byte[] elementFrames;
   /**
    * Maps the help position `subIndex` (0–6) to a dialog page; for example, `subIndex` 1 shows
    * page 2 and `subIndex` 6 shows page 1.
    */
   public byte[] pageOrder;
   /**
    * Position in `elementFrames`. It wraps within 0–6 in both directions, so moving up from 0
    * lands on 6.
    */
   public byte selectedIndex;
   /**
    * Help page position, wrapped within 0–6 by `onKey`. That range matches the seven entries of
    * `pageOrder`.
    */
   public byte subIndex;
   public Image[] soundImages;
   /**
    * Stays false until the first key on the title menu. That key only sets it, and it switches the
    * title from the blinking prompt to the menu entries.
    */
   public boolean firstKeyPressed;
   DialogBox dialog;
   public Image[] helpImages;
   /**
    * Story scroll step from 0 to 3. Each step draws dialog page 7 + step, raised by 16 pixels per
    * step.
    */
   public int scrollOffset;
   public int pageIndex;
   /**
    * Frames waited after a story page's text finishes; at 60 the next page is queued.
    */
   public int pageTimer;
   public String[] textPages;
   public boolean textDone;
   /**
    * Ranking sub-state: 0 waits for the download to load, and 1 shows the result and accepts the
    * back key.
    */
   private byte rankingState;


   public GameMenuScreen() {
      this.pageOrder = new byte[]{0, 2, 3, 4, 5, 6, 1};
      // The three story pages that `drawTextScroll` shows in order, selected by `pageIndex` 0–2.
      this.textPages = new String[]{"数千年前，仙魔两道水火不容。经过一场惨烈大战之后，魔道被灭，所有修真典籍禁毁，所有仙器消失不见。", "数千年后，天下修真热潮再次涌现，越来越多的普通人加入到修真行列，岁月翻过无情的一面。", "曾几何时，天下突然又流传起一个预言：“血剑横空染凡尘，玄天魔血洒穹州！” 血魔将现，天下庶民即将陷入仙魔大战的旋涡，血光将再次笼罩于天下。"};
      // The first run starts at the splash. A pending askSound shows the sound yes/no prompt once and
      // clears the flag. Otherwise the title menu opens directly.
      if(firstRun) {
         this.state = 0;
      } else if(GameContext.askSound) {
         this.state = 1;
         GameContext.askSound = false;
      } else {
         this.state = 3;
      }

   }

   /**
    * Caches the screen size and loads every resource the draw methods index into. Any
    * `IOException` jumps straight to the catch, so resources after the failing load stay null, yet
    * the music file and story counters below are still set.
    */
   public void initialize(GameContext gameContext, CMidlet midlet) {
      this.gameContext = gameContext;
      this.midlet = midlet;
      this.soundImages = new Image[2];
      this.elementImages = new Image[this.elementNames.length];
      this.flashImages = new Image[3];
      this.firstKeyPressed = false;
      this.screenWidth = this.gameContext.screenWidth;
      this.screenHeight = this.gameContext.screenHeight;
      this.selectedIndex = 0;
      // Value v of entry i selects image 3 + v as the menu label and the action in `onKey`. For
      // example, `selectedIndex` 2 holds 6, which draws image 9 and opens mode 7.
      this.elementFrames = new byte[7];
      this.elementFrames[0] = 0;
      this.elementFrames[1] = 1;
      this.elementFrames[2] = 6;
      this.elementFrames[3] = 2;
      this.elementFrames[4] = 3;
      this.elementFrames[5] = 4;
      this.elementFrames[6] = 5;
      int index = 0;

      try {
         for(; index < this.elementNames.length; ++index) {
            this.elementImages[index] = ImageLoader.load("/img/" + this.elementNames[index] + ".dat");
         }

         this.soundImages[0] = ImageLoader.load("/img/sound_0.dat");
         this.soundImages[1] = ImageLoader.load("/img/sound_1.dat");
         this.flashImages[0] = ImageLoader.load("/flash/m0.dat");
         this.flashImages[1] = ImageLoader.load("/flash/m20.dat");
         this.flashImages[2] = ImageLoader.load("/flash/m1.dat");
         this.copyrightImage = Image.createImage("/img/copyright.png");
         this.flashPlayer = new FlashPlayer();
         // The constructor has already read firstRun to pick the splash. It is cleared here so
         // the next screen instance does not show the splash again.
         if(firstRun) {
            // The 23 intro frames and their data are loaded only on the first run; later instances
            // start the player without them.
            this.flashPlayer.loadFrames("/flash/m", 23);
            this.flashPlayer.loadData("/flash/9x.dat");
            firstRun = false;
         }

         this.flashPlayer.start();
         this.helpImages = DataReader.readImages("/da/help.dat");
         this.dialog = new DialogBox(this.helpImages, "/img/help.bin");
         // Setting `loadStage` to 0 is the last step inside the try, so it is skipped if any load
         // above fails.
         gameContext.gameplay.loadStage = 0;
      } catch (IOException e) {
         e.printStackTrace();
      }

      GameContext.musicFile = "menu.mid";
      this.scrollOffset = 0;
      this.pageIndex = 0;
      this.pageTimer = 0;
      this.textDone = false;
   }

   /**
    * `flashPlayer` must be non-null here, which holds only after `initialize` has created it.
    * After this call the screen cannot draw, because `gameContext` and the images are null.
    */
   public void release() {
      this.gameContext = null;
      this.elementImages = null;
      this.flashImages = null;
      this.helpImages = null;
      this.dialog = null;
      this.flashPlayer.release();
      this.flashPlayer = null;
      this.elementFrames = null;
      if(this.copyrightImage != null) {
         this.copyrightImage = null;
      }

   }

   /**
    * Frames 0–19 show the first logo on white and frames 20–39 show the second logo on black, both
    * centred with anchor 3. Frames 40–60 draw nothing, and the first frame after 60 hands over to
    * the sound prompt.
    */
   private void drawSplash(Graphics g) {
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      if(this.frameCounter < 20) {
         g.setColor(16777215);
         g.fillRect(0, 0, this.screenWidth, this.screenHeight);
         g.drawImage(this.gameContext.firstLogo, this.screenWidth / 2, this.screenHeight / 2, 3);
      } else if(this.frameCounter < 40) {
         g.setColor(0);
         g.fillRect(0, 0, this.screenWidth, this.screenHeight);
         g.drawImage(this.gameContext.secondLogo, this.screenWidth / 2, this.screenHeight / 2, 3);
      } else if(this.frameCounter > 60) {
         // Sets gameplay `mode` to 1 and `state` to 1 together, so the prompt is drawn from the
         // next frame.
         this.gameContext.gameplay.mode = 1;
         this.state = 1;
      }
   }

   /**
    * The second sound image sits below the first by the first image's height plus 5 pixels. Both
    * images are read from `soundImages`, which `onKey` nulls once the prompt is answered, so this
    * mode cannot be shown again.
    */
   private void drawYesNo(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.gameContext.screenWidth, this.gameContext.screenHeight);
      g.drawImage(this.soundImages[0], this.gameContext.screenWidth / 2, this.gameContext.screenHeight / 2, 3);
      g.drawImage(this.soundImages[1], this.gameContext.screenWidth / 2, this.gameContext.screenHeight / 2 + this.soundImages[0].getHeight() + 5, 3);
      g.setColor(16777215);
      // The labels are anchored bottom-left (36) and bottom-right (40) over the soft keys. In
      // `onKey`, the left key turns sound on and the right key leaves `soundOn` as it is.
      g.drawString("是", 0, this.gameContext.screenHeight, 36);
      g.drawString("否", this.gameContext.screenWidth, this.gameContext.screenHeight, 40);
   }

   /**
    * Draws nothing while `flashPlayer` is null. When the animation reports finished, the screen
    * moves to the title menu; the right soft key can also skip there at any time.
    */
   private void drawSkipIntro(Graphics g) {
      if(this.flashPlayer != null) {
         g.setColor(0);
         g.fillRect(0, 0, this.gameContext.screenWidth, this.gameContext.screenHeight);
         // The flash frame is clipped to a fixed 240×320 area, and the full-screen clip is
         // restored before the label is drawn.
         g.setClip(0, 0, 240, 320);
         this.flashPlayer.draw(g, this.gameContext.screenWidth / 2, this.gameContext.screenHeight / 2);
         g.setClip(0, 0, this.gameContext.screenWidth, this.gameContext.screenHeight);
         g.setColor(16777215);
         g.drawString("跳过", this.gameContext.screenWidth, this.gameContext.screenHeight, 40);
         if(this.flashPlayer.isFinished()) {
            this.state = 3;
         }
      }

   }

   private void drawTitle(Graphics g) {
      g.drawImage(this.flashImages[0], this.gameContext.screenWidth / 2, this.gameContext.screenHeight / 2, 3);
      g.drawImage(this.flashImages[2], this.gameContext.screenWidth / 2 - 20, this.gameContext.screenHeight / 2 - 80, 3);
      g.drawImage(this.flashImages[1], this.gameContext.screenWidth / 2, this.gameContext.screenHeight / 2, 3);
      if(!this.firstKeyPressed) {
         // Before the first key, images 0 and 1 alternate every two frames.
         if(this.frameCounter / 2 % 2 == 0) {
            g.drawImage(this.elementImages[0], this.gameContext.screenWidth / 2, this.gameContext.screenHeight - 20, 3);
         } else {
            g.drawImage(this.elementImages[1], this.gameContext.screenWidth / 2, this.gameContext.screenHeight - 20, 3);
         }
      } else {
         // Image 2 and its transformed copy flank the entry and move one pixel in opposite
         // directions as the frame parity changes. The entry itself bobs one pixel vertically.
         g.drawImage(this.elementImages[2], this.gameContext.screenWidth / 2 - 50 + this.frameCounter / 2 % 2, this.gameContext.screenHeight - 20, 3);
         GridUtil.drawTransformed(this.elementImages[2], g, 2, this.gameContext.screenWidth / 2 + 45 - this.frameCounter / 2 % 2, this.gameContext.screenHeight - 27);
         g.drawImage(this.elementImages[3 + this.elementFrames[this.selectedIndex]], this.gameContext.screenWidth / 2, this.gameContext.screenHeight - 20 + this.frameCounter / 2 % 2, 3);
         // Entry value 4 toggles soundOn in onKey. Images 15 and 16 show the current setting
         // next to it.
         if(this.elementFrames[this.selectedIndex] == 4) {
            if(this.gameContext.soundOn) {
               g.drawImage(this.elementImages[15], this.gameContext.screenWidth / 2 + 30, this.gameContext.screenHeight - 20 + this.frameCounter / 2 % 2, 3);
            } else {
               g.drawImage(this.elementImages[16], this.gameContext.screenWidth / 2 + 30, this.gameContext.screenHeight - 20 + this.frameCounter / 2 % 2, 3);
            }
         }
      }

      g.drawImage(this.copyrightImage, this.gameContext.screenWidth / 2, this.gameContext.screenHeight, 33);
   }

   private void drawMoreGames(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.gameContext.screenWidth, this.gameContext.screenHeight);
      g.setColor(16777215);
      g.drawString("更多游戏", this.gameContext.screenWidth >> 1, 10, 17);
      g.fillRect((this.gameContext.screenWidth >> 1) - 40, 40, 80, 2);
      // Anchor 17 centres the text horizontally with its top at the given y.
      g.drawString("请访问：" + GameContext.links[1], this.gameContext.screenWidth >> 1, this.gameContext.screenHeight >> 1, 17);
      g.drawString("确认", 2, this.gameContext.screenHeight - 25, 0);
      // The right label is right-aligned by measuring its width with the current font, 2 pixels
      // from the edge.
      g.drawString("返回", this.gameContext.screenWidth - 2 - g.getFont().stringWidth("返回"), this.gameContext.screenHeight - 25, 0);
   }

   /**
    * Images 23 and 26 sit in the bottom-right and bottom-left corners. No key in `onKey` leaves
    * this mode.
    */
   private void drawDownload(Graphics g) {
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(0);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(16777215);
      g.drawImage(this.elementImages[23], this.screenWidth, this.screenHeight, 40);
      g.drawImage(this.elementImages[26], 0, this.screenHeight, 36);
   }

   private void drawDialog(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      byte page = this.pageOrder[this.subIndex];
      // The offsets keep the dialog centred relative to a 320-pixel-high layout: at height 320 the
      // y is 50, and at height 400 it is 90.
      this.dialog.paint(g, page, null, 35 + this.gameContext.marginX / 2, 50 + (this.gameContext.screenHeight - 320) / 2);
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(16777215);
      g.drawImage(this.elementImages[23], this.screenWidth / 2 + 50, this.screenHeight / 2 + 73, 17);
      // Both arrows bob one pixel in opposite directions with the frame parity, to show that up
      // and down change the page.
      this.gameContext.textBox.drawDownArrow(g, this.screenWidth / 2 - 5, this.screenHeight / 2 + this.frameCounter / 2 % 2 + 80, 16777215, 0, 5);
      this.gameContext.textBox.drawUpArrow(g, this.screenWidth / 2 - 5, this.screenHeight / 2 - this.frameCounter / 2 % 2 - 5 + 80, 16777215, 0, 5);
   }

   /**
    * Shows `infoText` from the context, passed to `textBox.setText` on every frame. `onKey` in
    * mode 6 moves between pages, and the page counter appears only when there is more than one
    * page.
    */
   private void drawTextPage(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      GridUtil.drawPanel(g, 15154063, this.screenWidth / 2 - 100, this.screenHeight / 2 - 152, 200, 304, this.elementImages[14], this.elementImages[13]);
      g.drawImage(this.elementImages[6], this.screenWidth / 2, 20, 3);
      g.setColor(16777215);
      g.drawImage(this.elementImages[23], this.screenWidth / 2 + 70, this.screenHeight - 5, 33);
      String message = this.gameContext.infoText;
      // marginX is taken off the text width only on screens at least 240 wide.
      if(this.gameContext.screenWidth >= 240) {
         this.gameContext.textBox.setText(message, this.screenWidth - 60 - this.gameContext.marginX, 200, false, 0, 16777215);
      } else {
         this.gameContext.textBox.setText(message, this.screenWidth - 60, 200, false, 0, 16777215);
      }

      this.gameContext.textBox.paint(g, 30 + this.gameContext.marginX / 2, 30, false);
      if(this.gameContext.textBox.pageCount() > 1) {
         g.drawString(this.gameContext.textBox.currentPage() + " / " + this.gameContext.textBox.pageCount(), this.gameContext.screenWidth / 2, this.gameContext.screenHeight - 25, 17);
      }

   }

   private void drawEmpty(Graphics g) {
   }

   /**
    * Cycles through three phases for each story page. First, `scrollOffset` rises from 0 to 3, one
    * per frame. Next, the page's image and text are shown until the text box finishes, plus 60
    * more frames. Last, `scrollOffset` falls back to 0. After the third page, `pageIndex` reaches
    * 3 and the game state is set to 3.
    */
   private void drawTextScroll(Graphics g) {
      g.setColor(1850701);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      this.dialog.paint(g, 7 + this.scrollOffset, null, this.gameContext.marginX / 2, 50 - this.scrollOffset * 16);
      if(!this.textDone) {
         if(this.scrollOffset < 3) {
            ++this.scrollOffset;
         } else {
            g.drawImage(this.elementImages[17 + this.pageIndex], this.screenWidth / 2, 70, 3);
            this.gameContext.textBox.setText(this.textPages[this.pageIndex], this.screenWidth - 20, 200, true, 10, 11530745);
            this.gameContext.textBox.paint(g, 10, 150, true);
            // The 60-frame wait starts only after the text box reports finished. `reset` then
            // clears it so the next page can be set.
            if(this.gameContext.textBox.isFinished()) {
               if(this.pageTimer < 60) {
                  ++this.pageTimer;
               } else {
                  this.gameContext.textBox.reset();
                  this.textDone = true;
                  ++this.pageIndex;
                  this.pageTimer = 0;
               }
            }
         }
      } else if(this.scrollOffset > 0) {
         --this.scrollOffset;
      } else {
         this.textDone = false;
         if(this.pageIndex >= 3) {
            this.gameContext.setState((byte)3);
         }
      }

   }

   /**
    * In sub-state 0, the loading text is drawn until `uploader` reports loaded. In sub-state 1,
    * the back image is drawn, with either the table or a no-ranking message when the entries are
    * null.
    */
   public void drawRanking(Graphics g) {
      GridUtil.drawPanel(g, 15154063, -6, 0, this.gameContext.screenWidth + 12, this.gameContext.screenHeight, this.elementImages[14], this.elementImages[13]);
      int rowTop = 60;
      int rowHeight = 25;
      if(this.rankingState == 0) {
         if(this.gameContext.uploader.isLoaded()) {
            this.rankingState = 1;
         }

         g.setColor(16777215);
         g.drawString("下载信息", this.gameContext.screenWidth / 2, this.gameContext.screenHeight / 2, 33);
      } else if(this.rankingState == 1) {
         if(this.gameContext.uploader.getEntries() != null) {
            g.setColor(16776960);
            g.drawString("积分榜单", this.gameContext.screenWidth / 2, 10, 17);
            g.drawString("排名   分数   QQ昵称", 10, 35, 0);
            g.setColor(16777215);
            String[][] entries = this.gameContext.uploader.getEntries();
            // At most 10 rows are shown. Each row is 25 pixels below the one before, starting at
            // 60, so row index 2 is drawn at y 110; field 0 goes in the score column and field 1
            // in the name column.
            int count = entries.length > 10?10:entries.length;

            for(int row = 0; row < count; ++row) {
               g.drawString(row + 1 + "        " + entries[row][0] + "     " + entries[row][1], 15, rowTop + row * rowHeight, 0);
            }
         } else {
            g.setColor(16777215);
            g.drawString("无排行", this.gameContext.screenWidth / 2, this.gameContext.screenHeight / 2, 33);
         }

         g.drawImage(this.elementImages[23], this.screenWidth / 2 + 70, this.screenHeight - 25, 17);
      }

   }

   private void drawStateThirteen(Graphics g) {
   }

   private void drawStateEleven(Graphics g) {
   }

   private void drawStateNine(Graphics g) {
   }

   // -6 and -7 are the left and right soft keys.
   public void onKey(int keyCode) {
      // Modes 0, 4 and 8–13 ignore keys, so the splash, download screen and story scroll cannot be
      // left by a key here.
      switch(this.state) {
      case 0:
      case 4:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      default:
         break;
      // Both soft keys open the title menu and drop the prompt images. Only the left key also
      // turns sound on.
      case 1:
         if(keyCode == -6) {
            this.state = 3;
            this.soundImages = null;
            this.gameContext.soundOn = true;
         } else if(keyCode == -7) {
            this.state = 3;
            this.soundImages = null;
         }
         break;
      case 2:
         if(keyCode == -7) {
            this.state = 3;
         }
         break;
      case 3:
         // The first key after the menu appears only reveals the entries. Keys 102 or 2 move up,
         // keys 104 or 5 move down, and keys 103, -6 or 8 activate the selected entry.
         if(!this.firstKeyPressed) {
            this.firstKeyPressed = true;
         } else if(keyCode != 102 && keyCode != 2) {
            if(keyCode == 104 || keyCode == 5) {
               if(this.selectedIndex < this.elementFrames.length - 1) {
                  ++this.selectedIndex;
               } else {
                  this.selectedIndex = 0;
               }
            } else if(keyCode == 103 || keyCode == -6 || keyCode == 8) {
               // Switches on the entry value rather than the position, so reordering
               // `elementFrames` moves actions without changing them.
               switch(this.elementFrames[this.selectedIndex]) {
               case 0:
                  this.state = 10;
                  this.gameContext.textBox.reset();
                  break;
               case 1:
                  // Reads slot 0's level into levelId, which stays 0 when there is no save.
                  this.gameContext.gameplay.saveStore.load(100);
                  // A `levelId` of 0 after the load starts the story as a new game would. Any
                  // other value sets `pendingLoad` and hands control to game state 3.
                  if(this.gameContext.gameplay.levelId == 0) {
                     this.state = 10;
                     this.gameContext.textBox.reset();
                  } else {
                     this.gameContext.textBox.reset();
                     this.gameContext.gameplay.pendingLoad = true;
                     this.gameContext.setState((byte)3);
                  }
                  break;
               case 2:
                  this.subIndex = 0;
                  this.state = 5;
                  break;
               case 3:
                  this.gameContext.textBox.reset();
                  this.state = 6;
                  break;
               case 4:
                  this.gameContext.soundOn = !this.gameContext.soundOn;
                  break;
               case 5:
                  // soundOn is cleared before the midlet exits.
                  this.gameContext.soundOn = false;
                  this.midlet.exit();
                  break;
               case 6:
                  this.state = 7;
                  break;
               case 17:
                  try {
                     this.gameContext.uploader.upload();
                  } catch (IOException e) {
                     e.printStackTrace();
                  }
                  break;
               case 18:
                  // Moves to the ranking mode and starts the download, with `rankingState` 0 so
                  // the loading text is shown until `uploader` reports loaded.
                  this.state = 15;
                  this.gameContext.uploader.download();
                  this.rankingState = 0;
                  this.gameContext.textBox.reset();
                  break;
               case 19:
                  this.state = 4;
               }
            }
         } else if(this.selectedIndex > 0) {
            --this.selectedIndex;
         } else {
            this.selectedIndex = (byte)(this.elementFrames.length - 1);
         }
         break;
      // Keys 116 or 1 go back a help page and keys 98 or 6 go forward, both wrapping within 0–6.
      // The right soft key returns to the menu.
      case 5:
         if(keyCode == -7) {
            this.state = 3;
         } else if(keyCode != 116 && keyCode != 1) {
            if(keyCode == 98 || keyCode == 6) {
               if(this.subIndex < 6) {
                  ++this.subIndex;
               } else {
                  this.subIndex = 0;
               }
            }
         } else if(this.subIndex > 0) {
            --this.subIndex;
         } else {
            this.subIndex = 6;
         }
         break;
      // Same up and down keys as the help mode, but here they page the text box instead of
      // changing `subIndex`.
      case 6:
         if(keyCode == -7) {
            this.state = 3;
         } else if(keyCode != 116 && keyCode != 1) {
            if(keyCode == 98 || keyCode == 6) {
               this.gameContext.textBox.nextPage();
            } else if(keyCode == -7) {
               this.state = 3;
            }
         } else {
            this.gameContext.textBox.previousPage();
         }
         break;
      case 7:
         if(keyCode == -6) {
            // The left soft key opens the more-games link and stays in this mode.
            this.gameContext.linkOpener.setTarget(this.gameContext.moreGamesUrl);
            this.gameContext.linkOpener.open();
         } else if(keyCode == -7) {
            this.state = 3;
         }
         break;
      case 14:
         this.onKeyCopyright(keyCode);
         break;
      case 15:
         // Back is accepted only after the download has loaded. It resets `rankingState` and the
         // text box for the next visit.
         if(keyCode == -7 && this.rankingState == 1) {
            this.rankingState = 0;
            this.state = 3;
            this.gameContext.textBox.reset();
         }
      }

   }

   public void onKeyRelease(int keyCode) {
   }

   /**
    * Modes 12 and values outside 0–15 draw nothing. `frameCounter` still advances after every
    * call, whatever the mode.
    */
   public void paint(Graphics g) {
      switch(this.state) {
      case 0:
         this.drawSplash(g);
         break;
      case 1:
         this.drawYesNo(g);
         break;
      case 2:
         this.drawSkipIntro(g);
         break;
      case 3:
         this.drawTitle(g);
         break;
      case 4:
         this.drawDownload(g);
         break;
      case 5:
         this.drawDialog(g);
         break;
      case 6:
         this.drawTextPage(g);
         break;
      case 7:
         this.drawMoreGames(g);
         break;
      case 8:
         this.drawEmpty(g);
         break;
      case 9:
         this.drawStateNine(g);
         break;
      case 10:
         this.drawTextScroll(g);
         break;
      case 11:
         this.drawStateEleven(g);
         break;
      case 13:
         this.drawStateThirteen(g);
         break;
      case 14:
         this.drawCopyright(g);
         break;
      case 15:
         this.drawRanking(g);
      }

      ++this.frameCounter;
   }

   /**
    * Draws the notice with accept and decline labels over the left and right soft keys;
    * `onKeyCopyright` handles the matching keys.
    */
   public void drawCopyright(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.gameContext.screenWidth, this.gameContext.screenHeight);
      g.setColor(16777215);
      g.drawString("版权声明", this.gameContext.screenWidth >> 1, 10, 17);
      String notice = "您正在使用的应用程序由晨光工作室开发，并拥有其全部知识产权和版权。此应用程序为演示版本，只提供于合作伙伴演示使用，任何未经本公司授权的传播和使用行为，本公司都将追究其相关的法律责任。";
      // The text is set only while the box is empty, so the page chosen by `onKeyCopyright`
      // survives from frame to frame.
      if(this.gameContext.textBox.isEmpty()) {
         // The text height is the screen height minus 50, rounded down to a multiple of 25. For
         // example, a height of 320 gives 270, which becomes 250.
         this.gameContext.textBox.setText(notice, this.gameContext.screenWidth - 20, (this.gameContext.screenHeight - 50) / 25 * 25, false, 0, 16777215);
      }

      this.gameContext.textBox.paint(g, 10, 30, false);
      if(this.gameContext.textBox.pageCount() > 1) {
         g.drawString(this.gameContext.textBox.currentPage() + " / " + this.gameContext.textBox.pageCount(), this.gameContext.screenWidth / 2, this.gameContext.screenHeight - 25, 17);
      }

      g.setColor(16777215);
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.drawString("是", 0, this.screenHeight, 36);
      g.drawString("否", this.screenWidth, this.screenHeight, 40);
   }

   /**
    * Keys 116 or 1 go to the previous page and keys 98 or 6 go to the next page.
    */
   public void onKeyCopyright(int keyCode) {
      if(keyCode == 116 || keyCode == 1) {
         this.gameContext.textBox.previousPage();
      } else if(keyCode != 98 && keyCode != 6) {
         // Accepting with -6, 8 or 53 resets the text box and returns to the splash in mode 0. The
         // right soft key exits the midlet.
         if(keyCode == -6 || keyCode == 8 || keyCode == 53) {
            this.state = 0;
            this.gameContext.textBox.reset();
         } else if(keyCode == -7) {
            this.midlet.exit();
         }
      } else {
         this.gameContext.textBox.nextPage();
      }

   }
}
