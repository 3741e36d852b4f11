/*
 * Stores and retrieves credentials under a caller-given key by encrypting the password with a
 * PasswordEncryptor and a fresh salt on each store call. The cipher text goes into
 * SecurityPreferencesService under the key itself, and the Base64 salt goes under the key with
 * SALT_SUFFIX appended. retrieve returns something only when both entries exist. Runtime failures
 * while storing are wrapped in CredentialsStorageException.
 */
package com.selvovo.internal.hub.security;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.security.Credentials;
import com.selvovo.hub.security.CredentialsStorageService;

import java.util.Base64;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
@RefreshOnApplicationRestart
public class DefaultCredentialsStorageService implements CredentialsStorageService {
    private final SecurityPreferencesService preferencesService;
    private final PasswordEncryptor encryptor;

    private static final String SALT_SUFFIX = "Salt";

    @Inject
    public DefaultCredentialsStorageService(SecurityPreferencesService preferencesService,
            PasswordEncryptor encryptor) {
        this.preferencesService = preferencesService;
        this.encryptor = encryptor;
    }

    @Override
    public void store(String key,
            Credentials credentials) {
        Preconditions.checkNotNull(key,
                                   "Must provide key");
        Preconditions.checkNotNull(credentials,
                                   "Must provide credentials");
        try {
            // A new salt on every call means storing the same password twice yields different
            // stored values; the salt is saved alongside so decryption can reuse it.
            byte[] salt = SecuritySettingsSalt.generateSalt();
            String password = encryptor.encrypt(credentials.getPassword(),
                                                salt);

            preferencesService.set(key,
                                   password);
            // The salt entry's key is derived by appending SALT_SUFFIX, so for key "proxy" the
            // salt is stored under "proxySalt".
            preferencesService.set(key + SALT_SUFFIX,
                                   encodeSalt(salt));
        } catch (RuntimeException e) {
            throw new CredentialsStorageException(e);
        }

    }

    @Override
    public Optional<Credentials> retrieve(String key) {
        // Empty when either the password entry or its salt entry is missing; only when both are
        // present is the password decrypted with the decoded salt.
        return preferencesService.get(key).flatMap(password -> preferencesService.get(key + SALT_SUFFIX).map(salt -> {
            String decryptedPassword = encryptor.decrypt(password,
                                                         decodeSalt(salt));
            return Credentials.createCredentials(decryptedPassword);
        }));
    }

    private String encodeSalt(byte[] salt) {
        return new String(Base64.getEncoder().encode(salt), Charsets.UTF_8);
    }

    private byte[] decodeSalt(String salt) {
        return Base64.getDecoder().decode(salt);
    }

}
