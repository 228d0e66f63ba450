/*
 * Holds a username and a password as an Authenticator that JAXB maps field by field. It offers a
 * field-by-field copy through clone and equality over both fields.
 */
package com.lannevan.core.shell.datasource.auth;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class PasswordAuthenticator implements Authenticator {

  private static final long serialVersionUID = 1L;

  private String username;

  private String password;

  public PasswordAuthenticator(String username, String password) {
    super();
    this.username = username;
    this.password = password;
  }

  /**
   * JAXB needs this: it creates the object empty and then, because of XmlAccessType.FIELD, sets
   * the fields directly rather than through the setters.
   */
  public PasswordAuthenticator() {}

  @Override
  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  @Override
  public PasswordAuthenticator clone() {
    try {
      return (PasswordAuthenticator) super.clone();
    } catch (CloneNotSupportedException e) {
      // Rethrows the checked CloneNotSupportedException as a RuntimeException with the same
      // message and cause, so callers of clone need no try block.
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    PasswordAuthenticator that = (PasswordAuthenticator) o;
    return new EqualsBuilder()
        .append(username, that.username)
        .append(password, that.password)
        .isEquals();
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals, so equal authenticators hash alike; the append order
    // differs from equals, which does not affect that rule.
    return new HashCodeBuilder()
        .append(password)
        .append(username)
        .toHashCode();
  }

}
