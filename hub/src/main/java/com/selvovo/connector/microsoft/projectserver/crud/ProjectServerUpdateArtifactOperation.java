/*
 * Updates a Project Server task on servers that pass the post-16 condition. It writes the basic
 * fields, reads the project and task UUIDs from the delta, and then updates assignments,
 * predecessors and worklogs in that order. The assignments and predecessor updaters share one
 * publisher, and the resource-to-assignment map from the assignments step is handed to the
 * worklogs step.
 */
package com.selvovo.connector.microsoft.projectserver.crud;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.microsoft.authentication.SharePointDigestRestClient;
import com.selvovo.connector.microsoft.projectserver.ProjectServerIsPost16ServerCondition;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldTemplates;

import java.util.Map;
import java.util.UUID;

@ConditionalOperation(ProjectServerIsPost16ServerCondition.class)
public class ProjectServerUpdateArtifactOperation extends ProjectServerAbstractUpdateArtifactOperation {

	@Inject
	private ArtifactRepository repository;

	@Override
	protected void updateArtifact(ArtifactDelta delta) throws ArtifactNotFoundException {
		// Wraps the plain REST client with SharePoint digest authentication, and that wrapped
		// client is used for all writes below.
		SharePointDigestRestClient mspsRestClient = new SharePointDigestRestClient(restClient, authProvider);

		updateBasicFields(delta, mspsRestClient);
		ToModelValueConversion conversion = conversions.forEntity(delta);
		UUID projectUid = toUUID(conversion, ArtifactFields.PROJECT);
		UUID taskUid = toUUID(conversion, ProjectServerFieldTemplates.ID);

		ProjectServerPublisher<Void> publisher = new ProjectServerPublisher<>(mspsRestClient,
				new ProjectServerSoapJobRetrier(soapClient));

		// The returned map goes to the worklogs updater, which fetches assignments itself only
		// when it receives null.
		Map<UUID, UUID> assignments = new ProjectServerRestAssignmentsUpdater(mspsRestClient, publisher, conversions,
				restClient).updateAssignments(delta, projectUid, taskUid);
		new ProjectServerPredecessorUpdater(restClient, mspsRestClient, publisher).updatePredecssors(delta);
		new ProjectServerWorklogsUpdater(restClient, mspsRestClient, soapClient, conversions, repository)
				.updateWorklogs(delta, projectUid, taskUid, assignments);
	}
}
