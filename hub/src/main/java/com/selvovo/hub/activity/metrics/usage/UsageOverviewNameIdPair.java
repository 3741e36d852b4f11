package com.selvovo.hub.activity.metrics.usage;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A name and ID pair, for example a project label and the id of its collection partition. The name
 * may be null when no label is known; the id is always present.
 */
public class UsageOverviewNameIdPair {
	@Nullable
	private final String name;
	@NonNull
	private final String id;

	public UsageOverviewNameIdPair(@Nullable String name, @NonNull String id) {
		this.name = name;
		this.id = id;
	}

	@Nullable
	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
