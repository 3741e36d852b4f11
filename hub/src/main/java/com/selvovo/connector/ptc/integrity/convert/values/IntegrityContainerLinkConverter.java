/*
 * Converts between work items and container links in both directions. Towards the model, the
 * link's target handle is reduced to its id string. Towards the entity, the work item's document
 * id field is read; if present, the contained-by value is searched for a work item whose type
 * resolves to the segment role, and that item's summary becomes the link label. Field names are
 * localized, so each lookup asks the repository state provider for the current state.
 */
package com.selvovo.connector.ptc.integrity.convert.values;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ContainerLinkBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.convert.fields.IntegrityLocalizedFieldNames;
import com.selvovo.connector.ptc.integrity.model.IntegrityRoleType;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldTemplates;

import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityContainerLinkConverter implements
		ToModelValueConverter<ContainerLink, String>,
		ToEntityValueConverter<IntegrityWorkItem, ContainerLink> {


	@Inject
	private Conversions conversions;

	@Inject
	private ArtifactHandleBuilder handleBuilder;

	@Inject
	private ContainerLinkBuilder containerLinkBuilder;

	@Inject
	private ArtifactOptionsProvider optionsProvider;

	@Inject
	private RepositoryStateProvider	repositoryStateProvider;


	@Nullable
	@Override
	public String toModelValue(Entity entity, Field<ContainerLink> field, ContainerLink value) {
		ArtifactHandle target = value.getTarget();
		// A link without a target has no id to write, so the model value is null.
		if (target == null) {
			return null;
		}
		return conversions.forEntity(target).convertValueOf(IntegrityFieldTemplates.ID_TEMPLATE).to(String.class);
	}

	@Nullable
	@Override
	public ContainerLink toEntityValue(Entity entity, Field<ContainerLink> field, IntegrityWorkItem value) {
		ContainerLink containerLink = null;
		Integer documentId = value.getIntegerValue(IntegrityLocalizedFieldNames.documentId(repositoryStateProvider.get()));
		// Items without a document id get no container link at all.
		if (documentId != null) {
			Optional<String> documentName = getDocumentName(entity, value);
			// A missing label is passed as null, letting the creator fall back to its generated
			// "Document <id>" text.
			containerLink = new IntegrityContainerLinkCreator(conversions).toContainerLink(
					String.valueOf(documentId), documentName.orElse(null), containerLinkBuilder, handleBuilder);
		}
		return containerLink;
	}

	private Optional<String> getDocumentName(Entity entity, IntegrityWorkItem value) {
		IntegrityTypeValue integrityTypeValueByName = value.getIntegrityTypeValueByName(IntegrityLocalizedFieldNames.containedBy(repositoryStateProvider.get()));
		if (integrityTypeValueByName != null) {
			// If several contained-by items are segments, findAny may return any of them.
			Optional<IntegrityWorkItem> workItems = integrityTypeValueByName.getWorkItems().stream().filter(item -> isDocumentContainer(item, entity)).findAny();
			if (workItems.isPresent()){
				// A segment without a summary still yields an empty result rather than a null
				// label.
				return Optional.ofNullable(workItems.get().getStringValue(IntegrityLocalizedFieldNames.summary(repositoryStateProvider.get())));
			}
		}
		return Optional.empty();
	}


	private boolean isDocumentContainer(IntegrityWorkItem containedByField,Entity entity) {
		String containedByFieldType = containedByField.getStringValue(IntegrityLocalizedFieldNames.type(repositoryStateProvider.get()));
		// An item with no type value cannot be a segment and is skipped.
		if (containedByFieldType != null){
			return checkTypeForSegmentProperty(containedByFieldType,entity);
		}
		return false;
	}

	private boolean checkTypeForSegmentProperty(String containedByFieldType, Entity entity) {
		// The raw type id is resolved against the options of the entity's TYPE field, so the role
		// comes from that option and not from the work item.
		ValueWithLabel type = optionsProvider.getOptions(entity,entity.getSchema().getFieldChecked(ArtifactFields.TYPE)).getOrCreateById(containedByFieldType);
		Optional<IntegrityRoleType> roleType = IntegrityRoleType.fromType(type);
		return (roleType.isPresent() && IntegrityRoleType.SEGMENT.equals(roleType.get()));
	}
}
