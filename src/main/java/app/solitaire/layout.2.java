package app.solitaire;

/** Stores the layout of the piles and the dimensions of the cards, as well as the positions and spreads of all the piles.
 *  It also handles how Heads&Tails handles the redistribution of the cards automatically between reserve and tableau columns.
 *
 */
public class layout {

    public int numberOfPiles;
    public int numberOfCards;

    public double cardScale;
    public double depthCard;
    public double depthDragPile;

    public customRules customRule;

    public double layoutWidth;
    public double layoutHeight;
    public double layoutWidthViaY;
    public double layoutHeightViaX;

    private double animPreviousWidth;
    private double animPreviousHeight;
    private double animPreviousWidthViaY;
    private double animPreviousHeightViaX;
    private double animTimeRemaining;
    private double animTimeDuration;

    public double radiusCardX;
    public double radiusCardY;
    public double radiusMarginX;
    public double radiusMarginY;
    public double radiusLayoutX;
    public double radiusLayoutY;
    private double radiusAnchorX;
    public double radiusCardAndMarginX;
    public double radiusCardAndMarginY;
    public double radiusCardDiagonal;

    public pile[] pileArray = new pile [ 76 ];
    public card[] cardArray = new card [ 208 ];

    /** Performs the Heads&Tails logic for redistributing cards automatically between reserve and tableau piles.
     *
     */
    private boolean doTopUpHeadsAndTails ( )
    {
        if ( customRule != customRules.headsAndTails ) {
            return false;
        }
        // Find the range of tableau piles and the range of reserve piles, plus some information to work out the orientation:
        double maxLocationY = -999999.0, minLocationY = 999999.0;
        double maxLocationX = -999999.0, minLocationX = 999999.0;
        int firstTableau = -1, lastTableau = -1;
        int firstReserve = -1, lastReserve = -1;
        for ( int p = 0 ; p < numberOfPiles ; p ++ ) {
            final pile source = pileArray [ p ];
            // We need to know the values of some essential facts about the layout:
            if ( source.pileType == pile.pileTypes.tableau && source.numberOfCards == 0 ) {
                if ( firstTableau < 0 ) {
                    firstTableau = p;
                }
                lastTableau = p;
                continue;
            } else if ( source.pileType == pile.pileTypes.reserve ) {
                // Only reserves that still hold cards can be used as a source:
                if ( source.numberOfCards != 0 ) {
                    if ( firstReserve < 0 ) {
                        firstReserve = p;
                    }
                    lastReserve = p;
                }
                if ( source.locationX < minLocationX ) {
                    minLocationX = source.locationX;
                }
                if ( source.locationX > maxLocationX ) {
                    maxLocationX = source.locationX;
                }
                if ( source.locationY < minLocationY ) {
                    minLocationY = source.locationY;
                }
                if ( source.locationY > maxLocationY ) {
                    maxLocationY = source.locationY;
                }
            }
        }
        // If there are no reserves with cards then don't do anything,
        // or if there are no empty tableau columns then don't do anything...
        if ( firstTableau < 0 || firstReserve < 0 ) {
            return false;
        }
        boolean isVertical = ( ( maxLocationY - minLocationY ) > ( maxLocationX - minLocationX ) );

        // Zip along the tableaus...
        double deltaT = 0;
        for ( int t = firstTableau ; t <= lastTableau ; t ++ ) {
            final pile destination = pileArray [ t ];
            if ( destination.pileType != pile.pileTypes.tableau || destination.numberOfCards != 0 ) {
                continue;
            }
            double bestDelta = 0;
            int bestSource = -1;
            for ( int c = firstReserve ; c <= lastReserve ; c ++ ) {
                final pile source = pileArray [ c ];
                if ( source.pileType == pile.pileTypes.reserve && source.numberOfCards != 0 ) {
                    double thisDelta;
                    if ( isVertical ) {
                        thisDelta = source.locationY - destination.locationY;
                    } else {
                        thisDelta = destination.locationX - source.locationX;
                    }
                    // Prefer a reserve with a non-negative offset, then the one with the smaller offset:
                    if ( bestSource == -1 || ( thisDelta >= 0 && bestDelta < 0 ) ||
                            ( !( thisDelta < 0 && bestDelta >= 0 ) && thisDelta < bestDelta ) ) {
                        bestDelta = thisDelta;
                        bestSource = c;
                    }
                }
            }
            // No reserve has any cards left:
            if ( bestSource < 0 ) {
                break;
            }
            pile source = pileArray [ bestSource ];
            // Move the card across, with style...
            destination.addCardToPile ( source.removeCardFromPile ( source.numberOfCards - 1, false ), true, true, card.animationTypes.fancy, null, deltaT );
            deltaT += 0.18;
        }
        // All done! Return true if we did anything...
        return true;
    }

