package com.selvovo.hub.integration;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.configuration.annotations.Id;
import com.selvovo.hub.configuration.annotations.Label;
import com.selvovo.hub.configuration.annotations.References;
import com.selvovo.hub.configuration.annotations.Unique;
import com.selvovo.hub.configuration.change.EntityAction;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Groups a set of integrations under a name and description.
 */
public class IntegrationScenario {

    private final String id;
    private final @Nullable String name;
    private final List<String> integrationIds;
    private final @Nullable String description;

    /**
     * The id comes from the caller and is never generated here; ids are copied so later builder
     * edits do not leak in.
     */
    IntegrationScenario(String id, IntegrationScenarioBuilder builder) {
        this.id = id;
        name = builder.getName();
        integrationIds = ImmutableList.copyOf(builder.getIntegrationIds());
        description = builder.getDescription();
    }

    @Id
    public String getId() {
        return id;
    }

    /**
     * Name is nullable yet marked unique, so uniqueness only applies among scenarios that have a
     * name.
     */
    @Label
    @Unique("Name")
    public @Nullable String getName() {
        return name;
    }

    public @Nullable String getDescription() {
        return description;
    }

    /**
     * Deleting the scenario deletes these references; deleting an integration updates the scenario
     * to drop its id.
     */
    @References(target = Integration.class, sourceDeleteConsequence = EntityAction.DELETE, targetDeleteConsequence = EntityAction.UPDATE)
    public List<String> getIntegrationIds() {
        return integrationIds;
    }

    /**
     * Returns a new {@code IntegrationScenarioBuilder} initialized with the values of this instance.
     * 
     * @return a new instance of {@code IntegrationScenarioBuilder}
     */
    public IntegrationScenarioBuilder copy() {
        return new IntegrationScenarioBuilder(this);
    }

    /**
     * Returns a {@code IntegrationScenarioBuilder} which can be used to construct a new instance of
     * {@code IntegrationScenario}
     * 
     * @return a {@code IntegrationScenarioBuilder}
     */
    public static IntegrationScenarioBuilder builder() {
        return new IntegrationScenarioBuilder();
    }
}
