/*
 * Validation rule that reports a repository whose connector kind is not licensed. validate reads
 * the connector kind from the repository handle and asks the licensed-connector service about it.
 * On refusal it adds one error carrying a context built from the repository and a message naming
 * the kind, so the result holds either no error or exactly one.
 */
package com.selvovo.internal.services.repository;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.configuration.validation.ValidationRule;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.repository.license.LicensedConnectorService;
import com.selvovo.internal.services.error.ApplicationErrorType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Verifies that a {@link ArtifactRepository} is valid with respect to licensing
 */
@Component
public class ArtifactRepositoryLicenseValidationRule extends ValidationRule<ArtifactRepository> {

    private final HubContextService contextService;
    private final LicensedConnectorService licensedConnectorService;

    @Inject
    ArtifactRepositoryLicenseValidationRule(HubContextService contextService,
            LicensedConnectorService licensedConnectorService) {
        super();
        this.contextService = contextService;
        this.licensedConnectorService = licensedConnectorService;
    }

    @Override
    public List<ApplicationError> validate(ArtifactRepository repository) {
        // A null repository fails fast with NullPointerException before any lookup.
        checkNotNull(repository);
        // Always a new list: empty when the connector is licensed, one error otherwise.
        List<ApplicationError> errors = new ArrayList<ApplicationError>();
        String connectorKind = repository.toHandle().getConnectorKind();
        validateConnectorLicense(errors, repository, connectorKind);
        return errors;
    }

    private void validateConnectorLicense(List<ApplicationError> errors, ArtifactRepository repository,
            String connectorKind) {
        if (!licensedConnectorService.isLicensed(connectorKind)) {
            // For a connector kind named sample, the detail reads: Connections to repositories of
            // type sample are not licensed.
            errors.add(ApplicationError.builder(ApplicationErrorType.CONNECTOR_NOT_LICENSED).causeContext(
                    contextService.create(repository)).detailMessage(
                    MessageFormat.format("Connections to repositories of type {0} are not licensed.", connectorKind))
                    .create());
        }
    }

}
