/*
 * Registers the person-tracking Liquibase changelogs with the hub as a Spring component that
 * implements LiquibaseChangelogProvider. The list starts with three baseline changelogs and
 * continues with further changelogs for the same tables.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class PersonChangelogProvider implements LiquibaseChangelogProvider {

    @Override
    public List<String> getResourceNames() {
        // The entries are classpath resource names, and the list keeps the order written here. A
        // changelog that relies on tables or columns created by an earlier entry must stay after
        // that entry. ImmutableList.of rejects null entries, and callers cannot modify the list it
        // returns.
        return ImmutableList.of("com/selvovo/internal/hub/persontracking/sql/person-observation-baseline.changelog.xml",
                "com/selvovo/internal/hub/persontracking/sql/person-association-baseline.changelog.xml",
                "com/selvovo/internal/hub/persontracking/sql/person-handle-baseline.changelog.xml",
                "com/selvovo/internal/hub/persontracking/sql/22.1-person-observation-integration-index.changelog.xml",
                "com/selvovo/internal/hub/persontracking/sql/22.1-person-handle-split-email-local-part-and-domain.changelog.xml",
                "com/selvovo/internal/hub/persontracking/sql/22.1-person-observation-add-primary-key.changelog.xml",
                "com/selvovo/internal/hub/persontracking/sql/22.1-add-person-observation-repo-fields-table.changelog.xml",
                "com/selvovo/internal/hub/persontracking/sql/22.1-populate-person-observation-repo-fields.changelog.xml",
                "com/selvovo/internal/hub/persontracking/sql/22.1-drop-user-count-table.changelog.xml",
                "com/selvovo/internal/hub/persontracking/sql/22.1-person-observation-repo-fields-id-index.changelog.xml",
                "com/selvovo/internal/hub/persontracking/sql/22.1-person-observation-add-repository-integration-index.changelog.xml",
                "com/selvovo/internal/hub/persontracking/sql/22.1-person-handle-add-repository-id.changelog.xml",
                "com/selvovo/internal/hub/persontracking/sql/22.1-person-handle-add-search-text.changelog.xml");
    }

}
