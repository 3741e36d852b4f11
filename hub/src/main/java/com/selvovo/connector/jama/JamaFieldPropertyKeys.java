/*
 * Holds three string field property keys for Jama relationship type, relationship direction and
 * lookup type, used to attach these values to fields.
 */
package com.selvovo.connector.jama;

import com.selvovo.artifacts.schema.FieldPropertyKey;

public class JamaFieldPropertyKeys {

    public static final FieldPropertyKey<String> KEY_RELATIONSHIP_TYPE_ID = FieldPropertyKey
            .stringProperty("relationshipTypeId");
    
    public static final FieldPropertyKey<String> KEY_RELATIONSHIP_DIRECTION = FieldPropertyKey
            .stringProperty("relationshipDirection");
    
    /**
     * This key is hyphenated while the two above are camelCase; lookups must use these exact
     * spellings.
     */
    public static final FieldPropertyKey<String> KEY_LOOKUP_TYPE_ID = FieldPropertyKey
            .stringProperty("lookup-type-id");

    private JamaFieldPropertyKeys() {
    }
}
