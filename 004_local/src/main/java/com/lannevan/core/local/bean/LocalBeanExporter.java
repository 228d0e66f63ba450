/*
 * Holds the local module's Spring context in a static field so code outside Spring can look up
 * beans. Spring sets the field when it creates this component, and getBean reads it and delegates
 * to BeanProxies, so lookups depend on that injection having happened.
 */
package com.lannevan.core.local.bean;

import com.lannevan.core.api.context.BeanProxies;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives access to the beans of the local module's application context.
 *
 */
@Component
public class LocalBeanExporter implements ApplicationContextAware {
    public static int invocationCount = 0;

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext ac) throws BeansException {
        LocalBeanExporter.applicationContext = ac;
    }

    public static <T> T getBean(Class<T> beanClass) {
        return BeanProxies.getBean(applicationContext, beanClass);
    }
}
