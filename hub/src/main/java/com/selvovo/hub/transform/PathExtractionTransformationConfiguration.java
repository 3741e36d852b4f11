/*
 * Immutable settings for path extraction: delimiter, item offset, from-start flag and default
 * value. Lombok rejects a null delimiter or default at construction.
 */
package com.selvovo.hub.transform;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class PathExtractionTransformationConfiguration implements ValueTransformationConfiguration {
	@NonNull
	@Getter
	private final String delimiter;
	@Getter
	private final int itemOffset;
	@Getter
	private final boolean fromStart;
	@NonNull
	@Getter
	private final String defaultValue;

}
