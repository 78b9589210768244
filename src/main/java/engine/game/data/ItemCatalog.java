package engine.game.data;

/**
 * The quest list: the quest values reached, in order.
 */
public class ItemCatalog {

   static int[] quests;
   static int size;

   public static void init(int capacity, int columns, int rows) {
      quests = new int[capacity];
      size = 0;
   }

   public static void clear() {
      size = 0;
   }

   public static int count() {
      return size;
   }

   public static int get(int index) {
      return quests[index];
   }
}
