/*
 * Loads one artifact by searching for its record id, then converts the single result and fills in
 * its location and link fields. A search request built from the handle's type and record id is
 * posted, and the one returned business object is converted by ServiceManagementToEntityConverter
 * into a fresh working copy of that type's schema. Next the formatted id and a location URI are
 * set. Last, each ArtifactLink field in the schema is filled from its own related-objects request.
 * The location base is the repository's configured artifact location, or otherwise one built from
 * the repository's scheme and host.
 */
package com.selvovo.connector.cherwell.servicemanagement.crud;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.cherwell.servicemanagement.ServiceManagementRepositorySchema;
import com.selvovo.connector.cherwell.servicemanagement.convert.ServiceManagementToEntityConverter;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObject;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectRelationships;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectSearchFilter;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectSearchRequest;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjects;
import com.selvovo.connector.cherwell.servicemanagement.schema.ServiceManagementFieldTemplates;

import java.net.URI;
import java.text.MessageFormat;
import java.util.List;

import javax.inject.Inject;

public class ServiceManagementRetrieveArtifactOperation extends
		RetrieveArtifactOperation {

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Inject
	private ArtifactRepository repository;

	@Override
	protected Artifact retrieveArtifact(ArtifactHandle handle)
			throws ArtifactNotFoundException {
		BusinessObjects busObjs = client.doPost(
				"/getsearchresults",
				BusinessObjects.class,
				createSearchRequest(handle));
		// A zero row count or an empty list both mean not found; if more than one object comes
		// back, getOnlyElement throws IllegalArgumentException, so the search has to match exactly
		// one record.
		if (busObjs.getTotalRows() == 0 || busObjs.getBusinessObjects().isEmpty()) {
			throw new ArtifactNotFoundException();
		}
		return toArtifact(handle, Iterables.getOnlyElement(busObjs
				.getBusinessObjects()));
	}

	private BusinessObjectSearchRequest createSearchRequest(
			ArtifactHandle handle) {
		ValueWithLabel type = handle.getAttributeChecked(ArtifactFields.TYPE);
		String recordId = handle
				.getAttributeChecked(ServiceManagementFieldTemplates.RECORD_ID);
		// The filter matches the schema field that holds the record id, looked up by its identity,
		// against the record id value stored in the handle.
		String recordFieldId = getRecordFieldId(handle);
		BusinessObjectSearchFilter recordFilter = new BusinessObjectSearchFilter(
				recordFieldId, recordId);
		return new BusinessObjectSearchRequest(
				type,
				true,
				ImmutableList.of(recordFilter));
	}

	/**
	 * Builds a working copy only to reach the schema for the handle's type; this is called once
	 * for the search and again in toArtifact, and each call creates a new working copy.
	 */
	private String getRecordFieldId(ArtifactHandle handle) {
		return getWorkingCopy(handle).getSchema().getFieldChecked(
				ServiceManagementFieldTemplates.RECORD_ID).getIdentity();
	}

	private Artifact toArtifact(ArtifactHandle handle, BusinessObject busObj) {
		ServiceManagementToEntityConverter<ArtifactWorkingCopy> converter = new ServiceManagementToEntityConverter<ArtifactWorkingCopy>(
				conversions,
				getWorkingCopy(handle),
				busObj);
		ArtifactWorkingCopy workingCopy = converter.convert();
		// The formatted id comes from the object's public id, not from the record id used for
		// lookup.
		workingCopy.setAttribute(
				ArtifactFields.FORMATTED_ID,
				busObj.getPublicIdChecked());
		// Must run after conversion, because the location reads TYPE and RECORD_ID back from the
		// working copy.
		workingCopy.setAttribute(ArtifactFields.LOCATION, buildLocation(workingCopy));
		
		// Link fields are filled last; each one issues a separate REST call.
		convertRelationships(workingCopy);
		
		return workingCopy.toArtifact();
	}

	private ArtifactWorkingCopy getWorkingCopy(ArtifactHandle handle) {
		ValueWithLabel type = handle.getAttributeChecked(ArtifactFields.TYPE);
		return newArtifactWorkingCopy(newArtifactSchemaScope().setAttribute(
				ArtifactFields.TYPE,
				type));
	}
	
	/**
	 * A configured base takes precedence over the default. Any IllegalArgumentException, such as
	 * URI.create rejecting a malformed string, falls back to the repository location itself.
	 */
	private URI buildLocation(ArtifactWorkingCopy workingCopy) {
		try {
			URI configuredArtifactLocation = repository.getAttribute(ServiceManagementRepositorySchema.ARTIFACT_LOCATION);
			if (configuredArtifactLocation != null) {
				return buildLocationFromBasePath(
						workingCopy,
						configuredArtifactLocation);
			}
			return buildDefaultLocation(workingCopy);
		} catch (IllegalArgumentException e) {
			return repository.getNormalizedLocation();
		}
	}
	
	private URI buildDefaultLocation(ArtifactWorkingCopy workingCopy) {
		URI defaultBasePath = URI
				.create(MessageFormat
						.format(
								"{0}://{1}/CherwellClient",
								repository.getNormalizedLocation().getScheme(),
								repository.getNormalizedLocation().getHost()));

		return buildLocationFromBasePath(workingCopy, defaultBasePath);
	}

	private URI buildLocationFromBasePath(
			ArtifactWorkingCopy workingCopy,
			URI baseArtifactLocation) {
		return URI.create(MessageFormat
				.format(
						"{0}/Access/{1}/{2}",
						getNormalizedLocation(baseArtifactLocation),
						workingCopy.getAttributeChecked(ArtifactFields.TYPE).getId(),
						workingCopy.getAttributeChecked(ServiceManagementFieldTemplates.RECORD_ID)));
	}

	private String getNormalizedLocation(URI location) {
		String locationString = location.toString();
		// Only one trailing slash is removed, so "a//" becomes "a/".
		if (locationString.endsWith("/")) {
			return locationString.substring(0, locationString.length() - 1);
		}
		return locationString;
	}
	
	private void convertRelationships(ArtifactWorkingCopy workingCopy) {
		// Each schema field matching FieldPredicates.ofType(ArtifactLink.class) gets its own
		// request, so the number of calls grows with the number of link fields.
		FieldIterable
			.from(workingCopy.getSchema())
			.filter(FieldPredicates.ofType(ArtifactLink.class))
			.stream()
			.forEach(field -> retrieveAndConvertRelationshipsForField(workingCopy, field));
	}

	private void retrieveAndConvertRelationshipsForField(
			ArtifactWorkingCopy workingCopy,
			Field<?> field) {
		List<BusinessObject> relationships = retrieveRelationships(field);
		// The related objects are converted as a list through the conversions bound to this
		// working copy and written into the field.
		conversions
			.forEntity(workingCopy)
			.convert(relationships)
			.asListOf(BusinessObject.class)
			.applyTo(field);
	}

	private List<BusinessObject> retrieveRelationships(Field<?> field) {
		// The field identity fills {id} as the relationship id, and allfields=false is sent with
		// the query; {#type} and {#busObRecId} get no arguments here.
		return client
				.createGet(
						"/getrelatedbusinessobject/parentbusobid/{#type}/parentbusobrecid/{#busObRecId}/relationshipid/{id}?allfields=false",
						field.getIdentity())
				.execute(BusinessObjectRelationships.class)
				.getPayload()
				.getRelatedBusinessObjects();
	}
}
