/*
 * Clears the cached configuration migration status after any public
 * configurationMigrationScheduled() runs on ConfigurationMigrationStateService or a subtype. The
 * next status read therefore does not come from a cache filled before the migration state was
 * stored. The class is registered as both an aspect and a Spring configuration with AspectJ
 * auto-proxying enabled, so the advice applies only to calls made through the Spring proxy.
 */
package com.selvovo.internal.hub.configuration.migration.process;

import com.selvovo.hub.configuration.migration.process.ConfigurationMigrationStatusProvider;

import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

@Aspect
@Configuration
@EnableAspectJAutoProxy
class ConfigurationMigrationCacheAspect {
    private final ConfigurationMigrationStatusProvider configurationMigrationStatusProvider;

    @Pointcut("execution(public * com.selvovo.internal.hub.configuration.migration.process.ConfigurationMigrationStateService+.configurationMigrationScheduled())")
    void configurationMigrationScheduled() {
        // pointcut method
    }

    @After("configurationMigrationScheduled()")
    void clearConfigurationMigrationCache() {
        configurationMigrationStatusProvider.clearCache();
    }

    public ConfigurationMigrationCacheAspect(ConfigurationMigrationStatusProvider configurationMigrationStatusProvider) {
        this.configurationMigrationStatusProvider = configurationMigrationStatusProvider;
    }
}
