/*
 * Stores a 4x4 transform as 16 doubles in column-major order and provides the operations a 3D
 * renderer needs: building matrices, composing them, inverting them and projecting points. Element
 * (row, col) lives at index col*4 + row, so the translation sits at 12, 13 and 14 and the fourth
 * row at 3, 7, 11 and 15. The create* methods overwrite every element. The in-place edits
 * (translate, scale, rotate, skew) multiply the current matrix on the right, and the pre* variants
 * multiply it on the left. project, unProject and unProjectFast run points between object space
 * and window coordinates using a separate projection matrix and a viewport array. project also
 * keeps its last clip-space depth in a field.
 */
package rendering.math;

/**
 * Mutable matrix whose fields are public, so callers may read or write the array directly. Every
 * method assumes the array has at least 16 elements.
 */
public class matrix4x4 {
	
	/**
	 * Column-major storage: index = col*4 + row. For example, multiplyVector3 computes x' = m[0]*x
	 * + m[4]*y + m[8]*z + m[12].
	 */
	public	double[]    	matrix;
	/**
	 * Written only by project, copied by copyMatrix and zeroed by the constructors. The other
	 * operations leave it as it is.
	 */
	public	double			renderProjectedDepth;

	/**
	 * Factor of pi/180. The degree-based rotation methods multiply their angle by it before
	 * calling sin and cos.
	 */
	private static final	double	kMathDegreesToRadian = 3.141592653589793 / 180.0;


	/**
	 * Allocates the array and fills it with the identity: ones at indices 0, 5, 10 and 15 and
	 * zeros elsewhere.
	 */
	public matrix4x4()
	{
		this.matrix = new double[16];
		this.matrix[12] = 0.0;
		this.matrix[13] = 0.0;
		this.matrix[14] = 0.0;
		this.matrix[15] = 1.0;
		this.matrix[0] = 1.0;
		this.matrix[4] = 0.0;
		this.matrix[8] = 0.0;
		this.matrix[1] = 0.0;
		this.matrix[5] = 1.0;
		this.matrix[9] = 0.0;
		this.matrix[2] = 0.0;
		this.matrix[6] = 0.0;
		this.matrix[10] = 1.0;
		this.matrix[3] = 0.0;
		this.matrix[7] = 0.0;
		this.matrix[11] = 0.0;
		this.renderProjectedDepth = 0.0;
	}
	
	/**
	 * Runs the default constructor first so the array exists, then copies all 16 elements and the
	 * depth field from m.
	 */
	public matrix4x4( matrix4x4 m)
	{
		this();
		copyMatrix(m);
	}
	
	/**
	 * Rewrites all 16 elements to the identity without allocating. renderProjectedDepth is not
	 * reset here.
	 */
	public void loadIdentity()
	{
		this.matrix[15] = 1.0;
		this.matrix[10] = 1.0;
		this.matrix[5] = 1.0;
		this.matrix[0] = 1.0;
		this.matrix[14] = 0.0;
		this.matrix[13] = 0.0;
		this.matrix[12] = 0.0;
		this.matrix[11] = 0.0;
		this.matrix[9] = 0.0;
		this.matrix[8] = 0.0;
		this.matrix[7] = 0.0;
		this.matrix[6] = 0.0;
		this.matrix[4] = 0.0;
		this.matrix[3] = 0.0;
		this.matrix[2] = 0.0;
		this.matrix[1] = 0.0;
	}
	
	/**
	 * Element-wise copy into the existing array, so this keeps its own array and never shares m's.
	 * Copying from itself changes nothing.
	 */
	public void copyMatrix( matrix4x4 m)
	{
		for (int i = 0; i < 16; i++)
			this.matrix[i] = m.matrix[i];
		this.renderProjectedDepth = m.renderProjectedDepth;
	}
	
	// Z of the translation part of the inverse matrix
	public double getEyeDepth()
	{
		// The first four values are the cofactors that invertMatrix stores at indices 0, 4, 8 and
		// 12. The fifth is the one it stores at index 14. The determinant is then expanded along
		// row 0 as m0*c0 + m1*c4 + m2*c8 + m3*c12. The result is inverse[14], the z of the
		// inverse's translation, computed without building the whole inverse.
		double eyeDepthX = this.matrix[5] * this.matrix[10] * this.matrix[15] - this.matrix[5] * this.matrix[11] * this.matrix[14] - this.matrix[9] * this.matrix[6] * this.matrix[15] + this.matrix[9] * this.matrix[7] * this.matrix[14] + this.matrix[13] * this.matrix[6] * this.matrix[11] - this.matrix[13] * this.matrix[7] * this.matrix[10];
		double eyeDepthY = -this.matrix[4] * this.matrix[10] * this.matrix[15] + this.matrix[4] * this.matrix[11] * this.matrix[14] + this.matrix[8] * this.matrix[6] * this.matrix[15] - this.matrix[8] * this.matrix[7] * this.matrix[14] - this.matrix[12] * this.matrix[6] * this.matrix[11] + this.matrix[12] * this.matrix[7] * this.matrix[10];
		double eyeDepthZ = this.matrix[4] * this.matrix[9] * this.matrix[15] - this.matrix[4] * this.matrix[11] * this.matrix[13] - this.matrix[8] * this.matrix[5] * this.matrix[15] + this.matrix[8] * this.matrix[7] * this.matrix[13] + this.matrix[12] * this.matrix[5] * this.matrix[11] - this.matrix[12] * this.matrix[7] * this.matrix[9];
		double eyeDepthDet = -this.matrix[4] * this.matrix[9] * this.matrix[14] + this.matrix[4] * this.matrix[10] * this.matrix[13] + this.matrix[8] * this.matrix[5] * this.matrix[14] - this.matrix[8] * this.matrix[6] * this.matrix[13] - this.matrix[12] * this.matrix[5] * this.matrix[10] + this.matrix[12] * this.matrix[6] * this.matrix[9];
		double eyeDepthW = -this.matrix[0] * this.matrix[5] * this.matrix[14] + this.matrix[0] * this.matrix[6] * this.matrix[13] + this.matrix[4] * this.matrix[1] * this.matrix[14] - this.matrix[4] * this.matrix[2] * this.matrix[13] - this.matrix[12] * this.matrix[1] * this.matrix[6] + this.matrix[12] * this.matrix[2] * this.matrix[5];
		double eyeDepthDet1 = this.matrix[0] * eyeDepthX + this.matrix[1] * eyeDepthY + this.matrix[2] * eyeDepthZ + this.matrix[3] * eyeDepthDet;
		// On a singular matrix the determinant stays 0.0 instead of being inverted, so the method
		// returns 0.0 and does not divide by zero.
		if (eyeDepthDet1 != 0.0)
			eyeDepthDet1 = 1.0 / eyeDepthDet1;
		return eyeDepthW * eyeDepthDet1;
	}
	
