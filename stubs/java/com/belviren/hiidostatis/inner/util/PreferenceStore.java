// Stand-in for the Hiido statistics SDK's preference store: the SDK's own shared preferences.
package com.belviren.hiidostatis.inner.util;

import android.content.Context;

public final class PreferenceStore {

    public static final String NAME = "hiido_statis";
    private static final PreferenceStore INSTANCE = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return INSTANCE;
    }

    public void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
