/*
 * Builds the fields offered when creating an artifact. The type id from the scope selects which
 * entity's fields PpmProSchemaRetriever fetches over SOAP, and a read-only type field is then
 * added so the chosen type is shown but cannot be edited.
 */
package com.selvovo.connector.planview.ppmpro.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

import javax.inject.Inject;

/**
 * Defines the schema for creating an artifact for PPM Pro.
 */
public class PpmProArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

    @Inject
    private SoapClient soapClient;

    /**
     * The 'type' field as used in creation.
     */
    private static final Field<ValueWithLabel> TYPE = PpmProFieldBuilders.type().readOnly().create();

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {

        String typeId = scope.getAttributeChecked(ArtifactFields.TYPE).getId();

        PpmProSchemaRetriever schemaHandler = new PpmProSchemaRetriever(typeId);

        List<Field<?>> fields = schemaHandler.retrieveCreationSchemaFields(soapClient);

        // Added after the fetched fields, so it comes last, and it relies on the retriever's list
        // accepting add.
        fields.add(TYPE);

        return fields;
    }

}
