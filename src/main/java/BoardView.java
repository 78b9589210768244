/*
 * Draws one board cell at a time from the shared game state held in a GameCanvas: paintCell draws
 * the cell's sprite and paintOverlay draws a grey ellipse under it. Both methods turn the cell
 * coordinates into a kind and an index with the inherited cellKind and cellIndex, then switch on
 * the kind. Kinds the switches don't list draw nothing.
 */
import a.d.Panel;
import a.d.Viewport;
import javax.microedition.lcdui.Graphics;

public class BoardView extends Panel {
    /**
     * Shared game state read on every paint; it is null after release.
     */
    GameCanvas world;

    public BoardView(int x, int y, int width, int height, GameCanvas canvas) {
        super(x, y, width, height);
        world = canvas;
    }

    /**
     * Clears the canvas reference before disposing the panel, so neither paint method may be
     * called afterwards.
     */
    public void release() {
        world = null;
        dispose();
    }

    public void paintCell(Graphics g, int cellX, int cellY) {
        byte kind = cellKind(cellX, cellY);
        short index = cellIndex(cellX, cellY);

        switch (kind) {
            case 1 :
                {
                    // For kind 1 the index addresses world.cells; a cell draws only when its kind
                    // value is 0x23.
                    short value = world.cells.kindOf(index);
                    GameSession session = world.session;
                    if (value == 0x23) {
                        short state = world.cells.stateOf(index);
                        int sx = Viewport.toScreenX(world.cells.xOf(index));
                        int sy = Viewport.toScreenY(world.cells.yOf(index));
                        // The cell's state picks one of nine session images; a state outside 0 to
                        // 8 draws nothing.
                        if (state == 0) {
                            // Anchor 3 is HCENTER|VCENTER, so the image is centred on the cell's
                            // screen point.
                            g.drawImage(world.session.images[0x0b], sx, sy, 3);
                        } else if (state == 1) {
                            g.drawImage(world.session.images[0x0c], sx, sy, 3);
                        } else if (state == 2) {
                            g.drawImage(world.session.images[0x24], sx, sy, 3);
                        } else if (state == 3) {
                            g.drawImage(world.session.images[0x0d], sx, sy, 3);
                        } else if (state == 4) {
                            g.drawImage(world.session.images[0x10], sx, sy, 3);
                        } else if (state == 5) {
                            g.drawImage(world.session.images[0x2b], sx, sy, 3);
                        } else if (state == 6) {
                            g.drawImage(world.session.images[0x21], sx, sy, 3);
                        } else if (state == 7) {
                            g.drawImage(world.session.images[0x12], sx, sy, 3);
                        } else if (state == 8) {
                            g.drawImage(world.session.images[0x11], sx, sy, 3);
                        }
                    }
                    break;
                }
            case 3 :
                {
                    int offset = 0;
                    int sx = Viewport.toScreenX(world.player.xOf(offset));
                    int sy = Viewport.toScreenY(world.player.yOf(offset));
                    // The player draws its own unit, given the cell index.
                    world.player.drawUnit(g, index);
                    break;
                }
        }
    }

    public void paintOverlay(Graphics g, int cellX, int cellY) {
        byte kind = cellKind(cellX, cellY);
        short index = cellIndex(cellX, cellY);

        // No overlays while the player is in mode 20 with its current state in range
        if (world.player.stateOf(world.player.currentIndex) >= world.player.minState &&
            world.player.stateOf(world.player.currentIndex) <= world.player.maxState &&
            world.player.mode == 0x14) {
            return;
        }

        switch (kind) {
            case 3 :
                {
                    world.player.select(0);
                    // The ellipse appears only when unit 0 has a non-zero offset. A width of 16
                    // gives an ellipse 20 wide and 13 tall, starting 2 px left of the unit and 5
                    // px above it.
                    if ((world.player.offset(0) != 0)) {
                        g.setColor(0x9F9FAC);
                        // The clip is reset to the full 240 by 320 area so an earlier clip can't
                        // cut the ellipse.
                        g.setClip(0, 0, 240, 320);
                        g.fillArc(Viewport.toScreenX(world.player.xOf(0) + world.player.offset(0)) - 2,
                                  Viewport.toScreenY(world.player.yOf(0)) - 5,
                                  world.player.width(0) + 4, 13, 0, 360);
                    }
                    break;
                }
            case 4 :
                {
                    world.markers.select(index);

                    g.setColor(0x9F9FAC);
                    g.setClip(0, 0, 240, 320);

                    // Only a marker whose active flag is 1 gets a fixed 20 by 13 ellipse at its
                    // stored screen position.
                    if (world.markers.active[index] == 1) {
                        g.fillArc(Viewport.toScreenX(world.markers.screenX[index]),
                                  Viewport.toScreenY(world.markers.screenY[index]), 20, 13, 0, 360);
                    }
                    break;
                }
        }
    }    
}
