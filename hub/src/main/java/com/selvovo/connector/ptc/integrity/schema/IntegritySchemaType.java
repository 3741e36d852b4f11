package com.selvovo.connector.ptc.integrity.schema;

/**
 * Defines the schema type to create.
 */
public enum IntegritySchemaType {

    /**
     * Schema is used to create artifacts.
     */
    CREATION,

    /**
     * Schema used for standard artifact retrieval.
     */
    STANDARD,

    /**
     * Schema used to transition an artifact.
     */
    TRANSITION,

    /**
     * Schema used when retrieving artifacts using the query language.
     */
    QUERY_LANGUAGE_RETRIEVAL;

}
