/*
 * Stores an ordered, growable list of 3D line segments that forms one or more polylines, with
 * optional UVs at each endpoint, and turns it into triangle meshes. The create methods fill the
 * list from another path, a Bézier curve, a mesh outline, or rectangle, oval and rounded-rectangle
 * outlines. The insert, remove, split and transform methods edit it, and the newMesh methods read
 * it. Total length, per-segment angles and perpendiculars, previous/next links, and join angles
 * with winding are computed lazily and cached behind the did flags. Structural edits call
 * setTouched to clear every flag, while several transforms clear only the flags they affect.
 * newMeshJoiningPath is the core mesh step: the stroke, extrude, bevel and swept-profile meshes
 * each build an offset copy of the path and join it to this one.
 */
package rendering.paths;

import rendering.math.matrix3x3;
import rendering.math.matrix4x4;
import rendering.math.vector2;
import rendering.shapes.shape;

public class linePath 
{
	/**
	 * Backing storage. Slots 0 to numLines-1 hold the path's segments in order, and the insert,
	 * remove and capacity methods keep every slot from numLines up to arraySize null. The array
	 * itself is null while arraySize is 0.
	 */
	private lineSegment[] lineArray;
	private int numLines;
	/**
	 * Allocated length of lineArray, kept equal to lineArray.length (0 when the array is null) by
	 * setCapacity, createPathFromPath, dispose and swap.
	 */
	private int arraySize;
	/**
	 * Cached sum of segment lengths. It is meaningful only while didLength is true, so read it
	 * through getLength.
	 */
	private double length;
	/**
	 * When true, segments carry p0u/p0v/p1u/p1v texture coordinates. mapShape also matches on
	 * them, and the newMesh methods write them into the result shape's uvArray.
	 */
	public boolean hasUV;

	/**
	 * Cache flags for the lazy calculate methods. Each calculate method returns at once while its
	 * flag is set, so any change that would alter a cached result must clear the matching flag;
	 * setTouched clears them all.
	 */
	private boolean didJoinAngles;
	private boolean didPerpendiculars;
	private boolean didAngles;
	private boolean didLength;
	private boolean didPrevNext;
	
    public linePath()
	{
		lineArray=null;
		numLines=0;
		arraySize=0;
		length=0;
		hasUV=false;
		
		didJoinAngles=false;
		didPerpendiculars=false;
		didAngles=false;
		didLength=false;
		didPrevNext=false;
	}
	
	/**
	 * Builds an independent copy through createPathFromPath, which also carries over the source's
	 * cache flags and cached length.
	 */
	public linePath(linePath copy)
	{
		createPathFromPath(copy);
	}
	
	
	//##########################################################################################
    //##########################################################################################
	//###
	//###
	//### Static Methods
	//###
	//###
	//###    
	//### 
    //##########################################################################################
    //##########################################################################################
	
    //##########################################################################################
    //##########################################################################################
	//###
	//### findIntersection
	//##########################################################################################
	//##########################################################################################
	public static boolean findIntersection(double p1x, double p1y, double p2x, double p2y, double p3x, double p3y, double p4x, double p4y, vector2 res)
	{
		// Intersects the two infinite lines through (p1,p2) and (p3,p4), not the segments, by
		// writing each as a*x + b*y = c and solving with Cramer's rule. Example: (0,0)-(2,2) and
		// (0,2)-(2,0) give a1=2, b1=-2, c1=0, a2=-2, b2=-2, c2=-4 and denom=-8, so res=(1,1).
		double a1,a2, b1,b2, c1,c2;
        double denom;
		
        a1 = p2y-p1y;
        b1 = p1x-p2x;
        c1 = a1*p1x + b1*p1y;
        
        a2 = p4y-p3y;
        b2 = p3x-p4x;
        c2 = a2*p3x + b2*p3y;

        denom = a1*b2 - a2*b1;
        
        // A near-zero determinant means parallel or coincident lines, or a zero-length input. res
        // is then left untouched and false is returned, so callers keep whatever value they had
        // before.
        if(denom < 0.000001 && denom > -0.000001)
        	return(false);
 
        res.x = (b2*c1 - b1*c2)/denom;
        res.y = (a1*c2 - a2*c1)/denom;
        
        return(true);
	}
	
	
	
	//##########################################################################################
    //##########################################################################################
	//###
	//###
	//### Small Set/Get Methods
	//###
	//###
	//###    
	//### 
    //##########################################################################################
    //##########################################################################################

	//##########################################################################################
	//##########################################################################################
	//### dispose
	//##########################################################################################
	//##########################################################################################
	public void dispose()
	{
		// Nulls every used slot and then drops the array, leaving the same state as the
		// no-argument constructor. The create methods call this first, so they always start from
		// an empty path.
		for(int i = 0;i < numLines;i++)
			lineArray[i] = null;
		numLines = 0;
		lineArray = null;
		arraySize = 0;
		length = 0.0;
		hasUV = false;
		
		didJoinAngles=false;
		didPerpendiculars=false;
		didAngles=false;
		didLength=false;
		didPrevNext=false;
	}

	//##########################################################################################
	//##########################################################################################
	//### setTouched
	//##########################################################################################
	//##########################################################################################
	public void setTouched()
	{
		// Invalidates every cached result. The path cannot see edits made directly to a segment
		// obtained through getLine, so call this after changing coordinates or order that way.
		didJoinAngles=false;
		didPerpendiculars=false;
		didAngles=false;
		didLength=false;
		didPrevNext=false;
	}
	
	//##########################################################################################
	//##########################################################################################
	//### getNumberOfLines
	//##########################################################################################
	//##########################################################################################
	public int getNumberOfLines()
	{
		return(numLines);
	}

	//##########################################################################################
	//##########################################################################################
	//### setCapacity
	//##########################################################################################
	//##########################################################################################
	public void setCapacity(int capacity)
	{
		int i;
		
		// Resizes lineArray to exactly capacity slots, with no rounding up. Shrinking below
		// numLines drops the trailing segments and clears the caches, and capacity 0 leaves
		// lineArray null. Example: with numLines 5 and capacity 3, slots 3 and 4 are nulled,
		// numLines becomes 3, and the three survivors move into a new 3-slot array.
		if(capacity == arraySize)
			return;
		
		if(capacity < numLines)
		{
			for(i = capacity;i < numLines;i++)
				lineArray[i] = null;
			numLines = capacity;
			setTouched();
		}
		
		lineSegment[] line=null;
		if(capacity != 0)
			line = new lineSegment[capacity];
		// Survivors are moved, not duplicated: each old slot is nulled as it is transferred. New
		// slots past numLines start null, which keeps the empty-slot rule for the insert methods.
		for(i = 0;i < numLines;i++)
		{
			line[i] = lineArray[i];
			lineArray[i]=null;
		}
		for(;i < capacity;i++)
			line[i]=null;
		if(arraySize != 0)
			lineArray=null;
		lineArray=line;
		arraySize=capacity;
	}

	//##########################################################################################
	//##########################################################################################
	//### expandCapacity
	//##########################################################################################
	//##########################################################################################
	public void expandCapacity(int extra)
	{
		// Grows only when needed and only to the exact size, so repeated single appends each
		// reallocate. Callers that know the final count presize with this method or setCapacity.
		if(numLines+extra > arraySize)
			setCapacity(numLines+extra);
	}
	
	//##########################################################################################
	//##########################################################################################
	//### getLine
	//##########################################################################################
	//##########################################################################################
	public lineSegment getLine(int lineIndex)
	{
		// There is no range check against numLines, so an index from numLines to arraySize-1
		// returns null and one outside the array throws. The returned segment is the stored
		// object, so edits to it change this path without clearing the caches.
		return(lineArray[lineIndex]);
	}
	
	//##########################################################################################
	//##########################################################################################
	//### getLength
	//##########################################################################################
	//##########################################################################################
	public double getLength()
	{
		// Computes the total on first use after a change, then serves the cached value.
		if(didLength == false)
			calculateLength();
		return(length);
	}
	
	//##########################################################################################
	//##########################################################################################
	//### swap
	//##########################################################################################
	//##########################################################################################
	public void swap(linePath path)
	{
		// Exchanges the whole state with path, cache flags included, so each path's cached data
		// still matches its own segments. Only references are exchanged; no segment is duplicated.
		lineSegment[] tempLineArray;

		tempLineArray=path.lineArray;
		path.lineArray=lineArray;
		lineArray=tempLineArray;
		
		int tempInt;
		
		tempInt=path.numLines;
		path.numLines=numLines;
		numLines=tempInt;

		tempInt=path.arraySize;
		path.arraySize=arraySize;
		arraySize=tempInt;

		double tempDouble;
		
		tempDouble=path.length;
		path.length=length;
		length=tempDouble;

		boolean tempBool;
		
		tempBool=path.hasUV;
		path.hasUV=hasUV;
		hasUV=tempBool;

		tempBool=path.didPrevNext;
		path.didPrevNext=didPrevNext;
		didPrevNext=tempBool;
		
		tempBool=path.didLength;
		path.didLength=didLength;
		didLength=tempBool;
		
		tempBool=path.didAngles;
		path.didAngles=didAngles;
		didAngles=tempBool;
		
		tempBool=path.didPerpendiculars;
		path.didPerpendiculars=didPerpendiculars;
		didPerpendiculars=tempBool;
		
		tempBool=path.didJoinAngles;
		path.didJoinAngles=didJoinAngles;
		didJoinAngles=tempBool;
	}
	
	
	//##########################################################################################
    //##########################################################################################
	//###
	//###
	//### Large Get/Set Methods
	//###
	//###
	//###    
	//### These methods can change the entire line path, in length, location, or topology.
    //##########################################################################################
    //##########################################################################################

	//##########################################################################################
	//##########################################################################################
	//### removeAll
	//##########################################################################################
	//##########################################################################################
	public void removeAll()
	{
		// Unlike dispose, this keeps the allocated array for reuse; it then clears the caches.
		for(int i = 0;i < numLines;i++)
			lineArray[i] = null;
		numLines = 0;
		
		setTouched();
	}

