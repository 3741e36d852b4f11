package com.selvovo.connector.whitehat.sentinel.crud;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.whitehat.sentinel.model.SentinelSastAsset;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelIsSastAsset;

/**
 * Reads an application.
 */
@ConditionalOperation(SentinelIsSastAsset.class)
public class SentinelSastAssetRetrieveArtifactOperation extends SentinelRetrieveArtifactOperation<SentinelSastAsset> {

	public SentinelSastAssetRetrieveArtifactOperation() {
		// Used only for entities of the SAST asset type. {id} is filled from the handle's id.
		super("/application/{id}", SentinelSastAsset.class);
	}
}
