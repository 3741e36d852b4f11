/*
 * Maps a container link to a map holding the target's base entity type, subtype and id, and maps
 * such a map back to a container link whose target is built by the injected handle builder. On the
 * way in, the target gets the current entity's shared space and workspace plus the type and id
 * from the map. A map whose type is the requirement root yields null instead of a link.
 */
package com.selvovo.connector.hp.nga.convert.values;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.HpNgaEntityType;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.schema.HpNgaFields;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts between container links and maps with the type, subtype and id keys. Links to the requirement root are
 * converted to null.
 * 
 */
public class HpNgaContainerLinkConverter implements ToEntityValueConverter<Map<String, String>, ContainerLink>,
        ToModelValueConverter<ContainerLink, Map<String, String>> {

    /**
     * Shared across calls: convertOntoBuilder sets its attributes and toEntityValue then calls
     * create on it, so those two steps must stay in that order.
     */
    @Inject
    private ArtifactHandleBuilder handleBuilder;

    @Override
    @Nullable
    public Map<String, String> toModelValue(Entity entity, Field<ContainerLink> field, ContainerLink value) {
        // The target's ENTITY attribute supplies both values: the base entity type from its option
        // property, and the subtype from its own id. A link without a target fails this null
        // check.
        ValueWithLabel valueEntity = Preconditions.checkNotNull(value.getTarget())
                .getAttributeChecked(HpNgaFields.ENTITY);
        Map<String, String> entry = new HashMap<>();
        entry.put("type", valueEntity.getProperty("prop.option.base-entity"));
        entry.put("subtype", valueEntity.getId());
        entry.put("id",
                Preconditions.checkNotNull(value.getTarget())
                .getAttributeChecked(HpNgaFields.ID));
        return entry;
    }

    @Override
    @Nullable
    public ContainerLink toEntityValue(Entity entity, Field<ContainerLink> field, Map<String, String> value) {
        if ("requirement_root".equals(getTypeId(value))) {
            // No container link is created towards the requirement root.
            return null;
        }
        convertOntoBuilder(entity, value);
        // The summary comes from the name key, which toModelValue never writes, so a summary is
        // set only when the incoming map carries a name.
        return ContainerLink.newBuilder().summary(value.get("name")).target(handleBuilder.create()).create();
    }

    private String getTypeId(Map<String, String> value) {
        return value.get("type");
    }

    private ValueWithLabel getType(Map<String, String> value) {
        // Only a type equal to the requirement document id selects the document type; any other
        // type value becomes the folder type.
        return HpNgaEntityType.HpNgaSupportedEntityType.REQUIREMENT_DOCUMENT.getId().equals(getTypeId(value)) ? HpNgaEntityType.HpNgaSupportedEntityType.REQUIREMENT_DOCUMENT.toValueWithLabel()
                : HpNgaEntityType.HpNgaSupportedEntityType.REQUIREMENT_FOLDER.toValueWithLabel();
    }

    private void convertOntoBuilder(Entity entity, Map<String, String> value) {
        handleBuilder.setAttribute(HpNgaFields.SHARED_SPACE, entity.getAttributeChecked(HpNgaFields.SHARED_SPACE));
        handleBuilder.setAttribute(HpNgaFieldTemplates.ORIGINAL_WORKSPACE, entity.getAttributeChecked(HpNgaFields.WORKSPACE));
        handleBuilder.setAttribute(ArtifactFields.TYPE, getType(value));
        handleBuilder.setAttribute(HpNgaFields.ID, value.get("id"));
    }

}
