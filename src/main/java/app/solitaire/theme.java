/*
 * A theme holds one full set of Solitaire looks: image indices for background, card front, card
 * back and table, seven colors, background rotation, effect, density and weight, and on/off flags
 * for colorizing, table grid and emboss. apply pushes every one of these into graphics.active
 * through its setters, and saves prefs only when asked to. themeToFile writes the theme as one
 * bracketed tagged record that stores images by name rather than index and leaves out values at
 * their defaults. themeFromFile resets those optional values before reading, so any tag left out
 * comes back as its default. duplicate copies the same set of fields and isSameAs compares it.
 */
package app.solitaire;

import app.arcade.skybox;

import rendering.core.sample3D;
import rendering.file.fileReader;
import rendering.file.fileString;
import rendering.math.quat4;

import tools.common.colorDef;

// theme class for Solitaire themes

public class theme
{
	public theme()
	{
		this(false);
	}

	/**
	 * Both branches set the four image indices to -1. Only a non-parent theme also changes the
	 * second card back color (saturation 0, lightness 0.825) and the second background color (hue
	 * 0.6, lightness 0.4), on top of what colorDef's own constructor set. The field initializers
	 * have already run by this point, so those colorDef objects exist.
	 */
	public theme(boolean pIsParent)
	{
		if(pIsParent)
		{
			background=-1;
			cardFront=-1;
			cardBack=-1;
			cardTable=-1;
		}
		else
		{
			cardBackColor2.saturation=0.0;
			cardBackColor2.lightness=0.825;
			backgroundColor2.hue=0.6;
			backgroundColor2.lightness=0.4;
		
			background=-1;
			cardFront=-1;
			cardBack=-1;
			cardTable=-1;
		}
		
		// The name starts empty rather than null because themeToFile calls name.contains with no
		// null check.
		name="";
		fileName=null;
		
		themeType=themeTypes.preset;
		
		// The rotation is created here because its field has no initializer. duplicate and
		// themeFromFile then update this object in place.
		backgroundRotation=new quat4();
		backgroundEffect=sample3D.effects.none;
		backgroundDensity=kDefaultBackgroundDensity;
		backgroundWeight=kDefaultBackgroundWeight;
		backgroundFlag=false;
		colorizeCardFront=false;
		colorizeCardBack=false;
		colorizeCardTable=false;
		colorizeBackground=false;
		tableGridOn=false;
		cardEmbossOn=false;
		
		// Nothing in this class reads parentIndex or numChildren. duplicate only copies them.
		parentIndex=-1;
		numChildren=0;

		isParent=pIsParent;
	}
	
	public static final int kMaxPresetThemes=30;
	public static final int kMaxSavedThemes=kMaxPresetThemes;
	/**
	 * With 30 preset and 30 saved themes this gives 30+30+1 = 61.
	 */
	public static final int kMaxThemes=kMaxPresetThemes+kMaxSavedThemes+1;

	/**
	 * These defaults also mark what can be left out of a file: themeToFile skips a density or
	 * weight equal to them, and themeFromFile restores them before reading.
	 */
	public static final double kDefaultBackgroundDensity=38.0;
	public static final double kDefaultBackgroundWeight=0.025;

	public enum themeTypes
	{
		preset,userSaved,workInProgress
	}
	
	private static final themeTypes[] themeTypes_values=themeTypes.values();
	
	public String name;
	public String fileName;

	public themeTypes themeType;
	public boolean isParent;

	public int background;
	public int cardFront;
	public int cardBack;
	public int cardTable;
	
	/**
	 * Each color object is created once per theme. duplicate and colorFromFile overwrite it in
	 * place, so any code holding a reference to it sees the later values.
	 */
	public colorDef cardFrontColor=new colorDef();
	public colorDef cardBackColor=new colorDef();
	public colorDef cardBackColor2=new colorDef();
	public colorDef cardTableColor=new colorDef();
	public colorDef tableGridColor=new colorDef();

	public colorDef backgroundColor=new colorDef();
	public colorDef backgroundColor2=new colorDef();

	public quat4 backgroundRotation;
	public sample3D.effects backgroundEffect;
	public double backgroundDensity;
	public double backgroundWeight;
	public boolean backgroundFlag;

	public boolean colorizeCardFront;
	public boolean colorizeCardBack;
	public boolean colorizeCardTable;
	public boolean colorizeBackground;
	
