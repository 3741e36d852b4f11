/*
 * Deletes the Project Server draft task for an artifact with a REST DELETE run inside a
 * ProjectServerPublisher. The deletion counts as successful only when the response carries a
 * Content-Length of exactly "0". The operation is active only when
 * ProjectServerIsPost16ServerCondition holds.
 */
package com.selvovo.connector.microsoft.projectserver.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.microsoft.authentication.SharePointDigestRestClient;
import com.selvovo.connector.microsoft.projectserver.ProjectServerIsPost16ServerCondition;
import com.selvovo.connector.microsoft.projectserver.model.rest.TaskResponse;

import java.util.Objects;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(ProjectServerIsPost16ServerCondition.class)
public class ProjectServerDeleteArtifactOperation extends DeleteArtifactOperation {

	@Inject
	private SoapClient soapClient;

	@Inject
	private RestClient restClient;

	@Inject
	private AuthenticationStateProvider authProvider;

	@Override
	protected void deleteArtifact(ArtifactHandle handle) {
		SharePointDigestRestClient mspsRestClient = new SharePointDigestRestClient(restClient, authProvider);
		ProjectServerPublisher<TaskResponse> publisher = new ProjectServerPublisher<>(mspsRestClient, new ProjectServerSoapJobRetrier(soapClient));
		publisher.publish(() -> deleteTask(mspsRestClient), "Delete Task");
	}

	@Nullable
	private TaskResponse deleteTask(SharePointDigestRestClient mspsRestClient) {
		// The response is checked before the publisher's action returns, so a failed check
		// surfaces as an exception from publish.
		RestResponse<?> response = mspsRestClient.doDelete("/ProjectServer/Projects('{#project}')/Draft/Tasks('{#Id}')");
		verifyDeleted(response);
		return null;
	}

	private void verifyDeleted(RestResponse<?> response) {
		String contentLength = response.getHeader("Content-Length");
		// A missing header or any other length, such as "12", throws ArtifactNotFoundException, so
		// a response with a body is read as not found or already deleted.
		if (contentLength == null || !Objects.equals(contentLength, "0")) {
			throw new ArtifactNotFoundException("Artifact not found or already deleted");
		}
	}

}
