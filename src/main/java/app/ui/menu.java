/*
 * Implements a scrollable menu that can nest and pop up, drawn through the renderer's camera stack
 * and text models and driven by touch, mouse wheel and gamepad input. Items live in a growable
 * array of menuItem objects, and each item can own a child menu. The one open child is tracked by
 * menuOpenSubItem, and rendering, hit testing, input, layout and closing all recurse into it.
 * Shared static models for icons, stars and rounded rectangles are built once by classInit, which
 * every constructor calls, and classStartup must upload them before drawing. Each frame the caller
 * runs processFrame and then renderFrame, and passes presses and releases to processTouchPress and
 * processTouchRelease, the second of which returns any chosen item.
 */
package app.ui;

import rendering.core.camera;
import rendering.core.renderer;
import rendering.math.matrix4x4;
import rendering.math.vector3;
import rendering.model.mdlMaterial;
import rendering.model.mdlMesh;
import rendering.model.mdlModel;
import rendering.model.mdlText;
import rendering.platform.myGamepad;
import rendering.shapes.rectangle;
import rendering.tools.swipeMotion;

import tools.common.localize;

public class menu
{

	// ---------------------------------------------------------

	public static class menuItem
	{

		//
		// vars
		public String name;
		/**
		 * Optional second text line. addMenuItem fills it from a trailing parenthesised part of
		 * the name, keeping the parenthesis, and renderMenuItem draws it smaller below the main
		 * text.
		 */
		public String name2;
		/**
		 * Text model for name, built lazily by makeTextModel. setText disposes it so that the next
		 * makeTextModel call rebuilds it with the new string.
		 */
		public mdlText model;
		/**
		 * Text model for name2. makeTextModel builds it only when name2 is non-null.
		 */
		public mdlText model2;
		/**
		 * Optional picture drawn left of the text at kMenuGraphicRadius scale. It widens the item
		 * by 0.775, and dispose only drops the reference without disposing the model.
		 */
		public mdlModel graphicModel;
		/**
		 * Optional caption drawn at kMenuFontSizeMsg scale in the upper part of the row.
		 * setMessage replaces it and invalidates the owner's width.
		 */
		public String message;
		public mdlText modelMessage;
		/**
		 * Child menu shown beside this item. Items with a child draw a disclosure arrow and open
		 * the child instead of being selected, and dispose disposes the child recursively.
		 */
		public menu subMenu;
		/**
		 * Menu whose menuItems array holds this item. touch() uses it to mark that menu's cached
		 * width as stale.
		 */
		public menu owner;
		public int itemIndex;
		/**
		 * Caller-defined value that getItemWithUserValue searches for. It defaults to 0, and
		 * setMenuItems with setUserValues sets it to the item's position.
		 */
		public int userValueInt;
		/**
		 * Number of stars drawn at the item's top right. Each star adds kMenuStarRadius to the
		 * width in menuItemRadiusX and 2 * kMenuStarRadius of offset when the message is placed.
		 */
		public int rating;


		//
		// item object functions

		public menuItem()
		{
			name = null;
			name2 = null;
			model = null;
			model2 = null;
			graphicModel = null;
			subMenu = null;
			owner = null;
			// -1 marks an item not yet placed in a menu. addMenuItem and setMenuItems overwrite it
			// with the array position.
			itemIndex = -1;
			userValueInt = 0;
			rating = 0;
		}


		/**
		 * Compares two items by position, user value, rating and main name only. Text models,
		 * sub-menus, name2 and message take no part, so items that differ only in their second
		 * line compare equal. Two nulls are equal and one null is not. Example: both at index 2
		 * with value 5, rating 0 and name "Easy" give true, and changing one rating to 1 gives
		 * false.
		 */
		public static boolean sameMenuItems ( menuItem m1 , menuItem m2 )
		{
			if ( m1 == null && m2 == null )
				return true;	// they're both null

			if ( m1 == null || m2 == null
			|| m1.itemIndex != m2.itemIndex
			|| m1.userValueInt != m2.userValueInt
			|| m1.rating != m2.rating )
				return false;		// one is null or they differ

			// Names must be both null or both non-null. Checking that first means the final test
			// calls equals only on a non-null receiver.
			if ( ( m1.name == null ) != ( m2.name == null ) )
				return false;

			return m1.name == null || m1.name.equals( m2.name );	// names match
		}


		/**
		 * Releases the three text models and recursively disposes the sub-menu tree under this
		 * item, then clears the references, so a disposed item holds no models.
		 */
		public void dispose ()
		{
			if ( model != null )
			{
				model.dispose();
				model = null;
			}
			if ( model2 != null )
			{
				model2.dispose();
				model2 = null;
			}
			if ( modelMessage != null )
			{
				modelMessage.dispose();
				modelMessage = null;
			}
			name = null;
			name2 = null;
			message = null;
			if ( subMenu != null )
			{
				subMenu.dispose();
				subMenu = null;
			}
			// The graphic and owner references are dropped without disposing them.
			graphicModel = null;
			owner = null;
		}


		/**
		 * Builds whichever text models are missing and leaves existing ones in place, so calling
		 * it every frame costs nothing once they are built. With useTilt the shadow is pushed back
		 * along Z; otherwise it is offset slightly right and down. Each model gets its colours
		 * through getStyleMat before setReadyState is called.
		 */
		public void makeTextModel ( boolean useTilt )
		{
			if ( model == null )
			{
				model = new mdlText( name );
				model.displayType = mdlText.displayTypes.fillShadow;
				if ( useTilt )
					model.displayShadowOffsetZ = -0.4;
				else
				{
					model.displayShadowOffsetX = 0.04;
					model.displayShadowOffsetY = -0.05;
				}

				mdlMaterial styleMat;
				styleMat = model.getStyleMat( 0 , true );
				// Ambient and diffuse of style 0 are set equal here. renderFrame relies on this
				// when it undoes a temporary highlight by copying ambient back into diffuse.
				styleMat.materialAmbient[0] = styleMat.materialDiffuse[0] = 1.0f;
				styleMat.materialAmbient[1] = styleMat.materialDiffuse[1] = 1.0f;
				styleMat.materialAmbient[2] = styleMat.materialDiffuse[2] = 1.0f;

				// Style slot 9 is set to black at 0.25 alpha. The message further down uses 0.15
				// for the same slot.
				styleMat = model.getStyleMat( 9 , true );
				styleMat.materialAmbient[0] = styleMat.materialDiffuse[0] = styleMat.materialAmbient[1] = styleMat.materialDiffuse[1] = styleMat.materialAmbient[2] = styleMat.materialDiffuse[2] = 0.0f;
				styleMat.materialAlpha = 0.25f;

				model.setReadyState();
			}

			// The second line is built only when name2 exists. It uses the same shadow setup as
			// the main line with a pale blue-grey fill of (0.6, 0.76, 0.84).
			if ( name2 != null && model2 == null )
			{
				model2 = new mdlText( name2 );
				model2.displayType = mdlText.displayTypes.fillShadow;
				if ( useTilt )
					model2.displayShadowOffsetZ = -0.4;
				else
				{
					model2.displayShadowOffsetX = 0.04;
					model2.displayShadowOffsetY = -0.05;
				}

				mdlMaterial styleMat;
				styleMat = model2.getStyleMat( 0 , true );
				styleMat.materialAmbient[0] = styleMat.materialDiffuse[0] = 0.6f;
				styleMat.materialAmbient[1] = styleMat.materialDiffuse[1] = 0.76f;
				styleMat.materialAmbient[2] = styleMat.materialDiffuse[2] = 0.84f;

				styleMat = model2.getStyleMat( 9 , true );
				styleMat.materialAmbient[0] = styleMat.materialDiffuse[0] = styleMat.materialAmbient[1] = styleMat.materialDiffuse[1] = styleMat.materialAmbient[2] = styleMat.materialDiffuse[2] = 0.0f;
				styleMat.materialAlpha = 0.25f;

				model2.setReadyState();
			}

			// The message adds a 0.02 stroke and sets four style slots: 0 and 1 to two colours, 8
			// to black at 0.5 alpha and 9 to black at 0.15 alpha.
			if ( message != null && modelMessage == null )
			{
				modelMessage = new mdlText( message );
				modelMessage.displayType = mdlText.displayTypes.fillStrokeShadow;
				modelMessage.displayStrokeSize = 0.02f;
				if ( useTilt )
					modelMessage.displayShadowOffsetZ = -0.4;
				else
				{
					modelMessage.displayShadowOffsetX = 0.04;
					modelMessage.displayShadowOffsetY = -0.05;
				}

				mdlMaterial styleMat;
				styleMat = modelMessage.getStyleMat( 0 , true );
				styleMat.materialAmbient[0] = styleMat.materialDiffuse[0] = 0.0f;
				styleMat.materialAmbient[1] = styleMat.materialDiffuse[1] = 0.75f;
				styleMat.materialAmbient[2] = styleMat.materialDiffuse[2] = 1.0f;

				styleMat = modelMessage.getStyleMat( 1 , true );
				styleMat.materialAmbient[0] = styleMat.materialDiffuse[0] = 0.7f;
				styleMat.materialAmbient[1] = styleMat.materialDiffuse[1] = 1.0f;
				styleMat.materialAmbient[2] = styleMat.materialDiffuse[2] = 0.5f;

				styleMat = modelMessage.getStyleMat( 8 , true );
				styleMat.materialAmbient[0] = styleMat.materialDiffuse[0] = styleMat.materialAmbient[1] = styleMat.materialDiffuse[1] = styleMat.materialAmbient[2] = styleMat.materialDiffuse[2] = 0.0f;
				styleMat.materialAlpha = 0.5f;

				styleMat = modelMessage.getStyleMat( 9 , true );
				styleMat.materialAmbient[0] = styleMat.materialDiffuse[0] = styleMat.materialAmbient[1] = styleMat.materialDiffuse[1] = styleMat.materialAmbient[2] = styleMat.materialDiffuse[2] = 0.0f;
				styleMat.materialAlpha = 0.15f;

				modelMessage.setReadyState();
			}
		}
		/**
		 * Returns early when both names are null or equal, which keeps the existing text model and
		 * the owner's cached width. Otherwise it disposes the model so the next makeTextModel
		 * rebuilds it, and touch() invalidates the owner's width. name2 and its model are not
		 * affected.
		 */
		public void setText ( String newText )
		{
			if ( name == null && newText == null )
				return;
			if ( name != null && newText != null )
			{
				if ( name.equals( newText ) )
					return;
			}
			name = newText;
			if ( model != null )
			{
				model.dispose();
				model = null;
			}
			touch();
		}
		/**
		 * Uses the same change test as setText, applied to message and modelMessage. An unchanged
		 * message keeps its model and does not invalidate the owner's width.
		 */
		public void setMessage ( String newText )
		{
			if ( message == null && newText == null )
				return;
			if ( message != null && newText != null )
			{
				if ( message.equals( newText ) )
					return;
			}
			message = newText;
			if ( modelMessage != null )
			{
				modelMessage.dispose();
				modelMessage = null;
			}
			touch();
		}
		/**
		 * A changed rating changes the item's width through the star count, so the owner's cached
		 * width is invalidated.
		 */
		public void setRating ( int newValue )
		{
			if ( newValue != rating )
			{
				rating = newValue;
				touch();
			}
		}
		/**
		 * Sets the owner's bestRadiusX to -1, the stale marker. An open owner recomputes at once
		 * so the next frame draws at the new width; a closed one recomputes in toggleOpenClose
		 * when it next opens. Items without an owner are ignored.
		 */
		public void touch ()
		{
			if ( owner != null )
			{
				owner.bestRadiusX = -1.0;
				if ( owner.menuIsOpen )
					owner.findBestRadiusX();
			}
		}

	}  // end class


	// ---------------------------------------------------------

	public enum sections
	{
		/**
		 * Result of pointInside and the part a touch is tracking. none means outside, menuItem
		 * means the list or the closed button, and scrollUp and scrollDown are the arrow strips of
		 * an open list taller than its bounds.
		 */
		none,
		menuItem,
		scrollUp,
		scrollDown,
	};

	private static final sections[] sections_values = sections.values();


	// ---------------------------------------------------------
	//
	// class vars
	//

	private static mdlModel iconModel;
	/**
	 * Star quad drawn once per rating point. renderMenuItem lowers its material alpha for disabled
	 * menus and sets it back to 1 afterwards.
	 */
	public static mdlModel starModel;
	/**
	 * Rounded-rectangle background. It is a grid mesh with dynamic vertex positions that
	 * renderRoundedRect rewrites on every draw, so all menus share one mesh.
	 */
	private static mdlModel fillModel;
	/**
	 * Rounded-rectangle outline, built the same way as fillModel but with the frame texture.
	 */
	private static mdlModel frameModel;
	/**
	 * Eight textured quads, one per group, drawn one group at a time by renderRoundedRectGroup.
	 * renderFrame uses groups 0 and 1 for the frames of the scroll strips.
	 */
	private static mdlModel segmentModel;
	/**
	 * Set by classInit so the shared models are built once however many menus are constructed.
	 * classDispose clears it so they can be rebuilt.
	 */
	private static boolean classIsInitialized = false;
	/**
	 * True after every shared model has passed renderer.prepareModelForRender. A failure leaves it
	 * false so that classStartup retries.
	 */
	private static boolean classIsPrepared = false;
	/**
	 * Size of each corner cell of the rounded-rectangle grid, in the units of the sizes passed to
	 * renderRoundedRect.
	 */
	private static final double kModelEdgeSize = 0.66666666666666666666666666666667;	//  2 / 3



