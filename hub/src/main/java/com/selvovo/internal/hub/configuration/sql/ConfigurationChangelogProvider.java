/*
 * Registers a Spring component whose only Liquibase changelog is the configuration baseline
 * resource on the classpath.
 */
package com.selvovo.internal.hub.configuration.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * Highest precedence makes Spring sort this provider ahead of other ordered providers wherever
 * they are collected in order.
 */
@Order(Ordered.HIGHEST_PRECEDENCE)
@Component
public class ConfigurationChangelogProvider implements LiquibaseChangelogProvider {

    @Override
    public List<String> getResourceNames() {
        return ImmutableList.of("com/selvovo/internal/hub/configuration/sql/configuration-baseline.changelog.xml");
    }

}
