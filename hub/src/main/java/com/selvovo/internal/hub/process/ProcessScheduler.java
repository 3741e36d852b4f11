/*
 * Runs scheduled processes one at a time on a processing executor. startProcesses submits the
 * first cycle. Each cycle refreshes process issues, picks the highest-priority incomplete process,
 * and either runs it or waits. After a run the next cycle is submitted at once; when nothing is
 * due, or the cycle reports an error, the next cycle is scheduled after rescheduleDelay. Cycles
 * continue only because each one queues its successor. A RejectedExecutionException from the
 * executor is read as shutdown, logged at trace level, and ends the chain.
 */
package com.selvovo.internal.hub.process;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.executor.HubExecutor;
import com.selvovo.hub.executor.HubExecutorService;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessService;
import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.hub.scope.RefreshOnProcessingRestart;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@RefreshOnProcessingRestart
public class ProcessScheduler {
	/**
	 * Default pause between cycles when no process is due or a cycle fails; the package-private
	 * constructor accepts another delay.
	 */
	private static final Duration RESCHEDULE_DELAY = Duration.ofMinutes(1);

	private final HubExecutorService executorService;

	private final ScheduledProcessService scheduledProcessService;

	private final ScheduledProcessServiceGate scheduledProcessServiceGate;

	private final ProcessStartTimeStrategy startTimeStrategy;

	private final ProcessRunner runner;

	private final ScheduledProcessIssuesService issueService;

	private final Duration rescheduleDelay;

	/**
	 * Guards startProcesses so the chain of cycles is started at most once per instance.
	 */
	private final AtomicBoolean started = new AtomicBoolean();

	private final Logger logger;

	private final ScheduledProcessPriorityComparator scheduledProcessPriorityComparator;

	/**
	 * Holds the process while the runner executes it, so getRunningProcess can report it; cleared
	 * after run returns or when the follow-up submission is rejected.
	 */
	private final AtomicReference<ScheduledProcess> runningProcess;

	private final HubExecutor hubExecutor;

	@Inject
	ProcessScheduler(
			@ProcessingScope HubExecutorService executorService,
			ScheduledProcessService scheduledProcessService,
			ScheduledProcessServiceGate scheduledProcessServiceGate,
			ProcessStartTimeStrategy startTimeStrategy,
			ProcessRunner runner,
			ScheduledProcessIssuesService issueService,
			ScheduledProcessPriorityComparator scheduledProcessPriorityComparator,
			HubExecutor hubExecutor) {
		this(executorService, scheduledProcessService, scheduledProcessServiceGate, startTimeStrategy, runner,
				issueService, scheduledProcessPriorityComparator, hubExecutor, RESCHEDULE_DELAY,
				LoggerFactory.getLogger(ProcessScheduler.class));
	}

	ProcessScheduler(
			HubExecutorService executorService,
			ScheduledProcessService scheduledProcessService,
			ScheduledProcessServiceGate scheduledProcessServiceGate,
			ProcessStartTimeStrategy startTimeStrategy,
			ProcessRunner runner,
			ScheduledProcessIssuesService issueService,
			ScheduledProcessPriorityComparator scheduledProcessPriorityComparator,
			HubExecutor hubExecutor,
			Duration rescheduleDelay,
			Logger logger) {
		this.executorService = checkNotNull(executorService);
		this.scheduledProcessService = checkNotNull(scheduledProcessService);
		this.scheduledProcessServiceGate = checkNotNull(scheduledProcessServiceGate);
		this.startTimeStrategy = checkNotNull(startTimeStrategy);
		this.runner = checkNotNull(runner);
		this.issueService = checkNotNull(issueService);
		this.rescheduleDelay = checkNotNull(rescheduleDelay);
		this.logger = checkNotNull(logger);
		this.scheduledProcessPriorityComparator = checkNotNull(scheduledProcessPriorityComparator);
		this.runningProcess = new AtomicReference<>();
		this.hubExecutor = hubExecutor;
	}

	public void startProcesses() {
		// compareAndSet flips false to true for the first caller only, so a second call fails with
		// IllegalStateException instead of starting a second parallel chain.
		checkState(started.compareAndSet(false, true), "Cannot startProcesses more than once");
		scheduleAsynchronous();
	}

