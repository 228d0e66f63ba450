/*
 * Key-file credentials made of a username, a key path and the key's password, mapped to XML field
 * by field and compared by value.
 */
package com.lannevan.core.shell.datasource.auth;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class KeyAuthenticator implements Authenticator {

  private static final long serialVersionUID = 5866958104941770481L;

  private String username;
  
  private String keyPath;
  private String keyPassword;
  
  public KeyAuthenticator(String username, String keyPath, String keyPassword) {
    super();
    this.username = username;
    this.keyPath = keyPath;
    this.keyPassword = keyPassword;
  }

  /**
   * JAXB needs this constructor to create instances before it fills their fields.
   */
  public KeyAuthenticator() {}

  @Override
  public String getUsername() {
    return username;
  }
  
  public String getKeyPath() {
    return keyPath;
  }
  
  public String getKeyPassword() {
    return keyPassword;
  }
  
  public void setUsername(String username) {
    this.username = username;
  }
  
  public void setKeyPath(String keyPath) {
    this.keyPath = keyPath;
  }
  
  public void setKeyPassword(String keyPassword) {
    this.keyPassword = keyPassword;
  }

  @Override
  public KeyAuthenticator clone() {
    try {
      // A shallow copy is enough because every field is an immutable String; the catch cannot
      // trigger while the class stays Cloneable through Authenticator.
      return (KeyAuthenticator) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    // Because classes are compared exactly, a subclass instance never equals a KeyAuthenticator.
    if (o == null || getClass() != o.getClass())
      return false;
    
    KeyAuthenticator that = (KeyAuthenticator) o;
    return new EqualsBuilder()
        .append(username, that.username)
        .append(keyPassword, that.keyPassword)
        .append(keyPath, that.keyPath)
        .isEquals();
  }
  
  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal objects share a hash; the
    // different field order does not affect that.
    return new HashCodeBuilder()
        .append(keyPassword)
        .append(keyPath)
        .append(username)
        .toHashCode();
  }

}
