/*
 * Turns a JSON array from a batch card request into a TrelloBatchCardResponseCollection when Gson
 * deserializes that type; writing back to JSON is refused. read peeks at the first token, and
 * createResponse parses only an array, element by element. A string element becomes an entry built
 * from that string, and an object element is handed back to the shared Gson instance. Any other
 * token is logged at debug level and skipped.
 */
package com.selvovo.connector.trello.rest;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.selvovo.connector.trello.model.TrelloBatchCardResponseCollection;
import com.selvovo.connector.trello.model.TrelloBatchCardResponseEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TrelloBatchCardResponseCollectionTypeAdapter extends TypeAdapter<TrelloBatchCardResponseCollection> {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(TrelloBatchCardResponseCollectionTypeAdapter.class);
	/**
	 * The Gson that asked for this adapter, reused so that object elements go through its
	 * registered adapters.
	 */
	private final Gson gson;

	public TrelloBatchCardResponseCollectionTypeAdapter(Gson gson) {
		this.gson = gson;
	}

	@Override
	@Nullable
	public TrelloBatchCardResponseCollection read(@Nullable JsonReader reader) throws IOException {
		if (reader == null) {
			return null;
		}

		final JsonToken jsonToken = reader.peek();

		final TrelloBatchCardResponseCollection returnValue;
		if (Objects.equals(jsonToken, JsonToken.BEGIN_ARRAY)) {
			returnValue = createResponse(reader);
		} else {
			// Anything but an array yields null, and peek has not consumed the token.
			returnValue = null;
		}

		return returnValue;
	}

	/**
	 * Consumes the whole array, from the opening bracket to the closing one, and keeps elements in
	 * array order.
	 */
	private TrelloBatchCardResponseCollection createResponse(JsonReader reader) throws IOException {
		List<TrelloBatchCardResponseEntry> entryList = new ArrayList<>();

		reader.beginArray();
		while (reader.hasNext()) {
			JsonToken token = reader.peek();

			if (Objects.equals(token, JsonToken.STRING)) {
				entryList.add(new TrelloBatchCardResponseEntry(reader.nextString()));
				continue;
			}

			if (Objects.equals(token, JsonToken.BEGIN_OBJECT)) {
				TrelloBatchCardResponseEntry entry = gson.fromJson(reader, TrelloBatchCardResponseEntry.class);
				entryList.add(entry);
				continue;
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Token is of type: {}", token.name());
			}
			// Skipping keeps the reader aligned so the loop can go on; for example ["x", 5, {...}]
			// yields two entries, the 5 being dropped.
			reader.skipValue();
		}

		reader.endArray();
		return new TrelloBatchCardResponseCollection(entryList);
	}

	@Override
	public void write(@Nullable JsonWriter out, @Nullable TrelloBatchCardResponseCollection value) throws IOException {
		throw new UnsupportedOperationException("Not supporting converting responses back to JSON.");
	}
}
