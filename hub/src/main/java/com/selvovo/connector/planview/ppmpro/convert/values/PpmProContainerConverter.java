/*
 * Builds a container link to a project from a PPM Pro entity object, taking the project's
 * formatted id from element 528 and its summary from element 531.
 */
package com.selvovo.connector.planview.ppmpro.convert.values;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ContainerLinkBuilder;
import com.selvovo.connector.planview.ppmpro.model.PpmProEntityObject;
import com.selvovo.connector.planview.ppmpro.options.PpmProListTypesOperation;
import com.selvovo.connector.planview.ppmpro.schema.PpmProArtifactHandleSchema;

import org.eclipse.jdt.annotation.Nullable;

public class PpmProContainerConverter implements ToEntityValueConverter<PpmProEntityObject, ContainerLink> {

    @Inject
    private ContainerLinkBuilder containerLinkBuilder;

    @Inject
    private ArtifactHandleBuilder handleBuilder;

    @Nullable
    public ContainerLink toEntityValue(Entity entity, Field<ContainerLink> field, PpmProEntityObject entityObject) {
        // The handle type is always the projects type, whatever object is passed.
        handleBuilder.setAttribute(PpmProArtifactHandleSchema.TYPE, PpmProListTypesOperation.PROJECTS_TYPE);
        handleBuilder.setAttribute(PpmProArtifactHandleSchema.FORMATTED_ID, entityObject.getElementValueById("528"));
        // The injected handle and link builders are shared across calls; the link returned below
        // is created from the target and summary set here.
        containerLinkBuilder.target(handleBuilder.create())
                .summary(entityObject.getElementValueById("531"))
                .create();
        return containerLinkBuilder.create();
    }

}
