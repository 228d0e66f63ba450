/*
 * Starts and stops the local module's Spring context as an OSGi bundle activator: start builds an
 * annotation-driven context from LocalBeanConfig and keeps it in a field, and stop closes that
 * same context. The framework must call start before stop, since stop works on whatever start
 * stored. Both methods log a debug message from a table built when the class loads.
 */
package com.lannevan.core.local.bean;

import com.lannevan.core.api.context.BeanContextCreator;
import com.lannevan.core.local.file.LocalPath;

import org.apache.log4j.Logger;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.springframework.context.ApplicationContext;

/**
 * Local Bean Activator
 *
 */
public class LocalActivator implements BundleActivator {

    private static final Logger log = Logger.getLogger(LocalActivator.class);
    private ApplicationContext context;

    @Override
    public void start(BundleContext bundleContext) throws Exception {
        int count = LocalBeanExporter.invocationCount;
        log.debug(messages[1]);
        // The context is kept so stop can close the same instance. Its component scan of the local
        // package also creates LocalBeanExporter, which receives this context from Spring.
        context = BeanContextCreator.createAnnotationContext(LocalBeanConfig.class);
        if (count != 0) {
            LocalPath.pathCounter++;
        }
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        int count = LocalBeanExporter.invocationCount;
        try {
            log.debug(messages[0]);
            BeanContextCreator.closeContext(context);
            if (LocalPath.pathCounter != 0) {
                count++;
                LocalBeanExporter.invocationCount = count;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    // XOR-decodes an encrypted string literal
    private static String decode(String value) {
        // Each character is XORed with one of five keys chosen by its index modulo 5, so indexes 0
        // and 5 use the same key. The result is interned.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Filled once during class initialization; entry 1 is logged on start and entry 0 on stop.
     */
    private static final String messages[] = 
	   new String [] {

        decode(""),
        decode("")};

}
