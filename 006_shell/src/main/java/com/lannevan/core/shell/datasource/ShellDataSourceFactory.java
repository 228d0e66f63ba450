/*
 * Builds ShellDataSource instances through several constructor overloads. Whatever the caller
 * leaves out is filled with fixed defaults: a fresh random UUID, a null label, port 22 and a
 * non-temporary flag where those apply. The default host and name are string constants passed
 * through decode once, when the class loads. createFully is the package-only entry point that sets
 * every field explicitly.
 */
package com.lannevan.core.shell.datasource;

import com.lannevan.core.shell.datasource.auth.Authenticator;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;

import java.util.UUID;

public class ShellDataSourceFactory {

    private static final String EMPTY = "";

    private static final int DEFAULT_PORT = 22;

    public static final String DEFAULT_HOST;
    private static final String DEFAULT_LABEL = null;
    private static final String DEFAULT_NAME;
    private static final Authenticator DEFAULT_AUTHENTICATOR = null;

    private static final boolean DEFAULT_TEMPORARY = false;

    static {
        // DEFAULT_HOST is public, so other classes read the value produced here, once the class is
        // initialized.
        DEFAULT_NAME = decode("");
        DEFAULT_HOST = decode("");
    }

    // XOR-decodes a string constant with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five characters. Index 0 uses the first value, and index 6 uses
            // the second because 6 % 5 = 1. XOR with the same key restores a character, so this
            // routine also encodes.
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The result is interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }


    static ShellDataSource createFully(String uuid, String description, String cluster, String host, int port, Authenticator auth, boolean counteractTimeDiff, ShellDataSource jumpThroughHost, SudoConfig sudoConfig, int niceAdjustment, int maximalConnections, String terminalEncoding, boolean temporary) {
        return new ShellDataSource(uuid, description, cluster, host, port, auth, counteractTimeDiff, jumpThroughHost, sudoConfig, niceAdjustment, maximalConnections, terminalEncoding, temporary);
    }

    public static ShellDataSource createWithLimit(String host, int port, Authenticator auth, ShellDataSource jumpThroughHost, SudoConfig sudoConfig, int maximalConnections) {
        // The cluster and terminal encoding are null, time-difference counteraction is off and the
        // nice adjustment is 0.
        return new ShellDataSource(randomUuid(), DEFAULT_LABEL, null, host, port, auth, false, jumpThroughHost, sudoConfig, 0, maximalConnections, null, DEFAULT_TEMPORARY);
    }

    public static ShellDataSource createTunneled(String host, int port, Authenticator auth, ShellDataSource jumpThroughHost, SudoConfig sudoConfig) {
        // Passes no cluster name, with counteraction off and nice 0, to a shorter constructor
        // overload.
        return new ShellDataSource(randomUuid(), DEFAULT_LABEL, host, port, auth, false, jumpThroughHost, sudoConfig, 0);
    }

    public static ShellDataSource createBasic(String host, int port, Authenticator auth) {
        return new ShellDataSource(randomUuid(), DEFAULT_LABEL, host, port, auth);
    }

    public static ShellDataSource createNamed(String name, String host, int port, Authenticator auth) {
        return new ShellDataSource(randomUuid(), DEFAULT_LABEL, name, host, port, auth);
    }

    public static ShellDataSource createDefault() {
        // The decoded name fills the label position, the empty string the host, port 22 the port,
        // and a new PasswordAuthenticator the authenticator.
        return new ShellDataSource(randomUuid(), DEFAULT_NAME, EMPTY, DEFAULT_PORT, new PasswordAuthenticator());
    }

    private static String randomUuid() {
        // Each call yields a new random UUID string, so two sources built from identical arguments
        // still get distinct identifiers.
        return UUID.randomUUID().toString();
    }

    public static ShellDataSource createWithDefaultAuth(String uuid, String label, String host, int port) {
        // The caller supplies the UUID and label, and the authenticator is null.
        return new ShellDataSource(uuid, label, host, port, DEFAULT_AUTHENTICATOR);
    }

    public static ShellDataSource createWithNamesAndLimits(String name, String host, int port, Authenticator auth, ShellDataSource jumpThroughHost, SudoConfig sudoConfig, int initialConnections, int maximalConnections, String terminalEncoding) {
        // The name goes into the cluster position, with counteraction off and nice 0.
        return new ShellDataSource(randomUuid(), DEFAULT_LABEL, name, host, port, auth, false, jumpThroughHost, sudoConfig, 0, maximalConnections, terminalEncoding, DEFAULT_TEMPORARY);
    }
}
