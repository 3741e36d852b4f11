/*
 * Quotes an identifier by putting the configured quote string on both sides of it, so a double
 * quote turns orders into "orders".
 */
package com.selvovo.hub.sql.statement;

import com.google.common.base.Preconditions;

/**
 * Quote SQL identifiers with the provided character.
 */
public class DefaultSqlIdentifierQuotingStrategy extends SqlIdentifierQuotingStrategy {
	private final String quoteCharacter;

	public DefaultSqlIdentifierQuotingStrategy(String quoteCharacter) {
		this.quoteCharacter = Preconditions.checkNotNull(quoteCharacter, "Must provide quoteCharacter");
	}

	@Override
	protected String quoteIdentifier(String identifier) {
		// The same string goes on both ends, and the identifier itself is left unchanged.
		return String.format("%s%s%s", quoteCharacter, identifier, quoteCharacter);
	}

}
