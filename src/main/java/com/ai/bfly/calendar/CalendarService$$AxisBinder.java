package com.ai.bfly.calendar;

import app.calendar.CalendarServiceImpl;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for CalendarService; it builds the CalendarServiceImpl registered for it with @ServiceRegister.
 */
public final class CalendarService$$AxisBinder implements AxisProvider<CalendarService> {

    @Override
    public CalendarService buildAxisPoint(final Class<CalendarService> clazz) {
        return new CalendarServiceImpl();
    }
}
