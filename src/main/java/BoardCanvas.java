import app.ui.CellGeometry;
import app.ui.GridComponent;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the cells and overlays of a grid component.
 */
public class BoardCanvas extends GridComponent {

    GameContext world;

    public BoardCanvas(int x, int y, int width, int height, GameContext context) {
        super(x, y, width, height);
        world = context;
    }

    /**
     * world is cleared before dispose(); any paintCell or paintOverlay call after this throws
     * NullPointerException.
     */
    public void release() {
        world = null;
        dispose();
    }

    public void paintCell(javax.microedition.lcdui.Graphics graphics, int column, int row) {
        byte terrain = cellKind(column, row);
        short cell = indexAt(column, row);
        short tile;
        switch (terrain) {
            case 1:
                tile = world.cells.typeOf(cell);
                short cellType = tile;
                GameScreen screen = world.screen;
                if (35 != cellType) {
                } else {
                    // Only cell type 35 draws here. State maps to images 0→11, 1→12, 2→36, 3→13,
                    // 4→16, 5→43, 6→33, 7→18 and 8→17, and any other state draws nothing. The
                    // indices are not sequential, so a table replacing this chain must keep this
                    // exact pairing.
                    if (world.cells.stateOf(cell) == 0) {
                        // HCENTER | VCENTER centres the image on the cell's pixel position rather
                        // than anchoring its top-left corner.
                        graphics.drawImage(world.screen.images[11], CellGeometry.pixelX(world.cells.columnOf(cell)), CellGeometry.pixelY(world.cells.rowOf(cell)), Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        if (world.cells.stateOf(cell) == 1) {
                            graphics.drawImage(world.screen.images[12], CellGeometry.pixelX(world.cells.columnOf(cell)), CellGeometry.pixelY(world.cells.rowOf(cell)), Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            if (world.cells.stateOf(cell) == 2) {
                                graphics.drawImage(world.screen.images[36], CellGeometry.pixelX(world.cells.columnOf(cell)), CellGeometry.pixelY(world.cells.rowOf(cell)), Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                if (world.cells.stateOf(cell) == 3) {
                                    graphics.drawImage(world.screen.images[13], CellGeometry.pixelX(world.cells.columnOf(cell)), CellGeometry.pixelY(world.cells.rowOf(cell)), Graphics.HCENTER | Graphics.VCENTER);
                                } else {
                                    if (world.cells.stateOf(cell) == 4) {
                                        graphics.drawImage(world.screen.images[16], CellGeometry.pixelX(world.cells.columnOf(cell)), CellGeometry.pixelY(world.cells.rowOf(cell)), Graphics.HCENTER | Graphics.VCENTER);
                                    } else {
                                        if (world.cells.stateOf(cell) == 5) {
                                            graphics.drawImage(world.screen.images[43], CellGeometry.pixelX(world.cells.columnOf(cell)), CellGeometry.pixelY(world.cells.rowOf(cell)), Graphics.HCENTER | Graphics.VCENTER);
                                        } else {
                                            if (world.cells.stateOf(cell) == 6) {
                                                graphics.drawImage(world.screen.images[33], CellGeometry.pixelX(world.cells.columnOf(cell)), CellGeometry.pixelY(world.cells.rowOf(cell)), Graphics.HCENTER | Graphics.VCENTER);
                                            } else {
                                                if (world.cells.stateOf(cell) == 7) {
                                                    graphics.drawImage(world.screen.images[18], CellGeometry.pixelX(world.cells.columnOf(cell)), CellGeometry.pixelY(world.cells.rowOf(cell)), Graphics.HCENTER | Graphics.VCENTER);
                                                } else {
                                                    if (world.cells.stateOf(cell) == 8) {
                                                        graphics.drawImage(world.screen.images[17], CellGeometry.pixelX(world.cells.columnOf(cell)), CellGeometry.pixelY(world.cells.rowOf(cell)), Graphics.HCENTER | Graphics.VCENTER);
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
                CellGeometry.pixelX(world.units.x(0));
                CellGeometry.pixelY(world.units.y(0));
                world.units.draw(graphics, cell);
                break;
            default:
                break;
        }
    }

    public void paintOverlay(javax.microedition.lcdui.Graphics graphics, int column, int row) {
        byte terrain = cellKind(column, row);
        short cell = indexAt(column, row);
        // The whole overlay is skipped only when the selected unit's value lies inside
        // minState..maxState and mode is 20.
        if (world.units.get(world.units.selected) < world.units.minState || world.units.get(world.units.selected) > world.units.maxState) {
        } else {
            if (world.units.mode == 20) {
                return;
            }
        }
        switch (terrain) {
            case 3:
                // prepare(0) runs before amount(0) is read, and a zero amount draws nothing.
                world.units.prepare(0);
                if (world.units.amount(0) != 0) {
                    graphics.setColor(10461100);
                    // This replaces any clip the caller set with the full 240×320 area, so the
                    // ellipse may spill past the cell.
                    graphics.setClip(0, 0, 240, 320);
                    // A full 360° arc fills an ellipse 13 px tall, starting 2 px left of and 5 px
                    // above the shifted position. With width(0) = 16 it is 20 px wide, the same as
                    // case 4.
                    graphics.fillArc(CellGeometry.pixelX(world.units.x(0) + world.units.amount(0)) - 2, CellGeometry.pixelY(world.units.y(0)) - 5, world.units.width(0) + 4, 13, 0, 360);
                }
                break;
            case 4:
                // mark(cell) runs before flags[cell] is tested, and only a flag of 1 draws.
                world.highlights.mark(cell);
                graphics.setColor(10461100);
                graphics.setClip(0, 0, 240, 320);
                if (world.highlights.flags[cell] == 1) {
                    graphics.fillArc(CellGeometry.pixelX(world.highlights.xs[cell]), CellGeometry.pixelY(world.highlights.ys[cell]), 20, 13, 0, 360);
                }
                break;
            default:
                break;
        }
    }
}
