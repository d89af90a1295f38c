package app.solitaire;

import rendering.platform.myRandom;

// Defines a single pile (collection of cards) within a layout.

@SuppressWarnings("unused")
public class pile
  {
//---------------------------------------------------------------------------------------------------

  public enum anchors
    {
    topLeft, topMiddle, topRight,
    middleLeft, center, middleRight,
    bottomLeft, bottomMiddle, bottomRight, max
    }

  public enum pileTypes { none, deal, discard, stock, waste, foundation, tableau, reserve, auxiliary, redeal, endGame, max }

  public enum spreadTypes { stack, linear, spreadRecent, spread2, spread3, arcClockwise, arcCounterClockwise, arcCentered, exponential, max }

/*
    stack:              aligned on top of each other
    linear:             offset in a single direction (linear)
    spreadRecent:       linear, but the offsets only start at spreadRecentStart
    spread2:            linear, but only the first 2 cards are spread apart
    spread3:            linear, but only the top 3 cards are spread apart
    arcClockwise:       arc of cards going around a "hub" (each card is hubRadius from the center of the hub)
    arcCounterClockwise:same, but spread counter-clockwise instead of clockwise
    arcCentered:        same, but with the spread centered on the spoke direction
    exponential:        linear, with the overlap growing gradually to stay within the max length
*/

  public enum buildEmptyTypes { none, any, baseRank, antibaseRank, anySingleCard, anyForeign, reserveOnly, tableauOnly, stockWasteOnly, specificRank, basePlusOne, max }

  public enum buildSuitTypes { none, any, sameSuit, altSuit, sameColor, altColor, following, max }

  public enum buildRankTypes { none, any, upOne, downOne, upDownOne, upTwo, downTwo, upDownTwo, upThree, upFour, sum, same, max }

  public enum playFromTypes { none, anySingleCard, anyPlus, anySequence, suitSequence, topCard, allCards, topOrAll, canfield, fillTableau, max }
/*
    anySingleCard: any single face-up card may be moved
    anyPlus:       move any face-up cards above me (doesn't matter if they're in a sequence or not)
    allCards:      move only the whole face-up run
    anySequence:   move any face-up cards that are in a build sequence above me
    suitSequence:  same, but the sequence is also checked by suit
    topCard:       move only the top card, or as many cards as the transit piles allow
    canfield:      like allCards, but not onto a pile of the same type
    topOrAll:      same as "topCard", or the whole face-up run
*/

  public enum playToTypes { none, anySingleCard, anyPlus, anySequence, fullSequence, max }
/*
    anySingleCard: only one card may be played onto this pile at a time
    fullSequence:  only a complete 13-card sequence may be played onto this pile
    anySequence:   a run of cards played onto this pile must be in build sequence
*/

  public enum redealTypes { none, gather, gatherAndShuffle, redeal, shuffleAndRedeal, shiftBottomToTop, shiftTopToBottom, max }

  public enum dealCardTypes { faceUp, faceDown, cardValue }

  public static final double kCardTiltAngle = 3.0d;
  /**
   * These constants size the arrays allocated in the constructor; numDealEntries and
   * buildNumExclusions count the slots in use.
   */
  public static final int kMaxDealEntries = 8;
  public static final int kMaxExlusions = 8;
  /**
   * Sets the number of card slots. The add and insert methods silently drop a card once the pile
   * is full.
   */
  public static final int kMaxCardsPerPile = 52 * 4;

  private static final double kMathDegreesToRadian = Math.PI / 180.0d;
  private static final anchors[] anchors_values = anchors.values();
  private static final pileTypes[] pileTypes_values = pileTypes.values();
  private static final spreadTypes[] spreadTypes_values = spreadTypes.values();
  private static final buildEmptyTypes[] buildEmptyTypes_values = buildEmptyTypes.values();
  private static final buildSuitTypes[] buildSuitTypes_values = buildSuitTypes.values();
  private static final buildRankTypes[] buildRankTypes_values = buildRankTypes.values();
  private static final playFromTypes[] playFromTypes_values = playFromTypes.values();
  private static final playToTypes[] playToTypes_values = playToTypes.values();
  private static final redealTypes[] redealTypes_values = redealTypes.values();
  private static final dealCardTypes[] dealCardTypes_values = dealCardTypes.values();

  public double renderLocationX;
  public double renderLocationY;
  public double renderLocationZ;
  public double renderCardAngle;
  public double locationX;
  public double locationY;
  public double locationZ;
  public pileTypes pileType;
  public boolean isChameleon;
  public boolean noTransit;
  public anchors anchorPos;
  public double anchorLocX;
  public double anchorLocY;
  public double anchorLocXViaY;
  public double anchorLocYViaX;
  public double cardAngle;
  public double spokeRadiusViaX;
  public double spokeRadiusViaY;
  public double spokeDirection;
  public spreadTypes spreadType;
  public double spreadDirection;
  public double spreadMaxArc;
  public double spreadLengthMax;
  public double spreadLengthFaceDown;
  public double spreadLengthFaceUp;
  public double spreadDepthStack;
  public redealTypes redealType;
  public boolean spreadWeave;
  public boolean spreadFlipWeave;
  public boolean spreadTailbone;
  public int spreadRecentStart;
  public int redealNum;
  public boolean redealPiles;
  public pileTypes redealFrom;
  public int redealsRemaining;
  public int numCardsToDiscard;
  public playFromTypes rulePlayFrom;
  public playToTypes rulePlayTo;
  public int ruleMinToPlayTo;
  public buildRankTypes buildRank;
  public buildSuitTypes buildSuit;
  public buildEmptyTypes buildEmpty;
  public int buildEmptyRank;
  public int buildSum;
  public boolean buildFromStock;
  public int buildMaxCards;
  public boolean buildWraps;
  public int buildNumExclusions;
  public boolean buildNoEmptyExclude;
  public pile overlapPile1;
  public pile overlapPile2;
  public pileTypes topUpDestination;
  public int topUpNum;
  public boolean topUpEmpty;
  public boolean topUpAuto;
  public pileTypes flipDestination;
  public int flipNum;
  public boolean isBeingDragged;
  public boolean didChameleon;
  public boolean didWindmill;
  public boolean limited;       // tightens the spread of the top cards and blocks plays onto this pile
  public boolean doneShifting;
  public int numberOfCards;
  public int indexWithinLayout;
  public boolean isHidden;
  public pile dragPile;
  public dealCardTypes[] dealEntryType;
  public int[] dealEntryValue;
  public pileTypes[] buildExclusions;
  public card[] cardArray;
  public int numDealEntries;
  private double animTimeDuration;
  private double animTimeRemaining;
  private double fromLocationX;
  private double fromLocationY;
  private double fromLocationZ;
  private double fromCardAngle;
  public double radiusCardDiagonal;       // measurement for the arc and weave spreads
  public double hubRadius;
  public double hubX;
  public double hubY;

  //---------------------------------------------------------------------------------------------------

  public pile(int index)
    {
    dealEntryType = new dealCardTypes[kMaxDealEntries];
    dealEntryValue = new int[kMaxDealEntries];
    buildExclusions = new pileTypes[kMaxExlusions];
    cardArray = new card[kMaxCardsPerPile];
    indexWithinLayout = index;
    // radiusCardDiagonal is set only here; reset leaves it as it is.
    radiusCardDiagonal = 1.0d;

    // The arrays must exist before reset(false) nulls every card slot.
    reset(false);
    } // pile constructor


  //---------------------------------------------------------------------------------------------------

  public static int           convertAnchorToInt(anchors aType)                  { return aType.ordinal(); }
  /**
   * Each integer is the enum ordinal, so reordering constants changes what stored integers mean.
   * An out-of-range integer maps to max instead of throwing; the same holds for every converter
   * below.
   */
  public static anchors       convertIntToAnchor(int a)                          { return ((a < 0) || (a >= anchors.max.ordinal())) ? anchors.max : anchors_values[a]; }

  public static int           convertPileTypeToInt(pileTypes pType)              { return pType.ordinal(); }
  public static pileTypes     convertIntToPileType(int p)                        { return ((p < 0) || (p >= pileTypes.max.ordinal())) ? pileTypes.max : pileTypes_values[p]; }

  public static int           convertSpreadTypeToInt(spreadTypes sType)          { return sType.ordinal(); }
  public static spreadTypes   convertIntToSpreadType(int s)                      { return ((s < 0) || (s >= spreadTypes.max.ordinal())) ? spreadTypes.max : spreadTypes_values[s]; }

  public static int           convertBuildEmptyTypeToInt(buildEmptyTypes bType)  { return bType.ordinal(); }
  public static buildEmptyTypes convertIntToBuildEmptyType(int b)                { return ((b < 0) || (b >= buildEmptyTypes.max.ordinal())) ? buildEmptyTypes.max : buildEmptyTypes_values[b]; }

  public static int           convertBuildSuitTypeToInt(buildSuitTypes bType)    { return bType.ordinal(); }
  public static buildSuitTypes convertIntToBuildSuitType(int b)                  { return ((b < 0) || (b >= buildSuitTypes.max.ordinal())) ? buildSuitTypes.max : buildSuitTypes_values[b]; }

  public static int           convertBuildRankTypeToInt(buildRankTypes bType)    { return bType.ordinal(); }
  public static buildRankTypes convertIntToBuildRankType(int b)                  { return ((b < 0) || (b >= buildRankTypes.max.ordinal())) ? buildRankTypes.max : buildRankTypes_values[b]; }

  public static int           convertPlayFromTypeToInt(playFromTypes pType)      { return pType.ordinal(); }
  public static playFromTypes convertIntToPlayFromType(int p)                    { return ((p < 0) || (p >= playFromTypes.max.ordinal())) ? playFromTypes.max : playFromTypes_values[p]; }

  public static int           convertPlayToTypeToInt(playToTypes pType)          { return pType.ordinal(); }
  public static playToTypes   convertIntToPlayToType(int p)                      { return ((p < 0) || (p >= playToTypes.max.ordinal())) ? playToTypes.max : playToTypes_values[p]; }
  
  public static int           convertRedealTypeToInt(redealTypes rType)          { return rType.ordinal(); }
  public static redealTypes   convertIntToRedealType(int r)                      { return ((r < 0) || (r >= redealTypes.max.ordinal())) ? redealTypes.max : redealTypes_values[r]; }


  //---------------------------------------------------------------------------------------------------

  public void dispose()
    {
    // Same as a full reset: rules are cleared and every card slot is nulled.
    reset(false);
    }


  //---------------------------------------------------------------------------------------------------

  public void reset(boolean jobJustCoords)
    {
    // jobJustCoords true keeps the rules, the cards and their count, and resets only placement and
    // spread geometry. False also clears rules, counters and card slots. radiusCardDiagonal and
    // the render position are never touched here.
    if (!jobJustCoords)
      {
      pileType = pileTypes.none;
      numDealEntries = 0;
      // -1 means no card limit; canPlayToPile applies buildMaxCards only when it is 0 or more.
      buildMaxCards = -1;
      buildEmpty = buildEmptyTypes.none;
      buildRank = buildRankTypes.none;
      buildSuit = buildSuitTypes.none;
      buildEmptyRank = 0;
      buildSum = 0;
      buildFromStock = false;
      buildWraps = false;
      buildNumExclusions = 0;
      buildNoEmptyExclude = false;
      rulePlayFrom = playFromTypes.none;
      rulePlayTo = playToTypes.none;
      ruleMinToPlayTo = 0;
      topUpDestination = pileTypes.none;
      topUpNum = 0;
      topUpEmpty = false;
      topUpAuto = false;
      flipDestination = pileTypes.none;
      flipNum = 1;
      redealType = redealTypes.none;
      redealFrom = pileTypes.none;
      redealNum = 0;
      redealPiles = false;
      noTransit = false;
      isChameleon = false;
      animTimeDuration = 0;
      animTimeRemaining = 0;
      }

    anchorPos = anchors.topLeft;
    anchorLocX = 0.0d;
    anchorLocY = 0.0d;
    anchorLocXViaY = 0.0d;
    anchorLocYViaX = 0.0d;
    cardAngle = 0.0d;
    spokeRadiusViaX = 0.0d;
    spokeRadiusViaY = 0.0d;
    spokeDirection = 0.0d;
    spreadType = spreadTypes.stack;
    spreadDirection = 0.0d;
    // Default cap, in degrees, for the total arc of an arc spread.
    spreadMaxArc = 340.0d;
    spreadWeave = false;
    spreadFlipWeave = false;
    spreadTailbone = false;

    if (!jobJustCoords)
      {
      numberOfCards = 0;
      spreadRecentStart = 0;
      redealsRemaining = 0;
      numCardsToDiscard = 0;
      didChameleon = false;
      didWindmill = false;
      limited = false;
      doneShifting = false;
      }

    if (!jobJustCoords)
      {
      // Every slot is nulled, not just the used ones, so the pile keeps no card references.
      for (int i = 0; i < kMaxCardsPerPile; i++)
        cardArray[i] = null;
      overlapPile2 = null;
      overlapPile1 = null;
      dragPile = null;
      isBeingDragged = false;
      isHidden = false;
      }

    spreadLengthMax = 0.0d;
    spreadLengthFaceDown = 0.0d;
    spreadLengthFaceUp = 0.0d;
    spreadDepthStack = 0.0d;
    locationX = 0.0d;
    locationY = 0.0d;
    locationZ = 0.0d;
    hubX = 0.0d;
    hubY = 0.0d;
    hubRadius = 0.0d;
    }


  //---------------------------------------------------------------------------------------------------

  public void processFrame(double etSeconds)
    {
    // With no animation running, the render position follows the layout position every frame.
    if (animTimeRemaining == 0.0d)
      {
      renderLocationX = locationX;
      renderLocationY = locationY;
      renderLocationZ = locationZ;
      renderCardAngle = cardAngle;

      return;
      }

    if (etSeconds == 0.0d)
      return;

    animTimeRemaining -= etSeconds;
    // Clamping to exactly 0 makes the final frame reach degreeOfChange 1. It also lets the next
    // frame take the plain branch and isAnimating report false.
    if (animTimeRemaining < 0.0d)
      animTimeRemaining = 0.0d;

    // Progress runs linearly from 0 to 1: a 0.5 s animation with 0.2 s left is 0.6 of the way from
    // the snapshot.
    double degreeOfChange = 1.0d - (animTimeRemaining / animTimeDuration);

    renderLocationX = fromLocationX + ((locationX - fromLocationX) * degreeOfChange);
    renderLocationY = fromLocationY + ((locationY - fromLocationY) * degreeOfChange);
    renderLocationZ = fromLocationZ + ((locationZ - fromLocationZ) * degreeOfChange);

    renderCardAngle = renderCardAngle + ((cardAngle - renderCardAngle) * degreeOfChange);
    } // processFrame


  //---------------------------------------------------------------------------------------------------

  public void takeSnapshot()
    {
    // Records the start point for animateFromSnapshot; call it before the pile is moved.
    fromLocationX = locationX;
    fromLocationY = locationY;
    fromLocationZ = locationZ;
    fromCardAngle = cardAngle;
    }


  //---------------------------------------------------------------------------------------------------

  public void animateFromSnapshot(double timeDuration)
    {
    // Interpolates from the position saved by takeSnapshot to the current location, so the
    // snapshot must be taken before the location changes. A duration of 0 means no animation.
    animTimeRemaining = timeDuration;
    animTimeDuration = timeDuration;
    }


  //---------------------------------------------------------------------------------------------------

  public boolean isAnimating()
    {
    // An exact compare works because processFrame clamps the remaining time to 0.
    return (animTimeRemaining != 0.0d);
    }


  //---------------------------------------------------------------------------------------------------

  public void shuffleCards(myRandom rNumGen)
    {
    // Each position i takes a card from positions i..numberOfCards - 1, so the generator must
    // return values from 0 up to, but not including, its bound. A null rNumGen uses the class-wide
    // generator.
    for (int i = 0; i < numberOfCards; i++)
      {
      // Choose a random number between "this index" and the card count...
      int offset = (rNumGen == null) ? myRandom.classRandomInt(numberOfCards - i) : rNumGen.randomInt(numberOfCards - i);
      int j = i + offset;

      // ...and swap the 2 cards.
      card temp = cardArray[j];
      cardArray[j] = cardArray[i];
      cardArray[i] = temp;

      // Both cards get their indexWithinPile rewritten; when j equals i, both writes set the same
      // card.
      cardArray[j].indexWithinPile = j;
      cardArray[i].indexWithinPile = i;
      }
    } // shuffleCards


  //---------------------------------------------------------------------------------------------------

  public void calculateSpread(boolean animate)
    {
    // Below this point every index under numberOfCards must hold a card.
    if (numberOfCards <= 0)
      return;

    if ((spreadType == spreadTypes.arcClockwise) || (spreadType == spreadTypes.arcCounterClockwise) || (spreadType == spreadTypes.arcCentered))
      {
      // This is radiusCardDiagonal / hubRadius converted from radians to degrees. A diagonal of 1
      // on a hub radius of 3 takes about 19.1 degrees, so 20 cards (about 382) exceed the default
      // 340 maximum and shrink to 17 degrees each.
      double cardArc = radiusCardDiagonal * 180.0d / (Math.PI * hubRadius);  // arc taken by one card, in degrees

      // Shrink the per-card arc so the whole spread fits within the max arc.
      if (cardArc * (double)numberOfCards > spreadMaxArc)
        cardArc = spreadMaxArc / (double)numberOfCards;

      if ((spreadType == spreadTypes.arcClockwise) || (spreadType == spreadTypes.arcCentered))
        cardArc = -cardArc;  // clockwise runs toward negative angles

      // Rotate the tilt of the cards with their overall rotation.
      double angle = cardAngle * kMathDegreesToRadian;
      double tiltX = Math.sin(angle) * kCardTiltAngle;
      double tiltY = Math.cos(angle) * kCardTiltAngle;

      if (spreadType == spreadTypes.arcCounterClockwise)
        {
        // Reverse the tilt for the opposite direction.
        tiltX = -tiltX;
        tiltY = -tiltY;
        }

      double startDegrees = spokeDirection;
      // Backing up by half the total span centres the fan on spokeDirection. For example, 5 cards
      // at -10 degrees each start 20 degrees past the spoke and end 20 degrees before it.
      if (spreadType == spreadTypes.arcCentered)
        startDegrees -= (double)(numberOfCards - 1) * cardArc * 0.5d;

      // radius here is a z depth, not a distance: each card sits spreadDepthStack above the one
      // below it.
      double radius = 0.0d;

      for (int i = 0; i < numberOfCards; i++)
        {
        double currentDegrees = (double)i * cardArc + startDegrees;
        double angleRad = currentDegrees * kMathDegreesToRadian;
        double tempX = hubX + (hubRadius * Math.cos(angleRad));
        double tempY = hubY + (hubRadius * Math.sin(angleRad));

        // A card at currentDegrees 90 with cardAngle 0 gets rotation 0. The single wrap is only
        // enough when the sum lies within one turn of -180..180.
        double tempDegrees = currentDegrees + cardAngle - 90.0d;
        if (tempDegrees > 180.0d)
          tempDegrees -= 360.0d;
        else if (tempDegrees < -180.0d)
          tempDegrees += 360.0d;

        card currentCard = cardArray[i];
        currentCard.setLocation(tempX, tempY, locationZ + radius, tiltX, tiltY, tempDegrees, currentCard.isFaceUp, animate ? card.animationTypes.drift : card.animationTypes.none);

        radius += spreadDepthStack;
        }
      } // if arcs

    else
      {
      // Stacks, Linear, Spread-Recents and Exponentials
      double degreeOfChange;
      double lengthStraight = 0.0d;
      double radius = 0.0d;
      double angleRad = spreadDirection * kMathDegreesToRadian;
      double cosDir = Math.cos(angleRad);
      double sinDir = Math.sin(angleRad);

      double angle = cardAngle;
      // A pile with a spoke radius turns its cards with the spoke; spokeDirection 90 leaves
      // cardAngle unchanged.
      if ((spokeRadiusViaX != 0.0d) || (spokeRadiusViaY != 0.0d))
        angle += spokeDirection - 90;

      // A single adjustment brings the angle into -180..180 only when it starts within one turn of
      // that range.
      if (angle > 180.0d)
        angle -= 360.0d;
      else if (angle < -180.0d)
        angle += 360.0d;

      // With weave, alternate cards are turned to either side of the base angle.
      double leftAngle = angle;
      double rightAngle = angle;

      if (spreadWeave)
        {
        leftAngle = angle - 25.0d;
        if (leftAngle < -180.0d)
          leftAngle += 360.0d;
        rightAngle = angle + 25.0d;
        if (rightAngle > 180.0d)
          rightAngle -= 360.0d;
        }

      double leftTiltX = 0.0d;
      double leftTiltY = 0.0d;
      double rightTiltX = 0.0d;
      double rightTiltY = 0.0d;

      // Only the linear spreads are tilted.
      if ((spreadType == spreadTypes.linear) || (spreadType == spreadTypes.spreadRecent) || (spreadType == spreadTypes.spread2) || (spreadType == spreadTypes.spread3) || (spreadType == spreadTypes.exponential))
        {
        if (spreadWeave)
          {
          degreeOfChange = (spreadDirection - leftAngle) * kMathDegreesToRadian;
          leftTiltX = -(kCardTiltAngle * Math.sin(degreeOfChange));
          leftTiltY = kCardTiltAngle * Math.cos(degreeOfChange);

          degreeOfChange = (spreadDirection - rightAngle) * kMathDegreesToRadian;
          rightTiltX = -(kCardTiltAngle * Math.sin(degreeOfChange));
          rightTiltY = kCardTiltAngle * Math.cos(degreeOfChange);
          }

        else
          {
          if (angle == 0.0d)
            {
            leftTiltX = -(kCardTiltAngle * sinDir);
            leftTiltY = kCardTiltAngle * cosDir;
            }
          else
            {
            // Tilt along the spread direction relative to the card's own angle.
            degreeOfChange = (spreadDirection - angle) * kMathDegreesToRadian;
            leftTiltX = -(kCardTiltAngle * Math.sin(degreeOfChange));
            leftTiltY = kCardTiltAngle * Math.cos(degreeOfChange);
            }

          rightTiltX = leftTiltX;
          rightTiltY = leftTiltY;
          }
        } // if linear

      // Range of cards that get an offset
      int startFrom = ((spreadType == spreadTypes.spreadRecent) ? spreadRecentStart : 0);
      int endThrough = numberOfCards;

      if (spreadType == spreadTypes.spread3)
        {
        if (numberOfCards > 3)
          startFrom = numberOfCards - 3;
        else
          startFrom = 0;
        }
      else if (spreadType == spreadTypes.spread2)
        endThrough = (numberOfCards > 2 ? 2 : numberOfCards);

      // Walk through the offset cards to determine the total length of the spread.
      double upLength = 0.0d;
      double downLength = 0.0d;
      // The step after a card depends on that card's face, so the card below (i - 1) decides each
      // step, matching the placement loop.
      for (int i = 1 + startFrom; i < endThrough; i++)
        {
        if (cardArray[i-1].isFaceUp)
          upLength += spreadLengthFaceUp;
        else
          downLength += spreadLengthFaceDown;
        }

      // The length loop above must run before this decrement. After it, endThrough is the
      // exclusive bound of cards whose own step is added. With 7 cards and spread3, cards 0..4
      // share offset 0 and cards 5 and 6 sit one and two steps out. With spread2 only card 0 adds
      // a step, so cards 1 and up share a single offset.
      endThrough--;

      // A limited pile spreads its next-to-top card less.
      if (limited)
        upLength -= spreadLengthFaceUp * 0.6f;  // weird tweak fudge factor

      // A tailbone reserve pile needs room for one more face-up offset.
      if ((spreadTailbone) && (pileType == pileTypes.reserve))
        upLength += spreadLengthFaceUp;

      double leftOffsetStraight;
      double leftOffsetAngle;
      double rightOffsetStraight;
      double rightOffsetAngle;

      double faceUpLength = spreadLengthFaceUp;
      double faceDownLength = spreadLengthFaceDown;
      double scale = 1.0d;
      double threshold = 0.0d;

      // An over-long spread is squeezed by scale = max / total. Linear kinds shrink every step by
      // it. Exponential keeps full steps and records the excess as threshold: a total of 10 and a
      // max of 6 give scale 0.6 and threshold 4. With spreadLengthMax at its reset value of 0 and
      // any nonzero step, a linear kind gets scale 0 and every card lands on the pile location.
      if ((upLength + downLength) > spreadLengthMax)
        {
        scale = spreadLengthMax / (upLength + downLength);
        if (spreadType == spreadTypes.exponential)
          threshold = (upLength + downLength) - (upLength + downLength) * scale;
        else
          {
          faceUpLength *= scale;
          faceDownLength *= scale;
          }
        }

      // Weave shifts alternate cards a quarter of radiusCardDiagonal to either side, perpendicular
      // to the spread direction.
      double weaveX = sinDir * radiusCardDiagonal * 0.25d;
      double weaveY = radiusCardDiagonal * cosDir * 0.25d;

      for (int i = 0; i < numberOfCards; i++)
        {
        double offset = lengthStraight;

        // If we have an exponential spread, squeeze the offsets more toward the top of the pile.
        if ((spreadType == spreadTypes.exponential) && (threshold != 0.0d) && (numberOfCards > 1))
          {
          // For example, with 5 cards and threshold 4, card 2 has ratioToGo 0.5 and loses 0.75 * 4
          // = 3. With uniform steps and no limited or tailbone adjustment, the top card lands
          // exactly at spreadLengthMax.
          double ratioToGo = 1.0d - ((double)i / (double)(numberOfCards - 1));
          offset = lengthStraight - ((1.0d - (ratioToGo * ratioToGo)) * threshold);  // no reduction for the bottom card, the full threshold for the top card
          // Lower cards can be reduced below zero; they are held at the pile location.
          if (offset < 0.0d)
            offset = 0.0d;
          }

        leftOffsetStraight = cosDir * offset;
        leftOffsetAngle = offset * sinDir;
        rightOffsetStraight = cosDir * offset;
        rightOffsetAngle = offset * sinDir;

        card currentCard = cardArray[i];

        // The top card of a tailbone auxiliary pile is placed apart from the spread: at x 0,
        // rotated -90 degrees with a fixed tilt, keeping only its y offset.
        if ((spreadTailbone) && (pileType == pileTypes.auxiliary) && (i == (numberOfCards - 1)))
          currentCard.setLocation(0, locationY + leftOffsetAngle, locationZ + radius, 0, kCardTiltAngle, -90, currentCard.isFaceUp, animate ? card.animationTypes.drift : card.animationTypes.none);

        else
          {
          // Without spreadFlipWeave, even-index cards take the left angle and offset and odd-index
          // cards the right; the flag swaps the sides. Without weave both sides are identical.
          if ((i & 1) == (spreadFlipWeave ? 1 : 0))
            {
            if (spreadWeave)
              {
              leftOffsetStraight -= weaveX;
              leftOffsetAngle += weaveY;
              }
            currentCard.setLocation(locationX + leftOffsetStraight, locationY + leftOffsetAngle, locationZ + radius, leftTiltX, leftTiltY, leftAngle, currentCard.isFaceUp, animate ? card.animationTypes.drift : card.animationTypes.none);
            }
          else
            {
            if (spreadWeave)
              {
              rightOffsetStraight += weaveX;
              rightOffsetAngle -= weaveY;
              }
            currentCard.setLocation(locationX + rightOffsetStraight, locationY + rightOffsetAngle, locationZ + radius, rightTiltX, rightTiltY, rightAngle, currentCard.isFaceUp, animate ? card.animationTypes.drift : card.animationTypes.none);
            }
          }

        if ((i >= startFrom) && (i < endThrough))
          {
          if (currentCard.isFaceUp)
            {
            // Gives the card below the top only 40% of a face-up step. This must stay in step with
            // the 0.6 step taken off upLength before scaling; together they make up one face-up
            // step.
            if ((limited) && (i == (numberOfCards - 2)))
              lengthStraight += faceUpLength * 0.4f;  // weird tweak fudge factor
            else
              lengthStraight += faceUpLength;
            }

          else
            lengthStraight += faceDownLength;
          }

        radius += spreadDepthStack;
        } // for going through each card
      } // if "stacks", linear, spread-recents or exponentials
    } // calculateSpread


  //---------------------------------------------------------------------------------------------------

  public boolean cardsAreInSequence(card lower, card upper, int baseRank, int baseSuit, boolean transitMovement, boolean requireFaceUp)
    {
    if ((lower == null) || (upper == null))
      return false;
    if ((requireFaceUp) && ((!lower.isFaceUp) || (!upper.isFaceUp)))
      return false;

    // check SUIT first
    if (transitMovement)
      {
      // baseSuit 4 demands the exact same suit; baseSuit 2 demands only the same low bit of
      // valueSuit; any other value skips the suit test. Transit moves use this test in place of
      // buildSuit, so they can pass even when buildSuit is none.
      if ((baseSuit == 4) && (upper.valueSuit != lower.valueSuit))
        return false;
      else if ((baseSuit == 2) && ((upper.valueSuit & 1) != (lower.valueSuit & 1)))
        return false;
      }
    else switch (buildSuit)
      {
      // With no suit rule, no two cards form a sequence except in a transit move.
      case none:
        return false;
      case any:
        break;
      case sameSuit:
        if ((baseSuit == 4) && (upper.valueSuit != lower.valueSuit))
          return false;
        else if ((baseSuit == 2) && ((upper.valueSuit & 1) != (lower.valueSuit & 1)))
          return false;
        break;
      case sameColor:
        if ((upper.valueSuit & 1) != (lower.valueSuit & 1))
          return false;
        break;
      case altSuit:
        if (upper.valueSuit == lower.valueSuit)
          return false;
        break;
      case altColor:
        if ((upper.valueSuit & 1) == (lower.valueSuit & 1))
          return false;
        break;
      case following:
        // The upper card's suit must be one below the lower card's, wrapping mod 4: for example,
        // upper 3 on lower 0.
        if (((upper.valueSuit + 1) & 3) != lower.valueSuit)
          return false;
        break;
      }  // switch

    // then check RANK, relative to the base rank
    int upperRank = card.normalizeRankValue(upper.valueRank, baseRank);
    int lowerRank = card.normalizeRankValue(lower.valueRank, baseRank);

    switch (buildRank)
      {
      case none:
        return false;
      case any:
        break;

      case same:
        if (upperRank != lowerRank)
          return false;
        break;

      case sum:
        // The +2 counts each normalized rank from one: normalized 4 and 7 meet a buildSum of 13.
        if ((upperRank + lowerRank + 2) != buildSum)
          return false;
        break;

      case upFour:
        if ((upperRank == (lowerRank + 4))
          || ((buildWraps) && (upperRank < 4) && (lowerRank == (upperRank + 9))))
          break;
        return false;

      case upThree:
        if ((upperRank == (lowerRank + 3))
          || ((buildWraps) && (upperRank < 3) && (lowerRank == (upperRank + 10))))
          break;
        return false;

      case upTwo:
        // With buildWraps, counting up passes from 0x0C back to 0: lower 11 takes upper 0, and
        // lower 12 takes upper 1.
        if ((upperRank == (lowerRank + 2))
          || ((buildWraps) && (upperRank < 2) && (lowerRank == (upperRank + 11))))
          break;
        return false;

      case upOne:
        if ((upperRank == (lowerRank + 1))
          || ((buildWraps) && (upperRank == 0) && (lowerRank == 0x0C)))
          break;
        return false;

      case downOne:
        if ((upperRank == (lowerRank - 1))
          || ((buildWraps) && (upperRank == 0x0C) && (lowerRank == 0)))
          break;
        return false;

      case downTwo:
        // The wrap mirrors upTwo: lower 0 takes upper 11.
        if ((upperRank == (lowerRank - 2))
          || ((buildWraps) && (lowerRank < 2) && (upperRank == (lowerRank + 11))))
          break;
        return false;

      case upDownOne:
        if ((upperRank == (lowerRank + 1)) || (upperRank == (lowerRank - 1)))
          break;
        else if ((buildWraps) && (((upperRank == 0) && (lowerRank == 0x0C))
          || ((upperRank == 0x0C) && (lowerRank == 0))))
          break;
        return false;

      case upDownTwo:
        if ((upperRank == (lowerRank + 2)) || (upperRank == (lowerRank - 2)))
          break;
        else if ((buildWraps) && (((upperRank < 2) && (lowerRank == (upperRank + 11)))
          || ((lowerRank < 2) && (upperRank == (lowerRank + 11)))))
          break;
        return false;
      }  // switch

    return true;
    } // cardsAreInSequence


  //---------------------------------------------------------------------------------------------------

  public boolean cardsAreInSequence(card lower, card upper, int baseRank, int baseSuit, boolean transitMovement)
    {
    // This short form does not require the cards to be face up.
    return cardsAreInSequence(lower, upper, baseRank, baseSuit, transitMovement, false);
    }


  //---------------------------------------------------------------------------------------------------

  public int numCardsInSequence(int baseRank, int baseSuit, boolean suitOrColorSequence)
    {
    // Go down the pile and determine how many cards, starting at the top, are face up and in sequence.
    if (numberOfCards <= 0)
      return 0; // pile is empty
    if (!cardArray[numberOfCards - 1].isFaceUp)
      return 0; // top-most card is face down
    if ((buildRank == buildRankTypes.any) && (buildSuit == buildSuitTypes.any))
      return 0;  // any card builds on any card, so there is no sequence

    // A face-up top card alone counts as a run of 1.
    int numCards = 1;
    // Pairs are checked by the baseSuit rule only when this pile plays suitSequence; otherwise
    // buildSuit decides. Each pair must be face up, and counting stops at the first break.
    suitOrColorSequence = ((suitOrColorSequence) && (rulePlayFrom == playFromTypes.suitSequence));

    for (int i = numberOfCards - 1; i > 0; i--)
      {
      if (cardsAreInSequence(cardArray[i-1], cardArray[i], baseRank, baseSuit, suitOrColorSequence, true))
        numCards++;
      else
        return numCards;
      }

    return numCards;
    }


  //---------------------------------------------------------------------------------------------------

  public int numCardsFaceUp()
    {
    // Go down the pile and determine how many cards, starting at the top, are face up.

    int i = numberOfCards - 1;
    int count = 0;

    // Returns 0 for an empty pile or a face-down top card.
    while ((i >= 0) && (cardArray[i].isFaceUp))
      {
      count++;
      i--;
      }

    return count;
    }


  //---------------------------------------------------------------------------------------------------

  public boolean isTransitPile()
    {
    // When moving cards around, we can use empty piles if they allow any cards to be played on them.
    if (numberOfCards != 0)
      return false;
    if (buildEmpty != buildEmptyTypes.any)
      return false;
    if (rulePlayFrom == playFromTypes.none)
      return false;
    if (noTransit)
      return false;
    // numberOfCards is 0 at this point, so buildNoEmptyExclude alone lifts the exclusions.
    if ((buildNumExclusions == 0) || ((buildNoEmptyExclude) && (numberOfCards == 0)))
      return true;

    // A pile that excludes its own type (other than foundations) from building can't be used for transit moves.
    for (int d = 0; d < buildNumExclusions; d++)
      if ((buildExclusions[d] != pileTypes.foundation)
        && (buildExclusions[d] == pileType) && ((buildSuit != buildSuitTypes.none) || (buildRank != buildRankTypes.none)))
        return false;

    return true;
    } // isTransitPile


  //---------------------------------------------------------------------------------------------------

  public int transitNumMoves(int numCards, int numTransitPiles, int numTransitCells)
    {
    if (numCards <= 1)
      return 1;

    // When this pile is itself an empty transit pile, one slot is taken off the counts: a cell if
    // there is one, otherwise a pile.
    if (isTransitPile())
      {
      if (numTransitCells == 0)
        numTransitPiles--;
      else
        numTransitCells--;
      }

    // A run of n cards takes 2 * (n - 1) + 1 moves when every card but the last can be parked,
    // plus two for each card that can't. For example, 4 cards with 1 pile and 1 cell give 7 + 2 *
    // (3 - 2) = 9.
    int minMoves = (2 * (numCards - 1)) + 1;
    int extra = (numCards - 1) - (numTransitPiles + numTransitCells);

    // Add two moves for each card that can't be parked in a transit pile or cell.
    if (extra > 0)
      minMoves += extra * 2;

    return minMoves;
    } // transitNumMoves


  //---------------------------------------------------------------------------------------------------

  public boolean canPlayCard(card candidate, int baseRank, int baseSuit)
    {
    if (candidate == null)
      return false;

    if (numberOfCards == 0)
      {
      // An empty pile only accepts what its buildEmpty rule allows.
      switch (buildEmpty)
        {
        case none:
          return false;
        case any:
          break;
        // These accept any card here; their source-pile restrictions are applied in canPlayToPile.
        case reserveOnly:
        case tableauOnly:
        case stockWasteOnly:
        case anySingleCard:
        case anyForeign:
          break;
        case baseRank:
          // With a negative baseRank, only a foundation accepts a card under the baseRank rule,
          // and it accepts any rank.
          if (baseRank < 0)
            return (pileType == pileTypes.foundation);
          if (candidate.valueRank != baseRank)
            return false;
          break;

        case specificRank:
          if (candidate.valueRank != buildEmptyRank)
            return false;
          break;

        case antibaseRank:
          if (baseRank < 0)
            return false;
          if (candidate.valueRank != card.getAntibaseValue(baseRank))
            return false;
          break;

        case basePlusOne:
          if (baseRank < 0)
            return false;
          // Wraps past the top rank: baseRank 12 asks for rank 0.
          int r = baseRank + 1;
          if (r >= 13)
            r -= 13;
          if (candidate.valueRank != r)
            return false;
          break;
        }

      return true;
      }

      // Otherwise the candidate must build on the top card of the pile.
      return cardsAreInSequence(cardArray[numberOfCards - 1], candidate, baseRank, baseSuit, false);
    } // canPlayCard


  //---------------------------------------------------------------------------------------------------

  public boolean canPlayToPile(pile potentialSource, int indexWithinSource, int baseRank, int baseSuit, int numTransitPiles, int numTransitCells, boolean limitToSameParent, boolean onlyOneCard)
  {
  int numCards;

  if ((potentialSource == null) || (potentialSource.numberOfCards == 0))
    return false;

  if (potentialSource.indexWithinLayout == indexWithinLayout)
    return false;  // they're the same pile

  if (numCardsToDiscard != 0)
    return false;  // this pile is pending cards to be DISCARDED -- no plays can be put onto such a pile.

  if (isBeingDragged)
    return false;

  if (rulePlayTo == playToTypes.none)
    return false;

  // Nothing can be played onto these pile types.
  if ((pileType == pileTypes.none) || (pileType == pileTypes.deal) || (pileType == pileTypes.discard) || (pileType == pileTypes.endGame))
    return false;

  // Piles overlapping this one must be empty and not being dragged.
  if (overlapPile1 != null)
    if ((overlapPile1.numberOfCards != 0) || (overlapPile1.dragPile != null))
      return false;
  if (overlapPile2 != null)
    if ((overlapPile2.numberOfCards != 0) || (overlapPile2.dragPile != null))
      return false;

  // A canfield source can't play onto a pile of its own type, unless limited to the same parent.
  if ((potentialSource.rulePlayFrom == playFromTypes.canfield) && (pileType == potentialSource.pileType) && (!limitToSameParent))
    return false;

  if (limited)
    return false;

  // An out-of-range index falls back to 0, the bottom card, so the whole source pile becomes the
  // run considered.
  if ((indexWithinSource < 0) || (indexWithinSource >= potentialSource.numberOfCards))
    indexWithinSource = 0;

  // Can't move a locked card.
  if (!potentialSource.cardArray[indexWithinSource].canMove)
    return false;

  // The card CANNOT be moved if it is face down.
  if (!potentialSource.cardArray[indexWithinSource].isFaceUp)
    return false;

  // If there is a face-down card at the top of this destination pile, nothing can be placed onto it.
  if ((numberOfCards > 0) && (!cardArray[numberOfCards - 1].isFaceUp))
    return false;

  // Number of cards being moved: one, or everything from the chosen card up.
  if ((potentialSource.rulePlayFrom != playFromTypes.anySingleCard) && (!onlyOneCard))
    numCards = potentialSource.numberOfCards - indexWithinSource;
  else
    numCards = 1;

  // Can this destination store that number of cards?
  if ((buildMaxCards >= 0) && ((numberOfCards + numCards) > buildMaxCards))
    return false;

  // Only a complete 13-card sequence can go to a fullSequence pile.
  if ((rulePlayTo == playToTypes.fullSequence) && (numCards != 13))
    return false;

  // No transit piles or cells are used for moves onto this pile.
  if (noTransit)
    numTransitPiles = numTransitCells = 0;

  // With no free piles or cells, transitNumCards gives 1, so a topCard or topOrAll source moves
  // only single cards here. If this pile is itself an empty transit pile, one slot is subtracted
  // first. topOrAll with limitToSameParent is exempt from this limit.
  if (rulePlayTo == playToTypes.anySingleCard)
    {
    // Yes only if ONE card is being moved.
    if (numCards > 1)
      return false;
    }

  else
    {
    // A topCard / topOrAll source can only move as many cards at once as the transit piles and cells allow.
    if ((numCards > 1)
      && ((potentialSource.rulePlayFrom == playFromTypes.topCard) || (potentialSource.rulePlayFrom == playFromTypes.topOrAll))
      && (!((potentialSource.rulePlayFrom == playFromTypes.topOrAll) && (limitToSameParent)))
      && (numCards > transitNumCards(numTransitPiles, numTransitCells, isTransitPile())))
      return false;
    }

  // ruleMinToPlayTo counts cards already on this pile, so when it is above 0 an empty pile rejects
  // everything.
  if (numberOfCards < ruleMinToPlayTo)
    return false;

  // Can't build cards onto THIS pile FROM certain sources.
  if ((buildNumExclusions != 0) && ((!buildNoEmptyExclude) || (numberOfCards != 0)))
    for (int i = 0; i < buildNumExclusions; i++)
      if (potentialSource.pileType == buildExclusions[i])
        return false;

  // A moved run of cards must itself be in sequence.
  if (((rulePlayTo == playToTypes.anySequence) || (rulePlayTo == playToTypes.fullSequence)) && (numCards > 1))
    for (int i = indexWithinSource + 1; i < potentialSource.numberOfCards; i++)
      if (!cardsAreInSequence(potentialSource.cardArray[i-1], potentialSource.cardArray[i], baseRank, baseSuit, false))
        return false;

  // An empty anyForeign pile can't be filled from a pile of its own type.
  if ((numberOfCards == 0) && (buildEmpty == buildEmptyTypes.anyForeign) && (potentialSource.pileType == pileType))
    return false;

  // Only reserves can fill an empty reserveOnly pile.
  if ((numberOfCards == 0) && (buildEmpty == buildEmptyTypes.reserveOnly) && (potentialSource.pileType != pileTypes.reserve))
    return false;

  // Only tableaus can fill an empty tableauOnly pile.
  if ((numberOfCards == 0) && (buildEmpty == buildEmptyTypes.tableauOnly) && (potentialSource.pileType != pileTypes.tableau))
    return false;

  // Only stock or waste can fill an empty stockWasteOnly pile.
  if ((numberOfCards == 0) && (buildEmpty == buildEmptyTypes.stockWasteOnly) && (potentialSource.pileType != pileTypes.stock) && (potentialSource.pileType != pileTypes.waste))
    return false;

  // Only the top card can fill an empty anySingleCard pile, unless the source plays any single card.
  if ((numberOfCards == 0) && (buildEmpty == buildEmptyTypes.anySingleCard) && (indexWithinSource != (potentialSource.numberOfCards - 1)) && (potentialSource.rulePlayFrom != playFromTypes.anySingleCard))
    return false;

  // If we can build from the stock, and this card is from it, then yes!
  if ((buildFromStock) && (potentialSource.pileType == pileTypes.stock))
    return true;

  // Every earlier rule must pass first. The buildFromStock shortcut above skips only this rank and
  // suit test, after the empty-pile source checks have already applied.
  return canPlayCard(potentialSource.cardArray[indexWithinSource], baseRank, baseSuit);
  } // canPlayToPile


  //---------------------------------------------------------------------------------------------------

  public boolean canPlayFromPile(int indexWithinPile, int baseRank, int baseSuit, int numTransitPiles, int numTransitCells)
    {
    int indexCard, firstCard, lastCard;

    // fillTableau and the max sentinel never allow plays from this pile.
    if ((rulePlayFrom == playFromTypes.none) || (rulePlayFrom == playFromTypes.fillTableau) || (rulePlayFrom == playFromTypes.max))
      return false;

    if (numberOfCards == 0)
      return false;

    // An out-of-range index is treated as the bottom card.
    if ((indexWithinPile < 0) || (indexWithinPile >= numberOfCards))
      indexCard = 0;
    else
      indexCard = indexWithinPile;

    // Nothing can be played from a pile being dragged or from these pile types.
    if ((isBeingDragged) || (pileType == pileTypes.none) || (pileType == pileTypes.deal) || (pileType == pileTypes.discard) || (pileType == pileTypes.endGame))
      return false;

    // Can't drag face-down cards, of course.
    if (!cardArray[indexCard].isFaceUp)
      return false;

    // A single-card source returns before the overlap and foundation checks below.
    if (rulePlayFrom == playFromTypes.anySingleCard)
      return true;

    // Piles overlapping this one must be empty and not being dragged.
    if (overlapPile1 != null)
      if ((overlapPile1.numberOfCards != 0) || (overlapPile1.dragPile != null))
        return false;
    if (overlapPile2 != null)
      if ((overlapPile2.numberOfCards != 0) || (overlapPile2.dragPile != null))
        return false;

    // The bottom card of a foundation can't be played from it.
    if ((indexCard == 0) && (pileType == pileTypes.foundation))
      return false;

    // Within the number of cards the transit piles allow, the top card can always be played.
    if (indexCard >= (numberOfCards - transitNumCards(numTransitPiles, numTransitCells, false)))
      {
      // The chosen card lies within the top transitNumCards cards. For these rules only the top
      // card itself returns at once; the others fall through to the checks below.
      if ((rulePlayFrom == playFromTypes.topCard) || (rulePlayFrom == playFromTypes.topOrAll) || (rulePlayFrom == playFromTypes.canfield) || (rulePlayFrom == playFromTypes.anySequence) || (rulePlayFrom == playFromTypes.suitSequence))
        if (indexCard == (numberOfCards - 1))
          {
          return true;
          }
      }
    else if (rulePlayFrom == playFromTypes.topCard)  // more cards than the transit piles allow
      return false;

    // Only the top card of a stacked pile can be played.
    if ((spreadType == spreadTypes.stack) && (indexCard < (numberOfCards - 1)))
      return false;

    // All cards from this one up must be face up.
    firstCard = indexCard + 1;
    lastCard = numberOfCards - 1;

    for (int i = firstCard; i <= lastCard; i++)
      if (!cardArray[i].isFaceUp)
        return false;

    // anyPlus needs only a face-up run from the chosen card to the top.
    if (rulePlayFrom == playFromTypes.anyPlus)
      return true;  // anyPlus

    else if ((rulePlayFrom == playFromTypes.allCards) || (rulePlayFrom == playFromTypes.topOrAll) || (rulePlayFrom == playFromTypes.canfield))
      {
      // The whole face-up run can be moved: the card below must not be face up.
      if ((indexCard == 0) || (!cardArray[indexCard - 1].isFaceUp))
        return true;
      else if (rulePlayFrom != playFromTypes.topOrAll)
        return false;
      }

    // suitSequence checks pairs with the baseSuit rule, as a transit move, instead of buildSuit.
    // topOrAll reaches this point when the chosen card is not the bottom of its face-up run.
    boolean sameSuitOrColor = (rulePlayFrom == playFromTypes.suitSequence);

    // The cards above must be in sequence.
    for (int i = firstCard; i <= lastCard; i++)
      if (!cardsAreInSequence(cardArray[i-1], cardArray[i], baseRank, baseSuit, sameSuitOrColor, false))
        return false;

    return true;
    } // canPlayFromPile


  //---------------------------------------------------------------------------------------------------

  public void moveCardWithinPile(int fromCardIndex, int toCardIndex)
    {
    // Both indices must be below numberOfCards. The cards in between shift one slot toward
    // fromCardIndex, with their indexWithinPile kept in step; the count and the spread are
    // unchanged.
    card cardToMove = cardArray[fromCardIndex];

    if (toCardIndex < fromCardIndex)
      for (int i = fromCardIndex; i > toCardIndex; --i)
        {
        cardArray[i] = cardArray[i-1];
        ++cardArray[i].indexWithinPile;
        }
    else if (toCardIndex > fromCardIndex)
      for (int i = fromCardIndex; i < toCardIndex; i++)
        {
        cardArray[i] = cardArray[i+1];
        --cardArray[i].indexWithinPile;
        }

    cardArray[toCardIndex] = cardToMove;
    cardArray[toCardIndex].indexWithinPile = toCardIndex;
    }


  //---------------------------------------------------------------------------------------------------

  public void insertCard(card newCard, boolean faceUp, boolean calcCoords, card.animationTypes animType, int indexWithinPile, double timeDelay)
    {
    if (newCard == null)
      return;  // safety check
    if (numberOfCards >= kMaxCardsPerPile)
      return;

    // indexWithinPile must lie in 0..numberOfCards; cards from that index up move one slot higher.
    for (int i = numberOfCards; i > indexWithinPile ; --i)
      {
      cardArray[i] = cardArray[i-1];
      ++cardArray[i].indexWithinPile;
      }

    numberOfCards++;

    newCard.indexOfPile = indexWithinLayout;
    newCard.indexWithinPile = indexWithinPile;
    cardArray[indexWithinPile] = newCard;

    // The card is set to the pile's own location and angle; calculateSpread, when requested, then
    // gives it its spread position.
    newCard.setLocation(locationX, locationY, locationZ, newCard.angleX, newCard.angleY, cardAngle, faceUp, animType, null, timeDelay);

    if (calcCoords)
      calculateSpread(animType != card.animationTypes.none);
    } // insertCard


  //---------------------------------------------------------------------------------------------------

  public void addCardToPile(card newCard, boolean faceUp, boolean calcCoords, card.animationTypes animType, card startedAfterCard, double timeDelay)
    {
    if (newCard == null)
      return;  // safety check
    if (numberOfCards >= kMaxCardsPerPile)
      return;

    newCard.indexOfPile = indexWithinLayout;
    newCard.indexWithinPile = numberOfCards;
    cardArray[numberOfCards++] = newCard;

    newCard.setLocation(locationX, locationY, locationZ, newCard.angleX, newCard.angleY, cardAngle, faceUp, animType, startedAfterCard, timeDelay);

    if (calcCoords)
      calculateSpread(animType != card.animationTypes.none);
    } // addCardToPile


  //---------------------------------------------------------------------------------------------------

  public void addCardToPile(card newCard, boolean faceUp, boolean calcCoords, card.animationTypes animType, card startedAfterCard)
    {
    addCardToPile(newCard, faceUp, calcCoords, animType, startedAfterCard, 0.0d);
    }


  //---------------------------------------------------------------------------------------------------

  public void addCardToPile(card newCard, boolean faceUp, boolean calcCoords, card.animationTypes animType)
    {
    addCardToPile(newCard, faceUp, calcCoords, animType, null,0.0d);
    }



  //---------------------------------------------------------------------------------------------------

  public void addCardToPile(card newCard)
    {
    // This form only records the card: no location, face or spread is set, and the caller must
    // handle them.
    if (newCard == null)
      return;  // safety check
    if (numberOfCards >= kMaxCardsPerPile)
      return;

    newCard.indexOfPile = indexWithinLayout;
    newCard.indexWithinPile = numberOfCards;
    cardArray[numberOfCards++] = newCard;
    }


  //---------------------------------------------------------------------------------------------------

  public card removeCardFromPile(int cardIndex, boolean calcCoords)
    {
    // An out-of-range index returns null and leaves the pile unchanged.
    if ((cardIndex < 0) || (cardIndex >= numberOfCards))
      return null;

    card cardToRemove = cardArray[cardIndex];

    cardToRemove.indexOfPile = -1; // not in a pile
    cardToRemove.indexWithinPile = -1; // not in a pile

    numberOfCards--;

    for (int i = cardIndex; i < numberOfCards; i++)
      {
      cardArray[i] = cardArray[i+1];
      --cardArray[i].indexWithinPile;
      }

    // Keeps every slot at or above numberOfCards null.
    cardArray[numberOfCards] = null;

    // A recalculation here always animates.
    if (calcCoords)
      calculateSpread(true);

    return cardToRemove;
    } // removeCardFromPile


  //---------------------------------------------------------------------------------------------------

  public void moveCardToBottom(int cardValueInitial, boolean calcCoords)
    {
    // Search for the card and...
    for (int i = 1; i < numberOfCards; i++)
      {
      // The search starts at 1 because a match at 0 is already at the bottom. Only the first match
      // moves, and no match leaves the pile as it is.
      if (cardArray[i].valueMaster == cardValueInitial)
        {
        card cardToMove = cardArray[i];

        for (int j = i; j > 0; j--)
          {
          cardArray[j] = cardArray[j-1];
          cardArray[j].indexWithinPile++;
          }

        cardArray[0] = cardToMove;
        cardArray[0].indexWithinPile = 0;

        if (calcCoords)
          calculateSpread(false);

        return;
        }
      }
    }


  //---------------------------------------------------------------------------------------------------

  public void moveCardToTop(int cardValueInitial, boolean calcCoords)
    {
    // Search for the card and...
    for (int i = numberOfCards - 2; i >= 0; i--)
      {
      // The search runs downward from the card below the top, so the match nearest the top is the
      // one moved.
      if (cardArray[i].valueMaster == cardValueInitial)
        {
        card cardToMove = cardArray[i];

        for (int j = i; j < numberOfCards - 1; j++)
          {
          cardArray[j] = cardArray[j+1];
          cardArray[j].indexWithinPile--;
          }

        cardArray[numberOfCards-1] = cardToMove;
        cardArray[numberOfCards-1].indexWithinPile = numberOfCards - 1;

        if (calcCoords)
          calculateSpread(false);

        return;
        }
      }
    }


  //---------------------------------------------------------------------------------------------------

  public void transferCards(pile target, int startAtCard, int numCards, card.animationTypes animType, boolean flip)
    {
    // Cards move out of target and onto this pile in their original order; fancy is replaced for
    // every moved card.
    if (animType == card.animationTypes.fancy)
      animType = card.animationTypes.toBeContinued;

    // numCards 0 means every card from startAtCard up. The count is one more than that, but the
    // loop stops when target runs out.
    if (numCards == 0)
      numCards = target.numberOfCards - startAtCard + 1;

    card prevCard = null;

    while ((target.numberOfCards > startAtCard) && (numCards > 0))
      {
      card cardToMove = target.cardArray[startAtCard];
      boolean faceUp = cardToMove.isFaceUp;
      if (flip)
        faceUp = !faceUp;
      target.removeCardFromPile(startAtCard, false);
      // Each card's animation follows the previously moved card through prevCard. Both spreads are
      // computed once, after all moves.
      addCardToPile(cardToMove, faceUp, false, animType, prevCard);
      numCards--;
      prevCard = cardToMove;
      }

    target.calculateSpread(true);
    calculateSpread(true);
    } // transferCards


  //---------------------------------------------------------------------------------------------------

  public void transferCards(pile target, int startAtCard, card.animationTypes animType, boolean flip)
    {
    transferCards(target, startAtCard, 0, animType, flip);
    }


  //---------------------------------------------------------------------------------------------------

  public static int transitNumCards(int numTransitPiles, int numTransitCells, boolean isSource)
    {
    int numCards = 1;

    // An empty transit pile that is itself the destination can't also be used for transit.
    if (isSource)
      {
      if (numTransitCells == 0)
        numTransitPiles--;
      else
        numTransitCells--;
      }

    // Each transit pile doubles the run that can be moved and each cell adds one more multiple.
    // For example, 2 piles and 1 cell give 1 * 2 * 2 * (1 + 1) = 8 cards. A pile count driven to 0
    // or below by the subtraction above adds no doubling.
    while (numTransitPiles > 0)
      {
      numTransitPiles--;
      numCards *= 2;
      }

    numCards *= (numTransitCells + 1);

    return numCards;
    } // transitNumCards

  } // class pile
