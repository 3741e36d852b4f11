/*
 * Reports the subset of ApplicationErrorType constants that concern repository connections:
 * authentication expiry and failure, transport failure, and the two LDAP errors. The class is
 * package-private, so outside this package it is reachable only through its
 * RepositoryConnectionErrorTypeProvider interface.
 */
package com.selvovo.internal.services.error;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.repository.error.RepositoryConnectionErrorTypeProvider;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
class ApplicationRepositoryConnectionErrorTypeProvider implements RepositoryConnectionErrorTypeProvider {

    @Override
    public Set<ErrorType> getErrorTypes() {
        return ImmutableSet.of(ApplicationErrorType.AUTHENTICATION_STATE_EXPIRED,
                ApplicationErrorType.CONNECTOR_AUTHENTICATOR_FAILED,
                ApplicationErrorType.CONNECTOR_TRANSPORT_FAILURE,
                ApplicationErrorType.LDAP_CONNECT_EXCEPTION,
                ApplicationErrorType.LDAP_EXCEPTION);
    }

}