	// Translation part of the inverse matrix
	public void getEyePosition( vector3 v)
	{
		// Same cofactor approach as getEyeDepth, but it returns the three translation entries 12,
		// 13 and 14 of the inverse. Example: for a pure translation by (1, 2, 3) the determinant
		// is 1 and the cofactor at 12 is -m12 = -1, so v becomes (-1, -2, -3).
		double eyePosX = this.matrix[5] * this.matrix[10] * this.matrix[15] - this.matrix[5] * this.matrix[11] * this.matrix[14] - this.matrix[9] * this.matrix[6] * this.matrix[15] + this.matrix[9] * this.matrix[7] * this.matrix[14] + this.matrix[13] * this.matrix[6] * this.matrix[11] - this.matrix[13] * this.matrix[7] * this.matrix[10];
		double eyePosY = -this.matrix[4] * this.matrix[10] * this.matrix[15] + this.matrix[4] * this.matrix[11] * this.matrix[14] + this.matrix[8] * this.matrix[6] * this.matrix[15] - this.matrix[8] * this.matrix[7] * this.matrix[14] - this.matrix[12] * this.matrix[6] * this.matrix[11] + this.matrix[12] * this.matrix[7] * this.matrix[10];
		double eyePosZ = this.matrix[4] * this.matrix[9] * this.matrix[15] - this.matrix[4] * this.matrix[11] * this.matrix[13] - this.matrix[8] * this.matrix[5] * this.matrix[15] + this.matrix[8] * this.matrix[7] * this.matrix[13] + this.matrix[12] * this.matrix[5] * this.matrix[11] - this.matrix[12] * this.matrix[7] * this.matrix[9];
		double eyePosW = -this.matrix[4] * this.matrix[9] * this.matrix[14] + this.matrix[4] * this.matrix[10] * this.matrix[13] + this.matrix[8] * this.matrix[5] * this.matrix[14] - this.matrix[8] * this.matrix[6] * this.matrix[13] - this.matrix[12] * this.matrix[5] * this.matrix[10] + this.matrix[12] * this.matrix[6] * this.matrix[9];
		double eyePosDet = this.matrix[0] * this.matrix[9] * this.matrix[14] - this.matrix[0] * this.matrix[10] * this.matrix[13] - this.matrix[8] * this.matrix[1] * this.matrix[14] + this.matrix[8] * this.matrix[2] * this.matrix[13] + this.matrix[12] * this.matrix[1] * this.matrix[10] - this.matrix[12] * this.matrix[2] * this.matrix[9];
		double eyePosDepth = -this.matrix[0] * this.matrix[5] * this.matrix[14] + this.matrix[0] * this.matrix[6] * this.matrix[13] + this.matrix[4] * this.matrix[1] * this.matrix[14] - this.matrix[4] * this.matrix[2] * this.matrix[13] - this.matrix[12] * this.matrix[1] * this.matrix[6] + this.matrix[12] * this.matrix[2] * this.matrix[5];
		double eyePosDet1 = this.matrix[0] * eyePosX + this.matrix[1] * eyePosY + this.matrix[2] * eyePosZ + this.matrix[3] * eyePosW;
		// A singular matrix leaves the factor at 0.0, so v is set to (0, 0, 0) and is never left
		// holding infinities.
		if (eyePosDet1 != 0.0)
			eyePosDet1 = 1.0 / eyePosDet1;
		v.x = eyePosW * eyePosDet1;
		v.y = eyePosDet * eyePosDet1;
		v.z = eyePosDepth * eyePosDet1;
	}
	
	/**
	 * Transforms (x, y, z) as a point with w = 1 through this matrix, with no perspective divide.
	 * It then returns the distance from p to the result. A new vector3 is allocated on every call.
	 */
	public double getDistanceFromEye( vector3 p, double x, double y, double z)
	{
		vector3 vector = new vector3(x, y, z);
		multiplyVector3( vector);
		return p.distance(vector);
	}
	
	/**
	 * Measures from p to this matrix's own translation column, not to the inverse's translation
	 * that getEyePosition uses. Example: translation (0, 0, 5) and p = (3, 0, 1) give the
	 * difference (3, 0, -4) and a distance of 5.
	 */
	public double getDistanceFromEye( vector3 p)
	{
		double diffX = p.x - this.matrix[12];
		double diffY = p.y - this.matrix[13];
		double diffZ = p.z - this.matrix[14];
		return Math.sqrt(diffX * diffX + diffY * diffY + diffZ * diffZ);
	}
	
	/**
	 * Transposes in place by swapping each off-diagonal pair. Each upper value (1, 2, 3, 6, 7, 11)
	 * is saved to a local before its slot is overwritten with its mirror, and then written back to
	 * the mirror slot. The diagonal and the depth field are untouched.
	 */
	public void transposeMatrix()
	{
		double c1 = this.matrix[1];
		double c2 = this.matrix[2];
		double c3 = this.matrix[3];
		
		this.matrix[1] = this.matrix[4];
		double c6 = this.matrix[6];
		double c7 = this.matrix[7];
		
		this.matrix[2] = this.matrix[8];
		this.matrix[6] = this.matrix[9];
		double c11 = this.matrix[11];
		
		this.matrix[3] = this.matrix[12];
		this.matrix[7] = this.matrix[13];
		this.matrix[11] = this.matrix[14];
		
		this.matrix[4] = c1;
		this.matrix[8] = c2;
		this.matrix[12] = c3;
		
		this.matrix[9] = c6;
		this.matrix[13] = c7;
		this.matrix[14] = c11;
	}

