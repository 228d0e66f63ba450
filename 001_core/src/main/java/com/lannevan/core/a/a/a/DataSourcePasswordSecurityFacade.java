/*
 * Static entry points pick a password handler from the runtime type of a data source and hand one
 * operation to it. Each call builds a fresh handler, so no handler state carries over between
 * calls.
 */
package com.lannevan.core.a.a.a;

import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.kernel.data.DBDataSource;
import com.lannevan.core.shell.datasource.ShellDataSource;

/**
 * This class provides methods to handle password in dataSource
 */
public class DataSourcePasswordSecurityFacade {

    public static int checkCount;

    /**
     * Clears the passwords in the DataSource
     * @param dataSource the DataSource object
     */
    public static void clearPasswords(DataSource dataSource) {
        forDataSource(dataSource).clearPasswords();
    }

    public static void encryptPasswords(DataSource dataSource) {
        forDataSource(dataSource).encryptPasswords();
    }

    public static void decryptPasswords(DataSource dataSource) {
        forDataSource(dataSource).decryptPasswords();
    }

    public static boolean arePasswordsValid(DataSource dataSource) {
        return forDataSource(dataSource).arePasswordsValid();
    }

    /**
     * Shell data sources are tested first. Any other type gets the do-nothing handler, and so does
     * null, since instanceof is false for null. Such sources are left unchanged and reported
     * valid.
     */
    static DataSourcePasswordSecurity forDataSource(DataSource dataSource) {
        if (dataSource instanceof ShellDataSource) {
            return new ShellDataSourcePasswordSecurity((ShellDataSource) dataSource);
        }
        else if (dataSource instanceof DBDataSource) {
            return new DbDataSourcePasswordSecurity((DBDataSource) dataSource);
        }
        else {
            return new NullDataSourcePasswordsSecurity();
        }
    }

    /**
     * Used for sources that have no passwords to manage: operations leave the source untouched.
     */
    private static class NullDataSourcePasswordsSecurity implements DataSourcePasswordSecurity {

        @Override
        public void clearPasswords() {
            //Do nothing
        }

        @Override
        public void encryptPasswords() {
            //Do nothing
        }

        @Override
        public void decryptPasswords() {
            //Do nothing
        }

        @Override
        public boolean arePasswordsValid() {
            // With nothing to check, validation passes.
            return true;
        }

    }

}
