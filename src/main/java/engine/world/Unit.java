package engine.world;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import app.ui.GridComponent;
import engine.map.CellGeometry;
import engine.map.SpriteRegistry;

/**
 * A layer of units kept in per-slot arrays. init sizes them and calls allocate; each paint runs
 * updateUnit and animate on every live unit, and handleEvent when a unit's action runs out of
 * frames. A unit's state picks its action in the sprite of its type. A unit at (x, y) stands on
 * the tile-sized square from there: its feet, where its frames are drawn and its boxes measured
 * from, are the square's centre.
 */
public class Unit {

   protected boolean active;
   protected byte kind;
   int capacity;
   int tick;
   int[] xs;
   int[] ys;
   short[] types;
   byte[] variants;
   int[] states;
   int[] frames;
   int[] ticks;
   boolean[] mirrored;
   boolean[] locked;
   boolean[] alive;
   protected short[] ids;
   public String[] names;

   public Unit(boolean active) {
      this.active = active;
   }

   public void init(int capacity, byte kind) {
      this.capacity = capacity;
      this.kind = kind;
      this.xs = new int[capacity];
      this.ys = new int[capacity];
      this.types = new short[capacity];
      this.variants = new byte[capacity];
      this.states = new int[capacity];
      this.frames = new int[capacity];
      this.ticks = new int[capacity];
      this.mirrored = new boolean[capacity];
      this.locked = new boolean[capacity];
      this.alive = new boolean[capacity];
      this.ids = new short[capacity];
      this.names = new String[capacity];
      this.allocate();
   }

   public void allocate() {
   }

   public void release() {
   }

   public void updateUnit(int index) {
   }

   // By default a unit goes when its action's frames run out.
   public void handleEvent(int index) {
      this.setDestroyed(index, true);
   }

   // True where the scene draws the unit itself; the layer draws the others.
   public boolean drawnByScene(int index) {
      return false;
   }

   public int getCapacity() {
      return this.capacity;
   }

   public int count() {
      return this.capacity;
   }

   /**
    * Puts a unit in the first free slot and returns it, or -1 when the layer is full.
    */
   public int spawn(int x, int y, short type, byte variant, byte state, boolean mirror, String name, byte layer, byte order, byte lock, short id) {
      for(int i = 0; i < this.capacity; ++i) {
         if(!this.alive[i]) {
            this.add(i, x, y, type, variant, state, mirror, name, layer, order, lock, id);
            return i;
         }
      }

      return -1;
   }

   public void add(int index, int x, int y, short type, byte variant, byte state, boolean mirror, String name, byte layer, byte order, byte lock, short id) {
      this.xs[index] = x;
      this.ys[index] = y;
      this.types[index] = type;
      this.variants[index] = variant;
      this.states[index] = state;
      this.frames[index] = 0;
      this.ticks[index] = this.tick;
      this.mirrored[index] = mirror;
      this.names[index] = name;
      this.locked[index] = lock == 1;
      this.ids[index] = id;
      this.alive[index] = true;
   }

   public int getX(int index) {
      return this.xs[index];
   }

   public int getY(int index) {
      return this.ys[index];
   }

   public void setPosition(int index, int x, int y) {
      this.xs[index] = x;
      this.ys[index] = y;
   }

   public void moveBy(int index, byte dx, byte dy) {
      this.xs[index] += dx;
      this.ys[index] += dy;
   }

   public short getType(int index) {
      return this.types[index];
   }

   public byte getVariant(int index) {
      return this.variants[index];
   }

   public int getState(int index) {
      return this.states[index];
   }

   public void setState(int index, int state, int frame) {
      this.states[index] = state;
      this.frames[index] = frame;
   }

   public boolean isMirrored(int index) {
      return this.mirrored[index];
   }

   public void setMirrored(int index, boolean mirror) {
      this.mirrored[index] = mirror;
   }

   public boolean isLocked(int index) {
      return this.locked[index];
   }

   public void setDestroyed(int index, boolean destroyed) {
      this.alive[index] = !destroyed;
   }

   public boolean isRemoved(int index) {
      return index < 0 || !this.alive[index];
   }

