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
    * Reads /map/LEVEL.txt, sets the gameplay's tile set, registers the sprites of the level's
    * actors, each named by its type in /spr/ (an actor's type is the sprite it uses), and spawns
    * them on their tiles: kind 1 an npc, 2 a foe, 3 a door to level target (six shorts each: kind,
    * type, column, row, variant, target). GridUtil.loadActors places the hero (kind 0).
    */
   public void loadMap(short level, int heroType, boolean registerSprites) {
      try {
         this.game.gameplay.tileSet = CellGeometry.load("/map/" + level + ".txt");
      } catch (IOException e) {
         e.printStackTrace();
      }

      short[] actors = CellGeometry.loadLayer(this.game.gameplay.tileSet);
      for(int i = 0; i < actors.length / 6; ++i) {
         short kind = actors[i * 6];
         short type = actors[i * 6 + 1];
         int x = actors[i * 6 + 2] * GridUtil.tileSize;
         int y = actors[i * 6 + 3] * GridUtil.tileSize;
         byte variant = (byte) actors[i * 6 + 4];
         short target = actors[i * 6 + 5];
         if(registerSprites) {
            SpriteRegistry.register(type, "u" + type, 0);
         }

         if(kind == 1) {
            // An item's variant is also its state: the item it is.
            this.game.npcs.spawn(x, y, type, variant, variant, false, CellGeometry.labels[i], (byte) 0, (byte) 0, (byte) 0, target);
         } else if(kind == 2) {
            this.game.enemies.spawn(x, y, type, variant, (byte) 0, false, CellGeometry.labels[i], (byte) 0, (byte) 0, (byte) 0, target);
         } else if(kind == 3) {
            this.game.npcs.spawn(x, y, type, variant, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, target);
         }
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
