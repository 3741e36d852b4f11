/*
 * Immutable setting for concatenating rich text or string values into a string: a format string
 * that Lombok requires to be non-null.
 */
package com.selvovo.hub.transform;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RichTextOrStringToStringConcatTransformationConfiguration implements ValueTransformationConfiguration {

	@NonNull
	@Getter
	private final String formatString;

}
