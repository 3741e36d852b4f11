/*
 * Decides whether a hub context may be processed, based on scheduled processes that are still
 * incomplete. Incomplete processes come from the service, and their union of target contexts is
 * cached through the superclass. Started processes reported through notifyStarted are kept in
 * memory until notifyCompleted removes them. That call also drops the cached context and the
 * cached blocking flag.
 */
package com.selvovo.internal.hub.process;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.lifecycle.CachedContextServiceGate;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessService;
import com.selvovo.hub.scope.RefreshOnProcessingRestart;
import com.selvovo.hub.transaction.TransactionalExecutor;

import java.time.Duration;
import java.time.Instant;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
@RefreshOnProcessingRestart
class ScheduledProcessServiceGate extends CachedContextServiceGate {
	/**
	 * Default lifetime of the cached context and of the blocking flag, used by the injected
	 * constructor.
	 */
	static final Duration TIME_TO_LIVE = Duration.ofSeconds(30);

	private final ScheduledProcessService scheduledProcessService;
	/**
	 * Processes reported as started, keyed by id; a second start with the same id replaces the
	 * earlier entry.
	 */
	final ConcurrentHashMap<String, ScheduledProcess> additionalProcesses;
	private final TransactionalExecutor transactionalExecutor;

	private final AtomicBoolean hasBlockingProcesses = new AtomicBoolean();
	/**
	 * Starts at Instant.MIN so the first check always queries the service.
	 */
	private final AtomicReference<Instant> nextBlockingProcessesComputation = new AtomicReference<>(Instant.MIN);

	@Inject
	ScheduledProcessServiceGate(ScheduledProcessService scheduledProcessService,
			TransactionalExecutor transactionalExecutor) {
		this(scheduledProcessService, transactionalExecutor, TIME_TO_LIVE);
	}

	ScheduledProcessServiceGate(ScheduledProcessService scheduledProcessService,
			TransactionalExecutor transactionalExecutor, Duration timeToLive) {
		super(timeToLive);
		this.scheduledProcessService = Preconditions.checkNotNull(scheduledProcessService);
		this.transactionalExecutor = Preconditions.checkNotNull(transactionalExecutor);
		this.additionalProcesses = new ConcurrentHashMap<>();
	}

	@Override
	public boolean canProcess(HubContext context) {
		// A context is refused if it shares any part with a process in additionalProcesses, or if
		// any incomplete or started process is blocking.
		return super.canProcess(context) && context.intersection(computeDynamicContext()).isEmpty()
				&& !hasBlockingScheduledProcesses()
				&& !additionalProcesses.entrySet().stream().map(Map.Entry::getValue)
						.anyMatch(ScheduledProcessPredicates.blocking());
	}

	@Override
	public Duration getTimeToLive() {
		return super.getTimeToLive();
	}

	public void notifyStarted(ScheduledProcess scheduledProcess) {
		additionalProcesses.put(scheduledProcess.getId(), scheduledProcess);
	}

	public void notifyCompleted(ScheduledProcess scheduledProcess) {
		additionalProcesses.remove(scheduledProcess.getId());
		invalidateCache();
	}

	@Override
	protected HubContext computeContext() {
		// Runs in its own transaction, so the query does not join whatever transaction the caller
		// holds.
		return transactionalExecutor
				.invokeInIndependentTransaction(() -> toContext(scheduledProcessService.listIncomplete()));
	}

	HubContext computeDynamicContext() {
		return toContext(additionalProcesses.entrySet().stream().map(Map.Entry::getValue)
				.collect(ImmutableSet.toImmutableSet()));
	}

	private HubContext toContext(Collection<ScheduledProcess> processes) {
		// Merges target contexts pairwise with union; no processes yields HubContext.empty().
		return processes.stream().map(ScheduledProcess::getTargetContext).reduce((c1, c2) -> c1.union(c2))
				.orElse(HubContext.empty());
	}

	private boolean hasBlockingScheduledProcesses() {
		Instant nextComputation = nextBlockingProcessesComputation.get();
		// With a 30 s lifetime, a result computed at time t is reused until t+30 s.
		if (Instant.now().isAfter(nextComputation)) {
			boolean hasBockingProcesses = scheduledProcessService.listIncomplete().stream()
					.anyMatch(ScheduledProcessPredicates.blocking());
			// Only the thread that still sees the deadline it read stores its result; a racing
			// thread's result is discarded.
			if (nextBlockingProcessesComputation.compareAndSet(nextComputation, Instant.now().plus(getTimeToLive()))) {
				hasBlockingProcesses.set(hasBockingProcesses);
			}
		}
		return hasBlockingProcesses.get();
	}

	@Override
	public void invalidateCache() {
		super.invalidateCache();
		// Resetting to Instant.MIN makes the next blocking check query the service again.
		nextBlockingProcessesComputation.set(Instant.MIN);
	}
}
