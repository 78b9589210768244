import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.game.dialog.DialogBox;

/**
 * Random numbers, drawing helpers and the placing of a level's actors.
 */
public class GridUtil {

   public static int tileSize = 16;
   static Random random = new Random();

   // 0 to n - 1.
   public static int random(int n) {
      return n > 0 ? (random.nextInt() >>> 1) % n : 0;
   }

   // From a towards b, b left out: random(3, 0) gives 3, 2 or 1.
   public static int random(int a, int b) {
      return a <= b ? a + random(b - a) : a - random(a - b);
   }

   // Transform 0 to 3 as in DialogBox: as is, flipped top to bottom, mirrored, turned round.
   public static void drawTransformed(Image image, Graphics g, int transform, int x, int y) {
      g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), DialogBox.TRANSFORMS[transform], x, y, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * A filled panel with the corner image at its four corners and the edge image along its top and
    * bottom.
    */
   public static void drawPanel(Graphics g, int color, int x, int y, int width, int height, Image corner, Image edge) {
      g.setClip(x, y, width, height);
      g.setColor(color);
      g.fillRect(x, y, width, height);
      for(int left = x + corner.getWidth(); left < x + width - corner.getWidth(); left += edge.getWidth()) {
         drawTransformed(edge, g, 0, left, y);
         drawTransformed(edge, g, 1, left, y + height - edge.getHeight());
      }

      drawTransformed(corner, g, 0, x, y);
      drawTransformed(corner, g, 2, x + width - corner.getWidth(), y);
      drawTransformed(corner, g, 1, x, y + height - corner.getHeight());
      drawTransformed(corner, g, 3, x + width - corner.getWidth(), y + height - corner.getHeight());
      g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
   }

   /**
    * Draws value with the digit strip (0 to 9 side by side), right-aligned in digits places, or
    * from x with no padding when zeros is false.
    */
   public static void drawNumber(Graphics g, Image strip, int value, int x, int y, int width, int height, int digits, boolean zeros) {
      String text = String.valueOf(value);
      while(zeros && text.length() < digits) {
         text = "0" + text;
      }

      for(int i = 0; i < text.length(); ++i) {
         g.setClip(x + i * width, y, width, height);
         g.drawImage(strip, x + i * width - (text.charAt(i) - '0') * width, y, 0);
      }

      g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
   }

   /**
    * Places the hero on a level's actors (six shorts each: kind, type, column, row, variant,
    * target; EffectLayer.loadMap spawns the others). The hero enters at the door (kind 3) that
    * leads to fromLevel, the level he came from, two tiles out on its variant's side (0 below, 1
    * above, 2 left, 3 right), else at the start (kind 0).
    */
   public static void loadActors(short[] layer, Player hero, int fromLevel) {
      int heroX = 0;
      int heroY = 0;
      boolean entered = false;
      for(int i = 0; i < layer.length / 6; ++i) {
         short kind = layer[i * 6];
         int x = layer[i * 6 + 2] * tileSize;
         int y = layer[i * 6 + 3] * tileSize;
         byte variant = (byte) layer[i * 6 + 4];
         if(kind == 0 && !entered) {
            heroX = x;
            heroY = y;
         } else if(kind == 3 && layer[i * 6 + 5] == fromLevel) {
            entered = true;
            heroX = x + (variant == 2 ? -2 : variant == 3 ? 2 : 0) * tileSize;
            heroY = y + (variant == 0 ? 2 : variant == 1 ? -2 : 0) * tileSize;
         }
      }

      hero.setPosition(0, heroX, heroY);
      hero.stop();
   }
}
