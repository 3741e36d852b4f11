/*
 * Contributes the Liquibase baseline changelogs for artifact state and for the artifact summary
 * cache, listed in that order as classpath resource paths.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * Lowest precedence sorts this provider after the artifact reference provider, which uses
 * HIGHEST_PRECEDENCE + 1000.
 */
@Component
@Order(Ordered.LOWEST_PRECEDENCE)
public class ArtifactChangelogProvider implements LiquibaseChangelogProvider {

    @Override
    public List<String> getResourceNames() {
        return ImmutableList.of("com/selvovo/internal/hub/artifact/sql/artifact-state-baseline.changelog.xml",
                "com/selvovo/internal/hub/artifact/sql/artifact-summary-cache-baseline.changelog.xml");
    }
}