	//##########################################################################################
	//##########################################################################################
	//### removeLines
	//##########################################################################################
	//##########################################################################################
	public void removeLines(int startIndex,int numberLines)
	{
		int i;
		
		if(startIndex < 0 || startIndex >= numLines || numberLines < 1)
			return;
		
		if(startIndex+numberLines > numLines)
			numberLines = numLines - startIndex;
		
		if(startIndex < numLines)
		{
			// Shifts the tail left over the removed block; the following loop then nulls the
			// vacated slots at the end.
			for(i = startIndex;i < numLines-numberLines;i++)
			{
				lineArray[i] = lineArray[i+numberLines];
			}
		}
		for(i = numLines-numberLines;i < numLines;i++)
			lineArray[i] = null;
		numLines -= numberLines;
		
		setTouched();
	}
	
	//##########################################################################################
	//##########################################################################################
	//### removeEmptyLines
	//##########################################################################################
	//##########################################################################################
	public void removeEmptyLines()
	{
		int i;
		int emptyLines;
		int emptyStartIndex;
		
		emptyLines=0;
		emptyStartIndex=0;
		// Finds runs of consecutive zero-length segments, where start equals end exactly in x, y
		// and z. Each run is removed with a single removeLines call once the next non-empty
		// segment is reached.
		for(i=0;i<numLines;i++)
		{
			if(lineArray[i].p0x==lineArray[i].p1x && lineArray[i].p0y==lineArray[i].p1y && lineArray[i].p0z==lineArray[i].p1z)
			{
				if(emptyLines==0)
					emptyStartIndex=i;
				emptyLines++;
			}
			else
			{
				if(emptyLines!=0)
				{
					removeLines(emptyStartIndex,emptyLines);
					// Rewinds i by the run length so it points again at the non-empty segment,
					// which has moved down, and the loop increment then steps past it. Example:
					// for [A,E,E,B], indices 1-2 are removed at i=3, i becomes 1 where B now sits,
					// and the loop finishes.
					i-=emptyLines;
					emptyLines=0;
				}
			}
		}
		// A run that reaches the end of the path has no following non-empty segment to trigger its
		// removal, so it is removed here.
		if(emptyLines!=0)
			removeLines(emptyStartIndex,emptyLines);
	}

	//##########################################################################################
	//##########################################################################################
	//### insertLine
	//##########################################################################################
	//##########################################################################################
	public void insertLine(int lineIndex,lineSegment line)
	{
		int i;

		// Grows by exactly one slot when the array is full.
		if(arraySize < numLines+1)
			setCapacity(numLines+1);
		
		// The segment is written at the end first, so a lineIndex at or past numLines is simply an
		// append. Otherwise the tail shifts right one slot from the end downward and the segment
		// goes to lineIndex. Example: inserting X at 1 into [A,B,C] gives [A,B,C,X], then
		// [A,B,B,C], then [A,X,B,C].
		lineArray[numLines]=line;
		if(lineIndex < numLines)
		{
			for(i=numLines;i>lineIndex;i--)
				lineArray[i]=lineArray[i-1];
			lineArray[lineIndex]=line;
		}
		numLines++;
		
		setTouched();
	}
	
	//##########################################################################################
	//##########################################################################################
	//### insertNewLine
	//##########################################################################################
	//##########################################################################################
	public lineSegment insertNewLine(int lineIndex)
	{
		lineSegment addLine;
		
		// Returns the inserted segment so the caller can fill its fields; it starts with whatever
		// the no-argument lineSegment constructor sets.
		addLine=new lineSegment();
		insertLine(lineIndex,addLine);
		
		return(addLine);
	}

	//##########################################################################################
	//##########################################################################################
	//### addLineToEnd
	//##########################################################################################
	//##########################################################################################
	public void addLineToEnd(lineSegment line)
	{
		insertLine(numLines,line);
	}
	
	//##########################################################################################
	//##########################################################################################
	//### addNewLineToEnd
	//##########################################################################################
	//##########################################################################################
	public lineSegment addNewLineToEnd()
	{
		lineSegment addLine;
		
		addLine=new lineSegment();
		insertLine(numLines,addLine);
		
		return(addLine);
	}

	//##########################################################################################
	//##########################################################################################
	//### addLineToStart
	//##########################################################################################
	//##########################################################################################
	public void addLineToStart(lineSegment line)
	{
		insertLine(0,line);
	}
	
	//##########################################################################################
	//##########################################################################################
	//### addNewLineToStart
	//##########################################################################################
	//##########################################################################################
	public lineSegment addNewLineToStart()
	{
		lineSegment addLine;
		
		addLine=new lineSegment();
		insertLine(0,addLine);
		
		return(addLine);
	}

	//##########################################################################################
	//##########################################################################################
	//### insertSegments
	//##########################################################################################
	//##########################################################################################
	public void insertSegments(double segmentLength,int maxSegments)
	{
		int i,j;
		int numSegments;
		double a0,a1;
		lineSegment line;
		boolean changed;
		
		// Cuts every segment longer than segmentLength into equal pieces. A maxSegments below 2
		// could never split anything, so the method returns early.
		if(segmentLength<=0 || maxSegments<2)
			return;
		
		changed=false;
		// Ensures each segment has gone through calculateDimensions, because the loop reads length
		// and the delta fields.
		calculateLength();
		for(i=0;i<numLines;i++)
		{
			line=lineArray[i];
			if(line.length>segmentLength)
			{
				// Rounds the ratio up by adding just under 1 before truncating, then caps the
				// result at maxSegments. Example: length 10 with segmentLength 3 gives 3.33, so 4
				// pieces of 2.5; with maxSegments 3 it would be 3 pieces of about 3.33.
				numSegments=(int)(line.length/segmentLength+0.9999999999999999);
				if(numSegments>maxSegments)
					numSegments=maxSegments;
				// Reserves room for the extra pieces so the inserts below don't reallocate one at
				// a time. The removed segment stays reachable through line for the interpolation.
				expandCapacity(numSegments-1);
				removeLines(i,1);
				for(j=0;j<numSegments;j++)
				{
					// Piece j spans fractions j/n to (j+1)/n of the removed segment along its
					// delta vector. Each shared fraction is computed the same way for both pieces,
					// so consecutive pieces meet at exactly the same coordinates.
					a0=(double)j/(double)numSegments;
					a1=(double)(j+1)/(double)numSegments;
					insertLine(i+j,new lineSegment(line.p0x+line.deltaX*a0,line.p0y+line.deltaY*a0,line.p0z+line.deltaZ*a0,line.p0x+line.deltaX*a1,line.p0y+line.deltaY*a1,line.p0z+line.deltaZ*a1));
				}
				// Skips the pieces just inserted so they aren't examined again.
				i+=numSegments-1;
				changed=true;
			}
		}
		if(changed==true)
			setTouched();
	}
	
	//##########################################################################################
	//##########################################################################################
	//### splitLongSegments
	//##########################################################################################
	//##########################################################################################
	public void splitLongSegments(double maxLength)
	{
		int i;
		lineSegment lastPart;
		lineSegment line;
		int parts;
		boolean changed;
		double a1,a2;
		
		if(maxLength<=0)
			return;
		
		changed=false;
		calculateLength();
		for(i=0;i<numLines;i++)
		{
			line=lineArray[i];
			// Only segments longer than twice maxLength are split. Under 2.5x gives 2 parts, over
			// 3.5x gives 4, and 2.5x to 3.5x inclusive gives 3. Example with maxLength 1: length
			// 2.2 gives 2 parts, 3.0 gives 3, and 3.6 gives 4.
			if(line.length>maxLength*2)
			{
				if(line.length<maxLength*2.5)
					parts=2;
				else if(line.length>maxLength*3.5)
					parts=4;
				else
					parts=3;
				expandCapacity(parts-1);
				
				removeLines(i,1);
				if(parts==2)
				{
					// Two equal halves. The second starts at the first half's end, read back from
					// lineArray[i], so both use the same point.
					insertLine(i,new lineSegment(line.p0x,line.p0y,line.p0z,line.p0x+line.deltaX*0.5,line.p0y+line.deltaY*0.5,line.p0z+line.deltaZ*0.5));
					insertLine(i+1,new lineSegment(lineArray[i].p1x,lineArray[i].p1y,lineArray[i].p1z,line.p1x,line.p1y,line.p1z));
				}
				else if(parts==3)
				{
					// Three parts: the first and last are exactly maxLength long, measured from
					// each end, and the middle one bridges them. Example with maxLength 1 and
					// length 3.2: a1=0.3125 and a2=0.6875, giving pieces of 1, 1.2 and 1. The last
					// part is inserted before the middle one, so the middle is built from the
					// actual end of lineArray[i] and start of lineArray[i+1].
					a1=maxLength/line.length;
					a2=(line.length-maxLength)/line.length;
					insertLine(i,new lineSegment(line.p0x,line.p0y,line.p0z,line.p0x+line.deltaX*a1,line.p0y+line.deltaY*a1,line.p0z+line.deltaZ*a1));
					line=new lineSegment(line.p0x+line.deltaX*a2,line.p0y+line.deltaY*a2,line.p0z+line.deltaZ*a2,line.p1x,line.p1y,line.p1z);
					insertLine(i+1,line);
					insertLine(i+1,new lineSegment(lineArray[i].p1x,lineArray[i].p1y,lineArray[i].p1z,lineArray[i+1].p0x,lineArray[i+1].p0y,lineArray[i+1].p0z));
				}
				else
				{
					// Four parts: end pieces of maxLength as in the three-part case, with the
					// middle split at the split segment's midpoint. line still refers to that
					// segment here, which is why the last piece is kept in lastPart. Example with
					// maxLength 1 and length 4: a1=0.25 and a2=0.75, giving pieces 0-1, 1-2, 2-3
					// and 3-4.
					a1=maxLength/line.length;
					a2=(line.length-maxLength)/line.length;
					insertLine(i,new lineSegment(line.p0x,line.p0y,line.p0z,line.p0x+line.deltaX*a1,line.p0y+line.deltaY*a1,line.p0z+line.deltaZ*a1));
					lastPart=new lineSegment(line.p0x+line.deltaX*a2,line.p0y+line.deltaY*a2,line.p0z+line.deltaZ*a2,line.p1x,line.p1y,line.p1z);
					insertLine(i+1,lastPart);
					insertLine(i+1,new lineSegment(lineArray[i].p1x,lineArray[i].p1y,lineArray[i].p1z,line.p0x+line.deltaX*0.5,line.p0y+line.deltaY*0.5,line.p0z+line.deltaZ*0.5));
					// After the previous insert the order is first, first-to-midpoint, last. So
					// this bridge, from the midpoint to the last part's start, goes in at i+2.
					insertLine(i+2,new lineSegment(lineArray[i+1].p1x,lineArray[i+1].p1y,lineArray[i+1].p1z,lineArray[i+2].p0x,lineArray[i+2].p0y,lineArray[i+2].p0z));
				}
				
				i+=parts-1;
				changed=true;
			}
		}
		if(changed==true)
			setTouched();
	}

	
	//##########################################################################################
	//##########################################################################################
	//### mapShape
	//##########################################################################################
	//##########################################################################################
	public void mapShape(shape pathShape,linePath pathMap)
	{
		int vertexIndex;
		int locIndex;
		int uvIndex;
		int i;
		
		uvIndex=locIndex=0;
		// Each vertex of pathShape has three location floats and two UV floats. The loop takes the
		// first segment whose start, and then whose end, equals the vertex after a float cast,
		// including UVs when hasUV is set. It replaces the vertex with the matching endpoint of
		// the same-index segment in pathMap, so pathMap must have segments laid out in the same
		// order. Vertices with no match are left unchanged.
		for(vertexIndex=0;vertexIndex<pathShape.numVertices;vertexIndex++)
		{
			for(i=0;i<numLines;i++)
			{
				if(pathShape.locArray[locIndex+0]==(float)lineArray[i].p0x && pathShape.locArray[locIndex+1]==(float)lineArray[i].p0y && pathShape.locArray[locIndex+2]==(float)lineArray[i].p0z && (hasUV==false || pathShape.uvArray[uvIndex+0]==(float)lineArray[i].p0u && pathShape.uvArray[uvIndex+1]==(float)lineArray[i].p0v))
				{
					pathShape.locArray[locIndex+0]=(float)pathMap.lineArray[i].p0x;
					pathShape.locArray[locIndex+1]=(float)pathMap.lineArray[i].p0y;
					pathShape.locArray[locIndex+2]=(float)pathMap.lineArray[i].p0z;
					if(hasUV==true)
					{
						pathShape.uvArray[uvIndex+0]=(float)pathMap.lineArray[i].p0u;
						pathShape.uvArray[uvIndex+1]=(float)pathMap.lineArray[i].p0v;
					}
					// Stops at the first match, so a vertex that is one segment's end and the next
					// segment's start is mapped from whichever segment comes first in the array.
					break;
				}
				if(pathShape.locArray[locIndex+0]==(float)lineArray[i].p1x && pathShape.locArray[locIndex+1]==(float)lineArray[i].p1y && pathShape.locArray[locIndex+2]==(float)lineArray[i].p1z && (hasUV==false || pathShape.uvArray[uvIndex+0]==(float)lineArray[i].p1u && pathShape.uvArray[uvIndex+1]==(float)lineArray[i].p1v))
				{
					pathShape.locArray[locIndex+0]=(float)pathMap.lineArray[i].p1x;
					pathShape.locArray[locIndex+1]=(float)pathMap.lineArray[i].p1y;
					pathShape.locArray[locIndex+2]=(float)pathMap.lineArray[i].p1z;
					if(hasUV==true)
					{
						pathShape.uvArray[uvIndex+0]=(float)pathMap.lineArray[i].p1u;
						pathShape.uvArray[uvIndex+1]=(float)pathMap.lineArray[i].p1v;
					}
					break;
				}
			}
			// Both offsets advance for every vertex, even when hasUV is false.
			uvIndex+=2;
			locIndex+=3;
		}
	}

