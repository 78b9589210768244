package engine.map;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import engine.data.DataReader;
import engine.game.image.ImageLoader;

/**
 * Sprites by unit type. A sprite file /spr/NAME.txt is text: its first line names the image,
 * lines "f" followed by twelve numbers are frames (the source x, y, width and height in the image,
 * then the body box and the hit box as x, y, width, height from the unit's feet), and lines "a"
 * followed by frame numbers are actions.
 */
public class SpriteRegistry {

   static Hashtable sprites = new Hashtable();

   public static void register(short type, String name, int slot) {
      if(sprites.get(new Integer(type)) != null) {
         return;
      }

      try {
         String[] lines = DataReader.readLines("/spr/" + name + ".txt");
         int frameCount = 0;
         int actionCount = 0;
         for(int i = 1; i < lines.length; ++i) {
            if(lines[i].startsWith("f")) {
               ++frameCount;
            } else {
               ++actionCount;
            }
         }

         int[][] frames = new int[frameCount][];
         int[][] actions = new int[actionCount][];
         frameCount = 0;
         actionCount = 0;
         for(int i = 1; i < lines.length; ++i) {
            int[] values = DataReader.numbers(lines[i].substring(1));
            if(lines[i].startsWith("f")) {
               frames[frameCount++] = values;
            } else {
               actions[actionCount++] = values;
            }
         }

         sprites.put(new Integer(type), new Object[]{ImageLoader.load(lines[0].trim()), frames, actions});
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   static Object[] sprite(short type) {
      return (Object[]) sprites.get(new Integer(type));
   }

   public static Image image(short type) {
      return (Image) sprite(type)[0];
   }

   public static int[] frame(short type, int frame) {
      return ((int[][]) sprite(type)[1])[frame];
   }

   public static int[][] actions(short type) {
      return (int[][]) sprite(type)[2];
   }
}
