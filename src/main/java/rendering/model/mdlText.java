package rendering.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Arrays;

import rendering.core.camera;
import rendering.core.renderer;
import rendering.core.textures;
import rendering.math.vector2;
import rendering.platform.myBitmap;
import rendering.platform.myTexture;
import rendering.shapes.shape;

// styled text: classInit draws the characters of the platform's font once into a texture and every character
// of the text is a textured quad of the held model. Lines are one unit high and left aligned, the block is
// centred on the origin. A tag (makeTagString) is not drawn and sets the style of the text after it.

public class mdlText
{
public enum displayTypes {fill, fillShadow, fillStroke, fillStrokeShadow}

/**
 * A tag is these two chars around one digit, so only styles 0-9 are read; none of the three is
 * drawn.
 */
private static final char kTagStart = '\ufff0';
private static final char kTagEnd = '\ufff1';
/**
 * Styles 8 and 9 are the materials of the stroke and shadow passes.
 */
private static final int kStyleStroke = 8;
private static final int kStyleShadow = 9;
private static final float kFontPixels = 48.0f; // font size drawn into the texture
/**
 * Keeps the filtering from picking up a neighbouring character.
 */
private static final int kPadPixels = 3; // room around each character in the texture, for filtering
private static final int kTextureWidth = 1024;
private static final String kExtraChars = "\u2039\u203a\u2122\u21e7\u21ea\u2260\u232b\u23ce\u2423\u2b06"; // beyond Latin-1, used by the app

private static int fontTexture = -1;
/**
 * Kept sorted for binarySearch; a char's index here also indexes glyphAdvance and glyphQuad.
 */
private static char[] glyphChars = null; // sorted
private static double[] glyphAdvance = null;
private static float[] glyphQuad = null; // 8 per char: x1,y1,x2,y2 from the pen on the baseline, u1,v1,u2,v2
private static double baselineY = 0.0; // height of the baseline over the middle of a line
private static double digitAdvance = 0.0;

public mdlModel model = new mdlModel();
public String textString = "";
public double fullRadiusX = 0.0;
public double fullRadiusY = 0.0;

public displayTypes displayType = displayTypes.fill;
public double displayStrokeSize = 0.0;
public double displayShadowOffsetX = 0.0;
public double displayShadowOffsetY = 0.0;
public double displayShadowOffsetZ = 0.0;

public boolean flagNumericSpacing = false;
public double thousanthSpacing = 0.0; // extra room after each group of three digits

private boolean useLighting = false;
private double maxLineWidth = 0.0;
private int numLines = 0;
/**
 * A material index for each style 0-9, made on first use; -1 for none yet.
 */
private int[] styleMatIndex = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};

// layout of each char, and of the end of the text at index textString.length()
private double[] charX = null;
private double[] charAdvance = null;
private int[] charLine = null;