	// ---------------------------------------------------------
	//
	// instance vars
	//

	private double bestRadiusX;
	/**
	 * Scroll speed in items per unit of rend.elapsedTime. processFrame adds it to menuCenterItem
	 * and damps it, while gamepad moves, the scroll strips, swipes and the wheel add to it.
	 */
	private double menuVelocity;	// vertical
	/**
	 * Title text drawn above the button only while the menu is closed. setTitle creates, updates
	 * or removes it.
	 */
	private mdlText titleModel;
	/**
	 * Row under the finger when a press started on an open list. It is -1 if the list was moving
	 * at 2 or more items per time unit. A slow release selects this row, and a drag with
	 * closeOnRelease false clears it.
	 */
	private int trackTouchItem;
	/**
	 * Row found by the last pointInside call on an open list. It is -1 when the point is off the
	 * rows or outside the menu.
	 */
	private int trackItem;
	/**
	 * Scratch vector that receives unprojected touch points when useTilt is set.
	 */
	private vector3 unprojectLoc = new vector3();
	/**
	 * Filled by renderFrame through createUnprojectMatrix with the tilted menu transform.
	 * processFrame and processTouchPress pass it to unprojectPoint, so with tilt a frame must be
	 * rendered before touches are mapped.
	 */
	private matrix4x4 unprojectMatrix;

	/**
	 * Swipe tracker that exists only while the menu is open. toggleOpenClose creates and drops it,
	 * and without it a release on the menu toggles the menu open or closed.
	 */
	private swipeMotion userSwipe;

	/**
	 * Count of items in use. Slots from numMenuItems up to numAllocatedItems hold null.
	 */
	public int numMenuItems;
	/**
	 * Capacity of menuItems. addMenuItem grows it 16 at a time, while setMenuItems sizes it to
	 * exactly the item count.
	 */
	private int numAllocatedItems;
	public int parentIndex;	// index of this menu's item in the parent menu
	public int activeIndex;	// index of active menu item
	public int gamepadIndex;	// index of gamepad-selected menu item
	/**
	 * Index of the item whose sub-menu is open, or -1. Rendering, hit testing, input, layout and
	 * closing all recurse through this one child.
	 */
	private int menuOpenSubItem;
	/**
	 * Anchor of the menu. The body is centred half its width to the right of locX, and locY is the
	 * height of the closed button and of row menuCenterItem when open.
	 */
	public double locX, locY;
	/**
	 * menuRadiusX is the half width of the closed button. menuRadiusY is the overall scale of
	 * everything drawn, and each row is 2 * kMenuFontSize * menuRadiusY tall.
	 */
	public double menuRadiusX, menuRadiusY;
	public double touchRadius;	// for extending the active touch area
	/**
	 * The value may be fractional, so the list can stop between rows. Item i is drawn at locY +
	 * (menuCenterItem - i) * row height, which puts row menuCenterItem at locY.
	 */
	public double menuCenterItem;	// 0 is first item, numMenuItems-1 is last
	/**
	 * pointInside, renderFrame and the scroll code treat boundsMaxY as the upper limit and
	 * boundsMinY as the lower one. boundsMaxX pulls an open list left when it would pass that
	 * edge.
	 */
	public double boundsMinX, boundsMaxX, boundsMinY, boundsMaxY;	// visible area
	public menuItem[] menuItems;
	/**
	 * Menu whose item opened this one, or null for the root. Chains of closeMenu calls climb up to
	 * the root.
	 */
	public menu parentMenu;
	public menuItem closedItem;	// optional, set for popup menu display when the menu is closed
	public sections trackSection;		// part if menu being tracked
	/**
	 * When open the whole list is shown; when closed only the active item, or closedItem, is shown
	 * as a button.
	 */
	public boolean menuIsOpen;
	/**
	 * A disabled menu draws at quarter alpha and ignores gamepad input. Touches still hit-test but
	 * do not start tracking.
	 */
	public boolean disabled;
	public boolean trackingTouch;
	public boolean trackingIsGood;		// touch or mouse tracking is in the valid area of itrackSection
	/**
	 * When true, this menu is drawn over its open child, hit-tested before it and given the
	 * gamepad instead of the child. toggleSubMenu resets it to false.
	 */
	private boolean inFrontOfSubItem;
	/**
	 * True from an X press until its release. The release acts on gamepadIndex, and while X is
	 * held, left and right moves are ignored.
	 */
	private boolean trackingGamePad;
	public boolean isPopupControl;	// for a menu that displays a popup selection display
	public boolean fullyOpen;  // true if menu can display as fully open
	public boolean stayOpen;  // option do disable auto-close after a selection (when using inter-menu stack)

	/**
	 * When set, the menu is drawn tilted 15 degrees about the vertical axis and touches are
	 * unprojected back into its plane. Sub-menus made by addSubMenuItem copy this flag.
	 */
	private boolean useTilt;


	// ---------------------------------------------------------


	public menu ()
	{
		this( false );
	}


	//
	// object functions
	//

	public menu ( boolean optionUseTilt )
	{
		// Builds the shared models on first construction; later calls return at once. Rendering
		// still needs classStartup.
		classInit();

		numMenuItems = 0;
		numAllocatedItems = 0;
		menuItems = null;
		closedItem = null;
		parentIndex = -1;
		parentMenu = null;
		locX = 0.0;
		locY = 0.0;
		menuRadiusX = 0.0;
		// The row scale starts at 1, not 0, because the layout code divides by menuRadiusY.
		menuRadiusY = 1.0;
		touchRadius = 1.0;
		menuCenterItem = 0.0;
		activeIndex = -1;
		gamepadIndex = -1;
		menuOpenSubItem = -1;
		boundsMinX = 0.0;
		boundsMaxX = 0.0;
		boundsMinY = 0.0;
		boundsMaxY = 0.0;
		trackSection = sections.none;
		trackItem = -1;
		trackTouchItem = -1;
		menuIsOpen = false;
		disabled = false;
		trackingTouch = false;
		trackingIsGood = false;
		inFrontOfSubItem = false;
		trackingGamePad = false;
		isPopupControl = false;
		fullyOpen = false;
		stayOpen = false;
		useTilt = optionUseTilt;

		bestRadiusX = -1.0;
		menuVelocity = 0.0;
		unprojectMatrix = new matrix4x4();
	}


	/**
	 * Disposes every item, and through them all sub-menus, then drops the swipe tracker.
	 */
	public void dispose ()
	{
		clearMenu();
		if ( userSwipe != null )
			userSwipe = null;
	}


	/**
	 * Disposes items and their sub-menu trees, then resets the counts and open state. Position,
	 * bounds, title and flags are kept, and bestRadiusX is marked stale for the next open.
	 */
	public void clearMenu ()
	{
		if ( menuItems != null )
		{
			for ( int m1 = 0 ; m1 < numMenuItems ; ++m1 )
			if ( menuItems[m1] != null )
			{
				menuItems[m1].dispose();
				menuItems[m1] = null;
			}
			menuItems = null;
		}
		numMenuItems = 0;
		numAllocatedItems = 0;
		bestRadiusX = -1.0;
		menuIsOpen = false;
		menuOpenSubItem = -1;
	}


	// -----------------------------------------------------------------------
	//
	//  	class functions
	//
	// -----------------------------------------------------------------------


	public static void classInit ()
	{
		if ( classIsInitialized )
			return;
		classIsInitialized = true;

		// Arrow glyph quad from the buttons texture. It is drawn beside items that have a sub-menu
		// and, rotated by 90 degrees either way, as the scroll arrows. Depth is suppressed on
		// every shared material, so draw order decides what overlaps.
		iconModel = new mdlModel();
		int mat1 = iconModel.addNewMaterial();
		mdlMaterial matPtr = iconModel.materialArray[mat1];
		matPtr.materialDiffuse[0] = matPtr.materialDiffuse[1] = matPtr.materialDiffuse[2] = 1.0f;
		matPtr.culling = mdlMaterial.cullType.noCull;
		matPtr.suppressDepth = true;
		matPtr.setTexture( mdlMaterial.targetMap.diffuse , "[APP_DATA]/", "ui/buttons.png" );
		int g1 = iconModel.addShape( new rectangle ( -1.0 , -1.0 , 1.0 , 1.0 , 0.75 , 0.25 * 0.5 , 1.0 , 0.25 * 1.0 , false ) , 0 , -1 );
		iconModel.groupArray[g1].materialIndex = mat1;
		iconModel.setReadyState();

		// Star quad textured without repeat. renderMenuItem scales it by kMenuStarRadius.
		starModel = new mdlModel();
		g1 = starModel.addShape ( new rectangle ( 1.0 , 1.0 , 1.0 ) , -1 , -1 );
		mat1 = starModel.addNewMaterial();
		starModel.groupArray[g1].materialIndex = mat1;
		matPtr = starModel.materialArray[mat1];
		matPtr.culling = mdlMaterial.cullType.noCull;
		matPtr.suppressDepth = true;
		matPtr.textureRepeat = false;
		matPtr.setTexture(mdlMaterial.targetMap.diffuse,"[APP_DATA]/","ui/star.png");
		starModel.setReadyState();

		fillModel = new mdlModel();
		mat1 = fillModel.addNewMaterial();
		matPtr = fillModel.materialArray[mat1];
		matPtr.materialDiffuse[0] = matPtr.materialDiffuse[1] = matPtr.materialDiffuse[2] = 1.0f;
		matPtr.culling = mdlMaterial.cullType.noCull;
		matPtr.suppressDepth = true;
		matPtr.setTexture( mdlMaterial.targetMap.diffuse , "[APP_DATA]/", "ui/thin-fill.png" );
		// A mesh of three by three cells has 16 vertices. dynamicLocs lets renderRoundedRect move
		// them on each draw.
		g1 = fillModel.addShape( rectangle.newRectMesh ( 3 , 3 , 1.0 , 1.0 , 1.0 , false ) , 0 , -1 );
		fillModel.groupArray[g1].materialIndex = mat1;
		mdlMesh mPtr = fillModel.meshArray[fillModel.groupArray[g1].meshIndex];
		mPtr.dynamicLocs = true;
		fillModel.setReadyState();

		frameModel = new mdlModel();
		mat1 = frameModel.addNewMaterial();
		matPtr = frameModel.materialArray[mat1];
		matPtr.materialDiffuse[0] = matPtr.materialDiffuse[1] = matPtr.materialDiffuse[2] = 1.0f;
		matPtr.culling = mdlMaterial.cullType.noCull;
		matPtr.suppressDepth = true;
		matPtr.setTexture( mdlMaterial.targetMap.diffuse , "[APP_DATA]/", "ui/thin-frame.png" );
		g1 = frameModel.addShape( rectangle.newRectMesh ( 3 , 3 , 1.0 , 1.0 , 1.0 , false ) , 0 , -1 );
		frameModel.groupArray[g1].materialIndex = mat1;
		mPtr = frameModel.meshArray[frameModel.groupArray[g1].meshIndex];
		mPtr.dynamicLocs = true;
		frameModel.setReadyState();

		// Uses the frame texture split into eight quads, each added as its own group so the quads
		// can be drawn separately.
		segmentModel = new mdlModel();
		mat1 = segmentModel.addNewMaterial();
		matPtr = segmentModel.materialArray[mat1];
		matPtr.materialDiffuse[0] = matPtr.materialDiffuse[1] = matPtr.materialDiffuse[2] = 1.0f;
		matPtr.culling = mdlMaterial.cullType.noCull;
		matPtr.suppressDepth = true;
		matPtr.setTexture( mdlMaterial.targetMap.diffuse , "[APP_DATA]/", "ui/thin-frame.png" );
		g1 = segmentModel.addShape( new rectangle ( -1.0 , -1.0 , 0.0 + 0.0 , 1.0 , 0.0 , 0.4 , 0.5 , 0.6 , false ) , 0 , -1 );
		segmentModel.groupArray[g1].materialIndex = mat1;
		g1 = segmentModel.addShape( new rectangle ( 0.0 + 0.0 , -1.0 , 1.0 , 1.0 , 0.5 , 0.4 , 1.0 , 0.6 , false ) , 0 , -1 );
		segmentModel.groupArray[g1].materialIndex = mat1;
		g1 = segmentModel.addShape( new rectangle ( -1.0 , -1.0 , 1.0 , 0.0 , 0.4 , 0.0 , 0.6 , 0.5 , false ) , 0 , -1 );
		segmentModel.groupArray[g1].materialIndex = mat1;
		g1 = segmentModel.addShape( new rectangle ( -1.0 , 0.0 + 0.0 , 1.0 , 1.0 , 0.4 , 0.5 , 0.6 , 1.0 , false ) , 0 , -1 );
		segmentModel.groupArray[g1].materialIndex = mat1;
		g1 = segmentModel.addShape( new rectangle ( -1.0 , -1.0 , 0.0 , 0.0 , 0.0 , 0.0 , 0.5 , 0.5 , false ) , 0 , -1 );
		segmentModel.groupArray[g1].materialIndex = mat1;
		g1 = segmentModel.addShape( new rectangle ( -1.0 , 0.0 , 0.0 , 1.0 , 0.0 , 0.5 , 0.5 , 1.0 , false ) , 0 , -1 );
		segmentModel.groupArray[g1].materialIndex = mat1;
		g1 = segmentModel.addShape( new rectangle ( 0.0 , -1.0 , 1.0 , 0.0 , 0.5 , 0.0 , 1.0 , 0.5 , false ) , 0 , -1 );
		segmentModel.groupArray[g1].materialIndex = mat1;
		g1 = segmentModel.addShape( new rectangle ( 0.0 , 0.0 , 1.0 , 1.0 , 0.5 , 0.5 , 1.0 , 1.0 , false ) , 0 , -1 );
		segmentModel.groupArray[g1].materialIndex = mat1;
		segmentModel.setReadyState();
	}

