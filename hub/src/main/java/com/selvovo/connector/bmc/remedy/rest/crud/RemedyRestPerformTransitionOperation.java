/*
 * Applies a chosen transition to a Remedy entry with a REST PUT. The schema for the handle's type
 * is resolved first, and RemedyTransitionDeltaToModelConverter then turns the transition delta
 * into a RemedyRestEntry. That entry is sent to /{form}/{id}, with the form derived from the
 * transition's TYPE attribute and the id taken from its request id attribute, both of which the
 * list transitions operation copies onto each transition.
 */
package com.selvovo.connector.bmc.remedy.rest.crud;

import static com.selvovo.artifacts.schema.ArtifactFields.TYPE;
import static com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields.REQUEST_ID_TEMPLATE;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.transition.PerformArtifactTransitionOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.connector.bmc.remedy.RemedyFormNames;
import com.selvovo.connector.bmc.remedy.RemedyUseRestApi;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyTransitionDeltaToModelConverter;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestResponse;

import javax.inject.Inject;

@ConditionalOperation(RemedyUseRestApi.class)
public class RemedyRestPerformTransitionOperation extends PerformArtifactTransitionOperation
{

	@Inject
	private RestClient restClient;

	@Inject
	private ArtifactService service;

	@Inject
	private Conversions conversion;

	@Override
	protected void performTransition(ArtifactHandle artifactHandle, TransitionDelta transitionDelta)
	{
		// The scope is narrowed to the handle's type so that the schema passed to the converter
		// matches this kind of artifact.
		ArtifactSchemaScope artifactSchemaSchope = service.getArtifactSchemaScope();
		artifactSchemaSchope.setAttribute(TYPE, artifactHandle.getAttribute(TYPE));
		Schema artifactSchema = service.getArtifactSchema(artifactSchemaSchope);

		Transition transition = transitionDelta.toTransition();
		// The form and id come from the transition rather than from the handle, which is why both
		// attributes must be present on the transition.
		restClient
				.createPut("/{form}/{id}", getFormName(transition), getId(transition))
				.execute(RemedyRestResponse.class, convert(transitionDelta, artifactSchema));
	}

	private String getFormName(Transition transition)
	{
		return RemedyFormNames.getFormNameForType(transition.getAttributeChecked(TYPE));
	}

	private String getId(Transition transition)
	{
		return transition.getAttributeChecked(REQUEST_ID_TEMPLATE);
	}

	private RemedyRestEntry convert(TransitionDelta delta, Schema artifactSchema)
	{
		// The conversion is bound to the transition entity, while the converter also receives the
		// delta, the type-specific schema and the service.
		return new RemedyTransitionDeltaToModelConverter(conversion.forEntity(delta.toTransition()), delta,
				artifactSchema, service)
						.toModel();
	}

}
