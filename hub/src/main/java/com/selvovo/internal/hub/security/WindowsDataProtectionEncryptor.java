/*
 * Implements PasswordEncryptor with the Windows Data Protection API, and is registered only when
 * WindowsCondition matches. Construction loads the native library. encrypt turns UTF-8 bytes into
 * protected bytes, then into Base64 text. decrypt reverses each step in the opposite order, using
 * the same salt.
 */
package com.selvovo.internal.hub.security;

import com.selvovo.hub.WindowsCondition;
import com.selvovo.wdpapi.WindowsDataProtection;
import com.selvovo.wdpapi.WindowsDataProtectionLoader;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

/**
 * A password encryptor using Windows DP API.
 */
@Component
@Conditional(WindowsCondition.class)
class WindowsDataProtectionEncryptor implements PasswordEncryptor {

    public WindowsDataProtectionEncryptor() {
        // Loading happens here so the native calls in encrypt and decrypt are available before
        // either can be called.
        WindowsDataProtectionLoader.loadLibrary();
    }

    @Override
    public String decrypt(final String cipherText, final byte[] salt) {
        // Input must be Base64 text as produced by encrypt. The salt must match the one used to
        // encrypt.
        final byte[] decoded = Base64.getDecoder().decode(cipherText);
        final byte[] decrypted = WindowsDataProtection.decrypt(decoded, salt);
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    @Override
    public String encrypt(final String plainText, final byte[] salt) {
        final byte[] encryptedBytes = WindowsDataProtection.encrypt(plainText.getBytes(StandardCharsets.UTF_8),
                salt, true);
        // Base64 turns the binary ciphertext into a string for callers that store text.
        return Base64.getEncoder().encodeToString(encryptedBytes);
    }

}
