/*
 * Turns entity attributes and field identities into SQL identifiers, quoting a name only when a
 * subclass-supplied matcher flags it. Subclasses fix the quote character and the two character
 * matchers in the constructor. Table, catalog, schema and column names all pass through
 * quoteIdentifier, so qualified table names and column lists follow the same quoting rule.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tasktop.sql.SqlFieldTemplates;
import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public abstract class NamingStrategy {

	private final char identifierQuoteChar;
	private final CharMatcher identifierSpecialInitialCharacterMatcher;
	private final CharMatcher identifierSpecialCharacterMatcher;

	protected NamingStrategy(char identifierQuoteChar, CharMatcher identifierSpecialInitialCharacterMatcher,
			CharMatcher identifierSpecialCharacterMatcher) {
		this.identifierQuoteChar = identifierQuoteChar;
		// Both matchers are required because identifierRequiresQuoting calls them on every
		// non-empty name; the quote char is a primitive and needs no check.
		this.identifierSpecialInitialCharacterMatcher = Preconditions.checkNotNull(identifierSpecialInitialCharacterMatcher);
		this.identifierSpecialCharacterMatcher = Preconditions.checkNotNull(identifierSpecialCharacterMatcher);
	}

	public String quoteIdentifier(final String value) {
		if (identifierRequiresQuoting(value)) {
			return applyIdentifierQuotes(value);
		}
		return value;
	}

	private String applyIdentifierQuotes(String value) {
		return identifierQuoteChar + value + identifierQuoteChar;
	}

	private boolean identifierRequiresQuoting(String value) {
		Preconditions.checkNotNull(value);

		// An empty name is never quoted and is returned unchanged.
		if (value.length() > 0) {
			final char firstChar = value.charAt(0);

			// The first character gets its own test, so how a name starts can force quoting on its
			// own; e.g. if the initial matcher flags digits, 1abc is quoted even when no character
			// trips the other matcher.
			return identifierSpecialInitialCharacterMatcher.matches(firstChar)
					|| identifierSpecialCharacterMatcher.matchesAnyOf(value);
		}
		return false;
	}

	public String getQualifiedTableName(Entity entity) {
		ValueWithLabel table = entity.getAttributeChecked(SqlFieldTemplates.TABLE);
		return getQualifiedEntityName(entity, table.getId());
	}

	public String getQualifiedEntityName(Entity entity, String entityName) {
		final List<String> parts = new ArrayList<String>(3);
		ValueWithLabel catalog = entity.getAttributeChecked(SqlFieldTemplates.CATALOG);
		// Catalog and schema are skipped when set to VALUE_NONE, so the result has one to three
		// dot-joined parts; e.g. no catalog, schema dbo and table orders give dbo.orders.
		if (!catalog.equals(SqlConnectorConstants.VALUE_NONE)) {
			parts.add(quoteIdentifier(catalog.getId()));
		}
		ValueWithLabel schema = entity.getAttributeChecked(SqlFieldTemplates.SCHEMA);
		if (!schema.equals(SqlConnectorConstants.VALUE_NONE)) {
			parts.add(quoteIdentifier(schema.getId()));
		}
		parts.add(quoteIdentifier(entityName));

		return parts.stream().collect(Collectors.joining("."));
	}

	public String getColumnName(final Field<?> field) {
		return quoteIdentifier(field.getIdentity());
	}

	public List<String> getColumnNames(List<Field<?>> fields) {
		final List<String> columnNames = new ArrayList<String>(fields.size());
		for (final Field<?> field : fields) {
			columnNames.add(getColumnName(field));
		}
		return columnNames;
	}
}
