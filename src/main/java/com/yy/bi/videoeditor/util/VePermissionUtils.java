package com.yy.bi.videoeditor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import tv.athena.util.RuntimeInfo;

/**
 * The editor's runtime permission requests. A request whose permissions are all held answers at
 * once; otherwise the system's prompt is shown from a see-through screen of its own
 * ({@link PermissionActivity}), so callers need no activity of theirs to route the result.
 * All granted: {@link PermissionCallback#onGranted}. Otherwise onDenied with the permissions the
 * user refused for good ("don't ask again": the system gives no rationale for them any more) and
 * those that can still be asked for.
 */
public final class VePermissionUtils {

    private static final String EXTRA_ID = "request_id";
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final ConcurrentHashMap<Integer, Builder> PENDING = new ConcurrentHashMap<>();

    private VePermissionUtils() {
    }

    public interface PermissionCallback {
        /** Every permission asked for is held. */
        default void onGranted(List<String> granted) {
            onFullGranted(granted);
        }

        /** What onGranted hands on to unless it is overridden. */
        default void onFullGranted(List<String> granted) {
        }

        void onDenied(List<String> deniedForever, List<String> denied);
    }

    /**
     * A request of the permissions; explain is the caller's wish that the prompt be explained, and
     * the system's prompt is shown as it is.
     */
    public static Builder permission(boolean explain, String... permissions) {
        return new Builder(permissions);
    }

    /** The same as {@link #permission}. */
    public static Builder request(boolean explain, String... permissions) {
        return new Builder(permissions);
    }

    public static final class Builder {
        private final String[] permissions;
        private PermissionCallback callback;

        Builder(String[] permissions) {
            this.permissions = permissions;
        }

        public Builder callback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        public void start() {
            request();
        }

        public void request() {
            Context context = RuntimeInfo.getAppContext();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    int id = NEXT_ID.incrementAndGet();
                    PENDING.put(id, this);
                    context.startActivity(new Intent(context, PermissionActivity.class)
                            .putExtra(EXTRA_ID, id)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                }
            }
            if (callback != null) {
                callback.onGranted(new ArrayList<>(Arrays.asList(permissions)));
            }
        }

        void dispatch(Activity activity, String[] asked, int[] results) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            List<String> deniedForever = new ArrayList<>();
            for (int i = 0; i < asked.length; i++) {
                if (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(asked[i]);
                } else if (activity.shouldShowRequestPermissionRationale(asked[i])) {
                    denied.add(asked[i]);
                } else {
                    deniedForever.add(asked[i]);
                }
            }
            if (callback == null) {
                return;
            }
            if (denied.isEmpty() && deniedForever.isEmpty()) {
                callback.onGranted(granted);
            } else {
                callback.onDenied(deniedForever, denied);
            }
        }
    }

    /** Shows the system's prompt for one pending request and hands the answer to its callback. */
    public static class PermissionActivity extends Activity {

        private int id;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            id = getIntent().getIntExtra(EXTRA_ID, 0);
            Builder builder = PENDING.get(id);
            if (builder == null) {
                finish();
                return;
            }
            if (savedInstanceState == null) {
                requestPermissions(builder.permissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            Builder builder = PENDING.remove(id);
            finish();
            if (builder != null) {
                builder.dispatch(this, permissions.length == 0 ? builder.permissions : permissions, grantResults);
            }
        }
    }
}
