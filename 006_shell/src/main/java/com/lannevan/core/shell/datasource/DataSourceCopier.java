/*
 * Helpers for shell data sources: copying one with its temporary flag set or cleared, and building
 * or matching its user@host:port endpoint text.
 */
package com.lannevan.core.shell.datasource;

import com.lannevan.core.shell.datasource.auth.Authenticator;

class DataSourceCopier {
  
  static ShellDataSource copy(ShellDataSource original) {
    return copyBase(original, false);
  }

  static ShellDataSource copyFlagged(ShellDataSource original) {
    return copyBase(original, true);
  }

  private static ShellDataSource copyBase(ShellDataSource original, boolean temporary) {
    // Every field is passed through as is except the authenticator and sudo config, which are
    // cloned so the copy can change them without touching the original; the jump host is shared,
    // not copied.
    return ShellDataSourceFactory.createFully(
        original.getUuid(), original.getDescription(), original.getCluster(), original.getHost(), original.getPort(),
        cloneAuthenticator(original.getAuthenticator()), original.isCounteractDateDifference(), original.getJumpThroughHost(),
        cloneSudoConfig(original.getSudoConfig()), original.getNiceAdjustment(), original.getMaximalConnectionCount(),
        original.getTerminalEncoding(), temporary
    );
  }

  private static Authenticator cloneAuthenticator(Authenticator original) {
    return (original == null) ? null : original.clone();
  }

  private static SudoConfig cloneSudoConfig(SudoConfig original) {
    return (original == null) ? null : original.clone();
  }

  static String formatEndpoint(String host, int port, Authenticator auth) {
    String endpoint;
    if (auth == null) {
      // With host h and port 22, this gives h:22 without credentials and u@h:22 for username u; a
      // null host prints as null.
      endpoint = new StringBuilder(String.valueOf(host)).append(":").append(port).toString();
    } else {
      endpoint = new StringBuilder(String.valueOf(auth.getUsername())).append("@").append(host).append(":").append(port).toString();
    }
    return endpoint;
  }

  static boolean matchesEndpoint(String searchPattern, String host, int port, Authenticator auth) {
    String user = (auth == null) ? null : auth.getUsername();
    // A null or blank pattern matches every endpoint; otherwise the pattern must equal the whole
    // endpoint text, so a partial host never matches.
    if ((searchPattern == null) || searchPattern.trim().isEmpty()) {
      return true;
    }else {
      if (user == null) {
        return searchPattern.equals(new StringBuilder(String.valueOf(host)).append(":").append(port).toString());
      }else {
        return searchPattern.equals(new StringBuilder(String.valueOf(user)).append("@").append(host).append(":").append(port).toString());
      }
    }
  }

}