	public boolean tableGridOn;
	
	public boolean cardEmbossOn;
	
	public int parentIndex;
	public int numChildren;
	
	/**
	 * Once this runs, methods that touch these fields (duplicate, isSameAs, apply, themeToFile)
	 * would throw NullPointerException, so the theme must not be used again.
	 */
	public void dispose()
	{
		if(name!=null) name=null;
		if(cardFrontColor!=null) cardFrontColor=null;
		if(cardBackColor!=null) cardBackColor=null;
		if(cardBackColor2!=null) cardBackColor2=null;
		if(cardTableColor!=null) cardTableColor=null;
		if(tableGridColor!=null) tableGridColor=null;
		if(backgroundColor!=null) backgroundColor=null;
		if(backgroundColor2!=null) backgroundColor2=null;
	}
	
	/**
	 * Colors and rotation are copied into this theme's own objects through their duplicate or copy
	 * methods, so the two themes never share them. When duplicateName is false, this theme keeps
	 * its own name and themeType. fileName is never copied.
	 */
	public void duplicate(theme srcTheme,boolean duplicateName)
	{
		if(duplicateName)
		{
			name=srcTheme.name;
			themeType=srcTheme.themeType;
		}
		
		background=srcTheme.background;
		cardFront=srcTheme.cardFront;
		cardBack=srcTheme.cardBack;
		cardTable=srcTheme.cardTable;
		
		cardFrontColor.duplicate(srcTheme.cardFrontColor);
		cardBackColor.duplicate(srcTheme.cardBackColor);
		cardBackColor2.duplicate(srcTheme.cardBackColor2);
		cardTableColor.duplicate(srcTheme.cardTableColor);
		tableGridColor.duplicate(srcTheme.tableGridColor);
		backgroundColor.duplicate(srcTheme.backgroundColor);
		backgroundColor2.duplicate(srcTheme.backgroundColor2);

		backgroundRotation.copy(srcTheme.backgroundRotation);
		backgroundEffect=srcTheme.backgroundEffect;
		backgroundDensity=srcTheme.backgroundDensity;
		backgroundWeight=srcTheme.backgroundWeight;
		backgroundFlag=srcTheme.backgroundFlag;
		colorizeCardFront=srcTheme.colorizeCardFront;
		colorizeCardBack=srcTheme.colorizeCardBack;
		colorizeCardTable=srcTheme.colorizeCardTable;
		colorizeBackground=srcTheme.colorizeBackground;
		tableGridOn=srcTheme.tableGridOn;
		cardEmbossOn=srcTheme.cardEmbossOn;
		
		parentIndex=srcTheme.parentIndex;
		numChildren=srcTheme.numChildren;
		
		isParent=srcTheme.isParent; 
	}
	
	/**
	 * This is a full copy that includes the name and themeType.
	 */
	public void duplicate(theme srcTheme)
	{
		duplicate(srcTheme,true);
	}
	
	/**
	 * Only the looks are compared. name, themeType, fileName, parentIndex, numChildren and
	 * isParent are not checked, so two themes with different names but identical settings return
	 * true. Doubles are compared exactly with !=.
	 */
	public boolean isSameAs(theme srcTheme)
	{
		if(background!=srcTheme.background) return false;
		if(cardFront!=srcTheme.cardFront) return false;
		if(cardBack!=srcTheme.cardBack) return false;
		if(cardTable!=srcTheme.cardTable) return false;
		
		if(colorizeCardFront!=srcTheme.colorizeCardFront) return false;
		if(colorizeCardBack!=srcTheme.colorizeCardBack) return false;
		if(colorizeCardTable!=srcTheme.colorizeCardTable) return false;
		if(colorizeBackground!=srcTheme.colorizeBackground) return false;
		
		if(tableGridOn!=srcTheme.tableGridOn) return false;
		
		if(cardEmbossOn!=srcTheme.cardEmbossOn) return false;

		if(!backgroundRotation.isSameAs(srcTheme.backgroundRotation)) return false;
			
		if(backgroundEffect!=srcTheme.backgroundEffect) return false;
		if(backgroundDensity!=srcTheme.backgroundDensity) return false;
		if(backgroundWeight!=srcTheme.backgroundWeight) return false;
		if(backgroundFlag!=srcTheme.backgroundFlag) return false;

		if(!cardFrontColor.isSameAs(srcTheme.cardFrontColor)) return false;
		if(!cardBackColor.isSameAs(srcTheme.cardBackColor)) return false;
		if(!cardBackColor2.isSameAs(srcTheme.cardBackColor2)) return false;
		if(!cardTableColor.isSameAs(srcTheme.cardTableColor)) return false;
		if(!tableGridColor.isSameAs(srcTheme.tableGridColor)) return false;
		if(!backgroundColor.isSameAs(srcTheme.backgroundColor)) return false;
		if(!backgroundColor2.isSameAs(srcTheme.backgroundColor2)) return false;
		
		return true;
	}

