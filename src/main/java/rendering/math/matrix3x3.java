/*
 * A 3x3 matrix of doubles stored column-major in a nine-element array: indices 0-2 are the first
 * column, 3-5 the second, 6-8 the third, so row r is read from r, r+3 and r+6. It serves both as a
 * 2D homogeneous transform (translation held in indices 6 and 7) and as a 3D linear map (axis
 * rotation, quaternion and Euler conversion). The create methods overwrite all nine entries, while
 * translate, scale, rotate and skew right-multiply the current matrix in place. After a chain of
 * those calls, the transform named last acts on a vector first.
 */
package rendering.math;

public class matrix3x3 {

    // -----------------------------------------------------------------------
    // private static final members
    // -----------------------------------------------------------------------

    private static final double kMathDegreesToRadian = 0.017453292519943295;

    // -----------------------------------------------------------------------
    // public members
    // -----------------------------------------------------------------------

    public double[] matrix = {1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0};

    // -----------------------------------------------------------------------
    // public constructors
    // -----------------------------------------------------------------------

    public matrix3x3() {
    }

    /**
     * The field initializer gives each instance its own array, and the values are copied into it,
     * so later changes to either matrix do not reach the other.
     */
    public matrix3x3(matrix3x3 other_matrix) {
        this.copyMatrix(other_matrix);
    }

    // -----------------------------------------------------------------------
    // public methods
    // -----------------------------------------------------------------------

    public void loadIdentity() {
        // Resets the existing array in place rather than replacing it, so any holder of a
        // reference to matrix sees the identity.
        matrix[0] = 1.0;
        matrix[1] = 0.0;
        matrix[2] = 0.0;
        matrix[3] = 0.0;
        matrix[4] = 1.0;
        matrix[5] = 0.0;
        matrix[6] = 0.0;
        matrix[7] = 0.0;
        matrix[8] = 1.0;
    }

    /**
     * Copies element by element into this object's own array instead of sharing the argument's
     * array reference.
     */
    public void copyMatrix(matrix3x3 other_matrix) {
        for (int i = 0; i < 9; i++) {
            this.matrix[i] = other_matrix.matrix[i];
        }
    }

    /**
     * Swaps the three off-diagonal pairs 1↔3, 2↔6 and 5↔7 while the diagonal stays put. The three
     * lower-triangle values are saved first because their slots are overwritten before they are
     * moved.
     */
    public void transposeMatrix() {
        double c1 = this.matrix[1];
        double c2 = this.matrix[2];
        double c3 = this.matrix[5];

        this.matrix[1] = this.matrix[3];
        this.matrix[2] = this.matrix[6];
        this.matrix[3] = c1;
        this.matrix[5] = this.matrix[7];
        this.matrix[6] = c2;
        this.matrix[7] = c3;
    }

