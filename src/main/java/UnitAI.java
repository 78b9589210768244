/*
 * Drives per-slot behaviour for a pool of units whose position, type, variant, state and lock flag
 * live in the Unit superclass, adding parallel per-slot arrays. updateUnit switches on each slot's
 * type, delegating multi-call movement to updateWander, updateSeek and updateCharge. handleEvent
 * switches on type again to destroy units or spawn follow-ups. Both paths call hitsHero, which
 * tests a unit against hero slot 0 and pushes the hero into a hit state. centerX and centerY are
 * shared by all slots as the anchor for rings and charge positions.
 */
import engine.map.CellGeometry;
import engine.world.Unit;

public class UnitAI extends Unit {

    private GameContext game;
    /**
     * Per-slot state for the movers: spawn point, step per call, destination, phase (0 means pick
     * a new path), call count and life timer.
     */
    int[] spawnX;
    int[] spawnY;
    int[] speed;
    int[] targetX;
    int[] targetY;
    int[] phase;
    int[] counts;
    int[] timer;
    int pendingState;
    int lastState;
    int[][] directionOffsets;
    int[][] ringOffsets;
    int centerY;
    int centerX;
    int remaining;
    // Frames left of the boss's bursts of wandering 217s and rain of falling 212s (GameplayScreen
    // spawns them); chainTimer is only reset.
    public int burstTimer;
    public int rainTimer;
    public int chainTimer;

    public UnitAI(boolean active, GameContext game) {
        super(active);
        // Six x/y pairs indexed by variant, where updateCharge parks a 215 relative to the centre,
        // so its variant must be 0 to 5.
        this.directionOffsets = new int[][]{{0, -45, -43, 0, 45, 43}, {52, 30, -36, -60, -36, 36}};
        // Five x/y pairs that types 219 and 220 use to place rings of five spawned units around
        // the centre.
        this.ringOffsets = new int[][]{{-15, -83, -21, 57, 57}, {-200, -130, -49, -82, -175}};
        this.game = game;
    }

    /**
     * Every per-slot array is sized to the pool capacity and indexed by slot in the movers and in
     * type 220, so this must run before their first call.
     */
    public void allocate() {
        this.spawnX = new int[this.getCapacity()];
        this.spawnY = new int[this.getCapacity()];
        this.speed = new int[this.getCapacity()];
        this.targetX = new int[this.getCapacity()];
        this.targetY = new int[this.getCapacity()];
        this.phase = new int[this.getCapacity()];
        this.counts = new int[this.getCapacity()];
        this.timer = new int[this.getCapacity()];
    }

