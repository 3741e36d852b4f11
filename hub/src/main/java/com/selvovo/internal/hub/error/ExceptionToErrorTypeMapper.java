/*
 * Finds the error type for a thrown exception class. At construction it collects, from every
 * provider, each error type that names an exception class into an immutable map; lookups then
 * choose the closest mapped superclass of the given class.
 */
package com.selvovo.internal.hub.error;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableMap;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ExceptionToErrorTypeMapper {

    private final Map<Class<? extends Throwable>, ErrorType> exceptionTypeMap;

    @Inject
    ExceptionToErrorTypeMapper(Set<ErrorTypeProvider> errorTypeProviders) {
        checkNotNull(errorTypeProviders);
        this.exceptionTypeMap = mapExceptionTypesToErrorTypes(errorTypeProviders);
    }

    private Map<Class<? extends Throwable>, ErrorType> mapExceptionTypesToErrorTypes(
            Set<ErrorTypeProvider> errorTypeProviders) {
        ImmutableMap.Builder<Class<? extends Throwable>, ErrorType> exceptionTypeMap = ImmutableMap.builder();
        // ImmutableMap.Builder.build throws on duplicate keys, so two error types naming the same
        // exception class make construction fail.
        errorTypeProviders.stream()
                .flatMap(p -> p.getErrorTypes().stream())
                .filter(t -> t.getExceptionType() != null)
                .forEach(t -> exceptionTypeMap.put(t.getExceptionType(), t));
        return exceptionTypeMap.build();
    }

    public ErrorType getErrorType(Class<? extends Throwable> exceptionType) {
        checkNotNull(exceptionType);
        // Folds keys in map order, replacing the current pick with a matching candidate that is
        // narrower, or whenever the pick itself does not match; for OutOfMemoryError with keys
        // Throwable and OutOfMemoryError, either order ends on OutOfMemoryError.
        return exceptionTypeMap.keySet().stream().reduce((type, candidate) -> {
            if (candidate.isAssignableFrom(exceptionType)) {
                if (type.isAssignableFrom(candidate) || !type.isAssignableFrom(exceptionType)) {
                    return candidate;
                }
            }
            return type;
        }).filter(type -> type.isAssignableFrom(exceptionType)).map(exceptionTypeMap::get)
                .orElseThrow(() -> noErrorTypeException(exceptionType));
    }

    private IllegalStateException noErrorTypeException(Class<? extends Throwable> exceptionType) {
        return new IllegalStateException(
                MessageFormat.format("Unable to determine error type for exception type {0}", exceptionType.getName()));
    }

}
