/*
 * Turns a board's custom fields into schema fields. It reads the board id from the scope, fetches
 * that board's custom field list through the REST client, and converts each entry with
 * convertField. Entries lacking a type, id or label, or with a type not handled there, come back
 * null and are filtered out. A ConnectorException whose message equals
 * CUSTOM_FIELD_API_UNSUPPORTED gives an empty list instead of failing; any other is rethrown. The
 * two artifact schema operations in this package each build a retriever per call and append its
 * result last.
 */
package com.selvovo.connector.leankit.schema;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.leankit.AgilePlaceMarkupLanguage;
import com.selvovo.connector.leankit.model.LeanKitCustomField;
import com.selvovo.connector.leankit.model.LeanKitCustomFieldsResult;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class CustomFieldRetriever {

	private final ArtifactSchemaScope scope;
	private final RestClient restClient;
	/**
	 * Matched against the exception message with equals, so only this exact wording is treated as
	 * the API being unavailable.
	 */
	public static final String CUSTOM_FIELD_API_UNSUPPORTED = "The custom fields API is not enabled for this repository.";

	public CustomFieldRetriever(RestClient restClient, ArtifactSchemaScope scope) {
		this.restClient = restClient;
		this.scope = scope;

	}

	public List<Field<?>> getCustomFields() {
		// The board attribute must be present in the scope; its id is put into the request path.
		String boardId = scope.getAttributeChecked(LeanKitFieldTemplates.BOARD).getId();
		try {
			// For a board id of "123" this requests "/board/123/customfield".
			LeanKitCustomFieldsResult result = restClient.doGet(
					MessageFormat.format("/board/{0}/customfield", boardId), LeanKitCustomFieldsResult.class);

			if (!result.getCustomFields().isEmpty()) {
				// Order from the response is kept; nulls from convertField drop out, so unhandled
				// types simply disappear from the schema.
				return result.getCustomFields().stream().map(c -> convertField(c)).filter(Objects::nonNull)
						.collect(Collectors.toList());
			}
			return Collections.emptyList();

		} catch (ConnectorException e) {
			if (e.getMessage().equals(CUSTOM_FIELD_API_UNSUPPORTED)) {
				return Collections.emptyList();
			} else {
				throw e;
			}
		}
	}

	/**
	 * Takes a LeanKitCustomField and converts it into a Field, or returns null if its type is not supported.
	 */
	@Nullable
	private Field<?> convertField(LeanKitCustomField leankitField) {
		FieldBuilder<?, ?> o = null;

		// Any of these three missing means the entry cannot be identified or shown, so it is
		// skipped.
		if (leankitField.getType() == null || leankitField.getId() == null || leankitField.getLabel() == null) {
			return null;
		}
		String leanKitFieldType = leankitField.getType();
		// Only text, dates, numbers, choices and richText are supported
		if (Preconditions.checkNotNull(leanKitFieldType).equals("text")) {
			// Text values are capped at 255 characters.
			o = Fields.newStringField().maxLength(255);
		} else if (leanKitFieldType.equals("number")) {
			// Numbers allow at most 14 digits in total, 4 of them after the decimal point.
			o = Fields.newDoubleField().maxFractionalDigits(4).maxTotalDigits(14);

		} else if (leanKitFieldType.equals("date")) {
			// Dates are accepted only between these two literal instants.
			o = Fields.newDateField().minValue(DateTimeFieldBuilder.newIso8601DateTime("1753-01-01T00:00:00.000+0000"))
					.maxValue(DateTimeFieldBuilder.newIso8601DateTime("9999-12-31T11:59:59.000+0000"));

		} else if (leanKitFieldType.equals("choice")) {
			// Choice options depend on the board, so they are resolved per selected board.
			o = Fields.newValueWithLabelField().dependsOn(LeanKitFields.BOARD);
		} else if (leanKitFieldType.equals("richText")) {
			// Rich text uses the AgilePlace markup media type.
			o = Fields.newRichTextField().mediaType(AgilePlaceMarkupLanguage.MEDIA_TYPE);

		}

		// An unmatched type leaves o null and the whole expression is null. Matched fields take
		// the LeanKit id as identity, the help text as description, and are flagged with
		// IS_CUSTOM_FIELD.
		return o != null ? o.identity(Preconditions.checkNotNull(leankitField.getId()))//
				.label(Preconditions.checkNotNull(leankitField.getLabel()))//
				.description(leankitField.getHelpText())//
				.property(LeanKitFieldProperties.IS_CUSTOM_FIELD, true)//
				.create() : null;

	}

}
