/*
 * Builds field lists for one artifact by fetching the WSDL of its SOAP service as XML and
 * converting each relevant element into a Field. The artifact type read in the constructor drives
 * all of it through the derived soap type: the service URL, the methods whose elements are read,
 * which names are ignored or forced read-only, and the extra fields appended afterwards. Artifact,
 * query-language and transition schemas share one path that differs only in read-only and required
 * flags, and transition fields are filtered afterwards. The creation schema reads the creation
 * service and method instead.
 */
package com.selvovo.connector.bmc.remedy.schema.convert;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.xml.XmlDeserializer;
import com.selvovo.artifacts.rest.xml.XmlSerializer;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.model.wsdl.RemedyWsdl;
import com.selvovo.connector.bmc.remedy.model.wsdl.RemedyWsdlElement;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.type.RemedySoapType;
import com.selvovo.connector.bmc.remedy.url.RemedyUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class RemedySchemaBuilder {
	/**
	 * Selects the flag rules used in buildFields: QUERY_LANGUAGE makes nothing read-only or
	 * required, and TRANSITION keeps status-reason fields writable.
	 */
	private enum SchemaType {
		ARTIFACT, QUERY_LANGUAGE, TRANSITION
	};

	private final RestClient client;
	private final ArtifactRepository repository;
	private final ValueWithLabel artifactType;
	private final RemedySoapType soapType;

	/**
	 * The type is read once here; every later build uses it and soapType, so an instance is tied
	 * to this artifact's type.
	 */
	public RemedySchemaBuilder(RestClient client, ArtifactRepository repository, Entity artifact) {
		this.client = client;
		this.repository = repository;

		artifactType = artifact.getAttributeChecked(RemedyArtifactFields.TYPE);
		soapType = RemedySoapType.getType(artifactType);
	}

	public List<Field<?>> buildSchema() {
		return buildSchema(SchemaType.ARTIFACT);
	}

	public List<Field<?>> buildQueryLanguageSchema() {
		return buildSchema(SchemaType.QUERY_LANGUAGE);
	}

	/**
	 * Drops comment and attachment fields and any person field that is read-only, while writable
	 * person fields stay.
	 */
	public List<Field<?>> buildTransitionSchema() {
		return buildSchema(SchemaType.TRANSITION).stream()
				.filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.COMMENTS)))
				.filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.ATTACHMENTS)))
				.filter(FieldPredicates
						.not(FieldPredicates.and(FieldPredicates.ofType(PersonHandle.class), FieldPredicates.readOnly())))
				.collect(Collectors.toList());
	}

	/**
	 * Fetches the WSDL anew on each call; nothing is cached between builds.
	 */
	private List<Field<?>> buildSchema(SchemaType schemaType) {
		RemedyWsdl wsdl = getWsdl(RemedyUrl.urlForWsdl(repository, soapType.soapService()));
		List<Field<?>> fields = buildFields(wsdl, schemaType);

		addSpecialFields(fields);
		return fields;
	}

	/**
	 * Appended after the WSDL fields. isIgnored already skipped elements named like
	 * soapType.schemaFields, so those are not listed twice.
	 */
	private void addSpecialFields(List<Field<?>> fields) {
		fields.addAll(RemedyArtifactFields.SPECIAL_FIELDS);
		fields.addAll(soapType.schemaFields());
	}

	public List<Field<?>> buildCreationSchema() {
		RemedyWsdl wsdl = getWsdl(RemedyUrl.urlForWsdl(repository, soapType.soapCreationService()));
		List<Field<?>> fields = buildCreationFields(wsdl);

		addCreationSpecialFields(fields);
		return fields;
	}

	/**
	 * Adds TYPE alone rather than all of SPECIAL_FIELDS. The isIgnored check used for creation
	 * still compares against schemaFields, not schemaCreationFields.
	 */
	private void addCreationSpecialFields(List<Field<?>> fields) {
		fields.add(RemedyArtifactFields.TYPE);
		fields.addAll(soapType.schemaCreationFields());
	}

	/**
	 * Wraps the client with XML request and response processors for this call and maps the
	 * response onto RemedyWsdl.
	 */
	private RemedyWsdl getWsdl(String url) {
		return client.with(new RequestProcessor(new XmlSerializer())).with(new ResponseProcessor(new XmlDeserializer()))
				.doGet(url, RemedyWsdl.class);
	}

	/**
	 * Modification elements come first and are writable unless forced read-only. Retrieval-only
	 * elements follow and are read-only except in the query-language schema. An element present in
	 * both lists is added once, from the modification side.
	 */
	private List<Field<?>> buildFields(RemedyWsdl wsdl, SchemaType schemaType) {
		List<Field<?>> fields = new ArrayList<>();

		List<RemedyWsdlElement> retrievalElements = wsdl.getElementsForMethod(soapType.retrievalResponseMethod());
		List<RemedyWsdlElement> modificationElements = wsdl.getElementsForMethod(soapType.modificationServiceMethod());

		modificationElements.stream().filter(element -> !isIgnored(element)).forEach(
				element -> fields.add(buildField(element, wsdl.getWsdlName(), schemaType, isForcedReadOnly(element, schemaType))));
		retrievalElements.stream().filter(element -> !isIgnored(element)).filter(
				element -> !isInModificationElements(element, modificationElements)).forEach(element -> {
					fields.add(buildField(element, wsdl.getWsdlName(), schemaType, !isQueryLanguageSchema(schemaType)));
				});
		return fields;
	}

	/**
	 * Matches by name only, scanning the whole modification list for each retrieval element.
	 */
	private boolean isInModificationElements(RemedyWsdlElement element, List<RemedyWsdlElement> modificationElements) {
		for (RemedyWsdlElement modificationElement : modificationElements) {
			if (element.getName().equals(modificationElement.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Forced read-only elements are dropped rather than marked read-only, so every creation field
	 * is writable.
	 */
	private List<Field<?>> buildCreationFields(RemedyWsdl wsdl) {
		List<Field<?>> fields = new ArrayList<>();

		List<RemedyWsdlElement> elements = wsdl.getElementsForMethod(soapType.creationServiceMethod());

		elements.stream().filter(element -> !isIgnored(element)).filter(
				element -> !isForcedReadOnly(element, SchemaType.ARTIFACT)).forEach(element -> {
					fields.add(buildField(element, wsdl.getWsdlName(), SchemaType.ARTIFACT, false));
				});
		return fields;
	}

	private boolean isIgnored(RemedyWsdlElement element) {
		return RemedySoapFieldConstants.isIgnored(soapType, element.getName()) || isFieldDefinedStaticallyForType(element);
	}

	private boolean isFieldDefinedStaticallyForType(RemedyWsdlElement element) {
		return soapType.schemaFields().stream().anyMatch(
				field -> field.getIdentity().equals(element.getName()));
	}

	/**
	 * Returns false for the query-language schema, and also for a status-reason field in the
	 * transition schema. Otherwise the soap type's read-only name list decides.
	 */
	private boolean isForcedReadOnly(RemedyWsdlElement element, SchemaType schemaType) {
		if (isQueryLanguageSchema(schemaType)) {
			return false;
		}

		if (schemaType == SchemaType.TRANSITION) {
			if (RemedySoapFieldConstants.isStatusReasonField(element.getName())) {
				return false;
			}
		}
		return RemedySoapFieldConstants.isReadOnly(soapType, element.getName());
	}

	/**
	 * A read-only field is never required, whatever minOccurs says.
	 */
	private Field<?> buildField(RemedyWsdlElement element, String wsdlName, SchemaType schemaType, boolean readOnly) {
		RemedySchemaFieldConverter<?> converter = RemedySchemaFieldConverter.getConverter(element);

		boolean required = !readOnly && isRequired(element, schemaType);
		return converter.convertSoapField(artifactType, element, wsdlName, readOnly, required);
	}

	/**
	 * Outside query-language schemas, a missing minOccurs counts as required. For example,
	 * minOccurs 1 gives required, 0 gives optional and null gives required.
	 */
	private boolean isRequired(RemedyWsdlElement element, SchemaType schemaType) {
		return !isQueryLanguageSchema(schemaType)
				&& (element.getMinOccurs() == null || Preconditions.checkNotNull(element.getMinOccurs()) > 0);
	}

	private boolean isQueryLanguageSchema(SchemaType schemaType) {
		return schemaType == SchemaType.QUERY_LANGUAGE;
	}
}
