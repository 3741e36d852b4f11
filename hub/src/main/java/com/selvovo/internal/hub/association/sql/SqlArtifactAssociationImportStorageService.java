/*
 * Serves association creation for imports by handing each call, unchanged, to the SQL association
 * storage service, which does the storing and may throw DuplicateEntityException.
 */
package com.selvovo.internal.hub.association.sql;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.association.ArtifactAssociationImportStorageService;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.integration.Integration;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class SqlArtifactAssociationImportStorageService implements ArtifactAssociationImportStorageService {

	private final SqlArtifactAssociationStorageService delegate;

	@Inject
	SqlArtifactAssociationImportStorageService(SqlArtifactAssociationStorageService delegate) {
		// A null delegate fails here with NullPointerException instead of on the first create
		// call.
		this.delegate = Preconditions.checkNotNull(delegate);
	}

	@Override
	public void create(Integration integration, ArtifactHandle fromHandle, ArtifactHandle toHandle)
			throws DuplicateEntityException {
		delegate.create(integration, fromHandle, toHandle);
	}

	@Override
	public void createWithArtifacts(Integration integration, Artifact from, Artifact to)
			throws DuplicateEntityException {
		delegate.createWithArtifacts(integration, from, to);
	}
}