	/**
	 * Writes the adjugate of m into this one cofactor at a time while still reading m. m must
	 * therefore be a different object from this; the no-argument overload passes a copy for that
	 * reason. Returns true after scaling the adjugate by 1/det.
	 */
	public boolean invertMatrix( matrix4x4 m) {
		this.matrix[0] = m.matrix[5] * m.matrix[10] * m.matrix[15] - m.matrix[5] * m.matrix[11] * m.matrix[14] - m.matrix[9] * m.matrix[6] * m.matrix[15] + m.matrix[9] * m.matrix[7] * m.matrix[14] + m.matrix[13] * m.matrix[6] * m.matrix[11] - m.matrix[13] * m.matrix[7] * m.matrix[10];
		this.matrix[4] = -m.matrix[4] * m.matrix[10] * m.matrix[15] + m.matrix[4] * m.matrix[11] * m.matrix[14] + m.matrix[8] * m.matrix[6] * m.matrix[15] - m.matrix[8] * m.matrix[7] * m.matrix[14] - m.matrix[12] * m.matrix[6] * m.matrix[11] + m.matrix[12] * m.matrix[7] * m.matrix[10];
		this.matrix[8] = m.matrix[4] * m.matrix[9] * m.matrix[15] - m.matrix[4] * m.matrix[11] * m.matrix[13] - m.matrix[8] * m.matrix[5] * m.matrix[15] + m.matrix[8] * m.matrix[7] * m.matrix[13] + m.matrix[12] * m.matrix[5] * m.matrix[11] - m.matrix[12] * m.matrix[7] * m.matrix[9];
		this.matrix[12] = -m.matrix[4] * m.matrix[9] * m.matrix[14] + m.matrix[4] * m.matrix[10] * m.matrix[13] + m.matrix[8] * m.matrix[5] * m.matrix[14] - m.matrix[8] * m.matrix[6] * m.matrix[13] - m.matrix[12] * m.matrix[5] * m.matrix[10] + m.matrix[12] * m.matrix[6] * m.matrix[9];
		this.matrix[1] = -m.matrix[1] * m.matrix[10] * m.matrix[15] + m.matrix[1] * m.matrix[11] * m.matrix[14] + m.matrix[9] * m.matrix[2] * m.matrix[15] - m.matrix[9] * m.matrix[3] * m.matrix[14] - m.matrix[13] * m.matrix[2] * m.matrix[11] + m.matrix[13] * m.matrix[3] * m.matrix[10];
		this.matrix[5] = m.matrix[0] * m.matrix[10] * m.matrix[15] - m.matrix[0] * m.matrix[11] * m.matrix[14] - m.matrix[8] * m.matrix[2] * m.matrix[15] + m.matrix[8] * m.matrix[3] * m.matrix[14] + m.matrix[12] * m.matrix[2] * m.matrix[11] - m.matrix[12] * m.matrix[3] * m.matrix[10];
		this.matrix[9] = -m.matrix[0] * m.matrix[9] * m.matrix[15] + m.matrix[0] * m.matrix[11] * m.matrix[13] + m.matrix[8] * m.matrix[1] * m.matrix[15] - m.matrix[8] * m.matrix[3] * m.matrix[13] - m.matrix[12] * m.matrix[1] * m.matrix[11] + m.matrix[12] * m.matrix[3] * m.matrix[9];
		this.matrix[13] = m.matrix[0] * m.matrix[9] * m.matrix[14] - m.matrix[0] * m.matrix[10] * m.matrix[13] - m.matrix[8] * m.matrix[1] * m.matrix[14] + m.matrix[8] * m.matrix[2] * m.matrix[13] + m.matrix[12] * m.matrix[1] * m.matrix[10] - m.matrix[12] * m.matrix[2] * m.matrix[9];
		this.matrix[2] = m.matrix[1] * m.matrix[6] * m.matrix[15] - m.matrix[1] * m.matrix[7] * m.matrix[14] - m.matrix[5] * m.matrix[2] * m.matrix[15] + m.matrix[5] * m.matrix[3] * m.matrix[14] + m.matrix[13] * m.matrix[2] * m.matrix[7] - m.matrix[13] * m.matrix[3] * m.matrix[6];
		this.matrix[6] = -m.matrix[0] * m.matrix[6] * m.matrix[15] + m.matrix[0] * m.matrix[7] * m.matrix[14] + m.matrix[4] * m.matrix[2] * m.matrix[15] - m.matrix[4] * m.matrix[3] * m.matrix[14] - m.matrix[12] * m.matrix[2] * m.matrix[7] + m.matrix[12] * m.matrix[3] * m.matrix[6];
		this.matrix[10] = m.matrix[0] * m.matrix[5] * m.matrix[15] - m.matrix[0] * m.matrix[7] * m.matrix[13] - m.matrix[4] * m.matrix[1] * m.matrix[15] + m.matrix[4] * m.matrix[3] * m.matrix[13] + m.matrix[12] * m.matrix[1] * m.matrix[7] - m.matrix[12] * m.matrix[3] * m.matrix[5];
		this.matrix[14] = -m.matrix[0] * m.matrix[5] * m.matrix[14] + m.matrix[0] * m.matrix[6] * m.matrix[13] + m.matrix[4] * m.matrix[1] * m.matrix[14] - m.matrix[4] * m.matrix[2] * m.matrix[13] - m.matrix[12] * m.matrix[1] * m.matrix[6] + m.matrix[12] * m.matrix[2] * m.matrix[5];
		this.matrix[3] = -m.matrix[1] * m.matrix[6] * m.matrix[11] + m.matrix[1] * m.matrix[7] * m.matrix[10] + m.matrix[5] * m.matrix[2] * m.matrix[11] - m.matrix[5] * m.matrix[3] * m.matrix[10] - m.matrix[9] * m.matrix[2] * m.matrix[7] + m.matrix[9] * m.matrix[3] * m.matrix[6];
		this.matrix[7] = m.matrix[0] * m.matrix[6] * m.matrix[11] - m.matrix[0] * m.matrix[7] * m.matrix[10] - m.matrix[4] * m.matrix[2] * m.matrix[11] + m.matrix[4] * m.matrix[3] * m.matrix[10] + m.matrix[8] * m.matrix[2] * m.matrix[7] - m.matrix[8] * m.matrix[3] * m.matrix[6];
		this.matrix[11] = -m.matrix[0] * m.matrix[5] * m.matrix[11] + m.matrix[0] * m.matrix[7] * m.matrix[9] + m.matrix[4] * m.matrix[1] * m.matrix[11] - m.matrix[4] * m.matrix[3] * m.matrix[9] - m.matrix[8] * m.matrix[1] * m.matrix[7] + m.matrix[8] * m.matrix[3] * m.matrix[5];
		this.matrix[15] = m.matrix[0] * m.matrix[5] * m.matrix[10] - m.matrix[0] * m.matrix[6] * m.matrix[9] - m.matrix[4] * m.matrix[1] * m.matrix[10] + m.matrix[4] * m.matrix[2] * m.matrix[9] + m.matrix[8] * m.matrix[1] * m.matrix[6] - m.matrix[8] * m.matrix[2] * m.matrix[5];
		// Laplace expansion along m's first row, reusing the cofactors already stored at 0, 4, 8
		// and 12.
		double det = m.matrix[0] * this.matrix[0] + m.matrix[1] * this.matrix[4] + m.matrix[2] * this.matrix[8] + m.matrix[3] * this.matrix[12];
		// On a singular m, false is returned after the cofactors have already been written, so
		// this holds the unscaled adjugate rather than its previous contents.
		if (det == 0.0)
			return false;
		det = 1.0 / det;
		for (int i = 0; i < 16; i++)
			this.matrix[i] *= det;
		return true;
	}
	
	/**
	 * Inverts in place by handing a full copy, including the depth field, to the two-argument
	 * form. That avoids reading entries that have already been overwritten.
	 */
	public boolean invertMatrix()
	{
		return invertMatrix(new matrix4x4(this));
	}

