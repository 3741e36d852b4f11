/*
 * Looks up the flow set for one standard field in a supplied flow list, on behalf of an
 * integration and one of its source collections.
 */
package com.selvovo.internal.hub.integration;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates.standardField;

import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationFlowService;

import java.util.List;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

@Component
public class DefaultIntegrationFlowService implements IntegrationFlowService {

    /**
     * Returns the flow of the first entry whose model field is that standard field. The list is
     * consulted only when at least one collection pair has collectionId as its source. Otherwise,
     * or when no entry matches, the result is NEVER.
     */
    @Override
    public FieldFlow.Flow getFlow(Integration integration, String collectionId,
            StandardField field, List<FieldFlow> fieldFlow) {
        checkNotNull(integration, "Must provide integration");
        checkNotNull(collectionId, "Must provide collectionId");
        checkNotNull(field, "Must provide field");
        checkNotNull(fieldFlow, "Must provide fieldFlow");

        return getFlows(integration, collectionId, fieldFlow)
                .filter(flow -> isFlowForField(flow, field))
                .map(FieldFlow::getFlow)
                .findFirst()
                .orElse(FieldFlow.Flow.NEVER);
    }

    /**
     * The same list is streamed once per matching pair, so two matching pairs give it twice;
     * findFirst still returns the first match in the list.
     */
    private Stream<FieldFlow> getFlows(Integration integration, String collectionId, List<FieldFlow> fieldFlow) {
        return integration.getCollectionPairs().stream()
                .filter(pair -> pair.getSourceCollectionId().equals(collectionId))
                .flatMap(pair -> fieldFlow.stream());
    }

    private boolean isFlowForField(FieldFlow fieldFlow, StandardField field) {
        return standardField(field).test(fieldFlow.getModelField());
    }

}
