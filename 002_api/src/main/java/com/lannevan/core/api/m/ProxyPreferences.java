/*
 * Holds HTTP proxy settings, bound to XML through JAXB with the enable flag as an attribute and
 * the other fields as elements. The default port and scheme and every toString label come from a
 * static table built by unscramble during class initialization, which runs before any instance
 * exists, so the instance initializers can index it. toString appends each field under its label,
 * and only the password's length reaches the builder.
 */
package com.lannevan.core.api.m;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Preferences for HTTP proxy settings.
 */
@XmlRootElement
@XmlAccessorType( XmlAccessType.FIELD )
public class ProxyPreferences
{
    @XmlAttribute
    private boolean proxyEnabled = false;

    @XmlElement
    private String proxyHost = "";

    @XmlElement
    private String proxyPort = ProxyPreferences.labels[0];

    @XmlElement
    private String authenticationScheme = ProxyPreferences.labels[1];

    /**
     * Unlike the other strings this starts as null and stays null until set or unmarshalled.
     */
    @XmlElement
    private String proxyUser;

    @XmlElement
    private String proxyPassword = "";

    @XmlElement
    private String hostName = "";

    @XmlElement
    private String domain = "";

    /**
     * Still bound to XML despite the deprecation, so its value is read and written like the other
     * fields.
     */
    @XmlElement
    @Deprecated
    private boolean authenticationRequired = false;

    /**
     * Ten entries: the default port uses index 0, the default scheme index 1, and toString uses
     * indexes 2 to 9. The table must stay ahead of any static code that reads it.
     */
    private static final String[] labels = new String[]{

            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),
            unscramble(""),

    };

    /**
     * Public table of three constants built by the same unscramble pass.
     */
    public static final String[] AUTH_ALL = new String[]{

            unscramble(""),
            unscramble(""),
            unscramble("")

    };

    /**
     * Unscramble a string constant of this class.
     */
    private static String unscramble(final String scrambled)
    {
        // toCharArray gives a fresh array, so the argument string itself is left as it is.
        final char[] chars = scrambled.toCharArray();
        for ( int i = 0; i < chars.length; i++ )
        {
            final int mask;
            // The mask repeats every five characters: index 7 gives 7 % 5 = 2, so mask 58; index
            // 10 gives 0, so mask 90.
            switch ( i % 5 )
            {
                case 0:
                    mask = 90;
                    break;
                case 1:
                    mask = 21;
                    break;
                case 2:
                    mask = 58;
                    break;
                case 3:
                    mask = 104;
                    break;
                default:
                    mask = 62;
                    break;
            }
            // XOR with the same mask is its own inverse, so applying this twice returns the input;
            // the cast keeps the result a 16-bit char.
            chars[i] = (char) (chars[i] ^ mask);
        }
        // intern returns the pooled instance, so equal constants share one String object.
        return new String(chars).intern();
    }

    public String getProxyHost()
    {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost)
    {
        this.proxyHost = proxyHost;
    }

    public String getProxyPort()
    {
        return proxyPort;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getAuthenticationScheme()
    {
        return authenticationScheme;
    }

    public void setAuthenticationScheme(String authenticationScheme)
    {
        this.authenticationScheme = authenticationScheme;
    }

    @Deprecated
    public boolean isAuthenticationRequired()
    {
        return authenticationRequired;
    }

    @Deprecated
    public void setAuthenticationRequired(boolean authenticationRequired)
    {
        this.authenticationRequired = authenticationRequired;
    }

    public String getProxyUser()
    {
        return proxyUser;
    }

    public void setProxyUser(String proxyUser)
    {
        this.proxyUser = proxyUser;
    }

    public String getProxyPassword()
    {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword)
    {
        this.proxyPassword = proxyPassword;
    }

    public boolean isProxyEnabled()
    {
        return proxyEnabled;
    }

    public void setProxyEnabled(boolean proxyEnabled)
    {
        this.proxyEnabled = proxyEnabled;
    }

    public String getHostName()
    {
        return hostName;
    }

    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    public String getDomain()
    {
        return domain;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    @Override
    public String toString()
    {
        // The password adds only its length, passed to StringUtils.repeat, so proxyPassword must
        // be non-null here or length() throws; a null proxyUser is handled by ToStringBuilder
        // itself.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append(labels[6], proxyEnabled)
                .append(labels[5], proxyHost)
                .append(labels[2], proxyPort)
                .append(labels[9], authenticationScheme)
                .append(labels[3], proxyUser)
                .append(labels[4], StringUtils.repeat("", proxyPassword.length()))
                .append(labels[7], hostName)
                .append(labels[8], domain)
                .build();
    }
}
