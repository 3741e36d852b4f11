package com.selvovo.artifacts.authentication;

import com.google.inject.Injector;
import com.selvovo.artifacts.ArtifactRepository;

import javax.inject.Inject;

/**
 * What an authenticator needs to create the interceptor for a repository; injected into the repository's operations.
 */
public class AuthenticationInterceptorContext {

	private final ArtifactRepository repository;

	private final Injector injector;

	/**
	 * Built by injection with the repository and its injector.
	 */
	@Inject
	public AuthenticationInterceptorContext(ArtifactRepository repository, Injector injector) {
		this.repository = repository;
		this.injector = injector;
	}

	public ArtifactRepository getArtifactRepository() {
		return repository;
	}

	/**
	 * Creates an object through the repository's injector.
	 */
	public <T> T getInstance(Class<T> type) {
		// The injector itself is not exposed; objects can only be obtained through it here.
		return injector.getInstance(type);
	}
}
