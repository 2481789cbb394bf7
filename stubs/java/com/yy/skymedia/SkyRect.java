// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves.
package com.yy.skymedia;

/** A rectangle, usually in fractions of the frame. */
public class SkyRect {
    public double x;
    public double y;
    public double width;
    public double height;

    public SkyRect() {
    }

    public SkyRect(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