	/**
	 * Sets this = mA * mB in column-major order: result[col*4+row] = sum over k of mA[k*4+row] *
	 * mB[col*4+k]. Results are written while the inputs are still being read, so this must be
	 * neither mA nor mB.
	 */
	public void multiplyMatrix( matrix4x4 mA, matrix4x4 mB)
	{
		this.matrix[0] = mA.matrix[0] * mB.matrix[0] + mA.matrix[4] * mB.matrix[1] + mA.matrix[8] * mB.matrix[2] + mA.matrix[12] * mB.matrix[3];
		this.matrix[4] = mA.matrix[0] * mB.matrix[4] + mA.matrix[4] * mB.matrix[5] + mA.matrix[8] * mB.matrix[6] + mA.matrix[12] * mB.matrix[7];
		this.matrix[8] = mA.matrix[0] * mB.matrix[8] + mA.matrix[4] * mB.matrix[9] + mA.matrix[8] * mB.matrix[10] + mA.matrix[12] * mB.matrix[11];
		this.matrix[12] = mA.matrix[0] * mB.matrix[12] + mA.matrix[4] * mB.matrix[13] + mA.matrix[8] * mB.matrix[14] + mA.matrix[12] * mB.matrix[15];
		this.matrix[1] = mA.matrix[1] * mB.matrix[0] + mA.matrix[5] * mB.matrix[1] + mA.matrix[9] * mB.matrix[2] + mA.matrix[13] * mB.matrix[3];
		this.matrix[5] = mA.matrix[1] * mB.matrix[4] + mA.matrix[5] * mB.matrix[5] + mA.matrix[9] * mB.matrix[6] + mA.matrix[13] * mB.matrix[7];
		this.matrix[9] = mA.matrix[1] * mB.matrix[8] + mA.matrix[5] * mB.matrix[9] + mA.matrix[9] * mB.matrix[10] + mA.matrix[13] * mB.matrix[11];
		this.matrix[13] = mA.matrix[1] * mB.matrix[12] + mA.matrix[5] * mB.matrix[13] + mA.matrix[9] * mB.matrix[14] + mA.matrix[13] * mB.matrix[15];
		this.matrix[2] = mA.matrix[2] * mB.matrix[0] + mA.matrix[6] * mB.matrix[1] + mA.matrix[10] * mB.matrix[2] + mA.matrix[14] * mB.matrix[3];
		this.matrix[6] = mA.matrix[2] * mB.matrix[4] + mA.matrix[6] * mB.matrix[5] + mA.matrix[10] * mB.matrix[6] + mA.matrix[14] * mB.matrix[7];
		this.matrix[10] = mA.matrix[2] * mB.matrix[8] + mA.matrix[6] * mB.matrix[9] + mA.matrix[10] * mB.matrix[10] + mA.matrix[14] * mB.matrix[11];
		this.matrix[14] = mA.matrix[2] * mB.matrix[12] + mA.matrix[6] * mB.matrix[13] + mA.matrix[10] * mB.matrix[14] + mA.matrix[14] * mB.matrix[15];
		this.matrix[3] = mA.matrix[3] * mB.matrix[0] + mA.matrix[7] * mB.matrix[1] + mA.matrix[11] * mB.matrix[2] + mA.matrix[15] * mB.matrix[3];
		this.matrix[7] = mA.matrix[3] * mB.matrix[4] + mA.matrix[7] * mB.matrix[5] + mA.matrix[11] * mB.matrix[6] + mA.matrix[15] * mB.matrix[7];
		this.matrix[11] = mA.matrix[3] * mB.matrix[8] + mA.matrix[7] * mB.matrix[9] + mA.matrix[11] * mB.matrix[10] + mA.matrix[15] * mB.matrix[11];
		this.matrix[15] = mA.matrix[3] * mB.matrix[12] + mA.matrix[7] * mB.matrix[13] + mA.matrix[11] * mB.matrix[14] + mA.matrix[15] * mB.matrix[15];
	}
	
	/**
	 * Sets this = this * m. The current values are copied first because each output element reads
	 * a whole row of the old values. Since m is applied on the right, a vector is transformed by m
	 * first and then by the old this.
	 */
	public void multiplyMatrix( matrix4x4 m)
	{
		double copy[] = new double[16];
		for (int i = 0; i < 16; i++)
			copy[i] = this.matrix[i];
		this.matrix[0] = copy[0] * m.matrix[0] + copy[4] * m.matrix[1] + copy[8] * m.matrix[2] + copy[12] * m.matrix[3];
		this.matrix[4] = copy[0] * m.matrix[4] + copy[4] * m.matrix[5] + copy[8] * m.matrix[6] + copy[12] * m.matrix[7];
		this.matrix[8] = copy[0] * m.matrix[8] + copy[4] * m.matrix[9] + copy[8] * m.matrix[10] + copy[12] * m.matrix[11];
		this.matrix[12] = copy[0] * m.matrix[12] + copy[4] * m.matrix[13] + copy[8] * m.matrix[14] + copy[12] * m.matrix[15];
		this.matrix[1] = copy[1] * m.matrix[0] + copy[5] * m.matrix[1] + copy[9] * m.matrix[2] + copy[13] * m.matrix[3];
		this.matrix[5] = copy[1] * m.matrix[4] + copy[5] * m.matrix[5] + copy[9] * m.matrix[6] + copy[13] * m.matrix[7];
		this.matrix[9] = copy[1] * m.matrix[8] + copy[5] * m.matrix[9] + copy[9] * m.matrix[10] + copy[13] * m.matrix[11];
		this.matrix[13] = copy[1] * m.matrix[12] + copy[5] * m.matrix[13] + copy[9] * m.matrix[14] + copy[13] * m.matrix[15];
		this.matrix[2] = copy[2] * m.matrix[0] + copy[6] * m.matrix[1] + copy[10] * m.matrix[2] + copy[14] * m.matrix[3];
		this.matrix[6] = copy[2] * m.matrix[4] + copy[6] * m.matrix[5] + copy[10] * m.matrix[6] + copy[14] * m.matrix[7];
		this.matrix[10] = copy[2] * m.matrix[8] + copy[6] * m.matrix[9] + copy[10] * m.matrix[10] + copy[14] * m.matrix[11];
		this.matrix[14] = copy[2] * m.matrix[12] + copy[6] * m.matrix[13] + copy[10] * m.matrix[14] + copy[14] * m.matrix[15];
		this.matrix[3] = copy[3] * m.matrix[0] + copy[7] * m.matrix[1] + copy[11] * m.matrix[2] + copy[15] * m.matrix[3];
		this.matrix[7] = copy[3] * m.matrix[4] + copy[7] * m.matrix[5] + copy[11] * m.matrix[6] + copy[15] * m.matrix[7];
		this.matrix[11] = copy[3] * m.matrix[8] + copy[7] * m.matrix[9] + copy[11] * m.matrix[10] + copy[15] * m.matrix[11];
		this.matrix[15] = copy[3] * m.matrix[12] + copy[7] * m.matrix[13] + copy[11] * m.matrix[14] + copy[15] * m.matrix[15];
	}
	