	//##########################################################################################
	//##########################################################################################
	//### calculatePrevNextIndexes
	//##########################################################################################
	//##########################################################################################
	public void calculatePrevNextIndexes()
	{
		int i,j,k;
		
		if(didPrevNext==true)
			return;
		didPrevNext=true;
		
		// Links only neighbours in array order, so the segments of one run must be stored
		// consecutively. A segment links to the next when its end equals that segment's start
		// exactly, and k holds the first segment of the current run. When the chain breaks, the
		// run is closed back to k if the end meets k's start; otherwise both ends get -1, and the
		// next run starts at j. Example: a square stored as four lines in order links 0->1->2->3,
		// then 3->0.
		k=0;
		j=1;
		for(i=0;i<numLines;i++)
		{
			if(j<numLines && lineArray[i].p1x==lineArray[j].p0x && lineArray[i].p1y==lineArray[j].p0y && lineArray[i].p1z==lineArray[j].p0z)
			{
				lineArray[i].indexNext=j;
				lineArray[j].indexPrev=i;
			}
			else 
			{
				if(lineArray[i].p1x==lineArray[k].p0x && lineArray[i].p1y==lineArray[k].p0y && lineArray[i].p1z==lineArray[k].p0z)
				{
					lineArray[i].indexNext=k;
					lineArray[k].indexPrev=i;
				}
				else
				{
					lineArray[i].indexNext=-1;
					// An open run: its last segment gets no successor and its first gets no
					// predecessor.
					lineArray[k].indexPrev=-1;
				}
				k=j;
			}
			j++;
		}
	}
	
	//##########################################################################################
	//##########################################################################################
	//### calculateLength
	//##########################################################################################
	//##########################################################################################
	public void calculateLength()
	{
		int i;
		
		if(didLength==true)
			return;
		didLength=true;
		
		length=0;
		for(i=0;i<numLines;i++)
		{
			// calculateAngles and calculatePerpendiculars call this method first, so every segment
			// has gone through calculateDimensions before its angle or perpendicular is computed.
			lineArray[i].calculateDimensions();
			length+=lineArray[i].length;
		}
	}
	
	//##########################################################################################
	//##########################################################################################
	//### calculateAngles
	//##########################################################################################
	//##########################################################################################
	public void calculateAngles()
	{
		int i;
		
		if(didAngles==true)
			return;
		didAngles=true;
		
		calculateLength();
		for(i=0;i<numLines;i++)
		{
			lineArray[i].calculateAngle();
		}
	}
	
	//##########################################################################################
	//##########################################################################################
	//### calculatePerpendiculars
	//##########################################################################################
	//##########################################################################################
	public void calculatePerpendiculars()
	{
		int i;
		
		if(didPerpendiculars==true)
			return;
		didPerpendiculars=true;
		
		calculateLength();
		for(i=0;i<numLines;i++)
		{
			lineArray[i].calculatePerpendicular();
		}
	}
	
	//##########################################################################################
	//##########################################################################################
	//### calculateJoinAngles
	//##########################################################################################
	//##########################################################################################
	public void calculateJoinAngles()
	{
		int i,next;
		double angle;
		int j,a;
		boolean clockwise;
		
		if(didJoinAngles==true)
			return;
		didJoinAngles=true;
		
		calculatePrevNextIndexes();
		calculateAngles();
		// Walks the runs in order, with a as the first index of the current run. Each segment's
		// join angle is computed against its successor, or against the run's first segment when it
		// has none, and the joinAngle1 values are summed. When the successor is a, the run is
		// complete. A negative sum then marks every segment of the run clockwise, a zero or
		// positive sum marks them not clockwise, and the next run starts at i+1. Example: a run
		// whose join angles total -6.28 is marked clockwise.
		angle=0;
		a=0;
		for(i=0;i<numLines;i++)
		{
			next=lineArray[i].indexNext;
			if(next<0)
				next=a;
			lineArray[i].calculateJoinAngle(lineArray[next]);
			angle+=lineArray[i].joinAngle1;
			if(next==a || next<0)
			{
				if(angle<0)
					clockwise=true;
				else
					clockwise=false;
				for(j=a;j<=i;j++)
					lineArray[j].clockwise=clockwise;
				a=i+1;
				angle=0;
			}
		}
	}

	
	//##########################################################################################
	//##########################################################################################
	//### applyMatrix
	//##########################################################################################
	//##########################################################################################
	public void applyMatrix(matrix4x4 matrix)
	{
		int loop;
		
		// Transforms each segment in place with the 4x4 matrix; no cache flag is changed here.
		for(loop=0;loop<numLines;loop++)
			lineArray[loop].applyMatrix(matrix);
	}

	//##########################################################################################
	//##########################################################################################
	//### apply2DMatrix
	//##########################################################################################
	//##########################################################################################
	public void apply2DMatrix(matrix3x3 matrix)
	{
		int loop;
		
		for(loop=0;loop<numLines;loop++)
			lineArray[loop].apply2DMatrix(matrix);
	}

	//##########################################################################################
	//##########################################################################################
	//### applyUVMatrix
	//##########################################################################################
	//##########################################################################################
	public void applyUVMatrix(matrix3x3 matrix)
	{
		int loop;
		
		for(loop=0;loop<numLines;loop++)
			lineArray[loop].applyUVMatrix(matrix);
	}

	
	//##########################################################################################
	//##########################################################################################
	//### inversePathX
	//##########################################################################################
	//##########################################################################################
	public void inversePathX(boolean correctUV)
	{
		int loop;
		
		for(loop=0;loop<numLines;loop++)
			lineArray[loop].inverseLineX(correctUV);
		// Only the angle-based caches are cleared. The cached length and the prev/next links are
		// left in place.
		didJoinAngles=false;
		didPerpendiculars=false;
		didAngles=false;
	}
	
    //##########################################################################################
    //##########################################################################################
    //### inversePathY
    //##########################################################################################
    //##########################################################################################
    public void inversePathY(boolean correctUV)
	{
    	int loop;
		
		for(loop=0;loop<numLines;loop++)
			lineArray[loop].inverseLineY(correctUV);
		didJoinAngles=false;
		didPerpendiculars=false;
		didAngles=false;
	}

    //##########################################################################################
    //##########################################################################################
    //### inversePathZ
    //##########################################################################################
    //##########################################################################################
    public void inversePathZ()
	{
    	int loop;
		
		for(loop=0;loop<numLines;loop++)
			lineArray[loop].inverseLineZ();
	}

	
    //##########################################################################################
    //##########################################################################################
	//### reversePath
	//##########################################################################################
	//##########################################################################################
	public void reversePath()
	{
		int loop;
		lineSegment line;
		
		// Each segment is reversed in place, and then the array order is reversed by swapping
		// pairs toward the middle, so the path runs backwards as a whole. With an odd count, the
		// middle segment is reversed but not moved. The links and every cache are now stale, hence
		// setTouched.
		for(loop=0;loop<numLines;loop++)
			lineArray[loop].reverseLine();
		
		for(loop=0;loop<numLines/2;loop++)
		{
			line=lineArray[loop];
			lineArray[loop]=lineArray[numLines-loop-1];
			lineArray[numLines-loop-1]=line;
		}
		
		setTouched();
	}
	
