/*
 * Converts conditional field flow lists between the integration service model and the REST model
 * for a collection pair. Outbound, the lists are fetched from the field flow service, each
 * predicate is converted, and each field flow is marked valid or not using the valid flow
 * provider. Inbound, REST flows are resolved against a schema and filtered, and then passed
 * through the service's implicit-flow filter for the two collection ids. In both directions the
 * comments, attachments and test steps fields are dropped from the flows.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.ConditionalFieldFlowList;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.FieldFlowService;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.services.rest.model.RestArtifactFilterPredicate;
import com.selvovo.services.rest.model.RestConditionalFieldFlowList;
import com.selvovo.services.rest.model.RestFieldFlow;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ConditionalFieldFlowListConverter {

    private final ArtifactFilterPredicateConverter artifactFilterPredicateConverter;
    private final FieldFlowConverter fieldFlowConverter;
    private final FieldFlowService fieldFlowService;
    private final ValidFieldFlowProvider validFieldFlowProvider;

    @Inject
    ConditionalFieldFlowListConverter(ArtifactFilterPredicateConverter artifactFilterPredicateConverter,
            FieldFlowConverter fieldFlowConverter, FieldFlowService fieldFlowService,
            ValidFieldFlowProvider provider) {
        this.artifactFilterPredicateConverter = artifactFilterPredicateConverter;
        this.fieldFlowConverter = fieldFlowConverter;
        this.fieldFlowService = fieldFlowService;
        this.validFieldFlowProvider = provider;
    }

    /**
     * Produces one REST entry for each conditional list that the service holds for the pair, in
     * the order the service returns them.
     */
    public List<RestConditionalFieldFlowList> toRest(CollectionPair pair) {
        return fieldFlowService.getConditionalFieldFlowLists(pair).stream()
                .map(conditionalFieldFlowList -> toRest(pair, conditionalFieldFlowList)).collect(Collectors.toList());
    }

    private RestConditionalFieldFlowList toRest(CollectionPair pair,
            ConditionalFieldFlowList conditionalFieldFlowList) {

        // The service predicate is wrapped with Optional.ofNullable, since getArtifactFilterPredicate
        // may return null here.
        RestArtifactFilterPredicate predicate = artifactFilterPredicateConverter.convert(Optional
                .ofNullable(conditionalFieldFlowList.getArtifactFilterPredicate()));
        // Validity is computed once per list from its unfiltered field flows. Each flow is then
        // looked up with contains, which relies on FieldFlow equality.
        List<FieldFlow> validFieldFlow = validFieldFlowProvider.getValidFieldFlows(pair,
                conditionalFieldFlowList.getFieldFlow());

        // Sub-entity fields are left out of the REST output, and each remaining flow carries
        // whether it appeared in the valid set.
        List<RestFieldFlow> fieldFlows = conditionalFieldFlowList.getFieldFlow().stream()
                .filter(f -> !isSubEntityField(f.getModelField()))
                .map(fieldFlow -> fieldFlowConverter.toRestFieldFlow(fieldFlow,
                        validFieldFlow.contains(fieldFlow)))
                .collect(Collectors.toList());

        return new RestConditionalFieldFlowList(predicate,
                fieldFlows,
                conditionalFieldFlowList.getName());

    }

    public List<ConditionalFieldFlowList> toService(String targetCollectionId, String sourceCollectionId,
            @Nullable List<RestConditionalFieldFlowList> conditionalFieldFlowLists, Optional<Schema> schema) {
        // No field can be resolved without a schema, so a missing schema returns an empty list
        // just as a null input does, and any submitted lists are discarded.
        if (conditionalFieldFlowLists == null || !schema.isPresent()) {
            return Collections.emptyList();
        }
        return conditionalFieldFlowLists.stream()
                .map(conditionalFieldFlowList -> toService(targetCollectionId, sourceCollectionId,
                        conditionalFieldFlowList, schema.get()))
                .collect(Collectors.toList());
    }

    private ConditionalFieldFlowList toService(String targetCollectionId, String sourceCollectionId,
            RestConditionalFieldFlowList conditionalFieldFlowList, Schema schema) {
        Optional<ArtifactFilterPredicate> predicate = artifactFilterPredicateConverter
                .convert(conditionalFieldFlowList.getArtifactFilterPredicate());

        // A null flow list becomes empty. Otherwise each REST flow is converted using the schema,
        // sub-entity fields are removed, and the remainder goes to filterImplicitFieldFlows
        // together with both collection ids.
        List<FieldFlow> fieldFlowList = conditionalFieldFlowList.getFieldFlow() == null ? Collections
                .<FieldFlow> emptyList()
                : fieldFlowService.filterImplicitFieldFlows(targetCollectionId, sourceCollectionId,
                        conditionalFieldFlowList.getFieldFlow()
                                .stream()
                                .map(restFieldFlow -> fieldFlowConverter.toFieldFlow(restFieldFlow, schema))
                                .filter(f -> !isSubEntityField(f.getModelField()))
                                .collect(Collectors.toList()));

        // An absent predicate is stored as null in the service object, which mirrors the
        // Optional.ofNullable wrapping used on the way out.
        return new ConditionalFieldFlowList(predicate.orElse(null),
                fieldFlowList, conditionalFieldFlowList.getName());
    }

    /**
     * True for the standard comments, attachments or test steps field, which both directions
     * exclude from field flows.
     */
    private boolean isSubEntityField(FieldDescriptor<?> field) {

        return FieldDescriptorPredicates.standardField(StandardFields.COMMENTS)
                .or(FieldDescriptorPredicates.standardField(StandardFields.ATTACHMENTS))
                .or(FieldDescriptorPredicates.standardField(TestManagementStandardFields.TEST_STEPS))
                .test(field);
    }

}
