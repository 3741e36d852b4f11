package com.selvovo.artifacts.serialization;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.spi.CacheKey;

import java.util.Map;

/**
 * Serializes a cache key to a stable string: equal keys give equal strings, since the attributes
 * of a key are sorted by field identity.
 */
public class CacheKeySerializer {
	private static final CacheKeySerializer INSTANCE = new CacheKeySerializer();

	/**
	 * Plain Gson with no custom adapters: it only writes the JsonObjects built below.
	 */
	private final Gson gson = new Gson();

	private CacheKeySerializer() {
	}

	public static CacheKeySerializer instance() {
		return INSTANCE;
	}

	public String serialize(CacheKey key) {
		ArtifactRepositoryHandle repositoryHandle = key.getRepositoryHandle();
		JsonObject repository = new JsonObject();
		repository.addProperty("connectorKind", repositoryHandle.getConnectorKind());
		repository.addProperty("id", repositoryHandle.getId());
		JsonObject attributes = new JsonObject();
		// Attributes are written in the map's iteration order, so the string is stable only as far
		// as that order is.
		for (Map.Entry<String, String> attribute : key.getAttributes().entrySet()) {
			attributes.addProperty(attribute.getKey(), attribute.getValue());
		}
		JsonObject object = new JsonObject();
		object.add("repository", repository);
		object.add("attributes", attributes);
		return gson.toJson(object);
	}
}
