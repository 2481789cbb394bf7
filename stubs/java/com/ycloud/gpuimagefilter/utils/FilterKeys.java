// Stand-in for the ycloud video SDK's filter parameter keys (com.ycloud.gpuimagefilter.utils), which
// no registry serves.
package com.ycloud.gpuimagefilter.utils;

public class FilterKeys {
    /** The key of a message (JSON) sent to an OrangeFilter effect. */
    public static final String KEY_FILTER_MESSAGE = "key_filter_message";
    /** The key of an effect's place on the video (JSON of its position, scale and rotation). */
    public static final String KEY_MATRIX_TRANSFORM = "key_matrix_transform";
    /** The key of the time (ms) from which a parameter change holds. */
    public static final String KEY_PARAM_START_TIME = "key_param_start_time";
}