    /** Process each frame of animation for the current layout.
     */
    public void processFrame ( double timeDelta, boolean dragging )
    {
        // Work out the depth of each card:
        depthCard = radiusCardDiagonal * ( dragging ? 0.2 : 0.05 );
        // Check for an animation update:
        if (animTimeRemaining == 0.0 ) {
            return; // Finished animating now.
        }
        if (timeDelta == 0.0 ) {
            return; // No time has passed.
        }
        animTimeRemaining -= timeDelta;
        if (animTimeRemaining < 0.0 ) {
            animTimeRemaining = 0.0;
        }
        double multiplier = 1.0 - (animTimeRemaining / animTimeDuration );
        // If the previous layout dimension is different from the new dimension then process the new layout:
        if (animPreviousWidth != layoutWidth || animPreviousHeight != layoutHeight || animPreviousWidthViaY != layoutWidthViaY || animPreviousHeightViaX != layoutHeightViaX ) {
            double previousWidth = animPreviousWidth + ( ( layoutWidth - animPreviousWidth ) * multiplier );
            double previousHeight = animPreviousHeight + ( ( layoutHeight - animPreviousHeight ) * multiplier );
            double previousWidthViaY = animPreviousWidthViaY + ( ( layoutWidthViaY - animPreviousWidthViaY ) * multiplier );
            double previousHeightViaX = animPreviousHeightViaX + ( ( layoutHeightViaX - animPreviousHeightViaX ) * multiplier );
            calculateDimensions ( previousWidth, previousHeight, previousWidthViaY, previousHeightViaX );
            // Also update the depth of each card:
            depthCard = radiusCardDiagonal * ( dragging ? 0.2 : 0.05 );
        }
    }

    /** Saves the current layout dimensions and takes a snapshot of each pile in the layout.
     */
    public void takeSnapshot () {
        // Save off the previous layout in a snapshot:
        animPreviousWidth = layoutWidth;
        animPreviousHeight = layoutHeight;
        animPreviousWidthViaY = layoutWidthViaY;
        animPreviousHeightViaX = layoutHeightViaX;

        // Also pass the message onto the piles:
        for ( int p = 0 ; p < numberOfPiles ; p ++ ) {
            pileArray [ p ].takeSnapshot ();
        }
    }

    /** Starts animating the layout itself and all the piles in it from the snapshot.
     *
     */
    public void animateFromSnapshot ( double timeToAnimate )
    {
        animTimeDuration = timeToAnimate;
        animTimeRemaining = timeToAnimate;

        for ( int p = 0 ; p < numberOfPiles ; p ++ ) {
            pileArray [ p ].animateFromSnapshot ( timeToAnimate );

        }
        calculateDimensions ( animPreviousWidth, animPreviousHeight, animPreviousWidthViaY, animPreviousHeightViaX );
    }