    /**
     * Writes the adjugate straight into this while reading only other_matrix, so other_matrix must
     * be a different object; the no-argument overload passes a copy for this reason. Example: for
     * diag(2,4,5) the adjugate is diag(20,10,8), the determinant is 2*20 = 40, and scaling gives
     * diag(0.5,0.25,0.2).
     */
    public boolean invertMatrix(matrix3x3 other_matrix) {
        // Compute the adjugate (transposed cofactors)
        this.matrix[0] = other_matrix.matrix[4] * other_matrix.matrix[8] - other_matrix.matrix[7] * other_matrix.matrix[5];
        this.matrix[3] = -other_matrix.matrix[3] * other_matrix.matrix[8] + other_matrix.matrix[6] * other_matrix.matrix[5];
        this.matrix[6] = other_matrix.matrix[3] * other_matrix.matrix[7] - other_matrix.matrix[6] * other_matrix.matrix[4];

        this.matrix[1] = -other_matrix.matrix[1] * other_matrix.matrix[8] + other_matrix.matrix[7] * other_matrix.matrix[2];
        this.matrix[4] = other_matrix.matrix[0] * other_matrix.matrix[8] - other_matrix.matrix[6] * other_matrix.matrix[2];
        this.matrix[7] = -other_matrix.matrix[0] * other_matrix.matrix[7] + other_matrix.matrix[6] * other_matrix.matrix[1];

        this.matrix[2] = other_matrix.matrix[1] * other_matrix.matrix[5] - other_matrix.matrix[4] * other_matrix.matrix[2];
        this.matrix[5] = -other_matrix.matrix[0] * other_matrix.matrix[5] + other_matrix.matrix[3] * other_matrix.matrix[2];
        this.matrix[8] = other_matrix.matrix[0] * other_matrix.matrix[4] - other_matrix.matrix[3] * other_matrix.matrix[1];

        // Compute the determinant and check divide-by-zero
        double d = other_matrix.matrix[0] * this.matrix[0] + other_matrix.matrix[1] * this.matrix[3] + other_matrix.matrix[2] * this.matrix[6];

        // Only an exact zero is rejected. In that case false is returned and this keeps the
        // unscaled adjugate. A nearly singular matrix is still inverted, giving very large
        // entries.
        if (d == 0.0) {
            return false;
        }

        // Scale the adjugate by the inverse determinant
        d = 1.0 / d;

        for (int i = 0; i < 9; i++) {
            this.matrix[i] *= d;
        }

        return true;
    }

    /**
     * Snapshots this first, because the two-argument form overwrites its destination while still
     * reading the source.
     */
    public boolean invertMatrix() {
        return invertMatrix(new matrix3x3(this));
    }

    /**
     * Sets this = mtx1 * mtx2: each entry is row r of mtx1 (indices r, r+3, r+6) dotted with
     * column c of mtx2 (indices 3c to 3c+2). Results are written as they are computed, so this
     * must be a different object from both arguments.
     */
    public void multiplyMatrix(matrix3x3 mtx1, matrix3x3 mtx2) {
        // Multiply mtx1 and mtx2 and store the result in this
        // [ 0 3 6 ]      [ 0 3 6 ]        [ 0 3 6 ]
        // [ 1 4 7 ]  =   [ 1 4 7 ] *      [ 1 4 7 ]
        // [ 2 5 8 ]c     [ 2 5 8 ]a       [ 2 5 8 ]b
        this.matrix[0] = (mtx1.matrix[0] * mtx2.matrix[0] + mtx1.matrix[3] * mtx2.matrix[1] + mtx1.matrix[6] * mtx2.matrix[2]);
        this.matrix[3] = (mtx1.matrix[0] * mtx2.matrix[3] + mtx1.matrix[3] * mtx2.matrix[4] + mtx1.matrix[6] * mtx2.matrix[5]);
        this.matrix[6] = (mtx1.matrix[0] * mtx2.matrix[6] + mtx1.matrix[3] * mtx2.matrix[7] + mtx1.matrix[6] * mtx2.matrix[8]);

        this.matrix[1] = (mtx1.matrix[1] * mtx2.matrix[0] + mtx1.matrix[4] * mtx2.matrix[1] + mtx1.matrix[7] * mtx2.matrix[2]);
        this.matrix[4] = (mtx1.matrix[1] * mtx2.matrix[3] + mtx1.matrix[4] * mtx2.matrix[4] + mtx1.matrix[7] * mtx2.matrix[5]);
        this.matrix[7] = (mtx1.matrix[1] * mtx2.matrix[6] + mtx1.matrix[4] * mtx2.matrix[7] + mtx1.matrix[7] * mtx2.matrix[8]);

        this.matrix[2] = (mtx1.matrix[2] * mtx2.matrix[0] + mtx1.matrix[5] * mtx2.matrix[1] + mtx1.matrix[8] * mtx2.matrix[2]);
        this.matrix[5] = (mtx1.matrix[2] * mtx2.matrix[3] + mtx1.matrix[5] * mtx2.matrix[4] + mtx1.matrix[8] * mtx2.matrix[5]);
        this.matrix[8] = (mtx1.matrix[2] * mtx2.matrix[6] + mtx1.matrix[5] * mtx2.matrix[7] + mtx1.matrix[8] * mtx2.matrix[8]);
    }

