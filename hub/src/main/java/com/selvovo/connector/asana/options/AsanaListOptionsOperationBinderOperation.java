/*
 * Records which options operation supplies the choices for which field, once for each context the
 * framework asks about: schema scope, full artifact, search definition, artifact handle, partial
 * artifact and person search. The resource type field is bound in five of the six contexts and the
 * workspace field in four. Projects, project sections, tags and custom enum fields are bound only
 * for a full artifact. Custom enum fields can only be found by walking that artifact's own fields.
 */
package com.selvovo.connector.asana.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.connector.asana.schema.AsanaCustomFieldsRetriever;
import com.selvovo.connector.asana.schema.AsanaFieldTemplates;
import com.selvovo.connector.asana.schema.AsanaTaskFields;

public class AsanaListOptionsOperationBinderOperation extends ListArtifactFieldOptionsOperationBinderOperation {

    @Override
    protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
            ListFieldOptionsOperationBinder binder) {
        binder.bind(AsanaListWorkspaceOptionsOperation.class, AsanaFieldTemplates.WORKSPACE);

        binder.bind(AsanaListResourceTypeOptionsOperation.class, ArtifactFields.TYPE);
    }

    @Override
    protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
        binder.bind(AsanaListWorkspaceOptionsOperation.class, AsanaFieldTemplates.WORKSPACE);
        binder.bind(AsanaListResourceTypeOptionsOperation.class, ArtifactFields.TYPE);
        binder.bind(AsanaListProjectsOperation.class, AsanaFieldTemplates.PROJECTS);
        binder.bind(AsanaListProjectsAndSectionsOperation.class, AsanaFieldTemplates.PROJECTS_AND_SECTIONS);
        binder.bind(AsanaListTagsOperation.class, AsanaTaskFields.TAGS);

        // Dynamic binding for custom fields
        FieldIterable.from(artifact)
            .filter(FieldPredicates.hasOptions())
            .stream()
            .filter(AsanaCustomFieldsRetriever::isCustomField)
            .forEach(f -> binder.bind(AsanaListCustomFieldEnumOptionsOperation.class, f));
    }

    @Override
    protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
            ListFieldOptionsOperationBinder binder) {
        binder.bind(AsanaListWorkspaceOptionsOperation.class, AsanaFieldTemplates.WORKSPACE);
        binder.bind(AsanaListResourceTypeOptionsOperation.class, ArtifactFields.TYPE);
    }

    @Override
    protected void bindListFieldOptionsOperations(ArtifactHandle artifactHandle, ListFieldOptionsOperationBinder binder) {
        // For artifact handles, and likewise for partial artifacts below, only the type list is
        // bound. No workspace, project or tag operation is attached in these contexts.
        binder.bind(AsanaListResourceTypeOptionsOperation.class, ArtifactFields.TYPE);
    }

    @Override
    protected void bindListFieldOptionsOperations(PartialArtifact partialArtifact, ListFieldOptionsOperationBinder binder) {
        binder.bind(AsanaListResourceTypeOptionsOperation.class, ArtifactFields.TYPE);
    }

    @Override
    protected void bindListFieldOptionsOperations(PersonSearchScope personSearchScope,
        ListFieldOptionsOperationBinder binder) {
        // Person searches get only the workspace list, and no type binding is made for them.
        binder.bind(AsanaListWorkspaceOptionsOperation.class, AsanaFieldTemplates.WORKSPACE);
    }
}
