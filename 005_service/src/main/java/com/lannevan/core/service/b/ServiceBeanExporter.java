/*
 * Spring component that stores the context it is created in as a static field, so code outside
 * Spring can fetch beans through the static getBean. The field is filled only when Spring calls
 * setApplicationContext, and until then getBean passes a null context to BeanProxies.
 */
package com.lannevan.core.service.b;

import com.lannevan.core.api.context.BeanProxies;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class ServiceBeanExporter implements ApplicationContextAware {
    private static ApplicationContext applicationContext;

    public void setApplicationContext(ApplicationContext applicationContext) {
        ServiceBeanExporter.applicationContext = applicationContext;
    }

    /**
     * Public static counter that ServiceActivator.start reads and ServiceActivator.stop
     * increments.
     */
    public static int exportCount = 0;

    public static <T> T getBean(Class<T> beanClass) {
        return BeanProxies.getBean(applicationContext, beanClass);
    }

}
