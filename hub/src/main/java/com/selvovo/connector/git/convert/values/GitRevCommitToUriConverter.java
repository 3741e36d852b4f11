/*
 * Builds a web link for a commit. It reads the repository's hosting-service attribute, looks up
 * the matching GitHostingService by that attribute's id, and lets the service form the commit URI.
 */
package com.selvovo.connector.git.convert.values;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.connector.git.GitRepositorySchema;
import com.selvovo.connector.git.convert.hosting.GitHostingService;

import java.net.URI;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jgit.revwalk.RevCommit;

public class GitRevCommitToUriConverter implements ToEntityValueConverter<RevCommit, URI> {

	@Inject
	private ArtifactRepository repository;

	@Override
	public @Nullable URI toEntityValue(Entity entity, Field<URI> targetField, RevCommit value) {

		// The hosting service is a repository-wide setting. The entity and the target field play
		// no part in choosing it.
		String serviceId = repository.getAttributeChecked(GitRepositorySchema.HOSTING_SERVICE).getId();
		GitHostingService service = GitHostingService.getById(serviceId);

		return service.toCommitUri(repository, value);
	}

}
