/*
 * A mutable quaternion used as a 3D rotation, with public vector part x, y, z and scalar part w,
 * starting at the identity (0,0,0,1). Each method writes its result into this object and returns
 * nothing. The shorter overloads of rotateRadian, preRotateRadian, rotate, concatenate, multiply
 * and divide pass this as the operand, which works because inputs are read into locals before any
 * field is overwritten. Rotations are built from axis-angle, two directions, a rotation matrix or
 * Euler angles, combined by products, applied to vectors with rotateVector, and blended with lerp
 * or slerp. Angles are radians except in create and rotate, which take degrees.
 */
package rendering.math;

// Quaternion.
public class quat4
{
	// ======================================== MEMBER ========================================

	public double x;
	public double y;
	public double z;
	public double w;

	// degrees to radian constant.
	private static final double kMathDegreesToRadian = Math.PI / 180.0;

	// ======================================== PUBLIC ========================================

	public quat4()
	{
		// Setting w to 1 makes a new object the identity rotation; an all-zero quaternion would
		// not be a rotation, and normalizing it would give NaN.
		x = 0.0;
		y = 0.0;
		z = 0.0;
		w = 1.0;
	}

	public quat4(final quat4 quat)
	{
		x  = quat.x;
		y  = quat.y;
		z  = quat.z;
		w  = quat.w;
	}

	public void loadIdentity()
	{
		x = 0.0;
		y = 0.0;
		z = 0.0;
		w = 1.0;
	}

	public boolean isIdentity()
	{
		// The comparison is exact, so a value that is the identity only up to rounding returns
		// false, and so does (0,0,0,-1), although it is the same rotation.
		return x == 0.0 && y == 0.0 && z == 0.0 && w == 1.0;
	}

	public boolean isSameAs(final quat4 quat)
	{
		// Exact comparison of all four components: q and -q describe the same rotation but compare
		// unequal here.
		return x == quat.x && y == quat.y && z == quat.z && w == quat.w;
	}

	public void copy(final quat4 quat)
	{
		x  = quat.x;
		y  = quat.y;
		z  = quat.z;
		w  = quat.w;
	}

	/**
	 * The axis is used as given, so the result has unit length only when (x,y,z) has unit length.
	 */
	public void create(final double angle, double x, double y, double z)
	{
		// Half the angle goes into the quaternion; for example 90 degrees about (0,0,1) gives phi
		// = pi/4 and (0, 0, 0.7071, 0.7071).
		final double phi = angle * kMathDegreesToRadian * 0.5;
		final double si  = Math.sin(phi);

		this.x = x * si; this.y = y * si; this.z = z * si;
		this.w = Math.cos(phi);
	}

	public void createRadian(final double angle, double x, double y, double z)
	{
		final double phi = angle * 0.5;
		final double si  = Math.sin(phi);

		this.x = x * si; this.y = y * si; this.z = z * si;
		this.w = Math.cos(phi);
	}

	/**
	 * Builds the shortest rotation that turns the direction of v1 into the direction of v2; the
	 * lengths of the inputs do not matter.
	 */
	public void createFromVectorDelta(final vector3 v1, final vector3 v2)
	{
		// Get length.
		final double mag1 = v1.length();
		final double mag2 = v2.length();

		// A zero-length vector has no direction, so the result falls back to the identity.
		if (mag1 == 0.0 || mag2 == 0.0)
		{
			loadIdentity();
		}
		else
		{
			// The vector part is v1 x v2 and w is |v1||v2| + v1.v2, which after normalize gives
			// the half-angle rotation: v1 = (1,0,0), v2 = (0,1,0) yields (0,0,1,1), normalized to
			// 90 degrees about z.
			x = v1.y * v2.z - v2.y * v1.z;
			y = v1.z * v2.x - v2.z * v1.x;
			z = v1.x * v2.y - v2.x * v1.y;
			w = Math.sqrt(mag1 * mag1 * (mag2 * mag2)) + v1.x * v2.x + v1.y * v2.y + v1.z * v2.z;

			// Corrections for singularity.
			if (w == 0.0 && z == 0.0 && y == 0.0 && x == 0.0)
			{
				// All four parts are exactly zero only when v1 and v2 point in opposite
				// directions, and then any axis perpendicular to v1 gives a 180 degree turn.
				if (v1.x == 0.0 && v1.y == 0.0)
				{
					if (v1.z == 0.0 && v1.y == 0.0)
					{
						createRadian(Math.PI, 1.0, 0.0, 0.0);
					}
					else
					{
						// rotate 180 degrees around y axis.
						final double invL = 1.0 / Math.sqrt(v1.z * v1.z + v1.y * v1.y);
						// v1 lies on the z axis here, so this axis is (0, -1, 0) or (0, +1, 0)
						// depending on the sign of v1.z.
						createRadian(Math.PI, v1.y * invL, -v1.z * invL, 0.0);
					}
				}
				else
				{
					// rotate 180 degrees around cross product of v1 and { 0.0, 0.0, +1.0 }.
					final double invL = 1.0 / Math.sqrt(v1.x * v1.x + v1.y * v1.y);
					// This axis is non-zero and perpendicular to v1 because v1.x or v1.y is
					// non-zero.
					createRadian(Math.PI, v1.y * invL, -v1.x * invL, 0.0);
				}
			}
			else
			{
				// The raw length is |v1||v2| * sqrt(2 + 2cos(angle)), so it must be divided out to
				// get a unit rotation.
				normalize();
			}
		}
	}

