/*
 * Contributes the Liquibase baseline changelog for the ARTIFACT_REFERENCE table as a single
 * classpath resource path.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * HIGHEST_PRECEDENCE + 1000 sorts this provider ahead of lower-precedence providers such as
 * ArtifactChangelogProvider.
 */
@Component
@Order(Ordered.HIGHEST_PRECEDENCE + 1000)
public class ArtifactReferenceChangelogProvider implements LiquibaseChangelogProvider {

    @Override
    public List<String> getResourceNames() {
        return ImmutableList.of("com/selvovo/internal/hub/artifact/sql/artifact-reference-baseline.changelog.xml");
    }
}
