/*
 * Defines the security filter chain used under the default profile when hub.enforceHttps is false
 * or unset. All requests are permitted over any channel, CSRF protection is off, and the CORS
 * scrutiny filter runs just ahead of Spring's CSRF filter position. The constructor-injected
 * filter is the only state, and filterChain applies its settings to HttpSecurity in sequence
 * before building it once.
 */
package com.selvovo.hub.product.war;

import com.selvovo.hub.security.CorsHeaderScrutinyFilter;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.core.annotation.Order;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.configuration.AuthenticationConfiguration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.csrf.CsrfFilter;

/**
 * matchIfMissing makes this chain the one used when the property is absent, e.g. a fresh
 * configuration with no hub.enforceHttps key.
 */
@Configuration
@EnableWebSecurity
@Profile("default")
@ConditionalOnProperty(value = "hub.enforceHttps", havingValue = "false", matchIfMissing = true)
@Order(10)
public class WarAllowEverythingWebSecurityConfiguration {

    private final CorsHeaderScrutinyFilter corsHeaderScrutinyFilter;

    public WarAllowEverythingWebSecurityConfiguration(CorsHeaderScrutinyFilter corsHeaderScrutinyFilter) {
        this.corsHeaderScrutinyFilter = corsHeaderScrutinyFilter;
    }

    @Bean
    public AuthenticationManager authenticationManager(AuthenticationConfiguration authenticationConfiguration)
            throws Exception {
        // Exposes the manager Spring Security assembles so it can be injected elsewhere, as the
        // HTTPS variant does.
        return authenticationConfiguration.getAuthenticationManager();
    }

    @SuppressWarnings("null")
    @Bean
    public SecurityFilterChain filterChain(final HttpSecurity http) throws Exception {
        // Add the CORS header scrutiny filter
        http.addFilterBefore(corsHeaderScrutinyFilter, CsrfFilter.class);

        // Disable CSRF
        http.csrf().disable();

        // permit all requests
        http.authorizeRequests().anyRequest().permitAll();

        // Unlike the HTTPS variant, no secure-channel requirement, redirect or HSTS header is
        // added before building.
        return http.build();
    }
}
