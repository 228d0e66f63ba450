package com.lannevan.core.api.m;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Security preferences.
 */
@XmlRootElement
@XmlAccessorType( XmlAccessType.FIELD )
public class SecurityPreferences {
    /**
     * Whether or not secure passwords is set (i.e. stored securely)
     */
    @XmlTransient
    private boolean securePasswords = true;

    /**
     * @return true if passwords are stored securely
     */
    public boolean isSecurePasswords() {
        return securePasswords;
    }

    /**
     * @param securePasswords the securePasswords to set
     */
    public void setSecurePasswords(final boolean securePasswords) {
        this.securePasswords = securePasswords;
    }
}
