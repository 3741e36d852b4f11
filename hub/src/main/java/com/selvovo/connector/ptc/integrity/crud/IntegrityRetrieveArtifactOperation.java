/*
 * Loads one work item by its numeric id over SOAP and builds an Artifact from it, with a schema
 * chosen by the item's type and current state. retrieveArtifact runs in a fixed order: it fetches
 * the item, derives a schema scope from the item's type and fetches the schema metadata. It then
 * computes the mandatory fields for the current state, builds the field list and creates an empty
 * working copy. convert fills in the values and handleAttachments adds attachments. Field names
 * are localized through repositoryStateProvider at each lookup, and the document and contained-by
 * fields get special handling.
 */
package com.selvovo.connector.ptc.integrity.crud;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.ptc.integrity.convert.fields.IntegrityLocalizedFieldNames;
import com.selvovo.connector.ptc.integrity.model.IntegrityField;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldTemplates;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFields;
import com.selvovo.connector.ptc.integrity.schema.IntegrityMandatoryFields;
import com.selvovo.connector.ptc.integrity.schema.IntegritySchemaBuilder;
import com.selvovo.connector.ptc.integrity.schema.IntegritySchemaMetadata;
import com.selvovo.connector.ptc.integrity.schema.IntegritySchemaMetadataRetriever;
import com.selvovo.connector.ptc.integrity.schema.IntegritySchemaType;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityRetrieveArtifactOperation extends RetrieveArtifactOperation {
	@Inject
	private SoapClient soapClient;
	@Inject
	private ArtifactRepository repository;
	@Inject
	private Conversions conversions;
	@Inject
	private ArtifactFieldProfile profile;
	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	/**
	 * A plain instance rather than an injected one, kept for the operation's lifetime.
	 */
	private final IntegrityWorkItemRetriever workItemRetriever = new IntegrityWorkItemRetriever();

	@Override
	protected Artifact retrieveArtifact(final ArtifactHandle handle) throws ArtifactNotFoundException {
		Long id = handle.getAttributeChecked(IntegrityFieldTemplates.ID_TEMPLATE);
		IntegrityWorkItem workItem = workItemRetriever.requestWorkItem(soapClient, repository, id);
		ArtifactWorkingCopy workingCopy = createArtifactWorkingCopy(handle, workItem);
		// convert reads the working copy's schema, so it must run after the copy is created;
		// attachments are added last.
		convert(workItem, workingCopy);
		handleAttachments(workItem, workingCopy);
		return workingCopy.toArtifact();
	}

	private ArtifactWorkingCopy createArtifactWorkingCopy(final ArtifactHandle handle,
			final IntegrityWorkItem workItem) {
		// The scope carries only the item's type, so the metadata and the schema are selected per
		// type.
		ArtifactSchemaScope scope = newSchemaScope(workItem);
		IntegritySchemaMetadata schemaMetadata = new IntegritySchemaMetadataRetriever(repository, soapClient)
				.retrieveMetadata(scope);
		// Mandatory fields depend on the current state, so the same type can yield different
		// required fields in different states.
		Set<String> requiredFieldIds = getRequiredFieldIds(handle, schemaMetadata, workItem);
		List<Field<?>> fields = new IntegritySchemaBuilder(repository, repositoryStateProvider).defineArtifactSchema(
				scope, schemaMetadata, requiredFieldIds, IntegritySchemaType.STANDARD);
		return newArtifactWorkingCopy(fields);
	}

	private ArtifactSchemaScope newSchemaScope(final IntegrityWorkItem integrityWorkItem) {
		ArtifactSchemaScope schemaScope = newArtifactSchemaScope();
		// The scope is cast to MutableEntity so that the conversion can write the type attribute
		// into it.
		ToEntityValueConversion forEntity = conversions.forEntity((MutableEntity) schemaScope);
		forEntity.convert(integrityWorkItem.getIntegrityTypeValueByName(getLocalizedTypeName())).applyTo(
				ArtifactFields.TYPE);
		return schemaScope;
	}

	private Set<String> getRequiredFieldIds(final ArtifactHandle handle, final IntegritySchemaMetadata schemaMetadata,
			final IntegrityWorkItem workItem) {
		String currentStateId = getCurrentStateId(handle, workItem);
		return new IntegrityMandatoryFields(schemaMetadata).getMandatoryFields(currentStateId);
	}

	@VisibleForTesting
	String getCurrentStateId(final ArtifactHandle handle, final IntegrityWorkItem workItem) {
		// Takes the first field whose value is a nested work item of model type "im.State" with a
		// non-null id; when none exists it throws IllegalStateException naming the handle, because
		// the schema cannot be defined without the state.
		return workItem
				.getFields()
				.stream()
				.filter(this::isStateField)
				.map(this::getStateFieldValueId)
				.findFirst()
				.orElseThrow(
						() -> new IllegalStateException(MessageFormat.format(
								"Failed to determine the current state (status) of the artifact with handle {0}. "
										+ "The current state is necessary to define the artifact schema.", handle)));
	}

	private boolean isStateField(final IntegrityField field) {
		// Streaming the single field chains the null checks: a field with no value or no nested
		// work item is not a state field.
		return Stream.of(field).map(IntegrityField::getValue).filter(Objects::nonNull)
				.map(IntegrityTypeValue::getWorkItem).filter(Objects::nonNull)
				.anyMatch(fieldValue -> "im.State".equals(fieldValue.getModelType()) && fieldValue.getId() != null);
	}

	@Nullable
	private String getStateFieldValueId(final IntegrityField field) {
		IntegrityTypeValue fieldValue = field.getValue();
		if (fieldValue == null) {
			return null;
		}
		IntegrityWorkItem fieldValueWorkItem = fieldValue.getWorkItem();
		if (fieldValueWorkItem == null) {
			return null;
		}
		return fieldValueWorkItem.getId();
	}

	@SuppressWarnings("unchecked")
	private void convert(final IntegrityWorkItem workItem, final ArtifactWorkingCopy workingCopy) {
		ToEntityValueConversion forEntity = conversions.forEntity(workingCopy);
		Schema schema = workingCopy.getSchema();
		// The type comes first (the schema lists it last): the options of the status field depend on it.
		forEntity.convert(workItem.getIntegrityTypeValueByName(getLocalizedTypeName())).applyTo(ArtifactFields.TYPE);
		// The document field is set separately below, attachments come from handleAttachments, the
		// profile may exclude fields, and a contained-by field is kept only under the type rule in
		// isNotContainedByDocumentRelationship; each remaining field is read by its localized
		// name.
		for (Field<?> field : schema.getFields().stream()
				.filter(FieldPredicates.not(FieldPredicates.fieldTemplate(IntegrityFieldTemplates.DOCUMENT)))
				.filter(FieldPredicates.not(FieldPredicates.ofType(Attachment.class)))
				.filter(profile::shouldRetrieve)
				.filter(candidateField -> isNotContainedByDocumentRelationship(candidateField, workItem))
				.collect(Collectors.toList())) {
			IntegrityTypeValue integrityTypeValueByName = workItem.getIntegrityTypeValueByName(IntegrityLocalizedFieldNames
					.localizedNameFor(field));
			forEntity.convert(integrityTypeValueByName).applyTo(field);
		}
		// The document field is given the whole work item rather than a single named value.
		final Field<?> documentIdField = schema.getField(IntegrityFieldTemplates.DOCUMENT);
		if (documentIdField != null) {
			forEntity.convert(workItem).applyTo(documentIdField);
		}

		// The same string fills both FORMATTED_ID and ID, e.g. id 4711 becomes "4711"; a missing
		// id becomes the string "null" through String.valueOf.
		String workItemId = String.valueOf(getId(workItem));
		forEntity.convert(workItemId).applyTo(IntegrityFields.FORMATTED_ID);
		forEntity.convert(workItemId).applyTo(IntegrityFields.ID);
		// The revision is taken from the item's modified date value.
		forEntity.convert(getModifiedDate(workItem)).applyTo(IntegrityFields.REVISION);
	}

	private boolean isNotContainedByDocumentRelationship(final Field<?> field, final IntegrityWorkItem workItem) {
		// A contained-by field passes only when the type of its first related item equals the id
		// of this item's type; two empty Optionals also count as equal, so the field is kept. All
		// other fields always pass.
		if (IntegrityFieldTemplates.CONTAINED_BY.equals(field.getFieldTemplate())) {
			Optional<String> containedByType = getContainedByType(workItem);
			Optional<String> workItemType = getType(workItem);
			return containedByType.equals(workItemType);
		}
		return true;
	}

	private Optional<String> getContainedByType(final IntegrityWorkItem workItem) {
		IntegrityTypeValue integrityTypeValueByName = workItem.getIntegrityTypeValueByName(IntegrityLocalizedFieldNames
				.containedBy(repositoryStateProvider.get()));
		// Only the first related work item is considered; a missing contained-by value gives an
		// empty result.
		return Optional.ofNullable(integrityTypeValueByName).flatMap(field -> field.getWorkItems().stream().findFirst())
				.map(item -> item.getStringValue(getLocalizedTypeName()));
	}

	private Optional<String> getType(final IntegrityWorkItem workItem) {
		IntegrityTypeValue typeField = workItem.getIntegrityTypeValueByName(getLocalizedTypeName());
		// The type is identified by the id of the type value's nested work item, which is the form
		// compared against getContainedByType.
		return Optional.ofNullable(typeField).map(IntegrityTypeValue::getWorkItem).map(IntegrityWorkItem::getId);
	}

	private String getLocalizedTypeName() {
		return IntegrityLocalizedFieldNames.type(repositoryStateProvider.get());
	}

	@Nullable
	private Integer getId(final IntegrityWorkItem workItem) {
		return workItem.getIntegerValue(IntegrityLocalizedFieldNames.id(repositoryStateProvider.get()));
	}

	@Nullable
	private IntegrityTypeValue getModifiedDate(final IntegrityWorkItem workItem) {
		return workItem.getIntegrityTypeValueByName(IntegrityLocalizedFieldNames.modifiedDate(repositoryStateProvider
				.get()));
	}

	private void handleAttachments(final IntegrityWorkItem workItem, final ArtifactWorkingCopy workingCopy) {
		// Attachments are fetched only when the profile asks for them and the repository has an
		// ATTACHMENT_FIELD_ID attribute set.
		if (profile.shouldRetrieve(ArtifactFields.ATTACHMENTS)
				&& repository.getAttribute(IntegrityFieldTemplates.ATTACHMENT_FIELD_ID) != null) {
			new IntegrityAttachmentRetriever(soapClient, repository).retrieveAndConvertAttachmentField(workItem,
					workingCopy, conversions);
		}
	}
}
