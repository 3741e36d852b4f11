/*
 * Under the keycloak or cloud-keycloak profiles, registers Tomcat's header security filter on
 * every path. It enables HSTS for one year including subdomains, and anti-clickjacking limited to
 * same-origin framing.
 */
package com.selvovo.hub.product.war.keycloak;

import org.apache.catalina.filters.HttpHeaderSecurityFilter;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
public class KeycloakHttpHeaderSecurityFilterConfiguration {
    @Bean
    @Profile({ "keycloak", "cloud-keycloak" })
    FilterRegistrationBean<HttpHeaderSecurityFilter> httpHeaderSecurityFilter() {
        final FilterRegistrationBean<HttpHeaderSecurityFilter> registration = new FilterRegistrationBean<HttpHeaderSecurityFilter>();
        registration.setFilter(createHttpHeaderSecurityFilter());
        registration.addUrlPatterns("/*");
        return registration;
    }

    private HttpHeaderSecurityFilter createHttpHeaderSecurityFilter() {
        HttpHeaderSecurityFilter filter = new HttpHeaderSecurityFilter();
        // Tomcat adds the Strict-Transport-Security header only to responses for secure requests.
        filter.setHstsEnabled(true);
        // 60 * 60 * 24 * 365 = 31,536,000 seconds, a 365-day year.
        filter.setHstsMaxAgeSeconds(60 * 60 * 24 * 365);
        filter.setHstsIncludeSubDomains(true);
        filter.setAntiClickJackingEnabled(true);
        filter.setAntiClickJackingOption("SAMEORIGIN");

        return filter;
    }
}
