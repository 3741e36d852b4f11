/*
 * Fills the ancestor-program attribute of a work item that is being built from a Clarizen item.
 * convertProgram reads the item's Project reference and does nothing when it is null or empty. For
 * a project working copy the program reference comes from the item's own Program field; for any
 * other type it comes from one extra query for the parent project that selects Name and Program.
 * The resulting type-and-id string becomes the summary of a container link. That link's target is
 * a handle built with the shared handle builder, typed as a program and given the external id
 * extracted from the same string.
 */
package com.selvovo.connector.clarizen.crud;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.clarizen.convert.ClarizenTypeIdUtility;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.model.ClarizenTypes;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequest;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequestBuilder;
import com.selvovo.connector.clarizen.schema.ClarizenFieldTemplates;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenProgramRetriever {
    private final RestClient client;

    /**
     * Each handle this instance builds comes from this one builder; buildHandle sets the type and
     * external id on it before calling create.
     */
    private final ArtifactHandleBuilder handleBuilder;

    public ClarizenProgramRetriever(RestClient client, ArtifactHandleBuilder handleBuilder) {
        this.client = client;
        this.handleBuilder = handleBuilder;
    }

    /**
     * Set the Program value on the Workitem based on the Project value on the source ClarizenItem
     */
    public void convertProgram(ArtifactWorkingCopy workingCopy, ClarizenItem clarizenItem) {
        // A null or empty Project reference means the item sits under no project, so the working
        // copy gets no program value.
        String projectId = clarizenItem.getIdFromMapAttribute("Project");

        if (!Strings.isNullOrEmpty(projectId)) {
            // The guard above already excludes null, so this checkNotNull cannot throw here.
            setProgramFromParentProject(workingCopy, Preconditions.checkNotNull(projectId), clarizenItem);
        }
    }

    private void setProgramFromParentProject(ArtifactWorkingCopy workingCopy, String projectId,
            ClarizenItem clarizenItem) {
        // getExternalId pulls the external id out of the type-and-id reference, and a null result
        // is turned into an empty string.
        String projectExternalId = Strings.nullToEmpty(ClarizenTypeIdUtility.getExternalId(projectId));

        String ancestorProgramTypeId = getAncestorProgramId(workingCopy, projectExternalId, clarizenItem);
        if (!Strings.isNullOrEmpty(ancestorProgramTypeId)) {
            setValueForProgram(workingCopy, Preconditions.checkNotNull(ancestorProgramTypeId));
        }
    }

    @Nullable
    private String getAncestorProgramId(ArtifactWorkingCopy workingCopy, String projectExternalId,
            ClarizenItem clarizenItem) {

        // A project carries its own Program reference, so no request is made for it; every other
        // type costs one query for its parent project.
        if (ClarizenTypes.isProject(workingCopy)) {
            return clarizenItem.getIdFromMapAttribute("Program");
        }

        ClarizenItem project = retrieveItem(ClarizenTypes.PROJECT.getId(), projectExternalId);
        return project.getIdFromMapAttribute("Program");
    }

    public ClarizenItem retrieveItem(String type, String externalId) {
        // buildQuery takes its arguments as (externalId, type), the reverse of this method's
        // order.
        return ClarizenItemRetriever.getClarizenContainerItemChecked(client, buildQuery(externalId, type));
    }

    private ClarizenQueryRequest buildQuery(String parentExternalId, String type) {
        // Only Name and Program are selected, so an item returned by retrieveItem has no other
        // fields filled in.
        return new ClarizenQueryRequestBuilder().forEntityType(type).selectFields(ImmutableSet.of("Name", "Program"))
                .whereExternalIdEquals(parentExternalId).create();
    }

    private void setValueForProgram(ArtifactWorkingCopy workingCopy, String ancestorProgramTypeAndId) {
        // The full type-and-id string is kept as the link summary, while the handle receives only
        // the extracted external id.
        String programExternalId = Strings.nullToEmpty(ClarizenTypeIdUtility.getExternalId(ancestorProgramTypeAndId));
        workingCopy.setAttribute(ClarizenFieldTemplates.ANCESTOR_PROGRAM,
                buildProgramContainerLink(programExternalId, ancestorProgramTypeAndId));
    }

    private ContainerLink buildProgramContainerLink(String parentExternalId, String summary) {
        return ContainerLink.newBuilder().target(buildHandle(parentExternalId)).summary(summary).create();
    }

    private ArtifactHandle buildHandle(String parentExternalId) {
        return handleBuilder.setAttribute(ArtifactFields.TYPE, ClarizenTypes.PROGRAM.toValueWithLabel())
                .setAttribute(ClarizenFieldTemplates.EXTERNAL_ID, parentExternalId).create();
    }

}
