package rendering.math;

// 2D vector using doubles
public class vector2 {
    // Static constants for convenience
    public static vector2 negX = new vector2(-1,0);
    public static vector2 posX = new vector2(1,0);
    public static vector2 negY = new vector2(0,-1);
    public static vector2 posY = new vector2(0,1);
    public static vector2 zero = new vector2(0,0);
    public static vector2 one = new vector2(1,1);


    // Vector data
    public double x, y;

    /**
     * Every mutating method writes its result into this instance and returns nothing, so a caller
     * that passes one vector to several places sees every change.
     */
    public vector2(){
        x = 0;
        y = 0;
    }

    public vector2(vector2 v)
    {
        this.x = v.x;
        this.y = v.y;
    }

    public vector2(double x, double y){
        this.x = x;
        this.y = y;
    }

    // Updates the vector to zero
    public void reset(){
        x = 0;
        y = 0;
    }

    // Returns if the vector is zero
    public boolean isZero(){
        // The comparison is exact with no tolerance, so a tiny residue such as 1e-17 counts as
        // nonzero, while -0.0 counts as zero.
        return x == 0 && y == 0;
    }

    // Determines if this vector is the same as the target vector
    public boolean isSameAs(vector2 v){
        // Components are compared exactly, and a NaN component makes this false even when v is
        // this.
        return x == v.x && y == v.y;
    }

    // Sets values of this vector
    public void copy(vector2 v){
        x = v.x;
        y = v.y;
    }

    // Finds the length of the vector
    public double length(){
        return Math.sqrt(x * x + y * y);
    }

    // Finds the squared length of the vector
    public double lengthSquared(){
        return x * x + y * y;
    }

    // Finds distance between two points
    public double distance(vector2 v2){
        double x = v2.x - this.x;
        double y = v2.y - this.y;

        return Math.sqrt(x * x + y * y);
    }

    // Finds squared distance between two points
    public double distanceSquared(vector2 v2){
        // This skips the square root but orders pairs the same way as distance(), so it suits
        // comparisons against a squared threshold.
        double x = v2.x - this.x;
        double y = v2.y - this.y;

        return x * x + y * y;
    }

    // Clamps vector value between bounds
    public void clamp(double min, double max){
        // max is checked only when the value is not below min, so with min greater than max, low
        // values end at min and high values end at max.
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
    }

    // Clamps vector between two bound vectors
    public void clamp(vector2 min, vector2 max){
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
    }

    // Sets the components of this vector to the minimum between input vector and itself
    public void min(vector2 value){
        // A NaN in value never replaces a component, since every comparison with NaN is false.
        if(value.x < this.x){
            this.x = value.x;
        }
        if(value.y < this.y){
            this.y = value.y;
        }
    }

    // Sets the components of this vector to the maximum between input vector and itself
    public void max(vector2 value){
        if(value.x > this.x){
            this.x = value.x;
        }
        if(value.y > this.y){
            this.y = value.y;
        }
    }

    // Sets this vector to a normalized version of the input
    public void normalize(vector2 v){
        double length, normalized;
        length = v.length();
        // A zero-length input gives 1 / 0 = Infinity, and the components become NaN from 0 *
        // Infinity.
        normalized = 1.0 / length;

        this.x = v.x * normalized;
        this.y = v.y * normalized;
    }

    // Normalizes the current vector
    public void normalize(){
        double length, normalized;
        length = this.length();
        normalized = 1.0 / length;

        this.x *= normalized;
        this.y *= normalized;
    }

    // Sets the vectors value as the result of an inversion
    public void invert(vector2 v){
        this.x = -v.x;
        this.y = -v.y;
    }

    // Inverts the current vector
    public void invert(){
        this.x = -this.x;
        this.y = -this.y;
    }

    // Finds the dot product between two vectors
    public double dot(vector2 v1){
        return this.x * v1.x + this.y * v1.y;
    }

    // Sets current vector to sum of two other vectors
    public void add(vector2 v1, vector2 v2){
        // Each component reads only its own inputs, so this may be passed as v1 or v2.
        this.x = v1.x + v2.x;
        this.y = v1.y + v2.y;
    }

    // Adds current vector to a vector
    public void add(vector2 v){
        this.x += v.x;
        this.y += v.y;
    }

    // Sets current vector to subtraction of two vectors
    public void subtract(vector2 v1, vector2 v2){
        this.x = v1.x - v2.x;
        this.y = v1.y - v2.y;
    }

