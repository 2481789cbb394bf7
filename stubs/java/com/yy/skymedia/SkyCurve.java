// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves.
package com.yy.skymedia;

import java.util.ArrayList;
import java.util.List;

/** Key values of an effect parameter over time (seconds). */
public class SkyCurve {
    private final List<Double> keyTimes = new ArrayList<>();
    private final List<Object> keyValues = new ArrayList<>();

    public void addKey(double time, Object value) {
        keyTimes.add(time);
        keyValues.add(value);
    }
}
