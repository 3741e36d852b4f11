/*
 * Wraps another StringEncryptor and keeps, per instance, a map from plaintext to the ciphertext
 * first produced for it.
 */
package com.selvovo.internal.hub.security;

import com.selvovo.hub.security.StringEncryptor;
import com.selvovo.hub.security.exceptions.EncryptorException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * A StringEncyptor that always returns the same ciphertext for a given plaintext.
 */
@RequiredArgsConstructor
public class StableStringEncryptor implements StringEncryptor {
    @NonNull
    private final StringEncryptor stringEncryptor;

    /**
     * A ConcurrentHashMap, so a null plaintext makes encrypt throw NullPointerException.
     */
    private final Map<String, String> encryptionCache = new ConcurrentHashMap<String, String>();

    @Override
    public String encrypt(String value) throws EncryptorException {
        // The first call for a value asks the delegate and stores its result. Later calls return
        // the stored result. If the delegate throws, nothing is stored and the exception
        // propagates.
        return encryptionCache.computeIfAbsent(value, v -> {
            return this.stringEncryptor.encrypt(v);
        });
    }

    @Override
    public String decrypt(String encryptedValue) throws EncryptorException {
        // Decryption is not cached. Each call goes directly to the delegate.
        return this.stringEncryptor.decrypt(encryptedValue);
    }
}
