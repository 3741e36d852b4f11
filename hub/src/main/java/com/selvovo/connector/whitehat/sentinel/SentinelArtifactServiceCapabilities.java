/*
 * Reports, for each artifact schema scope, what the Sentinel artifact service supports: which
 * scopes can be updated, which fields cannot be change-detected, and which scopes return search
 * results in modification order. Each answer is decided by testing the scope against the Sentinel
 * schema predicates (DAST/SAST, asset/vulnerability). Stale-artifact detection is reported as
 * unsupported for every scope.
 */
package com.selvovo.connector.whitehat.sentinel;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelDastAssetArtifactSchema;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelIsDastAsset;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelIsDastVulnerability;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelIsSastAsset;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelIsSastVulnerability;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelSastAssetArtifactSchema;

public class SentinelArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

	@Override
	protected boolean supportsStaleArtifactDetection(ArtifactSchemaScope artifactSchemaScope) {
		return false;
	}

	@Override
	protected boolean supportsUpdateArtifact(ArtifactSchemaScope artifactSchemaScope) {
		// Updates are allowed for DAST vulnerabilities, SAST assets and DAST assets but not SAST
		// vulnerabilities, which matches the update operations bound in SentinelConnector.
		return new SentinelIsDastVulnerability().isSatisfied(artifactSchemaScope)
				|| new SentinelIsSastAsset().isSatisfied(artifactSchemaScope)
				|| new SentinelIsDastAsset().isSatisfied(artifactSchemaScope);
	}

	@Override
	protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
			ChangeDetectionSupport support) {
		// The DAST asset test runs first, so a scope matching both predicates only gets the DAST
		// exclusions. A scope matching neither adds no exclusions.
		if (new SentinelIsDastAsset().isSatisfied(artifactSchemaScope)) {
			support.cannotDetectChangesForFieldWithFieldTemplate(ArtifactFields.RICH_TEXT_DESCRIPTION);
			support.cannotDetectChangesForFieldWithIdentity(SentinelDastAssetArtifactSchema.INDUSTRY.getIdentity());
		} else if (new SentinelIsSastAsset().isSatisfied(artifactSchemaScope)) {
			support.cannotDetectChangesForFieldWithIdentity(SentinelSastAssetArtifactSchema.LANGUAGE.getIdentity());
		}
	}

	@Override
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope, SearchType searchType) {
		// Only vulnerability scopes (DAST or SAST) report modification-ordered results; searchType
		// is not consulted, so the answer is the same for every search type.
		return new SentinelIsDastVulnerability().isSatisfied(schemaScope)
				|| new SentinelIsSastVulnerability().isSatisfied(schemaScope);
	}
}
