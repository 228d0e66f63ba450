/*
 * Holds the list of log level configurations and the text length used for detecting log levels,
 * both bound to XML. A new instance starts with one configuration from the factory, marked as
 * default. getDefaultConfiguration makes sure some entry is flagged default, and
 * getResultEntryLogLevelFactory passes that entry to LogLevelMapping.create.
 */
package com.lannevan.core.api.m.a;

import com.lannevan.core.api.util.LogLevelMapping;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Holds preferences related to log level configurations.
 * 
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class LogLevelConfigPreferences {
    private static final int DEFAULT_LOG_LEVEL_DETECTION_TEXT_LENGTH = 200;

    @XmlElement(name = "logLevelConfiguration")
    private List<LogLevelConfiguration> configurations;
    @XmlElement
    private int logLevelDetectionTextLength = DEFAULT_LOG_LEVEL_DETECTION_TEXT_LENGTH;

    public LogLevelConfigPreferences() {
        configurations = new ArrayList<>();
        final LogLevelConfiguration config = LogLevelConfigurationFactory.getInstance().createDefaultConfiguration();
        config.setDefault(true);
        configurations.add(config);
    }

    public List<LogLevelConfiguration> getConfigurations() {
        return configurations;
    }

    public void setConfigurations(List<LogLevelConfiguration> configurations) {
        this.configurations = configurations;
    }

    public LogLevelMapping getResultEntryLogLevelFactory() {
        // Goes through getDefaultConfiguration, so a call may add a configuration or flag one as
        // default as a side effect.
        return LogLevelMapping.create(getDefaultConfiguration());
    }

    /**
     * @return default log level configuration
     */
    public LogLevelConfiguration getDefaultConfiguration() {
        // Returns the first configuration flagged default. If none is flagged, it flags the first
        // entry and returns it, and an empty list first gets a fresh factory default. For [A, B
        // flagged] it returns B; for [A, B] with neither flagged it flags and returns A.
        if (configurations.size() == 0) {
            configurations.add(LogLevelConfigurationFactory.getInstance().createDefaultConfiguration());
            configurations.get(0).setDefault(true);
            return configurations.get(0);
        }
        for (final LogLevelConfiguration config : configurations) {
            if (config.isDefault()) {
                return config;
            }
        }
        configurations.get(0).setDefault(true);
        return configurations.get(0);
    }

    public int getLogLevelDetectionTextLength() {
        return logLevelDetectionTextLength;
    }

    public void setLogLevelDetectionTextLength(int length) {
        this.logLevelDetectionTextLength = length;
    }
}
