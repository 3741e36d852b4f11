package com.selvovo.connector.git.client;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.authentication.AuthenticationInterceptorContext;
import com.selvovo.artifacts.javatransport.RepositoryClientLifecycle;
import com.selvovo.artifacts.javatransport.RepositoryClientLifecycleStrategy;
import com.selvovo.artifacts.javatransport.RepositoryClientProvider;
import com.selvovo.connector.git.authentication.GitAuthenticationInterceptor;

import javax.inject.Inject;

/**
 * Supplies one client per repository, used by one operation at a time since all share the same
 * local clone.
 */
public class GitClientProvider extends RepositoryClientProvider<GitClient> {

	@Inject
	public GitClientProvider(ArtifactConnector connector, AuthenticationInterceptorContext interceptionContext) {
		// Each client gets its own interceptor adapted from the connector. Dispose only closes the
		// Git handle; the clone stays on disk for the next client.
		super(RepositoryClientLifecycleStrategy.sharedExclusive(), new RepositoryClientLifecycle<GitClient>() {

			@Override
			public GitClient create(ArtifactRepository repository, Entity context) {
				return new GitClient(repository, GitAuthenticationInterceptor.adaptFrom(connector, interceptionContext));
			}

			@Override
			public void dispose(GitClient client) {
				client.close();
			}
		});
	}
}
