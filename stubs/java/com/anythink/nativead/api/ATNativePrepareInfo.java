// Stand-in for the TopOn/AnyThink SDK's com.anythink.nativead.api.ATNativePrepareInfo, which no
// registry serves: which views of a self-rendered native ad show what and take clicks.
package com.anythink.nativead.api;

import android.view.View;

import java.util.List;

public class ATNativePrepareInfo {

    private View parentView;
    private View titleView;
    private View descView;
    private View ctaView;
    private List<View> clickViewList;

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    public void setDescView(View descView) {
        this.descView = descView;
    }

    public void setCtaView(View ctaView) {
        this.ctaView = ctaView;
    }

    public void setClickViewList(List<View> clickViewList) {
        this.clickViewList = clickViewList;
    }
}
