package app.solitaire;

import app.arcade.fireworksShow;
import app.arcade.startTypes;

import rendering.core.camera;
import rendering.core.renderer;
import rendering.model.mdlModel;
import rendering.model.mdlText;

//Main solitaire game class
public class solitaireGame
{
 //Constants
    //Pile locations for poker hands
    private static int[] kPokerPiles={
        3, 8, 13, 18, 23,
        21, 22, 23, 24, 25};

    //Pile locations for cribbage hands
    private static int[] kCribbagePiles={
        2, 6, 10, 14,
        13, 14, 15, 16, 0};

 //Instance variables
    //Layout, options, etc
    public layout gameLayout;
    private startTypes gameType;

    //Statistics
    public stats gameStats;

    //Animation
    private double getReadyTime;

    //Message to display on frame
    private mdlText messageModel;
    private boolean messageIsGeneric;
    private double messageTimeRemaining;

    //Drag information
    private int dragPileIndex;
    private int dragPileSource;
    private int dragCardSource;
    private int dragPileDrop;

    //Arrow query information
    private int querySourcePile;
    private int querySourceCard;
    private int queryDestPile1;
    private int queryDestPile2;
    private boolean queryMove;

    //Poker and cribbage hand scores and their models
    private int[] pokerHands=new int[10];
    private static mdlText[] pokerModels=new mdlText[10];

    private int[] cribbageScores=new int[9];
    private mdlText[] cribbageModels=new mdlText[9];

    //Firefly effect for pause
    private static mdlModel fireflyModel;
    private firefly[] fireflyArray=new firefly[4];

    //Fireworks show
    public boolean fireworksActive;
    private fireworksShow theFireworks;

    //User interface bools
    public boolean uiLightingOn;
    public boolean uiSuppressHints;
    public boolean uiSuppressStats;

