/*
 * Creates a PPL artifact as a project through the project service and returns a handle holding the
 * new project's key. createArtifact turns the delta into a full artifact,
 * buildCreateProjectRequest copies the parent link, description, notes and schedule dates into the
 * request, the create call is sent, and buildArtifactHandle reads the key from the response.
 */
package com.selvovo.connector.planview.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapResponse;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.planview.PlanviewIsPplPredicate;
import com.selvovo.connector.planview.model.project.CreateProjectRequest;
import com.selvovo.connector.planview.model.project.CreateProjectResponse;
import com.selvovo.connector.planview.model.project.PVOpenSuiteProjectStatuses;
import com.selvovo.connector.planview.model.project.PVProject;
import com.selvovo.connector.planview.model.project.PVProjectStatus;
import com.selvovo.connector.planview.schema.PlanviewArtifactFields;
import com.selvovo.connector.planview.schema.PlanviewFieldTemplates;
import com.selvovo.connector.planview.soap.PlanviewQueries;

import javax.inject.Inject;

/**
 * Handles only PPL artifacts, which are created as projects rather than tasks.
 */
@ConditionalOperation(PlanviewIsPplPredicate.class)
public class PlanviewCreatePplArtifactOperation extends CreateArtifactOperation {

    @Inject
    private SoapClient client;

    @Override
    protected ArtifactHandle createArtifact(ArtifactDelta input) {
        Artifact artifact = input.toArtifact();
        CreateProjectRequest request = buildCreateProjectRequest(artifact);
        SoapResponse<CreateProjectResponse> response = client
                .createCall("ProjectService.svc")
                .soapAction(
                        "http://schemas.planview.com/PlanviewEnterprise/Services/ProjectService3/2012/08/IProjectService3/Create")
                .execute(CreateProjectResponse.class, request);
        return buildArtifactHandle(response);
    }

    private CreateProjectRequest buildCreateProjectRequest(Artifact artifact) {
        CreateProjectRequest payload = new CreateProjectRequest();
        // Named task, but it holds the project sent to the project service.
        PVProject task = new PVProject();

        // The PPL parent value's id is used directly as the father key, with no key check.
        task.setFatherKey(getPplParentKey(artifact));

        // Description is read with a checked lookup, so the call fails when it is missing; notes
        // may be null and are sent as null.
        task.setDescription(artifact.getAttributeChecked(PlanviewArtifactFields.DESCRIPTION));
        task.setNotes(artifact.getAttribute(PlanviewArtifactFields.NOTES));
        // Unset schedule dates become null through toXmlDateOrNull rather than failing.
        task.setScheduleStartDate(PlanviewQueries.toXmlDateOrNull(artifact
                .getAttribute(PlanviewArtifactFields.SCHEDULE_START)));
        task.setScheduleFinishDate(PlanviewQueries.toXmlDateOrNull(artifact
                .getAttribute(PlanviewArtifactFields.SCHEDULE_FINISH)));

        payload.setTask(task);
        return payload;
    }

    private static String getPplParentKey(Artifact artifact) {
        // The checked lookup fails when no PPL parent is set.
        return artifact.getAttributeChecked(PlanviewFieldTemplates.PPL_PARENT).getId();
    }

    /**
     * Reads only the first success status; any further statuses in the response are ignored.
     */
    private ArtifactHandle buildArtifactHandle(
            SoapResponse<CreateProjectResponse> response) {
        CreateProjectResponse body = response.getBody();
        PVOpenSuiteProjectStatuses successes = body.getCreateResult().getSuccesses();
        // An empty success list makes get(0) throw, so a response without successes ends the
        // operation with an exception.
        PVProjectStatus status = successes.getOpenSuiteStatus().get(0);
        ArtifactHandleBuilder handleBuilder = newHandleBuilder();
        // The handle carries only the key; no other attribute of the new project is set on it.
        handleBuilder.setAttribute(PlanviewArtifactFields.KEY, status.getProject().getKey());
        return handleBuilder.create();
    }

}
