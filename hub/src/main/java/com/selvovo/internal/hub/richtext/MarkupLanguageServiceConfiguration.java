/*
 * Spring configuration that exposes the MarkupLanguageService bean, built from the languages that
 * the discovery service reports when the bean is created.
 */
package com.selvovo.internal.hub.richtext;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.registry.MarkupLanguageDiscoveryService;
import com.selvovo.hub.richtext.MarkupLanguageService;

import javax.inject.Inject;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
class MarkupLanguageServiceConfiguration {
    private final MarkupLanguageDiscoveryService discoveryService;

    @Inject
    MarkupLanguageServiceConfiguration(MarkupLanguageDiscoveryService discoveryService) {
        this.discoveryService = Preconditions.checkNotNull(discoveryService);
    }

    @Bean
    public MarkupLanguageService markupLanguageService() {
        // The set is copied at this point, so languages reported afterwards are not seen by this
        // bean.
        return new DefaultMarkupLanguageService(discoveryService.getMarkupLanguages());
    }

}
