/*
 * Creates an artifact with a single POST. The delta is converted to a flat field map by the
 * payload builder, and the artifact's type id names the target table. The new record's sys id and
 * the type then form the returned handle.
 */
package com.selvovo.connector.servicenow.servicedesk.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;

import java.util.Map;

import javax.inject.Inject;

/**
 * 
 * Operation to create an artifact in ServiceDesk, 
 * sending all the data in one action.
 */
public class ServiceDeskCreateArtifactOperation extends CreateArtifactOperation {

	@Inject
	private RestClient client;
	@Inject
	private Conversions conversions;


	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta input) {
		ToModelValueConversion conversion = conversions.forEntity(input);
		// The conversion is bound to this delta, so the payload builder reads model values through
		// it.
		Map<String, String> valuesMap = new ServiceDeskPayloadBuilder(input, conversion).build();
		
		ValueWithLabel type = input.toArtifact().getAttributeChecked(ServiceDeskFields.TYPE);
		String typeId = type.getId();
		
		ServiceDeskCreateFragmentOperation createFacade = new ServiceDeskCreateFragmentOperation(client);
		// The sys id comes from the POST response, and an empty result throws
		// ArtifactNotFoundException inside the fragment operation.
		String sysId = createFacade.createFragment(valuesMap, typeId);

		// The handle carries only the type and sys id, the two attributes the delete operation
		// reads to build its URL.
		return newHandleBuilder().setAttribute(ServiceDeskFields.TYPE, type)
				.setAttribute(ServiceDeskFields.SYS_ID, sysId).create();
	}

}
