package com.selvovo.services.rest.model.api;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Class representing a key value in a KeyValueStore. Provides metadata
 * defining the value contained in the KeyValueStore Does not support
 * Confidential KeyValueStores.
 * 
 */
@Schema(name = "RestApiKeyValue", description = "Provides a value for the key in a key value store. This function is not valid "
        + "for Confidential key value store.")
public class RestApiKeyValue {

    @Schema(description = "The value of a key in a key value store.")
    private final String value;

    public String getValue() {
        return value;
    }

    /**
     * Holds one value from a non-confidential store. The value is stored as given, with no null
     * check.
     */
    public RestApiKeyValue(String value) {
        super();
        this.value = value;
    }

}
