package statistics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point of the app's statistic events: every event is logged and handed to each registered
 * {@link EventReporter}. An event is a key, optionally with a content (label) and a map of
 * parameters; callers use several names for the same three shapes.
 */
public final class StatisticsManager {

    private static final String TAG = "StatisticsManager";

    public static final StatisticsManager instance = new StatisticsManager();

    private final List<EventReporter> reporters = new CopyOnWriteArrayList<>();

    private StatisticsManager() {
    }

    public static StatisticsManager getInstance() {
        return instance;
    }

    public static StatisticsManager get() {
        return instance;
    }

    public static StatisticsManager instance() {
        return instance;
    }

    /** Registers a reporter; called once at app start for each destination. */
    public void addReporter(Context context, EventReporter reporter) {
        reporter.onAttach(context);
        reporters.add(reporter);
    }

    /** The registered reporter of the given class, or null. */
    public <T extends EventReporter> T getReporter(Class<T> clazz) {
        for (EventReporter reporter : reporters) {
            if (clazz.isInstance(reporter)) {
                return clazz.cast(reporter);
            }
        }
        return null;
    }

    // key only

    public void onEvent(String key) {
        Log.i(TAG, key);
        for (EventReporter reporter : reporters) {
            reporter.onEvent(key);
        }
    }

    // key and content

    public void onEvent(String key, String content) {
        Log.i(TAG, key + " content=" + content);
        for (EventReporter reporter : reporters) {
            reporter.onEventWithContent(key, content);
        }
    }

    public void reportEvent(String key, String content) {
        onEvent(key, content);
    }

    public void report(String key, String content) {
        onEvent(key, content);
    }

    public void onEventWithValue(String key, String value) {
        onEvent(key, value);
    }

    public void reportValue(String key, String value) {
        onEvent(key, value);
    }

    public void onEventParam(String key, String value) {
        onEvent(key, value);
    }

    /** Key and content, sent with the given context. */
    public void onContextEvent(Context context, String key, String content) {
        Log.i(TAG, key + " content=" + content);
        for (EventReporter reporter : reporters) {
            reporter.logEventWithContent(context, key, content);
        }
    }

    // key, content and parameters

    public void onEvent(String key, String content, Map<String, ?> params) {
        HashMap<String, String> eventMap = toStringMap(params);
        Log.i(TAG, key + " content=" + content + " params=" + eventMap);
        for (EventReporter reporter : reporters) {
            reporter.onEventWithParams(key, content, eventMap);
        }
    }

    public void onEventWithParams(String key, String content, Map<String, ?> params) {
        onEvent(key, content, params);
    }

    public void reportEvent(String key, String content, Map<String, ?> params) {
        onEvent(key, content, params);
    }

    public void reportEventWithParams(String key, String content, Map<String, ?> params) {
        onEvent(key, content, params);
    }

    public void report(String key, String content, Map<String, ?> params) {
        onEvent(key, content, params);
    }

    public void reportWithParams(String key, String content, Map<String, ?> params) {
        onEvent(key, content, params);
    }

    public void reportLabeledEvent(String key, String label, Map<String, ?> params) {
        onEvent(key, label, params);
    }

    public void onDyEvent(String key, String content, Map<String, ?> params) {
        onEvent(key, content, params);
    }

    /** Parameter values are sent as text (null stays null); a null map gives an empty one. */
    private static HashMap<String, String> toStringMap(Map<String, ?> params) {
        HashMap<String, String> map = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                Object value = entry.getValue();
                map.put(entry.getKey(), value == null ? null : String.valueOf(value));
            }
        }
        return map;
    }
}
