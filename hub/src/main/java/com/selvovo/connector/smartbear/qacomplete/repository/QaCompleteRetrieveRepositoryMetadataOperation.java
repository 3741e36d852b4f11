/*
 * Builds repository metadata from one GET of the server info resource. The repository version and
 * time zone are copied into their own builder fields. The REST version, database version and REST
 * build time are each labelled and then joined into one string stored as additional metadata. Each
 * helper copies or labels just one response field, and create is called only after all setters
 * have run.
 */
package com.selvovo.connector.smartbear.qacomplete.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.RepositoryMetadataBuilder;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteMetadataInfoResponse;

import javax.inject.Inject;

public class QaCompleteRetrieveRepositoryMetadataOperation extends RetrieveRepositoryMetadataOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected RepositoryMetadata retrieveMetadata(ArtifactRepository repository) {
		QaCompleteMetadataInfoResponse metadata = restClient.doGet("/v1/serverinfo",
				QaCompleteMetadataInfoResponse.class);

		RepositoryMetadataBuilder builder = newBuilder();
		setVersion(builder, metadata);
		setTimeZone(builder, metadata);
		setAdditionalMetadata(builder, metadata);

		return builder.create();
	}

	private void setVersion(RepositoryMetadataBuilder builder, QaCompleteMetadataInfoResponse metadata) {
		builder.setVersion(metadata.getRepositoryVersion());
	}

	private void setTimeZone(RepositoryMetadataBuilder builder, QaCompleteMetadataInfoResponse metadata) {
		builder.setTimezone(metadata.getTimeZone());
	}

	private void setAdditionalMetadata(RepositoryMetadataBuilder builder, QaCompleteMetadataInfoResponse metadata) {
		// Parts are joined with a comma and a space, giving text of the form "REST Version: X,
		// Database Version: Y, REST Service Build Time: Z".
		String additionalMetadata = String.join(", ", getRestVersion(metadata), getDbVersion(metadata),
				getRestBuildTime(metadata));

		builder.setAdditionalMetadata(additionalMetadata);
	}

	private String getRestVersion(QaCompleteMetadataInfoResponse metadata) {
		return "REST Version: " + metadata.getRestVersion();
	}

	private String getDbVersion(QaCompleteMetadataInfoResponse metadata) {
		return "Database Version: " + metadata.getDbVersion();
	}

	private String getRestBuildTime(QaCompleteMetadataInfoResponse metadata) {
		return "REST Service Build Time: " + metadata.getRestBuildTime();
	}

}
