/*
 * Resolves a Detector of the requested class for a file or data source by reducing the file to its
 * data source and asking the injected provider for the data service tied to that source's runtime
 * class.
 */
package com.lannevan.core.service;

import com.lannevan.core.api.detectors.Detector;
import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.service.data.DataServiceProvider;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractDataRetrievingService2 {

    
    /**
     * Mutable global flag; the progress tracker task reads it in its constructor to decide whether
     * to invert skipAutofind.
     */
    public static boolean enabled;
    
    @Autowired
    protected DataServiceProvider locator;
    
    
    
    
    <F extends Detector> F getService(FileSystemPath2 sourceFile,
            Class<F> serviceClz) {
        return getServiceFor(sourceFile.getDataSource(), serviceClz);
    }
    
    <F extends Detector> F getServiceFor(
            DataSource source, Class<F> serviceClz) {
        return locator
                .dataServiceFor(source.getClass())
                 .getModel(serviceClz);
    }
}
