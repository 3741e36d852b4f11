/*
 * Sets up Spring Security for the Keycloak profiles: Keycloak authenticates requests, every path
 * not listed as public needs one of the approved access roles, HTTPS is required and logout ends
 * at /logout. configureGlobal registers the Keycloak authentication provider. The overridden bean
 * methods swap in a redirecting success handler and a session strategy that does nothing, and add
 * a default session manager. The two configure methods set the filtered paths and the ignored
 * paths.
 */
package com.selvovo.hub.product.war.keycloak;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.auth.KeycloakRoles;
import com.selvovo.hub.security.CorsHeaderScrutinyFilter;
import com.selvovo.hub.security.HttpToHttpsRedirectConfigurer;

import org.eclipse.jdt.annotation.Nullable;
import org.keycloak.adapters.springsecurity.KeycloakConfiguration;
import org.keycloak.adapters.springsecurity.authentication.KeycloakAuthenticationProvider;
import org.keycloak.adapters.springsecurity.config.KeycloakWebSecurityConfigurerAdapter;
import org.keycloak.adapters.springsecurity.filter.KeycloakAuthenticationProcessingFilter;
import org.keycloak.adapters.springsecurity.management.HttpSessionManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Profile;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.core.authority.mapping.SimpleAuthorityMapper;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;
import org.springframework.security.web.authentication.session.NullAuthenticatedSessionStrategy;
import org.springframework.security.web.authentication.session.SessionAuthenticationStrategy;
import org.springframework.security.web.csrf.CsrfFilter;

/**
 * Order 20 ranks this configurer among the application's other web security configurers, and lower
 * values are applied first.
 */
@KeycloakConfiguration
@Profile({ "keycloak", "cloud-keycloak" })
@Order(20)
public class KeycloakSecurityConfiguration extends KeycloakWebSecurityConfigurerAdapter {
    // These are regexes for paths that skip the security filter chain entirely; the /?.* suffix
    // matches any continuation, so /assets, /assets/app.js and /assetsX all match.
    private static final String[] PUBLIC_PATHS = { //
            "/api/v1/artifacts/?.*", //
            "/api/health/?.*", //
            "/assets/?.*", //
            "/error/?.*", //
            "/favicon.ico", //
            "/logout", //
            "/robots.txt" //
    };

    private final CorsHeaderScrutinyFilter corsHeaderScrutinyFilter;
    private final HttpToHttpsRedirectConfigurer httpToHttpsRedirectConfigurer;

    public KeycloakSecurityConfiguration(CorsHeaderScrutinyFilter corsHeaderScrutinyFilter,
            HttpToHttpsRedirectConfigurer httpToHttpsRedirectConfigurer) {
        this.corsHeaderScrutinyFilter = corsHeaderScrutinyFilter;
        this.httpToHttpsRedirectConfigurer = httpToHttpsRedirectConfigurer;
    }

    @Autowired
    public void configureGlobal(AuthenticationManagerBuilder auth) throws Exception {
        KeycloakAuthenticationProvider keycloakAuthenticationProvider = keycloakAuthenticationProvider();
        // SimpleAuthorityMapper prefixes each Keycloak role with ROLE_, which is the form that
        // hasAnyRole in configure compares against.
        keycloakAuthenticationProvider.setGrantedAuthoritiesMapper(new SimpleAuthorityMapper());
        auth.authenticationProvider(keycloakAuthenticationProvider);
    }

    @Override
    @Bean
    protected KeycloakAuthenticationProcessingFilter keycloakAuthenticationProcessingFilter() throws Exception {
        var filter = super.keycloakAuthenticationProcessingFilter();
        // After login the browser is sent back to the request that triggered authentication, not
        // to a fixed page.
        filter.setAuthenticationSuccessHandler(new SavedRequestAwareAuthenticationSuccessHandler());
        return filter;
    }

    @Bean
    @Override
    protected SessionAuthenticationStrategy sessionAuthenticationStrategy() {
        // Leaves the HTTP session untouched when a user authenticates.
        return new NullAuthenticatedSessionStrategy();
    }

    @Override
    protected void configure(@Nullable HttpSecurity http) throws Exception {
        // super.configure runs first so the Keycloak filters are in place before the redirect,
        // CORS and CSRF settings are added; checkNotNull turns a null argument into a
        // NullPointerException.
        super.configure(checkNotNull(http));
        httpToHttpsRedirectConfigurer.configure(http);
        http.addFilterBefore(corsHeaderScrutinyFilter, CsrfFilter.class);
        http.csrf().disable();
        // The pattern /?.* matches every path, so each request that reaches this chain needs one
        // of the approved roles; requiresSecure redirects plain HTTP requests to HTTPS.
        http.authorizeRequests()
                .regexMatchers("/?.*")
                .hasAnyRole(getApprovedRolesAsArray())
                .anyRequest()
                .permitAll()
                .and()
                .requiresChannel()
                .anyRequest()
                .requiresSecure();

        http
                .logout()
                .logoutSuccessUrl("/logout");
    }

    private String[] getApprovedRolesAsArray() {
        return KeycloakRoles.getApprovedAccessRoles()
                .stream()
                .toArray(String[]::new);
    }

    @Override
    public void configure(@Nullable WebSecurity web) {
        // Ignored paths bypass the filter chain, so this class gives them no authentication, role
        // check or HTTPS requirement.
        checkNotNull(web).ignoring().regexMatchers(PUBLIC_PATHS);
    }

    // A bean of this type defined elsewhere takes precedence over this default.
    @Bean
    @ConditionalOnMissingBean(HttpSessionManager.class)
    protected HttpSessionManager httpSessionManager() {
        return new HttpSessionManager();
    }
}
