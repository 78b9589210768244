package app.ui;

import javax.microedition.lcdui.Graphics;

import engine.world.Unit;

/**
 * The scene's grid: one row a unit entered this frame, sorted by its y, so paint and paintOverlay
 * go from back to front. A row the subclass draws goes to paintCell; the others are drawn by their
 * own layer.
 */
public abstract class GridComponent {

   protected int x;
   protected int y;
   protected int width;
   protected int height;
   byte[] kinds = new byte[256];
   short[] indices = new short[256];
   int[] keys = new int[256];
   Unit[] layers = new Unit[256];
   int rows;

   public GridComponent(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public void add(byte kind, short index, int key, Unit layer) {
      if(this.rows == this.keys.length) {
         return;
      }

      int row = this.rows++;
      while(row > 0 && this.keys[row - 1] > key) {
         this.kinds[row] = this.kinds[row - 1];
         this.indices[row] = this.indices[row - 1];
         this.keys[row] = this.keys[row - 1];
         this.layers[row] = this.layers[row - 1];
         --row;
      }

      this.kinds[row] = kind;
      this.indices[row] = index;
      this.keys[row] = key;
      this.layers[row] = layer;
   }

   public byte cellKind(int column, int row) {
      return this.kinds[row];
   }

   public short indexAt(int column, int row) {
      return this.indices[row];
   }

   public abstract void paintCell(Graphics g, int column, int row);

   public abstract void paintOverlay(Graphics g, int column, int row);

   public void paint(Graphics g) {
      for(int row = 0; row < this.rows; ++row) {
         g.setClip(this.x, this.y, this.width, this.height);
         if(this.layers[row].drawnByScene(this.indices[row])) {
            this.paintCell(g, 0, row);
         } else {
            this.layers[row].paintAt(g, this.indices[row]);
         }
      }
   }

   /**
    * Draws the overlays and empties the grid for the next frame.
    */
   public void paintOverlay(Graphics g) {
      for(int row = 0; row < this.rows; ++row) {
         this.paintOverlay(g, 0, row);
      }

      this.dispose();
   }

   public void dispose() {
      this.rows = 0;
      for(int row = 0; row < this.layers.length; ++row) {
         this.layers[row] = null;
      }
   }
}
