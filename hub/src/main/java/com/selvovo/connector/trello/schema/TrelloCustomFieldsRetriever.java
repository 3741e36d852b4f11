/*
 * Fetches a board's custom field definitions over REST and turns them into schema fields. retrieve
 * converts every supported type and drops the rest, while retrieveField returns the raw definition
 * whose id matches a field's identity. Neither caches, so each call makes one request.
 */
package com.selvovo.connector.trello.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.trello.model.TrelloCustomField;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class TrelloCustomFieldsRetriever {

	private final RestClient client;

	public TrelloCustomFieldsRetriever(RestClient client) {
		this.client = client;
	}

	/**
	 * An unsupported type becomes an empty Optional and is filtered out, so text, checkbox and one
	 * unknown type give a two-field list.
	 */
	public List<Field<?>> retrieve() {
		return retrieveCustomFields().stream()
				.map(this::convertField)
				.filter(Optional::isPresent)
				.map(Optional::get)
				.collect(ImmutableList.toImmutableList());
	}

	/**
	 * Throws ConnectorException when no definition's id equals the field identity, such as for a
	 * built-in field.
	 */
	public TrelloCustomField retrieveField(Field<?> field) {
		return retrieveCustomFields().stream()
				.filter(f -> f.getId().equals(field.getIdentity()))
				.findFirst()
				.orElseThrow(() -> new ConnectorException("Failed to find options for custom field " + field));
	}

	private List<TrelloCustomField> retrieveCustomFields() {
		return Arrays.asList(client.doGet("/boards/{#idBoard}/customFields", TrelloCustomField[].class));
	}

	private Optional<Field<?>> convertField(TrelloCustomField field) {
		Optional<FieldBuilder<?, ?>> matchingBuilder = Optional
				.ofNullable(builderForField(field));

		// The identity is the custom field id, which retrieveField later matches on.
		return matchingBuilder
				.map(builder -> builder.identity(field.getId())
						.label(field.getName()))
				.map(builder -> builder.property(
						TrelloArtifactSchema.IS_CUSTOM_FIELD, true))
				.map(FieldBuilder::create);
	}

	@Nullable
	private FieldBuilder<?, ?> builderForField(TrelloCustomField field) {
		// Types match exactly and case-sensitively; any other value returns null, which
		// convertField turns into an empty Optional.
		switch (field.getType()) {
		case "text":
			return Fields.newStringField();
		case "number":
			return Fields.newDoubleField();
		case "checkbox":
			return Fields.newBooleanField();
		case "date":
			return Fields.newDateTimeField()
					.minValue(TrelloDateConstraints.MIN_DATE_TIME)
					.maxValue(TrelloDateConstraints.MAX_DATE_TIME);
		case "list":
			return Fields.newValueWithLabelField();
		default:
			return null;
		}
	}
}
