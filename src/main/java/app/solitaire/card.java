/*
 * Models one playing card: its deck, suit and rank, packed into a single master index by static
 * helpers, plus the state that animates it between positions. setLocation records the target pose,
 * stores where the move starts in the from fields, and picks a duration by animation type; it may
 * also merge with a move already running. processFrame is then called with each frame's elapsed
 * time and writes the interpolated pose into the render fields. Velocity, the messy offsets and
 * the animPrevCard chain shape the arcing fancy move. One static flip direction is shared by all
 * cards.
 */
package app.solitaire;

import rendering.platform.myRandom;

public class card
{
    /**
     * Marks an unset pile position and is the numeric value of the undefined rank;
     * convertValueToRank turns any negative value back into ranks.undefined.
     */
    static public final int kUndefinedIndex = -1;

    static public final double kDurationReposition = 0.33333333;

    /**
     * Animation lengths, in the same units as the delta passed to processFrame: quick moves, drift
     * moves, the fancy rate per unit of distance (divided by diagonalCardRadius), and the floor
     * for any move that flips the card.
     */
    static final private double kDurationQuick = 0.075;
    static final private double kDurationDrift = 0.33333333;
    static final private double kDurationFancy = 0.04;
    static final private double kDurationMinFlip = 0.25;

    // warning: these two enums have their ordinal values associated with the index values stored in the card
    static public enum suits
    {
        heart,
        spade,
        diamond,
        club;
    }
	
    /**
     * undefined follows king at ordinal 13, so it lies outside the 0..12 values kept in valueRank;
     * convertRankToValue maps it to -1 rather than to its ordinal.
     */
    static public enum ranks
    {
        ace,
        deuce,
        three,
        four,
        five,
        six,
        seven,
        eight,
        nine,
        ten,
        jack,
        queen,
        king,
        undefined;
    }

    static public final int kNumSuits = 4;
    static public final int kNumRanks = 13;
    static public final int kNumCardsPerDeck = kNumSuits*kNumRanks;
    
    static private final suits [] suits_values = suits.values(); // keep a copy around for optimization
    static private final ranks [] ranks_values = ranks.values(); // keep a copy around for optimization

    /**
     * Relies on the declaration order of suits matching the stored suit values 0..3.
     */
    public static int convertSuitToValue( suits thisSuit )
    {
        return( thisSuit.ordinal() );
    }

    public static int convertRankToValue( ranks thisRank )
    {
        int thisRankVal;
        
        if( thisRank == ranks.undefined )
            thisRankVal = kUndefinedIndex;
        else
            thisRankVal = thisRank.ordinal();
        
        return( thisRankVal );
    }

    /**
     * No range check: a value outside 0..3 throws ArrayIndexOutOfBoundsException.
     */
    public static suits convertValueToSuit( int thisSuitVal )
    {
        return(suits_values [thisSuitVal]);
    }

    /**
     * Any negative value gives undefined, and 0..12 give ace..king. 13 also gives undefined
     * because that is its ordinal; larger values throw ArrayIndexOutOfBoundsException.
     */
    public static ranks convertValueToRank( int thisRankVal )
    {
        ranks thisRank;
        
        if( thisRankVal < 0 )
            thisRank = ranks.undefined;
        else
            thisRank = ranks_values [thisRankVal];
        
        return( thisRank );
    }

    /**
     * Packs a card into one integer: deck first, then suit, then rank. Example: deck 1, suit 2
     * (diamond), rank 10 (jack) gives 1*52 + 2*13 + 10 = 88. Values stay distinct only while suit
     * is in 0..3 and rank in 0..12; the three methods below decode them.
     */
    public static int convertValuesToMaster( int thisDeckVal, int thisSuitVal, int thisRankVal )
    {
        int	thisMasterIndex;

        thisMasterIndex = (thisDeckVal*kNumCardsPerDeck) + (thisSuitVal*kNumRanks) + thisRankVal;

        return( thisMasterIndex );
    }

    /**
     * Example: 88 / 52 = 1.
     */
    public static int convertMasterToDeck( int thisMasterIndex )
    {
        int thisDeckVal;

        thisDeckVal = thisMasterIndex / kNumCardsPerDeck;

        return( thisDeckVal );
    }
	
    /**
     * Strips the deck part first, then divides by ranks per suit: (88 % 52) / 13 = 36 / 13 = 2.
     */
    public static int convertMasterToSuit( int thisMasterIndex )
    {
        int thisSuitVal;

        thisSuitVal = (thisMasterIndex % kNumCardsPerDeck) / kNumRanks;

        return( thisSuitVal );
    }
	
