/*
 * Reports memory as unhealthy whenever the error service lists an error whose code equals that of
 * the out-of-memory error type. It is registered under the name "memoryUsage" and needs no
 * database. It watches error types only, and the inherited empty source list never matches.
 */
package com.selvovo.internal.hub.health;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypes;
import com.selvovo.hub.health.ErrorHealthCheck;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class MemoryUsageHealthCheck extends ErrorHealthCheck {

    @Inject
    MemoryUsageHealthCheck(ApplicationErrorService errorService) {
        super(errorService);
    }

    @Override
    public String getName() {
        return "memoryUsage";
    }

    @Override
    protected List<ErrorType> getErrorTypesToCheck() {
        return ImmutableList.of(ErrorTypes.outOfMemoryError());
    }

    @Override
    public boolean isDatabaseRequired() {
        return false;
    }

}
