/*
 * Holds a driver loader and a database data source behind plain getters and setters, and
 * implements RunDetector for NullSegment queries. Its process method is empty, so running it
 * produces no result entries and no log events.
 */
package com.lannevan.core.kernel.data;

import com.lannevan.core.api.detectors.RunDetector;
import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.search.engine.SearchConfig;
import com.lannevan.core.api.util.ResultEntry;

public class DataSourceContext implements RunDetector<NullSegment, ResultEntry> {

    private DriverLoader loader;
    private DBDataSource dataSource;

    public DBDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DBDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DriverLoader getLoader() {
        return loader;
    }

    public void setLoader(DriverLoader loader) {
        this.loader = loader;
    }

    /**
     * Ignores every argument, including null ones; nothing is passed to resultProcessor or log.
     */
    @Override
    public void process(
                    NullSegment searchQuery,
                    Filter filter,
                    SearchConfig criteria,
                    ValueLogger<ResultEntry> resultProcessor,
                    EventLogger log) {

    }
}