    /**
     * Taking the remainder by 13 directly works because 52 is a multiple of 13: 88 % 13 = 10.
     */
    public static int convertMasterToRank( int thisMasterIndex )
    {
        int thisRankVal;

        thisRankVal = thisMasterIndex % kNumRanks;

        return( thisRankVal );
    }

    /**
     * Returns the rank value just below the given one, wrapping ace (0) round to king (12). Any
     * negative value, such as kUndefinedIndex, also yields 12. Example: 5 (six) gives 4 (five).
     */
    public static int getAntibaseValue( int thisRankVal )
    {
        int thisAntiVal;

        if( (thisRankVal <= 0) )
            thisAntiVal = kNumRanks - 1;
        else
            thisAntiVal = thisRankVal - 1;

        return( thisAntiVal );
    }

    /**
     * Enum form of getAntibaseValue; undefined is treated like ace and gives king.
     */
    public static ranks getAntibaseRank( ranks thisRank )
    {
        ranks thisAntiRank;
        
        if( (thisRank == ranks.ace) || (thisRank == ranks.undefined) )
            thisAntiRank = ranks.king;
        else
            thisAntiRank = convertValueToRank( convertRankToValue(thisRank) - 1 );

        return( thisAntiRank );
    }

    /**
     * Rotates a rank value so that thisBaseVal becomes 0, wrapping round 13. Example: rank 2
     * (three) with base 5 (six) gives 2 - 5 = -3, then +13 = 10. If either value is negative, the
     * rank comes back unchanged.
     */
    public static int normalizeRankValue( int thisRankVal, int thisBaseVal )
    {
        if( (thisRankVal >= 0) && (thisBaseVal >= 0) )
        {
            thisRankVal -= thisBaseVal;
            if( thisRankVal < 0 )
                thisRankVal += kNumRanks;
        }

        return( thisRankVal );
    }

    /**
     * Same rotation as normalizeRankValue, done on enums; if either rank is undefined, the input
     * rank is returned as it is.
     */
    public static ranks normalizeRank( ranks thisRank, ranks thisBaseRank )
    {
        int thisRankVal;
        
        if( (thisRank != ranks.undefined) && (thisBaseRank != ranks.undefined) )
        {
            thisRankVal = convertRankToValue( thisRank );
            thisRankVal -= convertRankToValue( thisBaseRank );

            if( thisRankVal < 0 )
                thisRankVal += kNumRanks;

            thisRank = convertValueToRank( thisRankVal );
        }
        
        return( thisRank );
    }

    /**
     * Being static, this one value is shared across every card instance.
     */
    private static boolean prevFlipFromNeg = false;	// direction of the previous flip, reused when a card flips in place

    /**
     * Size measures that scale arc height, fancy duration, the speed limit and the messy shift;
     * the fancy timing divides by diagonalCardRadius, so it should stay nonzero.
     */
    public double diagonalCardRadius = 1.0;
    public double cardScale = 1.0;
    /**
     * Scales how far a change in the messy offsets shifts the start pose of a fancy move.
     */
    public double messyFactor = 0.5;
    /**
     * Random offsets redrawn on fancy moves. They always stay within ±0.05 for X and Y and ±10
     * degrees for the Z angle; setLocation stores them here but never adds them to the location
     * fields.
     */
    public double locationMessyX;
    public double locationMessyY;
    public double angleMessyZ;
    /**
     * Target pose the card is moving to, or resting at.
     */
    public double locationX;
    public double locationY;
    public double locationZ;
    public double angleX;
    public double angleY;
    public double angleZ;
    /**
     * Momentum used only by fancy moves: it bends the path in processFrame and lengthens the
     * duration in setLocation. It is cleared whenever an animation finishes or is snapped.
     */
    public double velocityX;
    public double velocityY;
    public double velocityZ;
    /**
     * Pose for the current frame, interpolated by processFrame between the from pose and the
     * target.
     */
    public double renderAngleX;
    public double renderAngleY;
    public double renderAngleZ;
    public double renderLocationX;
    public double renderLocationY;
    public double renderLocationZ;
    /**
     * Fancy arc data: the straight-line travel length (never less than the previous card's), the
     * extra height added to the Z path, and a per-card scale that grows along a chain of cards.
     */
    private double animArcDistance;
    private double animArcLift;
    private double animArcScale;
    public int indexOfPile;
    public int indexWithinPile;
    public suits cardSuit;
    public ranks cardRank;
    /**
     * Numeric forms of the identity; valueMaster is the packed index from convertValuesToMaster.
     */
    public int valueDeck;
    public int valueSuit;
    public int valueRank;
    public int valueMaster;
    public boolean isFaceUp;
    public boolean isHidden;
    public boolean isHilighted;
    public boolean canMove;
    /**
     * Time left in the current animation. Zero means idle whatever animType says; processFrame
     * leaves animType unchanged when a move ends.
     */
    private double animTimeRemaining;
    /**
     * toBeContinued does no interpolation in processFrame and becomes fancy on the next
     * setLocation call that does not ask for none.
     */
    static public enum animationTypes
    {
        none,
        drift,
        quick,
        fancy,
        toBeContinued;
    }
    private static final animationTypes[] animationTypes_values = animationTypes.values(); // keep a copy around for optimization
    private animationTypes animType;
    private double animTimeDuration;
    /**
     * Card moved just before this one in a fancy chain; its arc scale and distance feed into this
     * card's arc.
     */
    private card animPrevCard;
    /**
     * True when the current fancy or toBeContinued move also turns the card over.
     */
    private boolean animFlipping;
    /**
     * Pose where the current animation started, including any half-turn added for a flip and any
     * messy shift.
     */
    private double fromLocationX;
    private double fromLocationY;
    private double fromLocationZ;
    private double fromAngleX;
    private double fromAngleY;
    private double fromAngleZ;
    
