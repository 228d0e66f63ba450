/*
 * Load-aware factory registered as LOAD_AWARE_DETECTING whose delegate is the DETECTING-qualified
 * factory, so each open first takes a gate slot and then runs system detection before the real
 * open.
 */
package com.lannevan.core.shell.g;

import com.lannevan.core.api.filter.PathExclusion;
import com.lannevan.core.shell.factory.annotation.ShellResourceFactoryBean;
import com.lannevan.core.shell.factory.annotation.ShellResourceFactoryType;
import com.lannevan.core.shell.session.ShellFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ShellResourceFactoryBean(type = ShellResourceFactoryType.LOAD_AWARE_DETECTING)
public class LoadAwareDetectingShellResourceFactory extends AbstractLoadAwareShellResourceFactory {

    @Autowired
    @ShellResourceFactoryBean(type = ShellResourceFactoryType.DETECTING)
    private ShellFactory delegate;

    @Override
    ShellFactory getDelegate() {
        return delegate;
    }

    @Override
    public void configure(PathExclusion cancellationCheck) {
        // Forwarded unchanged; neither this class nor its base keeps a cancellation check of its
        // own.
        delegate.configure(cancellationCheck);
    }

}
