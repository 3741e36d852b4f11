/*
 * Reads one requirement from the remote service over SOAP and turns it into an Artifact, then
 * fills its link fields from a second SOAP call when needed. retrieveArtifact builds a
 * ReadObjectRequest from the handle's class label and ID and passes the response to
 * processResponse. processResponse seeds a schema scope and a working copy from the handle and
 * converts the returned requirement into the working copy. setRelationships then lists the
 * object's links and appends each to the field named by its relation. The links call is skipped
 * unless the field profile asks for at least one ArtifactLink field.
 */
package com.selvovo.connector.serena.dimensionsrm.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.serena.dimensionsrm.convert.SdrmEntityConverter;
import com.selvovo.connector.serena.dimensionsrm.model.Link;
import com.selvovo.connector.serena.dimensionsrm.model.Requirement;
import com.selvovo.connector.serena.dimensionsrm.model.RequirementIdentifier;
import com.selvovo.connector.serena.dimensionsrm.model.RequirementOut;
import com.selvovo.connector.serena.dimensionsrm.model.soap.ListObjectLinksRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.ListObjectLinksResponse;
import com.selvovo.connector.serena.dimensionsrm.model.soap.ReadObjectRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.ReadObjectResponse;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;
import com.selvovo.connector.serena.dimensionsrm.soap.SdrmSoapOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

public class SdrmRetrieveArtifactOperation extends RetrieveArtifactOperation {
	@Inject
	private SoapClient client;
	@Inject
	private ArtifactRepository repository;
	@Inject
	private Conversions conversions;
	@Inject
	private ArtifactFieldProfile fieldProfile;

	@Override
	@Blocking
	protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
		// The SOAP call uses the injected client and repository, and the response is mapped into
		// ReadObjectResponse.
		ReadObjectResponse response = new SdrmSoapOperation().execute(client, repository, handle,
				createRequest(handle), ReadObjectResponse.class);
		return processResponse(handle, response);
	}

	public ReadObjectRequest createRequest(ArtifactHandle handle) {
		// The class attribute is sent by its label, not by its value, as the class name the
		// service expects.
		final String className = handle.getAttributeChecked(SdrmFields.CLASS).getLabel();
		final String puid = handle.getAttributeChecked(SdrmFields.ID);
		return new ReadObjectRequest(new RequirementIdentifier(puid, className));
	}

	public Artifact processResponse(ArtifactHandle handle, ReadObjectResponse response) {
		final RequirementOut requirement = response.getResult();
		ArtifactSchemaScope schemaScope = newArtifactSchemaScope();
		// Scope attributes go into the schema scope before the working copy is built, so the
		// schema the working copy gets already reflects them.
		SdrmEntityConverter.copyScopeAttributes(schemaScope, handle);
		ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(schemaScope);
		SdrmEntityConverter artifactConverter = new SdrmEntityConverter(workingCopy, conversions);
		artifactConverter.convertEntityFromRequirement(requirement);
		// setRelationships must come after this and the conversion, since it reads CLASS and ID
		// from the working copy and looks up link fields in its schema.
		artifactConverter.copyScopeAttributes(handle);
		setRelationships(workingCopy);
		return workingCopy.toArtifact();
	}

	private void setRelationships(MutableEntity workingCopy) {
		if (shouldRetrieveArtifactLinks(workingCopy)) {
			ListObjectLinksResponse response = new SdrmSoapOperation().execute(client, repository, workingCopy,
					createListObjectLinksRequest(workingCopy), ListObjectLinksResponse.class);
			// Each returned Link is handled once, in the order the service lists them.
			List<Link> linkList = response.getResults().getItems();
			ToEntityValueConversion conversion = conversions.forEntity(workingCopy);
			for (Link link : linkList) {
				// Links are matched to fields by relation name; a link whose relation has no field
				// in the schema is dropped.
				Field<?> field = workingCopy.getSchema().getFieldByIdentity(link.getRelationName());
				if (field != null) {
					// Each link converts to a list of its own target (or none), added to the field's links so far.
					@SuppressWarnings("unchecked")
					Field<List<ArtifactLink>> linkField = (Field<List<ArtifactLink>>) field;
					// An unset field starts as an empty list, and the copy means the stored list
					// is never changed in place. For example, two links with the same relation, to
					// A and then B, leave the field as [A, B].
					List<ArtifactLink> links = new ArrayList<>(
							Objects.requireNonNullElse(workingCopy.getAttribute(linkField), List.of()));
					links.addAll(conversion.convert(link).toTypeOf(linkField));
					workingCopy.setAttribute(linkField, links);
				}
			}
		}
	}

	/**
	 * True only if at least one ArtifactLink-typed field of the working copy is marked for
	 * retrieval, so artifacts with no wanted link fields cost one SOAP call, not two.
	 */
	private boolean shouldRetrieveArtifactLinks(MutableEntity workingCopy) {
		return FieldIterable.from(workingCopy).filter(FieldPredicates.ofType(ArtifactLink.class)).stream()
				.anyMatch(fieldProfile::shouldRetrieve);
	}

	/**
	 * The parameter is the working copy; class label and ID are read from it, the same way
	 * createRequest reads them from the handle.
	 */
	private ListObjectLinksRequest createListObjectLinksRequest(MutableEntity handle) {
		Requirement requirement = new Requirement();
		requirement.setClassName(handle.getAttributeChecked(SdrmFields.CLASS).getLabel());
		requirement.setPUID(handle.getAttributeChecked(SdrmFields.ID));
		return new ListObjectLinksRequest(requirement);
	}
}
