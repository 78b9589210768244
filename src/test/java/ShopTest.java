/*
 * Follows a purchase from the system menu into the shop (GameContext state 4) and back, and the
 * revive offer after death. Billing answers unpaid unless SmsBilling.answerPaid(true) is set.
 * buyGold opens row 2, confirms the offer, picks the shop's second entry and confirms at shop
 * state 3. The paid test restores the unpaid answer in finally, so later tests see unpaid again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The shop and death, the billing stand-in answering unpaid.
public class ShopTest {

   // From the system menu's purchase row to the shop's answer.
   static void buyGold(GameContext game) {
      MenuPlayTest.systemRow(game, 2);
      // The key is pressed and released with one frame between, rather than through press. The
      // state moves to the shop while pauseState stays 0.
      game.keyPressed(-6);
      Emulator.frames(1);
      game.keyReleased(-6);
      assertEquals(4, GameContext.state);
      assertEquals("the offer stays up", 0, game.gameplay.pauseState);
      Emulator.press(-6);
      assertEquals(1, game.shop.state);
      Emulator.press(Emulator.action(Emulator.DOWN));
      Emulator.press(-6);
      assertEquals(3, game.shop.state);
      Emulator.press(-6);
   }

   @Test
   public void unpaidPurchaseGivesNothingAndReturnsToPlay() throws Exception {
      GameContext game = Emulator.newGame();
      buyGold(game);
      // Unpaid, the shop returns to its idle state, and a confirm goes back to play with no gold.
      // On a second offer, -7 also returns to state 3.
      assertEquals(game.shop.idleState, game.shop.state);
      Emulator.press(-6);
      assertEquals(3, GameContext.state);
      assertEquals(0, game.hero.attributes[Player.GOLD]);
      MenuPlayTest.systemRow(game, 2);
      Emulator.press(-6);
      Emulator.frames(1);
      Emulator.press(-7);
      assertEquals("back from the offer", 3, GameContext.state);
   }

   @Test
   public void paidAnswerGivesTheReward() throws Exception {
      GameContext game = Emulator.newGame();
      SmsBilling.answerPaid(true);
      try {
         buyGold(game);
         Emulator.frames(1);
         // Paid, one frame later the hero has 1000 gold. HP 0, screen state 5 and ending state 1
         // set up the revive question. The confirms go through the shop, and the paid revive
         // returns to screen state 0 with 9 HP.
         assertEquals(1000, game.hero.attributes[Player.GOLD]);
         Emulator.press(-6);
         assertEquals(3, GameContext.state);
         game.hero.attributes[Player.HP] = 0;
         GameplayScreen.screenState = 5;
         game.gameplay.endingState = 1;
         Emulator.press(-6);
         Emulator.frames(1);
         Emulator.press(-6);
         Emulator.press(-6);
         Emulator.press(-6);
         Emulator.frames(1);
         assertEquals("revived", 0, GameplayScreen.screenState);
         assertEquals(9, game.hero.attributes[Player.HP]);
      } finally {
         SmsBilling.answerPaid(false);
      }
   }

   @Test
   public void deathOffersTheReviveThenTheVerseThenTheTitle() throws Exception {
      GameContext game = Emulator.newGame();
      // blinkTimer -1 and a hit at 1 HP kill the hero: screen state 5 with ending state 1, whose
      // confirm enters the shop with menuResult 3. Unpaid, four confirms lead back to the
      // question. -7 clears endingState, and twelve frames after FIRE the title (state 2) shows.
      // Two confirms then restart play with 9 HP, screen state 0 and the opening script busy.
      game.hero.blinkTimer = -1;
      game.hero.attributes[Player.HP] = 1;
      game.hero.setState(0, Player.stateHit, 0);
      game.hero.applyState();
      assertEquals(5, GameplayScreen.screenState);
      assertEquals(1, game.gameplay.endingState);
      Emulator.press(-6);
      assertEquals(4, GameContext.state);
      assertEquals(3, game.gameplay.menuResult);
      Emulator.frames(1);
      Emulator.press(-6);
      Emulator.press(-6);
      Emulator.press(-6);
      Emulator.press(-6);
      assertEquals("unpaid: back at the question", 3, GameContext.state);
      assertEquals(5, GameplayScreen.screenState);
      Emulator.press(-7);
      assertEquals(0, game.gameplay.endingState);
      Emulator.press(Emulator.action(Emulator.FIRE));
      Emulator.frames(12);
      assertEquals(2, GameContext.state);
      Emulator.press(-6);
      Emulator.press(-6);
      for (int i = 0; i < 1000 && GameContext.state != 3; i++) {
         Emulator.frames(1);
      }
      assertEquals(9, game.hero.attributes[Player.HP]);
      assertEquals(0, GameplayScreen.screenState);
      assertTrue(game.script.busy);
   }
}
