/*
 * Declares the query-language search over releases: which fields may be queried, which single
 * operator each field allows, and that conditions combine only with AND. Any field outside the
 * five declared here is rejected with IllegalStateException. Results carry no modification
 * ordering.
 */
package com.selvovo.connector.xebialabs.xlrelease.search;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.search.LogicalExpressionCapabilities;
import com.selvovo.artifacts.spi.search.DefineQueryLanguageSearchDefinitionOperation;
import com.selvovo.artifacts.spi.search.OperatorCapabilities;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseFields;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

public class XlReleaseDefineQueryLanguageSearch extends DefineQueryLanguageSearchDefinitionOperation {

	/**
	 * The five fields below are the only ones the operator check accepts; it compares them by
	 * equals().
	 */
	public static final Field<Date> START_DATE = XlReleaseFields.newStartDate().create();
	public static final Field<Date> DUE_DATE = XlReleaseFields.newDueDateField().create();
	public static final Field<ValueWithLabel> STATUS = XlReleaseFields.newStatusField().create();
	public static final Field<String> RELEASE_TITLE = XlReleaseFields.newReleaseTitleField().create();
	public static final Field<List<ValueWithLabel>> TAGS = XlReleaseFields.newTagsField().create();

	/**
	 * Only AND is offered, so a query is a flat conjunction of field conditions.
	 */
	@Override
	protected LogicalExpressionCapabilities defineSupportedExpressions(ArtifactSchemaScope type) {
		return newLogicalExpressionCapabilities().supportsAnd().create();
	}

	/**
	 * Each field allows exactly one operator. START_DATE accepts only "before a date" and DUE_DATE
	 * only "after a date", so a start-date-equals condition is refused.
	 */
	@Override
	protected OperatorCapabilities defineSupportedOperators(ArtifactSchemaScope type, Field<?> field) {
		if (field.equals(START_DATE)) {
			return OperatorCapabilities.supports(ConditionOperator.LESS_THAN);
		} else if (field.equals(DUE_DATE)) {
			return OperatorCapabilities.supports(ConditionOperator.GREATER_THAN);
		} else if (field.equals(RELEASE_TITLE)) {
			// Title matching is a substring test.
			return OperatorCapabilities.supports(ConditionOperator.CONTAINS);
		} else if (field.equals(STATUS)) {
			return OperatorCapabilities.supports(ConditionOperator.EQUALS);
		} else if (field.equals(TAGS)) {
			// For tags, CONTAINS checks membership in the tag list.
			return OperatorCapabilities.supports(ConditionOperator.CONTAINS);
		}

		// Reached for any field not listed above; the message names the field by its log identity.
		throw new IllegalStateException(MessageFormat.format("Field {0} not supported for query language search",
				field.logIdentity()));
	}

	@Override
	protected boolean supportsModificationOrder(ArtifactSchemaScope type) {
		return false;
	}
}
