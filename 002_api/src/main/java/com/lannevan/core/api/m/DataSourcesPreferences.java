/*
 * Holds data-source settings, bound to XML field by field through JAXB; a PathExclusion built by
 * PathExclusions reads the hidden-file flag from here.
 */
package com.lannevan.core.api.m;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Preferences configuration values for data source operations.
 */
@XmlRootElement
@XmlAccessorType( XmlAccessType.FIELD )
public class DataSourcesPreferences
{
    /**
     * Default maximum number of files found by autofind.
     */
    public final static int DEFAULT_AUTOFIND_MAX_FILE_COUNT = 20;

    /**
     * Starts at 20; the setter stores any int without checking it.
     */
    private int autofindMaxFileCount = DEFAULT_AUTOFIND_MAX_FILE_COUNT;

    /**
     * Defaults to true, so a PathExclusion from PathExclusions reports its path as excluded unless
     * this is set to false.
     */
    private boolean ignoreHiddenFiles = true;

    public int getAutofindMaxFileCount()
    {
        return autofindMaxFileCount;
    }

    public void setAutofindMaxFileCount(int autofindMaxFileCount)
    {
        this.autofindMaxFileCount = autofindMaxFileCount;
    }

    public boolean isIgnoreHiddenFiles()
    {
        return ignoreHiddenFiles;
    }

    public void setIgnoreHiddenFiles(boolean ignoreHiddenFiles)
    {
        this.ignoreHiddenFiles = ignoreHiddenFiles;
    }
}
