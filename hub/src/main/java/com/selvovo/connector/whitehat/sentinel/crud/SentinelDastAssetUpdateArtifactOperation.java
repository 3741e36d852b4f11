package com.selvovo.connector.whitehat.sentinel.crud;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelIsDastAsset;

/**
 * Updates a site, such as its tags.
 */
@ConditionalOperation(SentinelIsDastAsset.class)
public class SentinelDastAssetUpdateArtifactOperation extends SentinelUpdateArtifactOperation {

	public SentinelDastAssetUpdateArtifactOperation() {
		// The same path as reading a site; the changed fields go in the PUT body.
		super("/site/{id}");
	}
}
