/*
 * Builder-created filter for listing pairs: the integration id and pair id lists default to empty
 * immutable lists, and the search text may be null.
 */
package com.selvovo.hub.association;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

@lombok.Builder
@lombok.Getter
public class ArtifactAssociationPairFilter {

	@lombok.Builder.Default
	private final List<String> integrationIds = ImmutableList.of();
	@Nullable
	private final String searchText;
	@lombok.Builder.Default
	private final List<String> pairIds = ImmutableList.of();
}