    /**
     * Stores both the enum and numeric forms of the identity, then clears all placement and
     * animation state. A negative rank, or a rank of 13, gives ranks.undefined; a suit outside
     * 0..3 throws.
     */
    public /*constructor*/ card( int thisDeckVal, int thisSuitVal, int thisRankVal )
    {
        cardSuit = convertValueToSuit( thisSuitVal );
        cardRank = convertValueToRank( thisRankVal );
        valueDeck = thisDeckVal;
        valueSuit = thisSuitVal;
        valueRank = thisRankVal;
        valueMaster = convertValuesToMaster( thisDeckVal, thisSuitVal, thisRankVal );
        reset();
    }
    
    /**
     * Decodes a master index first; for example, 88 builds deck 1, diamond, jack.
     */
    public /*constructor*/ card( int thisMasterVal )
    {
        this( convertMasterToDeck(thisMasterVal), convertMasterToSuit(thisMasterVal), convertMasterToRank(thisMasterVal) );
    }
    
    /**
     * Only resets state; the card keeps its identity and its size settings.
     */
    public void dispose()
    {
        reset();
    }

    /**
     * Returns the card to an unplaced, face-down, idle state at the origin. Identity, sizes,
     * messyFactor, the from pose and the arc fields keep their values; the next fancy move
     * recomputes the arc fields.
     */
    public void reset()
    {
        indexOfPile = kUndefinedIndex;
        indexWithinPile = kUndefinedIndex;

        isFaceUp = false;
        isHidden = false;
        isHilighted = false;
        canMove = false;

        locationX = locationY = locationZ = 0.0;
        locationMessyX = locationMessyY = angleMessyZ = 0.0;
        angleX = angleY = angleZ = 0.0;
        velocityX = velocityY = velocityZ = 0.0;
        renderLocationX = renderLocationY = renderLocationZ = 0.0;
        renderAngleX = renderAngleY = renderAngleZ = 0.0;

        animType = animationTypes.none;
        animTimeRemaining = 0.0;
        animTimeDuration = 0.0;
        animPrevCard = null;
        animFlipping = false;
    }
	