public static void classInit()
{
Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
paint.setTextSize(kFontPixels);
paint.setColor(0xffffffff);

Paint.FontMetrics metrics = paint.getFontMetrics();
// Every size is divided by unit, so a line is 1.0 high.
double unit = metrics.descent - metrics.ascent + metrics.leading; // pixels in one line
// Example: ascent -45, descent 12 and leading 3 give unit 60 and baselineY 0.5 - (1.5 + 45) / 60 =
// -0.275, below the middle.
baselineY = 0.5 - (metrics.leading * 0.5 - metrics.ascent) / unit;

// the printable Latin-1 chars and the extra ones, those the font can draw
StringBuilder list = new StringBuilder();
// Skips the control chars from 0x7f to 0x9f.
for (char c=' ';c<='\u00ff';c++) if ((c < '\u007f' || c >= '\u00a0') && paint.hasGlyph(String.valueOf(c))) list.append(c);
for (char c : kExtraChars.toCharArray()) if (paint.hasGlyph(String.valueOf(c))) list.append(c);

glyphChars = list.toString().toCharArray();
Arrays.sort(glyphChars);
glyphAdvance = new double[glyphChars.length];
glyphQuad = new float[glyphChars.length * 8];

// place the chars in rows
Rect[] bounds = new Rect[glyphChars.length];
int[] cell = new int[glyphChars.length * 2];
int x = 0, y = 0, rowHeight = 0;

for (int i=0;i<glyphChars.length;i++)
	{
	String s = String.valueOf(glyphChars[i]);
	glyphAdvance[i] = paint.measureText(s) / unit;
	// The widest digit, the cell every digit gets with numeric spacing.
	if (glyphChars[i] >= '0' && glyphChars[i] <= '9') digitAdvance = Math.max(digitAdvance,glyphAdvance[i]);
	
	bounds[i] = new Rect();
	paint.getTextBounds(s,0,1,bounds[i]);
	// Such a char gets no cell and its quad stays zero, so build sees x1 equal to x2 and draws
	// nothing.
	if (bounds[i].isEmpty() == true) continue; // nothing to draw, like a space
	
	int w = bounds[i].width() + kPadPixels * 2, h = bounds[i].height() + kPadPixels * 2;
	if (x + w > kTextureWidth)
		{
		x = 0;
		y += rowHeight;
		rowHeight = 0;
		}
		
	cell[i * 2] = x;
	cell[i * 2 + 1] = y;
	x += w;
	rowHeight = Math.max(rowHeight,h);
	}
	
// The smallest power of two from 64 that holds every row: rows ending at 150 pixels give 256.
int height = 64;
while (height < y + rowHeight) height *= 2;

// draw them and note their quads, v going up from the bottom of the texture
Bitmap image = Bitmap.createBitmap(kTextureWidth,height,Bitmap.Config.ARGB_8888);
Canvas canvas = new Canvas(image);

for (int i=0;i<glyphChars.length;i++)
	{
	Rect r = bounds[i];
	if (r.isEmpty() == true) continue;
	
	int left = cell[i * 2], top = cell[i * 2 + 1];
	// Offsetting by the bounds puts the ink of the glyph at its cell plus the padding.
	canvas.drawText(String.valueOf(glyphChars[i]),left + kPadPixels - r.left,top + kPadPixels - r.top,paint);
	
	// Canvas y runs down, so the quad's y is negated and v is counted from the bottom.
	float[] quad = {
		(float)((r.left - kPadPixels) / unit), (float)(-(r.bottom + kPadPixels) / unit),
		(float)((r.right + kPadPixels) / unit), (float)(-(r.top - kPadPixels) / unit),
		(float)left / kTextureWidth, 1.0f - (float)(top + r.height() + kPadPixels * 2) / height,
		(float)(left + r.width() + kPadPixels * 2) / kTextureWidth, 1.0f - (float)top / height
		};
	System.arraycopy(quad,0,glyphQuad,i * 8,8);
	}

fontTexture = textures.registerTexture("mdlText font",new myTexture(new myBitmap(image)),true,false,true);
}

/**
 * classInit must have run first.
 */
public static boolean isSupported(char c) {return(Arrays.binarySearch(glyphChars,c) >= 0);}

public static String makeTagString(int style) {return(kTagStart + Integer.toString(style) + kTagEnd);}


public mdlText(String text) {this(text,false,false);}

public mdlText(String text, boolean useLighting) {this(text,useLighting,false);}

public mdlText(String text, boolean useLighting, boolean numericSpacing)
{
this.useLighting = useLighting;
this.flagNumericSpacing = numericSpacing;
this.setText(text);
}

public void dispose()
{
if (this.model != null)
	{
	this.model.dispose();
	this.model = null;
	}
}

public void setText(String text)
{
if (text == null) this.textString = "";
else this.textString = text;

this.build();
}

public void setMaxLineWidth(double width)
// 0 is no wrapping
{
this.maxLineWidth = width;
this.build();
}

public void setReadyState() {this.model.setReadyState();}

