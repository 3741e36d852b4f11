/*
 * Creates a Jama item from an artifact delta and returns a handle that carries only the new item's
 * id. The delta goes through a value conversion into JamaItemBuilder, and the built item is POSTed
 * to the items endpoint. The id is taken from the location in the creation response, stored on the
 * item, and then written into a fresh handle through an entity conversion.
 */
package com.selvovo.connector.jama.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.jama.model.JamaItem;
import com.selvovo.connector.jama.model.rest.JamaRestCreatedItemInfo;
import com.selvovo.connector.jama.model.rest.JamaRestItemCreationResponse;
import com.selvovo.connector.jama.schema.JamaFieldTemplates;

import javax.inject.Inject;

public class JamaCreateArtifactOperation extends CreateArtifactOperation {

    @Inject
    private RestClient restClient;

    @Inject
    private Conversions conversions;

    @Override
    public ArtifactHandle createArtifact(ArtifactDelta delta) {

	// Convert the delta to entity.
	ToModelValueConversion conversion = conversions.forEntity(delta);

	// Create Item with Jama's REST API
	JamaItemBuilder itemFactory = new JamaItemBuilder(delta, conversion, restClient);
	JamaItem item = itemFactory.buildForCreate();
	String url = "{#base}/items";
	JamaRestItemCreationResponse itemCreationResponse = restClient.doPost(url, JamaRestItemCreationResponse.class,
		item);
	// A response without created-item info fails here with NullPointerException instead of
	// yielding a handle without an id.
	JamaRestCreatedItemInfo createdItemInfo = Preconditions.checkNotNull(itemCreationResponse.getCreatedItemInfo());
	Long theNewId = createdItemInfo.getIdFromLocation();
	// createArtifactHandle reads only this id from the item, so it must be set before the handle
	// is built.
	item.setId(theNewId);

	return createArtifactHandle(item);
    }

    private ArtifactHandle createArtifactHandle(JamaItem item) {
	ArtifactHandleBuilder newHandleBuilder = newHandleBuilder();
	// The conversion is bound to the new handle builder, so applyTo writes the item id into the
	// handle's ID field.
	ToEntityValueConversion conversion = conversions.forEntity(newHandleBuilder);
	conversion.convert(item.getId()).applyTo(JamaFieldTemplates.ID);
	return newHandleBuilder.create();
    }
}
