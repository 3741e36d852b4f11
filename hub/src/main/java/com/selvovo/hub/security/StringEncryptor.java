/*
 * Two-way string transformation whose failures surface as the unchecked EncryptorException.
 */
package com.selvovo.hub.security;

import com.selvovo.hub.security.exceptions.EncryptorException;

public interface StringEncryptor {

	String decrypt(String value) throws EncryptorException;

	String encrypt(String value) throws EncryptorException;

}
