/*
 * Sends changes to an artifact's link-to-defects field to the server as two bulk PUT requests on
 * the work items collection. Links added in the delta go first with append mode, then removed
 * links with unlink mode. Both steps read the same schema field, turn the delta's values into
 * entity records through the injected conversions, wrap them in a collection and send it. The
 * client and conversions are injected fields, so the injector must build the object before any
 * call.
 */
package com.selvovo.connector.hp.nga;

import com.google.inject.Inject;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;

import java.util.List;

public class HpNgaDefectLinkUpdater {

    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    /**
     * Append runs before unlink. Each step sends its PUT whatever the size of its list, because
     * neither checks for an empty delta.
     */
    public void updateLinks(Artifact updatedEntity, ArtifactDelta delta) {
        appendDefectLinks(updatedEntity, delta);
        removeDefectLinks(updatedEntity, delta);
    }

    private void appendDefectLinks(Artifact entity, ArtifactDelta entityDelta) {
        // The field is looked up twice, once to pick the converter and once to read the delta's
        // new values. Both lookups return the same schema field.
        List<HpNgaEntity> newLinkEntities = conversions.forEntity(entity)
                .convert(getDefectField(entity), entityDelta.getArtifactLinksDelta(getDefectField(entity)).getNewValues())
                .toListOf(HpNgaEntity.class);
        HpNgaEntityCollection entityCollection = new HpNgaEntityCollection();
        entityCollection.setEntities(newLinkEntities);
        // Only the query mode differs from the unlink request. Here the sent references are added
        // to the work items.
        client.createPut("/api/shared_spaces/{#sharedSpace}/workspaces/{#workspace}/work_items?reference_update_mode=append")
                .execute(HpNgaEntityCollection.class, entityCollection);
    }

    private void removeDefectLinks(Artifact entity, ArtifactDelta entityDelta) {
        List<HpNgaEntity> removedLinkEntities = conversions.forEntity(entity)
                .convert(getDefectField(entity), entityDelta.getArtifactLinksDelta(getDefectField(entity)).getRemovedValues())
                .toListOf(HpNgaEntity.class);
        HpNgaEntityCollection entityCollection = new HpNgaEntityCollection();
        entityCollection.setEntities(removedLinkEntities);
        client.createPut("/api/shared_spaces/{#sharedSpace}/workspaces/{#workspace}/work_items?reference_update_mode=unlink")
                .execute(HpNgaEntityCollection.class, entityCollection);
    }

    /**
     * The field comes from the entity's own schema, keyed by the link-to-defects template, so
     * every call on the same artifact yields the same field.
     */
    private Field<List<ArtifactLink>> getDefectField(Artifact entity) {
        return entity.getSchema().getFieldChecked(HpNgaFieldTemplates.LINK_TO_DEFECTS);
    }

}
