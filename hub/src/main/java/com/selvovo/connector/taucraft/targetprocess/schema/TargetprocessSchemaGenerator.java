/*
 * Builds the field list of a Targetprocess artifact schema, either for a creation form or for an
 * existing artifact. Each static entry point creates a generator whose constructor already fetches
 * the practice names of the scope's process. createArtifactSchemaFields then fetches the type
 * metadata and registers predefined fields, converted value, reference and collection items, and
 * custom fields on one ManagedFields, returning an immutable copy. In creation mode the relation,
 * revision, location, formatted id, closed and LinkedGeneral fields are left out, and the flag is
 * passed into every item conversion.
 */
package com.selvovo.connector.taucraft.targetprocess.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessConstants;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessUriUtil;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessUtils;
import com.selvovo.connector.taucraft.targetprocess.crud.TargetprocessCustomFieldsCreator;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessAssignableEntity;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessMetaResponse;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessNamedEntity;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessQueryResponse;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessRelationDirection;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessResourceItem;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessResourceMetadataPropertiesDescription;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessType;
import com.selvovo.connector.taucraft.targetprocess.search.TargetprocessPaginationStrategy;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Generator for the static or semi static (custom fields only) schemas of
 * different Targetprocess artifact types
 *
 */
public final class TargetprocessSchemaGenerator {
	private final RestClient client;
	private final ArtifactSchemaScope scope;
	private final boolean isCreation;
	private final ManagedFields managedFields;
	private final List<String> practicesInProcess;
	private final ArtifactService service;

	/**
	 * The constructor makes a REST call through getPracticesInProcess, so creating a generator
	 * already contacts the server.
	 */
	private TargetprocessSchemaGenerator(final RestClient client, final ArtifactSchemaScope scope,
			final boolean isCreation, final ArtifactService service) {
		this.client = client;
		this.scope = scope;
		this.isCreation = isCreation;
		// Every field in the final result is registered on this managedFields instance.
		this.managedFields = ManagedFields.instance();
		this.service = service;
		// This line must stay after the client and scope assignments, because
		// getPracticesInProcess reads both.
		this.practicesInProcess = getPracticesInProcess();
	}

	/**
	 * The creation variant passes true, which filters out items that cannot be set on a new
	 * artifact.
	 */
	public static List<Field<?>> getCreationSchema(RestClient client, final ArtifactSchemaScope scope,
			final ArtifactService service) {
		return new TargetprocessSchemaGenerator(client, scope, true, service).createArtifactSchemaFields();
	}

	public static List<Field<?>> getArtifactSchema(RestClient client, final ArtifactSchemaScope scope,
			final ArtifactService service) {
		return new TargetprocessSchemaGenerator(client, scope, false, service).createArtifactSchemaFields();
	}

	@SuppressWarnings("unchecked")
	private List<Field<?>> createArtifactSchemaFields() {
		// The metadata is fetched before any field is registered. Fields are then added in a fixed
		// sequence: predefined, then metadata-derived, then custom.
		final TargetprocessMetaResponse response = client.doGet(getMetaUrl(scope), TargetprocessMetaResponse.class);
		createPredefinedFields();
		createFieldsFromResourceMetadata(response);
		// custom fields are added the same way for the creation schema and the schema of an existing artifact
		createCustomFields();
		// The copy gives callers an immutable list, independent of later use of managedFields.
		return ImmutableList.copyOf(managedFields.create());
	}

	private void createFieldsFromResourceMetadata(TargetprocessMetaResponse response) {
		final TargetprocessResourceMetadataPropertiesDescription propertiesDescription = response
				.getPropertiesDescription();
		final String resourceTypeName = response.getTypeName();
		// The artifact type comes from the type name in the metadata, not from the scope, and is
		// handed to every conversion.
		final TargetprocessType artifactType = TargetprocessType.getTypeByName(resourceTypeName);
		convertResourceItemsToFields(propertiesDescription.getValueFields(), false, artifactType);
		convertResourceItemsToFields(propertiesDescription.getReferenceFields(), false, artifactType);
		// The LinkedGeneral check runs on the reference items after they are converted and before
		// the collection items are.
		createLinkedGeneralFieldIfFound(propertiesDescription.getReferenceFields());
		convertResourceItemsToFields(propertiesDescription.getCollectionFields(), true, artifactType);
	}

