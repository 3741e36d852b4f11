package com.selvovo.artifacts.serialization.types;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.selvovo.artifacts.serialization.SerializationException;
import com.selvovo.artifacts.types.Revision;

import java.text.MessageFormat;

/**
 * Serializes a revision to a JSON string and back.
 */
public class RevisionSerializer {
	private static final RevisionSerializer INSTANCE = new RevisionSerializer();

	/**
	 * A hierarchy adapter, so subclasses of Revision are handled by RevisionTypeAdapter too.
	 */
	private final Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(Revision.class, new RevisionTypeAdapter())
			.create();

	public static RevisionSerializer instance() {
		return INSTANCE;
	}

	public String serialize(Revision revision) {
		return gson.toJson(revision, Revision.class);
	}

	public Revision deserialize(String serializedRevision) {
		try {
			Revision revision = gson.fromJson(serializedRevision, Revision.class);
			// Gson gives null for empty input, which is reported here instead of being returned.
			if (revision == null) {
				throw new SerializationException(MessageFormat.format("Not a revision: {0}", serializedRevision), null);
			}
			return revision;
		} catch (JsonParseException | IllegalStateException e) {
			throw new SerializationException(MessageFormat.format("Cannot read revision {0}", serializedRevision), e);
		}
	}
}
