/*
 * Checks text layout and paging, the bounds of GridUtil.random, bag counting and scrolling, and
 * the wall value off the map edge, on the headless emulator where device classes are needed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.game.items.bag.BagGrid;
import engine.map.CellGeometry;
import engine.ui.text.TextPanel;
import org.junit.Test;

// The rules the jobs rest on: text layout, random ranges, the bag and the map's edge.
public class EngineTest {

   @Test
   public void textBreaksAtHashRPagesAndKeepsItsPageForTheSameText() throws Exception {
      // TextPanel measures with the device's default font, so the emulator must be running.
      Emulator.start();
      TextPanel text = new TextPanel();
      String lines = "a#rb#rc#rd#re#rf";
      text.setText(lines, 200, 40, false, 0, 0);
      // How many of the six lines fit in 40 pixels depends on the font height, so only two pages
      // or more are required.
      assertTrue(text.pageCount() >= 2);
      assertFalse(text.isFinished());
      text.nextPage();
      // The same text and width take setText's early return, keeping page 2.
      text.setText(lines, 200, 40, false, 0, 0);
      assertEquals("the same text keeps the page", 2, text.currentPage());
      while (text.currentPage() < text.pageCount()) {
         text.nextPage();
      }
      assertTrue(text.isFinished());
      text.setText("typed", 200, 40, true, 0, 0);
      // Nothing is revealed until paint runs, so shown is still 0.
      assertFalse("typed out a character a paint", text.isFinished());
      text.reset();
      assertTrue(text.isEmpty());
   }

   @Test
   public void randomRangesAreHalfOpenEitherWay() {
      for (int i = 0; i < 200; i++) {
         int up = GridUtil.random(-3, 0);
         int down = GridUtil.random(3, 0);
         assertTrue(up >= -3 && up < 0);
         assertTrue(down > 0 && down <= 3);
         assertEquals(5, GridUtil.random(5, 5));
      }
   }

   @Test
   public void bagScrollsItsRowsAndDropsEmptiedItems() {
      BagGrid bag = new BagGrid(100, 1);
      bag.setLayout(1, 4, false);
      for (int item = 0; item < 6; item++) {
         bag.add(item, 1);
      }
      // Adding item 5 again adds no entry, so the count stays 6.
      bag.add(5, 1);
      assertEquals(6, bag.count());
      bag.moveDown(1);
      bag.moveDown(5);
      assertEquals(5, bag.selectedItem());
      assertEquals(3, bag.cursorRow());
      assertEquals(2, bag.itemAt(0, 0));
      bag.remove(1);
      assertEquals("one of two left", 6, bag.count());
      bag.remove(1);
      assertEquals(5, bag.count());
      assertEquals(4, bag.selectedItem());
   }

   @Test
   public void outsideTheMapIsWall() throws Exception {
      ScriptTest.enter(Emulator.newGame(), 12);
      assertEquals(1, CellGeometry.getTileType(-1, 40));
      // A y equal to the map height falls in row rows, one past the last row.
      assertEquals(1, CellGeometry.getTileType(40, CellGeometry.getMapHeight()));
      assertEquals(0, CellGeometry.getTileType(40, 40));
   }
}
