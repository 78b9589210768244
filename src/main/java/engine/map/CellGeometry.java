package engine.map;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import engine.data.DataReader;

/**
 * The camera and the loaded level's tile map. A level file is text: a line "tileSet width height",
 * then one line of tile characters a row (the type is the character less '0'), then one actor a
 * line as six numbers "kind type column row variant target" with an optional script label.
 */
public class CellGeometry {

   public static int viewWidth;
   public static int viewHeight;
   public static int tileSize;
   static int cameraX;
   static int cameraY;
   static int columns;
   static int rows;
   static byte[][] tiles;
   static byte tileSet;
   static short[] actors;
   public static String[] labels;
   public static Image[] tileImages;

   public CellGeometry(int width, int height, int tileSize, boolean wrap) {
      viewWidth = width;
      viewHeight = height;
      CellGeometry.tileSize = tileSize;
   }

   public static int getCameraX() {
      return cameraX;
   }

   public static int getCameraY() {
      return cameraY;
   }

   public static void setCamera(int x, int y) {
      cameraX = x;
      cameraY = y;
   }

   public static int toScreenX(int x) {
      return x - cameraX;
   }

   public static int toScreenY(int y) {
      return y - cameraY;
   }

   public static int getMapWidth() {
      return columns * tileSize;
   }

   public static int getMapHeight() {
      return rows * tileSize;
   }

   /**
    * The type of the tile under a pixel; outside the map counts as wall (1).
    */
   public static int getTileType(int x, int y) {
      int column = x / tileSize;
      int row = y / tileSize;
      if(x < 0 || y < 0 || column >= columns || row >= rows) {
         return 1;
      }

      return tiles[row][column];
   }

   public static byte load(String name) throws IOException {
      String[] lines = DataReader.readLines(name);
      int[] head = DataReader.numbers(lines[0]);
      tileSet = (byte) head[0];
      columns = head[1];
      rows = head[2];
      tiles = new byte[rows][columns];
      for(int row = 0; row < rows; ++row) {
         for(int column = 0; column < columns; ++column) {
            tiles[row][column] = (byte) (lines[1 + row].charAt(column) - '0');
         }
      }

      int count = lines.length - 1 - rows;
      actors = new short[count * 6];
      labels = new String[count];
      for(int i = 0; i < count; ++i) {
         int[] actor = DataReader.numbers(lines[1 + rows + i]);
         for(int k = 0; k < 6; ++k) {
            actors[i * 6 + k] = (short) actor[k];
         }

         int space = -1;
         for(int k = 0; k < 6; ++k) {
            space = lines[1 + rows + i].indexOf(' ', space + 1);
         }

         labels[i] = space < 0 ? "" : lines[1 + rows + i].substring(space + 1).trim();
      }

      return tileSet;
   }

   /**
    * Loads the tile images of a set and hands back the loaded level's actors, six shorts each.
    */
   public static short[] loadLayer(byte set) {
      try {
         tileImages = DataReader.readImages("/map/tiles" + set + ".dat");
      } catch (IOException e) {
         e.printStackTrace();
      }

      return actors;
   }

   public static void release(boolean all) {
      tiles = null;
      actors = null;
      labels = null;
      tileImages = null;
      columns = 0;
      rows = 0;
   }
}
