/*
 * Maps forbidden responses and access-denied exceptions to a static 403 page, and maps server
 * errors and any other throwable to a 500 page. The 403 page is also served from
 * classpath:/public/ through Spring MVC resource handling. The 403 path is package-visible so
 * ErrorPageHandlerMappingConfigurer can find that resource handler.
 */
package com.selvovo.hub.product.war.keycloak;

import com.google.common.base.Preconditions;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.boot.web.server.ErrorPage;
import org.springframework.boot.web.server.ErrorPageRegistrar;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class ErrorPageConfiguration implements WebMvcConfigurer {
    static final String ERROR_PAGE_403 = "/error/403.html";
    private static final String ERROR_PAGE_500 = "/error/500.html";

    @Override
    public void addResourceHandlers(@Nullable ResourceHandlerRegistry registry) {

        // Only the 403 page gets a resource handler here; the 500 path is registered solely as an
        // error page.
        Preconditions.checkNotNull(registry)

                // Whitelabeling errors
                .addResourceHandler(ERROR_PAGE_403).addResourceLocations("classpath:/public/");
    }

    @Bean
    public ErrorPageRegistrar errorPageRegistrar() {

        // The container picks an exception's nearest matching class, so an AccessDeniedException
        // lands on the 403 page despite the catch-all Throwable entry.
        return registry -> registry.addErrorPages(
                new ErrorPage(HttpStatus.FORBIDDEN, ERROR_PAGE_403),
                new ErrorPage(AccessDeniedException.class, ERROR_PAGE_403),
                new ErrorPage(HttpStatus.INTERNAL_SERVER_ERROR, ERROR_PAGE_500),
                new ErrorPage(Throwable.class, ERROR_PAGE_500));
    }
}
