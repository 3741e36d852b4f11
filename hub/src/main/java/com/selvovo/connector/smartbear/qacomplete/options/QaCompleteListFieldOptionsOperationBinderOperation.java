/*
 * Registers which options operation answers each field, for every kind of scope the framework can
 * ask about. Every overload binds the project and type fields to their own operations through
 * bindScopeFields. Only the Artifact overload also walks the artifact's schema and binds the
 * generic field options operation to each remaining field that has options. As a result, option
 * lists for custom fields are offered only when a concrete artifact is in hand.
 */
package com.selvovo.connector.smartbear.qacomplete.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;

public class QaCompleteListFieldOptionsOperationBinderOperation extends ListArtifactFieldOptionsOperationBinderOperation {

    @Override
    protected void bindListFieldOptionsOperations(ArtifactHandle handle, ListFieldOptionsOperationBinder binder) {
        // Handles, schema scopes, searches and person scopes get only the project and type lists.
        bindScopeFields(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
            ListFieldOptionsOperationBinder binder) {
        bindScopeFields(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
        bindScopeFields(binder);
        // Runs only here because it needs the artifact's schema to learn which fields have
        // options.
        bindComboBoxFields(artifact, binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
            ListFieldOptionsOperationBinder binder) {
        bindScopeFields(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(Person person, ListFieldOptionsOperationBinder binder) {
        bindScopeFields(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(PersonHandle personHandle, ListFieldOptionsOperationBinder binder) {
        bindScopeFields(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(PersonSearchScope personSearchScope,
            ListFieldOptionsOperationBinder binder) {
        bindScopeFields(binder);
    }

    private void bindScopeFields(ListFieldOptionsOperationBinder binder) {
        // Project options come from the server's project list; type options come from the artifact
        // type enum, filtered by repository version.
        binder.bind(QaCompleteListProjectOptionsOperation.class, ArtifactFields.PROJECT);
        binder.bind(QaCompleteListTypeOptionsOperation.class, ArtifactFields.TYPE);
    }

    private void bindComboBoxFields(Entity entity, ListFieldOptionsOperationBinder binder) {
        for (Field<?> field : entity.getSchema().getFields()) {
            // Fields without options are skipped, so text or numeric fields get no options
            // operation.
            if (field.hasOptions() && !isAlreadyBound(field)) {
                binder.bind(QaCompleteListFieldOptionsOperation.class, field);
            }
        }
    }

    private boolean isAlreadyBound(Field<?> field) {
        // don't re-bind the project or type fields (done in bindScopeFields)
        return ArtifactFields.PROJECT.equals(field.getFieldTemplate())
                || ArtifactFields.TYPE.equals(field.getFieldTemplate());
    }
}
