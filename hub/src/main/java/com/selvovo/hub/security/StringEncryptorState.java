/*
 * Reports whether the string encryptor has been initialized.
 */
package com.selvovo.hub.security;

public interface StringEncryptorState {

	boolean isInitialized();

}
