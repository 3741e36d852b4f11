/*
 * Supplies the field list for creating a Targetprocess artifact by handing the injected REST
 * client, the requested scope and the artifact service to the shared schema generator.
 */
package com.selvovo.connector.taucraft.targetprocess.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;

import java.util.List;

import javax.inject.Inject;

public class TargetprocessArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

    @Inject
    private RestClient client;

    @Inject
    private ArtifactService service;

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        // The generator's result is returned unchanged, so any filtering or ordering of creation
        // fields belongs in the generator.
        return TargetprocessSchemaGenerator.getCreationSchema(client, scope, service);
    }

}
