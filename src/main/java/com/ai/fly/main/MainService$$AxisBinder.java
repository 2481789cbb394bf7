/*
 * Lets the Axis service locator build MainService instances, returning a new MainServiceImpl on
 * each buildAxisPoint call and ignoring the class argument.
 */
package com.ai.fly.main;

import com.ai.fly.biz.main.MainServiceImpl;

import tv.athena.core.axis.AxisProvider;

public final class MainService$$AxisBinder implements AxisProvider<MainService> {

    @Override
    public MainService buildAxisPoint(final Class<MainService> clazz) {
        return new MainServiceImpl();
    }
}
