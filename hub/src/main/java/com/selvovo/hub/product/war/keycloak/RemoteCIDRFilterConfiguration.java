package com.selvovo.hub.product.war.keycloak;

import org.apache.catalina.filters.RemoteCIDRFilter;
import org.eclipse.jdt.annotation.Nullable;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
public class RemoteCIDRFilterConfiguration {
    /**
     * Defaults to "0.0.0.0/0, ::/0" (every IPv4 and IPv6 address) when the property is not set.
     */
    @Value("${com.selvovo.hub.admin.remotecidr.allowed:0.0.0.0/0, ::/0}")
    @Nullable
    private String remoteCIDRAllowed;

    @Bean
    @Profile("cloud-keycloak")
    FilterRegistrationBean<RemoteCIDRFilter> adminOnlyAccessFilter() {
        // Callers whose address is not allowed by this setting are rejected on the URL patterns
        // listed below.
        RemoteCIDRFilter filter = new RemoteCIDRFilter();
        filter.setAllow(remoteCIDRAllowed);
        FilterRegistrationBean<RemoteCIDRFilter> filterRegistrationBean = new FilterRegistrationBean<>();
        filterRegistrationBean.setFilter(filter);
        // The lowest order value makes this filter run before the other registered filters.
        filterRegistrationBean.setOrder(Integer.MIN_VALUE);
        // TODO determine how to keep this list from getting out of sync with the actual restricted apis
        filterRegistrationBean.addUrlPatterns("/api/metrics/*", // all metrics
                "/api/metrics-reporting-configurations/*", // reporting configurations
                "/api/email-settings/*", // email settings
                "/api/license/current", // current license
                "/api/thread-pool-size-override/*", // thread pool size override
                "/api/repositories/*/override-rate-limit", // override rate limits
                "/auth/", // keycloak administration console
                "/auth/admin/master/*", // keycloak admin api
                "/auth/realms/master/*" // keycloak admin api
        );
        return filterRegistrationBean;

    }
}
