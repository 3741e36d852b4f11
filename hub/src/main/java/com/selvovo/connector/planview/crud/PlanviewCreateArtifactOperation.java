/*
 * Creates a Planview task for a new artifact, for artifacts that are neither PPL nor standard
 * activities. createArtifact builds a CreateTaskRequest with a father key, description, notes and
 * schedule dates. It sends this request to the TaskService Create action. From the response it
 * returns a handle that carries the key of the first reported success. The father key is chosen by
 * comparing the artifact type's level with the primary planning level from stateProvider.
 */
package com.selvovo.connector.planview.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapResponse;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.PlanviewIsNotPplOrStandardActivityPredicate;
import com.selvovo.connector.planview.PlanviewKeys;
import com.selvovo.connector.planview.PlanviewRepositoryStateProvider;
import com.selvovo.connector.planview.model.task.CreateTaskRequest;
import com.selvovo.connector.planview.model.task.CreateTaskResponse;
import com.selvovo.connector.planview.model.task.PVOpenSuiteTaskStatuses;
import com.selvovo.connector.planview.model.task.PVTask;
import com.selvovo.connector.planview.model.task.PVTaskStatus;
import com.selvovo.connector.planview.schema.PlanviewArtifactFields;
import com.selvovo.connector.planview.schema.PlanviewFieldTemplates;
import com.selvovo.connector.planview.soap.PlanviewQueries;

import javax.inject.Inject;

/**
 * The predicate limits this operation to artifacts that are neither PPL nor standard activities;
 * standard activities go to PlanviewCreateStandardActivityOperation instead.
 */
@ConditionalOperation(PlanviewIsNotPplOrStandardActivityPredicate.class)
public class PlanviewCreateArtifactOperation extends CreateArtifactOperation {

    @Inject
    private SoapClient client;

    @Inject
    private RepositoryStateProvider stateProvider;

    @Override
    protected ArtifactHandle createArtifact(ArtifactDelta input) {
        Artifact artifact = input.toArtifact();
        CreateTaskRequest request = buildCreateTaskRequest(artifact);
        SoapResponse<CreateTaskResponse> response = client
                .createCall("TaskService.svc")
                .soapAction(
                        "http://schemas.planview.com/PlanviewEnterprise/Services/TaskService3/2012/08/ITaskService3/Create")
                .execute(CreateTaskResponse.class, request);
        return buildArtifactHandle(response);

    }

    /**
     * Only the father key, description, notes and schedule dates are sent on create. Description
     * is read with the checked getter, while notes and both dates may be null; toXmlDateOrNull
     * keeps a missing date as null instead of converting it.
     */
    private CreateTaskRequest buildCreateTaskRequest(Artifact artifact) {
        CreateTaskRequest payload = new CreateTaskRequest();
        PVTask task = new PVTask();

        task.setFatherKey(getFatherKey(artifact));

        task.setDescription(artifact.getAttributeChecked(PlanviewArtifactFields.DESCRIPTION));
        task.setNotes(artifact.getAttribute(PlanviewArtifactFields.NOTES));
        task.setScheduleStartDate(PlanviewQueries.toXmlDateOrNull(artifact
                .getAttribute(PlanviewArtifactFields.SCHEDULE_START)));
        task.setScheduleFinishDate(PlanviewQueries.toXmlDateOrNull(artifact
                .getAttribute(PlanviewArtifactFields.SCHEDULE_FINISH)));

        payload.setTask(task);
        return payload;
    }

    /**
     * Get project key or parent key dependent on artifact type
     */
    private String getFatherKey(Artifact artifact) {
        // types below the primary planning level hang under their parent artifact,
        // all others directly under the project container
        ValueWithLabel type = artifact.getAttributeChecked(PlanviewArtifactFields.TYPE);
        if (isBelowProjectLevel(type)) {
            return getParentKey(artifact);
        } else {
            return getProjectKey(artifact);
        }
    }

    private boolean isBelowProjectLevel(ValueWithLabel type) {
        // The type id is a numeric string one above the level. For example, id "3" gives level 2:
        // with a primary planning level of 1 the task hangs under its parent, and with a primary
        // planning level of 2 it hangs under the project. A non-numeric id makes parseInt throw
        // NumberFormatException.
        int artifactLevel = Integer.parseInt(type.getId()) - 1;
        return artifactLevel > PlanviewRepositoryStateProvider.getPrimaryPlanningLevel(stateProvider);
    }

    /**
     * Reads the key from the parent artifact's handle and passes it through
     * PlanviewKeys.checkValidKey; checkNotNull throws NullPointerException if that returns null.
     */
    private static String getParentKey(Artifact artifact) {
        String parentKey = artifact.getAttributeChecked(ArtifactFields.PARENT_ARTIFACT)
                .getTarget().getAttributeChecked(PlanviewArtifactFields.KEY);
        return Preconditions.checkNotNull(PlanviewKeys.checkValidKey(parentKey));
    }

    /**
     * The project reference must point to a target, because checkNotNull throws
     * NullPointerException when the target is null.
     */
    private static String getProjectKey(Artifact artifact) {
        ArtifactHandle target = artifact.getAttributeChecked(PlanviewFieldTemplates.PROJECT)
                .getTarget();
        return Preconditions.checkNotNull(target).getAttributeChecked(PlanviewFieldTemplates.KEY);
    }

    /**
     * Reads only the first success status in the response. Its task key becomes the handle's KEY
     * attribute, which the update operations later read through getKey.
     */
    private ArtifactHandle buildArtifactHandle(
            SoapResponse<CreateTaskResponse> response) {
        CreateTaskResponse body = response.getBody();
        PVOpenSuiteTaskStatuses successes = body.getCreateResult().getSuccesses();
        PVTaskStatus status = successes.getOpenSuiteStatus().get(0);
        ArtifactHandleBuilder handleBuilder = newHandleBuilder();
        handleBuilder.setAttribute(PlanviewArtifactFields.KEY, status.getTask().getKey());
        return handleBuilder.create();
    }
}
