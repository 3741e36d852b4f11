/*
 * Rejects use of a repository whose connection is switched off in its settings, by throwing
 * RepositoryConnectionDisabledException with the repository and its display label.
 */
package com.selvovo.hub.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.repository.exception.RepositoryConnectionDisabledException;

import org.springframework.stereotype.Component;

@Component
public class RepositoryConnectionDisabledValidator {
	private final RepositorySettingsService repositorySettingsService;
	private final LabelProvider labelProvider;

	public RepositoryConnectionDisabledValidator(RepositorySettingsService repositorySettingsService,
			LabelProvider labelProvider) {
		this.repositorySettingsService = repositorySettingsService;
		this.labelProvider = labelProvider;
	}

	public void validate(ArtifactRepository repository) {

		// The settings are looked up by the repository's handle. The label is fetched only when
		// the check fails.
		if (!repositorySettingsService.isRepositoryEnabled(repository.toHandle())) {
			throw new RepositoryConnectionDisabledException(repository, labelProvider.getLabel(repository));
		}
	}
}
