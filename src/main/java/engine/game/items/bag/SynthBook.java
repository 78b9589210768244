package engine.game.items.bag;

import java.io.IOException;

import engine.data.DataReader;

/**
 * The recipes, one a line of the recipe file: two materials and the item they make.
 */
public class SynthBook {

   int[][] recipes;
   int selected;

   public SynthBook(String name) throws IOException {
      String[] lines = DataReader.readLines(name);
      this.recipes = new int[lines.length][];
      for(int i = 0; i < lines.length; ++i) {
         this.recipes[i] = DataReader.numbers(lines[i]);
      }
   }

   public void setLayout(int columns, int rows, boolean wrap) {
   }

   public int selected() {
      return this.selected;
   }

   public boolean hasMaterials(BagGrid bag, int recipe, int times) {
      return bag.amountOf(this.recipes[recipe][0]) >= times && bag.amountOf(this.recipes[recipe][1]) >= times;
   }

   // The bag has room for what the recipe makes.
   public boolean canCombine(BagGrid bag, int recipe, int times) {
      return bag.indexOf(this.recipes[recipe][2]) >= 0 || bag.size < bag.items.length;
   }

   public int resultOf(int recipe, int times) {
      return this.recipes[recipe][2];
   }

   public void consume(BagGrid bag, int recipe, int times) {
      bag.take(bag.indexOf(this.recipes[recipe][0]), times);
      bag.take(bag.indexOf(this.recipes[recipe][1]), times);
   }

   public void release() {
      this.recipes = null;
   }
}
