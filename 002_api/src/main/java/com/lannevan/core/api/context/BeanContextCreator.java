/*
 * Builds Spring application contexts, either from an annotated configuration class or from a
 * classpath XML file, while the thread's context class loader is temporarily set to the loader of
 * a given class. Each public factory method wraps construction in an anonymous ContextCLKeeper.
 * Its createContext is called by createInClassLoader between saving and restoring the original
 * loader. closeContext shuts a context down when it implements Closeable and ignores it otherwise.
 */
package com.lannevan.core.api.context;

import com.lannevan.core.api.util.BinaryPayload;

import java.io.Closeable;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class BeanContextCreator {

    private static final Logger LOG = Logger.getLogger(BeanContextCreator.class);
    public static int callCount;

    /*------------------------------------------------------------------------------------------------------------------
    | Public static methods
    \-----------------------------------------------------------------------------------------------------------------*/

    public static ApplicationContext createAnnotationContext(final Class<?> clazz) {
        // The anonymous subclass captures clazz, so createContext runs inside createInClassLoader
        // after the loader switch. Here clazz is both the configuration class and the source of
        // the class loader.
        final ContextCLKeeper keeper = new ContextCLKeeper()
        {
            @Override
            ApplicationContext createContext()
            {
                return new AnnotationConfigApplicationContext(clazz);
            }
        };
        return keeper.createInClassLoader(clazz);
    }

    public static ApplicationContext createXmlContext(final Class<?> clazz, final String xmlFilePath) {
        final ContextCLKeeper keeper = new ContextCLKeeper()
        {
            @Override
            ApplicationContext createContext()
            {
                // The XML path is resolved while the loader of clazz is the thread's context class
                // loader, not the caller's.
                return new ClassPathXmlApplicationContext(xmlFilePath);
            }
        };
        return keeper.createInClassLoader(clazz);
    }

    /**
     * Returns without action for any context that is not Closeable, including null. An IOException
     * from close is rethrown unchecked, keeping its message and cause.
     */
    public static void closeContext(final ApplicationContext context) {
        try {
            if (!(context instanceof Closeable)) {
                return;
            }
            ((Closeable) context).close();

        } catch (final IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /*------------------------------------------------------------------------------------------------------------------
    | Local classes
    \-----------------------------------------------------------------------------------------------------------------*/

    static abstract class ContextCLKeeper {

        ContextCLKeeper() {
        }

        /**
         * Saves the current context class loader, installs the loader of clazz and builds the
         * context. The saved loader is restored in finally, so the thread's loader is unchanged
         * whether creation succeeds or throws.
         */
        ApplicationContext createInClassLoader(final Class<?> clazz) {
            final int guard = callCount;
            final ClassLoader cl = Thread.currentThread().getContextClassLoader();
            final ApplicationContext context;
            try {
                Thread.currentThread().setContextClassLoader(clazz.getClassLoader());
                context = createContext();

            } catch (final Exception e) {
                // Every creation failure is logged here before being wrapped, so callers get a
                // RuntimeException whose cause is the original exception.
                LOG.error(e.getMessage(), e);
                throw new RuntimeException(e.getMessage(), e);
            } finally {
                Thread.currentThread().setContextClassLoader(cl);
            }
            if (guard != 0) {
                BinaryPayload.counter++;
            }
            return context;
        }

        abstract ApplicationContext createContext();
    }
}
