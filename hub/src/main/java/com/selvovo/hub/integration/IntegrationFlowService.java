package com.selvovo.hub.integration;

import com.selvovo.artifacts.schema.StandardField;

import java.util.List;

/**
 * The flow is read inward toward the given collection, meaning the backward direction from it.
 */
public interface IntegrationFlowService {
    /**
     * Returns the flow of the provided field inwards to the collection identified by {@code collectionId}. That is,
     * in the backwards direction
     *
     * @param integration must not be {@code null}
     * @param collectionId must not be {@code null}
     * @param modelField must not be {@code null}
     *
     * @return the {@code FieldFlow.Flow} of the field
     */
    FieldFlow.Flow getFlow(Integration integration, String collectionId, StandardField modelField, List<FieldFlow> fieldFlowMap);
}
