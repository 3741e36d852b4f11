/*
 * Immutable rich-text settings naming optional source and target markup languages. The default
 * leaves both empty, and Lombok rejects null Optionals at construction.
 */
package com.selvovo.hub.transform;

import java.util.Optional;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RichTextTransformationConfiguration implements ValueTransformationConfiguration {

	public static RichTextTransformationConfiguration defaultConfiguration() {
		return new RichTextTransformationConfiguration(Optional.empty(), Optional.empty());
	}

	@NonNull
	@Getter
	private final Optional<String> sourceMarkupLanguageName;

	@NonNull
	@Getter
	private final Optional<String> targetMarkupLanguageName;

}