	//##########################################################################################
	//##########################################################################################
	//### offset
	//##########################################################################################
	//##########################################################################################
	public void offset(double addLocationX,double addLocationY,double addLocationZ)
	{
		int loop;

		// Adding the same amount to every coordinate changes no length or angle and keeps equal
		// endpoints equal, so the cache flags stay set.
		for(loop=0;loop<numLines;loop++)
		{
			lineArray[loop].p0x+=addLocationX;
			lineArray[loop].p0y+=addLocationY;
			lineArray[loop].p0z+=addLocationZ;
			lineArray[loop].p1x+=addLocationX;
			lineArray[loop].p1y+=addLocationY;
			lineArray[loop].p1z+=addLocationZ;
		}
	}
	
	//##########################################################################################
	//##########################################################################################
	//### offsetUV
	//##########################################################################################
	//##########################################################################################
	public void offsetUV(double addU,double addV)
	{
		int loop;

		for(loop=0;loop<numLines;loop++)
		{
			lineArray[loop].p0u+=addU;
			lineArray[loop].p0v+=addV;
			lineArray[loop].p1u+=addU;
			lineArray[loop].p1v+=addV;
		}
	}
	
	//##########################################################################################
	//##########################################################################################
	//### scale
	//##########################################################################################
	//##########################################################################################
	public void scale(double scaleX,double scaleY)
	{
		int loop;
		
		// An identity scale returns without touching the caches. This overload leaves z unscaled.
		// Only the prev/next links stay cached afterwards, since scaling keeps equal endpoints
		// equal.
		if(scaleX==1 && scaleY==1)
			return;
		
		for(loop=0;loop<numLines;loop++)
		{
			lineArray[loop].p0x*=scaleX;
			lineArray[loop].p0y*=scaleY;
			lineArray[loop].p1x*=scaleX;
			lineArray[loop].p1y*=scaleY;
		}
		didJoinAngles=false;
		didPerpendiculars=false;
		didAngles=false;
		didLength=false;
	}
	
	//##########################################################################################
	//##########################################################################################
	//### scale
	//##########################################################################################
	//##########################################################################################
	public void scale(double scaleX,double scaleY,double scaleZ)
	{
		int loop;
		
		if(scaleX==1 && scaleY==1 && scaleZ==1)
			return;
		
		for(loop=0;loop<numLines;loop++)
		{
			lineArray[loop].p0x*=scaleX;
			lineArray[loop].p0y*=scaleY;
			lineArray[loop].p0z*=scaleZ;
			lineArray[loop].p1x*=scaleX;
			lineArray[loop].p1y*=scaleY;
			lineArray[loop].p1z*=scaleZ;
		}
		didJoinAngles=false;
		didPerpendiculars=false;
		didAngles=false;
		didLength=false;
	}
	
	//##########################################################################################
	//##########################################################################################
	//### scaleUV
	//##########################################################################################
	//##########################################################################################
	public void scaleUV(double scaleU,double scaleV)
	{
		int loop;
		
		// UV-only changes leave the geometric caches valid.
		if(scaleU==1 && scaleV==1)
			return;
		
		for(loop=0;loop<numLines;loop++)
		{
			lineArray[loop].p0u*=scaleU;
			lineArray[loop].p0v*=scaleV;
			lineArray[loop].p1u*=scaleU;
			lineArray[loop].p1v*=scaleV;
		}
	}
	
	//##########################################################################################
	//##########################################################################################
	//### rotate
	//##########################################################################################
	//##########################################################################################
	public void rotate(double angle,double xAxis,double yAxis,double zAxis)
	{
		// Builds a rotation matrix from the angle and axis, then applies it to every segment
		// through applyMatrix.
		matrix4x4 matrix=new matrix4x4();
		
		matrix.createRotateMatrixRadian(angle,xAxis,yAxis,zAxis);
		applyMatrix(matrix);
	}
	
	//##########################################################################################
	//##########################################################################################
	//### rotate2D
	//##########################################################################################
	//##########################################################################################
	public void rotate2D(double angle)
	{
		matrix3x3 matrix=new matrix3x3();
		
		matrix.createRotateMatrixRadian(angle);
		apply2DMatrix(matrix);
	}
	
	//##########################################################################################
	//##########################################################################################
	//### rotateUV
	//##########################################################################################
	//##########################################################################################
	public void rotateUV(double angle)
	{
		matrix3x3 matrix=new matrix3x3();
		
		matrix.createRotateMatrixRadian(angle);
		applyUVMatrix(matrix);
	}

	//##########################################################################################
	//##########################################################################################
	//### rotate90
	//##########################################################################################
	//##########################################################################################
	public void rotate90(shape.directions direction)
	{
		int i;
		double tempValue;
		
		// Quarter turns are done by swapping and negating two coordinates per endpoint, with no
		// trigonometry and so no rounding. Example for posX: (x,y,z) becomes (x,z,-y), so (0,1,0)
		// goes to (0,0,-1); negX gives (x,-z,y).
		if(direction==shape.directions.posX)
		{
			for(i=0;i<numLines;i++)
			{
				tempValue=lineArray[i].p0y;
				lineArray[i].p0y=lineArray[i].p0z;
				lineArray[i].p0z=-tempValue;
				tempValue=lineArray[i].p1y;
				lineArray[i].p1y=lineArray[i].p1z;
				lineArray[i].p1z=-tempValue;
			}
		}
		else if(direction==shape.directions.negX)
		{
			for(i=0;i<numLines;i++)
			{
				tempValue=lineArray[i].p0y;
				lineArray[i].p0y=-lineArray[i].p0z;
				lineArray[i].p0z=tempValue;
				tempValue=lineArray[i].p1y;
				lineArray[i].p1y=-lineArray[i].p1z;
				lineArray[i].p1z=tempValue;
			}
		}
		else if(direction==shape.directions.posY)
		{
			for(i=0;i<numLines;i++)
			{
				tempValue=lineArray[i].p0x;
				lineArray[i].p0x=lineArray[i].p0z;
				lineArray[i].p0z=-tempValue;
				tempValue=lineArray[i].p1x;
				lineArray[i].p1x=lineArray[i].p1z;
				lineArray[i].p1z=-tempValue;
			}
		}
		else if(direction==shape.directions.negY)
		{
			for(i=0;i<numLines;i++)
			{
				tempValue=lineArray[i].p0x;
				lineArray[i].p0x=-lineArray[i].p0z;
				lineArray[i].p0z=tempValue;
				tempValue=lineArray[i].p1x;
				lineArray[i].p1x=-lineArray[i].p1z;
				lineArray[i].p1z=tempValue;
			}
		}
		else if(direction==shape.directions.posZ)
		{
			for(i=0;i<numLines;i++)
			{
				tempValue=lineArray[i].p0x;
				lineArray[i].p0x=-lineArray[i].p0y;
				lineArray[i].p0y=tempValue;
				tempValue=lineArray[i].p1x;
				lineArray[i].p1x=-lineArray[i].p1y;
				lineArray[i].p1y=tempValue;
			}
		}
		else if(direction==shape.directions.negZ)
		{
			for(i=0;i<numLines;i++)
			{
				tempValue=lineArray[i].p0x;
				lineArray[i].p0x=lineArray[i].p0y;
				lineArray[i].p0y=-tempValue;
				tempValue=lineArray[i].p1x;
				lineArray[i].p1x=lineArray[i].p1y;
				lineArray[i].p1y=-tempValue;
			}
		}
		else
			return;

		// Reached only for one of the six directions; an unrecognised value returns before this
		// point. The prev/next links stay valid.
		didJoinAngles=false;
		didPerpendiculars=false;
		didAngles=false;
		didLength=false;
	}

	//##########################################################################################
	//##########################################################################################
	//### rotate180
	//##########################################################################################
	//##########################################################################################
	public void rotate180(shape.axis direction)
	{
		int i;
		
		// A half turn about an axis negates the other two coordinates. Example for axis y: (1,2,3)
		// becomes (-1,2,-3).
		if(direction==shape.axis.x)
		{
			for(i=0;i<numLines;i++)
			{
				lineArray[i].p0y=-lineArray[i].p0y;
				lineArray[i].p0z=-lineArray[i].p0z;
				lineArray[i].p1y=-lineArray[i].p1y;
				lineArray[i].p1z=-lineArray[i].p1z;
			}
		}
		else if(direction==shape.axis.y)
		{
			for(i=0;i<numLines;i++)
			{
				lineArray[i].p0x=-lineArray[i].p0x;
				lineArray[i].p0z=-lineArray[i].p0z;
				lineArray[i].p1x=-lineArray[i].p1x;
				lineArray[i].p1z=-lineArray[i].p1z;
			}
		}
		else if(direction==shape.axis.z)
		{
			for(i=0;i<numLines;i++)
			{
				lineArray[i].p0x=-lineArray[i].p0x;
				lineArray[i].p0y=-lineArray[i].p0y;
				lineArray[i].p1x=-lineArray[i].p1x;
				lineArray[i].p1y=-lineArray[i].p1y;
			}
		}
		else
			return;

		didJoinAngles=false;
		didPerpendiculars=false;
		didAngles=false;
		didLength=false;
	}
	
