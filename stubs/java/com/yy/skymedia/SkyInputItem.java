// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves.
package com.yy.skymedia;

/** One input of an effect: the user's input, a source of the renderer, or a file. */
public class SkyInputItem {
    private String name;
    private boolean user;
    private String source;
    private SkyResource resource;
    private SkyTimeRange trimRange;
    private SkyRect cropRect;
    private int width;
    private int height;
    private int resizeMode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAsUser() {
        user = true;
        source = null;
        resource = null;
        trimRange = null;
    }

    void setAsSource(String source) {
        user = false;
        this.source = source;
        resource = null;
        trimRange = null;
    }

    public void setAsResource(SkyResource resource, SkyTimeRange trimRange) {
        user = false;
        source = null;
        this.resource = resource;
        this.trimRange = trimRange;
    }

    public SkyResource getResource() {
        return resource;
    }

    public SkyTimeRange getTrimRange() {
        return trimRange;
    }

    public SkyRect getCropRect() {
        return cropRect;
    }

    public void setCropRect(SkyRect cropRect) {
        this.cropRect = cropRect;
    }

    /**
     * Only stored in this stub: no input is scaled, and the size and mode are never read back.
     */
    public void resize(int width, int height, int mode) {
        this.width = width;
        this.height = height;
        this.resizeMode = mode;
    }
}
