/*
 * Converts multi-value reference fields that link to artifacts into link collection builders.
 * Allowed target types come from the field's own targets. A few names get special semantics or
 * mappings.
 */
package com.selvovo.connector.hp.nga.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.spi.schema.ArtifactLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldProperties;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaMultiArtifactLinkFieldConverter extends HpNgaAbstractReferenceFieldConverter {

    @Override
    boolean canConvert(HpNgaSchemaField schemaField) {
        return isReference(schemaField) && isArtifactLink(schemaField) && schemaField.isMultiValue();
    }

    @Override
    @Nullable
    ArtifactLinkCollectionFieldBuilder createFieldBuilder(ManagedFields managedFields, HpNgaSchemaField schemaField, boolean isCreation, List<String> entitiesWithNameField) {
        // The field is dropped by returning null, so no generic properties are applied to it.
        if (isNotRequiredOnCreation(schemaField, isCreation)) {
            return null;
        }
        List<String> targetTypes = getArtifactLinkTargetTypes(schemaField);
        // The target types restrict each linked artifact by its type attribute.
        ArtifactLinkCollectionFieldBuilder builder = managedFields.newMultiValueArtifactLinkField()
                .requiresTargetAttributeValue(ArtifactFields.TYPE, targetTypes);

        // Only a field named children is marked as holding child artifacts.
        if(schemaField.getName().equals("children")){
            builder.semantics(StandardFieldSemantics.CHILD_ARTIFACTS);
        }

        // A non-selectable defect field is flagged synthetic and mapped to the shared
        // link-to-defects template, rather than kept as a plain link.
        if(!schemaField.isSelectable() && "defect".equals(schemaField.getName())){
            builder.property(HpNgaFieldProperties.PROP_IS_SYNTHETIC, true);
            builder.mapsTo(HpNgaFieldTemplates.LINK_TO_DEFECTS);
        }

        return builder;
    }
}
