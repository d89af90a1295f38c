package rendering.math;

public class vector4
{
	/**
	 * These shared constants are public and not final, so an in-place call on one (normalize, add,
	 * clamp and so on) changes it for every user. Copy one before changing it.
	 */
	public static vector4 zero = new vector4(0.0,0.0,0.0,0.0);
	public static vector4 one = new vector4(1.0,1.0,1.0,1.0);
	public static vector4 negX = new vector4(-1.0,0.0,0.0,0.0);
	public static vector4 posX = new vector4(1.0,0.0,0.0,0.0);
	public static vector4 negY = new vector4(0.0,-1.0,0.0,0.0);
	public static vector4 posY = new vector4(0.0,1.0,0.0,0.0);
	public static vector4 negZ = new vector4(0.0,0.0,-1.0,0.0);
	public static vector4 posZ = new vector4(0.0,0.0,1.0,0.0);
	public static vector4 negW = new vector4(0.0,0.0,0.0,-1.0);
	public static vector4 posW = new vector4(0.0,0.0,0.0,1.0);

	// Used by the hermite() method; amount is clamped to the range [0, 1]
	private static double hermiteValue(double value1, double tangent1, double value2, double tangent2,double amount)
	{
		final double v1 = value1;
		final double v2 = value2;
		final double t1 = tangent1;
		final double t2 = tangent2;
		final double s = amount;
		double result = 0.0;
		// The powers are computed before the clamp test. Because the clamp branches return the
		// endpoints exactly, s = 0 gives value1 and s = 1 gives value2 with no rounding.
		double sCubed = s * s * s;
		double sSquared = s * s;

		if (amount <= 0.0)
		{
			result = value1;
		}
		else
		if (amount >= 1.0)
		{
			result = value2;
		}
		else
		{
			// This is the cubic Hermite polynomial grouped by powers of s. For v1 = 0, v2 = 1, t1
			// = t2 = 0 and s = 0.5 it gives -2 * 0.125 + 3 * 0.25 = 0.5.
			result = (2*v1 - 2*v2 + t2 + t1) * sCubed + 
							(3*v2 - 3*v1 - 2*t1 - t2) * sSquared + 
							t1 * s + 
							v1;
		}

		return result;
	}

	// vector4's private method
	// Used by the smoothStep() methods; amount is clamped to the range [0, 1]
	private static double hermiteZeroTangents(double value1, double value2,double amount)
	{
		// Using formula to calcuate Hermite Spline  
		// with tangent1 = tangent2 = 0
		final double v1 = value1;
		final double v2 = value2;
		final double s = amount;
		double result = 0.0;
		double sCubed = s * s * s;
		double sSquared = s * s;

		if (amount <= 0.0)
		{
			result = value1;
		}
		else
		if (amount >= 1.0)
		{
			result = value2;
		}
		else
		{
			// This is the same cubic with both tangents zero, which gives an ease-in, ease-out
			// curve. For v1 = 0, v2 = 10 and s = 0.25 it gives -20 * 0.015625 + 30 * 0.0625 =
			// 1.5625, below the linear value of 2.5.
			result = (2 * v1 - 2 * v2) * sCubed + 
							(3 * v2 - 3 * v1) * sSquared + 
							v1; 
		}
		return result;
	} 

	/**
	 * The fields are declared in w, z, y, x order, but every constructor and method takes
	 * components in x, y, z, w order.
	 */
	public double w;
	public double z;
	public double y;
	public double x;

	// Default constructor - create vector with  all components set to zero
	public vector4()
	{
		this.w = 0.0;
		this.z = 0.0;
		this.y = 0.0;
		this.x = 0.0;
	}

	// copy constructor
	public vector4(vector4 v)
	{
		this.x = v.x;
		this.y = v.y;
		this.z = v.z;
		this.w = v.w;
	}

	// Constructor - Create vector from 	specified values.
	public vector4(double x, double y, double z, double w)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	// Sets each component of this vector to zero.
	public void reset()
	{
		this.w = 0.0;
		this.z = 0.0;
		this.y = 0.0;
		this.x = 0.0;
	}

	// Determines whether this vector is zero
	// -- that is, whether each of its components is set to 0.
	public boolean isZero()
	{
		// The comparison is exact, with no tolerance. -0.0 counts as zero, and any NaN component
		// makes the result false.
		return ((x==0.0) && (y==0.0) && (z==0.0) && (w==0.0));
	}

