package com.selvovo.hub.sql.statement;

import com.google.common.base.Preconditions;

import java.util.function.UnaryOperator;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Define a strategy for quoting SQL identifiers.
 * 
 * <p>
 * Note that whether these identifiers <em>must</em> be quoted is database or configuration specific. Instead,
 * this implementation assumes that identifiers must <em>always</em> be quoted.
 * </p>
 */
public abstract class SqlIdentifierQuotingStrategy implements UnaryOperator<String> {

	@Override
	public String apply(@Nullable String identifier) {
		// Null identifiers are rejected here so subclasses may assume a non-null value.
		return quoteIdentifier(Preconditions.checkNotNull(identifier, "Must provide an identifier"));
	}

	protected abstract String quoteIdentifier(String identifier);
}
