/*
 * Declares lookup of the DataService that serves a given DataSource class.
 */
package com.lannevan.core.api.service.data;

import com.lannevan.core.api.model.DataSource;

public interface DataServiceProvider {

    <T extends DataSource> DataService dataServiceFor(Class<T> dataSource);

}
