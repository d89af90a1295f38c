package app.solitaire;
import app.arcade.startTypes;
import rendering.core.renderer;
import rendering.file.fileReader;
import rendering.model.mdlText;
import rendering.platform.myRandom;

import tools.common.localize;
import tools.platform.myPrefs;

/**********************************************/
/**** Interface between Solitaire touch UI ****/
/**** and Solitaire game/graphics engine   ****/
/**********************************************/
public class solitaireGame
  {
  private static localize localizer = null;


  private startTypes gameType;            // the game mode for the current session
  public int gameListIndex;               // index of current game in master file of games
  public layout gameLayout;               // current layout structure
  public boolean houseOfCards;            // true when playing House of Cards
  private solitaireHelp gameHelp;         // engine that manages help and instructions
  public stats gameStats;                 // statistics for current game and layout
  public boolean gameHasBeenWon;          // true once the game is won
  private boolean useSaveState;           // true if recovering an interrupted session
  public boolean canAutoPlayNow;          // AI can auto play immediately if Auto Play is on
  private boolean lastStateWasAutoPlay;   // save state is auto play or demo play
  public boolean showMovesOn;             // UI Show Moves preference
  public boolean autoPlayOn;              // UI Auto Play preference
  public boolean proModeOn;               // UI Pro Mode preference
  public boolean autoFlipOn;              // UI Auto Flip preference
  public double messyFactor;              // UI Messiness preference
  private boolean demoModeOn;             // demo play mode
  public myRandom randomGen;              // seeded generator for repeatable randomization

  private int numberOfStates;             // number of saved states available for undo/redo
  private int currentStateIndex;          // state number to undo or redo next
  private layout.stateTypes redoType;     // type of state we can jump to by redo
  
  private boolean helpIsActive;           // true if help overlay is active

  private mdlText messageModel;           // on-screen message text
  private double messageTimeRemaining;    // seconds left to show the message
  private boolean messageIsGeneric;       // message is informational, not rule related

  private int dragPileIndex;              // pile holding the cards being dragged, -1 if none
  private int dragPileSource;             // pile the dragged cards came from
  private int dragCardSource;             // card position the drag started at
  private int dragPileDrop;               // pile targeted by the drop
  private int dragCardDrop;               // card targeted by the drop
  private boolean disableShowMoves;       // Show Moves suppressed while dragging

  private int querySourcePile;            // pending query move data
  private int querySourceCard;
  private int queryNumCards;
  private int queryDestPile1;
  private int queryDestPile2;
  private boolean queryMove;              // true while a query move is pending

  public boolean uiChanged;               // UI needs to refresh
  private boolean layoutAnimating;        // layout change animation in progress



  /*******************************************/
  /**** methods called directly by the UI ****/
  /*******************************************/
  // Card Move Methods


  public boolean doMoveUsingAI(boolean doAnimations)
    {
    int moveCount = gameLayout.doAutoPlay(1.0, true, false);
    if (moveCount == 0)
      moveCount = gameLayout.doAutoPlay(1.0, false, true);
    else
      gameLayout.numberOfMoves++;


    // demo mode
    int demoCheck =0;
    if (!gameHasBeenWon)
      if (moveCount == 0)
        {
        // don't let demo mode moves count as user moves
        int saveMoves = gameLayout.numberOfMoves;
        demoCheck = this.doDemoPlay(false) ? 1 : 0;
        gameLayout.numberOfMoves = saveMoves;
        }
    if (demoCheck == 1)
      {
      gameLayout.numberOfMoves++;
      if (gameLayout.doAutoTopUp()) gameLayout.processStateChange();
      this.curGameStateToStats(0.0, true, false, false);
      }


    // fast forward simple autoplay animations
    if (doAnimations)
      {
      for (int c = 0; c < gameLayout.numberOfCards; c++)
        gameLayout.cardArray[c].endAnimation();
      }


    return demoCheck == 1 || moveCount != 0;
    }


  public void setCardRenderLocation(int destination, int source, double offsetWidths, double offsetHeights, double offsetStacks)
    {
    card destCard = gameLayout.cardArray[destination];
    card sourceCard = gameLayout.cardArray[source];
    
    destCard.renderLocationX = sourceCard.renderLocationX;
    destCard.renderLocationY = sourceCard.renderLocationY;
    destCard.renderLocationZ = sourceCard.renderLocationZ;
    destCard.renderLocationX += 2.0 * offsetWidths * gameLayout.radiusCardX;
    destCard.renderLocationY += 2.0 * offsetHeights * gameLayout.radiusCardY;
    destCard.renderLocationZ += 2.0 * offsetStacks * gameLayout.radiusCardDiagonal;

    return;
    }
    

  public void randomizeCardMessiness(boolean repeatable)
    {
    if (repeatable)
      {
      // repeatable randomization from the game's generator
      for (int i = 0; i < gameLayout.numberOfCards; i++)
        {
        gameLayout.cardArray[i].locationMessyX = randomGen.randomDouble() * 0.1 - 0.05;
        gameLayout.cardArray[i].locationMessyY = randomGen.randomDouble() * 0.1 - 0.05;
        gameLayout.cardArray[i].angleMessyZ = randomGen.randomDouble() * 20.0 - 10.0;
        }
      curGameStateToStats(0.0, true, false, false);
      }
    
    else
      {
      // true random mode
      for (int i = 0; i < gameLayout.numberOfCards; i++)
        {
        gameLayout.cardArray[i].locationMessyX = myRandom.classRandomDouble() * 0.1 - 0.05;
        gameLayout.cardArray[i].locationMessyY = myRandom.classRandomDouble() * 0.1 - 0.05;
        gameLayout.cardArray[i].angleMessyZ = myRandom.classRandomDouble() * 20.0 - 10.0;
        }
      }

    return;
    }


  public boolean abortDragCards(renderer gl2)
    {


    // a pending query move is cancelled instead of a drag
    if (queryMove)
      {
      // reset query data
      querySourcePile = -1;
      querySourceCard = -1;
      queryNumCards = 0;
      queryDestPile1 = -1;
      queryDestPile2 = -1;

      // reset queryMove flag
      queryMove = false;

      return true;
      }


    // are we dragging a card?
    if (dragPileIndex == -1) return false;

    // turn Show Moves back on
    if (disableShowMoves) disableShowMoves = false;

    pile toPtr = gameLayout.pileArray[dragPileIndex];

    if (toPtr.numberOfCards != 0)
      {
      pile fromPtr = gameLayout.pileArray[dragPileSource];

      // if sending just one card back, return the card to its spot
      if (dragCardSource >= 0 && dragCardSource < fromPtr.numberOfCards && toPtr.numberOfCards == 1)
        {
        card tempCardPtr = toPtr.removeCardFromPile(0, false);
        fromPtr.insertCard(tempCardPtr, tempCardPtr.isFaceUp, true, card.animationTypes.drift, dragCardSource, 0.0);
        }

      // otherwise, send cards as a bunch
      else
        transferCards(fromPtr, toPtr, 0, card.animationTypes.drift, false);

      // remove the drag pile
      --gameLayout.numberOfPiles;
      }

    if (dragPileSource != -1)
      {
      pile tempPtr = gameLayout.pileArray[dragPileSource];
      tempPtr.dragPile = null;
      }

    dragPileIndex = -1;
    dragPileDrop = -1;
    dragPileSource = -1;
    dragCardDrop = -1;
    dragCardSource = -1;

    setTailbone(true);


    return true;
    }


  public int invokeStock()
    {
    // exit early if in demo mode or dragging
    if (demoModeOn) return 0;
    if (dragPileIndex != -1) return 0;

    // invoke the Stock, animating the move
    return invokeStock(null, null, true, true);
    }



  /***************************************/
  /**** methods called by the UI Menu ****/
  /***************************************/
  // Game Menu Methods


  public void setGame(renderer gl2, int newGameIndex, boolean resumingGame)
    {
    useSaveState = resumingGame;

    // restart current game
    if (newGameIndex == gameListIndex)
      {
      solGames.getStatistics(gameListIndex, gameStats, this.getProMode());
      gameStats.processFrame(0.0);
      }

    // load requested Game
    else
      {
      gameListIndex = newGameIndex;
      startNewGame(gl2, demoModeOn ? startTypes.gameSelectPreview : startTypes.restart, resumingGame);
      }

    return;
    }



  /****************************************/
  /**** methods called by the UI Layouts ****/
  /****************************************/
  // Layout Menu Methods


  public void setLayout(int newLayoutIndex)
    {
    // don't reset same layout
    if (newLayoutIndex == solGames.getActiveLayout(gameListIndex)) return;


    // save current layout
    gameLayout.takeSnapshot();
    
    
    // load new layout, if possible
    if (!solGames.setActiveLayout(gameListIndex, newLayoutIndex)) return;


    // load new layout
    solGames.applyLayout(this);
    if (gameLayout.customRule == layout.customRules.interregnum) gameLayout.processStateChange();
    this.setTailbone(false);

    
    // animate layout change
    gameLayout.repositionLayout(true);

    this.calcCrosswordScore(null);
    
    gameLayout.animateFromSnapshot(0.33333333);
    layoutAnimating = true;
    
    
    // show layout name
    if (gameType == startTypes.start || gameType == startTypes.restart)
      {
      fileReader helpReader = new fileReader();
      boolean layoutNamePresent = solGames.getLayoutName(helpReader, gameListIndex, newLayoutIndex, true);
      if (layoutNamePresent)
        {
        messageModel.setText(helpReader.readData);
        messageTimeRemaining = 3.0;
        messageIsGeneric = true;
        }
      helpReader.dispose();
      }

    
    return;
    }



  /*******************************************/
  /**** methods called by the UI Settings ****/
  /*******************************************/
  // Settings Menu Methods


  public void setMessiness(double newMessiness)
    {
    // no change
    if (newMessiness == messyFactor) return;

    
    // save new messiness
    messyFactor = newMessiness;
    gameLayout.messyFactor = messyFactor;

    for (int i = 0; i < 208; i++)
      gameLayout.cardArray[i].messyFactor = messyFactor;

    gameLayout.repositionLayout(false);


    // put into prefs buffer
    prefsWrite(false);


    return;
    }

  
  public void setShowMoves(boolean newSetting)
    {
    // no change
    if (newSetting == showMovesOn) return;
    

    // save new showmoves
    showMovesOn = newSetting;


    // put into prefs buffer
    prefsWrite(false);


    return;
    }

  
  public void setAutoPlay(boolean newSetting)
    {
    // no change
    if (newSetting == autoPlayOn) return;
    
    
    // save new autoplay
    autoPlayOn = newSetting;


    // put into prefs buffer
    prefsWrite(false);
    
    
    // trigger autoplay immediately if active
    if (autoPlayOn)
      {
      canAutoPlayNow = true;
      lastStateWasAutoPlay = false;
      }
    
    
    return;
    }

  
  public void setAutoFlip(boolean newSetting)
    {
    // no change
    if (newSetting == autoFlipOn) return;
    
    
    // save new autoflip
    autoFlipOn = newSetting;


    // put into prefs buffer
    prefsWrite(false);
    
    
    return;
    }


  public void setProMode(boolean newSetting)
    {
    // no change
    if (newSetting == proModeOn) return;
    
    
    // save new promode
    proModeOn = newSetting;

    
    // put into prefs buffer
    prefsWrite(false);

    
    // reset statistics
    solGames.getStatistics(gameListIndex, gameStats, proModeOn);
    gameStats.processFrame(0.0);
    

    return;
    }


  public boolean getProMode()
    {
    // always force House of Cards promode off
    return houseOfCards ? false : proModeOn;
    }



  /****************************************/
  /**** methods called by the UI Pane ****/
  /****************************************/
  // Undo/Redo Methods


  public void doUndo(renderer gl2)
    {
    // if nothing to undo, return
    if (!canUndo()) return;


    // terminate any current sliding move
    abortDragCards(gl2);


    // clear any card highlights
    if (gameLayout.customRule == layout.customRules.decade || gameLayout.customRule == layout.customRules.sevenUp ||
            gameLayout.customRule == layout.customRules.fifteens || gameLayout.customRule == layout.customRules.triplets)
      {
      for (int i = 0; i <= gameLayout.numberOfCards; i++)
        gameLayout.cardArray[i].isHilighted = false;
      gameLayout.selectedCard2 = -1;
      gameLayout.selectedCard1 = -1;
      }


    // get current state to undo and play appropriate sound effect
    layout.stateTypes stateCur = gameLayout.stateType;
    final soundEffects soundToUse = stateCur == layout.stateTypes.cardFlip ? soundEffects.cardFlip : (stateCur == layout.stateTypes.redeal || stateCur == layout.stateTypes.shift ? soundEffects.shuffle : soundEffects.cardMove);
    playSound(soundToUse, 1.0);


    // flush prefs
    myPrefs.flush();

    
    // get grace state
    boolean oldGrace = gameLayout.graceUsed;

    
    // load back state
    if (loadCurrentState(currentStateIndex - 1, true, false))
      {
      // --index, save old state
      currentStateIndex--;
      redoType = stateCur;

      // do housekeeping
      this.setTailbone(true);
      gameLayout.processStateChange();
      }

    // save current state
    saveCurrentState(false);
    
 
    // disable active autoplay
    canAutoPlayNow = false;

    
    // flag the UI for refresh
    uiChanged = true;


    // display message if grace state changed
    if (gameLayout.customRule == layout.customRules.theFort && oldGrace != gameLayout.graceUsed)
      {
      messageModel.setText(localizer.translate("Grace available"));
      messageTimeRemaining = 5.0;
      messageIsGeneric = false;
      }


    return;
    }


  public void doRedo(renderer gl2)
    {
    // if nothing to redo, return
    if (!canRedo()) return;


    // clear any card highlights
    if (gameLayout.customRule == layout.customRules.decade || gameLayout.customRule == layout.customRules.sevenUp ||
            gameLayout.customRule == layout.customRules.fifteens || gameLayout.customRule == layout.customRules.triplets)
      {
      for (int i = 0; i <= gameLayout.numberOfCards; i++)
        gameLayout.cardArray[i].isHilighted = false;
      gameLayout.selectedCard2 = -1;
      gameLayout.selectedCard1 = -1;
      }


    // terminate any current sliding move
    abortDragCards(gl2);


    // play appropriate sound effect
    final soundEffects soundToUse = redoType == layout.stateTypes.cardFlip ? soundEffects.cardFlip : (redoType == layout.stateTypes.redeal || redoType == layout.stateTypes.shift ? soundEffects.shuffle : soundEffects.cardMove);
    playSound(soundToUse, 1.0);


    // flush prefs
    myPrefs.flush();

    
    // get grace state
    boolean oldGrace = gameLayout.graceUsed;

    
    // load forward state
    if (loadCurrentState(currentStateIndex + 1, true, false))
      {
      // ++index
      ++currentStateIndex;

      // get redoable stateType
      this.fetchRedoType();

      // do housekeeping
      this.setTailbone(true);
      gameLayout.processStateChange();
      }

    // save current state
    saveCurrentState(false);
    
 
    // disable active autoplay
    canAutoPlayNow = false;

    
    // flag the UI for refresh
    uiChanged = true;


    // display message if grace state changed
    if (gameLayout.customRule == layout.customRules.theFort && oldGrace != gameLayout.graceUsed)
      {
      messageModel.setText(localizer.translate("Grace used"));
      messageTimeRemaining = 5.0;
      messageIsGeneric = false;
      }

    
    return;
    }


  public void doUndoAll(renderer gl2)
    {
    // if nothing to undo, return
    if (!canUndo()) return;


    // terminate any current sliding move
    abortDragCards(gl2);


    // clear any card highlights
    if (gameLayout.customRule == layout.customRules.decade || gameLayout.customRule == layout.customRules.sevenUp ||
            gameLayout.customRule == layout.customRules.fifteens || gameLayout.customRule == layout.customRules.triplets)
      {
      for (int i = 0; i <= gameLayout.numberOfCards; i++)
        gameLayout.cardArray[i].isHilighted = false;
      gameLayout.selectedCard2 = -1;
      gameLayout.selectedCard1 = -1;
      }


    // load front state
    if (this.loadCurrentState(0, true, false))
      {
      currentStateIndex = 0;

      // get redoable stateType
      this.fetchRedoType();

      // do housekeeping
      this.setTailbone(true);
      gameLayout.processStateChange();
      }

    // save current state
    saveCurrentState(false);
    
 
    // disable active autoplay
    canAutoPlayNow = false;

    
    return;
    }


  public void doRedoAll(renderer gl2)
    {
    // if nothing to redo, return
    if (!canRedo()) return;


    // terminate any current sliding move
    abortDragCards(gl2);


    // clear any card highlights
    if (gameLayout.customRule == layout.customRules.decade || gameLayout.customRule == layout.customRules.sevenUp ||
            gameLayout.customRule == layout.customRules.fifteens || gameLayout.customRule == layout.customRules.triplets)
      {
      for (int i = 0; i <= gameLayout.numberOfCards; i++)
        gameLayout.cardArray[i].isHilighted = false;
      gameLayout.selectedCard2 = -1;
      gameLayout.selectedCard1 = -1;
      }


    // load last state
    if (loadCurrentState(numberOfStates - 1, true, false))
      {
      currentStateIndex = numberOfStates - 1;
      redoType = layout.stateTypes.none;

      // do housekeeping
      this.setTailbone(true);
      gameLayout.processStateChange();
      }

    // save current state
    saveCurrentState(false);
    
 
    // disable active autoplay
    canAutoPlayNow = false;

    
    return;
    }


  public boolean canUndo()
    {
    return currentStateIndex > 0;
    }


  public boolean canRedo()
    {
    return currentStateIndex < numberOfStates - 1;
    }

  
  
  /**************************************/
  /**** methods called by the Help UI ****/
  /**************************************/
  // Help Methods


  public void helpBegin(renderer gl2)
    {
    this.helpIsActive = true;
    this.gameHelp.beginHelp(gl2, this.gameListIndex);

    return;
    }


  public void helpEnd(renderer gl2)
    {
    this.helpIsActive = false;
    this.gameHelp.endHelp(gl2);

    return;
    }


  public void helpRender(renderer gl2, double clickLocationX, double clickLocationY)
    {
    if (this.helpIsActive) this.gameHelp.renderFrame(gl2, clickLocationX, clickLocationY);

    return;
    }


  public void helpToggleInfo()
    {
    if (this.helpIsActive) this.gameHelp.toggleMoreInfo();

    return;
    }


  public boolean helpHasMoreInfo()
    {
    return this.gameHelp.moreInfoExists;
    }


  public boolean helpInfoIsActive()
    {
    return this.gameHelp.moreInfoActive;
    }


  public boolean helpCanStepBack()
    {
    if (!this.helpIsActive)
      return false;

    return this.gameHelp.canStepBack();
    }


  public boolean helpCanStepForward()
    {
    if (!this.helpIsActive)
      return false;

    return this.gameHelp.canStepForward();
    }


  public void helpStepBack(renderer gl2)
    {
    if (this.helpIsActive) this.gameHelp.stepBack(gl2);

    return;
    }


  public void helpStepForward(renderer gl2)
    {
    if (this.helpIsActive) this.gameHelp.stepForward(gl2);

    return;
    }


  private enum soundEffects
    {
    newGame,
    shuffle,
    cardMove,
    cardFlip,
    gameWin,
    gameLose
    }

  }
