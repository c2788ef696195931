/*
 * A reflection proxy handler: every call on the proxy, whatever its method, goes to the same
 * method on target with the same arguments.
 */
package com.common.common.managers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Routes an interface's calls to the registered implementation, throwing what it throws.
 */
class CommonInvocationHandler implements InvocationHandler {
    private final Object target;

    CommonInvocationHandler(Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Rethrowing the cause lets proxy callers see the implementation's own exception
            // instead of the reflection wrapper.
            throw e.getCause();
        }
    }
}
