/*
 * Writes worklog changes of a task to Project Server. updateWorklogs first touches the task with a
 * published draft merge, so its modification date changes. It then takes the
 * resource-to-assignment map it was given, or reads the map from the published task when given
 * none. Finally it sends the removed, new and changed worklogs in one Statusing UpdateStatus SOAP
 * call, skipped when no assignments exist or when Azure Active Directory authentication is
 * configured.
 */
package com.selvovo.connector.microsoft.projectserver.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.WorklogsDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.microsoft.authentication.SharePointDigestRestClient;
import com.selvovo.connector.microsoft.projectserver.model.rest.AssignmentWithResource;
import com.selvovo.connector.microsoft.projectserver.model.rest.AssignmentsResponse;
import com.selvovo.connector.microsoft.projectserver.model.soap.ChangeXml;
import com.selvovo.connector.microsoft.projectserver.model.soap.ChangeXmlBuilder;
import com.selvovo.connector.microsoft.projectserver.model.soap.UpdateStatusRequest;
import com.selvovo.connector.microsoft.projectserver.model.soap.UpdateStatusResponse;
import com.selvovo.connector.microsoft.projectserver.soap.ProjectServerSoapService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectServerWorklogsUpdater {

	private final ArtifactRepository repository;
	private final RestClient restClient;
	private final SharePointDigestRestClient mspsRestClient;
	private final Conversions conversions;
	private final SoapClient soapClient;

	private static final Logger LOGGER = LoggerFactory.getLogger(ProjectServerWorklogsUpdater.class);

	public ProjectServerWorklogsUpdater(RestClient restClient, SharePointDigestRestClient mspsRestClient,
			SoapClient soapClient, Conversions conversions, ArtifactRepository repository) {
		this.restClient = restClient;
		this.mspsRestClient = mspsRestClient;
		this.conversions = conversions;
		this.soapClient = soapClient;
		this.repository = repository;
	}

	/**
	 * Given a rest request that retrieves assignments, returns a map of resource GUID to assignment GUIDs. If multiple
	 * assignments match the same resource UID, it is unpredictable which value will remain.
	 * 
	 * rest query: /$expand=Resource&$select=Id,Resource/Id
	 */
	public static Map<UUID, UUID> getResourcesToAssignments(RestRequest request) {
		List<AssignmentWithResource> assignments = request.execute(AssignmentsResponse.class).getPayload()
				.getAssignments();
		final Map<UUID, UUID> assignees = new HashMap<>();
		for (AssignmentWithResource assignment : assignments) {
			assignees.put(assignment.getResourceUid(), assignment.getAssignmentUid());
		}
		return assignees;
	}

	public void updateWorklogs(ArtifactDelta delta, UUID projectUid, UUID taskUid,
			@Nullable Map<UUID, UUID> assignments) {
		// An empty worklogs delta causes no touch, no REST call and no SOAP call.
		if (delta.getWorklogsDelta().isEmpty()) {
			return;
		}

		Map<UUID, UUID> retrievedAssignments = assignments;
		// The touch runs before the assignments are read and even when they later turn out to be
		// empty.
		touchProjectToUpdateModificationDate(delta);

		if (retrievedAssignments == null) {
			// Null means the caller did not update assignments, so they are read from the
			// published task with the plain REST client.
			retrievedAssignments = getResourcesToAssignmentsFromPublished(projectUid, taskUid);
		}

		// The change XML is built against assignment ids, so with no assignments there is nothing
		// to send.
		if (!retrievedAssignments.isEmpty()) {
			writeWorklogs(delta, projectUid, retrievedAssignments);
		}
	}

	private void writeWorklogs(ArtifactDelta delta, UUID projectUid, Map<UUID, UUID> assignments) {

		// Worklogs are skipped, with only a warning, for Azure Active Directory authentication; the
		// default authentication may have no authentication settings at all.
		if (!repository.usesDefaultAuthentication()
				&& repository.getAuthenticationSettings().getAuthenticatorId().contains("AzureActiveDirectory")) {
			LOGGER.warn("Authentication with OAuth2 does not support worklogs");
			return;
		}

		UpdateStatusRequest request = new UpdateStatusRequest();
		request.setChangeXml(
				buildChangeXml(delta.getWorklogsDelta(), assignments, projectUid, conversions.forEntity(delta)));
		soapClient.createCall(ProjectServerSoapService.Statusing.getPath()).soapAction(
				"http://schemas.microsoft.com/office/project/server/webservices/Statusing/UpdateStatus")
				.execute(UpdateStatusResponse.class, request);
	}

	private ChangeXml buildChangeXml(final WorklogsDelta delta, final Map<UUID, UUID> assignments, UUID projectUid,
			ToModelValueConversion conversion) {
		// Removals, additions and updates are passed to the builder in that order.
		return new ChangeXmlBuilder(projectUid, assignments).remove(delta.getRemovedValues()).add(delta.getNewValues())
				.update(delta.getChangedValues()).build(conversion);
	}

	private void touchProjectToUpdateModificationDate(ArtifactDelta delta) {
		// forceUpdate adds the MANUAL field, so the merge carries a value beyond the Id and
		// Summary even when only worklogs changed.
		Map<String, Object> task = TaskToMapConverter.buildCoreTask(delta, conversions.forEntity(delta), true);
		performUpdateTask(task);
	}

	private void performUpdateTask(final Map<String, Object> task) {
		// A fresh publisher is built for each touch, independent of the one used by the caller's
		// assignment updates.
		ProjectServerPublisher<Void> publisher = new ProjectServerPublisher<>(mspsRestClient,
				new ProjectServerSoapJobRetrier(soapClient));

		publisher.publish(() -> updateTask(task), "Touch Task");
	}

	@Nullable
	private Void updateTask(Map<String, Object> task) {
		// MERGE against the draft task, where the taskId placeholder is filled from the map's "Id"
		// entry and the project placeholder is left to the client.
		return mspsRestClient.doMerge("/ProjectServer/Projects('{#project}')/Draft/Tasks('{taskId}')", task,
				Void.class, null, task.get("Id"));
	}

	private Map<UUID, UUID> getResourcesToAssignmentsFromPublished(UUID projectId, UUID taskId) {
		return getResourcesToAssignments(restClient.createGet(
				"/ProjectServer/Projects('{projectId}')/Tasks('{taskId}')/Assignments" + "?$expand=Resource"
						+ "&$select=Id,Resource/Id", projectId, taskId));
	}
}
