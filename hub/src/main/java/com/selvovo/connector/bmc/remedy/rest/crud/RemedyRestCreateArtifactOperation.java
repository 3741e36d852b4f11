/*
 * Creates a Remedy artifact over REST with two requests. First it POSTs the converted delta, plus
 * some type-dependent attributes, to the type's creation form. Then it GETs the new entry, using
 * the last path segment of the Location header, to read the type's creation ID field. The returned
 * handle carries the type and that ID rather than the request ID.
 */
package com.selvovo.connector.bmc.remedy.rest.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.RemedyFormNames;
import com.selvovo.connector.bmc.remedy.RemedyUseRestApi;
import com.selvovo.connector.bmc.remedy.crud.RemedyCommentAndAttachmentHelper;
import com.selvovo.connector.bmc.remedy.rest.RemedyTypeId;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyArtifactDeltaToModelConverter;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.type.RemedyArtifactType;

import javax.inject.Inject;

@ConditionalOperation(RemedyUseRestApi.class)
public class RemedyRestCreateArtifactOperation extends CreateArtifactOperation {

	@Inject
	private ArtifactRepository repository;
	@Inject
	private RestClient restClient;
	@Inject
	private ArtifactService service;
	@Inject
	private Conversions conversions;

	/**
	 * The value written to z1D_Action for non-task types other than problems.
	 */
	private static final String ACTION_CREATE = "CREATE";
	/**
	 * The z1D_Action value used for problem types.
	 */
	private static final String ACTION_PROBLEM = "PROBLEM";

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta delta) {

		ValueWithLabel type = getType(delta);

		RestResponse<Void> response = restClient.createPost("/{form}", getFormName(type)).execute(Void.class,
				convert(delta));

		return toHandle(response, type);
	}

	private RemedyRestEntry convert(ArtifactDelta delta) {
		RemedyRestEntry createRequest = new RemedyArtifactDeltaToModelConverter(conversions.forEntity(delta), delta,
				service).toModel();

		setAdditionalRequiredAttributes(createRequest, delta);

		return createRequest;
	}

	private void setAdditionalRequiredAttributes(RemedyRestEntry entry, ArtifactDelta delta) {
		ValueWithLabel type = getType(delta);
		// Problems and changes receive the requestor user name in "Requestor ID", and incidents in
		// "Login_ID". Any other type receives neither.
		if (RemedyArtifactType.isProblem(type) || RemedyArtifactType.isChange(type)) {
			entry.setAttribute("Requestor ID", RemedyCommentAndAttachmentHelper.getRequestorUserName(repository));
		} else if (RemedyArtifactType.isIncident(type)) {
			entry.setAttribute("Login_ID", RemedyCommentAndAttachmentHelper.getRequestorUserName(repository));
		}

		// Tasks get fixed RootRequestMode and State values instead of a z1D_Action. Every other
		// type gets a z1D_Action.
		if (RemedyArtifactType.isTask(type)) {
			entry.setAttribute("RootRequestMode", "Real");
			entry.setAttribute("State", "Active");
		} else {
			entry.setAttribute("z1D_Action", getActionValueForType(type));
		}
	}

	private ValueWithLabel getType(ArtifactDelta delta) {
		return delta.toArtifact().getAttributeChecked(ArtifactFields.TYPE);
	}

	private String getActionValueForType(ValueWithLabel type) {
		return RemedyArtifactType.isProblem(type) ? ACTION_PROBLEM : ACTION_CREATE;
	}

	private ArtifactHandle toHandle(RestResponse<Void> response, ValueWithLabel type) {
		ArtifactHandleBuilder handleBuilder = newHandleBuilder();

		handleBuilder.setAttribute(RemedyArtifactFields.TYPE, type);
		// The stored ID is read back from the created entry, because the POST response only yields
		// the request ID in its Location header.
		handleBuilder.setAttribute(RemedyArtifactFields.ID, retrieveCreatedArtifactId(response, type));

		return handleBuilder.create();
	}

	private String retrieveCreatedArtifactId(RestResponse<Void> response, ValueWithLabel type) {
		String form = getFormName(type);
		String requestId = parseRequestIdFromResponseLocationHeader(response);

		String primaryIdField = RemedyTypeId.getCreationIdFieldNameForType(type);

		// For a Location header ending in "/abc", this requests /<creation form>/abc and asks only
		// for the type's creation ID field.
		String uri = UriUtil.replaceFormParameters("/{form}/{requestId}?fields=values({primaryIdField})", form,
				requestId, primaryIdField);

		try {
			RemedyRestEntry createdRestEntry = restClient.createGet(uri).execute(RemedyRestEntry.class).getPayload();

			return createdRestEntry.getAttributeAsStringChecked(primaryIdField);
		} catch (ArtifactNotFoundException e) {
			String message = "Unable to determine the ID of the created artifact. This could be due to a permissions issue; please see Connector Docs for additional information.";
			throw new ConnectorException(message, e);
		}
	}

	private String getFormName(ValueWithLabel type) {
		return RemedyFormNames.getCreationFormNameForType(type);
	}

	private String parseRequestIdFromResponseLocationHeader(RestResponse<Void> response) {
		String locationHeader = response.getHeaderChecked("Location");
		// String.split drops trailing empty strings, so a trailing slash is ignored. A header made
		// only of slashes yields an empty array, which the check below rejects.
		String[] splitHeader = locationHeader.split("/");

		if (splitHeader.length < 1) {
			throw new ConnectorException("Unable to determine the id of the created artifact.");
		} else {
			return splitHeader[splitHeader.length - 1];
		}
	}

}
