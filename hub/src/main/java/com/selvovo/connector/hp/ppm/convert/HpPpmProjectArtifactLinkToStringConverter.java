/*
 * Turns a link to a request artifact into the name of that request's project. It reads the linked
 * request over REST and returns the string value of one fixed field of that request. A missing
 * request is reported as a linked-artifact error that names the id.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRequest;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class HpPpmProjectArtifactLinkToStringConverter implements ToModelValueConverter<ArtifactLink, String> {
	@Inject
	private RestClient restClient;

	@Override
	@Nullable
	public String toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink value) {
		// The id comes from the link's target handle, so the link must already carry an ID
		// attribute.
		Long id = value.getTarget().getAttribute(HpPpmFields.ID);
		try {
			// The path is built from the id, so an id of 42 becomes "dm/requests/42".
			HpPpmRequest linkedObject = restClient.doGet("dm/requests/" + id, HpPpmRequest.class);

			String projectFieldToken = "REQ.KNTA_PROJECT_NAME";

			// The value is read straight from the named field of the fetched request.
			return linkedObject.getField(projectFieldToken).getStringValue();
		}
		catch (ArtifactNotFoundException e) {
			// The not-found error is rethrown as the linked-artifact type, with the id in the
			// message and the original exception kept as the cause.
			throw new LinkedArtifactNotFoundException("Linked artifact " + id + " not found.", e);
		}
	}

}