    /**
     * Sets this = this * other_matrix, the same row-by-column product as the two-argument form.
     * The snapshot is needed because every entry reads its whole original row after earlier
     * entries have been overwritten.
     */
    public void multiplyMatrix(matrix3x3 other_matrix) {
        double[] mtx = new double[9];

        // [ 0 3 6 ]      [ 0 3 6 ]        [ 0 3 6 ]
        // [ 1 4 7 ]  =   [ 1 4 7 ] *      [ 1 4 7 ]
        // [ 2 5 8 ]b     [ 2 5 8 ]a       [ 2 5 8 ]c
        for (int i = 0; i < 9; i++) {
            mtx[i] = this.matrix[i];
        }

        this.matrix[0] = (mtx[0] * other_matrix.matrix[0] + mtx[3] * other_matrix.matrix[1] + mtx[6] * other_matrix.matrix[2]);
        this.matrix[3] = (mtx[0] * other_matrix.matrix[3] + mtx[3] * other_matrix.matrix[4] + mtx[6] * other_matrix.matrix[5]);
        this.matrix[6] = (mtx[0] * other_matrix.matrix[6] + mtx[3] * other_matrix.matrix[7] + mtx[6] * other_matrix.matrix[8]);

        this.matrix[1] = (mtx[1] * other_matrix.matrix[0] + mtx[4] * other_matrix.matrix[1] + mtx[7] * other_matrix.matrix[2]);
        this.matrix[4] = (mtx[1] * other_matrix.matrix[3] + mtx[4] * other_matrix.matrix[4] + mtx[7] * other_matrix.matrix[5]);
        this.matrix[7] = (mtx[1] * other_matrix.matrix[6] + mtx[4] * other_matrix.matrix[7] + mtx[7] * other_matrix.matrix[8]);

        this.matrix[2] = (mtx[2] * other_matrix.matrix[0] + mtx[5] * other_matrix.matrix[1] + mtx[8] * other_matrix.matrix[2]);
        this.matrix[5] = (mtx[2] * other_matrix.matrix[3] + mtx[5] * other_matrix.matrix[4] + mtx[8] * other_matrix.matrix[5]);
        this.matrix[8] = (mtx[2] * other_matrix.matrix[6] + mtx[5] * other_matrix.matrix[7] + mtx[8] * other_matrix.matrix[8]);
    }

    /**
     * x and y go into locals and z is computed before any output is written, so vec_out may be the
     * same object as vec_in.
     */
    public void multiplyVector3(vector3 vec_out, vector3 vec_in) {
        // [ 0 3 6 ]        [ v.x ]
        // [ 1 4 7 ]   *    [ v.y ]
        // [ 2 5 8 ]        [ v.z ]
        double x = (matrix[0] * vec_in.x) + (matrix[3] * vec_in.y) + (matrix[6] * vec_in.z);
        double y = (matrix[1] * vec_in.x) + (matrix[4] * vec_in.y) + (matrix[7] * vec_in.z);

        vec_out.z = (matrix[2] * vec_in.x) + (matrix[5] * vec_in.y) + (matrix[8] * vec_in.z);
        vec_out.x = x;
        vec_out.y = y;
    }

    public void multiplyVector3(vector3 vec) {
        multiplyVector3(vec, vec);
    }

