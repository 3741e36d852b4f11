package com.selvovo.hub.systemproperties;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.selvovo.internal.hub.systemproperties.SystemPropertyStore;

/**
 * Reads and writes system properties as typed values.
 */
@Component
public class SystemProperties {

	private final SystemPropertyStore store;

	public SystemProperties() {
		this(new SystemPropertyStore());
	}

	@Autowired
	public SystemProperties(SystemPropertyStore store) {
		this.store = checkNotNull(store);
	}

	public <T> Optional<T> getProperty(SystemPropertyKey<T> key) {
		// An unset property gives an empty Optional. Text the key cannot parse throws, for example
		// "abc" for a long key.
		return store.getProperty(key.getKey()).map(key::parse);
	}

	/**
	 * Fails with an IllegalStateException when the property is not set.
	 */
	public <T> T getPropertyChecked(SystemPropertyKey<T> key) {
		return getProperty(key)
				.orElseThrow(() -> new IllegalStateException("System property " + key.getKey() + " is not set"));
	}

	public <T> void setProperty(SystemPropertyKey<T> key, T value) {
		// String.valueOf turns null into the text "null", which a boolean key later reads as
		// false.
		store.setProperty(key.getKey(), String.valueOf(value));
	}
}
