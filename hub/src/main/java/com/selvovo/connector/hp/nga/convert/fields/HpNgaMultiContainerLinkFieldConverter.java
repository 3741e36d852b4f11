/*
 * Converts multi-value container-link reference fields, except on automated tests, into a copy of
 * a shared test-suite link builder whose allowed values depend on artifact type.
 */
package com.selvovo.connector.hp.nga.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ContainerLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.hp.nga.HpNgaEntityType;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

class HpNgaMultiContainerLinkFieldConverter extends HpNgaAbstractReferenceFieldConverter {

    @Override
    boolean canConvert(HpNgaSchemaField schemaField) {
        // Fields of the automated test entity are excluded here, so they fall to later converters
        // or to none.
        return isReference(schemaField)
                && isContainerLink(schemaField)
                && schemaField.isMultiValue()
                && !HpNgaEntityType.HpNgaSupportedEntityType.AUTOMATED_TEST.getId().equals(schemaField.getEntityName());
    }

    @Override
    @Nullable ContainerLinkCollectionFieldBuilder createFieldBuilder(ManagedFields managedFields, HpNgaSchemaField schemaField, boolean isCreation, List<String> entitiesWithNameField) {
        // Returning null drops the field from the schema.
        if (isNotRequiredOnCreation(schemaField, isCreation)) {
            return null;
        }
        // Every accepted field gets the same template builder regardless of its own targets, so
        // the schema field's targets are not consulted here.
        ContainerLinkCollectionFieldBuilder builder = 
                        managedFields.newFromExisting(HpNgaFieldBuilders.getTestSuiteLinkFieldBuilder());
        // The field depends on the artifact type
        managedFields.addDependency(builder, ArtifactFields.TYPE);
        return builder;
    }
}
