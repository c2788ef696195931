/*
 * Keeps one object per interface in a static map guarded by its own lock. registerManager creates
 * an implementation by class name and caches a dynamic proxy wrapping it in
 * CommonInvocationHandler. When nothing is registered, getManager falls back to a class named
 * after the interface plus Test and caches it without a proxy.
 */
package com.common.common.managers;

import androidx.annotation.Keep;

import com.common.common.utils.Logger2;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

@Keep
public class ManagerClient {

    public static final String TAG = "COM-Client";

    /**
     * Keyed by interface Class; every read and write happens inside synchronized (managerCache).
     */
    private static final Map<Class<?>, Object> managerCache = new HashMap<>();


    public static <T> T getManager(Class<T> clazz) {
        if (!clazz.isInterface()) {
            throw new IllegalArgumentException("clazz must be interface"); // 参数必须为接口
        }
        synchronized (managerCache) {
            Object obj = managerCache.get(clazz);
            if (obj == null) {
                // E.g. for interface com.x.Foo it tries com.x.FooTest; if that can't be created,
                // the call throws IllegalArgumentException.
                obj = newInstance(clazz.getName() + "Test");
                Logger2.LogD(TAG, clazz.getName() + "的实现类还未注册或者没有被打入");
                if (obj == null) {
                    throw new IllegalArgumentException(clazz.getName() + " miss Test class");
                } else {
                    managerCache.put(clazz, obj);
                }
            }
            return (T) obj;
        }
    }


    private static Object newInstance(String clazzName) {
        try {
            Class<?> cls = Class.forName(clazzName);
            Constructor<?> c = cls.getConstructor();
            // Any failure, such as a missing class, no public no-arg constructor or a throwing
            // constructor, is logged and yields null.
            return c.newInstance();
        } catch (Exception e) {
            Logger2.LogD(TAG, ( clazzName + "没有配置 newInstance"));

        }
        return null;
    }

    public static <T> void registerManager(Class<T> clazz, String implClazzName) {
        Logger2.LogD(implClazzName + "正在注册");
        if (!clazz.isInterface()) {
            throw new IllegalArgumentException("clazz must be interface"); // 参数必须为接口
        }
        synchronized (managerCache) {
                Object obj = newInstance(implClazzName);
                if (obj != null) {
                    Object proxy = Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, new CommonInvocationHandler(obj));
                    // A later registration for the same interface replaces the earlier entry.
                    managerCache.put(clazz, proxy);
                    Logger2.LogD(TAG, implClazzName + "注册成功");

                } else {
                    Logger2.LogD(TAG, implClazzName + "没有配置");
                }
            }

        }
        public static <T> void unregisterManager (Class < T > clazz) {
            synchronized (managerCache) {
                managerCache.remove(clazz);
            }
        }
    }
