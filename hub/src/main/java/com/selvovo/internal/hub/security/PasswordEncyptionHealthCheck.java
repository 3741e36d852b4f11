package com.selvovo.internal.hub.security;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.health.ErrorHealthCheck;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Health check named passwordEncryptionInitialized that reports on recorded CRYPTOGRAPHY_ERROR
 * application errors, which DefaultSecurityService raises when building a secure encryptor fails;
 * it does not require the database.
 */
@Component
public class PasswordEncyptionHealthCheck extends ErrorHealthCheck {

    @Inject
    protected PasswordEncyptionHealthCheck(ApplicationErrorService errorService) {
        super(errorService);
    }

    @Override
    public String getName() {
        return "passwordEncryptionInitialized";
    }

    @Override
    protected List<ErrorType> getErrorTypesToCheck() {
        return ImmutableList.of(SecurityErrorType.CRYPTOGRAPHY_ERROR);
    }

    @Override
    public boolean isDatabaseRequired() {
        return false;
    }

}
