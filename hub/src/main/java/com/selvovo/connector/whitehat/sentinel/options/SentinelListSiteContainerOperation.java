package com.selvovo.connector.whitehat.sentinel.options;

import com.selvovo.connector.whitehat.sentinel.model.SentinelCollection;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelFieldBuilders;

/**
 * The sites that DAST vulnerabilities are found on.
 */
public class SentinelListSiteContainerOperation extends SentinelListAssetContainerOperation {

	public SentinelListSiteContainerOperation() {
		// The handles get the DAST asset type, so the operations conditioned on
		// SentinelIsDastAsset apply to them.
		super("/site", SentinelCollection.Sites.class, SentinelFieldBuilders.DAST_ASSET);
	}
}
