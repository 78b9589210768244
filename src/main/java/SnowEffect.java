/*
 * Runs a screen-wide snow or rain particle pool held in parallel static arrays, plus a separate
 * full-screen flash counter. init allocates and scatters the pool once, moving state from 0 to 1.
 * configure sets wind, period and drawing mode, and loads the flake image for mode 1. start and
 * stop switch drawing on and off. render advances and draws every particle, and recycles particles
 * whose size runs out or which leave the screen. In mode 0 render also schedules flashes through
 * setFade, which fadeScreen then draws and counts down; reset drops the pool so init can run
 * again.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.game.image.ImageLoader;

public class SnowEffect {
    /**
     * Frames of screen flash left: setFade sets it, fadeScreen draws one fill per call and counts
     * it down, and isFadeDone turns true at 0.
     */
    static byte fadeCounter;
    static short[] flakeX;
    static short[] flakeY;
    static byte[] flakeDx;
    static byte[] flakeDy;
    static byte[] flakeSize;
    static int flakeCount;
    /**
     * Holds the negated wind from configure; resetFlake draws each flake's horizontal step between
     * this and 0, so the default -3 gives steps between -3 and 0.
     */
    static byte windSpeed = -3;
    /**
     * Base vertical step: resetFlake uses it whole in mode 0 and halved in mode 1, and adjustWind
     * keeps it within 8 to 32.
     */
    static byte windStrength = 12;
    static byte driftRange = 4;
    static byte maxSize = 60;
    static byte minSize = 8;
    // 0 = not set up, 1 = set up, 2 = drawn each frame
    static byte state = 0;
    /**
     * Frame counter shared by both modes: mode 0 loops it from 0 to period - 1 and starts a flash
     * when it equals nextEvent, while mode 1 counts it up to period and then jumps it to a
     * negative value.
     */
    static short tick = 0;
    static short nextEvent = 50;
    static short period = 200;
    static byte mode = 1;
    static Image snowImage;

    static boolean isFadeDone() {
        return fadeCounter == 0;
    }

    public static void setFade(int frames) {
        // The byte cast makes frame counts above 127 wrap to negative, and fadeScreen draws
        // nothing for a counter that is not positive.
        fadeCounter = (byte) frames;
    }

    // Alternates black and white fills while the counter runs down.
    public static void fadeScreen(Graphics g) {
        if (fadeCounter > 0) {
            // Even counts fill black and odd counts fill white, so a count of 4 shows black,
            // white, black, white and then stops.
            if (fadeCounter % 2 == 0) {
                g.setColor(0);
                g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
            } else {
                g.setColor(16777215);
                g.fillRect(0, 0, GameContext.screenWidth, GameContext.screenHeight);
            }

            --fadeCounter;
        }
    }

    public static void init(int count) {
        // Runs only from state 0, so a second call keeps the existing pool until reset returns the
        // state to 0.
        if (state == 0) {
            flakeCount = count;
            flakeX = new short[flakeCount];
            flakeY = new short[flakeCount];
            flakeDx = new byte[flakeCount];
            flakeDy = new byte[flakeCount];
            flakeSize = new byte[flakeCount];
            state = 1;
            for (int i = 0; i < flakeCount; ++i) {
                flakeX[i] = (short) GridUtil.random(0, GameContext.screenWidth);
                flakeY[i] = (short) GridUtil.random(0, GameContext.screenHeight);
                resetFlake(i);
            }

        }
    }

    public static void configure(byte wind, byte strength, short duration, byte mode, int cameraX, int cameraY) {
        windSpeed = (byte) (-wind);
        windStrength = strength;
        period = duration;

        for (int i = 0; i < flakeCount; ++i) {
            // The modulo folds each x into one screen width before cameraX is added, so the pool
            // follows the camera: with width 240, x 500 and cameraX 100 give 500 % 240 = 20 and
            // then 120. A negative x stays negative under Java's %.
            flakeX[i] = (short) ((flakeX[i] % GameContext.screenWidth) + cameraX);
            resetFlake(i);
        }

        SnowEffect.mode = mode;
        // Only mode 1 draws snowImage, so any other mode releases it.
        if (SnowEffect.mode == 1) {
            try {
                snowImage = ImageLoader.load("/img/xue.dat");
                if (snowImage == null) {
                    System.out.println("失控的");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            snowImage = null;
        }
    }

    public static void addWind(int delta) {
        windSpeed += delta;
    }

    public static int getWindStrength() {
        return windStrength;
    }

    public static void adjustWind(int delta) {
        // The sum is stored in the byte before the clamp, so 30 plus 100 wraps to -126 and is then
        // raised to 8.
        windStrength += delta;
        if (windStrength < 8) {
            windStrength = 8;
        } else if (windStrength > 32) {
            windStrength = 32;
        }

    }

    public static void start() {
        // render draws only in state 2. start moves state 1 to 2, and stop returns it to 1.
        if (state == 1) {
            state = 2;
        }
    }

    public static void stop() {
        if (state == 2) {
            state = 1;
        }
    }

    public static void reset() {
        // Nulling the arrays and returning to state 0 lets the next init allocate a pool of a new
        // size.
        flakeX = null;
        flakeY = null;
        flakeDx = null;
        flakeDy = null;
        flakeSize = null;
        state = 0;
        snowImage = null;
    }

    static void respawnFlake(int idx, int cameraX, int cameraY) {
        flakeY[idx] = (short) (cameraY + GridUtil.random(10, 310));
        // Leftward flakes start 20 to 240 past cameraX and rightward ones 0 to 220 past it, which
        // leaves room to drift across; y lands 10 to 310 below cameraY.
        if (flakeDx[idx] < 0) {
            flakeX[idx] = (short) (cameraX + GridUtil.random(20, 240));
        } else if (flakeDx[idx] > 0) {
            flakeX[idx] = (short) (cameraX + GridUtil.random(0, 220));
        } else {
            flakeX[idx] = (short) (cameraX + GridUtil.random(0, 240));
        }
    }

    static void resetFlake(int idx) {
        flakeDx[idx] = (byte) GridUtil.random(windSpeed, 0);
        if (mode == 0) {
            flakeDy[idx] = (byte) (windStrength + GridUtil.random(driftRange));
        } else {
            // Mode 1 halves both parts, so with windStrength 12 the fall step is 6 plus half the
            // drift.
            flakeDy[idx] = (byte) (windStrength / 2 + GridUtil.random(driftRange) / 2);
        }

        flakeSize[idx] = (byte) GridUtil.random(8, maxSize);
    }

    // Mode 0 draws line streaks with random screen flashes, mode 1 draws the flake image.
    public static void render(Graphics g, int cameraX, int cameraY) {
        if (state != 2) {
            return;
        }
        if (mode == 0) {
            g.setColor(9416646);
        } else {
            g.setColor(16777215);
        }

        int heightOffset = 0;
        if (mode == 0) {
            // A flash frame is picked at tick 0 of each cycle, so with period 200 a flash of 2 to
            // 6 frames fires at most once every 200 calls.
            if (tick == 0) {
                nextEvent = (short) GridUtil.random(0, period);
            }

            if (tick == nextEvent) {
                setFade(GridUtil.random(2, 6));
            }

            tick = (short) (++tick % period);
        } else {
            ++tick;
            if (tick >= period) {
                // While tick is negative, flakes move by their own dx; from 0 up to the new period
                // they all slide one pixel left instead, giving alternating gusts and calms of 10
                // to 100 calls each.
                tick = (short) (-GridUtil.random(10, 100));
                period = (short) GridUtil.random(10, 100);
            }
        }

        for (int i = 0; i < flakeCount; ++i) {
            int x = flakeX[i] - cameraX;
            int y = flakeY[i] - heightOffset;
            // Flakes at or above minSize shrink by one per call while moving, and stop moving once
            // below it. In mode 0 a flake at 7 draws as an ellipse 14 wide and 7 high, then
            // shrinks by 2 through 5, 3, 1 and -1 and is reset. In mode 1 it draws once and drops
            // to -2.
            if (flakeSize[i] >= minSize) {
                --flakeSize[i];
                if (mode == 0) {
                    g.drawLine(x, y, x + flakeDx[i], y + flakeDy[i]);
                    flakeX[i] += flakeDx[i];
                } else if (mode == 1) {
                    g.drawImage(snowImage, x, y, 0);

                    if (tick < 0) {
                        flakeX[i] += flakeDx[i];
                    } else {
                        flakeX[i] -= 1;
                    }
                }

                flakeY[i] += flakeDy[i];
            } else {
                if (mode == 0) {
                    g.drawArc(x - flakeSize[i] + flakeDx[i], y - flakeSize[i] + flakeDy[i], flakeSize[i] * 2, flakeSize[i],
                            0, 360);
                } else {
                    g.drawImage(snowImage, x, y, 0);
                    flakeSize[i] = 0;
                }

                flakeSize[i] -= 2;
            }

            // resetFlake gives a spent flake new steps and a new size but keeps its position.
            // Otherwise a flake below the screen returns to the top, and one outside the screen
            // sideways, judged by x from before this call's step, wraps to the other edge.
            if (flakeSize[i] <= 0) {
                resetFlake(i);
            } else if (flakeY[i] > GameContext.screenHeight) {
                flakeY[i] = 0;
            } else if (x < 0) {
                flakeX[i] = (short) (cameraX + GameContext.screenWidth);
            } else if (x > GameContext.screenWidth) {
                flakeX[i] = (short) cameraX;
            }
        }

    }
}
