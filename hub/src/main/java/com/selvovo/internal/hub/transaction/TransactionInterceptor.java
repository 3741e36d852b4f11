/*
 * Ties a transaction to each web request: requests whose servlet path starts with /api/ begin one
 * before the handler runs. postHandle ends the thread's current transaction, committing unless it
 * was marked rollback-only; afterCompletion ends one that is still current, first marking it
 * rollback-only when the handler failed. Both find the transaction through TransactionProvider
 * instead of tracking which one began here.
 */
package com.selvovo.internal.hub.transaction;

import com.google.common.base.Preconditions;
import com.selvovo.hub.transaction.TransactionProvider;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.AsyncHandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

@Component
@Order(0)
public class TransactionInterceptor implements AsyncHandlerInterceptor {
	private final TransactionManager transactionManager;
	private final TransactionProvider transactionProvider;

	@Inject
	public TransactionInterceptor(TransactionManager transactionManager, TransactionProvider transactionProvider) {
		this.transactionManager = transactionManager;
		this.transactionProvider = transactionProvider;
	}

	@Override
	public boolean preHandle(@Nullable HttpServletRequest request, @Nullable HttpServletResponse response,
			@Nullable Object handler) throws Exception {
		Preconditions.checkNotNull(request);
		Preconditions.checkNotNull(response);
		if (shouldRunInTransaction(request)) {
			// TransactionProvider.set throws IllegalStateException if a transaction is still
			// current on this thread.
			transactionManager.beginTransaction();
		}
		return true;
	}

	@Override
	public void postHandle(@Nullable HttpServletRequest request, @Nullable HttpServletResponse response,
			@Nullable Object handler, @Nullable ModelAndView modelAndView) throws Exception {
		Preconditions.checkNotNull(request);
		Preconditions.checkNotNull(response);
		Transaction transaction = transactionProvider.get();
		if (transaction != null) {
			transaction.endTransaction();
		}
	}

	@Override
	public void afterCompletion(@Nullable HttpServletRequest request, @Nullable HttpServletResponse response,
			@Nullable Object handler, @Nullable Exception ex) throws Exception {
		Transaction transaction = transactionProvider.get();
		if (transaction != null) {
			if (ex != null) {
				// Reached when postHandle did not end the transaction, as when the handler threw;
				// the exception forces a rollback instead of a commit.
				transaction.setRollbackOnly();
			}
			transaction.endTransaction();
		}
	}

	@Override
	public void afterConcurrentHandlingStarted(@Nullable HttpServletRequest request,
			@Nullable HttpServletResponse response, @Nullable Object handler) throws Exception {
		// The transaction lives in this thread's ThreadLocal, so it is ended here when the request
		// goes asynchronous.
		postHandle(request, response, handler, null);
	}

	private boolean shouldRunInTransaction(HttpServletRequest request) {
		// Example: the path /api/items begins a transaction, while /api and /apix do not, because
		// the trailing slash is required.
		return request.getServletPath().startsWith("/api/");
	}
}
