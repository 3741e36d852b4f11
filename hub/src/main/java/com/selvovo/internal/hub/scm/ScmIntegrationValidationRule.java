/*
 * Reports an error for an enabled integration of the SCM create style when its first right
 * collection has no text-to-artifact-link mapping. The style check comes first. Disabled
 * integrations and other styles, including SCM update, therefore get an empty list without any
 * collection lookup or mapping search.
 */
package com.selvovo.internal.hub.scm;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationValidationRule;
import com.selvovo.hub.scm.ScmFeatures;
import com.selvovo.internal.hub.scm.error.ScmErrorType;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ScmIntegrationValidationRule extends IntegrationValidationRule {

    private final TextToArtifactLinkMappingFinder textToArtifactLinkMappingFinder;
    private final RepositoryCollectionService repositoryCollectionService;

    @Inject
    ScmIntegrationValidationRule(HubContextService contextService,
            TextToArtifactLinkMappingFinder textToArtifactLinkMappingFinder,
            RepositoryCollectionService repositoryCollectionService) {
        super(contextService);
        this.textToArtifactLinkMappingFinder = textToArtifactLinkMappingFinder;
        this.repositoryCollectionService = repositoryCollectionService;
    }

    @Override
    public List<ApplicationError> validate(Integration integration) {
        // Short-circuit: the mapping lookup runs only for active create integrations, and at most
        // one error is returned.
        if (isActiveScmCreateIntegration(integration) && !hasTextToArtifactLinkMapping(integration)) {
            return ImmutableList.of(createMissingMappingError(integration));
        }
        return ImmutableList.of();
    }

    private boolean isActiveScmCreateIntegration(Integration integration) {
        return integration.isEnabled()
                && ScmFeatures.SCM_CREATE_INTEGRATION_STYLE_ID.equals(integration.getIntegrationStyle().getId());
    }

    private boolean hasTextToArtifactLinkMapping(Integration integration) {
        // A missing right collection id, or a retrieve that yields null, leaves the Optional
        // empty. That counts as no mapping, so it still produces the error.
        return getRightCollection(integration).flatMap(textToArtifactLinkMappingFinder::findMapping).isPresent();
    }

    private Optional<RepositoryCollection> getRightCollection(Integration integration) {
        // Only the first id the right-collection stream yields is checked; any further right
        // collections are ignored.
        return integration.getRightCollectionIds().stream().findFirst().map(repositoryCollectionService::retrieve);
    }

    private ApplicationError createMissingMappingError(Integration integration) {
        return newErrorBuilder(ScmErrorType.NO_CONFIGURED_TEXT_TO_ARTIFACT_LINK_TRANSFORMATION, integration).create();
    }

}