    /**
     * Advances the animation by one frame's elapsed time and updates only the render pose, never
     * the target. It does nothing when no time is left, the delta is not positive, or the type is
     * none.
     */
    public void processFrame( double thisDeltaTime )
    {
        double percentLeft;
        double percentDone;
        double renderTemporaryX;
        double renderTemporaryY;
        double renderTemporaryZ;
        double renderTemporaryAngleX;
        double renderTemporaryAngleY;
        double renderTemporaryAngleZ;

        if( animTimeRemaining <= 0.0 )
            return; // no animation, so no need to check it
        
        if( thisDeltaTime <= 0.0 )
            return; // no time has passed
        
        if( animType == animationTypes.none )
            return; // no animation, so no need to check it

        // Last frame: snaps to the exact target so rounding in the interpolation cannot leave the
        // card slightly off.
        if( thisDeltaTime >= animTimeRemaining )
        {
            // animation is over
            animTimeRemaining = 0.0;
            renderLocationX = locationX;
            renderLocationY = locationY;
            renderLocationZ = locationZ;
            renderAngleX = angleX;
            renderAngleY = angleY;
            renderAngleZ = angleZ;
            velocityX = velocityY = velocityZ = 0.0;
        }
        else
        {
            // animation is still in progress
            animTimeRemaining -= thisDeltaTime;
            // Fraction of the duration used so far; duration 0.3 with 0.075 left gives 0.75. Extra
            // time added in setLocation can push the remaining time past the duration, which would
            // make the fraction negative, so it is held at 0.
            percentLeft = animTimeRemaining / animTimeDuration;
            percentDone = 1.0 - percentLeft;
            if( percentDone < 0.0 )	percentDone = 0.0;
            renderTemporaryX = locationX - fromLocationX;
            renderTemporaryY = locationY - fromLocationY;
            renderTemporaryZ = locationZ - fromLocationZ;
            renderTemporaryAngleX = angleX - fromAngleX;
            renderTemporaryAngleY = angleY - fromAngleY;
            renderTemporaryAngleZ = angleZ - fromAngleZ;
            
            // Takes the shorter way round for each angle: going from 350 to 10 turns +20 degrees,
            // not -340. Only one 360 correction is applied, so a difference must stay within ±540.
            if( renderTemporaryAngleX > 180.0 )
                renderTemporaryAngleX -= 360.0;
            else if( renderTemporaryAngleX < -180.0 )
                renderTemporaryAngleX += 360.0;
            if( renderTemporaryAngleY > 180.0 )
                renderTemporaryAngleY -= 360.0;
            else if( renderTemporaryAngleY < -180.0 )
                renderTemporaryAngleY += 360.0;
            if( renderTemporaryAngleZ > 180.0 )
                renderTemporaryAngleZ -= 360.0;
            else if( renderTemporaryAngleZ < -180.0 )
                renderTemporaryAngleZ += 360.0;

            // Straight-line interpolation. toBeContinued matches neither branch, so the card stays
            // drawn where it is while its time runs down.
            if( (animType == animationTypes.drift) || (animType == animationTypes.quick) )
            {
                renderLocationX = fromLocationX + (renderTemporaryX*percentDone);
                renderLocationY = fromLocationY + (renderTemporaryY*percentDone);
                renderLocationZ = fromLocationZ + (renderTemporaryZ*percentDone);
                renderAngleX = fromAngleX + (renderTemporaryAngleX*percentDone);
                renderAngleY = fromAngleY + (renderTemporaryAngleY*percentDone);
                renderAngleZ = fromAngleZ + (renderTemporaryAngleZ*percentDone);
            }
            else if( animType == animationTypes.fancy )
            {
                // Velocity fades out linearly, and Z also carries the arc lift. Multiplying by (1
                // - p) and then by p again below gives an extra offset shaped like a parabola:
                // zero at both ends and largest midway. At p = 0.5, Z gets an extra (velocityZ +
                // animArcLift) * 0.25.
                double	thisTemporaryVelocityX = velocityX * (1.0 - percentDone);
                double	thisTemporaryVelocityY = velocityY * (1.0 - percentDone);
                double	thisTemporaryVelocityZ = (velocityZ + animArcLift) * (1.0 - percentDone);

                renderLocationX = fromLocationX + ((renderTemporaryX + thisTemporaryVelocityX)*percentDone);
                renderLocationY = fromLocationY + ((renderTemporaryY + thisTemporaryVelocityY)*percentDone);
                renderLocationZ = fromLocationZ + ((renderTemporaryZ + thisTemporaryVelocityZ)*percentDone);
                renderAngleX = fromAngleX + (renderTemporaryAngleX*percentDone);
                renderAngleY = fromAngleY + (renderTemporaryAngleY*percentDone);
                renderAngleZ = fromAngleZ + (renderTemporaryAngleZ*percentDone);
            }
        }
    }

