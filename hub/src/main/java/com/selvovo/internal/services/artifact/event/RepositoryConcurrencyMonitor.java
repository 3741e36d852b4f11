package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.repository.RepositorySettings;
import com.selvovo.hub.repository.RepositorySettingsService;
import com.selvovo.hub.scope.RefreshOnProcessingRestart;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 
 * This class allows code to {@link #execute(ArtifactRepositoryHandle, Runnable)} operations under a maximum
 * concurrency setting for a repository. The maximum concurrency of a repository is computed based on the settings for
 * the given {@link ArtifactRepositoryHandle}.
 * 
 * <p>
 * Clients of this code must be prepared to have their thread interrupted whilst waiting for the requested resource. If
 * the thread is interrupted the operation is not executed.
 * </p>
 *
 */
@Component
@RefreshOnProcessingRestart
class RepositoryConcurrencyMonitor {

	/**
	 * Guards every read and write of the semaphore map, which is a plain HashMap and would be
	 * unsafe if touched by concurrent callers.
	 */
	private final Object lock = new Object[0];

	private static final int DEFAULT_MAXIMUM_CONCURRENCY = 100;

	/**
	 * One semaphore per repository handle, created on first use and kept for the life of this
	 * instance; later settings changes do not resize an existing semaphore.
	 */
	private final Map<ArtifactRepositoryHandle, Semaphore> semaphoreByRepository = new HashMap<>();

	/**
	 * True only while this thread holds a permit, so a nested call on the same thread fails fast
	 * instead of waiting on itself.
	 */
	private final ThreadLocal<Boolean> hasSemaphore = ThreadLocal.withInitial(() -> false);

	private final Logger logger = LoggerFactory.getLogger(RepositoryConcurrencyMonitor.class);

	private final RepositorySettingsService settingsService;

	@Inject
	RepositoryConcurrencyMonitor(RepositorySettingsService settingsService) {
		this.settingsService = settingsService;
	}

	/**
	 * Executes the work provided in the given runnable. The runnable may not use more resources than the
	 * maximum concurrency computed for the {@code handle}.
	 * 
	 * <p>
	 * Important to note: this method is <em>not</em> re-entrant! If the runnable spawns new threads which then
	 * wait for this instance to free up then a deadlock may occur!
	 * </p>
	 * 
	 * @param handle
	 * @param runnable
	 */
	public void execute(ArtifactRepositoryHandle handle, Runnable runnable) {
		checkNotNull(handle);
		checkNotNull(runnable);
		// Throws IllegalStateException before taking a permit when the same thread is already
		// inside execute.
		checkState(!hasSemaphore.get(), "monitor is not reentrant");
		Semaphore semaphore = getOrCreateSemaphore(handle);
		boolean acquired = false;
		try {
			semaphore.acquire();
			// Set only after acquire returns, so an interrupt while waiting never leads to a
			// release of a permit that was not taken.
			acquired = true;
			hasSemaphore.set(true);
			CheckedExecutor.run(runnable::run);
		} catch (InterruptedException e) {
			// The interrupt is swallowed here: the runnable is skipped and the caller gets a
			// normal return.
			logger.debug("Did not execute {} for {} as thread was interrupted", runnable, handle.toString());
		} finally {
			// only hand back a permit that was actually obtained
			if (acquired) {
				semaphore.release();
			}
			// Cleared on every path, including interruption and a failing runnable, so the thread
			// can call execute again.
			hasSemaphore.set(false);
		}
	}

	private Semaphore getOrCreateSemaphore(ArtifactRepositoryHandle handle) {
		synchronized (lock) {
			Semaphore semaphore = semaphoreByRepository.get(handle);
			if (semaphore == null) {
				semaphore = createSemaphore(settingsService.retrieveOrDefaults(handle));
				semaphoreByRepository.put(handle, semaphore);
			}
			return checkNotNull(semaphore);
		}
	}

	private Semaphore createSemaphore(RepositorySettings settings) {
		// Fair ordering hands out permits to waiting threads in arrival order; with no configured
		// maximum, 100 runs may proceed at once.
		return new Semaphore(settings.getMaximumConcurrency().orElse(DEFAULT_MAXIMUM_CONCURRENCY), true);
	}
}
