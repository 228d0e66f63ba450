package com.lannevan.core.service;

import com.lannevan.core.api.feature.Feature;
import com.lannevan.core.api.service.data.ProcessorRegistry;
import com.lannevan.core.api.source.SourceDescriptor;
import com.lannevan.core.api.source.SourceFile;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractDataRetrievingService2 {

    
    public static boolean enabled;
    
    @Autowired
    protected ProcessorRegistry locator;
    
    
    
    
    <F extends Feature> F getService(SourceFile sourceFile,
            Class<F> serviceClz) {
        return getServiceFor(sourceFile.getDataSource(), serviceClz);
    }
    
    <F extends Feature> F getServiceFor(
            SourceDescriptor source, Class<F> serviceClz) {
        return (F) locator
                .lookup(source.getClass())
                 .getFeature(serviceClz);
    }
}
