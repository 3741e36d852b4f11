/*
 * Sanitizes configuration entities. Anything that is not a KeyValueStore is returned unchanged,
 * and so is a KeyValueStore of any type other than CONFIDENTIAL. A CONFIDENTIAL store is replaced
 * by a new store with the same id, name and type but a schema with no fields.
 */
package com.selvovo.internal.hub.scripting.keyvaluestore;

import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.hub.configuration.ConfigurationEntitySanitizer;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStore;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStoreType;

import org.springframework.stereotype.Component;

/**
 * Sanitizes {@link KeyValueStore} by removing all field definitions when the store type is
 * {@link KeyValueStoreType#CONFIDENTIAL}.
 */
@Component
public class KeyValueStoreSanitizer implements ConfigurationEntitySanitizer {

	@Override
	public Object sanitize(Object entity) {
		if (entity instanceof KeyValueStore) {
			KeyValueStore kvs = KeyValueStore.class.cast(entity);
			// Calling equals on the constant makes a null type compare false, so such a store is
			// returned unchanged.
			if (KeyValueStoreType.CONFIDENTIAL.equals(kvs.getType())) {
				// The copy is built from a schema with no fields and no attributes are set on the
				// builder, so neither field definitions nor values are carried over.
				return KeyValueStore.builder(Schemas.schemaWithFields()).id(kvs.getId()).name(kvs.getName())
						.type(kvs.getType()).create();
			}
			return kvs;
		}
		return entity;
	}
}
