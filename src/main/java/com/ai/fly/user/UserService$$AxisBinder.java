package com.ai.fly.user;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for UserService; it builds the UserServiceImpl registered for it with @ServiceRegister.
 */
public final class UserService$$AxisBinder implements AxisProvider<UserService> {

    @Override
    public UserService buildAxisPoint(final Class<UserService> clazz) {
        return new UserServiceImpl();
    }
}
