/*
 * Declares storage of data sources: one call both adds and updates, lookups filter by class, and
 * deletion may fail with PreferencesException.
 */
package com.lannevan.core.api.m;

import com.lannevan.core.api.model.DataSource;

import java.util.Set;

public interface DataSourceStore {

    <D extends DataSource> D addOrUpdateDataSource(D dataSource);

    <D extends DataSource> Set<D> getDataSourcesByType(Class<D> sourceType);

    void deleteDataSource(DataSource dataSource) throws PreferencesException;

}
