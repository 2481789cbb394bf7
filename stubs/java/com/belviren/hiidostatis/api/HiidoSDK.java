// Stand-in for the Hiido statistics SDK's facade (com.belviren.hiidostatis.api.HiidoSDK), which no
// registry serves. Its tasks (SdkInitTask, ScreenResumeTask, ...) are the SDK's own, in src/main;
// this facade runs them one after another on the SDK's worker thread, as the SDK does. Nothing is
// sent to Hiido's servers: what the SDK would upload (the page stays) is kept in memory.
package com.belviren.hiidostatis.api;

import android.app.Application;
import android.content.Context;

import com.belviren.hiidostatis.defs.controller.ActivityLifecycleController;
import com.belviren.hiidostatis.defs.controller.PageController;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callback.RegisterCallback;
import callback.StatisCallback;
import listener.OnStatisListener;

public final class HiidoSDK {

    /** What becomes of a paused page's stay; it is reported when the next page resumes. */
    public enum PageActionReportOption { REPORT_ON_FUTURE_RESUME }

    /** Options read at init. */
    public static final class Options {
        public boolean isLogOn;
        public boolean isAbroad;
        private String testServer;

        public String getTestServer() {
            return testServer;
        }
    }

    private static final HiidoSDK INSTANCE = new HiidoSDK();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "hiido-statis");
        t.setDaemon(true);
        return t;
    });
    private final Options options = new Options();
    private final StatisCore core = new StatisCore();

    public static HiidoSDK instance() {
        return INSTANCE;
    }

    public Options getOptions() {
        return options;
    }

    /** Starts the SDK for the app: its context, settings, and the listener that names the user. */
    public void appStartLaunchWithAppKey(Context context, SdkSettings settings, OnStatisListener listener) {
        core.statisListener = listener;
        SdkInitTask task = new SdkInitTask();
        task.core = core;
        task.context = context.getApplicationContext();
        task.settings = settings;
        worker.execute(task);
    }

    /** Records the app's activities as pages: each resume and pause, by activity class. */
    public void registerActivityLifecycleMonitor(Application application) {
        ActivityLifecycleListener listener = new ActivityLifecycleListener();
        listener.pageTracker = new PageTracker(this);
        ActivityLifecycleController.register(application, listener);
    }

    public void onScreenResume(String pageName) {
        ScreenResumeTask task = new ScreenResumeTask();
        task.core = core;
        task.pageName = pageName;
        worker.execute(task);
    }

    public void onScreenPause(String pageName) {
        ScreenPauseTask task = new ScreenPauseTask();
        task.core = core;
        task.pageName = pageName;
        worker.execute(task);
    }

    public void registerCallback(RegisterCallback callback) {
        RegisterListenerTask task = new RegisterListenerTask();
        task.listener = callback;
        worker.execute(task);
    }

    public void unregisterCallback(StatisCallback callback) {
        UnregisterListenerTask task = new UnregisterListenerTask();
        task.listener = callback;
        worker.execute(task);
    }

    public void releaseCallback(StatisCallback callback) {
        ReleaseListenerTask task = new ReleaseListenerTask();
        task.listener = callback;
        worker.execute(task);
    }

    /** Ends the session that init started. */
    public void stopSession() {
        SessionStopTask task = new SessionStopTask();
        task.task = new StatisCore.SessionHandler.OuterTaskState(new StatisCore.SessionHandler(core));
        worker.execute(task);
    }

    OnStatisListener getStatisListener() {
        return core.statisListener;
    }

    /** The page stays reported so far (what the SDK would upload), once the tasks queued before have run. */
    public List<PageController.PageStay> getReportedPages() {
        try {
            return worker.submit(core.pageRecorder::getReported).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }
}
