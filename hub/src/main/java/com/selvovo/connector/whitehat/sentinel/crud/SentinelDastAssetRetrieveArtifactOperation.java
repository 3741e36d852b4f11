package com.selvovo.connector.whitehat.sentinel.crud;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.whitehat.sentinel.model.SentinelDastAsset;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelIsDastAsset;

/**
 * Reads a site.
 */
@ConditionalOperation(SentinelIsDastAsset.class)
public class SentinelDastAssetRetrieveArtifactOperation extends SentinelRetrieveArtifactOperation<SentinelDastAsset> {

	public SentinelDastAssetRetrieveArtifactOperation() {
		// Used only for entities of the DAST asset type. {id} is filled from the handle's id.
		super("/site/{id}", SentinelDastAsset.class);
	}
}
