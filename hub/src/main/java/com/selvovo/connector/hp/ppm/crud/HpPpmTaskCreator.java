/*
 * Creates a PPM task from an artifact and returns a handle for the new task. create reads the
 * PARENT link to choose the path. With a parent, the task is sent as a REST POST that adds it as a
 * child of that parent task. Without one, an AddTasksToExistingWorkPlan SOAP call to
 * ProjectService adds it to the project's work plan, placed by two anchors built from the sequence
 * and outline-level constants. Either path yields the new task's ID, which is set on the shared
 * handle builder together with the artifact's project and the fixed task type.
 */
package com.selvovo.connector.hp.ppm.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.model.Anchor;
import com.selvovo.connector.hp.ppm.model.Anchors;
import com.selvovo.connector.hp.ppm.model.RoleBean;
import com.selvovo.connector.hp.ppm.model.SchedulingBean;
import com.selvovo.connector.hp.ppm.model.WorkPlanInput;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmCreateTaskResult;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRestRole;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRestTask;
import com.selvovo.connector.hp.ppm.model.soap.AddTasksToExistingWorkPlanRequest;
import com.selvovo.connector.hp.ppm.model.soap.AddTasksToExistingWorkPlanResponse;
import com.selvovo.connector.hp.ppm.model.soap.HpPpmSoapTask;
import com.selvovo.connector.hp.ppm.options.HpPpmTypeOptionsOperation;
import com.selvovo.connector.hp.ppm.schema.HpPpmFieldTemplates;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

/**
 * Mainly responsible for seeing if we need to create the task as a root work
 * plan task, or as a sub-task of an existing task.
 */
public class HpPpmTaskCreator {

    private final RestClient restClient;
    private final SoapClient soapClient;
    private final ArtifactHandleBuilder handleBuilder;
    private final Conversions conversions;

    /**
     * These values are used only on the root path: each anchor pairs a sequence value with an
     * outline level, and the SOAP task is built with both outline levels.
     */
    private static final int TASK_SEQUENCE_FIRST = 0;
    private static final int TASK_SEQUENCE_SECOND = 1;
    private static final int PROJECT_OUTLINE_LEVEL = 1;
    private static final int FIRST_OUTLINE_LEVEL = 2;

    public HpPpmTaskCreator(RestClient restClient, SoapClient soapClient, ArtifactHandleBuilder handleBuilder,
            Conversions conversions) {
        super();
        this.restClient = restClient;
        this.soapClient = soapClient;
        this.handleBuilder = handleBuilder;
        this.conversions = conversions;
    }

    /**
     * Actual creation of the task.
     */
    public ArtifactHandle create(Artifact artifact) {
        ToModelValueConversion artifactConversion = conversions.forEntity(artifact);

        // The link is used only as a null test; createTaskWithParent converts the same field
        // again, this time to a Long ID.
        ArtifactLink parent = artifactConversion.convertValueOf(HpPpmFields.PARENT).to(ArtifactLink.class);

        Long createdId;
        if (parent != null) {
            createdId = createTaskWithParent(artifactConversion);
        } else {
            createdId = createTaskWithRootAsParent(artifactConversion);
        }
        // The project is read straight from the artifact, not through the conversion, so the
        // handle keeps the value-with-label form.
        ValueWithLabel project = artifact.getAttributeChecked(ArtifactFields.PROJECT);
        return createArtifactHandleBuilder(createdId, project).create();
    }

    private Long createTaskWithRootAsParent(ToModelValueConversion artifactConversion) {
        AddTasksToExistingWorkPlanRequest request = setupCreateTaskRequest(artifactConversion);

        AddTasksToExistingWorkPlanResponse response = soapClient.doCall("ProjectService",
                AddTasksToExistingWorkPlanResponse.class, request);

        // On this path the new task's ID comes from the created task in the SOAP response, and no
        // REST call is made.
        return response.getCreatedTask().getTaskId();

    }

