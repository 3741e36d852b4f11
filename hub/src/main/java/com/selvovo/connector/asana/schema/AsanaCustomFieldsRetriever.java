/*
 * Fetches a workspace's custom field definitions through paged GETs and turns each one into a
 * schema field. Each field is tagged with a custom-field property that isCustomField later tests.
 * The data lists of all pages are collected into one list before filtering and mapping, and
 * creation schemas drop multi_enum fields.
 */
package com.selvovo.connector.asana.schema;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.asana.model.AsanaCustomField;
import com.selvovo.connector.asana.model.AsanaDataCustomFields;
import com.selvovo.connector.asana.rest.AsanaPaginationStrategy;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class AsanaCustomFieldsRetriever {

	/**
	 * A marker property set to true on every field built by toField. isCustomField relies on it to
	 * tell custom fields apart from other fields.
	 */
	private static final FieldPropertyKey<Boolean> PROP_IS_CUSTOM = FieldPropertyKey.booleanProperty("is.custom.field");
	private final RestClient restClient;

	AsanaCustomFieldsRetriever(RestClient client) {
		this.restClient = client;
	}

	/**
	 * Example: with isCreationSchema true, a multi_enum definition is dropped, and a number
	 * definition with precision 2 becomes a double field allowing two fractional digits.
	 */
	List<Field<?>> retrieveCustomFields(boolean isCreationSchema) {
		return restClient.doGetPaged("/workspaces/{#workspace}/custom_fields?opt_fields=name,enabled,type,precision,description", AsanaDataCustomFields.class,
				new AsanaPaginationStrategy<AsanaDataCustomFields>(), AsanaDataCustomFields::getData)
				.stream().filter(excludeMultiSelectFieldsInCreationSchema(isCreationSchema)).map(toField())
				.collect(Collectors.toList());
	}

	private Predicate<AsanaCustomField> excludeMultiSelectFieldsInCreationSchema(boolean isCreationSchema) {
		// Passes every definition when isCreationSchema is false; otherwise it passes only types
		// other than multi_enum.
		return customField -> !isCreationSchema || (isCreationSchema && !"multi_enum".equals(customField.getType()));
	}

	private Function<AsanaCustomField, Field<?>> toField() {
		return customField -> {
			// Any type other than the four handled throws IllegalArgumentException and ends the
			// whole retrieval, because the stream has no recovery step. A null type throws
			// NullPointerException at the switch.
			switch (customField.getType()) {
			case "number":
				// Number values are bounded to the range -1e20 to 1e20, and their fractional
				// digits to the definition's precision.
				return Fields.newDoubleField().identity(customField.getGid()).label(customField.getName())
						.description(customField.getDescription()).property(PROP_IS_CUSTOM, true)
						.minValue(-1e20).maxValue(1e20).maxFractionalDigits(customField.getPrecision()).create();
			case "text":
				// Text values are capped at 65400 bytes of UTF-8.
				return Fields.newStringField().identity(customField.getGid()).label(customField.getName())
						.description(customField.getDescription()).property(PROP_IS_CUSTOM, true)
						.maxLengthInBytes(65400, StandardCharsets.UTF_8).create();
			case "enum":
				return Fields.newValueWithLabelField().identity(customField.getGid())
						.label(customField.getName()).description(customField.getDescription()).property(PROP_IS_CUSTOM, true).create();
			case "multi_enum":
				// Multi-select fields get no description, unlike the other three types.
				return Fields.newMultiValueWithLabelField().identity(customField.getGid())
						.label(customField.getName()).property(PROP_IS_CUSTOM, true).create();
			default:
				throw new IllegalArgumentException(customField.getType() + " not supported");
			}
		};
	}

	public static boolean isCustomField(Field<?> field) {
		// Returns true only for fields whose custom-field property is true, that is, the fields
		// built by toField.
		return FieldPredicates.withPropertyValue(PROP_IS_CUSTOM, true).accept(field);
	}

}
