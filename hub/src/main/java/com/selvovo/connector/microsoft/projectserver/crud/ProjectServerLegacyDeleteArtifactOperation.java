/*
 * Deletes a task through the SOAP Project service, registered for servers matching
 * ProjectServerIsPre16ServerCondition. The handle's project and task IDs are converted to UUIDs, a
 * ProjectServerSoapPublisher is opened for the project, the delete is queued as an action that
 * returns its job UUID, and then publish is called.
 */
package com.selvovo.connector.microsoft.projectserver.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.microsoft.projectserver.ProjectServerIsPre16ServerCondition;
import com.selvovo.connector.microsoft.projectserver.model.soap.QueueDeleteFromProjectRequest;
import com.selvovo.connector.microsoft.projectserver.model.soap.QueueDeleteFromProjectResponse;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldTemplates;
import com.selvovo.connector.microsoft.projectserver.soap.ProjectServerSoapService;

import java.util.UUID;

import javax.inject.Inject;

@ConditionalOperation(ProjectServerIsPre16ServerCondition.class)
public class ProjectServerLegacyDeleteArtifactOperation extends DeleteArtifactOperation {

	@Inject
	private SoapClient soapClient;

	@Inject
	private Conversions conversions;

	@Override
	protected void deleteArtifact(ArtifactHandle handle) {
		ToModelValueConversion conversion = conversions.forEntity(handle);
		// Both IDs must convert to non-null UUIDs; toUUID throws NullPointerException otherwise,
		// before any SOAP call is made.
		UUID projectUid = toUUID(ArtifactFields.PROJECT, conversion);
		UUID taskUid = toUUID(ProjectServerFieldTemplates.ID, conversion);

		ProjectServerSoapPublisher publisher = new ProjectServerSoapPublisher(soapClient, projectUid);

		publisher.queueAction(
				() -> delete(new ProjectServerSoapJobCanceler(soapClient), taskUid, projectUid, publisher.getSessionId()));

		publisher.publish();
	}

	private UUID delete(JobCanceler jobCanceler, UUID taskUid, UUID projectUid, UUID sessionId) {
		// The job UUID is chosen here so the same job can be cancelled when the request fails with
		// ArtifactNotFoundException; the exception is rethrown after cancelling.
		UUID deleteJobUid = UUID.randomUUID();
		try {
			deleteFromProject(taskUid, projectUid, deleteJobUid, sessionId);
			return deleteJobUid;
		} catch (ArtifactNotFoundException e) {
			jobCanceler.cancelJob(deleteJobUid);
			throw e;
		}
	}

	private static UUID toUUID(FieldTemplate<?> template, ToModelValueConversion conversion) {
		return Preconditions.checkNotNull(conversion.convertValueOf(template).to(UUID.class));
	}

	private void deleteFromProject(UUID taskUid, UUID projectUid, UUID jobUid, UUID sessionId) {
		QueueDeleteFromProjectRequest request = new QueueDeleteFromProjectRequest(sessionId, projectUid, jobUid);
		// Only the task UUID is added as the entity to remove from the project.
		request.addEntity(taskUid);

		soapClient.createCall(ProjectServerSoapService.Project.getPath())
				.soapAction(
						"http://schemas.microsoft.com/office/project/server/webservices/Project/QueueDeleteFromProject")
				.execute(QueueDeleteFromProjectResponse.class, request);
	}
}
