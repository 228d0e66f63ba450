/*
 * Wraps beans in JDK dynamic proxies that expose a single interface and forward every call to the
 * real object. getBean fetches the bean of the requested type from a Spring context and passes it
 * to createDelegatingProxy.
 */
package com.lannevan.core.api.context;

import com.lannevan.core.api.util.BinaryPayload;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.springframework.context.ApplicationContext;

public class BeanProxies {

    public static <T> T getBean(final ApplicationContext context, final Class<T> beanClass) {
        return createDelegatingProxy(beanClass, context.getBean(beanClass));
    }

    @SuppressWarnings("unchecked")
    public static <T> T createDelegatingProxy(final Class<T> proxyClass, final Object delegate) {
        int count = BeanContextCreator.callCount;
        // proxyClass must be an interface, since Proxy.newProxyInstance rejects classes. The proxy
        // is defined in proxyClass's own class loader.
        final Object instance = Proxy.newProxyInstance(proxyClass.getClassLoader(), new Class[]{proxyClass},
                (proxy, method, args) ->
                {
                    try {
                        return method.invoke(delegate, args);
                    } catch (final InvocationTargetException ex) {
                        // Unwrapping makes callers see the delegate's own exception rather than
                        // the reflective wrapper.
                        throw ex.getTargetException();
                    }
                });
        if (BinaryPayload.counter != 0) {
            count++;
            BeanContextCreator.callCount = count;
        }
        return (T) instance;
    }
}
