/*
 * Concrete element handle that adds an id class and a weight to the base handle, and checks at
 * construction that the id is an instance of that id class.
 */
package com.selvovo.internal.hub.context;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.selvovo.hub.context.ElementHandle;

public class DefaultElementHandle extends ElementHandle {

    public static final long DEFAULT_WEIGHT = 0;
    private final long weight;
    private final Class<?> idClass;

    public <K, V extends K> DefaultElementHandle(String typeName, Class<?> elementClass, Class<K> idClass, V id,
            long weight) {
        super(typeName, elementClass, id);
        this.idClass = checkNotNull(idClass, "Must provide an idClass");
        this.weight = weight;
        // A mismatch, e.g. an Integer id with idClass String, throws IllegalStateException rather
        // than IllegalArgumentException.
        checkState(idClass.isAssignableFrom(id.getClass()));
    }

    public Class<?> getIdClass() {
        return idClass;
    }

    @Override
    public long getWeight() {
        return weight;
    }

}
