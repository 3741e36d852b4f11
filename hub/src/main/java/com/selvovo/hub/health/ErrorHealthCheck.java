/*
 * Marks a health check unhealthy when the error service currently lists any error whose code
 * matches a configured error type, or whose source is among the configured error sources.
 * Subclasses override one or both hook methods to choose what to watch, and the base constructor
 * rejects a subclass that leaves both empty. Each run of checkHealth fetches the whole error list
 * again, so the result reflects only the errors present at that moment.
 */
package com.selvovo.hub.health;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static java.util.stream.Collectors.toList;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorSource;
import com.selvovo.hub.error.ErrorType;

import java.util.List;

public abstract class ErrorHealthCheck extends NamedHealthCheck {

    private final ApplicationErrorService errorService;

    protected ErrorHealthCheck(ApplicationErrorService errorService) {
        this.errorService = checkNotNull(errorService);

        // This runs inside the superclass constructor, so the two hook overrides are called before
        // any subclass fields are assigned. Their return values must not depend on such fields.
        hasErrorTypesOrErrorSources();
    }

    protected List<ErrorType> getErrorTypesToCheck() {
        return ImmutableList.of();
    }

    protected List<ErrorSource> getErrorSourcesToCheck() {
        return ImmutableList.of();
    }

    @Override
    public Result checkHealth() {
        List<ApplicationError> errors = errorService.listApplicationErrors();

        boolean matchedErrorTypes = anyMatchErrorTypes(errors);
        boolean matchedErrorSources = anyMatchErrorSources(errors);

        // An empty error list matches nothing and yields healthy.
        if (!matchedErrorTypes && !matchedErrorSources) {
            return Result.healthy();
        } else {
            return Result.unhealthy("Relevant errors are found.");
        }
    }

    private boolean anyMatchErrorTypes(List<ApplicationError> errors) {
        List<String> errorCodesToCheck = getErrorTypesToCheck().stream() //
                .map(ErrorType::getCode) //
                .distinct() //
                .collect(toList());

        return errors.stream() //
                .map(ApplicationError::getCode) //
                .distinct() //
                .anyMatch((code) -> errorCodesToCheck.contains(code));
    }

    private boolean anyMatchErrorSources(List<ApplicationError> errors) {
        return errors.stream() //
                .map(ApplicationError::getSource) //
                .distinct() //
                .anyMatch((source -> getErrorSourcesToCheck().contains(source)));
    }

    private void hasErrorTypesOrErrorSources() {
        checkState(!getErrorTypesToCheck().isEmpty() || !getErrorSourcesToCheck().isEmpty(),
                "Must specify at least one error type or error source.");
    }
}
