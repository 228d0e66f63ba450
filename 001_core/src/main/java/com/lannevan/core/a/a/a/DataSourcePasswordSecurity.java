package com.lannevan.core.a.a.a;

/**
 * Keeps the passwords of one DataSource: clears, encrypts, decrypts and validates them.
 */
interface DataSourcePasswordSecurity {

    /**
     * Clears the passwords in the DataSource
     */
    public abstract void clearPasswords();

    public abstract void encryptPasswords();

    public abstract void decryptPasswords();

    /**
     * True when every stored password is accepted by the cipher.
     */
    public abstract boolean arePasswordsValid();
}
