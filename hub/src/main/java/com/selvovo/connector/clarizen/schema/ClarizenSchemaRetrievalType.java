package com.selvovo.connector.clarizen.schema;

/**
 * Selects which field set the schema retriever builds; the query language search definition asks
 * for QUERY_SEARCH_SCHEMA.
 */
public enum ClarizenSchemaRetrievalType {
    /** Artifact reading schema */
    ARTIFACT_SCHEMA,

    /** Artifact creation schema */
    CREATION_SCHEMA,

    /** Field list used for query language / searches/ */
    QUERY_SEARCH_SCHEMA;
}