	/**
	 * Uploads the shared models through renderer.prepareModelForRender and returns false if
	 * classInit has not run. Every model is tried even after a failure, and any failure leaves
	 * classIsPrepared false so the next call tries all five again.
	 */
	public static boolean classStartup ()
	{
		if ( classIsInitialized == false )
			return false;

		if ( classIsPrepared )
			return true;
		classIsPrepared = true;

		if ( renderer.prepareModelForRender( iconModel ) == false )
			classIsPrepared = false;
		if ( renderer.prepareModelForRender( starModel ) == false )
			classIsPrepared = false;
		if ( renderer.prepareModelForRender( fillModel ) == false )
			classIsPrepared = false;
		if ( renderer.prepareModelForRender( frameModel ) == false )
			classIsPrepared = false;
		if ( renderer.prepareModelForRender( segmentModel ) == false )
			classIsPrepared = false;

		return classIsPrepared;
	}


	/**
	 * Disposes the shared models and clears both flags. The next menu constructor or classInit
	 * call rebuilds them, and classStartup must run again before drawing.
	 */
	public static void classDispose ()
	{
		if ( classIsInitialized == false )
			return;

		if ( iconModel != null )
		{
			iconModel.dispose();
			iconModel = null;
		}
		if ( starModel != null )
		{
			starModel.dispose();
			starModel = null;
		}
		if ( fillModel != null )
		{
			fillModel.dispose();
			fillModel = null;
		}
		if ( frameModel != null )
		{
			frameModel.dispose();
			frameModel = null;
		}
		if ( segmentModel != null )
		{
			segmentModel.dispose();
			segmentModel = null;
		}

		classIsInitialized = false;
		classIsPrepared = false;
	}


	/**
	 * Extra half width reserved for the disclosure arrow of items that have a sub-menu.
	 */
	private static final double kDiscloseRadius = 0.5;
	/**
	 * Text scale relative to menuRadiusY. Rows are spaced 2 * kMenuFontSize * menuRadiusY apart,
	 * which is 1.7 at a scale of 1.
	 */
	private static final double kMenuFontSize = 0.85;
	private static final double kMenuFontSize2 = 0.70;
	private static final double kMenuFontSizeMsg = 0.70;
	/**
	 * Negative margin added to an item's half width before scaling in menuItemRadiusX.
	 * renderMenuItem subtracts it again to find the left and right edges of the text in font
	 * units.
	 */
	private static final double kMenuMargin = -0.5882352941176471;
	/**
	 * Scale at which an item's graphic is drawn, and its distance in from the left edge of the
	 * text.
	 */
	private static final double kMenuGraphicRadius = 0.65;
	private static final double kMenuGraphicMargin = 0.25;
	/**
	 * Scale of each star; consecutive stars sit two radii apart.
	 */
	private static final double kMenuStarRadius = 0.30;


	/**
	 * Draws a rounded rectangle centred on the current camera origin with half extents sizeX and
	 * sizeY. The corner cells stay kModelEdgeSize wide while the middle cells stretch. Each colour
	 * is an RGBA array of at least four floats; null skips that layer, and both null draws
	 * nothing. The colours are written into the shared materials and stay there after the call.
	 */
	public static void renderRoundedRect ( renderer rend , double sizeX , double sizeY , float[] fillColor , float[] frameColor )
	{
		mdlMesh mdlMeshPtr;
		float[] locBuffer;
		float v1;
		boolean drawFill = fillColor != null;
		boolean drawFrame = frameColor != null;
		double edgeSize = kModelEdgeSize;

		if ( drawFill == false && drawFrame == false )
			return;

		if ( drawFill )
		{
			mdlMaterial matPtr = fillModel.materialArray[0];
			matPtr.materialDiffuse[0] = fillColor[0];
			matPtr.materialDiffuse[1] = fillColor[1];
			matPtr.materialDiffuse[2] = fillColor[2];
			matPtr.materialAlpha = fillColor[3];
			mdlMeshPtr = fillModel.meshArray[0];
			locBuffer = mdlMeshPtr.locArray;
			//
			//  setup the coordinates for a three by three grid
			//    use the four edge coordinates (corners) for rounding
			v1 = (float)( -sizeX ); locBuffer[0] = locBuffer[12] = locBuffer[24] = locBuffer[36] = v1;
			// locArray holds x, y and z per vertex, four vertices per row with row 0 at -sizeY. So
			// the x values of column 0 sit at indices 0, 12, 24 and 36, and the y values of row 0
			// at 1, 4, 7 and 10. Example: sizeX 2 puts the columns at -2, -4/3, 4/3 and 2.
			v1 = (float)( ( -sizeX ) + edgeSize ); locBuffer[3] = locBuffer[15] = locBuffer[27] = locBuffer[39] = v1;
			v1 = (float)( sizeX ); locBuffer[9] = locBuffer[21] = locBuffer[33] = locBuffer[45] = v1;
			v1 = (float)( sizeX - edgeSize ); locBuffer[6] = locBuffer[18] = locBuffer[30] = locBuffer[42] = v1;
			v1 = (float)( -sizeY ); locBuffer[1] = locBuffer[4] = locBuffer[7] = locBuffer[10] = v1;
			v1 = (float)( ( -sizeY ) + edgeSize ); locBuffer[13] = locBuffer[16] = locBuffer[19] = locBuffer[22] = v1;
			v1 = (float)( sizeY ); locBuffer[37] = locBuffer[40] = locBuffer[43] = locBuffer[46] = v1;
			v1 = (float)( sizeY - edgeSize ); locBuffer[25] = locBuffer[28] = locBuffer[31] = locBuffer[34] = v1;

			fillModel.render( rend );
		}

		if ( drawFrame )
		{
			// The frame uses its own mesh, so the same vertex layout is written again for it.
			mdlMaterial matPtr = frameModel.materialArray[0];
			matPtr.materialDiffuse[0] = frameColor[0];
			matPtr.materialDiffuse[1] = frameColor[1];
			matPtr.materialDiffuse[2] = frameColor[2];
			matPtr.materialAlpha = frameColor[3];
			mdlMeshPtr = frameModel.meshArray[0];
			locBuffer = mdlMeshPtr.locArray;
			//
			//  setup the coordinates for a three by three grid
			//    use the four edge coordinates (corners) for rounding
			v1 = (float)( -sizeX ); locBuffer[0] = locBuffer[12] = locBuffer[24] = locBuffer[36] = v1;
			v1 = (float)( ( -sizeX ) + edgeSize ); locBuffer[3] = locBuffer[15] = locBuffer[27] = locBuffer[39] = v1;
			v1 = (float)( sizeX ); locBuffer[9] = locBuffer[21] = locBuffer[33] = locBuffer[45] = v1;
			v1 = (float)( sizeX - edgeSize ); locBuffer[6] = locBuffer[18] = locBuffer[30] = locBuffer[42] = v1;
			v1 = (float)( -sizeY ); locBuffer[1] = locBuffer[4] = locBuffer[7] = locBuffer[10] = v1;
			v1 = (float)( ( -sizeY ) + edgeSize ); locBuffer[13] = locBuffer[16] = locBuffer[19] = locBuffer[22] = v1;
			v1 = (float)( sizeY ); locBuffer[37] = locBuffer[40] = locBuffer[43] = locBuffer[46] = v1;
			v1 = (float)( sizeY - edgeSize ); locBuffer[25] = locBuffer[28] = locBuffer[31] = locBuffer[34] = v1;

			frameModel.render( rend );
		}
	}


	/**
	 * Scales the camera by borderSize and divides the sizes by it, so the shape keeps its overall
	 * size while the corner cells scale by borderSize. Example: sizeX 4 with borderSize 0.5
	 * becomes 8 mesh units drawn at half scale, still 4 wide, with corners of 1/3 instead of 2/3.
	 * The push and pop leave the caller's transform untouched.
	 */
	public static void renderRoundedRectScale ( renderer rend , double sizeX , double sizeY , float[] fillColor , float[] frameColor , double borderSize )
	{
		double scaleFactor = 1.0 / borderSize;

		camera camPtr = rend.activeCamera;
		camPtr.push();
		camPtr.setScale( borderSize );

		sizeX *= scaleFactor;
		sizeY *= scaleFactor;
		renderRoundedRect ( rend , sizeX , sizeY , fillColor , frameColor );

		camPtr.pop();
	}


	/**
	 * Draws one part of segmentModel tinted with frameColor, an RGBA array. The tint stays on the
	 * shared material afterwards.
	 */
	public static void renderRoundedRectGroup ( renderer rend , int groupIndex , float[] frameColor )
	{
		mdlMaterial matPtr = segmentModel.materialArray[0];
		matPtr.materialDiffuse[0] = frameColor[0];
		matPtr.materialDiffuse[1] = frameColor[1];
		matPtr.materialDiffuse[2] = frameColor[2];
		matPtr.materialAlpha = frameColor[3];
		segmentModel.renderGroup( rend , groupIndex );
	}


	/**
	 * Returns the half width an item needs, which findBestRadiusX then scales by menuRadiusY. It
	 * builds the text models first so their sizes exist and starts from the main text's width. It
	 * adds 0.775 for a graphic, then keeps the largest of that, the stars and the scaled second
	 * line and message. It adds kDiscloseRadius for a sub-menu, raises the result to at least
	 * kMenuFontSize, then applies the margin and font scale. Example: text 2.0 with a sub-menu
	 * gives 2.5, then (2.5 - 0.588) * 0.85 ≈ 1.63.
	 */
	private double menuItemRadiusX ( menuItem mPtr )
	{
		mPtr.makeTextModel( useTilt );
		double radX = mPtr.model.fullRadiusX;
		if ( mPtr.graphicModel != null )
		{
			// A graphic with no name is sized as a small fixed icon.
			if ( mPtr.name == null )
				return 0.0525;
			radX += 0.775;
		}
		double menuStarWidth = 0.0;
		if ( mPtr.rating != 0 )
			menuStarWidth = (double)mPtr.rating * kMenuStarRadius;
		if ( menuStarWidth > radX )
			radX = menuStarWidth;
		if ( mPtr.model2 != null )
		{
			double radX2 = mPtr.model2.fullRadiusX * kMenuFontSize2;
			if ( radX2 > radX )
				radX = radX2;
		}
		if ( mPtr.modelMessage != null )
		{
			double radX2 = mPtr.modelMessage.fullRadiusX * kMenuFontSizeMsg;
			if ( radX2 > radX )
				radX = radX2;
		}
		if ( mPtr.subMenu != null )
			radX += kDiscloseRadius;
		if ( radX < kMenuFontSize )
			radX = kMenuFontSize;
		// Example of the lower limit: a one-letter item measuring 0.3 is raised to 0.85, which
		// gives (0.85 - 0.588) * 0.85 ≈ 0.22.
		radX = ( radX + kMenuMargin ) * kMenuFontSize;
		return radX;
	}


	/**
	 * Recomputes the cached width only when the menu is open and the cache is stale (negative).
	 * The result is the widest item times menuRadiusY. Example: item widths 1.2 and 1.63 with
	 * menuRadiusY 0.5 give 0.815. An empty menu gives 0.
	 */
	private void findBestRadiusX ()
	{
		if ( menuIsOpen == false )
			return;
		if ( bestRadiusX >= 0.0 )
			return;

		bestRadiusX = 0.0;
		for ( int m1 = 0 ; m1 < numMenuItems ; ++m1 )
		{
			double radX = menuItemRadiusX( menuItems[m1] );
			if ( radX > bestRadiusX )
				bestRadiusX = radX;
		}
		bestRadiusX *= menuRadiusY;
	}


