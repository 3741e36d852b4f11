/*
 * Contract for persisting a single SecurityMode, clearing it, and reading it back as an Optional.
 */
package com.selvovo.hub.security;

import java.util.Optional;

public interface SecurityStorageService {

	void store(SecurityMode securityMode);

	void clear();

	Optional<SecurityMode> retrieve();

}
