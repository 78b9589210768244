import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import engine.map.CellGeometry;
import engine.map.SpriteRegistry;

/**
 * The level map (GameContext.map): loads a level, keeps the camera on the hero and shakes it.
 */
public class EffectLayer {

   GameContext game;
   public int shakeX;
   public int shakeY;
   public int shakeDx;
   public int shakeDy;

   public EffectLayer(GameContext game) {
      this.game = game;
   }

   /**
    * Reads /map/LEVEL.txt, sets the gameplay's tile set and registers the sprites of the level's
    * actors, each named by its type in /spr/ (an actor's type is the sprite it uses).
    */
   public void loadMap(short level, int heroType, boolean registerSprites) {
      try {
         this.game.gameplay.tileSet = CellGeometry.load("/map/" + level + ".txt");
      } catch (IOException e) {
         e.printStackTrace();
      }

      short[] actors = CellGeometry.loadLayer(this.game.gameplay.tileSet);
      for(int i = 0; registerSprites && i < actors.length; i += 6) {
         SpriteRegistry.register(actors[i + 1], "u" + actors[i + 1], 0);
      }
   }

   /**
    * Centres the camera on a tile, kept inside the map.
    */
   public void setPosition(int column, int row, int size) {
      this.place(column * size + size / 2 - CellGeometry.viewWidth / 2, row * size + size / 2 - CellGeometry.viewHeight / 2);
   }

   void place(int x, int y) {
      x = Math.max(0, Math.min(x, CellGeometry.getMapWidth() - CellGeometry.viewWidth));
      y = Math.max(0, Math.min(y, CellGeometry.getMapHeight() - CellGeometry.viewHeight));
      CellGeometry.setCamera(x, y);
   }

   /**
    * Moves the camera by (dx, dy), then a 1 / stepX and 1 / stepY part of the way that puts the hero
    * at (screenX, screenY), then shakes it while the shake lasts.
    */
   public void scroll(int dx, int dy, int screenX, int screenY, int stepX, int stepY) {
      int x = CellGeometry.getCameraX() + dx - this.shakeDx;
      int y = CellGeometry.getCameraY() + dy - this.shakeDy;
      x += (this.game.hero.getX(0) - screenX - x) / stepX;
      y += (this.game.hero.getY(0) - screenY - y) / stepY;
      this.place(x, y);
      this.shakeDx = 0;
      this.shakeDy = 0;
      if(this.shakeX > 0) {
         --this.shakeX;
         this.shakeDx = this.shakeX % 2 == 0 ? 2 : -2;
      }

      if(this.shakeY > 0) {
         --this.shakeY;
         this.shakeDy = this.shakeY % 2 == 0 ? -2 : 2;
      }

      CellGeometry.setCamera(CellGeometry.getCameraX() + this.shakeDx, CellGeometry.getCameraY() + this.shakeDy);
   }

   /**
    * Draws the tiles in view, each with the tile image of its type.
    */
   public static void paintMap(Graphics g) {
      int size = CellGeometry.tileSize;
      g.setClip(0, 0, CellGeometry.viewWidth, CellGeometry.viewHeight);
      for(int y = CellGeometry.getCameraY() / size * size; y < CellGeometry.getCameraY() + CellGeometry.viewHeight; y += size) {
         for(int x = CellGeometry.getCameraX() / size * size; x < CellGeometry.getCameraX() + CellGeometry.viewWidth; x += size) {
            int type = CellGeometry.getTileType(x, y);
            g.drawImage(CellGeometry.tileImages[type < CellGeometry.tileImages.length ? type : 0], CellGeometry.toScreenX(x), CellGeometry.toScreenY(y), 0);
         }
      }
   }
}
