package rendering.platform;

import java.util.Calendar;
import java.util.Random;

public class myRandom {
// use class-based interface (to be consistent with all the rest of the APIs)
private static myRandom classRNG = new myRandom(false, false);

// internal data for each RNG created by this class
private boolean isSeedable; // def false
private boolean commonRNG; // def false
private int seedValue, seedValue2; // only one used for system Random...
private double[] givenValues; // random values to use instead of generated values
private int givenIndex; // next value to use 
private Random systemRandom;

	/**
	 * The remainder keeps the value in the non-negative int range before the cast.
	 */
	private static int uniqueSeed() {
		long millis = Calendar.getInstance().getTimeInMillis() % 2147483647L;
		return (int) millis;
	}

	// static functions: access to default class rng
	public static double classRandomDouble() {
		return classRNG.randomDouble();
	}

	public static float classRandomFloat() {
		return classRNG.randomFloat();
	}

	public static int classRandomInt(int i) {
		return classRNG.randomInt(i);
	}

	public static boolean classRandomBool() {
		return classRNG.randomBool();
	}

	/**
	 * Returns the fractional part of t, which keeps the sign of t, so the result lies in (-1, 1).
	 */
	public static double classRandomViaXY(float x, float y) {
		double t = Math.sin((12.98980 - (double) x) * (12.98980 - (double) x)
				+ (78.233 - (double) y) * (78.233 - (double) y)) * 43758.5453;
		return t - (int) t;
	}

	// member functions

	// access to rng data
	public long getSeedL() {
		// Without a common RNG this reseeds on every call, so reading the seed changes the
		// sequence that follows.
		if (!isSeedable)
			return 0;

		if (commonRNG)
			return (((long) seedValue2) << 32) | seedValue;

		// is erasing data on call OK?
		seedValue = uniqueSeed();
		systemRandom = new Random(seedValue);
		return seedValue;
	}

	public void setSeedL(long seed) {
		if (!isSeedable)
			return;
		// Keeps only the low 31 bits; the high 32 bits are used only by the common generator.
		seedValue = (int) (seed & 0x7fffffff);
		if (commonRNG)
			seedValue2 = (int) (seed >> 32);
		else
			systemRandom = new Random(seedValue);
	}

	public int getSeed() {
		if (!isSeedable)
			return 0;

		if (commonRNG)
			return seedValue;

		// is erasing data on call OK?
		seedValue = uniqueSeed();
		systemRandom = new Random(seedValue);
		return seedValue;
	}

	public void setSeed(int seed) {
		if (!isSeedable)
			return;
		seedValue = seed;
		if (commonRNG)
			seedValue2 = seedValue ^ 0x5A781043;
		else
			systemRandom = new Random(seedValue);
	}

	public int setRandomSeed() {
		if (!isSeedable)
			return 0;
		seedValue = uniqueSeed();
		if (commonRNG)
			seedValue2 = seedValue ^ 0x5A781043;
		else
			systemRandom = new Random(seedValue);
		return seedValue;
	}

	/**
	 * The array must hold a negative entry to end the list. An empty array, or one with no
	 * negative entry, leads to an index past the end. A list starting with a negative value is
	 * ignored.
	 */
	public void setPredeterminedValues(double[] x) {
		givenValues = x;
		givenIndex = 0;
		if (givenValues[givenIndex] < 0.0)
			givenValues = null; // indicates all done
	}

	// distributions

	// random values
	public double randomDouble() {
		// predetermined values?
		if (givenValues != null) {
			// Example: [0.3, 0.7, -1] yields 0.3, then 0.7, then generated values.
			double t = givenValues[givenIndex++];
			if (givenValues[givenIndex] < 0.0) {
				givenValues = null; // indicates all done
				givenIndex = 0;
			}
			return t;
		}
	
		// generate a random number
	
		if (commonRNG) {
			// Marsaglia multiply-with-carry generator
			seedValue = 36969 * (seedValue & 65535) + (seedValue >> 16) & 0x7fffffff;
			seedValue2 = 18000 * (seedValue2 & 65535) + (seedValue2 >> 16) & 0x7fffffff;
			return ((seedValue << 16) + seedValue2 & 0x7fffffff) / 2147483648.0;
		} else
			return systemRandom.nextDouble();
	
	}
	

	public float randomFloat() {
		return (float) randomDouble();
	}

	public int randomInt(int y) {
		// Predetermined values also drive ints here. For a value in [0, 1) the result is 0 to y -
		// 1.
		if (commonRNG || givenValues != null)
			return (int) (randomDouble() * y);
		else
			return systemRandom.nextInt(y);
	}

	public boolean randomBool() {
		return randomDouble() < 0.5;
	}

	// constructors/destructors
	public myRandom(boolean canSeed, boolean synchronizeRandoms) {
		// classRNG is built with canSeed false, so the seed setters do nothing on it.
		isSeedable = canSeed;
		commonRNG = synchronizeRandoms;
	
		seedValue = myRandom.uniqueSeed();
	
		if (commonRNG) {
			systemRandom = null;
			seedValue2 = seedValue ^ 0x5a781043; // just another transformation
		} else {
			systemRandom = new Random(seedValue);
			seedValue2 = 0;
		}
	
		givenValues = null;
		givenIndex = 0;
	}
}
