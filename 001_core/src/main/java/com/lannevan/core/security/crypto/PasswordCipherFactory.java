package com.lannevan.core.security.crypto;

/**
 * Gives the cipher used to encrypt stored passwords.
 */
public final class PasswordCipherFactory {

    private static final PasswordCipher SHARED = new AesGcmPasswordCipher();

    private PasswordCipherFactory() {
    }

    /**
     * @return the shared cipher
     */
    public static PasswordCipher getCipher() {
        return SHARED;
    }

    /**
     * @return a new cipher of the same kind as {@link #getCipher()}
     */
    public static PasswordCipher create() {
        return new AesGcmPasswordCipher();
    }

}
