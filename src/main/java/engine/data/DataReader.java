package engine.data;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Reads packed resources. An image pack is a byte count of images, then each image as an int length
 * and that many PNG bytes.
 */
public class DataReader {

   static InputStream open(String name) throws IOException {
      InputStream in = DataReader.class.getResourceAsStream(name);
      if(in == null) {
         throw new IOException(name);
      }

      return in;
   }

   public static Image[] readImages(String name) throws IOException {
      DataInputStream in = new DataInputStream(open(name));
      try {
         Image[] images = new Image[in.readUnsignedByte()];
         for(int i = 0; i < images.length; ++i) {
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            images[i] = Image.createImage(data, 0, data.length);
         }

         return images;
      } finally {
         in.close();
      }
   }

   /**
    * The lines of a UTF-8 text resource, without empty lines and lines starting with '#'.
    */
   public static String[] readLines(String name) throws IOException {
      InputStream in = open(name);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      for(int n; (n = in.read(buffer)) > 0; ) {
         out.write(buffer, 0, n);
      }

      in.close();
      String text = new String(out.toByteArray(), "UTF-8");
      Vector lines = new Vector();
      int start = 0;
      while(start < text.length()) {
         int end = text.indexOf('\n', start);
         if(end < 0) {
            end = text.length();
         }

         String line = text.substring(start, end).trim();
         if(line.length() > 0 && line.charAt(0) != '#') {
            lines.addElement(line);
         }

         start = end + 1;
      }

      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   /**
    * The whole numbers in a line, separated by spaces; a word that is no number ends the list.
    */
   public static int[] numbers(String line) {
      Vector values = new Vector();
      int start = 0;
      line = line.trim() + " ";
      while(start < line.length()) {
         int end = line.indexOf(' ', start);
         if(end > start) {
            try {
               values.addElement(new Integer(Integer.parseInt(line.substring(start, end))));
            } catch (NumberFormatException e) {
               break;
            }
         }

         start = end + 1;
      }

      int[] result = new int[values.size()];
      for(int i = 0; i < result.length; ++i) {
         result[i] = ((Integer) values.elementAt(i)).intValue();
      }

      return result;
   }
}
