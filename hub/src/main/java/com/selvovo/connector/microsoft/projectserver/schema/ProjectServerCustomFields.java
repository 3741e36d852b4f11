/*
 * Fetches Project Server task custom fields over REST and turns each into a schema field.
 * retrieveCustomFields sends a filtered query, then convertToField picks a builder for each field
 * type and sets limits, required state, identity and labels. It tags every result with the
 * property keys below, and getCustomFields or isCustomFieldPredicate can later find fields by the
 * CUSTOM_FIELD tag alone.
 */
package com.selvovo.connector.microsoft.projectserver.schema;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.microsoft.projectserver.model.rest.CustomField;
import com.selvovo.connector.microsoft.projectserver.model.rest.CustomFieldsResponse;
import com.selvovo.connector.microsoft.projectserver.model.soap.FieldType;
import com.selvovo.connector.microsoft.projectserver.model.soap.ProjectEntityType;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ProjectServerCustomFields {

    /**
     * Set to TRUE on every field built here; isCustomFieldPredicate matches on exactly this value.
     */
    public static final FieldPropertyKey<Boolean> CUSTOM_FIELD = FieldPropertyKey
            .booleanProperty("CustomField");

    public static final FieldPropertyKey<String> CUSTOM_FIELD_ID = FieldPropertyKey
            .stringProperty("Id");

    public static final FieldPropertyKey<String> CUSTOM_FIELD_INTERNAL_NAME = FieldPropertyKey
            .stringProperty("InternalName");

    public static final FieldPropertyKey<String> CUSTOM_FIELD_VALUE_TYPE = FieldPropertyKey
            .stringProperty("ValueType");

    /**
     * Only cost fields get this property, with the value "100".
     */
    public static final FieldPropertyKey<String> CUSTOM_FIELD_COST_MULTIPLIER = FieldPropertyKey
            .stringProperty("CostMultiplier");

	/**
	 * Every FieldType except FinishDate; it drives the type filter in the query.
	 */
	private static final EnumSet<FieldType> SUPPORTED_TYPES = EnumSet.complementOf(EnumSet.of(FieldType.FinishDate));
	/**
	 * The fixed lower bound for custom Date fields; the upper bound is the instance's maxValue.
	 */
	static final Date MIN_DATE = DateFieldBuilder.newIso8601Date("1984-01-01T00:00:00.000+0000");
	private final RestClient client;
	private final Date maxValue;

	public ProjectServerCustomFields(RestClient client, Date maxValue) {
		this.client = client;
		// Keeps a copy so a later change to the caller's Date cannot shift the bound; null stays
		// null.
		this.maxValue = (maxValue == null) ? null : new Date(maxValue.getTime());
	}

	/**
	 * The flag applies to every returned field alike.
	 */
	public List<Field<?>> retrieveCustomFields(boolean readOnly) {
		// The query asks only for Task entity fields, excludes multi-select lookups and limits
		// FieldType to the supported set, with EntityType and LookupTable expanded.
		final CustomFieldsResponse response = client.createGet(
				"/ProjectServer/CustomFields?$expand=EntityType,LookupTable" +
						"&$filter=EntityType/Name+eq+'{name}'+and+LookupAllowMultiSelect+eq+false+and+({supported})",
				ProjectEntityType.Task.name(), getSupportedFieldTypesFilter()
		).execute(CustomFieldsResponse.class).getPayload();

		final List<CustomField> customFields = response.getCustomFields();
		// One field per returned custom field, in response order. Any unsupported type throws and
		// aborts the whole list.
		final List<Field<?>> fields = new ArrayList<>(customFields.size());
	    for (CustomField customField : customFields) {
	        fields.add(convertToField(customField, readOnly));
	    }
		return fields;
	}

	/**
	 * Joins one "FieldType eq <id>" condition per supported type with " or ", and the query wraps
	 * the result in parentheses.
	 */
	private static String getSupportedFieldTypesFilter() {
		final List<String> conditions = new ArrayList<>();
	    for (FieldType type : SUPPORTED_TYPES) {
		    conditions.add("FieldType eq " + type.getId());
	    }
		return Joiner.on(" or ").join(conditions);
    }

	private Field<?> convertToField(CustomField customField, boolean readOnly) {
		FieldBuilder<?, ?> builder = null;
		// get() fails when the id matches no FieldType, before the switch is reached.
		final FieldType fieldType = FieldType.forId(customField.getFieldType()).get();
	    // The default branch catches FinishDate and any other type, which the query should already
	    // have excluded.
	    switch (fieldType) {
        case Flag:
	        builder = (FieldBuilder) Fields.newBooleanField()
	                .requiredIfNonEmpty();
	        break;
        case Text:
	        builder = newTextBuilder(customField);
	        break;
        case Date:
	        builder = Fields.newDateField().minValue(MIN_DATE).maxValue(maxValue);
	        break;
		// Up to seven integral and two fractional digits, so 1234567.89 is the largest value.
		case Number:
			builder = Fields.newDoubleField()
					.maxFractionalDigits(2)
					.maxIntegralDigits(7);
			break;
        case Cost:
	        builder = newCostBuilder();
	        break;
        case Duration:
	        // Durations are limited to whole minutes.
	        builder = Fields.newDurationField().constrainPrecision(TimeUnit.MINUTES);
	        break;
        default:
	        /* Unexpected! */
	        throw new IllegalArgumentException("Custom field is not supported " + customField);
        }

		// Applied after the type-specific builder, so a server-required field overrides
		// requiredIfNonEmpty.
		if (customField.isRequired()) {
	        builder.required();
        }
		// The server id serves as both the identity and the CUSTOM_FIELD_ID property.
		builder.identity(customField.getId());
		builder.label(customField.getName());
		builder.description(customField.getDescription());

		builder.property(CUSTOM_FIELD, Boolean.TRUE);
		builder.property(CUSTOM_FIELD_ID, customField.getId());
		builder.property(CUSTOM_FIELD_INTERNAL_NAME, customField.getInternalName());
		// Stores the enum name, for example "Cost" or "Text", so later code can tell which branch
		// built the field.
		builder.property(CUSTOM_FIELD_VALUE_TYPE, fieldType.name());
		if (readOnly) {
			builder.readOnly();
		}
		return builder.create();
    }

	/**
	 * A lookup table makes the field a value-with-label choice that is volatile when empty;
	 * otherwise it is a string of at most 255 characters.
	 */
	private static FieldBuilder<?, ?> newTextBuilder(CustomField customField) {
		FieldBuilder<?, ?> builder = null;
		if (hasLookupTable(customField)) {
			// Throws IllegalArgumentException if a multi-select lookup gets here despite the query
			// filter.
			Preconditions.checkArgument(!customField.isLookupAllowMultiSelect(), "Multi-select attributes are not supported.");
			builder = Fields.newValueWithLabelField();
			builder.volatility(Volatility.VOLATILE_WHEN_EMPTY);
		} else {
			builder = Fields.newStringField().maxLength(255);
			builder.requiredIfNonEmpty();
		}
		return builder;
	}

	/**
	 * Limits cost to 0 through 9999999.0 with two decimals.
	 */
	private static FieldBuilder<?, ?> newCostBuilder() {
		return Fields.newDoubleField()
            .maxFractionalDigits(2)
            .minValue(0.0)
			.maxValue(9999999.0)
            .property(CUSTOM_FIELD_COST_MULTIPLIER, "100");
    }

    public static List<Field<?>> getCustomFields(Iterable<Field<?>> fields) {
	    return FieldIterable.from(fields).filter(isCustomFieldPredicate()).toList();
    }

    public static FieldPredicate isCustomFieldPredicate() {
		return FieldPredicates.withPropertyValue(CUSTOM_FIELD, Boolean.TRUE);
    }

	/**
	 * A null or empty lookup table name means the field is plain text.
	 */
	private static boolean hasLookupTable(CustomField customField) {
		return !Strings.isNullOrEmpty(customField.getLookupTableName());
	}

}
