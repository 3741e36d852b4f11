/*
 * Fills the repository state with a language value. It looks up the repository's configured
 * username as an active user over REST. That user's preferred language is stored under the
 * LANGUAGE key. If no active user is found, or the preference is null or empty, "en" is stored
 * instead. Both collaborators are field-injected, so injection must finish before
 * retrieveRepositoryState runs.
 */
package com.selvovo.connector.servicenow.servicedesk.repository;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskUserRetriever;
import com.selvovo.connector.servicenow.servicedesk.model.SysUser;

import javax.inject.Inject;

public class ServiceDeskRetrieveRepositoryStateOperation extends RetrieveRepositoryStateOperation {

	@Inject
	private ArtifactRepository repository;

	@Inject
	private RestClient restClient;

	@Override
	protected void retrieveRepositoryState() {
		setLanguage();
	}

	private void setLanguage() {
		String language = "en";
		Optional<SysUser> repositoryUser = getRepositoryUser();

		if (repositoryUser.isPresent()) {
			// A null preference is turned into an empty string, so it takes the same path as an
			// empty one and keeps "en".
			String userDefaultLanguage = Strings.nullToEmpty(repositoryUser.get().getPreferredLanguage());
			if (!userDefaultLanguage.isEmpty()) {
				language = userDefaultLanguage;
			}
		}

		storeValue(ServiceDeskRepositoryStateKeys.LANGUAGE, language);
	}

	private Optional<SysUser> getRepositoryUser() {
		String username = repository.getUsername();
		return Optional
				.fromNullable(new ServiceDeskUserRetriever(restClient).queryUserByUserIdAndReturnActiveUser(username));
	}
}