	/**
	 * Draws one row in a camera already scaled so that one unit is menuRadiusY * kMenuFontSize,
	 * with fontRadius as the row's half width in those units. The disclosure arrow sits at the
	 * right edge and the graphic at the left, with the stars at the top right. The main text is
	 * left-aligned and squeezed to fit, the second line goes below it and the message above. Each
	 * part is wrapped in a push and pop, and a null item draws only the arrow.
	 */
	private void renderMenuItem ( renderer rend , menuItem mPtr , double fontRadius , boolean showDisclose , boolean shadow )
	{
		camera camPtr = rend.activeCamera;

		if ( showDisclose )
		{
			camPtr.push();
			// The right edge is fontRadius - kMenuMargin. The arrow is centred 0.5 inside it and
			// scaled to 0.6 by 0.9.
			camPtr.setLoc( fontRadius - kMenuMargin - 0.5 , 0.0 , 0.0 );
			camPtr.setScale( 0.6 , 0.9 , 1.0 );
			iconModel.render( rend );

			camPtr.pop();
		}
		if ( mPtr == null )
			return;
		if ( mPtr.graphicModel != null )
		{
			camPtr.push();
			// A closed button that shows only a graphic keeps it centred instead of moving it to
			// the left edge.
			if ( menuIsOpen == false && mPtr.name == null )
				{}
			else
				camPtr.setLoc( -fontRadius + kMenuMargin + kMenuGraphicRadius , 0.0 , 0.0 );
			camPtr.setScale( kMenuGraphicRadius );
			mPtr.graphicModel.render( rend );
			camPtr.pop();
		}
		if ( mPtr.rating != 0 )
		{
			starModel.materialArray[0].materialAlpha = disabled ? 0.25f : 1.0f;
			camPtr.push();
			// setLoc moves relative to the current transform, and the loop relies on this: after
			// scaling by the star radius, each -2 step moves exactly one star width left. The
			// first star is placed one unit further left when the arrow is shown.
			camPtr.setLoc( fontRadius - kMenuMargin - ( showDisclose ? 1.0 : 0.0 ) - kMenuStarRadius , 0.6000000000000001 , 0.0 );
			camPtr.setScale( kMenuStarRadius );
			for ( int m1 = 0 ; m1 < mPtr.rating ; ++m1 )
			{
				starModel.render( rend );
				camPtr.setLoc( -2.0 , 0.0 , 0.0 );
			}
			camPtr.pop();
			// starModel is shared, so its alpha is set back to 1 after a disabled menu has lowered
			// it.
			starModel.materialArray[0].materialAlpha = 1.0f;
		}
		mPtr.makeTextModel( useTilt );
		double fontScale = 1.0;
		// fontScale squeezes long text horizontally. The room available is fontRadius -
		// kMenuMargin, less 0.775 for a graphic and 0.5 for an arrow, divided by the text's half
		// width. Any ratio above 0.995 becomes 1, so text is never stretched. Example: fontRadius
		// 2 with an arrow and text of 2.5 gives (2.588 - 0.5) / 2.5 ≈ 0.835.
		if ( mPtr.model != null )
		if ( mPtr.model.fullRadiusX != 0.0 )
		{
			fontScale = fontRadius - kMenuMargin;
			if ( mPtr.graphicModel != null )
				fontScale -= 0.775;
			if ( showDisclose )
				fontScale -= 0.5;
			fontScale /= mPtr.model.fullRadiusX;
			if ( fontScale > 0.995 )
				fontScale = 1.0;
		}
		camPtr.push();
		// The graphic shift of 1.55 is twice the 0.775 reserved for it. The next move puts the
		// left edge of the text at -textRadX, plus that shift, whatever its scaled width.
		if ( mPtr.graphicModel != null )
			camPtr.setLoc( 1.55 , 0.0 , 0.0 );
		double textRadX = fontRadius - kMenuMargin;
		camPtr.setLoc( mPtr.model.fullRadiusX * fontScale - textRadX , 0.0 , 0.0 );
		//
		if ( fontScale != 1.0 )
			camPtr.setScale( fontScale , 1.0 , 1.0 );
		// Rows get a shadow only when the caller asks, which renderFrame does for highlighted
		// rows; the closed button is drawn flat.
		mPtr.model.displayType = shadow ? mdlText.displayTypes.fillShadow : mdlText.displayTypes.fill;
		mPtr.model.render( rend , disabled ? 0.25 : 1.0 );
		//
		if ( mPtr.model2 != null )
		{
			// From the main text's centre, the second line moves right by the main half width plus
			// twice any amount by which its scaled width exceeds the main text. It moves down by
			// 0.65 of the main height, then, after scaling, left by its own half width.
			double radXDiff = mPtr.model2.fullRadiusX * kMenuFontSize2 - mPtr.model.fullRadiusX;
			if ( radXDiff * 2.0 < 0.0 )
				radXDiff = 0.0;
			else
				radXDiff *= 2.0;
			camPtr.setLoc( mPtr.model.fullRadiusX + radXDiff , mPtr.model.fullRadiusY * -0.65 , 0.0 );
			camPtr.setScale( kMenuFontSize2 );
			camPtr.setLoc( -mPtr.model2.fullRadiusX , mPtr.model2.fullRadiusY * -0.65 , 0.0 );
			// The second line follows the main line's choice of shadow.
			mPtr.model2.displayType = mPtr.model.displayType;
			mPtr.model2.render( rend , disabled ? 0.25 : 1.0 );
		}
		camPtr.pop();
		double radX0;
		if ( mPtr.modelMessage != null )
		{
			camPtr.push();
			// The message is right-aligned: radX0 is its centre when flush with the right edge of
			// the text, moved one unit left when the arrow is shown. With stars it also clears 2 *
			// kMenuStarRadius per star but never goes past the flush-left position -radX0.
			// Example: textRadX 3, a scaled width of 1 and two stars give 2 - 1.2 = 0.8.
			radX0 = textRadX - kMenuFontSizeMsg * mPtr.modelMessage.fullRadiusX;
			double radX = -radX0;
			if ( showDisclose )
				radX0 -= 1.0;
			if ( mPtr.rating != 0 )
			{
				radX0 -= ( double )mPtr.rating * kMenuStarRadius * 2.0;
				if ( ( radX0 < radX ) == false )
					radX = radX0;
			}
			else
				radX = radX0;
			camPtr.setLoc( radX , 0.5 , 0.0 );
			camPtr.setScale( kMenuFontSizeMsg );
			mPtr.modelMessage.render( rend , disabled ? 0.25 : 1.0 );
			camPtr.pop();
		}
	}


	/**
	 * Reads gamepad edges, comparing the current state with the previous one, for the menu that
	 * holds gamepad focus. O closes the whole chain from the root, and an X press followed by its
	 * release acts on gamepadIndex. The d-pad, or the left stick when the d-pad gave nothing,
	 * moves focus once per push past 0.5 pressure. Angles are in degrees with right near 0 and up
	 * near 90; the exact diagonals ±45 and ±135 match no direction.
	 */
	private void processGamepad ( myGamepad inputMgr )
	{
		boolean halt = false;
		boolean right = false;
		boolean left = false;
		boolean up = false;
		boolean down = false;
		menu M2;

		// gamepadIndex stays -1 until toggleOpenClose gives this menu focus, and disabled menus
		// ignore the pad.
		if ( gamepadIndex < 0 )
			return;
		if ( disabled )
			return;

		if ( inputMgr.currentState.oPressed && inputMgr.previousState.oPressed == false )
		{ //  close the menu
			// Climbs to the root so that closing starts at the top and recurses down through every
			// open sub-menu.
			M2 = this;
			while ( M2.parentMenu != null )
				M2 = M2.parentMenu;
			M2.closeMenu( true );
			return;
		}

		if ( trackingGamePad == false )
		{
			if ( inputMgr.currentState.xPressed && inputMgr.previousState.xPressed == false )
				trackingGamePad = true;
		}
		else if ( trackingGamePad && inputMgr.currentState.xPressed == false && inputMgr.previousState.xPressed == true )
		{
			trackingGamePad = false;
			if ( menuItems[gamepadIndex].subMenu != null )
			{
				// The second argument parses as (gamepadIndex == menuOpenSubItem) == false. It
				// opens the child unless that child is the one already open, in which case the
				// child is toggled closed.
				toggleSubMenu( gamepadIndex , gamepadIndex == menuOpenSubItem == false );
			}
			else
			{
				setActiveItem( gamepadIndex , false );
				if ( stayOpen == false )
				{
					// A plain item is selected. Without stayOpen the whole chain closes, with this
					// menu centred on the new choice.
					menuCenterItem = activeIndex;
					M2 = this;
					while ( M2.parentMenu != null )
						M2 = M2.parentMenu;
					M2.closeMenu( true );
				}
			}
		}

		if ( inputMgr.currentState.dpadPressure >= 0.5 )
		{
			if ( inputMgr.previousState.dpadPressure < 0.5 )
			{
				if ( inputMgr.currentState.dpadAngle > 135.0 || inputMgr.currentState.dpadAngle < -135.0 )
				{
					halt = true;
					left = true;
				}
				if ( inputMgr.currentState.dpadAngle > -45.0 && inputMgr.currentState.dpadAngle < 45.0 )
				{
					halt = true;
					right = true;
				}
				if ( inputMgr.currentState.dpadAngle > -135.0 && inputMgr.currentState.dpadAngle < -45.0 )
				{
					halt = true;
					down = true;
				}
				if ( inputMgr.currentState.dpadAngle > 45.0 && inputMgr.currentState.dpadAngle < 135.0 )
				{
					halt = true;
					up = true;
				}
			}
		}

		if ( halt == false )
		{
			if ( inputMgr.currentState.lStickPressure >= 0.5 )
			{
				if ( inputMgr.previousState.lStickPressure < 0.5 )
				{
					if ( inputMgr.currentState.lStickAngle > 135.0 || inputMgr.currentState.lStickAngle < -135.0 )
					{
						halt = true;
						left = true;
					}
					if ( inputMgr.currentState.lStickAngle > -45.0 && inputMgr.currentState.lStickAngle < 45.0 )
					{
						halt = true;
						right = true;
					}
					if ( inputMgr.currentState.lStickAngle > -135.0 && inputMgr.currentState.lStickAngle < -45.0 )
					{
						halt = true;
						down = true;
					}
					if ( inputMgr.currentState.lStickAngle > 45.0 && inputMgr.currentState.lStickAngle < 135.0 )
					{
						halt = true;
						up = true;
					}
				}
			}
		}

		if ( halt == false )
			return;

		//
		//  rest here are controller events    (stick pull up / down)

		double fontSize = menuRadiusY * kMenuFontSize;
		// fontScale here is the item index at the vertical middle of the bounds. Row 0 sits at
		// locY + menuCenterItem * row height, and its distance from the middle of the bounds is
		// divided by one row. When focus moves past that middle, twice the gap is added to
		// menuVelocity so the list scrolls to keep focus near the middle. Example: middle index 3
		// and focus moving up to 2 subtracts 2.
		double fontScale = locY + ( menuCenterItem * ( kMenuFontSize * 2.0 ) - (double)( numMenuItems - 1 ) * kMenuFontSize ) * menuRadiusY;
		fontScale += (double)( numMenuItems - 1 ) * fontSize;
		fontScale -= ( boundsMinY  + boundsMaxY ) * 0.5;
		fontScale /= fontSize * 2.0;
		if ( up )
		{
			if ( gamepadIndex > 0 )
			{
				-- gamepadIndex;
				if ( fontScale > (double)gamepadIndex )
					menuVelocity -= 2.0 * ( fontScale - (double)gamepadIndex );
			}
		}
		if ( down )
		{
			if ( gamepadIndex < numMenuItems - 1 )
			{
				++ gamepadIndex;
				if ( fontScale < (double)gamepadIndex )
					menuVelocity += 2.0 * ( (double)gamepadIndex - fontScale );
			}
		}

		// Left gives focus to the parent by putting it in front of this menu, and right returns
		// focus to the open child. Both are ignored while X is held.
		if ( left )
		{
			if ( parentMenu != null )
			{
				if ( trackingGamePad == false )
					parentMenu.inFrontOfSubItem = true;
			}
		}
		else if ( right )
		{
			if ( menuOpenSubItem >= 0 )
			{
				if ( trackingGamePad == false )
					inFrontOfSubItem = false;
			}
		}

	}


	// --------------------------------------------------------------
	//
	//  	main interface functions
	//
	// --------------------------------------------------------------


	public void closeMenu ( boolean wantClose )
	{
		// Closes the chain below this menu first. With wantClose false an open child chain is
		// closed but this menu stays open; with no child open, this menu closes whatever wantClose
		// says.
		if ( menuOpenSubItem >= 0 )
		{
			menuItems[menuOpenSubItem].subMenu.closeMenu( wantClose );
			menuOpenSubItem = -1;
			if ( wantClose )
				menuIsOpen = false;
		}
		else
			menuIsOpen = false;
	}