    public void release() {
        this.spawnX = null;
        this.spawnY = null;
        this.speed = null;
        this.targetX = null;
        this.targetY = null;
        this.phase = null;
        this.counts = null;
        this.timer = null;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void updateUnit(int index) {
        short type = this.getType(index);
        byte variant = this.getVariant(index);
        // Type 214 does nothing per call; handleEvent turns it into a 218 in the enemy pool once
        // its state is 1.
        if (type == 214) {
            return;
        }

        // An unlocked 205 is pinned to the hero's active slot on each call.
        if (type == 205 && !this.isLocked(index)) {
            this.setPosition(index, this.game.hero.getX(this.game.hero.activeIndex), this.game.hero.getY(this.game.hero.activeIndex));
        }

        // A 207 lives only while the hero's active slot is casting, charging or in the special
        // state; leaving all three destroys it unless it is locked.
        if (type == 207 && !this.isLocked(index) && this.game.hero.getState(this.game.hero.activeIndex) != this.game.hero.stateCast && this.game.hero.getState(this.game.hero.activeIndex) != this.game.hero.stateCharge && this.game.hero.getState(this.game.hero.activeIndex) != this.game.hero.stateSpecial) {
            this.setDestroyed(index, true);
        }

        if (type == 203) {
            // A 203 acts only in state 0: off screen it is removed unless locked, and on contact
            // it moves to state 1, where handleEvent removes it unless locked.
            if (this.getState(index) == 0) {
                if (!this.isOnScreen(index)) {
                    if (!this.isLocked(index)) {
                        this.setDestroyed(index, true);
                    }
                } else if (this.hitsHero(index, false) && this.getState(index) != 1) {
                    this.setState(index, 1, 0);
                }

                this.animate(index);
            }

        } else {
            if (type == 215) {
                this.updateCharge(index);
                this.animate(index);
            } else if (type == 216) {
                // On contact while in state 0, a 216 takes the hero's hitMode value as its own
                // state.
                if (this.hitsHero(index, true) && this.getState(index) == 0) {
                    this.setState(index, this.game.hero.hitMode, 0);
                }
            } else if (type == 217) {
                this.updateWander(index);
            } else if (type == 212) {
                this.updateSeek(index);
            } else if (type == 213) {
                this.hitsHero(index, true);
            } else if (type == 219) {
                // Variant 0 with a hit width of 2 spawns five 220s at the ring offsets around the
                // centre on every call where this still holds.
                if (variant == 0 && this.getHitWidth(index) == 2) {
                    for (int i = 0; i < 5; ++i) {
                        int x = this.centerX + this.ringOffsets[0][i];
                        int y = this.centerY + this.ringOffsets[1][i];
                        this.spawn(x, y, (short) 220, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                    }
                }
            } else if (type == 220) {
                if (variant == 2) {
                    // The first call picks a per-axis step from GridUtil.random(10); a zero x step
                    // becomes 10 and a zero y step becomes -10, so the unit always moves. Draws of
                    // 0 and 4 make it move (10, 4) on each later call.
                    if (this.phase[index] == 0) {
                        this.phase[index] = 1;
                        this.targetX[index] = GridUtil.random(10);
                        this.targetY[index] = GridUtil.random(10);
                        if (this.targetX[index] == 0) {
                            this.targetX[index] = 10;
                        }

                        if (this.targetY[index] == 0) {
                            this.targetY[index] = -10;
                        }
                    } else {
                        this.moveBy(index, (byte) this.targetX[index], (byte) this.targetY[index]);
                    }

                    this.hitsHero(index, true);
                    this.animate(index);
                }
            } else if (type == 221) {
                // the variant picks one of eight directions
                int dx = 0;
                int dy = 0;
                // Steps are 6 pixels per axis, so diagonals cover more ground per call; a variant
                // outside 0 to 7 leaves the unit still.
                if (variant == 0) {
                    dx = -6;
                } else if (variant == 1) {
                    dx = -6;
                    dy = 6;
                } else if (variant == 2) {
                    dx = -6;
                    dy = -6;
                } else if (variant == 3) {
                    dx = 6;
                    dy = 6;
                } else if (variant == 4) {
                    dx = 6;
                    dy = -6;
                } else if (variant == 5) {
                    dx = 6;
                } else if (variant == 6) {
                    dy = 6;
                } else if (variant == 7) {
                    dy = -6;
                }

                this.moveBy(index, (byte) dx, (byte) dy);
                this.animate(index);
                this.hitsHero(index, true);
            } else if (type == 27) {
                int playerState = this.game.hero.getState(0);
                // A 27 survives only while the hero has a target (targetId not -1) and is in none
                // of the listed end or warp states; otherwise it is removed unless locked.
                if ((this.game.hero.targetId == -1 || playerState == this.game.hero.stateDead || playerState == this.game.hero.stateDying || playerState == this.game.hero.stateRespawn || playerState == this.game.hero.stateVictory || playerState == this.game.hero.stateGameOver || playerState == this.game.hero.stateWarp) && !this.isLocked(index)) {
                    this.setDestroyed(index, true);
                }
            }

        }
    }

    /**
     * Resolves a slot by type: 214 and 212 finish when their state reaches 1, unlocked units
     * outside the listed types are removed with type-specific side effects, and 220 either
     * finishes or spawns a ring.
     */
    public void handleEvent(int index) {
        short type = this.getType(index);
        byte variant = this.getVariant(index);
        if (type == 214) {
            if (this.getState(index) == 1) {
                this.game.enemies.spawn(this.getX(index), this.getY(index), (short) 218, (byte) 0, (byte) 0, this.isMirrored(index), "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                this.setDestroyed(index, true);
            }

        } else {
            if (type == 212) {
                if (this.getState(index) == 1) {
                    this.setDestroyed(index, true);
                    System.out.println("...");
                }

            } else {
                if (!this.isLocked(index)) {
                    // The listed types end through their own state logic below or in the movers,
                    // so only other types are destroyed here.
                    if (type != 212 && type != 217 && type != 203 && type != 215 && type != 220 && type != 27) {
                        this.setDestroyed(index, true);
                        // Each removed 208 adds to the combo count, and reaching comboLimit clears
                        // both count and timer; with a limit of 3, the third removal resets the
                        // count to 0.
                        if (type == 208) {
                            ++this.game.hero.comboCount;
                            if (this.game.hero.comboCount == this.game.hero.comboLimit) {
                                this.game.hero.comboTimer = 0;
                                this.game.hero.comboCount = 0;
                            }

                            return;
                        } else {
                            if (type == 219) {
                                // Clears the enemy pool's waveIndex. Variant 1 then bursts eight
                                // 221s with variants 0 to 7, one per direction in updateUnit;
                                // variant 2 spawns eight variant 2 220s, each of which later picks
                                // its own random step.
                                this.game.enemies.waveIndex = 0;
                                int i;
                                if (variant == 1) {
                                    for (i = 0; i < 8; ++i) {
                                        this.spawn(this.centerX, this.centerY, (short) 221, (byte) i, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                                    }
                                } else if (variant == 2) {
                                    for (i = 0; i < 8; ++i) {
                                        this.spawn(this.centerX, this.centerY, (short) 220, (byte) 2, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 1, (short) 0);
                                    }
                                }
                            }

                            return;
                        }
                    }

                    if (type == 203 && this.getState(index) != 0) {
                        this.setDestroyed(index, true);
                        return;
                    }
                }

                // Runs even for locked units. State 1 removes the unit and clears its phase so a
                // reused slot starts again from phase 0; any other state spawns five 213s at the
                // ring offsets shifted 175 pixels down, so the first lands at (centerX - 15,
                // centerY - 25).
                if (type == 220) {
                    int i;
                    if (this.getState(index) == 1) {
                        this.setDestroyed(index, true);
                        this.phase[index] = 0;
                    } else {
                        for (i = 0; i < 5; ++i) {
                            int x = this.centerX + this.ringOffsets[0][i];
                            int y = this.centerY + this.ringOffsets[1][i] + 175;
                            this.spawn(x, y, (short) 213, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                        }
                    }
                }

            }
        }
    }

    // Tests this unit's hit box against the player's body box; on a hit the player
    // is put into the state chosen by its hit mode.
    public boolean hitsHero(int index, boolean spawnEffects) {
        boolean hit = false;
        // The player's box is its position plus its body offsets, always taken from hero slot 0.
        int playerLeft = this.game.hero.getX(0);
        int playerOffset = this.game.hero.getBodyOffsetX(0);
        playerLeft += playerOffset;
        int playerTop = this.game.hero.getY(0);
        playerOffset = this.game.hero.getBodyOffsetY(0);
        playerTop += playerOffset;
        byte playerWidth = this.game.hero.getBodyWidth(0);
        byte playerHeight = this.game.hero.getBodyHeight(0);
        int playerState = this.game.hero.getState(0);
        // A hit width of 0 means no hit box, so such a unit never hits.
        if (this.getHitWidth(index) != 0) {
            int hitX = this.getX(index) + this.getHitOffsetX(index);
            int hitY = this.getY(index) + this.getHitOffsetY(index);
            if (this.game.gameplay.overlaps(hitX, hitY, this.getHitWidth(index), this.getHitHeight(index), playerLeft, playerTop, playerWidth, playerHeight)) {
                hit = true;
            }
        }

        if (hit) {
            // Each hit mode maps to one hero state, set only when the hero is not already in it,
            // so contact lasting several calls does not restart that state.
            if (this.game.hero.hitMode == 1) {
                if (playerState != this.game.hero.stateHit) {
                    this.game.hero.setState(0, this.game.hero.stateHit, 0);
                    this.game.hero.applyState();
                }
            } else if (this.game.hero.hitMode == 0) {
                if (playerState != this.game.hero.stateKnockBack) {
                    this.game.hero.setState(0, this.game.hero.stateKnockBack, 0);
                    this.game.hero.applyState();
                }
            } else if (this.game.hero.hitMode == 2 && playerState != this.game.hero.stateFrozen) {
                this.game.hero.setMirrored(0, this.game.hero.isMirrored(0));
                this.game.hero.setState(0, this.game.hero.stateFrozen, 0);
                this.game.hero.applyState();
            }

            // The two effect units, 201 and 210 with variant 1, appear 10 pixels above the hero on
            // every hitting call, even when the hero's state was already set.
            if (spawnEffects) {
                byte effectVariant = 1;
                int effectX = this.game.hero.getX(0);
                int effectY = this.game.hero.getY(0);
                effectY -= 10;
                this.spawn(effectX, effectY, (short) 201, effectVariant, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                effectX = this.game.hero.getX(0);
                effectY = this.game.hero.getY(0);
                effectY -= 10;
                this.spawn(effectX, effectY, (short) 210, effectVariant, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
            }

            return true;
        } else {
            return false;
        }
    }

    public void updateWander(int index) {
        // Only units in state 0 move. Phase 0 picks a path; later calls count down the life timer
        // and step toward the target.
        if (this.getState(index) == 0) {
            if (this.phase[index] == 0) {
                this.phase[index] = 1;
                // Side 0 starts 50 pixels above the view over its left half, side 1 starts 50
                // pixels left of the view beside its upper half, and any other value starts up to
                // 50 pixels above and left of the top-left corner.
                int side = GridUtil.random(0, 3);
                if (side == 0) {
                    this.spawnX[index] = GridUtil.random(CellGeometry.getCameraX(), CellGeometry.getCameraX() + GameContext.screenWidth / 2);
                    this.spawnY[index] = CellGeometry.getCameraY() - 50;
                } else if (side == 1) {
                    this.spawnX[index] = CellGeometry.getCameraX() - 50;
                    this.spawnY[index] = GridUtil.random(CellGeometry.getCameraY(), CellGeometry.getCameraY() + GameContext.screenHeight / 2);
                } else {
                    this.spawnY[index] = CellGeometry.getCameraY() - GridUtil.random(0, 50);
                    this.spawnX[index] = CellGeometry.getCameraX() - GridUtil.random(0, 50);
                }

                // Life is 50 to 60 calls and the step is 8 to 15 pixels on both axes, so the unit
                // travels diagonally down and right toward a target kept 50 pixels inside the
                // top-left and 20 inside the bottom-right of the view.
                this.timer[index] = GridUtil.random(50, 60);
                this.speed[index] = GridUtil.random(8, 15);
                this.targetX[index] = GridUtil.random(CellGeometry.getCameraX() + 50, CellGeometry.getCameraX() + GameContext.screenWidth - 20);
                this.targetY[index] = GridUtil.random(CellGeometry.getCameraY() + 50, CellGeometry.getCameraY() + GameContext.screenHeight - 20);
                this.setPosition(index, this.spawnX[index], this.spawnY[index]);
            } else {
                --this.timer[index];
                // When life runs out, the unit becomes a 216, placed in the hero's pool when the
                // assist option is 1 and in this pool otherwise.
                if (this.timer[index] < 0) {
                    this.setDestroyed(index, true);
                    this.phase[index] = 0;
                    if (this.game.hero.options[Player.assistOption] == 1) {
                        int x = this.getX(index);
                        int y = this.getY(index);
                        this.game.hero.spawn(x, y, (short) 216, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                    } else {
                        int x = this.getX(index);
                        int y = this.getY(index);
                        this.spawn(x, y, (short) 216, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                    }

                    return;
                }

                // Movement is only down and right, so once both coordinates reach the target the
                // unit cannot pass back; an unlocked unit then shakes the screen and turns into a
                // 216 the same way.
                if (this.getX(index) >= this.targetX[index] && this.getY(index) >= this.targetY[index]) {
                    if (!this.isLocked(index)) {
                        this.phase[index] = 0;
                        this.setDestroyed(index, true);
                        this.game.shakeScreen(5);
                        if (this.game.hero.options[Player.assistOption] == 1) {
                            int x = this.getX(index);
                            int y = this.getY(index);
                            this.game.hero.spawn(x, y, (short) 216, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                        } else {
                            int x = this.getX(index);
                            int y = this.getY(index);
                            this.spawn(x, y, (short) 216, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                        }
                    }
                } else {
                    this.moveBy(index, (byte) this.speed[index], (byte) this.speed[index]);
                    this.animate(index);
                    ++this.counts[index];
                    // Each step leaves a 217 in the weather pool 10 pixels up and left of the
                    // unit.
                    this.game.weather.spawn(this.getX(index) - 10, this.getY(index) - 10, (short) 217, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                }

            }
        }
    }

    public void updateSeek(int index) {
        if (this.getState(index) == 0) {
            // A 212 starts 50 pixels above the view at an x within 240 pixels of its left edge,
            // then falls straight down at 8 to 15 pixels per call.
            if (this.phase[index] == 0) {
                this.phase[index] = 1;
                GridUtil.random(0, 3);
                this.spawnX[index] = GridUtil.random(CellGeometry.getCameraX(), CellGeometry.getCameraX() + 240);
                this.spawnY[index] = CellGeometry.getCameraY() - 50;
                this.timer[index] = GridUtil.random(50, 60);
                this.speed[index] = GridUtil.random(8, 15);
                this.targetX[index] = GridUtil.random(CellGeometry.getCameraX() + 50, CellGeometry.getCameraX() + GameContext.screenWidth - 20);
                this.targetY[index] = GridUtil.random(CellGeometry.getCameraY() + 50, CellGeometry.getCameraY() + GameContext.screenHeight - 20);
                this.setPosition(index, this.spawnX[index], this.spawnY[index]);
            } else {
                --this.timer[index];
                // Either expiry or reaching targetY while unlocked clears the phase and sets state
                // 1, which handleEvent turns into removal.
                if (this.timer[index] < 0) {
                    this.phase[index] = 0;
                    this.setState(index, 1, 0);
                    return;
                }

                if (this.getY(index) < this.targetY[index]) {
                    this.moveBy(index, (byte) 0, (byte) this.speed[index]);
                    this.animate(index);
                    ++this.counts[index];
                } else if (!this.isLocked(index)) {
                    this.phase[index] = 0;
                    this.setState(index, 1, 0);
                }
            }

        }
    }

    // Phase 1 holds a position next to the centre for a while, phase 2 runs
    // to where the player stood when phase 1 ended.
    public void updateCharge(int index) {
        byte variant = this.getVariant(index);
        if (this.phase[index] == 0) {
            this.phase[index] = 1;
            // remaining is shared by all slots, so each new charge resets it to 6, and each
            // arrival lowers it.
            this.remaining = 6;
        } else if (this.phase[index] == 1) {
            if (!this.isLocked(index)) {
                this.setPosition(index, this.centerX + this.directionOffsets[0][variant], this.centerY + this.directionOffsets[1][variant]);
                // The wait grows with variant: 45 calls for variant 0, 90 for variant 1, up to 270
                // for variant 5, so the parked units leave one after another.
                if (this.counts[index] < 45 + variant * 45) {
                    ++this.counts[index];
                } else {
                    this.phase[index] = 2;
                    // The target is the hero's position when the wait ends; it is not followed
                    // afterward.
                    this.targetX[index] = this.game.hero.getX(0);
                    this.targetY[index] = this.game.hero.getY(0);
                    this.counts[index] = 0;
                }
            }
        } else if (this.phase[index] == 2) {
            this.hitsHero(index, true);
            int dx = 0;
            int dy = 0;
            // Steps are 10 pixels on x and 15 on y, and are skipped within 5 pixels of the target.
            // Arrival is judged on the position before this call's step: a y distance of 12 steps
            // 3 past the target, and the next call counts that as arrived.
            if (Math.abs(this.getX(index) - this.targetX[index]) > 5) {
                if (this.getX(index) < this.targetX[index]) {
                    dx = 10;
                } else if (this.getX(index) > this.targetX[index]) {
                    dx = -10;
                }
            }

            if (Math.abs(this.getY(index) - this.targetY[index]) > 5) {
                if (this.getY(index) < this.targetY[index]) {
                    dy = 15;
                } else if (this.getY(index) > this.targetY[index]) {
                    dy = -15;
                }
            }

            // An unlocked unit within 10 pixels on both axes is removed and leaves a 216 at its
            // spot; the step below is still applied in that call.
            if (Math.abs(this.getX(index) - this.targetX[index]) < 10 && Math.abs(this.getY(index) - this.targetY[index]) < 10 && !this.isLocked(index)) {
                --this.remaining;
                this.phase[index] = 0;
                this.setDestroyed(index, true);
                int x = this.getX(index);
                int y = this.getY(index);
                this.spawn(x, y, (short) 216, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
            }

            this.moveBy(index, (byte) dx, (byte) dy);
        }

    }
}
