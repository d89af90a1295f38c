/*
 * Holds one segment between two 3D end points, each end carrying its own UV pair, along with
 * cached values derived from it and links to neighbouring segments. The cached deltas, length and
 * angles are not kept in step by the setters or the matrix methods. calculateDimensions must run
 * first, then calculateAngle and calculatePerpendicular, and calculateAngle must have run on both
 * segments before calculateJoinAngle. reverseLine and the inverseLine methods patch the cached
 * values in place rather than recomputing them.
 */
package rendering.paths;

import rendering.math.matrix3x3;
import rendering.math.matrix4x4;

public class lineSegment {
	
	public double p0x;
	public double p0y;
	public double p0z;
	public double p1x;
	public double p1y;
	public double p1z;	
	
	public double p0u;
	public double p0v;
	public double p1u;
	public double p1v;
	
	public double deltaX;
	public double deltaY;
	public double deltaZ;	
	public double length;
	public double angle;
	public double perpAngle;
	public double joinAngle0;
	public double joinAngle1;	
	public int indice0;
	public int indice1;	
	
	/**
	 * -1 marks no linked neighbour; both coordinate constructors start these at -1.
	 */
	public int indexPrev;
	public int indexNext;	
	
	public boolean clockwise;
	
	/**
	 * Coordinates, UVs and cached values stay at zero until set.
	 */
	public lineSegment () {
		indexPrev = -1;
		indexNext = -1;
	}
	
	public lineSegment(lineSegment line) {
		duplicate(line);
	}
	
	public lineSegment(double a0x,double a0y,double a0z,
			           double a1x,double a1y,double a1z,
			           double a0u,double a0v,double a1u,double a1v) {
		p0x = a0x;
		p0y = a0y;
		p0z = a0z;
		
		p1x = a1x;
		p1y = a1y;
		p1z = a1z;
		
		p0u = a0u;
		p0v = a0v;
		p1u = a1u;
		p1v = a1v;
		
		indexPrev = -1;
		indexNext = -1;
		clockwise = false;		
	}
	
	public lineSegment(double a0x,double a0y,double a0z,
	                   double a1x,double a1y,double a1z) {
		p0x = a0x;
		p0y = a0y;
		p0z = a0z;
		
		p1x = a1x;
		p1y = a1y;
		p1z = a1z;
		
		p0u = 0;
		p0v = 0;
		p1u = 0;
		p1v = 0;
		
		indexPrev = -1;
		indexNext = -1;	
		
		clockwise = false;
	}
	
	/**
	 * Keeps the neighbour links and cached values, so call calculateDimensions again after moving
	 * the ends.
	 */
	public void setLine(double a0x,double a0y,double a0z,
	        			double a1x,double a1y,double a1z,
	        			double a0u,double a0v,double a1u,double a1v) {
		p0x = a0x;
		p0y = a0y;
		p0z = a0z;
	
		p1x = a1x;
		p1y = a1y;
		p1z = a1z;
	
		p0u = a0u;
		p0v = a0v;
		p1u = a1u;
		p1v = a1v;
		
		clockwise = false;
	}	
	
	/**
	 * Leaves the UV pairs as they were.
	 */
	public void setLine(double a0x,double a0y,double a0z,
						double a1x,double a1y,double a1z) {
		p0x = a0x;
		p0y = a0y;
		p0z = a0z;
	
		p1x = a1x;
		p1y = a1y;
		p1z = a1z;
		
		clockwise = false;
	}		
	
	/**
	 * Copies every field, including cached values, indices and neighbour links.
	 */
	public void duplicate(lineSegment line) {
		p0x = line.p0x;
		p0y = line.p0y;
		p0z = line.p0z;
		
		p1x = line.p1x;
		p1y = line.p1y;
		p1z = line.p1z;
		
		p0u = line.p0u;
		p0v = line.p0v;
		p1u = line.p1u;
		p1v = line.p1v;
		
		deltaX = line.deltaX;
		deltaY = line.deltaY;
		deltaZ = line.deltaZ;
		
		length = line.length;
		
		angle = line.angle;
		perpAngle = line.perpAngle;
		
		joinAngle0 = line.joinAngle0;
		joinAngle1 = line.joinAngle1;		
		
		indice0 = line.indice0;
		indice1 = line.indice1;   		
		indexPrev = line.indexPrev;
		indexNext = line.indexNext;		
		clockwise = line.clockwise;
	}	
	
	/**
	 * unitVector needs at least three slots. Deltas (3,4,0) with length 5 give (0.6,0.8,0), while
	 * a zero length yields a zero vector instead of dividing by zero.
	 */
	public void normalize (double[] unitVector) {
		if (length == 0)
			unitVector[0] = unitVector[1] = unitVector[2] = 0;
		else {
			double ooLength = 1.0 / length;
			unitVector[0] = deltaX*ooLength;
			unitVector[1] = deltaY*ooLength;
			unitVector[2] = deltaZ*ooLength;
		}			
	}
	
	public void calculateDimensions() {
		deltaX = p1x - p0x;
		deltaY = p1y - p0y;
		deltaZ = p1z - p0z;	
		
		length = Math.sqrt(deltaX*deltaX + deltaY*deltaY + deltaZ*deltaZ);
	}	
	
	public void calculateAngle() {
		// The result lies in (-π, π]; for example, delta (0,1) gives π/2.
		angle = Math.atan2(deltaY,deltaX);
	}	
	
	public void calculatePerpendicular() {
		// Gives the direction turned by -90°: delta (1,0) gives atan2(-1,0) = -π/2.
		perpAngle = Math.atan2(-deltaX,deltaY);
	} 		
	
