import engine.map.CellGeometry;
import engine.world.Unit;

/**
 * The hero layer (GameContext.hero): slot 0 is the hero. Arrows and the number keys 2, 4, 6 and 8
 * walk, fire and 5 attack or talk, 1, 3, 7 and 0 use the skills in skillSlots 0 to 3.
 */
public class Player extends Unit {

   public static final int HP = 0;
   public static final int MAX_HP = 1;
   public static final int GOLD = 2;
   public static final int SKILL_COUNT = 3;
   public static final int INSTANT_KILL = 4;
   public static final int RELIC = 5;
   public static final int RELIC_2 = 6;
   public static final int RELIC_3 = 7;
   public static final int TIP_STEP = 8;
   public static final int stateStand = 0;
   public static final int stateWalk = 1;
   public static final int stateAttack = 2;
   public static final int stateHit = 3;
   public static final int stateKnockBack = 4;
   public static final int stateFrozen = 5;
   public static final int stateDead = 6;
   public static final int stateDying = 7;
   public static final int stateRespawn = 8;
   public static final int stateVictory = 9;
   public static final int stateGameOver = 10;
   public static final int stateWarp = 11;
   public static final int stateJump = 12;
   public static final int stateFall = 13;
   public static final int stateDash = 14;
   public static final int stateSkill = 15;
   public static final int stateCast = 17;
   public static final int stateCharge = 18;
   public static final int stateSpecial = 19;
   public static int assistOption = 0;
   // The state each skill 0 to 3 puts the hero in, and the effect unit it starts.
   static final int[] SKILL_STATES = new int[]{stateDash, stateSkill, stateSpecial, stateCast};
   static final short[] SKILL_EFFECTS = new short[]{208, 205, 207, 209};
   GameContext game;
   public int[] attributes = new int[9];
   public int[] skillSlots = new int[4];
   public int[] options = new int[1];
   public int activeIndex = 0;
   public int hitMode = 1;
   public int comboCount;
   public int comboLimit = 4;
   public int comboTimer;
   public int blinkTimer = -1;
   public boolean locked;
   public boolean simpleRender;
   public int targetId = -1;
   public int status;
   public int minState = stateJump;
   public int maxState = stateFall;
   public int mode;
   int dx;
   int dy;

   public Player(GameContext game) {
      super(true);
      this.game = game;
   }

   public boolean drawnByScene(int index) {
      return true;
   }

   // A new game: three hearts, no gold, no skills, every slot empty.
   public void reset() {
      for(int i = 0; i < this.attributes.length; ++i) {
         this.attributes[i] = 0;
      }

      this.attributes[MAX_HP] = 9;
      this.attributes[HP] = 9;
      for(int i = 0; i < this.skillSlots.length; ++i) {
         this.skillSlots[i] = -1;
      }

      this.status = 0;
      this.blinkTimer = -1;
      this.hitMode = 1;
   }

   public void stop() {
      this.dx = 0;
      this.dy = 0;
      if(this.getState(0) == stateWalk) {
         this.setState(0, stateStand, 0);
      }
   }

   public void respawn(int index, int state, int blinkSeconds) {
      this.setState(index, state, 0);
      this.blinkTimer = blinkSeconds * GameplayScreen.TIMER_FRAMES;
      this.stop();
   }

   public void keyPressed(int keyCode) {
      if(this.locked || this.getState(0) >= stateHit) {
         return;
      }

      if(keyCode == 1 || keyCode == 50) {
         this.dy = -1;
      } else if(keyCode == 6 || keyCode == 56) {
         this.dy = 1;
      } else if(keyCode == 2 || keyCode == 52) {
         this.dx = -1;
      } else if(keyCode == 5 || keyCode == 54) {
         this.dx = 1;
      } else if(keyCode == 8 || keyCode == 53) {
         if(!this.game.npcs.talk()) {
            this.setState(0, stateAttack, 0);
         }
      } else if(keyCode == 49 || keyCode == 51 || keyCode == 55 || keyCode == 48) {
         this.useSkill(this.skillSlots[keyCode == 49 ? 0 : keyCode == 51 ? 1 : keyCode == 55 ? 2 : 3]);
      }
   }

