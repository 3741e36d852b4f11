package com.selvovo.artifacts.spi.search;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.search.LogicalExpressionCapabilities;
import com.selvovo.artifacts.search.LogicalExpressionCapabilitiesBuilder;
import com.selvovo.artifacts.search.QueryLanguageCapabilities;
import com.selvovo.artifacts.spi.Operation;
import com.selvovo.artifacts.spi.artifact.DeclaredFields;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines the query language search of a schema scope: the fields of its search definition, the operators each
 * field supports in conditions, and how conditions may be combined.
 */
public abstract class DefineQueryLanguageSearchDefinitionOperation implements Operation {

	/**
	 * The fields of the search definition; by default the public static {@link Field} constants the subclass
	 * declares.
	 */
	protected List<Field<?>> defineSearchDefinition(ArtifactSchemaScope scope) {
		return DeclaredFields.declaredBy(getClass(), DefineQueryLanguageSearchDefinitionOperation.class);
	}

	protected abstract LogicalExpressionCapabilities defineSupportedExpressions(ArtifactSchemaScope scope);

	protected abstract OperatorCapabilities defineSupportedOperators(ArtifactSchemaScope scope, Field<?> field);

	/**
	 * Whether the results of a query come in order of modification; true unless overridden.
	 */
	protected boolean supportsModificationOrder(ArtifactSchemaScope scope) {
		return true;
	}

	protected LogicalExpressionCapabilitiesBuilder newLogicalExpressionCapabilities() {
		return new LogicalExpressionCapabilitiesBuilder();
	}

	/**
	 * Called by the runtime: the schema of the search definition.
	 */
	public Schema execute(ArtifactSchemaScope scope) {
		// The search definition is computed again on each call, here and in executeCapabilities,
		// so both must return the same fields.
		return new Schema(defineSearchDefinition(scope));
	}

	/**
	 * Called by the runtime: the capabilities of the query language in the scope; the supported fields are the
	 * search definition fields that have operators.
	 */
	public QueryLanguageCapabilities executeCapabilities(ArtifactSchemaScope scope) {
		List<Field<?>> supportedFields = new ArrayList<>();
		Map<Field<?>, List<ConditionOperator>> operators = new LinkedHashMap<>();
		for (Field<?> field : defineSearchDefinition(scope)) {
			List<ConditionOperator> fieldOperators = defineSupportedOperators(scope, field).getSupportedOperators();
			// A field with no operators is left out of the capabilities but stays in the schema
			// from execute.
			if (!fieldOperators.isEmpty()) {
				supportedFields.add(field);
				operators.put(field, fieldOperators);
			}
		}
		// The operator map keeps the order of the search definition fields.
		return new QueryLanguageCapabilities(supportedFields, operators, defineSupportedExpressions(scope),
				supportsModificationOrder(scope));
	}
}
