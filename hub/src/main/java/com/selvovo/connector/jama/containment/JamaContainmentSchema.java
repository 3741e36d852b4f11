/*
 * Defines the containment fields offered for an artifact schema scope. Every scope gets the search
 * project, search type and Component fields. Scopes whose type label is neither "Component" nor
 * "Set" also get a Set field that depends on Component. They also get a parent field that depends
 * on Set and accepts only folder-typed targets. The field builders read the injected repository
 * state, which must already hold the folder type id.
 */
package com.selvovo.connector.jama.containment;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.containment.DefineContainmentSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.jama.repository.JamaRetrieveRepositoryStateOperation;
import com.selvovo.connector.jama.schema.JamaFieldBuilders;
import com.selvovo.connector.jama.schema.JamaFields;

import java.util.List;

import javax.inject.Inject;

public class JamaContainmentSchema extends DefineContainmentSchemaOperation {

    @Inject
    private RepositoryState repositoryState;

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope artifactSchemaScope) {
        // Labels are matched exactly and case-sensitively, so a type labelled "set" falls into the
        // else branch and gets all five fields.
        if (isComponent(artifactSchemaScope) || isSet(artifactSchemaScope)) {
            return ImmutableList.of(JamaFields.SEARCH_PROJECT, JamaFields.SEARCH_TYPE, createComponentField());
        } else {
            return ImmutableList.of(JamaFields.SEARCH_PROJECT, JamaFields.SEARCH_TYPE, createComponentField(), createSetField(),
                    createParentField());
        }
    }

    private boolean isComponent(ArtifactSchemaScope artifactSchemaScope) {
        return "Component".equals(artifactSchemaScope.<ValueWithLabel> getAttributeChecked(JamaFields.TYPE).getLabel());
    }

    private boolean isSet(ArtifactSchemaScope artifactSchemaScope) {
        return "Set".equals(artifactSchemaScope.<ValueWithLabel> getAttributeChecked(JamaFields.TYPE).getLabel());
    }

    private Field<ContainerLink> createComponentField() {
        return JamaFieldBuilders.createComponentFieldBuilder(repositoryState).create();
    }

    private Field<ContainerLink> createSetField() {
        // Calls createComponentField again, so the dependency is a newly built Component field
        // rather than the one already in the list.
        return JamaFieldBuilders.createSetFieldBuilder(repositoryState).dependsOn(createComponentField()).create();
    }

    private Field<ContainerLink> createParentField() {
        String folderTypeId = repositoryState.get(JamaRetrieveRepositoryStateOperation.FOLDER_API_ID);
        // The dependency chain runs parent to Set to Component, and requiresTargetAttributeValue
        // limits the choices to items whose TYPE equals the folder type id.
        return JamaFieldBuilders.createParentContainerFieldBuilder(repositoryState).dependsOn(createSetField())
                .requiresTargetAttributeValue(ArtifactFields.TYPE, folderTypeId).create();
    }

}
