/*
 * Immutable view of a key value store for the REST API: a name, an id and an optional map of
 * content. The constructor stores its arguments without checks or copies, so the content map is
 * shared with the caller and null content stays null.
 */
package com.selvovo.services.rest.model.api;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Class representing the metadata about a KeyValueStore. Provides methods to
 * compose the metadata of a given KeyValueStore. Does not support Confidential
 * KeyValueStores.
 * 
 * 
 */
@Schema(name = "KeyValueStore", description = "Provides metadata relating to the key value store. This function is not valid "
        + "for Confidential key value store.")
public class RestApiKeyValueStore {

    @Schema(description = "The key value store name.")
    private final String name;

    @Schema(description = "The key value store ID.")
    private final String id;

    /**
     * Values are typed as Object, so callers must inspect or cast each entry themselves.
     */
    @Nullable
    @Schema(description = "The key value store content.")
    private final Map<String, Object> content;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    @Nullable
    public Map<String, Object> getContent() {
        return content;
    }

    public RestApiKeyValueStore(String name, String id, @Nullable Map<String, Object> content) {
        super();
        this.name = name;
        this.id = id;
        // The map is held by reference, so any later change the caller makes to it is visible
        // through getContent.
        this.content = content;
    }
}