	void processScheduledProcessesAndReschedule() {
		// The cycle body runs through hubExecutor with an empty context; when it returns an error,
		// a delayed cycle is queued so the chain does not stop.
		Optional<ApplicationError> error = hubExecutor.execute(() -> {
			issueService.refreshScheduledProcessIssues();
			Optional<ScheduledProcess> nextProcess = nextProcess();
			// A due process runs immediately, and a prioritized one runs even if its start time is
			// in the future; an empty incomplete list takes the delayed branch.
			if (nextProcess.isPresent() && !isProcessScheduledForLater(nextProcess.get())) {
				runAndSchedule(nextProcess.get());
			} else {
				scheduleWithDelay();
			}
		}, HubContext.empty());

		if (error.isPresent()) {
			scheduleWithDelay();
		}
	}

	void scheduleWithDelay() {
		try {
			executorService.schedule(
					() -> processScheduledProcessesAndReschedule(),
					rescheduleDelay.toMillis(),
					TimeUnit.MILLISECONDS);
		} catch (RejectedExecutionException e) {
			logShuttingDown(e);
		}
	}

	private void runAndSchedule(ScheduledProcess scheduledProcess) {
		// Waiting happens only for processes with a target context; the shutdown check afterwards
		// keeps a process from running if the executor stopped during that wait.
		waitForServiceGate(scheduledProcess);

		if (executorService.isShutdown()) {
			return;
		}

		try {
			// The next cycle is submitted only after run returns, so this chain runs processes
			// strictly one after another.
			runningProcess.set(scheduledProcess);
			runner.run(scheduledProcess);
			runningProcess.set(null);
			scheduleAsynchronous();
		} catch (RejectedExecutionException e) {
			runningProcess.set(null);
			logShuttingDown(e);
		}
	}

	private void logShuttingDown(Exception e) {
		logger.trace(MessageFormat.format("Shutting down: {0}", e.getMessage()), e);
	}

	void waitForServiceGate(ScheduledProcess scheduledProcess) {
		if (scheduledProcess.getTargetContext().isEmpty()) {
			return;
		}

		Duration timeToLive = scheduledProcessServiceGate.getTimeToLive();
		// Loops while the gate's canProcess holds for the target context and the executor is not
		// shut down, sleeping half the gate's time to live per round; an interrupt ends the wait
		// and returns to runAndSchedule.
		while (scheduledProcessServiceGate.canProcess(scheduledProcess.getTargetContext())
				&& !executorService.isShutdown()) {
			try {
				sleep(serviceGateWaitPeriod(timeToLive));
			} catch (InterruptedException e) {
				logShuttingDown(e);
				return;
			}
		}
	}

	void sleep(long duration) throws InterruptedException {
		Thread.sleep(duration);
	}

	/**
	 * Half the time to live in milliseconds, e.g. 10 seconds gives 5000; a time to live under 2 ms
	 * gives 0, so the loop polls without pausing.
	 */
	long serviceGateWaitPeriod(Duration timeToLive) {
		return timeToLive.toMillis() / 2;
	}

	void scheduleAsynchronous() {
		try {
			executorService.submit(() -> {
				processScheduledProcessesAndReschedule();
			});
		} catch (RejectedExecutionException e) {
			logShuttingDown(e);
		}
	}

	Optional<ScheduledProcess> nextProcess() {
		// Sorts all incomplete processes with the priority comparator and takes the first; an
		// empty list yields an empty Optional.
		List<ScheduledProcess> all = scheduledProcessService.listIncomplete();
		return all.stream()
				.sorted(scheduledProcessPriorityComparator)
				.findFirst();
	}

	private boolean isProcessScheduledForLater(ScheduledProcess process) {
		// A process is deferred only when its computed start time is after now and it is not
		// prioritized.
		return startTimeStrategy.startTime(process).isAfter(Instant.now())
				&& !process.getPrioritized().isPresent();
	}

	public Optional<ScheduledProcess> getRunningProcess() {
		return Optional.ofNullable(runningProcess.get());
	}
}
