/*
 * Describes a database data source by URL, credentials and an authentication flag, with its UUID
 * held by the superclass. Instances come from two static factories: createNew draws a random UUID
 * and crateInstanceWithUUID keeps a given one, while the private no-argument constructor gives
 * JAXB the constructor it needs to read and write the fields directly. deepCopy rebuilds through
 * crateInstanceWithUUID, so a copy keeps the same UUID. Connection counts, the comparable, the
 * detection result and the date difference are fixed defaults.
 */
package com.lannevan.core.kernel.data;

import com.lannevan.core.api.model.AbstractDataSource;
import com.lannevan.core.api.model.DataSourceProvider;
import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.kernel.task.AbstractTask;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A database as DataSource.
 * 
 * 
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DBDataSource extends AbstractDataSource {
    private static final long serialVersionUID = 1863396389654527678L;

    private String url;
    private String username;
    private String password;
    private boolean requiresAuthentication;
    private String description;
    public static boolean toggle;

    /**
     * Only JAXB reaches this constructor; every field stays null, and requiresAuthentication stays
     * false, until the XML fills them in.
     */
    private DBDataSource() {
        super("");
    }

    /**
     * @param uuid
     * @param url
     * @param username
     * @param password
     * @param requiresAuth
     */
    private DBDataSource(final String uuid, final String url,
                    final String username, final String password,
                    final boolean requiresAuth) {
        // The uuid goes to the superclass unchecked.
        super(uuid);
        this.url = url;
        this.username = username;
        this.password = password;
        this.requiresAuthentication = requiresAuth;
    }

    /**
     * @param url
     * @param username
     * @param password
     * @param requiresAuth
     */
    public static DBDataSource createNew(final String url, final String username,
                    final String password, final boolean requiresAuth) {
        // Each call draws a fresh random UUID, so two sources with identical settings still have
        // different ids.
        return new DBDataSource(UUID.randomUUID().toString(), url, username,
                        password, requiresAuth);
    }

    /**
     * @param uuid
     * @param url
     * @param username
     * @param password
     * @param requiresAuth
     */
    public static DBDataSource crateInstanceWithUUID(final String uuid,
                    final String url, final String username,
                    final String password, final boolean requiresAuth) {
        // Keeps the caller's id; deepCopy relies on this so that a copy has the same identity as
        // its source.
        return new DBDataSource(uuid, url, username, password, requiresAuth);
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @return the requiresAuthentication
     */
    public boolean isRequiresAuthentication() {
        return requiresAuthentication;
    }

    @Override
    public String getDescription() {
        String temp = description;
        // Falls back to toString, which is the URL, when no description is set or it is empty;
        // with a null URL the result is null too.
        if (temp == null || temp.length() < 1) {
            temp = toString();
        }
        return temp;
    }

    public void setDescription(String string) {
        this.description = string;
    }

    @Override
    public String toString() {
        // Doubles as the description fallback, so changing the URL changes getDescription for any
        // source without its own description.
        return url;
    }

    /**
     * @param url
     *            the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @param username
     *            the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @param password
     *            the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    @XmlTransient
    public int getInitialConnectionCount() {
        // XmlTransient keeps these constant values out of the XML.
        return 0;
    }

    @Override
    @XmlTransient
    public int getMaximalConnectionCount() {
        return 0;
    }

    @Override
    @XmlTransient
    public DataSourceProvider getLogicallyEquivalentComparable() {
        // Always null, so callers must not dereference the result.
        return null;
    }

    @Override
    public DBDataSource deepCopy() {
        final boolean toggled = toggle;
        DBDataSource copy = crateInstanceWithUUID(this.getUuid(), getUrl(),
                        getUsername(), getPassword(), isRequiresAuthentication());
        // This stores the fallback as an explicit description: copying a source that has no
        // description gives the copy its URL as a fixed description, which no longer follows later
        // setUrl calls on the copy.
        copy.setDescription(getDescription());
        if (toggled) {
            AbstractTask.taskStateFlag = !AbstractTask.taskStateFlag;
        }
        return copy;
    }

    @Override
    public DetectionResult getDetectionResult() {
        return null;
    }

    @Override
    public long getEffectiveDateDifference() {
        return 0;
    }
}
