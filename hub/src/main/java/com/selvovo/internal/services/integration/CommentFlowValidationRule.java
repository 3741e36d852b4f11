/*
 * Checks that each comment flow of every collection pair sets its visibility options in step with
 * what the paired collections support. For each pair, both collections are fetched once and every
 * comment flow is tested against them. Each failing flow adds one error naming the source and
 * target collections. Support for comment visibility is asked of the capabilities service, and
 * only repository collections can have it.
 */
package com.selvovo.internal.services.integration;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionCapabilitiesService;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.CommentFlow;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationValidationRule;
import com.selvovo.internal.services.error.ApplicationErrorType;

import java.text.MessageFormat;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * A validation rule for validating a collection pair's comment flow setting.
 */
@Component
public class CommentFlowValidationRule extends IntegrationValidationRule {

    private final RepositoryCollectionCapabilitiesService capabilitiesService;
    private final CollectionService collectionService;

    @Inject
    CommentFlowValidationRule(HubContextService contextService,
            RepositoryCollectionCapabilitiesService capabilitiesService, CollectionService collectionService) {
        super(contextService);
        this.capabilitiesService = capabilitiesService;
        this.collectionService = collectionService;
    }

    @Override
    public List<ApplicationError> validate(Integration integration) {
        ImmutableList.Builder<ApplicationError> builder = ImmutableList.builder();
        for (CollectionPair pair : integration.getCollectionPairs()) {
            validateCommentFlow(builder, integration, pair);
        }
        return builder.build();
    }

    private void validateCommentFlow(ImmutableList.Builder<ApplicationError> builder, Integration integration,
            CollectionPair pair) {
        Collection source = collectionService.retrieve(pair.getSourceCollectionId());
        Collection target = collectionService.retrieve(pair.getTargetCollectionId());
        pair.getCommentFlow().forEach(
                flow -> validateCommentFlow(builder, integration, source, target, flow));
    }

    /**
     * A flow is valid only when each visibility is specified exactly where its collection supports
     * it: the flow visibility is checked against the source and the creation visibility against
     * the target. For example, if the source supports visibility but the flow visibility is
     * UNSPECIFIED, the first comparison is true == true and an error is added. If the source lacks
     * support and the flow visibility is UNSPECIFIED, the comparison is false == true and the
     * check passes.
     */
    private void validateCommentFlow(ImmutableList.Builder<ApplicationError> builder, Integration integration,
            Collection source, Collection target, CommentFlow flow) {
        if (supportsCommentVisibility(source) == commentFlowVisibilityIsUnspecified(flow)
                || supportsCommentVisibility(target) == commentCreationVisibilityIsUnspecified(flow)) {
            String message = MessageFormat.format(
                    "Integration comment flow for collections \"{0}\" to \"{1}\" is invalid.", source.getName(),
                    target.getName());
            builder.add(newErrorBuilder(ApplicationErrorType.INVALID_COMMENT_FLOW, integration).detailMessage(message)
                    .create());
        }
    }

    /**
     * Collections that are not repository collections count as lacking comment visibility, so
     * their flows must leave the matching visibility UNSPECIFIED.
     */
    private boolean supportsCommentVisibility(Collection collection) {
        return collection instanceof RepositoryCollection
                && capabilitiesService.supportsCommentVisibility((RepositoryCollection) collection);
    }

    private boolean commentFlowVisibilityIsUnspecified(CommentFlow flow) {
        return flow.getAllowFlowCommentsVisibility() == CommentFlow.Visibility.UNSPECIFIED;
    }

    private boolean commentCreationVisibilityIsUnspecified(CommentFlow flow) {
        return flow.getCreateWithCommentsVisibility() == CommentFlow.Visibility.UNSPECIFIED;
    }

}
