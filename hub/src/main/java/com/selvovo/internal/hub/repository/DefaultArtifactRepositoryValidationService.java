/*
 * Checks an artifact repository in two stages: first its own field validation, extended with an
 * HTTPS requirement in hosted environments, then a connection check by the connector for the
 * repository's connector kind. validateRepository reports failures as exceptions, while
 * isRepositoryValid returns the same outcome as a boolean. Both share getValidationStatus, which
 * also registers the repository's temporary secrets for masking before validating. A field error
 * stops the check before any connector is looked up.
 */
package com.selvovo.internal.hub.repository;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Throwables;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.InsecureRepositoryConnectionException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.validation.ValidationMessage;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.exceptions.ConnectionValidationException;
import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService;
import com.selvovo.hub.logging.masking.TemporarySecretMaskingContributor;
import com.selvovo.hub.repository.ArtifactRepositoryValidationService;
import com.selvovo.hub.repository.ConnectorDiscoveryService;

import java.util.Locale;
import java.util.Objects;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Default implementation of {@link ArtifactRepositoryValidationService}. Validates connections between Hub and
 * connectors for all kinds of repositories.
 */
@Component
public class DefaultArtifactRepositoryValidationService implements ArtifactRepositoryValidationService {

    private final ConnectorDiscoveryService connectorDiscoveryService;
    private final TemporarySecretMaskingContributor temporarySecretMaskingContributor;
    private final DeploymentEnvironmentService environmentService;

    /**
     * The logger is named after the service interface rather than this class.
     */
    private final Logger logger = LoggerFactory.getLogger(ArtifactRepositoryValidationService.class);

    /**
     * Instantiates a new {@link ArtifactRepositoryValidationService}
     * 
     * @param connectorDiscoveryService
     *            the {@link ConnectorDiscoveryService}
     * @param temporarySecretMaskingContributor
     *            the {@link TemporarySecretMaskingContributor}
     * @param environmentService
     *            the {@link DeploymentEnvironmentService}
     */
    @Inject
    public DefaultArtifactRepositoryValidationService(ConnectorDiscoveryService connectorDiscoveryService,
            TemporarySecretMaskingContributor temporarySecretMaskingContributor,
            DeploymentEnvironmentService environmentService) {
        this.connectorDiscoveryService = checkNotNull(connectorDiscoveryService);
        this.temporarySecretMaskingContributor = checkNotNull(temporarySecretMaskingContributor);
        this.environmentService = checkNotNull(environmentService);
    }

    @Override
    public void validateRepository(ArtifactRepository repository)
            throws ValidationException, ConnectionValidationException {

        final ValidationStatus repositoryValidationStatus = getValidationStatus(repository);

        if (repositoryValidationStatus.isError()) {
            // throw a fully fledged field based validation error
            throw new ValidationException(repositoryValidationStatus);
        }

        // The connector is looked up only once the repository's own fields pass, so invalid input
        // never reaches a connection check.
        ArtifactConnector artifactConnector = connectorDiscoveryService
                .getConnector(repository.toHandle().getConnectorKind());
        final ValidationStatus validationStatus = artifactConnector.getRepositoryService(repository).validate();
        if (validationStatus.isError()) {
            // createException may throw InsecureRepositoryConnectionException itself instead of
            // returning.
            throw createException(repository, validationStatus);

        }
    }

    /**
     * Runs the same two stages as validateRepository but reports any error as false. Exceptions
     * from the connector lookup are not caught here.
     */
    @Override
    public boolean isRepositoryValid(ArtifactRepository repository) {
        final ValidationStatus repositoryValidationStatus = getValidationStatus(repository);

        if (repositoryValidationStatus.isError()) {
            // repository itself is invalid
            return false;
        }

        ArtifactConnector artifactConnector = connectorDiscoveryService
                .getConnector(repository.toHandle().getConnectorKind());
        final ValidationStatus validationStatus = artifactConnector.getRepositoryService(repository).validate();

        return !validationStatus.isError();
    }

    /**
     * Messages are scanned in order. The first attached InsecureRepositoryConnectionException is
     * thrown unchanged, and each other attached exception met before it is only logged at debug
     * level. If none is of that type, a ConnectionValidationException carrying the whole status is
     * returned for the caller to throw.
     */
    private ConnectionValidationException createException(ArtifactRepository repository,
            ValidationStatus validationStatus) {
        // first things first, lets scan for any exceptions that may help provide a more specific reason for the issue
        validationStatus.getMessages().stream().map(ValidationMessage::getException).filter(Objects::nonNull)
                .forEach(exception -> {
                    // insecure connection exceptions are rethrown as they are
                    Throwables.throwIfInstanceOf(exception, InsecureRepositoryConnectionException.class);
                    logger.debug("Error from validation", exception);
                });

        // if we get here we will use a generic exception
        return new ConnectionValidationException(repository, validationStatus);
    }

    private ValidationStatus getValidationStatus(ArtifactRepository repository) {
        checkNotNull(repository, "The repository must not be null.");

        // add any transient secrets to the masking context before validating.
        temporarySecretMaskingContributor.addTemporarySecrets(repository);
        // The HTTPS rule adds its error to this same status object, so callers see it alongside
        // the field errors and isError reflects it.
        final ValidationStatus repositoryValidationStatus = repository.validate();
        ensureHttpsForCloud(repository, repositoryValidationStatus);
        return repositoryValidationStatus;
    }

    private void ensureHttpsForCloud(ArtifactRepository repository, ValidationStatus repositoryValidationStatus) {
        // Applies only when the environment is hosted and a location is set. For example, a hosted
        // location with scheme HTTP gets the error, while an https location, or any location
        // outside a hosted environment, leaves the status untouched.
        if (environmentService.get().isHosted() && !repository.isAttributeEmpty(RepositoryFields.LOCATION)
                && isHttpConnection(repository)) {
            repositoryValidationStatus
                    .addError("You are attempting to connect to your repository via HTTP, HTTPS is required.");
        }
    }

    private boolean isHttpConnection(ArtifactRepository repository) {
        // The scheme is lowercased with a fixed locale, so "HTTP" and "http" compare equal
        // whatever the default locale is. Any other scheme, https included, yields false.
        String scheme = repository.getAttributeChecked(RepositoryFields.LOCATION).getScheme()
                .toLowerCase(Locale.ENGLISH);
        return "http".equals(scheme);
    }

}
