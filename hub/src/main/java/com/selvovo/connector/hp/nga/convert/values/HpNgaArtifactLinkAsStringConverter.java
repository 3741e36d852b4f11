/*
 * Converts between an ArtifactLink and a string map with the keys type, subtype and id.
 * toModelValue reads the target's entity value-with-label, putting its base-entity property under
 * type and its id under subtype. toEntityValue reverses this through the injected handle builder,
 * resolving the type from subtype and falling back to type. It returns null for work_item_root.
 */
package com.selvovo.connector.hp.nga.convert.values;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.schema.HpNgaFields;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaArtifactLinkAsStringConverter
        implements ToEntityValueConverter<Map<String, String>, ArtifactLink>,
        ToModelValueConverter<ArtifactLink, Map<String, String>> {

    @Inject
    @VisibleForTesting
    protected ArtifactOptionsProvider options;

    @Inject
    @VisibleForTesting
    protected ArtifactHandleBuilder handleBuilder;

    @Override
    @Nullable
    public Map<String, String> toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink value) {
        ValueWithLabel valueEntity = value.getTarget().getAttributeChecked(HpNgaFields.ENTITY);
        Map<String, String> entry = new HashMap<>();
        // type holds the base entity from the prop.option.base-entity property, while subtype
        // holds the option's own id.
        entry.put("type", valueEntity.getProperty("prop.option.base-entity"));
        entry.put("subtype", valueEntity.getId());
        entry.put("id", value.getTarget().getAttributeChecked(HpNgaFields.ID));
        return entry;
    }

    @Override
    @Nullable
    public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, Map<String, String> value) {
        // For a map such as type=work_item_root, nothing is set on the builder and null is
        // returned.
        if (!"work_item_root".equals(value.get("type"))) {
            handleBuilder.setAttribute(HpNgaFields.SHARED_SPACE, entity.getAttributeChecked(HpNgaFields.SHARED_SPACE));
            handleBuilder.setAttribute(HpNgaFieldTemplates.ORIGINAL_WORKSPACE,
                    entity.getAttributeChecked(HpNgaFields.WORKSPACE));
            handleBuilder.setAttribute(ArtifactFields.TYPE,
                    options.getOptions(entity, HpNgaFields.ENTITY).getOrCreateById(getEntityType(value)));
            // The link's id is taken from the map's id key as it stands.
            handleBuilder.setAttribute(HpNgaFields.ID, value.get("id"));
            return ArtifactLink.create(handleBuilder.create());
        }
        return null;
    }

    private String getEntityType(Map<String, String> value) {
        String entityType = value.get("subtype");
        // For type=story and an empty or missing subtype, story is used; for type=work_item and
        // subtype=story, story is used.
        if (Strings.isNullOrEmpty(entityType)) {
            return value.get("type");
        }
        return entityType;
    }
}