	/**
	 * Appends an item and moves a trailing parenthesised part into name2. The last '(' is used
	 * only if it sits past index 2 and follows a space. Example: "Speed (fast)" becomes name
	 * "Speed" and name2 "(fast)". "A (b)" has its '(' at index 2 and stays whole, and "Go (x(y)"
	 * stays whole because its last '(' follows 'x'.
	 */
	public menuItem addMenuItem ( String name )
	{
		int m1;
		String name2 = null;

		//  check for optional (second line) sub-name in parenthesis
		if ( name != null )
		if ( name.indexOf( " (" ) > -1 )
		{
			for ( m1 = name.length() - 1 ; m1 > 0 ; -- m1 )
			if ( name.charAt( m1 ) == '(' )
				break;
			if ( m1 > 2 )
			if ( name.charAt( m1 - 1 ) == ' ' )
			{
				name2 = name.substring( m1 );
				name = name.substring( 0 , m1 - 1 );
			}
		}

		//  allocate more items if needed
		if ( numAllocatedItems == 0 )
		{
			// The first item allocates 16 slots. A full array is replaced by one 16 slots larger,
			// with the items copied over.
			numAllocatedItems = 16;
			menuItems = new menuItem[numAllocatedItems];
			for ( m1 = numMenuItems ; m1 < numAllocatedItems ; ++ m1 )
				menuItems[m1] = null;
		}
		else if ( numMenuItems >= numAllocatedItems )
		{
			numAllocatedItems += 16;
			menuItem[] allocPtr = new menuItem[numAllocatedItems];
			for ( m1 = 0 ; m1 < numMenuItems ; ++ m1 )
				allocPtr[m1] = menuItems[m1];
			for ( ; m1 < numAllocatedItems ; ++ m1 )
				allocPtr[m1] = null;
			menuItems = allocPtr;
		}

		//  add an array entry
		menuItems[numMenuItems] = new menuItem();
		menuItems[numMenuItems].name = name;
		if ( name2 != null )
			menuItems[numMenuItems].name2 = name2;
		menuItems[numMenuItems].owner = this;
		menuItems[numMenuItems].itemIndex = numMenuItems;
		++ numMenuItems;
		// A new item can widen the menu, so the cached width is marked stale.
		bestRadiusX = -1.0;

		// Returning the item lets the caller set its graphic, rating, message or user value.
		return menuItems[numMenuItems - 1];
	}


	/**
	 * Adds an item to the child menu of parentItem, creating that child on first use and linking
	 * it back through parentMenu and parentIndex. An out-of-range parentItem returns null and adds
	 * nothing. The child copies useTilt now; fullyOpen and stayOpen are copied later, each time it
	 * opens.
	 */
	public menuItem addSubMenuItem ( String name , int parentItem )
	{
		//  get the sub menu, create and add to item if needed
		if ( parentItem < 0 || parentItem >= numMenuItems )
			return null;
		menu menuPtr = menuItems[parentItem].subMenu;
		if ( menuPtr == null )
		{
			menuPtr = new menu();
			menuItems[parentItem].subMenu = menuPtr;
			menuPtr.parentMenu = this;
			menuPtr.parentIndex = parentItem;
			menuPtr.useTilt = useTilt;
		}

		menuPtr.addMenuItem( name );

		return menuPtr.menuItems[menuPtr.numMenuItems - 1];
	}


	/**
	 * Replaces all items with numItems names taken from nameArray starting at firstItem,
	 * translated when localLink is given. The array is sized exactly, so the next addMenuItem
	 * grows it by 16. numItems 0 leaves an empty array, which addMenuItem replaces with a fresh
	 * one of 16 slots.
	 */
	public void setMenuItems ( String[] nameArray , int firstItem , int numItems , boolean setUserValues , localize localLink )
	{
		int m1;

		clearMenu();
		numAllocatedItems = numItems;
		numMenuItems = numAllocatedItems;
		menuItems = new menuItem[numMenuItems];
		for ( m1 = 0 ;  m1 < numMenuItems ; ++ m1 )
		{
			menuItems[m1] = new menuItem();
			if ( localLink != null )
				menuItems[m1].name = localLink.translate( nameArray[firstItem + m1] );
			else
				menuItems[m1].name = nameArray[firstItem + m1];
			menuItems[m1].owner = this;
			menuItems[m1].itemIndex = m1;
			if ( setUserValues )
				menuItems[m1].userValueInt = m1;
		}
		bestRadiusX = -1.0;
	}

	public void setMenuItems ( String[] nameArray , boolean setUserValues , localize localLink )
	{
		int m1;

		// Counts names up to the first empty string, which must be present. Example: {"Low",
		// "High", ""} gives two items.
		for ( m1 = 0 ; nameArray[m1].length() != 0 ; ++ m1 )
			;
		setMenuItems( nameArray , 0 , m1 , setUserValues , localLink );
	}


	public void setMenuItems ( String[] nameArray , boolean setUserValues )
	{
		int m1;

		for ( m1 = 0 ; nameArray[m1].length() != 0 ; ++ m1 )
			;
		setMenuItems( nameArray , 0 , m1 , setUserValues , null );
	}


	/**
	 * A null title removes the model. An existing model only gets its text replaced and keeps its
	 * colours; otherwise a new one is built with a stroke, a shadow and a warm fill of (1.0, 0.9,
	 * 0.7).
	 */
	public void setTitle ( String newText )
	{
		mdlMaterial matPtr;

		if ( newText == null )
		{
			if ( titleModel != null )
			{
				titleModel.dispose();
				titleModel = null;
			}
			return;
		}

		if ( titleModel != null )
		{
			titleModel.setText( newText );
			return;
		}

		titleModel = new mdlText( newText );
		titleModel.displayType = mdlText.displayTypes.fillStrokeShadow;
		titleModel.displayStrokeSize = 0.02;
		if ( useTilt )
			titleModel.displayShadowOffsetZ = -0.4;
		else
		{
			titleModel.displayShadowOffsetX = 0.04;
			titleModel.displayShadowOffsetY = -0.05;
		}

		matPtr = titleModel.getStyleMat( 0 , true );
		matPtr.materialAmbient[0] = matPtr.materialDiffuse[0] = 1.0f;
		matPtr.materialAmbient[1] = matPtr.materialDiffuse[1] = 0.9f;
		matPtr.materialAmbient[2] = matPtr.materialDiffuse[2] = 0.7f;

		matPtr = titleModel.getStyleMat( 8 , true );
		matPtr.materialAmbient[0] = matPtr.materialDiffuse[0] = matPtr.materialAmbient[1] = matPtr.materialDiffuse[1] = matPtr.materialAmbient[2] = matPtr.materialDiffuse[2] = 0.0f;
		matPtr.materialAlpha = 0.5f;

		matPtr = titleModel.getStyleMat( 9 , true );
		matPtr.materialAmbient[0] = matPtr.materialDiffuse[0] = matPtr.materialAmbient[1] = matPtr.materialDiffuse[1] = matPtr.materialAmbient[2] = matPtr.materialDiffuse[2] = 0.0f;
		matPtr.materialAlpha = 0.15f;

		titleModel.setReadyState();
	}


	/**
	 * Moves and resizes this menu, and before that any open child chain. The child goes to this
	 * menu's right edge (menuX + 2 * bestRadiusX) plus a gap of 1.5 * radiusY. Its y shifts by the
	 * same amount as this menu's y, which needs the old locY, so the child must be updated before
	 * locY is overwritten.
	 */
	public void setDimensions ( double menuX , double menuY , double radiusX , double radiusY , double touchForm )
	{
		if ( menuOpenSubItem >= 0 )
		{
			menuItem mPtr = menuItems[menuOpenSubItem];
			menu sub = mPtr.subMenu;
			sub.setDimensions( ( menuX + bestRadiusX * 2.0 ) + 1.50 * radiusY , ( sub.locY + menuY ) - locY , radiusX , radiusY , touchForm );
		}
		locX = menuX;
		locY = menuY;
		menuRadiusX = radiusX;
		menuRadiusY = radiusY;
		touchRadius = touchForm;
	}


	/**
	 * Every open child gets the same visible area.
	 */
	public void setBounds ( double leftSide , double rightSide , double upSide , double downSide )
	{
		if ( menuOpenSubItem >= 0 )
		{
			menuItem mPtr = menuItems[menuOpenSubItem];
			menu sub = mPtr.subMenu;
			sub.setBounds( leftSide , rightSide , upSide , downSide );
		}

		boundsMinX = leftSide;
		boundsMaxX = rightSide;
		boundsMinY = upSide;
		boundsMaxY = downSide;
	}


	/**
	 * Opens or closes the list; with optionOpenOnly true it only opens. It stops scrolling and
	 * centres on the active item. A child menu copies its parent's flags, size and bounds and is
	 * placed beside the parent row that owns it. The width is then recomputed, the centre clamped
	 * to the bounds, the active item's child opened, and the swipe tracker created or dropped.
	 */
	public void toggleOpenClose ( boolean optionOpenOnly )
	{
		double minVisItem;
		double maxVisItem;

		if ( optionOpenOnly == false || menuIsOpen == false )
			menuIsOpen = menuIsOpen ? false : true;
		menuVelocity = 0.0;
		menuCenterItem = activeIndex;
		gamepadIndex = activeIndex;

		if ( parentMenu != null )
		{
			fullyOpen = parentMenu.fullyOpen;
			stayOpen = parentMenu.stayOpen;
			// The y is that of the parent's row parentIndex. Example: parent locY 0, centre 2,
			// parentIndex 4 and menuRadiusY 1 give 0 - (4 - 2) * 1.7 = -3.4.
			setDimensions ( parentMenu.locX + parentMenu.bestRadiusX * 2.0 + 1.5 * parentMenu.menuRadiusY , parentMenu.locY - ( (double)parentIndex - parentMenu.menuCenterItem ) * parentMenu.menuRadiusY * kMenuFontSize * 2.0 , parentMenu.menuRadiusX , parentMenu.menuRadiusY , parentMenu.touchRadius );   // override x and y here to match parent position
			setBounds ( parentMenu.boundsMinX , parentMenu.boundsMaxX , parentMenu.boundsMinY , parentMenu.boundsMaxY );
		}
		findBestRadiusX();

		//  set the menu to center under the active item
		menuCenterItem = activeIndex >= 0 ? ( double )activeIndex : 0.0;
		// With no active item, row 0 is centred and gets gamepad focus.
		gamepadIndex = activeIndex >= 0 ? activeIndex : 0;

		//  check that we're not scrolled past min / max item positions
		if ( menuIsOpen )
		if ( fullyOpen || parentMenu != null )
		{
			// Limits for the centre, in rows. menuHeight is how many rows fit between locY and the
			// top bound, and menuBot is the lowest centre that keeps the last row above the bottom
			// bound. minVisItem stops the first row from sinking more than half a row below the
			// top, and maxVisItem stops the last row from rising more than half a row above the
			// bottom. A list with less than one row to spare is centred by giving both limits the
			// same value.
			double menuHeight = ( boundsMaxY - menuRadiusY - locY ) / ( menuRadiusY * ( kMenuFontSize * 2.0 ) );
			double menuBot = (double)( numMenuItems - 1 ) - ( locY - ( boundsMinY + menuRadiusY ) ) / ( menuRadiusY * ( kMenuFontSize * 2.0 ) );

			minVisItem = menuBot <= menuHeight && menuHeight - menuBot < 1.0 ? ( menuHeight + menuBot ) * 0.5 : menuHeight - 0.5;
			maxVisItem = menuBot <= menuHeight && menuHeight - menuBot < 1.0 ? minVisItem : menuBot + 0.5;

			// A centre outside the limits is pulled inside by 0.44449 rows on each side, unless
			// the list is centred, and then clamped.
			if ( menuCenterItem <= minVisItem || menuCenterItem >= maxVisItem )
			{
				if ( minVisItem != maxVisItem )
				{
					minVisItem += 0.44449;
					maxVisItem -= 0.44449;
				}
				if ( menuCenterItem > minVisItem )
				{
					menuCenterItem = minVisItem;
					if ( menuCenterItem < maxVisItem )
						menuCenterItem = maxVisItem;
				}
				else if ( menuCenterItem < maxVisItem )
				{
					menuCenterItem = maxVisItem;
					if ( menuCenterItem > minVisItem )
						menuCenterItem = minVisItem;
				}
			}
			else if ( activeIndex >= 0 )
			{
				// A centre within the limits is nudged so the active row stays at least 1.59 rows
				// inside the top and bottom bounds, without passing the limits.
				double maxSpace = menuCenterItem - ( ( boundsMaxY - locY ) / ( menuRadiusY * ( kMenuFontSize * 2.0 ) ) ) + 1.59;
				if ( (double)activeIndex < maxSpace )
				{
					menuCenterItem -= maxSpace - (double)activeIndex;
					if ( menuCenterItem < minVisItem )
						menuCenterItem = minVisItem;
				}
				maxSpace = ( ( locY - boundsMinY ) / ( menuRadiusY * ( kMenuFontSize * 2.0 ) ) ) + menuCenterItem - 1.59;
				if ( (double)activeIndex > maxSpace )
				{
					menuCenterItem += (double)activeIndex - maxSpace;
					if ( menuCenterItem > maxVisItem )
						menuCenterItem = maxVisItem;
				}
			}
		}

		//  open the active sub-menu if any
		if ( menuIsOpen )
			toggleSubMenu( activeIndex , true );

		//  set up touch tracker
		if ( menuIsOpen )
		{
			// The tracker exists only while the menu is open, so a closed menu handles touches as
			// plain presses.
			if ( userSwipe == null )
				userSwipe = new swipeMotion();
		}
		else if ( userSwipe != null )
			userSwipe = null;
	}


