/*
 * Writes one custom field value of a card with a PUT to that field's item route, using a client
 * copy that serializes payloads through Gson. The payload shape depends on the value and the
 * field: null sends empty idValue and value, a ValueWithLabel field sends the value as idValue,
 * and any other field wraps it in a value update object under "value".
 */
package com.selvovo.connector.trello.crud;

import com.google.common.collect.ImmutableMap;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.trello.model.TrelloCustomFieldValueUpdate;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Trello custom field updating is handled a bit differently to others. The attribute payload needs to be a slightly
 * different format.
 */
public class TrelloCustomFieldWriter {

	private static final ImmutableMap<String, Object> EMPTY_VALUE = ImmutableMap.of("idValue", "", "value", "");

	private final RestClient client;

	public TrelloCustomFieldWriter(RestClient client) {

		// Only the wrapped client is kept, so every write from this class goes through the Gson
		// request processor.
		this.client = client.with(
				new RequestProcessor(new GsonSerializer(new GsonBuilder())));
	}

	public void write(Field<?> field, @Nullable String value) {
		Map<String, Object> payload = constructPayload(field, value);

		client.createPut("/card/{#id}/customField/{fieldId}/item", field.getIdentity())
				.execute(Void.class, payload);
	}

	private Map<String, Object> constructPayload(Field<?> field, @Nullable String value) {

		if (value == null) {
			return EMPTY_VALUE;
		}

		if (field.getType().equals(ValueWithLabel.class)) {
			return ImmutableMap.of("idValue", value);
		} else {

			return ImmutableMap.of("value", new TrelloCustomFieldValueUpdate(field, value));
		}
	}

}