	/**
	 * Same result as createFromVectorDelta with v1 = (0,0,+1) and v2 = (x,y,z), written out for
	 * that fixed start vector.
	 */
	public void createFromVectorDeltaPosZ(double x, double y, double z)
	{
		if (x == 0.0 && y == 0.0)
		{
			// The target lies on the z axis: a negative z is the opposite direction and needs a
			// half turn, while positive z and the zero vector both give the identity.
			if (z < 0.0)
			{
				// rotate 180 degrees around x axis.
				createRadian(Math.PI, +1.0, 0.0, 0.0);
			}
			else
			{
				loadIdentity();
			}
		}
		else
		{
			// diagonal.
			final double t = Math.sqrt(x * x + y * y + z * z);

			if (t == 0.0)
			{
				loadIdentity();
			}
			else
			{
				// (+Z) x (x,y,z) = (-y, x, 0) and w = |v| + z; for (1,0,0) this is (0,1,0,1),
				// normalized to 90 degrees about y, which turns +Z into +X.
				this.x = -y;
				this.y = +x;
				this.z = 0.0;
				this.w = t + z;
				normalize();
			}
		}
	}

	/**
	 * Same as createFromVectorDelta with v1 = (0,0,-1); here z <= 0 along the axis, including the
	 * zero vector, gives the identity.
	 */
	public void createFromVectorDeltaNegZ(double x, double y, double z)
	{
		if (x == 0.0 && y == 0.0)
		{
			if (z <= 0.0)
			{
				loadIdentity();
			}
			else
			{
				// rotate 180 degrees around x axis.
				createRadian(Math.PI, +1.0, 0.0, 0.0);
			}
		}
		else
		{
			// diagonal.
			final double t = Math.sqrt(x * x + y * y + z * z);

			if (t == 0.0)
			{
				loadIdentity();
			}
			else
			{
				// (-Z) x (x,y,z) = (y, -x, 0) and the dot product with -Z is -z, hence w = |v| -
				// z.
				this.x = +y;
				this.y = -x;
				this.z = 0.0;
				this.w = t - z;
				normalize();
			}
		}
	}

