package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameLevel
{
    private static boolean enabled = false;

    private static final int[] slotSpacings = { 0, 150, 350, 550, 750 };

    private static int baseOffset;

    private int[] slotDelays = new int[5];
    private int[] hitDeltas;
    private int[] hitTypes;
    private int[] hitKinds;
    private short[] hitX;

    private int swayRange = 0;
    private int netDelta = 0;
    private int score = 0;

    private int swayPhase;
    private int anchorTick;
    private int levelIndex;
    private int markTick;

    private int windowStart;
    private int levelType;
    private int difficulty;
    private int maxSteps;
    private int powerUpUses;
    private int powerUpTimer;
    private int coins;
    private int swayOffset;
    private int swayValue;
    private int targetCameraY;
    private int lastSlot;
    private int bonusTimer;

    public static int lastAmmo;
    private int ammo;

    private int bonus;
    private int outcome;

    private int centerX;
    private int centerY;

    private int tension;

    private int lastTension;
    private int cameraY;
    private int phase;
    private int stepCount;
    private int pauseTimer;
    private int tilt;
    private int retryCount;
    private int focusIndex;
    private int elapsed;
    private int lastFireTick;
    private int lives;
    private int timeLeft;
    private int comboCount;

    private boolean hitOccurred;
    private boolean launched;

    private Tower[] actors;

    private Tower[] trackNodes;
    private ToonActor[] particles;

    private RopeSwing rail;

    private ComboCounter meter;
    private PopupManager effects;
    private LayeredBackground backdrop;
    private AnimationPlayer hud;
    private Badge mission;

    private ScoreHistory clock;

    GameLevel()
    {
        initialize();
    }

    public final void render(Graphics g)
    {
        backdrop.draw(g, centerX, centerY, cameraY);
        if (stepCount == 0) {

            if (actors[0] == null) { }
            else {

                int hudX = centerX + (15 * actors[0].getX() >> 8);
                int cameraParallax = (backdrop.getScroll() - cameraY) * LayeredBackground.layerSpeeds[0] / 1000;

                int hudY = centerY - (15 * (-backdrop.getScroll() + cameraParallax) >> 8)
                        - backdrop.getBaseOffset();

                hud.drawAt(hudX, hudY);
            }
        }

        if (levelType == 2) {
            clock.drawHistory(g, backdrop.getBaseOffset(), centerX, centerY, cameraY);
        }

        if (mission != null) {
            mission.draw(g, centerX, centerY, 0, cameraY, backdrop.getBaseOffset());
        }

        for (int j = 0; j < Math.min(stepCount, 5); ++j) {
            trackNodes[j].drawTower(g, centerX, centerY, 0, cameraY, rail);
            effects.draw(g, centerX, centerY, 0, cameraY, j);
        }

        boolean attackerOnTop = actors[0].getState() == 6 || actors[0].getState() == 1 || actors[0].getState() == 3;
        if (!attackerOnTop) {
            rail.render(g, centerX, centerY, 0, cameraY, attackerOnTop, actors[0]);
        }

        for (int i = 0; i < 5;++i) {
            actors[i].drawTower(g, centerX, centerY, 0, cameraY, rail);
        }

        effects.drawLabels(g, centerX, 0);

        if (attackerOnTop) {
            rail.render(g,centerX, centerY, 0, cameraY, attackerOnTop, actors[0]);
        }

        for (int i = 0; i < 50; ++i) {
            particles[i].draw(g, centerX, centerY, 0, cameraY);
        }

        if (mission != null) {
            mission.drawActive(g, centerX, centerY, 0, cameraY, backdrop.getBaseOffset());
        }
    }

    public final void renderOverlay(Graphics g)
    {
        meter.paint(g);
    }

    public final int  update(int deltaTicks)
    {
        centerX = GameScreen.getScreenWidth() >> 1;
        GameScreen.getScreenHeight();
        centerY = 17;

        if (pauseTimer > 0) {
            centerX += RenderMath.nextRandomBelow(4) - 2;
            centerY += RenderMath.nextRandomBelow(4) - 2;
        }

        elapsed  += deltaTicks;
        updateCamera(deltaTicks);
        backdrop.advance(deltaTicks);
        rail.update(actors[0], deltaTicks);

        boolean actorMoving = false;
        hitOccurred = false;

        scan:
        {
            for (int l = 0; l < 5; ++l)
            {
                if (actors[l] == null) { }
                else {

                    int actorState = actors[l].getState();

                    if (actorState == 1|| actorState == 6) {
                        // an actor is still on the rope: nothing else to resolve this frame
                        break scan;
                    } else if (actorState == 3) {
                        actors[l].setY(actors[l].getY() + (15 * (elapsed - lastFireTick) >> 8));

                        if (actors[l].getY() >= rail.getAnchorX() - 512 && phase != 2) {
                            actors[0].setState(6);
                            rail.setReelLength(0);

                            focusIndex = Math.min(4, stepCount -  1);
                            rail.resetPeriod(1);
                        }

                        rail.setEnd(actors[0].getX(), actors[0].getY());
                        break scan;

                    } else if (actorState == 7) {
                        if (lastFireTick + slotDelays[l] < elapsed) {

                            actors[l].setPosition(trackNodes[lastSlot].getX(), trackNodes[lastSlot].getY());

                            actors[l].setState(5);
                            actors[l].setTargetIndex(trackNodes[lastSlot].getTargetIndex());
                            actors[l].setBaseY(actors[l].getY());
                            actors[l].setCurrentSpeed(trackNodes[lastSlot].getCurrentSpeed());
                            advanceSteps(-1);
                        }

                        actorMoving = true;
                    } else if (actorState == 2 || actorState == 5) {

                        int flightTime  = elapsed - lastFireTick;

                        int currentSpeed   = actors[l].getCurrentSpeed();
                        int travel = actors[l].getTargetSpeed();

                        if (currentSpeed < travel && currentSpeed != 999) {
                            actors[l].setCurrentSpeed(Math.min(travel, currentSpeed + flightTime * (travel - currentSpeed) / 5000));
                        } else if (currentSpeed > travel && currentSpeed != 999) {
                            actors[l].setCurrentSpeed(Math.max(travel, currentSpeed - flightTime * (currentSpeed - travel) / 5000));
                        }

                        int prevY = actors[l].getY();

                        actors[l].setY(actors[l].getBaseY() + actors[l].getSpeed() * flightTime / 887 - flightTime * flightTime / 100);

                        if (actors[l].getY() < prevY  - 665) {
                            actors[l].setY(prevY  - 665);
                        }

                        actors[l].setX(actors[l].getX() + actors[l].getVelocity() * deltaTicks / 256);

                        if (actors[l].getY() < cameraY - GameScreen.getScreenHeight() * 256 / 15 * 3 / 2) {
                            actors[l].setState(4);

                            if (actorState != 2) { }
                            else {
                                meter.commit();
                                endTurn(1);

                                hitOccurred  = true;
                            }
                        }

                        if (actorState == 2) {
                            boolean landed = false;
                            int  hitNode = -1;

                            resolve:
                            {
                                if (stepCount != 0) {

                                    int found = -1;

                                    int actorX = actors[0].getX();
                                    int actorY = actors[0].getY();
                                    if (focusIndex == -1) {
                                        focusIndex = 0;
                                    }

                                    // walk down the tower to the lowest node the actor overlaps
                                    do {
                                        int nodeTop = trackNodes[focusIndex].getY() - 85;

                                        if (actorY < nodeTop) {
                                            focusIndex = Math.max(0, focusIndex - 1);
                                            nodeTop = trackNodes[focusIndex].getY() - 85;
                                        }
                                        if (actorY >= nodeTop + 887 || actorY <= nodeTop - 887
                                                || actorX >= trackNodes[focusIndex].getX() + 887
                                                || actorX <= trackNodes[focusIndex].getX() - 887) {
                                            break;
                                        }
                                        found = focusIndex;
                                        --focusIndex;
                                    }  while (focusIndex >= 0);

                                    hitNode = found;
                                } else {
                                    if (actors[0].getY() - 887 >= backdrop.getBaseOffsetPixels()) {
                                        break resolve;
                                    }
                                    hitNode = 1;
                                }

                                if (phase == 1 && focusIndex != 4 && hitNode != 4) {
                                    actors[0].setState(3);
                                    endTurn(1);
                                } else if (hitNode != -1) {
                                    lastFireTick = elapsed;

                                    int correctionDirection;
                                    int xDelta  = Math.abs(correctionDirection = actors[0].getX() - trackNodes[hitNode].getX());

                                    if (stepCount == 0) {

                                        int cost  = actors[0].getCost();
                                        switch (cost) {
                                            case 2:
                                                meter.registerHit(levelType, phase, stepCount);
                                                break;
                                            default:
                                                break;
                                        }

                                        markTick = elapsed;
                                        int holdFrames = 100 + 500;
                                        pauseTimer = holdFrames;

                                        int landX = actors[0].getX();
                                        actors[0].setState(4);
                                        actors[0].setCurrentSpeed(0);

                                        score = landX;

                                        netDelta = landX;
                                        hitX[0] = (short)landX;
                                        hitTypes[0] = actors[0].getTowerType();
                                        hitKinds[0] = actors[0].getTargetIndex();

                                        advanceSteps(1);
                                        landed = true;
                                    } else if (hitNode == Math.min(4, stepCount - 1)) {
                                        int stepSize  = correctionDirection;
                                        int velocitySign = 1;

                                        if (actors[0].getVelocity() != 0) {
                                            velocitySign = actors[0].getVelocity() / Math.abs(actors[0].getVelocity());
                                        }

                                        if (swayPhase < 1800) {
                                            swayPhase -= 0 << 1;
                                        } else {
                                            swayPhase += 0 << 1;
                                        }

                                        if (correctionDirection > 443 || correctionDirection < -443) {
                                            meter.commit();
                                            comboCount = 0;

                                            if (phase == 1) {

                                                actors[0].setState(3);
                                                endTurn(1);
                                            } else {

                                                actors[0].setState(5);
                                                int dir = correctionDirection / Math.abs(correctionDirection);

                                                launchActors(dir, -1);

                                                actors[0].setTarget(dir * 250, 50);
                                                actors[0].setBaseY(actors[0].getY());
                                                actors[0].setTargetSpeed(dir * 45);
                                                lastFireTick = elapsed;
                                            }
                                        } else {
                                            boolean perfect = xDelta < GameData.tileSizes[difficulty];

                                            if (actors[0].hasTarget()) {

                                                int powerUpKind = actors[0].getTargetIndex();
                                                if (powerUpKind == 27) {

                                                    int rewardStep = stepCount;
                                                    int rewardPoints = 50;
                                                    registerHit(rewardPoints, rewardStep, false);
                                                } else if (powerUpKind == 25) {
                                                    ++lives;

                                                } else if (powerUpKind == 24) {

                                                    powerUpTimer = 7000;
                                                } else if (powerUpKind == 26) {
                                                    meter.registerHit(levelType, phase, stepCount);
                                                }
                                                applyPowerUp(powerUpKind);

                                                effects.spawn(trackNodes[focusIndex + 1].getX(), trackNodes[focusIndex + 1].getY(), powerUpKind + 3 - 24, focusIndex + 1, 0);
                                            }

                                            int cost  = actors[0].getCost();
                                            switch (cost) {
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
                                            netDelta += correctionDirection;

                                            new StringBuffer().append("ccccc ").append(focusIndex + 1).toString();

                                            if (perfect) {

                                                netDelta -= correctionDirection;

                                                if (stepCount > 0) {
                                                    effects.spawn(trackNodes[focusIndex + 1].getX(), trackNodes[focusIndex + 1].getY(), 1, focusIndex + 1, 0);
                                                }

                                                ++comboCount;
                                                ProgressData.getInstance().recordValue(1, comboCount);

                                                if (levelType == 2 && timeLeft >= 0) {
                                                    timeLeft += 1000;

                                                    if (mission == null || stepCount + 1 < GameData.spawnTables[1][mission.getIndex()]) {
                                                        effects.spawn(trackNodes[focusIndex + 1].getX(), trackNodes[focusIndex + 1].getY() + 443, 2, -1, 10001);
                                                    }
                                                }

                                                if (levelType != 2) {
                                                    Assets.setState(1);
                                                }

                                                hitDeltas[stepCount % 20] = 0;
                                                hitTypes[stepCount % 20] = actors[0].getTowerType();
                                                hitKinds[stepCount % 20] = actors[0].getTargetIndex();

                                                meter.registerHit(levelType, phase, stepCount);

                                                if (difficulty == 2) {
                                                    bonus += Tower.towerTypes[actors[0].getTowerType()][4];
                                                } else {
                                                    registerHit(Tower.towerTypes[actors[0].getTowerType()][4], stepCount, false);
                                                }
                                            } else {
                                                effects.spawn(trackNodes[focusIndex + 1].getX(), trackNodes[focusIndex + 1].getY(), 0, focusIndex + 1, 0);
                                                meter.addHit();
                                                comboCount = 0;
                                                new StringBuffer().append("------ ").append(correctionDirection).toString();
                                                hitDeltas[stepCount % 20] = correctionDirection;
                                                hitTypes[stepCount % 20] = actors[0].getTowerType();
                                                hitKinds[stepCount % 20] = actors[0].getTargetIndex();

                                                int bigFlag = 1;

                                                if (xDelta < GameData.tileColors[difficulty]) {
                                                    bigFlag = 3;
                                                } else if (xDelta < GameData.tileIcons[difficulty]) {
                                                    bigFlag = 2;
                                                }

                                                int add  = Tower.towerTypes[actors[0].getTowerType()][3];
                                                int placeH = Tower.towerTypes[actors[0].getTowerType()][4];
                                                if (difficulty == 2) {
                                                    bonus += add + placeH * bigFlag / 6;
                                                } else {
                                                    int points  = add + placeH * bigFlag / 6;
                                                    registerHit(points, stepCount, false);
                                                }
                                            }

                                            advanceSteps(1);

                                            if (phase == 1) {
                                                meter.commit();
                                            }
                                            landed = true;
                                        }
                                    } else {
                                        comboCount = 0;
                                        int dir = correctionDirection / Math.abs(correctionDirection);

                                        launchActors(-dir, Math.min(4, stepCount  - 1) - hitNode + 1);
                                        meter.commit();
                                        actors[0].setState(5);
                                        actors[0].setTarget(dir * 250, 50);
                                        actors[0].setBaseY(actors[0].getY());
                                        actors[0].setTargetSpeed(-dir * 45);
                                        lastFireTick = elapsed;
                                        landed = true;
                                    }
                                }
                            }

                            if (landed) {
                                if (phase == 4) {
                                    phase = 0;
                                } else if (stepCount == maxSteps - 1 && levelType == 0 && phase != 1) {
                                    // last piece placed: hang the actor back on the rope for the finale
                                    phase = 1;
                                    meter.commit();
                                    actors[0].setY(rail.getAnchorX());
                                    actors[0].setState(6);
                                    actors[0].configure(levelType, difficulty, stepCount, coins, meter.getMaxCombo());
                                    rail.setReelLength(0);
                                    rail.resetPeriod(1);
                                    rail.update(actors[0], 1);
                                    focusIndex = Math.min(4, stepCount - 1);
                                } else if (phase == 1) {
                                    onRoundLost();
                                }
                            }
                        }

                        actorMoving = true;
                    }
                }
            }

            int settleDelay = levelType == 2 ? 100 : 400;
            if (actors[0].getState() == 4 && lastFireTick < elapsed - settleDelay && !actorMoving) {
                // everything has settled: put the next actor on the rope
                rail.setReelLength(2464);
                if (phase != 2) {
                    actors[0].setState(1);
                    actors[0].setX(rail.getEndX());
                    actors[0].setY(rail.getEndY());
                    actors[0].setAngle(rail.getSway());
                    actors[0].setTarget(0, 0);
                    actors[0].configure(levelType, difficulty, stepCount, coins, meter.getMaxCombo());
                    ++retryCount;
                    if (lives <= 0) {
                        endLevel(true);
                        outcome = 0;
                    }
                    focusIndex = Math.max(0, Math.min(4, stepCount - 1));
                }
            }
        }

        int speedUp  = deltaTicks;

        if (powerUpTimer > 0) {
            powerUpTimer -= speedUp;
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

                swayPhase = (swayPhase + speedUp) % 2560;
                swayValue = RenderMath.cos(swayPhase / 10);

                swayOffset  = swayRange * swayValue >> 16;
            }

            if (stepCount <= 5 - 1) {
                swayValue = 0;
            }

            tilt = -(swayValue * swayRange) / 100;
        }

        layoutSlots();

        int deltaTimeMs = deltaTicks;

        if (stepCount == 0) {

            if (actors[0] == null) { }
            else {
                if (actors[0].getState() != 1) {
                    hud.advance(deltaTimeMs);
                }
            }
        }

        effects.update(deltaTicks);
        meter.update(deltaTicks);

        int pendingScore  = meter.takePendingScore();
        if (pendingScore > 0) {
            registerHit(pendingScore, stepCount - 1, true);
        }

        if (mission != null) {
            mission.step(deltaTicks);
        }

        for (int i = 0; i < 5; ++i) {
            actors[i].advance(deltaTicks);
        }

        for (int i = 0; i < Math.min(stepCount, 5); ++i) {
            trackNodes[i].advance(deltaTicks);
        }

        for (int i = 0; i < 50; ++i) {
            particles[i].update(deltaTicks, stepCount, trackNodes);
        }

        if (timeLeft > 0 && launched) {

            if (!isObjectiveMet()) {
                timeLeft -= deltaTicks;
            }

            if (timeLeft <= 0) {
                endLevel(true);
                outcome = 0;
            }

        }

        if (levelType == 2 && stepCount > 0) {
            clock.size =  clock.size + deltaTicks;
        }

        int state = this.outcome;
        outcome = -1;

        if (state == 0) {

            actors[0].setState(0);
            meter.commit();
        }

        return state;

    }

    public final void startLevel(int levelType, int difficulty, int stage)
    {
        centerX = GameScreen.getScreenWidth() >> 1;
        centerY = 17;

        ProgressData rewards  = ProgressData.getInstance();
        rewards.clearRewards();

        Assets.levelStarted = true;
        Assets.setState(3);

        if (hud == null) {
            hud = TileTable.getTile(589890);
        }

        hud.setFrame(0);

        for (int i = 0; i < 50; ++i) {
            particles[i].setState(0);
        }

        for (int i = 0; i < 5; ++i) {
            actors[i].setState(0);
        }

        for (int i = 0; i < 5; ++i) {
            trackNodes[i].setState(0);
            trackNodes[i].clearAttack();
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
        score = 0;
        tilt = 0;
        netDelta = 0;

        focusIndex = 1;
        retryCount = 0;
        powerUpTimer = 0;
        coins = 0;
        powerUpUses = 0;
        comboCount = 0;

        hitDeltas = new int[20];

        hitTypes = new int[20];
        hitKinds = new int[20];

        effects.clear();

        bonusTimer = 0;

        cameraY = GameScreen.getScreenHeight() * 256 / 15;

        if (stepCount == 0) {
            cameraY += 443;
            cameraY += baseOffset / 2;
        }

        targetCameraY = cameraY;
        pauseTimer = 0;
        backdrop.setScroll(cameraY);
        updateCamera(0);
        this.difficulty = difficulty;
        rail.setup(cameraY + baseOffset, this.difficulty);
        meter.reset();
        timeLeft = 0;

        switch (this.levelType) {
            case 0: {
                GameProgression.getInstance().setProgress(9, 0);
                maxSteps = GameData.ingredientCounts[this.difficulty];

                ammo = GameProgression.getInstance().getProgress(36 + GameScreen2.selected);
                mission = null;
                break;
            }
            case 1: {
                ammo = 1;
                GameProgression progress = GameProgression.getInstance();
                int progressStage  = progress.getProgress(1);

                if (progressStage > 0) {
                    for (int i = 0; i < hitDeltas.length; ++i) {
                        hitDeltas[i] = progress.getProgress(15 + i);
                    }

                    netDelta = progress.getProgress(13);
                    score = progress.getProgress(14);
                    swayValue = progress.getProgress(2);

                    lives = progress.getProgress(10);
                    coins = progress.getProgress(11);
                    ammo = progress.getProgress(12);

                    advanceSteps(1);
                    advanceSteps(GameData.spawnTables[0][progressStage - 1] - 1);

                    focusIndex = Math.max(0, Math.min(4, stepCount - 1));
                }

                mission = new Badge(0);
                mission.advance(this.levelType, stepCount);
                mission.setBounds(lives, coins, ammo, swayValue, score, netDelta, hitDeltas);
                break;
            }
            case 2: {
                ammo = 0;
                clock.restore();

                timeLeft = 30000;
                mission = new Badge(1);
                break;
            }
            case 5:
                this.levelIndex = stage;
                int i;

                ammo = 0;
                timeLeft = GameData.actorStats[this.levelIndex][1] * 1000;

                int busyCount  = GameData.actorStats[this.levelIndex][4];
                netDelta = 1500;

                if (busyCount > 0) {
                    advanceSteps(1);

                    int sign  = 1;

                    for (i = 0; i < busyCount - 1; ++i) {
                        hitDeltas[i % 20] = sign * 443;
                        advanceSteps(1);

                        sign = -sign;
                    }

                    hitDeltas[0] = 0;

                    focusIndex = Math.max(0, Math.min(4, stepCount  - 1));
                }

                GameProgression.getInstance().setProgress(3, getGoal());
                mission = null;
                break;
            default:
                break;
        }

        lastAmmo = ammo;

        actors[0].setState(1);
        actors[0].configure(this.levelType, this.difficulty, stepCount, coins, meter.getMaxCombo());
        rail.adjust(this.levelType, this.difficulty, stepCount, maxSteps);
        update(0);
    }

    public final void launch()
    {

        if (actors[0] == null) {
        }
        else {
            if (actors[0].getState() == 1|| actors[0].getState() == 6
                    && actors[0].isAttacker()) {

                launched = true;
                lastFireTick = elapsed;

                actors[0].setState(2);

                int dxInt = -rail.hookSprite.getFrame(0).getHeight() * RenderMath.cos(rail.getSway()) >> 10;

                actors[0].setBaseY(rail.getEndY() - (dxInt << 8) / 15);
                actors[0].setTargetSpeed(0);
            }
        }
    }

    private void onRoundLost()
    {
        GameProgression progress  = GameProgression.getInstance();

        progress.setProgress(9, actors[0].getAttackKind());

        phase = 2;
        outcome = 0;

        lastFireTick = elapsed;
    }

    private void advanceSteps(int deltaSteps)
    {
        int avgX;

        if (deltaSteps < 0) {

            avgX = Math.abs(hitDeltas[(stepCount - 1) % 20]);
            if (avgX < GameData.tileSizes[difficulty]) {
                registerHit(-4, -1, false);
            } else if (avgX < GameData.tileColors[difficulty]) {
                registerHit(-3, -1, false);
            } else if (avgX < GameData.tileIcons[difficulty]) {
                registerHit(-2, -1, false);
            } else {
                registerHit(-1, -1, false);
            }
        }

        if (deltaSteps > 0 && stepCount > 4) {

            score += hitDeltas[windowStart % 20];
        } else if (deltaSteps < 0) {
            netDelta -= hitDeltas[(stepCount - 1) % 20];
        }

        stepCount  = stepCount + deltaSteps;

        if (levelType == 2) {
            clock.adjust(deltaSteps);
        }

        if (levelType == 1) {

            ProgressData progress  = ProgressData.getInstance();
            progress.recordValue(3, stepCount);

            if (powerUpUses == 0) {
                ProgressData.getInstance().recordValue(7, stepCount);
            }

        }

        boolean missionAdvanced;

        if (mission != null && (missionAdvanced = mission.advance(levelType, stepCount))) {
            if (levelType == 1) {
                effects.spawn(trackNodes[focusIndex + 1].getX(), trackNodes[focusIndex + 1].getY() + 443, 2, -1, 20001);
                ++ammo;
                mission.setBounds(lives, coins, ammo, swayValue, score, netDelta, hitDeltas);
            } else if (levelType == 2) {
                effects.spawn(trackNodes[focusIndex + 1].getX(), trackNodes[focusIndex + 1].getY() + 443, 2, -1, 10012);
                timeLeft += 12000;
            }

        }

        windowStart = Math.max(0, stepCount - 5);
        lastSlot = Math.min(4, stepCount - 1);

        if (deltaSteps < 0) {
            score -= hitDeltas[windowStart % 20];
        }

        tension = 0;

        for (int k = windowStart; k < stepCount; ++k) {
            tension += Math.abs(hitDeltas[k % 20]);
        }

        tension = tension / 5;
        tension = Math.min(stepCount * tension / 20, 100);

        swayRange = Math.min(stepCount / 2 + Math.abs(netDelta) / 20, stepCount * (stepCount / 2 + Math.abs(netDelta) / 20) / 6);

        rail.adjust(levelType, difficulty, stepCount, maxSteps);

        if (phase == 1|| phase == 4) { }
        else {

            avgX = deltaSteps * 887;
            anchorTick = elapsed;

            if (stepCount > 1) {
                targetCameraY += avgX;
            } else {
                targetCameraY = GameScreen.getScreenHeight() * 256 / 15 + 443 + baseOffset / 2;
            }

        }

        checkLevelComplete();
    }

    private void layoutSlots()
    {
        int slot = 0;
        int xPos = score + tilt;

        int windowStartIndex = Math.max(0, stepCount - 5);
        int rootY = windowStartIndex * 887 + backdrop.getBaseOffsetPixels();

        int prevVelocity  = 0;

        for (int i = windowStartIndex; i < stepCount; ++i) {

            int hitX = hitDeltas[i % 20];

            trackNodes[slot].setTowerType(hitTypes[i % 20]);
            trackNodes[slot].setTargetIndex(hitKinds[i % 20]);

            int swayInfluence  = prevVelocity;

            if (swayValue > 0) {
                if (hitX < 0) {
                    swayInfluence += tension * hitX * swayValue;
                } else {
                    swayInfluence += -(tension * hitX * swayValue) / 2;
                }
            } else if (hitX > 0) {
                swayInfluence -= tension * hitX * swayValue;
            } else {
                swayInfluence += tension * hitX * swayValue / 2;
            }

            prevVelocity = swayInfluence / 2;

            int velocityBoost  = prevVelocity / 30500;
            int tilt = 0;

            // the newest piece wobbles briefly after landing
            if (i == stepCount - 1 && i != maxSteps - 1) {

                int tick  = elapsed - markTick;

                if (tick < 100 + 0) {
                    tilt = tilt
                            + hitX / 4 / 9
                            + tick * hitX / (4 * 900);
                } else if (tick  < 500 + 0) {

                    tilt = tilt
                            + hitX / 4 / 9
                            + (400 - (tick - 100)) * hitX / (4 * 3600);
                    lastTension = tilt;
                } else if (tick < 500 + 0 + 300) {
                    tilt = lastTension - lastTension * (tick - 500) / 300;
                }
            }

            tilt = tilt << 8;
            int tiltTotal = tilt + velocityBoost;
            int bounce  = tiltTotal >> 8;
            int recoil = 0;

            if (swayValue > 0) {
                recoil = bounce * 300 / 100;
            } else {
                recoil = -bounce * 300 / 100;
            }

            trackNodes[slot].setCurrentSpeed(tiltTotal);

            if (powerUpTimer > 0) {
                trackNodes[slot].setCurrentSpeed(0);
            }

            xPos = xPos + hitX;
            xPos += bounce * 1100 / 100;

            trackNodes[slot].setState(9);

            trackNodes[slot].setFlash(meter.isActive() && i >= meter.getHitType());

            trackNodes[slot].setX(xPos);
            trackNodes[slot].setY(rootY + recoil + 802);
            rootY = trackNodes[slot].getY();

            ++slot;
        }

    }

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
                    endTurn(1);
                    return;
                }

                Tower actor = actors[k + 1];
                actor.setTargetSpeed(-direction * 45);
                actor.setTarget(direction * 400 - (4 - k) * 30, 50 + (4 - k) * 30);
                actor.setState(5);

                Tower node = trackNodes[slot];
                actor.setPosition(node.getX(), node.getY());
                actor.setTowerType(node.getTowerType());
                actor.setBaseY(node.getBaseY());
                actor.setCurrentSpeed(node.getCurrentSpeed());

                slotDelays[k + 1] = 0;
                advanceSteps(-1);
                slot--;
            }

            if (!hitOccurred) {
                endTurn(1);
            }
            return;
        }

        // pieces too far off their neighbours fall off one after another
        int actorIndex = 1;
        int nodeIndex = Math.min(4, stepCount - 1);
        int gap;

        for (int threshold = 50; nodeIndex > 0 && Math.abs(gap = trackNodes[nodeIndex].getX() - trackNodes[nodeIndex - 1].getX()) > threshold; threshold <<= 1, nodeIndex--) {
            int side = gap / Math.abs(gap);

            Tower actor = actors[actorIndex];
            actor.setAngle(-side * 45);
            actor.setTarget(side * 400, 50);
            actor.setState(7);
            actor.setTowerType(trackNodes[nodeIndex].getTowerType());

            slotDelays[actorIndex] = slotSpacings[actorIndex];

            if (difficulty != 2 && levelType != 2) {
                for (int k = 0; k < 50; ++k) {
                    if (particles[k].getState() == 0) {
                        particles[k].crash(0, trackNodes[nodeIndex].getY());
                        break;
                    }
                }
            }

            actorIndex++;
        }

        if (actors[0].getTargetIndex() == -1) {
            endTurn(1);
        }
    }

    private void registerHit(int deltaScore, int levelIdx, boolean isFood)
    {
        if (difficulty == 2) {
            return;
        }

        meter.addPopulation(deltaScore);

        if (phase == 1) {

            coins += deltaScore;
        } else if (deltaScore > 0) {
            coins += stepCount / 10 + deltaScore;
        } else {

            coins -= stepCount / 10 - deltaScore;

            if (coins < 0) {
                coins = 0;
            }
        }

        if (levelType == 1) {

            if (stepCount < 50) {
                ProgressData.getInstance().recordValue(5, coins);
            }

            if (stepCount < 100) {
                ProgressData.getInstance().recordValue(6, coins);
            }

            ProgressData.getInstance().recordValue(4, coins);
        }

        if (levelIdx < 0) {

        } else {

            int target  = Math.min(deltaScore * 100 / 100, 2);

            for (int count = 0; count < target; ++count) {

                if (levelType == 2) { }
                else {

                    int floorIndex  = 4;

                    if (isFood) {
                        floorIndex--;
                    }

                    for (int k = 0; k < 50; ++k) {
                        if (particles[k].getState() != 0) {

                        } else {
                            particles[k].startFloor(levelIdx, 0, trackNodes[Math.max(0, Math.min(floorIndex, levelIdx - 1))].getY());
                            break;
                        }
                    }
                }
            }

        }

        checkLevelComplete();
    }

    private void updateCamera(int deltaTime)
    {
        pauseTimer -= deltaTime;

        if (cameraY < targetCameraY) {

            if (anchorTick == -1) {
                anchorTick = elapsed;
            }

            cameraY = Math.min(targetCameraY, targetCameraY + (elapsed - anchorTick - 500) * 887 / 500);

            if (phase == 1|| phase == 4) { }
            else {
                rail.setAnchorX(cameraY + baseOffset);
            }

        } else if (cameraY > targetCameraY) {

            if (anchorTick == -1) {
                anchorTick = elapsed;
            }

            cameraY = Math.max(targetCameraY, targetCameraY - (elapsed - anchorTick - 500) * 887 / 500);

            if (phase == 1|| phase == 4) { }
            else {
                rail.setAnchorX(cameraY);
            }

        }

    }

    public final boolean canFire()
    {
        return ammo > 0
                && stepCount != 0
                && (maxSteps <= 0 || stepCount < maxSteps - 1)
                && !actors[0].hasTarget()
                && actors[0].getState() == 1;
    }

    public final void fire()
    {
        if (canFire()) {

            Assets.setState(0);

            ++powerUpUses;

            actors[0].setTargetIndex(24);

            --ammo;

             ProgressData.getInstance().recordEvent(2);
        }
    }

    public final int getAmmo()
    {
        return ammo;
    }

    private void endTurn(int stepCount)
    {
        if (levelType == 5 || levelType == 2) { }
        else {
            if (actors[0].getTargetIndex() != -1) {
            } else {

                int yFrameCount  = 100 * 9;
                pauseTimer = yFrameCount;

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

    public final void forceAdvance(int stepCount)
    {
        if (this.stepCount == 0) {
            return;
        }

        for (int ii = 0; ii < 1; ++ii) {
            hitDeltas[this.stepCount % 20] = 0;
            advanceSteps(1);
        }

        if (levelType == 0 && this.stepCount >= GameData.ingredientCounts[difficulty]) {
            coins = GameData.ingredientCounts[difficulty] * 6;

            onRoundLost();
        }

    }

    public final void activatePowerUp()
    {
        powerUpTimer = 7000;
    }

    public final void endLevel(boolean finishBounds)
    {
        GameProgression progress  = GameProgression.getInstance();

        if (levelType == 1) {

            progress.loadConfig(mission.getFrames(), mission.getH(), mission.getIndex(), mission.getDy(), mission.getDx());

            progress.setProgress(10, mission.getX());
            progress.setProgress(11, mission.getY());
            progress.setProgress(12, mission.getW());
        } else if (levelType == 2) {
            clock.store();
        }

        if (finishBounds && levelType == 0) {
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

    private boolean isObjectiveMet()
    {
        if (levelType == 5) {
            int objectiveStep = getObjective(2);

            if (objectiveStep > 0) {

                if (stepCount >= objectiveStep) {
                    return true;
                }
            }

            objectiveStep = getObjective(3);
            if (objectiveStep > 0) {

                if (coins >= objectiveStep) {
                    return true;
                }
            }

        }

        return false;
    }

    public final int getObjective(int statKind)
    {
        if (levelType == 5) {
            return GameData.actorStats[levelIndex][statKind];
        }

        return -1;
    }

    public final int getStepCount()
    {
        return stepCount;
    }

    public final int getCoins()
    {
        return coins;
    }

    public final int getGoal()
    {
        if (levelType == 0) {
            if (difficulty == 2) {
                return meter.getMaxCombo();
            } else {
                return coins;
            }
        } else if (levelType == 5) {
            int priceStatIndex;
            if (isObjectiveMet()) {
                priceStatIndex = 8;
            } else {
                priceStatIndex = 9;
            }

            return GameData.actorStats[Assets.getStage(GameScreen2.selected)][priceStatIndex];
        }

        return -1;
    }

    public final int getBonus()
    {
        if (levelType == 0 && difficulty == 2) {
            return bonus;
        } else {
            return -1;
        }
    }

    public final int getMissionId()
    {
        if (levelType == 1) {
            int missionIndex = mission.getIndex();
            return missionIndex;
        } else {
            return -1;
        }
    }

    public final int getLevelType()
    {
        return levelType;
    }

    public final int getDifficulty()
    {
        return difficulty;
    }

    public final int getLives()
    {
        return lives;
    }

    public final int getTimeLeft()
    {
        return timeLeft;
    }

    private void applyPowerUp(int powerUpKind)
    {
        if (powerUpKind == -1 || powerUpKind == 24) {
            new StringBuffer().append("**********setPowerUpTypeForTower sssssssssssss ").append(powerUpKind).toString();

            for (int j = 0; j < Math.min(stepCount, 5); ++j) {
                trackNodes[j].startAttack(powerUpKind);
            }

        }
    }

    public final void release()
    {
        Tower.models = null;
        backdrop.release();
        backdrop = null;
        rail = null;
        for (int i = 0; i < 50; ++i) {
            particles[i] = null;
        }

        particles = null;
        for (int i = 0; i < 5; ++i) {
            actors[i] = null;
        }

        actors = null;
        for (int i = 0; i < 5; ++i) {
            trackNodes[i] = null;
        }

        trackNodes = null;
        hitX = null;
        meter = null;
        effects = null;
        clock = null;
        System.gc();
    }

    private void initialize()
    {
        rail = new RopeSwing();
        backdrop = new LayeredBackground();
        particles = new ToonActor[50];

        for (int i = 0; i < 50; ++i) {
            particles[i] = new ToonActor();
        }

        actors = new Tower[5];
        for (int i = 0; i < 5; ++i) {
            actors[i] = new Tower();
        }

        trackNodes = new Tower[5];

        for (int i = 0; i < 5; ++i) {
            trackNodes[i] = new Tower();
        }

        hitX = new short[512];
        meter = new ComboCounter();
        effects = new PopupManager();
        clock = new ScoreHistory();

    }

    public final void addCoins(int amount)
    {
        coins += amount;
    }

    static
    {
        baseOffset = RenderMath.toFixedRatio(0);
    }
}
