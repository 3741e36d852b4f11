/*
 * Fetches a repository collection's worklog schema from the collection schema service and requires
 * that one exists.
 */
package com.selvovo.internal.hub.sync.timetracking;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.schema.ArtifactSchemaUnavailableException;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class WorklogSchemaService {

	private final RepositoryCollectionSchemaService repositoryCollectionSchemaService;

	@Inject
	WorklogSchemaService(RepositoryCollectionSchemaService repositoryCollectionSchemaService) {
		this.repositoryCollectionSchemaService = repositoryCollectionSchemaService;
	}

	public Schema getWorklogSchema(RepositoryCollection collection) throws ArtifactSchemaUnavailableException {
		Optional<Schema> worklogSchema = repositoryCollectionSchemaService.getWorklogSchema(collection);
		// An empty result becomes an IllegalStateException naming the collection, so callers get a
		// schema or an exception, never an empty value. ArtifactSchemaUnavailableException from
		// the service passes through unchanged.
		Preconditions.checkState(worklogSchema.isPresent(), "Worklog schema is not supported for collection %s",
				collection.getName());
		return worklogSchema.get();
	}
}