    /**
     * Sets a new target pose and face, then starts, merges with or skips an animation toward it.
     * thisPrevCard chains fancy moves so that each card arcs a little higher and longer than the
     * one before; thisDeltaTimeRemaining is added to the new remaining time.
     */
    public void setLocation( double thisLocationX, double thisLocationY, double thisLocationZ, double thisAngleX, double thisAngleY, double thisAngleZ, boolean faceUp, animationTypes thisAnimType, card thisPrevCard, double thisDeltaTimeRemaining )
    {
        double renderTemporaryX;
        double renderTemporaryY;
        double renderTemporaryZ;
        double temporaryDistance;
        double accumulationX;
        double accumulationY;
        double accumulationZ;
        double accumulationLength;
        double messyX;
        double messyZ;
        double messyY;
        double messyAngle;
        double temporaryScale;
        double minimumBlobValue;
        // Read before animType changes: true when the card was not in a fancy move, the only case
        // in which the messy offsets are redrawn.
        boolean wasQuickDraw = (animType != animationTypes.fancy);
        boolean animContinues = false;
        double prevAnimDuration;

        // A fancy request for the other face arrives while a flipping fancy move is still running.
        // setFaceUp switches isFaceUp and turns animFlipping off, which drops the half-turn;
        // faceUp then matches, so the flip code below does not add another half-turn.
        if( (faceUp != isFaceUp) && (thisAnimType == animationTypes.fancy) && isAnimating(true) && animFlipping )
        {
            setFaceUp( faceUp, false );
        }
        
        // Nothing happens only when all of these hold: the request is not fancy, animType is
        // neither toBeContinued nor none, target and face are unchanged, and the current animation
        // has either finished or is already of the requested type.
        if( (thisAnimType == animationTypes.fancy) ||
            ((animType == animationTypes.toBeContinued) ||
             ((animType == animationTypes.none) ||
              ((thisLocationX != locationX) ||
               (thisLocationY != locationY) ||
               (thisLocationZ != locationZ) ||
               (thisAngleX != angleX) ||
               (thisAngleY != angleY) ||
               (thisAngleZ != angleZ) ||
               (faceUp != isFaceUp) ||
               ((animTimeRemaining != 0.0) && (animType != thisAnimType))))) )
        {
            // A fancy or toBeContinued request interrupts a running quick move, so the drawn pose
            // becomes the starting point and the card does not jump back to its old target.
            if( (animType == animationTypes.quick) && (animTimeRemaining != 0.0) &&
                 ((thisAnimType == animationTypes.fancy) || (thisAnimType == animationTypes.toBeContinued)) )
            {
                locationX = renderLocationX;
                locationY = renderLocationY;
                locationZ = renderLocationZ;
                angleX = renderAngleX;
                angleY = renderAngleY;
                angleZ = renderAngleZ;
            }

            // A pending toBeContinued move resumes as fancy unless none is requested.
            if( animType == animationTypes.toBeContinued )
            {
                if( thisAnimType == animationTypes.none )
                    animType = thisAnimType;
                else
                    animType = animationTypes.fancy;
                animContinues = true;
            }
            else
                if( (animTimeRemaining > 0.0) &&
                    ((thisAnimType == animationTypes.none) || (thisAnimType == animationTypes.drift) || (thisAnimType == animationTypes.quick)) )
                {
                    // A running animation is kept rather than restarted when the new request is
                    // none, drift or quick.
                    animContinues = true;
                }

            // A fancy move already under way keeps its type, start pose and previous card,
            // replacing what was passed in. If it was flipping, isFaceUp is turned back so that
            // animFlipping below is worked out against the face before the flip.
            if( animContinues && (animType == animationTypes.fancy) )
            {
                thisAnimType = animType;
                thisPrevCard = animPrevCard;
                if( animFlipping )
                    isFaceUp = !isFaceUp;
            }
            else if( animContinues && (thisAnimType == animationTypes.drift) && (animType == animationTypes.drift) )
            {
                // leave thisAnimType alone
                // thisPrevCard is already set to its correct new value also
                fromLocationX = renderLocationX;
                fromLocationY = renderLocationY;
                fromLocationZ = renderLocationZ;
                fromAngleX = renderAngleX;
                fromAngleY = renderAngleY;
                fromAngleZ = renderAngleZ;
            }
            else if( animContinues )
            {
                // Any other running move, for example a quick move asked to drift, keeps its start
                // and timing and just heads for the new target; the early return skips all timing
                // changes.
                locationX = thisLocationX;
                locationY = thisLocationY;
                locationZ = thisLocationZ;
                angleX = thisAngleX;
                angleY = thisAngleY;
                angleZ = thisAngleZ;
                isFaceUp = faceUp;
                return;
            }
            else
            {
                // Fresh animation: it starts from the current target, or from the drawn pose if a
                // quick move was taken over above.
                fromLocationX = locationX;
                fromLocationY = locationY;
                fromLocationZ = locationZ;
                fromAngleX = angleX;
                fromAngleY = angleY;
                fromAngleZ = angleZ;
                // A face change adds a half-turn about Y to the start angle, so the interpolation
                // turns the card over. A move toward smaller X starts at +180 and toward larger X
                // at -180; with no X change, the last direction used by any card is reused.
                if( faceUp != isFaceUp )
                {
                    if( thisLocationX == fromLocationX )
                    {
                        if( prevFlipFromNeg )
                            fromAngleY -= 180.0;
                        else
                            fromAngleY += 180.0;
                    }
                    else if( thisLocationX < fromLocationX )
                    {
                        fromAngleY += 180.0;
                        prevFlipFromNeg = false;
                    }
                    else // thisLocationX > fromLocationX
                    {
                        fromAngleY -= 180.0;
                        prevFlipFromNeg = true;
                    }
                }
            }

            // Cleared here and set again only by the toBeContinued and fancy cases.
            animPrevCard = null;
            animType = thisAnimType;
            // Kept so that a continued fancy move can keep the time it has already spent when its
            // duration is recomputed.
            prevAnimDuration = animTimeDuration;
            switch( animType )
            {
                // Leaves animTimeDuration as the previous animation set it; only the chain and the
                // flip state are recorded, for when the move turns fancy.
                case toBeContinued:

                    animPrevCard = thisPrevCard;
                    animFlipping = (faceUp != isFaceUp);
                    break;

				case none:

                    animTimeDuration = 0.0;
                    break;

                case drift:

                    animTimeDuration = kDurationDrift;
                    break;

                case quick:

                    animTimeDuration = kDurationQuick;
                    break;

                case fancy:

                    animPrevCard = thisPrevCard;
                    animFlipping = (faceUp != isFaceUp);
                    // Arc scale is 1.0 for a lone card and 1.02 times the previous card's scale
                    // for a chained one; the third card in a chain gets 1.02 * 1.02 = 1.0404.
                    animArcScale = 1.02;
                    if( thisPrevCard == null )
                        animArcScale = 1.0;
                    else
                        animArcScale *= thisPrevCard.animArcScale;

                    // Straight-line distance from start to target. A chained card counts at least
                    // its predecessor's distance, so its arc is never lower.
                    temporaryDistance = thisLocationX - fromLocationX;
                    renderTemporaryX = temporaryDistance * temporaryDistance;
                    temporaryDistance = thisLocationY - fromLocationY;
                    renderTemporaryY = temporaryDistance * temporaryDistance;
                    temporaryDistance = thisLocationZ - fromLocationZ;
                    renderTemporaryZ = temporaryDistance * temporaryDistance;
                    animArcDistance = Math.sqrt( renderTemporaryX + renderTemporaryY + renderTemporaryZ );
                    if( animPrevCard != null )
                    {
                        if( animArcDistance < animPrevCard.animArcDistance )
                            animArcDistance = animPrevCard.animArcDistance;
                    }
                    // Arc height is the distance plus one card diagonal (four diagonals when
                    // flipping), multiplied by the arc scale.
                    temporaryDistance = diagonalCardRadius;
                    if( animFlipping )
                        temporaryDistance *= 4.0; // flipping is under way, so arc up higher
                    animArcLift = temporaryDistance + animArcDistance;
                    animArcLift *= animArcScale;

                    // Example with diagonalCardRadius 1 and distance 5: 0.04 * 5 + 0.10 = 0.30.
                    // That is above the 0.20 floor and the 0.25 flip floor, and multiplying by arc
                    // scale 1.02 gives 0.306.
                    animTimeDuration = (kDurationFancy / diagonalCardRadius) * animArcDistance + 0.10; // premium for roughly going to the next location
                    if( animTimeDuration < 0.20 )
                        animTimeDuration = 0.20;
                    if( animFlipping )
                        if( animTimeDuration < kDurationMinFlip )
                            animTimeDuration = kDurationMinFlip;
                    animTimeDuration *= animArcScale;
                    // Clamps the current speed to 64 card diagonals, rescaling velocity to match,
                    // then adds 0.02 per diagonal of speed. A speed of 10 with radius 1 adds 0.2;
                    // a speed of 100 is cut to 64.
                    renderTemporaryX = velocityX;
                    renderTemporaryY = velocityY;
                    renderTemporaryZ = velocityZ;
                    temporaryScale = Math.sqrt( (renderTemporaryX*renderTemporaryX) + (renderTemporaryY*renderTemporaryY) + (renderTemporaryZ*renderTemporaryZ) );
                    if( temporaryScale != 0.0 )
                    {
                        double speedLimit = 64.0 * diagonalCardRadius;	// prevent super slow real time draw cases
                        if( temporaryScale > speedLimit )
                        {
                            temporaryScale = speedLimit / temporaryScale;	// get ready to normalize
                            velocityX *= temporaryScale;
                            velocityY *= temporaryScale;
                            velocityZ *= temporaryScale;
                            temporaryScale = speedLimit;
                        }
                        animTimeDuration += (0.02 / diagonalCardRadius) * temporaryScale;	// some premium for already moving when some real time draw occurs
                    }
                    // Messy offsets are redrawn only when this fancy move does not follow another
                    // fancy one.
                    if( wasQuickDraw )
                    {
                        renderTemporaryX = fromLocationX - locationX;
                        renderTemporaryY = fromLocationY - locationY;
                        renderTemporaryZ = fromLocationZ - locationZ;
                        accumulationLength = Math.sqrt( (renderTemporaryX*renderTemporaryX) + (renderTemporaryY*renderTemporaryY) + (renderTemporaryZ*renderTemporaryZ) );
                        // temporaryScale is the speed (0 when velocity is zero) plus the gap from
                        // start to old target, in units of six card diagonals. Below 1, each bound
                        // sits 0.05 * scale away from the current offset (10 * scale degrees for
                        // the angle), clipped to ±0.05 and ±10; scale 0.5 lets X move up to 0.025
                        // each way, and scale 0 leaves the offsets unchanged. accumulationX and
                        // accumulationY bound X, accumulationZ and messyZ bound Y, and messyY and
                        // messyAngle bound the angle.
                        temporaryScale = temporaryScale + accumulationLength;	// how far we are from the previous position + how much momentum we have
                        temporaryScale /= (diagonalCardRadius * 6.0);
                        if( temporaryScale < 1.0 )
                        {
                            minimumBlobValue = -0.05;
                            accumulationX = locationMessyX + (minimumBlobValue*temporaryScale);
                            accumulationY = locationMessyX + ((-minimumBlobValue)*temporaryScale);
                            accumulationZ = locationMessyY + (minimumBlobValue*temporaryScale);
                            messyZ = locationMessyY + ((-minimumBlobValue)*temporaryScale);
                            messyY = angleMessyZ + (-10.0*temporaryScale);
                            messyAngle = angleMessyZ + (10.0*temporaryScale);

                            if( accumulationX < minimumBlobValue )
                                accumulationX = minimumBlobValue;
                            if( accumulationY > -minimumBlobValue )
                                accumulationY = -minimumBlobValue;
                            if( accumulationZ < minimumBlobValue )
                                accumulationZ = minimumBlobValue;
                            if( messyZ > -minimumBlobValue )
                                messyZ = -minimumBlobValue;
                            if( messyY < -10.0 )
                                messyY = -10.0;
                            if( messyAngle > 10.0 )
                                messyAngle = 10.0;
                        }
                        else
                        {
                            minimumBlobValue = -0.05;
                            accumulationX = minimumBlobValue;
                            accumulationY = -minimumBlobValue;
                            accumulationZ = minimumBlobValue;
                            messyZ = -minimumBlobValue;
                            messyY = -10.0;
                            messyAngle = 10.0;
                        }
                        // Places each offset between its bounds using a separate
                        // myRandom.classRandomDouble() factor.
                        messyX = accumulationX + (accumulationY-accumulationX)*myRandom.classRandomDouble();
                        messyZ = accumulationZ + (messyZ-accumulationZ)*myRandom.classRandomDouble();
                        messyY = messyY + (messyAngle-messyY)*myRandom.classRandomDouble();

                        // Shifts the start pose against the change in offset, scaled by cardScale
                        // and messyFactor; the sign of the Z angle shift depends on the face
                        // currently recorded in isFaceUp.
                        renderTemporaryX = messyX - locationMessyX;
                        renderTemporaryZ = messyZ - locationMessyY;
                        fromLocationX -= renderTemporaryX * cardScale * messyFactor;
                        fromLocationY -= renderTemporaryZ * cardScale * messyFactor;
                        if( isFaceUp )
                            fromAngleZ -= (messyY-angleMessyZ) * messyFactor;
                        else
                            fromAngleZ += (messyY-angleMessyZ) * messyFactor;
                        locationMessyX = messyX;
                        locationMessyY = messyZ;
                        angleMessyZ = messyY;
                    }
                    break;
            }
            // A continued fancy move keeps the time already spent, and its remaining time grows by
            // the change in duration. Example: old duration 0.3 with 0.1 left and a new duration
            // of 0.4 gives 0.1 + 0.4 - 0.3 = 0.2. The tiny floor keeps it counting as running, so
            // processFrame still snaps it to the target.
            if( animContinues && (animType == animationTypes.fancy) )
            {
                animTimeRemaining += animTimeDuration + thisDeltaTimeRemaining - prevAnimDuration;
                if( animTimeRemaining < 0.000001 )
                    animTimeRemaining = 0.000001; // minimum duration of a fancy animation
            }
            else
                animTimeRemaining = animTimeDuration + thisDeltaTimeRemaining;

            // The target is stored only after the steps above, which compare against the previous
            // target and copy from it.
            locationX = thisLocationX;
            locationY = thisLocationY;
            locationZ = thisLocationZ;
            angleX = thisAngleX;
            angleY = thisAngleY;
            angleZ = thisAngleZ;
            isFaceUp = faceUp;

            // none snaps straight to the target. A fresh move, or one left with no time, is drawn
            // from its start pose; a continued move keeps its current render pose, and
            // processFrame carries on from there.
            if( animType == animationTypes.none )
            {
                renderLocationX = locationX;
                renderLocationY = locationY;
                renderLocationZ = locationZ;
                renderAngleX = angleX;
                renderAngleY = angleY;
                renderAngleZ = angleZ;
                velocityX = velocityY = velocityZ = 0.0;
            }
            else if( !animContinues || (animTimeRemaining == 0.0) )
            {
                renderLocationX = fromLocationX;
                renderLocationY = fromLocationY;
                renderLocationZ = fromLocationZ;
                renderAngleX = fromAngleX;
                renderAngleY = fromAngleY;
                renderAngleZ = fromAngleZ;
            }
        }
    }

