/*
 * Plays levels on the emulator and checks fights and level rules through the game's units and
 * counters: boss defeat and rewards, skill equipping, boss attack units, contact damage and hit
 * modes, effect units tied to the hero, and per-level weather, music and script behaviour. Most
 * tests start with Emulator.newGame, enter a level with ScriptTest.enter, then step frames and
 * read state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Play, the fight and the level rules.
public class FightTest {

   /**
    * Looks at every slot, since count() returns the layer's capacity, and counts those that are
    * live and of the type.
    */
   static int live(engine.world.Unit layer, int type) {
      int count = 0;
      for (int i = 0; i < layer.count(); i++) {
         if (!layer.isRemoved(i) && layer.getType(i) == type) {
            count++;
         }
      }
      return count;
   }

   static int spawn(engine.world.Unit layer, int type, int variant, int x, int y) {
      // Spawns with state 0, unmirrored, an empty name, unlocked and id 0; returns the slot, or -1
      // when the layer is full.
      return layer.spawn(x, y, (short) type, (byte) variant, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
   }

   @Test
   public void bossIsBeatenAndTeachesItsSkill() throws Exception {
      GameContext game = ScriptTest.enter(Emulator.newGame(), 57);
      Emulator.frames(2);
      assertTrue(game.gameplay.showBossHp);
      int boss = game.enemies.find((short) 0);
      assertEquals(496, game.enemies.data[boss][1]);
      // Each round restores HP and puts the hero standing, unmirrored, 30 pixels left of the boss,
      // so every press of fire starts from the same place; at most 100 rounds.
      for (int i = 0; i < 100 && !game.enemies.isRemoved(boss); i++) {
         game.hero.attributes[Player.HP] = 9;
         game.hero.setState(0, Player.stateStand, 0);
         game.hero.setPosition(0, game.enemies.getX(boss) - 30, game.enemies.getY(boss));
         game.hero.setMirrored(0, false);
         Emulator.press(Emulator.action(Emulator.FIRE));
      }
      assertTrue(game.enemies.isRemoved(boss));
      assertFalse(game.gameplay.showBossHp);
      assertEquals(1, game.hero.attributes[Player.SKILL_COUNT]);
      assertEquals(1, game.gameplay.stats[2]);
      assertEquals(100, game.hero.attributes[Player.GOLD]);
      assertTrue("particles fly", game.gameplay.particleLife[0] > 0 || game.gameplay.particleLife[7] > 0);
   }

   @Test
   public void learntSkillIsEquippedAndUsedWithItsKey() throws Exception {
      GameContext game = Emulator.newGame();
      game.hero.attributes[Player.SKILL_COUNT] = 1;
      Emulator.press(-7);
      Emulator.frames(4);
      Emulator.press(Emulator.action(Emulator.RIGHT));
      assertEquals(1, game.gameplay.menuSel);
      Emulator.press(-6);
      Emulator.press(-6);
      Emulator.press(-6);
      assertEquals(0, game.hero.skillSlots[0]);
      Emulator.press(-7);
      Emulator.press(-7);
      Emulator.press(-7);
      Emulator.frames(5);
      assertEquals(0, GameplayScreen.screenState);
      // 49 is Canvas.KEY_NUM1.
      Emulator.press(49);
      assertEquals(Player.stateDash, game.hero.getState(0));
      assertEquals(1, live(game.effects, 208));
      assertEquals(1, game.gameplay.stats[6]);
   }

   @Test
   public void bossAttacksStartTheirUnits() throws Exception {
      GameContext game = ScriptTest.enter(Emulator.newGame(), 57);
      game.hero.attributes[Player.HP] = 48;
      // The waits add up to frames 60, 72, 120 and 160 after entering the level.
      Emulator.frames(60);
      assertTrue("burst", game.effects.burstTimer > 0);
      Emulator.frames(12);
      assertTrue(live(game.effects, 217) > 0);
      assertTrue("trails", live(game.weather, 217) > 0);
      Emulator.frames(48);
      assertTrue(game.effects.rainTimer > 0);
      Emulator.frames(40);
      assertTrue(live(game.effects, 212) > 0);
      assertEquals(game.enemies.getX(game.enemies.find((short) 0)), game.effects.centerX);
   }

   @Test
   public void theBossEndsItsRingsWithItsNextAttackAndItsDefeat() throws Exception {
      GameContext game = ScriptTest.enter(Emulator.newGame(), 57);
      game.hero.attributes[Player.HP] = 48;
      int boss = game.enemies.find((short) 0);
      game.enemies.phase = 2;
      // Phase 2 with data[boss][0] at 59 must bring rings within 10 frames and phase 3 within 50
      // more.
      game.enemies.data[boss][0] = 59;
      Emulator.frames(10);
      assertTrue("the third attack's rings", live(game.effects, 220) > 0);
      Emulator.frames(50);
      assertEquals(3, game.enemies.phase);
      Emulator.frames(6);
      assertEquals("gone with the next attack", 0, live(game.effects, 220));
      game.enemies.phase = 2;
      game.enemies.data[boss][0] = 119;
      Emulator.frames(10);
      assertTrue(live(game.effects, 220) > 0);
      // 496 matches the value the first boss test reads from data[boss][1].
      game.enemies.hitBy(0, 0, 9999, 9999, 496);
      Emulator.frames(6);
      assertTrue(game.enemies.isRemoved(boss));
      assertEquals("gone with the boss", 0, live(game.effects, 220));
   }

   @Test
   public void aFoesTouchCostsOneHeartThenTheHeroWalksAwayAndFights() throws Exception {
      GameContext game = Emulator.newGame();
      GameContext.fromLevel = 11;
      ScriptTest.enter(game, 10);
      int foe = game.enemies.find((short) 1);
      game.hero.blinkTimer = -1;
      // On the foe's row, 8 pixels to its right, so contact comes within the six frames that
      // follow.
      game.hero.setPosition(0, game.enemies.getX(foe) + 8, game.enemies.getY(foe));
      Emulator.frames(6);
      assertEquals(8, game.hero.attributes[Player.HP]);
      int x = game.hero.getX(0);
      Emulator.hold(Emulator.RIGHT, 10);
      assertTrue("he walks away", game.hero.getX(0) > x);
      // One frame of left turns the hero back toward the foe, which now lies to his left, before
      // he attacks.
      Emulator.hold(Emulator.LEFT, 1);
      Emulator.press(Emulator.action(Emulator.FIRE));
      assertTrue("his attack lands", game.enemies.isRemoved(foe));
      assertEquals(8, game.hero.attributes[Player.HP]);
   }

   @Test
   public void ringsAndSpreadsComeFrom219() throws Exception {
      GameContext game = ScriptTest.enter(Emulator.newGame(), 57);
      game.enemies.clear();
      // Leaves the layers holding only the units this test spawns.
      game.enemies.resetEnemies();
      // Units of type 221 need this, as Unit reads every unit's actions and frames from
      // SpriteRegistry; register does nothing for a type already held.
      engine.map.SpriteRegistry.register((short) 221, "txb403", 0);
      game.effects.centerX = 100;
      game.effects.centerY = 100;
      spawn(game.effects, 219, 0, 100, 100);
      Emulator.frames(3);
      assertEquals("a ring of five while its hit box is 2 wide", 5, live(game.effects, 220));
      game.effects.clear();
      spawn(game.effects, 219, 1, 100, 100);
      Emulator.frames(6);
      assertEquals(8, live(game.effects, 221));
      // Keeps the last live unit of variant 3 found.
      int spread = -1;
      for (int i = 0; i < game.effects.count(); i++) {
         if (!game.effects.isRemoved(i) && game.effects.getVariant(i) == 3) {
            spread = i;
         }
      }
      int x = game.effects.getX(spread);
      Emulator.frames(1);
      assertEquals("variant 3 goes right and down", x + 6, game.effects.getX(spread));
      game.effects.clear();
      spawn(game.effects, 219, 2, 100, 100);
      Emulator.frames(6);
      assertEquals(8, live(game.effects, 220));
   }

   @Test
   public void contactPutsTheHeroInTheStateItsHitModePicks() throws Exception {
      GameContext game = Emulator.newGame();
      // The expected hero state for hit modes 0, 1 and 2, by index.
      int[] states = {Player.stateKnockBack, Player.stateHit, Player.stateFrozen};
      game.hero.blinkTimer = -1;
      for (int mode = 0; mode < 3; mode++) {
         game.effects.clear();
         game.hero.setState(0, Player.stateStand, 0);
         game.hero.hitMode = mode;
         // Spawned on the hero's own position so contact comes on the next frame.
         int unit = spawn(game.effects, 216, 0, game.hero.getX(0), game.hero.getY(0));
         Emulator.frames(1);
         assertEquals(states[mode], game.hero.getState(0));
         assertEquals("the unit takes the hit mode", mode, game.effects.getState(unit));
         assertEquals("the hit effects", 1, live(game.effects, 201));
      }
      // blinkTimer is set to -1 only once, before the loop, so only the first of the three
      // contacts costs a heart piece.
      assertEquals("one heart piece, then he blinks", 8, game.hero.attributes[Player.HP]);
   }

   @Test
   public void skillEffectsFollowTheHero() throws Exception {
      GameContext game = Emulator.newGame();
      // All three spawn at (0, 0); one frame later 205 has moved onto the hero's x.
      int pinned = spawn(game.effects, 205, 0, 0, 0);
      int cast = spawn(game.effects, 207, 0, 0, 0);
      int item = spawn(game.effects, 27, 0, 0, 0);
      Emulator.frames(1);
      assertEquals(game.hero.getX(0), game.effects.getX(pinned));
      assertTrue("207 goes outside the cast states", game.effects.isRemoved(cast));
      assertTrue("27 goes with no target", game.effects.isRemoved(item));
      game.hero.comboCount = 3;
      game.hero.comboTimer = 9;
      // With a combo under way, a 208 unit must clear its count and timer within 7 frames.
      spawn(game.effects, 208, 0, 0, 0);
      Emulator.frames(7);
      assertEquals(0, game.hero.comboCount);
      assertEquals(0, game.hero.comboTimer);
   }

   @Test
   public void levelRulesRainSnowCloudsMusicAndTheBlinkPause() throws Exception {
      GameContext game = Emulator.newGame();
      // These first checks run on level 12, where newGame leaves the hero.
      assertEquals(2, SnowEffect.state);
      assertEquals(0, SnowEffect.mode);
      assertEquals("z1.mid", GameContext.musicFile);
      SnowEffect.setFade(1);
      Emulator.frames(1);
      // Two far-apart pixels being equal shows a single colour across the screen during the flash.
      assertEquals("the lightning covers the screen", Emulator.pixel(120, 10), Emulator.pixel(5, 310));
      ScriptTest.enter(game, 14);
      assertEquals(0, SnowEffect.state);
      assertEquals("home.mid", GameContext.musicFile);
      ScriptTest.enter(game, 10);
      assertTrue(game.gameplay.cloudsOn);
      ScriptTest.enter(game, 9);
      assertEquals("z2.mid", GameContext.musicFile);
      ScriptTest.enter(game, 19);
      assertEquals(1, SnowEffect.mode);
      assertEquals("battle maps keep the music", "z2.mid", GameContext.musicFile);
      assertTrue(game.gameplay.inBattleMap);
      ScriptTest.enter(game, 12);
      game.hero.blinkTimer = 10;
      game.script.loadScript("t_plot16");
      game.script.runLabel("t_plot16");
      Emulator.frames(5);
      assertEquals("paused while the script runs", 30, game.hero.blinkTimer);
      ScriptTest.enter(game, 13);
      int thing = game.enemies.find((short) 8);
      boolean black = false;
      for (int i = 0; i < 12; i++) {
         Emulator.frames(1);
         // Frame 9 may show on any of the twelve frames, so each is sampled while the unit is
         // live.
         black |= !game.enemies.isRemoved(thing) && game.enemies.frameOf(thing) == 9;
      }
      assertTrue("level 13's frame", black);
   }
}
