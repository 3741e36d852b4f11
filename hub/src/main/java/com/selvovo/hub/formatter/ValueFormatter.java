package com.selvovo.hub.formatter;

import com.google.common.base.Preconditions;

/**
 * Base type for all value formatters.
 * 
 * 
 * @param <T>
 *            the type of value this formatter can handle
 */
public abstract class ValueFormatter<T> {

    /**
     * The declared type is what the service matches values against; a formatter handles instances
     * of this class and of its subclasses.
     */
    private final Class<T> type;

    protected ValueFormatter(Class<T> type) {
        this.type = Preconditions.checkNotNull(type, "Must provide a type");
    }

    public abstract String format(T value);

    public Class<T> getType() {
        return type;
    }
}
