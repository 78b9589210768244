package engine.game.items.bag;

import java.io.IOException;

import engine.data.DataReader;

/**
 * The items, one a line of the item file in columns split by '|': 0 the kind (0 a heart piece, 1
 * and 2 materials, 3 kept), 1 the name, 2 the description, 3 the price, 4 the icon in the ui images.
 */
public class ItemTable {

   static String[][] items;

   public static void load(String name) throws IOException {
      String[] lines = DataReader.readLines(name);
      items = new String[lines.length][5];
      for(int i = 0; i < lines.length; ++i) {
         int start = 0;
         for(int column = 0; column < 5; ++column) {
            int end = lines[i].indexOf('|', start);
            end = end < 0 ? lines[i].length() : end;
            items[i][column] = lines[i].substring(start, end);
            start = end + 1;
         }
      }
   }

   public static int getValue(int item, int column) {
      return Integer.parseInt(items[item][column]);
   }

   public static String getText(int item, int column) {
      return items[item][column];
   }
}