public mdlMaterial getStyleMat(int style, boolean create)
{
// style must be 0 to 9.
if (this.styleMatIndex[style] < 0 && create == false) return(null);

int index = this.getStyleMatIndex(style);
return(this.model.materialArray[index]);
}

private int getStyleMatIndex(int style)
{
if (this.styleMatIndex[style] < 0)
	{
	mdlMaterial mat = new mdlMaterial();
	mat.setTexture(mdlMaterial.targetMap.diffuse,fontTexture);
	mat.waitForTextures = true; // no plain quads before the font is ready
	this.styleMatIndex[style] = this.model.addMaterial(mat);
	}
	
return(this.styleMatIndex[style]);
}

/**
 * A non-digit reads as style 0.
 */
private static int getTagStyle(char digit) {return(Math.max(0,Character.digit(digit,10)));}

private void build()
// lays out the text and makes a group for each style in it
{
String text = this.textString;
int n = text.length();

int[] glyph = new int[n];
int[] style = new int[n];
this.charX = new double[n + 1];
this.charAdvance = new double[n + 1];
this.charLine = new int[n + 1];

// find the advance, style and drawn glyph of each char
int[] count = new int[this.styleMatIndex.length];
int current = 0;

for (int i=0;i<n;i++)
	{
	char c = text.charAt(i);
	
	// Any other kTagStart is taken as an ordinary char; it is not in glyphChars, so it takes no
	// room.
	if (c == kTagStart && i + 2 < n && text.charAt(i + 2) == kTagEnd)
		{
		current = getTagStyle(text.charAt(i + 1));
		glyph[i] = glyph[i + 1] = glyph[i + 2] = -1;
		i += 2;
		continue;
		}
		
	glyph[i] = Arrays.binarySearch(glyphChars,c);
	style[i] = current;
	// A char the font can't draw takes no room and isn't drawn.
	if (glyph[i] < 0) continue;
	
	this.charAdvance[i] = glyphAdvance[glyph[i]];
	if (c >= '0' && c <= '9')
		{
		if (this.flagNumericSpacing == true) this.charAdvance[i] = digitAdvance;
		
		int end = i + 1;
		while (end < n && text.charAt(end) >= '0' && text.charAt(end) <= '9') end++;
		// Room is added after a digit with a multiple of three digits after it: in 12345 only
		// after the 2.
		if (end - i > 1 && (end - i - 1) % 3 == 0) this.charAdvance[i] += this.thousanthSpacing;
		}
		
	// Only drawn chars are counted, to size each style's arrays.
	if (glyphQuad[glyph[i] * 8] == glyphQuad[glyph[i] * 8 + 2]) glyph[i] = -1; // nothing to draw, like a space
	else count[current]++;
	}
	
// place the chars in lines, wrapping after the last space that fits
double x = 0.0, width = 0.0;
int line = 0, lineStart = 0, lastSpace = -1;

for (int i=0;i<=n;i++)
	{
	// Wraps before a char that would pass the width, unless it is a space or the line is still
	// empty, so one char too wide stays on its own line.
	if (i < n && this.maxLineWidth > 0.0 && x + this.charAdvance[i] > this.maxLineWidth && text.charAt(i) != ' ' &&
		(lastSpace >= 0 || x > 0.0))
		{
		// The words after the last space move down; with no space the break falls right before
		// this char.
		int from = (lastSpace >= 0) ? lastSpace + 1 : i;
		double shift = (from < i) ? this.charX[from] : x;
		// The finished line's width ends at the space, so the space doesn't count.
		width = Math.max(width,(lastSpace >= 0) ? this.charX[lastSpace] : x);
		line++;
		
		for (int j=from;j<i;j++)
			{
			this.charX[j] -= shift;
			this.charLine[j] = line;
			}
			
		x -= shift;
		lineStart = from;
		lastSpace = -1;
		}
		
	// charX[n] is the end of the text, used as the last insertion point.
	this.charX[i] = x;
	this.charLine[i] = line;
	if (i == n) break;
	
	if (text.charAt(i) == '\n')
		{
		width = Math.max(width,x);
		x = 0.0;
		line++;
		lineStart = i + 1;
		lastSpace = -1;
		continue;
		}
		
	// A space that starts a line is no break point.
	if (text.charAt(i) == ' ' && i > lineStart) lastSpace = i;
	x += this.charAdvance[i];
	}
	
this.numLines = line + 1;
this.fullRadiusX = Math.max(width,x) * 0.5;
this.fullRadiusY = this.numLines * 0.5;

// one group of quads per style
this.model.reset(true);

for (int s=0;s<this.styleMatIndex.length;s++)
	{
	if (count[s] == 0) continue;
	
	shape quads = new shape();
	// Each quad has 4 vertices: 12 floats of xyz, 8 of uv and 6 indices for two triangles.
	quads.numVertices = count[s] * 4;
	quads.locArray = new float[count[s] * 12];
	quads.uvArray = new float[count[s] * 8];
	quads.useUV = true;
	quads.indiceArray = new int[count[s] * 6];
	quads.numIndices = count[s] * 6;
	
	if (this.useLighting == true)
		{
		quads.normalArray = new float[count[s] * 12];
		quads.useNormal = true;
		// Normals face +z.
		for (int v=2;v<count[s] * 12;v+=3) quads.normalArray[v] = 1.0f;
		}
		
	int q = 0;
	for (int i=0;i<n;i++)
		{
		if (glyph[i] < 0 || style[i] != s) continue;
		
		int g = glyph[i] * 8;
		double penX = this.charX[i] - this.fullRadiusX;
		// A line's middle is fullRadiusY - 0.5 - line: with 3 lines, 1.0 for the first and -1.0
		// for the last.
		double penY = this.fullRadiusY - 0.5 - this.charLine[i] + baselineY;
		
		char c = text.charAt(i);
		// Centres a digit in the widest digit's cell.
		if (this.flagNumericSpacing == true && c >= '0' && c <= '9') penX += (digitAdvance - glyphAdvance[glyph[i]]) * 0.5;
		
		// corners counter-clockwise from the bottom left
		for (int k=0;k<4;k++)
			{
			// k gives the corners (x1,y1), (x2,y1), (x2,y2), (x1,y2).
			int cx = (k == 1 || k == 2) ? 2 : 0, cy = (k >= 2) ? 3 : 1;
			quads.locArray[(q * 4 + k) * 3] = (float)(penX + glyphQuad[g + cx]);
			quads.locArray[(q * 4 + k) * 3 + 1] = (float)(penY + glyphQuad[g + cy]);
			quads.uvArray[(q * 4 + k) * 2] = glyphQuad[g + 4 + cx];
			quads.uvArray[(q * 4 + k) * 2 + 1] = glyphQuad[g + 4 + cy];
			}
			
		int[] corner = {0,1,2,0,2,3};
		for (int k=0;k<6;k++) quads.indiceArray[q * 6 + k] = q * 4 + corner[k];
		q++;
		}
		
	int group = this.model.addShape(quads,0,-1);
	this.model.groupArray[group].materialIndex = this.getStyleMatIndex(s);
	}
	
// a model that was set ready is made ready again with its new groups
if (this.model.getState() != mdlModel.modelState.notReady) this.model.setReadyState();
}