	/**
	 * Full 4x4 product with in as a column vector. The result is built in a local array before
	 * being stored, so out and in may be the same object.
	 */
	public void multiplyVector4( vector4 out, vector4 in)
	{
        double v[] = new double[4];
        v[0] = (this.matrix[0] * in.x) + (this.matrix[4] * in.y) + (this.matrix[8] * in.z) + (this.matrix[12] * in.w);
        v[1] = (this.matrix[1] * in.x) + (this.matrix[5] * in.y) + (this.matrix[9] * in.z) + (this.matrix[13] * in.w);
        v[2] = (this.matrix[2] * in.x) + (this.matrix[6] * in.y) + (this.matrix[10] * in.z) + (this.matrix[14] * in.w);
        v[3] = (this.matrix[3] * in.x) + (this.matrix[7] * in.y) + (this.matrix[11] * in.z) + (this.matrix[15] * in.w);
        out.x = v[0]; out.y = v[1]; out.z = v[2]; out.w = v[3];
	}
	
	/**
	 * In-place form: the two-argument version already buffers the result, so passing v twice is
	 * exact.
	 */
	public void multiplyVector4( vector4 v)
	{
		multiplyVector4(v, v);
	}
	
	/**
	 * Treats in as a point with w = 1 and ignores the fourth row, so no perspective divide
	 * happens. x and y go to locals before out is written, and z is written only after every read
	 * of in, so out may equal in.
	 */
	public void multiplyVector3( vector3 out, vector3 in)
	{
        double x = (this.matrix[0] * in.x) + (this.matrix[4] * in.y) + (this.matrix[8] * in.z) + this.matrix[12];
		double y = (this.matrix[1] * in.x) + (this.matrix[5] * in.y) + (this.matrix[9] * in.z) + this.matrix[13];
		out.z = (this.matrix[2] * in.x) + (this.matrix[6] * in.y) + (this.matrix[10] * in.z) + this.matrix[14];
		out.x = x;
		out.y = y;
	}
	
	public void multiplyVector3(vector3 v)
	{
		multiplyVector3(v, v);
	}
	
	/**
	 * Right-multiplies by a translation, this = this * T(x, y, z): the translation column gains
	 * col0*x + col1*y + col2*z, including the fourth row at 15. Example: on the identity,
	 * translating by (1, 2, 3) leaves 12, 13 and 14 at 1, 2 and 3.
	 */
	public void translateMatrix( double x, double y, double z)
	{
		this.matrix[12] += this.matrix[0] * x + this.matrix[4] * y + this.matrix[8] * z;
		this.matrix[13] += this.matrix[1] * x + this.matrix[5] * y + this.matrix[9] * z;
		this.matrix[14] += this.matrix[2] * x + this.matrix[6] * y + this.matrix[10] * z;
		this.matrix[15] += this.matrix[3] * x + this.matrix[7] * y + this.matrix[11] * z;
	}
	
	/**
	 * Left-multiplies by a translation, this = T(x, y, z) * this: rows 0, 1 and 2 each gain the
	 * fourth row (3, 7, 11, 15) times x, y or z. For an affine matrix whose fourth row is (0, 0,
	 * 0, 1), only 12, 13 and 14 change, by exactly x, y and z.
	 */
	public void preTranslate( double x, double y, double z)
	{
		this.matrix[0] += this.matrix[3] * x;
		this.matrix[4] += this.matrix[7] * x;
		this.matrix[8] += this.matrix[11] * x;
		this.matrix[12] += this.matrix[15] * x;
		this.matrix[1] += this.matrix[3] * y;
		this.matrix[5] += this.matrix[7] * y;
		this.matrix[9] += this.matrix[11] * y;
		this.matrix[13] += this.matrix[15] * y;
		this.matrix[2] += this.matrix[3] * z;
		this.matrix[6] += this.matrix[7] * z;
		this.matrix[10] += this.matrix[11] * z;
		this.matrix[14] += this.matrix[15] * z;
	}
	
	/**
	 * Right-multiplies by a scale, so the first three columns are scaled by x, y and z. The
	 * translation column is unchanged, which means the scale applies in local space before the
	 * existing translation.
	 */
	public void scaleMatrix( double x, double y, double z)
	{
		this.matrix[0] *= x;
		this.matrix[1] *= x;
		this.matrix[2] *= x;
		this.matrix[3] *= x;
		this.matrix[4] *= y;
		this.matrix[5] *= y;
		this.matrix[6] *= y;
		this.matrix[7] *= y;
		this.matrix[8] *= z;
		this.matrix[9] *= z;
		this.matrix[10] *= z;
		this.matrix[11] *= z;
	}
	
	/**
	 * Right-multiplies by an axis-angle rotation given in degrees. The axis is used as given
	 * without normalization, so the formula yields a pure rotation only for a unit axis.
	 */
	public void rotateMatrix( double angle, double x, double y, double z)
	{
		double rad = angle * kMathDegreesToRadian;
		double s = Math.sin(rad);
		double c = Math.cos(rad);
		
		// Column-major 3x3 rotation: r[0..2] is the image of the x axis, r[3..5] of y and r[6..8]
		// of z. This is the same formula createRotateMatrixRadian writes into a full matrix.
		double r[] = new double[9];
		
		double oneMinusC = 1.0 - c;
		double xy = (oneMinusC * x) * y;
		double xz = (oneMinusC * x) * z;
		double yz = (oneMinusC * y) * z;
		r[0] = (oneMinusC * x) * x + c;
		r[1] = xy + s * z;
		r[2] = xz - s * y;
		r[3] = xy - s * z;
		r[4] = (oneMinusC * y) * y + c;
		r[5] = yz + s * x;
		r[6] = xz + s * y;
		r[7] = yz - s * x;
		r[8] = (oneMinusC * z) * z + c;
		
		// New column j is the sum over k of old column k times r[j*3+k], across all four rows. The
		// results are buffered because every new column reads all three old ones. Column 3 needs
		// no update, since the rotation's last column is (0, 0, 0, 1).
		double matrix[] = new double[12];
		matrix[0] = this.matrix[0] * r[0] + this.matrix[4] * r[1] + this.matrix[8] * r[2];
		matrix[4] = this.matrix[0] * r[3] + this.matrix[4] * r[4] + this.matrix[8] * r[5];
		matrix[8] = this.matrix[0] * r[6] + this.matrix[4] * r[7] + this.matrix[8] * r[8];
		matrix[1] = this.matrix[1] * r[0] + this.matrix[5] * r[1] + this.matrix[9] * r[2];
		matrix[5] = this.matrix[1] * r[3] + this.matrix[5] * r[4] + this.matrix[9] * r[5];
		matrix[9] = this.matrix[1] * r[6] + this.matrix[5] * r[7] + this.matrix[9] * r[8];
		matrix[2] = this.matrix[2] * r[0] + this.matrix[6] * r[1] + this.matrix[10] * r[2];
		matrix[6] = this.matrix[2] * r[3] + this.matrix[6] * r[4] + this.matrix[10] * r[5];
		matrix[10] = this.matrix[2] * r[6] + this.matrix[6] * r[7] + this.matrix[10] * r[8];
		matrix[3] = this.matrix[3] * r[0] + this.matrix[7] * r[1] + this.matrix[11] * r[2];
		matrix[7] = this.matrix[3] * r[3] + this.matrix[7] * r[4] + this.matrix[11] * r[5];
		matrix[11] = this.matrix[3] * r[6] + this.matrix[7] * r[7] + this.matrix[11] * r[8];
		this.matrix[0] = matrix[0];
		this.matrix[1] = matrix[1];
		this.matrix[2] = matrix[2];
		this.matrix[3] = matrix[3];
		this.matrix[4] = matrix[4];
		this.matrix[5] = matrix[5];
		this.matrix[6] = matrix[6];
		this.matrix[7] = matrix[7];
		this.matrix[8] = matrix[8];
		this.matrix[9] = matrix[9];
		this.matrix[10] = matrix[10];
		this.matrix[11] = matrix[11];
	}
	
