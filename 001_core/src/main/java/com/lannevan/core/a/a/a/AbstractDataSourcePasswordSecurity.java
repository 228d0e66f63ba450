/*
 * Applies clear, encrypt, decrypt and validity checks to each password a data source exposes,
 * through a list of extractors that each read and write one password slot. Subclasses pass their
 * extractors to the constructor. Each public operation walks the list in order and skips slots
 * whose password is absent. One cipher, taken from the factory when the object is built, serves
 * every operation on that object.
 */
package com.lannevan.core.a.a.a;

import com.google.common.base.Optional;
import com.lannevan.core.security.crypto.PasswordCipher;
import com.lannevan.core.security.crypto.PasswordCipherFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract class AbstractDataSourcePasswordSecurity implements DataSourcePasswordSecurity {

    private final PasswordCipher cipher = PasswordCipherFactory.getCipher();

    private final List<PasswordExtractor> extractors;

    interface PasswordExtractor {

        Optional<String> getPassword();

        void setPassword(String p);

    }

    AbstractDataSourcePasswordSecurity(PasswordExtractor... extractors) {
        // The varargs array is copied into a new list, so the set of slots is fixed at
        // construction. With no extractors, every operation does nothing and validation returns
        // true.
        this.extractors = new ArrayList<>(Arrays.asList(extractors));
    }

    @Override
    public void clearPasswords() {
        for (PasswordExtractor extractor : extractors) {
            clearPassword(extractor);
        }
    }

    @Override
    public void encryptPasswords() {
        for (PasswordExtractor extractor : extractors) {
            encryptPassword(extractor);
        }
    }

    @Override
    public void decryptPasswords() {
        for (PasswordExtractor extractor : extractors) {
            decryptPassword(extractor);
        }
    }

    @Override
    public boolean arePasswordsValid() {
        boolean result = true;
        for (PasswordExtractor extractor : extractors) {
            // every extractor is checked, even after an invalid one
            boolean valid = isPasswordValid(extractor);
            result = result && valid;
        }
        return result;
    }

    private void clearPassword(PasswordExtractor extractor) {
        if (extractor.getPassword().isPresent()) {
            // Clearing writes an empty string rather than removing the value, so a cleared slot
            // still reads as present afterwards.
            extractor.setPassword("");
        }
    }

    private void encryptPassword(PasswordExtractor extractor) {
        if (extractor.getPassword().isPresent()) {
            String pass = extractor.getPassword().get();
            extractor.setPassword(cipher.encrypt(pass));
        }
    }

    private void decryptPassword(PasswordExtractor extractor) {
        if (extractor.getPassword().isPresent()) {
            String pass = extractor.getPassword().get();
            extractor.setPassword(cipher.decrypt(pass));
        }
    }

    public boolean isPasswordValid(PasswordExtractor extractor) {
        if (extractor.getPassword().isPresent()) {
            return cipher.isValid(extractor.getPassword().get());
        } else {
            // An absent password counts as valid. For example, a source with a valid SSH password
            // and no sudo password passes validation.
            return true;
        }
    }

}
