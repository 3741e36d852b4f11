package com.selvovo.hub.configuration;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

public class ConfigurationType {

	/**
	 * Non-empty and without leading or trailing whitespace, so it can be matched exactly by
	 * getConfigurationType(String).
	 */
	private final String id;
	private final String typeLabel;
	private final Class<?> configurationClass;

	/**
	 * @return the id
	 */
	public final String getId() {
		return id;
	}

	/**
	 * A friendlier label to describe this configuration type--suitable for presentation to users.
	 *
	 * @return the typeLabel
	 */
	public String getTypeLabel() {
		return typeLabel;
	}

	/**
	 * @return the configuration class of this type
	 */
	public final Class<?> getConfigurationClass() {
		return configurationClass;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(ConfigurationType.class).add("id", id).add("typeLabel", typeLabel)
				.add("configurationClass", configurationClass).toString();
	}

	/**
	 * Public factory; the constructor is package-private.
	 */
	public static ConfigurationType create(String id, String typeLabel, Class<?> configurationClass) {
		return new ConfigurationType(id, typeLabel, configurationClass);
	}

	/**
	 * @param id
	 *            the id
	 * @param typeLabel
	 *            the label of the type
	 * @param configurationClass
	 *            the configuration class of configurations of the given type
	 */
	ConfigurationType(String id, String typeLabel, Class<?> configurationClass) {
		super();
		this.id = Preconditions.checkNotNull(id, "Must provide an id");
		this.typeLabel = Preconditions.checkNotNull(typeLabel, "Must provide a typeLabel");
		this.configurationClass = Preconditions.checkNotNull(configurationClass,
				"Must provide configurationClass");

		// Runs after the null checks so isEmpty and trim never see null; for example " x" is
		// rejected while "x" is accepted.
		Preconditions.checkArgument(!id.isEmpty(), "Must provide a non-empty id");
		Preconditions.checkArgument(id.equals(id.trim()),
				"The id must not contain leading or trailing whitespace");
		// The label must be non-empty because it is shown to users.
		Preconditions.checkArgument(!typeLabel.isEmpty(), "Must provide a non-empty typeLabel");
	}

}
