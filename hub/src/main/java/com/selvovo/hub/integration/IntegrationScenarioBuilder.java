package com.selvovo.hub.integration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.UUID;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builder for {@link IntegrationScenario}. Use "setter" methods to configure the result, then call {@link #create()}
 */
public class IntegrationScenarioBuilder {

    private @Nullable String id;
    private @Nullable String name;
    private @Nullable String description;
    /**
     * The default is an empty list, so create() works without any integration ids.
     */
    private List<String> integrationIds = ImmutableList.of();

    IntegrationScenarioBuilder() {
    }

    /**
     * Keeps the scenario's id, so create() gives the same id unless id() changes it.
     */
    IntegrationScenarioBuilder(IntegrationScenario integrationScenario) {
        id = integrationScenario.getId();
        name = integrationScenario.getName();
        description = integrationScenario.getDescription();
        integrationIds = integrationScenario.getIntegrationIds();
    }

    /**
     * @param id
     *            Optional. If not provided a unique id will be generated.
     */
    public IntegrationScenarioBuilder id(@Nullable String id) {
        this.id = id;
        return this;
    }

    public @Nullable String getId() {
        return id;
    }

    public IntegrationScenarioBuilder name(@Nullable String name) {
        this.name = name;
        return this;
    }

    public @Nullable String getName() {
        return name;
    }

    public IntegrationScenarioBuilder description(@Nullable String description) {
        this.description = description;
        return this;
    }

    public @Nullable String getDescription() {
        return description;
    }

    public IntegrationScenarioBuilder integrationIds(List<String> integrationIds) {
        // The list is copied, so later changes to the caller's list leave the builder as it is. A
        // null list or a null element throws NullPointerException.
        this.integrationIds = ImmutableList.copyOf(
                Preconditions.checkNotNull(integrationIds, "Must provide integrationIds"));
        return this;
    }

    public List<String> getIntegrationIds() {
        return integrationIds;
    }

    public IntegrationScenario create() {
        // When no id is set, each create() call draws a new random UUID. Two calls then give
        // different ids, and the builder's own id stays null.
        String scenarioId = id;
        if (scenarioId == null) {
            scenarioId = UUID.randomUUID().toString();
        }
        return new IntegrationScenario(scenarioId, this);
    }
}
