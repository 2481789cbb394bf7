package statistics;

import android.content.Context;

import java.util.HashMap;

/**
 * A destination of the app's statistic events (for example Firebase), registered with
 * {@link StatisticsManager#addReporter}.
 */
public interface EventReporter {

    void onEvent(String key);

    void onEventWithContent(String key, String content);

    void onEventWithParams(String key, String content, HashMap<String, String> eventMap);

    void logEventWithContent(Context context, String key, String content);

    void onAttach(Context context);

    void onDetach(Context context);

    /** Sends one event to this reporter only. */
    default void report(String key, String content) {
        onEventWithContent(key, content);
    }
}