    /**
     * Request with no previous card and no extra time.
     */
    public void setLocation( double thisLocationX, double thisLocationY, double thisLocationZ, double thisAngleX, double thisAngleY, double thisAngleZ, boolean faceUp, animationTypes thisAnimType )
    {
        setLocation( thisLocationX, thisLocationY, thisLocationZ, thisAngleX, thisAngleY, thisAngleZ, faceUp, thisAnimType, null, 0.0 );
    }
    
    /**
     * Reissues the current target as a fancy move, which always passes the change check. Unless a
     * toBeContinued move is pending, this starts a hop from the target back onto itself, lasting
     * the 0.20 minimum plus any speed premium.
     */
    public void setLocation()
    {
        setLocation( locationX, locationY, locationZ, angleX, angleY, angleZ, isFaceUp, animationTypes.fancy, null, 0.0 );
    }

    /**
     * Changes only the face, never the target. With doQuick on an idle card, it plays a 0.25
     * half-turn about Y in place; type none becomes quick, and other types keep their own
     * interpolation. During a fancy or toBeContinued move it switches the flip within that move
     * instead; in every other case only isFaceUp changes.
     */
    public void setFaceUp( boolean faceUp, boolean doQuick )
    {
        if( faceUp == isFaceUp )
            return;

        isFaceUp = faceUp;
        if( doQuick && (animTimeRemaining == 0.0) )
        {
            fromLocationX = locationX;
            fromLocationY = locationY;
            fromLocationZ = locationZ;
            fromAngleX = angleX;
            fromAngleY = angleY - 180.0;
            fromAngleZ = angleZ;
            animTimeRemaining = kDurationMinFlip;
            animTimeDuration = kDurationMinFlip;
            if( animType == animationTypes.none )
                animType = animationTypes.quick;
        }
        else if( (animTimeRemaining != 0.0) && ((animType == animationTypes.fancy) || (animType == animationTypes.toBeContinued)) )
        {
            animFlipping = !animFlipping;
            if( animFlipping )
                fromAngleY = renderAngleY = angleY - 180.0;
            else
                fromAngleY = renderAngleY = angleY;
            // A flip needs at least kDurationMinFlip, so the shortfall is added to both the
            // remaining time and the duration; a duration of 0.2 gains 0.05.
            if( animFlipping && (animTimeDuration < kDurationMinFlip) )
            {
                animTimeRemaining += (kDurationMinFlip - animTimeDuration);
                animTimeDuration = kDurationMinFlip;
            }
        }
    }

