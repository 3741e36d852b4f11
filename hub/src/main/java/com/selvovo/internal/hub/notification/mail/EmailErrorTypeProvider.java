/*
 * Exposes every EmailErrorType constant as an immutable set through ErrorTypeProvider, registered
 * as a Spring component.
 */
package com.selvovo.internal.hub.notification.mail;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
class EmailErrorTypeProvider implements ErrorTypeProvider {

	@Override
	public Set<ErrorType> getErrorTypes() {
		return ImmutableSet.copyOf(EmailErrorType.values());
	}

}