	/**
	 * Reads the upper-left 3x3 of mat's flat array, with the diagonal at indices 0, 5 and 10, and
	 * expects a pure rotation with no scale.
	 */
	public void createFromRotationMatrix(final matrix4x4 mat)
	{
		final double tr = mat.matrix[0] + mat.matrix[5] + mat.matrix[10];
		// With a positive trace, s = sqrt(trace + 1) equals 2w and t = 1/(4w); the identity matrix
		// gives tr = 3, s = 2, w = 1 and zero vector part.
		if (tr > 0.0)
		{
			final double s  = Math.sqrt(tr + 1.0);
			final double t  = 0.5 / s;
			w = 0.5 * s; x = (mat.matrix[6] - mat.matrix[9]) * t;
			y = (mat.matrix[8] - mat.matrix[2]) * t; z = (mat.matrix[1] - mat.matrix[4]) * t;
		}
		else
		{
			// Otherwise the largest diagonal entry picks which component is computed by sqrt,
			// which keeps s well away from zero so that t = 0.5 / s stays bounded.
			if (mat.matrix[0] >= mat.matrix[5] && mat.matrix[0] >= mat.matrix[10])
			{
				// x is largest.
				final double s  = Math.sqrt(mat.matrix[0] + 1.0 - mat.matrix[5] - mat.matrix[10]);
				final double t  = 0.5 / s;
				x  = 0.5 * s; y = (mat.matrix[1] + mat.matrix[4]) * t;
				z  = (mat.matrix[2] + mat.matrix[8]) * t; w = (mat.matrix[6] - mat.matrix[9]) * t;
			}
			else if (mat.matrix[5] > mat.matrix[10])
			{
				// y is largest.
				final double s  = Math.sqrt(mat.matrix[5] + 1.0 - mat.matrix[0] - mat.matrix[10]);
				final double t  = 0.5 / s;
				x  = (mat.matrix[4] + mat.matrix[1]) * t; y = 0.5 * s;
				z  = (mat.matrix[9] + mat.matrix[6]) * t; w = (mat.matrix[8] - mat.matrix[2]) * t;
			}
			else
			{
				// z is largest.
				final double s  = Math.sqrt(mat.matrix[10] + 1.0 - mat.matrix[0] - mat.matrix[5]);
				final double t  = 0.5 / s;
				x  = (mat.matrix[8] + mat.matrix[2]) * t; y  = (mat.matrix[9] + mat.matrix[6]) * t;
				z  = 0.5 * s; w  = (mat.matrix[1] - mat.matrix[4]) * t;
			}
		}
	}

	/**
	 * Takes radians and builds the product of rotations about z, then y, then x, so x is applied
	 * to a vector first; getEulerAngles inverts it.
	 */
	public void createFromEuler(double x, double y, double z)
	{
		// Half angles.
		x *= 0.5;
		y *= 0.5;
		z *= 0.5;

		// Assuming the angles are in radians.
		final double cX = Math.cos(x);
		final double cY = Math.cos(y);
		final double cZ = Math.cos(z);

		// Calculate sines.
		final double sX = Math.sin(x);
		final double sY = Math.sin(y);
		final double sZ = Math.sin(z);

		// Each component is the expanded product of the three half-angle rotations (cos, sin
		// pairs) about single axes.
		this.x = cZ * cY * sX - sZ * sY * cX;
		this.y = cZ * sY * cX + sZ * cY * sX;
		this.z = sZ * cY * cX - cZ * sY * sX;
		this.w = cZ * cY * cX + sZ * sY * sX;
	}

	/**
	 * Recovers angles about x, y and z for createFromEuler, assuming a unit quaternion; the y
	 * angle lies in [-pi/2, pi/2].
	 */
	public void getEulerAngles(vector3 dest)
	{
		final double sqy = y * y;

		dest.x = Math.atan2((w * x + y * z) * 2.0, 1.0 - (x * x + sqy) * 2.0);

		double m1 = (w * y - z * x) * 2.0;
		// Rounding can push this just past +-1, where Math.asin would return NaN, so it is clamped
		// first.
		if (m1 > 1.0)
		{
			m1 = 1.0;
		}
		else if (m1 < -1.0)
		{
			m1 = -1.0;
		}

		dest.y = Math.asin(m1);

		dest.z = Math.atan2((w * z + x * y) * 2.0, 1.0 - (z * z + sqy) * 2.0);
	}

	public double length()
	{
		return Math.sqrt(x * x + y * y + z * z + w * w);
	}

	public double lengthSquared()
	{
		return x * x + y * y + z * z + w * w;
	}

	public void normalize(final quat4 quat)
	{
		// A zero-length source makes invL infinite, and every component becomes NaN.
		final double invL = 1.0 / Math.sqrt(quat.x * quat.x + quat.y * quat.y + quat.z * quat.z + quat.w * quat.w);

		x = quat.x * invL;
		y = quat.y * invL;
		z = quat.z * invL;
		w = quat.w * invL;
	}

	public void normalize()
	{
		final double invL = 1.0 / Math.sqrt(x * x + y * y + z * z + w * w);

		x *= invL;
		y *= invL;
		z *= invL;
		w *= invL;
	}

	public void negate(final quat4 quat)
	{
		x = -quat.x;
		y = -quat.y;
		z = -quat.z;
		w = -quat.w;
	}

	public void negate()
	{
		x = -x;
		y = -y;
		z = -z;
		w = -w;
	}

