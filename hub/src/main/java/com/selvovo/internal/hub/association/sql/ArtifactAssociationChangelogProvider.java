/*
 * Supplies the classpath paths of four Liquibase changelogs for the association tables as an
 * immutable list in a fixed order. It is registered as a Spring component so it can be found among
 * other changelog providers, and @Order sets its position among them.
 */
package com.selvovo.internal.hub.association.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(-2147481648)
public class ArtifactAssociationChangelogProvider implements LiquibaseChangelogProvider {

    @Override
    public List<String> getResourceNames() {
        // ImmutableList keeps insertion order and rejects changes, so every call returns the same
        // sequence.
        return ImmutableList.of(
                "com/selvovo/internal/hub/association/sql/artifact-association-pair-baseline.changelog.xml",
                "com/selvovo/internal/hub/association/sql/artifact-association-baseline.changelog.xml",
                "com/selvovo/internal/hub/association/sql/21.2-artifact-association-shorten-foreign-key-name.changelog.xml",
                "com/selvovo/internal/hub/association/sql/23.2-artifact-association-pair-populate-empty-search-text.changelog.xml");
    }
}