   public void keyReleased(int keyCode) {
      if(keyCode == 1 || keyCode == 50 || keyCode == 6 || keyCode == 56) {
         this.dy = 0;
      } else if(keyCode == 2 || keyCode == 52 || keyCode == 5 || keyCode == 54) {
         this.dx = 0;
      }
   }

   void useSkill(int skill) {
      if(skill < 0) {
         return;
      }

      this.setState(0, SKILL_STATES[skill], 0);
      this.game.effects.spawn(this.getX(0), this.getY(0), SKILL_EFFECTS[skill], (byte) 0, (byte) 0, this.isMirrored(0), "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
      ++this.game.gameplay.stats[GameplayScreen.STAT_SKILLS_USED];
   }

   // The body box of a unit of another layer overlaps the hero's.
   public boolean touches(Unit layer, int index) {
      return this.game.gameplay.overlaps(layer.getX(index) + layer.getBodyOffsetX(index), layer.getY(index) + layer.getBodyOffsetY(index), layer.getBodyWidth(index), layer.getBodyHeight(index), this.getX(0) + this.getBodyOffsetX(0), this.getY(0) + this.getBodyOffsetY(0), this.getBodyWidth(0), this.getBodyHeight(0));
   }

   static boolean blocks(int type) {
      return type == 1 || type == 2 || type == 55;
   }

   // True when the body box at (x, y) stands on no wall.
   boolean free(int x, int y) {
      int left = x + this.getBodyOffsetX(0);
      int top = y + this.getBodyOffsetY(0);
      int right = left + this.getBodyWidth(0) - 1;
      int bottom = top + this.getBodyHeight(0) - 1;
      return !blocks(CellGeometry.getTileType(left, top)) && !blocks(CellGeometry.getTileType(right, top)) && !blocks(CellGeometry.getTileType(left, bottom)) && !blocks(CellGeometry.getTileType(right, bottom));
   }

   public void updateUnit(int index) {
      if(index != 0) {
         return;
      }

      int state = this.getState(0);
      if(this.comboTimer > 0) {
         --this.comboTimer;
      }

      if(state == stateStand || state == stateWalk) {
         if(this.dx != 0) {
            this.setMirrored(0, this.dx < 0);
         }

         if(this.dx != 0 && this.free(this.getX(0) + this.dx * 4, this.getY(0))) {
            this.moveBy(0, (byte) (this.dx * 4), (byte) 0);
         }

         if(this.dy != 0 && this.free(this.getX(0), this.getY(0) + this.dy * 4)) {
            this.moveBy(0, (byte) 0, (byte) (this.dy * 4));
         }

         int walk = this.dx != 0 || this.dy != 0 ? stateWalk : stateStand;
         if(walk != state) {
            this.setState(0, walk, 0);
         }
      } else if(state == stateAttack || state >= stateDash) {
         // The attack and the skills hit the foes under the hit box.
         this.game.enemies.hitBy(this.getX(0) + this.getHitOffsetX(0), this.getY(0) + this.getHitOffsetY(0), this.getHitWidth(0), this.getHitHeight(0), state == stateAttack ? 16 : 48);
      }
   }

   // At the end of an attack, a skill or a hit the hero stands again.
   public void handleEvent(int index) {
      int state = this.getState(index);
      if(index == 0 && state != stateStand && state != stateWalk && state != stateDead) {
         this.setState(0, stateStand, 0);
      }
   }

   /**
    * Takes a hit after UnitAI or a foe set a hit state: a heart piece is lost and the hero blinks;
    * at none left the revive question opens. No hit lands while he blinks.
    */
   public void applyState() {
      if(this.blinkTimer > 0 || this.getState(0) == stateDead) {
         return;
      }

      this.stop();
      this.blinkTimer = 15;
      if(--this.attributes[HP] <= 0) {
         this.attributes[HP] = 0;
         this.setState(0, stateDead, 0);
         this.game.gameplay.endingState = 1;
         GameplayScreen.screenState = 5;
      }
   }
}
