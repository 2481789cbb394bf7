// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves.
package com.yy.skymedia;

public class SkyVideoParams {
    public int width;
    public int height;
    public double frameRate;
    public int scaleMode;
}
