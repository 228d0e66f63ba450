/*
 * Turns a stored password into a marked, encrypted text and back. encrypt draws a fresh salt and
 * IV, derives an AES key from the secret and that salt, and packs salt, IV and the GCM output into
 * one Base64 string behind the prefix. decrypt splits the same layout apart in the same order and
 * derives the same key from the stored salt. isValid and decrypt both use isEncrypted to tell
 * marked values from plain ones.
 */
package com.lannevan.core.security.crypto;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM cipher with a key derived by PBKDF2 from the secret and a random salt per value. The secret is the system
 * property {@value #SECRET_PROPERTY}, read when the cipher is made, and the application secret when it is not set.
 * A cipher text is {@value #PREFIX} followed by Base64 of: salt, IV, encrypted bytes with the GCM tag.
 * The tag makes any value this cipher did not make (or an altered one) fail to decrypt.
 */
final class AesGcmPasswordCipher implements PasswordCipher {

    static final String PREFIX = "{aesgcm}";

    private static final String SECRET_PROPERTY = "core.password.secret";
    private static final String APPLICATION_SECRET = "lannevan-core/stored-password-key/v1";
    private static final String KEY_ALGORITHM = "PBKDF2WithHmacSHA256";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int ITERATIONS = 65536;
    private static final int KEY_BITS = 128;
    private static final int SALT_BYTES = 16;
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;

    private final SecureRandom random = new SecureRandom();
    /**
     * The secret is read once per instance, so a change to the system property reaches only
     * ciphers constructed afterwards.
     */
    private final char[] secret = System.getProperty(SECRET_PROPERTY, APPLICATION_SECRET).toCharArray();

    @Override
    public String encrypt(String plain) {
        if (plain == null) {
            throw new IllegalArgumentException("Cannot encrypt null");
        }
        // A new salt and IV on each call mean two encryptions of the same password give different
        // texts.
        byte[] salt = new byte[SALT_BYTES];
        byte[] iv = new byte[IV_BYTES];
        random.nextBytes(salt);
        random.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, deriveKey(salt), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // For "s3cret" (6 UTF-8 bytes) the buffer holds 16 salt + 12 IV + 6 cipher + 16 tag =
            // 50 bytes, which Base64 turns into 68 characters after the prefix.
            ByteBuffer buffer = ByteBuffer.allocate(salt.length + iv.length + encrypted.length);
            buffer.put(salt).put(iv).put(encrypted);
            return PREFIX + Base64.getEncoder().encodeToString(buffer.array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Password encryption failed", e);
        }
    }

    @Override
    public String decrypt(String cipherText) {
        // Values without the prefix, null included, come back unchanged, so plain and encrypted
        // passwords can be loaded side by side.
        if (!isEncrypted(cipherText)) {
            // stored in plain text (secure passwords off) or cleared: nothing to decrypt
            return cipherText;
        }
        byte[] data;
        try {
            // Bad Base64 is rethrown as the same exception type as a wrong tag, so isValid catches
            // only one type.
            data = Base64.getDecoder().decode(cipherText.substring(PREFIX.length()));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Malformed encrypted password", e);
        }
        // The minimum is salt, IV and a 16-byte tag, 44 bytes, which is what an encrypted empty
        // string gives. Anything shorter cannot hold the layout, and would make the buffer reads
        // below underflow.
        if (data.length < SALT_BYTES + IV_BYTES + TAG_BITS / 8) {
            throw new IllegalArgumentException("Malformed encrypted password");
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        byte[] salt = new byte[SALT_BYTES];
        byte[] iv = new byte[IV_BYTES];
        byte[] encrypted = new byte[data.length - SALT_BYTES - IV_BYTES];
        buffer.get(salt).get(iv).get(encrypted);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, deriveKey(salt), new GCMParameterSpec(TAG_BITS, iv));
            return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (javax.crypto.AEADBadTagException e) {
            throw new IllegalArgumentException("Encrypted password was not made by this cipher or was altered", e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Password decryption failed", e);
        }
    }

    @Override
    public boolean isValid(String stored) {
        // Plain-text values count as not valid, even though decrypt would return them unchanged.
        if (!isEncrypted(stored)) {
            return false;
        }
        try {
            decrypt(stored);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean isEncrypted(String value) {
        return value != null && value.startsWith(PREFIX);
    }

    /**
     * The same secret and salt always derive the same 128-bit key, which is what lets decrypt
     * rebuild the key from the stored salt.
     */
    private SecretKey deriveKey(byte[] salt) throws GeneralSecurityException {
        KeySpec spec = new PBEKeySpec(secret, salt, ITERATIONS, KEY_BITS);
        byte[] key = SecretKeyFactory.getInstance(KEY_ALGORITHM).generateSecret(spec).getEncoded();
        return new SecretKeySpec(key, "AES");
    }

}