public void getCharPosition(int index, vector2 out)
// left edge of the char and middle of its line; index may be the length of the text
{
out.x = this.charX[index] - this.fullRadiusX;
out.y = this.fullRadiusY - 0.5 - this.charLine[index];
}

public int pointToChar(double x, double y, boolean insertionPoint)
// returns the char under the point, -1 if none, or with insertionPoint the nearest place between chars
{
int line = (int)Math.floor(this.fullRadiusY - y);
if (insertionPoint == true) line = Math.max(0,Math.min(line,this.numLines - 1));

int found = -1;
double nearest = 0.0;

// Includes the end of the text, which has no advance and so is found only as an insertion point.
for (int i=0;i<this.charX.length;i++)
	{
	if (this.charLine[i] != line) continue;
	
	double left = this.charX[i] - this.fullRadiusX;
	if (insertionPoint == false)
		{
		if (x >= left && x < left + this.charAdvance[i]) return(i);
		}
	else if (found < 0 || Math.abs(x - left) < nearest)
		{
		found = i;
		nearest = Math.abs(x - left);
		}
	}
	
return(found);
}

public int getStyleRun(int index, int[] range)
// range is set to the run holding index, from the first char after its tag to the next tag; returns its style
{
int start = index, end = index;
while (start > 0 && this.textString.charAt(start - 1) != kTagEnd) start--;
while (end < this.textString.length() && this.textString.charAt(end) != kTagStart) end++;

range[0] = start;
range[1] = end;

// With start under 3 there is no tag in front, so the run is style 0.
if (start < 3) return(0);
return(getTagStyle(this.textString.charAt(start - 2)));
}