    /** Calculates the correct dimensions, spreads and locations of all the cards in the game layout.
     *
     */
    public void repositionLayout ( boolean animate ) {
        // Now work out where all the piles go. To do this, we need to work out how big the cards are:
        calculateDimensions ( layoutWidth, layoutHeight, layoutWidthViaY, layoutHeightViaX );

        // Make sure the cards are up-to-date with the correct scaling:
        for ( int c = 0 ; c < numberOfCards ; c ++ ) {
            cardArray [ c ].diagonalCardRadius = radiusCardDiagonal;
            cardArray [ c ].cardScale = cardScale;
        }

        // Define the card spaces for the different spread layouts (these work as a multiple of the card diagonal):
        double longCardSpace = radiusCardDiagonal * 5.0;
        double shortCardSpace = radiusCardDiagonal * 0.7;
        double closeCardSpace = radiusCardDiagonal * 0.007;
        double stackCardSpace = radiusCardDiagonal * 0.0035;
        double tinyCardSpace = radiusCardDiagonal * 0.000001;
        double faceDownSpace = customRule == customRules.scorpion ? shortCardSpace : radiusCardDiagonal * 0.3;

        double totalStackDepth = depthDragPile * 0.9;

        for ( int p = 0 ; p < numberOfPiles ; p ++ ) {
            pile target = pileArray [ p ];

            double stackCardDepth;
            if ( numberOfCards * closeCardSpace > totalStackDepth ) {
                stackCardDepth = totalStackDepth / (double) numberOfCards;
            } else {
                stackCardDepth = closeCardSpace;
            }

            double anchorLocX = target.anchorLocX;
            double anchorLocY = target.anchorLocY;

            // Customise certain things about the layout:
            if ( customRule == customRules.duchessOfLuynes && target.pileType == pile.pileTypes.waste && target.spreadType == pile.spreadTypes.linear && target.numberOfCards != 0 ) {
                if ( target.spreadDirection == 0.0 || target.spreadDirection == 180.0 ) {
                    anchorLocX = 0;
                } else {
                    anchorLocY = 0;
                }
            }
            if ( customRule == customRules.zodiac && radiusCardY > ( radiusCardX * 1.5 ) && layoutWidthViaY != 0 ) {
                // Move the stock and waste outwards and down:
                if ( target.pileType == pile.pileTypes.stock ) {
                    anchorLocX += ( anchorLocX < 0 ? -2.0 : 2.0 );
                    anchorLocY += 1.2;
                } else if ( target.pileType == pile.pileTypes.waste ) {
                    anchorLocX += ( anchorLocX < 0 ? -2.0 : 2.0 );
                    anchorLocY += 1.2;
                }
            }
            // Convert from the relative location to the actual location:
            target.locationX = target.hubX = getLocationX ( target.anchorPos, anchorLocX, target.anchorLocXViaY );
            target.locationY = target.hubY = getLocationY ( target.anchorPos, anchorLocY, target.anchorLocYViaX );
            if ( customRule == customRules.interregnum && target.pileType == pile.pileTypes.foundation && target.numberOfCards == 13 ) {
                // Offset a full foundation by a short card space:
                if ( target.spreadDirection == 0 ) {
                    target.locationX += shortCardSpace;
                } else {
                    target.locationY -= shortCardSpace;
                }
            }
            // Adjust positions based on the spoke coordinates defined:
            if ( target.spokeRadiusViaX != 0.0 || target.spokeRadiusViaY != 0.0 ) {
                double spokeRadius = ( target.spokeRadiusViaX * ( radiusCardAndMarginX + radiusCardAndMarginX )) + ( target.spokeRadiusViaY * ( radiusCardAndMarginY + radiusCardAndMarginY ));
                // Degrees to radians:
                double spokeRadians = target.spokeDirection * 0.017453292519943295;
                target.locationX += (Math.cos(spokeRadians) * spokeRadius );
                target.locationY += (Math.sin(spokeRadians) * spokeRadius );
                target.hubRadius = spokeRadius;
            }
            // When not animating, update the render location:
            if ( !animate ) {
                target.renderLocationX = target.locationX;
                target.renderLocationY = target.locationY;
            }
            // Set spread parameters:
            if ( target.spreadType != pile.spreadTypes.linear && target.spreadType != pile.spreadTypes.spreadRecent && target.spreadType != pile.spreadTypes.spread2 && target.spreadType != pile.spreadTypes.spread3 && target.spreadType != pile.spreadTypes.arcClockwise && target.spreadType != pile.spreadTypes.arcCounterClockwise && target.spreadType != pile.spreadTypes.arcCentered && target.spreadType != pile.spreadTypes.exponential ) {
                target.spreadLengthMax = target.spreadLengthFaceUp = target.spreadLengthFaceDown = 0;
                target.spreadDepthStack = stackCardDepth;
            } else {
                target.spreadLengthMax = longCardSpace;
                target.spreadLengthFaceUp = ( customRule == customRules.gate && target.pileType == pile.pileTypes.reserve ? radiusCardAndMarginY * 2.0 : shortCardSpace );
                target.spreadLengthFaceDown = faceDownSpace;
                if ( target.spreadType == pile.spreadTypes.spreadRecent || target.spreadType == pile.spreadTypes.spread2 || target.spreadType == pile.spreadTypes.spread3 ) {
                    target.spreadDepthStack = stackCardDepth;
                } else if ( target.spreadType == pile.spreadTypes.exponential ) {
                    target.spreadDepthStack = stackCardSpace;
                } else {
                    target.spreadDepthStack = tinyCardSpace;
                }
                if ( customRule == customRules.limited && target.pileType == pile.pileTypes.tableau ){
                    target.spreadLengthFaceUp *= 1.5;
                }
            }
        }
        calculateMaxSpread ( null );
        calculateSpread ( animate );
    }