    //The card currently being accordian'ed
    private card accordionCard;
    private card accordionPrevCard;

public void renderFrame(renderer activeRenderer, double layoutScaleX, double layoutScaleY, boolean doShadow)
{
    //Variables
    double rotateAngle;
    int auxIndex;
    double layoutRadiusX;
    double samplePointX, samplePointY, samplePointZ;
    graphics.cardSymbols permPlaceSymbol, backPlaceSymbol;
    graphics.cardSymbols placeSymbol;
    card boardCard;
    pile curPile, prevPile;
    boolean hasAuxPiles;
    int handNum;

    //Camera
    camera activeCamera=activeRenderer.activeCamera;

    //Determine whether aux piles are visible
    hasAuxPiles=false;
    if (gameLayout.numberOfPiles>=13)
    {
        if ((gameLayout.pileArray[gameLayout.numberOfPiles-2].pileType==pile.pileTypes.auxiliary) &&
            (gameLayout.pileArray[gameLayout.numberOfPiles-2].numDealEntries==0) &&
            (gameLayout.pileArray[gameLayout.numberOfPiles-2].rulePlayFrom==pile.playFromTypes.none) &&
            (gameLayout.pileArray[gameLayout.numberOfPiles-2].rulePlayTo==pile.playToTypes.none) &&
            (gameLayout.pileArray[gameLayout.numberOfPiles-2].buildRank==pile.buildRankTypes.none) &&
            (gameLayout.pileArray[gameLayout.numberOfPiles-2].buildSuit==pile.buildSuitTypes.none) &&
            (gameLayout.pileArray[gameLayout.numberOfPiles-2].buildEmpty==pile.buildEmptyTypes.none))
            hasAuxPiles=true;
    }

    //Determine card order
    gameLayout.determineCardOrder();

    //Accordian effect
    if (accordionCard!=null)
        gameLayout.changeCardOrder(accordionCard, accordionPrevCard);

    //Push, load saved user matrix and set graphics
    activeCamera.push();
    activeCamera.pushUserMatrix();

    setUpFrame(activeRenderer, layoutScaleX, layoutScaleY, doShadow);

    //Reverse card order if camera is looking at the back
    samplePointX=activeRenderer.activeUserCam.scrollOffset.x; samplePointY=activeRenderer.activeUserCam.scrollOffset.y; samplePointZ=gameLayout.depthCard;

    if (activeCamera.lookingAtBack(samplePointX+0.01, samplePointY+0.01, samplePointZ,
                                   samplePointX-0.01, samplePointY+0.01, samplePointZ,
                                   samplePointX, samplePointY-0.01, samplePointZ))
    {
        int tempInt, otherIndex;

        for (int i=0; i<(gameLayout.numberOfCards/2); i++)
        {
            otherIndex=(gameLayout.numberOfCards-1)-i;

            tempInt=gameLayout.cardOrder[i];
            gameLayout.cardOrder[i]=gameLayout.cardOrder[otherIndex];
            gameLayout.cardOrder[otherIndex]=tempInt;

            gameLayout.cardOrderReverse[gameLayout.cardOrder[i]]=i;
            gameLayout.cardOrderReverse[gameLayout.cardOrder[otherIndex]]=otherIndex;
        }
    }

    //Best-score display on game select preview
    if ((gameType==startTypes.gameSelectPreview) && uiSuppressHints)
    {
        if (doShadow && !uiSuppressStats)
        {
            double scoreRadius, scoreX, timeRadius, timeX;

            //Score
            if (stats.modelLabelScore.fullRadiusX>gameStats.modelBestScore.fullRadiusX)
                layoutRadiusX=stats.modelLabelScore.fullRadiusX;
            else
                layoutRadiusX=gameStats.modelBestScore.fullRadiusX;

            scoreRadius=layoutRadiusX*0.135;
            scoreX=scoreRadius-gameLayout.radiusLayoutX+0.027000000000000003;

            activeCamera.push();
            activeCamera.setLoc(scoreX, gameLayout.radiusLayoutY+0.189, 0.0);
            activeCamera.setScale(0.135);
            stats.modelLabelScore.render(activeRenderer);

            activeCamera.setLoc(0.0, -0.9, 0.0);
            gameStats.modelBestScore.render(activeRenderer);

            activeCamera.setLoc(0.0, 1.4, 0.0);
            activeCamera.setScale(0.600);
            stats.modelLabelBest.render(activeRenderer);

                if (getProMode())
                {
                activeCamera.setLoc(-1.5, 0.1, 0.0);
                activeCamera.setScale(0.800);
                stats.modelLabelPro.render(activeRenderer);
                }

            activeCamera.pop();

            //Time
            if (stats.modelLabelTime.fullRadiusX>gameStats.modelBestTime.fullRadiusX)
                layoutRadiusX=stats.modelLabelTime.fullRadiusX;
            else
                layoutRadiusX=gameStats.modelBestTime.fullRadiusX;

            timeRadius=layoutRadiusX*0.135;
            timeX=gameLayout.radiusLayoutX-timeRadius-0.027000000000000003;

            activeCamera.push();
            activeCamera.setLoc(timeX, gameLayout.radiusLayoutY+0.189, 0.0);
            activeCamera.setScale(0.135);
            stats.modelLabelTime.render(activeRenderer);

            activeCamera.setLoc(0.0, -0.9, 0.0);
            gameStats.modelBestTime.render(activeRenderer);

            activeCamera.setLoc(0.0, 1.4, 0.0);
            activeCamera.setScale(0.600);
            stats.modelLabelBest.render(activeRenderer);

                if (getProMode())
                {
                activeCamera.setLoc(-1.5, 0.1, 0.0);
                activeCamera.setScale(0.800);
                stats.modelLabelPro.render(activeRenderer);
                }

            activeCamera.pop();

            //Moves, centered between score and time
            activeCamera.push();
            activeCamera.setLoc((scoreX+scoreRadius+(timeX-timeRadius))*0.5, gameLayout.radiusLayoutY+0.189, 0.0);
            activeCamera.setScale(0.135);
            stats.modelLabelMoves.render(activeRenderer);

            activeCamera.setLoc(0.0, -0.9, 0.0);
            gameStats.modelBestMoves.render(activeRenderer);

            activeCamera.setLoc(0.0, 1.4, 0.0);
            activeCamera.setScale(0.600);
            stats.modelLabelBest.render(activeRenderer);

                if (getProMode())
                {
                activeCamera.setLoc(-1.5, 0.1, 0.0);
                activeCamera.setScale(0.800);
                stats.modelLabelPro.render(activeRenderer);
                }

            activeCamera.pop();
        }
    }

    //Table
    activeCamera.push();
    graphics.active.renderCardTable(activeRenderer, gameLayout.radiusLayoutX, gameLayout.radiusLayoutY, false);
    activeCamera.pop();

    //Variables for rank-based place holders
    permPlaceSymbol=graphics.cardSymbols.none;
    backPlaceSymbol=graphics.cardSymbols.none;

    if (gameLayout.baseRank>=0)
    {
        handNum=graphics.convertCardSymbolToValue(graphics.cardSymbols.rankA);
        permPlaceSymbol=graphics.convertValueToCardSymbol(handNum+gameLayout.baseRank);
        backPlaceSymbol=graphics.convertValueToCardSymbol(handNum+gameLayout.antiBaseRank);
    }

    //Place holders
    pile curDragPile;

    //Determine if there is a dragpile
    if (dragPileIndex!=-1)
        curDragPile=gameLayout.pileArray[dragPileIndex];
    else
        curDragPile=null;

    //Place holders
    pile.pileTypes flippingBackTo, toppingUpBackTo;
    boolean placeHolderRendered;

    flippingBackTo=pile.pileTypes.none;
    toppingUpBackTo=pile.pileTypes.none;
    auxIndex=0;
    handNum=0;

    for (int i=0; i<gameLayout.numberOfPiles; i++)
    {
        placeHolderRendered=true;

        //Ensure placeholders are not rendered for dragging pile
        if ((i!=dragPileIndex) || (curDragPile==null) || (curDragPile.numberOfCards==0))
        {
            curPile=gameLayout.pileArray[i];

            //Flip destinations
            if (curPile.flipDestination!=pile.pileTypes.none)
                flippingBackTo=curPile.flipDestination;
            if (curPile.topUpDestination!=pile.pileTypes.none)
                toppingUpBackTo=curPile.topUpDestination;

            //Decision to fill placeholder instead of card
            if ((curPile.pileType==pile.pileTypes.deal) || curPile.isHidden)
                placeHolderRendered=false;
            else if ((gameLayout.customRule==layout.customRules.fission) && ((curPile.pileType==pile.pileTypes.foundation) || (curPile.pileType==pile.pileTypes.tableau))
                    && (curPile.numberOfCards==0) && (i!=dragPileSource))
                placeHolderRendered=false;
            else if ((gameLayout.customRule==layout.customRules.missMilligan) && (curPile.pileType==pile.pileTypes.reserve) && (gameLayout.stockIndex1>=0)
                    && (gameLayout.pileArray[gameLayout.stockIndex1].numberOfCards!=0))
                placeHolderRendered=false;
            else if ((curPile.pileType==pile.pileTypes.reserve) && (gameLayout.stockIndex1>=0) && (gameLayout.pileArray[gameLayout.stockIndex1].redealsRemaining>0) &&
                     ((gameLayout.customRule==layout.customRules.octave) || (gameLayout.customRule==layout.customRules.limited)))
                placeHolderRendered=false;
            else if ((curPile.pileType==pile.pileTypes.waste) && (gameLayout.stockIndex1>=0) && (gameLayout.pileArray[gameLayout.stockIndex1].redealsRemaining==0) &&
                     ((gameLayout.customRule==layout.customRules.octave) || (gameLayout.customRule==layout.customRules.limited) || (gameLayout.customRule==layout.customRules.indian) ||
                      (gameLayout.customRule==layout.customRules.generals) || (gameLayout.customRule==layout.customRules.emperor)))
                placeHolderRendered=false;
            else if ((gameLayout.customRule==layout.customRules.agnes) && (curPile.pileType==pile.pileTypes.waste) && (gameLayout.stockIndex1>=0) &&
                     (gameLayout.pileArray[gameLayout.stockIndex1].numberOfCards>1) && (gameLayout.pileArray[gameLayout.stockIndex1].numCardsToDiscard==0))
                placeHolderRendered=false;
            else if ((gameLayout.customRule==layout.customRules.doubleFives) && (curPile.pileType==pile.pileTypes.waste) && (i!=gameLayout.wasteIndex1) &&
                     (gameLayout.stockIndex1>=0) && (gameLayout.pileArray[gameLayout.stockIndex1].redealsRemaining==0))
                placeHolderRendered=false;
            else if ((gameLayout.customRule==layout.customRules.doubleFives) && (curPile.pileType==pile.pileTypes.discard) &&
                     (gameLayout.stockIndex1>=0) && (gameLayout.pileArray[gameLayout.stockIndex1].redealsRemaining==0))
                placeHolderRendered=false;
            else if ((curPile.numberOfCards>0) && !curPile.cardArray[0].isHidden)
            {
                if (curPile.cardArray[0].isAnimating(false))
                {
                    //Bottom card still covers the pile location
                    if ((curPile.cardArray[0].renderLocationX==curPile.renderLocationX) &&
                        (curPile.cardArray[0].renderLocationY==curPile.renderLocationY) &&
                        ((curPile.cardArray[0].renderLocationZ==curPile.renderLocationZ) || (!curPile.cardArray[0].isAnimating(true) &&
                          ((curPile.cardArray[0].renderLocationZ-curPile.renderLocationZ)<gameLayout.depthCard))))
                        placeHolderRendered=false;
                }
                else if (((curPile.spreadType!=pile.spreadTypes.arcCentered) || !curPile.cardArray[curPile.numberOfCards/2].isAnimating(false)) &&
                         (((gameLayout.customRule!=layout.customRules.decade) && (gameLayout.customRule!=layout.customRules.sevenUp) && (gameLayout.customRule!=layout.customRules.accordion)) || (dragCardSource!=0) || (curPile.pileType!=pile.pileTypes.tableau)))
                    placeHolderRendered=false;
            }

            //Render place holder
            if (placeHolderRendered)
            {
                //Place holder symbol
                placeSymbol=graphics.cardSymbols.none;

                if (curPile.pileType==pile.pileTypes.endGame)
                    placeSymbol=graphics.cardSymbols.end;

                else if (hasAuxPiles && (curPile.pileType==pile.pileTypes.auxiliary))
                {
                    //Next auxiliary pile
                    auxIndex++;
                    prevPile=gameLayout.pileArray[auxIndex];

                    //Base symbol, according to top card of the matching pile
                    if (prevPile.numberOfCards!=0)
                        handNum=prevPile.cardArray[prevPile.numberOfCards-1].valueRank;
                    else
                        handNum=0;

                    //If the matching pile is not full, shift symbol by the pile index
                    if (prevPile.numberOfCards!=prevPile.buildMaxCards)
                        handNum+=auxIndex;

                    //Shift back to valid range if incremented beyond K
                    if (handNum>=13)
                        handNum-=13;

                    //Correct handNum to reflect graphic offset
                    handNum=(graphics.convertCardSymbolToValue(graphics.cardSymbols.rankA)+handNum);

                    placeSymbol=graphics.convertValueToCardSymbol(handNum);
                }
                else if ((curPile.redealType!=pile.redealTypes.none) && (curPile.redealFrom!=pile.pileTypes.none))
                {
                    //Redeal symbol, or number of redeals remaining if it fits in a single digit
                    if (curPile.redealNum==0)
                    {
                        if (curPile.redealType==pile.redealTypes.shiftTopToBottom)
                        {
                            if (gameLayout.doneShifting)
                                placeSymbol=graphics.cardSymbols.forbidden;
                            else
                                placeSymbol=graphics.cardSymbols.rearrange;
                        }
                        else
                            placeSymbol=graphics.cardSymbols.redeal;
                    }
                    else if ((curPile.redealsRemaining<0) || (curPile.redealsRemaining>=10))
                        placeSymbol=graphics.cardSymbols.redeal;
                    else
                    {
                        handNum=graphics.convertCardSymbolToValue(graphics.cardSymbols.num0);
                        placeSymbol=graphics.convertValueToCardSymbol(handNum+curPile.redealsRemaining);
                    }
                }
                else if ((gameLayout.customRule==layout.customRules.gaps) || (gameLayout.customRule==layout.customRules.montana) || (gameLayout.customRule==layout.customRules.maze))
                    placeSymbol=graphics.cardSymbols.none;
                else if (((gameLayout.customRule==layout.customRules.decade) || (gameLayout.customRule==layout.customRules.sevenUp) || (gameLayout.customRule==layout.customRules.accordion)) &&
                         (curPile.pileType==pile.pileTypes.tableau))
                    placeSymbol=graphics.cardSymbols.none;
                else if (((gameLayout.customRule==layout.customRules.numberFourteen) || (gameLayout.customRule==layout.customRules.monteCarlo)) && (curPile.pileType==pile.pileTypes.stock))
                    placeSymbol=graphics.cardSymbols.rearrange;
                else if ((gameLayout.customRule==layout.customRules.microbe) && gameLayout.stockAllEmpty && gameLayout.wasteAllEmpty && (curPile.pileType==pile.pileTypes.tableau))
                    placeSymbol=graphics.cardSymbols.forbidden;
                else if (curPile.buildEmpty==pile.buildEmptyTypes.none)
                    placeSymbol=((curPile.pileType==flippingBackTo) && (curPile.flipDestination!=flippingBackTo)) ? graphics.cardSymbols.indirect :
                                (curPile.pileType==toppingUpBackTo) ? graphics.cardSymbols.indirect :
                                ((gameLayout.customRule==layout.customRules.headsAndTails)&& (curPile.pileType==pile.pileTypes.tableau)) ? graphics.cardSymbols.indirect : graphics.cardSymbols.forbidden;
                else if (curPile.buildEmpty==pile.buildEmptyTypes.baseRank)
                {
                    if (curPile.buildFromStock)
                        //If player is dragging from stock or waste pile, symbol is no visible
                        placeSymbol=(dragCardSource==-1) || (gameLayout.pileArray[dragPileSource].pileType==pile.pileTypes.stock)
                                ||  (gameLayout.pileArray[dragPileSource].pileType==pile.pileTypes.waste) ? graphics.cardSymbols.none : backPlaceSymbol;
                    else
                        placeSymbol=permPlaceSymbol;
                }
                else if (curPile.buildEmpty==pile.buildEmptyTypes.antibaseRank)
                {
                    if (curPile.rulePlayTo==pile.playToTypes.fullSequence)
                        placeSymbol=graphics.cardSymbols.rankK2A;
                    else if (curPile.buildFromStock)
                        //If player is dragging from stock or waste pile, symbol is no visible
                        placeSymbol=(dragCardSource==-1) || (gameLayout.pileArray[dragPileSource].pileType==pile.pileTypes.stock)
                                ||  (gameLayout.pileArray[dragPileSource].pileType==pile.pileTypes.waste) ? graphics.cardSymbols.none : backPlaceSymbol;
                    else
                        placeSymbol=backPlaceSymbol;
                }
                else if (curPile.buildEmpty==pile.buildEmptyTypes.specificRank)
                    placeSymbol=graphics.convertValueToCardSymbol(curPile.buildEmptyRank+graphics.convertCardSymbolToValue(graphics.cardSymbols.rankA));
                else if ((curPile.buildEmpty==pile.buildEmptyTypes.basePlusOne) && (gameLayout.baseRank>=0))
                {
                    //Base rank plus one (aces-high)
                    handNum=gameLayout.baseRank+1;
                    if (handNum>=13)
                        handNum-=13;

                    placeSymbol=graphics.convertValueToCardSymbol(handNum+graphics.convertCardSymbolToValue(graphics.cardSymbols.rankA));
                }

                //Determine drop status
                boolean placeDrop=false;

                if (i==dragPileDrop)
                    placeDrop=(curPile.indexWithinLayout!=dragPileSource) || (curDragPile.numberOfCards==0);
                else if (queryMove)
                    placeDrop=((curPile.indexWithinLayout==queryDestPile1) || (curPile.indexWithinLayout==queryDestPile2)) && (curPile.numberOfCards==0);

                //Render place holder
                activeCamera.push();

                activeCamera.setLoc(curPile.renderLocationX, curPile.renderLocationY, curPile.renderLocationZ+gameLayout.depthPlaceHolder);

                if ((curPile.spokeRadiusViaX==0.0) && (curPile.spokeRadiusViaY==0.0))
                {
                    if (curPile.renderCardAngle!=0.0)
                        activeCamera.setAngle(curPile.renderCardAngle, 0.0, 0.0, 1.0);
                }
                else
                    activeCamera.setAngle(curPile.renderCardAngle+curPile.spokeDirection-90.0, 0.0, 0.0, 1.0);

                //Half-size place holders for auxiliary piles with no play rules
                if ((curPile.pileType==pile.pileTypes.auxiliary) && (curPile.rulePlayTo==pile.playToTypes.none) && (curPile.rulePlayFrom==pile.playFromTypes.none))
                    activeCamera.setScale(gameLayout.cardScale*0.5);
                else
                    activeCamera.setScale(gameLayout.cardScale);

                graphics.active.renderPlaceHolder(activeRenderer, placeSymbol, placeDrop);

                activeCamera.pop();
            }
        }
    }

    //Card shadows through the stencil buffer, unless paused
    if (!activeRenderer.paused || fireworksActive || uiLightingOn)
    {
        //Set rendering state (clear stnecil buffer)
        activeRenderer.setStencilMode(renderer.stencilModes.reset);
        activeRenderer.setStencilMode(renderer.stencilModes.creation);
        activeRenderer.setColorMode(false);
        activeRenderer.setDepthMode(false);
        activeRenderer.setDepthTestMode(renderer.depthTestModes.disabled);

        //Card stencil buffer
        for (int i=0; i<gameLayout.numberOfCards; i++)
        {
            boardCard=gameLayout.cardArray[gameLayout.cardOrder[i]];
            curPile=gameLayout.pileArray[boardCard.indexOfPile];

            boolean showFace=(accordionCard==null) || (boardCard.valueMaster!=accordionCard.valueMaster);

            //Visibility status
            if (showFace && ((curPile.numberOfCards==0) || curPile.cardArray[0].isHidden || (curPile.isHidden && !boardCard.isAnimating(true))))
                renderCard(activeRenderer, boardCard, true, true);
            else
                renderCard(activeRenderer, boardCard, true, false);
        }

        //Stock pile, if necessary
        if (graphics.fastGraphics)
            graphics.active.renderCardDeck(activeRenderer, gameLayout, true);

        //Set rendering state (colour and depth buffer)
        activeRenderer.setDepthTestMode(renderer.depthTestModes.closerOrEqual);
        activeRenderer.setColorMode(true);
        activeRenderer.setStencilMode(renderer.stencilModes.renderInside);

        //Table inside stencil buffer
        activeCamera.push();
        activeCamera.setLoc(0.0, 0.0, gameLayout.depthShadow);
            graphics.active.renderCardTable(activeRenderer, gameLayout.radiusLayoutX, gameLayout.radiusLayoutY, true);
        activeCamera.pop();

        //Set rendering state (restore)
        activeRenderer.setStencilMode(renderer.stencilModes.disabled);
        activeRenderer.setDepthMode(true);
    }

    calcCrosswordScore(activeRenderer);

    //Cards
    for (int i=0; i<gameLayout.numberOfCards; i++)
    {
        boardCard=gameLayout.cardArray[gameLayout.cardOrder[i]];
        curPile=gameLayout.pileArray[boardCard.indexOfPile];

        boolean showFace=(accordionCard==null) || (boardCard.valueMaster!=accordionCard.valueMaster);

        //Visibility status
        if (showFace && ((curPile.numberOfCards==0) || curPile.cardArray[0].isHidden || (curPile.isHidden && !boardCard.isAnimating(true))))
            renderCard(activeRenderer, boardCard, false, true);
        else
            renderCard(activeRenderer, boardCard, false, false);
    }

    //Stock pile, if necessary
    if (graphics.fastGraphics)
        graphics.active.renderCardDeck(activeRenderer, gameLayout, false);

    //Arrow, if appropriate
    if (queryMove)
    {
        //Dimensions
        double arrowWidth, arrowLength, arrowStep, shaftLength;
        double depthDragPile, pingPongAnimation;
        double destX, destY, destZ;
        double destX2, destY2, destZ2;

        arrowWidth=gameLayout.cardScale*0.05;
        arrowLength=gameLayout.radiusCardDiagonal*0.75;
        arrowStep=arrowLength*0.125;

        pingPongAnimation=activeRenderer.timingCycle(1.0, renderer.cycles.pingPong);
        pingPongAnimation=1.0-pingPongAnimation;

        //Render arrow
        depthDragPile=gameLayout.depthDragPile;
        curPile=gameLayout.pileArray[queryDestPile1];

        if (curPile.numberOfCards!=0)
        {
            boardCard=curPile.cardArray[curPile.numberOfCards-1];

            destX=boardCard.locationX;
            destY=boardCard.locationY;
            destZ=boardCard.locationZ;
        }
        else
        {
            destX=curPile.locationX;
            destY=curPile.locationY;
            destZ=curPile.locationZ;
        }

        curPile=gameLayout.pileArray[queryDestPile2];

        if (curPile.numberOfCards!=0)
        {
            boardCard=curPile.cardArray[curPile.numberOfCards-1];

            destX2=boardCard.locationX;
            destY2=boardCard.locationY;
            destZ2=boardCard.locationZ;
        }
        else
        {
            destX2=curPile.locationX;
            destY2=curPile.locationY;
            destZ2=curPile.locationZ;
        }

        boardCard=gameLayout.pileArray[querySourcePile].cardArray[querySourceCard];

        shaftLength=arrowLength+(arrowStep*pingPongAnimation);
        renderArrow(activeRenderer, arrowWidth, arrowLength, shaftLength,
                    boardCard.locationX, boardCard.locationY, boardCard.locationZ+depthDragPile,
                    destX, destY, destZ+depthDragPile);

        shaftLength=arrowLength+(arrowStep*(1.0-pingPongAnimation));
        renderArrow(activeRenderer, arrowWidth, arrowLength, shaftLength,
                    boardCard.locationX, boardCard.locationY, boardCard.locationZ+depthDragPile,
                    destX2, destY2, destZ2+depthDragPile);
    }

    //Poker hands, if appropriate
    if ((gameLayout.customRule==layout.customRules.pokerSolitaire) && (gameLayout.numberOfPiles>kPokerPiles[9]))
    {
        double modelRadius, modelDepth;
        pile curPile1;

        createPokerModels();

        modelRadius=gameLayout.radiusCardDiagonal*0.35;
        modelDepth=gameLayout.depthCard*2.75;

        for (int i=0; i<10; i++)
            if ((pokerHands[i]!=0) || !gameLayout.tableauHasEmpty)
            {
                curPile1=gameLayout.pileArray[kPokerPiles[i]];

                activeCamera.push();

                if (i<5)
                    activeCamera.setLoc(curPile1.renderLocationX, curPile1.renderLocationY+(gameLayout.radiusCardY*0.75), modelDepth);
                else
                    activeCamera.setLoc(curPile1.renderLocationX, curPile1.renderLocationY-(gameLayout.radiusCardY*0.75), modelDepth);

                activeCamera.setScale(modelRadius);

                if (i>=5)
                    activeCamera.setAngle(15.0, 0.0, 0.0, 1.0);

                pokerModels[pokerHands[i]].render(activeRenderer);

                activeCamera.pop();
            }
    }

    //Cribbage hands, if appropriate
    if ((gameLayout.customRule==layout.customRules.cribbageSquare) && (gameLayout.numberOfPiles>kCribbagePiles[7]))
    {
        double modelRadius, modelDepth;
        pile curPile1, curPile2;

        modelRadius=gameLayout.radiusCardDiagonal*0.30;
        modelDepth=gameLayout.depthCard*2.75;

        for (int i=0; i<9; i++)
            if ((cribbageScores[i]!=0) || !gameLayout.tableauHasEmpty)
            {
                curPile1=gameLayout.pileArray[kCribbagePiles[i]];

                activeCamera.push();

                if (i<4)
                {
                    curPile2=gameLayout.pileArray[kCribbagePiles[i]+1];
                    activeCamera.setLoc((curPile1.renderLocationX+curPile2.renderLocationX)*0.5, curPile1.renderLocationY+(gameLayout.radiusCardY*0.75), modelDepth);
                }
                else if (i<8)
                {
                    activeCamera.setLoc(curPile1.renderLocationX, curPile1.renderLocationY-(gameLayout.radiusCardY*0.75), modelDepth);
                    activeCamera.setAngle(12.0, 0.0, 0.0, 1.0);
                }
                else
                    activeCamera.setLoc(curPile1.renderLocationX, curPile1.renderLocationY-(gameLayout.radiusCardY*0.75), modelDepth);

                activeCamera.setScale(modelRadius);

                cribbageModels[i].render(activeRenderer);

                activeCamera.pop();
            }
    }

    //Message, if appropriate
    if (messageModel.textString.length()!=0)
    {
        double modelRadius;

        modelRadius=gameLayout.radiusCardDiagonal*0.50;

        activeCamera.push();

        if (messageIsGeneric)
            activeCamera.setLoc(0.0, modelRadius-gameLayout.radiusLayoutY, gameLayout.depthCard*4.0);
        else if ((gameLayout.customRule==layout.customRules.decade) || (gameLayout.customRule==layout.customRules.sevenUp))
            activeCamera.setLoc(0.0, gameLayout.radiusCardAndMarginY+modelRadius, gameLayout.depthCard*1.25);
        else if ((gameLayout.customRule==layout.customRules.fifteens) && (gameLayout.numberOfPiles>=2))
        {
            //Values are used multiple times below, assist in code readability
            double layout1LocationX, layout2LocationX;
            double layout1LocationY, layout2LocationY;

            layout1LocationX=gameLayout.pileArray[0].locationX;
            layout2LocationX=gameLayout.pileArray[1].locationX;

            layout1LocationY=gameLayout.pileArray[0].locationY;
            layout2LocationY=gameLayout.pileArray[1].locationY;

            //Center message between the first two piles
            activeCamera.setLoc((layout1LocationX+layout2LocationX)*0.5, (layout1LocationY+layout2LocationY)*0.5, gameLayout.depthCard*1.25);
        }
        else if (gameLayout.customRule==layout.customRules.theFort)
        {
            //Bottom right corner of the layout
            activeCamera.setLoc(gameLayout.radiusLayoutX-((messageModel.fullRadiusX+0.25)*modelRadius),
                                (messageModel.fullRadiusY*modelRadius)-gameLayout.radiusLayoutY, gameLayout.depthCard*1.25);
        }
        else if ((gameLayout.customRule==layout.customRules.pokerSolitaire) || (gameLayout.customRule==layout.customRules.cribbageSquare))
        {
            pile curPile1;

            //End game pile, unless the stock is to be used instead
            curPile1=(gameLayout.endGameIndex>=0) ? gameLayout.pileArray[gameLayout.endGameIndex] : null;

            if (((curPile1==null) || !curPile1.isHidden || (gameLayout.reserveIndex1>=0) ||
                 (gameLayout.customRule==layout.customRules.cribbageSquare)) && (gameLayout.stockIndex1>=0))
                curPile1=gameLayout.pileArray[gameLayout.stockIndex1];

            if (curPile1!=null)
                activeCamera.setLoc(curPile1.renderLocationX, curPile1.renderLocationY, gameLayout.depthCard*2.75);
        }
        else
            activeCamera.setLoc(0.0, modelRadius-gameLayout.radiusLayoutY, gameLayout.depthCard*4.0);

        //Render and reset
        activeCamera.setScale(modelRadius);

        double realValue;

        //Cap time remaining at one
        realValue=messageTimeRemaining;
        if (realValue>1.0)
            realValue=1.0;

        messageModel.render(activeRenderer, realValue);

        activeCamera.pop();
    }

    //Firefly effect for pause menu, if necessary
    if (activeRenderer.paused && !fireworksActive && !uiLightingOn)
    {
        int numFireflies;

        //Draw as many fireflies as are required
        numFireflies=graphics.fastGraphics ? 1 : 4;
        rotateAngle=gameLayout.radiusLayoutDiagonal*0.014;

        for (int i=0; i<numFireflies; i++)
        {
            //Matrix stack and user matrix
            activeCamera.push();

            //Animation location
            activeCamera.setLoc(fireflyArray[i].locationsX[0]*gameLayout.radiusLayoutX*1.2, fireflyArray[i].locationsY[0]*gameLayout.radiusLayoutY*1.2,
                                (fireflyArray[i].locationsZ[0]+0.75)*gameLayout.radiusLayoutDiagonal*0.1);

            //Animation scale
            activeCamera.setScale(rotateAngle);

            //Render
            fireflyModel.render(activeRenderer);

            activeCamera.pop();
        }
    }

    //Fireworks show, if active
    theFireworks.renderFrame(activeRenderer);

    //Attenuation restore
    activeRenderer.activeLights.attenuationRestoreScale();

    if (getReadyTime!=0.0)
        activeRenderer.activeLights.attenuationRestoreScale();

    //Pop
    activeCamera.popUserMatrix();
    activeCamera.pop();
}

}
