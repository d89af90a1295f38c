/*
 * Estimates the release velocity of a drag from its recent movement samples. swipeBegin starts
 * tracking at a point and clears the history. Each swipeProcess call pushes the position change
 * since the previous call, with its eventTime, onto a 32-entry history whose newest sample is at
 * index 0. swipeEnd stops tracking and divides the summed newest deltas by their summed times.
 * swipeProcess and swipeEnd do nothing unless swipeBegin came first.
 */
package rendering.tools;

public class swipeMotion {

	private static final int kNumSwipeSamples = 32;

	private double[] swipeSampleTime = new double[kNumSwipeSamples];
	private double[] swipeSampleDeltaX = new double[kNumSwipeSamples];
	private double[] swipeSampleDeltaY = new double[kNumSwipeSamples];

	public double swipeVelocityX = 0.0;
	public double swipeVelocityY = 0.0;
	public double swipeLocX = 0.0;				//temporary
	public double swipeLocY = 0.0;				//temporary
	public double swipeDeltaX = 0.0;			//temporary
	public double swipeDeltaY = 0.0;			//temporary
	public boolean swipeIsTracking = false;

	public swipeMotion() {
		swipeIsTracking = false;
		for (int i = 0; i < kNumSwipeSamples; i += 1) {
			swipeSampleTime[i] = 0.0;
			swipeSampleDeltaX[i] = 0.0;
			swipeSampleDeltaY[i] = 0.0;
		}
	}

	public void swipeBegin(double x, double y) {
		swipeIsTracking = true;
		swipeLocX = x;
		swipeLocY = y;
		swipeDeltaX = 0.0;
		swipeDeltaY = 0.0;
		for (int i = 0; i < kNumSwipeSamples; i += 1) {
			swipeSampleTime[i] = 0.0;
			swipeSampleDeltaX[i] = 0.0;
			swipeSampleDeltaY[i] = 0.0;
		}
	}

	public void swipeProcess(double eventX, double eventY, double eventTime) {
		if (swipeIsTracking) {
			// Shifting toward the end drops the oldest sample so that index 0 can take the newest.
			for (int i = kNumSwipeSamples - 1; i > 0; i -= 1) {
				swipeSampleTime[i] = swipeSampleTime[i - 1];
				swipeSampleDeltaX[i] = swipeSampleDeltaX[i - 1];
				swipeSampleDeltaY[i] = swipeSampleDeltaY[i - 1];
			}
			// eventTime is later summed as a duration, so it serves as the interval since the
			// previous event rather than as a timestamp.
			swipeSampleTime[0] = eventTime;
			swipeSampleDeltaX[0] = swipeDeltaX = (eventX - swipeLocX);
			swipeSampleDeltaY[0] = swipeDeltaY = (eventY - swipeLocY);
			swipeLocX = eventX;
			swipeLocY = eventY;
		}
	}

	public void swipeEnd() {
		if (swipeIsTracking) {
			swipeIsTracking = false;
			double lastTime = 0.0;
			double sumDeltaX = 0.0;
			double sumDeltaY = 0.0;
			double averagingLimit = 0.1;		//averaging elapsed time limit
			// Summing stops after the sample that reaches 0.1, so that sample is included. With
			// intervals 0.04, 0.04 and 0.04, lastTime becomes 0.12, and the velocity is the sum of
			// those three deltas divided by 0.12.
			for (int i = 0; (i < kNumSwipeSamples) && (lastTime < averagingLimit); i += 1) {
				lastTime += swipeSampleTime[i];
				sumDeltaX += swipeSampleDeltaX[i];
				sumDeltaY += swipeSampleDeltaY[i];
			}
			// A zero total would divide by zero; this happens after swipeBegin when no events were
			// processed.
			if (lastTime == 0.0) {
				swipeVelocityX = 0.0;
				swipeVelocityY = 0.0;
			}
			else {
				swipeVelocityX = sumDeltaX / lastTime;
				swipeVelocityY = sumDeltaY / lastTime;
			}
		}
	}

}
