/*
 * Supplies the general artifact field list, under the same RemedyUseSoapApi condition as the
 * creation schema. On each call it builds a new RemedySchemaBuilder from the injected REST client,
 * the repository and the scope, and returns the list from buildSchema.
 */
package com.selvovo.connector.bmc.remedy.schema;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.bmc.remedy.RemedyUseSoapApi;
import com.selvovo.connector.bmc.remedy.schema.convert.RemedySchemaBuilder;

import java.util.List;

import javax.inject.Inject;

@ConditionalOperation(value = RemedyUseSoapApi.class)
public class RemedyArtifactSchema extends DefineArtifactSchemaOperation {

    @Inject
    private RestClient restClient;
    
    @Inject
    private ArtifactRepository repository;

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        // The only difference from the creation schema is the call to buildSchema instead of
        // buildCreationSchema.
        return new RemedySchemaBuilder(restClient, repository, scope).buildSchema();
    }

}
