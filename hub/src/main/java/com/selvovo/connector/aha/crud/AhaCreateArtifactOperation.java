/*
 * Creates an item from an ArtifactDelta. The delta is converted into a payload and POSTed to a
 * path chosen by its type, and the created item is read back from the response into a handle.
 * Features are created under a release and all other types under a product. The returned handle
 * carries the delta's TYPE and the id that the response assigns.
 */
package com.selvovo.connector.aha.crud;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.aha.convert.values.AhaPayloadBuilder;
import com.selvovo.connector.aha.model.AhaItem;
import com.selvovo.connector.aha.model.AhaItemPayload;
import com.selvovo.connector.aha.model.AhaTypes;
import com.selvovo.connector.aha.schema.AhaArtifactHandleSchema;

public class AhaCreateArtifactOperation extends CreateArtifactOperation {
	/**
	 * Used only for features, which hasReleaseParent detects.
	 */
	private static final String REST_RELATIVE_RELEASE_CREATE_PATH = "releases/{#release}/{#$type}s";

	private static final String REST_RELATIVE_PRODUCT_CREATE_PATH = "products/{#product_id}/{#$type}s";

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta delta) {
		
		ToEntityValueConversion conversion = conversions.forEntity(delta);
		// checkNotNull throws NullPointerException when the payload builder returns null, so no
		// POST is sent in that case.
		AhaItemPayload payload = AhaPayloadBuilder.buildPayload(delta, conversion);
		RestResponse<AhaItemPayload> response = client.createPost(getCreatePath(delta)).execute(AhaItemPayload.class,
				Preconditions.checkNotNull(payload));
		// The response wraps the item under its type's API name, so that name is needed to pull
		// the created item out.
		String typeApiName = AhaTypes.getTypeFieldIdentity(delta.toArtifact());
		return convertToHandle(delta, response.getPayload().getAhaItem(typeApiName));
	}

	private String getCreatePath(ArtifactDelta delta){
		if(hasReleaseParent(delta)){ 
			return REST_RELATIVE_RELEASE_CREATE_PATH;
		}
		return REST_RELATIVE_PRODUCT_CREATE_PATH;
	}

	/**
	 * Only the artifact's feature status is checked: a feature takes the release path and every
	 * other type takes the product path.
	 */
	private boolean hasReleaseParent(ArtifactDelta delta){
		return AhaTypes.isFeature(delta.toArtifact());
	}
	
	private ArtifactHandle convertToHandle(ArtifactDelta delta, AhaItem item) {
		// TYPE is copied from the delta and not from the response. ID is the id of the created
		// item.
		return newHandleBuilder().setAttribute(AhaArtifactHandleSchema.TYPE, delta.toArtifact().getAttributeChecked(ArtifactFields.TYPE)).setAttribute(
				AhaArtifactHandleSchema.ID, item.getId()).create();
	}
	
}