    //##########################################################################################
    //##########################################################################################
	//### expand
	//##########################################################################################
	//##########################################################################################
	public void expand(double distance,double addU,double addV)
	{
		lineSegment line0,line1,line2;
		int loop;
		vector2 intersection;
		double rad;
		
		// Needs the links and clockwise flags from calculateJoinAngles and each segment's
		// perpAngle from calculatePerpendiculars. Both results are cached, so a copy that
		// inherited set flags skips the work.
		calculateJoinAngles();
		calculatePerpendiculars();
		
		// The first pass moves every segment sideways by distance along its perpendicular, in x
		// and y only. UVs shift along the same direction, scaled by addU and addV, and the
		// direction is turned half a turn when the segment's run is clockwise.
		for(loop=0;loop<numLines;loop++)
		{
			line0=lineArray[loop];
			rad=line0.perpAngle;
			line0.p0x+=Math.cos(rad)*distance;
			line0.p0y+=Math.sin(rad)*distance;
			line0.p1x+=Math.cos(rad)*distance;
			line0.p1y+=Math.sin(rad)*distance;
			
			if(line0.clockwise==true)
				rad+=Math.PI;
			line0.p0u+=Math.cos(rad)*addU;
			line0.p0v+=Math.sin(rad)*addV;
			line0.p1u+=Math.cos(rad)*addU;
			line0.p1v+=Math.sin(rad)*addV;
		}
		
		intersection=new vector2();
		// The second pass trims or extends each linked segment's end to where its offset line
		// crosses its successor's offset line, once in position and separately in UV. Parallel
		// neighbours keep the plain offset end. A successor that was already processed had its end
		// moved only along its own line, so the intersection is unaffected.
		for(loop=0;loop<numLines;loop++)
		{
			line0=lineArray[loop];
			if(line0.indexNext>=0)
			{
				line1=lineArray[line0.indexNext];
				if(findIntersection(line0.p0x,line0.p0y,line0.p1x,line0.p1y,line1.p0x,line1.p0y,line1.p1x,line1.p1y,intersection)==true)
				{
					line0.p1x=intersection.x;
					line0.p1y=intersection.y;
				}
				if(findIntersection(line0.p0u,line0.p0v,line0.p1u,line0.p1v,line1.p0u,line1.p0v,line1.p1u,line1.p1v,intersection)==true)
				{
					line0.p1u=intersection.x;
					line0.p1v=intersection.y;
				}
			}
		}
		
		// The third pass runs after every end is final and sets each linked segment's start to its
		// predecessor's end, so consecutive segments meet exactly at the new corners. Unlinked
		// starts keep their plain offset positions.
		for(loop=0;loop<numLines;loop++)
		{
			line0=lineArray[loop];
			if(line0.indexPrev>=0)
			{
				line2=lineArray[line0.indexPrev];
				line0.p0x=line2.p1x;
				line0.p0y=line2.p1y;
				line0.p0u=line2.p1u;
				line0.p0v=line2.p1v;
			}
		}
		
		// Order and linkage are unchanged, so didPrevNext stays set; the other results are
		// recalculated on demand.
		didJoinAngles=false;
		didPerpendiculars=false;
		didAngles=false;
		didLength=false;
	}
	
	//##########################################################################################
    //##########################################################################################
	//###
	//###
	//### Create Methods
	//###
	//###
	//###    
	//### 
    //##########################################################################################
    //##########################################################################################
		
	//##########################################################################################
	//##########################################################################################
	//### createPathFromPath
	//##########################################################################################
	//##########################################################################################
	public void createPathFromPath(linePath pathCopy)
	{
		int loop;

		// Because the path is cleared first, an empty source leaves this path empty, with hasUV
		// false and the caches cleared.
		dispose();

		if(pathCopy.numLines==0)
			return;
		
		numLines=pathCopy.numLines;
		
		arraySize=numLines;
		// The copy is sized exactly to the source's segment count. Each slot gets its own new
		// lineSegment built from the source one, so the two paths never hold the same segment
		// object.
		lineArray=new lineSegment[arraySize];
		for(loop=0;loop<numLines;loop++)
			lineArray[loop]=new lineSegment(pathCopy.lineArray[loop]);

		// The cached length and flags are copied as well, so values already computed on the source
		// aren't recalculated for the copy.
		length=pathCopy.length;
		hasUV=pathCopy.hasUV;
		
		didPrevNext=pathCopy.didPrevNext;
		didLength=pathCopy.didLength;
		didAngles=pathCopy.didAngles;
		didPerpendiculars=pathCopy.didPerpendiculars;
		didJoinAngles=pathCopy.didJoinAngles;
	}

	//##########################################################################################
	//##########################################################################################
	//### createPathFromBezierPath
	//##########################################################################################
	//##########################################################################################
	public void createPathFromBezierPath(bezierPath bezier,int approximateSegments)
	{
		int loop;
		double distance;
		double bezierLength;
		double p0x,p0y,p1x,p1y;
		vector2 vect;
		
		dispose();
		
		if(bezier.getNumberOfCurves()==0)
			return;

		// Presizes for approximateSegments lines. Zero leaves the path empty because the loop
		// below doesn't run.
		setCapacity(approximateSegments);
		
		vect=new vector2();
		bezier.getLocation(0,vect);
		p0x=vect.x;
		p0y=vect.y;
		
		bezierLength=bezier.getLength();
		
		// Samples the curve at evenly spaced distances along its length and chains consecutive
		// samples into flat (z=0) lines, each starting where the previous one ended. Example: 4
		// segments over length 10 sample at 2.5, 5, 7.5 and exactly 10. The last step uses
		// bezierLength itself rather than the product, so rounding can't stop short of the end.
		for(loop=1;loop<=approximateSegments;loop++)
		{
			if(loop==approximateSegments)
				distance=bezierLength;
			else
				distance=bezierLength*(double)loop/(double)approximateSegments;
			bezier.getLocation(distance,vect);
			
			p1x=vect.x;
			p1y=vect.y;
			
			addLineToEnd(new lineSegment(p0x,p0y,0,p1x,p1y,0));
			
			p0x=p1x;
			p0y=p1y;
		}
	}

    //##########################################################################################
    //##########################################################################################
	//### createPathFromMesh
	//##########################################################################################
	//##########################################################################################
	public void createPathFromMesh(float[] locArray,float[] uvArray,int[] indiceArray,int numIndices)
	{
		int i,j,k;
		int addLine[]=new int[3];
		float p0x,p0y,p0z,p1x,p1y,p1z,p2x,p2y,p2z;
		int index0,index1,index2,newIndex0,newIndex1,newIndex2;
		lineSegment line0;
		
		dispose();

		// UVs are read only when a non-empty array is passed. uvArray is then indexed two floats
		// per vertex, as locArray is three per vertex.
		hasUV=(uvArray!=null && uvArray.length!=0 ? true:false);
		
		// numIndices/3 triangles with three edges each is the largest possible outline, so the
		// appends never reallocate; the array is trimmed to the real count later.
		setCapacity(numIndices);
		for(i=0;i<numIndices;i+=3)
		{
			index0=indiceArray[i+0];
			index1=indiceArray[i+1];
			index2=indiceArray[i+2];
			
			p0x=locArray[index0*3+0];
			p0y=locArray[index0*3+1];
			p0z=locArray[index0*3+2];
			p1x=locArray[index1*3+0];
			p1y=locArray[index1*3+1];
			p1z=locArray[index1*3+2];
			p2x=locArray[index2*3+0];
			p2y=locArray[index2*3+1];
			p2z=locArray[index2*3+2];
			
			// All three directed edges, p0->p1, p1->p2 and p2->p0, start as outline candidates.
			addLine[0]=addLine[1]=addLine[2]=1;
			
			// an edge shared with another triangle in opposite direction is not an outline
			for(j=0;j<numIndices;j+=3)
			{
				// Edges are matched by coordinate values, not indices, so triangles that duplicate
				// a vertex position still cancel. Each test compares the candidate with the
				// reverse of one of the other triangle's edges. A triangle's own edges match only
				// if two of its corners coincide. The scan over all triangles makes this quadratic
				// in the triangle count.
				newIndex0=indiceArray[j+0]*3;
				newIndex1=indiceArray[j+1]*3;
				newIndex2=indiceArray[j+2]*3;
				
				if((locArray[newIndex1+0]==p0x && locArray[newIndex1+1]==p0y && locArray[newIndex1+2]==p0z && locArray[newIndex0+0]==p1x && locArray[newIndex0+1]==p1y && locArray[newIndex0+2]==p1z) ||
				   (locArray[newIndex2+0]==p0x && locArray[newIndex2+1]==p0y && locArray[newIndex2+2]==p0z && locArray[newIndex1+0]==p1x && locArray[newIndex1+1]==p1y && locArray[newIndex1+2]==p1z) ||
				   (locArray[newIndex0+0]==p0x && locArray[newIndex0+1]==p0y && locArray[newIndex0+2]==p0z && locArray[newIndex2+0]==p1x && locArray[newIndex2+1]==p1y && locArray[newIndex2+2]==p1z))
					addLine[0]=0;
				
				if((locArray[newIndex1+0]==p1x && locArray[newIndex1+1]==p1y && locArray[newIndex1+2]==p1z && locArray[newIndex0+0]==p2x && locArray[newIndex0+1]==p2y && locArray[newIndex0+2]==p2z) ||
				   (locArray[newIndex2+0]==p1x && locArray[newIndex2+1]==p1y && locArray[newIndex2+2]==p1z && locArray[newIndex1+0]==p2x && locArray[newIndex1+1]==p2y && locArray[newIndex1+2]==p2z) ||
				   (locArray[newIndex0+0]==p1x && locArray[newIndex0+1]==p1y && locArray[newIndex0+2]==p1z && locArray[newIndex2+0]==p2x && locArray[newIndex2+1]==p2y && locArray[newIndex2+2]==p2z))
					addLine[1]=0;

				if((locArray[newIndex1+0]==p2x && locArray[newIndex1+1]==p2y && locArray[newIndex1+2]==p2z && locArray[newIndex0+0]==p0x && locArray[newIndex0+1]==p0y && locArray[newIndex0+2]==p0z) ||
				   (locArray[newIndex2+0]==p2x && locArray[newIndex2+1]==p2y && locArray[newIndex2+2]==p2z && locArray[newIndex1+0]==p0x && locArray[newIndex1+1]==p0y && locArray[newIndex1+2]==p0z) ||
				   (locArray[newIndex0+0]==p2x && locArray[newIndex0+1]==p2y && locArray[newIndex0+2]==p2z && locArray[newIndex2+0]==p0x && locArray[newIndex2+1]==p0y && locArray[newIndex2+2]==p0z))
					addLine[2]=0;
			}
			
			if(addLine[0]==1)
			{
				line0=addNewLineToEnd();
				line0.p0x=p0x;
				line0.p0y=p0y;
				line0.p0z=p0z;
				line0.p1x=p1x;
				line0.p1y=p1y;
				line0.p1z=p1z;
				// indice0 and indice1 record the source vertex indices of the edge's two ends.
				line0.indice0=index0;
				line0.indice1=index1;
				if(hasUV==true)
				{
					line0.p0u=uvArray[index0*2+0];
					line0.p0v=uvArray[index0*2+1];
					line0.p1u=uvArray[index1*2+0];
					line0.p1v=uvArray[index1*2+1];
				}
			}
			
			if(addLine[1]==1)
			{
				line0=addNewLineToEnd();
				line0.p0x=p1x;
				line0.p0y=p1y;
				line0.p0z=p1z;
				line0.p1x=p2x;
				line0.p1y=p2y;
				line0.p1z=p2z;
				line0.indice0=index1;
				line0.indice1=index2;
				if(hasUV==true)
				{
					line0.p0u=uvArray[index1*2+0];
					line0.p0v=uvArray[index1*2+1];
					line0.p1u=uvArray[index2*2+0];
					line0.p1v=uvArray[index2*2+1];
				}
			}
			
			if(addLine[2]==1)
			{
				line0=addNewLineToEnd();
				line0.p0x=p2x;
				line0.p0y=p2y;
				line0.p0z=p2z;
				line0.p1x=p0x;
				line0.p1y=p0y;
				line0.p1z=p0z;
				line0.indice0=index2;
				line0.indice1=index0;
				if(hasUV==true)
				{
					line0.p0u=uvArray[index2*2+0];
					line0.p0v=uvArray[index2*2+1];
					line0.p1u=uvArray[index0*2+0];
					line0.p1v=uvArray[index0*2+1];
				}
			}
		}
		
		setCapacity(numLines);
		
		// reorder so each line is followed by the line starting at its end point
		for(i=0;i<numLines;i++)
		{
			// Provisional links to the array neighbours: -1 before the first segment and numLines
			// after the last. calculatePrevNextIndexes overwrites them when it runs, since dispose
			// cleared its flag.
			lineArray[i].indexPrev=i-1;
			lineArray[i].indexNext=i+1;
			
			// Compared as floats because every coordinate here came from the float locArray.
			p0x=(float)lineArray[i].p1x;
			p0y=(float)lineArray[i].p1y;
			p0z=(float)lineArray[i].p1z;
			
			// Searches later segments for one that starts at this segment's end and moves it to
			// i+1 by shifting the segments in between right by one slot. Example: [A,C,B], where A
			// ends at B's start, becomes [A,B,C].
			for(j=i+1;j<numLines;j++)
			{
				if(lineArray[j].p0x==p0x && lineArray[j].p0y==p0y && lineArray[j].p0z==p0z)
				{
					line0=lineArray[j];
				    for(k=j;k>=i+2;k--)
				    	lineArray[k]=lineArray[k-1];
				    lineArray[i+1]=line0;
					break;
				}
			}
		}
	}
	
