package com.selvovo.artifacts.javatransport;

/**
 * How the clients of a {@link RepositoryClientProvider} are shared among operations.
 */
public final class RepositoryClientLifecycleStrategy {

	/**
	 * Package-private: only ClientPool in this package switches on the kind.
	 */
	enum Kind {
		/**
		 * Clients are lent to one operation at a time, at most a maximum at once; some are kept for reuse.
		 */
		POOLED,
		/**
		 * One client, used by any number of operations at once.
		 */
		SHARED_CONCURRENT,
		/**
		 * One client, used by one operation at a time: the others wait.
		 */
		SHARED_EXCLUSIVE
	}

	/**
	 * The shared strategies are singletons. Their maxClients only sizes the pool's semaphore,
	 * which the shared kinds never acquire.
	 */
	private static final RepositoryClientLifecycleStrategy SHARED_CONCURRENT = new RepositoryClientLifecycleStrategy(
			Kind.SHARED_CONCURRENT, 1, Integer.MAX_VALUE);

	private static final RepositoryClientLifecycleStrategy SHARED_EXCLUSIVE = new RepositoryClientLifecycleStrategy(
			Kind.SHARED_EXCLUSIVE, 1, 1);

	private final Kind kind;

	private final int maxPooled;

	private final int maxClients;

	private RepositoryClientLifecycleStrategy(Kind kind, int maxPooled, int maxClients) {
		this.kind = kind;
		this.maxPooled = maxPooled;
		this.maxClients = maxClients;
	}

	/**
	 * Clients are lent to one operation at a time; up to {@code maxPooled} idle clients are kept and at most
	 * {@code maxClients} exist at once.
	 */
	public static RepositoryClientLifecycleStrategy pooled(int maxPooled, int maxClients) {
		// maxPooled 0 is allowed and disposes every released client. For example, pooled(2, 5)
		// lends at most five clients at once and keeps two idle.
		if (maxClients < 1 || maxPooled < 0) {
			throw new IllegalArgumentException("Invalid pool size");
		}
		return new RepositoryClientLifecycleStrategy(Kind.POOLED, maxPooled, maxClients);
	}

	public static RepositoryClientLifecycleStrategy sharedConcurrent() {
		return SHARED_CONCURRENT;
	}

	public static RepositoryClientLifecycleStrategy sharedExclusive() {
		return SHARED_EXCLUSIVE;
	}

	Kind getKind() {
		return kind;
	}

	int getMaxPooled() {
		return maxPooled;
	}

	int getMaxClients() {
		return maxClients;
	}
}
