package com.selvovo.hub.security;

/**
 * Listens for when the {@link StringEncryptor} is changed.
 */
public interface StringEncryptorChangeListener {

	/**
	 * Called after the encryptor is replaced.
	 */
	void encryptorChanged();

}
