/*
 * Contributes one changelog resource to the Liquibase setup, as a single-element immutable list of
 * one classpath name.
 */
package com.selvovo.internal.hub.association.teststep.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class TestStepChangelogProvider implements LiquibaseChangelogProvider {

    @Override
    public List<String> getResourceNames() {
        return ImmutableList.of("com/selvovo/internal/hub/association/teststep/sql/test-step-association-baseline.changelog.xml");
    }

}
