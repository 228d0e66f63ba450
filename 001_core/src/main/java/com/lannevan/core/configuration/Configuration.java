/*
 * Holds the application's data sources, data path descriptors and data profiles in three hash sets
 * that JAXB maps to and from one XML root element with a version attribute. Lookups scan a set and
 * return the first element whose uuid or name matches, or null. Readers get a fresh set holding
 * the same element objects, so callers can iterate while the store changes. Every public method
 * except deepCopy locks the instance. Deleting a data source is refused while any profile uses it;
 * otherwise its path descriptors are deleted with it.
 */
package com.lannevan.core.configuration;

import com.lannevan.core.api.m.PreferencesException;
import com.lannevan.core.api.config.ConfigurationStore;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.model.DataProfile;
import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.support.CoreUtils;
import com.lannevan.core.kernel.data.DBDataSource;
import com.lannevan.core.kernel.data.TablePath;
import com.lannevan.core.local.file.LocalDataSource;
import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellPath;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(propOrder = { "dataSources", "dataPaths", "dataProfiles" })
@XmlAccessorType(XmlAccessType.FIELD) @SuppressWarnings({ "PMD.SingularField" })
class Configuration implements ConfigurationStore {

    // Each source is written inside a dataSources wrapper under the element name of its concrete
    // class, so only the three listed classes can be read back into this set.
    @XmlElementRefs(value = { @XmlElementRef(type = DBDataSource.class), @XmlElementRef(type = ShellDataSource.class),
        @XmlElementRef(type = LocalDataSource.class) })
    @XmlElementWrapper(name = "dataSources")
    Set<DataSource> dataSources;

    // Path descriptors are mapped like the sources: one wrapper, and one element per concrete
    // class, limited to the three listed types.
    @XmlElementRefs(value = { @XmlElementRef(type = ShellPath.class), @XmlElementRef(type = LocalPath.class),
        @XmlElementRef(type = TablePath.class) })
    @XmlElementWrapper(name = "dataPaths")
    Set<FileSystemPath2> dataPaths;

    @XmlElementWrapper(name = "dataProfiles")
    @XmlElement(name = "dataProfile")
    Set<DataProfile> dataProfiles;

    // Written as an attribute of the root element; ConfigurationUpgrader parses it to decide which
    // migrations to apply.
    @XmlAttribute
    private String version = "";

    // Every new instance starts with the shared local data source already present;
    // ConfigurationCopier later replaces the whole set with copies.
    Configuration() {
        dataPaths = new HashSet<>();
        dataSources = new HashSet<>();

        dataSources.add(LocalDataSource.getInstance());

        dataProfiles = new HashSet<>();
    }

    // Linear scan that returns the first uuid match. A null argument matches nothing and yields
    // null, because equals(null) is false.
    @Override
    public synchronized DataSource getDataSourceByUUID(String uuid) {
        for (DataSource s: dataSources) {
            if (s.getUuid().equals(uuid)) {
                return s;
            }
        }
        return null;
    }

    @Override
    public synchronized FileSystemPath2 getDataDescriptorByUUID(String uuid) {
        for (FileSystemPath2 pd: dataPaths) {
            if (pd.getUuid().equals(uuid)) {
                return pd;
            }
        }
        return null;
    }

    @Override
    public synchronized DataProfile getDataProfileByUUID(String uuid) {
        for (DataProfile dp: dataProfiles) {
            if (dp.getUuid().equals(uuid)) {
                return dp;
            }
        }
        return null;
    }

    @Override
    public synchronized DataProfile getDataProfileByName(String name) {
        for (DataProfile dp: dataProfiles) {
            if (dp.getName().equals(name)) {
                return dp;
            }
        }
        return null;
    }

    @Override
    public synchronized Set<DataProfile> getAllDataProfiles() {
        return new HashSet<>(dataProfiles);
    }

    @Override
    public synchronized Set<DataSource> getAllDataSources() {
        return new HashSet<>(dataSources);
    }

    @Override
    public synchronized Set<FileSystemPath2> getAllDataPathDescriptors() {
        return new HashSet<>(dataPaths);
    }

    @Override
    public synchronized void deleteProfile(DataProfile p) {
        dataProfiles.remove(p);
    }

    @Override
    public synchronized DataProfile addOrUpdateDataProfile(DataProfile profile) {
        dataProfiles.remove(profile);
        dataProfiles.add(profile);
        return profile;
    }

    @Override
    public synchronized <T extends FileSystemPath2> T addOrUpdateDataPathDescriptor(T descriptor) {
        dataPaths.remove(descriptor);
        dataPaths.add(descriptor);
        return descriptor;
    }

