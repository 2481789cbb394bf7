/*
 * Debounces item clicks on BaseQuickAdapter lists. A click more than 800 ms after the last
 * accepted one goes to onValidItemClick, which subclasses implement. Faster clicks go to
 * onRapidItemClick, which by default only logs the gap.
 */
package com.ai.fly.material.home;

import android.os.SystemClock;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.log2.LogFacade;

/**
 * 节流点击事件，防止被快速连点
 */
public abstract class ThrottledItemClickListener implements BaseQuickAdapter.OnItemClickListener {
    /**
     * One timestamp covers the whole list, so a quick tap on a different item is throttled too.
     */
    public long lastClickTime = 0L;

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        long curTime = SystemClock.elapsedRealtime();
        // With the last accepted click at 1000 ms, a tap at 1700 counts as rapid and one at 1801
        // as valid.
        if (curTime - lastClickTime > 800) {
            onValidItemClick(adapter, view, position);
            // Only accepted clicks move the timestamp, so a run of rapid taps does not extend the
            // window.
            lastClickTime = curTime;
        } else {
            onRapidItemClick(adapter, view, position);
        }
    }

    public void onRapidItemClick(BaseQuickAdapter adapter, View view, int position) {
        LogFacade.debug("OptItemClick", "quick click, time:" + (SystemClock.elapsedRealtime() - lastClickTime));
    }

    public abstract void onValidItemClick(BaseQuickAdapter adapter, View view, int position);
}
