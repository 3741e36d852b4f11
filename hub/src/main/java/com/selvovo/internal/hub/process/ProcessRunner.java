/*
 * Runs one scheduled process from start to finish. It wraps the process in a progress tracker that
 * saves progress periodically, times the run, and executes the process bean inside a transaction
 * and a configuration transaction. On success the record gets a completion time and one more
 * attempt, errors sharing the process context are removed, and listeners are told it completed. On
 * failure the attempt is recorded, older errors for the context are removed while the new error is
 * kept, and listeners are told it failed. The tracker is stopped in a finally block, so periodic
 * saving ends even when the run throws.
 */
package com.selvovo.internal.hub.process;

import com.selvovo.hub.configuration.transaction.ConfigurationTransactionService;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextFormatter;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorSource;
import com.selvovo.hub.exceptions.HubInterruptedException;
import com.selvovo.hub.executor.HubExecutor;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.logging.LoggingExecutor;
import com.selvovo.hub.process.Process;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessListener;
import com.selvovo.hub.process.ScheduledProcessService;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;
import com.selvovo.metrics.Timer;

import java.time.Instant;
import java.util.Optional;
import java.util.Set;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Lombok builds the constructor from the final fields without initialisers, in declaration order,
 * so logger and contextFormatter are not constructor parameters.
 */
@Component
@AllArgsConstructor
class ProcessRunner {

	private static final MetricsName RUN_METRICS_NAME = MetricsName.name(ProcessRunner.class, "run");
	private final Logger logger = LoggerFactory.getLogger(ProcessRunner.class);

	private final MetricsService metricsService;
	private final ScheduledProcessService scheduledProcessService;
	private final HubExecutor executor;
	private final HubContextService contextService;
	private final ApplicationErrorService errorService;
	private final TransactionalExecutor transactionalExecutor;
	private final ConfigurationTransactionService configurationTransactionService;
	private final ScheduledProcessServiceGate scheduledProcessServiceGate;
	private final ProcessProgressTrackerFactory processProgressFactory;
	private final HubContextFormatter contextFormatter = HubContextFormatter.create();
	private final ApplicationContext context;
	private final Set<ScheduledProcessListener> scheduledProcessListeners;

	public void run(ScheduledProcess scheduledProcess) {
		// A fresh ProgressTracker for each run; the process reports its steps into it, and the
		// wrapper copies them into the ScheduledProcess.
		ProcessProgressTracker processProgress = processProgressFactory.create(ProgressTracker.create(), scheduledProcess);
		logStarting(processProgress.getScheduledProcess());
		processProgress.start();
		try (Timer.TimerContext timerContext = metricsService.timer(RUN_METRICS_NAME).time()) {
			runAndClearErrors(processProgress);
		} finally {
			processProgress.stop();
		}
		// Runs after stop, so the logged record carries the final step counts read from the
		// tracker.
		logFinished(processProgress.getScheduledProcess());
	}

	private void runAndClearErrors(ProcessProgressTracker processProgress) {
		HubContext context = contextService.create(processProgress.getScheduledProcess());
		Optional<ErrorSource> errorSource = processProgress.getScheduledProcess().getType().getErrorSource();
		// The error mapper tags the error with the type's error source when there is one, and sets
		// its cause context to the run context united with the process's target context.
		Optional<ApplicationError> errorResult = executor.execute(() -> runInTransaction(processProgress), context, e -> {
			return errorSource.map(e::source).orElse(e).causeContext(context.union(processProgress.getScheduledProcess().getTargetContext()));
		});
		errorResult.ifPresent(error -> {
			// Passes the new error so it survives, while earlier errors sharing any context with
			// this run are removed.
			removePreviousErrors(context, error);
			// Counts the attempt and clears prioritization without setting a completion time.
			updateAttempted(processProgress.getScheduledProcess());
			scheduledProcessListeners.forEach(l -> {
				executor.execute(() -> l.scheduledProcessFailed(processProgress.getScheduledProcess().getId(), error));
			});
		});
		if (!errorResult.isPresent()) {
			scheduledProcessListeners.forEach(l -> {
				executor.execute(() -> l.scheduledProcessCompleted(processProgress.getScheduledProcess().getId()));
			});
		}
	}

