/*
 * Binds the operations that list container choices (applications and sites) to the link fields
 * they populate. All three framework entry points (artifact, schema scope, containment) ignore
 * their context and bind the same two operations, so container listing behaves the same whatever
 * triggers it.
 */
package com.selvovo.connector.whitehat.sentinel;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinder;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinderOperation;
import com.selvovo.connector.whitehat.sentinel.options.SentinelListApplicationContainerOperation;
import com.selvovo.connector.whitehat.sentinel.options.SentinelListSiteContainerOperation;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelDastVulnerabilityArtifactSchema;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelSastVulnerabilityArtifactSchema;

public class SentinelListContainerOperationBinderOperation
		extends ListContainerOperationBinderOperation {

	@Override
	protected void bindListContainerOperations(Artifact artifact, ListContainerOperationBinder binder) {
		bindListAssets(binder);
	}

	@Override
	protected void bindListContainerOperations(ArtifactSchemaScope artifactSchemaScope,
			ListContainerOperationBinder binder) {
		bindListAssets(binder);
	}

	@Override
	protected void bindListContainerOperations(Containment containment, ListContainerOperationBinder binder) {
		bindListAssets(binder);
	}

	/**
	 * Application containers feed the SAST vulnerability APPLICATION_LINK field, and site
	 * containers feed the DAST vulnerability SITE_LINK field.
	 */
	private void bindListAssets(ListContainerOperationBinder binder) {
		binder.bind(SentinelListApplicationContainerOperation.class, SentinelSastVulnerabilityArtifactSchema.APPLICATION_LINK);
		binder.bind(SentinelListSiteContainerOperation.class, SentinelDastVulnerabilityArtifactSchema.SITE_LINK);
	}

}