	/**
	 * Left-multiplies by the same degree-based axis-angle rotation, this = R * this, so the
	 * rotation happens after the existing transform.
	 */
	public void preRotateMatrix( double angle, double x, double y, double z)
	{
		double rad = angle * kMathDegreesToRadian;
		double s = Math.sin(rad);
		double c = Math.cos(rad);
		
		double matrix[] = new double[9];
		
		double oneMinusC = 1.0 - c;
		double xy = (oneMinusC * x) * y;
		double xz = (oneMinusC * x) * z;
		double yz = (oneMinusC * y) * z;
		matrix[0] = (oneMinusC * x) * x + c;
		matrix[1] = xy + s * z;
		matrix[2] = xz - s * y;
		matrix[3] = xy - s * z;
		matrix[4] = (oneMinusC * y) * y + c;
		matrix[5] = yz + s * x;
		matrix[6] = xz + s * y;
		matrix[7] = yz - s * x;
		matrix[8] = (oneMinusC * z) * z + c;
		
		// Each new element in rows 0 to 2 is a rotation row times an old column. Slots 0-2, 4-6
		// and 8-10 follow the normal layout, but slots 3, 7 and 11 hold the new translation
		// entries that go to 12, 13 and 14. The fourth row is left as is, which is exact because
		// R's bottom row is (0, 0, 0, 1).
		double t[] = new double[12];
		t[0] = this.matrix[0] * matrix[0] + this.matrix[1] * matrix[3] + this.matrix[2] * matrix[6];
		t[4] = this.matrix[4] * matrix[0] + this.matrix[5] * matrix[3] + this.matrix[6] * matrix[6];
		t[8] = this.matrix[8] * matrix[0] + this.matrix[9] * matrix[3] + this.matrix[10] * matrix[6];
		t[3] = matrix[0] * this.matrix[12] + matrix[3] * this.matrix[13] + matrix[6] * this.matrix[14];
		t[1] = this.matrix[0] * matrix[1] + this.matrix[1] * matrix[4] + this.matrix[2] * matrix[7];
		t[5] = this.matrix[4] * matrix[1] + this.matrix[5] * matrix[4] + this.matrix[6] * matrix[7];
		t[9] = this.matrix[8] * matrix[1] + this.matrix[9] * matrix[4] + this.matrix[10] * matrix[7];
		t[7] = matrix[1] * this.matrix[12] + matrix[4] * this.matrix[13] + matrix[7] * this.matrix[14];
		t[2] = this.matrix[0] * matrix[2] + this.matrix[1] * matrix[5] + this.matrix[2] * matrix[8];
		t[6] = this.matrix[4] * matrix[2] + this.matrix[5] * matrix[5] + this.matrix[6] * matrix[8];
		t[10] = this.matrix[8] * matrix[2] + this.matrix[9] * matrix[5] + this.matrix[10] * matrix[8];
		t[11] = matrix[2] * this.matrix[12] + matrix[5] * this.matrix[13] + matrix[8] * this.matrix[14];
		this.matrix[0] = t[0];
		this.matrix[1] = t[1];
		this.matrix[2] = t[2];
		this.matrix[4] = t[4];
		this.matrix[5] = t[5];
		this.matrix[6] = t[6];
		this.matrix[8] = t[8];
		this.matrix[9] = t[9];
		this.matrix[10] = t[10];
		this.matrix[12] = t[3];
		this.matrix[13] = t[7];
		this.matrix[14] = t[11];
	}
	
	/**
	 * Right-multiplies by the matrix createSkewMatrix(s, t) builds: column 0 gains column 1 times
	 * t, and column 1 gains the original column 0 times s.
	 */
	public void skewMatrix( double s, double t)
	{
		// The old element is saved before its update so that column 1 uses column 0's value from
		// before the skew.
		double m0 = this.matrix[0];
		this.matrix[0] += this.matrix[4] * t;
		this.matrix[4] += m0 * s;
		double m1 = this.matrix[1];
		this.matrix[1] += this.matrix[5] * t;
		this.matrix[5] += m1 * s;
		double m2 = this.matrix[2];
		this.matrix[2] += this.matrix[6] * t;
		this.matrix[6] += m2 * s;
		double m3 = this.matrix[3];
		this.matrix[3] += this.matrix[7] * t;
		this.matrix[7] += m3 * s;
	}
	
	/**
	 * Builds a rotation from quaternion (x, y, z, w) and clears the translation. The diagonal uses
	 * the four squared terms rather than 1 - 2(...), so a non-unit quaternion also scales by its
	 * squared length. Example: 90 degrees about z, q = (0, 0, 0.7071, 0.7071), gives m0 = 0, m1 =
	 * 1, m4 = -1 and m5 = 0, mapping the x axis onto y.
	 */
	public void quaternionToMatrix( quat4 quat)
	{
		this.matrix[0] = quat.x * quat.x - quat.y * quat.y - quat.z * quat.z + quat.w * quat.w;
		this.matrix[5] = -quat.x * quat.x + quat.y * quat.y - quat.z * quat.z + quat.w * quat.w;
		this.matrix[10] = -quat.x * quat.x - quat.y * quat.y + quat.z * quat.z + quat.w * quat.w;
		this.matrix[4] = 2.0 * (quat.x * quat.y - quat.z * quat.w);
		this.matrix[1] = 2.0 * (quat.x * quat.y + quat.z * quat.w);
		this.matrix[8] = 2.0 * (quat.x * quat.z + quat.y * quat.w);
		this.matrix[2] = 2.0 * (quat.x * quat.z - quat.y * quat.w);
		this.matrix[9] = 2.0 * (quat.y * quat.z - quat.x * quat.w);
		this.matrix[6] = 2.0 * (quat.y * quat.z + quat.x * quat.w);
		this.matrix[14] = 0.0;
		this.matrix[13] = 0.0;
		this.matrix[12] = 0.0;
		this.matrix[11] = 0.0;
		this.matrix[7] = 0.0;
		this.matrix[3] = 0.0;
		this.matrix[15] = 1.0;
	}
	
