/*
 * OSGi bundle activator that ties the shell module's Spring context to the bundle lifecycle. start
 * builds an annotation-driven application context from ShellBeanConfig and keeps it in a field,
 * and stop closes that same context, so stop relies on an earlier start having assigned it. Both
 * methods write a debug entry taken from a message table that the static initializer fills once.
 */
package com.lannevan.core.shell.b;

import com.lannevan.core.api.context.BeanContextCreator;
import com.lannevan.core.shell.datasource.ShellDataSource;

import org.apache.log4j.Logger;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.springframework.context.ApplicationContext;

public class ShellActivator implements BundleActivator {

	private static final Logger log;
	/**
	 * Assigned by start and released by stop; if context creation throws, the field keeps its
	 * previous value and stop passes that to closeContext.
	 */
	private ApplicationContext applicationContext;
	/**
	 * Filled once in the static block; index 0 is logged on start and index 1 on stop.
	 */
	private static final String[] logMessages;

	static {
		log = Logger.getLogger(ShellActivator.class);
		logMessages = new String[2];
		logMessages[0] = decode("");
		logMessages[1] = decode("");
	}

	// XORs every char with a five-step repeating key
	private static String decode(String encoded) {
		// toCharArray returns a fresh array, so rewriting it in place leaves the argument string
		// untouched.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key depends only on the position modulo 5, for example positions 0 and 5 both
			// use 62 and position 6 uses 41.
			switch (i % 5) {
				case 0:
					key = 62;
					break;
				case 1:
					key = 41;
					break;
				case 2:
					key = 92;
					break;
				case 3:
					key = 106;
					break;
				default:
					key = 122;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal decoded results share one pooled String instance.
		return new String(chars).intern();
	}

	@Override
	public void start(BundleContext context) throws Exception {
		int counterValue = ShellBeanExporter.constructionCount;
		try {
			log.debug(logMessages[0]);
			// Refreshing this context runs the component scan declared on ShellBeanConfig, which
			// is what constructs and injects ShellBeanExporter.
			applicationContext = BeanContextCreator.createAnnotationContext(ShellBeanConfig.class);
			if (ShellDataSource.instanceCount != 0) {
				counterValue++;
				ShellBeanExporter.constructionCount = counterValue;
			}
		} catch (Exception e) {
			// Rethrowing unchanged lets the OSGi framework see the failure and treat the bundle
			// start as failed.
			throw e;
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		log.debug(logMessages[1]);
		BeanContextCreator.closeContext(applicationContext);
	}

}
