/*
 * Checks that launching shows the game screen with its menu already built, then that the first
 * logo frame and a frame 25 later paint the expected colours at two sample points.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest {

   @Test
   public void startsOnTheLaunchLogos() throws Exception {
      CMidlet midlet = Emulator.start();
      assertSame(midlet.game, Emulator.displayed);
      assertTrue("the game thread painted the menu", midlet.game.menu != null);
      Emulator.fresh(true, false);
      Emulator.frames(1);
      assertEquals(0xffffff, Emulator.pixel(5, 5));
      assertEquals(0x282828, Emulator.pixel(120, 160));
      Emulator.frames(25);
      assertEquals(0, Emulator.pixel(5, 5));
      assertEquals(0xffffff, Emulator.pixel(120, 160));
   }
}
