/*
 * Builds predicates that walk a throwable's causal chain, starting with the throwable itself, and
 * match when any link is an instance of any given class.
 */
package com.selvovo.hub.exceptions;

import com.google.common.base.Throwables;

import java.util.function.Predicate;
import java.util.stream.Stream;

public class ThrowablePredicates {

    @SafeVarargs
    public static Predicate<Throwable> hasCauseInstanceOfAnyOf(Class<? extends Throwable>... classes) {
        return t -> Throwables.getCausalChain(t).stream()
                              .anyMatch(th -> Stream.of(classes)
                                                    .anyMatch(clazz -> clazz.isInstance(th)));
    }
}
