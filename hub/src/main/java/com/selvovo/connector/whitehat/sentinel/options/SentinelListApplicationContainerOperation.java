package com.selvovo.connector.whitehat.sentinel.options;

import com.selvovo.connector.whitehat.sentinel.model.SentinelCollection;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelFieldBuilders;

/**
 * The applications that SAST vulnerabilities are found in.
 */
public class SentinelListApplicationContainerOperation extends SentinelListAssetContainerOperation {

	public SentinelListApplicationContainerOperation() {
		// The handles get the SAST asset type, so the operations conditioned on
		// SentinelIsSastAsset apply to them.
		super("/application", SentinelCollection.Applications.class, SentinelFieldBuilders.SAST_ASSET);
	}
}