    /** Calculate the maximum spread for the given pile based on the spread direction and the position of other piles that may be in the way.
     */
    public void calculateMaxSpread ( pile target )
    {
        if ( target == null ) {
            // No target given, so update all the piles:
            for ( int p = 0 ; p < numberOfPiles ; p ++ ) {
                calculateMaxSpread ( pileArray [ p ] );
            }
            return;
        }
        if ( target.spreadType == pile.spreadTypes.stack ) {
            target.spreadLengthMax = 0;
            return;
        }
        // Dragged piles (and Fission tableaus) may spread across the whole layout:
        if ( target.isBeingDragged || ( customRule == customRules.fission && target.pileType == pile.pileTypes.tableau ) ) {
            target.spreadLengthMax = ( radiusLayoutX < radiusLayoutY ? radiusLayoutX : radiusLayoutY ) - radiusCardDiagonal;
            target.spreadLengthMax *= 2.0;
            return;
        }
        // Work out the card spacing for different types:
        double shortCardSpace = radiusCardDiagonal * 0.7;
        double faceDownSpace = radiusCardDiagonal * 0.3;
        if ( customRule == customRules.gate && target.pileType == pile.pileTypes.reserve ) {
            shortCardSpace = radiusCardAndMarginY * 2.0;
        }
        double diagonalSize;
        if ( radiusCardX < radiusCardY ) {
            diagonalSize = radiusCardX + radiusCardX + radiusMarginX;
        } else {
            diagonalSize = radiusCardY + radiusCardY + radiusMarginY;
        }
        double safeSize = ( radiusMarginX < radiusMarginY ? radiusMarginX : radiusMarginY ) * 2.0;
        // Calculate the whole length of the direction:
        double spreadRadians = target.spreadDirection * 0.017453292519943295;
        double fullRadius = ( radiusLayoutX > radiusLayoutY ? radiusLayoutX : radiusLayoutY ) * 2.0;
        double xLocation = Math.cos ( spreadRadians ) * fullRadius;
        double yLocation = Math.sin ( spreadRadians ) * fullRadius;
        // Find the intersection with cards:
        int increments = (int) ( ( fullRadius / ( radiusCardDiagonal * 0.5 ) ) + 0.5 );
        for ( int dp = 1 ; dp < increments ; dp ++ ) {
            // Find the next point to test:
            double fraction = dp / (double) increments;
            double testX = xLocation * fraction + target.locationX;
            double testY = fraction * yLocation + target.locationY;
            // Are we near any other pile? If so, quit.
            int otherNumber;
            for ( otherNumber = 0 ; otherNumber < numberOfPiles ; otherNumber ++ ) {
                pile checkPile = pileArray [otherNumber];
                if ( checkPile.indexWithinLayout == target.indexWithinLayout || checkPile.isHidden || checkPile.isBeingDragged || checkPile.pileType == pile.pileTypes.deal || checkPile.pileType == pile.pileTypes.discard ) {
                    continue;
                }
                double pileX = checkPile.locationX;
                double pileY = checkPile.locationY;
                double closestX = pileX;
                double closestY = pileY;

                // Work out where the shortest distance is between all cards in the pile, and also include the deal scale:
                if ( checkPile.spreadType == pile.spreadTypes.linear || checkPile.spreadType == pile.spreadTypes.spreadRecent || checkPile.spreadType == pile.spreadTypes.spread2 || checkPile.spreadType == pile.spreadTypes.spread3 ) {
                    double leastDistance;
                    leastDistance = ( pileX > testX ? ( pileX - testX ) : ( testX - pileX ) ) + ( pileY > testY ? ( pileY - testY ) : ( testY - pileY ) );
                    // Go down each of the dealt cards so that we go through them in the list...
                    double spreadSize = 0.0;
                    int entry;
                    for ( entry = 0 ; entry < checkPile.numDealEntries ; entry ++ ) {
                        int numEntriesDealt;
                        if ( checkPile.dealEntryType [ entry ] != pile.dealCardTypes.cardValue ) {
                            numEntriesDealt = checkPile.dealEntryValue [ entry ];
                        } else {
                            numEntriesDealt = 1;
                        }
                        if ( entry == 0 )
                            numEntriesDealt -= 1;
                        if ( checkPile.dealEntryType [ entry ] == pile.dealCardTypes.faceDown ) {
                            spreadSize += ( faceDownSpace * numEntriesDealt );
                        } else {
                            spreadSize += ( shortCardSpace * numEntriesDealt );
                        }
                    }
                    // Use at least one card diagonal, and at most the distance to the target pile less a card diagonal:
                    double spreadLength = radiusCardDiagonal;
                    if ( !( spreadSize < spreadLength ) ) {
                        double offsetX = pileX - target.locationX;
                        double offsetY = pileY - target.locationY;
                        spreadLength = Math.sqrt ( offsetX * offsetX + offsetY * offsetY ) - radiusCardDiagonal;
                        if ( !( spreadSize > spreadLength ) ) {
                            spreadLength = spreadSize;
                        }
                    }

                    double checkRadians = checkPile.spreadDirection * 0.017453292519943295;
                    double distFromX = pileX + ( Math.cos ( checkRadians ) * spreadLength );
                    double distFromY = ( Math.sin ( checkRadians ) * spreadLength ) + pileY;
                    double spreadX = distFromX - pileX;
                    double spreadY = distFromY - pileY;

                    // Step down the spread looking for a minimum distance:
                    int checkItem;
                    int checkSteps = (int) ( ( Math.sqrt ( spreadX * spreadX + spreadY * spreadY ) / radiusCardDiagonal ) + 0.5 );
                    for ( checkItem = 1 ; checkItem <= checkSteps ; checkItem ++ ) {
                        double stepFraction = checkItem / (double) checkSteps;
                        double checkX = spreadX * stepFraction + pileX;
                        double checkY = stepFraction * spreadY + pileY;
                        double newDistance = ( checkX > testX ? ( checkX - testX ) : ( testX - checkX ) ) + ( checkY > testY ? ( checkY - testY ) : ( testY - checkY ) );
                        if ( newDistance < leastDistance ) {
                            leastDistance = newDistance;
                            closestX = checkX;
                            closestY = checkY;
                        }
                    }
                }

                // We've now found the closest line of space that might be hit...
                double distanceX = closestX - testX;
                double distanceY = closestY - testY;
                // Including the padding around the card, get the distance of the test point from the center of the card:
                if ( distanceX < diagonalSize && distanceX > -diagonalSize && distanceY < diagonalSize && distanceY > -diagonalSize ) {
                    // Do the distance test only if the bounding box test has passed:
                    if ( Math.sqrt ( distanceX * distanceX + distanceY * distanceY ) < diagonalSize ) {
                        // If we're close to another card then limit the spread to the distance between them:
                        target.spreadLengthMax = Math.sqrt ( ( closestX - target.locationX ) * ( closestX - target.locationX ) + ( closestY - target.locationY ) * ( closestY - target.locationY ));
                        // Include this card in the visual part for weave-style overlapping:
                        if ( target.spreadWeave ) {
                            target.spreadLengthMax -= ( radiusCardX * 0.25 );
                        }
                        // Discount the actual card spacing on each card:
                        double adjustment = visualCardRadiusX ( target.cardAngle + target.spreadDirection ) + visualCardRadiusX ( checkPile.cardAngle + target.spreadDirection );

                        target.spreadLengthMax -= adjustment;
                        if ( target.spreadLengthMax < safeSize ) {
                            target.spreadLengthMax = safeSize;
                        }
                        return;
                    }
                }
            }
        }

        // We've gone off the edge of the layout without any collision - correct it to the edge:
        double excess = target.locationX + xLocation - ( radiusLayoutX - visualCardRadiusX ( target.cardAngle ) );
        if ( excess > 0 ) {
            double correction = xLocation - excess;
            yLocation = yLocation * correction / xLocation;
            xLocation = correction;
        }
        excess = target.locationX + xLocation + ( radiusLayoutX - visualCardRadiusX ( target.cardAngle ) );
        if ( excess < 0 ) {
            double correction = xLocation - excess;
            yLocation = yLocation * correction / xLocation;
            xLocation = correction;
        }
        excess = target.locationY + yLocation - ( radiusLayoutY - visualCardRadiusY ( target.cardAngle ) );
        if ( excess > 0 ) {
            double correction = yLocation - excess;
            xLocation = xLocation * correction / yLocation;
            yLocation = correction;
        }
        excess = target.locationY + yLocation + ( radiusLayoutY - visualCardRadiusY ( target.cardAngle ) );
        if ( excess < 0 ) {
            double correction = yLocation - excess;
            xLocation = xLocation * correction / yLocation;
            yLocation = correction;
        }

        target.spreadLengthMax = Math.sqrt ( xLocation * xLocation + yLocation * yLocation );
        // Include this card in the visual part for weave-style overlapping:
        if ( target.spreadWeave ) {
            target.spreadLengthMax -= ( radiusCardX * 0.25 );
        }
        if ( target.spreadLengthMax < safeSize ) {
            target.spreadLengthMax = safeSize;
        }
    }

    /** Zip through all the piles to update the spread positions for the piles in the new layout.
     */
    public void calculateSpread ( boolean animate )
    {
        for ( int p = 0 ; p < numberOfPiles ; p ++ ) {
            pileArray [ p ].radiusCardDiagonal = radiusCardDiagonal;
            pileArray [ p ].calculateSpread ( animate );
        }
    }

    /** Interprets the anchor location (x) in the context of the layout.
     */
    public double getLocationX ( pile.anchors anchorType, double relativePos, double alterViaY ) {
        double position = ( alterViaY * radiusCardAndMarginY ) + ( relativePos * radiusCardAndMarginX );
        position += position;
        switch ( anchorType ) {
            case bottomLeft:
            case middleLeft:
            case topLeft:
                position -= radiusAnchorX;
                break;

            case bottomRight:
            case middleRight:
            case topRight:
                position = radiusAnchorX - position;
                break;
        }
        return position;
    }

}
