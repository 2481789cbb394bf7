// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves.
package com.yy.skymedia;

import java.util.Map;

/** What a transition is made from: the effect class, its parameters, its length (ms) and the clips' scales. */
public class SkyTransitionDescriptor {
    public String effectClassName;
    public Map<String, Object> params;
    public long duration;
    public float beforeClipScale = 1.0f;
    public float afterClipScale = 1.0f;
}
