package com.ai.fly.login;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for LoginService; it builds the LoginServiceImpl registered for it with @ServiceRegister.
 */
public final class LoginService$$AxisBinder implements AxisProvider<LoginService> {

    @Override
    public LoginService buildAxisPoint(final Class<LoginService> clazz) {
        return new LoginServiceImpl();
    }
}
