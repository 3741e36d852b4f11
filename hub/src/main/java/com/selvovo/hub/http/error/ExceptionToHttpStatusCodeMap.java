/*
 * Chooses the HTTP status for a thrown exception and decides whether it should be left out of the
 * error log. A static initializer fills a table of exception classes to statuses and a set of
 * classes not to log, both through register, which allows each class only once and allows logging
 * only for 5xx statuses. getStatus and isExcludedFromLogging both strip RuntimeException and
 * ExecutionException wrappers through ExceptionUnwrapper. They then try an exact class match and
 * fall back to a registered supertype. Unregistered exceptions get 500 and are not excluded from
 * logging.
 */
package com.selvovo.hub.http.error;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.exceptions.UnrecognizedConnectorKindException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.configuration.exceptions.StaleConfigurationException;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.gateway.source.EventPublishingException;
import com.selvovo.hub.storage.exceptions.DatabaseNotAvailableException;
import com.selvovo.hub.storage.exceptions.InaccessibleDatabaseConnectionSettingsException;
import com.selvovo.services.exceptions.HubInitializationInProgressException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

/**
 * A class that maps exceptions to their corresponding HTTP status codes.
 */
@Component
public class ExceptionToHttpStatusCodeMap {

	/**
	 * Frozen once class initialization ends; keys are exact exception classes, each bound to one
	 * status.
	 */
	private static final Map<Class<? extends Throwable>, HttpStatus> exceptionClassToStatus;
	/**
	 * Holds each registered class whose shouldLog flag was false; EventPublishingException is the
	 * only registration with true, so it is the one registered class absent here.
	 */
	private static final Set<Class<? extends Throwable>> unloggedExceptions;

	static {
		// Mutable builders used only during static initialization; any failed check in register
		// makes loading this class fail.
		Map<Class<? extends Throwable>, HttpStatus> statuses = new HashMap<>();
		Set<Class<? extends Throwable>> exceptions = new HashSet<>();

		register(statuses, exceptions, ValidationException.class, HttpStatus.BAD_REQUEST, false);
		register(statuses, exceptions, DuplicateEntityException.class, HttpStatus.BAD_REQUEST, false);
		register(statuses, exceptions, NotFoundException.class, HttpStatus.NOT_FOUND, false);
		register(statuses, exceptions, UnauthorizedException.class, HttpStatus.UNAUTHORIZED, false);
		register(statuses, exceptions, ForbiddenException.class, HttpStatus.FORBIDDEN, false);
		// Accepted by register only because SERVICE_UNAVAILABLE is a 5xx status.
		register(statuses, exceptions, EventPublishingException.class, HttpStatus.SERVICE_UNAVAILABLE, true);

		register(statuses, exceptions, UnrecognizedConnectorKindException.class, HttpStatus.NOT_FOUND, false);
		register(statuses, exceptions, StaleConfigurationException.class, HttpStatus.CONFLICT, false);
		register(statuses, exceptions, SecurityNotInitializedException.class, HttpStatus.CONFLICT, false);

		register(statuses, exceptions, DatabaseNotAvailableException.class, HttpStatus.SERVICE_UNAVAILABLE, false);
		register(statuses, exceptions, DeploymentConfigurationException.class, HttpStatus.SERVICE_UNAVAILABLE, false);

		register(statuses, exceptions, InaccessibleDatabaseConnectionSettingsException.class,
				HttpStatus.SERVICE_UNAVAILABLE, false);
		register(statuses, exceptions, HubInitializationInProgressException.class, HttpStatus.SERVICE_UNAVAILABLE,
				false);

		// copyOf keeps the HashMap's iteration order, so the key order that findSuperclass walks
		// is hash order, not the order of the register calls above.
		exceptionClassToStatus = ImmutableMap.copyOf(statuses);
		unloggedExceptions = exceptions;
	}

	/**
	 * Example: an ExecutionException whose cause is a NotFoundException unwraps to the
	 * NotFoundException and yields NOT_FOUND; an unregistered IOException yields
	 * INTERNAL_SERVER_ERROR.
	 */
	public HttpStatus getStatus(Throwable exception) {
		Preconditions.checkNotNull(exception);

		// An empty list means only wrappers whose class is exactly RuntimeException or
		// ExecutionException are stripped; subclasses such as IllegalStateException are kept as
		// they are.
		Class<? extends Throwable> exceptionClass = ExceptionUnwrapper.unwrap(exception, ImmutableList.of()).getClass();
		HttpStatus status = exceptionClassToStatus.get(exceptionClass);

		if (status == null) {
			// Reached for subclasses of registered types, which the exact lookup misses; they take
			// the status of the first registered supertype found.
			Optional<Class<? extends Throwable>> superclass = findSuperclass(exceptionClass,
					exceptionClassToStatus.keySet());
			return superclass.map(exceptionClassToStatus::get).orElse(HttpStatus.INTERNAL_SERVER_ERROR);
		} else {
			return status;
		}

	}

	/**
	 * Uses the same unwrapping and the same exact-then-supertype lookup as getStatus, but against
	 * the unlogged set, so subclasses of an unlogged class are excluded as well.
	 */
	public boolean isExcludedFromLogging(Throwable exception) {
		Preconditions.checkNotNull(exception);

		Class<? extends Throwable> exceptionClass = ExceptionUnwrapper.unwrap(exception, ImmutableList.of()).getClass();
		if (unloggedExceptions.contains(exceptionClass)) {
			return true;
		} else {
			Optional<Class<? extends Throwable>> superclass = findSuperclass(exceptionClass, unloggedExceptions);
			return superclass.isPresent();
		}
	}

	/**
	 * Linear scan that returns the first class in the set that equals the given class or is one of
	 * its supertypes; when several match, the set's iteration order decides which one wins.
	 */
	private Optional<Class<? extends Throwable>> findSuperclass(Class<? extends Throwable> exceptionClass,
			Set<Class<? extends Throwable>> exceptionClasses) {
		for (Class<? extends Throwable> superclass : exceptionClasses) {
			if (superclass.isAssignableFrom(exceptionClass)) {
				return Optional.of(superclass);
			}
		}
		return Optional.empty();
	}

	private static void register(Map<Class<? extends Throwable>, HttpStatus> exceptionClassToStatus,
			Set<Class<? extends Throwable>> unloggedExceptions, Class<? extends Throwable> exceptionClass,
			HttpStatus status, boolean shouldLog) {
		Preconditions.checkNotNull(exceptionClass);
		Preconditions.checkNotNull(status);
		// Example: registering NOT_FOUND with shouldLog true fails here during initialization.
		Preconditions.checkArgument(!shouldLog || status.is5xxServerError(), "Only 5xx statuses may be logged");
		// A duplicate class throws IllegalStateException, so each class maps to exactly one
		// status.
		Preconditions.checkState(!exceptionClassToStatus.containsKey(exceptionClass));
		exceptionClassToStatus.put(exceptionClass, status);
		if (!shouldLog) {
			unloggedExceptions.add(exceptionClass);
		}
	}
}
