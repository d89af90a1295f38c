/*
 * Saves and restores a solitaire game's state in the tagged text format of fileString and
 * fileReader. Writers emit one layout scope whose value is the state type. It holds optional
 * header tags, then one pile scope per non-deal pile, and each pile scope holds card scopes. The
 * verify methods walk the same structure without touching the layout and reject out-of-range
 * counts and indices. The read methods reset the layout, its piles and its cards, then fill them
 * in, and any tag they do not know has its scope skipped.
 */
package app.solitaire;

import rendering.file.fileReader;
import rendering.file.fileString;

public class solState {
    /**
     * Each key is computed once from a short string, and the same constant is used by both writer
     * and reader, so renaming a string changes which tags existing saved text will match.
     */
    private static int kTagStartLayout   = fileString.tagToInt("l");

    /**
     * Tags that may follow the state-type value inside a layout scope.
     */
    private static int kTagBaseRank        = fileString.tagToInt("br");
    private static int kTagNumMoves        = fileString.tagToInt("nm");
    private static int kTagNumSeconds      = fileString.tagToInt("ns");
    private static int kTagSelectedCard1   = fileString.tagToInt("s1");
    private static int kTagSelectedCard2   = fileString.tagToInt("s2");
    private static int kTagFlipDestCount   = fileString.tagToInt("fd");
    private static int kTagGraceUsed       = fileString.tagToInt("gu");
    private static int kTagNoMoreTopUp     = fileString.tagToInt("nt");
    private static int kTagTopWasteFromStock = fileString.tagToInt("ws");
    private static int kTagStartPile       = fileString.tagToInt("p");

    /**
     * Tags that may appear inside a pile scope; the flag tags carry no value and mean true by
     * their presence.
     */
    private static int kTagRecentStart   = fileString.tagToInt("rs");
    private static int kTagRedealsRemaining = fileString.tagToInt("rr");
    private static int kTagNumCardsToDiscard  = fileString.tagToInt("nd");
    private static int kTagChameleon = fileString.tagToInt("cm");
    private static int kTagWindmill   = fileString.tagToInt("wm");
    private static int kTagLimited   = fileString.tagToInt("li");
    private static int kTagDoneShifting   = fileString.tagToInt("ds");

    /**
     * A card scope opens with either the down or the up tag, so face state is encoded by which tag
     * is used; the hidden tag inside it carries no value.
     */
    private static int kTagStartCardDown     = fileString.tagToInt("d");
    private static int kTagStartCardUp     = fileString.tagToInt("u");
    private static int kTagHidden   = fileString.tagToInt("hi");

	/**
	 * Takes the card id as the data of the start tag already read, defaulting to 0 if absent, then
	 * skips every nested tag up to the card's end tag so the caller resumes after this card.
	 */
	public static boolean verifyStateCard(fileString stringToExamine, fileReader readerToExan) {

		int indexCard = readerToExan.readDataAsInt(0);
		while (readerToExan.readNextTag(stringToExamine))
			if (readerToExan.readTag == fileString.kIntEndTag)
				break;
			else
				readerToExan.skipScopeOfTag(stringToExamine);

		// Valid ids are 0 through 207, so 207 passes and 208 fails.
		return (indexCard >= 0) && (indexCard < 208);
	}

	/**
	 * Consumes one pile scope. Tags that are absent keep defaults of zero, which pass the final
	 * range checks.
	 */
	public static boolean verifyStatePile(fileString stringToExamine, fileReader readerToExan) {

		int recentStart   = 0;
		int redealsRemaining = 0;
		int numCardsToDiscard  = 0;
		int numberOfCards   = 0;
		while (readerToExan.readNextTag(stringToExamine))
			if (readerToExan.readTag == fileString.kIntEndTag)
				break;
			else if (readerToExan.readTag == kTagRecentStart)
				recentStart = readerToExan.readDataAsInt(recentStart);
			else if (readerToExan.readTag == kTagRedealsRemaining)
				redealsRemaining = readerToExan.readDataAsInt(redealsRemaining);
			else if (readerToExan.readTag == kTagNumCardsToDiscard)
				numCardsToDiscard = readerToExan.readDataAsInt(numCardsToDiscard);
			else if ((readerToExan.readTag == kTagStartCardDown) || (readerToExan.readTag == kTagStartCardUp)) {
				// The count is checked before it is incremented, so at most 208 cards are accepted
				// and a 209th card scope makes the whole pile fail.
				if (numberOfCards >= 208) return false;
				int cardID = readerToExan.readDataAsInt(0);
				if ((cardID < 0) || (cardID >= 208)) return false;
				// The card's own scope must be consumed here, or its nested tags and end tag would
				// be read as belonging to the pile.
				if (!verifyStateCard(stringToExamine, readerToExan)) return false;
				numberOfCards++;
			} else
				readerToExan.skipScopeOfTag(stringToExamine);

		// Accepted ranges are recentStart 0..207, redealsRemaining 0..100 and numCardsToDiscard
		// 0..208, all inclusive.
		return (recentStart >= 0) && (recentStart < 208) &&
                (redealsRemaining >= 0) && (redealsRemaining <= 100)
                && (numCardsToDiscard >= 0) && (numCardsToDiscard <= 208);
	}

