/*
 * Turns the localized Document ID field into a required container link field that depends on a
 * required project field and maps to the DOCUMENT template. Its allowed target types are borrowed
 * from the References field's metadata, which is looked up in the shared context by its localized
 * name. Whether it is read-only depends only on the schema type, not on the field's editability
 * metadata.
 */
package com.selvovo.connector.ptc.integrity.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.ptc.integrity.crud.IntegrityWorkItemParser;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldBuilders;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldCreationContext;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldTemplates;
import com.selvovo.connector.ptc.integrity.schema.IntegritySchemaType;

import java.util.List;
import java.util.Optional;

/**
 * Converts IntegrityFields to ContainerLinkFields
 * 
 */
public class IntegrityContainerLinkFieldConverter extends IntegrityFieldsToFieldConverter {

    public IntegrityContainerLinkFieldConverter(IntegrityFieldCreationContext context) {
        super(context);
    }

    @Override
    boolean canConvert(IntegrityWorkItem workItem) {
        String name = workItem.getName();
        return IntegrityLocalizedFieldNames.documentId(context.getRepositoryState()).equals(name);
    }

    @Override
    FieldBuilder<?, ?> createFieldBuilder(IntegrityWorkItem workItem) {
        // The project dependency is built fresh from IntegrityFieldBuilders.project() on each
        // call. required() is set here directly, regardless of whether the context lists this
        // field as required.
        ContainerLinkFieldBuilder containerLinkFieldBuilder = Fields.newContainerLinkField()
                .dependsOn(IntegrityFieldBuilders.project().required().create()).required()
                .mapsTo(IntegrityFieldTemplates.DOCUMENT);

        setTargetValues(containerLinkFieldBuilder);

        return containerLinkFieldBuilder;
    }

    private void setTargetValues(ContainerLinkFieldBuilder containerLinkFieldBuilder) {
        // If the context has no metadata for References, the builder gets no target type
        // restriction.
        Optional<IntegrityWorkItem> referencesField = context.getFieldMetaDataByName(IntegrityLocalizedFieldNames
                .references(context.getRepositoryState()));

        if (referencesField.isPresent()) {
            /* The document field is only allowed to reference "references"-to types */
            List<String> allowedDocumentTypes = IntegrityWorkItemParser.getAllowedToTypes(referencesField.get(),
                    context.getType());

            containerLinkFieldBuilder.requiresTargetAttributeValue(ArtifactFields.TYPE, allowedDocumentTypes);
        }
    }

    /**
     * Read-only exactly when the schema is STANDARD; the editabilityRule entry is not consulted.
     * Since no query-language override is enabled, the base class then calls readOnly() in the
     * standard schema.
     */
    @Override
    boolean isReadOnly(IntegrityWorkItem workItem) {
        return IntegritySchemaType.STANDARD.equals(context.getSchemaType());
    }

}
