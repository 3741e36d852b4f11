/*
 * Creates a task in a Project Server project draft from an artifact delta. It returns a handle
 * built from the new task's id and the delta's project. The POST runs inside a
 * ProjectServerPublisher, and its response is stored in a field because the publisher action
 * returns nothing. If publishing fails with a temporary ConnectorException, the operation checks
 * through the ArtifactService whether the task can be retrieved; if it can, the creation is
 * treated as done, and any other failure is rethrown.
 */
package com.selvovo.connector.microsoft.projectserver.crud;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.authentication.SharePointDigestRestClient;
import com.selvovo.connector.microsoft.projectserver.model.rest.Task;
import com.selvovo.connector.microsoft.projectserver.model.rest.TaskRequestFromParameters;
import com.selvovo.connector.microsoft.projectserver.model.rest.TaskResponse;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldTemplates;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectServerCreateArtifactOperation extends CreateArtifactOperation {
	private static final Logger LOGGER = LoggerFactory.getLogger(ProjectServerPublisher.class);

	@Inject
	private RestClient restClient;
	@Inject
	private SoapClient soapClient;
	@Inject
	private AuthenticationStateProvider authProvider;
	@Inject
	private Conversions conversions;
	@Inject
	private ArtifactService service;
	/**
	 * Set by createTask and read by createTaskChecked and taskExists; it stays null if the POST
	 * never returned a response.
	 */
	@Nullable
	private TaskResponse response = null;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta input) {
		SharePointDigestRestClient mspsRestClient = new SharePointDigestRestClient(restClient, authProvider);
		ProjectServerPublisher<Void> publisher = new ProjectServerPublisher<>(mspsRestClient, new ProjectServerSoapJobRetrier(soapClient));
		TaskResponse result = createTaskChecked(input, mspsRestClient, publisher);
		return createArtifactHandle(input, checkNotNull(result).getTask());
	}

	private TaskResponse createTaskChecked(ArtifactDelta input, SharePointDigestRestClient mspsRestClient, ProjectServerPublisher<Void> publisher) {
		try {
			publisher.publish(() -> createTask(input, mspsRestClient), "Create Task");
		} catch (ConnectorException e) {
			// A permanent failure is rethrown at once. A temporary one is swallowed only when the
			// task can be found on the server, for example when the POST succeeded but the job
			// queue had not yet drained.
			if (!e.isTemporaryFailure() || !taskExists(input)) {
				throw e;
			}
			LOGGER.debug("Task {} was created but job queue not yet empty. Assuming successful creation.",
					checkNotNull(response).getTask().getId());
		}
		// Throws NullPointerException if publishing completed without the POST setting a response.
		return checkNotNull(response);
	}

	@Nullable
	private Void createTask(ArtifactDelta input, SharePointDigestRestClient mspsRestClient) {
		ToModelValueConversion conversion = conversions.forEntity(input);
		TaskRequestFromParameters request = new TaskRequestFromParameters(TaskToMapConverter.buildNewTask(conversion, input));
		// The request body comes from TaskToMapConverter.buildNewTask, wrapped as parameters. A
		// null response fails here instead of being stored.
		response = checkNotNull(mspsRestClient.doPost("/ProjectServer/Projects('{#project}')/Draft/Tasks/add", request, TaskResponse.class));
		return null;
	}

	private boolean taskExists(ArtifactDelta input) {
		// Without a stored response there is no task id to look up, so the task is treated as not
		// created.
		if (response == null) {
			return false;
		}
		Task task = checkNotNull(response).getTask();
		try {
			service.retrieveArtifact(createArtifactHandle(input, task), minimalProfile());
			return true;
		} catch (ArtifactNotFoundException e) {
			LOGGER.debug("Artifact {} was not created.", task.getId());
			return false;
		} catch (ConnectorException e) {
			LOGGER.debug("Error while checking if Artifact {} has been created. Assuming artifact was not created",
					task.getId());
			return false;
		}
	}

	private ArtifactHandle createArtifactHandle(ArtifactDelta input, Task task) {
		ValueWithLabel project = input.toArtifact().getAttributeChecked(ArtifactFields.PROJECT);

		ArtifactHandleBuilder handleBuilder = newHandleBuilder();
		ToEntityValueConversion conversion = conversions.forEntity(handleBuilder);

		// The task id is written through the ID field conversion, and the project is copied from
		// the delta so that the handle names the same project.
		conversion.convert(task.getId()).applyTo(ProjectServerFieldTemplates.ID);
		handleBuilder.setAttribute(ArtifactFields.PROJECT, project);
		return handleBuilder.create();
	}

	private ArtifactProfile minimalProfile() {
		// Asks only for FORMATTED_ID, which keeps the existence check to a minimal retrieval.
		return service.newArtifactProfileBuilder().asAllowList().include(StandardFields.FORMATTED_ID).create();
	}
}