	/**
	 * Reads the state type from the layout tag's data, defaulting to the integer for none, then
	 * checks header values and every pile scope inside it.
	 */
	public static boolean verifyStateLayout(fileString stringToExamine, fileReader readerToExan
			,layout layoutToCheck) {

		layout.stateTypes layoutStateType = layout.convertIntToStateType(readerToExan.readDataAsInt(layout.convertStateTypeToInt(layout.stateTypes.none)));
		double  numberOfSeconds  = 0.0;
		int baseRank     = 0;
		int numberOfMoves    = 0;
		int selectedCard1   = -1;
		int selectedCard2   = -1;
		// Starts at -1 so the first pile tag brings it to 0.
		int indexPile        = -1;
		while (readerToExan.readNextTag(stringToExamine))
			if (readerToExan.readTag == fileString.kIntEndTag)
				break;
			else if (readerToExan.readTag == kTagBaseRank)
				baseRank = readerToExan.readDataAsInt(baseRank);
			else if (readerToExan.readTag == kTagNumMoves)
				numberOfMoves = readerToExan.readDataAsInt(numberOfMoves);
			else if (readerToExan.readTag == kTagNumSeconds)
				numberOfSeconds = readerToExan.readDataAsDouble(numberOfSeconds);
			else if (readerToExan.readTag == kTagSelectedCard1)
				selectedCard1 = readerToExan.readDataAsInt(selectedCard1);
			else if (readerToExan.readTag == kTagSelectedCard2)
				selectedCard2 = readerToExan.readDataAsInt(selectedCard2);
			else if (readerToExan.readTag == kTagStartPile) {
				indexPile++;
				// For example, with a layout of 10 piles the eleventh pile scope gives index 10
				// and fails the second check; neither check lets more than 76 pile scopes through.
				if (indexPile >= 76) return false;
				if (indexPile >= layoutToCheck.numberOfPiles) return false;
				if (!verifyStatePile(stringToExamine, readerToExan)) return false;
			} else
				readerToExan.skipScopeOfTag(stringToExamine);

		// A stored value that converts to the max state type is rejected.
		if (layoutStateType == layout.stateTypes.max) return false;
		if ((baseRank < -1) || (baseRank >= 13))                     // if not earlier standard rank or one before that (the non-rank)
            return false;
		// Moves must lie in 0..10000 and seconds in 0.0..200000.0.
		if ((numberOfMoves < 0) || (numberOfMoves > 10000)) return false;
		if (numberOfSeconds < 0) return false;
		if (numberOfSeconds > 200000.0) return false;
		// -1 means no selection and bypasses the range check.
		if (selectedCard1 != -1)
			if ((selectedCard1 < 0) || (selectedCard1 > 208)) return false;
		if (selectedCard2 != -1)
			if ((selectedCard2 < 0) || (selectedCard2 > 208)) return false;
		return true;
	}

	/**
	 * Fails on null input or text shorter than two characters; otherwise verifies every top-level
	 * layout scope and returns true if none fails, including when there is no layout tag at all.
	 */
	public static boolean verifyDataFile(fileString stringToExamine
		,layout layoutToCheck) {

		if (stringToExamine == null) return false;
		if (stringToExamine.getLength() < 2) return false;
		fileReader readerToExan = new fileReader();
		while (readerToExan.readNextTag(stringToExamine))
			if (readerToExan.readTag == kTagStartLayout) {
				if (!verifyStateLayout(stringToExamine, readerToExan, layoutToCheck)) return false;
			} else
				readerToExan.skipScopeOfTag(stringToExamine);

		readerToExan.dispose();
		return true;
	}

