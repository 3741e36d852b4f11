/*
 * Immutable options for entity transformation, made by a Lombok builder whose build method is
 * create. Unset options default to not ignoring missing persons and to the default rich-text
 * configuration.
 */
package com.selvovo.hub.transform;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder(buildMethodName = "create")
public class EntityTransformerConfiguration {
	/**
	 * Shared all-defaults instance, built once at class initialization.
	 */
	private static EntityTransformerConfiguration defaultConfiguration = builder().create();

	@Builder.Default
	private final boolean ignoreMissingPersons = false;
	@Builder.Default
	private final RichTextTransformationConfiguration richTextTransformationConfiguration = RichTextTransformationConfiguration
			.defaultConfiguration();

	public static EntityTransformerConfiguration ignoreMissingPersons() {
		return builder().ignoreMissingPersons(true).create();
	}

	public static EntityTransformerConfiguration defaultConfiguration() {
		return defaultConfiguration;
	}

}
