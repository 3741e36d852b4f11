package com.selvovo.hub.systemproperties;

import static com.google.common.base.Preconditions.checkNotNull;

import java.io.File;
import java.util.function.Function;

/**
 * The name of a system property and the type its value is read as.
 */
public final class SystemPropertyKey<T> {

	private final String key;
	private final Function<String, T> parser;

	private SystemPropertyKey(String key, Function<String, T> parser) {
		this.key = checkNotNull(key);
		this.parser = parser;
	}

	public static SystemPropertyKey<String> stringProperty(String key) {
		return new SystemPropertyKey<>(key, Function.identity());
	}

	public static SystemPropertyKey<Boolean> booleanProperty(String key) {
		// Never fails: any text other than "true", ignoring case, reads as false.
		return new SystemPropertyKey<>(key, Boolean::valueOf);
	}

	public static SystemPropertyKey<Long> longProperty(String key) {
		// Throws NumberFormatException for text such as "12.5" or " 12".
		return new SystemPropertyKey<>(key, Long::valueOf);
	}

	public static SystemPropertyKey<File> fileProperty(String key) {
		return new SystemPropertyKey<>(key, File::new);
	}

	public String getKey() {
		return key;
	}

	/**
	 * Package-private; SystemProperties applies it to the stored text.
	 */
	T parse(String value) {
		return parser.apply(value);
	}

	@Override
	public String toString() {
		return key;
	}
}