	//##########################################################################################
	//##########################################################################################
	//### createPathFromShape
	//##########################################################################################
	//##########################################################################################
	public void createPathFromShape(shape sourceShape)
	{
		createPathFromMesh(sourceShape.locArray,sourceShape.uvArray,sourceShape.indiceArray,sourceShape.numIndices);
	}

    //##########################################################################################
    //##########################################################################################
	//### createPathOfRectangle
	//##########################################################################################
    //##########################################################################################
	public void createPathOfRectangle(double width,double height)
	{
		dispose();

		hasUV=true;
		
		// width and height act as half-extents, so the corners are at plus or minus width and
		// height, with z=0. The sides run bottom, right, top, left, each starting at the previous
		// side's end, and the last four arguments map the corners onto the 0..1 UV square.
		setCapacity(4);
		addLineToEnd(new lineSegment(-width, -height, 0, width, -height, 0, 0, 0, 1, 0));
		addLineToEnd(new lineSegment(width, -height, 0, width, height, 0, 1, 0, 1, 1));
		addLineToEnd(new lineSegment(width, height, 0, -width, height, 0, 1, 1, 0, 1));
		addLineToEnd(new lineSegment(-width, height, 0, -width, -height, 0, 0, 1, 0, 0));
	}
	
    //##########################################################################################
    //##########################################################################################
	//### createPathOfOval
	//##########################################################################################
    //##########################################################################################
	public void createPathOfOval(double horizontalRadius,double verticalRadius,int roughness)
	{
		int i,j;
		double angle,a,xLoc,yLoc;
		
		dispose();

		hasUV=true;
		
		setCapacity(roughness);

		// a is half the point count, so angle i*PI/a equals i*2*PI/roughness and spaces roughness
		// points evenly around the ellipse. Example with roughness 4: angles 0, PI/2, PI and 3PI/2
		// give (h,0), (0,v), (-h,0) and (0,-v). The UVs map cos and sin from -1..1 into 0..1.
		a=(double)roughness*0.5;
		for(i=0;i<roughness;i++)
		{
			angle=(double)i*Math.PI/a;
			
			xLoc=Math.cos(angle);
			yLoc=Math.sin(angle);

			addLineToEnd(new lineSegment(xLoc*horizontalRadius, yLoc*verticalRadius, 0, 0, 0, 0, xLoc*0.5+0.5, yLoc*0.5+0.5, 0, 0));
		}
		
		// Only the start points were set above. Each line's end is now copied from the next line's
		// start, with the last wrapping to the first, so the loop closes exactly; the ends keep
		// z=0 as constructed.
		for(i=0;i<numLines;i++)
		{
			if(i==numLines-1)
				j=0;
			else
				j=i+1;
			
			lineArray[i].p1x=lineArray[j].p0x;
			lineArray[i].p1y=lineArray[j].p0y;
			lineArray[i].p1u=lineArray[j].p0u;
			lineArray[i].p1v=lineArray[j].p0v;
		}
	}
	
    //##########################################################################################
    //##########################################################################################
	//### createPathOfRoundRect
	//##########################################################################################
    //##########################################################################################
	public void createPathOfRoundRect(double rectWidth,double rectHeight,double ellipseWidth,double ellipseHeight,int roughness)
	{
		double offX,offY;
		boolean reversePath,reverseX,reverseY;
		double p0x,p0y,p1x,p1y,p0u,p0v,p1u,p1v;
		double angle;
		int i;
		int quarterLines;
		
		dispose();
		
		// Negative ellipse sizes select concave corners, with arcs centred on the rectangle's
		// corner rather than inside it. Negative rectangle sizes are made positive here and
		// mirrored back at the end.
		reverseX=reverseY=reversePath=false;
		if(ellipseWidth<0 || ellipseHeight<0)
			reversePath=true;
		if(ellipseWidth<0) 
			ellipseWidth=-ellipseWidth;
		if(ellipseHeight<0) 
			ellipseHeight=-ellipseHeight;
		if(rectWidth<0)
			reverseX=true;
		if(rectHeight<0)
			reverseY=true;
		if(reverseX==true)
			rectWidth=-rectWidth;
		if(reverseY==true)
			rectHeight=-rectHeight;
		
		// The fraction of the UV range taken by one corner. The rectangle spans 2*rectWidth, so
		// rectWidth 10 with ellipseWidth 2 gives offX 0.1, and the top side runs from u=0.9 to
		// u=0.1.
		offX=ellipseWidth/(rectWidth*2);
		offY=ellipseHeight/(rectHeight*2);
		
		hasUV=true;
		
		setCapacity(roughness*4+4);
		
		// Fills every slot with an empty segment so the code below can set the slots by index in
		// any order.
		for(i=0;i<arraySize;i++)
			addNewLineToEnd();
		
		// each quarter holds its corner lines followed by one straight side
		quarterLines=roughness+1;
		// The straight sides sit at indices roughness, 2*roughness+1, 3*roughness+2 and
		// 4*roughness+3, running top, left, bottom and right. The upper-right arc occupies indices
		// 0 to roughness-1.
		i=roughness;
		lineArray[i].setLine(
				rectWidth-ellipseWidth, rectHeight, 0,
				-rectWidth+ellipseWidth, rectHeight, 0,
				1-offX,1,offX,1);
		i+=quarterLines;
		lineArray[i].setLine(
				-rectWidth, rectHeight-ellipseHeight, 0,
				-rectWidth, -rectHeight+ellipseHeight, 0,
				0, 1-offY,0,offY);
		i+=quarterLines;
		lineArray[i].setLine(
				-rectWidth+ellipseWidth, -rectHeight, 0,
				rectWidth-ellipseWidth, -rectHeight, 0,
				offX,0,1-offX,0);
		i+=quarterLines;
		lineArray[i].setLine(
				rectWidth, -rectHeight+ellipseHeight, 0,
				rectWidth, rectHeight-ellipseHeight, 0,
				1, offY,1,1-offY);
		
		// The first arc line starts at the right side's end, which closes the loop from the last
		// line back to the first.
		p1x=lineArray[i].p1x;
		p1y=lineArray[i].p1y;
		p1u=lineArray[i].p1u;
		p1v=lineArray[i].p1v;
		
		// Builds the upper-right arc point by point and mirrors each line into the other three
		// corners. Convex arcs are centred at (rectWidth-ellipseWidth, rectHeight-ellipseHeight)
		// with angle i*PI/2/roughness. Concave arcs are centred on the corner (rectWidth,
		// rectHeight) and sweep downward from -PI/2. The last point is copied from the top side's
		// start, so the arc meets that side exactly.
		for(i=1;i<=roughness;i++)
		{
			if(i==roughness)
			{
				p0x=lineArray[roughness].p0x;
				p0y=lineArray[roughness].p0y;
				p0u=lineArray[roughness].p0u;
				p0v=lineArray[roughness].p0v;
			}
			else
			{
				if(reversePath==true)
				{
					angle=-Math.PI/2.0-(double)i*Math.PI/2.0/(double)roughness;
					
					p0x=Math.cos(angle)*ellipseWidth+rectWidth;
					p0y=Math.sin(angle)*ellipseHeight+rectHeight;
					p0u=1-(-Math.cos(angle))*offX;
					p0v=1-(-Math.sin(angle))*offY;
				}
				else
				{
					angle=(double)i*Math.PI/2.0/(double)roughness;
					
					p0x=Math.cos(angle)*ellipseWidth+rectWidth-ellipseWidth;
					p0y=Math.sin(angle)*ellipseHeight+rectHeight-ellipseHeight;
					p0u=1-(1-(Math.cos(angle)))*offX;
					p0v=1-(1-(Math.sin(angle)))*offY;
				}
			}

			// Copies mirrored in a single axis swap start and end, so every line keeps running the
			// same way around; the third quarter is point-reflected and keeps the order. Example
			// for roughness 2: the top side is slot 2, the upper-left arc fills slots 3 and 4 (i=2
			// then i=1), and the left side is slot 5. Mirrored copies also mirror u or v as 1
			// minus the value.
			lineArray[i-1].setLine(p1x, p1y, 0, p0x, p0y, 0, p1u, p1v, p0u, p0v);
			
			lineArray[quarterLines*2-i-1].setLine(-p0x, p0y, 0, -p1x, p1y, 0, 1-p0u, p0v, 1-p1u, p1v);
			lineArray[quarterLines*2+i-1].setLine(-p1x, -p1y, 0, -p0x, -p0y, 0, 1-p1u, 1-p1v, 1-p0u, 1-p0v);
			lineArray[quarterLines*4-i-1].setLine(p0x, -p0y, 0, p1x, -p1y, 0, p0u, 1-p0v, p1u, 1-p1v);
			
			p1x=p0x;
			p1y=p0y;
			p1u=p0u;
			p1v=p0v;
		}
		
		// Mirroring a single axis back while keeping the line order reverses the path's winding.
		if(reverseX==true)
		{
		    for(i=0;i<numLines;i++)
		    {
		    	lineArray[i].p0x=-lineArray[i].p0x;
		    	lineArray[i].p1x=-lineArray[i].p1x;
		    }
		}
		
		if(reverseY==true)
		{
		    for(i=0;i<numLines;i++)
		    {
		    	lineArray[i].p0y=-lineArray[i].p0y;
		    	lineArray[i].p1y=-lineArray[i].p1y;
		    }
		}

		// When the ellipse fills the whole width or height, the matching straight sides have zero
		// length; for example, rectWidth 5 with ellipseWidth 5 makes the top and bottom sides
		// single points. Those lines are removed.
		if(ellipseWidth==rectWidth || ellipseHeight==rectHeight)
		    removeEmptyLines();
	}
	
