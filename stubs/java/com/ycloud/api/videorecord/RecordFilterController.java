// Stand-in for the filter controller of the ycloud video SDK's recorder (com.ycloud.api.videorecord),
// which no registry serves. The SDK runs OrangeFilter effects on the camera frames in its GL thread;
// there are no frames here, so the filters only keep the parameters they are given.
package com.ycloud.api.videorecord;

import java.util.HashMap;
import java.util.Map;

public class RecordFilterController {

    private final Map<Integer, Map<Integer, Object>> filters = new HashMap<>();
    private int nextId = 0;
    private int voiceChangeMode;

    /** Adds a filter of the type and returns its id. */
    public int addFilter(int filterType, String group) {
        int id = nextId++;
        filters.put(id, new HashMap<>());
        return id;
    }

    /** Merges the parameters into the filter's; an unknown id is ignored. */
    public void updateFilterParams(int filterId, Map<Integer, ?> params) {
        Map<Integer, Object> kept = filters.get(filterId);
        if (kept != null && params != null) {
            kept.putAll(params);
        }
    }

    public void setVoiceChangeMode(int mode) {
        voiceChangeMode = mode;
    }

    /** Runs the task where the filter runs; without a GL thread, at once on the caller's thread. */
    public void runOnFilter(int filterId, Runnable task) {
        task.run();
    }
}
