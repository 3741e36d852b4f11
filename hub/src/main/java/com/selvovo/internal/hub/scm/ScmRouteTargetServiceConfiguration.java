/*
 * Registers ScmRouteTargetService as the RouteTargetService for the SCM create integration style,
 * exposed as a style-keyed map bean.
 */
package com.selvovo.internal.hub.scm;

import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.services.integration.RouteTargetService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ScmRouteTargetServiceConfiguration {

    @Bean
    public Map<IntegrationStyle, RouteTargetService> scmRouteTargetServiceMap(
            ScmRouteTargetService routceTargetService) {
        // The map holds one entry; no other style resolves to this service through it.
        Map<IntegrationStyle, RouteTargetService> service = new HashMap<>();
        service.put(ScmIntegrationStyleConfiguration.SCM_CREATE_INTEGRATION_STYLE, routceTargetService);
        return service;
    }
}
