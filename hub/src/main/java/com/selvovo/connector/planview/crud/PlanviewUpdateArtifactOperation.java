/*
 * Updates tasks that the not-PPL-or-standard-activity predicate accepts. When the delta reports
 * changed basic attributes, it builds one UpdateTaskRequest from the artifact view of the delta
 * and sends it to the task service's Update SOAP action. That request carries the key,
 * description, notes, schedule dates and parent key. When nothing basic changed, no call is made.
 * The client, getKey, getAttributeIfHasField and isBasicAttributesChanged are inherited from the
 * abstract update operation.
 */
package com.selvovo.connector.planview.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.planview.PlanviewIsNotPplOrStandardActivityPredicate;
import com.selvovo.connector.planview.PlanviewKeys;
import com.selvovo.connector.planview.model.task.UpdateTaskRequest;
import com.selvovo.connector.planview.model.task.UpdateTaskResponse;
import com.selvovo.connector.planview.schema.PlanviewArtifactFields;
import com.selvovo.connector.planview.schema.PlanviewFieldTemplates;
import com.selvovo.connector.planview.soap.PlanviewQueries;

import javax.xml.datatype.XMLGregorianCalendar;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(PlanviewIsNotPplOrStandardActivityPredicate.class)
public class PlanviewUpdateArtifactOperation extends PlanviewAbstractUpdateArtifactOperation {

	@Override
	void updateBasicAttributes(ArtifactDelta delta) {
		// No request is sent when the delta shows no basic-attribute change.
		if (isBasicAttributesChanged(delta)) {
			Artifact artifact = delta.toArtifact();

			// Values come from the whole artifact, not only the changed fields; optional fields
			// missing from the schema are sent as null.
			UpdateTaskRequest request = new UpdateTaskRequest(getKey(artifact), getDescription(artifact),
					getNotes(artifact), getStart(artifact), getFinish(artifact), getParentKey(artifact));

			client
					.createCall("TaskService.svc")
					.soapAction(
							"http://schemas.planview.com/PlanviewEnterprise/Services/TaskService3/2012/08/ITaskService3/Update")
					.execute(UpdateTaskResponse.class, request);
		}
	}

	/**
	 * Description is mandatory here, read with getAttributeChecked, while notes and dates are
	 * optional.
	 */
	public String getDescription(Artifact artifact) {
		return artifact.getAttributeChecked(PlanviewArtifactFields.DESCRIPTION);
	}

	@Nullable
	private String getNotes(Artifact artifact) {
		return getAttributeIfHasField(artifact, PlanviewArtifactFields.NOTES);
	}

	@Nullable
	private XMLGregorianCalendar getStart(Artifact artifact) {
		return PlanviewQueries.toXmlDateOrNull(getAttributeIfHasField(artifact, PlanviewArtifactFields.SCHEDULE_START));
	}

	@Nullable
	private XMLGregorianCalendar getFinish(Artifact artifact) {
		return PlanviewQueries
				.toXmlDateOrNull(getAttributeIfHasField(artifact, PlanviewArtifactFields.SCHEDULE_FINISH));
	}

	@Nullable
	private String getParentKey(Artifact artifact) {
		// The parent link wins: if the schema has a parent-artifact field, the project field is
		// never consulted, even when that link is unset.
		Field<ArtifactLink> parentLinkField = artifact.getSchema().getField(ArtifactFields.PARENT_ARTIFACT);
		Field<ContainerLink> projectField = artifact.getSchema().getField(PlanviewFieldTemplates.PROJECT);
		// Example: a schema with a parent field but an empty link returns null, while a schema
		// without it falls back to a writable project field.
		if (parentLinkField != null) {
			ArtifactLink parentLink = artifact.getAttribute(parentLinkField);
			if (parentLink != null) {
				ArtifactHandle parent = parentLink.getTarget();
				return PlanviewKeys.checkValidKey(parent.getAttribute(PlanviewArtifactFields.KEY));
			}
		} else if (projectField != null && !projectField.isReadOnly()) {
			ContainerLink project = artifact.getAttribute(projectField);
			if (project != null) {
				// checkNotNull throws NullPointerException when the project link has no target;
				// the target's key must still pass checkValidKey.
				return PlanviewKeys.checkValidKey(Preconditions.checkNotNull(project.getTarget()).getAttribute(
						PlanviewArtifactFields.KEY));
			}
		}
		// Reached when neither field yields a target, so the request carries no parent key.
		return null;
	}
}
