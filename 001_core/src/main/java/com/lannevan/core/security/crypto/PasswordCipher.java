package com.lannevan.core.security.crypto;

/**
 * Reversible encryption of stored passwords (data source and proxy passwords).
 */
public interface PasswordCipher {

    /**
     * Encrypts the given value. Each call encrypts again, so encrypting a cipher text encrypts it twice.
     *
     * @param plain the plain text
     * @return the cipher text, recognisable by {@link #isEncrypted(String)}
     */
    String encrypt(String plain);

    /**
     * Decrypts a value made by {@link #encrypt(String)}. A value without the cipher text marker (a password
     * stored in plain text, a cleared one, or null) is returned unchanged.
     *
     * @param cipherText the cipher text
     * @return the plain text
     * @throws IllegalArgumentException if the value carries the marker but was not made by this cipher or was altered
     */
    String decrypt(String cipherText);

    /**
     * @return true when the stored value is a cipher text this cipher can decrypt
     */
    boolean isValid(String stored);

    /**
     * @return true when the value carries the marker of a cipher text
     */
    boolean isEncrypted(String value);

}
