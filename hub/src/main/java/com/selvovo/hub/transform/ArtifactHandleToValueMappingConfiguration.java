/*
 * Specializes the generic value-mapping configuration to map artifact handles to strings. The flag
 * for copying unmapped values by label is passed through unchanged.
 */
package com.selvovo.hub.transform;

import com.selvovo.artifacts.ArtifactHandle;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class ArtifactHandleToValueMappingConfiguration extends
		ValueMappingConfiguration<ArtifactHandleToValueMappingConfiguration.ArtifactHandleToValueMapping, ArtifactHandle, String> {

	/**
	 * One source-to-target pair, where either side may be null; matching against either side uses
	 * null-safe equality in ValueMapping.
	 */
	public static class ArtifactHandleToValueMapping extends ValueMapping<ArtifactHandle, String> {
		public ArtifactHandleToValueMapping(@Nullable ArtifactHandle source, @Nullable String target) {
			super(source, target);
		}

	}

	public ArtifactHandleToValueMappingConfiguration(List<ArtifactHandleToValueMapping> mappings,
			boolean copyUnmappedByLabel) {
		super(mappings, copyUnmappedByLabel);
	}

}