	/**
	 * Clears the card's pile position and hidden flag, then consumes its scope, where only the
	 * hidden tag has an effect. The caller sets the position afterwards.
	 */
	public static void readStateCard(fileString stringToExamine, fileReader readerToExan, card targetCard)	{
		targetCard.indexOfPile  = -1;
		targetCard.indexWithinPile  = -1;
		targetCard.isHidden  = false;

		while (readerToExan.readNextTag(stringToExamine))
			if (readerToExan.readTag == fileString.kIntEndTag)
				break;
			else if (readerToExan.readTag == kTagHidden)
				targetCard.isHidden = true;
			else
				readerToExan.skipScopeOfTag(stringToExamine);
	}

	/**
	 * Empties the pile and resets every field the writer omits when it is zero or false, so absent
	 * tags read back as those defaults. Cards are not created: each id selects an existing card in
	 * the layout's shared cardArray, which is then attached to this pile.
	 */
	public static void readStatePile(fileString stringToExamine, fileReader readerToExan, pile targetPile
			,layout layoutToRead) {
		for (int indexCards = 0; indexCards < targetPile.numberOfCards; indexCards++)
			targetPile.cardArray[indexCards] = null;
		targetPile.numberOfCards = 0;
		targetPile.spreadRecentStart = 0;
		targetPile.redealsRemaining = 0;
		targetPile.numCardsToDiscard = 0;
		targetPile.didChameleon = false;
		targetPile.didWindmill = false;
		targetPile.limited  = false;
		targetPile.doneShifting = false;

		while (readerToExan.readNextTag(stringToExamine))
			if (readerToExan.readTag == fileString.kIntEndTag)
				break;
			else if (readerToExan.readTag == kTagRecentStart)
				targetPile.spreadRecentStart = readerToExan.readDataAsInt(targetPile.spreadRecentStart);
			else if (readerToExan.readTag == kTagRedealsRemaining)
				targetPile.redealsRemaining = readerToExan.readDataAsInt(targetPile.redealsRemaining);
			else if (readerToExan.readTag == kTagNumCardsToDiscard)
				targetPile.numCardsToDiscard = readerToExan.readDataAsInt(targetPile.numCardsToDiscard);
			else if (readerToExan.readTag == kTagChameleon)
				targetPile.didChameleon = true;
			else if (readerToExan.readTag == kTagWindmill)
				targetPile.didWindmill = true;
			else if (readerToExan.readTag == kTagLimited)
				targetPile.limited = true;
			else if (readerToExan.readTag == kTagDoneShifting)
				targetPile.doneShifting = true;
			else if ((readerToExan.readTag == kTagStartCardDown) || (readerToExan.readTag == kTagStartCardUp))
				if (targetPile.numberOfCards < 208) {
					// A missing value gives -1, which fails the range check below.
					int cardID = readerToExan.readDataAsInt(-1);
					if ((cardID >= 0) && (cardID < 208)) {
						card targetCard = layoutToRead.cardArray[cardID];
						// Called on each accepted card before its face and position are
						// overwritten.
						targetCard.dontFinishFancyAnimation();
						// readTag still holds the card's start tag here, because readStateCard is
						// what advances past it.
						targetCard.isFaceUp = (readerToExan.readTag == kTagStartCardUp);
						readStateCard(stringToExamine, readerToExan, targetCard);
						// The position is assigned after readStateCard because that call resets
						// both indices to -1; cards get consecutive indices in the order they
						// appear.
						targetCard.indexWithinPile  = targetPile.numberOfCards;
						targetCard.indexOfPile = targetPile.indexWithinLayout;
						targetPile.cardArray[targetCard.indexWithinPile] = targetCard;
						targetPile.numberOfCards++;
					}
				} else
					readerToExan.skipScopeOfTag(stringToExamine);
			else
				readerToExan.skipScopeOfTag(stringToExamine);
	}

