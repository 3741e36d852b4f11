package com.selvovo.artifacts.javatransport;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorInterruptedException;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.OperationContext;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Hands the operations of a repository a client (a connection, a session, or just a lock) managed by a
 * {@link RepositoryClientLifecycleStrategy}. Clients are kept per provider class, repository and the values of the
 * key field templates on the operation's entity; a client an operation obtained is held until the operation ends,
 * and the same client is handed out again while it is held.
 */
public abstract class RepositoryClientProvider<T> {

	/**
	 * Static, so every instance of the same provider class, repository and key values shares one
	 * pool. The shown code never removes entries.
	 */
	private static final Map<List<Object>, ClientPool<?>> POOLS = new ConcurrentHashMap<>();

	/**
	 * The releases of the clients held by the operations running on the thread, in the order obtained.
	 */
	private static final ThreadLocal<List<Held>> HELD = ThreadLocal.withInitial(ArrayList::new);

	private final RepositoryClientLifecycleStrategy strategy;

	private final RepositoryClientLifecycle<T> lifecycle;

	private final List<FieldTemplate<?>> keyTemplates;

	@Inject
	private ArtifactRepository repository;

	@Inject
	private OperationContext operationContext;

	protected RepositoryClientProvider(RepositoryClientLifecycleStrategy strategy,
			RepositoryClientLifecycle<T> lifecycle, FieldTemplate<?>... keyTemplates) {
		this.strategy = strategy;
		this.lifecycle = lifecycle;
		this.keyTemplates = ImmutableList.copyOf(keyTemplates);
	}

	/**
	 * The client for the current operation.
	 */
	@SuppressWarnings("unchecked")
	public T get() {
		Entity context = operationContext.getEntity();
		Entity owner = context == null ? repository : context;
		// For example, a provider with one template whose value is 7 on the operation's entity
		// gets the key [class, handle, "7"]. A value found on neither entity adds "null".
		List<Object> key = new ArrayList<>();
		key.add(getClass());
		key.add(repository.toHandle());
		for (FieldTemplate<?> template : keyTemplates) {
			key.add(String.valueOf(valueOf(template, owner)));
		}
		// Copied into an immutable list so the map key cannot change. computeIfAbsent creates one
		// pool per key even under concurrent calls, and the creating provider's strategy and
		// lifecycle apply to all later callers.
		ClientPool<T> pool = (ClientPool<T>) POOLS.computeIfAbsent(ImmutableList.copyOf(key),
				k -> new ClientPool<>(strategy, lifecycle));
		// A nested operation on the same thread gets the client it already holds, so it never
		// waits for a permit or lock the thread itself holds.
		for (Held held : HELD.get()) {
			if (held.pool == pool) {
				return (T) held.client;
			}
		}
		T client = pool.obtain(repository, owner);
		// Recorded only after obtain succeeds, so a failed obtain leaves nothing to release.
		HELD.get().add(new Held(pool, client));
		return client;
	}

	private @Nullable Object valueOf(FieldTemplate<?> template, Entity owner) {
		// The operation's entity wins over the repository. An absent or empty field falls through
		// to the next entity.
		for (Entity entity : new Entity[] { owner, repository }) {
			if (entity.getSchema().hasField(template) && !entity.isAttributeEmpty(template)) {
				return entity.getAttribute(template);
			}
		}
		return null;
	}

	/**
	 * Marks the start of an operation on the current thread; called by the runtime.
	 */
	public static int beginOperation() {
		// The mark is the number of clients already held, so a nested operation releases only what
		// it obtained.
		return HELD.get().size();
	}

	/**
	 * Releases the clients obtained since the mark; called by the runtime when the operation ends.
	 */
	public static void endOperation(int mark) {
		List<Held> held = HELD.get();
		// Released newest first, in reverse order of obtaining.
		while (held.size() > mark) {
			held.remove(held.size() - 1).release();
		}
		if (held.isEmpty()) {
			// Removed once nothing is held, so long-lived threads do not keep an empty list.
			HELD.remove();
		}
	}

	private static final class Held {

		final ClientPool<?> pool;

		final Object client;

		Held(ClientPool<?> pool, Object client) {
			this.pool = pool;
			this.client = client;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		void release() {
			((ClientPool) pool).release(client);
		}
	}

	private static final class ClientPool<T> {

		private final RepositoryClientLifecycleStrategy strategy;

		private final RepositoryClientLifecycle<T> lifecycle;

		/**
		 * Fair, so waiting operations obtain clients in arrival order.
		 */
		private final Semaphore permits;

		private final ReentrantLock exclusive = new ReentrantLock();

		private final Deque<T> idle = new ArrayDeque<>();

		/**
		 * Identity map: clients are tracked by reference, whatever their equals does.
		 */
		private final Map<T, Boolean> lent = new IdentityHashMap<>();

		private @Nullable T shared;

		ClientPool(RepositoryClientLifecycleStrategy strategy, RepositoryClientLifecycle<T> lifecycle) {
			this.strategy = strategy;
			this.lifecycle = lifecycle;
			this.permits = new Semaphore(strategy.getMaxClients(), true);
		}

		T obtain(ArtifactRepository repository, Entity owner) {
			switch (strategy.getKind()) {
			case SHARED_CONCURRENT:
				return sharedClient(repository, owner);
			case SHARED_EXCLUSIVE:
				// The lock stays held after return until release. It is unlocked here only when
				// creating the client fails, because no release follows a failed obtain.
				exclusive.lock();
				try {
					return sharedClient(repository, owner);
				} catch (RuntimeException e) {
					exclusive.unlock();
					throw e;
				}
			default:
				try {
					// The permit bounds the number of clients lent at once to maxClients.
					permits.acquire();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new ConnectorInterruptedException(e);
				}
				try {
					T client;
					// Two short critical sections rather than one, so lifecycle.create runs
					// without holding the pool's monitor.
					synchronized (this) {
						client = idle.poll();
					}
					if (client == null) {
						client = lifecycle.create(repository, owner);
					}
					synchronized (this) {
						lent.put(client, Boolean.TRUE);
					}
					return client;
				} catch (RuntimeException e) {
					// A failed creation returns its permit, since no release will follow.
					permits.release();
					throw e;
				}
			}
		}

		/**
		 * Synchronized so concurrent first calls create only one shared client.
		 */
		private synchronized T sharedClient(ArtifactRepository repository, Entity owner) {
			T client = shared;
			if (client == null) {
				client = lifecycle.create(repository, owner);
				shared = client;
			}
			return client;
		}

		void release(T client) {
			switch (strategy.getKind()) {
			case SHARED_CONCURRENT:
				return;
			case SHARED_EXCLUSIVE:
				// Unlocks the lock taken in obtain. ReentrantLock requires the same thread, which
				// the thread-local held list ensures.
				exclusive.unlock();
				return;
			default:
				boolean dispose;
				synchronized (this) {
					lent.remove(client);
					// For example, with maxPooled 2, a client released while two are already idle
					// is disposed. Otherwise it is pushed to the front, so it is the next one
					// lent.
					dispose = idle.size() >= strategy.getMaxPooled();
					if (!dispose) {
						idle.push(client);
					}
				}
				try {
					if (dispose) {
						// Disposed outside the monitor. The finally block returns the permit even
						// if dispose throws.
						lifecycle.dispose(client);
					}
				} finally {
					permits.release();
				}
			}
		}
	}
}
