/*
 * Exercises the level script through key presses: tips, the four-pillar frame, a merchant's
 * two-row offer, a healer, and an elder who opens the results page. enter sets levelId, switches
 * GameContext to state 3 and runs one frame. talkTo moves the hero 20 pixels below the matching
 * npcs and presses FIRE. script.said holds the last spoken line and script.message the last short
 * notice.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Play, the script: tips, the pillar frame, the two-row dialog and the results page.
public class ScriptTest {

   // Enters a level as a door does.
   static GameContext enter(GameContext game, int level) {
      game.gameplay.levelId = (byte) level;
      GameContext.setState((byte) 3);
      Emulator.frames(1);
      return game;
   }

   // Puts the hero by the first npc with this label and talks to it.
   static void talkTo(GameContext game, String label) {
      for (int i = 0; i < game.npcs.count(); i++) {
         // Every live npc with the label moves the hero, so with several he ends below the last
         // one.
         if (!game.npcs.isRemoved(i) && label.equals(game.npcs.names[i])) {
            game.hero.setPosition(0, game.npcs.getX(i), game.npcs.getY(i) + 20);
         }
      }
      Emulator.press(Emulator.action(Emulator.FIRE));
   }

   @Test
   public void tipsComeInOrderOnTheirLevels() throws Exception {
      GameContext game = Emulator.newGame();
      // Entering 59 first shows nothing, so tips follow the order of levels. Each tip k appears on
      // its level, and -6 ends the script.
      enter(game, 59);
      assertNull("out of order, no tip", game.script.said);
      int[] levels = {58, 59, 25, 27, 28, 30};
      for (int k = 0; k < levels.length; k++) {
         enter(game, levels[k]);
         assertEquals(game.gameplay.tipTexts[k], game.script.said);
         Emulator.press(-6);
         assertFalse(game.script.busy);
      }
      // Back on 58, the first tip is not repeated; the pillar line is said instead.
      enter(game, 58);
      assertEquals("each tip once; the pillars speak", "四根石柱封住了四周，踏过所有石柱即可破除封印。", game.script.said);
   }

   @Test
   public void fourPillarsCloseTheFrame() throws Exception {
      // Level 38 opens with a script line, and after -6 the map dims. Two frames on each
      // zhuzi/stage npc raise closeStage to 4, start closing and say "封印破除了！" (the seal is
      // broken). After -6, frames run (at most 200) until closing ends, closeDone is set and the
      // map is no longer dimmed.
      GameContext game = enter(Emulator.newGame(), 38);
      assertTrue(game.script.busy);
      Emulator.press(-6);
      Emulator.frames(1);
      assertTrue(game.gameplay.mapDimmed);
      for (int i = 0; i < game.npcs.count(); i++) {
         if (!game.npcs.isRemoved(i) && "zhuzi/stage".equals(game.npcs.names[i])) {
            game.hero.setPosition(0, game.npcs.getX(i), game.npcs.getY(i));
            Emulator.frames(2);
         }
      }
      assertEquals(4, game.gameplay.closeStage);
      assertTrue(game.gameplay.closing);
      assertEquals("封印破除了！", game.script.said);
      Emulator.press(-6);
      for (int i = 0; i < 200 && game.gameplay.closing; i++) {
         Emulator.frames(1);
      }
      assertTrue(game.gameplay.closeDone);
      assertFalse(game.gameplay.mapDimmed);
   }

   @Test
   public void offerRunsItsFinishOnlyWhenPaid() throws Exception {
      GameContext game = enter(Emulator.newGame(), 14);
      // The merchant's offer puts GameplayScreen.screenState at 6. With no gold, the first row
      // gives "金钱不足" (not enough money) and returns to state 0. With 150 gold, the second row
      // closes without paying. The first row then takes 100 gold, giving 50 left and one relic.
      talkTo(game, "t_plot31/t_plot31");
      Emulator.press(-6);
      assertEquals(6, GameplayScreen.screenState);
      Emulator.press(-6);
      assertEquals("金钱不足", game.script.message);
      assertEquals(0, GameplayScreen.screenState);
      Emulator.frames(40);
      game.hero.attributes[Player.GOLD] = 150;
      talkTo(game, "t_plot31/t_plot31");
      Emulator.press(-6);
      Emulator.press(Emulator.action(Emulator.DOWN));
      Emulator.press(-6);
      assertEquals("the second row only closes", 150, game.hero.attributes[Player.GOLD]);
      talkTo(game, "t_plot31/t_plot31");
      Emulator.press(-6);
      Emulator.press(-6);
      assertEquals(50, game.hero.attributes[Player.GOLD]);
      assertEquals(1, game.hero.attributes[Player.RELIC]);
      assertEquals("商人：宝物归你了！", game.script.said);
   }

   @Test
   public void healerHealsForFiftyGold() throws Exception {
      GameContext game = enter(Emulator.newGame(), 15);
      // At 2 HP and 60 gold, the healer (hero status 10 while asking) restores 9 HP for 50 gold,
      // leaving 10. The next try is refused, and -7 on the question returns screenState to 0.
      game.hero.attributes[Player.HP] = 2;
      game.hero.attributes[Player.GOLD] = 60;
      talkTo(game, "heal/heal");
      Emulator.press(-6);
      assertEquals(10, game.hero.status);
      Emulator.press(-6);
      assertEquals(9, game.hero.attributes[Player.HP]);
      assertEquals(10, game.hero.attributes[Player.GOLD]);
      assertEquals("恢复成功", game.script.message);
      talkTo(game, "heal/heal");
      Emulator.press(-6);
      Emulator.press(-6);
      assertEquals("金钱不足", game.script.message);
      talkTo(game, "heal/heal");
      Emulator.press(-6);
      Emulator.press(-7);
      assertEquals(0, GameplayScreen.screenState);
   }

   @Test
   public void elderOpensTheResultsPage() throws Exception {
      GameContext game = enter(Emulator.newGame(), 16);
      // The results popup opens only on the confirm after talking, and stats[0] then equals 3, the
      // value set in stats[1].
      game.gameplay.stats[1] = 3;
      talkTo(game, "results/results");
      assertFalse(game.gameplay.popupOpen);
      Emulator.press(-6);
      assertTrue(game.gameplay.popupOpen);
      assertEquals(3, game.gameplay.stats[0]);
   }
}
