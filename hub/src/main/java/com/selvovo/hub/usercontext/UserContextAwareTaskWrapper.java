package com.selvovo.hub.usercontext;

import com.selvovo.hub.auth.UserContext;
import com.selvovo.hub.auth.UserContextService;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.transaction.TransactionalExecutor;

import java.util.Optional;
import java.util.concurrent.Callable;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Wraps tasks so that they run as the user who was current when they were wrapped.
 * <p>
 * The user is taken from the {@link UserContextService} at wrapping time and restored to the previous one
 * after the task has finished.
 * </p>
 * 
 * @see UserContextAwareScheduledThreadPoolExecutor
 * @see UserContextService
 */
@Component
@Scope("prototype")
public class UserContextAwareTaskWrapper {

	private final UserContextService userContextService;

	private final TransactionalExecutor transactionalExecutor;

	UserContextAwareTaskWrapper(UserContextService userContextService, TransactionalExecutor transactionalExecutor) {
		this.userContextService = userContextService;
		this.transactionalExecutor = transactionalExecutor;
	}
	
	@Nullable
	public Runnable wrap(@Nullable Runnable runnable) {
		// The user is captured now, on the submitting thread, not when the task later runs.
		Optional<UserContext> user = userContextService.getUser();
		// With no current user, or a null task, the task is returned unchanged and runs under
		// whatever user the worker thread has.
		return runnable != null && user.isPresent() ? () -> executeWithReplacedUser(user.get(),  () -> {
			runnable.run();
			return true;
		}) : runnable;
	}
	
	@Nullable
	public <T> Callable<T> wrap(@Nullable Callable<T> callable) {
		Optional<UserContext> user = userContextService.getUser();
		return callable != null &&  user.isPresent() ? () -> executeWithReplacedUser(user.get(), callable) : callable;
	}
	
	@Nullable
	private <T> T executeWithReplacedUser(UserContext replacement, Callable<T> callable) {
		// The worker's prior user is saved so the finally block restores it even if the task
		// throws.
		Optional<UserContext> originalUser = userContextService.getUser();
		try {
			userContextService.setUser(Optional.of(replacement));
			return invokeInTransactionIfUserHasNoWritePermissions(callable, replacement);
		} finally {
			userContextService.setUser(originalUser);
		}
	}
	
	@Nullable
	private <T> T invokeInTransactionIfUserHasNoWritePermissions(Callable<T> callable, UserContext user) {
		// Users with write permissions run the task directly; all others run it through the
		// transactional executor.
		if(user.getUserRoles().hasWritePermissions()) {
			return CheckedExecutor.callUnchecked(callable);
		}
		return transactionalExecutor.invokeInTransaction(callable);
	}

}
