package com.selvovo.hub.configuration;

import com.google.common.base.Preconditions;

/**
 * Base implementation for {@link ConfigurationPredicate} based a unique key, i.e. a combination of configuration
 * element attributes. Sub-classes specify how to determine the key from the configuration element.
 * 
 * @param <K>
 *            the type of the key
 * @param <T>
 *            the configuration element type
 */
public abstract class ConfigurationKeyPredicate<K, T> extends ConfigurationPredicate<T> {
	/**
	 * Never null; apply compares it with equals against the key taken from each configuration.
	 */
	private final K key;
	private final String description;

	protected ConfigurationKeyPredicate(K key, String description) {
		this.key = Preconditions.checkNotNull(key, "Must provide a key");
		this.description = Preconditions.checkNotNull(description, "Must provide a description");
		// An empty description would leave describe and toString with nothing to show in error
		// messages.
		Preconditions.checkArgument(!description.isEmpty(), "The description must not be empty");
	}

	@Override
	public boolean apply(T configuration) {
		// A null configuration fails fast instead of reaching getKey.
		return key.equals(getKey(Preconditions.checkNotNull(configuration, "Must provide a configuration")));
	}

	protected abstract K getKey(T configuration);

	@Override
	public String describe() {
		return description;
	}
}
