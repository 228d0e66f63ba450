package com.lannevan.core.kernel.data;

import com.lannevan.core.api.listener.ResultListener;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.processing.DataSourceGuard;
import com.lannevan.core.api.result.processing.ResultEntryStore;
import com.lannevan.core.api.search.Searcher;
import com.lannevan.core.api.service.criteria.Criteria;

public class DataSourceContext implements Searcher<NullSegment, ResultEntry> {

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

    @Override
    public void search(
                    NullSegment searchQuery,
                    ResultListener pResultListener,
                    Criteria criteria,
                    ResultEntryStore<ResultEntry> resultProcessor,
                    DataSourceGuard pDataSourceGuard) {

    }
}