	/**
	 * Stores the turn from this segment to the next, wrapped into [-π, π], and gives the next
	 * segment the negated value at its start. For angle 170° and next angle -170°, the raw -340°
	 * becomes +20°, and nextLine.joinAngle0 becomes -20°. A null next sets 0.
	 */
	public void calculateJoinAngle(lineSegment nextLine) {
		if (nextLine != null) {
			joinAngle1 = nextLine.angle - angle;
			
			if (joinAngle1 > Math.PI)
				joinAngle1 -= (2.0*Math.PI);
			else if (joinAngle1 < (-Math.PI))
				joinAngle1 += (2.0*Math.PI);			

			nextLine.joinAngle0 = -joinAngle1;
		}
		else
			joinAngle1 = 0;
	}
	
	/**
	 * Uses a column-major matrix with translation in slots 12–14 and w taken as 1. UVs and cached
	 * deltas are not touched.
	 */
	public void applyMatrix (matrix4x4 m) {
		// Temporaries are needed because each new coordinate reads all three original ones.
		double tx = p0x;
		double ty = p0y;
		double tz = p0z; 
		
		p0x = tx*m.matrix[0] + ty*m.matrix[4] + tz*m.matrix[8] + m.matrix[12];
		p0y = tx*m.matrix[1] + ty*m.matrix[5] + tz*m.matrix[9] + m.matrix[13];
		p0z = tx*m.matrix[2] + ty*m.matrix[6] + tz*m.matrix[10] + m.matrix[14];
		
		tx = p1x;
		ty = p1y; 
		tz = p1z;   		
		
		p1x = tx*m.matrix[0] + ty*m.matrix[4] + tz*m.matrix[8] + m.matrix[12];
		p1y = tx*m.matrix[1] + ty*m.matrix[5] + tz*m.matrix[9] + m.matrix[13];
		p1z = tx*m.matrix[2] + ty*m.matrix[6] + tz*m.matrix[10] + m.matrix[14];
	}
	
	/**
	 * Applies a column-major 3x3 matrix with translation in slots 6 and 7 to x and y only; z is
	 * unchanged.
	 */
	public void apply2DMatrix (matrix3x3 m) {
		double tx = p0x;
		double ty = p0y; 
		
		p0x = tx*m.matrix[0] + ty*m.matrix[3] + m.matrix[6];
		p0y = tx*m.matrix[1] + ty*m.matrix[4] + m.matrix[7];
		
		tx = p1x;
		ty = p1y; 
		
		p1x = tx*m.matrix[0] + ty*m.matrix[3] + m.matrix[6];
		p1y = tx*m.matrix[1] + ty*m.matrix[4] + m.matrix[7];
	}
	
	/**
	 * Uses the same 2D affine form as apply2DMatrix, applied to the texture coordinates.
	 */
	public void applyUVMatrix (matrix3x3 m) {
		double tx = p0u;
		double ty = p0v; 
		
		p0u = tx*m.matrix[0] + ty*m.matrix[3] + m.matrix[6];
		p0v = tx*m.matrix[1] + ty*m.matrix[4] + m.matrix[7];
		
		tx = p1u;
		ty = p1v; 
		
		p1u = tx*m.matrix[0] + ty*m.matrix[3] + m.matrix[6];
		p1v = tx*m.matrix[1] + ty*m.matrix[4] + m.matrix[7];
	}	
	
	/**
	 * Swaps the ends so direction flips while length stays the same. The join angles trade places
	 * and change sign, because the old end join is now the start join.
	 */
	public void reverseLine () {
		double tx;
		
		tx = p0x;
		p0x = p1x;
		p1x = tx;
		
		tx = p0y;
		p0y = p1y;
		p1y = tx;
		
		tx = p0z;
		p0z = p1z;
		p1z = tx;	
		
		tx = p0u;
		p0u = p1u;
		p1u = tx;
		
		tx = p0v;
		p0v = p1v;
		p1v = tx;		
		
		deltaX = -deltaX;
		deltaY = -deltaY;
		deltaZ = -deltaZ;
		
		// Turning by π keeps the angle in range: π/2 becomes -π/2, and 0 becomes π.
		if (angle > 0)
			angle -= Math.PI;
		else
			angle += Math.PI;
		
		tx = joinAngle0;
		joinAngle0 = -joinAngle1;
		joinAngle1 = -tx;
		
		// The double temporary holds the int exactly, so the cast back is lossless.
		tx = indice0;
		indice0 = indice1;
		indice1 = (int) tx;
		
		tx = indexPrev;
		indexPrev = indexNext;
		indexNext = (int) tx;

		clockwise = !clockwise;
	}
	
	/**
	 * Mirrors across x, which reverses winding. With flipUV, u is mirrored too, for example 0.25
	 * becomes 0.75.
	 */
	public void inverseLineX (boolean flipUV) {
		p0x = -p0x;
		p1x = -p1x;
		
		if (flipUV) {
			p0u = 1.0 - p0u;
			p1u = 1.0 - p1u;
		}	
		
		deltaX = -deltaX;
		
		clockwise = !clockwise;
	}	
	
	public void inverseLineY(boolean flipUV) {
		p0y = -p0y;
		p1y = -p1y;
		
		if (flipUV) {
			p0v = 1.0 - p0v;
			p1v = 1.0 - p1v;
		}
		
		deltaY = -deltaY;
		
		clockwise = !clockwise;
	}
	
	/**
	 * Unlike the x and y mirrors, this leaves clockwise unchanged.
	 */
	public void inverseLineZ() {
		p0z = -p0z;
		p1z = -p1z;
		
		deltaZ = -deltaZ;	
	}
	
	public void inverseLineU() {
		p0u = 1.0 - p0u;
		p1u = 1.0 - p1u;	
	}
	
	public void inverseLineV() {
		p0v = 1.0 - p0v;
		p1v = 1.0 - p1v;		
	}
}
