// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves. Its timeline,
// track, clip and effect objects keep what they are given; nothing is decoded or rendered.
package com.yy.skymedia;

/** What every named object of a timeline shares. */
public abstract class SkyObject {
    static final int TYPE_TRACK = 1;
    static final int TYPE_CLIP = 2;
    static final int TYPE_EFFECT = 3;
    static final int TYPE_TRANSITION = 4;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** 1 track, 2 clip, 3 effect, 4 transition. */
    public abstract int getObjectType();
}