    /**
     * Treats the input as the homogeneous point (x, y, 1), so indices 6 and 7 add translation. The
     * third row is ignored, with no divide. Example: after createTranslateMatrix(3, -1), the point
     * (2, 5) maps to (5, 4).
     */
    public void multiplyVector2(vector2 vec_out, vector2 vec_in) {
        // [ 0 3 6 ]        [ v.x ]
        // [ 1 4 7 ]   *    [ v.y ]
        // [ 2 5 8 ]        [  1  ]
        double x = (matrix[0] * vec_in.x) + (matrix[3] * vec_in.y) + matrix[6];
        double y = (matrix[1] * vec_in.x) + (matrix[4] * vec_in.y) + matrix[7];

        vec_out.y = y;
        vec_out.x = x;
    }

    public void multiplyVector2(vector2 vec) {
        multiplyVector2(vec, vec);
    }

    /**
     * Forms M*T, which changes only the third column: the new column is x times column one plus y
     * times column two plus the old column. On identity, translateMatrix(3, 4) sets indices 6 and
     * 7 to 3 and 4.
     */
    public void translateMatrix(double x, double y) {
        // [ 0 3 6 ]   [  1  0  x  ]      [ 0 3 6 ]
        // [ 1 4 7 ] * [  0  1  y  ]  =   [ 1 4 7 ]
        // [ 2 5 8 ]   [  0  0  1  ]      [ 2 5 8 ]
        matrix[6] += (matrix[0] * x) + (matrix[3] * y);
        matrix[7] += (matrix[1] * x) + (matrix[4] * y);
        matrix[8] += (matrix[2] * x) + (matrix[5] * y);
    }

    /**
     * Right-multiplying by a diagonal matrix scales whole columns: column one by x, column two by
     * y, column three by z.
     */
    public void scaleMatrix(double x, double y, double z) {
        // [ 0 3 6 ]   [  x  0  0  ]      [ 0 3 6 ]
        // [ 1 4 7 ] * [  0  y  0  ]  =   [ 1 4 7 ]
        // [ 2 5 8 ]   [  0  0  z  ]      [ 2 5 8 ]
        matrix[0] *= x;
        matrix[1] *= x;
        matrix[2] *= x;
        matrix[3] *= y;
        matrix[4] *= y;
        matrix[5] *= y;
        matrix[6] *= z;
        matrix[7] *= z;
        matrix[8] *= z;
    }

    /**
     * The third column stays untouched, so any existing translation is kept and is not scaled.
     */
    public void scaleMatrix(double x, double y) {
        // [ 0 3 6 ]   [  x  0  0  ]      [ 0 3 6 ]
        // [ 1 4 7 ] * [  0  y  0  ]  =   [ 1 4 7 ]
        // [ 2 5 8 ]   [  0  0  1  ]      [ 2 5 8 ]
        matrix[0] *= x;
        matrix[1] *= x;
        matrix[2] *= x;
        matrix[3] *= y;
        matrix[4] *= y;
        matrix[5] *= y;
    }