	/**
	 * For a unit quaternion the conjugate is also the inverse rotation.
	 */
	public void conjugate(final quat4 quat)
	{
		x = -quat.x;
		y = -quat.y;
		z = -quat.z;
		w =  quat.w;
	}

	public void conjugate()
	{
		x = -x;
		y = -y;
		z = -z;
	}

	public void inverse(final quat4 quat)
	{
		final double v1  = quat.x;
		final double v2  = quat.y;
		final double v3  = quat.z;
		final double v4  = quat.w;

		// Inverse is the conjugate divided by the squared length: (0,0,0,2) becomes (0,0,0,0.5).
		final double dsq = 1.0 / (v1 * v1 + v2 * v2 + v3 * v3 + v4 * v4);

		x = -v1 * dsq;
		y = -v2 * dsq;
		z = -v3 * dsq;
		w =  v4 * dsq;
	}

	public void inverse()
	{
		final double v1  = x;
		final double v2  = y;
		final double v3  = z;
		final double v4  = w;

		final double dsq = 1.0 / (v1 * v1 + v2 * v2 + v3 * v3 + v4 * v4);

		x = -v1 * dsq;
		y = -v2 * dsq;
		z = -v3 * dsq;
		w =  v4 * dsq;
	}

	public double dot(final quat4 quat)
	{
		return x * quat.x + y * quat.y + z * quat.z + w * quat.w;
	}

	/**
	 * Sets this to quat times the axis-angle rotation r, so r acts in quat's local frame; the axis
	 * should have unit length.
	 */
	public void rotateRadian(final double angle, double x, double y, double z, final quat4 quat)
	{
		final double angle2 = 0.5 * angle;
		final double inVSinA = Math.sin(angle2);
		x *= inVSinA;
		y *= inVSinA;
		z *= inVSinA;
		final double w2 = Math.cos(angle2);

		final double w1 =  quat.w;
		final double x1 =  quat.x;
		final double y1 =  quat.y;
		final double z1 =  quat.z;
	 
		// Hamilton product quat * r: w = w1*w2 - dot, vector part = w1*v2 + w2*v1 + v1 x v2.
		this.w = w1 * w2 - (x1 * x + y1 * y + z1 * z);
		this.x = w1 * x  + w2 * x1  + y1 * z - z1 * y;
		this.y = w1 * y  + w2 * y1  + z1 * x - x1 * z;
		this.z = w1 * z  + w2 * z1  + x1 * y - y1 * x;
	}

	public void rotateRadian(final double angle, double x, double y, double z)
	{
		rotateRadian(angle, x, y, z, this);
	}
	 
	public void rotate(final double angle, double x, double y, double z, final quat4 quat)
	{
		rotateRadian(angle * kMathDegreesToRadian, x, y, z, quat);
	}

	public void rotate(final double angle, double x, double y, double z)
	{
		rotateRadian(angle * kMathDegreesToRadian, x, y, z, this);
	}

	/**
	 * Like rotateRadian but with the factors swapped, giving r * quat, so r acts in the outer
	 * frame.
	 */
	public void preRotateRadian(final double angle, double x, double y, double z, final quat4 quat)
	{
		final double angle2 = 0.5 * angle;
		final double inVSinA = Math.sin(angle2);
		x *= inVSinA;
		y *= inVSinA;
		z *= inVSinA;
		final double w2 = Math.cos(angle2);

		final double w1 =  quat.w;
		final double x1 =  quat.x;
		final double y1 =  quat.y;
		final double z1 =  quat.z;
	 
		this.w = w2 * w1 - (x * x1 + y * y1 + z * z1);
		this.x = w2 * x1 + x * w1   + y * z1 - y1 * z;
		this.y = w2 * y1 + y * w1   + z * x1 - z1 * x;
		this.z = w2 * z1 + z * w1   + x * y1 - x1 * y;
	}

	public void preRotateRadian(final double angle, double x, double y, double z)
	{
		preRotateRadian(angle, x, y, z, this);
	}

