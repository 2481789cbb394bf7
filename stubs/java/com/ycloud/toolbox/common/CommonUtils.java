// Stand-in for the ycloud video SDK's helpers (com.ycloud.toolbox.common), which no registry serves.
package com.ycloud.toolbox.common;

import java.util.Collection;

public class CommonUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
