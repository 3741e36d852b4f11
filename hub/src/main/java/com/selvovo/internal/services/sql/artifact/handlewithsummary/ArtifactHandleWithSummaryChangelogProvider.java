/*
 * Supplies Liquibase with one changelog resource that defines the baseline structure of the
 * artifact summary table, returned as an immutable single-element list.
 */
package com.selvovo.internal.services.sql.artifact.handlewithsummary;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Structural changes to the ARTIFACT_HANDLE_WITH_SUMMARY table.
 *
 */
@Component
public class ArtifactHandleWithSummaryChangelogProvider implements LiquibaseChangelogProvider {

    @Override
    public List<String> getResourceNames() {
        // The string must match where the changelog XML resource actually lives, so moving or
        // renaming it means changing this path.
        return ImmutableList.of(
                "com/selvovo/internal/services/sql/artifact/handlewithsummary/artifact-handle-with-summary-baseline.changelog.xml");
    }

}
