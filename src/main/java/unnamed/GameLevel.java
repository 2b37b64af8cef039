/*
 * Runs one level of a stacking game, in which a piece hangs from a swinging rope and is dropped
 * onto the tower. The piece either lands on the top floor, slips off, or knocks floors down.
 * update advances the clock, camera, rope and every actor through numeric state codes and turns
 * each landing into per-floor records: horizontal offset, piece type and power-up. Those records
 * live in 20-entry ring buffers keyed by floor % 20, and layoutSlots rebuilds the at most five
 * visible floors from them on every frame. After startLevel resets the count, advanceSteps is the
 * only place the floor count changes, and it also recomputes sway, tension, the camera target and
 * checkpoints. startLevel must run before update or render; update returns 0 once the level ends
 * and -1 otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameLevel
{
    private static boolean enabled = false;

    /**
     * Wait in ticks, per actor index, before a floor marked to topple (state 7) leaves the tower;
     * launchActors copies entries 1 to 4 into slotDelays, so entry 0 is not read.
     */
    private static final int[] toppleDelays = { 0, 150, 350, 550, 750 };

    /**
     * Shared by every level instance and computed once at class load; it is added to the camera
     * start height and to the rope anchor.
     */
    private static int baseOffset;

    /**
     * Per-actor topple delay; in update, a state-7 actor i falls once elapsed passes lastFireTick
     * + slotDelays[i].
     */
    private int[] slotDelays = new int[5];
    /**
     * Ring buffers keyed by floor number % 20 holding each floor's x offset from the floor below
     * (0 for a perfect drop), its piece type and its power-up. Only the top five floors are laid
     * out, so older entries can be overwritten safely; startLevel reallocates all three.
     */
    private int[] hitDeltas;
    private int[] hitTypes;
    private int[] hitPowerUps;
    private short[] hitX;

    /**
     * Sway amplitude, recomputed by advanceSteps from the floor count and netDelta.
     */
    private int swayRange = 0;
    /**
     * Running sum of the offsets of non-perfect drops, that is how far the stack has drifted; it
     * feeds swayRange and is reduced again when floors are removed.
     */
    private int netDelta = 0;
    /**
     * X of the stack below the visible window; layoutSlots starts from it, plus tilt, and adds
     * each visible floor's offset in turn.
     */
    private int baseX = 0;

    private int swayPhase;
    /**
     * Tick at which the camera target last moved; updateCamera measures its 500-tick glide from
     * here.
     */
    private int anchorTick;
    private int levelIndex;
    /**
     * Tick of the latest landing; layoutSlots measures the newest floor's wobble from it.
     */
    private int markTick;

    /**
     * Index of the lowest visible floor: stepCount - 5, but never below 0.
     */
    private int windowStart;
    /**
     * Mode selector: 0 builds to GameData.floorCounts, 1 resumes from saved checkpoints, 2 runs
     * against a clock with a ScoreHistory, 5 plays a row of GameData.challenges.
     */
    private int levelType;
    private int world;
    private int maxSteps;
    private int powerUpUses;
    /**
     * Ticks left on power-up 24; while positive, the sway block in update is skipped and
     * layoutSlots zeroes every floor angle.
     */
    private int powerUpTimer;
    private int population;
    private int swayOffset;
    private int swayValue;
    private int targetCameraY;
    /**
     * Visible slot of the top floor, min(4, stepCount - 1); it is -1 while the tower is empty.
     */
    private int lastSlot;
    private int bonusTimer;

    /**
     * Ammo shared across level instances: set when a level starts and, in mode 0, when endLevel is
     * asked to save it.
     */
    public static int lastAmmo;
    private int ammo;

    private int bonus;
    /**
     * -1 while play continues; set to 0 when the level ends and handed out exactly once by update.
     */
    private int outcome;

    private int centerX;
    private int centerY;

    private int tension;

    /**
     * Wobble value at the end of the decay phase, eased back to zero over the next 300 ticks.
     */
    private int lastWobble;
    private int cameraY;
    /**
     * 0 while building, 1 during the finale once the last piece is rehung, 2 when finished; a
     * value of 4 is turned back into 0 by the next landing.
     */
    private int phase;
    /**
     * Number of floors placed so far, the base piece included.
     */
    private int stepCount;
    private int shakeTimer;
    private int tilt;
    private int retryCount;
    /**
     * Visible slot where the landing search starts; the search walks it downward, and it is reset
     * after each landing and reload.
     */
    private int focusIndex;
    private int elapsed;
    /**
     * Tick of the last launch or landing; flight time, rise speed and the settle delay are all
     * measured from it.
     */
    private int lastFireTick;
    private int lives;
    private int timeLeft;
    private int comboCount;

    /**
     * Set when a dropped piece falls off screen in this frame, so that launchActors does not take
     * a second life for the same drop.
     */
    private boolean lifeTaken;
    /**
     * Stays false until the first drop, so the countdown in update waits for the player.
     */
    private boolean launched;

    /**
     * Five moving pieces: actors[0] is the piece on the rope, and actors[1..4] carry floors that
     * are knocked or toppled off.
     */
    private Tower[] actors;

    /**
     * The up to five visible top floors, rebuilt every frame by layoutSlots; toons is a pool of
     * 50, where state 0 marks a free entry.
     */
    private Tower[] floors;
    private ToonActor[] toons;

    private RopeSwing rope;

    private ComboCounter meter;
    private PopupManager effects;
    private LayeredBackground backdrop;
    private AnimationPlayer hud;
    private Badge checkpoint;

    private ScoreHistory ghost;

    GameLevel()
    {
        initialize();
    }

    /**
     * Draws back to front: backdrop, ground marker, ghost, checkpoint back layer, floors and their
     * popups, then actors, labels, toons and the checkpoint front layer. The rope goes behind the
     * actors unless actors[0] is hanging or rising (states 1, 6, 3), in which case it is drawn
     * over them.
     */
    public final void render(Graphics g)
    {
        backdrop.draw(g, centerX, centerY, cameraY);
        if (stepCount == 0) {

            if (actors[0] == null) { }
            else {

                // World units convert to pixels by 15 * v >> 8; an actor x of 512 units sits 30 px
                // right of centre.
                int hudX = centerX + (15 * actors[0].getX() >> 8);
                int cameraParallax = (backdrop.getScroll() - cameraY) * LayeredBackground.layerSpeeds[0] / 1000;

                int hudY = centerY - (15 * (-backdrop.getScroll() + cameraParallax) >> 8)
                        - backdrop.getBaseOffset();

                hud.drawAt(hudX, hudY);
            }
        }

        if (levelType == 2) {
            ghost.drawHistory(g, backdrop.getBaseOffset(), centerX, centerY, cameraY);
        }

        if (checkpoint != null) {
            checkpoint.draw(g, centerX, centerY, 0, cameraY, backdrop.getBaseOffset());
        }

        // Only the floors that exist are drawn, so a three-floor tower draws slots 0 to 2.
        for (int j = 0; j < Math.min(stepCount, 5); ++j) {
            floors[j].drawTower(g, centerX, centerY, 0, cameraY, rope);
            effects.draw(g, centerX, centerY, 0, cameraY, j);
        }

        boolean blockHanging = actors[0].getState() == 6 || actors[0].getState() == 1 || actors[0].getState() == 3;
        if (!blockHanging) {
            rope.render(g, centerX, centerY, 0, cameraY, blockHanging, actors[0]);
        }

        for (int i = 0; i < 5;++i) {
            actors[i].drawTower(g, centerX, centerY, 0, cameraY, rope);
        }

        effects.drawLabels(g, centerX, 0);

        if (blockHanging) {
            rope.render(g,centerX, centerY, 0, cameraY, blockHanging, actors[0]);
        }

        for (int i = 0; i < 50; ++i) {
            toons[i].draw(g, centerX, centerY, 0, cameraY);
        }

        if (checkpoint != null) {
            checkpoint.drawFront(g, centerX, centerY, 0, cameraY, backdrop.getBaseOffset());
        }
    }

    public final void renderOverlay(Graphics g)
    {
        meter.paint(g);
    }

    /**
     * Advances one frame of deltaTicks and returns 0 exactly once when the level has ended,
     * otherwise -1.
     */
    public final int  update(int deltaTicks)
    {
        centerX = GameScreen.getScreenWidth() >> 1;
        centerY = 17;

        // Screen shake jitters the draw centre by -2..+1 px on each axis while shakeTimer is
        // positive.
        if (shakeTimer > 0) {
            centerX += RenderMath.nextRandomBelow(4) - 2;
            centerY += RenderMath.nextRandomBelow(4) - 2;
        }

        elapsed  += deltaTicks;
        updateCamera(deltaTicks);
        backdrop.advance(deltaTicks);
        rope.update(actors[0], deltaTicks);

        boolean actorMoving = false;
        lifeTaken = false;

        // The first actor found on the rope or rising decides the frame. Breaking out also skips
        // the reload check below, so no new piece is hung while one is still in play.
        scan:
        {
            for (int i = 0; i < 5; ++i)
            {
                if (actors[i] == null) { }
                else {

                    int actorState = actors[i].getState();

                    if (actorState == 1|| actorState == 6) {
                        // an actor is still on the rope: nothing else to resolve this frame
                        break scan;
                    } else if (actorState == 3) {
                        // A state-3 piece rises at a speed that grows with time since the miss;
                        // 512 ticks after it, the piece moves 15 * 512 >> 8 = 30 units per frame.
                        actors[i].setY(actors[i].getY() + (15 * (elapsed - lastFireTick) >> 8));

                        // Within 512 units of the rope anchor, and outside phase 2, the piece
                        // hangs again in state 6 and the next search starts from the top slot.
                        if (actors[i].getY() >= rope.getAnchorY() - 512 && phase != 2) {
                            actors[0].setState(6);
                            rope.setReelLength(0);

                            focusIndex = Math.min(4, stepCount -  1);
                            rope.resetPeriod(1);
                        }

                        rope.setEnd(actors[0].getX(), actors[0].getY());
                        break scan;

                    } else if (actorState == 7) {
                        if (lastFireTick + slotDelays[i] < elapsed) {

                            // The toppling actor takes the top floor's place; advanceSteps(-1)
                            // then removes that floor and charges a penalty that depends on how
                            // well the floor was placed.
                            actors[i].setPosition(floors[lastSlot].getX(), floors[lastSlot].getY());

                            actors[i].setState(5);
                            actors[i].setPowerUp(floors[lastSlot].getPowerUp());
                            actors[i].setBaseY(actors[i].getY());
                            actors[i].setRawAngle(floors[lastSlot].getAngle());
                            advanceSteps(-1);
                        }

                        actorMoving = true;
                    } else if (actorState == 2 || actorState == 5) {

                        // Ballistic flight: lastFireTick is the launch or knock time, and getBaseY
                        // is the height at that moment.
                        int flightTime  = elapsed - lastFireTick;

                        int angle   = actors[i].getAngle();
                        int targetAngle = actors[i].getTargetAngle();

                        // An angle of 999 is left untouched. Otherwise the angle eases toward its
                        // target: from 0 toward 45 with 1000 ticks elapsed, it becomes 0 + 1000 *
                        // 45 / 5000 = 9, and min or max stops it from overshooting.
                        if (angle < targetAngle && angle != 999) {
                            actors[i].setRawAngle(Math.min(targetAngle, angle + flightTime * (targetAngle - angle) / 5000));
                        } else if (angle > targetAngle && angle != 999) {
                            actors[i].setRawAngle(Math.max(targetAngle, angle - flightTime * (angle - targetAngle) / 5000));
                        }

                        int prevY = actors[i].getY();

                        // Height is base + vy * t / 887 - t² / 100; with vy 50 and t 100, that is
                        // base + 5 - 100 = base - 95.
                        actors[i].setY(actors[i].getBaseY() + actors[i].getVelocityY() * flightTime / 887 - flightTime * flightTime / 100);

                        // Drops are capped at 665 units per update so that a fast piece cannot
                        // pass through a floor between frames.
                        if (actors[i].getY() < prevY  - 665) {
                            actors[i].setY(prevY  - 665);
                        }

                        actors[i].setX(actors[i].getX() + actors[i].getVelocityX() * deltaTicks / 256);

                        // A piece falls out of play once it is 1.5 screens below the camera; on a
                        // 320 px screen that is 320 * 256 / 15 * 3 / 2 = 8191 units. Only a
                        // dropped piece (state 2) costs a life here.
                        if (actors[i].getY() < cameraY - GameScreen.getScreenHeight() * 256 / 15 * 3 / 2) {
                            actors[i].setState(4);

                            if (actorState != 2) { }
                            else {
                                meter.commit();
                                loseLife(1);

                                lifeTaken  = true;
                            }
                        }

                        // Only the dropped piece (state 2) can land; knocked pieces in state 5
                        // just fly.
                        if (actorState == 2) {
                            boolean landed = false;
                            int  hitNode = -1;

                            resolve:
                            {
                                if (stepCount != 0) {

                                    int found = -1;

                                    int actorX = actors[0].getX();
                                    int actorY = actors[0].getY();
                                    // A focusIndex of -1 comes from an empty tower; the search
                                    // needs a real slot.
                                    if (focusIndex == -1) {
                                        focusIndex = 0;
                                    }

                                    // walk down the tower to the lowest node the actor overlaps
                                    do {
                                        // A floor's top is 85 units under its Y; if the piece is
                                        // already below it, the search steps one slot down first.
                                        // The piece overlaps a floor when it is within 887 units
                                        // on both axes. Each overlapping slot is recorded, so
                                        // found ends at the lowest floor in the run of overlaps.
                                        int nodeTop = floors[focusIndex].getY() - 85;

                                        if (actorY < nodeTop) {
                                            focusIndex = Math.max(0, focusIndex - 1);
                                            nodeTop = floors[focusIndex].getY() - 85;
                                        }
                                        if (actorY >= nodeTop + 887 || actorY <= nodeTop - 887
                                                || actorX >= floors[focusIndex].getX() + 887
                                                || actorX <= floors[focusIndex].getX() - 887) {
                                            break;
                                        }
                                        found = focusIndex;
                                        --focusIndex;
                                    }  while (focusIndex >= 0);

                                    hitNode = found;
                                } else {
                                    // With no floors, the piece lands once it comes within 887
                                    // units of the ground; hitNode 1 only marks that a hit
                                    // happened.
                                    if (actors[0].getY() - 887 >= backdrop.getBaseOffsetUnits()) {
                                        break resolve;
                                    }
                                    hitNode = 1;
                                }

                                // During the finale, only a landing that involves top slot 4
                                // counts; any other contact sends the piece back up the rope and
                                // costs a life.
                                if (phase == 1 && focusIndex != 4 && hitNode != 4) {
                                    actors[0].setState(3);
                                    loseLife(1);
                                } else if (hitNode != -1) {
                                    lastFireTick = elapsed;

                                    int offset;
                                    int xDelta  = Math.abs(offset = actors[0].getX() - floors[hitNode].getX());

                                    // The first piece fixes the stack's base: its x becomes baseX
                                    // and netDelta, and its type and power-up fill record 0.
                                    if (stepCount == 0) {

                                        switch (actors[0].getBonusKind()) {
                                            case 2:
                                                meter.registerHit(levelType, phase, stepCount);
                                                break;
                                            default:
                                                break;
                                        }

                                        markTick = elapsed;
                                        // Shake for 600 ticks.
                                        shakeTimer = 100 + 500;

                                        int landX = actors[0].getX();
                                        actors[0].setState(4);
                                        actors[0].setRawAngle(0);

                                        baseX = landX;

                                        netDelta = landX;
                                        hitX[0] = (short)landX;
                                        hitTypes[0] = actors[0].getTowerType();
                                        hitPowerUps[0] = actors[0].getPowerUp();

                                        advanceSteps(1);
                                        landed = true;
                                    } else if (hitNode == Math.min(4, stepCount - 1)) {
                                        // Missing the top floor's centre by more than 443 units,
                                        // about half a floor, makes the piece slip off. Outside
                                        // the finale it tumbles away toward the side it missed on
                                        // and starts the topple cascade.
                                        if (offset > 443 || offset < -443) {
                                            meter.commit();
                                            comboCount = 0;

                                            if (phase == 1) {

                                                actors[0].setState(3);
                                                loseLife(1);
                                            } else {

                                                actors[0].setState(5);
                                                // The offset here is at least 444 in size, so dir is
                                                // exactly +1 or -1.
                                                int dir = offset / Math.abs(offset);

                                                launchActors(dir, -1);

                                                actors[0].setVelocity(dir * 250, 50);
                                                actors[0].setBaseY(actors[0].getY());
                                                actors[0].setTargetAngle(dir * 45);
                                                lastFireTick = elapsed;
                                            }
                                        } else {
                                            // Perfect means the centre miss is below a per-world
                                            // threshold, checked before the close and near
                                            // thresholds.
                                            boolean perfect = xDelta < GameData.perfectOffsets[world];

                                            if (actors[0].hasPowerUp()) {

                                                int powerUpKind = actors[0].getPowerUp();
                                                // Power-up codes: 27 grants 50 points, 25 an extra
                                                // life, 24 a 7000-tick freeze of the sway, and 26 a
                                                // combo hit.
                                                if (powerUpKind == 27) {

                                                    awardPoints(50, stepCount, false);
                                                } else if (powerUpKind == 25) {
                                                    ++lives;

                                                } else if (powerUpKind == 24) {

                                                    powerUpTimer = 7000;
                                                } else if (powerUpKind == 26) {
                                                    meter.registerHit(levelType, phase, stepCount);
                                                }
                                                applyPowerUp(powerUpKind);

                                                // Subtracting 24 maps codes 24..27 onto popup kinds
                                                // 3..6.
                                                effects.spawn(floors[focusIndex + 1].getX(), floors[focusIndex + 1].getY(), powerUpKind + 3 - 24, focusIndex + 1, 0);
                                            }

                                            switch (actors[0].getBonusKind()) {
                                                case 2:
                                                    meter.registerHit(levelType, phase, stepCount);
                                                    break;
                                                case 7:
                                                    if (perfect) {
                                                        bonus++;
                                                    }
                                                    break;
                                                case 8:
                                                    if (perfect) {
                                                        bonus += 3;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }

                                            actors[0].setState(4);

                                            markTick = elapsed;
                                            // A perfect drop adds its offset and takes it straight
                                            // back out, so only imperfect drops move netDelta.
                                            netDelta += offset;


                                            if (perfect) {

                                                netDelta -= offset;

                                                if (stepCount > 0) {
                                                    effects.spawn(floors[focusIndex + 1].getX(), floors[focusIndex + 1].getY(), 1, focusIndex + 1, 0);
                                                }

                                                ++comboCount;
                                                ProgressData.getInstance().recordBest(1, comboCount);

                                                // In timed mode, each perfect drop adds 1000 ticks
                                                // while the clock is running, with a popup unless
                                                // the next checkpoint floor is about to be reached.
                                                if (levelType == 2 && timeLeft >= 0) {
                                                    timeLeft += 1000;

                                                    if (checkpoint == null || stepCount + 1 < GameData.checkpointFloors[1][checkpoint.getIndex()]) {
                                                        effects.spawn(floors[focusIndex + 1].getX(), floors[focusIndex + 1].getY() + 443, 2, -1, 10001);
                                                    }
                                                }

                                                if (levelType != 2) {
                                                    Assets.playCue(1);
                                                }

                                                // A perfect floor is stored with a zero offset, so
                                                // it is laid out exactly centred on the floor below.
                                                hitDeltas[stepCount % 20] = 0;
                                                hitTypes[stepCount % 20] = actors[0].getTowerType();
                                                hitPowerUps[stepCount % 20] = actors[0].getPowerUp();

                                                meter.registerHit(levelType, phase, stepCount);

                                                if (world == 2) {
                                                    bonus += Tower.towerTypes[actors[0].getTowerType()][4];
                                                } else {
                                                    awardPoints(Tower.towerTypes[actors[0].getTowerType()][4], stepCount, false);
                                                }
                                            } else {
                                                effects.spawn(floors[focusIndex + 1].getX(), floors[focusIndex + 1].getY(), 0, focusIndex + 1, 0);
                                                meter.addHit();
                                                comboCount = 0;
                                                hitDeltas[stepCount % 20] = offset;
                                                hitTypes[stepCount % 20] = actors[0].getTowerType();
                                                hitPowerUps[stepCount % 20] = actors[0].getPowerUp();

                                                // Accuracy is 3 under the close threshold, 2 under
                                                // near, else 1; points are base + full * accuracy /
                                                // 6. With base 2 and full 6, a close drop earns 2 +
                                                // 3 = 5.
                                                int accuracy = 1;

                                                if (xDelta < GameData.closeOffsets[world]) {
                                                    accuracy = 3;
                                                } else if (xDelta < GameData.nearOffsets[world]) {
                                                    accuracy = 2;
                                                }

                                                int basePoints  = Tower.towerTypes[actors[0].getTowerType()][3];
                                                int fullPoints = Tower.towerTypes[actors[0].getTowerType()][4];
                                                if (world == 2) {
                                                    bonus += basePoints + fullPoints * accuracy / 6;
                                                } else {
                                                    awardPoints(basePoints + fullPoints * accuracy / 6, stepCount, false);
                                                }
                                            }

                                            advanceSteps(1);

                                            if (phase == 1) {
                                                meter.commit();
                                            }
                                            landed = true;
                                        }
                                    } else {
                                        // The piece hit a floor below the top. Every floor from
                                        // the top down to the one hit is knocked off toward the
                                        // opposite side: with the top in slot 4 and slot 2 hit,
                                        // that is 3 floors.
                                        comboCount = 0;
                                        int dir = offset / Math.abs(offset);

                                        launchActors(-dir, Math.min(4, stepCount  - 1) - hitNode + 1);
                                        meter.commit();
                                        actors[0].setState(5);
                                        actors[0].setVelocity(dir * 250, 50);
                                        actors[0].setBaseY(actors[0].getY());
                                        actors[0].setTargetAngle(-dir * 45);
                                        lastFireTick = elapsed;
                                        landed = true;
                                    }
                                }
                            }

                            // When building mode places its last floor, the piece is rehung for
                            // the finale (phase 1); the next landing during the finale finishes
                            // the level.
                            if (landed) {
                                if (phase == 4) {
                                    phase = 0;
                                } else if (stepCount == maxSteps - 1 && levelType == 0 && phase != 1) {
                                    // last piece placed: hang the actor back on the rope for the finale
                                    phase = 1;
                                    meter.commit();
                                    actors[0].setY(rope.getAnchorY());
                                    actors[0].setState(6);
                                    actors[0].configure(levelType, world, stepCount, population, meter.getMaxCombo());
                                    rope.setReelLength(0);
                                    rope.resetPeriod(1);
                                    rope.update(actors[0], 1);
                                    focusIndex = Math.min(4, stepCount - 1);
                                } else if (phase == 1) {
                                    finishBuilding();
                                }
                            }
                        }

                        actorMoving = true;
                    }
                }
            }

            // Reload waits 100 ticks in timed mode and 400 ticks otherwise, and only after every
            // toppling piece has landed.
            int settleDelay = levelType == 2 ? 100 : 400;
            if (actors[0].getState() == 4 && lastFireTick < elapsed - settleDelay && !actorMoving) {
                // everything has settled: put the next actor on the rope
                rope.setReelLength(2464);
                if (phase != 2) {
                    actors[0].setState(1);
                    actors[0].setX(rope.getEndX());
                    actors[0].setY(rope.getEndY());
                    actors[0].setAngle(rope.getSway());
                    actors[0].setVelocity(0, 0);
                    actors[0].configure(levelType, world, stepCount, population, meter.getMaxCombo());
                    ++retryCount;
                    // Running out of lives is checked only when a new piece is hung.
                    if (lives <= 0) {
                        endLevel(true);
                        outcome = 0;
                    }
                    focusIndex = Math.max(0, Math.min(4, stepCount - 1));
                }
            }
        }

        // Power-up 24 expires through applyPowerUp(-1).
        if (powerUpTimer > 0) {
            powerUpTimer -= deltaTicks;
            if (powerUpTimer <= 0) {
                applyPowerUp(-1);
            }
        } else {
            swayValue = 0;

            if (phase == 2) {

                if (swayOffset > 0) {
                    --swayOffset;
                } else if (swayOffset < 0) {
                    ++swayOffset;
                }
            } else {

                // swayPhase wraps at 2560, so the cosine argument runs from 0 to 255; in phase 2
                // swayOffset instead steps one unit per frame back toward 0.
                swayPhase = (swayPhase + deltaTicks) % 2560;
                swayValue = RenderMath.cos(swayPhase / 10);

                swayOffset  = swayRange * swayValue >> 16;
            }

            // Towers of five floors or fewer never sway.
            if (stepCount <= 5 - 1) {
                swayValue = 0;
            }

            // tilt is the sway value times its range, divided by 100 and negated; with a swayValue
            // of 100 and a range of 8, the stack shifts by -8.
            tilt = -(swayValue * swayRange) / 100;
        }

        layoutSlots();

        if (stepCount == 0) {

            if (actors[0] == null) { }
            else {
                if (actors[0].getState() != 1) {
                    hud.advance(deltaTicks);
                }
            }
        }

        effects.update(deltaTicks);
        meter.update(deltaTicks);

        // Score banked by the combo meter is paid out on the current top floor, with fromCombo
        // moving its toons one slot lower.
        int pendingScore  = meter.takePendingScore();
        if (pendingScore > 0) {
            awardPoints(pendingScore, stepCount - 1, true);
        }

        if (checkpoint != null) {
            checkpoint.step(deltaTicks);
        }

        for (int i = 0; i < 5; ++i) {
            actors[i].advance(deltaTicks);
        }

        for (int i = 0; i < Math.min(stepCount, 5); ++i) {
            floors[i].advance(deltaTicks);
        }

        for (int i = 0; i < 50; ++i) {
            toons[i].update(deltaTicks, stepCount, floors);
        }

        // The countdown starts only after the first drop and pauses while the objective is met.
        if (timeLeft > 0 && launched) {

            if (!isObjectiveMet()) {
                timeLeft -= deltaTicks;
            }

            if (timeLeft <= 0) {
                endLevel(true);
                outcome = 0;
            }

        }

        // The ghost clock runs only while the tower has floors.
        if (levelType == 2 && stepCount > 0) {
            ghost.elapsed =  ghost.elapsed + deltaTicks;
        }

        // The outcome is read once and cleared, so the level-over result is returned on a single
        // frame only.
        int state = this.outcome;
        outcome = -1;

        if (state == 0) {

            actors[0].setState(0);
            meter.commit();
        }

        return state;

    }

    /**
     * Resets every per-level counter and pooled actor, then prepares the chosen mode and world.
     * For a challenge it also prebuilds floors or restores a checkpointed tower, and it ends with
     * update(0) so the first render has a laid-out scene.
     */
    public final void startLevel(int levelType, int world, int stage)
    {
        centerX = GameScreen.getScreenWidth() >> 1;
        centerY = 17;

        ProgressData.getInstance().clearRewards();

        Assets.levelStarted = true;
        Assets.playCue(3);

        if (hud == null) {
            hud = TileTable.getTile(589890);
        }

        hud.setFrame(0);

        for (int i = 0; i < 50; ++i) {
            toons[i].setState(0);
        }

        for (int i = 0; i < 5; ++i) {
            actors[i].setState(0);
        }

        for (int i = 0; i < 5; ++i) {
            floors[i].setState(0);
            floors[i].clearEffect();
        }

        backdrop.resetEffectStates();

        this.levelType = levelType;

        lives = 3;
        launched = false;
        elapsed = 0;
        markTick = elapsed - 100;
        tension = 0;
        bonus = 0;
        outcome = -1;
        phase = 0;
        stepCount = 0;
        baseX = 0;
        tilt = 0;
        netDelta = 0;

        focusIndex = 1;
        retryCount = 0;
        powerUpTimer = 0;
        population = 0;
        powerUpUses = 0;
        comboCount = 0;

        // Fresh buffers each level, so the checkpoint restore and challenge prebuild below fill
        // from zero.
        hitDeltas = new int[20];

        hitTypes = new int[20];
        hitPowerUps = new int[20];

        effects.clear();

        bonusTimer = 0;

        // The camera starts one screen height up, in world units: 320 px gives 5461, plus 443 and
        // half of baseOffset.
        cameraY = GameScreen.getScreenHeight() * 256 / 15;

        if (stepCount == 0) {
            cameraY += 443;
            cameraY += baseOffset / 2;
        }

        targetCameraY = cameraY;
        shakeTimer = 0;
        backdrop.setScroll(cameraY);
        updateCamera(0);
        this.world = world;
        rope.setup(cameraY + baseOffset, this.world);
        meter.reset();
        timeLeft = 0;

        switch (this.levelType) {
            case 0: {
                GameProgression.getInstance().setProgress(9, 0);
                maxSteps = GameData.floorCounts[this.world];

                ammo = GameProgression.getInstance().getProgress(36 + GameScreen2.selected);
                checkpoint = null;
                break;
            }
            case 1: {
                ammo = 1;
                GameProgression progress = GameProgression.getInstance();
                int progressStage  = progress.getProgress(1);

                // A saved stage above 0 restores offsets, drift, base x, sway, lives, population
                // and ammo from progress slots. advanceSteps then jumps straight to that
                // checkpoint's floor: with a floor of 10, that is 1 + 9 = 10 steps.
                if (progressStage > 0) {
                    for (int i = 0; i < hitDeltas.length; ++i) {
                        hitDeltas[i] = progress.getProgress(15 + i);
                    }

                    netDelta = progress.getProgress(13);
                    baseX = progress.getProgress(14);
                    swayValue = progress.getProgress(2);

                    lives = progress.getProgress(10);
                    population = progress.getProgress(11);
                    ammo = progress.getProgress(12);

                    advanceSteps(1);
                    advanceSteps(GameData.checkpointFloors[0][progressStage - 1] - 1);

                    focusIndex = Math.max(0, Math.min(4, stepCount - 1));
                }

                // The badge is saved at once, so an immediate endLevel stores the state the level
                // started from.
                checkpoint = new Badge(0);
                checkpoint.advance(this.levelType, stepCount);
                checkpoint.saveCheckpoint(lives, population, ammo, swayValue, baseX, netDelta, hitDeltas);
                break;
            }
            case 2: {
                ammo = 0;
                ghost.restore();

                timeLeft = 30000;
                checkpoint = new Badge(1);
                break;
            }
            case 5:
                this.levelIndex = stage;
                int i;

                ammo = 0;
                timeLeft = GameData.challenges[this.levelIndex][1] * 1000;

                int prebuiltFloors  = GameData.challenges[this.levelIndex][4];
                netDelta = 1500;

                // Prebuilt floors alternate +443 and -443 into a zigzag, and netDelta 1500 gives
                // the stack sway from the first frame; offset 0 is then zeroed so the base stays
                // put.
                if (prebuiltFloors > 0) {
                    advanceSteps(1);

                    int sign  = 1;

                    for (i = 0; i < prebuiltFloors - 1; ++i) {
                        hitDeltas[i % 20] = sign * 443;
                        advanceSteps(1);

                        sign = -sign;
                    }

                    hitDeltas[0] = 0;

                    focusIndex = Math.max(0, Math.min(4, stepCount  - 1));
                }

                // The challenge payout is stored in progress slot 3 before play begins.
                GameProgression.getInstance().setProgress(3, getPayout());
                checkpoint = null;
                break;
            default:
                break;
        }

        lastAmmo = ammo;

        // The first piece starts on the rope, configured for the current height.
        actors[0].setState(1);
        actors[0].configure(this.levelType, this.world, stepCount, population, meter.getMaxCombo());
        rope.adjust(this.levelType, this.world, stepCount, maxSteps);
        update(0);
    }

    /**
     * Drops the hanging piece. State 1 always qualifies; state 6 qualifies only when isRoof() is
     * true, because && binds tighter than ||. The flight base sits at the rope end, offset by the
     * hook sprite's height scaled by cos(sway) >> 10 and converted from pixels to world units with
     * << 8 / 15.
     */
    public final void launch()
    {

        if (actors[0] == null) {
        }
        else {
            if (actors[0].getState() == 1|| actors[0].getState() == 6
                    && actors[0].isRoof()) {

                launched = true;
                lastFireTick = elapsed;

                actors[0].setState(2);

                int hookOffset = -rope.hookSprite.getFrame(0).getY() * RenderMath.cos(rope.getSway()) >> 10;

                actors[0].setBaseY(rope.getEndY() - (hookOffset << 8) / 15);
                actors[0].setTargetAngle(0);
            }
        }
    }

    /**
     * Stores the roof kind in progress slot 9 and ends the level; phase 2 stops the rope and sway.
     */
    private void finishBuilding()
    {
        GameProgression.getInstance().setProgress(9, actors[0].getRoofKind());

        phase = 2;
        outcome = 0;

        lastFireTick = elapsed;
    }

    /**
     * Adds or removes floors and recomputes everything derived from the floor count: score
     * penalty, base x, drift, checkpoints, the visible window, tension, sway range, rope settings
     * and the camera target.
     */
    private void advanceSteps(int deltaSteps)
    {
        int distance;

        // Removing a floor costs points by how well it was placed: 4 below the perfect threshold,
        // 3 below close, 2 below near, otherwise 1.
        if (deltaSteps < 0) {

            distance = Math.abs(hitDeltas[(stepCount - 1) % 20]);
            if (distance < GameData.perfectOffsets[world]) {
                awardPoints(-4, -1, false);
            } else if (distance < GameData.closeOffsets[world]) {
                awardPoints(-3, -1, false);
            } else if (distance < GameData.nearOffsets[world]) {
                awardPoints(-2, -1, false);
            } else {
                awardPoints(-1, -1, false);
            }
        }

        // When a floor leaves the bottom of the visible window, its offset is folded into baseX so
        // the remaining floors keep their x; on removal, the top floor's offset leaves netDelta.
        if (deltaSteps > 0 && stepCount > 4) {

            baseX += hitDeltas[windowStart % 20];
        } else if (deltaSteps < 0) {
            netDelta -= hitDeltas[(stepCount - 1) % 20];
        }

        stepCount  = stepCount + deltaSteps;

        if (levelType == 2) {
            ghost.adjust(deltaSteps);
        }

        if (levelType == 1) {

            ProgressData.getInstance().recordBest(3, stepCount);

            if (powerUpUses == 0) {
                ProgressData.getInstance().recordBest(7, stepCount);
            }

        }

        boolean checkpointReached;

        if (checkpoint != null && (checkpointReached = checkpoint.advance(levelType, stepCount))) {
            if (levelType == 1) {
                effects.spawn(floors[focusIndex + 1].getX(), floors[focusIndex + 1].getY() + 443, 2, -1, 20001);
                ++ammo;
                checkpoint.saveCheckpoint(lives, population, ammo, swayValue, baseX, netDelta, hitDeltas);
            } else if (levelType == 2) {
                effects.spawn(floors[focusIndex + 1].getX(), floors[focusIndex + 1].getY() + 443, 2, -1, 10012);
                timeLeft += 12000;
            }

        }

        windowStart = Math.max(0, stepCount - 5);
        lastSlot = Math.min(4, stepCount - 1);

        // On removal, the floor that re-enters the window has its offset taken back out of baseX.
        if (deltaSteps < 0) {
            baseX -= hitDeltas[windowStart % 20];
        }

        // Tension is the mean size of the visible offsets, scaled by the floor count / 20 and
        // capped at 100; offsets summing to 500 over ten floors give 100 * 10 / 20 = 50.
        tension = 0;

        for (int k = windowStart; k < stepCount; ++k) {
            tension += Math.abs(hitDeltas[k % 20]);
        }

        tension = tension / 5;
        tension = Math.min(stepCount * tension / 20, 100);

        // With a = stepCount / 2 + |netDelta| / 20, the range is min(a, stepCount * a / 6). Four
        // floors and a drift of 200 give a = 12 and a range of 8; from six floors up, a itself
        // wins.
        swayRange = Math.min(stepCount / 2 + Math.abs(netDelta) / 20, stepCount * (stepCount / 2 + Math.abs(netDelta) / 20) / 6);

        rope.adjust(levelType, world, stepCount, maxSteps);

        // The camera target is left alone in phases 1 and 4; otherwise it moves one floor per
        // step, or snaps to the start height at one floor or fewer.
        if (phase == 1|| phase == 4) { }
        else {

            distance = deltaSteps * 887;
            anchorTick = elapsed;

            if (stepCount > 1) {
                targetCameraY += distance;
            } else {
                targetCameraY = GameScreen.getScreenHeight() * 256 / 15 + 443 + baseOffset / 2;
            }

        }

        checkLevelComplete();
    }

    /**
     * Places the visible floors bottom up. Each floor's x is the running sum of offsets plus a
     * sway bounce, and its y is 802 units above the floor below plus a recoil. Each floor's angle
     * comes from the sway push and, for the newest floor, a landing wobble.
     */
    private void layoutSlots()
    {
        int slot = 0;
        int xPos = baseX + tilt;

        int windowStartIndex = Math.max(0, stepCount - 5);
        int rootY = windowStartIndex * 887 + backdrop.getBaseOffsetUnits();

        int prevVelocity  = 0;

        for (int i = windowStartIndex; i < stepCount; ++i) {

            int floorOffset = hitDeltas[i % 20];

            floors[slot].setTowerType(hitTypes[i % 20]);
            floors[slot].setPowerUp(hitPowerUps[i % 20]);

            int swayInfluence  = prevVelocity;

            // Each floor adds a push opposite in sign to swayValue, scaled by tension and its own
            // offset. The push has full weight when the offset points against the sway and half
            // weight otherwise, and half the running total carries up to the next floor.
            if (swayValue > 0) {
                if (floorOffset < 0) {
                    swayInfluence += tension * floorOffset * swayValue;
                } else {
                    swayInfluence += -(tension * floorOffset * swayValue) / 2;
                }
            } else if (floorOffset > 0) {
                swayInfluence -= tension * floorOffset * swayValue;
            } else {
                swayInfluence += tension * floorOffset * swayValue / 2;
            }

            prevVelocity = swayInfluence / 2;

            int velocityBoost  = prevVelocity / 30500;
            int wobble = 0;

            // the newest piece wobbles briefly after landing
            if (i == stepCount - 1 && i != maxSteps - 1) {

                int tick  = elapsed - markTick;

                if (tick < 100) {
                    wobble = wobble
                            + floorOffset / 4 / 9
                            + tick * floorOffset / (4 * 900);
                } else if (tick  < 500) {

                    wobble = wobble
                            + floorOffset / 4 / 9
                            + (400 - (tick - 100)) * floorOffset / (4 * 3600);
                    lastWobble = wobble;
                } else if (tick < 500 + 300) {
                    wobble = lastWobble - lastWobble * (tick - 500) / 300;
                }
            }

            wobble = wobble << 8;
            int tiltTotal = wobble + velocityBoost;
            int bounce  = tiltTotal >> 8;
            int recoil = 0;

            // Recoil lifts or drops the floor by three times the bounce, in the direction of the
            // sway's sign; the bounce also shifts x by 11 times its value.
            if (swayValue > 0) {
                recoil = bounce * 300 / 100;
            } else {
                recoil = -bounce * 300 / 100;
            }

            floors[slot].setRawAngle(tiltTotal);

            if (powerUpTimer > 0) {
                floors[slot].setRawAngle(0);
            }

            xPos = xPos + floorOffset;
            xPos += bounce * 1100 / 100;

            floors[slot].setState(9);

            // Floors from the combo meter's start floor upward flash while the meter is active.
            floors[slot].setFlash(meter.isActive() && i >= meter.getStartFloor());

            floors[slot].setX(xPos);
            floors[slot].setY(rootY + recoil + 802);
            rootY = floors[slot].getY();

            ++slot;
        }

    }

    /**
     * With a count, it knocks up to four top floors off at once. Each is given a vx of direction *
     * 400 - (4 - k) * 30 and a vy of 50 + (4 - k) * 30, so k 0 leaves at 280 and 170. A life is
     * lost unless one was already taken this frame, and a one-floor tower stops with a life lost.
     */
    private void launchActors(int direction, int count)
    {
        if (count != -1) {
            // knock the top pieces off the tower
            int slot = lastSlot;
            if (count > 4) {
                count = 4;
            }

            for (int k = 0; k < count; ++k) {
                if (stepCount == 1) {
                    loseLife(1);
                    return;
                }

                Tower actor = actors[k + 1];
                actor.setTargetAngle(-direction * 45);
                actor.setVelocity(direction * 400 - (4 - k) * 30, 50 + (4 - k) * 30);
                actor.setState(5);

                Tower node = floors[slot];
                actor.setPosition(node.getX(), node.getY());
                actor.setTowerType(node.getTowerType());
                actor.setBaseY(node.getBaseY());
                actor.setRawAngle(node.getAngle());

                slotDelays[k + 1] = 0;
                advanceSteps(-1);
                slot--;
            }

            if (!lifeTaken) {
                loseLife(1);
            }
            return;
        }

        // pieces too far off their neighbours fall off one after another
        int actorIndex = 1;
        int nodeIndex = Math.min(4, stepCount - 1);
        int gap;

        for (int threshold = 50; nodeIndex > 0 && Math.abs(gap = floors[nodeIndex].getX() - floors[nodeIndex - 1].getX()) > threshold; threshold <<= 1, nodeIndex--) {
            int side = gap / Math.abs(gap);

            Tower actor = actors[actorIndex];
            actor.setAngle(-side * 45);
            actor.setVelocity(side * 400, 50);
            actor.setState(7);
            actor.setTowerType(floors[nodeIndex].getTowerType());

            slotDelays[actorIndex] = toppleDelays[actorIndex];

            if (world != 2 && levelType != 2) {
                for (int k = 0; k < 50; ++k) {
                    if (toons[k].getState() == 0) {
                        toons[k].crash(0, floors[nodeIndex].getY());
                        break;
                    }
                }
            }

            actorIndex++;
        }

        // The missed piece costs a life unless it carries a power-up.
        if (actors[0].getPowerUp() == -1) {
            loseLife(1);
        }
    }

    /**
     * Adds score to the population, or takes it away, and spawns up to two toons for gains.
     * Outside the finale, ten or more floors add a bonus to gains and deepen losses: at 25 floors,
     * +5 becomes +7 and -4 becomes -6. Population never goes below 0. A negative floor spawns no
     * toons, and world 2 is ignored.
     */
    private void awardPoints(int deltaScore, int floor, boolean fromCombo)
    {
        if (world == 2) {
            return;
        }

        meter.addPopulation(deltaScore);

        if (phase == 1) {

            population += deltaScore;
        } else if (deltaScore > 0) {
            population += stepCount / 10 + deltaScore;
        } else {

            population -= stepCount / 10 - deltaScore;

            if (population < 0) {
                population = 0;
            }
        }

        if (levelType == 1) {

            if (stepCount < 50) {
                ProgressData.getInstance().recordBest(5, population);
            }

            if (stepCount < 100) {
                ProgressData.getInstance().recordBest(6, population);
            }

            ProgressData.getInstance().recordBest(4, population);
        }

        if (floor < 0) {

        } else {

            int toonCount  = Math.min(deltaScore * 100 / 100, 2);

            for (int count = 0; count < toonCount; ++count) {

                if (levelType == 2) { }
                else {

                    int topSlot  = 4;

                    if (fromCombo) {
                        topSlot--;
                    }

                    for (int k = 0; k < 50; ++k) {
                        if (toons[k].getState() != 0) {

                        } else {
                            // Toons start on the floor below the scoring one, clamped to the
                            // visible slots.
                            toons[k].startFloor(floor, 0, floors[Math.max(0, Math.min(topSlot, floor - 1))].getY());
                            break;
                        }
                    }
                }
            }

        }

        checkLevelComplete();
    }

    /**
     * The camera glides to its target over 500 ticks from anchorTick. It starts 887 units short
     * and closes linearly, so 250 ticks in it is 443 short, whatever its previous position was.
     * The rope anchor follows the camera except in phases 1 and 4.
     */
    private void updateCamera(int deltaTime)
    {
        shakeTimer -= deltaTime;

        if (cameraY < targetCameraY) {

            if (anchorTick == -1) {
                anchorTick = elapsed;
            }

            cameraY = Math.min(targetCameraY, targetCameraY + (elapsed - anchorTick - 500) * 887 / 500);

            if (phase == 1|| phase == 4) { }
            else {
                rope.setAnchorY(cameraY + baseOffset);
            }

        } else if (cameraY > targetCameraY) {

            if (anchorTick == -1) {
                anchorTick = elapsed;
            }

            cameraY = Math.max(targetCameraY, targetCameraY - (elapsed - anchorTick - 500) * 887 / 500);

            if (phase == 1|| phase == 4) { }
            else {
                rope.setAnchorY(cameraY);
            }

        }

    }

    /**
     * Firing needs ammo, a non-empty tower that is not on its last floor, a hanging piece in state
     * 1, and no power-up already loaded.
     */
    public final boolean canFire()
    {
        return ammo > 0
                && stepCount != 0
                && (maxSteps <= 0 || stepCount < maxSteps - 1)
                && !actors[0].hasPowerUp()
                && actors[0].getState() == 1;
    }

    /**
     * Spends one ammo to load power-up 24 onto the hanging piece; its freeze only starts when that
     * piece lands.
     */
    public final void fire()
    {
        if (canFire()) {

            Assets.playCue(0);

            ++powerUpUses;

            actors[0].setPowerUp(24);

            --ammo;

             ProgressData.getInstance().recordEvent(2);
        }
    }

    public final int getAmmo()
    {
        return ammo;
    }

    /**
     * No lives are lost in modes 2 and 5, nor while the piece carries a power-up; losing the last
     * life during the finale ends the level here.
     */
    private void loseLife(int count)
    {
        if (levelType == 5 || levelType == 2) { }
        else {
            if (actors[0].getPowerUp() != -1) {
            } else {

                shakeTimer = 100 * 9;

                if (levelType != 2) {
                    --lives;
                }

                if (phase == 1 && lives <= 0) {
                    endLevel(true);

                    outcome = 0;
                }
            }
        }
    }

    /**
     * Adds one perfectly placed floor to a non-empty tower. In building mode, reaching the target
     * height sets population to six per floor and ends the level.
     */
    public final void forceAdvance(int count)
    {
        if (this.stepCount == 0) {
            return;
        }

        for (int ii = 0; ii < 1; ++ii) {
            hitDeltas[this.stepCount % 20] = 0;
            advanceSteps(1);
        }

        if (levelType == 0 && this.stepCount >= GameData.floorCounts[world]) {
            population = GameData.floorCounts[world] * 6;

            finishBuilding();
        }

    }

    public final void activatePowerUp()
    {
        powerUpTimer = 7000;
    }

    /**
     * Persists the mode's state: the last checkpoint badge for mode 1, the ghost for mode 2, and
     * remaining ammo for mode 0 when asked.
     */
    public final void endLevel(boolean saveAmmo)
    {
        GameProgression progress  = GameProgression.getInstance();

        if (levelType == 1) {

            progress.storeCheckpoint(checkpoint.getHitDeltas(), checkpoint.getSway(), checkpoint.getIndex(), checkpoint.getNetDelta(), checkpoint.getBaseX());

            progress.setProgress(10, checkpoint.getLives());
            progress.setProgress(11, checkpoint.getPopulation());
            progress.setProgress(12, checkpoint.getAmmo());
        } else if (levelType == 2) {
            ghost.store();
        }

        if (saveAmmo && levelType == 0) {
            lastAmmo = ammo;
        }

        Assets.progressDirty = true;
    }

    private void checkLevelComplete()
    {
        if (isObjectiveMet()) {
            outcome = 0;
        }

    }

    /**
     * Only challenges have objectives: a floor goal in column 2 and a population goal in column 3,
     * each counted only when above 0, with either one enough.
     */
    private boolean isObjectiveMet()
    {
        if (levelType == 5) {
            int goal = getObjective(2);

            if (goal > 0) {

                if (stepCount >= goal) {
                    return true;
                }
            }

            goal = getObjective(3);
            if (goal > 0) {

                if (population >= goal) {
                    return true;
                }
            }

        }

        return false;
    }

    public final int getObjective(int statKind)
    {
        if (levelType == 5) {
            return GameData.challenges[levelIndex][statKind];
        }

        return -1;
    }

    public final int getStepCount()
    {
        return stepCount;
    }

    public final int getPopulation()
    {
        return population;
    }

    /**
     * Mode 0 pays population, or the best combo in world 2; a challenge pays column 8 on success
     * and column 9 otherwise; other modes return -1.
     */
    public final int getPayout()
    {
        if (levelType == 0) {
            if (world == 2) {
                return meter.getMaxCombo();
            } else {
                return population;
            }
        } else if (levelType == 5) {
            int priceStatIndex;
            if (isObjectiveMet()) {
                priceStatIndex = 8;
            } else {
                priceStatIndex = 9;
            }

            return GameData.challenges[Assets.getChallenge(GameScreen2.selected)][priceStatIndex];
        }

        return -1;
    }

    public final int getBonus()
    {
        if (levelType == 0 && world == 2) {
            return bonus;
        } else {
            return -1;
        }
    }

    public final int getCheckpointIndex()
    {
        if (levelType == 1) {
            return checkpoint.getIndex();
        } else {
            return -1;
        }
    }

    public final int getLevelType()
    {
        return levelType;
    }

    public final int getWorld()
    {
        return world;
    }

    public final int getLives()
    {
        return lives;
    }

    public final int getTimeLeft()
    {
        return timeLeft;
    }

    /**
     * Only code 24 (freeze) and -1 (end of freeze) reach the visible floors.
     */
    private void applyPowerUp(int powerUpKind)
    {
        if (powerUpKind == -1 || powerUpKind == 24) {

            for (int j = 0; j < Math.min(stepCount, 5); ++j) {
                floors[j].startEffect(powerUpKind);
            }

        }
    }

    /**
     * Drops all scene objects and asks for a collection; the instance must not be rendered or
     * updated afterwards.
     */
    public final void release()
    {
        Tower.models = null;
        backdrop.release();
        backdrop = null;
        rope = null;
        for (int i = 0; i < 50; ++i) {
            toons[i] = null;
        }

        toons = null;
        for (int i = 0; i < 5; ++i) {
            actors[i] = null;
        }

        actors = null;
        for (int i = 0; i < 5; ++i) {
            floors[i] = null;
        }

        floors = null;
        hitX = null;
        meter = null;
        effects = null;
        ghost = null;
        System.gc();
    }

    /**
     * Allocates the fixed pools once per instance: 50 toons, 5 moving pieces and 5 visible floor
     * slots, all reused by each startLevel.
     */
    private void initialize()
    {
        rope = new RopeSwing();
        backdrop = new LayeredBackground();
        toons = new ToonActor[50];

        for (int i = 0; i < 50; ++i) {
            toons[i] = new ToonActor();
        }

        actors = new Tower[5];
        for (int i = 0; i < 5; ++i) {
            actors[i] = new Tower();
        }

        floors = new Tower[5];

        for (int i = 0; i < 5; ++i) {
            floors[i] = new Tower();
        }

        hitX = new short[512];
        meter = new ComboCounter();
        effects = new PopupManager();
        ghost = new ScoreHistory();

    }

    public final void addPopulation(int amount)
    {
        population += amount;
    }

    /**
     * Computed once for all instances before any level starts.
     */
    static
    {
        baseOffset = RenderMath.toFixedRatio(0);
    }
}