public void render(renderer forRenderer, double alpha)
{
// The pass materials are made before the alphas are kept, so they are scaled and restored too.
if (this.displayType == displayTypes.fillShadow || this.displayType == displayTypes.fillStrokeShadow) this.getStyleMatIndex(kStyleShadow);
if (this.displayType == displayTypes.fillStroke || this.displayType == displayTypes.fillStrokeShadow) this.getStyleMatIndex(kStyleStroke);
float[] keepAlpha = new float[this.model.numMaterials];

for (int m=0;m<this.model.numMaterials;m++)
	{
	keepAlpha[m] = this.model.materialArray[m].materialAlpha;
	this.model.materialArray[m].materialAlpha *= (float)alpha;
	}
	
this.render(forRenderer);

for (int m=0;m<keepAlpha.length;m++) this.model.materialArray[m].materialAlpha = keepAlpha[m];
}

public void render(renderer forRenderer)
{
boolean stroke = (this.displayType == displayTypes.fillStroke || this.displayType == displayTypes.fillStrokeShadow);

if (this.displayType == displayTypes.fillShadow || this.displayType == displayTypes.fillStrokeShadow)
	{
	// With a stroke on, the shadow is stroked too so it matches the outline.
	this.renderInStyle(forRenderer,kStyleShadow,this.displayShadowOffsetX,this.displayShadowOffsetY,this.displayShadowOffsetZ,
		stroke ? this.displayStrokeSize : 0.0);
	}
	
if (stroke == true) this.renderInStyle(forRenderer,kStyleStroke,0.0,0.0,0.0,this.displayStrokeSize);

// The fill is drawn last, over the stroke and shadow.
this.model.render(forRenderer);
}

private void renderInStyle(renderer forRenderer, int style, double x, double y, double z, double strokeSize)
// draws all the text in the material of one style at an offset, eight times around it for a stroke
{
int matIndex = this.getStyleMatIndex(style);
// Every group takes the style's material for this pass and gets its own back after.
int[] keepIndex = new int[this.model.numGroups];

for (int g=0;g<this.model.numGroups;g++)
	{
	keepIndex[g] = this.model.groupArray[g].materialIndex;
	this.model.groupArray[g].materialIndex = matIndex;
	}
	
camera cam = forRenderer.activeCamera;
// Eight copies at 45-degree steps around the offset, strokeSize away.
int steps = (strokeSize != 0.0) ? 8 : 1;

for (int i=0;i<steps;i++)
	{
	cam.push();
	cam.setLoc(x + strokeSize * Math.cos(i * Math.PI / 4.0),y + strokeSize * Math.sin(i * Math.PI / 4.0),z);
	this.model.render(forRenderer);
	cam.pop();
	}
	
for (int g=0;g<this.model.numGroups;g++) this.model.groupArray[g].materialIndex = keepIndex[g];
}
}
