package app.solitaire;
import app.arcade.startTypes;

import rendering.core.camera;
import rendering.core.renderer;
import rendering.math.vector3;
import rendering.model.mdlModel;

public class solitaireGame {

    public boolean uiLightingOn;
    public boolean showMovesOn;

    ///// view data

    public boolean fireworksActive;
    public double fireworksDim;
    public boolean gameHasBeenWon;

    private int dragPileIndex;
    private int dragPileSource;
    private int dragPileDrop;
    private int dragCardDrop;
    private boolean graceBeingUsed;

    private int querySourcePile;
    private int querySourceCard;
    private int queryNumCards;
    private int queryDestPile1;
    private int queryDestPile2;
    private boolean queryMove;

    public boolean canAutoPlayNow;

    private boolean demoModeOn;
    private boolean disableShowMoves;
    private boolean lastStateWasAutoPlay;
    public boolean modifierIsOn;

    private static mdlModel arrowModel;
    private static mdlModel lineModel;

    // cache for frame
    private vector3 reusableVector3 = new vector3();
    private startTypes gameType;
    public layout gameLayout;
    public double messyFactor;

    public double twoDCenterX;
    public double twoDCenterY;
    public double twoDRadiusX;
    public double twoDRadiusY;

    private double getReadyTime;

    private void setUpFrame(renderer renderInst, double screenSizeX, double screenSizeY, boolean twoDMode) {

        camera cam = renderInst.activeCamera;
        boolean useUserCam = !twoDMode;
        if ((gameType == startTypes.gameSelectPreview) && (uiLightingOn == false)) {
            useUserCam = true;
        }

        //// set up aspect based scaling

        double aspectRatio, sizeFactor;
        aspectRatio = screenSizeX / gameLayout.radiusLayoutX;
        sizeFactor = screenSizeY / gameLayout.radiusLayoutY;
        if (aspectRatio < sizeFactor) {
            sizeFactor = aspectRatio;
        }
        // from here on aspectRatio holds the tilt angle around X
        if ((twoDMode == false) && (aspectRatio > sizeFactor)) {
            if (aspectRatio < 1.075 * sizeFactor) {
                aspectRatio =
                        -15.0 * (aspectRatio / sizeFactor - 1.0) / 0.075;
            } else {
                aspectRatio = -15.0;
            }
        } else {
            aspectRatio = 0.0;
        }

        //// centre the layout on screen for non-twoD mode

        if (twoDMode == false) {
            boolean giveUp;
            double xScaler, yScaler, x, y, lx, rx, by, ty, offsetX, offsetY;
            giveUp = false;
            x = y = 0.0;
            xScaler = screenSizeX / twoDRadiusX * sizeFactor * 0.5;
            yScaler = screenSizeY / twoDRadiusY * sizeFactor * 0.5;
            for (int iter = 0; iter < 4; iter++) {
                cam.push();
                cam.pushUserMatrix();
                cam.setLoc(x, y, 0.0);
                if (aspectRatio != 0.0) {
                    cam.setAngle(aspectRatio, 1.0, 0.0, 0.0);
                }
                if (useUserCam) {
                    renderInst.activeUserCam.rotationMatrix.quaternionToMatrix(renderInst.activeUserCam.rotationQuat);
                    cam.appendUserMatrix(renderInst.activeUserCam.rotationMatrix);
                }
                cam.setScale(sizeFactor);
                cam.projectPoint(-gameLayout.radiusLayoutX, 0, 0, reusableVector3);
                if (reusableVector3.z >= 1.0) {
                    giveUp = true;
                }
                lx = reusableVector3.x;
                cam.projectPoint(gameLayout.radiusLayoutX, 0, 0, reusableVector3);
                if (reusableVector3.z >= 1.0) {
                    giveUp = true;
                }
                rx = reusableVector3.x;
                cam.projectPoint(0, -gameLayout.radiusLayoutY, 0, reusableVector3);
                if (reusableVector3.z >= 1.0) {
                    giveUp = true;
                }
                by = reusableVector3.y;
                cam.projectPoint(0, gameLayout.radiusLayoutY, 0, reusableVector3);
                if (reusableVector3.z >= 1.0) {
                    giveUp = true;
                }
                ty = reusableVector3.y;
                cam.popUserMatrix();
                cam.pop();
                offsetX = (lx + rx) * 0.5 - twoDCenterX;
                offsetY = (by + ty) * 0.5 - twoDCenterY;
                if ((offsetX > twoDRadiusX) || (offsetX < (-twoDRadiusX))) {
                    giveUp = true;
                }
                if ((offsetY > twoDRadiusY) || (offsetY < (-twoDRadiusY))) {
                    giveUp = true;
                }
                x -= offsetX * xScaler;
                y -= offsetY * yScaler;
                if (giveUp) {
                    break;
                }
            }
            if (giveUp == false) {
                cam.setLoc(x, y, 0.0);
            }
        }

        //// lighting with the user zoom applied

        cam.push();
        if (useUserCam) {
            cam.setScale(renderInst.activeUserCam.zoomFactor);
        }
        setLighting(renderInst, screenSizeX, screenSizeY,
                true, true, false);
        cam.pop();

        //// handle fireworks

        double yAngle = 0.0;
        if (fireworksActive) {
            cam.setLoc(0.0, -0.4 * screenSizeY * fireworksDim, 0.0);
            aspectRatio += (-70.0 - aspectRatio) * fireworksDim;
            yAngle = 0.0 + fireworksDim * 0.0;
        }
        if (aspectRatio != 0.0) {
            cam.setAngle(aspectRatio, 1.0, 0.0, 0.0);
        }
        if (yAngle != 0.0) {
            cam.setAngle(yAngle, 0.0, 1.0, 0.0);
        }

        //// set up the rest

        if (useUserCam) {
            renderInst.activeUserCam.apply(cam);
        }
        if (getReadyTime != 0.0) {
            double lx, rx, by, ty;
            lx = getReadyTime;
            if (lx < 1.1) {
                lx = 1.0 - lx / 1.1;
            } else {
                lx = 0.0;
            }
            lx = 1.0 - lx * lx;
            ty = getReadyTime;
            if (ty < 1.1) {
                ty = 1.0 - ty / 1.1;
            } else {
                ty = 0.0;
            }
            ty = 1.0 - ty * ty;
            by = getReadyTime;
            if (by < 1.1) {
                by = 1.0 - by / 1.1;
            } else {
                by = 0.0;
            }
            by = 1.0 - by * by;
            rx = 1.0 - by * 0.5;
            renderInst.activeLights.attenuationSetScale(rx);
            cam.setScale(rx);
            cam.setAngle((0.0 - yAngle) * ty, 0.0, 1.0, 0.0);
            cam.setAngle((-75.0 - aspectRatio) * ty, 1.0, 0.0, 0.0);
            cam.setAngle(lx * 30.0, 0.0, 0.0, 1.0);
        }
        cam.setScale(sizeFactor);
        renderInst.activeLights.attenuationSetScale(sizeFactor);
        setLighting(renderInst, screenSizeX, screenSizeY,
                false, false, true);
        renderInst.activeLights.setLightsForLocation(renderInst.activeCamera, 8);

        //// precalc unproject matrix

        if (twoDMode == false) {
            cam.createUnprojectMatrix();
        }
    }

