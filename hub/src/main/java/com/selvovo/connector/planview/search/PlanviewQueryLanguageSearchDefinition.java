/*
 * Declares which fields and operators the query-language search accepts for Planview artifacts.
 * defineSearchDefinition builds the searchable field list for each artifact type: when the scope's
 * type id equals the primary planning level, it adds seven fixed fields plus the custom schema
 * fields; otherwise it adds a project field, the effort fields and the non-primary-level custom
 * fields. defineSupportedOperators then picks operators for each field by its template and value
 * type, and defineSupportedExpressions allows AND and OR. The two injected fields are read only by
 * defineSearchDefinition.
 */
package com.selvovo.connector.planview.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.search.LogicalExpressionCapabilities;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.search.DefineQueryLanguageSearchDefinitionOperation;
import com.selvovo.artifacts.spi.search.OperatorCapabilities;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.connector.planview.PlanviewRepositoryStateProvider;
import com.selvovo.connector.planview.schema.PlanviewFieldTemplates;
import com.selvovo.connector.planview.schema.PlanviewFieldsBuilder;
import com.selvovo.connector.planview.schema.custom.PlanviewQueryLanguageCustomFieldSchemaRetriever;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class PlanviewQueryLanguageSearchDefinition extends DefineQueryLanguageSearchDefinitionOperation {
	@Inject
	private SoapClient client;
	@Inject
	private RepositoryStateProvider repositoryStateProvider;
	/**
	 * Eight Duration fields built once when the class loads and shared by every call; they are
	 * added only for types other than the primary planning level.
	 */
	private static final List<Field<Duration>> EFFORT_FIELDS = ImmutableList.of(PlanviewFieldsBuilder.effortActual()
			.create(), PlanviewFieldsBuilder.effortActualSum().create(), PlanviewFieldsBuilder.effortEstimate()
			.create(), PlanviewFieldsBuilder.effortEstimateSum().create(), PlanviewFieldsBuilder.effortRemain()
			.create(), PlanviewFieldsBuilder.effortRemainSum().create(), PlanviewFieldsBuilder.effortReserved()
			.create(), PlanviewFieldsBuilder.effortReservedSum().create());

	@Override
	protected LogicalExpressionCapabilities defineSupportedExpressions(ArtifactSchemaScope scope) {
		// Integer.MAX_VALUE as the nesting limit means no practical depth cap on grouped AND/OR
		// expressions.
		return newLogicalExpressionCapabilities().supportsAnd().supportsOr().nestingLimit(Integer.MAX_VALUE).create();
	}

	@Override
	protected OperatorCapabilities defineSupportedOperators(ArtifactSchemaScope scope, Field<?> field) {
		// The project check runs before the type checks, so a project field gets only EQUALS
		// whatever its value type is.
		if (isProjectField(field)) {
			return OperatorCapabilities.supports(ConditionOperator.EQUALS);
		} else if (isDateOrNumber(field.getType())) {
			return OperatorCapabilities.supports(ConditionOperator.EQUALS, ConditionOperator.NOT_EQUALS,
					ConditionOperator.GREATER_THAN, ConditionOperator.LESS_THAN, ConditionOperator.EMPTY,
					ConditionOperator.NOT_EMPTY);
		} else if (String.class.equals(field.getType())) {
			return OperatorCapabilities.supports(ConditionOperator.EQUALS, ConditionOperator.NOT_EQUALS,
					ConditionOperator.CONTAINS, ConditionOperator.EMPTY, ConditionOperator.NOT_EMPTY);
		}

		// Fallback for any value type none of the checks match, for example a Boolean field:
		// equality and emptiness tests only.
		return OperatorCapabilities.supports(ConditionOperator.EQUALS, ConditionOperator.NOT_EQUALS,
				ConditionOperator.EMPTY, ConditionOperator.NOT_EMPTY);
	}

	private boolean isProjectField(Field<?> field) {
		return PlanviewFieldTemplates.PROJECT.equals(field.getFieldTemplate());
	}

	private boolean isDateOrNumber(Class<?> fieldClass) {
		// Uses exact class equality, so subclasses such as java.sql.Timestamp, or other number
		// classes such as Integer, do not match and get the fallback operators.
		return Duration.class.equals(fieldClass) || Date.class.equals(fieldClass) || Double.class.equals(fieldClass)
				|| Long.class.equals(fieldClass);
	}

	@Override
	protected List<Field<?>> defineSearchDefinition(ArtifactSchemaScope scope) {
		ImmutableList.Builder<Field<?>> builder;
		builder = new ImmutableList.Builder<Field<?>>().add(PlanviewFieldsBuilder.description().create(),
				PlanviewFieldsBuilder.notes().create(), PlanviewFieldsBuilder.formattedId().create(),
				PlanviewFieldsBuilder.duration().create(), PlanviewFieldsBuilder.workStatus().create(),
				PlanviewFieldsBuilder.scheduleStart().create(), PlanviewFieldsBuilder.scheduleFinish().create());

		// The planning level is compared as text with the type id, for example level 3 matches
		// only a type whose id is "3".
		int primaryPlanningLevel = PlanviewRepositoryStateProvider.getPrimaryPlanningLevel(repositoryStateProvider);
		if (scope.getAttributeChecked(ArtifactFields.TYPE).getId().equals(String
				.valueOf(primaryPlanningLevel))) {
			// In both branches, custom fields whose value type is java.util.List are filtered out,
			// so list-valued custom fields never become searchable.
			builder.addAll(new PlanviewQueryLanguageCustomFieldSchemaRetriever(client, PlanviewRepositoryStateProvider
					.getAlternateMapTables(repositoryStateProvider)).retrieveSchemaFields().stream().filter(
					f -> (!f.getType().equals(java.util.List.class))).collect(Collectors.toList()));
		} else {
			// Non-primary types get a project field built for the primary planning level, followed
			// by all eight effort fields, before their custom fields.
			builder.add(PlanviewFieldsBuilder.project(primaryPlanningLevel).create()).addAll(EFFORT_FIELDS);
			builder.addAll(new PlanviewQueryLanguageCustomFieldSchemaRetriever(client, PlanviewRepositoryStateProvider
					.getAlternateMapTables(repositoryStateProvider)).retrieveNonPPLSchemaFields().stream().filter(
					f -> (!f.getType().equals(java.util.List.class))).collect(Collectors.toList()));
		}
		return builder.build();
	}
}
