import engine.map.CellGeometry;
import engine.map.SpriteRegistry;
import engine.world.Unit;

/**
 * The level's foes and bosses (GameContext.enemies). data[i][1] is a unit's hit points; a boss (type
 * 110) starts with 496, a foe with 3. A boss runs its attacks through the effects layer in turn,
 * and a defeated boss teaches the hero its skill.
 * A defeated foe leaves 10 gold, a boss 100.
 */
public class EnemyLayer extends Unit {

   static final short BOSS = 110;
   GameContext game;
   public int[][] data;
   public byte[] flags;
   public int[] xs;
   public int[] ys;
   public int phase;
   public int killCount;
   public int comboCount;
   public int spawnTimer;
   public int waveIndex;

   public EnemyLayer(GameContext game) {
      super(true);
      this.game = game;
   }

   public void allocate() {
      this.data = new int[this.getCapacity()][2];
      this.flags = new byte[this.getCapacity()];
      this.xs = new int[this.getCapacity()];
      this.ys = new int[this.getCapacity()];
   }

   public void add(int index, int x, int y, short type, byte variant, byte state, boolean mirror, String name, byte layer, byte order, byte lock, short id) {
      super.add(index, x, y, type, variant, state, mirror, name, layer, order, lock, id);
      this.data[index][0] = 0;
      this.data[index][1] = type == BOSS ? 496 : 3;
      if(type == BOSS) {
         // The effect units of the boss's attacks.
         short[] types = new short[]{203, 213, 214, 215, 218, 219, 220};
         String[] names = new String[]{"txb102", "txb202", "txb203", "txb101", "txb301", "txb302", "txb303"};
         for(int i = 0; i < types.length; ++i) {
            SpriteRegistry.register(types[i], names[i], 0);
         }
      }
   }

   // Sets the shadow under a foe, drawn by the scene.
   public void mark(int index) {
      this.flags[index] = (byte) (this.isRemoved(index) ? 0 : 1);
      this.xs[index] = this.getX(index) + CellGeometry.tileSize / 2 - 10;
      this.ys[index] = this.getY(index) + CellGeometry.tileSize / 2 - 6;
   }

   public void updateUnit(int index) {
      Player hero = this.game.hero;
      if(this.getType(index) == BOSS) {
         this.game.gameplay.showBossHp = true;
         this.attack(index);
      } else if(this.isOnScreen(index)) {
         int dx = hero.getX(0) - this.getX(index);
         int dy = hero.getY(0) - this.getY(index);
         this.setMirrored(index, dx < 0);
         this.moveBy(index, (byte) (dx > 2 ? 1 : dx < -2 ? -1 : 0), (byte) (dy > 2 ? 1 : dy < -2 ? -1 : 0));
      }

      // No hit lands while the hero blinks (Player.applyState), so he is not held in the hit state.
      if(hero.touches(this, index) && hero.getState(0) < Player.stateHit && hero.blinkTimer <= 0) {
         hero.setState(0, Player.stateHit, 0);
         hero.applyState();
      }
   }

   // Foes stay; their actions loop.
   public void handleEvent(int index) {
   }

   /**
    * Every 60 frames the boss ends its last attack's rings and starts its next attack from its
    * centre with a flash of cloud, and the hero's hit state follows the attack's hitMode.
    */
   void attack(int index) {
      UnitAI effects = this.game.effects;
      if(++this.data[index][0] % 60 != 0) {
         return;
      }

      this.endRings();

      this.game.gameplay.cloudFlash = true;
      effects.centerX = this.getX(index);
      effects.centerY = this.getY(index) - 40;
      this.game.hero.hitMode = this.phase % 3;
      switch(this.phase) {
      case 0:
         effects.burstTimer = 40;
         break;
      case 1:
         effects.rainTimer = 40;
         break;
      case 2:
         for(int i = 0; i < 3; ++i) {
            effects.spawn(effects.centerX, effects.centerY, (short) 219, (byte) i, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
         }
         break;
      case 3:
         for(int i = 0; i < 6; ++i) {
            effects.spawn(effects.centerX, effects.centerY, (short) 215, (byte) i, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
         }
         break;
      default:
         effects.spawn(this.getX(index) - 40, this.getY(index), (short) 203, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
         effects.spawn(this.getX(index) + 40, this.getY(index), (short) 214, (byte) 0, (byte) 1, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
      }

      this.phase = (this.phase + 1) % 5;
   }

   /**
    * Takes damage from every unit under the box; a unit at 0 goes, leaving particles and counting
    * in the stats. A boss teaches the next skill.
    */
   public void hitBy(int x, int y, int width, int height, int damage) {
      for(int i = 0; i < this.count(); ++i) {
         if(!this.isRemoved(i) && width != 0 && this.game.gameplay.overlaps(x, y, width, height, this.getX(i) + this.getBodyOffsetX(i), this.getY(i) + this.getBodyOffsetY(i), this.getBodyWidth(i), this.getBodyHeight(i))) {
            this.data[i][1] -= this.game.hero.attributes[Player.INSTANT_KILL] == 1 ? 496 : damage;
            if(this.data[i][1] <= 0) {
               this.defeat(i);
            }
         }
      }
   }

   void defeat(int index) {
      GameplayScreen gameplay = this.game.gameplay;
      Player hero = this.game.hero;
      this.setDestroyed(index, true);
      ++this.killCount;
      gameplay.spawnParticles(this.getType(index), 8, CellGeometry.toScreenX(this.getX(index)) + CellGeometry.tileSize / 2, CellGeometry.toScreenY(this.getY(index)) + CellGeometry.tileSize / 2 - 16);
      ++gameplay.stats[GameplayScreen.STAT_KILLS];
      hero.attributes[Player.GOLD] += this.getType(index) == BOSS ? 100 : 10;
      if(this.getType(index) == BOSS) {
         this.endRings();
         gameplay.showBossHp = false;
         ++gameplay.stats[GameplayScreen.STAT_BOSSES];
         if(hero.attributes[Player.SKILL_COUNT] < 4) {
            ++hero.attributes[Player.SKILL_COUNT];
            ++gameplay.stats[GameplayScreen.STAT_SKILLS_LEARNT];
         }
      }
   }

   // The ring units (220) of the boss's third attack go at the end of their action in state 1.
   void endRings() {
      UnitAI effects = this.game.effects;
      for(int i = 0; i < effects.count(); ++i) {
         if(!effects.isRemoved(i) && effects.getType(i) == 220) {
            effects.setState(i, 1, 0);
         }
      }
   }

   public void resetEnemies() {
      this.phase = 0;
      this.game.gameplay.showBossHp = false;
   }
}