    //##########################################################################################
    //##########################################################################################
	//###
	//###
	//### New Shape Methods
	//###
	//###
	//###    
	//### This collection of methods create a new shape based on the existing linePath.
    //##########################################################################################
    //##########################################################################################
		
	//##########################################################################################
	//##########################################################################################
	//### newMeshJoiningPath
	//##########################################################################################
	//##########################################################################################
	public shape newMeshJoiningPath(linePath join)
	{
		shape resultShape;
		int addPath0,addPath1;
		boolean joinStart,joinEnd;
		int vertexIndex,uvIndex,locIndex,i,numTriangles;
		int endVertexIndex,nextVertexIndex;
		
		// Pairs line i of this path with line i of join, so join needs at least as many lines.
		// Fewer lines in join, or an empty path, yields an empty shape.
		if(join.numLines<numLines || numLines==0)
			return(new shape());
		
		// A shared first start point or last end point is stored only once, which turns that end's
		// quad into a single triangle.
		if(lineArray[0].p0x==join.lineArray[0].p0x && lineArray[0].p0y==join.lineArray[0].p0y && lineArray[0].p0z==join.lineArray[0].p0z)
			addPath0=1;
		else
			addPath0=0;
		
		if(lineArray[numLines-1].p1x==join.lineArray[join.numLines-1].p1x && lineArray[numLines-1].p1y==join.lineArray[join.numLines-1].p1y && lineArray[numLines-1].p1z==join.lineArray[join.numLines-1].p1z)
			addPath1=1;
		else
			addPath1=0;
		
		// A single line that shares both ends would produce no area, so an empty shape is
		// returned.
		if(addPath0==1 && addPath1==1 && numLines==1)
			return(new shape());
		
		// Two triangles and four vertices per line, minus one of each for every shared end.
		// Example: 3 lines sharing only the start give 5 triangles and 11 vertices.
		numTriangles=numLines*2;
		if(addPath0==1)
			numTriangles--;
		if(addPath1==1)
			numTriangles--;
		
		resultShape=new shape();
		
		resultShape.numVertices=numLines*4;
		if(addPath0==1)
			resultShape.numVertices--;
		if(addPath1==1)
			resultShape.numVertices--;
		resultShape.locArray=new float[resultShape.numVertices*3];

		if(hasUV==true)
		{
			resultShape.useUV=hasUV;
			resultShape.uvArray=new float[resultShape.numVertices*2];
		}
		
		resultShape.numIndices=0;
		resultShape.indiceArray=new int[numTriangles*3];

		vertexIndex=0;
		uvIndex=0;
		locIndex=0;
		for(i=0;i<numLines;i++)
		{
			// a shared start or end point is stored only once
			if(i==0 && addPath0==1)
				joinStart=false;
			else
				joinStart=true;
			
			if(i==numLines-1 && addPath1==1)
				joinEnd=false;
			else
				joinEnd=true;
			
			// Per line, the vertices are this start, join start (unless shared), this end and join
			// end (unless shared). Neighbouring lines don't share vertices, so each quad has its
			// own positions and UVs.
			resultShape.locArray[locIndex++]=(float)lineArray[i].p0x;
			resultShape.locArray[locIndex++]=(float)lineArray[i].p0y;
			resultShape.locArray[locIndex++]=(float)lineArray[i].p0z;
			if(joinStart==true)
			{
				resultShape.locArray[locIndex++]=(float)join.lineArray[i].p0x;
				resultShape.locArray[locIndex++]=(float)join.lineArray[i].p0y;
				resultShape.locArray[locIndex++]=(float)join.lineArray[i].p0z;
			}

			resultShape.locArray[locIndex++]=(float)lineArray[i].p1x;
			resultShape.locArray[locIndex++]=(float)lineArray[i].p1y;
			resultShape.locArray[locIndex++]=(float)lineArray[i].p1z;
			if(joinEnd==true)
			{
				resultShape.locArray[locIndex++]=(float)join.lineArray[i].p1x;
				resultShape.locArray[locIndex++]=(float)join.lineArray[i].p1y;
				resultShape.locArray[locIndex++]=(float)join.lineArray[i].p1z;
			}
			
			if(hasUV==true)
			{
				resultShape.uvArray[uvIndex++]=(float)lineArray[i].p0u;
				resultShape.uvArray[uvIndex++]=(float)lineArray[i].p0v;
				if(joinStart==true)
				{
					resultShape.uvArray[uvIndex++]=(float)join.lineArray[i].p0u;
					resultShape.uvArray[uvIndex++]=(float)join.lineArray[i].p0v;
				}
				
				resultShape.uvArray[uvIndex++]=(float)lineArray[i].p1u;
				resultShape.uvArray[uvIndex++]=(float)lineArray[i].p1v;
				if(joinEnd==true)
				{
					resultShape.uvArray[uvIndex++]=(float)join.lineArray[i].p1u;
					resultShape.uvArray[uvIndex++]=(float)join.lineArray[i].p1v;
				}
			}
			
			// endVertexIndex is this line's end vertex and endVertexIndex+1 is the join end. The
			// first triangle is this end, this start, join start; the second is join start (or
			// this start when shared), join end, this end. Example with no sharing: vertices 0 to
			// 3 give triangles (2,0,1) and (1,3,2).
			endVertexIndex=vertexIndex+(joinStart==true ? 2:1);
			nextVertexIndex=endVertexIndex+(joinEnd==true ? 2:1);
			
			if(joinStart==true)
			{
				resultShape.indiceArray[resultShape.numIndices++]=endVertexIndex;
				resultShape.indiceArray[resultShape.numIndices++]=vertexIndex;
				resultShape.indiceArray[resultShape.numIndices++]=vertexIndex+1;
			}
			
			if(joinEnd==true)
			{
				resultShape.indiceArray[resultShape.numIndices++]=(joinStart==true ? vertexIndex+1:vertexIndex);
				resultShape.indiceArray[resultShape.numIndices++]=endVertexIndex+1;
				resultShape.indiceArray[resultShape.numIndices++]=endVertexIndex;
			}
			
			vertexIndex=nextVertexIndex;
		}
		
		return(resultShape);
	}
	
	//##########################################################################################
	//##########################################################################################
	//### newMeshOfFill
	//##########################################################################################
	//##########################################################################################
	public shape newMeshOfFill(float centerX,float centerY,float centerZ,float centerU,float centerV)
	{
		shape resultShape;
		int i,locIndex,uvIndex;

		if(numLines==0)
			return(new shape());
		
		resultShape=new shape();
		
		// Three unshared vertices per line (start, end and the given centre), so the fill is a fan
		// of one triangle from every line to the centre.
		resultShape.numVertices=numLines*(2+1);
		resultShape.locArray=new float[resultShape.numVertices*3];
		resultShape.uvArray=null;

		if(hasUV==true)
		{
			resultShape.useUV=hasUV;
			resultShape.uvArray=new float[resultShape.numVertices*2];
		}
		
		resultShape.numIndices=0;
		resultShape.indiceArray=new int[numLines*3];

		// every line forms a triangle with the center point
		locIndex=0;
		uvIndex=0;
		for(i=0;i<numLines;i++)
		{
			resultShape.locArray[locIndex++]=(float)lineArray[i].p0x;
			resultShape.locArray[locIndex++]=(float)lineArray[i].p0y;
			resultShape.locArray[locIndex++]=(float)lineArray[i].p0z;

			resultShape.locArray[locIndex++]=(float)lineArray[i].p1x;
			resultShape.locArray[locIndex++]=(float)lineArray[i].p1y;
			resultShape.locArray[locIndex++]=(float)lineArray[i].p1z;
			
			resultShape.locArray[locIndex++]=centerX;
			resultShape.locArray[locIndex++]=centerY;
			resultShape.locArray[locIndex++]=centerZ;
			
			if(hasUV==true)
			{
				resultShape.uvArray[uvIndex++]=(float)lineArray[i].p0u;
				resultShape.uvArray[uvIndex++]=(float)lineArray[i].p0v;
				
				resultShape.uvArray[uvIndex++]=(float)lineArray[i].p1u;
				resultShape.uvArray[uvIndex++]=(float)lineArray[i].p1v;
				
				resultShape.uvArray[uvIndex++]=centerU;
				resultShape.uvArray[uvIndex++]=centerV;
			}
			
			// The array index is evaluated before numIndices++ increments it, so each slot stores
			// its own position: the first line stores 0, 1, 2 and the next 3, 4, 5.
			resultShape.indiceArray[resultShape.numIndices]=resultShape.numIndices++;
			resultShape.indiceArray[resultShape.numIndices]=resultShape.numIndices++;
			resultShape.indiceArray[resultShape.numIndices]=resultShape.numIndices++;
		}
		
		return(resultShape);
	}
	
