/*
 * Submits work to the hub executor under a given context. When a repository handle is present the
 * work goes through the repository concurrency monitor; otherwise it runs directly. The executor's
 * result, an optional application error, is returned as is, and the decorator can adjust the error
 * builder before the error is built.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorBuilder;
import com.selvovo.hub.executor.HubExecutor;

import java.util.Optional;
import java.util.function.Function;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class RepositoryConcurrencyExecutor {
	private final HubExecutor executor;
	private final RepositoryConcurrencyMonitor concurrencyMonitor;

	@Inject
	RepositoryConcurrencyExecutor(HubExecutor executor, RepositoryConcurrencyMonitor concurrencyMonitor) {
		this.executor = Preconditions.checkNotNull(executor);
		this.concurrencyMonitor = Preconditions.checkNotNull(concurrencyMonitor);
	}

	public Optional<ApplicationError> execute(Optional<ArtifactRepositoryHandle> repositoryHandle,
			Runnable runnable, HubContext context) {
		// The identity function leaves the error builder unchanged.
		return execute(repositoryHandle, runnable, context, x -> x);
	}

	public Optional<ApplicationError> execute(Optional<ArtifactRepositoryHandle> repositoryHandle,
			Runnable runnable, HubContext context, Function<ApplicationErrorBuilder, ApplicationErrorBuilder> errorDecorator) {
		Preconditions.checkNotNull(repositoryHandle);
		Preconditions.checkNotNull(runnable);
		Preconditions.checkNotNull(context);
		Preconditions.checkNotNull(errorDecorator);
		// All four arguments are null-checked first. The presence check sits inside the task
		// handed to the executor, so the monitor wraps the run itself rather than the submission.
		return executor.execute(() -> {
			if (repositoryHandle.isPresent()) {
				concurrencyMonitor.execute(repositoryHandle.get(), runnable);
			} else {
				runnable.run();
			}
		}, context, errorDecorator);
	}
}
