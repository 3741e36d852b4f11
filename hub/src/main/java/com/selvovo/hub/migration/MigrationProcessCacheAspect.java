/*
 * Spring AOP advice tied to the persistence methods of ScheduledProcessStorageService. The three
 * empty methods only name execution patterns, and the single @After advice combines them to reset
 * both caches, so status reads reflect the stored change. Only calls that pass through Spring's
 * proxies are intercepted.
 */
package com.selvovo.hub.migration;

import com.selvovo.hub.configuration.migration.process.ConfigurationMigrationStatusProvider;
import com.selvovo.internal.hub.migration.MigrationProcessService;

import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * Clears the MigrationProcessService and ConfigurationMigrationStatusProvider caches after a
 * ScheduledProcessStorageService create, update or delete.
 */
@Aspect
@Configuration
@EnableAspectJAutoProxy
class MigrationProcessCacheAspect {

    private final MigrationProcessService migrationProcessService;
    private final ConfigurationMigrationStatusProvider configurationMigrationStatusProvider;

    /**
     * The + matches ScheduledProcessStorageService and any subtype, and (..) matches any argument
     * list.
     */
    @Pointcut("execution(public * com.selvovo.hub.process.ScheduledProcessStorageService+.create(..))")
    void create() {
    }

    @Pointcut("execution(public * com.selvovo.hub.process.ScheduledProcessStorageService+.update(..))")
    void update() {
    }

    @Pointcut("execution(public * com.selvovo.hub.process.ScheduledProcessStorageService+.delete(..))")
    void delete() {
    }

    @After("create() || update() || delete()")
    void clearMigrationProcessCache() {
        migrationProcessService.clearCache();
        configurationMigrationStatusProvider.clearCache();
    }

    public MigrationProcessCacheAspect(MigrationProcessService migrationProcessService,
            ConfigurationMigrationStatusProvider configurationMigrationStatusProvider) {
        this.migrationProcessService = migrationProcessService;
        this.configurationMigrationStatusProvider = configurationMigrationStatusProvider;
    }
}
