// Stand-in for the ycloud video SDK's filter constants (com.ycloud.gpuimagefilter.utils), which no
// registry serves.
package com.ycloud.gpuimagefilter.utils;

public class FilterConstants {
    /** The id of no filter: what addFilter has not given yet. */
    public static final int NO_FILTER_ID = -1;
}
