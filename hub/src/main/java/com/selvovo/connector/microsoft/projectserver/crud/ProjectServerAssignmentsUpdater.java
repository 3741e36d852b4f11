/*
 * Brings the assignments of a Project Server task in line with an artifact delta, using SOAP queue
 * jobs for changes and a REST query on the draft for the current state. updateAssignments asks a
 * ProjectServerAssignmentsResolver whether assignees or worklogs need work; if not, it only reads
 * the draft's resource-to-assignment map. Otherwise additions are queued on the shared
 * ProjectServerSoapPublisher and published at once, and the map is read afterwards. Removals are
 * then queued using that map, but they are left for a later publish on the same publisher.
 */
package com.selvovo.connector.microsoft.projectserver.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.microsoft.projectserver.model.soap.Assignment;
import com.selvovo.connector.microsoft.projectserver.model.soap.QueueAddToProjectRequest;
import com.selvovo.connector.microsoft.projectserver.model.soap.QueueAddToProjectResponse;
import com.selvovo.connector.microsoft.projectserver.model.soap.QueueDeleteFromProjectRequest;
import com.selvovo.connector.microsoft.projectserver.model.soap.QueueDeleteFromProjectResponse;
import com.selvovo.connector.microsoft.projectserver.soap.ProjectServerSoapService;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class ProjectServerAssignmentsUpdater {
	private final SoapClient soapClient;
	private final RestClient restClient;
	private final Conversions conversions;
	/**
	 * Shared with the caller. Queued actions and the session id come from it, and the removal
	 * queued here is not published by this class.
	 */
	private final ProjectServerSoapPublisher publisher;

	public ProjectServerAssignmentsUpdater(SoapClient soapClient, RestClient restClient, Conversions conversions, ProjectServerSoapPublisher publisher) {
		this.soapClient = soapClient;
		this.restClient = restClient;
		this.conversions = conversions;
		this.publisher = publisher;
	}

	public Map<UUID, UUID> updateAssignments(ArtifactDelta delta, UUID projectUid, UUID taskUid) {
		ProjectServerAssignmentsResolver resolver = new ProjectServerAssignmentsResolver(conversions, delta);
		if (resolver.isAssignmentsUpdateRequired()) {
			return updateAssignees(delta, projectUid, taskUid, resolver);
		}
		return getResourcesToAssignmentsFromDraft(projectUid, taskUid);
	}

	/**
	 * Updates assignees for task. Flow : <li>Evaluate persons who should be added to artifact <li>Add assignees and
	 * publish <li>Get resources to assignments map <li>Evaluate persons who should be removed <li>Queue removal of
	 * assignees
	 * 
	 * @return map of resource ids to assignment ids
	 */
	private Map<UUID, UUID> updateAssignees(ArtifactDelta artifactDelta, UUID projectUid, UUID taskUid, ProjectServerAssignmentsResolver resolver) {
		ToModelValueConversion conversion = conversions.forEntity(artifactDelta);
		Set<PersonHandle> personsToAdd = resolver.resolvePersonsToAdd();
		// Publishing before reading the draft means the map fetched next already contains the
		// assignments just added, so it reflects the task after the additions.
		if (!personsToAdd.isEmpty()) {
			publisher.queueAction(() -> performAddAssignees(personsToAdd, projectUid, publisher.getSessionId(), conversion));
			publisher.publish();
		}
		Map<UUID, UUID> assignments = getResourcesToAssignmentsFromDraft(projectUid, taskUid);
		Set<PersonHandle> personsToRemove = resolver.resolvePersonsToRemove();
		if (!personsToRemove.isEmpty()) {
			// The lambda reads the session id and converts persons to resource ids when the
			// publisher runs it, not when it is queued. It looks up assignment ids in the map
			// captured above.
			publisher.queueAction(() -> performRemoveAssignees(resolver.personsToResourceIds(personsToRemove), assignments, projectUid, publisher.getSessionId()));
		}
		return assignments;
	}

	private UUID performAddAssignees(Set<PersonHandle> persons, UUID projectId, UUID sessionId, ToModelValueConversion conversion) {
		QueueAddToProjectRequest addRequest = new QueueAddToProjectRequest(sessionId, projectId);
		// Persons are converted through the ASSIGNEES field straight into Assignment objects for
		// the request.
		addRequest.addAssignments(conversion.convert(ArtifactFields.ASSIGNEES, persons.stream().collect(Collectors.toList())).toListOf(Assignment.class));
		soapClient
				.createCall(ProjectServerSoapService.Project.getPath())
				.soapAction("http://schemas.microsoft.com/office/project/server/webservices/Project/QueueAddToProject")
				.execute(QueueAddToProjectResponse.class, addRequest);
		// The returned job uid is taken from the request object; the SOAP response is not
		// inspected.
		return addRequest.getJobUid();
	}

	private UUID performRemoveAssignees(List<UUID> personUids, Map<UUID, UUID> assignments, UUID projectId, UUID sessionId) {
		QueueDeleteFromProjectRequest deleteRequest = new QueueDeleteFromProjectRequest(sessionId, projectId, UUID.randomUUID());
		personUids.stream().forEach(personUid -> {
			// Each resource id is turned into its assignment id through the draft map, and that
			// assignment id is what the delete request names.
			deleteRequest.addEntity(assignments.get(personUid));
		});
		soapClient
				.createCall(ProjectServerSoapService.Project.getPath())
				.soapAction(
						"http://schemas.microsoft.com/office/project/server/webservices/Project/QueueDeleteFromProject").execute(QueueDeleteFromProjectResponse.class,
						deleteRequest);
		return deleteRequest.getJobUid();
	}

	private Map<UUID, UUID> getResourcesToAssignmentsFromDraft(UUID projectId, UUID taskId) {
		// The query asks only for each assignment's Id and its Resource's Id, which
		// getResourcesToAssignments turns into the resource-to-assignment map.
		return ProjectServerWorklogsUpdater.getResourcesToAssignments(restClient
				.createGet("/ProjectServer/Projects('{projectId}')/Draft/Tasks('{taskId}')/Assignments?$expand=Resource&$select=Id,Resource/Id", projectId, taskId));
	}
}
