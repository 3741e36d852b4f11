/*
 * Maps each options-listing operation to the field it serves, in each of the four contexts the
 * base class dispatches on: schema scope, search definition, artifact handle and full artifact.
 * Every context gets the project and type option lists through bindScopeFields. Only a full
 * artifact also gets the chapter type and template lists. It also gets one select-options binding
 * for each of its custom fields that has options.
 */
package com.selvovo.connector.irise.schema;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.connector.irise.IRiseFieldTemplates;
import com.selvovo.connector.irise.IRiseFields;

/**
 * The binder is passed in by the base class for each context, and this class only adds bindings to
 * it; it keeps no state between calls.
 */
public class IRiseListArtifactFieldOptionsOperationBinderOperation extends
        ListArtifactFieldOptionsOperationBinderOperation {

    @Override
    protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
            ListFieldOptionsOperationBinder binder) {
        bindScopeFields(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
        bindScopeFields(binder);
        bindChapterField(binder);

        // Fields come from this artifact's own schema, so the number of select-option bindings
        // differs from artifact to artifact. Both conditions must hold: a custom field without
        // options, or a field with options but without the custom marker, gets no binding.
        for (Field<?> field : FieldIterable.from(artifact.getSchema().getFields()).filter(
                FieldPredicates.and(IRisePredicates.isCustomField(), FieldPredicates.hasOptions()))) {
            binder.bind(IRiseListSelectOptionsOperation.class, field);
        }
    }

    @Override
    protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
            ListFieldOptionsOperationBinder binder) {
        bindScopeFields(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(ArtifactHandle handle, ListFieldOptionsOperationBinder binder) {
        bindScopeFields(binder);
    }

    /**
     * Shared by all four overloads, so adding a field here makes it listable in every context.
     */
    private void bindScopeFields(ListFieldOptionsOperationBinder binder) {
        binder.bind(IRiseListProjectOptionsOperation.class, IRiseFieldTemplates.PROJECT);
        binder.bind(IRiseListTypeOptionsOperation.class, ArtifactFields.TYPE);
    }

    /**
     * Bound only for a full artifact, as chapter type and template options apply only once an
     * artifact exists.
     */
    private void bindChapterField(ListFieldOptionsOperationBinder binder) {
        binder.bind(IRiseListChapterTypeOptionsOperation.class, IRiseFields.CHAPTER_TYPE);
        binder.bind(IRiseListTemplateOptionsOperation.class, IRiseFields.TEMPLATE);
    }
}