    /**
     * Turns a running fancy move into a straight drift from the same start, dropping the arc and
     * velocity terms, and caps the time left at one drift duration.
     */
    public void dontFinishFancyAnimation()
    {
        if( (animTimeRemaining > 0.0) && (animType == animationTypes.fancy) )
        {
            animType = animationTypes.drift;
            animTimeDuration = kDurationDrift;
            if( animTimeRemaining > animTimeDuration )
                animTimeRemaining = animTimeDuration;
        }
    }

    /**
     * With includeFancy true, only fancy and toBeContinued moves count; with false, any animation
     * with time left counts.
     */
    public boolean isAnimating( boolean includeFancy )
    {
        boolean animating = false;

        if( includeFancy && (animType != animationTypes.fancy) && (animType != animationTypes.toBeContinued) )
            animating = false;
        else
            animating = (animTimeRemaining > 0.0);
        
        return( animating );
    }

    /**
     * True only during a fancy move that turns the card over; a toBeContinued move does not count.
     */
    public boolean isFlipping()
    {
        return( (animTimeRemaining > 0.0) && (animType == animationTypes.fancy) && animFlipping );
    }

    /**
     * Stops any animation at once and draws the card at its target, clearing the chain, the flip
     * flag and the velocity.
     */
    public void endAnimation()
    {
        animTimeRemaining = animTimeDuration = 0.0;
        animType = animationTypes.none;
        animPrevCard = null;
        animFlipping = false;
        renderLocationX = locationX;
        renderLocationY = locationY;
        renderLocationZ = locationZ;
        renderAngleX = angleX;
        renderAngleY = angleY;
        renderAngleZ = angleZ;
        velocityX = velocityY = velocityZ = 0.0;
    }
}
