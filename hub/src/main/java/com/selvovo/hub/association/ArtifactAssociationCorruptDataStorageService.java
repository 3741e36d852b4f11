package com.selvovo.hub.association;

import java.util.Map;

/**
 * Implementors of this interface are expected to identify Artifact Association records that contain an Artifact Handle
 * that does not match any Integrated Artifact records (data corruption).
 * 
 */
public interface ArtifactAssociationCorruptDataStorageService {
	/**
	 * Identify the Artifact Association records that contain an Artifact Handle that does not match any Integrated
	 * Artifact records (data corruption).
	 * 
	 * @return a Map where the key is an Integration UUID and the value is the number of corrupted Artifact Association
	 *         records for that Integration.
	 */
	Map<String, Integer> getNumberCorruptAssociationsByIntegrationId();
}
