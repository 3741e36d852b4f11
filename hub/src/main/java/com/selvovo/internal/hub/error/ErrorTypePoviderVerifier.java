/*
 * Fails fast when two error types from any providers share the same formatted code, by grouping
 * every type under its code and demanding one entry per code.
 */
package com.selvovo.internal.hub.error;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.error.ErrorTypeProvider;

import java.util.List;
import java.util.Set;

/**
 * Checks there are no inconsistencies in error code definitions, for example duplicate error codes.
 */
class ErrorTypePoviderVerifier {

    public void verify(Set<ErrorTypeProvider> providers) {
        checkNoDuplicates(providers);
    }

    private void checkNoDuplicates(Set<ErrorTypeProvider> providers) {
        checkNotNull(providers);
        ListMultimap<String, ErrorType> codeToValue = ArrayListMultimap.create();
        providers.stream()
                .map(ErrorTypeProvider::getErrorTypes)
                .flatMap(Set::stream)
                .forEach(errorType -> codeToValue.put(errorType.getCode(), errorType));
        // keys() repeats a code once per value, so a duplicated code is checked more than once;
        // the first check already throws.
        codeToValue.keys().forEach(key -> checkNoDuplicates(codeToValue.get(key)));
    }

    private void checkNoDuplicates(List<ErrorType> list) {
        // Codes include the severity suffix, so 6 as ERROR and 6 as WARNING do not clash.
        checkState(list.size() == 1, "Error code %s has duplicates: %s", list.get(0).getCode(), list);
    }
}
