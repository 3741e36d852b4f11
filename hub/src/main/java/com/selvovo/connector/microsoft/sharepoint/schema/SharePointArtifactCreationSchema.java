/*
 * Supplies the fields for creating an artifact by handing the injected REST client and the
 * requested scope to a new SharePointSchemaRetriever.
 */
package com.selvovo.connector.microsoft.sharepoint.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;

import java.util.List;

import javax.inject.Inject;

public class SharePointArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {
    @Inject
    private RestClient client;

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        // Passing true removes read-only fields fetched from the server and skips the read-only
        // metadata fields, such as revision and handle ID.
        return new SharePointSchemaRetriever(this.client, scope).retrieveFields(true);
    }
}
