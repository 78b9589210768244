package engine.game.dialog;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import engine.data.DataReader;

/**
 * Frames made of pieces of a set of images. The layout file has one frame a line, each piece as
 * four numbers: the image, its x and y in the frame and its transform (0 as is, 1 flipped top to
 * bottom, 2 mirrored, 3 turned round).
 */
public class DialogBox {

   public static final int[] TRANSFORMS = new int[]{Sprite.TRANS_NONE, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR, Sprite.TRANS_ROT180};
   Image[] images;
   int[][] frames;

   public DialogBox(Image[] images, String layout) throws IOException {
      this.images = images;
      String[] lines = DataReader.readLines(layout);
      this.frames = new int[lines.length][];
      for(int i = 0; i < lines.length; ++i) {
         this.frames[i] = DataReader.numbers(lines[i]);
      }
   }

   public void paint(Graphics g, int frame, String[] texts, int x, int y) {
      int[] pieces = this.frames[frame];
      for(int i = 0; i + 3 < pieces.length; i += 4) {
         Image image = this.images[pieces[i]];
         g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), TRANSFORMS[pieces[i + 3]], x + pieces[i + 1], y + pieces[i + 2], Graphics.TOP | Graphics.LEFT);
      }
   }
}
