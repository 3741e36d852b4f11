/*
 * Dispatches a value to a registered formatter whose declared type accepts the value's runtime
 * class, falls back to toString, and then collapses whitespace in the result. The constructor
 * rejects any set in which one formatter's type is a supertype of another's, so a value cannot
 * match both a general formatter and a more specific one.
 */
package com.selvovo.internal.hub.formatter;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.formatter.ValueFormatter;
import com.selvovo.hub.formatter.ValueFormatterService;

import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Default implementation of {@link ValueFormatterService}
 * 
 * 
 */
@Component
class DefaultValueFormatterService implements ValueFormatterService {

    private static final String ELLIPSES = "...";

    private final Set<ValueFormatter<?>> delegates;

    @Inject
    DefaultValueFormatterService(Set<ValueFormatter<?>> delegates) {
        this.delegates = ImmutableSet.copyOf(Preconditions.checkNotNull(delegates));
        checkDelegates(delegates);
    }

    @Override
    public String format(@Nullable Object value) {
        if (value == null) {
            return "";
        } else {
            String stringValue = delegates.stream().filter(compatibleType(value)).findAny()
                    .map(applyFormatter(value)).orElseGet(() -> value.toString());

            // Trims the ends and replaces each run of whitespace, newlines included, with a single
            // space, so "a\n\n b" becomes "a b".
            return CharMatcher.whitespace().trimAndCollapseFrom(stringValue, ' ');
        }
    }

    @Override
    public String format(@Nullable Object value, int maxLength) {
        Preconditions.checkArgument(maxLength > ELLIPSES.length(), "maxLength must be greater than %s",
                ELLIPSES.length());
        String string = format(value);
        if (string.length() > maxLength) {
            // Keeps maxLength - 3 characters and adds the ellipsis; for maxLength 10 and a
            // 12-character string, the first 7 characters plus "..." give exactly 10.
            string = string.substring(0, maxLength - ELLIPSES.length()) + ELLIPSES;
        }
        return string;
    }

    private Function<ValueFormatter<?>, String> applyFormatter(Object value) {
        return formatter -> format(formatter, value);
    }

    private Predicate<ValueFormatter<?>> compatibleType(Object value) {
        return formatter -> formatter.getType().isAssignableFrom(value.getClass());
    }

    private <T> String format(ValueFormatter<T> formatter, Object value) {
        return formatter.format(formatter.getType().cast(value));
    }

    private void checkDelegates(Set<ValueFormatter<?>> delegates) {
        delegates.forEach(d -> checkDelegate(delegates, d));
    }

    /**
     * Fails if any other formatter's type is the same as, or a supertype of, this formatter's
     * type; registering formatters for both Collection and List would throw.
     */
    private void checkDelegate(Set<ValueFormatter<?>> delegates, ValueFormatter<?> delegate) {
        Preconditions.checkState(
                !delegates.stream()
                        .anyMatch(d -> !d.equals(delegate) && d.getType().isAssignableFrom(delegate.getType())),
                "duplicate formatter %s", delegate.getClass().getName());
    }
}
