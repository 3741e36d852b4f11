package com.selvovo.hub.association;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.model.Page;

import java.util.List;
import java.util.function.Predicate;

/**
 * A storageService for artifact associations. The ids of both objects in the association are used as identifiers of
 * the pair.
 * 
 */
public interface ArtifactAssociationPairStorageService {

	/**
	 * Update an artifact association into repository. If there is no such relationship, we just store it. Otherwise, the
	 * status will be updated. We need to know which integration lead us to this pair (you can have associations that
	 * were done by hand so we can't assume 1st directory is 1st integration)
	 * 
	 * @param integration the Integration
	 * @param artifact artifact handle
	 * @param associatedArtifact associated artifact handle
	 */
	void update(Integration integration, ArtifactHandle artifact, ArtifactHandle associatedArtifact);

	/**
	 * Returns the number of pair currently stored.
	 * 
	 * @return the number of pair currently stored
	 */
	long retrieveCounts();

	/**
	 * List artifact association pairs
	 * 
	 * @param offset first item to be included
	 * @param limit maximum number of items to be included
	 * @param criteria criteria to filter results
	 * @return a Page of ArtifactAssociationPair
	 */
	Page<ArtifactAssociationPair> list(int offset, int limit, ArtifactAssociationPairFilter criteria);

	/**
	 * List a Page of ArtifactAssociationPairState
	 * 
	 * @param offset first item to be included
	 * @param limit maximum number of items to be included
	 * @param keyword criteria to filter results
	 * @return a Page of ArtifactAssociationPairState
	 */
	Page<ArtifactAssociationPairState> listPairState(int offset, int limit, String keyword);

	/**
	 * Remove ArtifactAssociationPair according to the passed filter
	 * 
	 * @param predicate filter to select ArtifactAssociationPair. Filter by integrationId
	 */
	void removeByIntegrationId(Predicate<String> predicate);

	/**
	 * Remove all ArtifactAssociationPair stored in database.
	 * 
	 */
	void removeAll();

	/**
	 * Remove the pairs corresponding with the passed ids
	 * 
	 * @param pairIds ids of the pairs to remove
	 */
	void removeSelectedPairIds(List<String> pairIds);
}