	/**
	 * Opens or closes the child menu of item subItem; an out-of-range index or an item without a
	 * child does nothing. When opening, the child is marked closed first so that its
	 * toggleOpenClose reopens it with fresh layout. A child shown for an item other than the
	 * active one starts with no active row. inFrontOfSubItem is cleared so that the child takes
	 * input.
	 */
	public void toggleSubMenu ( int subItem , boolean isOpening )
	{
		if ( subItem < 0 || subItem >= numMenuItems )
			return;
		menuItem mPtr = menuItems[subItem];

		menu M2 = mPtr.subMenu;
		if ( M2 == null )
			return;

		//  update is-open status
		if ( isOpening == false )
		{
			if ( menuOpenSubItem >= 0 && subItem != menuOpenSubItem )
				M2.menuIsOpen = false;
		}
		else
			M2.menuIsOpen = false;
		// This menu is opened before the child, so the child copies this menu's finished position,
		// size and bounds.
		if ( isOpening && menuIsOpen == false )
			toggleOpenClose( isOpening );
		if ( isOpening == false || M2.menuIsOpen == false )
			M2.toggleOpenClose ( isOpening );
		if ( subItem != activeIndex )
			M2.activeIndex = -1;

		//  get the new open subitem
		menuOpenSubItem = M2.menuIsOpen ? subItem : -1;
		inFrontOfSubItem = false;
	}


	/**
	 * Searches depth first, checking each item before its sub-menu, and the first match wins.
	 * Items start with value 0, so searching for 0 can match an item that was never given a value.
	 */
	public menuItem getItemWithUserValue ( int userValue )
	{
		int m1;
		menuItem m2;

		for ( m1 = 0 ; m1 < numMenuItems ; ++ m1 )
		{
			if ( menuItems[m1].userValueInt == userValue )
				return menuItems[m1];
			if ( menuItems[m1].subMenu != null )
			{
				m2 = menuItems[m1].subMenu.getItemWithUserValue( userValue );
				if ( m2 != null )
					return m2;
			}
		}
		return null;
	}


	/**
	 * Follows the active row down through sub-menus and returns the deepest active item. If the
	 * child has no active item, this menu's active item is returned, and an out-of-range
	 * activeIndex gives null.
	 */
	public menuItem getActiveItem ()
	{
		if ( activeIndex < 0 || activeIndex >= numMenuItems )
			return null;
		menu sub = menuItems[activeIndex].subMenu;
		if ( sub != null )
		{
			menuItem subActive = sub.getActiveItem();
			if ( subActive != null )
				return subActive;
		}
		return menuItems[activeIndex];
	}


	/**
	 * Makes newIndex active, closing a different open child first, then walks up so that each
	 * parent's active item is the one leading here. With closeMenus true, each level is recentred
	 * on its active row, the chosen item's child is opened, and each parent records this menu as
	 * its open child.
	 */
	public void setActiveItem ( int newIndex , boolean closeMenus )
	{
		//  set the active item
		if ( menuOpenSubItem >= 0 )
		if ( menuOpenSubItem != newIndex )
		{
			menuItems[menuOpenSubItem].subMenu.closeMenu( true );
			menuOpenSubItem = -1;
		}
		activeIndex = newIndex;
		gamepadIndex = activeIndex;

		if ( closeMenus )
		{
			menuCenterItem = activeIndex;
			toggleSubMenu( newIndex , true );
		}

		if ( parentMenu != null )
		{
			parentMenu.setActiveItem( parentIndex , closeMenus );
			if ( closeMenus )
				parentMenu.menuOpenSubItem = parentIndex;
		}
	}


	/**
	 * Hit test that repeats renderFrame's geometry, so the two must change together. An open child
	 * is tested first unless this menu is in front, and last otherwise. On an open list the arrow
	 * strips are checked before the rows, and trackItem is set to the row under the point.
	 */
	public sections pointInside ( double procX , double procY , boolean testSubs )
	{
		double radiusX , radiusY;

		if ( testSubs )
		if ( menuOpenSubItem >= 0 && inFrontOfSubItem == false )
		{
			sections retVal = menuItems[menuOpenSubItem].subMenu.pointInside( procX , procY , testSubs );
			if ( retVal != sections.none )
				return retVal;
		}

		double menuHeightAvail = ( boundsMaxY - menuRadiusY - locY ) / ( menuRadiusY * ( kMenuFontSize * 2.0 ) );
		double menuBot = (double)( numMenuItems - 1 ) - ( locY - ( boundsMinY + menuRadiusY ) ) / ( menuRadiusY * ( kMenuFontSize * 2.0 ) );

		if ( menuIsOpen )
			radiusX = bestRadiusX;
		else
			radiusX = menuRadiusX;
		// radiusY is half the distance from the first row to the last, in font units; a closed
		// menu has 0.
		radiusY = menuIsOpen && numMenuItems > 0 ? (double)( numMenuItems - 1 ) * kMenuFontSize : 0.0;
		double menuY = locY;
		double radiusX2 = 0.0;
		if ( menuIsOpen )
		{
			// menuY is the middle of the list: locY plus the offset of the centre row from the
			// middle row.
			menuY = locY + ( menuCenterItem * ( kMenuFontSize * 2.0 ) - radiusY ) * menuRadiusY;
			// radiusX2 is zero or negative. It is the amount the open list is shifted left so its
			// right edge stays inside boundsMaxX. Example: boundsMaxX 10, locX 6, bestRadiusX 2
			// and menuRadiusY 1 give 10 - 11 = -1.
			radiusX2 = boundsMaxX - ( locX + bestRadiusX * 2.0 + menuRadiusY );
			if ( radiusX2 > 0.0 )
				radiusX2 = 0.0;
		}

		//  shorten the touch area when scroll arrows are shown
		boolean showScrollUp = false;
		boolean showScrollDown = false;
		double scrollRadiusY = radiusY;
		double scrollMenuY = menuY;
		if ( menuIsOpen )
		{
			// When the top is clipped, overlap is how far the top of the list passes the top
			// limit. Half of it comes off the radius and the middle moves down by half, so the hit
			// area ends at the limit. The bottom is trimmed the same way, starting from the
			// already trimmed values.
			if ( menuCenterItem > menuHeightAvail )
			{
				showScrollUp = true;
				double overlap = menuY + menuRadiusY * radiusY - ( boundsMaxY - menuRadiusY );
				scrollRadiusY = radiusY - ( overlap / menuRadiusY ) * 0.5;
				scrollMenuY = menuY - overlap * 0.5;
			}
			if ( menuCenterItem < menuBot )
			{
				showScrollDown = true;
				double overlap = scrollMenuY - menuRadiusY * scrollRadiusY - ( boundsMinY + menuRadiusY );
				scrollRadiusY += ( overlap / menuRadiusY ) * 0.5;
				scrollMenuY -= overlap * 0.5;
			}
		}

		//
		double fullRadiusY = radiusY * menuRadiusY;
		double shortRadiusY = scrollRadiusY * menuRadiusY;

		//
		//  check if pointing at menu item
		//
		trackItem = -1;
		double deltaY = procY - scrollMenuY;
		// Distances are measured from the middle of the list, locX plus the half width, and the
		// box is widened by touchRadius on each side.
		double deltaX = procX - ( locX + ( menuIsOpen ? bestRadiusX : menuRadiusX ) ) - radiusX2;
		if ( deltaX < touchRadius + radiusX )
		if ( deltaX > -( touchRadius + radiusX ) )
		if ( deltaY < touchRadius + shortRadiusY )
		if ( deltaY > -( touchRadius + shortRadiusY ) )
		{
			if ( menuIsOpen )
			{
				// Strips of menuRadiusY * 0.75 at the top and bottom of the trimmed area count as
				// the scroll arrows.
				double scrInset = menuRadiusY * kMenuFontSize - menuRadiusY * 0.09999999999999998;
				if ( showScrollUp )
				{
					if ( procY > scrollMenuY + shortRadiusY - scrInset )
						return sections.scrollUp;
				}
				if ( showScrollDown )
				{
					if ( procY < scrollMenuY - shortRadiusY + scrInset )
						return sections.scrollDown;
				}
				// itemPos counts rows down from the first row and rounds to the nearest. Example:
				// first row at 5, row height 1.7 and a point at 2.2 give 1.65, so row 2. A point
				// off the rows still returns menuItem, with trackItem -1.
				double itemPos = ( menuY + fullRadiusY - procY ) / ( menuRadiusY * ( kMenuFontSize * 2.0 ) );
				trackItem = (int)( itemPos + ( itemPos < 0.0 ? -0.5 : 0.5 ) );
				if ( trackItem < 0 || trackItem > numMenuItems - 1 )
					trackItem = -1;
			}
			return sections.menuItem;
		}

		if ( testSubs )
		if ( menuOpenSubItem >= 0 && inFrontOfSubItem )
		{
			sections retVal = menuItems[menuOpenSubItem].subMenu.pointInside( procX , procY , testSubs );
			if ( retVal != sections.none )
				return retVal;
		}

		return sections.none;
	}


