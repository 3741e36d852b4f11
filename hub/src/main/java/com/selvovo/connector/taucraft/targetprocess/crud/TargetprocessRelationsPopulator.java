/*
 * Fills the working copy's relation link fields from the inbound and outbound relations of a
 * retrieved Targetprocess entity. Each relation is mapped to a list-of-links field whose identity
 * is the direction name followed by the relation type name. The link points at the entity on the
 * other end, built as a handle from its id and a TYPE option, and records the relation id. Links
 * are collected per field and written with one `setAttribute` per field. Relations whose other end
 * has an unsupported type are skipped.
 */
package com.selvovo.connector.taucraft.targetprocess.crud;

import com.google.common.collect.ArrayListMultimap;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessAssignableEntity;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessNamedEntity;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessRelation;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessRelationDirection;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessType;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessArtifactHandleSchema;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessDefineArtifactLinkSchema;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFields;

import java.util.List;

public class TargetprocessRelationsPopulator {
    private final ArtifactWorkingCopy workingCopy;
    private final TargetprocessAssignableEntity retrievedEntity;
    private final ArtifactOptionsProvider optionsProvider;
    /**
     * Supplies the link and handle builders used to create each link.
     */
    private final TargetprocessRetrieveArtifactOperation.RetrieveBuilderProvider builderProvider;

    private TargetprocessRelationsPopulator(ArtifactOptionsProvider provider, ArtifactWorkingCopy workingCopy, TargetprocessAssignableEntity retrievedEntity, TargetprocessRetrieveArtifactOperation.RetrieveBuilderProvider builderProvider) {
        this.optionsProvider = provider;
        this.workingCopy = workingCopy;
        this.retrievedEntity = retrievedEntity;
        this.builderProvider = builderProvider;
    }

    public static void populate(ArtifactOptionsProvider provider, ArtifactWorkingCopy workingCopy, TargetprocessAssignableEntity retrievedEntity, TargetprocessRetrieveArtifactOperation.RetrieveBuilderProvider builderProvider) {
        new TargetprocessRelationsPopulator(provider, workingCopy, retrievedEntity, builderProvider).populate();
    }

    private void populate() {
        List<TargetprocessRelation> inboundRelations = retrievedEntity.getInboundRelations();
        List<TargetprocessRelation> outboundRelations = retrievedEntity.getOutboundRelations();

        // Inbound relations are handled before outbound ones, and each direction writes only to
        // fields carrying its own prefix.
        populateRelations(inboundRelations, TargetprocessRelationDirection.Inbound);
        populateRelations(outboundRelations, TargetprocessRelationDirection.Outbound);
    }

    private void populateRelations(List<TargetprocessRelation> relations, TargetprocessRelationDirection direction) {
        // With no relations the direction's fields are left untouched rather than cleared.
        if (relations.isEmpty()) {
            return;
        }

        // Groups links by target field, keeping relation order within each field.
        ArrayListMultimap<Field<List<ArtifactLink>>, ArtifactLink> multimap = ArrayListMultimap.create();
        for (TargetprocessRelation relation : relations) {
            // The field is resolved before the type check, so the lookup runs for every relation,
            // including skipped ones.
            Field<List<ArtifactLink>> relationField = findRelationField(workingCopy, direction, relation);
            // For outbound relations this entity is the primary side, so the other end is the
            // secondary; inbound relations are the reverse.
            TargetprocessAssignableEntity relationEntity = direction == TargetprocessRelationDirection.Outbound ? relation.getSecondary() : relation.getPrimary();
            if (!TargetprocessType.isSupportedType(relationEntity.getEntityType().getName())) {
                // skip unsupported types
                continue;
            }
            ArtifactLink artifactLink = createArtifactLink(relationField, relation, relationEntity.getId(), relationEntity.getEntityType());
            multimap.put(relationField, artifactLink);
        }
        // Each field gets its whole collected list in one write; fields with no remaining links
        // are not written.
        for (Field<List<ArtifactLink>> relationField : multimap.keySet()) {
            workingCopy.setAttribute(relationField, multimap.get(relationField));
        }
    }

    private static Field<List<ArtifactLink>> findRelationField(ArtifactWorkingCopy workingCopy,
            TargetprocessRelationDirection direction, TargetprocessRelation relation) {
        // Direction Outbound and relation type "Blocker" give the identity "OutboundBlocker".
        return FieldIterable.from(workingCopy).filter(
                FieldPredicates.identity(direction.name() + relation.getRelationType().getName()))
                .toFieldChecked();
    }

    private ArtifactLink createArtifactLink(Field<?> field, TargetprocessRelation relation,
            Long targetId,
            TargetprocessNamedEntity entityType) {
        // The link stores the Targetprocess relation id under `RELATION_ID` alongside its target
        // handle.
        return builderProvider.newArtifactLinkBuilder(field)
                .target(createHandle(targetId, retrieveType(entityType)))
                .setAttribute(TargetprocessDefineArtifactLinkSchema.RELATION_ID, relation.getId()).create();
    }

    private ArtifactHandle createHandle(Long id, ValueWithLabel type) {
        // The handle carries only the Targetprocess id and the TYPE option of the target.
        return builderProvider.newHandleBuilder().setAttribute(TargetprocessArtifactHandleSchema.ID, id)
                .setAttribute(TargetprocessArtifactHandleSchema.TYPE, type).create();
    }

    private ValueWithLabel retrieveType(TargetprocessNamedEntity entityType) {
        // The option is found by the entity type name among the working copy's TYPE options and
        // created by label when none matches.
        return optionsProvider.getOptions(workingCopy, TargetprocessFields.TYPE)
                .getOrCreateByLabel(entityType.getName());
    }
}
