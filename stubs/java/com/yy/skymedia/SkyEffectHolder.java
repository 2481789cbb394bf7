// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves.
package com.yy.skymedia;

import java.util.ArrayList;
import java.util.List;

/** A timeline, track or clip: each carries the effects added to it. */
public abstract class SkyEffectHolder extends SkyObject {
    final List<SkyEffect> effectList = new ArrayList<>();

    public SkyEffect addEffect(SkyEffectDescriptor descriptor) {
        SkyEffect effect = new SkyEffect(this, descriptor);
        effectList.add(effect);
        return effect;
    }

    public SkyEffect[] getEffects() {
        return effectList.toArray(new SkyEffect[0]);
    }

    SkyObject findByName(String name) {
        for (SkyEffect effect : effectList) {
            if (name.equals(effect.getName())) {
                return effect;
            }
        }
        return null;
    }
}