	/**
	 * Draws this menu and its open child chain. Depth is suppressed, so later draws cover earlier
	 * ones: the child is drawn first when this menu is in front and last otherwise. Within the
	 * menu the order is title (closed only), background, rows or button, gamepad hints, scroll
	 * strips, then the outer frame.
	 */
	public void renderFrame ( renderer rend , boolean useGamepad )
	{
		menuItem item;
		double radXDiff;
		double radiusX2;
		double radiusY;
		double menuY;
		boolean subAbleToScroll;
		boolean showScrollUp;
		boolean showScrollDown;
		boolean menuHighlit;
		float[] frameColor=new float[4];
		float[] fillColor=new float[4];

		camera camPtr = rend.activeCamera;
		// The gamepad hints use these two flags to show which way focus can move.
		boolean subMenuIsOpen = menuIsOpen && menuOpenSubItem >= 0 && inFrontOfSubItem == false;
		boolean parentIsInFront = parentMenu != null && parentMenu.inFrontOfSubItem;

		//
		//  render open sub-menu up front if need be
		if ( menuIsOpen )
		if ( menuOpenSubItem >= 0 && inFrontOfSubItem )
			menuItems[menuOpenSubItem].subMenu.renderFrame( rend , useGamepad );

		//
		//  init frameColor[] & fillColor[]
		menuHighlit = menuIsOpen == false && trackingTouch && trackingIsGood && trackSection == sections.menuItem;
		// buttonDiffuseColor is the icon material's own diffuse array, so writing to it recolours
		// the arrow icons directly. The closed button turns orange while it is pressed.
		mdlMaterial matPtr = iconModel.materialArray[0];
		float[] buttonDiffuseColor = matPtr.materialDiffuse;
		matPtr.materialAlpha = 1.0f;
		if ( menuHighlit )
		{
			buttonDiffuseColor[0] = 1.0f;
			buttonDiffuseColor[1] = 0.7f;
			buttonDiffuseColor[2] = 0.2f;
		}
		else
			buttonDiffuseColor[0] = buttonDiffuseColor[1] = buttonDiffuseColor[2] = 1.0f;
		if ( disabled )
			matPtr.materialAlpha *= 0.25f;

		frameColor[0] = buttonDiffuseColor[0];
		frameColor[1] = buttonDiffuseColor[1];
		frameColor[2] = buttonDiffuseColor[2];
		// The frame copies the button colour at full alpha, or at 0.25 when the menu is disabled.
		frameColor[3] = disabled ? 0.25f : 1.0f;

		//
		//  find the active item to display in menu closed mode
		item = closedItem != null ? closedItem : getActiveItem();

		// These limits match pointInside. A centre above menuHeightAvail clips the top, and one
		// below menuBot clips the bottom.
		double menuHeightAvail = ( boundsMaxY - menuRadiusY - locY ) / ( menuRadiusY * ( kMenuFontSize * 2.0 ) );
		double menuBot = (double)( numMenuItems - 1 ) - ( locY - ( boundsMinY + menuRadiusY ) ) / ( menuRadiusY * ( kMenuFontSize * 2.0 ) );

		//
		//  render main menu frame and fill
		double menuX2 = ( menuIsOpen ? bestRadiusX : menuRadiusX ) / menuRadiusY;
		radiusY = menuIsOpen && numMenuItems > 0 ? (double)( numMenuItems - 1 ) * kMenuFontSize : 0.0;
		menuY = locY;
		radiusX2 = 0.0;
		if ( menuIsOpen )
		{
			menuY += ( menuCenterItem * ( kMenuFontSize * 2.0 ) - radiusY ) * menuRadiusY;
			radiusX2 = boundsMaxX - ( locX + bestRadiusX * 2.0 + menuRadiusY );
			if ( radiusX2 > 0.0 )
				radiusX2 = 0.0;
		}
		subAbleToScroll = false;
		showScrollUp = false;
		showScrollDown = false;
		double scrollMenuY = menuY;
		// init scrollMenuY  radiusY  showScrollUp  and showScrollDown
		if ( menuIsOpen )
		{
			// Same trimming as in pointInside, but here radiusY itself is trimmed and reused below
			// for the frame and the arrows.
			if ( menuCenterItem > menuHeightAvail )
			{
				showScrollUp = true;
				subAbleToScroll = true;
				double overlap = menuRadiusY * radiusY + menuY - ( boundsMaxY - menuRadiusY );
				radiusY -= overlap / menuRadiusY * 0.5;
				scrollMenuY = menuY - overlap * 0.5;
			}
			if ( menuCenterItem < menuBot )
			{
				showScrollDown = true;
				subAbleToScroll = true;
				double overlap = scrollMenuY - menuRadiusY * radiusY - ( boundsMinY + menuRadiusY );
				scrollMenuY -= overlap * 0.5;
				radiusY += overlap / menuRadiusY * 0.5;
			}
		}

		//  render closed-menu text (title)
		if ( menuIsOpen == false && titleModel != null )
		{
			// The title sits above the closed button and follows the same tilt.
			camPtr.push();
			camPtr.setLoc( locX , locY , 0.0 );
			if ( useTilt )
				camPtr.setAngle( 15.0 , 0.0 , 1.0 , 0.0 );
			camPtr.setScale( menuRadiusY );
			camPtr.setLoc( titleModel.fullRadiusX - 0.75 , 1.75 , 0.0 );
			titleModel.render( rend , disabled ? 0.25 : 1.0 );
			camPtr.pop();
		}

		//  shorten the fill area to leave room for the scroll arrows
		double frameRadiusY = radiusY;
		double frameMenuY = scrollMenuY;
		// With scroll strips, the background is shortened by 0.8 units per strip and drawn while
		// the stencil is being created. Rows drawn later with renderInside are clipped to it.
		if ( subAbleToScroll )
		{
			if ( showScrollUp )
			{
				frameRadiusY -= 0.7999999999999999;
				frameMenuY -= menuRadiusY * 0.7999999999999999;
			}
			if ( showScrollDown )
			{
				frameRadiusY -= 0.7999999999999999;
				frameMenuY += menuRadiusY * 0.7999999999999999;
			}
			rend.setStencilMode( renderer.stencilModes.reset );
			rend.setStencilMode( renderer.stencilModes.creation );
		}
		// The tilted transform is captured for unprojecting touches before anything is drawn.
		if ( useTilt )
		{
			camPtr.push();
			camPtr.setLoc( locX + radiusX2 , 0.0 , 0.0 );
			camPtr.setAngle( 15.0 , 0.0 , 1.0 , 0.0 );
			camPtr.createUnprojectMatrix( unprojectMatrix );
			camPtr.pop();
		}
		camPtr.push();
		camPtr.setLoc( locX + radiusX2 , 0.0 , 0.0 );
		if ( useTilt )
			camPtr.setAngle( 15.0 , 0.0 , 1.0 , 0.0 );
		camPtr.setLoc( menuX2 * menuRadiusY , frameMenuY , 0.0 );
		if ( menuHighlit )
			camPtr.setScale( menuRadiusY * 1.08f );
		else
			camPtr.setScale( menuRadiusY );
		fillColor[0] = fillColor[1] = fillColor[2] = 0.1f;
		// A closed popup control draws its background half transparent.
		fillColor[3] = isPopupControl ? ( menuIsOpen ? 0.95f : 0.50f ) : 0.95f;
		// radXDiff is the background half width in menuRadiusY units. The arrow strips and the
		// frame reuse it.
		radXDiff = menuX2 + 1.0;
		renderRoundedRect ( rend , radXDiff , frameRadiusY + 1.0 , fillColor , null );
		if ( subAbleToScroll )
			rend.setStencilMode( renderer.stencilModes.disabled );
		camPtr.pop();

		//
		//  render menu fill and frame
		if ( numMenuItems <= 0 )
			return;
		// The half width converted to text units, the scale renderMenuItem works in.
		double fontRadius = menuX2 / kMenuFontSize;
		double fontY = menuY;
		camPtr.push();
		camPtr.setLoc( locX + radiusX2 , 0.0 , 0.0 );
		if ( useTilt )
			camPtr.setAngle( 15.0 , 0.0 , 1.0 , 0.0 );
		camPtr.setLoc( menuX2 * menuRadiusY , fontY , 0.0 );
		if ( menuHighlit )
			camPtr.setScale( menuRadiusY * 1.08f * kMenuFontSize );
		else
			camPtr.setScale( menuRadiusY * kMenuFontSize );
		// When closed, one button shows the active or closed item, with an arrow when the button
		// is wider than 1.2 row units.
		if ( menuIsOpen == false )
			renderMenuItem ( rend , item , fontRadius , menuRadiusX > menuRadiusY * 1.2f , false );
		else
		{
			if ( subAbleToScroll )
				rend.setStencilMode( renderer.stencilModes.renderInside );
			camPtr.push();
			// Rows start at the top, numMenuItems - 1 text units above the middle, and each pass
			// of the loop moves down 2 units, which is one row.
			camPtr.setLoc( 0.0 , (double)( numMenuItems - 1 ) , 0.0 );
			for ( int m1 = 0 ; m1 < numMenuItems ; ++ m1 )
			{
				item = menuItems[m1];
				// The active row and the row with an open child get a green fill. When a child is
				// open for another row, the active row is drawn fainter, at 0.2 alpha instead of
				// 0.45.
				boolean highlit = m1 == activeIndex || m1 == menuOpenSubItem;
				if ( highlit )
				{
					if ( m1 != menuOpenSubItem && menuOpenSubItem >= 0 )
					{
						fillColor[0] = 0.70f;
						fillColor[1] = 1.0f;
						fillColor[2] = 0.2f;
						fillColor[3] = 0.2f;
					}
					else
					{
						fillColor[0] = 0.70f;
						fillColor[1] = 1.0f;
						fillColor[2] = 0.2f;
						fillColor[3] = 0.45f;
					}
					camPtr.push();
					renderRoundedRect ( rend , ( menuX2 + kMenuFontSize - kMenuFontSize ) / kMenuFontSize + 1.0 , 1.0 , fillColor , null );
					camPtr.pop();
				}
				boolean textColorOverride = false;
				mdlMaterial matPtrBackup = null;
				// && binds tighter than ||. The row pressed during a swipe, or the row held with
				// gamepad X, is drawn orange. Its style-0 material is changed in place and
				// restored afterwards.
				if ( userSwipe != null && userSwipe.swipeIsTracking && m1 == trackTouchItem || trackingGamePad && m1 == gamepadIndex )
				{
					matPtrBackup = item.model.getStyleMat( 0 , false );
					textColorOverride = true;
					matPtrBackup.materialDiffuse[0] = buttonDiffuseColor[0] = 1.0f;
					matPtrBackup.materialDiffuse[1] = buttonDiffuseColor[1] = 0.7f;
					matPtrBackup.materialDiffuse[2] = buttonDiffuseColor[2] = 0.2f;
				}
				renderMenuItem ( rend , item , fontRadius , item.subMenu != null , highlit );
				// The focus ring is hidden while focus is in the child or the parent. The hint
				// shows dPadLeft when the open child has focus, dPadRight when the parent has it,
				// and X when this menu does.
				if ( useGamepad && m1 == gamepadIndex )
				{
					if ( subMenuIsOpen || parentIsInFront )
					{
						//
					}
					else
					{
						double focusInset = -0.125 * menuRadiusY;
						double focusRadX = bestRadiusX + menuRadiusY + focusInset;
						camPtr.push();
						camPtr.setScale( 1.0 / ( menuRadiusY * kMenuFontSize ) );
						gamepadTools.renderFocus( rend , focusRadX , menuRadiusY + focusInset , 0.90f , 0.95f , 1.0f );
						camPtr.pop();
					}
					double gamepadX = bestRadiusX + menuRadiusY - 0.042f;
					double gamepadY = 0.042f - menuRadiusY;
					// With a child open, the hint moves left so the child does not cover it, and
					// further left when the child has been pushed against the right bound.
					if ( subMenuIsOpen )
					{
						gamepadX -= menuRadiusY * 1.3f;
						menu sub = menuItems[menuOpenSubItem].subMenu;
						double stickRightX = boundsMaxX - ( sub.locX + sub.bestRadiusX * 2.0 + menuRadiusY );
						if ( stickRightX < 0.0 )
						{
							double shiftedX = bestRadiusX + menuRadiusY + stickRightX - 0.10500000000000001;
							if ( shiftedX < gamepadX )
								gamepadX = shiftedX;
						}
					}
					camPtr.push();
					camPtr.setScale( 1.0 / ( menuRadiusY * kMenuFontSize ) );
					camPtr.setLoc( gamepadX , gamepadY , 0.0 );
					if ( subMenuIsOpen )
						gamepadTools.renderGamepadSymbol( rend , gamepadTools.gamepadInputs.dPadLeft );
					else if ( parentIsInFront )
						gamepadTools.renderGamepadSymbol( rend , gamepadTools.gamepadInputs.dPadRight );
					else
						gamepadTools.renderGamepadSymbol( rend , gamepadTools.gamepadInputs.xOrA );
					camPtr.pop();
				}
				if ( textColorOverride )
				{
					// Restoring from ambient works because makeTextModel sets ambient and diffuse
					// of style 0 to the same values. The icon colour is also reset to white.
					matPtrBackup.materialDiffuse[0] = matPtrBackup.materialAmbient[0];
					matPtrBackup.materialDiffuse[1] = matPtrBackup.materialAmbient[1];
					matPtrBackup.materialDiffuse[2] = matPtrBackup.materialAmbient[2];
					matPtr.materialDiffuse[0] = matPtr.materialDiffuse[1] = matPtr.materialDiffuse[2] = 1.0f;
				}
				camPtr.setLoc( 0.0 , -2.0 , 0.0 );
			}
			camPtr.pop();
			if ( subAbleToScroll )
				rend.setStencilMode( renderer.stencilModes.disabled );
		}
		camPtr.pop();

		//
		//  render up/down arrows if any
		fillColor[3] = 0.92f;
		// The arrow strips use the same origin as the background, so their offsets are in
		// menuRadiusY units.
		camPtr.push();
		camPtr.setLoc( locX + radiusX2 , 0.0 , 0.0 );
		if ( useTilt )
			camPtr.setAngle( 15.0 , 0.0 , 1.0 , 0.0 );
		camPtr.setLoc( menuRadiusY * menuX2 , scrollMenuY , 0.0 );
		if ( menuHighlit )
			camPtr.setScale( menuRadiusY * 1.08f );
		else
			camPtr.setScale( menuRadiusY );
		if ( showScrollUp )
		{
			// The strip being held turns orange, with a bluer fill.
			if ( trackingIsGood && trackSection == sections.scrollUp )
			{
				buttonDiffuseColor[0] = 1.0f;
				buttonDiffuseColor[1] = 0.7f;
				buttonDiffuseColor[2] = 0.2f;
				fillColor[0] = 0.05f;
				fillColor[1] = 0.2f;
				fillColor[2] = 0.35f;
			}
			else
			{
				buttonDiffuseColor[0] = buttonDiffuseColor[1] = buttonDiffuseColor[2] = 1.0f;
				fillColor[0] = 0.1f;
				fillColor[1] = 0.15f;
				fillColor[2] = 0.2f;
			}

			// The arrow sits kMenuFontSize below the top of the trimmed area, in a strip one row
			// tall.
			double arrowY = radiusY + 1.0 - kMenuFontSize;

			//  display background
			camPtr.push();
			camPtr.setLoc( 0.0 , arrowY , 0.0 );
			camPtr.setScale( 1.0 , kMenuFontSize , 1.0 );
			renderRoundedRect ( rend , radXDiff , 1.0 , fillColor , null );
			camPtr.pop();

			//  display frame
			camPtr.push();
			camPtr.setLoc( 0.0 , radiusY + 2.0 - 1.7 , 0.0 );
			camPtr.setScale( menuX2 + 0.95 , 1.0 , 1.0 );
			renderRoundedRectGroup ( rend , 0 , frameColor );
			camPtr.pop();

			//  display icon
			camPtr.push();
			camPtr.setLoc( 0.0 , arrowY , 0.0 );
			camPtr.setAngle( 90.0 , 0.0 , 0.0 , 1.0 );
			camPtr.setScale( 0.51 , 0.765 , kMenuFontSize );
			iconModel.render( rend );
			camPtr.pop();
		}
		if ( showScrollDown )
		{
			if ( trackingIsGood && trackSection == sections.scrollDown )
			{
				buttonDiffuseColor[0] = 1.0f;
				buttonDiffuseColor[1] = 0.7f;
				buttonDiffuseColor[2] = 0.2f;
				fillColor[0] = 0.05f;
				fillColor[1] = 0.2f;
				fillColor[2] = 0.35f;
			}
			else
			{
				buttonDiffuseColor[0] = buttonDiffuseColor[1] = buttonDiffuseColor[2] = 1.0f;
				fillColor[0] = 0.1f;
				fillColor[1] = 0.15f;
				fillColor[2] = 0.2f;
			}

			// Mirrors the upper strip below the list, using segment group 1 and the arrow rotated
			// the other way.
			double arrowY = -( radiusY + 1.0 - kMenuFontSize );

			//  display background
			camPtr.push();
			camPtr.setLoc( 0.0 , arrowY , 0.0 );
			camPtr.setScale( 1.0 , kMenuFontSize , 1.0 );
			renderRoundedRect ( rend , radXDiff , 1.0 , fillColor , null );
			camPtr.pop();

			//  display frame
			camPtr.push();
			camPtr.setLoc( 0.0 , -( radiusY + 2.0 - 1.7 ) , 0.0 );
			camPtr.setScale( menuX2 + 0.95 , 1.0 , 1.0 );
			renderRoundedRectGroup( rend , 1 , frameColor );
			camPtr.pop();

			//  display icon
			camPtr.push();
			camPtr.setLoc( 0.0 , arrowY , 0.0 );
			camPtr.setAngle( -90.0 , 0.0 , 0.0 , 1.0 );
			camPtr.setScale( 0.51 , 0.765 , kMenuFontSize );
			iconModel.render( rend );
			camPtr.pop();
		}

		//  render menu area frame
		renderRoundedRect ( rend , radXDiff , radiusY + 1.0 , null , frameColor );

		// After this pop, a child that sits behind this menu is drawn last so that it covers it.
		camPtr.pop();

		// ---------------------------------------------------------------------------------------------------------------------
		//
		//  render open sub-menu in back if needed
		if ( menuOpenSubItem >= 0 && inFrontOfSubItem == false )
			menuItems[menuOpenSubItem].subMenu.renderFrame( rend , useGamepad );
	}


