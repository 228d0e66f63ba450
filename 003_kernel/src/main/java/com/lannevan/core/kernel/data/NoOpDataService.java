/*
 * Implements DataService with no behaviour: it reports null for the model classes, which is not an
 * empty collection, finds no model, says no model is present, and ignores registration.
 */
package com.lannevan.core.kernel.data;

import com.lannevan.core.api.detectors.Detector;
import com.lannevan.core.api.m.PreferencesManager;
import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.service.data.DataService;

import java.util.Collection;

public class NoOpDataService implements DataService {

    @Override
    public Collection<Class<? extends Detector>> getModelClasses() {
        // Callers that iterate this result must check for null first.
        return null;
    }

    @Override
    public <F extends Detector> F getModel(
    		final Class<F> fragmentType) {
        return null;
    }

    @Override
    public <T extends DataSource> boolean hasModel(
    		final Class<T> queryType) {
        return false;
    }

    @Override
    public void register(PreferencesManager pServiceNamesListener) {
    }
}