    @Override
    public synchronized <T extends DataSource> Set<T> getDataSourcesByType(Class<T> dataSourceClass) {
        return CoreUtils.filterByClass(dataSourceClass, dataSources);
    }

    @Override
    public synchronized Set<FileSystemPath2> getDataPathDescriptorsForDataSource(DataSource dataSource) {
        return CoreUtils.filterByDataSources(Collections.singletonList(dataSource), dataPaths);
    }

    @Override
    public synchronized Set<FileSystemPath2> getDataPathDescriptorsBySourceType(Class<? extends DataSource> dsClass) {
        return CoreUtils.filterByDataSourceClass(dsClass, dataPaths);
    }

    @Override
    public synchronized void deleteDataPathDescriptor(FileSystemPath2 path) {
        dataPaths.remove(path);
    }

    @Override
    public synchronized void deleteDataSource(DataSource dataSource) throws PreferencesException {
        // The set of sources used by any profile is gathered first; if the target is in it, the
        // exception is thrown and nothing is removed.
        Set<?> usedDSs = CoreUtils.dataSourcesOfProfiles(dataProfiles);
        if (usedDSs.contains(dataSource)) {
            throw new PreferencesException(MSG[0] + dataSource + MSG[1]);
        }
        // Paths go first, matched by uuid, and the source is removed after them, so no descriptor
        // is left pointing at a removed source.
        deleteDataPathsOf(dataSource);
        dataSources.remove(dataSource);
    }

    // Runs under the caller's lock; deleteDataPathDescriptor locks again, which Java monitors
    // allow. A source with a null uuid deletes no paths.
    private void deleteDataPathsOf(DataSource dataSource) {
        String uuid = dataSource.getUuid();
        if (uuid != null) {
            // Matches are collected first because removing from dataPaths while iterating it would
            // throw ConcurrentModificationException.
            Set<FileSystemPath2> dataPathsToDelete = new HashSet<>();
            for (FileSystemPath2 dp: dataPaths) {
                String dsUuid = dp.getDataSource().getUuid();
                if (uuid.equals(dsUuid)) {
                    dataPathsToDelete.add(dp);
                }
            }
            for (FileSystemPath2 dp: dataPathsToDelete) {
                deleteDataPathDescriptor(dp);
            }
        }
    }

    @Override
    public synchronized <D extends DataSource> D addOrUpdateDataSource(D dataSource) {
        dataSources.remove(dataSource);
        dataSources.add(dataSource);
        return dataSource;
    }

    @Override
    public Configuration deepCopy() {
        return ConfigurationCopier.copyConfiguration(this);
    }

    @Override
    public synchronized void setVersion(String newVersion) {
        this.version = newVersion;
    }

    @Override
    public synchronized String getVersion() {
        return this.version;
    }

    // Two message parts, joined around the data source's text in deleteDataSource.
    private static final String[] MSG;

    // Decodes the message table with a repeating five-value XOR key
    static {
        String[] strings = new String[2];
        String[] target = strings;
        int index = 0;
        String encoded = "";
        int next = -1;
        // The outer loop fills one array entry per pass. The first pass, with next at -1, takes
        // the default branch: it stores entry 0 and sets up entry 1; the next pass, case 0, stores
        // entry 1 and publishes the array.
        decode: while (true) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            // Only a one-character input starts in the transform state. Otherwise the bound check
            // at the bottom runs first and switches to state 0 while characters remain, so each
            // character is transformed once.
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int offset = position;
                    while (true) {
                        char ch = work[offset];
                        int key;
                        // The key depends only on the character's position modulo 5; for example
                        // position 7 gives 7 % 5 = 2 and key 12.
                        switch (position % 5) {
                            case 0:
                                key = 14;
                                break;
                            case 1:
                                key = 61;
                                break;
                            case 2:
                                key = 12;
                                break;
                            case 3:
                                key = 18;
                                break;
                            default:
                                key = 7;
                                break;
                        }
                        work[offset] = (char) (ch ^ key);
                        position++;
                        // With a nonzero length the inner loop always exits after one character,
                        // handing control back to the bound check.
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        offset = limit;
                    }
                    state = 1;
                    continue;
                }
                // Once every character has been processed, the buffer becomes an interned string
                // and current picks the slot it goes to.
                if (limit <= position) {
                    String decoded = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[index] = decoded;
                            MSG = strings;
                            break decode;
                        default:
                            target[index] = decoded;
                            target = strings;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }

}
