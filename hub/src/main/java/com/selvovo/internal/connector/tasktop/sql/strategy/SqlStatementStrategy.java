/*
 * Builds SQL text for inserting, updating, selecting, counting and deleting artifact rows, leaving
 * every value as a ? placeholder for later binding. Table and column names all come from the
 * injected NamingStrategy, so quoting rules live in one place. Row identity comes from
 * entityColumnFields, which maps a handle's key fields onto the artifact schema; the caller must
 * bind values in the same field order the clauses list them.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class SqlStatementStrategy {

	protected final NamingStrategy namingStrategy;

	public SqlStatementStrategy(NamingStrategy namingStrategy) {
		this.namingStrategy = Preconditions.checkNotNull(namingStrategy);
	}

	public String createInsertStatement(ArtifactDelta delta, List<Field<?>> fields) {
		// With no fields to write, the first artifact field that is not part of the handle's
		// schema gets NULL, so the INSERT still names a column, e.g. INSERT INTO t (c) VALUES
		// (NULL).
		if (fields.isEmpty()) {
			final Artifact toInsert = delta.toArtifact();

			List<Field<?>> fieldsToInsert = new ArrayList<Field<?>>(toInsert.getSchema().getFields());
			fieldsToInsert.removeAll(toInsert.toHandle().getSchema().getFields());
			// If the artifact schema holds only the handle's fields there is no column to fill and
			// the insert is refused.
			if (fieldsToInsert.isEmpty()) {
				throw new ConnectorException("Artifact schema must have least one field in addition to the primary key.");
			}

			// Only fill the first non-key column, with NULL.
			fieldsToInsert = fieldsToInsert.subList(0, 1);

			return String.format("INSERT INTO %s (%s) VALUES (NULL)", quotedTableName(delta.toArtifact()),
					createColumnReferences(fieldsToInsert));
		}
		return String.format("INSERT INTO %s (%s) VALUES (%s)", quotedTableName(delta.toArtifact()),
				createColumnReferences(fields), createValueReferences(fields));
	}

	public String createUpdateStatement(ArtifactDelta delta, List<Field<?>> fields, List<Field<?>> whereFields) {
		// SET placeholders come before WHERE placeholders, so the SET fields' values must be bound
		// before the where fields' values.
		return String.format("UPDATE %s SET %s WHERE %s", quotedTableName(delta.toArtifact()),
				createColumnReferenceEqualsValueClause(fields), createWhereClause(whereFields));
	}

	public String createSelectStatement(Schema artifactSchema, ArtifactHandle handle, List<Field<?>> fields) {
		return String.format("SELECT %s FROM %s WHERE %s", createColumnReferences(fields), quotedTableName(handle),
				createWhereClause(entityColumnFields(artifactSchema, handle)));
	}

	public String createSelectArtifactExistsStatement(Schema artifactSchema, ArtifactHandle handle) {
		return String.format("SELECT COUNT(*) FROM %s WHERE %s", quotedTableName(handle),
				createWhereClause(entityColumnFields(artifactSchema, handle)));
	}

	public String createSelectArtifactsStatement(SearchDefinition searchDefinition, List<Field<?>> fields) {
		return String.format("SELECT %s FROM %s", createColumnReferences(fields), quotedTableName(searchDefinition));
	}

	public String createDeleteStatement(Schema artifactSchema, ArtifactHandle handle) {
		return String.format("DELETE FROM %s WHERE %s", quotedTableName(handle),
				createWhereClause(entityColumnFields(artifactSchema, handle)));
	}

	public List<Field<?>> entityColumnFields(final Schema artifactSchema, final Entity entity) {
		// Each column field of the entity's schema is matched to the artifact schema through its
		// field template; a field without a template fails requireNonNull, and a template the
		// artifact schema lacks fails getFieldChecked.
		return entity.getSchema().getFields().stream()
				.filter(new ColumnFieldFilter())
				.map(Field::getFieldTemplate)
				.map(Objects::requireNonNull)
				.map(artifactSchema::getFieldChecked)
				.collect(Collectors.toList());
	}

	public String quotedTableName(Entity entity) {
		return namingStrategy.getQualifiedTableName(entity);
	}

	protected String createValueReferences(List<Field<?>> fields) {
		// One placeholder per field, e.g. three fields give ?, ?, ? and an empty list gives an
		// empty string.
		return Joiner.on(", ").join(Collections.nCopies(fields.size(), "?"));
	}

	protected String createColumnReferenceEqualsValueClause(final List<Field<?>> fields) {
		return Joiner.on(", ").join(createColumnReferenceEqualsValueParts(fields));
	}

	protected String createWhereClause(final List<Field<?>> fields) {
		// Key columns are combined with AND, e.g. a = ? AND b = ?, while update SET lists use
		// commas instead.
		return Joiner.on(" AND ").join(createColumnReferenceEqualsValueParts(fields));
	}

	private FluentIterable<String> createColumnReferenceEqualsValueParts(final List<Field<?>> fields) {
		// Column names keep the order of the field list, which keeps each ? lined up with the
		// binding order in SqlFieldHandler.
		return FluentIterable.from(namingStrategy.getColumnNames(fields)).transform(
				new Function<String, String>() {
					@Override
					public String apply(@Nullable String columnName) {
						return Preconditions.checkNotNull(columnName) + " = ?";
					}
				});
	}

	protected String createColumnReferences(List<Field<?>> fields) {
		return Joiner.on(", ").join(namingStrategy.getColumnNames(fields));
	}

	public List<Field<?>> getColumnFields(Collection<Field<?>> fields) {
		return fields.stream().filter(new ColumnFieldFilter()).collect(Collectors.toList());
	}

	public String quoteIdentifier(String name) {
		return namingStrategy.quoteIdentifier(name);
	}

	/**
	 * Extract the internal naming strategy.
	 */
	public NamingStrategy namingStrategy() {
		return namingStrategy;
	}
}