    /**
     * Converts degrees to radians and builds the axis-angle rotation R with t = 1 - cos. The
     * result is a pure rotation only when (x, y, z) has unit length. In txCR, C is R's column and
     * R its row, so tx00, tx01 and tx02 form R's first column. All nine products go to locals
     * before storing, because each new entry reads a full row of the original matrix.
     */
    public void rotateMatrix(double degrees, double x, double y, double z) {
        // Rotation about the axis (x, y, z)
        // [ 0 3 6 ]   [  tx+c     txy-sz  txz+sy  ]      [ 0 3 6 ]
        // [ 1 4 7 ] * [  txy+zs   ty+c    tyz-xs  ]  =   [ 1 4 7 ]
        // [ 2 5 8 ]   [  txz-ys   tyz+xs  tz+c    ]      [ 2 5 8 ]
        degrees = (degrees * kMathDegreesToRadian);
        double s = Math.sin(degrees);
        double c = Math.cos(degrees);
        double t = 1.0 - c;

        double tx = t * x;
        double ty = t * y;
        double tz = t * z;

        double sz = s * z;
        double sy = s * y;
        double sx = s * x;

        double tx00 = tx * x + c;
        double tx10 = tx * y - sz;
        double tx20 = tx * z + sy;

        double tx01 = tx * y + sz;
        double tx11 = ty * y + c;
        double tx21 = ty * z - sx;

        double tx02 = tx * z - sy;
        double tx12 = ty * z + sx;
        double tx22 = tz * z + c;

        // m0k is column 0 of M*R, stored to indices 0-2; m1k and m2k fill columns two and three
        // the same way.
        double m00 = matrix[0] * tx00 + matrix[3] * tx01 + matrix[6] * tx02;
        double m01 = matrix[1] * tx00 + matrix[4] * tx01 + matrix[7] * tx02;
        double m02 = matrix[2] * tx00 + matrix[5] * tx01 + matrix[8] * tx02;

        double m10 = matrix[0] * tx10 + matrix[3] * tx11 + matrix[6] * tx12;
        double m11 = matrix[1] * tx10 + matrix[4] * tx11 + matrix[7] * tx12;
        double m12 = matrix[2] * tx10 + matrix[5] * tx11 + matrix[8] * tx12;

        double m20 = matrix[0] * tx20 + matrix[3] * tx21 + matrix[6] * tx22;
        double m21 = matrix[1] * tx20 + matrix[4] * tx21 + matrix[7] * tx22;
        double m22 = matrix[2] * tx20 + matrix[5] * tx21 + matrix[8] * tx22;

        matrix[0] = m00;
        matrix[1] = m01;
        matrix[2] = m02;
        matrix[3] = m10;
        matrix[4] = m11;
        matrix[5] = m12;
        matrix[6] = m20;
        matrix[7] = m21;
        matrix[8] = m22;
    }

    /**
     * Rotation about the z axis changes only the first two columns, so the translation in indices
     * 6-8 survives. In mCR, C is the new column and R its row, which is why m01 is stored at index
     * 3. Example: 90 degrees on identity gives index 1 = 1 and index 3 = -1, so the point (1, 0)
     * maps to (0, 1).
     */
    public void rotateMatrix(double degrees) {
        // [ 0 3 6 ]   [  c  -s 0 ]      [ 0 3 6 ]
        // [ 1 4 7 ] * [  s   c 0 ]  =   [ 1 4 7 ]
        // [ 2 5 8 ]   [  0   0 1 ]      [ 2 5 8 ]
        degrees = (degrees * kMathDegreesToRadian);
        double s = Math.sin(degrees);
        double c = Math.cos(degrees);

        double m00 = matrix[0] * c + matrix[3] * s;
        double m01 = matrix[0] * -s + matrix[3] * c;
        double m10 = matrix[1] * c + matrix[4] * s;
        double m11 = matrix[1] * -s + matrix[4] * c;
        double m20 = matrix[2] * c + matrix[5] * s;
        double m21 = matrix[2] * -s + matrix[5] * c;

        matrix[0] = m00;
        matrix[1] = m10;
        matrix[2] = m20;
        matrix[3] = m01;
        matrix[4] = m11;
        matrix[5] = m21;
    }

    /**
     * Forms M*K, where the new column one is column one plus y times column two, and the new
     * column two is column two plus x times the old column one. Each old column-one entry is saved
     * before being changed because the column-two update needs it.
     */
    public void skewMatrix(double x, double y) {
        // [ 0 3 6 ]   [  1  yx  0  ]      [ 0 3 6 ]
        // [ 1 4 7 ] * [  xy  1  0  ]  =   [ 1 4 7 ]
        // [ 2 5 8 ]   [  0   0  1  ]      [ 2 5 8 ]
        double m00 = matrix[0];

        matrix[0] += matrix[3] * y;
        matrix[3] += m00 * x;

        double m01 = matrix[1];

        matrix[1] += matrix[4] * y;
        matrix[4] += m01 * x;

        double m02 = matrix[2];

        matrix[2] += matrix[5] * y;
        matrix[5] += m02 * x;
    }

