/*
 * Ties the kernel's Spring bean context to the OSGi bundle lifecycle. On start it logs the first
 * of two messages held in a static array and builds an annotation-driven context from
 * KernelBeanConfig. On stop it logs the second message and closes that same context, so stop
 * expects start to have run first on this instance.
 */
package com.lannevan.core.kernel.d;

import com.lannevan.core.api.context.BeanContextCreator;

import org.apache.log4j.Logger;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.springframework.context.ApplicationContext;

/**
 * Kernel Activator instantiates Bean Configs and Container through Spring.
 */
public class KernelActivator implements BundleActivator {

    private static final Logger log = Logger.getLogger(KernelActivator.class);

    /**
     * Both entries are decoded once, when the class loads; index 0 is logged by start and index 1
     * by stop.
     */
    private static final String[] messages = new String[] {
            decode(""),
            decode("")
    };

    /**
     * Set by start and handed to closeContext by stop; it stays null if start never ran or failed
     * before assignment.
     */
    private ApplicationContext context;

    /**
     * Decodes a string literal stored in XOR-encoded form.
     */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int i = 0;
        // Each char is XORed with one of five keys that cycle by position, e.g. index 7 gives 7 %
        // 5 = 2 and key 123.
        while (i < chars.length) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    @Override
    public void start(final BundleContext bundleContext) throws Exception {
        log.debug(messages[0]);
        context = BeanContextCreator.createAnnotationContext(KernelBeanConfig.class);
    }

    @Override
    public void stop(final BundleContext bundleContext) throws Exception {
        log.debug(messages[1]);
        BeanContextCreator.closeContext(context);
    }

}