	private void removePreviousErrors(HubContext context) {
		errorService.removeApplicationErrors(e -> {
			// Removes every error whose participant context shares at least one element with this
			// run's context.
			return !e.getParticipantContext().intersection(context).isEmpty();
		});
	}

	void removePreviousErrors(HubContext context, ApplicationError error) {
		errorService.removeApplicationErrors(e -> {
			return !error.getId().equals(e.getId()) && !e.getParticipantContext().intersection(context).isEmpty();
		});
	}

	private void runInTransaction(ProcessProgressTracker processProgress) {
		LoggingExecutor.run(processProgress.getScheduledProcess().getId(), () -> transactionalExecutor.invokeInTransaction(() -> {
			configurationTransactionService.runInTransaction(() -> {
				scheduledProcessServiceGate.notifyStarted(processProgress.getScheduledProcess());
				// Looks up the process bean in the Spring context by the class that the process
				// type names.
				Process<?> process = context.getBean(processProgress.getScheduledProcess().getType().getProcessClass());
				runWithData(processProgress, process);
				// Completion and error cleanup come after the process returns, inside the same
				// lambda, so a process that throws skips both.
				updateCompletedAndClearPrioritization(processProgress.getScheduledProcess());
				removePreviousErrors(contextService.create(processProgress.getScheduledProcess()));
			});
			return true;
		}));
		// Reached only when invokeInTransaction returns normally, so a failed run gets
		// notifyStarted but never notifyCompleted.
		scheduledProcessServiceGate.notifyCompleted(processProgress.getScheduledProcess());
	}

	@SuppressWarnings("unchecked")
	private <T> void runWithData(ProcessProgressTracker processProgress, Process<T> process) {
		try {
			process.run(processProgress.getProgressTracker(), (T) processProgress.getScheduledProcess().getProcessData());
		} catch (HubInterruptedException e) {
			// Rethrows interruption as ScheduledProcessInterruptedException, which the executor's
			// error handling then receives.
			throw new ScheduledProcessInterruptedException(e);
		}
	}

	private void updateAttempted(ScheduledProcess process) {
		scheduledProcessService.update(applyLastAttemptAndClearPrioritization(process));
	}

	ScheduledProcess applyLastAttemptAndClearPrioritization(ScheduledProcess scheduledProcess) {
		// For example, attempts goes from 2 to 3, lastAttempt becomes now and prioritized is
		// cleared, while completed is left unchanged.
		return scheduledProcess.copy().attempts(scheduledProcess.getAttempts() + 1).lastAttempt(Instant.now()).prioritized(null)
				.create();
	}

	private void updateCompletedAndClearPrioritization(ScheduledProcess process) {
		Instant now = Instant.now();
		// A single Instant is used, so completed and lastAttempt hold the same value.
		ScheduledProcess completedProcess = process.copy().attempts(process.getAttempts() + 1).completed(now).lastAttempt(now)
				.prioritized(null).create();
		scheduledProcessService.update(completedProcess);
	}

	private void logFinished(ScheduledProcess scheduledProcess) {
		logger.info("Process finished {} id={} context={}", processLogName(scheduledProcess), scheduledProcess.getId(),
				contextFormatter.format(scheduledProcess.getContext()));
	}

	private void logStarting(ScheduledProcess scheduledProcess) {
		logger.info("Starting process {} id={} context={}", processLogName(scheduledProcess), scheduledProcess.getId(),
				contextFormatter.format(scheduledProcess.getContext()));
	}

	private String processLogName(ScheduledProcess scheduledProcess) {
		return scheduledProcess.getType().getLabel();
	}
}
