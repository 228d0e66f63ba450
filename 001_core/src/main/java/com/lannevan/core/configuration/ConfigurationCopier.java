/*
 * Builds a new Configuration whose three sets hold copies of the original's elements: path
 * descriptors via clone, and profiles and sources via deepCopy. The version is copied as well. The
 * reads go through the original's locked readers, so the original is never iterated directly.
 */
package com.lannevan.core.configuration;

import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.model.DataProfile;
import com.lannevan.core.api.model.DataSource;

import java.util.HashSet;
import java.util.Set;

class ConfigurationCopier {

    static Configuration copyConfiguration(Configuration orig) {
        Configuration copy = new Configuration();
        copy.dataPaths = copyPathDescriptors(orig.getAllDataPathDescriptors());
        copy.dataProfiles = copyProfiles(orig.getAllDataProfiles());
        copy.dataSources = copyDataSources(orig.getAllDataSources());
        copy.setVersion(orig.getVersion());
        return copy;
    }

    static Set<FileSystemPath2> copyPathDescriptors(Set<FileSystemPath2> orig) {
        // Presized to the source size, since the result holds exactly one copy per element unless
        // copies compare equal.
        Set<FileSystemPath2> result = new HashSet<>(orig.size());
        for (FileSystemPath2 pathDesc: orig) {
            result.add(pathDesc.clone());
        }
        return result;
    }

    static Set<DataProfile> copyProfiles(Set<DataProfile> orig) {
        Set<DataProfile> result = new HashSet<>(orig.size());
        for (DataProfile p: orig) {
            result.add(p.deepCopy());
        }
        return result;
    }

    /**
     * These copies replace the set the Configuration constructor seeded, so the shared local
     * instance is not carried over unless its deepCopy returns it.
     */
    static Set<DataSource> copyDataSources(Set<DataSource> orig) {
        Set<DataSource> result = new HashSet<>(orig.size());
        for (DataSource ds: orig) {
            result.add(ds.deepCopy());
        }
        return result;
    }

}
