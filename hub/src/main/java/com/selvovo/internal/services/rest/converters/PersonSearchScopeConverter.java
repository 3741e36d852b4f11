/*
 * Converts a PersonSearchScope to and from RestEntity through the EntityMarshaller. The outbound
 * path includes options that OptionsStrategy works out from the scope and the given
 * ArtifactService. The inbound path fills a new builder from that service and then creates the
 * scope.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.PersonSearchScopeBuilder;
import com.selvovo.services.rest.EntityMarshaller;
import com.selvovo.services.rest.model.RestEntity;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

import javax.annotation.Nullable;

import org.springframework.stereotype.Component;

/**
 * Specialized converter service for handling conversion to and from PersonSearchScope.
 */
@Component
public class PersonSearchScopeConverter {

    private final EntityMarshaller entityMarshaller;

    @Nullable
    public RestEntity toRest(@Nullable PersonSearchScope personSearchScope, ArtifactService artifactService) {
        // The options strategy is built from the same scope that is marshalled, so the REST entity
        // carries that scope's available options.
        return entityMarshaller.toRestEntity(personSearchScope,
                OptionsStrategy.withOptions(personSearchScope, artifactService));
    }

    public PersonSearchScope toService(RestEntity restPersonSearchScope, ArtifactService artifactService) {
        // A new builder from the given service is filled by the marshaller and then turned into an
        // immutable scope by create.
        PersonSearchScopeBuilder scope = artifactService.newPersonSearchScopeBuilder();
        entityMarshaller.marshalToMutableEntity(restPersonSearchScope, scope, artifactService);
        return scope.create();
    }

    PersonSearchScopeConverter(EntityMarshaller entityMarshaller) {
        this.entityMarshaller = entityMarshaller;
    }

}
