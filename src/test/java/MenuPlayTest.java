/*
 * Drives the in-play menus with key presses and checks the game state they change: the game menu's
 * bag and map pages, the system menu's save, help, sound and quit rows, and continuing a save
 * after a new launch. The helper page opens the game menu and turns to a page, and systemRow opens
 * the system menu and confirms a row. The tests then read fields of GameContext, GameplayScreen
 * and the hero directly. Static fields such as GameContext.state and GameContext.soundOn carry
 * over between presses, so the order of each test's steps matters.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Play's menus: the game menu, the system menu, and continue.
public class MenuPlayTest {

   // Opens the game menu on a page and, with confirm, its sub-menu.
   static GameplayScreen page(GameContext game, int page) {
      // Key -7 opens the game menu and four frames pass before the RIGHT presses. Each RIGHT then
      // turns one page, so page 2 takes two presses.
      Emulator.press(-7);
      Emulator.frames(4);
      for (int i = 0; i < page; i++) {
         Emulator.press(Emulator.action(Emulator.RIGHT));
      }
      return game.gameplay;
   }

   /**
    * Key -6 opens the system menu, DOWN steps row times, and -6 confirms. Here row 1 is save;
    * ShopTest uses row 2 as the purchase row.
    */
   static void systemRow(GameContext game, int row) {
      Emulator.press(-6);
      Emulator.frames(4);
      for (int i = 0; i < row; i++) {
         Emulator.press(Emulator.action(Emulator.DOWN));
      }
      Emulator.press(-6);
   }

   @Test
   public void itemsAreUsedCombinedAndSold() throws Exception {
      // With the bag empty, confirming on the item page gives "没有物品" (no items) and opens no
      // sub-menu.
      GameContext game = Emulator.newGame();
      GameplayScreen play = page(game, 2);
      Emulator.press(-6);
      assertEquals("没有物品", game.script.message);
      assertFalse(play.subMenuOpen);
      // Three confirms go from the bag into the sub-menu and use item 0. The assertions show that
      // this raises MAX_HP to 12 and empties the bag.
      play.bagGrid.add(0, 1);
      Emulator.press(-6);
      Emulator.press(-6);
      Emulator.press(-6);
      assertEquals("a heart piece raises the hearts", 12, game.hero.attributes[Player.MAX_HP]);
      assertEquals(0, play.bagGrid.count());
      // Items 1 and 2 combine: after the three confirms the bag holds a single entry, item 3.
      play.bagGrid.add(1, 1);
      play.bagGrid.add(2, 1);
      Emulator.press(-6);
      Emulator.press(-6);
      Emulator.press(-6);
      assertEquals(1, play.bagGrid.count());
      assertEquals(3, play.bagGrid.selectedItem());
      // Confirm, step RIGHT to the second sub-menu choice, then confirm: selling item 3 gives 40
      // gold, empties the bag and closes the sub-menu.
      Emulator.press(-6);
      Emulator.press(Emulator.action(Emulator.RIGHT));
      Emulator.press(-6);
      assertEquals("sold for half its price", 40, game.hero.attributes[Player.GOLD]);
      assertEquals(0, play.bagGrid.count());
      assertFalse(play.subMenuOpen);
      // With MAX_HP already at 48, a further heart piece is refused with "上限已满" (limit reached).
      game.hero.attributes[Player.MAX_HP] = 48;
      play.bagGrid.add(0, 1);
      Emulator.press(-6);
      Emulator.press(-6);
      Emulator.press(-6);
      assertEquals("上限已满", game.script.message);
   }

   @Test
   public void mapPageShowsTheTilesOrTheRoomGrid() throws Exception {
      GameContext game = Emulator.newGame();
      // Key 110 goes straight to the game menu's page 4, the map. On level 12, pixel (60,105) is a
      // red wall tile.
      Emulator.press(110);
      Emulator.frames(4);
      assertEquals(4, game.gameplay.menuSel);
      assertEquals("a wall tile", 0xff0000, Emulator.pixel(60, 105));
      Emulator.press(-7);
      Emulator.frames(5);
      // On level 19, after the hero is placed at tile (10,16) and -6 is pressed, the map page
      // draws a grid of rooms instead of tiles. A room colour then shows at (59,107), and
      // roomIcons[30][0] holds 12.
      ScriptTest.enter(game, 19);
      Emulator.frames(20);
      game.hero.setPosition(0, 10 * 16, 16 * 16);
      Emulator.frames(2);
      Emulator.press(-6);
      Emulator.frames(2);
      Emulator.press(110);
      Emulator.frames(4);
      assertEquals("a room", 0x325032, Emulator.pixel(59, 107));
      assertEquals(12, game.script.roomIcons[30][0]);
   }

   @Test
   public void systemMenuSavesWhereItMayHelpsAndQuits() throws Exception {
      // Saving succeeds on level 12 and is refused on level 10 with "无法保存" (cannot save). On level
      // 17, at tile (6,12) plus half a tile, the refusal reads "cannot save on the track".
      GameContext game = Emulator.newGame();
      systemRow(game, 1);
      assertEquals("保存成功", game.script.message);
      Emulator.press(-7);
      Emulator.frames(5);
      ScriptTest.enter(game, 10);
      systemRow(game, 1);
      assertEquals("无法保存", game.script.message);
      Emulator.press(-7);
      Emulator.frames(5);
      ScriptTest.enter(game, 17);
      game.hero.setPosition(0, 6 * 16 + 8, 12 * 16 + 8);
      systemRow(game, 1);
      assertEquals("轨道中无法保存", game.script.message);
      // From the save row, two DOWN presses reach help. DOWN inside help turns the text box to
      // page 2, or leaves it on page 1 when there is only one page, hence the Math.min.
      Emulator.press(Emulator.action(Emulator.DOWN));
      Emulator.press(Emulator.action(Emulator.DOWN));
      Emulator.press(-6);
      assertTrue("help text", game.gameplay.helpOpen);
      Emulator.frames(4);
      Emulator.press(Emulator.action(Emulator.DOWN));
      assertEquals(Math.min(2, game.textBox.pageCount()), game.textBox.currentPage());
      // After -7 closes help, the next row down turns sound on. The row after that quits, and
      // twelve frames later GameContext.state is 2, the title.
      Emulator.press(-7);
      Emulator.press(Emulator.action(Emulator.DOWN));
      Emulator.press(-6);
      assertTrue(GameContext.soundOn);
      Emulator.press(Emulator.action(Emulator.DOWN));
      Emulator.press(-6);
      Emulator.frames(12);
      assertEquals("quit to the title", 2, GameContext.state);
      // Confirm, RIGHT, confirm on the title starts play again. An effect of type 217 spawned at
      // the hero must still be live two frames later.
      Emulator.press(-6);
      Emulator.press(Emulator.action(Emulator.RIGHT));
      Emulator.press(-6);
      Emulator.frames(2);
      FightTest.spawn(game.effects, 217, 0, game.hero.getX(0), game.hero.getY(0));
      Emulator.frames(2);
      assertEquals("play again, its effects run", 1, FightTest.live(game.effects, 217));
   }

   @Test
   public void continueResumesTheSaveAfterARestart() throws Exception {
      // With no save, the same title sequence used for continuing leads to menu state 10, the
      // story, as for a new game.
      GameContext game = Emulator.fresh(false, false);
      Emulator.press(-6);
      Emulator.press(Emulator.action(Emulator.RIGHT));
      Emulator.press(-6);
      assertEquals("no save: the story", 10, MenuTest.state(game.menu));
      // The saved game is on level 14 at tile (1,12), with fromLevel set to 9, 77 gold and three
      // of item 2. After fresh(false, true) and continue it must come back in state 3 with the
      // same level, tile, gold and bag, two doors (type 30) and one person (type 40).
      game = Emulator.newGame();
      GameContext.fromLevel = 9;
      ScriptTest.enter(game, 14);
      WorldTest.walkTo(game, 1, 12);
      game.hero.attributes[Player.GOLD] = 77;
      game.gameplay.bagGrid.add(2, 3);
      systemRow(game, 1);
      game = Emulator.fresh(false, true);
      Emulator.press(-6);
      Emulator.press(Emulator.action(Emulator.RIGHT));
      Emulator.press(-6);
      Emulator.frames(2);
      assertEquals(3, GameContext.state);
      assertEquals(14, game.gameplay.levelId);
      assertEquals(1, WorldTest.column(game));
      assertEquals(12, WorldTest.row(game));
      assertEquals(77, game.hero.attributes[Player.GOLD]);
      assertEquals(2, game.gameplay.bagGrid.selectedItem());
      assertEquals("the doors", 2, FightTest.live(game.npcs, 30));
      assertEquals("the person", 1, FightTest.live(game.npcs, 40));
      // Holding UP for four frames moves the restored hero up one row, so he is not stuck on the
      // tile he was loaded onto.
      Emulator.hold(Emulator.UP, 4);
      assertEquals("he walks off his tile", 11, WorldTest.row(game));
      Emulator.hold(Emulator.RIGHT, 4);
      assertEquals(2, WorldTest.column(game));
   }
}
