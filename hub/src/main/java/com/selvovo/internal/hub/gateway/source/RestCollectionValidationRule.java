/*
 * Validates a RestCollection before it is accepted. Every failing check adds its own
 * ApplicationError, each carrying a context created from the collection. The returned list is
 * empty when the collection passes.
 */
package com.selvovo.internal.hub.gateway.source;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.configuration.validation.ValidationRule;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.gateway.source.RestCollection;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class RestCollectionValidationRule extends ValidationRule<RestCollection> {

    private final HubContextService contextService;
    private final DeploymentEnvironmentService deploymentEnvironmentService;

    @Inject
    RestCollectionValidationRule(HubContextService contextService,
            DeploymentEnvironmentService deploymentEnvironmentService) {
        this.contextService = Preconditions.checkNotNull(contextService);
        this.deploymentEnvironmentService = Preconditions.checkNotNull(deploymentEnvironmentService);
    }

    /**
     * Runs both checks independently, so one collection can report both the missing artifact model
     * and the missing token together.
     */
    @Override
    public List<ApplicationError> validate(RestCollection restCollection) {
        ImmutableList.Builder<ApplicationError> errors = ImmutableList.builder();

        if (restCollection.getArtifactModelId() == null) {
            errors.add(createApplicationError(LinkErrorType.REST_COLLECTION_MUST_CONFIGURE_ARTIFACT_MODEL,
                    restCollection));
        }

        // A token is required only when the deployment environment is hosted; other environments
        // accept a collection without a token.
        if (deploymentEnvironmentService.get().isHosted() && restCollection.getToken() == null) {
            errors.add(createApplicationError(LinkErrorType.REST_COLLECTION_MUST_USE_TOKEN, restCollection));
        }

        return errors.build();
    }

    /**
     * Attaches a context built from the collection so the error can be traced to this element.
     */
    private ApplicationError createApplicationError(LinkErrorType errorType, RestCollection restCollection) {
        return ApplicationError.builder(errorType).causeContext(contextService.create(restCollection)).create();
    }

}
