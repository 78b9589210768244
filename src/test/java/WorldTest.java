/*
 * Plays level 12 of a new game by holding direction keys, checking walking, camera scrolling,
 * walls, number keys, attacks, doors, item pickup, the fade-in and the wipe to the title. column
 * and row turn the hero's pixel position into 16-pixel tiles. walkTo holds one direction a frame
 * at a time, first until the column matches, then until the row does, at most 200 frames each.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import engine.map.CellGeometry;
import org.junit.Test;

// Play, the world from a new game on level 12.
public class WorldTest {

   static int column(GameContext game) {
      return game.hero.getX(0) / 16;
   }

   static int row(GameContext game) {
      return game.hero.getY(0) / 16;
   }

   // Walks the hero until he stands in the column or row, or gives up.
   static void walkTo(GameContext game, int column, int row) {
      // It gives up without failing after 200 tries, so a blocked path leaves the hero short of
      // the target and only later assertions notice.
      for (int i = 0; i < 200 && column(game) != column; i++) {
         Emulator.hold(column(game) < column ? Emulator.RIGHT : Emulator.LEFT, 1);
      }
      for (int i = 0; i < 200 && row(game) != row; i++) {
         Emulator.hold(row(game) < row ? Emulator.DOWN : Emulator.UP, 1);
      }
   }

   @Test
   public void heroWalksTheScrollingMapAndIsStoppedByAWall() throws Exception {
      GameContext game = Emulator.newGame();
      Emulator.frames(20);
      // Five frames of LEFT move the hero 20 pixels, 4 per frame. Thirty frames of UP must make
      // the camera's Y smaller.
      int x = game.hero.getX(0);
      int cameraY = CellGeometry.getCameraY();
      Emulator.hold(Emulator.LEFT, 5);
      assertEquals(x - 20, game.hero.getX(0));
      Emulator.hold(Emulator.RIGHT, 5);
      Emulator.hold(Emulator.UP, 30);
      assertTrue("the camera follows", CellGeometry.getCameraY() < cameraY);
      // From (6,18), walking up stops on row 16. Key 56 held for four frames moves him down to row
      // 17, key 54 moves him right, and FIRE puts him in the attack state.
      walkTo(game, 10, 18);
      walkTo(game, 6, 18);
      Emulator.hold(Emulator.UP, 20);
      assertEquals("the wall on row 15 stops him", 16, row(game));
      game.keyPressed(56);
      Emulator.frames(4);
      game.keyReleased(56);
      assertEquals("8 walks down as the help text says", 17, row(game));
      game.keyPressed(54);
      Emulator.frames(4);
      game.keyReleased(54);
      assertTrue(column(game) > 6);
      Emulator.press(Emulator.action(Emulator.FIRE));
      assertEquals(Player.stateAttack, game.hero.getState(0));
   }

   @Test
   public void attackHitsAFoeThroughOverlaps() throws Exception {
      GameContext game = Emulator.newGame();
      // Registers sprite type 100 so that a foe with id 1 can spawn 20 pixels right of the hero.
      // With the hero unmirrored, one attack and a frame bring the foe's data[foe][1] below 3. The
      // overlaps checks show that boxes meeting only at x 10 do not count, while one pixel further
      // (x 9) does.
      engine.map.SpriteRegistry.register((short) 100, "u100", 0);
      game.enemies.spawn(game.hero.getX(0) + 20, game.hero.getY(0), (short) 100, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 1);
      int foe = game.enemies.find((short) 1);
      game.hero.setMirrored(0, false);
      Emulator.press(Emulator.action(Emulator.FIRE));
      Emulator.frames(1);
      assertTrue(game.enemies.data[foe][1] < 3);
      assertFalse(game.gameplay.overlaps(0, 0, 10, 10, 10, 0, 10, 10));
      assertTrue(game.gameplay.overlaps(0, 0, 10, 10, 9, 0, 10, 10));
   }

   @Test
   public void doorLeadsToTheNextLevelAndBackThroughTheWipe() throws Exception {
      GameContext game = Emulator.newGame();
      // Walking to (10,3) and up loads level 11, and frames run (at most 40) until play is back in
      // state 3 with screen state 0. He arrives on row 22, and going down through that door
      // returns him to row 3 of level 12.
      walkTo(game, 10, 3);
      Emulator.hold(Emulator.UP, 12);
      assertEquals(11, game.gameplay.levelId);
      for (int i = 0; i < 40 && (GameContext.state != 3 || GameplayScreen.screenState != 0); i++) {
         Emulator.frames(1);
      }
      assertEquals(11, game.gameplay.levelId);
      assertEquals("enters above the door back to 12", 22, row(game));
      walkTo(game, 10, 22);
      Emulator.hold(Emulator.DOWN, 8);
      Emulator.frames(20);
      assertEquals(12, game.gameplay.levelId);
      assertEquals("enters below the door to 11", 3, row(game));
   }

   @Test
   public void itemIsDrawnByStateAndTakenIntoTheBag() throws Exception {
      GameContext game = Emulator.newGame();
      Emulator.frames(30);
      // Picks the last live npc of type 35 in state 0. It is drawn by the scene until walking to
      // (6,20) picks it up, which removes it and puts item 0 in the bag.
      int item = -1;
      for (int i = 0; i < game.npcs.count(); i++) {
         if (!game.npcs.isRemoved(i) && game.npcs.getType(i) == 35 && game.npcs.getState(i) == 0) {
            item = i;
         }
      }
      assertTrue(game.npcs.drawnByScene(item));
      assertEquals(0, game.gameplay.bagGrid.count());
      walkTo(game, 6, 20);
      assertTrue(game.npcs.isRemoved(item));
      assertEquals(1, game.gameplay.bagGrid.count());
      assertEquals(0, game.gameplay.bagGrid.selectedItem());
   }

   @Test
   public void levelFadesInAndQuittingWipesToTheTitle() throws Exception {
      GameContext game = Emulator.newGame();
      // One frame after startFadeIn, (8,8) is black (0); 30 frames later (120,100) is no longer
      // black. Setting state 2 first starts the wipe (screen state 3). Twelve frames later the
      // title is up and screen state is back to 0.
      game.gameplay.startFadeIn();
      Emulator.frames(1);
      assertEquals(0, Emulator.pixel(8, 8));
      Emulator.frames(30);
      assertNotEquals(0, Emulator.pixel(120, 100));
      GameContext.setState((byte) 2);
      Emulator.frames(1);
      assertEquals(3, GameplayScreen.screenState);
      Emulator.frames(12);
      assertEquals(2, GameContext.state);
      assertEquals(0, GameplayScreen.screenState);
   }
}
