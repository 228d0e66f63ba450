/*
 * Placeholder credentials that carry no secret: the username is a fixed constant, and every
 * instance is interchangeable.
 */
package com.lannevan.core.shell.datasource.auth;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class NoAuthenticator implements Authenticator {

  private static final long serialVersionUID = -8251995841633313460L;

  private final String placeholder = "";
  
  @Override
  public String getUsername() {
    return placeholder;
  }

  @Override
  public NoAuthenticator clone() {
    try {
      // A shallow clone is complete, because the only instance field is final and immutable.
      return (NoAuthenticator) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    
    NoAuthenticator that = (NoAuthenticator) o;
    // The placeholder is the same constant in every instance, so any two NoAuthenticator objects
    // are equal, and hashCode returns one value for all of them.
    return StringUtils.equals(placeholder, that.placeholder);
  }
  
  @Override
  public int hashCode() {
    return new HashCodeBuilder()
        .append(placeholder)
        .toHashCode();
  }

}
