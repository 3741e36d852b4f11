/*
 * Hands out the StringEncryptor that the caller should use.
 */
package com.selvovo.hub.security;

public interface StringEncryptorProvider {

	StringEncryptor getEncryptor();

}