	/**
	 * Produces T(anchor) * R * T(-anchor), a rotation about the anchor point. The order matters:
	 * the left translation comes from preTranslate and the right one from translateMatrix.
	 * Example: a 90-degree z rotation with anchor (1, 0, 0) keeps (1, 0, 0) fixed and sends (2, 0,
	 * 0) to (1, 1, 0).
	 */
	public void quaternionToMatrix( quat4 quat, vector3 anchor)
	{
		quaternionToMatrix(quat);
		preTranslate(anchor.x, anchor.y, anchor.z);
		translateMatrix(-anchor.x, -anchor.y, -anchor.z);
	}
	
	/**
	 * Overwrites all 16 elements with the identity plus (x, y, z) in the translation column.
	 */
	public void createTranslateMatrix( double x, double y, double z)
	{
		this.matrix[12] = x;
		this.matrix[13] = y;
		this.matrix[14] = z;
		this.matrix[15] = 1.0;
		this.matrix[10] = 1.0;
		this.matrix[5] = 1.0;
		this.matrix[0] = 1.0;
		this.matrix[11] = 0.0;
		this.matrix[9] = 0.0;
		this.matrix[8] = 0.0;
		this.matrix[7] = 0.0;
		this.matrix[6] = 0.0;
		this.matrix[4] = 0.0;
		this.matrix[3] = 0.0;
		this.matrix[2] = 0.0;
		this.matrix[1] = 0.0;
	}
	
	/**
	 * Overwrites all 16 elements with a diagonal of (x, y, z, 1).
	 */
	public void createScaleMatrix( double x, double y, double z)
	{
		this.matrix[0] = x;
		this.matrix[5] = y;
		this.matrix[10] = z;
		this.matrix[15] = 1.0;
		this.matrix[14] = 0.0;
		this.matrix[13] = 0.0;
		this.matrix[12] = 0.0;
		this.matrix[11] = 0.0;
		this.matrix[9] = 0.0;
		this.matrix[8] = 0.0;
		this.matrix[7] = 0.0;
		this.matrix[6] = 0.0;
		this.matrix[4] = 0.0;
		this.matrix[3] = 0.0;
		this.matrix[2] = 0.0;
		this.matrix[1] = 0.0;
	}
	
	/**
	 * Angle in radians. The axis should be unit length, as in rotateMatrix. The upper 3x3 is the
	 * column-major rotation and the rest is the identity.
	 */
	public void createRotateMatrixRadian( double angle, double x, double y, double z)
	{
		double s = Math.sin(angle);
		double c = Math.cos(angle);
		double oneMinusC = 1.0 - c;
		double xy = (oneMinusC * x) * y;
		double xz = (oneMinusC * x) * z;
		double yz = (oneMinusC * y) * z;
		this.matrix[0] = (oneMinusC * x) * x + c;
		this.matrix[1] = xy + s * z;
		this.matrix[2] = xz - s * y;
		this.matrix[3] = 0.0;
		this.matrix[4] = xy - s * z;
		this.matrix[5] = (oneMinusC * y) * y + c;
		this.matrix[6] = yz + s * x;
		this.matrix[7] = 0.0;
		this.matrix[8] = xz + s * y;
		this.matrix[9] = yz - s * x;
		this.matrix[10] = (oneMinusC * z) * z + c;
		this.matrix[11] = 0.0;
		this.matrix[12] = 0.0;
		this.matrix[13] = 0.0;
		this.matrix[14] = 0.0;
		this.matrix[15] = 1.0;
	}
	
	/**
	 * Degree-based wrapper that converts with the pi/180 factor.
	 */
	public void createRotateMatrix( double angle, double x, double y, double z)
	{
		createRotateMatrixRadian(angle * kMathDegreesToRadian, x, y, z);
	}
	
	/**
	 * Overwrites with a shear in which x' = x + s*y and y' = t*x + y. z and the translation stay
	 * those of the identity.
	 */
	public void createSkewMatrix( double s, double t)
	{
		this.matrix[0] = 1.0;
		this.matrix[1] = t;
		this.matrix[2] = 0.0;
		this.matrix[3] = 0.0;
		this.matrix[4] = s;
		this.matrix[5] = 1.0;
		this.matrix[6] = 0.0;
		this.matrix[7] = 0.0;
		this.matrix[8] = 0.0;
		this.matrix[9] = 0.0;
		this.matrix[10] = 1.0;
		this.matrix[11] = 0.0;
		this.matrix[12] = 0.0;
		this.matrix[13] = 0.0;
		this.matrix[14] = 0.0;
		this.matrix[15] = 1.0;
	}
	
	/**
	 * Perspective frustum. The fourth row is (0, 0, -1, 0), so clip w equals the negated eye-space
	 * z. Equal left/right, bottom/top or near/far values make a denominator zero, which yields
	 * infinities or NaN with no error.
	 */
	public void createFrustumMatrix( double left, double right, double bottom, double top, double nearZ, double farZ)
	{
		this.matrix[0] = 2.0 * nearZ / (right - left);
		this.matrix[1] = 0.0;
		this.matrix[2] = 0.0;
		this.matrix[3] = 0.0;
		this.matrix[4] = 0.0;
		this.matrix[5] = 2.0 * nearZ / (top - bottom);
		this.matrix[6] = 0.0;
		this.matrix[7] = 0.0;
		this.matrix[8] = (right + left) / (right - left);
		this.matrix[9] = (top + bottom) / (top - bottom);
		// Example: near 1 and far 3 give m10 = -2 and m14 = -3. An eye-space z of -1 then maps to
		// clip z -1 with w = 1, and z = -3 maps to 3 with w = 3, so the depth runs from NDC -1 to
		// +1.
		this.matrix[10] = -(farZ + nearZ) / (farZ - nearZ);
		this.matrix[11] = -1.0;
		this.matrix[12] = 0.0;
		this.matrix[13] = 0.0;
		this.matrix[14] = ((-2.0 * farZ * nearZ) / (farZ - nearZ));
		this.matrix[15] = 0.0;
	}
	
	/**
	 * Orthographic projection with w left at 1. Example: left 0, right 800, bottom 0, top 600,
	 * near -1, far 1 give m0 = 0.0025, m12 = -1 and m10 = -1, so x = 400 lands at NDC 0.
	 */
	public void createOrthoMatrix( double left, double right, double bottom, double top, double nearZ, double farZ)
	{
		this.matrix[0] = 2.0 / (right - left);
		this.matrix[1] = 0.0;
		this.matrix[2] = 0.0;
		this.matrix[3] = 0.0;
		this.matrix[4] = 0.0;
		this.matrix[5] = 2.0 / (top - bottom);
		this.matrix[6] = 0.0;
		this.matrix[7] = 0.0;
		this.matrix[8] = 0.0;
		this.matrix[9] = 0.0;
		this.matrix[10] = -2.0 / (farZ - nearZ);
		this.matrix[11] = 0.0;
		this.matrix[12] = -(right + left) / (right - left);
		this.matrix[13] = -(top + bottom) / (top - bottom);
		this.matrix[14] = -(farZ + nearZ) / (farZ - nearZ);
		this.matrix[15] = 1.0;
	}
	
