/*
 * Builds a new ConfigurationTransactionAuditingService on each call from the collaborators held by
 * this Spring component. The no-argument create resolves the generation provider from its injected
 * Provider at call time and passes everything to the package-private overload, which runs the
 * constructor. Nothing is cached, so every call returns a separate service with its own delta list
 * and label map. The configuration class passes this component to
 * DefaultConfigurationManagementService.
 */
package com.selvovo.internal.hub.configuration;

import com.google.common.base.Preconditions;
import com.selvovo.hub.auth.UserContextService;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraints;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaElementLabelProvider;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaStorageService;
import com.selvovo.internal.hub.configuration.auditing.ConfigurationChangeLoggingService;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class ConfigurationTransactionAuditingServiceProvider {

    private final ConfigurationTypeService configurationTypeService;
    private final ConfigurationIntegrityConstraints integrityConstraints;
    /**
     * The Provider is declared with DefaultConfigurationManagementService, which must therefore be
     * a ConfigurationGenerationProvider. Resolving it lazily matters because that service itself
     * depends on this provider bean, so a direct injection would form a cycle.
     */
    private final Provider<? extends ConfigurationGenerationProvider> configurationGenerationProvider;
    private final ConfigurationChangeLoggingService changeLoggingService;
    private final ConfigurationDeltaStorageService configDeltaStorageService;
    private final UserContextService userContextService;
    private final ConfigurationDeltaElementLabelProvider configurationDeltaElementLabelProvider;

    @Inject
    ConfigurationTransactionAuditingServiceProvider(ConfigurationTypeService configurationTypeService,
            ConfigurationIntegrityConstraints integrityConstraints,
            Provider<DefaultConfigurationManagementService> configurationGenerationProvider,
            ConfigurationChangeLoggingService changeLoggingService,
            ConfigurationDeltaStorageService configDeltaStorageService, UserContextService userContextService,
            ConfigurationDeltaElementLabelProvider configurationDeltaElementLabelProvider) {
        // Only the first four dependencies are checked here; a null for any of the last three is
        // stored as-is and rejected later by the Lombok @NonNull check in the auditing service
        // constructor, with a NullPointerException when create() runs.
        this.configurationTypeService = Preconditions.checkNotNull(configurationTypeService);
        this.integrityConstraints = Preconditions.checkNotNull(integrityConstraints);
        this.configurationGenerationProvider = Preconditions.checkNotNull(configurationGenerationProvider);
        this.changeLoggingService = Preconditions.checkNotNull(changeLoggingService);
        this.configDeltaStorageService = configDeltaStorageService;
        this.userContextService = userContextService;
        this.configurationDeltaElementLabelProvider = configurationDeltaElementLabelProvider;
    }

    public ConfigurationTransactionAuditingService create() {
        // get() is called on every create, so each auditing service receives the bean that is
        // current at that moment.
        return create(configurationTypeService, integrityConstraints, configurationGenerationProvider.get(),
                changeLoggingService, configDeltaStorageService, userContextService,
                configurationDeltaElementLabelProvider);
    }

    /**
     * Takes every dependency explicitly, so callers inside the package can supply collaborators
     * other than the ones held in the fields.
     */
    ConfigurationTransactionAuditingService create(ConfigurationTypeService configurationTypeService,
            ConfigurationIntegrityConstraints integrityConstraints,
            ConfigurationGenerationProvider configurationGenerationProvider,
            ConfigurationChangeLoggingService changeLoggingService,
            ConfigurationDeltaStorageService configDeltaStorageService, UserContextService userContextService,
            ConfigurationDeltaElementLabelProvider configurationDeltaElementLabelProvider) {
        return new ConfigurationTransactionAuditingService(configurationTypeService, integrityConstraints,
                configurationGenerationProvider, changeLoggingService, configDeltaStorageService, userContextService,
                configurationDeltaElementLabelProvider);
    }
}
