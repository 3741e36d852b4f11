/*
 * Converts a RepositoryCollectionModelMapping to and from a JSON object with two keys: an id and a
 * list of state-transition ids. Both directions use the same key constants, so a mapping written
 * here can be read back.
 */
package com.selvovo.internal.hub.collection;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMapping;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMappingBuilder;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

public class RepositoryCollectionModelMappingTypeAdapter extends AbstractTypeAdapter<RepositoryCollectionModelMapping> {

	private static final String ID = "id";
	/**
	 * The JSON key differs from the Java property stateTransitionConfigurationIds. Changing this
	 * string changes which key is written and which key is accepted.
	 */
	private static final String STATE_TRANSITION_MODEL_IDS= "stateTransitionModelIds";

	private final Gson gson;

	public RepositoryCollectionModelMappingTypeAdapter(Gson gson) {
		this.gson = Preconditions.checkNotNull(gson);

	}

	@Override
	protected void writeValue(JsonWriter jsonWriter, RepositoryCollectionModelMapping modelMapping) throws IOException {
		jsonWriter.beginObject();
		{
			JsonMapWriter mapWriter = JsonMapWriter.create(gson, jsonWriter);
			mapWriter.write(ID, modelMapping.getId());
			mapWriter.write(STATE_TRANSITION_MODEL_IDS, List.class, modelMapping.getStateTransitionConfigurationIds());
		}
		jsonWriter.endObject();
	}

	@Override
	protected RepositoryCollectionModelMapping readValue(JsonReader jsonReader) throws IOException {
		jsonReader.beginObject();
		{
			JsonMapReader mapReader = JsonMapReader.create(gson, jsonReader);
			RepositoryCollectionModelMappingBuilder bldr = RepositoryCollectionModelMapping.builder();
			// Each branch consumes the value of the name it matched, so the loop moves forward
			// until peekNextName returns null. A key that is not listed throws, so any extra key
			// makes the whole read fail. Keys that are missing are left to the builder.
			while (mapReader.peekNextName() != null) {
				String name = mapReader.peekNextName();
				if (ID.equals(name)) {
					bldr.id(mapReader.readString(ID));
				} else if (STATE_TRANSITION_MODEL_IDS.equals(name)) {
					bldr.stateTransitionConfigurationIds(mapReader.readList(STATE_TRANSITION_MODEL_IDS, String.class));
				}else {
					throw new IllegalStateException(MessageFormat.format("Unexpected name \"{0}\".", name));
				}
			}

			// The closing brace must be consumed after the loop, so the reader sits past this
			// object before the next value is read.
			jsonReader.endObject();
			return bldr.create();
		}
	}
}