    // Subtracts a vector from the current vector
    public void subtract(vector2 v){
        this.x -= v.x;
        this.y -= v.y;
    }

    // Sets current vector to product of two vectors
    public void multiply(vector2 v1, vector2 v2){
        this.x = v1.x * v2.x;
        this.y = v1.y * v2.y;
    }

    // Multiply current vector by another vector
    public void multiply(vector2 v){
        this.x *= v.x;
        this.y *= v.y;
    }

    // Multiply current vector by a scalar value
    public void multiply(double scale){
        this.x *= scale;
        this.y *= scale;
    }

    // Divide two vectors and store in this vector
    public void divide(vector2 v1, vector2 v2){
        this.x = v1.x / v2.x;
        this.y = v1.y / v2.y;
    }

    // Divide a vector by a scalar value
    public void divide(vector2 v, double divisor){
        // For multiplication
        divisor = 1 / divisor;
        // One reciprocal then two multiplies, which can differ from v.x / divisor in the last bit;
        // a divisor of 0 gives infinite or NaN components.
        this.x = v.x * divisor;
        this.y = v.y * divisor;
    }

    // Linear interpolation of two vectors
    public void lerp(vector2 v0, vector2 v1, double factor){
        // factor is not clamped, so values outside 0..1 extrapolate. Example: from 2 to 6 with
        // factor 0.25 gives 2 + 0.25 * 4 = 3.
        this.x = v0.x + (factor * (v1.x - v0.x));
        this.y = v0.y + (factor * (v1.y - v0.y));
    }

    // Linear interpolation with current vector
    public void lerp(vector2 v1, double factor){
        this.x += (factor * (v1.x - this.x));
        this.y += (factor * (v1.y - this.y));
    }

    // Cubic interpolation between two vectors
    public void smoothStep(vector2 v0, vector2 v1, double factor){
        this.x = hermiteZeroTangents(v0.x, v1.x, factor);
        this.y = hermiteZeroTangents(v0.y, v1.y, factor);
    }

    // Cubic interpolation with current vector
    public void smoothStep(vector2 v1, double factor){
        // The start point is this vector's current value.
        this.x = hermiteZeroTangents(this.x, v1.x, factor);
        this.y = hermiteZeroTangents(this.y, v1.y, factor);
    }

    // Performs Hermite spline interpolation between two vectors
    public void hermite(vector2 v0, vector2 t0, vector2 v1, vector2 t1, double factor){
        this.x = hermiteValue(v0.x, t0.x, v1.x, t1.x, factor);
        this.y = hermiteValue(v0.y, t0.y, v1.y, t1.y, factor);
    }

    // Reflects a vector along a given vector
    public void reflect(vector2 incident, vector2 normal){
        // The result mirrors incident across the line perpendicular to normal only when normal has
        // unit length. Example: incident (1,-1) and normal (0,1) give dot -2 and result (1,1).
        double dot = incident.x * normal.x + incident.y * normal.y;
        dot *= 2;

        this.x = incident.x - normal.x * dot;
        this.y = incident.y - normal.y * dot;
    }

    // Reflects a vector along a given vector
    public void reflect(vector2 normal){
        double dot = this.x * normal.x + this.y * normal.y;
        dot *= 2;

        this.x = this.x - normal.x * dot;
        this.y = this.y - normal.y * dot;
    }

    // Performs a hermite spline calculation based on a factor
    private static double hermiteValue(double v0, double t0, double v1, double t1, double factor){
        // Clamping factor to 0..1 makes the ends return v0 and v1 exactly, with no rounding from
        // the polynomial.
        if(factor <= 0){
            return v0;
        }
        else if(factor >= 1){
            return v1;
        }

        double factor2 = factor * factor;
        double factor3 = factor2 * factor;

        // This is a power-form cubic whose value is v0 at 0 and v1 at 1, and whose slope is t0 at
        // 0 and t1 at 1.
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

        // This is the same cubic with both tangents zero, so it eases in and out. Example: v0 0,
        // v1 10 and factor 0.5 give a = -20, b = 30, and -20 * 0.125 + 30 * 0.25 = 5.
        double a = 2 * v0 - 2 * v1;
        double b = 3 * v1 - 3 * v0;
        double d = v0;

        return a * factor3 + b * factor2 + d;
    }
}
