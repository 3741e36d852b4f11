/*
 * Registers one classpath Liquibase changelog, the artifact search result baseline, as a Spring
 * component; the returned list is immutable and always holds exactly that resource.
 */
package com.selvovo.internal.hub.referenced.artifacts.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ArtifactSearchResultCacheLiquibaseChangelogProvider implements LiquibaseChangelogProvider {

    @Override
    public List<String> getResourceNames() {
        return ImmutableList
                .of("com/selvovo/internal/hub/referenced/artifacts/sql/artifact-search-result-baseline.changelog.xml");
    }

}
