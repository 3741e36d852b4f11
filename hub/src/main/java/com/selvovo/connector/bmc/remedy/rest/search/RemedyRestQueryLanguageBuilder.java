/*
 * Extends the generic Remedy query-language builder for the REST API, putting field names in
 * single quotes and rendering values as encoded strings. getQueryString must be the entry point,
 * because it stores the conversion that toRemedyValue reads. If toRemedyValue runs first,
 * checkNotNull throws NullPointerException. The conversion lives in a field that each
 * getQueryString call replaces, so an instance holds the state of its most recent query.
 */
package com.selvovo.connector.bmc.remedy.rest.search;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.rest.RemedyQualificationEncoder;
import com.selvovo.connector.bmc.remedy.rest.RemedyTypeId;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyRestFieldNameProvider;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;
import com.selvovo.connector.bmc.remedy.search.RemedyQueryLanguageBuilder;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestQueryLanguageBuilder extends RemedyQueryLanguageBuilder {

	private final Conversions conversions;
	@Nullable
	private ToModelValueConversion conversion;

	public RemedyRestQueryLanguageBuilder(Conversions conversions) {
		this.conversions = conversions;
	}

	@Override
	public String getQueryString(QueryLanguageSearchDefinition searchDefinition) {
		// Stored before delegating, so the conversion is in place while the superclass builds the
		// query string.
		conversion = conversions.forEntity(searchDefinition);
		return super.getQueryString(searchDefinition);
	}

	@Override
	protected String getQueryId(AttributeCondition condition, ValueWithLabel type) {
		Field<?> field = condition.getField();
		return singleQuoted(getFieldNameOnSearchForm(type, field));
	}

	private String getFieldNameOnSearchForm(ValueWithLabel type, Field<?> field) {
		// Resolution order: an explicit base-form field name wins; failing that, the ID template
		// maps to the type's search ID field; otherwise RemedyRestFieldNameProvider supplies the
		// name.
		if (field.hasProperty(RemedyFieldProperties.REMEDY_FIELD_NAME_BASE_FORM)) {
			// base form case
			return field.getPropertyChecked(RemedyFieldProperties.REMEDY_FIELD_NAME_BASE_FORM);
		}

		if (RemedyArtifactFields.ID_TEMPLATE.equals(field.getFieldTemplate())) {
			return RemedyTypeId.getSearchIdFieldNameForType(type);
		}

		return RemedyRestFieldNameProvider.getFieldName(field, type);
	}

	/**
	 * For example, Status becomes 'Status'.
	 */
	private String singleQuoted(String string) {
		return "'" + string + "'";
	}

	@Override
	protected String toRemedyValue(AttributeCondition condition) {
		Field field = condition.getField();
		// The condition value is converted through the field's conversion into a String.
		String value = Preconditions.checkNotNull(conversion).convert(field, condition.getValue()).to(String.class);
		// A null conversion result becomes an empty string. Any other value goes through
		// RemedyQualificationEncoder.
		return value == null ? "" : RemedyQualificationEncoder.getEncodedValue(value);
	}

}
