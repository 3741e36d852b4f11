/*
 * Base for handlers that create a work info entry under a parent entity with a multipart POST.
 * getBasePayload serializes the entry as JSON into a part named "entry", subclasses may add
 * further parts, and createWorkInfo posts the payload. The target is the work info form chosen by
 * the parent entity's type.
 */
package com.selvovo.connector.bmc.remedy.rest.workinfo;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.StreamingMultipartPayload;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.connector.bmc.remedy.RemedyFormNames;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;

public abstract class RemedyRestWorkInfoCreationHandler {
	protected final RestClient client;
	protected final Entity parentEntity;

	protected RemedyRestWorkInfoCreationHandler(RestClient client, Entity parentEntity) {
		this.client = client;
		this.parentEntity = parentEntity;
	}

	protected void createWorkInfo(StreamingMultipartPayload payload) {
		final String path = UriUtil.replacePathSegments("/{form}", RemedyFormNames.getWorkInfoFormNameForType(parentEntity.getAttributeChecked(ArtifactFields.TYPE)));
		// Void.class means no response body is mapped to a value.
		client.createPost(path).execute(Void.class, payload);
	}

	protected StreamingMultipartPayload getBasePayload(RemedyRestEntry workInfo) {
		final StreamingMultipartPayload payload = StreamingMultipartPayload.create();
		// serializeNulls writes null attributes as explicit JSON nulls instead of leaving them
		// out, and the dynamic attributes factory is registered for serializing the entry.
		final GsonBuilder builder = new GsonBuilder().serializeNulls();
		builder.registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory());
		payload.addPart("entry", builder.create().toJson(workInfo), "application/json");
		return payload;
	}
}
