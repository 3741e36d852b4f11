/*
 * Reads one item and, when the field profile asks for them, its record links, then builds an
 * Artifact from the two. A working-copy scope is made from the handle's TYPE and the PRODUCT value
 * converted from the fetched item. That scope has to exist before the working copy and its
 * conversion can be created. Record links are fetched with a second GET only when at least one
 * field in LINKED_RECORD_FIELDS is to be retrieved. Otherwise an empty list is passed to
 * AhaArtifactBuilder.
 */
package com.selvovo.connector.aha.crud;

import com.google.inject.Inject;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aha.convert.values.AhaArtifactBuilder;
import com.selvovo.connector.aha.model.AhaItem;
import com.selvovo.connector.aha.model.AhaItemPayload;
import com.selvovo.connector.aha.model.AhaRecordLink;
import com.selvovo.connector.aha.model.AhaRecordLinks;
import com.selvovo.connector.aha.model.AhaTypes;
import com.selvovo.connector.aha.schema.AhaAbstractArtifactSchema;
import com.selvovo.connector.aha.schema.AhaArtifactSchemaScope;

import java.util.ArrayList;
import java.util.List;

public class AhaRetrieveArtifactOperation extends RetrieveArtifactOperation {
	private static final String REST_RELATIVE_PATH = "{#$type}s/{#id}";

	private static final String REST_RELATIVE_RECORD_LINK_RETRIEVE_PATH = "{#$type}s/{#id}/record_links";

	@Inject
	private RestClient client;
	@Inject
	private Conversions conversions;

	@Inject
	private ArtifactFieldProfile profile;


	@Override
	protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
		AhaItemPayload payload = client.doGet(REST_RELATIVE_PATH, AhaItemPayload.class);

		// The response wraps the item under its type's API name, which is derived from the handle.
		String typeApiName = AhaTypes.getTypeFieldIdentity(handle);
		AhaItem item = payload.getAhaItem(typeApiName);
		ArtifactWorkingCopy workingCopy = createNewArtifactWorkingCopy(handle, item);
		ToEntityValueConversion conversion = conversions.forEntity(workingCopy);
		List<AhaRecordLink> linkedRecords = new ArrayList<AhaRecordLink>();
		
		// This avoids the second GET when no linked-record field is in the profile, and
		// AhaArtifactBuilder then receives an empty list.
		if(shouldRetrieveAnyLinkedRecords()){
			linkedRecords = retrieveLinkedRecords();
		}
		
		AhaArtifactBuilder.applyConversions(conversion, payload.getAhaItem(typeApiName), linkedRecords, workingCopy);
		return workingCopy.toArtifact();
	}

	/**
	 * TYPE and PRODUCT are set on the scope before the working copy is created from it.
	 */
	private ArtifactWorkingCopy createNewArtifactWorkingCopy(ArtifactHandle handle, AhaItem item) {
		ArtifactSchemaScope scope = newArtifactSchemaScope();
		scope.setAttribute(ArtifactFields.TYPE, handle.getAttributeChecked(ArtifactFields.TYPE));
		setProductVwlFromItem(scope, item);

		return newArtifactWorkingCopy(scope);
	}

	private void setProductVwlFromItem(ArtifactSchemaScope scope, AhaItem item) {
		Field<ValueWithLabel> productField = AhaArtifactSchemaScope.PRODUCT;
		
		// The raw product attribute of the item is converted through the scope's own conversion
		// and applied to the scope's PRODUCT field.
		conversions.forEntity(scope).convert(item.getAttribute(productField.getIdentity())).applyTo(
				AhaArtifactSchemaScope.PRODUCT);

	}
	
	/**
	 * Returns true as soon as any linked-record field is wanted by the profile, and false when
	 * none is wanted or the set is empty.
	 */
	private boolean shouldRetrieveAnyLinkedRecords() {
		for (Field<?> field : AhaAbstractArtifactSchema.LINKED_RECORD_FIELDS) {
			if (profile.shouldRetrieve(field)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the list held in the record links response.
	 */
	private List<AhaRecordLink> retrieveLinkedRecords() {
		AhaRecordLinks linkedRecords = client.doGet(REST_RELATIVE_RECORD_LINK_RETRIEVE_PATH, AhaRecordLinks.class);
		return linkedRecords.getRecordLinks();
	}

	
}