	/**
	 * Per-frame update. It forwards to the open child first, handles the gamepad, applies scroll
	 * momentum, then tracks an active touch. Gamepad input goes to only one menu in the chain: the
	 * child gets it unless this menu is in front, and a closed menu gets none.
	 */
	public void processFrame ( renderer rend , myGamepad inputMgr , double inputX , double inputY , boolean closeOnRelease )
	{
		menu M2;

		if ( menuIsOpen == false )
			inputMgr = null;

		if ( menuOpenSubItem >= 0 )
		{
			M2 = menuItems[menuOpenSubItem].subMenu;
			M2.processFrame( rend , inFrontOfSubItem ? null : inputMgr , inputX , inputY , closeOnRelease );
			if ( inFrontOfSubItem == false )
				inputMgr = null;
		}

		if ( inputMgr != null )
			processGamepad ( inputMgr );

		//  move menu if needed  (to follow touches sort of thing)
		if ( menuIsOpen )
		if ( menuVelocity != 0.0 )
		if ( userSwipe == null || userSwipe.swipeIsTracking == false )
		{
			double menuHeightAvail = ( boundsMaxY - menuRadiusY - locY ) / ( menuRadiusY * ( kMenuFontSize * 2.0 ) );
			double menuBot = (double)( numMenuItems - 1 ) - ( locY - ( boundsMinY + menuRadiusY ) ) / ( menuRadiusY * ( kMenuFontSize * 2.0 ) );
			double minVisItem;
			double maxVisItem;
			// Same centre limits as in toggleOpenClose.
			if ( menuBot <= menuHeightAvail && menuHeightAvail - menuBot < 1.0 )	//  center it
				minVisItem = maxVisItem = ( menuHeightAvail + menuBot ) * 0.5;
			else
			{
				minVisItem = menuHeightAvail - 0.5;
				maxVisItem = menuBot + 0.5;
			}
			// Velocity moves the centre. A move that crosses a limit stops at it, and a centre
			// already outside may only move back toward the range, never further out.
			double newMenuCenter = menuCenterItem + menuVelocity * rend.elapsedTime;
			if ( newMenuCenter < minVisItem )
			{
				if ( menuCenterItem >= minVisItem )
					newMenuCenter = minVisItem;
				else
					newMenuCenter = menuCenterItem > newMenuCenter ? menuCenterItem : newMenuCenter;
			}
			if ( newMenuCenter > maxVisItem )
			{
				if ( menuCenterItem <= maxVisItem )
					newMenuCenter = maxVisItem;
				else if ( menuCenterItem < newMenuCenter )
					newMenuCenter = menuCenterItem;
			}
			// Damping uses rend.elapsedPow80 when the centre could not move and rend.elapsedPow95
			// otherwise; velocity is never set to zero here.
			if ( menuCenterItem == newMenuCenter )
				menuVelocity *= rend.elapsedPow80;
			else
			{
				menuCenterItem = newMenuCenter;
				menuVelocity *= rend.elapsedPow95;
			}
		}

		//  process touch tracking if any
		if ( trackingTouch == false )
			return;

		// Touches are mapped into the tilted plane with the matrix from the last renderFrame, then
		// shifted left in the same way as the drawn list.
		if ( useTilt )
		{
			rend.activeCamera.unprojectPoint ( inputX , inputY , 0.0 , unprojectLoc , unprojectMatrix );
			inputX = unprojectLoc.x + locX;
			inputY = unprojectLoc.y;
			if ( menuIsOpen )
			{
				double radXDiff = boundsMaxX - ( locX + bestRadiusX * 2.0 + menuRadiusY );
				if ( radXDiff < 0.0 )
					inputX += radXDiff;
			}
		}

		sections trackItem2 = sections.none;
		if ( trackingTouch )
			trackItem2 = pointInside( inputX , inputY , false );
		// Tracking stays good only while the point is over the same section the press started on.
		trackingIsGood = trackingTouch && trackItem2 == trackSection;

		// Holding an arrow strip builds velocity by 0.5 per elapsed sixtieth; otherwise a running
		// swipe drags the list directly.
		if ( menuIsOpen )
		if ( trackingIsGood && trackSection == sections.scrollUp )
			menuVelocity -= rend.elapsed60ths * 0.5;
		else if ( trackingIsGood && trackSection == sections.scrollDown )
			menuVelocity += rend.elapsed60ths * 0.5;
		else if ( userSwipe != null && userSwipe.swipeIsTracking )
		{
			double minVisItem;
			double maxVisItem;
			double menuHeightAvail = ( boundsMaxY - menuRadiusY - locY ) / ( menuRadiusY * ( kMenuFontSize * 2.0 ) );
			double menuBot = (double)( numMenuItems - 1 ) - ( locY - ( boundsMinY + menuRadiusY ) ) / ( menuRadiusY * ( kMenuFontSize * 2.0 ) );
			if ( menuBot <= menuHeightAvail && menuHeightAvail - menuBot < 1.0 )	//  center it
				minVisItem = maxVisItem = ( menuHeightAvail + menuBot ) * 0.5;
			else
			{
				minVisItem = menuHeightAvail - 0.5;
				maxVisItem = menuBot + 0.5;
			}

			// Swipe time is elapsed time divided by clock speed, or 0 when clock speed is 0. The
			// vertical drag is converted to rows and clamped in the same way as momentum.
			userSwipe.swipeProcess( inputX , inputY , rend.clockSpeed != 0.0 ? rend.elapsedTime / rend.clockSpeed : 0.0 );
			double thisY = menuCenterItem + userSwipe.swipeDeltaY / ( menuRadiusY * ( kMenuFontSize * 2.0 ) );
			if ( thisY < minVisItem )
			{
				if ( menuCenterItem >= minVisItem )
					thisY = minVisItem;
				else
					thisY = menuCenterItem > thisY ? menuCenterItem : thisY;
			}
			if ( thisY > maxVisItem )
			{
				if ( menuCenterItem <= maxVisItem )
					thisY = maxVisItem;
				else if ( menuCenterItem < thisY )
					thisY = menuCenterItem;
			}

			menuCenterItem = thisY;
			// Unless closeOnRelease is set, dragging cancels the pending row and closes any open
			// child.
			if ( closeOnRelease == false )
			{
				trackTouchItem = -1;
				if ( menuOpenSubItem >= 0 )
				{
					menuItems[menuOpenSubItem].subMenu.closeMenu( true );
					menuOpenSubItem = -1;
				}
			}
		}
	}


	/**
	 * Starts tracking a press and returns true when this menu or its chain takes it. An open child
	 * in front is asked first. A hit in a disabled menu is taken but starts no tracking, and a hit
	 * on an arrow strip while a child is open closes the child. Any other hit brings this menu in
	 * front of its child. A miss is passed to a child behind, which comes to the front if it takes
	 * the press.
	 */
	public boolean processTouchPress ( renderer rend , double procX , double procY )
	{
		menu M2;

		if ( menuOpenSubItem >= 0 && inFrontOfSubItem == false )
		{
			M2 = menuItems[menuOpenSubItem].subMenu;
			if ( M2.processTouchPress( rend , procX , procY ) )
				return true;
		}
		if ( useTilt )
		{
			rend.activeCamera.unprojectPoint ( procX , procY , 0.0 , unprojectLoc , unprojectMatrix );
			procX = unprojectLoc.x + locX;
			procY = unprojectLoc.y;
		}
		trackSection = pointInside( procX , procY , false );
		trackingIsGood = trackSection != sections.none;
		if ( trackingIsGood )
		{
			if ( disabled )
				{}
			else
			{
				trackingTouch = true;
				if ( menuIsOpen && trackSection == sections.menuItem && userSwipe != null )
				{
					// A row is kept for selection only when velocity is below 2 items per time
					// unit; a press during fast scrolling only stops it.
					trackTouchItem = menuVelocity < 2.0 && menuVelocity > -2.0 ? trackItem : -1;
					userSwipe.swipeBegin( procX , procY );
				}
			}
		}

		if ( trackingIsGood )
		{
			if ( trackSection == sections.menuItem )
				{}
			else if ( menuOpenSubItem >= 0 )
			{
				menuItems[menuOpenSubItem].subMenu.closeMenu( true );
				menuOpenSubItem = -1;
				return true;
			}
			inFrontOfSubItem = true;
		}
		else if ( menuOpenSubItem >= 0 && inFrontOfSubItem )
		{
			if ( menuItems[menuOpenSubItem].subMenu.processTouchPress( rend , procX , procY ) )
			{
				inFrontOfSubItem = false;
				return true;
			}
			return false;
		}
		else
			return false;

		return true;
	}


	/**
	 * Ends a press, and an open child that is tracking handles it instead. A slow swipe release
	 * with optionAccept counts as a tap: a row with a child toggles that child. A plain row
	 * becomes active and is returned, and without stayOpen the chain closes from the root. A
	 * faster release keeps the swipe velocity as momentum, and on a closed menu a release over the
	 * button toggles it. Returns null unless a row was chosen.
	 */
	public menuItem processTouchRelease ( renderer rend , boolean optionAccept )
	{
		menuItem mPtr = null;

		if ( menuOpenSubItem >= 0 )
		{
			menu M2 = menuItems[menuOpenSubItem].subMenu;
			if ( M2.trackingTouch )
				return M2.processTouchRelease ( rend , optionAccept );
		}

		if ( trackingTouch == false )
			return null;
		if ( userSwipe != null && userSwipe.swipeIsTracking )
		{
			userSwipe.swipeEnd();
			userSwipe.swipeVelocityY /= menuRadiusY * ( kMenuFontSize * 2.0 );  // scale between onscreen distance and number of menu items
			if ( optionAccept && userSwipe.swipeVelocityY < 2.0 && userSwipe.swipeVelocityY > -2.0 )
			{
				menuVelocity = 0.0;
				if ( trackTouchItem >= 0 && trackTouchItem < numMenuItems )
				{
					menu M2 = menuItems[trackTouchItem].subMenu;
					if ( M2 != null )
					{
						//  this is a menu item with a sub-menu, just open it and wait for user choice
						toggleSubMenu( trackTouchItem , trackTouchItem == menuOpenSubItem ? false : true );
					}
					else
					{
						//  menu item selected, return it
						setActiveItem( trackTouchItem , false );
						mPtr = menuItems[trackTouchItem];
						if ( stayOpen == false )
						{
							menuCenterItem = activeIndex;
							M2 = this;
							while ( M2.parentMenu != null )
								M2 = M2.parentMenu;
							M2.closeMenu( true );
						}
					}
				}
			}
			else
				menuVelocity = userSwipe.swipeVelocityY;
		}
		else if ( trackSection == sections.menuItem )
		if ( trackingIsGood )
		{
			//  show sub-menu or item without sub-menu
			toggleOpenClose ( false );
		}
		// Tracking ends whatever the outcome.
		trackingTouch = false;
		trackingIsGood = false;

		return mPtr;
	}


	/**
	 * Wheel input goes to the open child unless this menu is in front. Only arrowDirY affects the
	 * list, adding 3 units of velocity per unit of wheel movement.
	 */
	public void processMouseWheel ( double arrowDirY , double cursorX , double cursorY , boolean toLeft )
	{
		menu M2;

		//  pass to sub-menu first
		if ( menuOpenSubItem >= 0 )
		if ( inFrontOfSubItem == false )
		{
			M2 = menuItems[menuOpenSubItem].subMenu;
			M2.processMouseWheel ( arrowDirY , cursorX , cursorY , toLeft );
			return;
		}

		menuVelocity += arrowDirY * 3.0;
	}

}  // end class definition
