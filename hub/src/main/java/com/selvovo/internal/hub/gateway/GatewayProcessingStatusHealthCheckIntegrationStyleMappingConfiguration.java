/*
 * Registers two Spring beans that tie the gateway health check service to the artifact creation
 * and artifact update integration styles. Both mappings receive the same injected service.
 */
package com.selvovo.internal.hub.gateway;

import static com.selvovo.internal.hub.gateway.ArtifactCreationIntegrationStyleConfiguration.ARTIFACT_CREATION_INTEGRATION_STYLE;
import static com.selvovo.internal.hub.gateway.ArtifactUpdateIntegrationStyleConfiguration.ARTIFACT_UPDATE_INTEGRATION_STYLE;

import com.selvovo.services.integration.ProcessingStatusHealthCheckIntegrationStyleMapping;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GatewayProcessingStatusHealthCheckIntegrationStyleMappingConfiguration {

    /**
     * The two bean methods differ only in the style constant. Adding a style means adding another
     * such bean that pairs the new constant with the same service.
     */
    @Bean
    public ProcessingStatusHealthCheckIntegrationStyleMapping gatewayCreateProcessingStatusHealthCheckIntegrationStyleMapping(
            GatewayProcessingStatusHealthCheckService gatewayProcessingStatusHealthCheckService) {
        return new ProcessingStatusHealthCheckIntegrationStyleMapping(ARTIFACT_CREATION_INTEGRATION_STYLE,
                gatewayProcessingStatusHealthCheckService);
    }

    @Bean
    public ProcessingStatusHealthCheckIntegrationStyleMapping gatewayUpdateProcessingStatusHealthCheckIntegrationStyleMapping(
            GatewayProcessingStatusHealthCheckService gatewayProcessingStatusHealthCheckService) {
        return new ProcessingStatusHealthCheckIntegrationStyleMapping(ARTIFACT_UPDATE_INTEGRATION_STYLE,
                gatewayProcessingStatusHealthCheckService);
    }
}
