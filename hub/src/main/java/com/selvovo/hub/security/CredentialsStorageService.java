/*
 * Contract for saving credentials under a string identifier and reading them back as an Optional.
 */
package com.selvovo.hub.security;

import java.util.Optional;

public interface CredentialsStorageService {

	void store(String identifier, Credentials credentials);

	Optional<Credentials> retrieve(String identifier);

}
