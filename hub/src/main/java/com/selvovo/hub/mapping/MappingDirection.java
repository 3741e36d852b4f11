/*
 * Names the two directions data can move between a collection and a model.
 */
package com.selvovo.hub.mapping;

public enum MappingDirection {
    COLLECTION_TO_MODEL, MODEL_TO_COLLECTION;
}
