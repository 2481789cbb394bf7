// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves. An effect keeps
// its descriptor's class, parameters, time range and inputs; nothing is loaded or rendered.
package com.yy.skymedia;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkyEffect extends SkyObject {
    private SkyEffectHolder owner;
    private final String effectClassName;
    private final SkyTimeRange timeRange;
    private Map<String, Object> params;
    private final SkyInputList inputList;
    private final Map<String, SkyCurve> paramCurves = new HashMap<>();
    private SkyOFWrapper ofWrapper;

    SkyEffect(SkyEffectHolder owner, SkyEffectDescriptor descriptor) {
        this.owner = owner;
        this.effectClassName = descriptor.effectClassName;
        this.timeRange = descriptor.timeRange;
        this.params = descriptor.params != null ? new HashMap<>(descriptor.params) : new HashMap<>();
        Object inputs = params.get("inputList");
        this.inputList = new SkyInputList(inputs instanceof List ? (List<?>) inputs : null);
    }

    @Override
    public int getObjectType() {
        return TYPE_EFFECT;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void updateParams(Map<String, Object> params) {
        this.params = params;
    }

    /** The renderer would load the effect's files again; nothing is loaded here. */
    public void reload() {
    }

    public SkyInputList getInputList() {
        return inputList;
    }

    /** Drives a parameter (a path into the parameters, e.g. "/ofParam/0:Location") by a curve. */
    public void setParamCurve(String paramPath, SkyCurve curve) {
        paramCurves.put(paramPath, curve);
    }

    /** The OrangeFilter side of an OrangeFilter effect; null for other effects. */
    public SkyOFWrapper getOFWrapper() {
        if (!SkyApi.OrangeEffectClassName.equals(effectClassName)) {
            return null;
        }
        if (ofWrapper == null) {
            ofWrapper = new SkyOFWrapper();
        }
        return ofWrapper;
    }

    /** Takes the effect off the timeline, track or clip it was added to. */
    public boolean removeFromOwner() {
        if (owner == null) {
            return false;
        }
        boolean removed = owner.effectList.remove(this);
        owner = null;
        return removed;
    }
}
