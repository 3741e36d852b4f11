/*
 * Builds an example logical artifact for an artifact model, used to produce a sample payload. It
 * copies the model with a schema that keeps only the fields not of type attachment, comment,
 * container link, worklog or test step. It then creates a working copy from the narrowed model,
 * fills the remaining fields with example values and converts the working copy back into a
 * LogicalArtifact.
 */
package com.selvovo.internal.hub.gateway.rest;

import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class LogicalArtifactPopulator {

    private final ArtifactModelService artifactModelService;

    @Inject
    LogicalArtifactPopulator(ArtifactModelService artifactModelService) {
        this.artifactModelService = artifactModelService;
    }

    public LogicalArtifact createExampleArtifact(ArtifactModel artifactModel) {
        // The raw List cast drops the generic element type of the collected field list so that it
        // can be passed to Schemas.schemaWithFields.
        LogicalArtifactWorkingCopy workingCopy = artifactModel
                .copy()
                .artifactSchema(
                        Schemas.schemaWithFields((List) artifactModel
                                .getArtifactSchemaModel()
                                .getSchema()
                                .getFields()
                                .stream()
                                .filter(FieldPredicates.ofType(Attachment.class).negate())
                                .filter(FieldPredicates.ofType(Comment.class).negate())
                                .filter(FieldPredicates.ofType(ContainerLink.class).negate())
                                .filter(FieldPredicates.ofType(Worklog.class).negate())
                                .filter(FieldPredicates.ofType(TestStep.class).negate())
                                .collect(Collectors.toList()))).create().createWorkingCopy();
        // The populator gets the model service and the working copy's own web link builder, and
        // writes example values into the working copy in place before the working copy is
        // converted.
        new ExampleEntityPopulator(artifactModelService, workingCopy.newWebLinkBuilder()).populateFields(workingCopy);
        return workingCopy.toLogicalArtifact();
    }

}
