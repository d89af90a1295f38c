package app.solitaire;

import java.util.Locale;

import rendering.core.camera;
import rendering.core.renderer;
import rendering.file.fileString;
import rendering.model.mdlMaterial;
import rendering.model.mdlModel;
import rendering.model.mdlText;
import rendering.platform.myFile;
import rendering.shapes.rectangle;

import tools.common.localize;

/**
 * Score, move and time statistics for one solitaire game, plus the shared label models and the
 * totals page. Instances built with canBeDisplayed false hold numbers only and create no text
 * models. The class models are shared by every instance and created lazily.
 */
public class stats
	{

	//	constants
	private static final Locale kLocale = Locale.getDefault();	//	use this for standard number formatting
	/**
	 * Seconds the "+moves" text stays up; it fades over the last of them.
	 */
	private static final double kPlusMovesTime = 1.8;
	/**
	 * Shown for any absent value: a best of 0 or a time of 0.
	 */
	private static final String kNoValueString = "---";
	private static final double kStatsRadius = 2;

	//	localization info
	private static boolean classIsInitialized = false;
	/**
	 * Shared by all instances and kept across classDispose.
	 */
	private static localize localizer = null;



	//	* * * *   instance components   * * * *
	private boolean canBeDisplayed;
	public boolean cribbageScoring;
	public boolean pokerScoring;
	//	stuff for current game
	private int prevCurScore;
	public int currentCards;			//	number of cards, used for score
	private int prevCurMoves;
	public int currentMoves;
	private double prevCurTime;
	public double currentTime;
	public boolean currentGameWon;
	//	stuff for best game, only updated from the current game if it is better
	private int prevBestScore;
	public int bestScoreCards;			//	if needed for recomputing score for display, or recording full results
	public int bestScoreMoves;
	public double bestScoreTime;		//	0 means there is no valid data in best*
	public boolean bestScoreWon;
	private int prevBestMoves;
	public int bestMoves;				//	this is the best number of moves if the game has ever been won, otherwise 0
	private double prevBestTime;
	public double bestTime;				//	this is the best time in seconds if the game has ever been won, otherwise 0
	/**
	 * Seconds left of the "+moves" feedback; 0 means hidden.
	 */
	private double plusMovesTime;
	/**
	 * Set by endGame and cleared by reset. While set, best changes also fill the previous-best
	 * texts.
	 */
	private boolean showPreviousBest;
	//	models and components
	public mdlText modelCurrentScore;		//	Current stats:
	public mdlText modelCurrentMoves;
	public mdlText modelCurrentTime;
	public mdlText modelBestScore;			//	Best stats:
	public mdlText modelBestMoves;
	public mdlText modelBestTime;
	private mdlText modelPrevBestScore;		//	Prev stats:
	private mdlText modelPrevBestMoves;
	private mdlText modelPrevBestTime;
	private mdlText modelPlusMoves;


	//	* * * *   class components   * * * *
	public static mdlText modelLabelScore;
	public static mdlText modelLabelMoves;
	public static mdlText modelLabelTime;
	public static mdlText modelLabelBest;
	public static mdlText modelLabelRecord;
	public static mdlText modelLabelPro;
	//	total stats
	private static mdlModel modelRect;
	private static mdlText modelLabelTotalGames;
	private static mdlText modelLabelTotalScore;
	private static mdlText modelLabelTotalPlayed;
	private static mdlText modelLabelTotalTotal;
	private static mdlText modelValueTotalGames;
	private static mdlText modelValueTotalScore;
	/**
	 * Set when any best value changes or pro mode switches. Cleared by updateTotalStats when it
	 * recounts.
	 */
	private static boolean totalStatsChanged;
	private static boolean prevProMode;



	//	create the class models, when needed
	private static void createClassModels()
		{
		// All six labels are created together, so the first one stands for all of them. Style 0 of
		// each text model takes the fill colour and style 9 takes black at 0.2 alpha.
		if (modelLabelScore != null) return;

		mdlMaterial material;

		//	* * *   labels on the status display   * * *
		modelLabelScore = new mdlText(localizer.translate("Score"));
		modelLabelScore.displayType = mdlText.displayTypes.fillShadow;
		modelLabelScore.displayShadowOffsetX = 0.04;
		modelLabelScore.displayShadowOffsetY = -0.06;
		material = modelLabelScore.getStyleMat(0,true);
		material.materialDiffuse[0] = 0.8f;
		material.materialDiffuse[1] = 0.95f;
		material.materialDiffuse[2] = 0.95f;
		material = modelLabelScore.getStyleMat(9,true);
		material.materialAlpha = 0.2f;
		material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0f;
		modelLabelScore.setReadyState();
		modelLabelMoves = new mdlText(localizer.translate("Moves"));
		modelLabelMoves.displayType = mdlText.displayTypes.fillShadow;
		modelLabelMoves.displayShadowOffsetX = 0.04;
		modelLabelMoves.displayShadowOffsetY = -0.06;
		material = modelLabelMoves.getStyleMat(0,true);
		material.materialDiffuse[0] = 0.8f;
		material.materialDiffuse[1] = 0.95f;
		material.materialDiffuse[2] = 0.95f;
		material = modelLabelMoves.getStyleMat(9,true);
		material.materialAlpha = 0.2f;
		material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0f;
		modelLabelMoves.setReadyState();
		modelLabelTime = new mdlText(localizer.translate("Time"));
		modelLabelTime.displayType = mdlText.displayTypes.fillShadow;
		modelLabelTime.displayShadowOffsetX = 0.04;
		modelLabelTime.displayShadowOffsetY = -0.06;
		material = modelLabelTime.getStyleMat(0,true);
		material.materialDiffuse[0] = 0.8f;
		material.materialDiffuse[1] = 0.95f;
		material.materialDiffuse[2] = 0.95f;
		material = modelLabelTime.getStyleMat(9,true);
		material.materialAlpha = 0.2f;
		material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0f;
		modelLabelTime.setReadyState();
		modelLabelBest = new mdlText(localizer.translate("Best"));
		modelLabelBest.displayType = mdlText.displayTypes.fillShadow;
		modelLabelBest.displayShadowOffsetX = 0.04;
		modelLabelBest.displayShadowOffsetY = -0.06;
		material = modelLabelBest.getStyleMat(0,true);
		material.materialDiffuse[0] = 1f;
		material.materialDiffuse[1] = 0.9f;
		material.materialDiffuse[2] = 0.6f;
		material = modelLabelBest.getStyleMat(9,true);
		material.materialAlpha = 0.2f;
		material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0f;
		modelLabelBest.setReadyState();
		modelLabelRecord = new mdlText(localizer.translate("New Record"));
		modelLabelRecord.displayType = mdlText.displayTypes.fillShadow;
		modelLabelRecord.displayShadowOffsetX = 0.04;
		modelLabelRecord.displayShadowOffsetY = -0.06;
		material = modelLabelRecord.getStyleMat(0,true);
		material.materialDiffuse[0] = 0.8f;
		material.materialDiffuse[1] = 1f;
		material.materialDiffuse[2] = 0.6f;
		material = modelLabelRecord.getStyleMat(9,true);
		material.materialAlpha = 0.2f;
		material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0f;
		modelLabelRecord.setReadyState();
		modelLabelPro = new mdlText(localizer.translate("Pro"));
		modelLabelPro.displayType = mdlText.displayTypes.fillShadow;
		modelLabelPro.displayShadowOffsetX = 0.04;
		modelLabelPro.displayShadowOffsetY = -0.06;
		material = modelLabelPro.getStyleMat(0,true);
		material.materialDiffuse[0] = 0.9f;
		material.materialDiffuse[1] = 1f;
		material.materialDiffuse[2] = 0.6f;
		material = modelLabelPro.getStyleMat(9,true);
		material.materialAlpha = 0.2f;
		material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0f;
		modelLabelPro.setReadyState();

		}

	//	create the total stats models, when needed
	private static void createTotalModels()
		{
		// Same pattern as createClassModels: modelRect stands for all of the total models.
		if (modelRect != null) return;

		int shapeIndex, materialIndex;
		mdlMaterial material;

		//	* * *   the colored underline bar   * * *
		modelRect = new mdlModel();
		shapeIndex = modelRect.addShape(new rectangle(1,1,1,false),0,-1);
		materialIndex = modelRect.addNewMaterial();
		modelRect.groupArray[shapeIndex].materialIndex = materialIndex;
		material = modelRect.materialArray[materialIndex];
		material.materialDiffuse[0] = 1f;
		material.materialDiffuse[1] = 0.2f;
		material.materialDiffuse[2] = 0.2f;
		material.culling = mdlMaterial.cullType.noCull;
		material.suppressDepth = true;
		modelRect.setReadyState();
		modelLabelTotalGames = new mdlText(localizer.translate("Games"));
		modelLabelTotalGames.displayType = mdlText.displayTypes.fillShadow;
		modelLabelTotalGames.displayShadowOffsetX = 0.04;
		modelLabelTotalGames.displayShadowOffsetY = -0.06;
		material = modelLabelTotalGames.getStyleMat(0,true);
		material.materialDiffuse[0] = 0.8f;
		material.materialDiffuse[1] = 0.95f;
		material.materialDiffuse[2] = 0.95f;
		material = modelLabelTotalGames.getStyleMat(9,true);
		material.materialAlpha = 0.2f;
		material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0f;
		modelLabelTotalGames.setReadyState();
		modelLabelTotalScore = new mdlText(localizer.translate("Score"));
		modelLabelTotalScore.displayType = mdlText.displayTypes.fillShadow;
		modelLabelTotalScore.displayShadowOffsetX = 0.04;
		modelLabelTotalScore.displayShadowOffsetY = -0.06;
		material = modelLabelTotalScore.getStyleMat(0,true);
		material.materialDiffuse[0] = 0.8f;
		material.materialDiffuse[1] = 0.95f;
		material.materialDiffuse[2] = 0.95f;
		material = modelLabelTotalScore.getStyleMat(9,true);
		material.materialAlpha = 0.2f;
		material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0f;
		modelLabelTotalScore.setReadyState();
		modelLabelTotalPlayed = new mdlText(localizer.translate("Played"));
		modelLabelTotalPlayed.displayType = mdlText.displayTypes.fillShadow;
		modelLabelTotalPlayed.displayShadowOffsetX = 0.04;
		modelLabelTotalPlayed.displayShadowOffsetY = -0.06;
		material = modelLabelTotalPlayed.getStyleMat(0,true);
		material.materialDiffuse[0] = 1.0f;
		material.materialDiffuse[1] = 0.9f;
		material.materialDiffuse[2] = 0.6f;
		material = modelLabelTotalPlayed.getStyleMat(9,true);
		material.materialAlpha = 0.2f;
		material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0f;
		modelLabelTotalPlayed.setReadyState();
		modelLabelTotalTotal = new mdlText(localizer.translate("Total Best"));
		modelLabelTotalTotal.displayType = mdlText.displayTypes.fillShadow;
		modelLabelTotalTotal.displayShadowOffsetX = 0.04;
		modelLabelTotalTotal.displayShadowOffsetY = -0.06;
		material = modelLabelTotalTotal.getStyleMat(0,true);
		material.materialDiffuse[0] = 1.0f;
		material.materialDiffuse[1] = 0.9f;
		material.materialDiffuse[2] = 0.6f;
		material = modelLabelTotalTotal.getStyleMat(9,true);
		material.materialAlpha = 0.2f;
		material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0f;
		modelLabelTotalTotal.setReadyState();
		modelValueTotalGames = new mdlText(null,false,false);
		modelValueTotalGames.displayType = mdlText.displayTypes.fillShadow;
		modelValueTotalGames.displayShadowOffsetX = 0.04;
		modelValueTotalGames.displayShadowOffsetY = -0.06;
		material = modelValueTotalGames.getStyleMat(0,true);
		material.materialDiffuse[0] = 1;
		material.materialDiffuse[1] = 1;
		material.materialDiffuse[2] = 1;
		material = modelValueTotalGames.getStyleMat(9,true);
		material.materialAlpha = 0.2f;
		material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0f;
		modelValueTotalGames.setReadyState();
		modelValueTotalScore = new mdlText(null,false,false);
		modelValueTotalScore.thousanthSpacing = 0.05;
		modelValueTotalScore.displayType = mdlText.displayTypes.fillShadow;
		modelValueTotalScore.displayShadowOffsetX = 0.04;
		modelValueTotalScore.displayShadowOffsetY = -0.06;
		material = modelValueTotalScore.getStyleMat(0,true);
		material.materialDiffuse[0] = 1;
		material.materialDiffuse[1] = 1;
		material.materialDiffuse[2] = 1;
		material = modelValueTotalScore.getStyleMat(9,true);
		material.materialAlpha = 0.2f;
		material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0f;
		modelValueTotalScore.setReadyState();

		}

	//	update the total stats.
	private static void updateTotalStats(boolean proMode)
		{
		// Called for every render of the totals page, this recounts only when totalStatsChanged is
		// set. createTotalModels runs first so the text models exist even when nothing is
		// recounted.
		createTotalModels();

		//	see if we need to do anything.
		if (!totalStatsChanged) return;
		totalStatsChanged = false;

		//	loop through the games and, if they are within the catagory,
		//	get the stats and count them in the totals.
		int gameIndex, numGames;
		int numPlayed, numGoal;
		int totalScore;
		// The working instance is built non-displayable so it creates no text models. It is
		// disposed after the loop.
		stats workingStats = new stats(false);
		int workingScore;

		numGames = solGames.getNumEntries(true);
		numPlayed = 0;
		numGoal = 0;
		totalScore = 0;
		for (gameIndex = 0; gameIndex < numGames; gameIndex++)
			{
			//	skip catagories
			if (solGames.isParent(gameIndex)) continue;
			//	see if the game is owned
			if (!solGames.getGameIsOwned(gameIndex)) continue;
			// numGoal counts every owned game, played or not, and is the right-hand number of the
			// "played / owned" text.
			numGoal++;
			//	see if the game stats exist
			if (!solGames.statisticsExist(gameIndex,proMode)) continue;
			//	O.K., grab them and then see if they hold a score
			solGames.getStatistics(gameIndex,workingStats,proMode);
			workingScore = workingStats.getScore(true);
			// A game whose best score is exactly 0 counts as unplayed, while negative best scores
			// count as played and lower the total. Example: three owned games with best scores
			// 2495, 0 and -40 give "2 / 3" and 2455.
			if (workingScore == 0) continue;
			//	if we are here, we have real numbers to sum.
			numPlayed++;
			totalScore += workingScore;
			}
		workingStats.dispose();

		//	update the text with the collected stats
		modelValueTotalGames.setText(Integer.toString(numPlayed) + " / " + Integer.toString(numGoal));
		modelValueTotalScore.setText(Integer.toString(totalScore));

		}

	//	* * *   misc helpers   * * *

	//	render text at a different scale.  Very useful for the total matrix.
	private static void renderText(renderer rend, mdlText modelText, double finalScale)
		{
		// A scale of exactly 1 renders directly and skips the camera push and pop.
		if (finalScale == 1)
			{
			modelText.render(rend);
			return;
			}

		camera camera = rend.activeCamera;
		camera.push();
		camera.setScale(finalScale);
		modelText.render(rend);
		camera.pop();
		}



	//	* * *   * * *   stats for best scores rendering   * * *   * * *

	private void renderBestStats(renderer rend, double displaySpanColumns, double displaySpanRows, boolean proMode)
		{
		// Lays out the best-only blocks for score, moves and time along the longer axis. The first
		// move is the negated offset and the next two add the offset back, so with relative moves
		// the blocks land at minus, zero and plus the offset.
		camera camera = rend.activeCamera;
		double columnOffset, rowOffset;


		//	* * *   Figure out the maximum positioning factors.   * * *
		if (displaySpanRows >= displaySpanColumns)
			{
			columnOffset = 0;
			// Example: a display twice as tall as wide gives -(8 - 12)*0.5 - 4 = -2. One twice as
			// wide as tall gives a columnOffset of (8 - 12)*0.5 + 4 = 2.
			rowOffset = -(4.0 * (displaySpanRows/displaySpanColumns) - 12) * 0.5 - 4;
			}
		else
			{
			columnOffset = (4.0 * (displaySpanColumns/displaySpanRows) - 12) * 0.5 + 4;
			rowOffset = 0;
			}

		//	* * *   Render golf gizmos   * * *
		camera.setLoc(-columnOffset,-rowOffset,0);
		camera.push();
		modelLabelScore.render(rend);
		camera.setLoc(0,-0.9,0);
		modelBestScore.render(rend);
		camera.setLoc(0,1.4,0);
		camera.setScale(0.6);
		modelLabelBest.render(rend);
		if (proMode)
			{
			camera.setLoc(-1.5,0.1,0);
			camera.setScale(0.8);
			modelLabelPro.render(rend);
			}
		camera.pop();

		//	* * *   Render moves icon   * * *
		camera.setLoc(columnOffset,rowOffset,0);
		camera.push();
		modelLabelMoves.render(rend);
		camera.setLoc(0,-0.9,0);
		modelBestMoves.render(rend);
		camera.setLoc(0,1.4,0);
		camera.setScale(0.6);
		modelLabelBest.render(rend);
		if (proMode)
			{
			camera.setLoc(-1.5,0.1,0);
			camera.setScale(0.8);
			modelLabelPro.render(rend);
			}
		camera.pop();

		//	* * *   Render time icon   * * *
		camera.setLoc(columnOffset,rowOffset,0);
		camera.push();
		modelLabelTime.render(rend);
		camera.setLoc(0,-0.9,0);
		modelBestTime.render(rend);
		camera.setLoc(0,1.4,0);
		camera.setScale(0.6);
		modelLabelBest.render(rend);
		if (proMode)
			{
			camera.setLoc(-1.5,0.1,0);
			camera.setScale(0.8);
			modelLabelPro.render(rend);
			}

		camera.pop();

		}



	//	* * *   * * *   stats for standard rendering   * * *   * * *

	private void renderStats(renderer rend, double displaySpanColumns, double displaySpanRows, boolean proMode)
		{
		// Lays out current and best values for score, moves and time. In portrait the blocks stack
		// down the display; in landscape they sit in a row.
		camera camera = rend.activeCamera;
		double columnOffset, rowOffset;

		boolean newRecord;
		double previousScale;
		if (showPreviousBest)
			{
			double phase;
			// With phases in 0..1, the "New Record" label shows during the first half of each
			// one-second loop. The best value pulses in scale between 1 and 1.125.
			phase = rend.timingCycle(1.0,renderer.cycles.loop);
			newRecord = phase < 0.5;
			phase = rend.timingCycle(1.25,renderer.cycles.pingPong);
			previousScale = 1.0 + 0.25 * phase * 0.5;
			}
		else
			{
			previousScale = 1;
			newRecord = false;
			}

		//	* * *   Figure out the maximum positioning factors.   * * *
		if (displaySpanRows >= displaySpanColumns)
			{
			double offsetF;
			columnOffset = 0;
			offsetF = 4.0 * (displaySpanRows/displaySpanColumns);
			// Example: a display twice as tall as wide gives offsetF 8, a row step of -((8 -
			// 8.25)*0.5 + 0.875) = -0.75, and a starting location of (0, 3.5).
			rowOffset = -((offsetF-8.25) * 0.5 + 0.875);
			camera.setLoc(0,(offsetF-1) * 0.5,0);
			}
		else
			{
			double offsetF;
			offsetF = 4.0 * (displaySpanColumns/displaySpanRows);
			// Example: a display twice as wide as tall gives offsetF 8, a column step of 2, and a
			// starting location of (-2, 0.9375).
			columnOffset = (offsetF-12) * 0.5 + 4;
			rowOffset = 1.875;
			camera.setLoc(2-offsetF*0.5,0.9375,0);
			}

		//	* * *   Render golf gizmos   * * *
		modelLabelScore.render(rend);
		camera.setLoc(0,-1,0);
		modelCurrentScore.render(rend);
		camera.setLoc(0,-0.875,0);
		// widthAdjust minus the value's radius is 0.7 of the "Best" label's radius, so the value
		// shifts right by that much. The later move by the negated sum places the "Best" label to
		// the left of the value.
		double widthAdjust = modelBestScore.fullRadiusX + modelLabelBest.fullRadiusX * 0.7;
		camera.push();
		camera.setScale(0.75);
		camera.setLoc(widthAdjust-modelBestScore.fullRadiusX,0,0);
		// The previous best is drawn only after processFrame has written it, which needs
		// showPreviousBest and a change in this best value. Otherwise the plain value is drawn.
		if (showPreviousBest && modelPrevBestScore.textString.length() != 0)
			{
			camera.push();
			camera.setScale(previousScale);
			modelBestScore.render(rend);
			camera.pop();
			camera.push();
			camera.setLoc(0,-1,0);
			modelPrevBestScore.render(rend);
			if (newRecord)
				{
				camera.setLoc(0,0.57f,0);
				camera.setScale(0.6);
				modelLabelRecord.render(rend);
				}
			camera.pop();
			}
		else
			modelBestScore.render(rend);
		camera.setLoc(-(modelBestScore.fullRadiusX + modelLabelBest.fullRadiusX * 0.7),0,0);
		camera.setScale(0.6);
		modelLabelBest.render(rend);
		if (proMode)
			{
			camera.setLoc(0.2,0.6,0);
			camera.setScale(0.8);
			modelLabelPro.render(rend);
			}
		camera.pop();

		//	* * *   Render moves icon   * * *
		camera.setLoc(columnOffset,rowOffset,0);
		modelLabelMoves.render(rend);
		camera.setLoc(0,-1,0);
		modelCurrentMoves.render(rend);
		//	render the +moves feedback
		if (plusMovesTime != 0)
			{
			mdlMaterial material;
			material = modelPlusMoves.getStyleMat(0,false);
			//	fade out during the last second
			material.materialAlpha = (float)((plusMovesTime < 1)? plusMovesTime : 1);
			double phase;
			// Phase runs from 0 when shown to 1 when expired, drifting the text from (-0.75, -0.5)
			// to (-1.75, -0.7).
			phase = (kPlusMovesTime - plusMovesTime) / kPlusMovesTime;
			camera.push();
			camera.setLoc(phase * -1.0 - 0.75,phase * -0.2 - 0.5,0);
			modelPlusMoves.render(rend);
			camera.pop();
			}
		camera.setLoc(0,-0.875,0);
		widthAdjust = modelBestMoves.fullRadiusX + modelLabelBest.fullRadiusX * 0.7;
		camera.push();
		camera.setScale(0.75);
		camera.setLoc(widthAdjust-modelBestMoves.fullRadiusX,0,0);
		if (showPreviousBest && modelPrevBestMoves.textString.length() != 0)
			{
			camera.push();
			camera.setScale(previousScale);
			modelBestMoves.render(rend);
			camera.pop();
			camera.push();
			camera.setLoc(0,-1,0);
			modelPrevBestMoves.render(rend);
			if (newRecord)
				{
				camera.setLoc(0,0.57f,0);
				camera.setScale(0.6);
				modelLabelRecord.render(rend);
				}
			camera.pop();
			}
		else
			modelBestMoves.render(rend);
		camera.setLoc(-(modelBestMoves.fullRadiusX + modelLabelBest.fullRadiusX * 0.7),0,0);
		camera.setScale(0.6);
		modelLabelBest.render(rend);
		if (proMode)
			{
			camera.setLoc(0.2,0.6,0);
			camera.setScale(0.8);
			modelLabelPro.render(rend);
			}
		camera.pop();

		//	* * *   Render time icon   * * *
		camera.setLoc(columnOffset,rowOffset,0);
		modelLabelTime.render(rend);
		camera.setLoc(0,-1,0);
		modelCurrentTime.render(rend);
		camera.setLoc(0,-0.875,0);
		widthAdjust = modelBestTime.fullRadiusX + modelLabelBest.fullRadiusX * 0.7;
		camera.push();
		camera.setScale(0.75);
		camera.setLoc(widthAdjust-modelBestTime.fullRadiusX,0,0);
		if (showPreviousBest && modelPrevBestTime.textString.length() != 0)
			{
			camera.push();
			camera.setScale(previousScale);
			modelBestTime.render(rend);
			camera.pop();
			camera.push();
			camera.setLoc(0,-1,0);
			modelPrevBestTime.render(rend);
			if (newRecord)
				{
				camera.setLoc(0,0.57f,0);
				camera.setScale(0.6);
				modelLabelRecord.render(rend);
				}
			camera.pop();
			}
		else
			modelBestTime.render(rend);
		camera.setLoc(-(modelBestTime.fullRadiusX + modelLabelBest.fullRadiusX * 0.7),0,0);
		camera.setScale(0.6);
		modelLabelBest.render(rend);
		if (proMode)
			{
			camera.setLoc(0.2,0.6,0);
			camera.setScale(0.8);
			modelLabelPro.render(rend);
			}
		camera.pop();

		}



	//	* * *   * * *   class   * * *   * * *

	//	call this when the language changes.
	public static void classSetLanguage(String language, String locale)
		{
		//	make sure the localizer is setup.
		//	It might already be, if it was set up earlier.
		if ((localizer == null) || (localizer.noDataSetYet))
			{
			// The localization table is loaded when there is no localizer, or when the one made by
			// classInit still has no data. Otherwise a call only switches language. Label text is
			// refreshed only after classInit, and each model is checked for null because they are
			// created lazily.
			myFile localData = new myFile("[APP_DATA]/local/","local-stats.local.txt");
			localData.loadTextFromFile();
			fileString localDataAsStr = new fileString();
			localDataAsStr.copyFromFile(localData);
			localData.dispose();
			if (localizer == null)
				localizer = new localize(localDataAsStr);
			else
				localizer.setDataFile(localDataAsStr);
			}

		//	set the language.  Odds are by this time the localizer is configured.
		//	This is here in case someone changed languages.
		localizer.setLanguage(language,locale);

		//	if the class models don't exist, we don't need to update anything
		if (!classIsInitialized) return;

		//	update all of the text models to match the current language.
		if (modelLabelScore != null) modelLabelScore.setText(localizer.translate("Score"));
		if (modelLabelMoves != null) modelLabelMoves.setText(localizer.translate("Moves"));
		if (modelLabelTime != null) modelLabelTime.setText(localizer.translate("Time"));
		if (modelLabelBest != null) modelLabelBest.setText(localizer.translate("Best"));
		if (modelLabelRecord != null) modelLabelRecord.setText(localizer.translate("New Record"));
		if (modelLabelPro != null) modelLabelPro.setText(localizer.translate("Pro"));
		if (modelLabelTotalGames != null) modelLabelTotalGames.setText(localizer.translate("Games"));
		if (modelLabelTotalScore != null) modelLabelTotalScore.setText(localizer.translate("Score"));
		if (modelLabelTotalPlayed != null) modelLabelTotalPlayed.setText(localizer.translate("Played"));
		if (modelLabelTotalTotal != null) modelLabelTotalTotal.setText(localizer.translate("Total Best"));

		}



	//	call this at the start of the program, before the usual initilization functions.
	public static void classInit(boolean initRenderModels)
		{
		//	if already initalized, do nothing.
		//	Use dispose to prepare for another init.
		if (classIsInitialized) return;

		// Set first so that later calls, including the one in every constructor, return at once.
		// If an instance is built before the program's classInit(true), the class models are made
		// later by createClassModels in processFrame or renderFrame. Total models are only dropped
		// here; createTotalModels rebuilds them on the first totals render, and totalStatsChanged
		// forces the first count.
		classIsInitialized = true;

		//	prepare the localizer without data.
		//	Soon after, actual text will look up using the game language.
		if (localizer == null)
			localizer = new localize(null);

		//	if we are setting up to render, create the class model objects.
		if (initRenderModels)
			{
			createClassModels();
			}

		//	clear totals
		modelRect = null;
		modelLabelTotalGames = null;
		modelLabelTotalScore = null;
		modelLabelTotalPlayed = null;
		modelLabelTotalTotal = null;
		modelValueTotalGames = null;
		modelValueTotalScore = null;
		totalStatsChanged = true;
		prevProMode = false;

		}

	//	call this after all other class objects are created during renderer startup.
	public static boolean classStartup()
		{
		//	report failure if the class was never initialized.
		if (!classIsInitialized) return(false);

		//	kickstart some models
		if (modelLabelScore != null) renderer.prepareTextForRender(modelLabelScore);
		// Returns false only when classInit has not run. Only models that already exist are
		// prepared.
		if (modelLabelMoves != null) renderer.prepareTextForRender(modelLabelMoves);
		if (modelLabelTime != null) renderer.prepareTextForRender(modelLabelTime);
		if (modelLabelBest != null) renderer.prepareTextForRender(modelLabelBest);
		if (modelLabelPro != null) renderer.prepareTextForRender(modelLabelPro);

		return(true);
		}

	//	call this at the end of app - purge all elements.
	public static void classDispose()
		{
		//	if not initalized, do nothing.
		//	Use init to prepare for another dispose.
		if (!classIsInitialized) return;

		//	clear out the class stuff
		if (modelLabelScore != null)
			{
			// The localizer is kept, so a later classInit reuses its loaded language data.
			modelLabelScore.dispose();
			modelLabelScore = null;
			}
		if (modelLabelMoves != null)
			{
			modelLabelMoves.dispose();
			modelLabelMoves = null;
			}
		if (modelLabelTime != null)
			{
			modelLabelTime.dispose();
			modelLabelTime = null;
			}
		if (modelLabelBest != null)
			{
			modelLabelBest.dispose();
			modelLabelBest = null;
			}
		if (modelLabelPro != null)
			{
			modelLabelPro.dispose();
			modelLabelPro = null;
			}

		//	clear total stuff
		if (modelRect != null)
			{
			modelRect.dispose();
			modelRect = null;
			}
		if (modelLabelTotalGames != null)
			{
			modelLabelTotalGames.dispose();
			modelLabelTotalGames = null;
			}
		if (modelLabelTotalScore != null)
			{
			modelLabelTotalScore.dispose();
			modelLabelTotalScore = null;
			}
		if (modelLabelTotalPlayed != null)
			{
			modelLabelTotalPlayed.dispose();
			modelLabelTotalPlayed = null;
			}
		if (modelLabelTotalTotal != null)
			{
			modelLabelTotalTotal.dispose();
			modelLabelTotalTotal = null;
			}
		if (modelValueTotalGames != null)
			{
			modelValueTotalGames.dispose();
			modelValueTotalGames = null;
			}
		if (modelValueTotalScore != null)
			{
			modelValueTotalScore.dispose();
			modelValueTotalScore = null;
			}

		//	mark as ready for init or silent dispose calls.
		classIsInitialized = false;
		return;

		}

	//	* * * render the total stats page * * *
	public static void renderTotalStats(renderer rend, boolean proMode, boolean portraitPose)
		{
		// Stats are kept per mode, so switching pro mode forces a recount.
		camera camera = rend.activeCamera;

		//	check against the incoming promode to see if we have to update any totals
		if (proMode != prevProMode) totalStatsChanged = true;
		prevProMode = proMode;

		//	update totals
		updateTotalStats(proMode);

		//	render two blocks of stats.
		//	games / score
		//	best games / score
		//	if in portrait, then stack them.  In landscape, show them side-by-side.
		camera.push();
		// Everything on this page is drawn at half scale. The second block sits 3 units below in
		// portrait or 4 units right in landscape, in that scaled space.
		camera.setScale(0.5);

		//	first block of stats
		camera.setLoc(0,-0.25,0);
		camera.push();
		camera.push(); //	make a name plate, centered on origin
		camera.setLoc(0,0.08,0);
		// The bar is scaled to the label's radius and 0.02 high, so it follows the width of the
		// translated text.
		camera.setScale(modelLabelTotalGames.fullRadiusX,0.02,1);
		modelRect.render(rend);
		camera.pop();
		camera.setLoc(0,0.5,0);
		modelLabelTotalGames.render(rend);
		camera.setLoc(0,-1,0);
		renderText(rend,modelValueTotalGames,0.9);
		// In pro mode the label shifts right to make room for the "Pro" label placed at its left
		// end.
		camera.setLoc((proMode)? 0.4:0,1.6,0);
		camera.setScale(0.6);
		modelLabelTotalPlayed.render(rend);
		if (proMode)
			{
			camera.setLoc(-modelLabelTotalPlayed.fullRadiusX,0.1,0);
			camera.setScale(0.8);
			double adj = 0.2 - modelLabelPro.fullRadiusX;
			camera.setLoc(adj,0,0);
			modelLabelPro.render(rend);
			}
		camera.pop();

		//	second block of stats
		camera.push();
		if (portraitPose)
			camera.setLoc(0,-3,0);
		else
			camera.setLoc(4,0,0);
		camera.push(); //	make a name plate, centered on origin
		camera.setLoc(0,0.08,0);
		camera.setScale(modelLabelTotalScore.fullRadiusX,0.02,1);
		modelRect.render(rend);
		camera.pop();
		camera.setLoc(0,0.5,0);
		modelLabelTotalScore.render(rend);
		camera.setLoc(0,-1,0);
		renderText(rend,modelValueTotalScore,0.9);
		camera.setLoc((proMode)? 0.5:0,1.6,0);
		camera.setScale(0.6);
		modelLabelTotalTotal.render(rend);
		if (proMode)
			{
			camera.setLoc(-modelLabelTotalTotal.fullRadiusX,0.1,0);
			camera.setScale(0.8);
			double adj = 0.2 - modelLabelPro.fullRadiusX;
			camera.setLoc(adj,0,0);
			modelLabelPro.render(rend);
			}
		camera.pop();

		camera.pop();
		}



	//	* * *   * * *   instance   * * *   * * *

	public stats(boolean canBeDisplayed)
		{

		//	make sure class instances exist
		classInit(false);

		//	at minimum, set values to 0
		this.canBeDisplayed = canBeDisplayed;
		// The zeroed prev* values match the zeroed current and best values. The first processFrame
		// therefore rewrites only what differs from the initial texts "0", "0:00" and "---".
		cribbageScoring = false;
		pokerScoring = false;
		prevCurScore = 0;
		currentCards = 0;
		prevCurMoves = 0;
		currentMoves = 0;
		prevCurTime = 0;
		currentTime = 0;
		currentGameWon = false;
		prevBestScore = 0;
		bestScoreCards = 0;
		bestScoreMoves = 0;
		bestScoreTime = 0;
		bestScoreWon = false;
		prevBestMoves = 0;
		bestMoves = 0;
		prevBestTime = 0;
		bestTime = 0;
		plusMovesTime = 0;
		showPreviousBest = false;

		//	configure models, only if we will be rendering.
		if (!this.canBeDisplayed)
			{
			modelCurrentScore = null;
			modelCurrentMoves = null;
			modelCurrentTime = null;
			modelBestScore = null;
			modelBestMoves = null;
			modelBestTime = null;
			modelPrevBestScore = null;
			modelPrevBestMoves = null;
			modelPrevBestTime = null;
			modelPlusMoves = null;
			}
		else
			{
			// Only displayable instances own text models. The methods that write text rely on
			// canBeDisplayed to know they exist.
			modelCurrentScore = new mdlText("0",false,true);
			modelCurrentScore.displayType = mdlText.displayTypes.fillShadow;
			modelCurrentScore.displayShadowOffsetX = 0.04;
			modelCurrentScore.displayShadowOffsetY = -0.06;
			mdlMaterial material;
			material = modelCurrentScore.getStyleMat(0,true);
			material.materialDiffuse[0] = 1;
			material.materialDiffuse[1] = 1;
			material.materialDiffuse[2] = 1;
			material = modelCurrentScore.getStyleMat(9,true);
			material.materialAlpha = 0.2f;
			material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0f;
			modelCurrentScore.setReadyState();
			modelCurrentMoves = new mdlText("0",false,true);
			modelCurrentMoves.displayType = mdlText.displayTypes.fillShadow;
			modelCurrentMoves.displayShadowOffsetX = 0.04;
			modelCurrentMoves.displayShadowOffsetY = -0.06;
			material = modelCurrentMoves.getStyleMat(0,true);
			material.materialDiffuse[0] = 1;
			material.materialDiffuse[1] = 1;
			material.materialDiffuse[2] = 1;
			material = modelCurrentMoves.getStyleMat(9,true);
			material.materialAlpha = 0.2f;
			material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0f;
			modelCurrentMoves.setReadyState();
			modelCurrentTime = new mdlText("0:00",false,true);
			modelCurrentTime.displayType = mdlText.displayTypes.fillShadow;
			modelCurrentTime.displayShadowOffsetX = 0.04;
			modelCurrentTime.displayShadowOffsetY = -0.06;
			material = modelCurrentTime.getStyleMat(0,true);
			material.materialDiffuse[0] = 1;
			material.materialDiffuse[1] = 1;
			material.materialDiffuse[2] = 1;
			material = modelCurrentTime.getStyleMat(9,true);
			material.materialAlpha = 0.2f;
			material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0f;
			modelCurrentTime.setReadyState();
			modelBestScore = new mdlText(kNoValueString);
			modelBestScore.displayType = mdlText.displayTypes.fillShadow;
			modelBestScore.displayShadowOffsetX = 0.04;
			modelBestScore.displayShadowOffsetY = -0.06;
			material = modelBestScore.getStyleMat(0,true);
			material.materialDiffuse[0] = 1;
			material.materialDiffuse[1] = 1;
			material.materialDiffuse[2] = 1;
			material = modelBestScore.getStyleMat(9,true);
			material.materialAlpha = 0.2f;
			material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0f;
			modelBestScore.setReadyState();
			modelBestMoves = new mdlText(kNoValueString);
			modelBestMoves.displayType = mdlText.displayTypes.fillShadow;
			modelBestMoves.displayShadowOffsetX = 0.04;
			modelBestMoves.displayShadowOffsetY = -0.06;
			material = modelBestMoves.getStyleMat(0,true);
			material.materialDiffuse[0] = 1;
			material.materialDiffuse[1] = 1;
			material.materialDiffuse[2] = 1;
			material = modelBestMoves.getStyleMat(9,true);
			material.materialAlpha = 0.2f;
			material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0f;
			modelBestMoves.setReadyState();
			modelBestTime = new mdlText(kNoValueString);
			modelBestTime.displayType = mdlText.displayTypes.fillShadow;
			modelBestTime.displayShadowOffsetX = 0.04;
			modelBestTime.displayShadowOffsetY = -0.06;
			material = modelBestTime.getStyleMat(0,true);
			material.materialDiffuse[0] = 1;
			material.materialDiffuse[1] = 1;
			material.materialDiffuse[2] = 1;
			material = modelBestTime.getStyleMat(9,true);
			material.materialAlpha = 0.2f;
			material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0f;
			modelBestTime.setReadyState();
			modelPrevBestScore = new mdlText(null);
			modelPrevBestScore.displayType = mdlText.displayTypes.fillShadow;
			modelPrevBestScore.displayShadowOffsetX = 0.04;
			modelPrevBestScore.displayShadowOffsetY = -0.06;
			material = modelPrevBestScore.getStyleMat(0,true);
			material.materialDiffuse[0] = 1;
			material.materialDiffuse[1] = 1;
			material.materialDiffuse[2] = 1;
			material = modelPrevBestScore.getStyleMat(9,true);
			material.materialAlpha = 0.2f;
			material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0f;
			modelPrevBestScore.setReadyState();
			modelPrevBestMoves = new mdlText(null);
			modelPrevBestMoves.displayType = mdlText.displayTypes.fillShadow;
			modelPrevBestMoves.displayShadowOffsetX = 0.04;
			modelPrevBestMoves.displayShadowOffsetY = -0.06;
			material = modelPrevBestMoves.getStyleMat(0,true);
			material.materialDiffuse[0] = 1;
			material.materialDiffuse[1] = 1;
			material.materialDiffuse[2] = 1;
			material = modelPrevBestMoves.getStyleMat(9,true);
			material.materialAlpha = 0.2f;
			material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0f;
			modelPrevBestMoves.setReadyState();
			modelPrevBestTime = new mdlText(null);
			modelPrevBestTime.displayType = mdlText.displayTypes.fillShadow;
			modelPrevBestTime.displayShadowOffsetX = 0.04;
			modelPrevBestTime.displayShadowOffsetY = -0.06;
			material = modelPrevBestTime.getStyleMat(0,true);
			material.materialDiffuse[0] = 1;
			material.materialDiffuse[1] = 1;
			material.materialDiffuse[2] = 1;
			material = modelPrevBestTime.getStyleMat(9,true);
			material.materialAlpha = 0.2f;
			material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0f;
			modelPrevBestTime.setReadyState();
			modelPlusMoves = new mdlText(null);
			modelPlusMoves.displayType = mdlText.displayTypes.fillShadow;
			modelPlusMoves.displayShadowOffsetX = 0.04;
			modelPlusMoves.displayShadowOffsetY = -0.06;
			material = modelPlusMoves.getStyleMat(0,true);
			material.materialDiffuse[0] = 0.7f;
			material.materialDiffuse[1] = 1.0f;
			material.materialDiffuse[2] = 0.8f;
			material = modelPlusMoves.getStyleMat(9,true);
			material.materialAlpha = 0.2f;
			material.materialDiffuse[0] = material.materialDiffuse[1] = material.materialDiffuse[2] = 0f;
			modelPlusMoves.setReadyState();
			}

		}

	//	release stats models upon window termination
	public void dispose()
		{
		//	reset to the initial state
		reset();
		//	delete models
		if (modelCurrentScore != null)
			{
			// reset above must run before these releases, because on a displayable instance it
			// writes to the previous-best models. canBeDisplayed stays set afterwards, so reset,
			// processFrame, renderFrame or displayPlusMoves on this instance would reach released
			// models.
			modelCurrentScore.dispose();
			modelCurrentScore = null;
			}
		if (modelCurrentMoves != null)
			{
			modelCurrentMoves.dispose();
			modelCurrentMoves = null;
			}
		if (modelCurrentTime != null)
			{
			modelCurrentTime.dispose();
			modelCurrentTime = null;
			}
		if (modelBestScore != null)
			{
			modelBestScore.dispose();
			modelBestScore = null;
			}
		if (modelBestMoves != null)
			{
			modelBestMoves.dispose();
			modelBestMoves = null;
			}
		if (modelBestTime != null)
			{
			modelBestTime.dispose();
			modelBestTime = null;
			}
		if (modelPrevBestScore != null)
			{
			modelPrevBestScore.dispose();
			modelPrevBestScore = null;
			}
		if (modelPrevBestMoves != null)
			{
			modelPrevBestMoves.dispose();
			modelPrevBestMoves = null;
			}
		if (modelPrevBestTime != null)
			{
			modelPrevBestTime.dispose();
			modelPrevBestTime = null;
			}
		if (modelPlusMoves != null)
			{
			modelPlusMoves.dispose();
			modelPlusMoves = null;
			}
		}

	//	reset everything
	public void reset()
		{
		// The prev* values are left alone, so the next processFrame sees the cleared values as
		// changes and rewrites the texts, e.g. "---" for the best score. showPreviousBest is
		// cleared first, so that rewrite does not fill the previous-best texts.
		cribbageScoring = false;
		pokerScoring = false;
		currentCards = 0;
		currentMoves = 0;
		currentTime = 0;
		currentGameWon = false;
		bestScoreCards = 0;
		bestScoreMoves = 0;
		bestScoreTime = 0;
		bestScoreWon = false;
		bestMoves = 0;
		bestTime = 0;
		showPreviousBest = false;
		if (canBeDisplayed)
			{
			modelPrevBestScore.setText(null);
			modelPrevBestMoves.setText(null);
			modelPrevBestTime.setText(null);
			}
		}

	/**
	 * Poker scoring takes precedence if both poker and cribbage flags are set. A current game with
	 * no cards, moves or time scores 1000, not 0. With forBest, a bestScoreTime of 0 marks an
	 * empty record, and the result is 0 whatever the card count.
	 */
	public int getScore(boolean forBest)
		{
		int cardMultiplier;
		if (pokerScoring)
			cardMultiplier = 25;
		else if (cribbageScoring)
			cardMultiplier = 80;
		else
			cardMultiplier = 100;
		if (forBest)
			{
			//	if none, return 0
			if (bestScoreTime == 0) return(0);
			int score;
			// Worked example: 30 cards, 120 moves and 305.7 seconds in standard scoring give
			// 30*100 + 1000 - 1200 - 305 = 2495. A win adds 2000, for 4495. Time is truncated, not
			// rounded. A long game can score zero or below.
			score = bestScoreCards * cardMultiplier + 1000 - bestScoreMoves * 10 - (int)bestScoreTime;
			if (bestScoreWon) score += 2000;
			return(score);
			}
		else
			{
			int score;
			score = currentCards * cardMultiplier + 1000 - currentMoves * 10 - (int)currentTime;
			if (currentGameWon) score += 2000;
			return(score);
			}
		}

	/**
	 * Needs a displayable instance, since modelPlusMoves is null otherwise. A new call restarts
	 * the countdown at the full 1.8 seconds.
	 */
	public void displayPlusMoves(int moves)
		{
		modelPlusMoves.setText("+"+Integer.toString(moves));
		plusMovesTime = kPlusMovesTime;
		}

	//	* * *   fuction used during main app animate and render   * * *

	public boolean processFrame(double timeLapse)
		{

		//	The stats are always processed, even if not displayable, so the previous
		//	values stay in sync with the current ones.

		int moves;
		// Returns true when any text was rewritten this frame. The check that sets
		// totalStatsChanged must compare the best values before the prev* best values are
		// overwritten further down.
		double time;
		int score;
		int bestScore;
		boolean dataChanged;

		//	read current scores
		score = getScore(false);
		bestScore = getScore(true);

		//	if not set up to display, just update prev values to current state, so to
		//	instantly sync up if ever set to set itself up to display
		if (!canBeDisplayed)
			{
			// Nothing is drawn for this instance, so the values are copied straight across and
			// totalStatsChanged is not touched.
			prevCurScore = score;
			prevCurMoves = currentMoves;
			prevCurTime = currentTime;
			prevBestScore = bestScore;
			prevBestMoves = bestMoves;
			prevBestTime = bestTime;
			return(false);
			}

		//	make sure we are ready to display
		createClassModels();

		//	the total stats must be recomputed every time the best stats change.
		if (bestScore != prevBestScore || bestMoves != prevBestMoves || bestTime != prevBestTime) totalStatsChanged = true;

		//	track whether anything visible in this method has changed.
		dataChanged = false;

		//	count down the +moves feedback
		plusMovesTime -= timeLapse;
		// The clamp keeps the countdown at exactly 0, which is the hidden state renderStats tests
		// for.
		if (plusMovesTime <= 0) plusMovesTime = 0;

		//	* * *   current stats   * * *

		//	score
		if (score != prevCurScore)
			{
			prevCurScore = score;
			modelCurrentScore.setText(Integer.toString(score));
			dataChanged = true;
			}
		//	moves
		moves = currentMoves;
		if (moves != prevCurMoves)
			{
			prevCurMoves = moves;
			modelCurrentMoves.setText(Integer.toString(moves));
			dataChanged = true;
			}
		//	time
		time = currentTime;
		if (time != prevCurTime)
			{
			boolean showTime;
			double showingTime;
			showTime = (((int)time != (int)prevCurTime) || (time != 0) || (prevCurTime != 0));
			prevCurTime = time;
			if (showTime)
				{
				//	see if the game time has ever been recorded
				if (time == 0)
					modelCurrentTime.setText(kNoValueString);
				else
					{
					//	compute the hours, minutes, and number of seconds
					int seconds;
					int minutes;
					int hours;
					String showingText;
					// Worked example: 3725.4 seconds gives 1 hour, 2 minutes and 5 seconds, shown
					// as "1:02:05", and 125.4 seconds shows as "2:05". Fractions of a second are
					// dropped. A time of 0 shows "---" rather than "0:00".
					showingTime = time;
					//	how many hours?
					hours = (int)showingTime / 3600;
					showingTime -= hours * 3600;
					minutes = (int)showingTime / 60;
					showingTime -= minutes * 60;
					seconds = (int)showingTime;
					//	create the info.  format is h:mm:ss or m:ss
					showingText = "";
					if (hours > 0)
						{
						//	there are hours, so three fields
						showingText += Integer.toString(hours);
						showingText += ":";
						showingText += String.format(kLocale,"%02d",minutes);
						showingText += ":";
						}
					else
						{
						//	there are no hours, and I'm not going to format minutes to two place
						//	if there is no hours yet
						showingText += Integer.toString(minutes);
						showingText += ":";
						}
					showingText += String.format(kLocale,"%02d",seconds);
					modelCurrentTime.setText(showingText);
					}
				}
			dataChanged = true;
			}

		//	* * *   stats for best rendering   * * *

		//	best score
		if (bestScore != prevBestScore)
			{
			// The old best goes into the previous-best text before prevBestScore is overwritten,
			// and only once endGame has set showPreviousBest. A previous value of 0 shows as
			// "---".
			if (showPreviousBest)
				if (prevBestScore == 0)
					modelPrevBestScore.setText(kNoValueString);
				else
					modelPrevBestScore.setText(Integer.toString(prevBestScore));
			prevBestScore = bestScore;
			if (bestScore == 0)
				modelBestScore.setText(kNoValueString);
			else
				modelBestScore.setText(Integer.toString(bestScore));
			dataChanged = true;
			}
		//	best moves
		if (bestMoves != prevBestMoves)
			{
			// Same order as for the score: previous text first, then the new best.
			if (showPreviousBest)
				if (prevBestMoves == 0)
					modelPrevBestMoves.setText(kNoValueString);
				else
					modelPrevBestMoves.setText(Integer.toString(prevBestMoves));
			prevBestMoves = bestMoves;
			if (bestMoves == 0)
				modelBestMoves.setText(kNoValueString);
			else
				modelBestMoves.setText(Integer.toString(bestMoves));
			dataChanged = true;
			}
		//	best time
		time = bestTime;
		if (time != prevBestTime)
			{
			//	update text
			boolean showTime;
			double showingTime;
			showTime = (((int)time != (int)prevBestTime) || (time != 0) || (prevBestTime != 0));
			// prevBestTime still holds the old best here. It is overwritten only after the
			// previous-best text is built.
			if (showPreviousBest && showTime)
				{
				if (prevBestTime == 0)
					modelPrevBestTime.setText(kNoValueString);
				else
					{
					//	compute the hours, minutes, and number of seconds
					int seconds;
					int minutes;
					int hours;
					String showingText;
					showingTime = prevBestTime;
					//	how many hours?
					hours = (int)showingTime / 3600;
					showingTime -= hours * 3600;
					minutes = (int)showingTime / 60;
					showingTime -= minutes * 60;
					seconds = (int)showingTime;
					//	create the info.  format is h:mm:ss or m:ss
					showingText = "";
					if (hours > 0)
						{
						//	there are hours, so three fields
						showingText += Integer.toString(hours);
						showingText += ":";
						showingText += String.format(kLocale,"%02d",minutes);
						showingText += ":";
						}
					else
						{
						//	there are no hours, and I'm not going to format minutes to two place
						//	if there is no hours yet
						showingText += Integer.toString(minutes);
						showingText += ":";
						}
					showingText += String.format(kLocale,"%02d",seconds);
					modelPrevBestTime.setText(showingText);
					}
				}
			prevBestTime = bestTime;
			if (showTime)
				{
				if (time == 0)
					modelBestTime.setText(kNoValueString);
				else
					{
					//	compute the hours, minutes, and number of seconds
					int seconds;
					int minutes;
					int hours;
					String showingText;
					showingTime = time;
					//	how many hours?
					hours = (int)showingTime / 3600;
					showingTime -= hours * 3600;
					minutes = (int)showingTime / 60;
					showingTime -= minutes * 60;
					seconds = (int)showingTime;
					//	create the info.  format is h:mm:ss or m:ss
					showingText = "";
					if (hours > 0)
						{
						//	there are hours, so three fields
						showingText += Integer.toString(hours);
						showingText += ":";
						showingText += String.format(kLocale,"%02d",minutes);
						showingText += ":";
						}
					else
						{
						//	there are no hours, and I'm not going to format minutes to two place
						//	if there is no hours yet
						showingText += Integer.toString(minutes);
						showingText += ":";
						}
					showingText += String.format(kLocale,"%02d",seconds);
					modelBestTime.setText(showingText);
					}
				dataChanged = true;
				}
			}


		return(dataChanged);
		}

	/**
	 * Draws nothing for non-displayable instances. bestPose selects the best-only layout.
	 */
	public void renderFrame(renderer rend, double displaySpanColumns, double displaySpanRows, boolean proMode, boolean bestPose)
		{

		//	if set to can't display, keep quiet.
		if (!canBeDisplayed) return;

		//	make sure we are ready to display
		createClassModels();

		//	do prep work for the show
		camera camera = rend.activeCamera;

		//	Render label and contents
		double showSpan = (displaySpanColumns < displaySpanRows)? displaySpanColumns : displaySpanRows;
		// Example: a 6 by 10 display scales by 3, so both layouts work in a span of 2 units on the
		// shorter side.
		double finalScale = showSpan / 2.0;
		camera.push();
		camera.setScale(finalScale);
		if (bestPose)
			renderBestStats(rend,displaySpanColumns,displaySpanRows,proMode);
		else
			renderStats(rend,displaySpanColumns,displaySpanRows,proMode);
		camera.pop();

		}

	//	call to do end-of-game activities
	public void endGame(boolean gameWon)
		{
		// currentGameWon must be set before the comparison below, because getScore(false) adds the
		// 2000 win bonus from it. After the record checks, showPreviousBest is set, so the next
		// best-value changes also fill the previous-best texts.
		currentGameWon = gameWon;
		//	if this game scored better, update the best score record
		if (getScore(false) > getScore(true))
			{
			// Only a strictly higher score replaces the record, so a tie keeps the older one. With
			// no record, getScore(true) is 0, so a current score of 0 or less is never recorded.
			// bestScoreTime doubles as the record flag, so a record taken with a currentTime of 0
			// still reads as empty.
			bestScoreCards = currentCards;
			bestScoreMoves = currentMoves;
			bestScoreTime = currentTime;
			bestScoreWon = currentGameWon;
			}
		//	update the dedicated tracks of lowest moves and time
		if (currentGameWon)
			{
			// Only won games feed bestMoves and bestTime. There 0 means no win yet, so the first
			// win is always taken.
			if ((currentMoves < bestMoves) || (bestMoves == 0)) bestMoves = currentMoves;
			if ((currentTime < bestTime) || (bestTime == 0)) bestTime = currentTime;
			}
		//	show the previous on top activation
		showPreviousBest = true;
		}

	}
