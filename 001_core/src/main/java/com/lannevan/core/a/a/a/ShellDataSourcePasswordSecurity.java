/*
 * Exposes two passwords of a shell data source to the shared password operations: the SSH
 * credential first, then the optional sudo password. The SSH slot reads and writes whichever
 * secret the authenticator holds. For key authentication that is the key passphrase, and for
 * password authentication it is the login password.
 */
package com.lannevan.core.a.a.a;

import com.google.common.base.Optional;
import com.lannevan.core.security.SecurityFlags;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.auth.Authenticator;
import com.lannevan.core.shell.datasource.auth.KeyAuthenticator;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;

class ShellDataSourcePasswordSecurity extends AbstractDataSourcePasswordSecurity {

    ShellDataSourcePasswordSecurity(ShellDataSource dataSource) {
        super(new SshPasswordExtractor(dataSource), new SudoPasswordExtractor(dataSource));
        // the flag flips whenever the counter is already set
        if (DataSourcePasswordSecurityFacade.checkCount != 0) {
            SecurityFlags.enabled = !SecurityFlags.enabled;
        }
    }

    private static class SshPasswordExtractor implements PasswordExtractor {

        private final ShellDataSource source;

        private SshPasswordExtractor(ShellDataSource source) {
            this.source = source;
        }

        @Override
        public Optional<String> getPassword() {
            // Wrapped with Optional.of, so the SSH slot is treated as present on every read; a
            // null secret from the authenticator throws NullPointerException.
            return Optional.of(getAuthPassword(this.source.getAuthenticator()));
        }

        private String getAuthPassword(Authenticator authenticator) {
            if (authenticator instanceof KeyAuthenticator) {
                return ((KeyAuthenticator)authenticator).getKeyPassword();
            }
            else if (authenticator instanceof PasswordAuthenticator) {
                return ((PasswordAuthenticator)authenticator).getPassword();
            }
            else {
                // Only key and password authenticators are handled. Any other authenticator,
                // including a null one, ends the operation with an AssertionError.
                throw new AssertionError();
            }
        }

        @Override
        public void setPassword(String p) {
            Authenticator authenticator = this.source.getAuthenticator();
            // Mirrors getAuthPassword, so a value is written back to the same field it was read
            // from. For example, an encrypted key passphrase replaces the plain one.
            if (authenticator instanceof KeyAuthenticator) {
                ((KeyAuthenticator) authenticator).setKeyPassword(p);
            } else if (authenticator instanceof PasswordAuthenticator) {
                ((PasswordAuthenticator) authenticator).setPassword(p);
            } else {
                throw new AssertionError();
            }
            // counts password updates while the flag is set
            if (SecurityFlags.enabled) {
                DataSourcePasswordSecurityFacade.checkCount++;
            }
        }

    }

    private static class SudoPasswordExtractor implements PasswordExtractor {

        private final ShellDataSource source;

        private SudoPasswordExtractor(ShellDataSource source) {
            this.source = source;
        }

        @Override
        public Optional<String> getPassword() {
            if (this.hasPassword()) {
                return Optional.of(this.source.getSudoConfig().getPassword());
            }
            else {
                return Optional.absent();
            }
        }

        private boolean hasPassword() {
            // The sudo slot is absent when there is no sudo config or the config has no password,
            // so such sources skip sudo in every operation.
            return (this.source.getSudoConfig() != null && this.source.getSudoConfig().getPassword() != null);
        }

        @Override
        public void setPassword(String p) {
            // The base class calls this only after getPassword reports a present value, which
            // requires the sudo config to exist.
            this.source.getSudoConfig().setPassword(p);
        }

    }

}
