/*
 * Runs system detection on a data source before each open and then forwards the request to the
 * PLAIN-qualified factory. Detection goes through a ShellDetectHandler that afterPropertiesSet
 * builds from the script loader. Each detection gets a fresh UuidKey along with that same plain
 * factory. reset and configure go straight to the plain factory. The class also holds the public
 * static counter that the load-aware executor and ShellResourceFactoryImpl read and update.
 */
package com.lannevan.core.shell.g;

import com.lannevan.core.api.filter.PathExclusion;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.kernel.key.UuidKey;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.detect.ShellDetectHandler;
import com.lannevan.core.shell.factory.annotation.ShellResourceFactoryBean;
import com.lannevan.core.shell.factory.annotation.ShellResourceFactoryType;
import com.lannevan.core.shell.scripts.ShellScriptLoader;
import com.lannevan.core.shell.session.ShellChannel;
import com.lannevan.core.shell.session.ShellExecSession;
import com.lannevan.core.shell.session.ShellFactory;
import com.lannevan.core.shell.session.ShellFileSystem;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ShellResourceFactoryBean(type = ShellResourceFactoryType.DETECTING)
public class SystemDetectingResourceFactory implements ShellFactory, InitializingBean {

    @Autowired
    private ShellScriptLoader shellScriptLoader;

    @Autowired
    @ShellResourceFactoryBean(type = ShellResourceFactoryType.PLAIN)
    private ShellFactory factory;

    /**
     * Null until afterPropertiesSet runs, so every open call needs that step done first.
     */
    private ShellDetectHandler detectHandler;

    /**
     * Public mutable static shared across classes; the load-aware executor writes it back after
     * successful opens, and the non-Spring ShellResourceFactoryImpl constructor reads it.
     */
    public static int counter;

    public SystemDetectingResourceFactory() {
        // spring will autowire
    }

    /**
     * Manual wiring; afterPropertiesSet must still be called afterwards, because this constructor
     * does not create detectHandler.
     */
    public SystemDetectingResourceFactory(ShellFactory factory,
                                          ShellScriptLoader shellScriptLoader) {
        this();
        this.factory = factory;
        this.shellScriptLoader = shellScriptLoader;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Spring calls this after injection, so shellScriptLoader is already set when the handler
        // is built.
        this.detectHandler = new ShellDetectHandler(shellScriptLoader);
    }

    ///////////////////////
    // implementation of ShellFactory

    @Override
    public ShellExecSession openExecSession(ShellDataSource dataSource,
                                            int connectTimeout,
                                            FlaggedDescriptor progressMonitor) {
        // Detection runs synchronously first; if it throws, no open is attempted.
        detect(dataSource);
        return factory.openExecSession(dataSource, connectTimeout, progressMonitor);
    }

    @Override
    public ShellChannel openChannel(ShellDataSource dataSource,
                                    int connectTimeout,
                                    FlaggedDescriptor progressMonitor) {
        detect(dataSource);
        return factory.openChannel(dataSource, connectTimeout, progressMonitor);
    }

    @Override
    public ShellFileSystem openFileSystem(ShellDataSource dataSource,
                                          int connectTimeout,
                                          FlaggedDescriptor progressMonitor) {
        detect(dataSource);
        return factory.openFileSystem(dataSource, connectTimeout, progressMonitor);
    }

    //////////////////////
    // Private Functionality

    private void detect(ShellDataSource dataSource) {
        // Each call creates a new UuidKey, and the plain factory itself is passed to the handler.
        detectHandler.detectSystem(dataSource,
                new UuidKey(),
                factory);
    }

    @Override
    public void reset() {
        factory.reset();
    }

    @Override
    public void configure(PathExclusion cancellationCheck) {
        factory.configure(cancellationCheck);
    }
}
