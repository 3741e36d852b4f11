/*
 * Builds the custom field list for a project scope. It reads the project from the scope, fetches
 * its requirement metadata, drops attachment entries when there is more than one, and converts
 * each supported custom entry into a field. The conversion uses the string length limit taken from
 * the repository state.
 */
package com.selvovo.connector.irise.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.irise.IRiseClient;
import com.selvovo.connector.irise.IRiseFields;
import com.selvovo.connector.irise.IRiseRetrieveRepositoryStateOperation;
import com.selvovo.connector.irise.model.IRiseRequirementMetadatum;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

class IRiseSchemaRetriever {
    private final RepositoryStateProvider provider;
    private final RestClient client;
    private final ArtifactSchemaScope scope;

    IRiseSchemaRetriever(RestClient client, ArtifactSchemaScope scope, RepositoryStateProvider provider) {
        this.client = client;
        this.scope = scope;
        this.provider = provider;
    }

    List<Field<?>> retrieveSchemaFields() {
        ValueWithLabel project = scope.getAttributeChecked(IRiseFields.PROJECT);
        Collection<IRiseRequirementMetadatum> reqMetadata = new IRiseClient(client).getRequirementMetadata(project);

        // With two or more attachment entries, all of them are removed; with zero or one, the
        // metadata is kept as is. For example, two attachment entries and five others leave five.
        if (reqMetadata.stream().filter(IRisePredicates.isAttachment()).collect(Collectors.toList()).size() > 1) {
            reqMetadata = reqMetadata.stream()
                    .filter(IRisePredicates.isAttachment().negate())
                    .collect(Collectors.toList());
        }

        // The limit is read once and applied to every converted field.
        int fieldmax = provider.get().get(IRiseRetrieveRepositoryStateOperation.STRING_FIELD_MAX_LENGTH_ID)
                .intValue();
        // Only entries that have a custom name and a supported type become fields; all other
        // entries are dropped.
        return reqMetadata.stream().filter(IRisePredicates.isCustomFieldSupported())
                .map(metadata -> IRiseFieldConverter.convertToField(metadata, fieldmax)).collect(Collectors.toList());
    }

}
