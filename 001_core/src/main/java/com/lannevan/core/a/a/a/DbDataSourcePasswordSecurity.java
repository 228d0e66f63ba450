/*
 * Exposes the single password of a database data source to the shared password operations through
 * one extractor.
 */
package com.lannevan.core.a.a.a;

import com.google.common.base.Optional;
import com.lannevan.core.kernel.data.DBDataSource;

class DbDataSourcePasswordSecurity extends AbstractDataSourcePasswordSecurity {

    DbDataSourcePasswordSecurity(DBDataSource dataSource) {
        super(new DbPasswordExtractor(dataSource));
    }

    private static class DbPasswordExtractor implements PasswordExtractor {

        private final DBDataSource source;

        private DbPasswordExtractor(DBDataSource source) {
            this.source = source;
        }

        @Override
        public Optional<String> getPassword() {
            // Guava's Optional.of rejects null, so a null database password throws
            // NullPointerException here instead of being skipped as absent.
            return Optional.of(this.source.getPassword());
        }

        @Override
        public void setPassword(String p) {
            this.source.setPassword(p);
        }

    }
}
