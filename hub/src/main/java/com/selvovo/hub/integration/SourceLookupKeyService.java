package com.selvovo.hub.integration;

import com.selvovo.artifacts.schema.StandardField;

/**
 * Chooses the field of the source collection whose value is used to look up the target artifacts.
 */
public interface SourceLookupKeyService {

    /**
     * Gives each collection pair of the integration that has no source lookup key field the first of the given
     * standard fields found in the model of its source collection.
     * 
     * @return the integration with the fields set, or the given one when none was changed
     */
    Integration initializeField(Integration integration, StandardField<?>... candidateFields);
}
