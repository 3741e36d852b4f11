/*
 * Registers a single classpath changelog with the Liquibase setup, which creates the
 * activity-metrics tables that the SQL storage service in this package reads and writes.
 */
package com.selvovo.internal.hub.activity.metrics.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Describe the location of the liquibase changelog files
 * 
 */
@Component
public class ActivityMetricsLiquibaseChangelogProvider implements LiquibaseChangelogProvider {

    @Override
    public List<String> getResourceNames() {
        return ImmutableList
                .of("com/selvovo/internal/hub/activity/metrics/sql/activity-metrics-baseline.changelog.xml");
    }

}
