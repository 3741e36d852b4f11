package com.selvovo.connector.intland.codebeamer.repository;

import com.selvovo.artifacts.spi.repository.RepositoryStateKey;
import com.selvovo.connector.intland.codebeamer.state.CodeBeamerAssociationType;

import java.util.List;

/**
 * Keys of the values the repository state operation keeps for a codeBeamer server.
 */
public class CodeBeamerRepositoryStateKeys {

	/**
	 * Only holds keys; never instantiated.
	 */
	private CodeBeamerRepositoryStateKeys() {
	}

	/**
	 * The association types of the server, from which the association link fields are made.
	 */
	public static final RepositoryStateKey<List<CodeBeamerAssociationType>> ASSOCIATION_TYPES = RepositoryStateKey
			.createListKey("associationTypes", CodeBeamerAssociationType.class);

	/**
	 * Whether the server offers API v3, which decides between the v1 and v3 operations.
	 */
	public static final RepositoryStateKey<Boolean> SUPPORTS_V3_API = RepositoryStateKey
			.createBooleanKey("supportsV3Api");

	/**
	 * The server version, such as "10.1.0"; empty when it could not be read.
	 */
	public static final RepositoryStateKey<String> VERSION = RepositoryStateKey.createStringKey("version");
}