	/**
	 * Does what unProject does but skips building and inverting. This must therefore already hold
	 * the inverse of projection times modelview. viewport is read as {x, y, width, height}.
	 */
	public boolean unProjectFast( double x, double y, double z, double[] viewport, vector3 point)
	{
		vector4 vector = new vector4();
		// Window coordinates are mapped to NDC in [-1, 1]. Example: viewport {0, 0, 800, 600} and
		// window (400, 300, 0.5) give NDC (0, 0, 0).
		vector.x = 2.0 * (x - viewport[0]) / viewport[2] - 1.0;
		vector.y = 2.0 * (y - viewport[1]) / viewport[3] - 1.0;
		vector.z = 2.0 * z - 1.0;
		vector.w = 1.0;
		// Homogeneous transform followed by a divide by w. A w of exactly 0 returns false and
		// leaves point untouched.
		multiplyVector4(vector);
		if (vector.w == 0.0)
			return false;
		vector.w = 1.0 / vector.w;
		point.x = vector.x * vector.w;
		point.y = vector.y * vector.w;
		point.z = vector.z * vector.w;
		return true;
	}
	
	// Keeps the clip-space z in renderProjectedDepth; the perspective divide uses the negated eye-space z
	public boolean project( double x, double y, double z, matrix4x4 projection, double[] viewport, vector3 vWinList)
	{
		// Eye-space position of the object-space point, computed with all four rows of this
		// modelview matrix.
		double v[] = new double[4];
		v[0] = this.matrix[0] * x + this.matrix[4] * y + this.matrix[8] * z + this.matrix[12];
		v[1] = this.matrix[1] * x + this.matrix[5] * y + this.matrix[9] * z + this.matrix[13];
		v[2] = this.matrix[2] * x + this.matrix[6] * y + this.matrix[10] * z + this.matrix[14];
		v[3] = this.matrix[3] * x + this.matrix[7] * y + this.matrix[11] * z + this.matrix[15];
		
		// Clip x, y and z come from the projection. Its fourth row is never read.
		x = projection.matrix[0] * v[0] + projection.matrix[4] * v[1] + projection.matrix[8] * v[2] + projection.matrix[12] * v[3];
		y = projection.matrix[1] * v[0] + projection.matrix[5] * v[1] + projection.matrix[9] * v[2] + projection.matrix[13] * v[3];
		z = projection.matrix[2] * v[0] + projection.matrix[6] * v[1] + projection.matrix[10] * v[2] + projection.matrix[14] * v[3];
		// The divide uses -eyeZ, which equals the projection's own w only for a projection whose
		// fourth row is (0, 0, -1, 0), as createFrustumMatrix builds. Points with positive eye z
		// give a negative divisor and are not rejected.
		double wi = -v[2];
		// Stored before the zero check, so the field is updated even when false is returned.
		this.renderProjectedDepth = z;
		if (wi == 0.0)
			return false;
		wi = 1.0 / wi;
		// NDC is mapped into the viewport. Example: an identity modelview, the near-1/far-3
		// frustum with bounds of ±1, and the point (0.5, 0, -1) give clip x 1 and divisor 1, so x
		// lands at 800 in viewport {0, 0, 800, 600}.
		vWinList.x = viewport[0] + viewport[2] * (0.5 + 0.5 * x * wi);
		vWinList.y = viewport[1] + viewport[3] * (0.5 + 0.5 * y * wi);
		vWinList.z = 0.5 * (1.0 + z * wi);
		return true;
	}
	
	/**
	 * this is the modelview matrix. The combined projection * modelview is inverted once per call,
	 * and the window point is then taken back through it. Returns false when the product is
	 * singular or the resulting w is 0.
	 */
	public boolean unProject( double winx, double winy, double winz, matrix4x4 projection, double[] viewport, vector3 point)
	{
		matrix4x4 M = new matrix4x4();
		// M is a new object, so the aliasing rule of the two-argument multiplyMatrix holds.
		// M.invertMatrix() works on its own copy.
		M.multiplyMatrix(projection, this);
		if (!M.invertMatrix())
			return false;
		vector4 vector = new vector4();
		vector.x = 2.0 * (winx - viewport[0]) / viewport[2] - 1.0;
		vector.y = 2.0 * (winy - viewport[1]) / viewport[3] - 1.0;
		vector.z = 2.0 * winz - 1.0;
		vector.w = 1.0;
		M.multiplyVector4(vector);
		if (vector.w == 0.0)
			return false;
		vector.w = 1.0 / vector.w;
		point.x = vector.x * vector.w;
		point.y = vector.y * vector.w;
		point.z = vector.z * vector.w;
		return true;
	}
	
	/**
	 * Computes the inverse-transpose of the upper-left 3x3 as its cofactors divided by its
	 * determinant. n.matrix[col*3+row] receives cofactor (row, col). Translation and the fourth
	 * row are ignored. Returns false and leaves n unchanged when that determinant is 0.
	 */
	public boolean createNormalMatrix( matrix3x3 n)
	{
		double x = this.matrix[5] * this.matrix[10] - this.matrix[9] * this.matrix[6];
		double y = this.matrix[4] * this.matrix[10] - this.matrix[6] * this.matrix[8];
		double z = this.matrix[4] * this.matrix[9] - this.matrix[5] * this.matrix[8];
		// The three minors above, with alternating signs, expand the determinant down column 0.
		double det = this.matrix[0] * x - this.matrix[1] * y + this.matrix[2] * z;
		if (det == 0.0)
			return false;
		det = 1.0 / det;
		// Each entry is a signed 2x2 minor times 1/det. x, y and z are reused here as the column-0
		// cofactors.
		n.matrix[0] = x * det;
		n.matrix[3] = -(this.matrix[1] * this.matrix[10] - this.matrix[2] * this.matrix[9]) * det;
		n.matrix[6] = (this.matrix[1] * this.matrix[6] - this.matrix[2] * this.matrix[5]) * det;
		n.matrix[1] = -y * det;
		n.matrix[4] = (this.matrix[0] * this.matrix[10] - this.matrix[2] * this.matrix[8]) * det;
		n.matrix[7] = -(this.matrix[0] * this.matrix[6] - this.matrix[4] * this.matrix[2]) * det;
		n.matrix[2] = z * det;
		n.matrix[5] = -(this.matrix[0] * this.matrix[9] - this.matrix[8] * this.matrix[1]) * det;
		n.matrix[8] = (this.matrix[0] * this.matrix[5] - this.matrix[4] * this.matrix[1]) * det;
		return true;
	}
	
	
}
