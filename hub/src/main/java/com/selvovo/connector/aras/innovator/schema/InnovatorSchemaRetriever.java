/*
 * Builds field descriptors for an artifact type from Innovator in three REST calls. It looks up
 * the item type's ID by name, loads that item type with its properties and relationship types
 * expanded, then fetches all lists so list-backed fields can be converted. The result always
 * starts with the read-only type field, followed by the fields the converter accepts. The creation
 * variant drops person and link fields, and every read-only field except the type field. No state
 * is kept between calls except the REST client.
 */
package com.selvovo.connector.aras.innovator.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aras.innovator.model.InnovatorField;
import com.selvovo.connector.aras.innovator.model.InnovatorItem;
import com.selvovo.connector.aras.innovator.model.InnovatorResponse;
import com.selvovo.connector.aras.innovator.model.InnovatorSchema;
import com.selvovo.connector.aras.innovator.schema.convert.InnovatorFieldConversion;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Retrieves fields from Aras Innovator and converts them to artifact SPI field descriptors.
 */
public class InnovatorSchemaRetriever {
	/**
	 * OData expand clause for the item type's properties. It selects the attributes conversion
	 * reads and each property's source item type name.
	 */
	private static final String EXPAND_PROPERTY = "Property"
			+ "($select=name,prec,is_required,readonly,data_type,id,label,scale,stored_length,pattern,data_source;"
			+ "$expand=source_id($select=name))";
	/**
	 * Expands relationship types with the names of their relationship, source and related item
	 * types.
	 */
	private static final String EXPAND_RELATIONSHIP = "RelationshipType"
			+ "($select=label,id,name;$expand=relationship_id($select=name);"
			+ "$expand=source_id($select=name);$expand=related_id($select=name))";

	/**
	 * Read-only type field placed first in every result. fieldsForCreation keeps it by equality
	 * even though it is read-only.
	 */
	public static final Field<ValueWithLabel> TYPE = InnovatorArtifactSchemaScope.typeFieldBuilder()
			.readOnly().create();

	private final RestClient restClient;

	public InnovatorSchemaRetriever(RestClient restClient) {
		this.restClient = restClient;
	}

	public List<Field<?>> getFields(ArtifactSchemaScope scope) {
		return convertFields(getInnovatorFields(scope));
	}

	public List<Field<?>> getFieldsForCreation(ArtifactSchemaScope scope) {
		return convertFields(getInnovatorFields(scope)).stream().filter(this::fieldsForCreation)
				.collect(Collectors.toList());
	}

	private List<InnovatorField> getInnovatorFields(ArtifactSchemaScope scope) {
		String itemTypeId = getItemTypeId(scope);
		return getFieldsForItemType(itemTypeId);
	}

	private String getItemTypeId(ArtifactSchemaScope scope) {
		InnovatorItem item = restClient.createGet(
				"/ItemType?$filter=name+eq+'{type}'&$select=id", getType(scope))
				.execute(InnovatorResponse.class).getPayload().getFirstValue();
		// A missing item type raises ConnectorException naming the requested type, so callers
		// never receive a null ID.
		if (item == null) {
			throw new ConnectorException(MessageFormat.format("Failed to retrieve id for item type {0}", getType(scope)));
		}
		return item
				.getIdChecked();
	}

	private ValueWithLabel getType(ArtifactSchemaScope scope) {
		return scope.getAttributeChecked(ArtifactFields.TYPE);
	}

	private List<InnovatorField> getFieldsForItemType(String itemTypeId) {
		return restClient.createGet(
				"/ItemType('{itemTypeId}')?$expand=" + EXPAND_PROPERTY + "," + EXPAND_RELATIONSHIP, itemTypeId)
				.execute(InnovatorSchema.class).getPayload().getInnovatorFields();
	}

	private List<Field<?>> convertFields(List<InnovatorField> innovatorFields) {
		ArrayList<Field<?>> fields = new ArrayList<>();
		fields.add(TYPE);
		fields.addAll(convertInnovatorFields(innovatorFields));
		return fields;
	}

	private List<Field<?>> convertInnovatorFields(List<InnovatorField> innovatorFields) {
		// Lists are fetched again on every conversion. Fields without a converter are dropped
		// without error.
		InnovatorFieldConversion fieldConversion = new InnovatorFieldConversion(innovatorFields, fetchLists());
		innovatorFields.stream().filter(fieldConversion::hasConverter).forEach(fieldConversion::convert);
		return fieldConversion.getFields();
	}

	private List<InnovatorItem> fetchLists() {
		return restClient.createGet("/List").execute(InnovatorResponse.class).getPayload().getValues();
	}

	/**
	 * For example, a writable string field is kept, a read-only one is dropped, and TYPE is kept
	 * despite being read-only. Person and link fields are dropped even when writable.
	 */
	private boolean fieldsForCreation(Field<?> field) {
		return !PersonHandle.class.equals(field.getComponentType())
				&& !ArtifactLink.class.equals(field.getComponentType())
				&& (!field.isReadOnly() || field.equals(TYPE));
	}
}
