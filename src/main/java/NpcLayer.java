import engine.world.Unit;

/**
 * The level's npcs (GameContext.npcs): type-35 items, which the scene draws by state and the hero
 * takes into the bag; doors (type 30) to the level in their id; characters with a script label
 * "script/label", run when the hero talks to them with fire (variant 0) or steps on them (variant 1).
 */
public class NpcLayer extends Unit {

   GameContext game;
   public byte[] flags = new byte[3];
   public int flagIndex;

   public NpcLayer(GameContext game) {
      super(true);
      this.game = game;
   }

   public boolean drawnByScene(int index) {
      return this.getType(index) == 35;
   }

   public void updateUnit(int index) {
      short type = this.getType(index);
      if(!this.game.hero.touches(this, index) || GameplayScreen.screenState != 0) {
         return;
      }

      if(type == 35) {
         this.game.gameplay.bagGrid.add(this.getState(index), 1);
         this.setDestroyed(index, true);
      } else if(type == 30) {
         GameContext.fromLevel = this.game.gameplay.levelId;
         this.game.gameplay.levelId = (byte) this.ids[index];
         this.game.gameplay.startTransition();
      } else if(this.getVariant(index) == 1 && this.names[index].length() > 0) {
         this.run(this.names[index]);
         this.setDestroyed(index, true);
      }
   }

   // Npcs stay; their actions loop.
   public void handleEvent(int index) {
   }

   void run(String label) {
      int slash = label.indexOf('/');
      this.game.script.loadScript(label.substring(0, slash));
      this.game.script.runLabel(label.substring(slash + 1));
   }

   /**
    * Runs the script of a character next to the hero; false when there is none.
    */
   public boolean talk() {
      for(int i = 0; i < this.count(); ++i) {
         if(!this.isRemoved(i) && this.getVariant(i) == 0 && this.names[i].length() > 0 && Math.abs(this.getX(i) - this.game.hero.getX(0)) < 28 && Math.abs(this.getY(i) - this.game.hero.getY(0)) < 28) {
            this.run(this.names[i]);
            return true;
         }
      }

      return false;
   }

   public void resetNpcs() {
      this.clear();
      this.flags[0] = 0;
      this.flags[1] = 0;
      this.flags[2] = 0;
      this.flagIndex = 0;
   }
}