	/**
	 * Empties every pile, resets the header fields to the defaults the writer omits, then reads
	 * the header and pile scopes. Pile scopes are matched to piles in order, skipping deal piles,
	 * mirroring writeStateLayout, which writes no deal piles.
	 */
	public static void  readStateLayout(fileString stringToExamine, fileReader readerToExan
			,layout layoutToRead) {

		for (int indexPiles = 0; indexPiles < layoutToRead.numberOfPiles; indexPiles++) {
			pile targetPile = layoutToRead.pileArray[indexPiles];
			for (int indexCards = 0; indexCards < targetPile.numberOfCards; indexCards++)
				targetPile.cardArray[indexCards] = null;
			targetPile.numberOfCards = 0;
		}
		layoutToRead.stateType = layout.stateTypes.none;
		layoutToRead.baseRank = 0;
		// 12 pairs with the default baseRank of 0; when a base rank tag is present, both are
		// recomputed together.
		layoutToRead.antiBaseRank = 12;
		layoutToRead.numberOfMoves = 0;
		layoutToRead.numberOfSeconds = 0.0;
		// Starts at -1 so the first pile tag selects pile 0, before deal piles are skipped.
		int indexPiles     = -1;
		layoutToRead.selectedCard1 = -1;
		layoutToRead.selectedCard2 = -1;
		layoutToRead.flipDestCount = 0;
		layoutToRead.graceUsed = false;
		layoutToRead.noMoreTopUp = false;
		layoutToRead.topWasteIsFromStock = false;

		layoutToRead.stateType = layout.convertIntToStateType(readerToExan.readDataAsInt(layout.convertStateTypeToInt(layoutToRead.stateType)));
		while (readerToExan.readNextTag(stringToExamine))
			if (readerToExan.readTag == fileString.kIntEndTag)
				break;
			else if (readerToExan.readTag == kTagBaseRank) {
				layoutToRead.baseRank = readerToExan.readDataAsInt(layoutToRead.baseRank);
				layoutToRead.antiBaseRank = card.getAntibaseValue(layoutToRead.baseRank);
			} else if (readerToExan.readTag == kTagNumMoves)
				layoutToRead.numberOfMoves = readerToExan.readDataAsInt(layoutToRead.numberOfMoves);
			else if (readerToExan.readTag == kTagNumSeconds)
				layoutToRead.numberOfSeconds = readerToExan.readDataAsDouble(layoutToRead.numberOfSeconds);
			else if (readerToExan.readTag == kTagSelectedCard1)
				layoutToRead.selectedCard1 = readerToExan.readDataAsInt(layoutToRead.selectedCard1);
			else if (readerToExan.readTag == kTagSelectedCard2)
				layoutToRead.selectedCard2 = readerToExan.readDataAsInt(layoutToRead.selectedCard2);
			else if (readerToExan.readTag == kTagFlipDestCount)
				layoutToRead.flipDestCount = readerToExan.readDataAsInt(layoutToRead.flipDestCount);
			else if (readerToExan.readTag == kTagGraceUsed)
				layoutToRead.graceUsed = true;
			else if (readerToExan.readTag == kTagNoMoreTopUp)
				layoutToRead.noMoreTopUp = true;
			else if (readerToExan.readTag == kTagTopWasteFromStock)
				layoutToRead.topWasteIsFromStock = true;
			else if (readerToExan.readTag == kTagStartPile) {
				// For example, if piles 0 and 1 are deal piles, the first pile scope lands on pile
				// 2 and the next on pile 3.
				indexPiles++;
				if (indexPiles < 76) {
					// deal piles are never written, so skip past them
					while ((indexPiles < 76)
							&& (layoutToRead.pileArray[indexPiles].pileType == pile.pileTypes.deal)) {
						indexPiles++;
					}
					// If the skip runs past the last slot, the pile scope has nowhere to go and is
					// skipped.
					if (indexPiles < 76)
						readStatePile(stringToExamine, readerToExan, layoutToRead.pileArray[indexPiles], layoutToRead);
					else
						readerToExan.skipScopeOfTag(stringToExamine);
				} else
					readerToExan.skipScopeOfTag(stringToExamine);
			} else
				readerToExan.skipScopeOfTag(stringToExamine);
	}

	/**
	 * Returns false only for null or too-short input. Every top-level layout scope is read into
	 * the same layout, so a later one overwrites an earlier one.
	 */
	public static boolean readDataFile(fileString stringToExamine
			,layout layoutToInitialize) {

		if (stringToExamine == null) return false;
		if (stringToExamine.getLength() < 2) return false;
		fileReader readerToExan = new fileReader();
		while (readerToExan.readNextTag(stringToExamine))
			if (readerToExan.readTag == kTagStartLayout)
				readStateLayout(stringToExamine, readerToExan, layoutToInitialize);
			else
				readerToExan.skipScopeOfTag(stringToExamine);

		readerToExan.dispose();
		return true;
	}

    /**
     * The card's valueMaster is its id, the same id readStatePile uses to index the layout's
     * cardArray. '[' is passed for each tag that writeEndTag later closes, ' ' for value or flag
     * tags inside.
     */
    public static void writeStateCard(fileString stringToWrite, card cardToWrite) {
        stringToWrite.writeTagWithInt(cardToWrite.isFaceUp ? kTagStartCardUp : kTagStartCardDown, cardToWrite.valueMaster, '[');
		if (cardToWrite.isHidden)
            stringToWrite.writeTag(kTagHidden, ' ');
        stringToWrite.writeEndTag();
    }

