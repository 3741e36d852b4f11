/*
 * Saves one scope's field definitions into artifact schema scope state as a single JSON string,
 * and reads them back. storeFieldsInCache serializes a QaSymphonyFieldCollectionCacheEntry with a
 * default Gson and passes it to the given cache operation under FIELDS_BY_SCOPE.
 * getFieldsFromCache reads that string, parses it into the same entry type and returns only its
 * field list.
 */
package com.selvovo.connector.qasymphony.qtestmanager.repository;

import com.google.common.annotations.VisibleForTesting;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeState;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateKey;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyField;

import java.util.List;

public class QaSymphonyFieldCacheAccessor {

	@VisibleForTesting
	static final ArtifactSchemaScopeStateKey<String> FIELDS_BY_SCOPE = ArtifactSchemaScopeStateKey
			.createStringKey("FIELDS_BY_SCOPE");

	void storeFieldsInCache(QaSymphonyCacheOperation cacheOperation, QaSymphonyFieldCollectionCacheEntry fields) {
		String json = createJson(fields);
		cacheOperation.storeData(FIELDS_BY_SCOPE, json);
	}

	public List<QaSymphonyField> getFieldsFromCache(ArtifactSchemaScopeState artifactSchemaScopeState) {
		String json = artifactSchemaScopeState.get(FIELDS_BY_SCOPE);
		// Throws NullPointerException when the parsed entry has no field list.
		return createListOfFields(json).getFields();
	}

	private QaSymphonyFieldCollectionCacheEntry createListOfFields(String json) {
		return createGson().fromJson(json, QaSymphonyFieldCollectionCacheEntry.class);
	}

	private String createJson(Object object) {
		Gson gson = createGson();
		return gson.toJson(object);
	}

	private Gson createGson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		return gsonBuilder.create();
	}

}
