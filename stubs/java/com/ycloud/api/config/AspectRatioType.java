// Stand-in for the ycloud video SDK's frame shapes of the recorder (com.ycloud.api.config), which no
// registry serves.
package com.ycloud.api.config;

public enum AspectRatioType {
    ASPECT_RATIO_4_3,
    ASPECT_RATIO_16_9,
    ASPECT_RATIO_1_1,
    /** The shape of the output size set on the recorder. */
    ASPECT_RATIO_OTHER
}
