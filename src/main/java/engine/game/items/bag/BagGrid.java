/*
 * Keeps items and amounts as parallel arrays whose first size entries are in use, in the order the
 * kinds were first added. moveTo clamps the cursor and scrolls top so the cursor's row stays among
 * the rows in view, and the view getters count rows from top. contents and restore carry the bag
 * through a save as item and amount pairs.
 */
package engine.game.items.bag;

/**
 * The bag: up to capacity kinds of item with their amounts, shown in rows of columns entries with
 * a cursor that scrolls the rows in view.
 */
public class BagGrid {

   int[] items;
   int[] amounts;
   int size;
   int cursor;
   int top;
   public int columns = 1;
   public int rows = 4;

   public BagGrid(int capacity, int pages) {
      this.items = new int[capacity];
      this.amounts = new int[capacity];
   }

   public void setLayout(int columns, int rows, boolean wrap) {
      this.columns = columns;
      this.rows = rows;
   }

   public void add(int item, int amount) {
      int at = this.indexOf(item);
      // A new kind takes the next free entry; when every entry is in use it is not added and the
      // amount is dropped.
      if(at < 0 && this.size < this.items.length) {
         at = this.size++;
         this.items[at] = item;
         this.amounts[at] = 0;
      }

      if(at >= 0) {
         this.amounts[at] += amount;
      }
   }

   int indexOf(int item) {
      for(int i = 0; i < this.size; ++i) {
         if(this.items[i] == item) {
            return i;
         }
      }

      return -1;
   }

   // Takes amount of the item at the cursor; an item with none left leaves the bag.
   public void remove(int amount) {
      this.take(this.cursor, amount);
   }

   void take(int at, int amount) {
      if(at < 0 || at >= this.size) {
         return;
      }

      this.amounts[at] -= amount;
      // At zero or below, the entry leaves and later entries shift down one, keeping their order;
      // the cursor is then clamped in case it points past the end.
      if(this.amounts[at] <= 0) {
         --this.size;
         for(int i = at; i < this.size; ++i) {
            this.items[i] = this.items[i + 1];
            this.amounts[i] = this.amounts[i + 1];
         }

         this.moveTo(this.cursor);
      }
   }

   int amountOf(int item) {
      int at = this.indexOf(item);
      return at < 0 ? 0 : this.amounts[at];
   }

   public int count() {
      return this.size;
   }

   public void moveUp(int step) {
      this.moveTo(this.cursor - step);
   }

   public void moveDown(int step) {
      this.moveTo(this.cursor + step);
   }

   void moveTo(int at) {
      // On an empty bag size - 1 is -1, so the cursor becomes 0.
      this.cursor = Math.max(0, Math.min(at, this.size - 1));
      int row = this.cursor / this.columns;
      if(row < this.top) {
         this.top = row;
      } else if(row >= this.top + this.rows) {
         // Scrolling down keeps the cursor on the last row in view: with one column, four rows and
         // cursor 5, top becomes 5 - 4 + 1 = 2.
         this.top = row - this.rows + 1;
      }
   }

   // The item at a place in view, or -1.
   public int itemAt(int column, int row) {
      int at = (this.top + row) * this.columns + column;
      // With top 2 and two columns, row 1 column 0 reads index (2 + 1) * 2 + 0 = 6.
      return at < this.size ? this.items[at] : -1;
   }

   public int selectedItem() {
      return this.items[this.cursor];
   }

   public int cursorColumn() {
      return this.cursor % this.columns;
   }

   public int cursorRow() {
      return this.cursor / this.columns - this.top;
   }

   // Item and amount pairs, for the save.
   public int[] contents() {
      int[] pairs = new int[this.size * 2];
      for(int i = 0; i < this.size; ++i) {
         pairs[i * 2] = this.items[i];
         pairs[i * 2 + 1] = this.amounts[i];
      }

      return pairs;
   }

   public void restore(int[] pairs) {
      this.size = 0;
      // add merges pairs for the same item, and a trailing value without a pair is ignored.
      for(int i = 0; i + 1 < pairs.length; i += 2) {
         this.add(pairs[i], pairs[i + 1]);
      }

      this.moveTo(0);
   }

   public void release() {
      this.items = null;
      this.amounts = null;
   }
}
