// Stand-in for the ycloud video SDK's filter parameter keys (com.ycloud.gpuimagefilter.utils), which
// no registry serves.
package com.ycloud.gpuimagefilter.utils;

public class FilterKeys {
    /** The key of a message (JSON) sent to an OrangeFilter effect. */
    public static final String KEY_FILTER_MESSAGE = "key_filter_message";
}