	public void apply(boolean doSavePrefs)
	{
		// The name goes straight into the active settings rather than through a setter.
		graphics.active.settings.name=name;
		
		graphics.active.setBackground(background,true,false);
		graphics.active.setCardFront(cardFront,false);
		graphics.active.setCardBack(cardBack,false);
		graphics.active.setCardTable(cardTable,false);

		graphics.active.setCardFrontColor(cardFrontColor,false);
		graphics.active.setCardBackColor(cardBackColor,false,false);
		// This is the same setter as the line above. The second argument is the only thing that
		// differs between the first and second card back colors, and the same holds for the two
		// background colors.
		graphics.active.setCardBackColor(cardBackColor2,true,false);
		graphics.active.setCardTableColor(cardTableColor,false);
		graphics.active.setTableGridColor(tableGridColor,false);
		graphics.active.setBackgroundColor(backgroundColor,false,false);
		graphics.active.setBackgroundColor(backgroundColor2,true,false);
		
		graphics.active.setBackgroundEffect(backgroundEffect,false);
		graphics.active.setBackgroundSpecs(backgroundDensity,backgroundWeight,backgroundFlag,false);
		graphics.active.setBackgroundRotation(backgroundRotation,false,false);
		
		graphics.active.setCardFrontColored(colorizeCardFront,false);
		graphics.active.setCardBackColored(colorizeCardBack,false);
		graphics.active.setCardTableColored(colorizeCardTable,false);
		graphics.active.setBackgroundColored(colorizeBackground,false);
		
		graphics.active.setTableGridOn(tableGridOn,false);

		graphics.active.setCardEmboss(cardEmbossOn,false);

		// Every setter above was passed false. Preferences are saved once here, and only when
		// doSavePrefs is true.
		if(doSavePrefs) graphics.active.savePrefs(false);
	}

	/**
	 * Each short text tag is turned into an int once. themeFromFile compares rp.readTag against
	 * these ints, so changing any string would stop existing files from reading. Every color
	 * shares the "c" tag and carries its role in the tag's data.
	 */
	private static int kTagStartTheme=fileString.tagToInt("t");
	private static int kTagStartColor=fileString.tagToInt("c");

	private static int kTagBackground=fileString.tagToInt("bk");
	private static int kTagCardFront=fileString.tagToInt("cf");
	private static int kTagCardBack=fileString.tagToInt("cb");
	private static int kTagCardTable=fileString.tagToInt("ct");

	private static int kTagBackgroundRotation=fileString.tagToInt("br");
	private static int kTagBackgroundEffect=fileString.tagToInt("be");
	private static int kTagBackgroundDensity=fileString.tagToInt("bd");
	private static int kTagBackgroundWeight=fileString.tagToInt("bw");
	private static int kTagBackgroundFlag=fileString.tagToInt("bf");
	
	private static int kTagColoredCardFront=fileString.tagToInt("zf");
	private static int kTagColoredCardBack=fileString.tagToInt("zb");
	private static int kTagColoredCardTable=fileString.tagToInt("zt");
	private static int kTagColoredBackground=fileString.tagToInt("zk");
	
	private static int kTagTableGrid=fileString.tagToInt("gr");

	private static int kTagEmboss=fileString.tagToInt("em");