    private void renderArrow(renderer renderInst, double size, double lxStart, double lxEnd, double sx, double sy, double sz, double dx, double dy, double dz) {

        mdlModel model = arrowModel;
        if ((gameLayout.customRule == layout.customRules.crossword) || (gameLayout.customRule == layout.customRules.crosswordEasy)) {
            model = lineModel;
        }
        if ((lxStart != 0.0) || (lxEnd != 0.0)) {
            // pull both ends in
            double vx, vy, vz, vMag, vMagMaxTrim;
            vx = dx - sx;
            vy = dy - sy;
            vz = dz - sz;
            vMag = Math.sqrt(vx * vx + vy * vy + vz * vz);
            vMagMaxTrim = vMag * 0.45; // trim each end by at most 45% of the length
            if (lxStart > vMagMaxTrim) {
                lxStart = vMagMaxTrim;
            }
            lxStart /= vMag;
            sx += lxStart * vx;
            sy += lxStart * vy;
            sz += lxStart * vz;
            if (lxEnd > vMagMaxTrim) {
                lxEnd = vMagMaxTrim;
            }
            lxEnd /= vMag;
            dx -= lxEnd * vx;
            dy -= lxEnd * vy;
            dz -= lxEnd * vz;
        }
        vector3 vDelta = new vector3(1.0, 0.0, 0.0); // arrow points along X at default
        vector3 v = new vector3(dx - sx, dy - sy, dz - sz);
        model.skeleton.boneArray[0].rotation.createFromVectorDelta(vDelta, v);
        model.skeleton.boneArray[1].rotation.copy(model.skeleton.boneArray[0].rotation);
        double invSize = 1.0 / size;
        model.skeleton.boneArray[0].setOffset(sx * invSize, sy * invSize, sz * invSize);
        model.skeleton.boneArray[1].setOffset(dx * invSize, dy * invSize, dz * invSize);

        camera cam = renderInst.activeCamera;
        cam.push(); // scale
        cam.setScale(size);
        model.skeleton.finishBones(cam.envModelviewMatrix, false);
        model.render(renderInst);
        cam.pop();
    }

