package com.selvovo.artifacts.search;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A search in a connector's query language: the artifacts of an artifact schema scope that match a
 * {@link LogicalExpression}. Holds the values of the scope (e.g. project and type) besides the
 * fields of the query language. Created with {@link QueryLanguageSearchDefinitionBuilder}.
 */
public class QueryLanguageSearchDefinition extends SearchDefinition {

	/**
	 * The search type of every query language search definition.
	 */
	public static final SearchType SEARCH_TYPE = SearchType.create("queryLanguage", "Query Language",
			"Artifacts matching a query language expression");

	private final ArtifactSchemaScope artifactSchemaScope;

	private final QueryLanguageCapabilities capabilities;

	private final LogicalExpression expression;

	QueryLanguageSearchDefinition(Schema schema, ArtifactSchemaScope artifactSchemaScope,
			QueryLanguageCapabilities capabilities, LogicalExpression expression) {
		super(SEARCH_TYPE, schema);
		// Copied so later changes to the caller's scope do not reach this definition;
		// getArtifactSchemaScope copies again on the way out.
		this.artifactSchemaScope = artifactSchemaScope.copy();
		this.capabilities = Preconditions.checkNotNull(capabilities, "Must provide capabilities");
		this.expression = Preconditions.checkNotNull(expression, "Must provide an expression");
		// Scope values also become attributes of this definition, but only for fields the search
		// schema has and only when non-empty.
		for (Field<?> field : artifactSchemaScope.getSchema().getFields()) {
			if (schema.hasField(field) && !artifactSchemaScope.isAttributeEmpty(field)) {
				copyAttribute(artifactSchemaScope, field);
			}
		}
	}

	protected QueryLanguageSearchDefinition(QueryLanguageSearchDefinition searchDefinition) {
		super(searchDefinition);
		this.artifactSchemaScope = searchDefinition.artifactSchemaScope.copy();
		// Capabilities and expression are shared with the source; only the scope is copied.
		this.capabilities = searchDefinition.capabilities;
		this.expression = searchDefinition.expression;
	}

	/**
	 * Binds the field's type T so getAttribute and setAttribute agree; with Field<?> directly the
	 * call would not compile.
	 */
	private <T> void copyAttribute(ArtifactSchemaScope scope, Field<T> field) {
		setAttribute(field, scope.getAttribute(field));
	}

	/**
	 * The scope the search is in; a copy.
	 */
	public ArtifactSchemaScope getArtifactSchemaScope() {
		return artifactSchemaScope.copy();
	}

	public QueryLanguageCapabilities getCapabilities() {
		return capabilities;
	}

	/**
	 * The expression artifacts must match; a single condition comes as an AND of one.
	 */
	public LogicalExpression getExpression() {
		return expression;
	}

	@Override
	public QueryLanguageSearchDefinition copy() {
		return new QueryLanguageSearchDefinition(this);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// super.equals must return false for other classes, or these casts throw. Capabilities
		// take no part in equality.
		return super.equals(obj) && expression.equals(((QueryLanguageSearchDefinition) obj).expression)
				&& artifactSchemaScope.equals(((QueryLanguageSearchDefinition) obj).artifactSchemaScope);
	}

	@Override
	public int hashCode() {
		// Leaves out the scope that equals compares; equal objects still hash alike.
		return Objects.hash(super.hashCode(), expression);
	}

	@Override
	public String toString() {
		return "QueryLanguageSearchDefinition{expression=" + expression + ", " + super.toString() + "}";
	}
}
