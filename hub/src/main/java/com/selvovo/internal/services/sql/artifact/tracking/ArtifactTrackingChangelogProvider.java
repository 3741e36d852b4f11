/*
 * Supplies the artifact tracking baseline Liquibase changelog, given as a classpath resource path.
 */
package com.selvovo.internal.services.sql.artifact.tracking;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ArtifactTrackingChangelogProvider implements LiquibaseChangelogProvider {
    @Override
    public List<String> getResourceNames() {
        return ImmutableList
                .of("com/selvovo/internal/services/sql/artifact/tracking/artifact-tracking-baseline.changelog.xml");
    }
}