    /**
     * A child task carries only its summary, scheduled start, scheduled finish and assigned role,
     * and both dates are sent as converted strings.
     */
    private Long createTaskWithParent(ToModelValueConversion artifactConversion) {
        String summary = artifactConversion.convertValueOf(ArtifactFields.SUMMARY).to(String.class);
        String scheduledStart = artifactConversion.convertValueOf(HpPpmFields.SCHEDULED_START).to(String.class);
        String scheduledFinish = artifactConversion.convertValueOf(HpPpmFields.SCHEDULED_FINISH).to(String.class);
        HpPpmRestRole assignedRole = artifactConversion.convertValueOf(HpPpmFields.ASSIGNED_ROLE).to(
                HpPpmRestRole.class);

        HpPpmRestTask task = new HpPpmRestTask(summary, scheduledStart, scheduledFinish, assignedRole);
        Long parentId = artifactConversion.convertValueOf(HpPpmFields.PARENT).to(Long.class);

        // The parent ID fills the {parentId} placeholder, and the new ID is read from the payload
        // of the HpPpmCreateTaskResult response.
        return restClient.createPost("/pm/tasks/{parentId}/addChild", parentId).execute(HpPpmCreateTaskResult.class,
                task)
                .getPayload().getId();
    }

    /**
     * Create the SOAP request for this task.
     * 
     * @param artifactConversion
     * @return the request adding the task to the project's work plan
     */
    private AddTasksToExistingWorkPlanRequest setupCreateTaskRequest(ToModelValueConversion artifactConversion) {
        // Here the project is converted to a numeric ID for the work plan, while create uses the
        // project's value-with-label for the handle.
        Long projectId = artifactConversion.convertValueOf(ArtifactFields.PROJECT).to(Long.class);

        WorkPlanInput workPlanInput = new WorkPlanInput(projectId);

        String scheduledStartDate = artifactConversion.convertValueOf(HpPpmFields.SCHEDULED_START).to(String.class);
        String scheduledFinishDate = artifactConversion.convertValueOf(HpPpmFields.SCHEDULED_FINISH).to(String.class);
        SchedulingBean schedulingBean = new SchedulingBean(scheduledStartDate, scheduledFinishDate);
        String summary = artifactConversion.convertValueOf(ArtifactFields.SUMMARY).to(String.class);
        // The same ASSIGNED_ROLE field converts to RoleBean for SOAP but to HpPpmRestRole on the
        // REST path.
        RoleBean assignedRole = artifactConversion.convertValueOf(HpPpmFields.ASSIGNED_ROLE).to(RoleBean.class);

        HpPpmSoapTask task = new HpPpmSoapTask(summary, PROJECT_OUTLINE_LEVEL, FIRST_OUTLINE_LEVEL, schedulingBean,
                assignedRole);

        // Create the anchor
        Anchor before = new Anchor(TASK_SEQUENCE_FIRST, PROJECT_OUTLINE_LEVEL);

        // The before anchor is sequence 0 at outline level 1 and the after anchor is sequence 1 at
        // level 2, so the new task is placed between those two work plan positions.
        Anchor after = new Anchor(TASK_SEQUENCE_SECOND, FIRST_OUTLINE_LEVEL);

        Anchors anchors = new Anchors(before, after);

        return new AddTasksToExistingWorkPlanRequest(workPlanInput, task, anchors);
    }

    /**
     * The same injected builder is reused, and its ID, project and type are overwritten on each
     * create; create builds the handle right away, before the builder can be changed again.
     */
    private ArtifactHandleBuilder createArtifactHandleBuilder(Long taskId, ValueWithLabel project) {
        // the handle identifies the created task by its ID
        handleBuilder.setAttribute(HpPpmFieldTemplates.ID, taskId);
        handleBuilder.setAttribute(ArtifactFields.PROJECT, project);
        // The type is always TASK_TYPE, so HpPpmRetrieveArtifactOperation routes the returned
        // handle to the task retriever.
        handleBuilder.setAttribute(ArtifactFields.TYPE, HpPpmTypeOptionsOperation.TASK_TYPE);
        return handleBuilder;
    }

}
