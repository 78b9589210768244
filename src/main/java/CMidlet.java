/*
 * Runs the game as a MIDlet: the first startApp builds the GameContext, each start shows it and
 * starts its thread, pause stops it, and destroy also stops the music.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the first start creates the one GameContext and shows it full screen.
 */
public class CMidlet extends MIDlet {

   GameContext game;

   protected void startApp() {
      // A resume after a pause reuses the same context, so firstRun is set only once.
      if(this.game == null) {
         GameMenuScreen.firstRun = true;
         this.game = new GameContext(this);
      }

      Display.getDisplay(this).setCurrent(this.game);
      this.game.start();
   }

   protected void pauseApp() {
      this.game.stop();
   }

   protected void destroyApp(boolean unconditional) {
      if(this.game != null) {
         this.game.stop();
         this.game.stopMusic();
      }
   }

   public void exit() {
      this.destroyApp(true);
      this.notifyDestroyed();
   }
}
