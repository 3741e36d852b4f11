/*
 * Contributes the configuration migration state baseline changelog resource to the
 * Spring-collected Liquibase changelog providers.
 */
package com.selvovo.internal.hub.configuration.sql.migration;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Declares no order, so its place among providers follows Spring's default ordering.
 */
@Component
public class ConfigurationMigrationChangelogProvider implements LiquibaseChangelogProvider {

    @Override
    public List<String> getResourceNames() {
        return ImmutableList
                .of("com/selvovo/internal/hub/configuration/sql/migration/configuration-migration-state-baseline.changelog.xml");
    }

}
