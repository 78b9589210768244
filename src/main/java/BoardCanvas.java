/*
 * Renders a grid of game objects through GridComponent's per-cell hooks, reading all object data
 * from a shared GameContext. For each cell, paintCell draws the object's main image and
 * paintOverlay draws an ellipse beneath some of them. Both hooks look up the cell's kind and index
 * at the given column and row, then branch on that kind. Both read the context's npcs, hero and
 * enemies collections, so the context must stay set while painting runs.
 */
import engine.map.CellGeometry;
import app.ui.GridComponent;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the cells and overlays of a grid component.
 */
public class BoardCanvas extends GridComponent {

    /**
     * Shared game state used by every paint call; release sets it to null, after which both paint
     * methods would fail when they dereference it.
     */
    GameContext world;

    /**
     * The position and size go to GridComponent; the context is kept for later lookups of objects
     * and images.
     */
    public BoardCanvas(int x, int y, int width, int height, GameContext context) {
        super(x, y, width, height);
        world = context;
    }

    /**
     * Drops the context reference before the component disposes of itself, so painting must not
     * run after this call.
     */
    public void release() {
        world = null;
        dispose();
    }

    /**
     * Only kinds 1 and 3 draw anything; any other kind leaves the cell blank.
     */
    public void paintCell(Graphics graphics, int column, int row) {
        byte kind = cellKind(column, row);
        short cell = indexAt(column, row);
        switch (kind) {
            case 1:
                short cellType = world.npcs.getType(cell);
                // Only NPCs of type 35 are drawn; every other type falls through with no drawing.
                if (35 != cellType) {
                } else {
                    // States 0 to 8 each pick one image from uiImages, centred on the NPC's screen
                    // position. For example, state 2 selects uiImages[36] and state 8 selects
                    // uiImages[17]. States outside 0 to 8 draw nothing.
                    if (world.npcs.getState(cell) == 0) {
                        graphics.drawImage(world.gameplay.uiImages[11], CellGeometry.toScreenX(world.npcs.getX(cell)), CellGeometry.toScreenY(world.npcs.getY(cell)), Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        if (world.npcs.getState(cell) == 1) {
                            graphics.drawImage(world.gameplay.uiImages[12], CellGeometry.toScreenX(world.npcs.getX(cell)), CellGeometry.toScreenY(world.npcs.getY(cell)), Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            if (world.npcs.getState(cell) == 2) {
                                graphics.drawImage(world.gameplay.uiImages[36], CellGeometry.toScreenX(world.npcs.getX(cell)), CellGeometry.toScreenY(world.npcs.getY(cell)), Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                if (world.npcs.getState(cell) == 3) {
                                    graphics.drawImage(world.gameplay.uiImages[13], CellGeometry.toScreenX(world.npcs.getX(cell)), CellGeometry.toScreenY(world.npcs.getY(cell)), Graphics.HCENTER | Graphics.VCENTER);
                                } else {
                                    if (world.npcs.getState(cell) == 4) {
                                        graphics.drawImage(world.gameplay.uiImages[16], CellGeometry.toScreenX(world.npcs.getX(cell)), CellGeometry.toScreenY(world.npcs.getY(cell)), Graphics.HCENTER | Graphics.VCENTER);
                                    } else {
                                        if (world.npcs.getState(cell) == 5) {
                                            graphics.drawImage(world.gameplay.uiImages[43], CellGeometry.toScreenX(world.npcs.getX(cell)), CellGeometry.toScreenY(world.npcs.getY(cell)), Graphics.HCENTER | Graphics.VCENTER);
                                        } else {
                                            if (world.npcs.getState(cell) == 6) {
                                                graphics.drawImage(world.gameplay.uiImages[33], CellGeometry.toScreenX(world.npcs.getX(cell)), CellGeometry.toScreenY(world.npcs.getY(cell)), Graphics.HCENTER | Graphics.VCENTER);
                                            } else {
                                                if (world.npcs.getState(cell) == 7) {
                                                    graphics.drawImage(world.gameplay.uiImages[18], CellGeometry.toScreenX(world.npcs.getX(cell)), CellGeometry.toScreenY(world.npcs.getY(cell)), Graphics.HCENTER | Graphics.VCENTER);
                                                } else {
                                                    if (world.npcs.getState(cell) == 8) {
                                                        graphics.drawImage(world.gameplay.uiImages[17], CellGeometry.toScreenX(world.npcs.getX(cell)), CellGeometry.toScreenY(world.npcs.getY(cell)), Graphics.HCENTER | Graphics.VCENTER);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 3:
                // The hero draws itself, using the cell index it is given.
                world.hero.paintAt(graphics, cell);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the ellipse under the hero or an enemy, which is why it follows paintCell for the same
     * cell.
     */
    public void paintOverlay(Graphics graphics, int column, int row) {
        byte kind = cellKind(column, row);
        short cell = indexAt(column, row);
        // Overlays are skipped only when the active hero state lies within the range minState to
        // maxState and mode is 20. A state outside that range always lets the overlay draw.
        if (world.hero.getState(world.hero.activeIndex) < world.hero.minState || world.hero.getState(world.hero.activeIndex) > world.hero.maxState) {
        } else {
            if (world.hero.mode == 20) {
                return;
            }
        }
        switch (kind) {
            case 3:
                // A zero body offset draws nothing.
                if (world.hero.getBodyOffsetX(0) != 0) {
                    graphics.setColor(10461100);
                    // The clip is reset to the full 240 by 320 area, so the ellipse is not cut off
                    // by any earlier clip.
                    graphics.setClip(0, 0, 240, 320);
                    // The ellipse is 4 px wider than the body and starts 2 px to its left. For
                    // example, a body width of 16 gives an ellipse 20 px wide, 13 px tall,
                    // starting 5 px above the hero's y.
                    graphics.fillArc(CellGeometry.toScreenX(world.hero.getX(0) + world.hero.getBodyOffsetX(0)) - 2, CellGeometry.toScreenY(world.hero.getY(0)) - 5, world.hero.getBodyWidth(0) + 4, 13, 0, 360);
                }
                break;
            case 4:
                // The enemy is marked whether or not its ellipse is drawn.
                world.enemies.mark(cell);
                graphics.setColor(10461100);
                graphics.setClip(0, 0, 240, 320);
                // Only enemies whose flag equals 1 get a fixed 20 by 13 ellipse at their position.
                if (world.enemies.flags[cell] == 1) {
                    graphics.fillArc(CellGeometry.toScreenX(world.enemies.xs[cell]), CellGeometry.toScreenY(world.enemies.ys[cell]), 20, 13, 0, 360);
                }
                break;
            default:
                break;
        }
    }
}
