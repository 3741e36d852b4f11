/*
 * Supplies the secrets to mask in logs, drawn from every repository in the registry. getSecrets
 * runs each repository through the inherited collectEntitySecrets and merges the results into one
 * set, so a secret shared by several repositories appears once. The temporary secret contributor
 * is handed to the base class.
 */
package com.selvovo.internal.hub.repository.logging;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.logging.masking.AbstractEntityMaskingContributor;
import com.selvovo.hub.logging.masking.TemporarySecretMaskingContributor;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;

import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class RepositoryMaskingContributor extends AbstractEntityMaskingContributor<ArtifactRepository> {

	private final ArtifactRepositoryRegistry repositoryRegistry;

	@Inject
	public RepositoryMaskingContributor(ArtifactRepositoryRegistry repositoryRegistry,
			TemporarySecretMaskingContributor temporarySecretMaskingContributor) {
		super(temporarySecretMaskingContributor);
		this.repositoryRegistry = checkNotNull(repositoryRegistry);
	}

	@Override
	protected Set<String> getSecrets() {
		// The registry is listed on each call, so the result reflects the repositories present at
		// that moment.
		return repositoryRegistry.list().stream().map(this::collectEntitySecrets).flatMap(s -> s.stream())
				.collect(Collectors.toSet());
	}

}
