package com.selvovo.connector.whitehat.sentinel.crud;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelIsSastAsset;

/**
 * Updates an application, such as its tags.
 */
@ConditionalOperation(SentinelIsSastAsset.class)
public class SentinelSastAssetUpdateArtifactOperation extends SentinelUpdateArtifactOperation {

	public SentinelSastAssetUpdateArtifactOperation() {
		// The same path as reading an application; the changed fields go in the PUT body.
		super("/application/{id}");
	}
}
