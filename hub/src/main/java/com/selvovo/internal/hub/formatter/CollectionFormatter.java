/*
 * Formats any collection as its elements, each formatted through the service, joined by a comma
 * and a space.
 */
package com.selvovo.internal.hub.formatter;

import com.google.common.base.Preconditions;
import com.selvovo.hub.formatter.ValueFormatter;
import com.selvovo.hub.formatter.ValueFormatterService;

import java.util.Collection;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class CollectionFormatter extends ValueFormatter<Collection> {

    /**
     * Resolved per call, because the service's constructor consumes the formatter set that
     * contains this class.
     */
    private final Provider<ValueFormatterService> delegate;

    @Inject
    CollectionFormatter(Provider<ValueFormatterService> delegate) {
        super(Collection.class);
        this.delegate = Preconditions.checkNotNull(delegate);
    }

    @Override
    public String format(Collection value) {
        return formatValues(value);
    }

    private String formatValues(Collection<?> values) {
        ValueFormatterService service = delegate.get();
        // An empty collection yields an empty string, and null elements become empty strings
        // through the service's null handling.
        return values.stream().map(service::format).collect(Collectors.joining(", "));
    }
}
