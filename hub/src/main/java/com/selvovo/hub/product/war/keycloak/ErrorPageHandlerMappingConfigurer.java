/*
 * Runs once after construction to find the resource handler registered for the 403 page and let it
 * answer POST as well as GET. A resource handler by default accepts only GET and HEAD, and an
 * error dispatch keeps the original method, so without this a POST ending in 403 could not render
 * the page.
 */
package com.selvovo.hub.product.war.keycloak;

import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.handler.SimpleUrlHandlerMapping;
import org.springframework.web.servlet.resource.ResourceHttpRequestHandler;

@Component
class ErrorPageHandlerMappingConfigurer {
    private final ApplicationContext applicationContext;

    @PostConstruct
    public void addPostSupportMethodTo403Page() {
        // getBean throws if no bean by this name exists or it is not a SimpleUrlHandlerMapping,
        // failing startup.
        SimpleUrlHandlerMapping handlerMapping = applicationContext.getBean("resourceHandlerMapping",
                SimpleUrlHandlerMapping.class);
        // If no entry matches the 403 path, nothing changes; setSupportedMethods replaces the
        // whole list, so HEAD is no longer accepted.
        handlerMapping.getUrlMap().entrySet().stream()
                .filter(urlMap -> ErrorPageConfiguration.ERROR_PAGE_403.equals(urlMap.getKey()))
                .map(Map.Entry::getValue)
                .map(ResourceHttpRequestHandler.class::cast)
                .findFirst()
                .ifPresent(handler -> handler.setSupportedMethods(new String[] { HttpMethod.GET.name(),
                        HttpMethod.POST.name() }));
    }

    public ErrorPageHandlerMappingConfigurer(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

}
