/*
 * Creates a work item on the server from an artifact delta and returns a handle carrying the new
 * numeric id. The artifact's type is mapped to a role type. If no role matches, a
 * ConnectorException is thrown before any server call. For node roles, the document id is added as
 * the parent. IntegrityRequestCreator then adds the changed fields to the builder, a single SOAP
 * call is made, and the id is parsed from the response payload.
 */
package com.selvovo.connector.ptc.integrity.crud;

import com.google.common.base.Strings;
import com.google.common.primitives.Longs;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandRequest;
import com.selvovo.connector.ptc.integrity.model.IntegrityCreateWorkItemResponse;
import com.selvovo.connector.ptc.integrity.model.IntegrityCreateWorkItemResponseReturn;
import com.selvovo.connector.ptc.integrity.model.IntegrityRoleType;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldTemplates;

import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityCreateArtifactOperation extends CreateArtifactOperation {

	@Inject
	private SoapClient soapClient;

	@Inject
	private ArtifactRepository repository;

	@Inject
	private Conversions conversions;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta delta) {
		Artifact artifact = delta.toArtifact();
		// The type must be present; its label is also what the error message shows when no role
		// matches.
		ValueWithLabel type = artifact.getAttributeChecked(ArtifactFields.TYPE);
		Optional<IntegrityRoleType> roleType = IntegrityRoleType.fromType(type);

		if (!roleType.isPresent()) {
			throw new ConnectorException("Could not determine role from given type '" + type.getLabel() + "'");
		}
		IntegrityRoleType integrityRoleType = roleType.get();

		IntegrityCommandBuilder requestBuilder = IntegrityCommandBuilder
				.newIntegrityCommandBuilderForCreate(repository, integrityRoleType).withType(type.getId());

		// Nodes are created inside the document given on the artifact.
		if (IntegrityRoleType.NODE.equals(integrityRoleType)) {
			// If the schema has no document field, the node request is sent without a parent.
			Field<?> documentField = artifact.getSchema().getField(IntegrityFieldTemplates.DOCUMENT);
			if (documentField != null) {
				String parentDocumentId = conversions.forEntity(artifact).convertValueOf(documentField)
						.to(String.class);
				requestBuilder.withParent(parentDocumentId);
			}
		}

		// Only the changed fields of the delta are added, on top of the type and parent already
		// set on the builder.
		IntegrityCommandRequest createRequest = new IntegrityRequestCreator(conversions).getRequest(artifact,
				delta.getChangedFields(), requestBuilder);

		IntegrityCreateWorkItemResponse response = soapClient.doCall(
				"2009/Generic/", IntegrityCreateWorkItemResponse.class, createRequest);

		return createArtifactHandle(response);
	}

	private ArtifactHandle createArtifactHandle(IntegrityCreateWorkItemResponse response) {
		ArtifactHandleBuilder handleBuilder = newHandleBuilder();

		Long responseId = getResponseId(response);
		// getResponseId returns null if the payload, the work item or its id is missing, or if the
		// id is not numeric.
		if (responseId == null) {
			throw new ConnectorException("Could not get Primary Value from response");
		}
		handleBuilder.setAttribute(IntegrityFieldTemplates.ID_TEMPLATE, responseId);
		return handleBuilder.create();
	}

	@Nullable
	private Long getResponseId(IntegrityCreateWorkItemResponse response) {
		String id = null;
		IntegrityCreateWorkItemResponseReturn returnedPayload = response.getReturnedPayload();
		if (returnedPayload != null) {
			IntegrityWorkItem item = returnedPayload.getWorkItem();
			if (item != null) {
				id = item.getId();
			}
		}
		// nullToEmpty matters because Longs.tryParse throws on null but returns null for an empty
		// string. For example, "42" gives 42L, while "ABC-1" or a missing id gives null.
		return Longs.tryParse(Strings.nullToEmpty(id));
	}
}
