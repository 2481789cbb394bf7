// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves.
package com.yy.skymedia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The inputs of an effect, first taken from the "inputList" parameter of its descriptor: a
 * "skymedia://user" entry is the user's input, other strings name the renderer's own sources, and a
 * map gives a file ("filePath", "beginTime", "endTime").
 */
public class SkyInputList {
    private static final String USER = "skymedia://user";

    private final List<SkyInputItem> items = new ArrayList<>();

    SkyInputList(List<?> inputs) {
        if (inputs == null) {
            return;
        }
        for (Object input : inputs) {
            SkyInputItem item = new SkyInputItem();
            if (input instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) input;
                Object path = map.get("filePath");
                SkyTimeRange range = null;
                if (map.get("beginTime") instanceof Number && map.get("endTime") instanceof Number) {
                    range = new SkyTimeRange(((Number) map.get("beginTime")).doubleValue(),
                            ((Number) map.get("endTime")).doubleValue());
                }
                if (path != null) {
                    item.setAsResource(new SkyResource(path.toString()), range);
                }
            } else if (USER.equals(input)) {
                item.setAsUser();
            } else if (input != null) {
                item.setAsSource(input.toString());
            }
            items.add(item);
        }
    }

    public int numberOfItems() {
        return items.size();
    }

    public SkyInputItem getItemAt(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /** Adds empty inputs until there are at least count of them. */
    public void ensureNumber(int count) {
        while (items.size() < count) {
            items.add(new SkyInputItem());
        }
    }

    /** The renderer would apply the changed inputs; they are kept here as they stand. */
    public void commit() {
    }
}
