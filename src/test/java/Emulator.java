import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts CMidlet once on MicroEmulator's headless device (240x320, record stores in memory, the
 * score server's address pointing at the stand-in on this machine), stops its game thread, and
 * then drives a GameContext frame by frame: update and paint, as the thread does.
 */
public class Emulator {

   static CMidlet midlet;
   static ScoreServer server;
   static GameContext game;
   static Image screen;
   static Object displayed;

   // Starts the emulator, again after a test ended the MIDlet.
   static synchronized CMidlet start() throws Exception {
      if (midlet == null || midlet.game == null) {
         midlet = null;
         server = new ScoreServer(0);
         File jad = File.createTempFile("program", ".jad");
         try (FileOutputStream out = new FileOutputStream(jad)) {
            out.write(("MIDlet-1: Program,,CMidlet\nScore-URL: http://localhost:" + server.port() + "/score\n").getBytes("UTF-8"));
         }
         Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "--rms", "memory", "--propertiesjad", jad.getPath(), "CMidlet"});
         for (int i = 0; i < 100 && (midlet == null || midlet.game == null); i++) {
            Thread.sleep(100);
            midlet = (CMidlet) MIDletBridge.getCurrentMIDlet();
         }
         Thread.sleep(500);
         displayed = javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent();
         midlet.pauseApp();
         midlet.game.thread.join();
         screen = Image.createImage(240, 320);
      }
      return midlet;
   }

   /**
    * A new GameContext as the MIDlet's first start makes it (launch logos first) or as a later one
    * does (the title), with no save unless one is kept.
    */
   static GameContext fresh(boolean firstStart, boolean keepSave) throws Exception {
      start();
      if (!keepSave) {
         try {
            RecordStore.deleteRecordStore("save");
         } catch (Exception e) {
         }
      }
      GameMenuScreen.firstRun = firstStart;
      GameContext.askSound = false;
      GameContext.soundOn = false;
      GameContext.nextState = -1;
      GameContext.fromLevel = -1;
      GameplayScreen.screenState = 0;
      game = new GameContext(midlet);
      return game;
   }

   static void frames(int count) {
      for (int i = 0; i < count; i++) {
         game.update();
         game.updateMusic();
         game.paint(screen.getGraphics());
      }
   }

   static void press(int key) {
      game.keyPressed(key);
      game.keyReleased(key);
      frames(1);
   }

   // The raw key code of an arrow or fire key, as the device sends it.
   static int action(int gameAction) {
      return game.getKeyCode(gameAction);
   }

   static int pixel(int x, int y) {
      int[] rgb = new int[1];
      screen.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xffffff;
   }

   // From a first start to play on level 12, the opening script closed.
   static GameContext newGame() throws Exception {
      fresh(false, false);
      press(-6);
      press(-6);
      for (int i = 0; i < 1000 && GameContext.state != 3; i++) {
         frames(1);
      }
      for (int i = 0; i < 20 && game.script.busy; i++) {
         press(-6);
      }
      frames(20);
      return game;
   }

   static void save(String file) throws Exception {
      java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
      int[] rgb = new int[240 * 320];
      screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
      out.setRGB(0, 0, 240, 320, rgb, 0, 240);
      javax.imageio.ImageIO.write(out, "png", new java.io.File(file));
   }

   static void hold(int gameAction, int count) {
      game.keyPressed(action(gameAction));
      frames(count);
      game.keyReleased(action(gameAction));
      frames(1);
   }

   static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;
}
