/*
 * Root of the user preferences tree, which JAXB binds to XML field by field, holding one
 * sub-preferences object per area, each created when the model is built. It also exposes a single
 * view object, typed as both SearchConfig and TailConfig, whose getters read through to the log
 * level and search engine sections at call time. Replacing a section with a setter therefore
 * changes what later callers of getSearchParameters or getTailParameters see. An instance
 * initializer optionally counts constructions.
 */
package com.lannevan.core.api.m;

import com.lannevan.core.api.m.a.LogLevelConfigPreferences;
import com.lannevan.core.api.search.engine.SearchConfig;
import com.lannevan.core.api.search.engine.TailConfig;
import com.lannevan.core.api.util.BinaryPayload;
import com.lannevan.core.api.util.LogLevelMapping;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class UserPreferencesModel {

    /**
     * Kept out of XML because it holds no state of its own; the constructor rebuilds it for every
     * instance, including ones JAXB creates through the no-arg constructor while reading.
     */
    @XmlTransient
    private final ParametersFromModel parametersFromModel;

    /**
     * As an inner class it calls the enclosing model's getters on every call and caches nothing,
     * so a section set to null makes its methods throw NullPointerException.
     */
    private class ParametersFromModel implements SearchConfig, TailConfig {

        @Override
        public LogLevelMapping getSource() {
            // getSource maps to the log level section's entry factory and getCount to its
            // detection text length.
            return getLogLevelConfigPreferences().getResultEntryLogLevelFactory();
        }

        @Override
        public int getCount() {
            return getLogLevelConfigPreferences().getLogLevelDetectionTextLength();
        }

        /**
         * The remaining methods forward unchanged to the search engine section.
         */
        @Override
        public int getTailStartOffset() {
            return getSearchEnginePreferences().getTailStartOffset();
        }

        @Override
        public boolean isCompressedFileWarningOnTail() {
            return getSearchEnginePreferences().isCompressedFileWarningOnTail();
        }

        @Override
        public boolean isDynamicTail() {
            return getSearchEnginePreferences().isDynamicTail();
        }

        @Override
        public boolean isTimeRangeSearchOptimizationEnabled() {
            return getSearchEnginePreferences().isTimeRangeSearchOptimizationEnabled();
        }

        @Override
        public boolean isConsiderFileModificationDate() {
            return getSearchEnginePreferences().isConsiderFileModificationDate();
        }

    }

    /**
     * Field initializers and the counting block run before this body, in textual order, so
     * parametersFromModel is the last field assigned; version starts as an empty string, not null.
     */
    public UserPreferencesModel() {
        parametersFromModel = new ParametersFromModel();
        version = "";
    }

    private String version;

    private GeneralPreferences generalPreferences = new GeneralPreferences();
    private ProxyPreferences proxyPreferences = new ProxyPreferences();
    private DataSourcesPreferences dataSourcesPreferences = new DataSourcesPreferences();
    private LogLevelConfigPreferences logLevelConfigPreferences = new LogLevelConfigPreferences();
    private ResultOptions resultOptions = new ResultOptions();
    private VisibleColumnsPreferences visibleColumnsPreferences = new VisibleColumnsPreferences();
    private SshConsolePreferences sshConsolePreferences = new SshConsolePreferences();
    private SearchEnginePreferences searchEnginePreferences = new SearchEnginePreferences();
    private SecurityPreferences securityPreferences = new SecurityPreferences();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public GeneralPreferences getGeneralPreferences() {
        return generalPreferences;
    }

    public void setGeneralPreferences(GeneralPreferences generalPreferences) {
        this.generalPreferences = generalPreferences;
    }

    public VisibleColumnsPreferences getVisibleColumnsPreferences() {
        return visibleColumnsPreferences;
    }

    public void setVisibleColumnsPreferences(VisibleColumnsPreferences visibleColumnsPreferences) {
        this.visibleColumnsPreferences = visibleColumnsPreferences;
    }

    public ProxyPreferences getProxyPreferences() {
        return proxyPreferences;
    }

    public void setProxyPreferences(ProxyPreferences proxyPreferences) {
        this.proxyPreferences = proxyPreferences;
    }

    public SshConsolePreferences getSshConsolePreferences() {
        return sshConsolePreferences;
    }

    public void setSshConsolePreferences(SshConsolePreferences sshConsolePreferences) {
        this.sshConsolePreferences = sshConsolePreferences;
    }

    public SecurityPreferences getSecurityPreferences() {
        return securityPreferences;
    }

    public void setSecurityPreferences(SecurityPreferences securityPreferences) {
        this.securityPreferences = securityPreferences;
    }

    public DataSourcesPreferences getDataSourcesPreferences() {
        return dataSourcesPreferences;
    }

    public void setDataSourcesPreferences(DataSourcesPreferences dataSourcesPreferences) {
        this.dataSourcesPreferences = dataSourcesPreferences;
    }

    public ResultOptions getResultOptions() {
        return resultOptions;
    }

    public void setResultOptions(ResultOptions resultOptions) {
        this.resultOptions = resultOptions;
    }

    public LogLevelConfigPreferences getLogLevelConfigPreferences() {
        return logLevelConfigPreferences;
    }

    public void setLogLevelConfigPreferences(LogLevelConfigPreferences logLevelConfigPreferences) {
        this.logLevelConfigPreferences = logLevelConfigPreferences;
    }

    public SearchEnginePreferences getSearchEnginePreferences() {
        return searchEnginePreferences;
    }

    public void setSearchEnginePreferences(SearchEnginePreferences searchEnginePreferences) {
        this.searchEnginePreferences = searchEnginePreferences;
    }

    /**
     * Both getters return the same object, so search and tail settings agree with each other and
     * with the current sections.
     */
    public SearchConfig getSearchParameters() {
        return parametersFromModel;
    }

    public TailConfig getTailParameters() {
        return parametersFromModel;
    }

    /**
     * Read only during construction, so changing it affects models created afterwards and leaves
     * existing counts as they are.
     */
    public static boolean instanceCountingEnabled;

    // counts created instances when enabled
    {
        // Adds one to the shared BinaryPayload.counter for each model constructed while the flag
        // is set, before the constructor body runs.
        if (instanceCountingEnabled) {
            BinaryPayload.counter++;
        }
    }

}
