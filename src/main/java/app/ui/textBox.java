package app.ui;

import rendering.core.camera;
import rendering.core.renderer;
import rendering.file.fileString;
import rendering.model.mdlMaterial;
import rendering.model.mdlModel;
import rendering.model.mdlText;
import rendering.platform.myFile;
import rendering.shapes.rectangle;
import rendering.tools.swipeMotion;

import tools.common.localize;
import tools.platform.mySystem;

//Application-level user interface element -- a standard text box.
public class textBox {

public enum sections {
	none,
	text,
	scrollUp,
	scrollDown
	}

//Class members & methods (core graphics not prepared unless app constructs a box object):

private static boolean classIsInitialized = false;  //initial flag indicates shared models have been allocated
private static boolean classIsPrepared = false;  //second flag indicates shared models are prepared for rendering
private static localize localizer = null;
private static mdlModel iconModel;
private static mdlModel scrollPosModel;
private static final sections[] sections_values = sections.values();  //use values() without allocating new array every time

private static final double kFontSize = 0.8;  //text scaling vs current dimensions
private static final double kArrowSize = 0.6;  //relative scaling of arrow buttons vs current dimensions
private static final double kScrollPosTime = 3.0;  //duration in sec for scroll bar to stay visible or fade out (and fade time)

public static void classSetLanguage(String language, String country) {
	//Set one global language for all text boxes.
	if (localizer == null) localizer = new localize(null);
	localizer.setLanguage(language,country);
	}

public static void classInit() {
	//Set up the shared icon and scroll-bar models.  Called by the constructor; must be freed with matching classDispose call before renderer released.
	if (classIsInitialized) return;
	classIsInitialized = true;
	int meshIndex;
	int matIndex;
	mdlMaterial mat;
	iconModel = new mdlModel();
	matIndex = iconModel.addNewMaterial();
	mat = iconModel.materialArray[matIndex];
	mat.materialDiffuse[2] = mat.materialDiffuse[1] = mat.materialDiffuse[0] = 1.0f;
	mat.culling = mdlMaterial.cullType.noCull;
	mat.suppressDepth = true;
	mat.setTexture(mdlMaterial.targetMap.diffuse,"[APP_DATA]/","ui/buttons.png");
	meshIndex = iconModel.addShape(new rectangle(-1.0,-1.0,1.0,1.0,0.75,0.125,1.0,0.25,false),0,-1);
	iconModel.groupArray[meshIndex].materialIndex = matIndex;
	iconModel.setReadyState();
	scrollPosModel = new mdlModel();
	matIndex = scrollPosModel.addNewMaterial();
	mat = scrollPosModel.materialArray[matIndex];
	mat.materialDiffuse[0] = 0.7f;
	mat.materialDiffuse[1] = 0.8f;
	mat.materialDiffuse[2] = 0.9f;
	mat.materialAlpha = 0.75f;
	mat.culling = mdlMaterial.cullType.noCull;
	mat.suppressDepth = true;
	meshIndex = scrollPosModel.addShape(new rectangle(-1.0,-1.0,1.0,1.0,0.75,0.125,1.0,0.25,false),0,-1);
	scrollPosModel.groupArray[meshIndex].materialIndex = matIndex;
	scrollPosModel.setReadyState();
	}

public static boolean classStartup() {
	//If data has been set, compile any native-layer buffers.  Called after renderer activated and data specified.
	if (!classIsInitialized) return false;
	if (classIsPrepared) return true;
	classIsPrepared = true;
	// Both models are always attempted; if either fails, classIsPrepared is cleared so the next
	// call retries.
	if (!renderer.prepareModelForRender(iconModel)) classIsPrepared = false;
	if (!renderer.prepareModelForRender(scrollPosModel)) classIsPrepared = false;
	return classIsPrepared;
	}

/**
 * Frees the shared models and localizer for all boxes, so no box may render afterwards until
 * classInit runs again.
 */
public static void classDispose() {
	//Discard all previously specified data and buffers.  Must be called before renderer released.
	if (!classIsInitialized) return;
	if (localizer != null) {
		localizer.dispose();
		localizer = null;
		}
	if (iconModel != null) {
		iconModel.dispose();
		iconModel = null;
		}
	if (scrollPosModel != null) {
		scrollPosModel.dispose();
		scrollPosModel = null;
		}
	classIsInitialized = false;
	classIsPrepared = false;
	}

//Instance members & methods:

private String boxText;
private mdlText textModel;
private swipeMotion userSwipe;
private int[] trackingRange;

public double locX;  //center in app-unit space
public double locY;
public double baseRadius;  //user-specified scale, textboxes ignore associated camera settings
public double touchRadius;  //extra margin around the box that still accepts touches
public double boxFactorX;  //default 1.0 (radius times factor = inner size)
public double boxFactorY;

public double boxRadiusX;  //initialized from specified inner size
public double boxRadiusY;
public double arrowRadius;  //for either scroll-arrow button
public sections trackSection;  //section under touch when user last pressed screen
public double fullRange;
public double scrollRange;
public double scrollPosition;
private double scrollPosTime;
public boolean disabled;
public boolean trackingTouch;  //true while one finger is pressed
public boolean trackingIsGood;  //false if dragging outside original area
private double scrollVelocity;
private double trackScrollPos;
private boolean trackingGood;
private boolean trackingOn;

/**
 * Frees only this box's text model; the shared class models stay until classDispose.
 */
public void dispose() {
	if (textModel != null) {
		textModel.dispose();
		textModel = null;
		}
	if (boxText != null) boxText = null;
	if (userSwipe != null) userSwipe = null;
	}  //dispose

public textBox() {
	classInit();
	userSwipe = new swipeMotion();
	trackingRange = new int[2];
	locX = 0.0;
	locY = 0.0;
	baseRadius = 0.1;
	touchRadius = 1.0;
	boxFactorX = 1.0;
	boxFactorY = 1.0;
	boxRadiusX = baseRadius * boxFactorX;
	boxRadiusY = baseRadius * boxFactorY;
	arrowRadius = 0.0;
	trackSection = sections.none;
	fullRange = 0.0;
	scrollRange = 0.0;
	scrollPosition = 0.0;
	scrollPosTime = 0.0;
	disabled = false;
	trackingTouch = false;
	trackingIsGood = false;
	trackScrollPos = scrollVelocity = 0.0;
	trackingGood = trackingOn = false;
	}  //constructor

public void setDimensions(double x, double y, double size, double useRadius, double scaleX, double scaleY) {
	//If text has been loaded, the scroll range is recomputed and the scroll position clamped to it.
	locX = x;
	locY = y;
	baseRadius = size;
	touchRadius = useRadius;
	boxFactorX = scaleX;
	boxFactorY = scaleY;
	boxRadiusX = baseRadius * boxFactorX;
	boxRadiusY = baseRadius * boxFactorY;
	arrowRadius = baseRadius * kArrowSize;
	if (textModel != null) {
		// Line width in text units; boxFactorX 1 gives 2*1.8/0.8 = 4.5.
		textModel.setMaxLineWidth(2.0*(boxFactorX + kFontSize)/kFontSize);
		//Set scroll range to handle render limits, except for margins at top & bottom:
		double oldScrollRange = scrollRange;
		// Example: fullRadiusY 5, baseRadius 0.1, boxFactorY 1 gives fullRange 5*0.8*0.1 + 0.12 =
		// 0.52 and scrollRange 0.52 - 0.18 = 0.34.
		fullRange = textModel.fullRadiusY * kFontSize * baseRadius + baseRadius * 1.2;
		scrollRange = fullRange - baseRadius * (boxFactorY + 0.8f);
		if (scrollRange < 0.0) scrollRange = 0.0;
		if (scrollRange != oldScrollRange) {
			// Fresh text (position 0) jumps to the -scrollRange end; any other position is clamped
			// into [-scrollRange, scrollRange].
			if (scrollPosition == 0.0) scrollPosition = -scrollRange;
			else if (scrollPosition < -scrollRange) scrollPosition = -scrollRange;
			else if (scrollPosition > scrollRange) scrollPosition = scrollRange;  //clamp to new range
			}
		scrollPosTime = kScrollPosTime;
		}
	}  //setDimensions

public boolean textIsNull() {
	return (boxText == null);
	}  //textIsNull

public boolean textIsEmpty() {
	return ((boxText == null) || (boxText.length() == 0));
	}  //textIsEmpty

public sections pointInside(double x, double y) {
	boolean canScrollUp = (scrollPosition > -scrollRange),
		canScrollDown = (scrollPosition < scrollRange);
	// The touch area extends touchRadius beyond the box on every side; the outer arrowRadius band
	// at top or bottom counts as an arrow only while scrolling that way is possible.
	if ((x < locX + boxRadiusX + touchRadius) && (x > locX - boxRadiusX - touchRadius) &&
		(y < locY + boxRadiusY + touchRadius) && (y > locY - boxRadiusY - touchRadius)) {
		if ((canScrollUp) && (y > locY + boxRadiusY - arrowRadius)) return sections.scrollUp;
		if ((canScrollDown) && (y < locY - boxRadiusY + arrowRadius)) return sections.scrollDown;
		return sections.text;
		}
	return sections.none;  //no valid touch area at this point
	}  //pointInside

private void makeTextModel() {
	if (textModel == null) {
		textModel = new mdlText(boxText);
		textModel.setMaxLineWidth(2.0*(boxFactorX + kFontSize)/kFontSize);
		mdlMaterial mat = textModel.getStyleMat(0,true);
		mat.materialAmbient[2] = mat.materialDiffuse[2] = 1.0f;
		mat.materialAmbient[1] = mat.materialDiffuse[1] = 1.0f;
		mat.materialAmbient[0] = mat.materialDiffuse[0] = 1.0f;
		mat = textModel.getStyleMat(1,true);
		mat.materialAmbient[2] = mat.materialDiffuse[2] = 0.9f;
		mat.materialAmbient[1] = mat.materialDiffuse[1] = 0.85f;
		mat.materialAmbient[0] = mat.materialDiffuse[0] = 0.7f;
		mat = textModel.getStyleMat(2,true);
		mat.materialAmbient[2] = mat.materialDiffuse[2] = 1.0f;
		mat.materialAmbient[1] = mat.materialDiffuse[1] = 0.75f;
		mat.materialAmbient[0] = mat.materialDiffuse[0] = 0.25f;
		textModel.setReadyState();
		if (textModel != null) {
			//Set scroll range to handle render limits, except for margins at top & bottom:
			double oldScrollRange = scrollRange;
			fullRange = textModel.fullRadiusY * kFontSize * baseRadius + baseRadius * 1.2;
			scrollRange = fullRange - baseRadius * (boxFactorY + kFontSize);
			if (scrollRange < 0.0) scrollRange = 0.0;
			if (scrollRange != oldScrollRange) {
				if (scrollPosition == 0.0) scrollPosition = -scrollRange;
				else if (scrollPosition < -scrollRange) scrollPosition = -scrollRange;
				else if (scrollPosition > scrollRange) scrollPosition = scrollRange;  //clamp to new range
				}
			scrollPosTime = kScrollPosTime;
			}
		}  //textModel null reset point
	}  //makeTextModel

private int getStyleIndex(int i) {
	//Scan backward from given position to see if the surrounding text has an active styling tag.
	while ((i > 0) && (boxText.charAt(i) != '\ufff1')) --i;
	if (i < 2) return 0;
	int j;
	for (j = i - 1; (j > 0) && (boxText.charAt(j) != '\ufff0'); --j);
	if (boxText.charAt(j) != '\ufff0') return 0;
	j++;
	int styleIndex = 0;
	try {
		styleIndex = Integer.parseInt(boxText.substring(j,i));
		} catch (NumberFormatException e) { styleIndex = 0; }
	return styleIndex;
	}  //getStyleIndex

private void insertLinks() {
	if (boxText == null) return;

	String[] findTags = {"www",".com",".ru/",null};
	int insertIndex;
	int boxLen = boxText.length();

	for (int tagI = 0; findTags[tagI] != null; tagI++)
		for (insertIndex = 0; insertIndex >= 0; ) {

			//Scan for the next occurrence of this text tag.
			//If it is inside already styled text, then skip over this occurrence.
			//If inside plain text, insert link around the URL containing this tag.
			insertIndex = boxText.indexOf(findTags[tagI],insertIndex);
			if ((insertIndex < 0) || (insertIndex >= boxLen)) continue;
			// Occurrences already inside a styled run are skipped, so a URL matched by "www" is
			// not wrapped again when ".com" is found inside it.
			boolean isNormalText = (getStyleIndex(insertIndex) == 0);
			int j = insertIndex;  int k = insertIndex;
			if (isNormalText) {  //else j & k already match insert point
				while ((j > 0) && (Character.isWhitespace(boxText.charAt(j - 1)) == false)) --j;
				while ((k < boxLen - 1) && (Character.isWhitespace(boxText.charAt(k + 1)) == false)) ++k;
				k++;
				}
			if (isNormalText) {
				// The closing tag goes in at k before the opening tag goes in at j, because j < k
				// and inserting at k first leaves j pointing at the same character.
				boxText = boxText.substring(0,k) + mdlText.makeTagString(0) + boxText.substring(k);
				boxText = boxText.substring(0,j) + mdlText.makeTagString(1) + boxText.substring(j);
				// Skips past the tag text plus the 6 characters boxLen grows by, so the next
				// indexOf starts after this link.
				insertIndex += findTags[tagI].length() + 6;
				boxLen += 6;
				}
			else insertIndex += findTags[tagI].length();
			}  //for tagI, insertIndex
	}  //insertLinks

public void renderFrame(renderer gfx) {
	camera cam = gfx.activeCamera;
	// The text model is rebuilt lazily here after setText discards it, and the scroll range is
	// computed then.
	makeTextModel();  //if necessary, call each frame before camera initialization
	float[] quadColor = new float[4];
	float[] textureWhite = new float[4];
	mdlMaterial navIconMaterial = iconModel.materialArray[0];
	// The shared icon material is changed per box each frame, so each box sets alpha and colour
	// before drawing its icons.
	navIconMaterial.materialAlpha = disabled ? 0.25f : 1.0f;
	textureWhite[3] = disabled ? 0.25f : 1.0f;
	textureWhite[2] = textureWhite[1] = textureWhite[0] = 1.0f;
	// Arrows appear only while more than half an arrow radius of scrolling remains in that
	// direction, while pointInside accepts arrow taps whenever any range remains.
	boolean showUp = (scrollPosition > -scrollRange + arrowRadius*0.5);
	boolean showDn = (scrollPosition < scrollRange - arrowRadius*0.5);
	boolean showAny = (showUp || showDn);
	double renderFactorY = boxFactorY, renderLocY = locY;
	if (showAny) {
		//Using a stencil to shrink the central rectangle around the visible arrow buttons every frame.
		if (showUp) {
			// Each visible arrow shrinks the background by 0.55 box units and moves its centre
			// away from that arrow. The shrunk shape is written to the stencil, so the text is
			// clipped to it.
			renderFactorY -= kArrowSize - 0.05;
			renderLocY -= baseRadius * (kArrowSize - 0.05);
			}
		if (showDn) {
			renderFactorY -= kArrowSize - 0.05;
			renderLocY += baseRadius * (kArrowSize - 0.05);
			}
		gfx.setStencilMode(renderer.stencilModes.reset);  //clear stencil, then record the background shape into it
		gfx.setStencilMode(renderer.stencilModes.creation);
		}
	//Render background area:
	cam.push();
	cam.setLoc(locX,renderLocY,0.0);
	cam.setScale(baseRadius);
	quadColor[2] = quadColor[1] = quadColor[0] = 0.1f;
	quadColor[3] = 0.95f;
	menu.renderRoundedRect(gfx,boxFactorX+1.0,renderFactorY+1.0,quadColor,null);
	if (showAny) gfx.setStencilMode(renderer.stencilModes.disabled);
	cam.pop();
	if ((boxText != null) && (textModel != null)) {
		//Render text with a margin clipped to the central area:
		cam.push();
		cam.setLoc(locX,locY + scrollPosition,0.0);
		cam.setScale(baseRadius * kFontSize);
		if (showAny) gfx.setStencilMode(renderer.stencilModes.renderInside);
			if (disabled) textModel.render(gfx,0.25);
			else textModel.render(gfx);
		if (showAny) gfx.setStencilMode(renderer.stencilModes.disabled);
		cam.pop();
		//Render icons showing active scroll buttons:
		quadColor[3] = 0.92f;
		cam.push();
		cam.setLoc(locX,locY,0.0);
		cam.setScale(baseRadius);
		if (showUp) {
			if (trackingIsGood && (trackSection == sections.scrollUp)) {
				navIconMaterial.materialDiffuse[2] = 0.2f;
				navIconMaterial.materialDiffuse[1] = 0.7f;
				navIconMaterial.materialDiffuse[0] = 1.0f;
				quadColor[2] = 0.35f;
				quadColor[1] = 0.2f;
				quadColor[0] = 0.05f;
				}
			else {
				navIconMaterial.materialDiffuse[2] = navIconMaterial.materialDiffuse[1] = navIconMaterial.materialDiffuse[0] = 1.0f;
				quadColor[2] = 0.2f;
				quadColor[1] = 0.15f;
				quadColor[0] = 0.1f;
				}
			cam.push();
			cam.setLoc(0.0,boxFactorY + 1.0 - kArrowSize,0.0);
			cam.setScale(1.0,kArrowSize,1.0);
			menu.renderRoundedRect(gfx,boxFactorX + 1.0,1.0,quadColor,null);
			cam.pop();
			cam.push();
			cam.setLoc(0.0,boxFactorY + 2.0 - 2.0*kArrowSize,0.0);
			cam.setScale(boxFactorX + 0.95,1.0,1.0);
			menu.renderRoundedRectGroup(gfx,0,textureWhite);
			cam.pop();
			cam.push();
			cam.setLoc(0.0,boxFactorY + 1.0 - kArrowSize,0.0);
			cam.setAngle(90.0,0.0,0.0,1.0);
			cam.setScale(0.36,0.54,kArrowSize);
			iconModel.render(gfx);
			cam.pop();
			}
		if (showDn) {
			if (trackingIsGood && (trackSection == sections.scrollDown)) {
				navIconMaterial.materialDiffuse[2] = 0.2f;
				navIconMaterial.materialDiffuse[1] = 0.7f;
				navIconMaterial.materialDiffuse[0] = 1.0f;
				quadColor[2] = 0.35f;
				quadColor[1] = 0.2f;
				quadColor[0] = 0.05f;
				}
			else {
				navIconMaterial.materialDiffuse[2] = navIconMaterial.materialDiffuse[1] = navIconMaterial.materialDiffuse[0] = 1.0f;
				quadColor[2] = 0.2f;
				quadColor[1] = 0.15f;
				quadColor[0] = 0.1f;
				}
			cam.push();
			cam.setLoc(0.0,-(boxFactorY + 1.0 - kArrowSize),0.0);
			cam.setScale(1.0,kArrowSize,1.0);
			menu.renderRoundedRect(gfx,boxFactorX + 1.0,1.0,quadColor,null);
			cam.pop();
			cam.push();
			cam.setLoc(0.0,-(boxFactorY + 2.0 - 2.0*kArrowSize),0.0);
			cam.setScale(boxFactorX + 0.95,1.0,1.0);
			menu.renderRoundedRectGroup(gfx,1,textureWhite);
			cam.pop();
			cam.push();
			cam.setLoc(0.0,-(boxFactorY + 1.0 - kArrowSize),0.0);
			cam.setAngle(-90.0,0.0,0.0,1.0);
			cam.setScale(0.36,0.54,kArrowSize);
			iconModel.render(gfx);
			cam.pop();
			}
		menu.renderRoundedRect(gfx,boxFactorX + 1.0,boxFactorY + 1.0,null,textureWhite);
		cam.pop();
		if (scrollPosTime != 0.0) {  //render scroll-position bar if animation currently active
			double longSpan = baseRadius * (boxFactorY - 1.08),  //margins avoid up/down arrows & corners
				shortSpan = 0.1f * baseRadius,
				topOffset = longSpan * (1.0 - scrollRange/fullRange),
				barLeft = baseRadius * boxFactorX + baseRadius * 0.85 - shortSpan,
				barPos = (longSpan + baseRadius * 0.85 - topOffset) * scrollPosition / scrollRange;
			if (!showUp) {
				topOffset += 0.9 * arrowRadius;
				barPos -= 0.9 * arrowRadius;
				}
			if (!showDn) {
				topOffset += 0.9 * arrowRadius;
				barPos += 0.9 * arrowRadius;
				}
			cam.push();
			cam.setLoc(locX + barLeft,locY - barPos,0.0);
			cam.setScale(shortSpan,topOffset,1.0);
			mdlMaterial mat = scrollPosModel.materialArray[0];
			// Alpha stays at 0.75 until scrollPosTime falls below 1 second, then fades linearly to
			// 0.
			mat.materialAlpha = 0.75f * (scrollPosTime < 1.0 ? (float)scrollPosTime : 1.0f);
			scrollPosModel.render(gfx);
			cam.pop();
			}
		}  //textModel good & nonempty
	}  //renderFrame

public void processFrame(renderer gfx, double x, double y, boolean pressed) {
	// The scroll bar timer is held at kScrollPosTime while a finger is down and counts down to 0
	// otherwise.
	if (trackingTouch) scrollPosTime = kScrollPosTime;
	else {
		scrollPosTime -= gfx.elapsedTime;
		if (scrollPosTime < 0.0) scrollPosTime = 0.0;
		}
	if (trackingOn) {
		boolean oldIsGood = trackingGood;
		if (pressed) {
			double relX = x - locX, relY = y - locY;
			relY -= scrollPosition;
			int charIndex = textModel.pointToChar(relX/(baseRadius * kFontSize),relY/(baseRadius * kFontSize),false);
			if ((charIndex < 0) || (charIndex >= textModel.textString.length())) trackingGood = false;
			else {
				int[] tagRange = new int[2];
				textModel.getStyleRun(charIndex,tagRange);
				if ((tagRange[0] != trackingRange[0]) || (tagRange[1] != trackingRange[1])) trackingGood = false;
				else trackingGood = true;
				}
			}
		else {  //releasing, treat next touch as fresh start
			trackingGood = false;
			trackingOn = false;
			}
		if (oldIsGood != trackingGood) {
			// Overwrites the single character at trackingRange[0] - 2, the style digit before the
			// run, with style 2 (highlight colour) or 1 (link colour); requires trackingRange[0]
			// >= 2.
			textModel.setText(textModel.textString.substring(0,trackingRange[0] - 2) +
				(trackingGood ? "2" : "1") + textModel.textString.substring(trackingRange[0] - 1,textModel.textString.length()));
			}
		}
	// Momentum applies only after a swipe ends; during a swipe the position follows the finger
	// directly.
	if ((scrollVelocity != 0.0) && (!userSwipe.swipeIsTracking)) {
		double newPos = scrollPosition + scrollVelocity * gfx.elapsedTime;
		if (newPos < -scrollRange) newPos = -scrollRange;
		else if (newPos > scrollRange) newPos = scrollRange;
		// Momentum decays faster (elapsedPow80) while pinned at a scroll limit than while moving
		// (elapsedPow95).
		if (newPos == scrollPosition) scrollVelocity *= gfx.elapsedPow80;
		else {
			scrollPosition = newPos;
			scrollVelocity *= gfx.elapsedPow95;
			}
		}
	if (!trackingTouch) return;
	sections hitSection = sections.none;
	if (trackingTouch) hitSection = pointInside(x,y);
	trackingIsGood = (trackingTouch && (hitSection == trackSection));
	if (trackingIsGood && (trackSection == sections.scrollUp)) {
		// Holding an arrow adds velocity each frame in proportion to elapsed sixtieths, so
		// scrolling speeds up the longer it is held.
		scrollVelocity -= 0.5 * baseRadius * gfx.elapsed60ths;
		}
	else if (trackingIsGood && (trackSection == sections.scrollDown)) {
		scrollVelocity += 0.5 * baseRadius * gfx.elapsed60ths;
		}
	else if (userSwipe.swipeIsTracking) {
		userSwipe.swipeProcess(x,y,(gfx.clockSpeed != 0.0 ? gfx.elapsedTime / gfx.clockSpeed : 0.0));
		double newPos = scrollPosition + userSwipe.swipeDeltaY;  //pay attention to direction of change!
		if (newPos < -scrollRange) newPos = -scrollRange;
		else if (newPos > scrollRange) newPos = scrollRange;
		scrollPosition = newPos;
		}
	if (trackingOn) {
		// Scrolling more than a quarter of baseRadius from the press position cancels the pending
		// link, so a drag that starts on a link scrolls instead of opening it.
		if ((scrollPosition - trackScrollPos > baseRadius * 0.25) || (scrollPosition - trackScrollPos < baseRadius * -0.25)) {
			trackingOn = false;  //once text box is fully scrolling, stop tracking URL
			textModel.setText(textModel.textString.substring(0,trackingRange[0] - 2) +
				"1" + textModel.textString.substring(trackingRange[0] - 1,textModel.textString.length()));
			}
		}
	}  //processFrame

public boolean processTouchPress(renderer gfx, double x, double y) {
	boolean result;
	trackSection = pointInside(x,y);
	trackingIsGood = (trackSection != sections.none);
	if (trackingIsGood) {
		// A disabled box consumes the touch but starts no tracking or scrolling.
		if (disabled) result = true;  //disabled box still absorbs the touch
		else {
			trackingTouch = true;
			scrollPosTime = kScrollPosTime;
			if (trackSection == sections.text) userSwipe.swipeBegin(x,y);
			result = (trackSection != sections.none);
			x -= locX;  y -= locY;
			y -= scrollPosition;
			int charIndex = -1;
			if (textModel != null) {
				//Only test for touched links while scrolling is slow.
				if ((scrollVelocity < baseRadius * 2.0) && (scrollVelocity > -baseRadius * 2.0))
					charIndex = textModel.pointToChar(x/(baseRadius * kFontSize),y/(baseRadius * kFontSize),false);
				}
			// A touched character whose style run is 1 is a link; the run bounds go into
			// trackingRange for later highlight and launch.
			if ((charIndex >= 0) && (textModel.getStyleRun(charIndex,trackingRange) == 1)) {
				textModel.setText(textModel.textString.substring(0,trackingRange[0] - 2) +
					"2" + textModel.textString.substring(trackingRange[0] - 1,textModel.textString.length()));
				trackScrollPos = scrollPosition;
				trackingGood = true;
				trackingOn = true;
				}
			}  //enabled
		}  //trackingIsGood
	else result = false;
	return result;
	}  //processTouchPress

public void processTouchRelease(renderer gfx, boolean popped) {
	if (!trackingTouch) return;
	if (userSwipe.swipeIsTracking) {
		userSwipe.swipeEnd();
		//Setting scroll velocity keeps the text rolling after release:
		if ((popped) && (userSwipe.swipeVelocityY < 2.0) && (userSwipe.swipeVelocityY > -2.0)) scrollVelocity = 0.0;  //touch has been slowing down
		else scrollVelocity = userSwipe.swipeVelocityY;
		}
	trackingTouch = false;
	trackingIsGood = false;
	if (trackingOn) {
		trackingOn = false;
		textModel.setText(textModel.textString.substring(0,trackingRange[0] - 2) +
			"1" + textModel.textString.substring(trackingRange[0] - 1,textModel.textString.length()));
		if (trackingGood) mySystem.launchURL("http://" + textModel.textString.substring(trackingRange[0],trackingRange[1]));
		}
	}  //processTouchRelease

public void processMouseWheel(double amount, double x, double y, boolean hires) {
	// Wheel input adds velocity of 3 baseRadius per unit, so the momentum code in processFrame
	// does the motion.
	scrollVelocity += amount * baseRadius * 3.0;
	scrollPosTime = kScrollPosTime;
	}

public void setText(String text) {
	if ((boxText == null) && (text == null)) return;
	// Identical text returns early, so scroll position and model survive a redundant set.
	if ((boxText != null) && (text != null) && (boxText.equals(text))) return;
	boxText = text;
	insertLinks();
	//Clear scroll model; it is rebuilt only when first rendered.
	fullRange = 0.0;
	scrollRange = 0.0;
	scrollPosition = 0.0;
	scrollPosTime = 0.0;
	if (textModel != null) {
		textModel.dispose();
		textModel = null;
		}
	}  //setText

public void setTextViaFile(String dirString, String fileString, boolean localized) {
	if ((dirString == null) && (fileString == null)) setText(null);
	else {
		myFile dataFile = new myFile(dirString,fileString);
		dataFile.loadTextFromFile();
		if (dataFile.fileText == null) {
			// A failed load shows an error message as the box text instead of leaving the previous
			// text.
			if (dirString == null) boxText = "Error loading \"" + fileString + "\".";
			else boxText = "Error loading \"" + dirString + fileString + "\".";
			}
		else if (localized) {
			// Localized loads default to en/US if no language was set; the file must supply a
			// "TEXT" entry, and the data file is detached after translating.
			if (localizer == null) classSetLanguage("en","US");
			fileString dataString = new fileString();
			dataString.copyFromFile(dataFile);
			localizer.setDataFile(dataString);
			boxText = localizer.translate("TEXT");
			localizer.setDataFile(null);
			}
		else boxText = dataFile.fileText;
		insertLinks();
		//Clear scroll model; it is rebuilt only when first rendered.
		fullRange = 0.0;
		scrollRange = 0.0;
		scrollPosition = 0.0;
		scrollPosTime = 0.0;
		dataFile.dispose();
		if (textModel != null) {
			textModel.dispose();
			textModel = null;
			}
		}
	}  //setTextViaFile(s,s,b)

}  //textBox class
