/*
 * Wraps one Spring text encryptor, built in the constructor from the master password and the
 * settings' hex-encoded salt, and sends every encrypt and decrypt call through it. Construction
 * first checks that the runtime allows 256-bit AES keys, so a limited runtime fails when the
 * object is injected rather than on first use. Runtime exceptions from the wrapped encryptor are
 * rethrown as EncryptorException, with the original kept as cause.
 */
package com.selvovo.internal.hub.security;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.security.StringEncryptor;
import com.selvovo.hub.security.exceptions.EncryptorException;
import com.selvovo.hub.security.settings.SecuritySettings;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.inject.Inject;

import org.springframework.security.crypto.codec.Hex;
import org.springframework.security.crypto.encrypt.Encryptors;
import org.springframework.security.crypto.encrypt.TextEncryptor;

/**
 * Encrypts strings with a key derived from the master password and the secret key salt of the security settings.
 */
class SpringStringEncryptor implements StringEncryptor {

    /**
     * Built once per instance and used by both operations; it holds the key derived from the
     * password and salt, so later calls need no setup.
     */
    private final TextEncryptor encryptor;

    /**
     * Fails with IllegalStateException when the runtime lacks AES or limits keys below 256 bits.
     */
    public static void checkSupported() throws ValidationException {
        try {
            int maxKeyLen = Cipher.getMaxAllowedKeyLength("AES");
            // Spring's text encryptor uses 256-bit AES, so a runtime capped below that could not
            // initialise its cipher.
            if (maxKeyLen < 256) {
                throw new IllegalStateException(
                        "The Java runtime environment does not support 256-bit encryption. Installation of the Java Cryptography Extension (JCE) unlimited strength jurisdiction policy files is required.");
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("The Java runtime environment does not support AES encryption.", e);
        }
    }

    @Inject
    public SpringStringEncryptor(SecuritySettings securitySettings, String masterPassword) {
        // Runs before key derivation so an unsupported runtime fails with the readable message
        // above instead of a cipher error.
        checkSupported();
        // The salt is hex-encoded because Encryptors.text expects the salt as a hex string.
        encryptor = Encryptors.text(masterPassword, new String(Hex.encode(securitySettings.getSecretKeySalt())));
    }

    @Override
    public String decrypt(String encryptedValue) throws EncryptorException {
        Preconditions.checkNotNull(encryptedValue, "Must provide encryptedValue");
        try {
            return encryptor.decrypt(encryptedValue);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new EncryptorException("The encrypted value is too short", e);
        } catch (IllegalStateException | IllegalArgumentException e) {
            // Other decryption failures arrive as these runtime exceptions; their message is
            // passed on unchanged.
            throw new EncryptorException(e.getMessage(), e);
        }
    }

    @Override
    public String encrypt(String value) throws EncryptorException {
        Preconditions.checkNotNull(value, "Must provide value");
        try {
            // The same input yields a different ciphertext on each call, because Spring's text
            // encryptor draws a fresh random IV every time.
            return encryptor.encrypt(value);
        } catch (IllegalArgumentException e) {
            throw new EncryptorException(e.getMessage(), e);
        }
    }
}
