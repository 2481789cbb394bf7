// Stand-in for the ycloud video SDK's recording resolutions (com.ycloud.api.config), which no
// registry serves.
package com.ycloud.api.config;

public enum ResolutionType {
    R384P(384, 640),
    R540P(540, 960),
    R720P(720, 1280);

    public final int width;
    public final int height;

    ResolutionType(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
