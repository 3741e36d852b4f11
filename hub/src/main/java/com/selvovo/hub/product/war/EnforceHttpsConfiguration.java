/*
 * Builds the web security filter chain used under the default profile when hub.enforceHttps is
 * present and not false: every request is permitted without authentication but must arrive over a
 * secure channel. The two injected collaborators are used only inside filterChain. The redirect
 * configurer is applied to HttpSecurity first. Then the CORS scrutiny filter is placed ahead of
 * Spring's CSRF filter, CSRF protection is switched off, the channel rule is set, and HSTS is
 * enabled before the chain is built. It also exposes the AuthenticationManager that Spring
 * Security assembles.
 */
package com.selvovo.hub.product.war;

import com.google.common.base.Preconditions;
import com.selvovo.hub.security.CorsHeaderScrutinyFilter;
import com.selvovo.hub.security.HttpToHttpsRedirectConfigurer;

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
 * The property condition is the complement of the one on the allow-everything configuration, so
 * under the default profile exactly one of the two filter chains is defined.
 */
@Configuration
@EnableWebSecurity
@Profile("default")
@ConditionalOnProperty("hub.enforceHttps")
@Order(30)
public class EnforceHttpsConfiguration {

    private final CorsHeaderScrutinyFilter corsHeaderScrutinyFilter;
    private final HttpToHttpsRedirectConfigurer httpToHttpsRedirectConfigurer;

    public EnforceHttpsConfiguration(CorsHeaderScrutinyFilter corsHeaderScrutinyFilter,
            HttpToHttpsRedirectConfigurer httpToHttpsRedirectConfigurer) {
        this.corsHeaderScrutinyFilter = corsHeaderScrutinyFilter;
        this.httpToHttpsRedirectConfigurer = httpToHttpsRedirectConfigurer;
    }

    @Bean
    public AuthenticationManager authenticationManager(AuthenticationConfiguration authenticationConfiguration)
            throws Exception {
        // Hands out the manager Spring Security builds from its registered authentication
        // configuration, so other beans can inject it.
        return authenticationConfiguration.getAuthenticationManager();
    }

    @SuppressWarnings("null")
    @Bean
    public SecurityFilterChain filterChain(final HttpSecurity http) throws Exception {
        // Fails fast with a NullPointerException rather than configuring nothing.
        Preconditions.checkNotNull(http);

        // The configurer works on the same builder, so whatever it sets becomes part of the single
        // chain built below.
        httpToHttpsRedirectConfigurer.configure(http);

        // Add the CORS header scrutiny filter
        http.addFilterBefore(corsHeaderScrutinyFilter, CsrfFilter.class);

        // Disable CSRF
        http.csrf().disable();

        // everything requires https
        http.authorizeRequests().anyRequest().permitAll().and().requiresChannel().anyRequest().requiresSecure();

        // Spring Security writes the Strict-Transport-Security header only on responses to secure
        // requests.
        http.headers().httpStrictTransportSecurity();

        // An HttpSecurity builder can be built once, so all settings must be applied before this
        // call.
        return http.build();
    }

}
