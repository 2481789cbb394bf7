// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves.
package com.yy.skymedia;

/** Seconds; an end below 0 means up to the end of the resource. */
public class SkyTimeRange {
    public double start;
    public double end;

    public SkyTimeRange(double start, double end) {
        this.start = start;
        this.end = end;
    }
}
