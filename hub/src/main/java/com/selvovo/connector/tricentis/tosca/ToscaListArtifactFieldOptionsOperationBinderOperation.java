/*
 * Tells the framework which options-listing operation serves which field, for each kind of entity
 * options can be requested on. Schema scopes and artifacts get the workspace field plus a fixed
 * set of type and enumeration fields. Handles get only the workspace field. Search definitions
 * also get container and virtual folder fields. Test steps bind every field whose value type is
 * ValueWithLabel. For the workspace, container and virtual folder fields, the choice between
 * legacy and current templates depends on whether the entity's schema has the legacy workspace
 * field.
 */
package com.selvovo.connector.tricentis.tosca;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.connector.tricentis.tosca.migration.ToscaLegacyFieldTemplates;
import com.selvovo.connector.tricentis.tosca.migration.ToscaLegacyListContainerOptionsOperation;
import com.selvovo.connector.tricentis.tosca.migration.ToscaLegacyListVirtualFolderOptionsOperation;
import com.selvovo.connector.tricentis.tosca.migration.ToscaLegacySearchByContainerDefinition;
import com.selvovo.connector.tricentis.tosca.migration.ToscaLegacySearchByVirtualFolderDefinition;
import com.selvovo.connector.tricentis.tosca.options.ToscaListContainerOptionsOperation;
import com.selvovo.connector.tricentis.tosca.options.ToscaListFieldOptionsOperation;
import com.selvovo.connector.tricentis.tosca.options.ToscaListTypeOptionsOperation;
import com.selvovo.connector.tricentis.tosca.options.ToscaListVirtualFolderOptionsOperation;
import com.selvovo.connector.tricentis.tosca.options.ToscaListWorkspaceOptionsOperation;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;
import com.selvovo.connector.tricentis.tosca.search.ToscaSearchByContainerDefinition;
import com.selvovo.connector.tricentis.tosca.search.ToscaSearchByVirtualFolderDefinition;

public class ToscaListArtifactFieldOptionsOperationBinderOperation
        extends ListArtifactFieldOptionsOperationBinderOperation {

    /**
     * Scope-level binding: the workspace field plus the shared fields, with no container or
     * virtual folder fields.
     */
    @Override
    protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
            ListFieldOptionsOperationBinder binder) {
        bindWorkspaceField(artifactSchemaScope, binder);
        bindFields(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
        bindWorkspaceField(artifact, binder);
        bindFields(binder);
    }

    /**
     * Handles bind only the workspace field, not the shared type and enumeration fields.
     */
    @Override
    protected void bindListFieldOptionsOperations(ArtifactHandle handle, ListFieldOptionsOperationBinder binder) {
        bindWorkspaceField(handle, binder);
    }

    /**
     * Search definitions get the most bindings: workspace, the shared fields, container and
     * virtual folder. The last two are each picked by the legacy workspace check.
     */
    @Override
    protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
            ListFieldOptionsOperationBinder binder) {
        bindWorkspaceField(searchDefinition, binder);
        bindFields(binder);
        bindContainerField(searchDefinition, binder);
        bindVirtualFolderField(searchDefinition, binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(TestStep testStep, ListFieldOptionsOperationBinder binder) {
        // Binds by value type rather than by named field. Any test-step field typed ValueWithLabel
        // is served by the generic field options operation.
        FieldIterable.from(testStep).type(ValueWithLabel.class)
                .forEach(field -> binder.bind(ToscaListFieldOptionsOperation.class, field));
    }

    private void bindContainerField(SearchDefinition searchDefinition, ListFieldOptionsOperationBinder binder) {
        // A schema with the legacy workspace field gets the legacy container operation, on the
        // legacy container field only. Otherwise the current operation is bound to both the
        // current and the legacy container field. A schema that still exposes the legacy container
        // field, but not the legacy workspace field, therefore still gets container options.
        if (searchDefinition.getSchema().hasField(ToscaLegacyFieldTemplates.WORKSPACE)) {
            binder.bind(ToscaLegacyListContainerOptionsOperation.class,
                    ToscaLegacySearchByContainerDefinition.CONTAINER);
        } else {
            binder.bind(ToscaListContainerOptionsOperation.class, ToscaSearchByContainerDefinition.CONTAINER);
            binder.bind(ToscaListContainerOptionsOperation.class, ToscaLegacySearchByContainerDefinition.CONTAINER);
        }
    }

    private void bindVirtualFolderField(SearchDefinition searchDefinition, ListFieldOptionsOperationBinder binder) {
        // Same legacy check as for containers, but the current operation is not also bound to the
        // legacy field. A non-legacy schema therefore lists options only for the current virtual
        // folder field.
        if (searchDefinition.getSchema().hasField(ToscaLegacyFieldTemplates.WORKSPACE)) {
            binder.bind(ToscaLegacyListVirtualFolderOptionsOperation.class,
                    ToscaLegacySearchByVirtualFolderDefinition.VIRTUAL_FOLDER);
        } else {
            binder.bind(ToscaListVirtualFolderOptionsOperation.class,
                    ToscaSearchByVirtualFolderDefinition.VIRTUAL_FOLDER);
        }
    }

    private void bindWorkspaceField(Entity entity, ListFieldOptionsOperationBinder binder) {
        // Both branches use the same operation class; only the workspace field template it serves
        // differs.
        if (entity.getSchema().hasField(ToscaLegacyFieldTemplates.WORKSPACE)) {
            binder.bind(ToscaListWorkspaceOptionsOperation.class, ToscaLegacyFieldTemplates.WORKSPACE);
        } else {
            binder.bind(ToscaListWorkspaceOptionsOperation.class, ToscaFieldTemplates.WORKSPACE);
        }
    }

    private void bindFields(ListFieldOptionsOperationBinder binder) {
        // Type gets its own operation, and the remaining enumerated fields share the generic one.
        // These bindings apply whether or not the schema is legacy.
        binder.bind(ToscaListTypeOptionsOperation.class, ToscaFieldTemplates.TYPE);
        binder.bind(ToscaListFieldOptionsOperation.class, ToscaFieldTemplates.SYNCHRONIZATION_POLICY);
        binder.bind(ToscaListFieldOptionsOperation.class, ToscaFieldTemplates.CHECK_OUT_STATE);
        binder.bind(ToscaListFieldOptionsOperation.class, ToscaFieldTemplates.ISSUE_TYPE);
        binder.bind(ToscaListFieldOptionsOperation.class, ArtifactFields.STATUS);
        binder.bind(ToscaListFieldOptionsOperation.class, ToscaFieldTemplates.RESULT_AGGREGATION_MODE);
    }
}
