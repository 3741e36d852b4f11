/*
 * Converts between an HP NGA entity reference and an ArtifactLink in both directions.
 * toEntityValue fills the injected handle builder with the source entity's shared space and
 * workspace, the link's id and a type option resolved by the link's type id, and then creates the
 * link. toModelValue builds the reverse form: an entity with the target's id whose run attribute
 * holds a collection with one run entity. Every attribute must be set on the builder before create
 * is called.
 */
package com.selvovo.connector.hp.nga.convert.values;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.schema.HpNgaFields;

import java.util.HashMap;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaArtifactLinkAsEntityConverter
        implements ToEntityValueConverter<HpNgaEntity, ArtifactLink>, ToModelValueConverter<ArtifactLink, HpNgaEntity> {

    @Inject
    private ArtifactOptionsProvider options;

    @Inject
    private ArtifactHandleBuilder handleBuilder;

    @Override
    @Nullable
    public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, HpNgaEntity link) {
        // Shared space and workspace come from the entity being converted, not from the link; the
        // workspace is stored as the original workspace.
        handleBuilder.setAttribute(HpNgaFields.SHARED_SPACE, entity.getAttributeChecked(HpNgaFields.SHARED_SPACE));
        handleBuilder.setAttribute(HpNgaFieldTemplates.ORIGINAL_WORKSPACE,
                entity.getAttributeChecked(HpNgaFields.WORKSPACE));
        handleBuilder.setAttribute(HpNgaFields.ID, link.getId());
        // checkNotNull throws a NullPointerException with the message "Type not found" when the
        // link has no type id.
        handleBuilder.setAttribute(ArtifactFields.TYPE, options.getOptions(entity, HpNgaFields.ENTITY)
                .getOrCreateById(Preconditions.checkNotNull(link.getType(), "Type not found")));
        return ArtifactLink.create(handleBuilder.create());
    }

    @Override
    @Nullable
    public HpNgaEntity toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink link) {
        // The inner run entity takes the converting entity's id and a fixed type attribute of run.
        HpNgaEntity runEntity = new HpNgaEntity();
        runEntity.setId(entity.getAttributeChecked(HpNgaFields.ID));
        runEntity.setAttributes(ImmutableMap.of("type", "run"));

        HashMap<String, Object> runMap = new HashMap<String, Object>();
        // The run entity is wrapped in a one-item collection under the key run.
        runMap.put("run", new HpNgaEntityCollection(runEntity));

        HpNgaEntity hpNgaEntity = new HpNgaEntity();
        hpNgaEntity.setAttributes(runMap);
        // The outer entity's id is the link target's id, so the result pairs that target with the
        // run.
        hpNgaEntity.setId(link.getTarget().getAttributeChecked(HpNgaFields.ID));
        return hpNgaEntity;
    }

}
