package com.selvovo.internal.hub.security;

/**
 * Salted password encryption; decrypt must receive the same salt that was used to encrypt.
 */
interface PasswordEncryptor {
    String decrypt(String cipherText, byte[] salt);

    String encrypt(String plainText, byte[] salt);
}
