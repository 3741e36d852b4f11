/*
 * Imports the in-memory cache setup and declares the migrationProcesses cache, whose entries
 * expire one minute after being written.
 */
package com.selvovo.internal.hub.migration;

import com.selvovo.hub.cache.HubCacheConfig;
import com.selvovo.hub.cache.MemoryCacheConfiguration;

import java.time.Duration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(MemoryCacheConfiguration.class)
public class MigrationProcessCacheConfiguration {

    /**
     * Package-visible so code in this package can refer to the same cache name.
     */
    static final String CACHE_NAME = "migrationProcesses";

    @Bean
    HubCacheConfig migrationProcessesCache() {
        return HubCacheConfig.builder()
                .cacheName(CACHE_NAME)
                .expirationAfterWrite(Duration.ofMinutes(1))
                .build();
    }

}
