// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves.
package com.yy.skymedia;

import java.util.Map;

/** What an effect is made from: the effect class, its parameters and when it applies. */
public class SkyEffectDescriptor {
    public String effectClassName;
    public Map<String, Object> params;
    public SkyTimeRange timeRange;
}
