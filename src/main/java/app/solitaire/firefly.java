/*
 * Moves a point smoothly through a 3D box and keeps a trail of its recent positions. Each
 * processFrame call slides a target linearly from a start point to a random end point within plus
 * or minus the range on each axis, over a randomly chosen duration. The head point, locations[0],
 * is then pulled toward that target with a lag based on elapsed time. Each time trailInterval of
 * time has built up, the stored positions shift one slot toward the end, forming the trail.
 * Everything starts at zero, so the first call picks a new move at once; callers read the public
 * location arrays after each call.
 */
package app.solitaire;

import rendering.platform.myRandom;

/**
*** A class to provide a smoothly varied animation value in 3 dimensions
*** with time represented by the length of a history trail.
**/

public class firefly {

/* -------------- parameters -------------- */

    public int numLocations;
    private double durationMin,durationMax,durationCur;
    private double timeRemaining;
    private double trailTime,trailInterval;
    private double rangeX,rangeY,rangeZ;

/* -------------- state -------------- */

    private double startLocX,startLocY,startLocZ;
    private double endLocX,endLocY,endLocZ;
    private double chaseLocX,chaseLocY,chaseLocZ;
    public double locationsX[];
    public double locationsY[];
    public double locationsZ[];

    /**
     * Allocates numHistoryPoints + 1 slots, with the live head at index 0 and the older positions
     * after it.
     */
    public firefly(double rangeX, double rangeY, double rangeZ, double avgDuration, int numHistoryPoints, double historyInterval) {

    /* parameters */
        this.numLocations = numHistoryPoints + 1;
        // Duration bounds sit on either side of the average, e.g. avgDuration 1.0 gives 0.8 to
        // 1.25.
        this.durationMin = avgDuration * 0.8;
        this.durationMax = avgDuration / 0.8;
        this.durationCur = avgDuration;
        this.timeRemaining = 0;
        this.trailTime = 0;
        this.trailInterval = historyInterval;
        this.rangeX = rangeX;
        this.rangeY = rangeY;
        this.rangeZ = rangeZ;

    /* initialize */
        this.startLocX = this.startLocY = this.startLocZ = 0;
        this.endLocX = this.endLocY = this.endLocZ = 0;
        this.chaseLocX = this.chaseLocY = this.chaseLocZ = 0;
        this.locationsX = new double[this.numLocations];
        this.locationsY = new double[this.numLocations];
        this.locationsZ = new double[this.numLocations];
        for (int i = 0; i < this.numLocations; i++) {
            this.locationsX[i] = this.locationsY[i] = this.locationsZ[i] = 0;
        }

    }

    public void processFrame(double deltaTime) {

    /* handle new random endpoints when current move is complete */
        if ((this.timeRemaining -= deltaTime) <= 0) {
            // Adding to timeRemaining, not assigning, keeps the overshoot: remaining -0.05 with a
            // new duration of 1.0 leaves 0.95.
            this.durationCur = this.durationMin + ((this.durationMax - this.durationMin) * myRandom.classRandomDouble());
            this.timeRemaining += this.durationCur;
            // The new move starts where the last one ended, so the target path has no jump.
            this.chaseLocX = (this.startLocX = this.endLocX);
            this.chaseLocY = (this.startLocY = this.endLocY);
            this.chaseLocZ = (this.startLocZ = this.endLocZ);
            // Maps a draw of 0.75 to 0.5 * rangeX, e.g. 5 for a range of 10.
            this.endLocX = ((myRandom.classRandomDouble() * 2.0) - 1.0) * rangeX;
            this.endLocY = ((myRandom.classRandomDouble() * 2.0) - 1.0) * rangeY;
            this.endLocZ = ((myRandom.classRandomDouble() * 2.0) - 1.0) * rangeZ;
        }

    /* calculate current position based on move progress */
        double progress = 1.0 - (timeRemaining / durationCur);
        // Progress runs from 0 to 1; 0.25 left of a 1.0 move gives 0.75 of the way from start to
        // end.
        this.chaseLocX = ((this.endLocX - this.startLocX) * progress) + this.startLocX;
        this.chaseLocY = ((this.endLocY - this.startLocY) * progress) + this.startLocY;
        this.chaseLocZ = ((this.endLocZ - this.startLocZ) * progress) + this.startLocZ;

    /* adjust trail points */
        if (this.numLocations > 1) {
            if ((this.trailTime += deltaTime) >= this.trailInterval) {
                this.trailTime -= this.trailInterval; // save leftover so that we don't lose sync with the fps
                // Copies from the tail toward the front so each value moves before it is
                // overwritten; index 0 is updated below.
                for (int i = this.numLocations - 1; i > 0; i--) {
                    this.locationsX[i] = this.locationsX[i - 1];
                    this.locationsY[i] = this.locationsY[i - 1];
                    this.locationsZ[i] = this.locationsZ[i - 1];
                }
            }
        }

    /* move the base point toward the chase location with a time-based lag */
        double lagging = Math.pow(0.1608066690215769, deltaTime);
        // Raising the constant to deltaTime gives the same result for two half frames as for one
        // whole frame. A deltaTime of 0 gives a factor of 1 and leaves the head where it is.
        this.locationsX[0] = (lagging * (this.locationsX[0] - this.chaseLocX)) + this.chaseLocX;
        this.locationsY[0] = (lagging * (this.locationsY[0] - this.chaseLocY)) + this.chaseLocY;
        this.locationsZ[0] = (lagging * (this.locationsZ[0] - this.chaseLocZ)) + this.chaseLocZ;

    }

}