	//##########################################################################################
	//##########################################################################################
	//### newMeshOfStroke
	//##########################################################################################
	//##########################################################################################
	public shape newMeshOfStroke(double strokeWidth,double addU,double addV,boolean reversePath)
	{
		linePath newLine;
		shape resultShape;
		boolean reversePolygon;
		boolean clockwise;
		
		if(numLines==0)
			return(new shape());
		
		// Computing join angles and perpendiculars on this path first means the copy below
		// inherits them, and expand on the copy doesn't recompute them.
		calculateJoinAngles();
		calculatePerpendiculars();
		
		reversePolygon=false;
		clockwise=false;
		if(numLines!=0)
			clockwise=lineArray[0].clockwise;
		// The winding of the first segment decides the side: for a clockwise path the width is
		// negated, so expand moves the same way relative to the winding. The join order then
		// depends only on the sign of the width passed in. A positive width joins this path to the
		// expanded copy; a negative one joins the copy to this path, which flips the triangle
		// orientation.
		if(clockwise==true)
			strokeWidth=-strokeWidth;
		if(strokeWidth<0)
			reversePolygon=true;
		
		newLine=new linePath(this);
		// Only the copy is expanded; this path is left as it was.
		newLine.expand(strokeWidth,addU,addV);
		
		if(reversePolygon!=clockwise)
			resultShape=newLine.newMeshJoiningPath(this);
		else
			resultShape=newMeshJoiningPath(newLine);
		
		// With reversePath set, this path takes over the expanded outline and its previous
		// segments pass to newLine, which is then disposed.
		if(reversePath==true)
			swap(newLine);
		
		newLine.dispose();
		
		return(resultShape);
	}

	//##########################################################################################
	//##########################################################################################
	//### newMeshOfPathStroke
	//##########################################################################################
	//##########################################################################################
	public shape newMeshOfPathStroke(linePath pathShape,double addU,double addV,boolean reversePath)
	{
		int loopLineSegment;
		int i,numRad,r;
		lineSegment line,nextLine; 
		linePath pathConnect,pathFull,pathNext;
		shape resultShape,newPath;
		double rad,offU,offV,a;
		
		if(numLines==0)
			return(new shape());
		
		calculateJoinAngles();
		calculatePerpendiculars();
		
		// Sets the caller's profile hasUV to match this path, so the copies made from the profile
		// produce UVs exactly when this path has them.
		pathShape.hasUV=hasUV;
		
		resultShape=new shape();
		
		for(loopLineSegment=0;loopLineSegment<numLines;loopLineSegment++)
		{
			line=lineArray[loopLineSegment];
			rad=line.perpAngle;
			
			// pathConnect is the profile turned to the segment's perpendicular and placed at the
			// segment's start; pathFull is the same profile placed at the end. Joining them sweeps
			// the profile along the segment, with the profile's own coordinates taken relative to
			// the origin.
			pathConnect=new linePath(pathShape);
			pathConnect.rotate2D(rad);
			pathFull=new linePath(pathConnect);
			
			if(line.clockwise==true)
				rad+=Math.PI;
			offU=Math.cos(rad)*addU;
			offV=Math.sin(rad)*addV;
			
			// Every UV of a profile copy starts at the segment's UV at that end and is then pushed
			// along the perpendicular by up to (offU,offV), ramping with position in the profile.
			// Example with 4 profile lines: line i runs from i/4 to (i+1)/4 of the offset, or the
			// reverse when reversePath is set.
			for(i=0;i<pathConnect.numLines;i++)
			{
				pathConnect.lineArray[i].p1u=pathConnect.lineArray[i].p0u=line.p0u;
				pathConnect.lineArray[i].p1v=pathConnect.lineArray[i].p0v=line.p0v;
				
				a=(double)i/(double)pathConnect.numLines;
				if(reversePath==true)
					a=1-a;
				pathConnect.lineArray[i].p0u+=offU*a;
				pathConnect.lineArray[i].p0v+=offV*a;
				a=(double)(i+1)/(double)pathConnect.numLines;
				if(reversePath==true)
					a=1-a;
				pathConnect.lineArray[i].p1u+=offU*a;
				pathConnect.lineArray[i].p1v+=offV*a;
			}

			for(i=0;i<pathFull.numLines;i++)
			{
				pathFull.lineArray[i].p1u=pathFull.lineArray[i].p0u=line.p1u;
				pathFull.lineArray[i].p1v=pathFull.lineArray[i].p0v=line.p1v;
				
				a=(double)i/(double)pathFull.numLines;
				if(reversePath==true)
					a=1-a;
				pathFull.lineArray[i].p0u+=offU*a;
				pathFull.lineArray[i].p0v+=offV*a;
				a=(double)(i+1)/(double)pathFull.numLines;
				if(reversePath==true)
					a=1-a;
				pathFull.lineArray[i].p1u+=offU*a;
				pathFull.lineArray[i].p1v+=offV*a;
			}

			pathConnect.offset(line.p0x,line.p0y,line.p0z);
			pathFull.offset(line.p1x,line.p1y,line.p1z);
			
			newPath=pathConnect.newMeshJoiningPath(pathFull);
			
			// Each segment's sweep is merged into the single result shape as soon as it is built.
			resultShape.merge(newPath,true);
			
			// Only positive join angles with a successor get filler: the profile is rotated around
			// the shared corner in numRad steps, and each step is joined to the previous one.
			// Example: a joinAngle1 of PI/2 gives 12 steps, and a tiny angle still gets one. The
			// last step uses the next segment's perpAngle exactly, so the filler ends where the
			// next segment's sweep begins.
			if(line.indexNext>=0 && line.joinAngle1>0)
			{
				nextLine=lineArray[line.indexNext];
				
				// round the join in steps of about 7.5 degrees
				numRad=(int)(line.joinAngle1*24.0/Math.PI+0.5);
				if(numRad==0)
					numRad=1;
				for(r=1;r<=numRad;r++)
				{
					if(r==numRad)
						rad=nextLine.perpAngle;
					else
						rad=line.perpAngle+line.joinAngle1*(double)r/(double)numRad;
					
					// The profile left behind is disposed. After each step the newest copy becomes
					// pathFull, so the next step joins from it.
					pathConnect.dispose();
					pathNext=new linePath(pathShape);
					pathNext.rotate2D(rad);
					
					if(nextLine.clockwise==true)
						rad+=Math.PI;
					offU=Math.cos(rad)*addU;
					offV=Math.sin(rad)*addV;
					
					for(i=0;i<pathNext.numLines;i++)
					{
						pathNext.lineArray[i].p1u=pathNext.lineArray[i].p0u=nextLine.p0u;
						pathNext.lineArray[i].p1v=pathNext.lineArray[i].p0v=nextLine.p0v;
						
						a=(double)i/(double)pathNext.numLines;
						if(reversePath==true)
							a=1-a;
						pathNext.lineArray[i].p0u+=offU*a;
						pathNext.lineArray[i].p0v+=offV*a;
						a=(double)(i+1)/(double)pathNext.numLines;
						if(reversePath==true)
							a=1-a;
						pathNext.lineArray[i].p1u+=offU*a;
						pathNext.lineArray[i].p1v+=offV*a;
					}
					
					pathNext.offset(nextLine.p0x,nextLine.p0y,nextLine.p0z);

					newPath=pathFull.newMeshJoiningPath(pathNext);
					
					resultShape.merge(newPath,true);
					
					pathConnect=pathFull;
					pathFull=pathNext;
				}
			}
			
			pathConnect.dispose();
			pathFull.dispose();
		}
		
		return(resultShape);
	}

	//##########################################################################################
	//##########################################################################################
	//### newMeshOfExtrude
	//##########################################################################################
	//##########################################################################################
	public shape newMeshOfExtrude(double depth,double scaleX,double scaleY,double addU,double addV)
	{
		linePath newLine;
		shape resultShape;
		
		if(numLines==0)
			return(new shape());
		
		// Computed on this path before copying, so the copy inherits the cached data.
		calculateJoinAngles();
		calculatePerpendiculars();
		
		newLine=new linePath(this);
		// A zero-distance expand keeps the outline's lines and only shifts the UVs along each
		// perpendicular, and it is skipped without UVs. The copy is then scaled in x and y about
		// the origin and moved to z = -depth, and the side band joins this path to it.
		if(hasUV==true)
			newLine.expand(0,addU,addV);
		newLine.scale(scaleX,scaleY);
		newLine.offset(0,0,-depth);
		
		resultShape=newMeshJoiningPath(newLine);
		
		newLine.dispose();
		
		return(resultShape);
	}

	//##########################################################################################
	//##########################################################################################
	//### newMeshOfBevel
	//##########################################################################################
	//##########################################################################################
	public shape newMeshOfBevel(double depth,double strokeWidth,double addU,double addV,boolean texture)
	{
		linePath newLine1,newLine2;
		shape resultShape;
		
		if(numLines==0)
			return(new shape());
		
		calculateJoinAngles();
		calculatePerpendiculars();
		
		newLine1=new linePath(this);
		// Without texture, newLine1 is the outline expanded by strokeWidth at z = -depth, and one
		// band joins this path to it. With texture, newLine1 keeps the outline's lines with only
		// UVs shifted, at full depth. newLine2 is expanded by strokeWidth with half the UV shift
		// and sits at half depth. Two bands then join this path to newLine2 and newLine2 to
		// newLine1, going out and back in.
		newLine1.expand((texture==true ? 0:strokeWidth),addU,addV);
		newLine1.offset(0,0,-depth);
		
		if(texture==false)
		{
			resultShape=newMeshJoiningPath(newLine1);
		}
		else
		{
			newLine2=new linePath(this);
			newLine2.expand(strokeWidth,addU*0.5,addV*0.5);
			newLine2.offset(0,0,-depth*0.5);
			
			resultShape=newMeshJoiningPath(newLine2);
			resultShape.merge(newLine2.newMeshJoiningPath(newLine1),true);
			
			newLine2.dispose();
		}

		// Set after the merge, so useUV follows this path's hasUV in both variants.
		resultShape.useUV=hasUV;
		
		newLine1.dispose();
		
		return(resultShape);
	}
}
