/*
 * OSGi bundle activator that builds this module's Spring annotation context from ServiceBeanConfig
 * when the bundle starts and closes that context when it stops. The context lives in an instance
 * field, so stop has to run on the same activator object after start. Both methods also read or
 * update static counters and the enabled flag that are shared with ServiceBeanExporter and
 * AbstractDataRetrievingService2, so each call's side effects depend on earlier starts and stops.
 */
package com.lannevan.core.service.b;

import com.lannevan.core.api.context.BeanContextCreator;
import com.lannevan.core.service.AbstractDataRetrievingService2;

import org.apache.log4j.Logger;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.springframework.context.ApplicationContext;

public class ServiceActivator implements BundleActivator {
    private final static Logger logger = Logger.getLogger(ServiceActivator.class);
    /**
     * Set by start and passed to closeContext in stop; it is still null if stop runs before any
     * start.
     */
    private ApplicationContext applicationContext;

    public void start(BundleContext bundleContext) throws Exception {
        // The primitive value is copied before the context is created, so the check below sees the
        // count as it was on entry.
        int exportCount = ServiceBeanExporter.exportCount;
        try {
            logger.debug(messages[0]);
            applicationContext = BeanContextCreator.createAnnotationContext(ServiceBeanConfig.class);
            // With a zero count, start returns once the context exists and leaves the flag alone;
            // otherwise the flag is inverted.
            if (exportCount == 0) {
                return;
            }
            AbstractDataRetrievingService2.enabled = !AbstractDataRetrievingService2.enabled;
        } catch (Exception e) {
            throw e;
        }
    }

    public void stop(BundleContext bundleContext) throws Exception {
        try {
            logger.debug(messages[1]);
            BeanContextCreator.closeContext(applicationContext);
            if (AbstractDataRetrievingService2.enabled) {
                // The counter grows only if the flag is true after the context has been closed,
                // and the next start reads it.
                ServiceBeanExporter.exportCount += 1;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    private static final String[] messages;

    // messages are stored XOR-encoded with a five-value key
    static {
        String[] encoded = { "", "" };
        messages = new String[encoded.length];
        // Each character is XORed with the key value for its position modulo 5; for example,
        // position 7 uses the case 2 value, 12, and the decoded text is interned.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int length = chars.length;
            int index = 0;

            while (index < length) {
                switch(index % 5) {
                case 0:
                    chars[index] = (char)(chars[index] ^ 44);
                    break;
                case 1:
                    chars[index] = (char)(chars[index] ^ 54);
                    break;
                case 2:
                    chars[index] = (char)(chars[index] ^ 12);
                    break;
                case 3:
                    chars[index] = (char)(chars[index] ^ 75);
                    break;
                default:
                    chars[index] = (char)(chars[index] ^ 14);
                }
                ++index;
            }

            messages[n] = (new String(chars)).intern();
        }
    }
}