	public boolean isSameAs(vector4 v)
	{
		// Components must match exactly, so tiny rounding differences or any NaN component make
		// this false.
		return ((x==v.x) && (y==v.y) && (z==v.z) && (w==v.w));
	}

	// Sets the values of this vector to those of the specified vector.
	public void copy(vector4 v)
	{
		this.x = v.x;
		this.y = v.y;
		this.z = v.z;
		this.w = v.w;
	}

	// Gets the length of this vector.
	public double length()
	{
		double x = this.x;
		double y = this.y;
		double z = this.z;
		double w = this.w;
		return Math.sqrt(x*x + y*y + z*z + w*w);
	}

	// Gets the length of this vector squared.
	public double lengthSquared()
	{
		double x = this.x;
		double y = this.y;
		double z = this.z;
		double w = this.w;
		return (x*x + y*y + z*z + w*w);
	}

	// Gets the length between specified vector and this.
	public double distance(vector4 v)
	{
		// Get delta vector
		double x = v.x - this.x;
		double y = v.y - this.y;
		double z = v.z - this.z;
		double w = v.w - this.w;
		return Math.sqrt(x*x + y*y + z*z + w*w);
	}

	// Gets the length squared between two vectors.
	public double distanceSquared(vector4 v)
	{
		// Get delta vector
		double x = v.x - this.x;
		double y = v.y - this.y;
		double z = v.z - this.z;
		double w = v.w - this.w;
		return (x*x + y*y + z*z + w*w);
	}

	// Ensures that the components of this vector fall within the specified range.
	public void clamp(double min, double max)
	{
		// Each component is tested against min first. Min must not exceed max, or a component
		// below min ends above max.
		if (this.x < min) this.x = min;
		else if (this.x > max) this.x = max;
		if (this.y < min) this.y = min;
		else if (this.y > max) this.y = max;
		if (this.z < min) this.z = min;
		else if (this.z > max) this.z = max;
		if (this.w < min) this.w = min;
		else if (this.w > max) this.w = max;
	}

	// Ensures that the components of this vector fall within the specified range..
	public void clamp(vector4 min, vector4 max)
	{
		if (this.x < min.x) this.x = min.x;
		else if (this.x > max.x) this.x = max.x;
		if (this.y < min.y) this.y = min.y;
		else if (this.y > max.y) this.y = max.y;
		if (this.z < min.z) this.z = min.z;
		else if (this.z > max.z) this.z = max.z;
		if (this.w < min.w) this.w = min.w;
		else if (this.w > max.w) this.w = max.w;
	}

	// Ensures that this vector is the minimum of itself and the specified vector.
	public void min(vector4 v)
	{
		if (v.x < this.x) this.x = v.x;
		if (v.y < this.y) this.y = v.y;
		if (v.z < this.z) this.z = v.z;
		if (v.w < this.w) this.w = v.w;
	}

	// Ensures that this vector is the maximum of itself and the specified vector.
	public void max(vector4 v)
	{
		if (v.x > this.x) this.x = v.x;
		if (v.y > this.y) this.y = v.y;
		if (v.z > this.z) this.z = v.z;
		if (v.w > this.w) this.w = v.w;
	}

	// Changes the vector to a unit vector.
	public void normalize(vector4 v)
	{
		// Reading v into locals first keeps the result correct when v is this vector.
		double x = v.x;
		double y = v.y;
		double z = v.z;
		double w = v.w;

		// A zero-length vector gives an infinite invLength, so every component becomes NaN.
		double invLength =  1 / Math.sqrt(x*x + y*y + z*z + w*w);
		this.x = v.x * invLength;
		this.y = v.y * invLength;
		this.z = v.z * invLength;
		this.w = v.w * invLength;
	}

	public void normalize()
	{
		double x = this.x;
		double y = this.y;
		double z = this.z;
		double w = this.w;

		double invLength = 1 / Math.sqrt(x*x + y*y + z*z + w*w);
		this.x *= invLength;
		this.y *= invLength;
		this.z *= invLength;
		this.w *= invLength;
	}

	public void invert(vector4 v)
	{
		this.x = -v.x;
		this.y = -v.y;
		this.z = -v.z;
		this.w = -v.w;
	}

	public void invert()
	{
		this.x = -this.x;
		this.y = -this.y;
		this.z = -this.z;
		this.w = -this.w;
	}

	// Calculates the dot product of this vector and the specified vector.
	public double dot(vector4 v)
	{
		return this.x*v.x + this.y*v.y + this.z*v.z + this.w*v.w;
	}