    private void renderCard(renderer renderInst, card c, boolean isShadow, boolean isBG) {

        camera k = renderInst.activeCamera;
        if (isBG) {
            if (graphics.fastGraphics) {
                k.push(); // scale
                k.setLoc(512.0, 512.0, 0.0);
                k.setScale(0.0);
                graphics.prepareCardForDeck(renderInst, gameLayout, c, false, true, false);
                k.pop();
            }
            return;
        }
        pile p = gameLayout.pileArray[c.indexOfPile];
        boolean isHilighted = false;
        if ((isShadow == false)
                && (fireworksActive == false)
                && (gameHasBeenWon == false)) {
            if ((demoModeOn == false)
                    && (disableShowMoves == false)
                    && (getProMode() == false)
                    && (showMovesOn || modifierIsOn)
                    && (c.canMove)
                    && (gameLayout.noHint == false)) {
                isHilighted = true;
            }
            if (c.isHilighted) {
                isHilighted = true;
            } else if ((gameLayout.customRule != layout.customRules.accordion) && (dragCardDrop == -1)) {
                if ((dragPileIndex != -1)
                        && (p.indexWithinLayout == dragPileDrop)
                        && (p.indexWithinLayout != dragPileSource)) {
                    if (c.indexWithinPile == p.numberOfCards - 1) {
                        isHilighted = true;
                    }
                } else if (gameLayout.customRule == layout.customRules.theFort) {
                    if (graceBeingUsed) {
                        if (dragPileIndex != -1) {
                            if (p.indexWithinLayout == dragPileDrop) {
                                if (p.indexWithinLayout == dragPileSource) {
                                    if (c.indexWithinPile == p.numberOfCards - 1) {
                                        isHilighted = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (dragPileIndex != -1) {
                    if (p.indexWithinLayout == dragPileDrop) {
                        if (c.indexWithinPile == dragCardDrop) {
                            isHilighted = true;
                        }
                    }
                }
            }
            if (queryMove) {
                if ((p.indexWithinLayout == queryDestPile1)
                        || (p.indexWithinLayout == queryDestPile2)) {
                    if (c.indexWithinPile == p.numberOfCards - 1) {
                        isHilighted = true;
                    } else {
                        isHilighted = false;
                    }
                } else {
                    isHilighted = false;
                }
            }
        }
        k.push();
        if (isShadow) {
            k.setScale(1.0, 1.0, 0.0);
        }
        k.setLoc((c.renderLocationX + c.locationMessyX * messyFactor * gameLayout.cardScale),
                (c.renderLocationY + c.locationMessyY * messyFactor * gameLayout.cardScale),
                (isShadow) ? gameLayout.depthShadow : c.renderLocationZ + gameLayout.depthCard);

        if (gameLayout.customRule == layout.customRules.accordion) {
            k.setAngle(c.renderAngleZ + c.angleMessyZ * messyFactor, 0.0, 0.0, 1.0);
        } else if (c.renderAngleZ != 0.0) {
            k.setAngle(c.renderAngleZ, 0.0, 0.0, 1.0);
        }
        if (c.renderAngleX != 0.0) {
            k.setAngle(c.renderAngleX, 1.0, 0.0, 0.0);
        }
        if (c.isFaceUp == false) {
            k.setAngle(c.renderAngleY + 180.0, 0.0, 1.0, 0.0);
        } else if (c.renderAngleY != 0.0) {
            k.setAngle(c.renderAngleY, 0.0, 1.0, 0.0);
        }
        if (gameLayout.customRule != layout.customRules.accordion) {
            k.setAngle(c.angleMessyZ * messyFactor, 0.0, 0.0, 1.0);
        }
        k.setScale(gameLayout.cardScale);

        boolean halfLight = true;
        if (isShadow == false) {
            if (c.isFaceUp || c.isFlipping()) {
                if (!(((p.spreadType == pile.spreadTypes.stack)
                        && (c.indexWithinPile < (p.numberOfCards - 2))
                        && (c.isAnimating(false) == false)
                        && (p.cardArray[c.indexWithinPile + 1].isAnimating(false) == false)
                        && (p.cardArray[c.indexWithinPile + 2].isAnimating(false) == false))
                        || ((p.spreadType == pile.spreadTypes.spreadRecent)
                        && (c.indexWithinPile < (p.numberOfCards - 2))
                        && (c.indexWithinPile < p.spreadRecentStart - 1)
                        && (c.isAnimating(false) == false)
                        && (p.cardArray[c.indexWithinPile + 1].isAnimating(false) == false)
                        && (p.cardArray[c.indexWithinPile + 2].isAnimating(false) == false))
                        || ((p.spreadType == pile.spreadTypes.spread3)
                        && (c.indexWithinPile < (p.numberOfCards - 4))
                        && (c.isAnimating(false) == false)
                        && (p.cardArray[c.indexWithinPile + 1].isAnimating(false) == false)
                        && (p.cardArray[c.indexWithinPile + 2].isAnimating(false) == false)))) {
                    halfLight = false;
                }
            }
        }
        if (graphics.fastGraphics) {
            graphics.prepareCardForDeck(renderInst, gameLayout, c, isHilighted, halfLight, false);
        } else if (isShadow) {
            graphics.active.renderCardShadow(renderInst);
        } else if (gameLayout.numberOfSuits == 2) {
            graphics.active.renderCard(renderInst, c.valueSuit & 1, c.valueRank, isHilighted, halfLight);
        } else if (gameLayout.numberOfSuits == 1) {
            graphics.active.renderCard(renderInst, 0, c.valueRank, isHilighted, halfLight);
        } else {
            graphics.active.renderCard(renderInst, c.valueSuit, c.valueRank, isHilighted, halfLight);
        }
        k.pop();
    }

    private void transferCards(pile sourcePile, pile destPile, int numCards, card.animationTypes animType, boolean justDoNow) {

        if ((gameLayout.customRule == layout.customRules.limited)
                && (sourcePile.pileType == pile.pileTypes.tableau)
                && ((sourcePile.numberOfCards + (destPile.numberOfCards - numCards)) >= 2)) {
            if (dragPileSource != sourcePile.indexWithinLayout) {
                sourcePile.limited = true;
            } else {
                sourcePile.limited = destPile.limited;
            }
        }
        sourcePile.transferCards(destPile, numCards, animType, justDoNow);
        if ((gameLayout.customRule == layout.customRules.limited)
                && destPile.limited
                && (sourcePile.pileType == pile.pileTypes.foundation)) {
            if (dragPileSource != -1) {
                destPile = gameLayout.pileArray[dragPileSource];
            }
            destPile.limited = false;
            sourcePile.transferCards(destPile, destPile.numberOfCards - 1, card.animationTypes.fancy, false);
        }
    }

    private boolean processQuery(renderer renderInst, pile p) {

        if (queryMove == false) {
            return false;
        }
        if ((p.indexWithinLayout != queryDestPile1)
                && (p.indexWithinLayout != queryDestPile2)) {
            abortDragCards(renderInst);
        } else {
            pile sourcePile = gameLayout.pileArray[querySourcePile];
            if ((queryNumCards == 1)
                    && (querySourceCard != (sourcePile.numberOfCards - queryNumCards))) {
                card movingCard = sourcePile.removeCardFromPile(querySourceCard, true);
                p.addCardToPile(movingCard, movingCard.isFaceUp, true, card.animationTypes.fancy);
            } else {
                transferCards(p, sourcePile, querySourceCard, card.animationTypes.fancy, false);
            }
            abortDragCards(renderInst);
            setTailbone(true);
            gameLayout.doAutoTopUp();
            gameLayout.processStateChange();
            createUndo(layout.stateTypes.cardMove);
            canAutoPlayNow = true;
            lastStateWasAutoPlay = false;
            gameLayout.doAutoPlay(-1.0, false, false);
        }
        return true;
    }
}
