/*
 * Hands out artifact connectors from the connector registry, validating the license on each
 * request. Each connector is wrapped in an ArtifactConnectorProxy together with the
 * connection-disabled validator and the validate tracker. resolveUnsatisfiedRequirement goes
 * through the same lookup, lets the connector resolve the requirement, and then signals a
 * configuration change.
 */
package com.selvovo.internal.hub.repository;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ConnectorRequirement;
import com.selvovo.artifacts.exceptions.UnrecognizedConnectorKindException;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.hub.configuration.ConfigurationChangeService;
import com.selvovo.hub.license.LicenseValidationService;
import com.selvovo.hub.repository.ConnectorDiscoveryService;
import com.selvovo.hub.repository.RepositoryConnectionDisabledValidator;
import com.selvovo.hub.repository.RepositoryServiceProxyValidateTracker;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class DefaultConnectorDiscoveryService implements ConnectorDiscoveryService {

    private final ConnectorRegistry registry;
    private final ConfigurationChangeService configurationChangeService;
    /**
     * Held as a provider, so the license service is obtained on each call rather than at
     * construction.
     */
    private final Provider<LicenseValidationService> licenseValidationService;
    private final RepositoryConnectionDisabledValidator repositoryConnectionDisabledValidator;
    private final RepositoryServiceProxyValidateTracker repositoryServiceProxyValidateTracker;

    @Inject
    public DefaultConnectorDiscoveryService(ConnectorRegistry registry,
            ConfigurationChangeService configurationChangeService,
            Provider<LicenseValidationService> licenseValidationService,
            RepositoryConnectionDisabledValidator repositoryConnectionDisabledValidator,
            RepositoryServiceProxyValidateTracker repositoryServiceProxyValidateTracker) {
        this.registry = registry;
        this.configurationChangeService = configurationChangeService;
        this.licenseValidationService = licenseValidationService;
        this.repositoryConnectionDisabledValidator = repositoryConnectionDisabledValidator;
        this.repositoryServiceProxyValidateTracker = repositoryServiceProxyValidateTracker;
    }

    @Override
    public ArtifactConnector getConnector(String kind) throws UnrecognizedConnectorKindException {

        // If license validation throws, the registry is never consulted for the kind.
        licenseValidationService.get().validateLicense();

        // Wrap the connector in a proxy that checks repository configuration validation
        return new ArtifactConnectorProxy(registry.getConnector(kind), repositoryConnectionDisabledValidator,
                repositoryServiceProxyValidateTracker);
    }

    @Override
    public Set<ArtifactConnector> getConnectors() {
        licenseValidationService.get().validateLicense();

        // Wrap the connectors in proxies that check repository configuration validation

        return registry.getConnectors().stream()
                .<ArtifactConnector>map(ac -> new ArtifactConnectorProxy(ac, repositoryConnectionDisabledValidator,
                        repositoryServiceProxyValidateTracker))
                .collect(ImmutableSet.toImmutableSet());
    }

    @Override
    public <T> void resolveUnsatisfiedRequirement(String kind, ConnectorRequirement<T> connectorRequirement,
            T requirementInput) throws UnrecognizedConnectorKindException {
        checkNotNull(kind, "Must provide a kind");
        checkNotNull(connectorRequirement, "Must provide a connectorRequirement");
        checkNotNull(requirementInput, "Must provide requirementInput");

        // Going through getConnector applies the license check and the proxy wrapping to
        // requirement resolution as well.
        ArtifactConnector connector = getConnector(kind);
        connector.resolveUnsatisfiedRequirement(connectorRequirement, requirementInput);
        // The change is announced only after resolution returns; if the connector throws, no
        // change is signalled.
        configurationChangeService.configurationChanged();
    }

}
