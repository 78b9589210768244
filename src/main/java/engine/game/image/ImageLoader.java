package engine.game.image;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * An image resource; a .dat image is a PNG under another name.
 */
public class ImageLoader {

   public static Image load(String name) throws IOException {
      return Image.createImage(name);
   }
}
