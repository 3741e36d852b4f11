package com.selvovo.internal.hub.security;

import com.selvovo.hub.security.StringEncryptor;

/**
 * Implements encryption in the clear.
 *
 * <p>
 * This is effectively a no-op, but is provided to provide symmetry for the purposes of implementing
 * {@link StringEncryptorState#isInitialized()}.
 */
public class ClearTextStringEncryptor implements StringEncryptor {
    /**
     * Returns the input unchanged, so stored values stay readable as plain text.
     */
    @Override
    public String encrypt(String value) {
        // no-op
        return value;
    }

    /**
     * Returns the input unchanged, so whatever encrypt produced comes back exactly.
     */
    @Override
    public String decrypt(String value) {
        // no-op
        return value;
    }
}
