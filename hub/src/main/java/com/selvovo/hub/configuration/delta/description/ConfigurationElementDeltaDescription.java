/*
 * Describes one element's change: which element it is, the change entries found for it, and the
 * delta type taken from the element delta. The change list is copied into an immutable list.
 */
package com.selvovo.hub.configuration.delta.description;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.configuration.spi.ConfigurationElementDelta;
import com.selvovo.hub.configuration.spi.ConfigurationElementDelta.Type;

import java.util.List;

import lombok.NonNull;

/**
 * Describes a {@link ConfigurationElementDelta} for display, etc.
 */
public class ConfigurationElementDeltaDescription {

	private final ConfigurationElementDescription elementDescriptor;
	private final List<ConfigurationElementDeltaChangeDescription> changes;
	private final Type type;

	public ConfigurationElementDeltaDescription(@NonNull ConfigurationElementDescription elementDescriptor,
			@NonNull List<ConfigurationElementDeltaChangeDescription> changes, @NonNull Type type) {
		this.elementDescriptor = elementDescriptor;
		// An empty list is allowed, and it is what the default computer passes when it reports no
		// changes.
		this.changes = ImmutableList.copyOf(changes);
		this.type = type;
	}

	public ConfigurationElementDescription getElementDescriptor() {
		return elementDescriptor;
	}

	public List<ConfigurationElementDeltaChangeDescription> getChanges() {
		return changes;
	}

	public Type getType() {
		return type;
	}

}
