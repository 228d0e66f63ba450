package com.lannevan.core.configuration;

import com.lannevan.core.api.config.ConfigurationException;
import com.lannevan.core.api.config.ConfigurationStore;
import com.lannevan.core.api.data.DataPathDescriptor;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.util.DataUtils;
import com.lannevan.core.kernel.db.DBDataSource;
import com.lannevan.core.kernel.db.TablePath;
import com.lannevan.core.local.data.LocalDataSource;
import com.lannevan.core.local.data.LocalPath;
import com.lannevan.core.shell.data.ShellDataSource;
import com.lannevan.core.shell.data.ShellPath;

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

    @XmlElementRefs(value = { @XmlElementRef(type = DBDataSource.class), @XmlElementRef(type = ShellDataSource.class),
        @XmlElementRef(type = LocalDataSource.class) })
    @XmlElementWrapper(name = "dataSources")
    Set<DataSource> dataSources;

    @XmlElementRefs(value = { @XmlElementRef(type = ShellPath.class), @XmlElementRef(type = LocalPath.class),
        @XmlElementRef(type = TablePath.class) })
    @XmlElementWrapper(name = "dataPaths")
    Set<DataPathDescriptor> dataPaths;

    @XmlElementWrapper(name = "dataProfiles")
    @XmlElement(name = "dataProfile")
    Set<DataProfile> dataProfiles;

    @XmlAttribute
    private String version = "";

    Configuration() {
        dataPaths = new HashSet<>();
        dataSources = new HashSet<>();

        dataSources.add(LocalDataSource.getInstance());

        dataProfiles = new HashSet<>();
    }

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
    public synchronized DataPathDescriptor getDataDescriptorByUUID(String uuid) {
        for (DataPathDescriptor pd: dataPaths) {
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
    public synchronized Set<DataPathDescriptor> getAllDataPathDescriptors() {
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
    public synchronized <T extends DataPathDescriptor> T addOrUpdateDataPathDescriptor(T descriptor) {
        dataPaths.remove(descriptor);
        dataPaths.add(descriptor);
        return descriptor;
    }

    @Override
    public synchronized <T extends DataSource> Set<T> getDataSourcesByType(Class<T> dataSourceClass) {
        return DataUtils.filterByType(dataSourceClass, dataSources);
    }

    @Override
    public synchronized Set<DataPathDescriptor> getDataPathDescriptorsForDataSource(DataSource dataSource) {
        return DataUtils.findPathsForDataSources(Collections.singletonList(dataSource), dataPaths);
    }

    @Override
    public synchronized Set<DataPathDescriptor> getDataPathDescriptorsBySourceType(Class<? extends DataSource> dsClass) {
        return DataUtils.findPathsBySourceType(dsClass, dataPaths);
    }

    @Override
    public synchronized void deleteDataPathDescriptor(DataPathDescriptor path) {
        dataPaths.remove(path);
    }

    @Override
    public synchronized void deleteDataSource(DataSource dataSource) throws ConfigurationException {
        Set<?> usedDSs = DataUtils.collectUsedDataSources(dataProfiles);
        if (usedDSs.contains(dataSource)) {
            throw new ConfigurationException(MSG[0] + dataSource + MSG[1]);
        }
        bugfixDeleteUnassingedDataPaths(dataSource);
        dataSources.remove(dataSource);
    }

    private void bugfixDeleteUnassingedDataPaths(DataSource dataSource) {
        String uuid = dataSource.getUuid();
        if (uuid != null) {
            Set<DataPathDescriptor> dataPathsToDelete = new HashSet<>();
            for (DataPathDescriptor dp: dataPaths) {
                String dsUuid = dp.getDataSource().getUuid();
                if (uuid.equals(dsUuid)) {
                    dataPathsToDelete.add(dp);
                }
            }
            for (DataPathDescriptor dp: dataPathsToDelete) {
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

    private static final String[] MSG;

    // Decodes the message table with a repeating five-value XOR key
    static {
        String[] strings = new String[2];
        String[] target = strings;
        int index = 0;
        String encoded = "";
        int next = -1;
        decode: while (true) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            if (length <= 1) {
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
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        offset = limit;
                    }
                    state = 1;
                    continue;
                }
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