	/**
	 * rp is only scratch space: each gp.getXName call puts an image's name into rp.readData, which
	 * is then written out quoted.
	 */
	public void themeToFile(fileString fs,graphics gp)
	{
		fileReader rp=new fileReader();
		
		// Each double quote in the name becomes two ″ characters so it cannot end the quoted
		// string early. For example, My "Blue" is written as "My ″″Blue″″". themeFromFile reverses
		// this.
		if(name.contains("\"")) fs.writeTagWithString(kTagStartTheme,"\""+name.replace("\"","″″")+"\"",'[');
		else fs.writeTagWithString(kTagStartTheme,"\""+name+"\"",'[');

		gp.getBackgroundName(rp,background,false);
		fs.writeTagWithString(kTagBackground,"\""+rp.readData+"\"",' ');

		// When gp.fastInstance is set, neither the card front nor its color is written. On
		// reading, cardFront then keeps whatever value it already held.
		if(!gp.fastInstance)
		{
			gp.getCardFrontName(rp,cardFront,false);
			fs.writeTagWithString(kTagCardFront,"\""+rp.readData+"\"",' ');
		}

		gp.getCardBackName(rp,cardBack,false);
		fs.writeTagWithString(kTagCardBack,"\""+rp.readData+"\"",' ');

		gp.getCardTableName(rp,cardTable,false);
		fs.writeTagWithString(kTagCardTable,"\""+rp.readData+"\"",' ');

		fs.writeChar(' ');

		// Role names cf, cb, cb2, ct, ctg, bk and bk2 must match the names themeFromFile checks
		// for.
		if(!gp.fastInstance) cardFrontColor.colorToFile(fs,kTagStartColor,"cf");
		cardBackColor.colorToFile(fs,kTagStartColor,"cb");
		cardBackColor2.colorToFile(fs,kTagStartColor,"cb2");
		cardTableColor.colorToFile(fs,kTagStartColor,"ct");
		tableGridColor.colorToFile(fs,kTagStartColor,"ctg");
		backgroundColor.colorToFile(fs,kTagStartColor,"bk");
		backgroundColor2.colorToFile(fs,kTagStartColor,"bk2");

		if(!backgroundRotation.isIdentity()) fs.writeTagWithQuat4(kTagBackgroundRotation,backgroundRotation,' ',4);

		// The effect is stored by its name from kEffectNames, found through its numeric value, not
		// by enum ordinal.
		if(backgroundEffect!=sample3D.effects.none)
		{
			int effectIndex=sample3D.convertEffectToValue(backgroundEffect);
			fs.writeTagWithString(kTagBackgroundEffect,"\""+sample3D.kEffectNames[effectIndex]+"\"",' ');
		}

		if(backgroundDensity!=kDefaultBackgroundDensity) fs.writeTagWithDouble(kTagBackgroundDensity,backgroundDensity,' ');
		if(backgroundWeight!=kDefaultBackgroundWeight) fs.writeTagWithDouble(kTagBackgroundWeight,backgroundWeight,' ',4);

		// Each flag is written as a bare tag only when it is true. On reading, the presence of the
		// tag is what sets the flag back to true.
		if(backgroundFlag) fs.writeTag(kTagBackgroundFlag,' ');

		if(colorizeCardFront) fs.writeTag(kTagColoredCardFront,' ');
		if(colorizeCardBack) fs.writeTag(kTagColoredCardBack,' ');
		if(colorizeCardTable) fs.writeTag(kTagColoredCardTable,' ');
		if(colorizeBackground) fs.writeTag(kTagColoredBackground,' ');

		if(tableGridOn) fs.writeTag(kTagTableGrid,' ');

		if(cardEmbossOn) fs.writeTag(kTagEmboss,' ');

		// This closes the scope opened with '[' by the name tag.
		fs.writeEndTag();

		rp.dispose();
	}

