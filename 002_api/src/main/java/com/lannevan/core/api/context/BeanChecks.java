package com.lannevan.core.api.context;

/**
 * Checks on the beans that one module's context hands on to another.
 */
public final class BeanChecks {

    private BeanChecks() {
    }

    /** The bean, which must be there; its type names it in the error. */
    public static Object requireNonNull(final Class<?> beanType, final Object bean) {
        if (bean == null) {
            throw new IllegalStateException(beanType.getName());
        }
        return bean;
    }
}
