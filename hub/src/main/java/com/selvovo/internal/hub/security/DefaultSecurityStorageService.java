/*
 * Persists the master password of a secure security mode so it can be read back later, encrypting
 * it with PasswordEncryptor under a fresh salt. The cipher text and the Base64 salt go under two
 * fixed preference keys. store accepts only secure EncryptedSecurityMode instances, and retrieve
 * rebuilds a mode only when both entries are present. Runtime errors in store and retrieve are
 * logged, not thrown.
 */
package com.selvovo.internal.hub.security;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.selvovo.hub.security.SecurityMode;
import com.selvovo.hub.security.SecurityStorageService;

import java.text.MessageFormat;
import java.util.Base64;
import java.util.Optional;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DefaultSecurityStorageService implements SecurityStorageService {

    /**
     * Fixed keys mean only one master password is kept; each store overwrites the previous cipher
     * text and salt.
     */
    private static final String PASSWORD_KEY = "masterPassword";
    private static final String PASSWORD_SALT_KEY = "masterPasswordSalt";

    private final SecurityPreferencesService preferencesService;
    private final Logger logger;
    private final PasswordEncryptor encryptor;

    @Inject
    public DefaultSecurityStorageService(SecurityPreferencesService preferencesService,
            PasswordEncryptor encryptor) {
        // Logs under the SecurityStorageService interface name rather than this class.
        this(preferencesService, encryptor, LoggerFactory.getLogger(SecurityStorageService.class));
    }

    DefaultSecurityStorageService(SecurityPreferencesService preferencesService,
            PasswordEncryptor encryptor,
            Logger logger) {
        this.preferencesService = Preconditions.checkNotNull(preferencesService);
        this.encryptor = Preconditions.checkNotNull(encryptor);
        this.logger = Preconditions.checkNotNull(logger);
    }

    @Override
    public Optional<SecurityMode> retrieve() {
        // Any runtime failure, such as a malformed Base64 salt or a decryption error, becomes an
        // empty result after logging.
        try {
            return retrieveUnsafe();
        } catch (RuntimeException e) {
            logger.error(MessageFormat.format("Failed to retrieve persisted security: {0}",
                                              e.getMessage()),
                         e);
            return Optional.empty();
        }
    }

    @Override
    public void store(SecurityMode securityMode) {
        Preconditions.checkNotNull(securityMode,
                                   "Must provide securityMode");
        // Both checks are required: isSecure alone does not make the cast below succeed.
        Preconditions.checkArgument(securityMode.isSecure() && securityMode instanceof EncryptedSecurityMode,
                                    "Only secured security mode can be stored");

        EncryptedSecurityMode securityModeWithEncryption = (EncryptedSecurityMode) securityMode;

        try {
            storeUnsafe(securityModeWithEncryption);
        } catch (RuntimeException e) {
            logger.error(MessageFormat.format("Failed to store persisted security: {0}",
                                              e.getMessage()),
                         e);
        }
    }

    private void storeUnsafe(EncryptedSecurityMode securityMode) {
        // A new salt on each store, saved next to the cipher text so retrieve can decrypt with it.
        byte[] salt = SecuritySettingsSalt.generateSalt();
        String cipherText = encryptor.encrypt(securityMode.getMasterPassword(),
                                              salt);

        preferencesService.set(PASSWORD_KEY,
                               cipherText);
        preferencesService.set(PASSWORD_SALT_KEY,
                               encodeSalt(salt));
    }

    @Override
    public void clear() {
        // Delegates to the preferences store's clear rather than deleting the two keys written
        // here one by one.
        preferencesService.clear();
    }

    private Optional<SecurityMode> retrieveUnsafe() {
        // Empty unless both the cipher text and the salt are present; the decrypted password is
        // wrapped with SecurityMode.createWithMasterPassword.
        return preferencesService.get(PASSWORD_KEY)
                .flatMap(cipherText -> preferencesService.get(PASSWORD_SALT_KEY).map(encodedSalt -> {
                    byte[] salt = decodeSalt(encodedSalt);
                    return SecurityMode.createWithMasterPassword(encryptor.decrypt(cipherText,
                                                                                   salt));
                }));
    }

    private String encodeSalt(byte[] salt) {
        return new String(Base64.getEncoder().encode(salt), Charsets.UTF_8);
    }

    private byte[] decodeSalt(String salt) {
        return Base64.getDecoder().decode(salt);
    }
}