	public void add(vector4 left, vector4 right)
	{
		// Each component is read before it is written, so left or right may be this vector.
		x = left.x + right.x;
		y = left.y + right.y;
		z = left.z + right.z;
		w = left.w + right.w;
	}

	public void add(vector4 right)
	{
		x += right.x;
		y += right.y;
		z += right.z;
		w += right.w;
	}

	public void subtract(vector4 left, vector4 right)
	{
		x = left.x - right.x;
		y = left.y - right.y;
		z = left.z - right.z;
		w = left.w - right.w;
	}

	public void subtract(vector4 right)
	{
		x -= right.x;
		y -= right.y;
		z -= right.z;
		w -= right.w;
	}

	public void multiply(vector4 left, vector4 right)
	{
		x = left.x*right.x;
		y = left.y*right.y;
		z = left.z*right.z;
		w = left.w*right.w;
	}

	public void multiply(vector4 right)
	{
		x *= right.x;
		y *= right.y;
		z *= right.z;
		w *= right.w;
	}

	// Multiples a scalar with a vector.
	public void multiply(double scalar)
	{
		x *= scalar;
		y *= scalar;
		z *= scalar;
		w *= scalar;
	}

	public void divide(vector4 left, vector4 right)
	{
		// A zero component in right gives an infinite or NaN result for that component.
		x = left.x / right.x;
		y = left.y / right.y;
		z = left.z / right.z;
		w = left.w / right.w;
	}

	// Divides a scalar into a vector.
	public void divide(vector4 vector, double scalar)
	{
		// This multiplies by the reciprocal: a scalar of 4 gives a factor of 0.25. A scalar of
		// zero gives an infinite factor.
		double factor = 1.0 / scalar;
		x = vector.x * factor;
		y = vector.y * factor;
		z = vector.z * factor;
		w = vector.w * factor;
	}

	// Linearly interpolates between two vectors using a weighting factor.
	public void lerp(vector4 vector1, vector4 vector2, double amount)
	{
		// The amount is not clamped, so values outside [0, 1] extrapolate. Interpolating from 0 to
		// 1 with an amount of 2 gives 2.
		x = vector1.x + (vector2.x - vector1.x) * amount;
		y = vector1.y + (vector2.y - vector1.y) * amount;
		z = vector1.z + (vector2.z - vector1.z) * amount;
		w = vector1.w + (vector2.w - vector1.w) * amount;
	}

	public void lerp(vector4 vector2, double amount)
	{
		// Each component is written only from its own old value, so updating in place does not
		// affect the other components.
		x = this.x + (vector2.x - this.x) * amount;
		y = this.y + (vector2.y - this.y) * amount;
		z = this.z + (vector2.z - this.z) * amount;
		w = this.w + (vector2.w - this.w) * amount;
	}

	// Interpolates between two vectors with hermite curve
	public void smoothStep(vector4 value1, vector4 value2, double amount)
	{
		// Unlike lerp, the amount is clamped to [0, 1] inside hermiteZeroTangents.
		this.x = hermiteZeroTangents(value1.x,value2.x, amount);
		this.y = hermiteZeroTangents(value1.y,value2.y, amount);
		this.z = hermiteZeroTangents(value1.z,value2.z, amount);
		this.w = hermiteZeroTangents(value1.w,value2.w, amount);
	}

	// Interpolates between this with argument value with hermite curve
	public void smoothStep(vector4 value2, double amount)
	{
		this.x = hermiteZeroTangents(this.x,value2.x, amount);
		this.y = hermiteZeroTangents(this.y,value2.y, amount);
		this.z = hermiteZeroTangents(this.z,value2.z, amount);
		this.w = hermiteZeroTangents(this.w,value2.w, amount);
	}      

	// Interpolates between two vectors with hermite spline using vector param 2, 4 as curve tangent 1 and 2.
	public void hermite(vector4 value1, vector4 tangent1, vector4 value2, vector4 tangent2,double amount)
	{
		// The amount is clamped per component, and the tangents are scaled as given, with no
		// normalization.
		this.x = hermiteValue(value1.x,tangent1.x,value2.x,tangent2.x,amount);
		this.y = hermiteValue(value1.y,tangent1.y,value2.y,tangent2.y,amount);
		this.z = hermiteValue(value1.z,tangent1.z,value2.z,tangent2.z,amount);
		this.w = hermiteValue(value1.w,tangent1.w,value2.w,tangent2.w,amount);
	}
};
