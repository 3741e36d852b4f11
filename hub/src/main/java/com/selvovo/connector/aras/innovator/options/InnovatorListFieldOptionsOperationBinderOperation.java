/*
 * Chooses which option operation supplies list values for each field, depending on the scope.
 * Schema scope and search definitions bind only the type field, and an artifact handle adds
 * status. A full artifact also binds the affected item type field and every other field that has
 * options. Type, status and affected item type are excluded from the generic binding, so each
 * field is bound to one operation.
 */
package com.selvovo.connector.aras.innovator.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;

public class InnovatorListFieldOptionsOperationBinderOperation
        extends ListArtifactFieldOptionsOperationBinderOperation {

    @Override
    protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
            ListFieldOptionsOperationBinder binder) {
        binder.bind(InnovatorTypeOptionsOperation.class, ArtifactFields.TYPE);
    }

    @Override
    protected void bindListFieldOptionsOperations(ArtifactHandle artifactHandle, ListFieldOptionsOperationBinder binder) {
        binder.bind(InnovatorTypeOptionsOperation.class, ArtifactFields.TYPE);
        binder.bind(InnovatorListStatusOptionsOperation.class, ArtifactFields.STATUS);
    }

    @Override
    protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
        binder.bind(InnovatorTypeOptionsOperation.class, ArtifactFields.TYPE);
        binder.bind(InnovatorListStatusOptionsOperation.class, ArtifactFields.STATUS);
        binder.bind(InnovatorListAffectedItemTypeOptionsOperation.class,
                InnovatorListAffectedItemTypeOptionsOperation.AFFECTED_ITEM_TYPE_FIELD);
        // These filters keep fields that already got a specific operation above away from
        // InnovatorListOptionsOperation. Each remaining field with options gets its values from
        // its list id property, which that operation requires.
        FieldIterable.from(artifact.getSchema().getFields())
                .filter(FieldPredicates.hasOptions())
                .filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.TYPE)))
                .filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.STATUS)))
                .filter(FieldPredicates.not(isAffectedItemTypeFieldPredicate()))
                .forEach(field -> binder.bind(InnovatorListOptionsOperation.class, field));
    }

    /**
     * Matches on the constant's identity, affectedItemType, rather than on a field template as
     * type and status do.
     */
    private FieldPredicate isAffectedItemTypeFieldPredicate() {
        return FieldPredicates.identity(InnovatorListAffectedItemTypeOptionsOperation.AFFECTED_ITEM_TYPE_FIELD
                .getIdentity());
    }

    @Override
    protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition, ListFieldOptionsOperationBinder binder) {
        binder.bind(InnovatorTypeOptionsOperation.class, ArtifactFields.TYPE);
    }
}