    /**
     * Overwrites all nine entries with the rotation of the quaternion. The diagonal uses the ww
     * form, which gives a pure rotation only for a unit quaternion; otherwise the result is that
     * rotation scaled by the quaternion's squared length. Example: (0, 0, 0, 1) yields the
     * identity.
     */
    public void quaternionToMatrix(quat4 quat) {
        // [  xx-yy-zz+ww     2(xy-zw)         2(xz+yw)    ]   [ 0 3 6 ]
        // [    2(xy+zw)   -xx+yy-zz+ww        2(yz-xw)    ] = [ 1 4 7 ]
        // [    2(xz-yw)      2(yz+xw)     -xx-yy+zz+ww    ]   [ 2 5 8 ]
        double xx = quat.x * quat.x;
        double yy = quat.y * quat.y;
        double zz = quat.z * quat.z;
        double ww = quat.w * quat.w;

        this.matrix[0] = xx - yy - zz + ww;
        this.matrix[4] = -xx + yy - zz + ww;
        this.matrix[8] = -xx - yy + zz + ww;

        double xy = quat.x * quat.y;
        double zw = quat.z * quat.w;

        this.matrix[3] = 2.0 * (xy - zw);
        this.matrix[1] = 2.0 * (xy + zw);

        double xz = quat.x * quat.z;
        double yw = quat.y * quat.w;

        this.matrix[6] = 2.0 * (xz + yw);
        this.matrix[2] = 2.0 * (xz - yw);

        double yz = quat.y * quat.z;
        double xw = quat.x * quat.w;

        this.matrix[7] = 2.0 * (yz - xw);
        this.matrix[5] = 2.0 * (yz + xw);
    }

    /**
     * Angles are used as radians, with no degree conversion. The entries equal
     * Rz(roll)·Ry(heading)·Rx(pitch), so pitch about x acts on a vector first, then heading about
     * y, then roll about z; for example, index 2 is -sin(heading).
     */
    public void eulerToMatrix(double i_Pitch, double i_Heading, double i_Roll) {
        this.matrix[0] = Math.cos(i_Heading) * Math.cos(i_Roll);
        this.matrix[3] = -Math.cos(i_Pitch) * Math.sin(i_Roll) + Math.sin(i_Pitch) * Math.sin(i_Heading) * Math.cos(i_Roll);
        this.matrix[6] = Math.sin(i_Pitch) * Math.sin(i_Roll) + Math.cos(i_Pitch) * Math.sin(i_Heading) * Math.cos(i_Roll);
        this.matrix[1] = Math.cos(i_Heading) * Math.sin(i_Roll);
        this.matrix[4] = Math.cos(i_Pitch) * Math.cos(i_Roll) + Math.sin(i_Pitch) * Math.sin(i_Heading) * Math.sin(i_Roll);
        this.matrix[7] = -Math.sin(i_Pitch) * Math.cos(i_Roll) + Math.cos(i_Pitch) * Math.sin(i_Heading) * Math.sin(i_Roll);
        this.matrix[2] = -Math.sin(i_Heading);
        this.matrix[5] = Math.sin(i_Pitch) * Math.cos(i_Heading);
        this.matrix[8] = Math.cos(i_Pitch) * Math.cos(i_Heading);
    }

    /**
     * Builds the identity with (x, y) in the third column, which multiplyVector2 adds to each
     * point.
     */
    public void createTranslateMatrix(double x, double y) {
        // [ 0 3 6 ]   [  1  0  x  ]
        // [ 1 4 7 ] = [  0  1  y  ]
        // [ 2 5 8 ]   [  0  0  1  ]
        matrix[0] = 1.0;
        matrix[1] = 0.0;
        matrix[2] = 0.0;
        matrix[3] = 0.0;
        matrix[4] = 1.0;
        matrix[5] = 0.0;
        matrix[6] = x;
        matrix[7] = y;
        matrix[8] = 1.0;
    }

