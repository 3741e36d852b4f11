/*
 * Defines the fields and operators that the query-language search offers for a Remedy type.
 * defineSearchDefinition takes the subclass's fields and appends an ID field, using the
 * template-mapped one for tasks. It then drops fields that are read-only, required, already in the
 * type schema, of an unsupported Java type, or the one field excluded for change types.
 * Expressions allow AND and OR, and the operators allowed depend on each field's Java type.
 */
package com.selvovo.connector.bmc.remedy.search;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.search.LogicalExpressionCapabilities;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.search.DefineQueryLanguageSearchDefinitionOperation;
import com.selvovo.artifacts.spi.search.OperatorCapabilities;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.type.RemedyArtifactType;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class RemedyQueryLanguageSearchDefinition extends DefineQueryLanguageSearchDefinitionOperation {

	/**
	 * Fields whose Java type is not in this set are dropped from the search definition.
	 */
	private static final Set<Class<?>> SUPPORTED_TYPES = ImmutableSet.of(//
			Date.class, Double.class, Long.class, PersonHandle.class, String.class, ValueWithLabel.class);

	/**
	 * The ID is copied and made writable and optional, because the read-only and required filters
	 * below would otherwise remove it.
	 */
	static final Field<String> QUERYABLE_ID = Fields.copyOf(RemedyArtifactFields.ID).writable().optional().create();

	/**
	 * For tasks the queryable id maps to the Id template field instead of the Remedy ID, matching
	 * what getQueryId in the builder expects.
	 */
	static final Field<String> TASK_QUERYABLE_ID = Fields.newStringField()
			.mapsTo(RemedyArtifactFields.ID_TEMPLATE) //
			.identity("10006803").withLineBreaks().writable().optional().create(); // NON-NLS-1$

	@Override
	protected List<Field<?>> defineSearchDefinition(ArtifactSchemaScope scope) {

		// The returned list must accept add, because addQueryableId appends to it.
		List<Field<?>> fields = getSupportedSearchFields(scope);
		addQueryableId(scope, fields);

		// The ID field is added before filtering, so it must also pass every filter here to reach
		// the result.
		return FieldIterable.from(fields)//
				.filter(FieldPredicates.not(FieldPredicates.readOnly()))//
				.filter(FieldPredicates.not(FieldPredicates.required())) //
				.filter(FieldPredicates.not(FieldPredicates.intersecting(scope.getSchema().getFields()))) //
				.stream() //
				.filter(field -> isSupportedField(field, scope)).collect(Collectors.toList());
	}

	private void addQueryableId(ArtifactSchemaScope scope, List<Field<?>> fields) {
		ValueWithLabel type = scope.getAttributeChecked(RemedyArtifactFields.TYPE);
		if (RemedyArtifactType.isTask(type)) {
			fields.add(TASK_QUERYABLE_ID);
		} else {
			fields.add(QUERYABLE_ID);
		}
	}

	protected abstract List<Field<?>> getSupportedSearchFields(ArtifactSchemaScope scope);

	/**
	 * The method is protected, so a subclass can narrow the set of searchable fields further.
	 */
	protected boolean isSupportedField(Field<?> field, ArtifactSchemaScope scope) {
		return isSupportedType(field) && !isChangeCommandField(field, scope);
	}

	private static boolean isSupportedType(Field<?> field) {
		return SUPPORTED_TYPES.contains(field.getType());
	}

	private boolean isChangeCommandField(Field<?> field, ArtifactSchemaScope scope) {
		ValueWithLabel type = scope.getAttributeChecked(RemedyArtifactFields.TYPE);
		// For change types, the one field with this identity is excluded.
		return RemedyArtifactType.isChange(type) && field.getIdentity().equals("301677600"); // NON-NLS-1$
	}

	@Override
	protected LogicalExpressionCapabilities defineSupportedExpressions(ArtifactSchemaScope scope) {
		// A nesting limit of Integer.MAX_VALUE means groups may nest to any depth.
		return newLogicalExpressionCapabilities().supportsAnd().supportsOr().nestingLimit(Integer.MAX_VALUE).create();
	}

	@Override
	protected OperatorCapabilities defineSupportedOperators(ArtifactSchemaScope scope, Field<?> field) {
		// Date, Long and Double fields allow equality and ordering, while String adds CONTAINS.
		// Every other supported type, such as ValueWithLabel or PersonHandle, allows only EQUALS
		// and NOT_EQUALS.
		if (field.getType().equals(Date.class) || field.getType().equals(Long.class)
				|| field.getType().equals(Double.class)) {
			return OperatorCapabilities.supports(ConditionOperator.EQUALS, ConditionOperator.GREATER_THAN, //
					ConditionOperator.LESS_THAN, ConditionOperator.NOT_EQUALS);
		} else if (field.getType().equals(String.class)) {
			return OperatorCapabilities.supports(ConditionOperator.CONTAINS, ConditionOperator.EQUALS,
					ConditionOperator.NOT_EQUALS);
		}

		return OperatorCapabilities.supports(ConditionOperator.EQUALS, ConditionOperator.NOT_EQUALS);
	}

}
