/*
 * A concrete RestCollectionBuilder whose constructors and id method pass straight to the base
 * builder. One constructor starts empty and the other starts from an existing collection.
 */
package com.selvovo.internal.hub.gateway.source;

import com.selvovo.hub.gateway.source.RestCollection;
import com.selvovo.hub.gateway.source.RestCollectionBuilder;

import org.eclipse.jdt.annotation.Nullable;

public class DefaultRestCollectionBuilder extends RestCollectionBuilder {
    public DefaultRestCollectionBuilder() {
        super();
    }

    public DefaultRestCollectionBuilder(RestCollection source) {
        super(source);
    }

    @Override
    public RestCollectionBuilder id(@Nullable String id) {
        return super.id(id);
    }

}
