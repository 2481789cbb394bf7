// Stand-in for com.google.android.material.tabs.TabLayoutEx, the app's own fork of Material's
// TabLayout, which no registry serves. It is Material's TabLayout under the fork's name.
package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;

public class TabLayoutEx extends TabLayout {

    public TabLayoutEx(Context context) {
        super(context);
    }

    public TabLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayoutEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