	/**
	 * Uses v' = v + w*t + q x t with t = 2(q x v), which is valid for a unit quaternion; 90
	 * degrees about z turns (1,0,0) into (0,1,0).
	 */
	public void rotateVector(final vector3 vector, vector3 dest)
	{
		final double crossX = y * vector.z - vector.y * z;
		final double crossY = z * vector.x - vector.z * x;
		final double crossZ = x * vector.y - vector.x * y;
	 
		final double dX = crossX + crossX;
		final double dY = crossY + crossY;
		final double dZ = crossZ + crossZ;

		// Each later step reads only vector's own component or the already computed dX, dY, dZ, so
		// dest may be the same object as vector.
		dest.x = vector.x + w * dX;
		dest.y = vector.y + w * dY;
		dest.z = vector.z + w * dZ;
	 
		dest.x += y * dZ - z * dY;
		dest.y += z * dX - x * dZ;
		dest.z += x * dY - y * dX;
	}

	public void rotateVector(vector3 vector)
	{
		rotateVector(vector, vector);
	}

	/**
	 * The expanded formula is the Hamilton product quat2 * quat1, so quat1 acts first when the
	 * result rotates a vector.
	 */
	public void concatenate(final quat4 quat1, final quat4 quat2)
	{
		final double v1 = quat2.x;
		final double v2 = quat1.w;
		final double v3 = quat1.x;
		final double v4 = quat2.w;
		final double v5 = quat2.y;
		final double v6 = quat1.z;
		final double v7 = quat1.y;
		final double v8 = quat2.z;

		w = v4 * v2 - (v1 * v3 + v5  * v7 + v8 * v6);
		x = v4 * v3 + v1 * v2 + v5  * v6 - v7 * v8;
		y = v5 * v2 + v7 * v4 + v8  * v3 - v6 * v1;
		z = v8 * v2 + v6 * v4 + v1  * v7 - v3 * v5;
	}

	public void concatenate(final quat4 quat)
	{
		// Sets this to quat * this.
		concatenate(this, quat);
	}

	// same as concatenate with swapped operands.
	public void multiply(final quat4 quat1, final quat4 quat2)
	{
		// With the operand roles swapped this evaluates quat1 * quat2.
		final double v1 = quat1.x;
		final double v2 = quat2.w;
		final double v3 = quat2.x;
		final double v4 = quat1.w;
		final double v5 = quat1.y;
		final double v6 = quat2.z;
		final double v7 = quat2.y;
		final double v8 = quat1.z;

		w = v4 * v2 - (v1 * v3 + v5  * v7 + v8 * v6);
		x = v4 * v3 + v1 * v2 + v5  * v6 - v7 * v8;
		y = v5 * v2 + v7 * v4 + v8  * v3 - v6 * v1;
		z = v8 * v2 + v6 * v4 + v1  * v7 - v3 * v5;
	}

	// same as concatenate with swapped operands.
	public void multiply(final quat4 quat)
	{
		multiply(this, quat);
	}

	/**
	 * Computes quat1 * inverse(quat2), with the inverse (v10..v13) being the conjugate over the
	 * squared length; a zero quat2 produces non-finite values.
	 */
	public void divide(final quat4 quat1, final quat4 quat2)
	{
		final double v1 = quat2.x;
		final double v2 = quat2.y;
		final double v3 = quat2.z;
		final double v4 = quat2.w;
		final double v5 = quat1.x;
		final double v6 = quat1.w;
		final double v7 = quat1.y;
		final double v8 = quat1.z;
		final double v9 = 1.0 / (v1 * v1 + v2 * v2 + v3 * v3 + v4 * v4);
		final double v10  = -v1 * v9;
		final double v11  = -v2 * v9;
		final double v12  = -v3 * v9;
		final double v13  =  v4 * v9;

		w =  v6 * v4 * v9 - (v10 * v5 + v7 * v11 + v8 * v12);
		x = v10 * v6 + v13 * v5 + (v7 * v12 - v8 * v11);
		y = v11 * v6 + v13 * v7 + (v8 * v10 - v5 * v12);
		z = v13 * v8 + v12 * v6 + (v5 * v11 - v7 * v10);
	}

	public void divide(final quat4 quat)
	{
		divide(this, quat);
	}

