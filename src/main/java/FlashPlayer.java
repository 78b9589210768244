import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.data.DataReader;
import engine.game.image.ImageLoader;

/**
 * Plays the intro animation: the frames NAME0 to NAME(n - 1), shown in the order that the data
 * file lists, one a paint. Frames and order are loaded once and kept for later players.
 */
public class FlashPlayer {

   static Image[] frames;
   static int[] order;
   int position;

   public void loadFrames(String name, int count) throws IOException {
      frames = new Image[count];
      for(int i = 0; i < count; ++i) {
         frames[i] = ImageLoader.load(name + i + ".dat");
      }
   }

   public void loadData(String name) throws IOException {
      String[] lines = DataReader.readLines(name);
      String all = "";
      for(int i = 0; i < lines.length; ++i) {
         all = all + " " + lines[i];
      }

      order = DataReader.numbers(all);
   }

   public void start() {
      this.position = 0;
   }

   public void draw(Graphics g, int x, int y) {
      if(frames != null && order != null && !this.isFinished()) {
         g.drawImage(frames[order[this.position]], x, y, Graphics.HCENTER | Graphics.VCENTER);
         ++this.position;
      }
   }

   public boolean isFinished() {
      return order == null || this.position >= order.length;
   }

   public void release() {
      this.position = 0;
   }
}