    /**
     * Zero counts and false flags are left out; readStatePile restores them from its reset
     * defaults.
     */
    public static void writeStatePile(fileString stringToWrite, pile pileToWrite) {
        stringToWrite.writeTag(kTagStartPile, '[');
		if (pileToWrite.spreadRecentStart > 0)
            stringToWrite.writeTagWithInt(kTagRecentStart, pileToWrite.spreadRecentStart, ' ');
		if (pileToWrite.redealsRemaining > 0)
            stringToWrite.writeTagWithInt(kTagRedealsRemaining, pileToWrite.redealsRemaining, ' ');
		if (pileToWrite.numCardsToDiscard > 0)
            stringToWrite.writeTagWithInt(kTagNumCardsToDiscard, pileToWrite.numCardsToDiscard, ' ');
		if (pileToWrite.didChameleon)
            stringToWrite.writeTag(kTagChameleon, ' ');
		if (pileToWrite.didWindmill)
            stringToWrite.writeTag(kTagWindmill, ' ');
		if (pileToWrite.limited)
            stringToWrite.writeTag(kTagLimited, ' ');
		if (pileToWrite.doneShifting)
            stringToWrite.writeTag(kTagDoneShifting, ' ');
		// Cards are written bottom to top by index, and reading rebuilds indexWithinPile from this
		// order.
		for (int indexCards = 0; indexCards < pileToWrite.numberOfCards; indexCards++)
            writeStateCard(stringToWrite, pileToWrite.cardArray[indexCards]);
        stringToWrite.writeEndTag();
    }

    /**
     * Moves and seconds are always written, baseRank only when nonzero. The top-waste flag is
     * written only under the kingsWay custom rule, so under any other rule it reads back as false.
     */
    public static void writeStateLayout(fileString stringToWrite, layout layoutToWrite) {
        stringToWrite.writeTagWithInt(kTagStartLayout, layout.convertStateTypeToInt(layoutToWrite.stateType), '[');
		if (layoutToWrite.baseRank != 0)
            stringToWrite.writeTagWithInt(kTagBaseRank, layoutToWrite.baseRank, ' ');
        stringToWrite.writeTagWithInt(kTagNumMoves, layoutToWrite.numberOfMoves, ' ');
        stringToWrite.writeTagWithDouble(kTagNumSeconds, layoutToWrite.numberOfSeconds, ' ');
		if (layoutToWrite.selectedCard1 != -1)
            stringToWrite.writeTagWithInt(kTagSelectedCard1, layoutToWrite.selectedCard1, ' ');
		if (layoutToWrite.selectedCard2 != -1)
            stringToWrite.writeTagWithInt(kTagSelectedCard2, layoutToWrite.selectedCard2, ' ');
		if (layoutToWrite.flipDestCount != 0)
            stringToWrite.writeTagWithInt(kTagFlipDestCount, layoutToWrite.flipDestCount, ' ');
		if (layoutToWrite.graceUsed)
            stringToWrite.writeTag(kTagGraceUsed, ' ');
		if (layoutToWrite.noMoreTopUp)
            stringToWrite.writeTag(kTagNoMoreTopUp, ' ');
		if (layoutToWrite.topWasteIsFromStock)
			if (layoutToWrite.customRule == layout.customRules.kingsWay)
                stringToWrite.writeTag(kTagTopWasteFromStock, ' ');

		// Deal piles are left out here; readStateLayout skips the same piles, which keeps the pile
		// order aligned.
		for (int indexPiles = 0; indexPiles < layoutToWrite.numberOfPiles; indexPiles++) {
			pile convPile = layoutToWrite.pileArray[indexPiles];
			if (convPile.pileType != pile.pileTypes.deal)
                    writeStatePile(stringToWrite, convPile);
		}

        stringToWrite.writeEndTag();
    }

	/**
	 * Returns the state type stored with the first layout tag without reading the rest of the
	 * text, and returns none for null, too-short or layout-free input.
	 */
	public static layout.stateTypes getStateType(fileString stringToExamine) {

		if (stringToExamine == null)
			return layout.stateTypes.none;
		if (stringToExamine.getLength() < 2)
			return layout.stateTypes.none;
		fileReader readerToExan = new fileReader();
		while (readerToExan.readNextTag(stringToExamine))
			if (readerToExan.readTag == kTagStartLayout)
				return layout.convertIntToStateType(readerToExan.readDataAsInt(layout.convertStateTypeToInt(layout.stateTypes.none)));
			else
				readerToExan.skipScopeOfTag(stringToExamine);

		readerToExan.dispose();
		return layout.stateTypes.none;
	}
}
