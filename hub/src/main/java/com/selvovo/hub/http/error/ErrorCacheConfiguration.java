/*
 * Declares the EXCEPTION_CONTENT cache, whose entries expire thirty minutes after they are
 * written.
 */
package com.selvovo.hub.http.error;

import com.selvovo.hub.cache.HubCacheConfig;

import java.time.Duration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ErrorCacheConfiguration {

    /**
     * Shared with ExceptionContentCacheStorage, which puts and reads entries under this name.
     */
    public static final String EXCEPTION_CONTENT_CACHE = "EXCEPTION_CONTENT";

    @Bean
    public HubCacheConfig exceptionContentCache() {
        return HubCacheConfig.builder().cacheName(EXCEPTION_CONTENT_CACHE).expirationAfterWrite(Duration.ofMinutes(30))
                .build();
    }
}
