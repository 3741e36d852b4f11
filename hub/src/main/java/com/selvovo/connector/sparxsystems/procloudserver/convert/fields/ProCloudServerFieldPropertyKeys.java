/*
 * Holds the keys of custom properties that the converters attach to field builders: the namespace
 * string, whether a string field holds a person, and a generated-tag flag.
 */
package com.selvovo.connector.sparxsystems.procloudserver.convert.fields;

import com.selvovo.artifacts.schema.FieldPropertyKey;

public final class ProCloudServerFieldPropertyKeys {
    public static final FieldPropertyKey<String> NAMESPACE = FieldPropertyKey.stringProperty("namespace");
    public static final FieldPropertyKey<Boolean> IS_PERSON = FieldPropertyKey.booleanProperty("isPerson");
    public static final FieldPropertyKey<Boolean> IS_GENERATED_TAG_FIELD = FieldPropertyKey
            .booleanProperty("is-generated-tag-field");

    private ProCloudServerFieldPropertyKeys() {
    }
}
