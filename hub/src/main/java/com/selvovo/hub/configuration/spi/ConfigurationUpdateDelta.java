package com.selvovo.hub.configuration.spi;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * Represents a configuration object and its original state. The original state is included
 * to capture the history of a given configuration element.
 */
@Getter
@RequiredArgsConstructor
@ToString
public class ConfigurationUpdateDelta {
	/**
	 * Lombok's generated constructor throws NullPointerException when either element is null.
	 */
	@NonNull
	private final Object updatedElement;

	@NonNull
	private final Object originalElement;
}
