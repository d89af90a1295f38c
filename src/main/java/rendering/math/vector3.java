package rendering.math;

/**
 * This is a three-component double vector. Methods write results into this instance instead of
 * returning new vectors, and each component is computed independently except in cross.
 */
public class vector3{
    // Static constants for convenience
    public static vector3 negX = new vector3(-1,0,0);
    public static vector3 posX = new vector3(1,0,0);
    public static vector3 negY = new vector3(0,-1,0);
    public static vector3 posY = new vector3(0,1,0);
    public static vector3 negZ = new vector3(0,0,-1);
    public static vector3 posZ = new vector3(0,0,1);
    public static vector3 zero = new vector3(0,0,0);
    public static vector3 one = new vector3(1,1,1);

    // Vector data
    public double x, y, z;

    public vector3(){
        x = 0;
        y = 0;
        z = 0;
    }

    public vector3(vector3 v)
    {
        this.x = v.x;
        this.y = v.y;
        this.z = v.z;
    }

    public vector3(double x, double y, double z){
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // Updates the vector to zero
    public void reset(){
        x = 0;
        y = 0;
        z = 0;
    }

    // Returns if the vector is zero
    public boolean isZero(){
        // The test is exact, so arithmetic residue counts as nonzero and -0.0 counts as zero.
        return x == 0 && y == 0 && z == 0;
    }

    // Determines if this vector is the same as the target vector
    public boolean isSameAs(vector3 v){
        // A NaN component makes this false, even when comparing a vector with itself.
        return x == v.x && y == v.y && z == v.z;
    }

    // Sets values of this vector
    public void copy(vector3 v){
        x = v.x;
        y = v.y;
        z = v.z;
    }

    // Finds the length of the vector
    public double length(){
        return Math.sqrt(x * x + y * y + z * z);
    }

    // Finds the squared length of the vector
    public double lengthSquared(){
        return x * x + y * y + z * z;
    }

    // Finds distance between two points
    public double distance(vector3 v2){
        double x = v2.x - this.x;
        double y = v2.y - this.y;
        double z = v2.z - this.z;

        return Math.sqrt(x * x + y * y + z * z);
    }

    // Finds squared distance between two points
    public double distanceSquared(vector3 v2){
        double x = v2.x - this.x;
        double y = v2.y - this.y;
        double z = v2.z - this.z;

        return x * x + y * y + z * z;
    }

    // Clamps vector value between bounds
    public void clamp(double min, double max){
        // max is tested only when the value is not below min; if min exceeds max, low values end
        // at min and high ones at max.
        if(x < min){
            x = min;
        }
        else if(x > max){
            x = max;
        }

        if(y < min){
            y = min;
        }
        else if(y > max){
            y = max;
        }


        if(z < min){
            z = min;
        }
        else if(z > max){
            z = max;
        }
    }

    // Clamps vector between two bound vectors
    public void clamp(vector3 min, vector3 max){
        if(x < min.x){
            x = min.x;
        }
        else if(x > max.x){
            x = max.x;
        }

        if(y < min.y){
            y = min.y;
        }
        else if(y > max.y){
            y = max.y;
        }

        if(z < min.z){
            z = min.z;
        }
        else if(z > max.z){
            z = max.z;
        }
    }

    // Sets the components of this vector to the minimum between input vector and itself
    public void min(vector3 value){
        // A NaN in value is never copied in, because comparisons with NaN are false.
        if(value.x < this.x){
            this.x = value.x;
        }
        if(value.y < this.y){
            this.y = value.y;
        }
        if(value.z < this.z){
            this.z = value.z;
        }
    }

    // Sets the components of this vector to the maximum between input vector and itself
    public void max(vector3 value){
        if(value.x > this.x){
            this.x = value.x;
        }
        if(value.y > this.y){
            this.y = value.y;
        }
        if(value.z > this.z){
            this.z = value.z;
        }
    }

    // Sets this vector to a normalized version of the input
    public void normalize(vector3 v){
        double length, normalized;
        length = v.length();
        // A zero-length input gives Infinity here, and then NaN in every component.
        normalized = 1.0 / length;

        this.x = v.x * normalized;
        this.y = v.y * normalized;
        this.z = v.z * normalized;
    }

    // Normalizes the current vector
    public void normalize(){
        double length, normalized;
        length = this.length();
        normalized = 1.0 / length;

        this.x *= normalized;
        this.y *= normalized;
        this.z *= normalized;
    }

    // Sets the vectors value as the result of an inversion
    public void invert(vector3 v){
        this.x = -v.x;
        this.y = -v.y;
        this.z = -v.z;
    }

    // Inverts the current vector
    public void invert(){
        this.x = -this.x;
        this.y = -this.y;
        this.z = -this.z;
    }

    // Finds the dot product between two vectors
    public double dot(vector3 v1){
        return this.x * v1.x + this.y * v1.y + this.z * v1.z;
    }

    // Sets current vector to sum of two other vectors
    public void add(vector3 v1, vector3 v2){
        this.x = v1.x + v2.x;
        this.y = v1.y + v2.y;
        this.z = v1.z + v2.z;
    }

    // Adds current vector to a vector
    public void add(vector3 v){
        this.x += v.x;
        this.y += v.y;
        this.z += v.z;
    }

    // Sets current vector to subtraction of two vectors
    public void subtract(vector3 v1, vector3 v2){
        this.x = v1.x - v2.x;
        this.y = v1.y - v2.y;
        this.z = v1.z - v2.z;
    }

    // Subtracts a vector from the current vector
    public void subtract(vector3 v){
        this.x -= v.x;
        this.y -= v.y;
        this.z -= v.z;
    }

    // Sets current vector to product of two vectors
    public void multiply(vector3 v1, vector3 v2){
        this.x = v1.x * v2.x;
        this.y = v1.y * v2.y;
        this.z = v1.z * v2.z;
    }

    // Multiply current vector by another vector
    public void multiply(vector3 v){
        this.x *= v.x;
        this.y *= v.y;
        this.z *= v.z;
    }

    // Multiply current vector by a scalar value
    public void multiply(double scale){
        this.x *= scale;
        this.y *= scale;
        this.z *= scale;
    }

    // Divide two vectors and store in this vector
    public void divide(vector3 v1, vector3 v2){
        this.x = v1.x / v2.x;
        this.y = v1.y / v2.y;
        this.z = v1.z / v2.z;
    }

    // Divide a vector by a scalar value
    public void divide(vector3 v, double divisor){
        // For multiplication
        divisor = 1 / divisor;
        // Multiplying by the reciprocal can differ from true division in the last bit, and a zero
        // divisor yields infinite or NaN components.
        this.x = v.x * divisor;
        this.y = v.y * divisor;
        this.z = v.z * divisor;
    }

    // Linear interpolation of two vectors
    public void lerp(vector3 v0, vector3 v1, double factor){
        // factor is not clamped, so factor 1.5 overshoots v1 by half the span.
        this.x = v0.x + (factor * (v1.x - v0.x));
        this.y = v0.y + (factor * (v1.y - v0.y));
        this.z = v0.z + (factor * (v1.z - v0.z));
    }

    // Linear interpolation with current vector
    public void lerp(vector3 v1, double factor){
        // This moves the vector the given fraction of the way toward v1: factor 0 leaves it
        // unchanged and factor 1 lands on v1.
        this.x += (factor * (v1.x - this.x));
        this.y += (factor * (v1.y - this.y));
        this.z += (factor * (v1.z - this.z));
    }

    // Cubic interpolation between two vectors
    public void smoothStep(vector3 v0, vector3 v1, double factor){
        this.x = hermiteZeroTangents(v0.x, v1.x, factor);
        this.y = hermiteZeroTangents(v0.y, v1.y, factor);
        this.z = hermiteZeroTangents(v0.z, v1.z, factor);
    }

    // Cubic interpolation with current vector
    public void smoothStep(vector3 v1, double factor){
        // The start point is the current value, so factor 0 leaves the vector unchanged.
        this.x = hermiteZeroTangents(this.x, v1.x, factor);
        this.y = hermiteZeroTangents(this.y, v1.y, factor);
        this.z = hermiteZeroTangents(this.z, v1.z, factor);
    }

    // Performs Hermite spline interpolation between two vectors
    public void hermite(vector3 v0, vector3 t0, vector3 v1, vector3 t1, double factor){
        this.x = hermiteValue(v0.x, t0.x, v1.x, t1.x, factor);
        this.y = hermiteValue(v0.y, t0.y, v1.y, t1.y, factor);
        this.z = hermiteValue(v0.z, t0.z, v1.z, t1.z, factor);
    }

    // Takes the cross product of two vectors
    //   -> To get appropriate z-direction, first vector should be in
    //      the local x-direction, second uses +y (CCW winding)
    public void cross(vector3 v1, vector3 v2){
        // Results go to locals first because this may be v1 or v2, and writing this.x early would
        // corrupt the inputs for y and z.
        double x, y, z;

        x = v1.y * v2.z - v1.z * v2.y;
        y = v1.z * v2.x - v1.x * v2.z;
        // Example: posX crossed with posY gives (0, 0, 1), which is posZ; swapping the arguments
        // gives negZ.
        z = v1.x * v2.y - v1.y * v2.x;

        this.x = x;
        this.y = y;
        this.z = z;
    }

    // Takes the cross product with current vector
    public void cross(vector3 v){
        double x, y, z;

        // The locals keep the old x and y, which the y and z formulas still read.
        x = this.y * v.z - this.z * v.y;
        y = this.z * v.x - this.x * v.z;
        z = this.x * v.y - this.y * v.x;

        this.x = x;
        this.y = y;
        this.z = z;
    }

    // Reflects a vector along a given vector
    public void reflect(vector3 incident, vector3 normal){
        // The dot product is taken before any write, so incident may be this. The result is a true
        // mirror only for a unit normal. Example: (1,-1,0) with (0,1,0) gives (1,1,0).
        double dot = incident.x * normal.x + incident.y * normal.y + incident.z * normal.z;
        dot *= 2;

        this.x = incident.x - normal.x * dot;
        this.y = incident.y - normal.y * dot;
        this.z = incident.z - normal.z * dot;
    }

    // Reflects a vector along a given vector
    public void reflect(vector3 normal){
        double dot = this.x * normal.x + this.y * normal.y + this.z * normal.z;
        dot *= 2;

        this.x = this.x - normal.x * dot;
        this.y = this.y - normal.y * dot;
        this.z = this.z - normal.z * dot;
    }

    // Performs a hermite spline calculation based on a factor
    private static double hermiteValue(double v0, double t0, double v1, double t1, double factor){
        // Clamping returns the endpoints exactly outside 0..1.
        if(factor <= 0){
            return v0;
        }
        else if(factor >= 1){
            return v1;
        }

        double factor2 = factor * factor;
        double factor3 = factor2 * factor;

        // The coefficients give value v0 at 0 and v1 at 1. The slope 3a + 2b + c works out to t0
        // at 0 and t1 at 1.
        double a = 2 * v0 - 2 * v1 + t1 + t0;
        double b = 3 * v1 - 3 * v0 - 2 * t0 - t1;
        double c = t0;
        double d = v0;

        return a * factor3 + b * factor2 + c * factor + d;
    }

    // A cubic interpolation using hermite functions
    private static double hermiteZeroTangents(double v0, double v1, double factor){
        if(factor <= 0){
            return v0;
        }
        else if(factor >= 1){
            return v1;
        }

        double factor2 = factor * factor;
        double factor3 = factor2 * factor;

        // With both tangents zero the curve eases in and out. Example: 0 to 10 at factor 0.5 gives
        // -20 * 0.125 + 30 * 0.25 = 5.
        double a = 2 * v0 - 2 * v1;
        double b = 3 * v1 - 3 * v0;
        double d = v0;

        return a * factor3 + b * factor2 + d;
    }
}