	// ignores rotation direction.
	public void lerp(final quat4 quat1, final quat4 quat2, final double k)
	{
		// k = 0 gives quat1 and k = 1 gives quat2, both rescaled to unit length.
		final double k1 = 1.0 - k;
		final double k2 = k;
		final double epsilon = quat1.x * quat2.x + quat1.y * quat2.y + quat1.z * quat2.z + quat1.w * quat2.w;

		// A negative dot means the two lie on opposite sides, so quat2 is negated to blend along
		// the shorter arc; q and -q are the same rotation.
		if (epsilon >= 0.0)
		{
			x = quat1.x * k1 + quat2.x * k2;
			y = quat1.y * k1 + quat2.y * k2;
			z = quat1.z * k1 + quat2.z * k2;
			w = quat1.w * k1 + quat2.w * k2;
		}
		else
		{
			x = quat1.x * k1 - quat2.x * k2;
			y = quat1.y * k1 - quat2.y * k2;
			z = quat1.z * k1 - quat2.z * k2;
			w = quat1.w * k1 - quat2.w * k2;
		}
	 
		// make the target quaternion a valid (unitary) rotation
		final double invert = 1.0 / length();
		// Blending shortens the vector, for example identity and (0,0,1,0) at k = 0.5 give
		// (0,0,0.5,0.5), rescaled to 90 degrees about z.
		x *= invert;
		y *= invert;
		z *= invert;
		w *= invert;
	}

	// ignores rotation direction.
	public void slerp(final quat4 quat1, final quat4 quat2, double k)
	{
		final double k1;
		final double k2;
		final double p0;

		// The dot product is cos(theta) between unit inputs; its sign picks whether quat2 is
		// negated by negating k2.
		final double epsilon  = quat1.x * quat2.x + quat1.y * quat2.y + quat1.z * quat2.z + quat1.w * quat2.w;
		if (epsilon < 0.0)
		{
			p0    = -epsilon;

			// Near-parallel inputs make sin(theta) almost zero, so plain linear weights replace
			// the sine ratio.
			if (p0 > 0.999999)
			{
				k1    = 1.0 - k;
				k2    = -k;
			}
			else
			{
				final double theta    = Math.acos(p0);
				final double sinTheta = Math.sin(theta);
				k1 = Math.sin((1.0 - k) * theta) / sinTheta;
				k2 = -Math.sin(k * theta) / sinTheta;
			}
		}
		else if (epsilon > 0.999999)
		{
			k1 = 1.0 - k;
			k2 = k;
		}
		else
		{
			// Identity and 90 degrees about z at k = 0.5: theta = pi/4, both weights 0.5412,
			// result about (0,0,0.3827,0.9239), that is 45 degrees.
			final double theta    = Math.acos(epsilon);
			final double sinTheta = Math.sin(theta);
			k1 = Math.sin((1.0 - k) * theta) / sinTheta;
			k2 = Math.sin(k * theta) / sinTheta;
		}

		x = k1 * quat1.x + k2 * quat2.x;
		y = k1 * quat1.y + k2 * quat2.y;
		z = k1 * quat1.z + k2 * quat2.z;
		w = k1 * quat1.w + k2 * quat2.w;
	}

