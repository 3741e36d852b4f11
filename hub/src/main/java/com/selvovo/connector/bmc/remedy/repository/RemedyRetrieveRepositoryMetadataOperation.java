package com.selvovo.connector.bmc.remedy.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.RepositoryMetadataBuilder;
import com.selvovo.connector.bmc.remedy.RemedyUseSoapApi;

/**
 * The SOAP connector cannot determine the version of Remedy
 * being used so this is just a place holder to extend the behavior of the standard
 * RetrieveRepositoryMetadataOperation.
 */
@ConditionalOperation(RemedyUseSoapApi.class)
public class RemedyRetrieveRepositoryMetadataOperation extends RetrieveRepositoryMetadataOperation {

	/**
	 * Returned as the version string because no version is queried from the server.
	 */
	private static final String VERSION_INFO_UNOBTAINABLE = "Remedy SOAP version unknown";

	@Override
	protected RepositoryMetadata retrieveMetadata(ArtifactRepository repository) {
		// Only the version is set; every other metadata value stays at the builder default.
		RepositoryMetadataBuilder builder = newBuilder();
		builder.setVersion(VERSION_INFO_UNOBTAINABLE);
		return builder.create();
	}

}
