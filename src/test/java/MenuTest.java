/*
 * Checks each entry of the GameMenuScreen title menu, reading its private state byte by
 * reflection. title launches with fresh(false, false) and presses -7. choose presses RIGHT until
 * the selected entry's action value matches, then fires it. The action values used here are 0 new
 * game, 2 help, 3 about, 4 sound, 5 exit and 6 more games. The states are 3 for the title list, 10
 * story, 5 help, 6 about, 7 link page and 15 ranking.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The title menu's jobs, keys as GameContext hands them on.
public class MenuTest {

   static GameMenuScreen title() throws Exception {
      GameContext game = Emulator.fresh(false, false);
      Emulator.press(-7);
      return game.menu;
   }

   /**
    * state is a private byte field, so renaming it or changing its type breaks every test that
    * calls this helper.
    */
   static byte state(GameMenuScreen menu) throws Exception {
      java.lang.reflect.Field field = GameMenuScreen.class.getDeclaredField("state");
      field.setAccessible(true);
      return field.getByte(menu);
   }

   // Picks the entry whose action is the value, from the title.
   static void choose(GameMenuScreen menu, int value) throws Exception {
      // If no entry has the value, this loop never ends, because RIGHT wraps around the entries.
      while (menu.elementFrames[menu.selectedIndex] != value) {
         Emulator.press(Emulator.action(Emulator.RIGHT));
      }
      Emulator.press(Emulator.action(Emulator.FIRE));
   }

   @Test
   public void launchAsksForSoundAfterTheLogos() throws Exception {
      // After 30 frames the menu is still in state 0, the logos. By 65 frames it is in state 1,
      // the sound question, which ignores FIRE. There -6 turns sound on and -7 leaves it off, and
      // both go to state 3.
      GameContext game = Emulator.fresh(true, false);
      Emulator.frames(30);
      assertEquals(0, state(game.menu));
      Emulator.frames(35);
      assertEquals(1, state(game.menu));
      Emulator.press(Emulator.action(Emulator.FIRE));
      assertEquals("a key the question ignores", 1, state(game.menu));
      Emulator.press(-6);
      assertTrue(GameContext.soundOn);
      assertEquals(3, state(game.menu));

      game = Emulator.fresh(true, false);
      Emulator.frames(65);
      Emulator.press(-7);
      assertFalse(GameContext.soundOn);
      assertEquals(3, state(game.menu));
   }

   @Test
   public void firstKeyShowsTheSelectorThenLeftAndRightWrap() throws Exception {
      GameMenuScreen menu = title();
      // The first key shows the selector without moving it. LEFT from entry 0 wraps to 6 and RIGHT
      // wraps back to 0. Six presses of key 104 from 0 reach 6, which fits only if 104 steps one
      // entry right.
      assertTrue(menu.firstKeyPressed);
      assertEquals(0, menu.selectedIndex);
      Emulator.press(Emulator.action(Emulator.LEFT));
      assertEquals(6, menu.selectedIndex);
      Emulator.press(Emulator.action(Emulator.RIGHT));
      assertEquals(0, menu.selectedIndex);
      for (int i = 0; i < 6; i++) {
         Emulator.press(104);
      }
      assertEquals(6, menu.selectedIndex);
   }

   @Test
   public void newGameTellsTheStoryThenLoadsLevel12WithItsOpening() throws Exception {
      // New game enters state 10, the story. Frames then run, at most 1000, until GameContext
      // leaves state 2. By then the story has reached page 3, and play (state 3) has loaded level
      // 12 with its opening script busy and the hero at 9 HP.
      GameMenuScreen menu = title();
      GameContext game = Emulator.game;
      choose(menu, 0);
      assertEquals(10, state(menu));
      Emulator.frames(20);
      assertEquals(0, menu.pageIndex);
      for (int i = 0; i < 1000 && GameContext.state == 2; i++) {
         Emulator.frames(1);
      }
      assertEquals(3, menu.pageIndex);
      assertEquals(3, GameContext.state);
      assertEquals(12, game.gameplay.levelId);
      assertTrue("the opening script runs", game.script.busy);
      assertEquals(9, game.hero.attributes[Player.HP]);
   }

   @Test
   public void helpPagesWrapBothWaysAndBackReturns() throws Exception {
      GameMenuScreen menu = title();
      // Help pages wrap in both directions: UP from page 0 gives 6 and DOWN gives 0 again. -7 goes
      // back to state 3.
      choose(menu, 2);
      assertEquals(5, state(menu));
      Emulator.press(Emulator.action(Emulator.UP));
      assertEquals(6, menu.subIndex);
      Emulator.press(Emulator.action(Emulator.DOWN));
      assertEquals(0, menu.subIndex);
      Emulator.press(-7);
      assertEquals(3, state(menu));
   }

   @Test
   public void aboutPagesTheInfoText() throws Exception {
      GameMenuScreen menu = title();
      GameContext game = Emulator.game;
      // Twice the text fills more than one page whatever widths the device's font has.
      game.infoText = game.infoText + "#r" + game.infoText;
      // About opens state 6. One frame lays out the doubled text, then DOWN and UP turn the text
      // box from page 1 to 2 and back.
      choose(menu, 3);
      assertEquals(6, state(menu));
      Emulator.frames(1);
      assertTrue(game.textBox.pageCount() > 1);
      Emulator.press(Emulator.action(Emulator.DOWN));
      assertEquals(2, game.textBox.currentPage());
      Emulator.press(Emulator.action(Emulator.UP));
      assertEquals(1, game.textBox.currentPage());
      Emulator.press(-7);
      assertEquals(3, state(menu));
   }

   @Test
   public void soundEntryTogglesSoundAndTheMusic() throws Exception {
      GameMenuScreen menu = title();
      GameContext game = Emulator.game;
      // The sound entry turns sound on, and one frame later the title tune from menu.mid plays.
      // FIRE on the same entry turns sound off and clears game.tune.
      choose(menu, 4);
      assertTrue(GameContext.soundOn);
      Emulator.frames(1);
      assertNotNull("the title tune plays", game.tune);
      assertEquals("menu.mid", game.tuneFile);
      Emulator.press(Emulator.action(Emulator.FIRE));
      assertFalse(GameContext.soundOn);
      assertNull(game.tune);
   }

   @Test
   public void moreGamesShowsTheLinkAndOpensIt() throws Exception {
      GameMenuScreen menu = title();
      GameContext game = Emulator.game;
      // More games opens state 7. -6 passes links[1] to the link opener and stays on the page, and
      // -7 goes back to the title.
      choose(menu, 6);
      assertEquals(7, state(menu));
      Emulator.press(-6);
      assertEquals(GameContext.links[1], game.linkOpener.target);
      assertEquals(7, state(menu));
      Emulator.press(-7);
      assertEquals(3, state(menu));
   }

   @Test
   public void rankingBackWaitsForTheList() throws Exception {
      // Uploads 321 and polls for up to 2 seconds (100 × 20 ms) until it is done, then forces
      // state 15, the ranking, and starts the download. A -7 before the list is loaded is ignored.
      // Once it is loaded and two frames have run, the first entry reads 321 and -7 returns to
      // state 3.
      GameMenuScreen menu = title();
      GameContext game = Emulator.game;
      game.uploader.upload("321", "", "", "");
      for (int i = 0; i < 100 && !game.uploader.isDone(); i++) {
         Thread.sleep(20);
      }
      java.lang.reflect.Field state = GameMenuScreen.class.getDeclaredField("state");
      state.setAccessible(true);
      state.setByte(menu, (byte) 15);
      game.uploader.download();
      Emulator.press(-7);
      assertEquals("not loaded yet", 15, state(menu));
      for (int i = 0; i < 100 && !game.uploader.isLoaded(); i++) {
         Thread.sleep(20);
      }
      Emulator.frames(2);
      assertEquals("321", game.uploader.getEntries()[0][0]);
      Emulator.press(-7);
      assertEquals(3, state(menu));
   }

   @Test
   public void exitEndsTheMidlet() throws Exception {
      GameMenuScreen menu = title();
      // Exit sets MIDlet's private destroyed flag, read here by reflection, and turns sound off.
      // The midlet's game is then set to null.
      choose(menu, 5);
      java.lang.reflect.Field destroyed = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
      destroyed.setAccessible(true);
      assertTrue(destroyed.getBoolean(Emulator.midlet));
      assertFalse(GameContext.soundOn);
      Emulator.midlet.game = null;
   }
}
