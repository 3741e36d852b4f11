/*
 * Supplies the field list used when an artifact is created, and is registered only under the
 * RemedyUseSoapApi condition. Each call passes the injected REST client, the repository and the
 * requested scope to a new RemedySchemaBuilder, and returns its buildCreationSchema result
 * unchanged.
 */
package com.selvovo.connector.bmc.remedy.schema;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.bmc.remedy.RemedyUseSoapApi;
import com.selvovo.connector.bmc.remedy.schema.convert.RemedySchemaBuilder;

import java.util.List;

import javax.inject.Inject;

@ConditionalOperation(value = RemedyUseSoapApi.class)
public class RemedyArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

    @Inject
    private RestClient restClient;
    
    @Inject
    private ArtifactRepository repository;

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        // Both injected fields must be set before this runs; because a new builder is made on
        // every call, this class keeps nothing from one scope to the next.
        return new RemedySchemaBuilder(restClient, repository, scope).buildCreationSchema();
    }

}
