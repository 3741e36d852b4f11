/*
 * Read-only REST view of a name and an ID, both copied from a domain UsageOverviewNameIdPair when
 * constructed. The name may be null, while the ID is marked non-null; the Schema annotations
 * describe both fields in the generated API documentation.
 */
package com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi;

import com.selvovo.hub.activity.metrics.usage.UsageOverviewNameIdPair;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

@Schema(
        name = "RestUsageOverviewNameIdPair",
        description = "A name and ID pair representation.")
public class RestUsageOverviewNameIdPair {

    @Schema(description = "The name.")
    @Nullable
    private final String name;

    @Schema(description = "The ID.")
    @NonNull
    private final String id;

    /**
     * Both values are read once here, so later changes to the source object do not show in this
     * view.
     */
    public RestUsageOverviewNameIdPair(UsageOverviewNameIdPair usageOverviewNameIdPair) {
        this.name = usageOverviewNameIdPair.getName();
        this.id = usageOverviewNameIdPair.getId();
    }

    @Nullable
    public String getName() {
        return name;
    }

    @NonNull
    public String getId() {
        return id;
    }

}
