package com.bi.basesdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.dralavo.commonutil.system.RuntimeContext;

/**
 * Screen size in px of the app's display, and the spacing of the 4-column media grid.
 */
public class ScreenUtil {

    private static final ScreenUtil INSTANCE = new ScreenUtil();

    /** Gap between grid thumbnails, in dp. */
    private static final float SPACING_DP = 4f;

    private ScreenUtil() {
    }

    public static ScreenUtil getInstance() {
        return INSTANCE;
    }

    /** The app display's width; [context] may be an activity not attached yet (a field initializer). */
    public static int getScreenWidth(Context context) {
        return INSTANCE.getScreenWidth();
    }

    private DisplayMetrics metrics() {
        return RuntimeContext.getContext().getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    public int getWidth() {
        return getScreenWidth();
    }

    public int getHeight() {
        return getScreenHeight();
    }

    public int getScreenWidthPixels() {
        return getScreenWidth();
    }

    public int getWidthPixels() {
        return getScreenWidth();
    }

    public int getSpacing() {
        return (int) (SPACING_DP * metrics().density + 0.5f);
    }

    /** Height of the system navigation bar, from the framework dimension; 0 when unknown. */
    public int getNavigationBarHeight() {
        Resources res = RuntimeContext.getContext().getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
