package com.selvovo.artifacts.search;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds {@link QueryLanguageSearchDefinition}s for one artifact schema scope. The builder may be
 * reused: each {@link #create()} takes the expression set last.
 */
public class QueryLanguageSearchDefinitionBuilder {

	private final Schema schema;

	private final ArtifactSchemaScope artifactSchemaScope;

	private final QueryLanguageCapabilities capabilities;

	/**
	 * Starts as an empty AND, so create() works before any expression has been set.
	 */
	private LogicalExpression expression = LogicalExpressionBuilder.and().create();

	/**
	 * @param searchSchema
	 *            the fields of the query language; the definitions also get the fields of the scope
	 */
	public QueryLanguageSearchDefinitionBuilder(Schema searchSchema, ArtifactSchemaScope artifactSchemaScope,
			QueryLanguageCapabilities capabilities) {
		this.artifactSchemaScope = artifactSchemaScope.copy();
		this.capabilities = Preconditions.checkNotNull(capabilities, "Must provide capabilities");
		// Scope fields come first. A search field is added only when the scope has no field of the
		// same identity, so on a clash the scope's field is kept.
		List<Field<?>> fields = new ArrayList<>(artifactSchemaScope.getSchema().getFields());
		for (Field<?> field : searchSchema.getFields()) {
			if (artifactSchemaScope.getSchema().getFieldByIdentity(field.getIdentity()) == null) {
				fields.add(field);
			}
		}
		this.schema = new Schema(fields);
	}

	public QueryLanguageCapabilities getCapabilities() {
		return capabilities;
	}

	/**
	 * A logical expression is taken as is; any other expression becomes an AND of one.
	 */
	public QueryLanguageSearchDefinitionBuilder setExpression(SearchExpression expression) {
		Preconditions.checkNotNull(expression, "Must provide an expression");
		// Wrapping keeps the stored expression a LogicalExpression, which is the type create()
		// passes on.
		this.expression = expression instanceof LogicalExpression ? (LogicalExpression) expression
				: LogicalExpressionBuilder.and().add(expression).create();
		return this;
	}

	/**
	 * Makes the given condition the whole expression.
	 */
	public QueryLanguageSearchDefinitionBuilder setOnlyCondition(AttributeCondition condition) {
		// Already an AND, so setExpression stores it as is rather than wrapping it a second time.
		return setExpression(LogicalExpressionBuilder.and().add(condition).create());
	}

	public QueryLanguageSearchDefinition create() {
		// Every definition from this builder gets the same schema, scope and capabilities
		// instances.
		return new QueryLanguageSearchDefinition(schema, artifactSchemaScope, capabilities, expression);
	}
}
