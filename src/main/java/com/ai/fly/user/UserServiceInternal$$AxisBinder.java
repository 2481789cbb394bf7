package com.ai.fly.user;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for UserServiceInternal; it builds the UserServiceInternal registered for it with @ServiceRegister.
 */
public final class UserServiceInternal$$AxisBinder implements AxisProvider<UserServiceInternal> {

    @Override
    public UserServiceInternal buildAxisPoint(final Class<UserServiceInternal> clazz) {
        return new UserServiceInternal();
    }
}
