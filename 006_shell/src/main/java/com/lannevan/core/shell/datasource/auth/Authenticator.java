/*
 * Credentials for a shell data source: a username and a public clone.
 */
package com.lannevan.core.shell.datasource.auth;

import java.io.Serializable;

public interface Authenticator extends Serializable, Cloneable {

  /**
   * @return username
   */
  String getUsername();

  Authenticator clone();

}
