/*
 * Reads one Windchill artifact into a connector Artifact. Two SOAP Fetch calls use the local id
 * from the handle. The first asks only for "name" and is used to learn the Windchill type, which
 * selects the schema. The second asks for the identity of each field in that schema. Each field is
 * filled through the entity conversion. Type, a location link, a time-based revision and the
 * update count are then set on top, and folders also get their id as formatted id.
 */
package com.selvovo.connector.ptc.windchill.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.windchill.WindchillTypes;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillFetchRequest;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillFetchResponse;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillWorkItem;
import com.selvovo.connector.ptc.windchill.schema.WindchillArtifactHandleSchema;
import com.selvovo.connector.ptc.windchill.schema.WindchillArtifactSchemaScope;
import com.selvovo.connector.ptc.windchill.schema.WindchillFieldTemplates;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class WindchillRetrieveArtifactOperation extends RetrieveArtifactOperation {

	/**
	 * Type ids are normalised to start with this prefix before the options lookup.
	 */
	private static final String WC_TYPE_PREFIX = "WCTYPE|";

	@Inject
	private SoapClient soapClient;

	@Inject
	private Conversions conversions;

	@Inject
	private ArtifactOptionsProvider optionsProvider;

	@Inject
	private ArtifactRepository artifactRepository;

	@Override
	protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
		String id = handle.getAttributeChecked(WindchillArtifactHandleSchema.LOCAL_ID);
		// The type is set on the scope before the working copy is created from it, so the schema
		// used for the property list below is built with that type known.
		ArtifactSchemaScope scope = newArtifactSchemaScope();
		ValueWithLabel type = fetchType(id);
		scope.setAttribute(ArtifactFields.TYPE, type);
		ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(scope);
		WindchillWorkItem workItem = fetchWorkItem(id, listProperties(workingCopy.getSchema()));
		ToEntityValueConversion conversion = conversions.forEntity(workingCopy);

		ArtifactWorkingCopy convertedWorkingCopy = convertEntity(workingCopy, conversion, workItem);
		// Base attributes are set after conversion, so they replace any values that conversion
		// wrote to the same fields.
		setBaseAttributes(convertedWorkingCopy, type,
				workItem.getPropertiesAsMap().get("thePersistInfo.updateCount"));
		// Folders get the raw local id as their formatted id.
		if (type.getId().equals(WindchillTypes.FOLDER.getFullyQualifiedTypeId())) {
			convertedWorkingCopy.setAttribute(ArtifactFields.FORMATTED_ID, id);
		}
		return convertedWorkingCopy.toArtifact();
	}

	/**
	 * No result fails with ArtifactNotFoundException, and more than one with
	 * IllegalStateException.
	 */
	private WindchillWorkItem fetchWorkItem(String id, List<String> properties) {
		WindchillFetchResponse response = soapClient.createCall()
				.soapAction("urn:ie-soap:com.ptc.windchill.ws!Fetch")
				.execute(WindchillFetchResponse.class, new WindchillFetchRequest(id, properties)).getBody();
		if (response.getWorkItems().isEmpty()) {
			throw new ArtifactNotFoundException("No artifact found with id " + id);
		}
		Preconditions.checkState(response.getWorkItems().size() == 1,
				"Expected exactly one result when retrieving artifact using id %s", id);
		return response.getWorkItems().get(0);
	}

	/**
	 * Field identities double as Windchill property names, both in the Fetch request and in the
	 * map lookup in getValue.
	 */
	private List<String> listProperties(Schema schema) {
		List<String> properties = new ArrayList<String>();
		for (Field<?> field : schema.getFields()) {
			properties.add(field.getIdentity());
		}
		return properties;
	}

	/**
	 * Only "name" is requested here. The type id itself comes from the work item's type and is
	 * resolved through the TYPE options with getOrCreateById.
	 */
	private ValueWithLabel fetchType(String ufid) {
		WindchillWorkItem workItem = fetchWorkItem(ufid, Collections.singletonList("name"));
		ArtifactSchemaScope scope = newArtifactSchemaScope();
		ValueWithLabel type = optionsProvider.getOptions(scope, WindchillArtifactSchemaScope.TYPE).getOrCreateById(
				prependPrefixIfMissing(workItem.getType()));
		return type;
	}

	/**
	 * For example "a.b.Type" becomes "WCTYPE|a.b.Type", while "WCTYPE|a.b.Type" is returned
	 * unchanged.
	 */
	private String prependPrefixIfMissing(String typeId) {
		if (typeId.startsWith(WC_TYPE_PREFIX)) {
			return typeId;
		}
		return WC_TYPE_PREFIX + typeId;
	}

	private void setBaseAttributes(ArtifactWorkingCopy workingCopy, ValueWithLabel type, String updateCount) {
		workingCopy.setAttribute(ArtifactFields.TYPE, type);
		// The location link reads LOCAL_ID, which conversion must already have filled.
		workingCopy.setAttribute(ArtifactFields.LOCATION, buildLocationUri(workingCopy));
		// set under the template that the schema's revision field maps to
		workingCopy.setAttribute(
				WindchillFieldTemplates.REVISION,
				Revision.timeBased(workingCopy.getAttributeChecked(workingCopy.getSchema()
						.getFieldChecked(ArtifactFields.MODIFIED))));
		// Long.valueOf throws NumberFormatException if the fetched count is missing or not
		// numeric.
		workingCopy.setAttribute(WindchillFieldTemplates.UPDATE_COUNT, Long.valueOf(updateCount));
	}

	private URI buildLocationUri(ArtifactWorkingCopy workingCopy) {
		String localId = workingCopy.getAttributeChecked(WindchillFieldTemplates.LOCAL_ID);
		// Builds <repository location>/app/#ptc1/tcomp/infoPage?oid=<local id>&u8=1. The local id
		// is inserted without URL encoding, and URI.create throws if the result is not a valid
		// URI.
		String url = MessageFormat.format("{0}/app/#ptc1/tcomp/infoPage?oid={1}&u8=1", artifactRepository
				.getNormalizedLocation().toASCIIString(), localId);
		return URI.create(url);
	}

	/**
	 * Fills the given working copy in place, one schema field at a time, and returns that same
	 * instance.
	 */
	public ArtifactWorkingCopy convertEntity(ArtifactWorkingCopy workingCopy, ToEntityValueConversion conversion,
			WindchillWorkItem workItem) {
		for (Field<?> field : workingCopy.getSchema().getFields()) {
			conversion.convert(getValue(field, workItem)).applyTo(field);
		}
		return workingCopy;
	}

	@SuppressWarnings("null")
	@Nullable
	private Object getValue(Field<?> field, WindchillWorkItem workItem) {
		// UFID and LOCAL_ID come from the work item itself. Every other field is looked up by its
		// identity in the property map and is null when Windchill did not return it.
		if (WindchillFieldTemplates.UFID.equals(field.getFieldTemplate())) {
			return workItem.getUfid();
		} else if (WindchillFieldTemplates.LOCAL_ID.equals(field.getFieldTemplate())) {
			return workItem.getLocalId();
		}
		return workItem.getPropertiesAsMap().get(field.getIdentity());
	}

}
