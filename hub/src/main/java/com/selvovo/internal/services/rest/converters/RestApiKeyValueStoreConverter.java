/*
 * Converts key value stores between the stored form, a schema of fields plus attributes keyed by
 * field id, and the API form, a flat map from label to value. Reading maps each schema field's
 * label to its attribute as text. Writing turns each non-null content entry into a String field
 * whose id is its position, and stores the value under that id.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Strings;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStoreType;
import com.selvovo.services.rest.model.RestField;
import com.selvovo.services.rest.model.RestKeyValueStore;
import com.selvovo.services.rest.model.RestSchema;
import com.selvovo.services.rest.model.WebServicePreconditions;
import com.selvovo.services.rest.model.api.RestApiKeyValueStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class RestApiKeyValueStoreConverter {

	public RestApiKeyValueStore toRestApiKeyValueStore(RestKeyValueStore store) {
		return new RestApiKeyValueStore(store.getName(), store.getId(), toRestApiKeyValueStoreContent(store));
	}

	/**
	 * The name must be non-empty and the content non-null. The store is typed PLAIN in every case,
	 * and the id is set only when one is given.
	 */
	public RestKeyValueStore toRestKeyValueStore(RestApiKeyValueStore restApiKeyValueStore, @Nullable String id) {
		WebServicePreconditions.validateNotNullOrEmpty(restApiKeyValueStore.getName(),
				"Key value store must have a name.");

		WebServicePreconditions.validateNotNull(restApiKeyValueStore.getContent(),
				"Key value store must have content.");

		RestKeyValueStore targetStore = new RestKeyValueStore();
		targetStore.setName(restApiKeyValueStore.getName());
		targetStore.setType(KeyValueStoreType.PLAIN.name());

		List<RestField> restFields = getRestFields(restApiKeyValueStore);
		RestSchema schema = new RestSchema();
		schema.setFields(restFields);

		targetStore.setSchema(schema);
		targetStore.setAttributes(getAttributes(restApiKeyValueStore, restFields));

		if (null != id) {
			targetStore.setId(id);
		}
		return targetStore;
	}

	/**
	 * A missing schema or field list yields an empty map, and when two fields share a label the
	 * later one's value wins.
	 */
	private Map<String, Object> toRestApiKeyValueStoreContent(RestKeyValueStore store) {
		Map<String, Object> keyValueMap = new HashMap<>();
		RestSchema schema = store.getSchema();
		if (null != schema) {
			List<RestField> restFields = schema.getFields();
			if (null != restFields) {
				for (RestField field : restFields) {
					// Attribute values are converted to String. A field with no stored attribute is
					// shown as "" rather than null.
					keyValueMap.put(field.getLabel(), Strings.nullToEmpty(Objects.toString(store.getAttribute(field.getId()), null)));
				}
			}
		}
		return keyValueMap;
	}

	/**
	 * Ids are counters written as strings and advance over non-null entries only. Example: {a: 1,
	 * b: null, c: 2} gives fields 0/a and 1/c, numbered in the content map's iteration order.
	 */
	private List<RestField> getRestFields(RestApiKeyValueStore restApiKeyValueStore) {
		List<RestField> restFields = new ArrayList<>();
		if (restApiKeyValueStore.getContent() != null) {
			Integer count = 0;
			for (Map.Entry<String, Object> entry : restApiKeyValueStore.getContent().entrySet()) {
				if (null != entry.getValue()) {
					RestField restField = new RestField((count++).toString(), entry.getKey(), "String");
					restFields.add(restField);
				}
			}
		}
		return restFields;
	}

	/**
	 * Looks each field's value up again by label and stores it under the field id, pairing with
	 * the ids made by getRestFields.
	 */
	private Map<String, Object> getAttributes(RestApiKeyValueStore restApiKeyValueStore, List<RestField> restFields) {

		Map<String, Object> attributes = new HashMap<>();
		for (RestField field : restFields) {
			attributes.put(field.getId(), restApiKeyValueStore.getContent().get(field.getLabel()));

		}
		return attributes;
	}
}