	/**
	 * Removes the rotation about axis A (0 = x, 1 = y, 2 = z): when order is true by zeroing that
	 * Euler angle, otherwise by a numeric search; any other A leaves the second path unchanged.
	 */
	public void resetOneAxis(int A, boolean order)
	{
		if (order)
		{
			// The first path round-trips through getEulerAngles and createFromEuler, snapping
			// angles within 0.0001 of zero to exactly zero.
			vector3 vOut = new vector3();
			getEulerAngles( vOut );

			// Correct rounding errors.
			if (vOut.x < 0.0001 && vOut.x > -0.0001) vOut.x = 0.0;
			if (vOut.y < 0.0001 && vOut.y > -0.0001) vOut.y = 0.0;
			if (vOut.z < 0.0001 && vOut.z > -0.0001) vOut.z = 0.0;

			if (A == 0)
			{
				vOut.x = 0;
			}
			else if (A == 1)
			{
				vOut.y = 0;
			}
			else if (A == 2)
			{
				vOut.z = 0;
			}

			// Return value.
			createFromEuler(vOut.x, vOut.y, vOut.z);
		}
		else
		{
			// Temporary quaternion.
			quat4 temp = new quat4();

			// Searches for the angle about x that, post-multiplied onto this, brings |x| closest
			// to zero.
			if (A == 0)
			{
				// Find optimal rotation angle around X-axis.
				double currentRotation = 0.0;
				double deltaRotation = Math.PI;
				// Larger than any component of a unit quaternion, so the first sample always
				// becomes the best so far.
				double currentMinimum = 0x8000;
				double newMinimum = 0;
				double newRotation = 0;
				double deviation;
				int deltaRotation2;

				deltaRotation2 = 64;

				// Refine the search in 16 passes.
				for (int i = 0; i < 16; i++)
				{
					// Run a small test with differential rotation around the X-axis.
					for (int j = -deltaRotation2; j < deltaRotation2; j++)
					{
						// Compute temporary rotation.
						deviation = (double) j;
						// The first pass samples 128 angles in [-pi, pi) in steps of pi/64; each
						// later pass spans one previous step either side of the best angle.
						deviation = currentRotation + deviation * deltaRotation / deltaRotation2;

						// Store the rotation in the temporary quaternion.
						temp.copy(this);
						// temp is refreshed from this each time because this is not changed until
						// the search ends.
						temp.rotateRadian(deviation, 1, 0, 0);

						// See if it is a better approximation.
						newMinimum = temp.x;

						// Calculate the absolute value.
						if (newMinimum < 0)
						{
							newMinimum = - newMinimum;
						}

						// The best value is kept across passes, and ties keep the earlier sample
						// because the test is strict.
						if (newMinimum < currentMinimum)
						{
							newRotation = deviation;
							currentMinimum = newMinimum;
						}
					}

					// Initialise for the next run.
					currentRotation = newRotation;
					// Dividing by 64 narrows the window for the next of the 16 passes; the last
					// best angle is then applied to this.
					deltaRotation = deltaRotation / deltaRotation2;
				}

				// Set this.
				this.rotateRadian(currentRotation, 1, 0, 0);
			}
			else if (A == 1)
			{
				// Find optimal rotation angle around Y-axis.
				double currentRotation = 0.0;
				// Same search as for x, but it minimizes |y| using rotations about the y axis.
				double deltaRotation = Math.PI;
				double currentMinimum = 0x8000;
				double newMinimum = 0;
				double newRotation = 0;
				double deviation;
				int deltaRotation2;

				deltaRotation2 = 64;

				// Refine the search in 16 passes.
				for (int i = 0; i < 16; i++)
				{
					// Run a small test with differential rotation around the Y-axis.
					for (int j = -deltaRotation2; j < deltaRotation2; j++)
					{
						// Compute temporary rotation.
						deviation = (double) j;
						deviation = currentRotation + deviation * deltaRotation / deltaRotation2;

						// Store the rotation in the temporary quaternion.
						temp.copy(this);
						temp.rotateRadian(deviation, 0, 1, 0);

						// See if it is a better approximation.
						newMinimum = temp.y;

						// Calculate the absolute value.
						if (newMinimum < 0)
						{
							newMinimum = - newMinimum;
						}

						if (newMinimum < currentMinimum)
						{
							newRotation = deviation;
							currentMinimum = newMinimum;
						}
					}

					// Initialise for the next run.
					currentRotation = newRotation;
					deltaRotation = deltaRotation / deltaRotation2;
				}

				// Set this.
				this.rotateRadian(currentRotation, 0, 1, 0);
			}
			else if (A == 2)
			{
				// Find optimal rotation angle around Z-axis.
				double currentRotation = 0.0;
				// Same search again, minimizing |z| using rotations about the z axis.
				double deltaRotation = Math.PI;
				double currentMinimum = 0x8000;
				double newMinimum = 0;
				double newRotation = 0;
				double deviation;
				int deltaRotation2;

				deltaRotation2 = 64;

				// Refine the search in 16 passes.
				for (int i = 0; i < 16; i++)
				{
					// Run a small test with differential rotation around the Z-axis.
					for (int j = -deltaRotation2; j < deltaRotation2; j++)
					{
						// Compute temporary rotation.
						deviation = (double) j;
						deviation = currentRotation + deviation * deltaRotation / deltaRotation2;

						// Store the rotation in the temporary quaternion.
						temp.copy(this);
						temp.rotateRadian(deviation, 0, 0, 1);

						// See if it is a better approximation.
						newMinimum = temp.z;

						// Calculate the absolute value.
						if (newMinimum < 0)
						{
							newMinimum = - newMinimum;
						}

						if (newMinimum < currentMinimum)
						{
							newRotation = deviation;
							currentMinimum = newMinimum;
						}
					}

					// Initialise for the next run.
					currentRotation = newRotation;
					deltaRotation = deltaRotation / deltaRotation2;
				}

				// Set this.
				this.rotateRadian(currentRotation, 0, 0, 1);
			}
		}
	}
}
