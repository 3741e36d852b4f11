/*
 * Base for update operations that push changed standard task fields to a Project Server draft
 * task. updateBasicFields first checks whether the delta touches any field other than worklogs,
 * assignees, link-typed fields and custom fields. Only then does it turn the delta into a field
 * map and send it as a MERGE on the draft task, run inside a ProjectServerPublisher with a SOAP
 * job retrier. Subclasses supply the delta and a SharePoint digest client, and can reuse buildTask
 * and toUUID.
 */
package com.selvovo.connector.microsoft.projectserver.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.microsoft.authentication.SharePointDigestRestClient;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerCustomFields;

import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public abstract class ProjectServerAbstractUpdateArtifactOperation extends UpdateArtifactOperation {

	@Inject
	protected RestClient restClient;
	@Inject
	protected SoapClient soapClient;
	@Inject
	protected AuthenticationStateProvider authProvider;
	@Inject
	protected Conversions conversions;

	/**
	 * Returns without any server call when only excluded fields changed, so a worklog-only or
	 * assignee-only change never publishes a task update.
	 */
	protected void updateBasicFields(ArtifactDelta delta, SharePointDigestRestClient mspsRestClient) {
		if (!hasChangedSystemFields(delta)) {
			return;
		}
		performUpdateTask(buildTask(delta), mspsRestClient);
	}

	private boolean hasChangedSystemFields(ArtifactDelta input) {
		return input.getChangedFields().stream().filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.WORKLOGS)))
				.filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.ASSIGNEES))).filter(FieldPredicates.not(FieldPredicates.ofType(ArtifactLink.class)))
				.filter(ProjectServerCustomFields.isCustomFieldPredicate().negate()).findAny().isPresent();
	}

	private void performUpdateTask(Map<String, Object> task, SharePointDigestRestClient mspsRestClient) {
		// A new publisher is built on every call, and the merge runs as its action under the label
		// "Update Task".
		ProjectServerPublisher<Void> publisher = new ProjectServerPublisher<>(mspsRestClient, new ProjectServerSoapJobRetrier(soapClient));
		publisher.publish(() -> updateTask(task, mspsRestClient), "Update Task");
	}

	@Nullable
	private Void updateTask(Map<String, Object> task, SharePointDigestRestClient mspsRestClient) {
		// The taskId placeholder is filled from the map's "Id" entry, so buildTask has to put the
		// task id under that key; the response body is read as Void.
		return mspsRestClient
				.doMerge("/ProjectServer/Projects('{#project}')/Draft/Tasks('{taskId}')", task, Void.class, null, task.get("Id"));
	}

	protected Map<String, Object> buildTask(ArtifactDelta delta) {
		ToModelValueConversion conversion = conversions.forEntity(delta);
		return TaskToMapConverter.buildTask(conversion, delta);
	}

	/**
	 * Throws NullPointerException instead of returning null when the field has no value
	 * convertible to UUID.
	 */
	protected UUID toUUID(ToModelValueConversion conversion, FieldTemplate<?> field) {
		return Preconditions.checkNotNull(conversion.convertValueOf(field).to(UUID.class));
	}

}