	/**
	 * rp must already sit on the theme's start tag, since its readData is taken as the name before
	 * any tags are read. Tags are read until the end tag or until readNextTag fails. The result is
	 * true in every case.
	 */
	public boolean themeFromFile(fileString fs,fileReader rp,graphics gp)
	{
		fileReader rpTemp=new fileReader();
		int number;

		// These fields are reset because the writer leaves out defaults and false flags; without
		// the reset, values from the previous contents of this object would survive. The image
		// indices and colors are not reset, so when their tag is missing they keep their prior
		// values.
		backgroundRotation.loadIdentity();
		backgroundEffect=sample3D.effects.none;
		backgroundDensity=kDefaultBackgroundDensity;
		backgroundWeight=kDefaultBackgroundWeight;
		backgroundFlag=false;

		colorizeCardFront=false;
		colorizeCardBack=false;
		colorizeCardTable=false;
		colorizeBackground=false;

		tableGridOn=false;
		
		cardEmbossOn=false;
		
		if(rp.readData.contains("″″")) name=rp.readData.replace("″″","\"");
		else name=rp.readData;

		while(rp.readNextTag(fs))
		{
			// The end tag closes this theme's scope, so reading stops without consuming the next
			// theme.
			if(rp.readTag==fileString.kIntEndTag) break;

			if (rp.readTag==kTagBackground)
			{
				// Each name is mapped back to an index. A negative result means the name was not
				// found, and the current index is kept. The background is looked up through
				// skybox, which is given gp.fastInstance.
				number=skybox.convertNameToBackground(rpTemp,rp.readData,gp.fastInstance);
				if(number>=0) background=number;
			}
			else if(rp.readTag==kTagCardFront)
			{
				number=gp.convertNameToCardFront(rpTemp,rp.readData);
				if(number>=0) cardFront=number;
			}
			else if(rp.readTag==kTagCardBack)
			{
				number=gp.convertNameToCardBack(rpTemp,rp.readData);
				if(number>=0) cardBack=number;
			}
			else if(rp.readTag==kTagCardTable)
			{
				number=gp.convertNameToCardTable(rpTemp,rp.readData);
				if(number>=0) cardTable=number;
			}
			else if(rp.readTag==kTagStartColor)
			{
				// The tag's data names the color role. Each role also accepts one digit as an
				// alias, for example "3" for bk. A role matching neither form loads nothing.
				if(rp.readDataLength!=0)
				{
					if(rp.readData.equals("cf")||rp.readData.equals("5")) cardFrontColor.colorFromFile(fs,rp);
					else if(rp.readData.equals("cb")||rp.readData.equals("0")) cardBackColor.colorFromFile(fs,rp);
					else if(rp.readData.equals("cb2")||rp.readData.equals("6")) cardBackColor2.colorFromFile(fs,rp);
					else if(rp.readData.equals("ct")||rp.readData.equals("1")) cardTableColor.colorFromFile(fs,rp);
					else if(rp.readData.equals("ctg")||rp.readData.equals("2")) tableGridColor.colorFromFile(fs,rp);
					else if(rp.readData.equals("bk")||rp.readData.equals("3")) backgroundColor.colorFromFile(fs,rp);
					else if(rp.readData.equals("bk2")||rp.readData.equals("4")) backgroundColor2.colorFromFile(fs,rp);
				}
			}
			else if (rp.readTag==kTagBackgroundRotation)
			{
				rp.readDataAsQuat4(backgroundRotation);
			}
			else if (rp.readTag==kTagBackgroundEffect)
			{
				number=sample3D.convertNameToEffect(rp.readData);
				// The effect name goes to a number and then to the enum. An unknown name gives a
				// negative number and leaves the effect as none.
				if(number>=0) backgroundEffect=sample3D.convertValueToEffect(number);
			}
			else if (rp.readTag==kTagBackgroundDensity)
			{
				// The current value, just reset to the default, is passed to readDataAsDouble
				// along with the tag's data.
				backgroundDensity=rp.readDataAsDouble(backgroundDensity);
			}
			else if (rp.readTag==kTagBackgroundWeight)
			{
				backgroundWeight=rp.readDataAsDouble(backgroundWeight);
			}
			else if (rp.readTag==kTagBackgroundFlag)
			{
				backgroundFlag=true;
			}
			else if (rp.readTag==kTagColoredCardFront)
			{
				colorizeCardFront=true;
			}
			else if (rp.readTag==kTagColoredCardBack)
			{
				colorizeCardBack=true;
			}
			else if (rp.readTag==kTagColoredCardTable)
			{
				colorizeCardTable=true;
			}
			else if (rp.readTag==kTagColoredBackground)
			{
				colorizeBackground=true;
			}
			else if (rp.readTag==kTagTableGrid)
			{
				tableGridOn=true;
			}
			else if (rp.readTag==kTagEmboss)
			{
				cardEmbossOn=true;
			}
			else
			{
				// Any unrecognised tag is skipped together with its whole scope, so the tags after
				// it are still read in step.
				rp.skipScopeOfTag(fs);
			}
		}

		rpTemp.dispose();
		return true;
	}
}
