/*
 * Declares a registry of Detector classes: list them, fetch an instance typed by its class, test
 * support for a DataSource class, and register a PreferencesManager.
 */
package com.lannevan.core.api.service.data;

import com.lannevan.core.api.detectors.Detector;
import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.m.PreferencesManager;

import java.util.Collection;

public interface DataService {

    Collection<Class<? extends Detector>> getModelClasses();

    <F extends Detector> F getModel(Class<F> detectorClass);

    <T extends DataSource> boolean hasModel(Class<T> dataSource);

    void register(PreferencesManager preferencesManager);

}
