/*
 * Resolves a project, given as a string, into an artifact link. Null or empty input returns null
 * at once, with no server call. Otherwise a SOAP project-details call to the project service
 * returns the project. Its request id and its type name, mapped to a type option, are written into
 * the injected handle builder together with the fixed none value for the project attribute. The
 * builder then creates the handle that the link wraps.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.google.common.base.Strings;
import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.model.HpPpmProject;
import com.selvovo.connector.hp.ppm.model.soap.GetProjectDetailsRequest;
import com.selvovo.connector.hp.ppm.model.soap.GetProjectDetailsResponse;
import com.selvovo.connector.hp.ppm.options.HpPpmProjectOptionsOperation;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import org.eclipse.jdt.annotation.Nullable;

public class HpPpmRequestFieldValueToProjectArtifactLinkConverter implements ToEntityValueConverter<String, ArtifactLink> {
	@Inject
	private SoapClient soapClient;

	@Inject
	private ArtifactHandleBuilder artifactHandleBuilder;

	@Inject
	private ArtifactOptionsProvider optionsProvider;

	@Override
	@Nullable
	public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, String value) {
		if (Strings.isNullOrEmpty(value)) {
			return null;
		}

		// The input string is wrapped in a project object so that it can be sent as the request's
		// subject.
		GetProjectDetailsRequest request = new GetProjectDetailsRequest(new HpPpmProject(value));
		// The service name and the expected response class are passed to the SOAP client, which
		// returns the parsed response.
		GetProjectDetailsResponse response = soapClient.doCall("ProjectService", GetProjectDetailsResponse.class, request);
		HpPpmProject project = response.getProjectDetailReturn();
		return ArtifactLink.create(createArtifactHandle(entity, project));
	}

	private ArtifactHandle createArtifactHandle(Entity entity, HpPpmProject project) {
		Long id = project.getRequestId();
		String typeName = project.getTypeName();
		// The type name becomes an option of the entity's TYPE field. An option with that label is
		// reused; if none exists, a new one is created, so an unseen type name yields a new option
		// rather than an error.
		ValueWithLabel type = optionsProvider.getOptions(entity, HpPpmFields.TYPE).getOrCreateByLabel(typeName);
		artifactHandleBuilder.setAttribute(HpPpmFields.ID, id);
		artifactHandleBuilder.setAttribute(HpPpmFields.TYPE, type);
		// The project attribute always gets the fixed none option, not the project that was just
		// fetched.
		artifactHandleBuilder.setAttribute(HpPpmFields.PROJECT,
				HpPpmProjectOptionsOperation.NONE_OPTION_FOR_PROJECTLESS_TYPES);
		return artifactHandleBuilder.create();
	}

}