	private void convertResourceItemsToFields(List<TargetprocessResourceItem> fieldsMetadata,
			boolean areCollectionFields,
			TargetprocessType artifactType) {
		fieldsMetadata.stream()
				.forEach(f -> TargetprocessSchemaFieldConverter.convertField(f, isCreation, areCollectionFields,
						artifactType, managedFields, practicesInProcess));
	}

	private List<String> getPracticesInProcess() {
		// getAttributeChecked requires the scope to carry a process attribute. Practice ids and
		// names are requested, but only the names are kept.
		String processId = scope.getAttributeChecked(TargetprocessFieldTemplates.PROCESS).getId();
		String url = UriUtil.replaceUriVariables("/Processes/{id}?format=json&include=[practices[name,id]]",
				processId);
		TargetprocessAssignableEntity processEntity = client.doGet(url, TargetprocessAssignableEntity.class);
		return processEntity.getPractices()
				.stream()
				.map(p -> p.getName())
				.collect(Collectors.toList());
	}

	private void createCustomFields() {
		TargetprocessCustomFieldsCreator.createCustomFields(client, managedFields, scope, service);
	}

	private void createPredefinedFields() {
		// The process field is added in both modes and is always read only.
		managedFields.newFromExisting(TargetprocessFieldBuilders.newProcess()).readOnly();
		if (!isCreation) {
			createRelationFields();
			managedFields.newRevisionField();
			managedFields.newUriField().mapsTo(ArtifactFields.LOCATION).readOnly();
			managedFields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID).required().readOnly();
			managedFields.newBooleanField()
					.mapsTo(ArtifactFields.CLOSED)
					.identity("IsClosed")
					.label("Closed")
					.readOnly();
		}
	}

	private void createLinkedGeneralFieldIfFound(List<TargetprocessResourceItem> referenceFields) {
		if (isCreation) {
			return;
		}
		// A LinkedGeneral link field is built only when the metadata lists a LinkedGeneral
		// reference item. Its allowed target types are the field types of reference items named
		// Linked… that cannot be set and whose type belongs to some practice in the process. For
		// example, an unsettable LinkedX item of type T is included only if T appears among those
		// practice types.
		final boolean linkedGeneralFieldFound = referenceFields.stream()
				.anyMatch(item -> "LinkedGeneral".equals(item.getName()));
		if (linkedGeneralFieldFound) {
			final List<String> targetTypes = referenceFields.stream()
					.filter(field -> field.getName().startsWith("Linked") && !field.canSet())
					.map(field -> field.getFieldType())
					.filter(type -> linkTypeIsSupported(type))
					.collect(Collectors.toList());
			managedFields.newArtifactLinkField()
					.identity("LinkedGeneral")
					.label("LinkedGeneral")
					.requiresTargetAttributeValue(ArtifactFields.TYPE, targetTypes);
		}
	}

	private boolean linkTypeIsSupported(String fieldType) {
		// The full type list of every practice is rebuilt on each call. With no practices, no type
		// is supported and the target list is empty.
		return practicesInProcess.stream()
				.flatMap(p -> TargetprocessType.getTypesInPractice(p).stream())
				.collect(Collectors.toList())
				.contains(fieldType);
	}

	private void createRelationFields() {
		// Each relation type gets one multi-value link field per direction. For a relation named R
		// with id 5 and a direction D, the identity is "DR", the label is "D R", and the
		// properties hold "5" and "D".
		for (TargetprocessNamedEntity relationType : retrieveRelationTypes()) {
			for (TargetprocessRelationDirection direction : TargetprocessRelationDirection.values()) {
				managedFields.newMultiValueArtifactLinkField() // must allow to have multiple links
						.identity(direction.name() + relationType.getName())
						.label(direction.name() + " " + relationType.getName())
						.property(TargetprocessConstants.RELATION_TYPE_ID, relationType.getId().toString())
						.property(TargetprocessConstants.RELATION_DIRECTION, direction.name());
			}
		}
	}

	private List<TargetprocessAssignableEntity> retrieveRelationTypes() {
		// Only Id and Name are requested. The results are read page by page through the pagination
		// strategy, and the items from all pages are joined into one list.
		String url = TargetprocessUriUtil.getQueryUrl("RelationTypes", "Id,Name");
		return client.doGetPaged(url, TargetprocessQueryResponse.class, new TargetprocessPaginationStrategy(),
				TargetprocessQueryResponse::getItems);

	}

	private static String getMetaUrl(Entity scope) {
		// The metadata URL is the scope's artifact path with "/meta?format=json" appended.
		return TargetprocessUtils.toArtifactPath(scope) + "/meta?format=json";
	}
}