    /**
     * Overwrites the whole matrix with a diagonal, discarding any earlier transform.
     */
    public void createScaleMatrix(double x, double y, double z) {
        // [ 0 3 6 ]   [  x  0  0  ]
        // [ 1 4 7 ] = [  0  y  0  ]
        // [ 2 5 8 ]   [  0  0  z  ]
        matrix[0] = x;
        matrix[1] = 0.0;
        matrix[2] = 0.0;
        matrix[3] = 0.0;
        matrix[4] = y;
        matrix[5] = 0.0;
        matrix[6] = 0.0;
        matrix[7] = 0.0;
        matrix[8] = z;
    }

    /**
     * Same as the three-factor form with z fixed at 1, so homogeneous 2D points keep their w of 1.
     */
    public void createScaleMatrix(double x, double y) {
        // [ 0 3 6 ]   [  x  0  0  ]
        // [ 1 4 7 ] = [  0  y  0  ]
        // [ 2 5 8 ]   [  0  0  1  ]
        matrix[0] = x;
        matrix[1] = 0.0;
        matrix[2] = 0.0;
        matrix[3] = 0.0;
        matrix[4] = y;
        matrix[5] = 0.0;
        matrix[6] = 0.0;
        matrix[7] = 0.0;
        matrix[8] = 1.0;
    }

    /**
     * Writes R from the rotateMatrix formula directly; the axis must be unit length for a pure
     * rotation. Example: axis (0, 0, 1) at π/2 gives index 1 = 1, index 3 = -1 and index 8 = 1,
     * matching the z-only form.
     */
    public void createRotateMatrixRadian(double radians, double x, double y, double z) {

        double s = Math.sin(radians);
        double c = Math.cos(radians);
        double t = 1.0 - c;

        double tx = t * x;
        double ty = t * y;
        double tz = t * z;

        double sz = s * z;
        double sy = s * y;
        double sx = s * x;

        this.matrix[0] = tx * x + c;
        this.matrix[1] = tx * y + sz;
        this.matrix[2] = tx * z - sy;

        this.matrix[3] = tx * y - sz;
        this.matrix[4] = ty * y + c;
        this.matrix[5] = ty * z + sx;

        this.matrix[6] = tx * z + sy;
        this.matrix[7] = ty * z - sx;
        this.matrix[8] = tz * z + c;
    }

    /**
     * Identical to the axis form with axis (0, 0, 1), but it skips the t-terms.
     */
    public void createRotateMatrixRadian(double radians) {
        double s = Math.sin(radians);
        double c = Math.cos(radians);

        matrix[0] = c;
        matrix[1] = s;
        matrix[2] = 0.0;

        matrix[3] = -s;
        matrix[4] = c;
        matrix[5] = 0.0;

        matrix[6] = 0.0;
        matrix[7] = 0.0;
        matrix[8] = 1.0;
    }

    /**
     * Converts degrees with kMathDegreesToRadian, so 180 degrees becomes π radians.
     */
    public void createRotateMatrix(double degrees, double x, double y, double z) {
        createRotateMatrixRadian(degrees * kMathDegreesToRadian, x, y, z);
    }

    public void createRotateMatrix(double degrees) {
        createRotateMatrixRadian(degrees * kMathDegreesToRadian);
    }

    /**
     * Stores x at index 3 and y at index 1, so a point (px, py) maps to (px + x·py, y·px + py).
     * Example: createSkewMatrix(0.5, 0) maps (2, 4) to (4, 4).
     */
    public void createSkewMatrix(double x, double y) {
        // [ 0 3 6 ]   [  1  yx  0  ]
        // [ 1 4 7 ] = [  xy  1  0  ]
        // [ 2 5 8 ]   [  0   0  1  ]
        matrix[0] = 1.0;
        matrix[1] = y;
        matrix[2] = 0.0;
        matrix[3] = x;
        matrix[4] = 1.0;
        matrix[5] = 0.0;
        matrix[6] = 0.0;
        matrix[7] = 0.0;
        matrix[8] = 1.0;
    }

}
