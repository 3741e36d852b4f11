/*
 * Brings a task's resource assignments in the Project Server draft in line with an artifact delta
 * and returns a map from resource id to assignment id. When the resolver reports changes, the
 * people to add are first added to the project's resources, then assigned to the task, then the
 * draft assignments are read back, and finally the assignments of people to remove are deleted.
 * Each of the three write stages queues one action per resource on the shared publisher and
 * publishes them as one check-out, publish and check-in cycle. Without changes only the draft map
 * is read.
 */
package com.selvovo.connector.microsoft.projectserver.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.microsoft.authentication.SharePointDigestRestClient;
import com.selvovo.connector.microsoft.projectserver.model.rest.TaskRequestFromParameters;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jdt.annotation.Nullable;

public class ProjectServerRestAssignmentsUpdater {

    private final SharePointDigestRestClient mspsClient;
    /**
     * publishQueuedActions drains every action queued on this instance, including ones queued
     * elsewhere on the same publisher.
     */
    private final ProjectServerPublisher<Void> publisher;
    private final Conversions conversions;
    private final RestClient restClient;

    public ProjectServerRestAssignmentsUpdater(SharePointDigestRestClient mspsClient,
            ProjectServerPublisher<Void> publisher, Conversions conversions, RestClient restClient) {
        this.mspsClient = mspsClient;
        this.publisher = publisher;
        this.conversions = conversions;
        this.restClient = restClient;
    }

    /**
     * Returns a map keyed by resource id whose values are assignment ids, as built by
     * ProjectServerWorklogsUpdater.
     */
    public Map<UUID, UUID> updateAssignments(ArtifactDelta delta, UUID projectUid, UUID taskUid) {
        ProjectServerAssignmentsResolver resolver = new ProjectServerAssignmentsResolver(conversions, delta);
        if (resolver.isAssignmentsUpdateRequired()) {
            return updateAssignees(projectUid, taskUid, resolver);
        } else {
            return getResourcesToAssignmentsFromDraft(projectUid, taskUid);
        }
    }

    private Map<UUID, UUID> updateAssignees(UUID projectUid, UUID taskUid,
            ProjectServerAssignmentsResolver resolver) {
        Set<PersonHandle> personsToAdd = resolver.resolvePersonsToAdd();
        List<UUID> resourcesToAdd = resolver.personsToResourceIds(personsToAdd);
        // Project membership is published in its own cycle before the task assignments; an empty
        // list queues nothing, so both stages then skip their publish.
        addAssigneesToProject(resourcesToAdd);
        addAssigneesToTask(resourcesToAdd, taskUid);
        // Read after the additions so the new assignments and their ids are in the map used for
        // removal.
        Map<UUID, UUID> assignments = getResourcesToAssignmentsFromDraft(projectUid, taskUid);
        Set<PersonHandle> personsToRemove = resolver.resolvePersonsToRemove();
        List<UUID> resourcesToRemove = resolver.personsToResourceIds(personsToRemove);
        removeAssignments(resourcesToRemove, assignments);
        // The map is the snapshot taken before removal; for example with resources A and B
        // assigned and B removed, the returned map still holds B.
        return assignments;
    }

    private void removeAssignments(List<UUID> resourcesToRemove,
            Map<UUID, UUID> assignments) {
        // A LinkedHashSet drops duplicate assignment ids while keeping order, so each assignment
        // is deleted once; resources without an assignment on this task are skipped.
        Set<UUID> assignmentsToRemove = new LinkedHashSet<>();
        for (UUID resourceUid : resourcesToRemove) {
            UUID assignment = assignments.get(resourceUid);
            if (assignment != null) {
                assignmentsToRemove.add(assignment);
            }
        }
        for (UUID assignmentToRemove : assignmentsToRemove) {
            publisher.queueAction(() -> {
                return removeAssignment(assignmentToRemove);
            });
        }
        publisher.publishQueuedActions("Remove Assignments");
    }

    private void addAssigneesToProject(List<UUID> personUids) {
        for (UUID assignee : personUids) {
            publisher.queueAction(() -> {
                return assignToProject(assignee);
            });
        }
        publisher.publishQueuedActions("Add Assignees To Project");
    }

    private void addAssigneesToTask(List<UUID> personUids, UUID task) {
        for (UUID assignee : personUids) {
            publisher.queueAction(() -> {
                return assignToTask(assignee, task);
            });
        }
        publisher.publishQueuedActions("Add Assignees To Task");
    }

    @Nullable
    private Void assignToTask(UUID person, UUID task) {
        Map<String, Object> assignmentParams = new HashMap<>();
        assignmentParams.put("ResourceId", person);
        assignmentParams.put("TaskId", task);
        // The task id and resource id are sent as request parameters; the Void result is not
        // inspected.
        return mspsClient.doPost("/projectserver/projects('{#project}')/draft/assignments/add()",
                new TaskRequestFromParameters(assignmentParams), Void.class);
    }

    @Nullable
    private Void assignToProject(UUID assigneeToAdd) {
        // {assigneeId} is filled from the resource id string and {#project} by the client.
        return mspsClient.doPostNoPayload(
                "/projectserver/projects('{#project}')/draft/projectresources/addenterpriseresourcebyid('{assigneeId}')",
                Void.class, assigneeToAdd.toString());
    }

    @Nullable
    private Void removeAssignment(UUID assignmentToRemove) {
        return mspsClient.doPostNoPayload(
                "/projectserver/projects('{#project}')/draft/assignments('{uuid}')/deleteObject()", Void.class,
                assignmentToRemove.toString());
    }

    private Map<UUID, UUID> getResourcesToAssignmentsFromDraft(UUID projectId, UUID taskId) {
        // Reads the draft, not the published, assignments, expanding each resource so only the
        // assignment id and resource id are returned.
        return ProjectServerWorklogsUpdater.getResourcesToAssignments(restClient.createGet(
                "/ProjectServer/Projects('{projectId}')/Draft/Tasks('{taskId}')/Assignments"
                + "?$expand=Resource&$select=Id,Resource/Id",
                projectId, taskId));
    }

}
