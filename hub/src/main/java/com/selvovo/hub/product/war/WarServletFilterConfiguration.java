/*
 * Registers Tomcat's header security filter for every URL under the default profile, with
 * anti-clickjacking switched on and set to same-origin framing. The private factory method creates
 * the filter, and the bean method wraps it in a registration.
 */
package com.selvovo.hub.product.war;

import org.apache.catalina.filters.HttpHeaderSecurityFilter;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
public class WarServletFilterConfiguration {

    /**
     * Adds anti-clickjacking headers that only allow framing from the same origin
     */
    @Bean
    @Profile("default")
    public FilterRegistrationBean<HttpHeaderSecurityFilter> httpHeaderSecurityFilter() {
        final FilterRegistrationBean<HttpHeaderSecurityFilter> registration = new FilterRegistrationBean<>();
        registration.setFilter(createHttpHeaderSecurityFilter());
        registration.addUrlPatterns("/*");
        return registration;
    }

    private HttpHeaderSecurityFilter createHttpHeaderSecurityFilter() {
        HttpHeaderSecurityFilter filter = new HttpHeaderSecurityFilter();
        filter.setAntiClickJackingEnabled(true);
        // Tomcat turns this option into an X-Frame-Options: SAMEORIGIN response header; the
        // filter's other settings keep Tomcat's defaults.
        filter.setAntiClickJackingOption("SAMEORIGIN");

        return filter;
    }
}
