/*
 * Supplies the field list describing an existing Targetprocess artifact, delegating to the shared
 * schema generator with the injected REST client, scope and artifact service; the creation variant
 * calls a separate generator method.
 */
package com.selvovo.connector.taucraft.targetprocess.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;

import java.util.List;

import javax.inject.Inject;

public class TargetprocessArtifactSchema extends DefineArtifactSchemaOperation {

    @Inject
    private RestClient client;

    @Inject
    private ArtifactService service;

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        return TargetprocessSchemaGenerator.getArtifactSchema(client, scope, service);
    }

}
