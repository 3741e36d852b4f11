/*
 * Contributes one bean naming Charon's forwarding exception as an exclusion for the hub's
 * exception handler filter.
 */
package com.selvovo.hub.product.war.keycloak;

import com.github.mkopylec.charon.forwarding.RequestForwardingException;
import com.selvovo.hub.http.error.ExceptionHandlerFilterExclusion;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Excludes Charon request forwarding exceptions from the exception handler filter
 */
@Configuration
public class ExceptionHandlerExclusionConfiguration {
    @Bean
    ExceptionHandlerFilterExclusion charonException() {
        return new ExceptionHandlerFilterExclusion(RequestForwardingException.class);
    }
}
