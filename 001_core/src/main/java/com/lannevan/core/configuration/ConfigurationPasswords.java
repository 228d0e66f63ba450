/*
 * Applies one DataSourcePasswordSecurityFacade operation to each data source of a configuration.
 * It reads the configuration's field directly, without its lock or a copy.
 */
package com.lannevan.core.configuration;

import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.a.a.a.DataSourcePasswordSecurityFacade;

class ConfigurationPasswords {

    static void clearPasswords(Configuration configuration) {
        for (DataSource ds: configuration.dataSources) {
            DataSourcePasswordSecurityFacade.clearPasswords(ds);
        }
    }

    static void encryptPasswords(Configuration configuration) {
        for (DataSource ds: configuration.dataSources) {
            DataSourcePasswordSecurityFacade.encryptPasswords(ds);
        }
    }

    static void decryptPasswords(Configuration configuration) {
        for (DataSource ds: configuration.dataSources) {
            DataSourcePasswordSecurityFacade.decryptPasswords(ds);
        }
    }

    /**
     * &= does not short-circuit, so every source is checked even after one fails. An empty source
     * set yields true.
     */
    static boolean allPasswordsValid(Configuration configuration) {
        boolean result = true;
        for (DataSource ds: configuration.dataSources) {
            result &= DataSourcePasswordSecurityFacade.arePasswordsValid(ds);
        }
        return result;
    }

}