   public boolean isActive(int index) {
      return this.active;
   }

   public boolean isOnScreen(int index) {
      int x = CellGeometry.toScreenX(this.xs[index]);
      int y = CellGeometry.toScreenY(this.ys[index]);
      return x > -32 && x < CellGeometry.viewWidth + 32 && y > -32 && y < CellGeometry.viewHeight + 64;
   }

   /**
    * The slot of the live unit with this id, or -1.
    */
   public int find(short id) {
      for(int i = 0; i < this.capacity; ++i) {
         if(this.alive[i] && this.ids[i] == id) {
            return i;
         }
      }

      return -1;
   }

   public int frameOf(int index) {
      return this.frames[index];
   }

   int[] action(int index) {
      int[][] actions = SpriteRegistry.actions(this.types[index]);
      return actions[this.states[index] < actions.length ? this.states[index] : 0];
   }

   int[] box(int index) {
      int[] action = this.action(index);
      return SpriteRegistry.frame(this.types[index], action[this.frames[index] % action.length]);
   }

   /**
    * Steps a unit's action one frame, at most once a paint; at its end the action starts again
    * and handleEvent runs.
    */
   public void animate(int index) {
      if(this.ticks[index] == this.tick) {
         return;
      }

      this.ticks[index] = this.tick;
      if(++this.frames[index] >= this.action(index).length) {
         this.frames[index] = 0;
         this.handleEvent(index);
      }
   }

   // Box values are x, y, width, height of the body, then of the hit box, from the unit's feet.
   int boxX(int index, int at) {
      int[] box = this.box(index);
      return CellGeometry.tileSize / 2 + (this.mirrored[index] ? -box[at] - box[at + 2] : box[at]);
   }

   public int getBodyOffsetX(int index) {
      return this.boxX(index, 4);
   }

   public int getBodyOffsetY(int index) {
      return CellGeometry.tileSize / 2 + this.box(index)[5];
   }

   public byte getBodyWidth(int index) {
      return (byte) this.box(index)[6];
   }

   public byte getBodyHeight(int index) {
      return (byte) this.box(index)[7];
   }

   public int getHitOffsetX(int index) {
      return this.boxX(index, 8);
   }

   public int getHitOffsetY(int index) {
      return CellGeometry.tileSize / 2 + this.box(index)[9];
   }

   public int getHitWidth(int index) {
      return this.box(index)[10];
   }

   public int getHitHeight(int index) {
      return this.box(index)[11];
   }

   /**
    * Draws a unit's current frame centred on its feet, standing on them.
    */
   public void paintAt(Graphics g, int index) {
      int[] box = this.box(index);
      g.setClip(0, 0, CellGeometry.viewWidth, CellGeometry.viewHeight);
      g.drawRegion(SpriteRegistry.image(this.types[index]), box[0], box[1], box[2], box[3], this.mirrored[index] ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, CellGeometry.toScreenX(this.xs[index] + CellGeometry.tileSize / 2), CellGeometry.toScreenY(this.ys[index] + CellGeometry.tileSize / 2), Graphics.BOTTOM | Graphics.HCENTER);
   }

   void update(int index) {
      this.updateUnit(index);
      if(this.alive[index]) {
         this.animate(index);
      }
   }

   public void paint(Graphics g) {
      ++this.tick;
      for(int i = 0; i < this.capacity; ++i) {
         if(this.alive[i]) {
            this.update(i);
            if(this.alive[i]) {
               this.paintAt(g, i);
            }
         }
      }
   }

   /**
    * Updates the layer and enters its live units into the scene, which draws them in row order.
    */
   public void paint(Graphics g, GridComponent scene, boolean enter) {
      ++this.tick;
      for(int i = 0; i < this.capacity; ++i) {
         if(this.alive[i]) {
            this.update(i);
            if(this.alive[i]) {
               scene.add(this.kind, (short) i, this.ys[i], this);
            }
         }
      }
   }

   public void clear() {
      for(int i = 0; i < this.capacity; ++i) {
         this.alive[i] = false;
      }
   }
}
