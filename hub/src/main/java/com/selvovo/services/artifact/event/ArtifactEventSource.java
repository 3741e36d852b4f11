/*
 * Immutable value describing where artifact events come from: an arbitrary configuration element,
 * plus a type label and a label for display. Instances are built through the static create factory
 * or the package-private constructor, and both reject null arguments.
 */
package com.selvovo.services.artifact.event;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

public class ArtifactEventSource {
	/**
	 * Typed as Object so that any configuration object can serve here;
	 * ArtifactEventSourceToChannelWiring.supports checks its runtime class to decide whether a
	 * wiring applies.
	 */
	private final Object configurationElement;
	private final String configurationElementTypeLabel;
	private final String configurationElementLabel;

	public static ArtifactEventSource create(Object configurationElement, String configurationElementTypeLabel,
			String configurationElementLabel) {
		return new ArtifactEventSource(configurationElement, configurationElementTypeLabel, configurationElementLabel);
	}

	ArtifactEventSource(Object configurationElement, String configurationElementTypeLabel,
			String configurationElementLabel) {
		this.configurationElement = Preconditions.checkNotNull(configurationElement,
				"Must provide a configurationElement");
		this.configurationElementTypeLabel = Preconditions.checkNotNull(configurationElementTypeLabel,
				"Must provide a configurationElementTypeLabel");
		this.configurationElementLabel = Preconditions.checkNotNull(configurationElementLabel,
				"Must provide a configurationElementLabel");
	}

	public Object getConfigurationElement() {
		return configurationElement;
	}

	public String getConfigurationElementLabel() {
		return configurationElementLabel;
	}

	public String getConfigurationElementTypeLabel() {
		return configurationElementTypeLabel;
	}

	@Override
	public String toString() {
		// The configuration element comes last, so its own toString output is embedded at the end
		// of the result.
		return MoreObjects.toStringHelper(ArtifactEventSource.class)
				.add("configurationElementTypeLabel", configurationElementTypeLabel)
				.add("configurationElementLabel", configurationElementLabel)
				.add("configurationElement", configurationElement).toString();
	}
}
