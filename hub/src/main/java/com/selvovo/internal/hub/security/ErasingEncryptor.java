package com.selvovo.internal.hub.security;

/**
 * A {@link StringEncryptor} implementation whose decrypted form is always the empty String.
 *
 */
class ErasingEncryptor extends ClearTextStringEncryptor {

    /**
     * Encrypt still passes values through, so writes keep working while every read comes back
     * empty.
     */
    @Override
    public String decrypt(String value) {
        return "";
    }

}
