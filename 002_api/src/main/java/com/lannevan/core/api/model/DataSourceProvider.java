/*
 * Supplies a DataSource to code that only holds the provider.
 */
package com.lannevan.core.api.model;

public interface DataSourceProvider {

	DataSource getDataSource();
}
