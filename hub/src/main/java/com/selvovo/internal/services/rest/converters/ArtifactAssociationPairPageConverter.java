/*
 * Maps a page of association pairs to a REST page. Total and offset are copied unchanged, and each
 * item is converted by ArtifactAssociationPairConverter in its original order.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.hub.association.ArtifactAssociationPair;
import com.selvovo.hub.model.Page;
import com.selvovo.services.rest.model.RestArtifactAssociationPair;
import com.selvovo.services.rest.model.RestArtifactAssociationPairPage;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
public class ArtifactAssociationPairPageConverter {

	private final ArtifactAssociationPairConverter artifactAssociationPairConverter;

	@Inject
	ArtifactAssociationPairPageConverter(ArtifactAssociationPairConverter artifactAssociationPairConverter) {
		this.artifactAssociationPairConverter = artifactAssociationPairConverter;
	}

	public RestArtifactAssociationPairPage toRest(@NonNull Page<ArtifactAssociationPair> page) {
		return new RestArtifactAssociationPairPage(page.getTotal(), page.getOffset(),
				(List) page.getItems().stream().map(pair -> toRestArtifactAssociationPair(pair)).collect(Collectors.toList()));
	}

	/**
	 * Delegates to the shared pair converter, so single pairs and pages use the same mapping.
	 */
	private RestArtifactAssociationPair toRestArtifactAssociationPair(ArtifactAssociationPair pair) {
		return artifactAssociationPairConverter.toRestArtifactAssociationPair(pair);
	}

}
