package com.selvovo.services;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.ConfigurationChangeService;
import com.selvovo.hub.configuration.exceptions.ConfigurationUnavailableException;
import com.selvovo.hub.exceptions.ExclusiveTaskExecutionException;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.executor.ExecutorShutdownService;
import com.selvovo.hub.executor.StoppableServicesService;
import com.selvovo.hub.lifecycle.ApplicationServiceLifecycleManager;
import com.selvovo.hub.lifecycle.ProcessingServiceManager;
import com.selvovo.hub.lifecycle.RestartService;
import com.selvovo.hub.scope.BeanRefresher;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.sql.configuration.DataSourceShutdownService;
import com.selvovo.hub.sql.configuration.ExternalDatabaseAutomaticTransferService;

import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.UnaryOperator;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class LifecycleController implements StoppableServicesService, RestartService {

	/**
	 * SHUTTING_DOWN is terminal: setStatusIfNotShuttingDown never moves the status away from it.
	 */
	private static enum LifecycleStatus {
		INITIALIZING, RUNNING, RESTARTING, SHUTTING_DOWN
	}

	private final ApplicationContext context;
	private final ExclusiveTaskExecutor transitionExecutor;
	private final Logger logger;
	private final AtomicReference<LifecycleStatus> status = new AtomicReference<>(LifecycleStatus.INITIALIZING);
	private ScheduledExecutorService executorService;

	@Inject
	LifecycleController(ApplicationContext context) {
		this(context, new LifecycleExecutorProvider().get(), new ExclusiveTaskExecutor(),
				LoggerFactory.getLogger(LifecycleController.class));
	}

	LifecycleController(ApplicationContext context, ScheduledExecutorService executorService,
			ExclusiveTaskExecutor transitionExecutor, Logger logger) {
		this.context = Preconditions.checkNotNull(context);
		this.executorService = Preconditions.checkNotNull(executorService);
		this.transitionExecutor = Preconditions.checkNotNull(transitionExecutor);
		this.logger = Preconditions.checkNotNull(logger);
	}

	public void start() {
		transitionExecutor.executeTask(() -> {
			initialize();
			prepareAutomaticDatabaseTransfer();
			startProcessing();
		}, "start Tasktop");
		// Runs outside the exclusive task, so the transfer itself does not hold the transition
		// lock.
		transferDatabaseAutomatically();
	}

	public void startAndWait() {
		transitionExecutor.executeTask(() -> {
			initialize();
			startProcessingAndWait();
		}, "start Tasktop");
	}

	/**
	 * The status is set before the executor flag so that a restart not yet begun skips its work.
	 * The flag is reset even if stopping fails.
	 */
	public void stopAndWait() {
		status.set(LifecycleStatus.SHUTTING_DOWN);
		try {
			transitionExecutor.shutdown();
			stopApplication();
			shutdownInterimTaskExecutor();
		} finally {
			transitionExecutor.shudownComplete();
		}
		logStopped();
	}

	/**
	 * Runs on the lifecycle executor. Fails with an exception inside the future if another
	 * transition holds the lock. Does nothing if shutdown is in progress.
	 */
	public Future<?> restart(Optional<Runnable> interimTask) throws ExclusiveTaskExecutionException {
		Preconditions.checkNotNull(interimTask, "Must provide an interimTask");
		return executorService.submit(() -> {
			if (setStatusIfNotShuttingDown(LifecycleStatus.RESTARTING)) {
				try {
					transitionExecutor.tryExecuteTask(() -> {
						stopApplication();
						logStopped();
						runInterimTaskSafely(interimTask);
						context.getBean(BeanRefresher.class).refreshBeans(RefreshOnApplicationRestart.class);
						initialize();
						startProcessing();
					}, "restart Tasktop");
				} finally {
					// Only RESTARTING is reset, so a shutdown that started meanwhile is not
					// overwritten.
					status.compareAndSet(LifecycleStatus.RESTARTING, LifecycleStatus.RUNNING);
				}
			}
		});
	}

	boolean isInitializing() {
		return status.get().equals(LifecycleStatus.INITIALIZING);
	}

	public boolean isRunning() {
		return status.get().equals(LifecycleStatus.RUNNING);
	}

	public boolean isRestarting() {
		return status.get().equals(LifecycleStatus.RESTARTING);
	}

	public boolean isShuttingDown() {
		return status.get().equals(LifecycleStatus.SHUTTING_DOWN);
	}

	void initialize() {
		status.set(LifecycleStatus.INITIALIZING);
		context.getBean(HubInitializer.class).initialize();
	}

	void startProcessing() {
		try {
			context.getBean(ProcessingServiceManager.class).start();
		} catch (ConfigurationUnavailableException e) {
			logger.warn("Processing services could not be started as security is not yet initialized");
		}
		setStatusIfNotShuttingDown(LifecycleStatus.RUNNING);
	}

	private void startProcessingAndWait() {
		Future<?> startProcessing = context.getBean(ProcessingServiceManager.class).start();
		CheckedExecutor.run(() -> {
			try {
				startProcessing.get();
			} catch (CancellationException e) {
				context.getBean(ConfigurationChangeService.class).awaitUntilConfigurationChanged();
			}
		});
		setStatusIfNotShuttingDown(LifecycleStatus.RUNNING);
	}

	void stopApplication() {
		try {
			stopProcessingAndWait();
			stopApplicationServicesAndWait();
			shutdownExecutorServices();
		} finally {
			// The data source is shut down even if stopping services fails.
			shutdownDataSource();
		}
	}

	private void stopProcessingAndWait() {
		ProcessingServiceManager processingManager = context.getBean(ProcessingServiceManager.class);
		if (processingManager.isStarted() || processingManager.isStarting()) {
			processingManager.stop();
		}
	}

	private void stopApplicationServicesAndWait() {
		context.getBean(ApplicationServiceLifecycleManager.class).stop();
	}

	private void shutdownExecutorServices() {
		Collection<ScheduledExecutorService> executors = context.getBeansOfType(ScheduledExecutorService.class)
				.values();
		executors.forEach(executor -> getExecutorShutdownService().shutdown(executor, false, logger));
	}

	private ExecutorShutdownService getExecutorShutdownService() {
		return context.getBean(ExecutorShutdownService.class);
	}

	private void shutdownInterimTaskExecutor() {
		getExecutorShutdownService().shutdown(executorService, false, logger);
		// A fresh executor replaces the old one so that restart can submit work after a stop.
		executorService = new LifecycleExecutorProvider().get();
	}

	private void shutdownDataSource() {
		context.getBean(DataSourceShutdownService.class).shutdown();
	}

	private void logStopped() {
		logger.info("Tasktop Integration Hub is stopped");
	}

	/**
	 * Returns false when shutdown is in progress. Example: from SHUTTING_DOWN, asking for RUNNING
	 * keeps SHUTTING_DOWN and returns false.
	 */
	private boolean setStatusIfNotShuttingDown(LifecycleStatus newStatus) {
		UnaryOperator<LifecycleStatus> notShuttingDown = notShuttingDown(newStatus);
		LifecycleStatus updateAndGet = status.updateAndGet(notShuttingDown);
		return updateAndGet.equals(newStatus);
	}

	private UnaryOperator<LifecycleStatus> notShuttingDown(LifecycleStatus newStatus) {
		return status -> !status.equals(LifecycleStatus.SHUTTING_DOWN) ? newStatus : status;
	}

	private void runInterimTaskSafely(Optional<Runnable> interimTask) {
		try {
			// An empty Optional runs nothing. A failure is logged so the restart still
			// reinitializes.
			interimTask.ifPresent(Runnable::run);
		} catch (Exception e) {
			logger.error("Error occurred while restarting", e);
		}
	}

	private void prepareAutomaticDatabaseTransfer() {
		ExternalDatabaseAutomaticTransferService transferService = context
				.getBean(ExternalDatabaseAutomaticTransferService.class);
		transferService.pauseIntegrationsIfTransferTargetExists();
	}

	private void transferDatabaseAutomatically() {
		ExternalDatabaseAutomaticTransferService transferService = context
				.getBean(ExternalDatabaseAutomaticTransferService.class);
		transferService.transferIfValidTarget();
	}

}
