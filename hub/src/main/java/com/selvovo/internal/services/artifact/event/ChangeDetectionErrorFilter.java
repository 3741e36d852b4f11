/*
 * Keeps change detection errors except those that ThrowablePredicates matches against
 * AuthenticationStateExpiredException or ArtifactLockedException.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.exceptions.ArtifactLockedException;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.hub.exceptions.ThrowablePredicates;

import java.util.function.Predicate;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
/**
 * Accepts errors unless they are caused by an expired authentication state or a locked artifact.
 */
class ChangeDetectionErrorFilter implements Predicate<Exception> {

	@Override
	public boolean test(@Nullable Exception t) {
		// Returns false for errors matched by the helper for either exception type and true
		// otherwise. A null argument throws NullPointerException.
		return !ThrowablePredicates.hasCauseInstanceOfAnyOf(AuthenticationStateExpiredException.class,
				ArtifactLockedException.class).test(checkNotNull(t));
	}

}
