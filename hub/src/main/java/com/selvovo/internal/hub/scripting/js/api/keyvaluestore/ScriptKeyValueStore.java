/*
 * Gives scripts read access to named key-value stores, as JSON text or single values. Each public
 * method first looks up the store by name. It then rejects plain stores when the plain-store
 * feature is not licensed. retrievePairs also refuses confidential stores. Store fields act as
 * keys: each field's label is the key name, and the store attribute for that field is the value.
 */
package com.selvovo.internal.hub.scripting.js.api.keyvaluestore;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStore;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStoreService;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStoreType;
import com.selvovo.hub.scripting.license.ScriptingFeatures;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Class that exposes a KeyValueStoreService to JS.
 * 
 */
public class ScriptKeyValueStore {
    /**
     * Nulls are serialized, so a key whose value is null still appears in the output, e.g.
     * {"a":null} rather than {}.
     */
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final KeyValueStoreService service;
    private final LicensedFeatureService licensedFeatureService;

    /**
     * Constructor taking the {@link KeyValueStoreService} to delegate to.
     * 
     * @param service
     * @param licensedFeatureService
     */
    public ScriptKeyValueStore(KeyValueStoreService service, LicensedFeatureService licensedFeatureService) {
        this.service = service;
        this.licensedFeatureService = licensedFeatureService;
    }

    /**
     * Retrieves all pairs of a {@link KeyValueStore} by name.
     * 
     * @param name
     * @return the KVS's pairs, as a JSON string
     */
    public String retrievePairs(@Nullable String name) {
        // Null is rejected here with a readable message, so the checkNotNull that follows cannot
        // throw.
        Preconditions.checkArgument(name != null, "A store name must be provided");
        KeyValueStore store = service.retrieveByName(Preconditions.checkNotNull(name));
        checkStoreLicensedAccess(store);
        checkStoreAccessRetrievePairs(store);
        Map<String, String> pairs = new HashMap<String, String>();
        // Labels become the map keys. If two fields share a label, the later one in schema order
        // overwrites the earlier. The key order in the JSON is not fixed.
        store.getSchema().getFields().forEach(field -> pairs.put(field.getLabel(), store.getAttribute((Field<String>) field)));

        return gson.toJson(pairs);
    }

    /**
     * Retrieves a single value of a {@link KeyValueStore} by key.
     * 
     * @param storeName
     * @param key
     * @return the key's value, which may be <code>null</code>
     * @throws NotFoundException
     *             if the store has no such key
     */
    public @Nullable String retrieveValue(@Nullable String storeName, @Nullable String key) {
        Preconditions.checkArgument(key != null, "A key must be provided");
        Preconditions.checkArgument(storeName != null, "A store name must be provided");

        KeyValueStore store = service.retrieveByName(Preconditions.checkNotNull(storeName));
        checkStoreLicensedAccess(store);
        // Matches by label, not by identity. With duplicate labels, findAny may pick any of the
        // matching fields. A missing key throws NotFoundException, while a present key with a null
        // value returns null.
        Field<?> field = store.getSchema().getFields().stream().filter(f -> f.getLabel().equals(key)).findAny()
                .orElseThrow(() -> new NotFoundException(
                        MessageFormat.format("Value for key ''{0}'' in store ''{1}'' not found.", key, storeName)));
        return store.getAttribute((Field<String>) field);
    }

    private void checkStoreLicensedAccess(KeyValueStore store) {
        // Only PLAIN stores depend on the license. Stores of any other type pass this check
        // regardless.
        if (KeyValueStoreType.PLAIN.equals(store.getType())
                && !licensedFeatureService.isLicensed(ScriptingFeatures.PLAIN_KEY_VALUE_STORE_FEATURE)) {
            throw new UnsupportedOperationException(MessageFormat.format(
                    "The store ''{0}'' cannot be used due to a restriction in the license.", store.getName()));
        }
    }

    private void checkStoreAccessRetrievePairs(KeyValueStore store) {
        // Confidential stores can still be read one key at a time through retrieveValue. Only the
        // bulk read is refused.
        if (KeyValueStoreType.CONFIDENTIAL.equals(store.getType())) {
            throw new UnsupportedOperationException(MessageFormat
                    .format("The store ''{0}'' is confidential.  Retrieving all pairs is not allowed.", store.getName()));
        }
    }
}
