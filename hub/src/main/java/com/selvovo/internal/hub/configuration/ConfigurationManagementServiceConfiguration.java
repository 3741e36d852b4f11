/*
 * Wires the configuration management service into Spring. A ProcessingProxy is built over the
 * service interface together with the read-only and transaction-aware implementation classes, and
 * the object it produces becomes the primary ConfigurationManagementService bean. Underneath it,
 * one DefaultConfigurationManagementService is assembled from storage, change notification, types,
 * serialization, integrity constraints, save preconditions and the auditing provider. That default
 * service is wrapped by an application-scoped transaction-aware service. A processing-scoped
 * read-only copy is taken from the wrapper and rebuilt when processing restarts.
 */
package com.selvovo.internal.hub.configuration;

import com.selvovo.hub.configuration.ConfigurationChangeService;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationStorageService;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraints;
import com.selvovo.hub.configuration.spi.ConfigurationChangePrecondition;
import com.selvovo.hub.configuration.spi.ConfigurationSerializationService;
import com.selvovo.hub.proxy.ProcessingProxy;
import com.selvovo.hub.scope.ApplicationScope;
import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.hub.scope.RefreshOnProcessingRestart;

import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
public class ConfigurationManagementServiceConfiguration {

    @Bean
    public ProcessingProxy<ConfigurationManagementService> proxyConfigurationManagementService() {
        // The proxy only receives the interface and the two implementation classes here; their
        // instances are the beans declared further down in this class.
        return new ProcessingProxy<>(ConfigurationManagementService.class,
                ReadOnlyConfigurationManagementService.class, TransactionAwareConfigurationManagementService.class);
    }

    @Bean
    @Primary
    public ConfigurationManagementService configurationManagementService() {
        // Because this is a @Configuration class, Spring intercepts this call and returns the
        // existing proxy bean instead of building a second proxy, so every injection point shares
        // one proxy.
        return proxyConfigurationManagementService().getObject();
    }

    @Bean
    public DefaultConfigurationManagementService defaultConfigurationManagementService(
            ConfigurationStorageService configurationStorageService,
            ConfigurationChangeService configurationChangeService, ConfigurationTypeService configurationTypes,
            ConfigurationSerializationService configurationSerializer,
            ConfigurationIntegrityConstraints integrityConstraints,
            Set<ConfigurationChangePrecondition> savePreconditions,
            ConfigurationTransactionAuditingServiceProvider configurationTransactionAuditingServiceProvider) {
        return new DefaultConfigurationManagementService(configurationStorageService, configurationChangeService,
                configurationTypes, configurationSerializer, integrityConstraints, savePreconditions,
                configurationTransactionAuditingServiceProvider);
    }

    @Bean
    @ApplicationScope
    public TransactionAwareConfigurationManagementService transactionAwareConfigurationManagementService(
            DefaultConfigurationManagementService defaultConfigurationManagementService) {
        // There is a single application-scoped wrapper, and it is the only holder of the default
        // service declared here.
        return new TransactionAwareConfigurationManagementService(defaultConfigurationManagementService);
    }

    @Bean
    @ProcessingScope
    @RefreshOnProcessingRestart
    public ReadOnlyConfigurationManagementService processingConfigurationManagementService(
            @ApplicationScope TransactionAwareConfigurationManagementService service) {
        // A new copy is taken for each processing scope and again after a processing restart; the
        // cast throws ClassCastException if createReadOnlyCopy returns any other implementation.
        return (ReadOnlyConfigurationManagementService) service.createReadOnlyCopy();
    }
}
