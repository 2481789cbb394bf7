// Stand-in for the Hiido statistics SDK's core: what init sets (context, settings, config loader),
// the page recorder, the callback manager and the session. Its state is touched on the SDK's thread.
package com.belviren.hiidostatis.api;

import android.content.Context;

import com.belviren.hiidostatis.defs.controller.PageController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import callback.RegisterCallback;
import callback.StatisCallback;
import listener.OnStatisListener;
import tv.athena.config.manager.data.ConfigLoader;

final class StatisCore {

    private static final CallbackManager CALLBACK_MANAGER = new CallbackManager();

    final PageController.PageRecorder pageRecorder = new PageController.PageRecorder();
    volatile OnStatisListener statisListener;
    private boolean initialized;
    private Context context;
    private SdkSettings settings;
    private ConfigLoader configLoader;
    /** When the current session started, 0 when none is open. */
    private long sessionStart;

    static CallbackManager getCallbackManager() {
        return CALLBACK_MANAGER;
    }

    static boolean isInitialized(StatisCore core) {
        return core.initialized;
    }

    /** Null until init has finished. */
    static PageController.PageRecorder getPageRecorder(StatisCore core) {
        return core.initialized ? core.pageRecorder : null;
    }

    static OnStatisListener getStatisListener(StatisCore core) {
        return core.statisListener;
    }

    static Context getContext(StatisCore core) {
        return core.context;
    }

    static void init(StatisCore core, Context context, SdkSettings settings, ConfigLoader configLoader) {
        core.context = context;
        core.settings = settings;
        core.configLoader = configLoader;
    }

    /** Init is done: pages are recorded from now on, in a new session. */
    static void postInit(StatisCore core) {
        core.initialized = true;
        core.sessionStart = System.currentTimeMillis();
    }

    static void stopSession(StatisCore core, boolean flag) {
        core.sessionStart = 0;
    }

    /** The callbacks the app registered. */
    static final class CallbackManager {
        private final List<StatisCallback> callbacks = new CopyOnWriteArrayList<>();

        void register(RegisterCallback callback) {
            if (!callbacks.contains(callback)) callbacks.add(callback);
        }

        void unregister(StatisCallback callback) {
            callbacks.remove(callback);
        }

        void release(StatisCallback callback) {
            callbacks.remove(callback);
        }
    }

    static final class SessionHandler {
        final StatisCore core;

        SessionHandler(StatisCore core) {
            this.core = core;
        }

        /** A task's hold on the session handler it runs for. */
        static final class OuterTaskState {
            final SessionHandler outer;

            OuterTaskState(SessionHandler outer) {
                this.outer = outer;
            }
        }
    }
}
