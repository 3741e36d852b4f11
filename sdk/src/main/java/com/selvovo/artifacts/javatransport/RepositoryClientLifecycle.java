package com.selvovo.artifacts.javatransport;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;

/**
 * Creates and disposes of the clients of a {@link RepositoryClientProvider}.
 */
public interface RepositoryClientLifecycle<T> {

	/**
	 * A new client for the repository; the context is the entity of the operation asking (the repository when the
	 * operation has none).
	 */
	T create(ArtifactRepository repository, Entity context);

	/**
	 * Called only for pooled clients released beyond the idle limit. The provider never disposes a
	 * shared client.
	 */
	void dispose(T client);
}
