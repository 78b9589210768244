/*
 * Opens the results popup of a new game and sends its total to the score server, once while the
 * server is running and once after it is stopped. results fills stats, opens the popup at load
 * stage 0 and draws one frame. waitWhileUploading runs frames for up to about 5 seconds while
 * loadStage is 1. The stages seen are 0 for the page, 1 uploading, 2 done and 3 failed. The first
 * confirm starts stage 1 and the second sends the upload.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The results page uploads the total to the score server's stand-in.
public class ResultsTest {

   static GameplayScreen results(GameContext game) {
      game.gameplay.stats[1] = 4;
      game.gameplay.stats[7] = 5;
      game.gameplay.popupOpen = true;
      game.gameplay.loadStage = 0;
      game.gameplay.stats[0] = 9;
      Emulator.frames(1);
      return game.gameplay;
   }

   static void waitWhileUploading(GameplayScreen play) throws Exception {
      for (int i = 0; i < 100 && play.loadStage == 1; i++) {
         Thread.sleep(50);
         Emulator.frames(1);
      }
   }

   @Test
   public void uploadReachesTheServerAndShowsItsAnswer() throws Exception {
      GameContext game = Emulator.newGame();
      GameplayScreen play = results(game);
      int before = Emulator.server.totals().size();
      Emulator.press(-6);
      assertEquals(1, play.loadStage);
      Emulator.press(-6);
      waitWhileUploading(play);
      assertEquals(2, play.loadStage);
      assertEquals(before + 1, Emulator.server.totals().size());
      assertEquals(9, Emulator.server.totals().get(before)[0]);
      assertEquals("the total stays, the rest is cleared", 9, play.stats[0]);
      assertEquals(0, play.stats[1]);
      Emulator.frames(1);
      assertTrue(game.uploader.getResponse().startsWith("上传成功"));
      Emulator.press(-6);
      Emulator.press(-7);
      assertFalse(play.popupOpen);
   }

   @Test
   public void uploadWithTheServerStoppedEndsInTheTimeout() throws Exception {
      GameContext game = Emulator.newGame();
      GameplayScreen play = results(game);
      // The port is kept so that finally can start a new server on it for later tests. After the
      // failed upload, the first -7 returns to stage 0 with the popup still open, and the second
      // -7 closes it.
      int port = Emulator.server.port();
      Emulator.server.stop();
      try {
         Emulator.press(-6);
         waitWhileUploading(play);
         assertEquals(3, play.loadStage);
         Emulator.press(-7);
         assertEquals(0, play.loadStage);
         assertTrue(play.popupOpen);
         Emulator.press(-7);
         assertFalse(play.popupOpen);
      } finally {
         Emulator.server = new ScoreServer(port);
      }
   }
}
