/*
 * Converts between the service and REST collection type enums by constant name, so valueOf throws
 * IllegalArgumentException for any name missing from the other enum.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.hub.collection.RepositoryCollectionType;
import com.selvovo.services.rest.model.RestRepositoryCollectionType;

import org.springframework.stereotype.Component;

@Component
public class RepositoryCollectionTypeConverter {

    RestRepositoryCollectionType toRest(RepositoryCollectionType type) {
        return RestRepositoryCollectionType.valueOf(type.name());
    }

    RepositoryCollectionType toService(RestRepositoryCollectionType type) {
        return RepositoryCollectionType.valueOf(type.name());
    }

}
