/*
 * Builds the field list for an HP PPM request type. It fetches the type's schema over REST and
 * fills in each field's details through HpPpmFieldDetailRetriever. It then keeps and converts only
 * the fields that HpPpmFieldConverter supports for the repository state, and appends fixed fields.
 * The isCreation flag picks those fixed fields: creation gets project and type only, while the
 * artifact schema adds identity, revision, location, references, update date and request notes.
 * The detail retriever shares the REST client passed to the constructor.
 */
package com.selvovo.connector.hp.ppm.schema;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.hp.ppm.convert.fields.HpPpmFieldConverter;
import com.selvovo.connector.hp.ppm.model.rest.RequestField;
import com.selvovo.connector.hp.ppm.model.rest.RequestFieldDetail;
import com.selvovo.connector.hp.ppm.model.rest.RequestTypeSchema;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class HpPpmRequestSchemaRetriever {

	private final RestClient restClient;
	private final HpPpmFieldDetailRetriever fieldDetailRetriever;
	private final RepositoryState repositoryState;

	public HpPpmRequestSchemaRetriever(final RestClient restClient, final RepositoryState repositoryState) {
		this.restClient = restClient;
		// The detail retriever is built on the same RestClient, so schema and detail requests go
		// through one client.
		this.fieldDetailRetriever = new HpPpmFieldDetailRetriever(restClient);
		this.repositoryState = repositoryState;
	}

	/**
	 * Converted request-type fields come first, then the fixed ones. For example, if four fields
	 * are supported, creation yields 4 + 2 = 6 fields and the artifact schema yields 4 + 9 + 1 =
	 * 14.
	 */
	public List<Field<?>> retrieveFields(final boolean isCreation) {
		final List<RequestField> requestFields = this.restClient.createGet("dm/requestTypes/{#type}")
				.execute(RequestTypeSchema.class).getPayload().getFields();

		final List<Field<?>> fields = requestFields.stream()
				// get the detail
				.map(field -> setFieldDetails(field))
				// only keep fields the converter supports
				.filter(field -> HpPpmFieldConverter.isSupported(field, this.repositoryState))
				// convert
				.map(field -> HpPpmFieldConverter.convert(field, this.repositoryState))
				.collect(Collectors.toList());

		if (isCreation) {
			fields.addAll(getStandardCreationSchemaFields());
		} else {
			fields.addAll(getStandardArtifactSchemaFields());
			// Request notes are added only to the artifact schema and never to the creation
			// schema.
			fields.add(HpPpmFields.REQUEST_NOTES);
		}

		return fields;
	}

	// fields with values at creation
	private List<Field<?>> getStandardCreationSchemaFields() {
		List<Field<?>> schemaFields = new ArrayList<Field<?>>();
		schemaFields.add(HpPpmFields.PROJECT);
		schemaFields.add(HpPpmFields.TYPE);
		return schemaFields;
	}

	/**
	 * Starts from the creation list, so project and type lead, followed by seven further fields.
	 */
	private List<Field<?>> getStandardArtifactSchemaFields() {
		List<Field<?>> schemaFields = new ArrayList<Field<?>>();
		schemaFields.addAll(getStandardCreationSchemaFields());
		schemaFields.add(HpPpmFields.ID);
		schemaFields.add(HpPpmFields.FORMATTED_ID);
		schemaFields.add(HpPpmFields.REVISION);
		schemaFields.add(HpPpmFields.LOCATION);
		schemaFields.add(HpPpmFields.REFERENCED_REQUESTS);
		schemaFields.add(HpPpmFields.REQUEST_REFERENCED_URLS);
		schemaFields.add(getUpdateDateField());
		return schemaFields;
	}

	/**
	 * Builds a new read-only date-time field on each call, with identity REQ.LAST_UPDATE_DATE
	 * mapped to the artifact's modified date.
	 */
	public static Field<Date> getUpdateDateField() {
		return Fields.newDateTimeField().identity("REQ.LAST_UPDATE_DATE").label("Last Update Date").readOnly()
				.mapsTo(ArtifactFields.MODIFIED).create();

	}

	/**
	 * Changes the given field in place and returns that same instance, which lets it be used
	 * inside the stream's map step.
	 */
	private RequestField setFieldDetails(final RequestField field) {
		RequestFieldDetail detail = this.fieldDetailRetriever.getDetail(field);
		field.setComponentTypeCode(detail.getComponentTypeCode());
		field.setValidationTypeCode(detail.getValidationTypeCode());
		field.setAttributes(detail.getAttributes());
		return field;
	}

}
